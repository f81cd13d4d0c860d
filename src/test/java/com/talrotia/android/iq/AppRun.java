package com.talrotia.android.iq;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import com.talrotia.library.mq.dashboard.DashBoardMianFM;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

/** The start that every job's test begins with: Welcome -> MainActivity -> dashboard, against the stand-in. */
public final class AppRun {
    private AppRun() { }

    public static MainActivity start() throws Exception {
        StandInServer.ensureRunning(RuntimeEnvironment.getApplication().getString(R.string.com_talrotia_server_host));
        ShadowChoreographer.setPaused(true);   // frames (and endless loading animations) step with the clock
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        ShadowActivity shadow = shadowOf(welcome);
        Intent[] main = new Intent[1];
        StandInServer.loopUntil(() -> {
            Intent next = shadow.getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && MainActivity.class.getName().equals(next.getComponent().getClassName())) main[0] = next;
            return main[0] != null;
        }, 60_000);
        if (main[0] == null) throw new AssertionError("Welcome did not start MainActivity");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
        FragmentManager fm = a.getSupportFragmentManager();
        StandInServer.loopUntil(() -> fm.findFragmentById(R.id.main_content) instanceof DashBoardMianFM, 10_000);
        loop(2000);
        return a;
    }

    public static void loop(long ms) throws InterruptedException { StandInServer.loopUntil(() -> false, ms); }

    public static boolean until(BooleanSupplier done, long ms) throws InterruptedException {
        StandInServer.loopUntil(done, ms);
        return done.getAsBoolean();
    }
}
