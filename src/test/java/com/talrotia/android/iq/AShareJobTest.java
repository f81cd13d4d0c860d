package com.talrotia.android.iq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 40: the A-share menu stays behind its rights gate for a user who has none (the dashboard
 * stays); a user granted the Shanghai and Shenzhen streams sees an index's constituents, which come
 * over the stream, the A+H pairs with their premium, and the industries page with SH's and SZ's rising or falling
 * industries, a tapped one listing its stocks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AShareJobTest {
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
        AppRun.loop(2000);
        ((ViewGroup) ((ViewGroup) b.findViewById(R.id.id_tab)).getChildAt(0)).getChildAt(1).performClick();   // SSE 180
        assertTrue(AppRun.until(() -> SignIn.find(b.findViewById(R.id.viewpage), v -> v.getId() == R.id.code
                && v instanceof TransTextView && "600519".equals(((TransTextView) v).getText()) && v.getHeight() > 0) != null
                && JobViews.texts(b.findViewById(R.id.viewpage)).matches("(?s).*\\|600519\\|KWEICHOW MOUTAI\\|\\d+\\.\\d+\\|.*"), 30_000));
        ModuleManager.changeMainMenuByChild(ModuleManager.A_SHARE, 3);   // A+H: H last and change, A last and change, premium
        assertTrue(AppRun.until(() -> JobViews.texts(b.findViewById(R.id.viewpage)).matches(
                "(?s).*\\|00939[^|]*601939\\|CCB\\|\\d+\\.\\d+\\|[+-]?\\d+\\.\\d+%\\|\\d+\\.\\d+\\|[+-]?\\d+\\.\\d+%\\|[+-]?\\d+\\.\\d+%\\|.*"), 30_000));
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
        View row = SignIn.find(b.findViewById(R.id.sh_industry_up), v -> v.getId() == R.id.stock_percent && v.getHeight() > 0);
        row = row != null ? row : SignIn.find(b.findViewById(R.id.sh_industry_down), v -> v.getId() == R.id.stock_percent && v.getHeight() > 0);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();   // a tapped SH industry opens its tab, which lists its stocks (stream type 15)
        assertTrue(AppRun.until(() -> SignIn.find(b.findViewById(R.id.viewpage), v -> v.getId() == R.id.code && v instanceof TransTextView
                && ((TransTextView) v).getText().toString().matches("60\\d{4}") && v.getHeight() > 0) != null, 15_000));
    }
}
