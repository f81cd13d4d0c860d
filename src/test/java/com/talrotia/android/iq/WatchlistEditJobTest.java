package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.marketdata.watchlist.HkPortfolioFragment;
import com.talrotia.library.marketdata.watchlist.WatchlistEditFragment;
import com.talrotia.library.marketdata.watchlist.WatchlistFlowLayout;
import com.talrotia.library.marketdata.watchlist.WatchlistFragment4;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.talrotia.library.mq.watchlist.ConnectFragment;

import app.syrimex.SyriMexHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 13: the edit page lists the watchlist's stocks, a row's delete icon removes it; leaving it shows the watchlist again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchlistEditJobTest {
    private final WatchlistJobTest saved = new WatchlistJobTest();   // the watchlist's tag, mode and session settings, put back after

    @After
    public void putBack() {
        saved.putBack();
    }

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

    /** The A-share editor's "Add stock" shows its word and opens the keypad where it shows; the US editor's search reads
     *  in the light and the dark theme, and after a pick the first touch on a row's delete icon offers its Remove. */
    @Test
    public void aShareAndUsEditorsAddStockByTheirControls() throws Exception {
        MainActivity a = AppRun.start();
        SyriMexHelper.realtimeEnabled = SyriMexHelper.autoRefreshEnabled = false;
        WatchlistStore.addWatchList("SH.600519");
        WatchlistStore.addWatchList("US.AAPL");
        View edit = editor(a, 1);   // the A-share watchlist's
        TransTextView word = edit.findViewById(R.id.add_stock);
        assertTrue("'" + word.getText() + "' " + word.getWidth() + " px", "Add stock".equals(word.getText().toString()) && word.getWidth() > 1);
        ShellMenuJobsTest.touch(word);
        PopupWindow pad = org.robolectric.Shadows.shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(pad != null && pad.isShowing() && pad.getContentView().findViewById(R.id.keyboard_1).isShown());
        pad.getContentView().findViewById(R.id.close_pad).performClick();
        for (String code : new String[]{"JNJ", "JPM"}) {   // light, then dark
            if (code.equals("JPM")) TextColourTest.dark(a);
            View us = editor(a, 2);
            ShellMenuJobsTest.touch(us.findViewById(R.id.add_stock));
            View search = org.robolectric.Shadows.shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
            EditText query = (EditText) SignIn.find(search, v -> v instanceof EditText);
            query.setText(code);
            ListView matches = (ListView) SignIn.find(search, v -> v instanceof ListView);
            assertTrue(AppRun.untilDrawn(search, () -> matches.getChildCount() > 0, 10_000));
            TextView match = (TextView) matches.getChildAt(0);
            TextColourTest.assertReads(query);
            TextColourTest.assertReads(match);
            ShellMenuJobsTest.touch(match);   // the pick closes the search and adds the code
            assertTrue(AppRun.until(() -> Rows.rowWith(us, R.id.drag_list_item_text, code) != null, 10_000));
            ShellMenuJobsTest.touch(Rows.rowWith(us, R.id.drag_list_item_text, "AAPL").findViewById(R.id.check_del));
            assertTrue(code, SignIn.find(us, v -> v.getId() == R.id.click_remove && v.isShown()) != null);
        }
    }

    /** Opens the watchlist on this tag (1 A-share, 2 US) and its editor, the tag and the edit button touched where they show. */
    private static View editor(MainActivity a, int tag) throws Exception {
        ModuleManager.changeMainMenuByChild(ModuleManager.WATCHLIST, 1);
        AppRun.loop(2000);
        ((ViewGroup) JobViews.fragment(a, ConnectFragment.class).tabStrip.getChildAt(0)).getChildAt(1).performClick();   // the watchlist tab
        AppRun.loop(2000);
        ShellMenuJobsTest.touch((View) ((WatchlistFlowLayout) a.findViewById(R.id.taglayout)).tagViews.get(tag));
        AppRun.loop(2000);
        ShellMenuJobsTest.touch(a.findViewById(R.id.edit));
        assertTrue(AppRun.until(() -> JobViews.fragment(a, WatchlistEditFragment.class) != null, 10_000));
        AppRun.loop(1000);
        return JobViews.fragment(a, WatchlistEditFragment.class).getView();
    }
}
