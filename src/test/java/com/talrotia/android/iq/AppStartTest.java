package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.MenuFragment;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The start: the launcher Welcome runs its init requests against the stand-in server until it
 * moves on to MainActivity, which shows the menu and the dashboard module. With -Dscreens=DIR a
 * PNG of each screen reached is saved there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void welcomeReachesTheDashboardWithItsMenu() throws Exception {
        StandInServer.ensureRunning(RuntimeEnvironment.getApplication().getString(R.string.com_talrotia_server_host));

        ShadowChoreographer.setPaused(true);   // frames (and endless loading animations) step with the clock
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        ShadowActivity shadow = shadowOf(welcome);
        Intent[] main = new Intent[1];
        StandInServer.loopUntil(() -> {
            Intent next = shadow.getNextStartedActivity();   // others (ads, policy) are passed over
            if (next != null && next.getComponent() != null
                    && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                main[0] = next;
            }
            return main[0] != null;
        }, 60_000);
        save(welcome, "1-welcome");
        assertNotNull("Welcome did not start MainActivity", main[0]);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        StandInServer.loopUntil(() -> fm.findFragmentById(R.id.main_content) instanceof DashBoardMianFM, 10_000);
        TransTextView hsi = activity.findViewById(R.id.indexbar_content).findViewById(R.id.nominal);
        StandInServer.loopUntil(() -> hsi.getText() != null && hsi.getText().matches("\\d+\\.\\d{2}"), 10_000);
        StandInServer.loopUntil(() -> false, 3_000);   // the other blocks' first data, the tab pager settles
        save(activity, "2-dashboard");
        assertTrue(fm.findFragmentById(R.id.menu_fragment) instanceof MenuFragment);
        assertEquals(ModuleManager.DASH_BOARD, MenuFragment.mRadiogroup.getCheckedRadioButtonId());
        assertTrue(fm.findFragmentById(R.id.main_content) instanceof DashBoardMianFM);
        // the index bar shows the HSI figure that the stand-in computed
        assertTrue("index bar HSI: " + hsi.getText(), hsi.getText() != null && hsi.getText().matches("\\d+\\.\\d{2}"));
    }

    private static void save(Activity activity, String name) throws Exception {
        String dir = System.getProperty("screens");
        if (dir == null) return;
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
