package com.talrotia.android.iq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.talrotia.library.mq.dashboard.DashBoardMianFM;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The start that every job's test begins with: Welcome -> MainActivity -> dashboard, against the stand-in. */
public final class AppRun {
    private AppRun() { }

    public static MainActivity start() throws Exception {
        StandInServer.ensureRunning(RuntimeEnvironment.getApplication().getString(R.string.com_talrotia_server_host));
        ShadowChoreographer.setPaused(true);   // frames (and endless loading animations) step with the clock
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        Intent main = started(welcome, i -> i.getComponent() != null
                && MainActivity.class.getName().equals(i.getComponent().getClassName()), 60_000);
        if (main == null) throw new AssertionError("Welcome did not start MainActivity");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        FragmentManager fm = a.getSupportFragmentManager();
        StandInServer.loopUntil(() -> fm.findFragmentById(R.id.main_content) instanceof DashBoardMianFM, 10_000);
        loop(2000);
        return a;
    }

    /** The first activity started from a (others are passed over) that matches, waiting up to ms; or null. */
    public static Intent started(Activity a, Predicate<Intent> match, long ms) throws InterruptedException {
        Intent[] found = new Intent[1];
        StandInServer.loopUntil(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null; )
                if (match.test(i)) found[0] = i;
            return found[0] != null;
        }, ms);
        return found[0];
    }

    public static void loop(long ms) throws InterruptedException { StandInServer.loopUntil(() -> false, ms); }

    public static boolean until(BooleanSupplier done, long ms) throws InterruptedException {
        StandInServer.loopUntil(done, ms);
        return done.getAsBoolean();
    }

    /** As until, drawing the root into a bitmap on each turn, as a screen draws frames: a pager's slide or an
     *  animation ends only on drawn frames, which Robolectric does not draw by itself. */
    public static boolean untilDrawn(View root, BooleanSupplier done, long ms) throws InterruptedException {
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        return until(() -> { root.draw(frame); return done.getAsBoolean(); }, ms);
    }
}
