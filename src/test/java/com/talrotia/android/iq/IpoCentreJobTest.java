package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 35: the IPO centre opens on its grey market, whose rows show the IPO that trades there and
 * its price; the Listing tab lists the other IPOs ahead; the menu turns to the dividends' pages
 * and back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IpoCentreJobTest {
    /** The pager's shown list of this id, laid out, shows texts that match. */
    static boolean shows(MainActivity a, int list, String regex) throws InterruptedException {
        return AppRun.until(() -> {
            View l = SignIn.find(a.findViewById(R.id.viewpage), v -> v.getId() == list && v.isShown() && v.getHeight() > 0);
            return l != null && JobViews.texts(l).matches(regex);
        }, 30_000);
    }

    @Test
    public void greyMarketAndListingShowTheIposAheadThenDividendsAndBack() throws Exception {
        MainActivity a = AppRun.start();
        String grey = "(?s).*02503\\|HARVEST FOODS\\|.*2\\.40.*";
        ModuleManager.changeMainMenuByChild(ModuleManager.MARKET_CALENDAR, 0);
        assertTrue(shows(a, R.id.recyclerView, grey));
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.id_tab)).getChildAt(0)).getChildAt(0).performClick();   // Listing
        assertTrue(shows(a, R.id.list, "(?s)2501\\|MORNINGSTAR TECH\\|.*8\\.80\\|.*2502\\|HARBOUR LOGISTICS\\|((?!2503).)*"));
        ModuleManager.changeMainMenuByChild(ModuleManager.MARKET_CALENDAR, 1);
        assertTrue(shows(a, R.id.list, "(?s).*\\|700\\|TENCENT\\|HKD 3\\.40\\|.*"));
        ModuleManager.changeMainMenuByChild(ModuleManager.MARKET_CALENDAR, 0);
        assertTrue(shows(a, R.id.recyclerView, grey));
    }
}
