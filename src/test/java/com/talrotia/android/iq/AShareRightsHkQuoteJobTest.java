package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.library.components.TransTextView;
import com.talrotia.library.market.quote.QuoteContainerFragment;
import com.talrotia.library.market.quote.QuoteDetailFragment2;
import com.talrotia.library.market.quote.QuoteRevampActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 14 signed in with A-share rights (a class of its own: a login holds for a whole class): an HK stock's quote. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AShareRightsHkQuoteJobTest {
    /** The HK stock's Quote tab is QuoteDetailFragment2: the stock's name and price show, and on the tab its broker panel;
     *  Trades (the day's count) and Spread (the ticks below/above its price of 20-100) read after their captions;
     *  its other figures open by a touch on the arrow bar. */
    @Test
    public void job14_hkQuoteShowsNamePriceAndBrokerPanel() throws Exception {
        QuoteRevampActivity quote = QuoteRun.open(SignIn.login(AppRun.start(), SignIn.grant("QUOTE", "ASHARE")), "5");
        QuoteContainerFragment page = quote.mainFragment.quoteFragment;
        assertEquals("HSBC HOLDINGS", page.nameText.getText().toString());
        assertTrue(page.priceText.getText().matches("\\d+\\.\\d+"));
        QuoteDetailFragment2 tab = DashboardJobsTest.find(quote.getSupportFragmentManager(), QuoteDetailFragment2.class);
        assertTrue(AppRun.until(() -> tab.getView().findViewById(R.id.brokerPanel).getHeight() > 0, 10_000));
        BrokerJobTest.tagsUnderTitle(tab.getView());
        TransTextView trades = tab.getView().findViewById(R.id.noofTr), spread = tab.getView().findViewById(R.id.spread);
        QuotePageJobTest.assertCaptioned(tab.getView(), new int[]{R.id.noofTr, R.id.spread}, "Trades", "Spread");
        assertTrue(trades.getText() + " " + spread.getText(), AppRun.until(() -> trades.getText().toString().matches("[1-9]\\d*")
                && "0.050/0.050".equals(spread.getText().toString()), 5_000));
        // The bid and ask stand on that tick grid, a tick apart (no 0.01 steps no HK trade could take).
        TransTextView bidView = tab.getView().findViewById(R.id.bid), askView = tab.getView().findViewById(R.id.ask);
        long bid = Math.round(1000 * Double.parseDouble(bidView.getText().toString())), ask = Math.round(1000 * Double.parseDouble(askView.getText().toString()));
        assertTrue(bid + " " + ask, bid % 50 == 0 && ask - bid == 50);
        // Its other figures unfold by a touch on the arrow bar, each after its caption.
        QuotePageJobTest.assertCaptioned(QuotePageJobTest.moreFigures(quote).findViewById(R.id.other_field), new int[]{R.id.w52high,
                R.id.peratio, R.id.day10_sma, R.id.days14_rsi}, "52W high", "P/E", "10-day SMA", "14-day RSI");
    }
}
