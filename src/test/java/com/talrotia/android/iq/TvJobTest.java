/*
 * Starts the app, switches the main menu, and polls for up to 15 seconds until the current
 * fragment is a TvFragment whose index bar exists and whose content view has a laid-out height.
 */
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

/** The TV page (26), from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvJobTest {

    @Test
    public void tvOpensWithItsIndexBar() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(71, 0);
        View main = a.findViewById(R.id.main_content);
        // On failure the message names the fragment that was current instead. A content height
        // above zero means layout has run, not just inflation.
        assertTrue(String.valueOf(AppGlobals.currentFragment), AppRun.until(() -> AppGlobals.currentFragment instanceof TvFragment
                && main.findViewById(R.id.indexbar_content) != null && main.findViewById(R.id.content).getHeight() > 0, 15_000));
    }
}
