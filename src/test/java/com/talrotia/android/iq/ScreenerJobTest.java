/*
 * Opens the screener through ModuleManager.changeMainMenuByChild(85, 0), waits for ScreenerMainFM,
 * then finds its WebView and fires onPageFinished by hand with the last loaded URL. The JavaScript
 * interface registered as "App" is the fragment itself, so calling addToWatchList("2800") on it
 * acts as the page's script would, and the code must then show up in WatchlistStore. Finally the
 * refresh, search and sort buttons must show with a size, and search must open the
 * SearchKeypadDialog.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.talrotia.library.mq.market.ScreenerMainFM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Stock screener (85/0, job 34): once its page has loaded, the page's "add to watchlist" reaches the watchlist, and its buttons show and react. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenerJobTest {

    /**
     * Depth-first search that returns the first WebView in pre-order, or null if the tree holds
     * none.
     */
    static WebView web(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = web(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    @Test
    public void job34_screenerPageAddsAStockToTheWatchlist() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(85, 0);
        AppRun.until(() -> DashboardJobsTest.find(a.getSupportFragmentManager(), ScreenerMainFM.class) != null, 20_000);
        // Gives the WebView time to be handed a URL, which onPageFinished is then given.
        AppRun.loop(2000);
        WebView w = web(DashboardJobsTest.find(a.getSupportFragmentManager(), ScreenerMainFM.class).getView());
        // Robolectric fetches no page, so the client's finish callback is called directly.
        shadowOf(w).getWebViewClient().onPageFinished(w, shadowOf(w).getLastLoadedUrl());   // the page has loaded
        // The cast holds because the object bound under "App" is the fragment itself.
        ScreenerMainFM bridge = (ScreenerMainFM) shadowOf(w).getJavascriptInterface("App");
        bridge.addToWatchList("2800");
        AppRun.loop(1000);
        // The failure message shows the watchlist codes actually held.
        assertTrue(WatchlistStore.getWatchlistCodes().toString(), WatchlistStore.getWatchlistCodes().contains("2800"));
        // The refresh, search and sort buttons show; search opens the search keypad.
        View root = DashboardJobsTest.find(a.getSupportFragmentManager(), ScreenerMainFM.class).getView();
        for (int id : new int[]{R.id.refresh, R.id.search, R.id.sort})
            assertTrue(root.findViewById(id).isShown() && root.findViewById(id).getWidth() > 0 && root.findViewById(id).getHeight() > 0);
        root.findViewById(R.id.search).performClick();
        AppRun.loop(500);
        // The latest dialog must be the search keypad, and it must still be showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SearchKeypadDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
