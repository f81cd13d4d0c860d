package com.talrotia.android.iq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talrotia.library.android.mq.Reconnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

/** Job 62: a logged-in user's network drops, the Reconnect page shows, and it goes once the stream is back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReconnectTest {
    @Test
    public void droppedNetworkReconnects() throws Exception {
        assertNotNull(SignIn.login(AppRun.start(), SignIn.grant("QUOTE")));
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.loop(500);
        Intent page = null;
        for (Intent n; (n = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (n.getComponent() != null && Reconnect.class.getName().equals(n.getComponent().getClassName())) page = n;
        }
        assertNotNull("the Reconnect page is started", page);
        Reconnect reconnect = Robolectric.buildActivity(Reconnect.class, page).setup().get();

        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("the page closes once the stream is connected again", AppRun.until(reconnect::isFinishing, 40_000));
    }
}
