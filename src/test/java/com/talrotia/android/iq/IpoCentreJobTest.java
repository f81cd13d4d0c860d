package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 35: the IPO centre opens on its grey market, whose rows show the upcoming IPOs and their prices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IpoCentreJobTest {
    @Test
    public void greyMarketShowsUpcomingIpos() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(ModuleManager.MARKET_CALENDAR, 0);
        assertTrue(AppRun.until(() -> {
            View list = a.findViewById(R.id.recyclerView);
            return list != null && list.getWidth() > 0
                    && JobViews.texts(list).matches("(?s).*02501\\|MORNINGSTAR TECH\\|.*8\\.80.*");
        }, 30_000));
    }
}
