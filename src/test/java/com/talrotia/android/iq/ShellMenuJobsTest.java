package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.futures.watchlist.FuturesMainFragment;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.MenuNavigation;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;
import com.talrotia.library.mq.market.warrant.LandActvity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 4: the full-screen menu opens, a level-2 item opens its module, and the dashboard comes back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellMenuJobsTest {

    /** A finger's tap at the centre of v as the user sees it: down and up through its window (an activity's, a dialog's or a popup's). */
    static void touch(View v) throws Exception {
        assertTrue("shown with a size: " + v.getWidth() + "x" + v.getHeight(), v.isShown() && v.getWidth() > 1 && v.getHeight() > 1);
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);   // scrolled into sight, as a user does
        int[] p = new int[2];
        v.getLocationInWindow(p);
        float x = p[0] + v.getWidth() / 2f, y = p[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.loop(300);
    }

    /** An icon with a picture, told apart from its page, touched where it shows. */
    static void touchIcon(View icon) throws Exception {
        icon.requestRectangleOnScreen(new Rect(0, 0, icon.getWidth(), icon.getHeight()), true);   // scrolled into sight first
        assertTrue("a picture with a size", icon.isShown() && icon.getWidth() > 1 && ((ImageView) icon).getDrawable() != null
                && TextColourTest.ground(icon) != TextColourTest.ground(icon.getRootView()));
        touch(icon);
    }

    /** As touchIcon; the touch asks the stand-in again. */
    static void touchIconReloads(View refresh) throws Exception {
        long before = standInRequests();
        touchIcon(refresh);
        assertTrue("asked again", AppRun.until(() -> {
            try { return standInRequests() > before; } catch (Exception e) { throw new IllegalStateException(e); }
        }, 5000));
    }

    /** Opens the menu by a tap on its button and taps the level-2 item with this label. */
    static void tapMenuItem(MainActivity a, int label) throws Exception {
        touch(a.findViewById(R.id.navigation));
        AppRun.loop(500);
        touch(menuItem(a, label));
    }

    /** The open menu's level-2 item with this label: the view of its row that takes the tap. */
    static View menuItem(MainActivity a, int label) {
        PopupWindow menu = org.robolectric.Shadows.shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue("menu shown", menu != null && menu.isShowing());
        View item = find(menu.getContentView(), a.getString(label));
        assertNotNull("menu item " + a.getString(label), item);
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        return item;
    }

    /** The open menu footer's settings button, once it shows with a size; or null. */
    static View settingsButton() {
        return SignIn.find(MenuNavigation.navigationPop.getContentView(), v -> v instanceof ImageView && v.getWidth() > 0
                && ((ImageView) v).getDrawable() != null && org.robolectric.Shadows.shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.menu_setting);
    }

    static View find(View v, String text) {
        if (v instanceof TextView && ((View) v.getParent()).getId() == R.id.lv2_item
                && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    @Test
    public void menuOpensAModuleAndTheDashboardComesBack() throws Exception {
        MainActivity a = AppRun.start();
        FragmentManager fm = a.getSupportFragmentManager();
        View news = a.findViewById(70);   // the bottom bar's shortcut buttons have their menu ids
        assertEquals("the bar's height", a.findViewById(R.id.menu_content).getHeight(), news.getHeight());
        touch(news);
        assertTrue(AppRun.until(() -> fm.findFragmentById(R.id.main_content) instanceof app.news2.NewsMainFragment, 5000));
        tapMenuItem(a, R.string.com_talrotia_menu_future_quote);
        assertTrue(AppRun.until(() -> fm.findFragmentById(R.id.main_content) instanceof FuturesMainFragment, 5000));

        tapMenuItem(a, R.string.com_talrotia_menu_dashboard);   // the dashboard's pager comes back with new child fragments
        assertTrue(AppRun.until(() -> fm.findFragmentById(R.id.main_content) instanceof DashBoardMianFM
                && fm.findFragmentById(R.id.main_content).isResumed(), 5000));
        TransTextView hsi = a.findViewById(R.id.main_content).findViewById(R.id.indexbar_content).findViewById(R.id.nominal);
        assertTrue("HSI " + hsi.getText(), AppRun.until(() -> hsi.getText() != null && hsi.getText().matches("\\d+\\.\\d{2}"), 20_000));
        ImageView play = a.findViewById(R.id.main_content).findViewById(R.id.indexbar_content).findViewById(R.id.index_imageview);
        assertTrue("play/pause " + play.getWidth() + " px", play.isShown() && play.getWidth() > 1 && play.getDrawable().getIntrinsicWidth() > 0);
        touch(a.findViewById(R.id.navigation));   // the menu's footer: its settings button opens the settings
        TextView[] label = new TextView[1];   // a level-1 section's label, whole under its icon
        assertTrue(AppRun.until(() -> (label[0] = (TextView) SignIn.find(MenuNavigation.navigationPop.getContentView(), v -> v.getId() == R.id.lv1_item_tv)).getHeight() > 0, 5_000));
        assertTrue(label[0].getText() + " " + label[0].getHeight() + " px", label[0].isShown()
                && label[0].getLayout().getHeight() + label[0].getTotalPaddingTop() + label[0].getTotalPaddingBottom() <= label[0].getHeight());
        View[] setting = new View[1];
        assertTrue(AppRun.until(() -> (setting[0] = settingsButton()) != null, 5_000));
        touch(setting[0]);
        assertTrue(AppRun.until(() -> fm.findFragmentById(R.id.main_content) == ModuleManager.getFragment(ModuleManager.SETTING), 5000));
    }

    /** The requests the stand-in has answered so far (its log, one line a request). */
    static long standInRequests() throws Exception {
        return Files.readAllLines(Paths.get("target/stand-in-server.log")).stream().filter(l -> l.contains("\"GET ") || l.contains("\"POST ")).count();
    }

    /** The title icons of the futures, broker, VELBENIX, calendar, forex, watchlist, TV and crypto pages and of the
     *  interval gainers turned on their side show (a picture with a size); a touch on search opens the search keypad,
     *  on refresh asks the stand-in again. */
    @Test
    public void titleIconsShowAndReloadOrSearchByTouch() throws Exception {
        app.syrimex.SyriMexHelper.tradeStatus = "";   // a static: this start's own reply sets it
        MainActivity a = AppRun.start();
        // The US trade status fetched at start turns the dashboard to its HK or US tab (and its refresh to that tab's page):
        // the user opens the detail after that.
        assertTrue(AppRun.until(() -> !app.syrimex.SyriMexHelper.tradeStatus.isEmpty(), 20_000));
        AppRun.loop(500);
        // The dashboard's second title row, over a Connect holding's VELBENIX detail (its row's tap calls this).
        DashBoardMianFM dash = JobViews.fragment(a, DashBoardMianFM.class);
        dash.showVelbenixDetail("00700", "-1", "Tencent");
        AppRun.loop(2000);
        View row = dash.getView().findViewById(R.id.sponsor_content_title);
        touch(row.findViewById(R.id.iv_search));
        assertTrue("detail keypad", ShadowDialog.getLatestDialog() instanceof SearchKeypadDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        android.webkit.WebView web = (android.webkit.WebView) SignIn.find(dash.getView().findViewById(R.id.other_content), v -> v instanceof android.webkit.WebView);
        web.loadUrl("about:blank");   // the refresh loads the detail's web page again (a WebView under Robolectric asks the stand-in nothing)
        touch(row.findViewById(R.id.iv_refresh));
        assertTrue("detail page loaded again", AppRun.until(() -> String.valueOf(org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl()).contains("code=00700"), 10_000));
        for (int menu : new int[]{ModuleManager.FUTURE, ModuleManager.BROKER, ModuleManager.VELBENIX, ModuleManager.MARKET_CALENDAR,
                ModuleManager.FOREX, ModuleManager.WATCHLIST, ModuleManager.TV, ModuleManager.CRYPTOCURRENCY}) {
            ModuleManager.changeMainMenuByChild(menu, 0);
            AppRun.loop(3000);
            View page = a.findViewById(R.id.main_content), search = SignIn.find(page, v -> v.getId() == R.id.search && v.isShown());
            if (menu != ModuleManager.TV) {   // the TV page's title has only its refresh
                assertTrue(menu + " search", search != null && ((ImageView) search).getDrawable() != null);
                touch(search);
                Dialog pad = ShadowDialog.getLatestDialog();
                assertTrue(menu + " keypad", pad instanceof SearchKeypadDialog && pad.isShowing());
                pad.dismiss();
                AppRun.loop(500);
            }
            assertReloads(SignIn.find(page, v -> v.getId() == R.id.refresh && v.isShown()));
        }
        LandActvity land = Robolectric.buildActivity(LandActvity.class,
                new Intent(a, LandActvity.class).putExtra(LandActvity.ACTIVITY_TYPE_KEY, 1)).setup().get();   // as MyOrientationEventListener starts it
        AppRun.loop(2000);
        assertReloads(land.findViewById(R.id.refresh));
        assertTrue("reply shown", AppRun.until(() -> SignIn.find(land.getWindow().getDecorView(),   // the loading cover takes every touch until then
                v -> v instanceof ProgressBar && v.isShown()) == null, 15_000));
        touch(land.findViewById(R.id.close));
        assertTrue(land.isFinishing());
    }

    /** The VELBENIX detail title's info icon, touched, opens its popup with the data-mode switch, which a touch turns;
     *  touched again, it closes the popup and the page is no longer dimmed. */
    @Test
    public void detailInfoIconOpensItsPopupWithItsSwitch() throws Exception {
        app.syrimex.SyriMexHelper.tradeStatus = "";   // the detail opens once the start's US trade status has turned the dashboard
        MainActivity a = AppRun.start();
        assertTrue(AppRun.until(() -> !app.syrimex.SyriMexHelper.tradeStatus.isEmpty(), 20_000));
        DashBoardMianFM dash = JobViews.fragment(a, DashBoardMianFM.class);
        dash.showVelbenixDetail("00700", "-1", "Tencent");
        AppRun.loop(2000);
        View info = dash.getView().findViewById(R.id.sponsor_content_title).findViewById(R.id.iv_info);
        touch(info);
        PopupWindow pop = org.robolectric.Shadows.shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue("popup shown", pop != null && pop.isShowing());
        androidx.appcompat.widget.SwitchCompat mode = pop.getContentView().findViewById(R.id.mode_btn);
        boolean was = mode.isChecked();
        touch(mode);
        assertEquals(!was, mode.isChecked());
        touch(info);
        assertTrue(!pop.isShowing() && a.getWindow().getAttributes().alpha == 1f);
    }

    private static void assertReloads(View refresh) throws Exception {
        assertTrue(refresh != null && ((ImageView) refresh).getDrawable() != null);
        long before = standInRequests();
        touch(refresh);
        assertTrue("asked again", AppRun.until(() -> {
            try { return standInRequests() > before; } catch (Exception e) { throw new IllegalStateException(e); }
        }, 5000));
    }
}
