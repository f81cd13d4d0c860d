package com.talrotia.android.iq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.MarketStatus;

import java.lang.reflect.Field;

import app.floating.GaFloatingWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

/** Job 69: in a debug build (and a login level that logs), the settings' GA floating-window row opens the overlay, which then lists the app's analytics events. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DebugOverlayJobTest {

    @Test
    public void gaOverlayListsTheEventsThatFollow() throws Exception {
        AppGlobals.isDebugLogging = true;   // a debug build
        ShadowSettings.setCanDrawOverlays(true);   // the overlay permission granted
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenu(ModuleManager.SETTING);
        assertTrue(AppRun.until(() -> a.findViewById(R.id.setting_floating_on) != null && a.findViewById(R.id.setting_floating_on).isShown(), 5_000));
        a.findViewById(R.id.setting_floating_on).performClick();
        AppRun.loop(500);
        assertNotNull(GaFloatingWindow.rootView);

        Field level = MarketStatus.class.getDeclaredField("loginLevel");
        level.setAccessible(true);
        level.setInt(null, 0);   // a level that logs (the app's updateStates sets 1, which logs nothing)
        ModuleManager.changeMainMenuByChild(ModuleManager.DASH_BOARD, 0);   // the user goes on: screens and events are logged
        AppRun.loop(2000);
        ListView list = GaFloatingWindow.rootView.findViewById(app.res.ViewIds.listview_ga);
        assertTrue(AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5_000));
        assertTrue(String.valueOf(list.getAdapter().getItem(0)), String.valueOf(list.getAdapter().getItem(0)).matches("(Event|Screen): .+"));
    }
}
