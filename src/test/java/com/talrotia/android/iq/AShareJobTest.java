package com.talrotia.android.iq;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 40: the A-share menu stays behind its rights gate for a user who has none; the dashboard stays. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AShareJobTest {
    @Test
    public void aShareMenuStaysClosedWithoutRights() throws Exception {
        MainActivity a = AppRun.start();
        assertNull(ModuleManager.getFragment(ModuleManager.A_SHARE));
        ModuleManager.changeMainMenuByChild(ModuleManager.A_SHARE, 0);
        AppRun.loop(2000);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof DashBoardMianFM);
    }
}
