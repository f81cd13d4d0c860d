package com.talrotia.android.iq;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.PopupWindow;

import com.talrotia.library.android.mq.ModuleManager;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Warrants and CBBC (80/7, job 33): the underlying's warrants from the stand-in, the filter popup, and the CBBC distribution. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WarrantJobsTest {

    @Test
    public void job33_cbbcsOfTheUnderlyingListAndTheFilterOpens() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(80, 7);
        AppRun.loop(2000);
        assertTrue(MarketJobsTest.shown(a.getWindow().getDecorView()).toString(),
                AppRun.until(() -> MarketJobsTest.showsAll(a, "HANG SENG INDEX", "HSI JP@EC2506C", "HSI UB@EP2506C"), 30_000));
        a.findViewById(R.id.issuer).performClick();
        AppRun.loop(1000);
        PopupWindow pop = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop != null && pop.isShowing());
        // The distribution tab shows the bull and bear CBBCs' shares of the amount outstanding over the index.
        pop.dismiss();
        ((ViewPager) a.findViewById(R.id.viewpage)).setCurrentItem(1);
        assertTrue(MarketJobsTest.shown(a.getWindow().getDecorView()).toString(), AppRun.until(() -> MarketJobsTest.shown(
                a.getWindow().getDecorView()).stream().filter(t -> t.trim().matches("\\d+\\.\\d% \\(.+\\)")).count() == 2, 20_000));
        // Its bucket list shows the price ranges in rows with height, and the "No data" text stays hidden.
        View buckets = a.findViewById(R.id.listview);
        assertTrue(AppRun.until(() -> buckets.getHeight() > 0 && SignIn.find(buckets, v -> v.getId() == R.id.min && v.getHeight() > 0
                && JobViews.texts(v).matches("\\d{4,}\\|")) != null, 10_000));
        assertFalse(a.findViewById(R.id.nodata_txt).isShown());
    }
}
