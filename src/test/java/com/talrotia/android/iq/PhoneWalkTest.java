package com.talrotia.android.iq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.futures.watchlist.FuturesMainFragment;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.market.quote.QuoteRevampActivity;
import com.talrotia.library.mq.MenuNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The walk from the first screen on a phone of 360 x 740 dp: each control the walk touches shows with a size, its
 *  centre on the screen and not under another view, and its touch opens what it names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class PhoneWalkTest {

    /** Touches v at its centre once it is scrolled into sight, asserting that it shows there: a size, the centre
     *  inside the screen and inside what its parents let show, and v (or a view inside it) the one found there. */
    static void tap(String what, View v) throws Exception {
        assertNotNull(what, v);
        assertTrue(what + " shown with a size: " + v.getWidth() + "x" + v.getHeight(), v.isShown() && v.getWidth() > 1 && v.getHeight() > 1);
        View root = v.getRootView();
        AppRun.untilDrawn(root, () -> false, 500);   // what moves comes to rest on drawn frames
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        AppRun.untilDrawn(root, () -> false, 500);   // and the scroll too, before the finger goes down
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int x = at[0] + v.getWidth() / 2, y = at[1] + v.getHeight() / 2;
        Rect seen = new Rect();
        int[] win = new int[2];
        root.getLocationOnScreen(win);
        assertTrue(what + " on the screen at " + x + "," + y, v.getGlobalVisibleRect(seen) && seen.contains(x + win[0], y + win[1])
                && x >= 0 && y >= 0 && x < root.getWidth() && y < root.getHeight());
        View top = topAt(root, x, y);
        for (View p = top; p != v; p = p.getParent() instanceof View ? (View) p.getParent() : null)
            assertNotNull(what + " under " + top, p);
        ShellMenuJobsTest.touch(v);   // the finger down and up at that centre
    }

    /** The last drawn shown view at (x, y) of the window, as a touch meets it: children in front of their parent, later ones in front. */
    private static View topAt(View v, int x, int y) {
        if (v instanceof ViewGroup)
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View c = ((ViewGroup) v).getChildAt(i);
                int[] at = new int[2];
                c.getLocationInWindow(at);
                if (c.isShown() && x >= at[0] && y >= at[1] && x < at[0] + c.getWidth() && y < at[1] + c.getHeight()
                        && (c.isClickable() || c instanceof ViewGroup)) {
                    View found = topAt(c, x, y);
                    if (found != null) return found;
                }
            }
        return v.isClickable() ? v : null;
    }

    /** A first visit's guide over the page goes at a touch anywhere on it, or on its close. */
    private static void closeGuide() throws Exception {
        AppRun.loop(1000);
        Dialog guide = ShadowDialog.getLatestDialog();
        if (guide == null || !guide.isShowing()) return;
        View d = guide.getWindow().getDecorView(), close = d.findViewById(R.id.close);
        if (close != null && close.isShown()) tap("guide close", close);   // a guide of several pages has its close
        else ShellMenuJobsTest.touch(d);
        assertTrue("guide closed", !guide.isShowing());
    }

    private static Fragment page(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    @Test
    public void theWayInByTouchShowsEachControl() throws Exception {
        MainActivity a = AppRun.start();
        for (int menu : new int[]{ModuleManager.WATCHLIST, ModuleManager.NEWS, ModuleManager.TV, ModuleManager.DASH_BOARD}) {
            Fragment before = page(a);
            tap("bottom bar " + menu, a.findViewById(menu));
            assertTrue("page of " + menu, AppRun.until(() -> page(a) != before && page(a).isResumed()
                    && page(a).getView().getHeight() > 0, 10_000));
            closeGuide();
        }
        tap("bottom bar quote", a.findViewById(ModuleManager.QUOTE));   // the quote opens in its own activity
        assertNotNull("quote page", AppRun.started(a, i -> i.getComponent() != null
                && QuoteRevampActivity.class.getName().equals(i.getComponent().getClassName()), 5_000));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.id_tab)).getChildAt(0);
        ViewPager pager = a.findViewById(R.id.viewpage);
        int first = pager.getCurrentItem(), firstX = pager.getScrollX();   // the US tab in the US session: the pager measures its pages from the one it opened on
        for (int i = 1; i <= tabs.getChildCount(); i++) {   // each touched tab is scrolled to the middle, the next in sight
            int tab = i % tabs.getChildCount();
            tap("dashboard tab " + tab, tabs.getChildAt(tab));
            assertTrue("tab " + tab, AppRun.untilDrawn(pager.getRootView(), () -> pager.getCurrentItem() == tab   // the slide, on drawn frames, at rest
                    && pager.getScrollX() - firstX == (tab - first) * (pager.getWidth() + pager.getPageMargin()), 5_000));
        }
        View dashboard = page(a).getView();
        tap("quick menu's more", SignIn.find(dashboard, v -> v.getId() == R.id.more_ll && v.isShown()));   // the HK tab's further markets, with a way back
        View[] back = new View[1];
        AppRun.until(() -> (back[0] = SignIn.find(a.findViewById(R.id.main_content), v -> v.getId() == R.id.back && v.isShown() && v.getWidth() > 1)) != null, 5_000);
        tap("back", back[0]);
        assertTrue("back on the tabs", AppRun.until(() -> pager.isShown(), 5_000));
        tap("promotion's more", dashboard.findViewById(R.id.tv_detail));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue("notice", notice != null && notice.isShowing());
        tap("notice's OK", notice.findViewById(R.id.tv_ok));
        assertTrue("notice closed", !notice.isShowing());

        tap("menu", a.findViewById(R.id.navigation));
        assertTrue("menu shown", MenuNavigation.isShowing());
        View header = MenuNavigation.navigationPop.getContentView();
        AppRun.until(() -> header.getHeight() > 0, 5_000);   // the popup's first layout
        tap("login logo", SignIn.find(header, v -> v instanceof ImageView && v.hasOnClickListeners() && v.isShown()));
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue("login dialog", login != null && login.isShowing());
        AppRun.until(() -> login.getWindow().getDecorView().getHeight() > 0, 5_000);   // the dialog's first layout
        for (int field : new int[]{R.id.username, R.id.password}) {
            View f = login.findViewById(field);
            tap("login field", f);
            assertTrue("focused", f.hasFocus());
        }
        tap("login button", login.findViewById(R.id.login));
        tap("login cancel", login.findViewById(R.id.cancel));
        assertTrue("login closed", !login.isShowing());

        tap("menu", a.findViewById(R.id.navigation));
        AppRun.until(() -> MenuNavigation.navigationPop.getContentView().getHeight() > 0, 5_000);
        tap("menu item", ShellMenuJobsTest.menuItem(a, R.string.com_talrotia_menu_future_quote));
        assertTrue("futures page", AppRun.until(() -> page(a) instanceof FuturesMainFragment && page(a).getView().getHeight() > 0, 5_000));
        tap("menu", a.findViewById(R.id.navigation));
        View[] setting = new View[1];   // the menu's footer: its settings button
        assertTrue(AppRun.until(() -> (setting[0] = ShellMenuJobsTest.settingsButton()) != null, 5_000));
        tap("settings", setting[0]);
        assertTrue("settings page", AppRun.until(() -> page(a) == ModuleManager.getFragment(ModuleManager.SETTING), 5_000));
    }
}
