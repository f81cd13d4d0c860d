package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotia.library.components.TransTextView;
import com.talrotia.library.market.quote.QuoteRevampActivity;
import com.talrotia.library.market.quote.QuoteTransTabFragment;
import com.talrotia.library.market.quote.QuoteTurnoverFragment;
import com.talrotia.library.market.quote.TransChartFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 17: the quote's trade statistics tab shows the capital flow page (today/5-day tabs, the day's VWAP, the five order-size rows with their in/out flows) and the whole day's trades. */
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
        assertWholeDayTrades(quote);
        // The trades chart: each price's row shows the price, the volume's bar and the volume side by side.
        View trades = DashboardJobsTest.find(quote.getSupportFragmentManager(), QuoteTransTabFragment.class).getView();
        ((ViewGroup) trades.findViewById(R.id.taglayout)).getChildAt(2).performClick();
        View[] row = new View[1];
        assertTrue(AppRun.until(() -> {
            TransChartFragment chart = DashboardJobsTest.find(quote.getSupportFragmentManager(), TransChartFragment.class);
            return chart != null && chart.getView() != null
                    && (row[0] = Rows.rowWith(chart.getView().findViewById(R.id.list), R.id.AMS, ".*[1-9].*")) != null;
        }, 15_000));
        AppRun.loop(500);
        Rows.sideBySide((View) row[0].getParent(), row[0], R.id.remark_change, R.id.ams_color, R.id.AMS);
        // The price column reads a price the day traded at, near the quote's (a level's volume is far off).
        double level = Double.parseDouble(((TransTextView) row[0].findViewById(R.id.remark_change)).getText().toString()),
                last = Double.parseDouble(quote.mainFragment.quoteFragment.priceText.getText().toString().replace(",", ""));
        assertTrue(level + " beside " + last, Math.abs(level - last) < last * 0.1);
        Rows.inRefresh((View) row[0].getParent());
        // The turnover tag: each day's date, turnover, the day before's and the average side by side.
        ((ViewGroup) trades.findViewById(R.id.taglayout)).getChildAt(3).performClick();
        assertTrue(AppRun.until(() -> {
            QuoteTurnoverFragment turnover = DashboardJobsTest.find(quote.getSupportFragmentManager(), QuoteTurnoverFragment.class);
            return turnover != null && turnover.getView() != null
                    && (row[0] = Rows.rowWith(turnover.getView().findViewById(R.id.listview), R.id.date, ".*\\d.*")) != null;
        }, 15_000));
        AppRun.loop(500);
        Rows.sideBySide((View) row[0].getParent(), row[0], R.id.date, R.id.turnover, R.id.last_day, R.id.avg);
        // Its page scrolls inside its refresh layout: the Buy legend, the chart, then the days.
        View legend = row[0].getRootView().findViewById(R.id.legend1), chart = row[0].getRootView().findViewById(R.id.chart_view);
        int[] l = new int[2], c = new int[2], d = new int[2];
        legend.getLocationOnScreen(l);
        chart.getLocationOnScreen(c);
        ((View) row[0].getParent()).getLocationOnScreen(d);
        assertTrue(legend.isShown() && JobViews.texts(legend).equals("Buy|") && chart.getHeight() > 100 && l[1] < c[1] && c[1] + chart.getHeight() <= d[1]
                && SignIn.find(row[0].getRootView(), v -> v.getId() == R.id.refresh_layout && v.isShown() && ((ViewGroup) v).indexOfChild(row[0].getRootView().findViewById(R.id.scrollView)) >= 0) != null);
    }

    /** The whole day's trades list rows with height, each with its time and its price in view. */
    static void assertWholeDayTrades(QuoteRevampActivity quote) throws Exception {
        View trades = DashboardJobsTest.find(quote.getSupportFragmentManager(), QuoteTransTabFragment.class).getView();
        ((ViewGroup) trades.findViewById(R.id.taglayout)).getChildAt(1).performClick();   // the whole day's trades
        assertTrue(AppRun.until(() -> {
            ListView rows = trades.findViewById(R.id.detail_listview);
            return rows != null && rows.getHeight() > 0 && rows.getChildCount() > 0 && rows.getChildAt(0).getHeight() > 0
                    && JobViews.texts(rows.getChildAt(0)).matches("\\d{2}:\\d{2}:\\d{2}\\|.*\\|\\d+\\.\\d{3}\\|.*")
                    && inRow(rows.getChildAt(0), R.id.price);
        }, 15_000));
    }

    static boolean inRow(View row, int id) {   // the view has a width and lies within its row's height
        View v = row.findViewById(id);
        return v.getWidth() > 0 && v.getBottom() <= row.getHeight();
    }

    /** A user granted real-time quotes sees 939's A+H premium (the H share's over its A share, at the yuan's rate),
     *  and the whole day's trades from the stream (field 82S1). */
    @Test
    public void grantedUserSeesAhPremiumAndTrades() throws Exception {
        MainActivity main = SignIn.login(AppRun.start(), SignIn.grant("QUOTE", "STREAMING"));
        QuoteRevampActivity quote = QuoteRun.open(main, "939");
        assertTrue(AppRun.until(() -> ((TextView) quote.findViewById(R.id.ah_prem)).getText().toString().matches("[+-]?\\d+\\.\\d{2}%"), 15_000));
        quote.mainFragment.quoteFragment.switchTab(2);
        assertWholeDayTrades(quote);
    }
}
