package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Top-20 menu (80/1, job 29): the tabs name what they rank; the interval gainers tab lists the stand-in's stocks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketRankJobTest {

    @Test
    public void job29_intervalGainersListTheStocks() throws Exception {
        MainActivity a = MarketJobsTest.open(1, 3);
        assertTrue(MarketJobsTest.shown(a.getWindow().getDecorView()).toString(),
                AppRun.until(() -> MarketJobsTest.showsAll(a, "TENCENT", "BABA-W"), 15_000));
    }

    @Test
    public void job29_tabsSayWhatTheyList() throws Exception {
        MainActivity a = MarketJobsTest.open(1, 0);
        // Tabs 1 and 2 rank warrants and CBBCs (MarketRankFragment types 1 and 2).
        assertTrue(JobViews.texts(a.findViewById(R.id.id_tab)),
                JobViews.texts(a.findViewById(R.id.id_tab)).matches("(?i)[^|]*stock[^|]*\\|[^|]*warrant[^|]*\\|[^|]*cbbc[^|]*\\|.*"));
    }
}
