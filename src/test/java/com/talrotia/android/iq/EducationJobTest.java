/*
 * Drives the app from launch through the settings menu into the education centre, then checks the
 * layout of one video row. It waits for the settings fragment and opens the centre as its
 * sub-fragment. It then polls until a known video title appears and compares the row's child views
 * by their positions.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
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
        // Menu code 99 selects settings. The switch is not immediate, so the next line polls for
        // up to 5 seconds, and the cast after it would fail if another fragment were still
        // current.
        ModuleManager.changeMainMenu(99);   // settings
        assertTrue(AppRun.until(() -> AppGlobals.currentFragment instanceof SettingFragment, 5_000));
        ((SettingFragment) AppGlobals.currentFragment).showSubFragment(new EducationCentreFragment());
        View main = a.findViewById(R.id.main_content);
        // The video list fills asynchronously, hence the 10-second poll. The 500 ms loop after it
        // lets layout settle before any positions are read.
        assertTrue(AppRun.until(() -> NewsJobsTest.texts(main, R.id.video_title).contains("What is a stock"), 10_000));
        AppRun.loop(500);
        // Each video's row: its picture with the play mark on it beside its title and length, all in the row's tap area.
        View row = Rows.rowWith(main, R.id.video_title, "What is a stock");
        Rows.sideBySide((View) row.getParent(), row, R.id.image_layout, R.id.video_title);
        Rows.sideBySide((View) row.getParent(), row, R.id.video_img, R.id.video_time);
        View picture = row.findViewById(R.id.video_img), play = row.findViewById(R.id.video_player);
        // The play mark must lie inside the picture's bounds on all four sides, so it sits on top
        // of the picture and not beside it.
        assertTrue(play.isShown() && play.getLeft() >= picture.getLeft() && play.getRight() <= picture.getRight()
                && play.getTop() >= picture.getTop() && play.getBottom() <= picture.getBottom());
        assertEquals(R.id.item_layout, ((View) row.findViewById(R.id.video_title).getParent()).getId());
    }
}
