package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.marketdata.watchlist.HkPortfolioFragment;
import com.talrotia.library.marketdata.watchlist.WatchlistEditFragment;
import com.talrotia.library.marketdata.watchlist.WatchlistFragment4;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.talrotia.library.mq.watchlist.ConnectFragment;

import app.syrimex.SyriMexHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 13: the edit page lists the watchlist's stocks, a row's delete icon removes it; leaving it shows the watchlist again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchlistEditJobTest {
    @Test
    public void editPageListsTheWatchlistAndLeavesToIt() throws Exception {
        MainActivity a = AppRun.start();
        SyriMexHelper.realtimeEnabled = SyriMexHelper.autoRefreshEnabled = false;   // the settings that turn the watchlist to the US in its session, off
        WatchlistStore.addWatchList("5");
        WatchlistStore.addWatchList("700");
        ModuleManager.changeMainMenuByChild(ModuleManager.WATCHLIST, 1);
        AppRun.loop(2000);
        ConnectFragment page = JobViews.fragment(a, ConnectFragment.class);
        ((ViewGroup) page.tabStrip.getChildAt(0)).getChildAt(1).performClick();
        AppRun.loop(2000);
        a.findViewById(R.id.edit).performClick();
        assertTrue(AppRun.until(() -> JobViews.fragment(a, WatchlistEditFragment.class) != null
                && JobViews.texts(JobViews.fragment(a, WatchlistEditFragment.class).getView()).matches("(?s).*00700.*00005.*"), 10_000));
        View row = Rows.rowWith(JobViews.fragment(a, WatchlistEditFragment.class).getView(), R.id.drag_list_item_text, "00700");
        Rows.sideBySide((View) row.getParent(), row, R.id.check_del, R.id.drag_list_item_text, R.id.drag_handle);
        Rows.sideBySide((View) row.getParent(), row, R.id.check_del, R.id.drag_list_item_text1, R.id.drag_handle);
        // The delete icon (red) and the drag handle (grey) stand out from the near-white page.
        for (int id : new int[]{R.id.check_del, R.id.drag_handle}) {
            View icon = row.findViewById(id);
            Bitmap shot = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
            icon.draw(new Canvas(shot));
            int px = shot.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
            assertTrue(Integer.toHexString(px), Color.alpha(px) == 255 && Color.green(px) < 0xC0
                    && (id == R.id.drag_handle || Color.red(px) > Color.green(px) + 0x60));
        }
        // A row's delete icon, touched where it shows, offers its Remove (with words), which takes the row off the list.
        View edit = JobViews.fragment(a, WatchlistEditFragment.class).getView();
        View hsbc = SignIn.find(edit, v -> v.getParent() instanceof AbsListView && JobViews.texts(v).contains("00005"));
        ShellMenuJobsTest.touch(hsbc.findViewById(R.id.check_del));
        AppRun.loop(500);
        View remove = SignIn.find(edit, v -> v.getId() == R.id.click_remove && v.isShown());
        assertTrue(remove != null && JobViews.texts(remove).length() > 1);
        remove.performClick();
        assertTrue(JobViews.texts(edit), AppRun.until(() -> !JobViews.texts(edit).contains("00005") && JobViews.texts(edit).contains("00700"), 5000));
        // "Add stock": its icon shows with a size inside the control, and its words, touched where they show, open the keypad, which its close button shuts.
        View add = edit.findViewById(R.id.top_ll), icon = edit.findViewById(R.id.add_stock_icon);
        Rect inAdd = new Rect();
        icon.getHitRect(inAdd);
        assertTrue(inAdd.toString(), icon.getParent() == add && icon.getWidth() > 1 && icon.getHeight() > 1 && new Rect(0, 0, add.getWidth(), add.getHeight()).contains(inAdd));
        ShellMenuJobsTest.touch(edit.findViewById(R.id.add_stock));
        PopupWindow pad = org.robolectric.Shadows.shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(pad != null && pad.isShowing() && pad.getContentView().findViewById(R.id.code_edittext) != null && pad.getContentView().findViewById(R.id.keyboard_1).isShown());
        pad.getContentView().findViewById(R.id.close_pad).performClick();
        JobViews.fragment(a, WatchlistFragment4.class).getView().findViewById(R.id.back_title).performClick();
        assertTrue(AppRun.until(() -> JobViews.fragment(a, HkPortfolioFragment.class) != null
                && JobViews.texts(JobViews.fragment(a, HkPortfolioFragment.class).getView()).contains("TENCENT"), 30_000));
    }
}
