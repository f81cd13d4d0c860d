package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.library.market.quote.QuoteContainerFragment;
import com.talrotia.library.market.quote.QuoteRevampActivity;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 14: a quote opens from the start with the stand-in's name and price, and its Add puts the code on the watchlist. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuotePageJobTest {
    @Test
    public void quoteShowsPriceAndAddsToWatchlist() throws Exception {
        MainActivity main = AppRun.start();
        QuoteRevampActivity quote = QuoteRun.open(main, "939");
        QuoteContainerFragment page = quote.mainFragment.quoteFragment;
        assertEquals("CCB", page.nameText.getText().toString());
        assertTrue(page.priceText.getText().matches("\\d+\\.\\d+"));
        assertTrue(!WatchlistStore.getWatchListHistoryHk().contains("939"));
        quote.findViewById(R.id.peek_add).performClick();
        AppRun.loop(500);
        assertTrue(WatchlistStore.getWatchListHistoryHk().contains("939"));
    }
}
