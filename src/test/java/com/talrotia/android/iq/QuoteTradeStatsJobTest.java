package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.talrotia.library.market.quote.QuoteRevampActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 17: the quote's trade statistics tab shows the capital flow page: today/5-day tabs, the five order-size rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuoteTradeStatsJobTest {
    @Test
    public void tradeStatisticsShowCapitalFlow() throws Exception {
        MainActivity main = AppRun.start();
        QuoteRevampActivity quote = QuoteRun.open(main, "939");
        quote.mainFragment.quoteFragment.switchTab(2);
        assertTrue(AppRun.until(() -> {
            View today = quote.findViewById(R.id.tab_today);
            ListView sizes = quote.findViewById(R.id.capital_listview);
            return today != null && today.isShown() && sizes != null && sizes.getAdapter() != null && sizes.getAdapter().getCount() == 5;
        }, 15_000));
    }
}
