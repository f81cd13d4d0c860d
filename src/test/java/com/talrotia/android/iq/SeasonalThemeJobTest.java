/*
 * Drives the seasonal-theme path under Robolectric by imitating a successful remote-config fetch:
 * it marks the config ready through reflection, sets defaults that turn the theme on at version 3,
 * then fires the config-changed notice. Order matters, because the values must be in place before
 * the notice runs. It then waits for the theme prefs to record version "3" and the logo file name.
 * Finally it builds a fresh Welcome screen and checks that its logo bitmap differs from the
 * built-in one.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.talrotia.library.android.util.SeasonalThemeHelper;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.remoteconfig.ConfigNotifier;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 66: a config fetch that turns the seasonal theme on loads the stand-in's theme, and the next splash shows its logo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeasonalThemeJobTest {

    @Test
    public void nextSplashShowsTheSeasonalLogo() throws Exception {
        AppRun.start();
        // setReady is private and static, so reflection opens it and invoke takes a null receiver.
        Method ready = app.remoteconfig.RemoteConfig.class.getDeclaredMethod("setReady", boolean.class);
        ready.setAccessible(true);
        ready.invoke(null, true);   // a fetched config that turns the seasonal theme on
        Map<String, Object> config = new HashMap<>();
        config.put("is_seasonal_theme_on", true);
        config.put("seasonal_theme_version", 3);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        Method changed = ConfigNotifier.class.getDeclaredMethod("notifyConfigChanged");
        changed.setAccessible(true);
        changed.invoke(ConfigNotifier.getInstance());   // what a successful fetch does
        // Polls for up to 20 000 ms; the version is saved as the string "3", and the default ""
        // makes a missing key fail.
        assertTrue(AppRun.until(() -> "3".equals(SeasonalThemeHelper.getPrefs().getString("key_seasonal_theme_version", "")), 20_000));
        assertEquals("launcher_logo.png", SeasonalThemeHelper.getPrefs().getString("key_seasonal_launcher_logo", ""));

        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        ImageView logo = welcome.findViewById(R.id.logo);
        // The logo is polled rather than read at once, since setup alone need not have set a
        // bitmap drawable yet.
        assertTrue(AppRun.until(() -> logo.getDrawable() instanceof BitmapDrawable, 20_000));
        Bitmap shown = ((BitmapDrawable) logo.getDrawable()).getBitmap();
        Bitmap builtIn = ((BitmapDrawable) welcome.getResources().getDrawable(R.drawable.com_talrotia_welcome_logo)).getBitmap();
        // sameAs compares dimensions and pixels, so an equal image loaded from elsewhere would
        // also fail here.
        assertFalse(shown.sameAs(builtIn));   // the stand-in's image, not the built-in logo
    }
}
