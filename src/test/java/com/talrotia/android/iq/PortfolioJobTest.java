/*
 * Without a session, puts US.AAPL in the watchlist store, then opens the watchlist menu's child
 * page and its second tab. It checks that the tag layout holds exactly three lists, then opens the
 * third and waits for the US fragment to list AAPL.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.marketdata.watchlist.UsPortfolioWatchlistFragment;
import com.talrotia.library.marketdata.watchlist.WatchlistFlowLayout;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.talrotia.library.mq.watchlist.ConnectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 12 (the page without a session): the watchlist tab offers the three lists ConnectFragment
 * has pages for, and the US one shows the US holdings with prices.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortfolioJobTest {
    @Test
    public void watchlistTabOffersHkAShareAndUsLists() throws Exception {
        MainActivity a = AppRun.start();
        // Added before the page opens, so the US list has a holding to show.
        WatchlistStore.addWatchList("US.AAPL");
        ModuleManager.changeMainMenuByChild(ModuleManager.WATCHLIST, 1);
        AppRun.loop(2000);
        ConnectFragment page = JobViews.fragment(a, ConnectFragment.class);
        ((ViewGroup) page.tabStrip.getChildAt(0)).getChildAt(1).performClick();
        AppRun.loop(1000);
        WatchlistFlowLayout tags = a.findViewById(R.id.taglayout);
        assertEquals(3, tags.tagViews.size());
        ((View) tags.tagViews.get(2)).performClick();
        // Polls up to 30 s, because the list's text fills in only after its data loads.
        assertTrue(AppRun.until(() -> JobViews.fragment(a, UsPortfolioWatchlistFragment.class) != null
                && JobViews.texts(JobViews.fragment(a, UsPortfolioWatchlistFragment.class).getView()).contains("AAPL"), 30_000));
    }
}
