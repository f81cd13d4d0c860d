package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.marketdata.watchlist.HkPortfolioFragment;
import com.talrotia.library.marketdata.watchlist.WatchlistEditFragment;
import com.talrotia.library.marketdata.watchlist.WatchlistFragment4;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.talrotia.library.mq.watchlist.ConnectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 13: the edit page lists the watchlist's stocks; leaving it shows the watchlist again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchlistEditJobTest {
    @Test
    public void editPageListsTheWatchlistAndLeavesToIt() throws Exception {
        MainActivity a = AppRun.start();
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
        JobViews.fragment(a, WatchlistFragment4.class).getView().findViewById(R.id.back_title).performClick();
        assertTrue(AppRun.until(() -> JobViews.fragment(a, HkPortfolioFragment.class) != null
                && JobViews.texts(JobViews.fragment(a, HkPortfolioFragment.class).getView()).contains("TENCENT"), 30_000));
    }
}
