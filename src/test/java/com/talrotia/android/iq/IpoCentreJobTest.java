package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 35: the IPO centre opens on its grey market, whose rows show the upcoming IPOs and their
 * prices; its menu turns to the dividends' pages and back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IpoCentreJobTest {
    /** The pager's shown pages, laid out, show texts that match. */
    static boolean pages(MainActivity a, String regex) throws InterruptedException {
        return AppRun.until(() -> {
            View pager = a.findViewById(R.id.viewpage);
            return pager != null && pager.getHeight() > 0 && JobViews.texts(pager).matches(regex);
        }, 30_000);
    }

    @Test
    public void greyMarketShowsUpcomingIposThenDividendsAndBack() throws Exception {
        MainActivity a = AppRun.start();
        String grey = "(?s).*02501\\|MORNINGSTAR TECH\\|.*8\\.80.*";
        ModuleManager.changeMainMenuByChild(ModuleManager.MARKET_CALENDAR, 0);
        assertTrue(pages(a, grey));
        ModuleManager.changeMainMenuByChild(ModuleManager.MARKET_CALENDAR, 1);
        assertTrue(pages(a, "(?s).*\\|700\\|TENCENT\\|HKD 3\\.40\\|.*"));
        ModuleManager.changeMainMenuByChild(ModuleManager.MARKET_CALENDAR, 0);
        assertTrue(pages(a, grey));
    }
}
