/*
 * Drives a full login and logout through the UI under Robolectric. The test grants the QUOTE
 * module to a user, signs in, and checks the logged-in state and the menu greeting. It then exits
 * from the menu and confirms in the logout popup. Logout is detected by draining the activity's
 * started intents for a MainActivity relaunch, which is then built to check that the header offers
 * login again.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import app.login.LoginDialog;

import com.talrotia.library.android.util.LoginState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 52 behind the module check: a test grants the module, the user logs in from the login dialog and out from the menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginLogoutTest {
    @Test
    public void grantedUserLogsInAndOut() throws Exception {
        // The grant has to come before the login; user[0] is the name the menu header is later
        // searched for.
        String[] user = SignIn.grant("QUOTE");
        MainActivity b = SignIn.login(AppRun.start(), user);
        assertNotNull("the login completes and the app restarts logged in", b);
        assertTrue(LoginState.isStatusThree());
        View menu = SignIn.menu(b);
        assertNotNull("the menu header greets the user", SignIn.text(menu, user[0]));

        ((View) SignIn.text(menu, b.getString(R.string.com_talrotia_exit)).getParent()).performClick();
        // The pause lets the exit click open the logout popup before its confirm button is reached
        // through LoginDialog's static field.
        AppRun.loop(500);
        ((PopupWindow) LoginDialog.logoutPopup).getContentView().findViewById(R.id.sure).performClick();
        Intent[] next = new Intent[1];
        // Each poll drains every recorded start and keeps the last one aimed at MainActivity. The
        // until result is not asserted, so a timeout surfaces as the null check below.
        AppRun.until(() -> {
            for (Intent n; (n = shadowOf(b).getNextStartedActivity()) != null; ) {
                if (n.getComponent() != null && MainActivity.class.getName().equals(n.getComponent().getClassName())) next[0] = n;
            }
            return next[0] != null;
        }, 20_000);
        assertNotNull("the logout restarts the app", next[0]);
        assertFalse(LoginState.isStatusThree());
        // Robolectric records a started intent without creating its activity, so the relaunch is
        // built here from that intent.
        MainActivity c = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        AppRun.loop(1000);
        View header = SignIn.menu(c);
        assertNotNull("the menu header offers the login again", SignIn.text(header, c.getString(R.string.com_talrotia_menu_login1)));
        // The user's name must be gone from the header, not merely the login entry present.
        assertTrue(SignIn.text(header, user[0]) == null);
    }
}
