/*
 * Starts the app, switches the main menu to the market calendar's child page 2, and polls for up
 * to 30 seconds until that page's web view has loaded an http or https URL naming the
 * consolidation/split section.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 38: the consolidation page loads the stand-in's consolidation calendar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CorporateActionJobTest {
    @Test
    public void consolidationCalendarLoads() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(ModuleManager.MARKET_CALENDAR, 2);
        assertTrue(AppRun.until(() -> {
            WebView web = a.findViewById(R.id.mywebview);
            // Until the page is laid out the web view may not exist, so a missing view counts as
            // not loaded yet rather than as a failure.
            String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
            return url != null && url.startsWith("http") && url.contains("com_talrotia_ci_div_consplit");
        }, 30_000));
    }
}
