package com.talrotia.android.iq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.market.quote.QuoteRevampActivity;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 40: the A-share menu stays behind its rights gate for a user who has none (the dashboard
 * stays); a user granted the Shanghai and Shenzhen streams sees an index's constituents, which come
 * over the stream, the A+H pairs with their premium (the same on the stock's quote page), and the industries page (its tabs' titles whole) with SH's and SZ's rising or falling
 * industries, a tapped one listing its stocks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AShareJobTest {
    /** The A-share page's view of the id (in the US session the app starts on a dashboard tab that holds a pager and tabs of the same ids). */
    private static View aShare(MainActivity b, int id) {
        Fragment page = b.getSupportFragmentManager().findFragmentById(R.id.main_content);
        return page == null || page.getView() == null ? null : page.getView().findViewById(id);
    }

    @Test
    public void aShareMenuOpensOnlyWithRightsAndListsConstituents() throws Exception {
        MainActivity a = AppRun.start();
        assertNull(ModuleManager.getFragment(ModuleManager.A_SHARE));
        ModuleManager.changeMainMenuByChild(ModuleManager.A_SHARE, 0);
        AppRun.loop(2000);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof DashBoardMianFM);

        MainActivity b = SignIn.login(a, SignIn.grant("QUOTE", "STREAMING", "TRADE"));
        assertNotNull(b);
        ModuleManager.changeMainMenuByChild(ModuleManager.A_SHARE, 1);
        assertTrue(AppRun.until(() -> !(b.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof DashBoardMianFM)
                && aShare(b, R.id.id_tab) instanceof ViewGroup && ((ViewGroup) ((ViewGroup) aShare(b, R.id.id_tab)).getChildAt(0)).getChildCount() > 1, 10_000));
        ((ViewGroup) ((ViewGroup) aShare(b, R.id.id_tab)).getChildAt(0)).getChildAt(1).performClick();   // SSE 180
        // frames are drawn, as a screen does: the pages hold the list's sorted codes back until the slide to the tab ends
        View screen = b.getWindow().getDecorView();
        assertTrue(AppRun.untilDrawn(screen, () -> SignIn.find(aShare(b, R.id.viewpage), v -> v.getId() == R.id.code
                && v instanceof TransTextView && "600519".equals(((TransTextView) v).getText()) && v.getHeight() > 0) != null
                && JobViews.texts(aShare(b, R.id.viewpage)).matches("(?s).*\\|600519\\|KWEICHOW MOUTAI\\|\\d+\\.\\d+\\|.*"), 30_000));
        ShellMenuJobsTest.touchIcon(aShare(b, R.id.search));   // its search shows; touched, it opens the keypad
        assertTrue(ShadowDialog.getLatestDialog() instanceof SearchKeypadDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue("no dead back mark", !aShare(b, R.id.back_icon).isShown());   // the menu's page has no way back
        View bar = aShare(b, R.id.indexbar_content);   // its index bar shows, with an index's figure, on the page over the list
        assertTrue("index bar " + bar.getHeight() + " px", AppRun.until(() -> bar.getHeight() > 0 && bar.getBottom() <= aShare(b, R.id.viewpage).getTop()
                && SignIn.find(bar, v -> v instanceof TransTextView && v.isShown() && v.getHeight() > 0 && ((TransTextView) v).getText().toString().matches("\\d+\\.\\d{2}")) != null, 10_000));
        ModuleManager.changeMainMenuByChild(ModuleManager.A_SHARE, 3);   // A+H: H last and change, A last and change, premium
        assertTrue(AppRun.until(() -> JobViews.texts(aShare(b, R.id.viewpage)).matches(
                "(?s).*\\|00939[^|]*601939\\|CCB\\|\\d+\\.\\d+\\|[+-]?\\d+\\.\\d+%\\|\\d+\\.\\d+\\|[+-]?\\d+\\.\\d+%\\|[+-]?\\d+\\.\\d+%\\|.*"), 30_000));
        // The premium is the A price in Hong Kong dollars, at what a yuan buys (the stand-in's USD/HKD over USD/CNY),
        // over the H price.
        double hkdPerYuan = Double.parseDouble(StreamJobsTest.quote("FX_USDHKD", "34").get(0)) / Double.parseDouble(StreamJobsTest.quote("FX_USDCNY", "34").get(0));
        Pattern ccb = Pattern.compile("\\|00939[^|]*601939\\|CCB\\|(\\d+\\.\\d+)\\|[^|]*\\|(\\d+\\.\\d+)\\|[^|]*\\|([+-]?\\d+\\.\\d+)%\\|");
        double[] premium = new double[1];
        assertTrue(JobViews.texts(aShare(b, R.id.viewpage)), AppRun.until(() -> {
            Matcher ah = ccb.matcher(JobViews.texts(aShare(b, R.id.viewpage)));
            if (!ah.find()) return false;
            double h = Double.parseDouble(ah.group(1));
            premium[0] = Double.parseDouble(ah.group(3));
            return Math.abs((Double.parseDouble(ah.group(2)) * hkdPerYuan - h) / h * 100 - premium[0]) < 0.1;
        }, 15_000));
        ModuleManager.changeMainMenuByChild(ModuleManager.A_SHARE, 2);   // Industry
        assertTrue(AppRun.until(() -> {
            View title = b.findViewById(R.id.industry_up_str);
            return title != null && title.getHeight() > 0 && JobViews.texts(title).length() > 1;
        }, 10_000));
        for (int[] market : new int[][]{{R.id.sh_industry_up, R.id.sh_industry_down}, {R.id.sz_industry_up, R.id.sz_industry_down}})
            assertTrue(AppRun.until(() -> {   // SH and SZ each list an industry's row: its name and change
                for (int panel : market) {
                    View figure = SignIn.find(b.findViewById(panel), v -> v.getId() == R.id.stock_percent && v.getHeight() > 0);
                    if (figure != null && JobViews.texts((View) figure.getParent()).matches("[^|]{2,}\\|[+-]\\d+\\.\\d+%\\|"))
                        return true;
                }
                return false;
            }, 15_000));
        String tabs = JobViews.texts(aShare(b, R.id.id_tab));   // its three tabs (industries, SH's, SZ's), each title whole in its tab
        assertTrue(tabs, tabs.matches("([^|]{2,}\\|){3}"));
        DashboardTabsJobTest.assertTitlesFit(aShare(b, R.id.id_tab));
        View row = SignIn.find(b.findViewById(R.id.sh_industry_up), v -> v.getId() == R.id.stock_percent && v.getHeight() > 0);
        row = row != null ? row : SignIn.find(b.findViewById(R.id.sh_industry_down), v -> v.getId() == R.id.stock_percent && v.getHeight() > 0);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();   // a tapped SH industry opens its tab (a slide, so frames are drawn), which lists its stocks (stream type 15)
        assertTrue(AppRun.untilDrawn(screen, () -> SignIn.find(aShare(b, R.id.viewpage), v -> v.getId() == R.id.code && v instanceof TransTextView
                && ((TransTextView) v).getText().toString().matches("60\\d{4}") && v.getHeight() > 0) != null, 15_000));
        assertTrue(AppRun.until(() -> {   // its bar counts its rising, unchanged, falling and untraded stocks (160, those not 0)
            try {
                List<String> counts = new ArrayList<>();
                for (String sec : new String[]{"SEC.102", "SEC.105"}) counts.add((StreamJobsTest.quote(sec, "160").get(0) + "|").replaceAll("(?<!\\d)0\\|", ""));
                return SignIn.find(aShare(b, R.id.viewpage), v -> v.getId() == R.id.bar_ll && v.getHeight() > 0 && counts.contains(JobViews.texts(v))) != null;
            } catch (Exception e) { return false; }
        }, 15_000));
        QuoteRevampActivity quote = QuoteRun.open(b, "SH.601939");   // its quote page's A+H panel gives the same premium
        TextView shown = quote.findViewById(R.id.ah_prem);
        assertTrue(shown.getText() + " " + premium[0], AppRun.until(() -> shown.isShown() && shown.getText().toString().matches("[+-]?\\d+\\.\\d{2}%")
                && Math.abs(Double.parseDouble(shown.getText().toString().replace("%", "")) - premium[0]) < 0.1, 15_000));
    }
}
