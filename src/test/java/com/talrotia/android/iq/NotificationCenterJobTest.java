package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.util.PushNotificationHelper;

import com.talrotia.library.android.mq.ModuleManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The notification centre (43): the menu's bell, the push-news history (a story opened and shared) and the alert tabs, from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationCenterJobTest {

    @Test
    public void theBellListsPushedNewsWithTheAlertTabsAndARowOpensItsArticle() throws Exception {
        MainActivity a = AppRun.start();
        a.findViewById(R.id.navigation).performClick();
        AppRun.loop(500);
        PushNotificationHelper.anchorView.performClick();   // the menu footer's bell
        View main = a.findViewById(R.id.main_content);
        assertTrue(AppRun.until(() -> NewsJobsTest.texts(main, R.id.header).contains("Tencent quarterly revenue grows"), 15_000));
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpage)).getAdapter().getCount());   // news + two alert tabs (token)
        ListView list = main.findViewById(R.id.notification_news);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (NewsJobsTest.texts(row, R.id.header).contains("Tencent quarterly revenue grows")) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
        assertTrue(AppRun.until(() -> NewsJobsTest.texts(main, R.id.headline).stream()
                .anyMatch(t -> t.contains("Tencent quarterly revenue grows")), 15_000));
        // share, then back, tapped where they show (back leads to the list); frames are drawn first, as a screen does, so
        // that the list's slide-out (which takes touches while it runs) has ended
        View root = main.getRootView(), listPage = (View) main.findViewById(R.id.viewpage).getParent();
        assertTrue(AppRun.untilDrawn(root, () -> listPage.getAnimation() == null, 5_000));
        NewsJobsTest.sharesTencentStory(main);
        ShellMenuJobsTest.touch(SignIn.find(root, v -> v.getId() == R.id.back_title && v.isShown()));
        assertTrue(AppRun.until(() -> list.isShown(), 5_000));
        ((ViewPager) main.findViewById(R.id.viewpage)).setCurrentItem(1, false);   // an alert tab: its title's alert icon opens the price alerts
        View alert = main.findViewById(R.id.alert);
        assertTrue(AppRun.until(() -> alert.isShown() && alert.getWidth() > 1 && ((android.widget.ImageView) alert).getDrawable() != null, 5_000));
        ShellMenuJobsTest.touch(alert);
        assertTrue(AppRun.until(() -> a.getSupportFragmentManager().findFragmentById(R.id.main_content) == ModuleManager.getFragment(95), 10_000));
    }
}
