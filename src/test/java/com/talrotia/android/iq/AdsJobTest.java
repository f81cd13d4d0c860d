package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.MarketStatus;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.MainHelper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 65: in the ad chart mode (set here; the app sets 0), the login banner and an interstitial reach the ads stand-in and take its "no fill". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsJobTest {

    @Test
    public void bannerAndInterstitialTakeTheNoFill() throws Exception {
        MainActivity a = AppRun.start();
        Field mode = MarketStatus.class.getDeclaredField("accountMode");
        mode.setAccessible(true);
        mode.setInt(null, 2);
        AppJumpUtil.isDebugLogging = true;   // a debug build tells the interstitial's failure in a toast

        LinearLayout container = new LinearLayout(a);
        ((ViewGroup) a.findViewById(android.R.id.content)).addView(container, new ViewGroup.LayoutParams(-1, 0));
        MainHelper.requestLoginAd(container);
        MainHelper.requestFullAds("Dashboard", "A");
        AppRun.loop(1000);

        assertEquals((int) (AppJumpUtil.density * 100), container.getLayoutParams().height);   // the banner's no fill keeps its space
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        assertEquals("No fill", ((TransTextView) toast.getView().findViewById(app.res.ViewIds.text)).getText());
    }
}
