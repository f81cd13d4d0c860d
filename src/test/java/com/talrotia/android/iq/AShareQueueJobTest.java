package com.talrotia.android.iq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.market.quote.QueueQuoteFragment2;
import com.talrotia.library.market.quote.QuoteRevampActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 14 signed in without Shanghai real-time rights: an A share's queue tab (a login holds for a whole class). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AShareQueueJobTest {
    /** Without Shanghai real-time rights an A share's queue tab (QueueQuoteFragment2) shows its trades list with height, inside its refresh layout
     *  and the window, above the bottom sheet (which a first visit opens over the tabs, and the user closes);
     *  a trade row shows its time, volume and price side by side, and the depth rows show shares and prices;
     *  under them the figures read beside their captions, two pairs to a line; out of trade mode no Buy/Sell row shows. */
    @Test
    public void job14_aShareQueueTabShowsItsTradesList() throws Exception {
        QuoteRevampActivity quote = QuoteRun.open(SignIn.login(AppRun.start(), SignIn.grant("QUOTE")), "SH.601939");
        QuotePageJobTest.closeSheet(quote);
        ((ViewPager) quote.findViewById(R.id.viewpage)).setCurrentItem(1, false);
        AppRun.loop(500);
        QueueQuoteFragment2 queue = DashboardJobsTest.find(quote.getSupportFragmentManager(), QueueQuoteFragment2.class);
        assertNotNull("an A share's quote has the queue tab", queue);
        ListView trades = queue.getView().findViewById(R.id.lasttrans_list);
        assertTrue(AppRun.until(() -> trades.isShown() && trades.getHeight() > 0 && trades.getWidth() > 0, 5_000));
        assertNotNull(SignIn.find(queue.getView().findViewById(R.id.refresh_layout), v -> v == trades));
        assertTrue("no Buy/Sell out of trade mode", !queue.getView().findViewById(R.id.boc_external).isShown());
        Rect at = new Rect(), sheet = new Rect();
        assertTrue("the trades list shows on screen", AppRun.until(() -> {
            quote.findViewById(R.id.behavior_contain).getGlobalVisibleRect(sheet);
            return trades.getGlobalVisibleRect(at) && at.height() > 0 && at.bottom <= sheet.top;
        }, 5_000));
        assertTrue("a trade row shows", AppRun.until(() -> Rows.rowWith(trades, R.id.time, "\\d\\d:\\d\\d.*") != null, 10_000));
        Rows.sideBySide(trades, Rows.rowWith(trades, R.id.time, "\\d\\d:\\d\\d.*"), R.id.time, R.id.volume, R.id.price);
        ListView depth = queue.getView().findViewById(R.id.askbid_list);
        assertTrue("a depth row shows a price", AppRun.until(() -> Rows.rowWith(depth, R.id.ask_price, "\\d+\\.\\d+") != null, 5_000));
        Rows.sideBySide(depth, Rows.rowWith(depth, R.id.ask_price, "\\d+\\.\\d+"), R.id.bid, R.id.bid_price, R.id.ask, R.id.ask_price);
        QuotePageJobTest.assertCaptioned(queue.getView(), new int[]{R.id.high, R.id.low, R.id.close, R.id.mth_high, R.id.mkcap, R.id.limit_up,
                R.id.volume_ratio}, "High", "Low", "Prev close", "1M high", "Mkt cap", "Limit up", "Volume ratio");
    }
}
