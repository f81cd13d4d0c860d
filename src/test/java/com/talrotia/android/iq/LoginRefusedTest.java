/*
 * Checks that a login by a user without a module grant is refused. The credentials are entered in
 * the login dialog, and the test waits for a newer dialog showing the user-info error text. It
 * then confirms the app is not logged in and never relaunched MainActivity.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.talrotia.library.android.util.LoginState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 52 from the start: the stand-in's test user holds no module, so the app's module check refuses its login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginRefusedTest {
    @Test
    public void loginWithoutGrantIsRefused() throws Exception {
        MainActivity a = AppRun.start();
        Dialog login = SignIn.enter(a, "testuser", "test1234");
        String refused = a.getString(R.string.com_talrotia_user_info_error);
        // Requiring a dialog other than the login one means the error text is found in a dialog
        // opened after the login form.
        assertTrue("the refusal is shown", AppRun.until(() -> ShadowDialog.getLatestDialog() != login
                && SignIn.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refused) != null, 15_000));
        // The extra second lets any late login handling change state or start an activity before
        // the checks below.
        AppRun.loop(1000);
        assertFalse(LoginState.isStatusThree());
        // Every recorded start is drained; one aimed at MainActivity would mean a logged-in
        // restart. An intent without a component compares as null and passes.
        for (Intent n; (n = shadowOf(a).getNextStartedActivity()) != null; ) {
            assertFalse("no logged-in relaunch", MainActivity.class.getName().equals(n.getComponent() == null ? null : n.getComponent().getClassName()));
        }
    }
}
