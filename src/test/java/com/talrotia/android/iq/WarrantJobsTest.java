package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;

import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Warrants and CBBC (80/7, job 33): the underlying's warrants from the stand-in, and the filter popup. */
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
    }
}
