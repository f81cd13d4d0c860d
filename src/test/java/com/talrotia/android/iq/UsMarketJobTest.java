package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 41: a US index's constituents (listed on the exchanges the list filters on) show with their prices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsMarketJobTest {
    @Test
    public void indexConstituentsShowWithPrices() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(ModuleManager.US_MARKET, 3);
        assertTrue(AppRun.until(() -> a.findViewById(R.id.viewpage) != null
                && JobViews.texts(a.findViewById(R.id.viewpage)).matches("(?s).*AAPL\\|([^|]*\\|)?\\d+\\.\\d+\\|.*"), 60_000));
    }
}
