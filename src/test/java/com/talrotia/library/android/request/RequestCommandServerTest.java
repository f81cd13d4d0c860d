/*
 * Sends three requests through the app's request code to the server started before each test: a
 * quote, a sorted constituent list and daily chart bars. Each request is asynchronous, so its
 * callback fills a holder that StandInServer.loopUntil polls before the assertions run. The chart
 * lines are then parsed by RawDataParser into a ChartDataContainer. Its bars must be at least a
 * day apart and have highs not below lows.
 */
package com.talrotia.library.android.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrotia.android.iq.StandInServer;
import com.talrotia.chart.library.data.OriginalChartValues;
import com.talrotia.chart.library.data.config.Interval;
import com.talrotia.chart.library.test.formatters.RawDataFormatter;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.mq.chart.ChartCommand;
import com.talrotia.library.mq.chart.ChartRequest;
import com.talrotia.library.mq.chart.TradePeriod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.chart.parse.RawDataParser;
import app.res.StringRes2;
import chart.data.ChartDataContainer;
import chart.indicator.ChartTimeUtil;
import quote.QuoteBatch;
import quote.QuoteItem;

/** The app's own request code reads a quote, a sorted list and chart bars from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RequestCommandServerTest {

    @Before
    public void server() throws Exception {
        // Called before each test with the server host from the string resources, so every request
        // below has a server to reach.
        StandInServer.ensureRunning(AppGlobals.getResString(StringRes2.com_talrotia_server_host));
    }

    @Test
    public void quoteSortedListAndChartBarsComeFromTheServer() throws Exception {
        // a quote, as the dashboard's index block asks for it
        QuoteBatch[] quote = new QuoteBatch[1];
        // Each callback stores its answer in a one-element array, since an anonymous class can
        // only capture effectively final locals. loopUntil then waits, up to its 10_000 limit, for
        // the array to fill.
        RequestCommand.requestQuoteCallback(new RefreshContentFragment.QuoteDataCallBack() {
            public void onCodesReceived(String[] code) { }
            public void onQuoteStart() { }
            public void onQuoteReceived(QuoteBatch batch) { quote[0] = batch; }
        }, AppGlobals.getResString(StringRes2.com_talrotia_dashboard_index_block_url, RequestCommand.contentKey), "HSIS.CEI", "");
        StandInServer.loopUntil(() -> quote[0] != null, 10_000);
        QuoteItem item = quote[0].getItems().get(0);
        assertEquals("HSIS.CEI", item.getCode());
        Map<String, Object> fields = item.getFields();
        // Quote fields are keyed by number strings. Field 34 holds a Double here, while the sort
        // rows below hold field 36 as a String.
        assertTrue(fields.get("34") instanceof Double);   // nominal price

        // the five HSI constituents that gained most, by change % (36) descending
        List<String> codes = new ArrayList<>();
        HashMap<String, Object> rows = new HashMap<>();
        // Codes arrive in the server's order, and each code maps to a row holding its requested
        // fields.
        RequestCommand.requestSortedData(new RequestCommand.SortDataCallBack() {
            public void onError() { }
            public void onData(List<String> c, HashMap<String, Object> r) { rows.putAll(r); codes.addAll(c); }
        }, AppGlobals.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentKey),
                "6", "HSIS.HSI", "36", "D", 0, 5, "2,3,4,34,36", "", false);
        StandInServer.loopUntil(() -> !codes.isEmpty(), 10_000);
        assertEquals(5, codes.size());
        for (int i = 1; i < codes.size(); i++) {
            // Adjacent pairs must not rise, which checks the descending order.
            assertTrue(change(rows, codes.get(i - 1)) >= change(rows, codes.get(i)));
        }

        // day bars of 700, as the chart screen asks for them
        List<String>[] lines = new List[1];
        // The callback receives the raw response lines. Errors are ignored, so a failure shows up
        // only as the loop timing out.
        ChartCommand.requestChart(new ChartRequest() {
            public void handleResponse(Object o) { lines[0] = (List<String>) o; }
        }, error -> { }, "700", ChartTimeUtil.getIntervalCode("700", Interval.DAY), "OPEN|HIGH|LOW|CLOSE|VOL",
                ChartCommand.ReqTypeOfChart.Stock, false, -1, new TradePeriod[0]);
        StandInServer.loopUntil(() -> lines[0] != null, 10_000);
        // The lines are read with every RawDataFormatter column in declared order, and the bars
        // end up under the default key.
        ChartDataContainer chart = RawDataParser.parseChartData("700", Interval.DAY, lines[0],
                Arrays.asList(RawDataFormatter.Column.values()));
        assertNotNull(chart);
        List<OriginalChartValues> bars = new ArrayList<>(chart.getDataPair("default").getChartData().getChartDataMap().values());
        assertFalse(bars.isEmpty());
        for (int i = 1; i < bars.size(); i++) {
            // Gaps may be longer than a day but not shorter. High and low are checked from the
            // second bar on.
            assertTrue(bars.get(i).getTime() - bars.get(i - 1).getTime() >= 86_400_000L);   // one bar a day
            assertTrue(bars.get(i).getHigh() >= bars.get(i).getLow());
        }
    }

    /**
     * Reads field 36 of a code's row, which arrives as text, as a double. A missing code or field
     * throws.
     */
    private static double change(HashMap<String, Object> rows, String code) {
        return Double.parseDouble((String) ((Map) rows.get(code)).get("36"));
    }
}
