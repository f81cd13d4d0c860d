/*
 * Opens the market module's ETF centre and checks that its ViewPager was laid out with real height
 * and that the US ETF link's label is shown.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.view.View;

import app.market.MarketFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** ETF centre (80/5, job 31): its page takes the height below the tabs, with the US ETF link labelled. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketEtfJobTest {

    @Test
    public void job31_etfCentrePageTakesTheHeightBelowItsTabs() throws Exception {
        MainActivity a = MarketJobsTest.open(5, 0);
        AppRun.loop(2000);
        View pager = DashboardJobsTest.find(a.getSupportFragmentManager(), MarketFragment.class)
                .getView().findViewById(R.id.viewpage);
        // A height above 200 pixels separates a pager that fills the space below the tabs from a
        // collapsed one; the message carries the measured height.
        assertTrue("pager height " + pager.getHeight(), pager.getHeight() > 200);
        // On failure the message describes what the window shows.
        assertTrue(MarketJobsTest.shown(a.getWindow().getDecorView()).toString(), MarketJobsTest.showsAll(a, a.getString(R.string.com_talrotia_menu_market_us_etf)));
    }
}
