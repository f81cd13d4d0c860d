package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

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
        MainActivity a = MarketJobsTest.open(4, 0);
        // Five tabs without the real-time stream: hot sectors last. The user taps it again while the
        // page still builds its tabs; the first industry's first row shows (its stocks sort by the day's change).
        assertTrue(MarketJobsTest.shown(a.getWindow().getDecorView()).toString(), AppRun.until(() -> {
            ViewPager pager = a.findViewById(R.id.viewpage);
            if (pager.getCurrentItem() != 4) pager.setCurrentItem(4);
            return MarketJobsTest.showsAll(a, "Financials") && MarketJobsTest.shown(a.getWindow().getDecorView())
                    .stream().anyMatch(Arrays.asList("CCB", "AIA", "HSBC HOLDINGS")::contains);
        }, 20_000));
    }
}
