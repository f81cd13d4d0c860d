package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Turnover analysis (80/6, job 32): the capital-flow tab shows the stand-in's HK industries to filter on and its
 * today/5-day panel, whose order-size rows show the market's amounts bought and sold (not "- -").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketTurnoverJobTest {

    @Test
    public void job32_capitalFlowShowsTheIndustryFilterAndItsPanel() throws Exception {
        MainActivity a = MarketJobsTest.open(6, 0);
        assertTrue(MarketJobsTest.shown(a.getWindow().getDecorView()).toString(), AppRun.until(() ->
                MarketJobsTest.showsAll(a, "Financials", "Information Technology", "Today", "5 days")
                && MarketJobsTest.shown(a.getWindow().getDecorView()).stream().anyMatch(t -> t.matches("\\d{4,}\\.\\d\\d")), 20_000));
    }
}
