/*
 * The test opens the historical Connect page through the same helper call the Connect panel makes
 * and builds that activity from the captured intent. It waits for the HSI figure in the index bar
 * to show two decimals, then taps the HSI block. It checks that the market page's intent carries
 * menu id 80 and that the main activity still holds the dashboard.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrotia.library.components.TransTextView;
import com.talrotia.library.market.quote.RevampBaseMainActivity;
import com.talrotia.library.market.quote.RevampCommonActivity;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 5: a swipe-back page opens over the dashboard with its index bar, and its navigation starts from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwipeBackJobsTest {

    /**
     * Matches a started intent by its component's class name, skipping intents without a
     * component; the last argument is 0 here, where the other tests pass 5_000.
     */
    static Intent started(Activity from, Class<?> cls) throws InterruptedException {
        return AppRun.started(from, i -> i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()), 0);
    }

    @Test
    public void historicalConnectPageOpensAndItsIndexBarNavigatesFromIt() throws Exception {
        MainActivity a = AppRun.start();
        Bundle page = new Bundle();
        page.putInt("childIndex", 0);
        RevampUtils.startCommonActivity(10001, page);   // what the Connect panel's "historical data" does
        Intent open = started(a, RevampCommonActivity.class);
        assertNotNull(open);
        // The intent is only captured, so the test builds and sets up the activity from it itself.
        RevampCommonActivity r = Robolectric.buildActivity(RevampCommonActivity.class, open).setup().get();
        TransTextView hsi = r.findViewById(R.id.indexbar_content).findViewById(R.id.nominal);
        assertTrue("page's HSI " + hsi.getText(), AppRun.until(() -> hsi.getText() != null && hsi.getText().matches("\\d+\\.\\d{2}"), 10_000));

        AppRun.loop(2000);   // a user's tap, not within the second that RevampUtils.isNotRapidClick drops
        r.findViewById(R.id.hsi_linearlayout).performClick();   // the index bar's HSI: the market page
        Intent market = started(r, RevampBaseMainActivity.class);
        assertNotNull("market page opened from the swipe-back page", market);
        // With -1 as the default, a missing extra fails the check instead of reading as 0.
        assertEquals(80, market.getIntExtra("key_menu_id", -1));
        // The dashboard stays in the main activity's content, so the market page opened on top of
        // it rather than replacing it.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof DashBoardMianFM);
    }
}
