package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.view.View;

import app.market.TvFragment;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.mq.setting.EducationCentreFragment;
import com.talrotia.mq.setting.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The education centre (27), from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EducationJobTest {

    @Test
    public void educationCentreListsTheVideos() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenu(99);   // settings
        assertTrue(AppRun.until(() -> AppGlobals.currentFragment instanceof SettingFragment, 5_000));
        ((SettingFragment) AppGlobals.currentFragment).showSubFragment(new EducationCentreFragment());
        View main = a.findViewById(R.id.main_content);
        assertTrue(AppRun.until(() -> NewsJobsTest.texts(main, R.id.video_title).contains("What is a stock"), 10_000));
    }
}
