package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotia.library.components.TransTextView;
import com.talrotia.library.market.quote.IndustryQuoteFragment2;
import com.talrotia.library.market.quote.PieChartFragment;
import com.talrotia.library.market.quote.QuoteRevampActivity;
import com.talrotia.library.market.quote.QuoteTransTabFragment;
import com.talrotia.library.market.quote.QuoteTurnoverFragment;
import com.talrotia.library.market.quote.TransChartFragment;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 17: the quote's trade statistics tab shows the capital flow page (today/5-day tabs, the day's VWAP, the five order-size rows with their in/out flows, the flow trend) and the whole day's trades. */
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

    /** The capital-flow trend on the Trades tab: its six lines' legend marks in six colours over the real-time chart;
     *  Daily, tapped where it shows, puts the daily chart in its place. */
    @Test
    public void capitalFlowTrendShowsSixColoursAndDailyTurnsTheChart() throws Exception {
        QuoteRevampActivity quote = QuoteRun.open(AppRun.start(), "939");
        QuotePageJobTest.closeSheet(quote);
        quote.mainFragment.quoteFragment.switchTab(2);
        View root = quote.getWindow().getDecorView();
        TransTextView[] daily = new TransTextView[1];
        int[] at = new int[2];
        assertTrue(AppRun.untilDrawn(root, () -> {   // frames drawn: the pager slides to the Trades tab
            PieChartFragment trades = DashboardJobsTest.find(quote.getSupportFragmentManager(), PieChartFragment.class);
            if (trades == null || trades.getView() == null) return false;
            daily[0] = trades.getView().findViewById(R.id.btn_daily);
            trades.getView().findViewById(R.id.btn_rt).getLocationInWindow(at);
            return daily[0].isShown() && daily[0].getWidth() > 0 && at[0] == 0;   // the slide has ended
        }, 15_000));
        View page = (View) daily[0].getParent().getParent(), rt = page.findViewById(R.id.trend_rt_ly);
        assertTrue(rt.isShown() && rt.findViewById(R.id.trend_rt_view_ly).getHeight() > 0);
        Set<Integer> colours = new HashSet<>();
        for (int id : new int[]{R.id.legend_ly0, R.id.legend_ly1, R.id.legend_ly2, R.id.legend_ly3, R.id.legend_ly4, R.id.legend_ly5}) {
            View mark = rt.findViewById(id).findViewById(R.id.legend);
            assertTrue(mark.isShown() && mark.getHeight() > 0);
            colours.add(((GradientDrawable) mark.getBackground()).getColor().getDefaultColor());
        }
        assertEquals(6, colours.size());
        assertEquals("Daily", daily[0].getText());
        QuotePageJobTest.touchScrolled(root, daily[0]);   // the page scrolled up to the chart's tabs
        View chart = page.findViewById(R.id.trend_daily_view_ly);
        assertTrue(AppRun.until(() -> !rt.isShown() && chart.isShown() && chart.getHeight() > 0, 5_000));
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
     *  and the whole day's trades from the stream (field 82S1), and its Industry tab's stocks. */
    @Test
    public void grantedUserSeesAhPremiumAndTrades() throws Exception {
        MainActivity main = SignIn.login(AppRun.start(), SignIn.grant("QUOTE", "STREAMING"));
        QuoteRevampActivity quote = QuoteRun.open(main, "939");
        assertTrue(AppRun.until(() -> ((TextView) quote.findViewById(R.id.ah_prem)).getText().toString().matches("[+-]?\\d+\\.\\d{2}%"), 15_000));
        quote.mainFragment.quoteFragment.switchTab(2);
        assertWholeDayTrades(quote);
        // The Industry tab lists the industry's stocks: a row's code, price and change, under them its name and change %.
        quote.mainFragment.quoteFragment.tabPager.setCurrentItem(3, false);   // Industry (a tab's click scrolls smoothly, never settling here)
        View list = DashboardJobsTest.find(quote.getSupportFragmentManager(), IndustryQuoteFragment2.class).getView().findViewById(R.id.list), row[] = new View[1];
        assertTrue(AppRun.until(() -> (row[0] = Rows.rowWith(list, R.id.nominal, "\\d+\\.\\d+")) != null, 15_000));
        AppRun.loop(500);
        Rows.sideBySide(list, row[0], R.id.code, R.id.nominal, R.id.change);
        Rows.sideBySide(list, row[0], R.id.name, R.id.change_per);
    }
}
