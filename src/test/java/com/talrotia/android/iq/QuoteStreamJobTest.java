package com.talrotia.android.iq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.components.TransTextView;
import com.talrotia.library.market.quote.QuoteQueueSsRevampFrag;
import com.talrotia.library.market.quote.QuoteRevampActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 14 logged in: a granted user's quote of 700 shows the price and bid/ask that the stand-in streams, and its last trades. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuoteStreamJobTest {
    @Test
    public void job14_loggedInQuoteOf700ShowsTheStreamedPriceAndBidAsk() throws Exception {
        MainActivity main = SignIn.login(AppRun.start(), SignIn.grant("QUOTE"));
        assertNotNull(main);
        QuoteRevampActivity quote = QuoteRun.open(main, "700");
        ((ViewPager) quote.findViewById(R.id.viewpage)).setCurrentItem(1);   // the queue tab, which only the stream fills
        AppRun.loop(500);
        QuoteQueueSsRevampFrag queue = DashboardJobsTest.find(quote.getSupportFragmentManager(), QuoteQueueSsRevampFrag.class);
        assertNotNull("a granted user's quote has the queue tab", queue);
        assertTrue(JobViews.texts(queue.getView()), AppRun.until(() -> StreamJobsTest.showsQuote(queue.getView(), "700"), 40_000));
        // Its last trades show as rows with height inside their list (not one row of them).
        ListView trades = queue.getView().findViewById(R.id.lasttrans_list);
        assertTrue(AppRun.until(() -> {
            int rows = 0;
            for (int i = 0; i < trades.getChildCount(); i++) {
                View row = trades.getChildAt(i);
                if (row.getHeight() > 0 && row.getBottom() <= trades.getHeight() && JobViews.texts(row).matches("\\d{2}:\\d{2}:\\d{2}\\|.*")) rows++;
            }
            return rows >= 5;
        }, 10_000));
        // A trade row reads its time, volume and price side by side; the bid/ask rows beside the trades hold the bid
        // and ask halves side by side, each level's shares and orders bid, then asked (streamed in field 241).
        Rows.sideBySide(trades, Rows.rowWith(trades, R.id.time, "\\d{2}:\\d{2}:\\d{2}.*"), R.id.time, R.id.volume, R.id.price);
        ListView askBid = queue.getView().findViewById(R.id.askbid_list);
        Rows.sideBySide(askBid, askBid.getChildAt(0), R.id.left_ll, R.id.right_ll);
        assertTrue(JobViews.texts(askBid), AppRun.until(() -> JobViews.texts(askBid.getChildAt(0)).matches(LEVEL), 10_000));
        Rows.sideBySide(askBid, askBid.getChildAt(0), R.id.bid, R.id.bid_num, R.id.ask, R.id.ask_num);
        // Levels 5 to 9 stand apart on the highlight, their figures readable on it.
        View far = askBid.getChildAt(5);
        double contrast = ColorUtils.calculateContrast(((TransTextView) far.findViewById(R.id.bid)).getTextColor() | 0xFF000000,
                ((ColorDrawable) far.getBackground()).getColor() | 0xFF000000);
        assertTrue("contrast " + contrast, contrast >= 4.5 && ((ColorDrawable) far.getBackground()).getAlpha() > 0);
        // High, Low and Close read beside their figures; under them the broker queue (field 83) lists each side's
        // brokers by code and name, rows with height inside their list.
        View page = queue.getView();
        for (int[] p : new int[][]{{R.id.high_text, R.id.high}, {R.id.low_text, R.id.low}, {R.id.close_text, R.id.close}}) {
            TransTextView caption = page.findViewById(p[0]);
            assertTrue(caption.getText(), caption.getText().matches("High|Low|Close") && DashboardJobsTest.besideOnALine(caption, page.findViewById(p[1])));
        }
        for (int id : new int[]{R.id.quote_broker_queuebid, R.id.quote_broker_queueask}) {
            ListView brokers = page.findViewById(id);
            assertTrue(JobViews.texts(brokers), AppRun.until(() -> {
                View row = Rows.rowWith(brokers, R.id.text1, "B\\d{3} [A-Z][A-Z ]+");
                return row != null && row.getHeight() > 0 && row.getBottom() <= brokers.getHeight();
            }, 10_000));
        }
    }

    /** A bid/ask queue row as a user reads it: shares bid, their orders, shares asked, their orders (K for thousands...). */
    static final String LEVEL = "( *\\d+(\\.\\d)?[HKMB]?\\|){4}";
}
