package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.components.LoginPopup;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.market.quote.AhQuoteFragment;
import com.talrotia.library.market.quote.QuoteContainerFragment;
import com.talrotia.library.market.quote.QuoteRevampActivity;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;
import com.talrotia.library.mq.dashboard.RankingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: a quote opens from the start with the stand-in's name and price, and its Add puts the code on the watchlist; its title icons and tabs show. */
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
        // The tab strip shows whole below the index bar; the title's refresh shows and its search opens the keypad by touch.
        int[] bar = new int[2], tabs = new int[2];
        quote.findViewById(R.id.indexbar_content).getLocationInWindow(bar);
        quote.findViewById(R.id.id_tab).getLocationInWindow(tabs);
        assertTrue(tabs[1] + " under the index bar", tabs[1] >= bar[1] + quote.findViewById(R.id.indexbar_content).getHeight());
        View refresh = quote.findViewById(R.id.refresh);
        assertTrue(refresh.isShown() && refresh.getWidth() > 1 && ((android.widget.ImageView) refresh).getDrawable() != null);
        ShellMenuJobsTest.touch(quote.findViewById(R.id.search));
        AppRun.loop(1000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SearchKeypadDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** A tapped dashboard rank row makes its stock the current one, and the quote that opens shows it. */
    @Test
    public void rankRowOpensItsQuote() throws Exception {
        MainActivity main = AppRun.start();
        View ranks = DashboardJobsTest.find(main.getSupportFragmentManager(), RankingFragment.class).getView();
        ((ViewPager) ranks.findViewById(R.id.ranking_list_viewpager)).setCurrentItem(2);   // by turnover: rows on any day
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(AppRun.until(() -> (list[0] = (RecyclerView) SignIn.find(ranks, v -> v.getId() == R.id.rank_list && v.isShown())) != null
                && list[0].getChildCount() > 0, 15_000));
        View row = list[0].getChildAt(0);
        String code = ((TransTextView) row.findViewById(R.id.code)).getText().toString();
        row.performClick();
        QuoteContainerFragment page = QuoteRun.shown(main).mainFragment.quoteFragment;
        assertEquals(code, page.codeText.getText().toString());
    }

    /** An A share's quote opens with its A+H panel, which shows the H share's price. */
    @Test
    public void aShareQuoteShowsItsAhPanel() throws Exception {
        MainActivity main = AppRun.start();
        QuoteRevampActivity quote = QuoteRun.open(main, "SH.601939");
        assertTrue(quote.mainFragment.quoteFragment.priceText.getText().toString().matches("\\d+\\.\\d+"));
        View panel = quote.findViewById(R.id.ah_ly);
        assertTrue(AppRun.until(() -> panel.getHeight() > 0 && JobViews.texts(panel).matches("(?s).*\\d+\\.\\d{3} .*"), 10_000));
        assertTrue(DashboardJobsTest.find(quote.getSupportFragmentManager(), AhQuoteFragment.class) != null);
    }

    /** In trade mode (which the dashboard's history page turns on) the quote's buy button opens the trade choice. */
    @Test
    public void buyButtonOpensTheTradeChoice() throws Exception {
        MainActivity main = AppRun.start();
        DashboardJobsTest.find(main.getSupportFragmentManager(), DashBoardMianFM.class).switchMode(DashBoardMianFM.MODE_HISTORY);
        QuoteRevampActivity quote = QuoteRun.open(main, "939");
        View buy = quote.findViewById(R.id.boc_external).findViewById(R.id.bid_ll);
        assertTrue(buy.isShown() && buy.getHeight() > 0);
        buy.performClick();
        AppRun.loop(500);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice instanceof LoginPopup && choice.isShowing());
    }
}
