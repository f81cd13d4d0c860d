package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.SortByFieldPopupWindow;

import app.syrimex.SyriMexFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 41: a US index's constituents (listed on the exchanges the list filters on) show with their
 * prices, the S&P 500's on its tab; the industry overview and the sector tabs list their industry's stocks; the ADR row
 * shows its HK and its US side with the premium.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsMarketJobTest {
    /** The ADR row: HK last and change, ADR last and change, premium. */
    private static final String ADR_ROW = "(?s).*\\|09988\\|BABA-W\\|\\d+\\.\\d+\\|[+-]?\\d+\\.\\d+%\\|\\d+\\.\\d+\\|[+-]?\\d+\\.\\d+%\\|[+-]?\\d+\\.\\d+%\\|.*";

    static boolean pages(MainActivity a, String regex) throws InterruptedException {
        return AppRun.until(() -> us(a, R.id.viewpage) != null && us(a, R.id.viewpage).getHeight() > 0
                && JobViews.texts(us(a, R.id.viewpage)).matches(regex), 60_000);
    }

    /** The US market page's view of the id (the dashboard the app starts on holds a pager and tabs of the same ids), or null. */
    private static View us(MainActivity a, int id) {
        SyriMexFragment us = JobViews.fragment(a, SyriMexFragment.class);
        return us == null || us.getView() == null ? null : us.getView().findViewById(id);
    }

    @Test
    public void constituentsIndustriesSectorsAndAdrShowTheirStocks() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(ModuleManager.US_MARKET, 3);
        assertTrue(pages(a, "(?s).*AAPL\\|([^|]*\\|)?\\d+\\.\\d+\\|.*"));
        ((ViewGroup) ((ViewGroup) us(a, R.id.id_tab)).getChildAt(0)).getChildAt(2).performClick();   // S&P 500
        assertTrue(pages(a, "(?s).*\\|JPM\\|JPMORGAN CHASE\\|\\d+\\.\\d+\\|.*"));   // a member in no other index's tab
        ModuleManager.changeMainMenuByChild(ModuleManager.US_MARKET, 4);   // its two tabs replace the three
        assertTrue(AppRun.until(() -> ((ViewGroup) ((ViewGroup) us(a, R.id.id_tab)).getChildAt(0)).getChildCount() == 2, 30_000));
        View lead[] = new View[1];   // an industry's leading stock: its name beside its change
        assertTrue(AppRun.until(() -> us(a, R.id.viewpage) != null && (lead[0] = Rows.rowWith(us(a, R.id.viewpage), R.id.lead_name, "[A-Z].+")) != null, 30_000));
        AppRun.loop(500);
        Rows.sideBySide((View) lead[0].getParent(), lead[0], R.id.lead_name, R.id.lead_percent);
        ((ViewGroup) ((ViewGroup) us(a, R.id.id_tab)).getChildAt(0)).getChildAt(1).performClick();   // overview
        assertTrue(pages(a, "(?s).*\\|Technology\\|.*\\|AAPL\\|APPLE INC\\|\\d+\\.\\d+\\|.*"));
        ModuleManager.changeMainMenuByChild(ModuleManager.US_MARKET, 5);   // sectors: Technology first
        assertTrue(pages(a, "(?s).*\\|AAPL\\|APPLE INC\\|\\d+\\.\\d+\\|((?!TSLA).)*"));
        ModuleManager.changeMainMenuByChild(ModuleManager.US_MARKET, 7);   // ADR
        assertTrue(pages(a, ADR_ROW));
    }

    @Test
    public void signedInAdrListShowsTheHkAndUsSidesWithThePremium() throws Exception {
        MainActivity a = SignIn.login(AppRun.start(), SignIn.grant("QUOTE", "STREAMING"));
        ModuleManager.changeMainMenuByChild(ModuleManager.US_MARKET, 7);
        assertTrue(pages(a, ADR_ROW));
        View row = Rows.rowWith(us(a, R.id.viewpage), R.id.code, "09988");
        Rows.sideBySide((View) row.getParent(), row, R.id.code, R.id.left_hk, R.id.right_dtdc, R.id.prem);
        ImageView sort = (ImageView) us(a, R.id.sort);   // its sort icon shows its image; a finger on it opens the sort dialog
        assertTrue(sort.isShown() && sort.getWidth() > 1 && sort.getDrawable() != null && sort.getDrawable().getIntrinsicWidth() > 0);
        ShellMenuJobsTest.touch(sort);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SortByFieldPopupWindow && ShadowDialog.getLatestDialog().isShowing());
    }
}
