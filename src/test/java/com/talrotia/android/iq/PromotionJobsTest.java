/*
 * Turns promotions on for a signed-in user, opens the dashboard and checks the gift icon's web
 * page and the bridge that page calls. The private static RemoteConfig.setReady(true) is called by
 * reflection and the promotion key is given as a remote-config default. The sign-in flag is set as
 * well. All of these are set before the menus switch, so the dashboard header that is built
 * afterwards sees them. The gift WebView must load a bundled asset page that calls
 * talrotia.showPop(). The test calls that method itself and expects a showing PromotionDialog with
 * the detail button's label.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.external.PromotionDialog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: with promotions on for a signed-in user, the dashboard's gift icon loads its page, whose tap opens the promotion dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromotionJobsTest {

    @Test
    public void giftIconPageOpensThePromotionDialog() throws Exception {
        MainActivity a = AppRun.start();
        // getDeclaredMethod reaches the private method, and invoke passes null as the target
        // because setReady is static.
        Method ready = app.remoteconfig.RemoteConfig.class.getDeclaredMethod("setReady", boolean.class);
        ready.setAccessible(true);
        ready.invoke(null, true);   // a fetched config that turns promotions on
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("is_promotion_on", true));
        AppJumpUtil.appsFlyerEnabled = true;   // signed in (the extra loginState)
        // Leaving for menu 60 and coming back to 20 rebuilds the dashboard header after the flags
        // above are set; without that round trip the header keeps what it built at start.
        ModuleManager.changeMainMenuByChild(60, 0);
        AppRun.loop(1500);
        ModuleManager.changeMainMenuByChild(20, 0);   // the dashboard builds its header again
        AppRun.loop(2000);

        WebView gift = a.findViewById(R.id.icon_gift);
        String url = shadowOf(gift).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/"));
        try (InputStream page = a.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(page.readAllBytes()).contains("talrotia.showPop()"));
        }
        Object js = shadowOf(gift).getJavascriptInterface("talrotia");
        // getMethod finds only public methods; setAccessible is still needed when the bridge's
        // class itself is not public, or invoke throws IllegalAccessException.
        Method showPop = js.getClass().getMethod("showPop");
        showPop.setAccessible(true);
        showPop.invoke(js);   // what the page's tap calls
        AppRun.loop(1000);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof PromotionDialog && d.isShowing());
        assertEquals(a.getString(R.string.com_talrotia_more_detail), ((android.widget.Button) d.findViewById(R.id.btn_detail)).getText().toString());
    }
}
