package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Sector menu (80/4, job 30): the hot-sector tab shows its industries and their stocks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketSectorJobTest {

    @Test
    public void job30_hotSectorsShowTheirIndustriesAndStocks() throws Exception {
        MainActivity a = MarketJobsTest.open(4, 4);   // five tabs without the real-time stream: hot sectors last
        assertTrue(MarketJobsTest.shown(a.getWindow().getDecorView()).toString(),
                AppRun.until(() -> MarketJobsTest.showsAll(a, "Financials", "CCB"), 15_000));
    }
}
