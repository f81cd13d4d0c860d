package com.talrotia.android.iq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.components.TransTextView;
import com.talrotia.library.market.quote.QuoteQueueAShareFragment;
import com.talrotia.library.market.quote.QuoteRevampActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 14 and 40 signed in with A-share rights (a login holds for a whole class): an SH share's order book tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AShareOrderBookJobTest {
    /** With A-share rights an SH share's order book (QuoteQueueAShareFragment) shows its ten levels (shares and prices side by side),
     *  its trades (time, volume, price), and under them the figures beside their captions: the order ratio and the turnover rate. */
    @Test
    public void job14_aShareOrderBookShowsLevelsTradesAndOrderRatio() throws Exception {
        QuoteRevampActivity quote = QuoteRun.open(SignIn.login(AppRun.start(), SignIn.grant("QUOTE", "ASHARE")), "SH.601939");
        QuotePageJobTest.closeSheet(quote);
        ((ViewPager) quote.findViewById(R.id.viewpage)).setCurrentItem(1, false);
        AppRun.loop(500);
        QuoteQueueAShareFragment book = DashboardJobsTest.find(quote.getSupportFragmentManager(), QuoteQueueAShareFragment.class);
        assertNotNull("with A-share rights an SH share's quote has the order book tab", book);
        ListView depth = book.getView().findViewById(R.id.askbid_list), trades = book.getView().findViewById(R.id.lasttrans_list);
        assertTrue(JobViews.texts(depth), AppRun.until(() -> depth.getChildCount() == 10 && JobViews.texts(depth.getChildAt(9)).matches("(\\d+(\\.\\d+)?[KMB]?\\|){4}"), 20_000));
        Rows.sideBySide(depth, depth.getChildAt(9), R.id.bid, R.id.bid_price, R.id.ask, R.id.ask_price);
        assertTrue("a trade row shows", AppRun.until(() -> Rows.rowWith(trades, R.id.time, "\\d\\d:\\d\\d.*") != null, 10_000));
        Rows.sideBySide(trades, Rows.rowWith(trades, R.id.time, "\\d\\d:\\d\\d.*"), R.id.time, R.id.volume, R.id.price);
        TransTextView order = book.getView().findViewById(R.id.order), tnvr = book.getView().findViewById(R.id.tnvr);
        assertTrue(AppRun.until(() -> String.valueOf(order.getText()).matches("[+-]?\\d+\\.\\d{3}") && String.valueOf(tnvr.getText()).matches("\\d+\\.\\d{3}%"), 10_000));
        QuotePageJobTest.assertCaptioned(book.getView(), new int[]{R.id.order, R.id.tnvr, R.id.high}, "Order", "Turnover rate", "High");
    }
}
