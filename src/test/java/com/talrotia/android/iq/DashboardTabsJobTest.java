package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import app.industry.AShareRankAdFragment;

import com.talrotia.library.mq.dashboard.DashBoardMianFM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The dashboard's A-share tab (job 7): it shows and its Shanghai ranking lists Shanghai stocks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTabsJobTest {

    @Test
    public void job7_aShareTabShowsShanghaiRankings() throws Exception {
        MainActivity a = AppRun.start();
        DashBoardMianFM dash = DashboardJobsTest.find(a.getSupportFragmentManager(), DashBoardMianFM.class);
        ((ViewPager) dash.getView().findViewById(R.id.viewpage)).setCurrentItem(2);
        AppRun.loop(1000);
        AShareRankAdFragment sh = DashboardJobsTest.find(a.getSupportFragmentManager(), AShareRankAdFragment.class);
        // The Shanghai ranking prepares a row per code the stand-in ranked: Shanghai stocks only.
        assertTrue(sh.getResultMap().toString(), AppRun.until(() -> !sh.getResultMap().isEmpty()
                && sh.getResultMap().keySet().stream().allMatch(c -> c.startsWith("SH.")), 30_000));
        assertTrue(a.findViewById(R.id.main_content).isShown());
    }
}
