/*
 * Logs in with a QUOTE grant, drops the active network through the ConnectivityManager shadow and
 * broadcasts CONNECTIVITY_ACTION, then builds the Reconnect page from its captured intent and
 * expects it to finish once the network returns. It then drives ReconnectService directly through
 * ServiceController in four scenarios run in order: a stop before the login reply, a second start,
 * an app exit while polling, and a start while another thread holds the primary session's lock.
 * The private fields loginRequestPending, tokenTimer and reconnectThread are read by reflection.
 * AppGlobals.customUserId and isExitApp are shared statics that the scenarios set and reset.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.format.StreamSessionManager;

import com.talrotia.library.android.mq.Reconnect;
import com.talrotia.library.android.mq.ReconnectService;
import com.talrotia.library.android.mq.TransparentActivity;
import com.talrotia.library.android.util.AppGlobals;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

/** Job 62: a logged-in user's network drops, the Reconnect page shows, and it goes once the stream is back; ReconnectService. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReconnectTest {
    @Test
    public void droppedNetworkReconnects() throws Exception {
        MainActivity b = SignIn.login(AppRun.start(), SignIn.grant("QUOTE"));
        assertNotNull(b);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored after the drop.
        NetworkInfo network = cm.getActiveNetworkInfo();

        // A null active network plus the broadcast is how the app observes the drop; the loop that
        // follows lets its receiver run.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.loop(500);
        Intent page = null;
        // Drains every started intent and keeps the last one aimed at Reconnect; intents without a
        // component are skipped.
        for (Intent n; (n = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (n.getComponent() != null && Reconnect.class.getName().equals(n.getComponent().getClassName())) page = n;
        }
        assertNotNull("the Reconnect page is started", page);
        Reconnect reconnect = Robolectric.buildActivity(Reconnect.class, page).setup().get();

        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("the page closes once the stream is connected again", AppRun.until(reconnect::isFinishing, 40_000));

        // ReconnectService: a login reply after its stop, a second start, a start while the disconnect stalls;
        // channel 1 has no session here: its poll goes on until something ends it
        ServiceController<ReconnectService> gone = service(1);
        // Waits at most 200 × 50 ms = 10 s for the login request to be marked pending; if it never
        // is, the loop simply ends.
        for (int i = 0; i < 200 && !(boolean) field(gone.get(), "loginRequestPending"); i++) Thread.sleep(50);
        gone.destroy();   // the login is sent, its reply not yet handed over (the main looper did not run)
        // Cleared so that its turning non-null again shows the pending login reply was handled
        // after the destroy.
        AppGlobals.customUserId = null;
        assertTrue(AppRun.until(() -> AppGlobals.customUserId != null, 20_000));
        assertNull("a reply after the stop starts no timer", field(gone.get(), "tokenTimer"));

        ServiceController<ReconnectService> twice = service(1);
        // reconnectThread is only set once the poll has started, so waiting for it avoids a race
        // with the second start.
        assertTrue(AppRun.until(() -> field(twice.get(), "reconnectThread") != null, 30_000));
        Thread first = (Thread) field(twice.get(), "reconnectThread");
        // A second onStartCommand on the same instance, with flags 0 and startId 2.
        twice.startCommand(0, 2);
        assertTrue("a new start ends the poll of the one before", AppRun.until(() -> !first.isAlive(), 10_000));
        twice.destroy();

        ServiceController<ReconnectService> exiting = service(1);
        assertTrue(AppRun.until(() -> field(exiting.get(), "reconnectThread") != null, 30_000));
        Thread poll = (Thread) field(exiting.get(), "reconnectThread");
        AppGlobals.isExitApp = true;   // the app exits while the poll waits for the stream
        try {
            assertTrue(AppRun.until(() -> !poll.isAlive(), 10_000));
            assertNull("an exit is no reconnection: the page is not opened", AppRun.started(b, n -> n.getComponent() != null
                    && TransparentActivity.class.getName().equals(n.getComponent().getClassName()), 1000));
        } finally {
            // Reset in finally because the static flag would otherwise leak into the
            // stalled-session scenario and later tests in this JVM.
            AppGlobals.isExitApp = false;
        }
        exiting.destroy();

        Object session = StreamSessionManager.primarySession;
        // taken guarantees the lock is held before the service starts; release lets the holder
        // leave.
        CountDownLatch taken = new CountDownLatch(1), release = new CountDownLatch(1);
        AtomicBoolean released = new AtomicBoolean();
        new Thread(() -> {
            synchronized (session) {   // the disconnect waits for the session, as for a slow network
                taken.countDown();
                // The bounded wait frees the lock after 20 s even if the test fails before
                // counting down; an interrupt is ignored.
                try { release.await(20, TimeUnit.SECONDS); } catch (InterruptedException e) { }
                released.set(true);
            }
        }).start();
        taken.await();
        ServiceController<ReconnectService> stalled = service(0);
        // Still false means service(0) returned while the session lock was held.
        assertFalse("the start does not wait for the disconnect", released.get());
        release.countDown();
        assertNotNull("the stream comes back and the service opens its page", AppRun.started(b, n -> n.getComponent() != null
                && TransparentActivity.class.getName().equals(n.getComponent().getClassName()), 40_000));
        stalled.destroy();
    }

    /**
     * Builds the service with the tcpType extra, runs onCreate, then one startCommand with flags 0
     * and startId 1.
     */
    private static ServiceController<ReconnectService> service(int tcpType) {
        ServiceController<ReconnectService> s = Robolectric.buildService(ReconnectService.class,
                new Intent().putExtra("tcpType", tcpType)).create();
        s.startCommand(0, 1);
        return s;
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only at the runtime class, so a field declared in a
            // superclass is not found and the lookup fails with an AssertionError.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
