package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.talrotia.library.components.TransTextView;
import com.talrotia.library.market.quote.QuoteRevampActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 17: the quote's trade statistics tab shows the capital flow page: today/5-day tabs, the day's VWAP and the five order-size rows with their in/out flows. */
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
            TransTextView vwap = quote.findViewById(R.id.vwap_3);
            return today != null && today.isShown() && sizes != null && sizes.getAdapter() != null && sizes.getAdapter().getCount() == 5
                    && vwap.getText().toString().matches("\\d+\\.\\d{3}") && sizes.getChildCount() == 5
                    && ((TransTextView) sizes.getChildAt(0).findViewById(R.id.in_flow)).getText().toString().matches("\\d+\\.\\d+");
        }, 15_000));
    }
}
