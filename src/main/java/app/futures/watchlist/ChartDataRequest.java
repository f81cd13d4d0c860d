/*
 * Loads a fresh five-minute close-price chart for one future quote on a worker thread, adds the
 * quote's index chart in day mode, then notifies a listener on the main thread. run resets the
 * quote's chart container and clears its main and index pending lists. It then issues one or two
 * chart requests, and each one's callback or error listener updates the shared quote and counts
 * down one latch. Every change to the quote's active flags, pending lists and chart is made while
 * holding the quote object's lock. Once the latch opens or twenty seconds pass, display entries
 * are built from whatever the chart then holds, and the listener is posted to the main looper.
 */
package app.futures.watchlist;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talrotia.chart.library.data.config.Interval;
import com.talrotia.chart.library.test.formatters.DisplayTimeFormatter;
import com.talrotia.chart.library.test.formatters.RawDataFormatter;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.mq.chart.ChartCommand;
import com.talrotia.library.mq.chart.TradePeriod;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import chart.data.ChartDataContainer;
import chart.indicator.ChartTimeUtil;

/**
 * run blocks its thread on the latch for up to twenty seconds, so running it on the main thread
 * would stall the UI for that long.
 */
class ChartDataRequest implements Runnable {

    /**
     * time is handed to both chart callbacks as their request id; callback may be null, in which
     * case nothing is notified.
     */
    final FutureQuote quoteItem; final String type; final long time; final DataChangeListener callback;
    ChartDataRequest(FutureQuote quoteItem, String type, long time, DataChangeListener callback) {
        this.quoteItem = quoteItem; this.type = type; this.time = time; this.callback = callback;
    }
    private static void notifyCallback(DataChangeListener callback){
        if(callback != null){
            callback.onDataChanged();
        }
    }
    @Override
    public void run() {
        String code = quoteItem.getCode();
        boolean isFutureFastUpdate = false;

        // Fast-update mode needs both the global flag and a type of "2"; it adds requestCodeData
        // calls and, on supported devices, skips the index request.
        if(AppJumpUtil.appsFlyerEnabled && "2".equals(type)){
            isFutureFastUpdate = true;
        }

        // One count per expected response: the future chart always, plus the index chart in day
        // mode. Each day-mode branch below releases the index count exactly once, from its
        // callback, its error listener, or directly when no index request is sent.
        CountDownLatch latch = new CountDownLatch(quoteItem.isDayMode() ? 2 : 1);

        synchronized (quoteItem) {
            // Both flags start false, and each becomes true only once its side has finished,
            // succeeded or failed, or is skipped.
            quoteItem.setMainActive(false); quoteItem.setIndexActive(false);
            Interval i = Interval.MIN_5;
            // Replacing the container drops any earlier chart before the callbacks parse new data
            // into it.
            ChartDataContainer data = new ChartDataContainer(code, i, chart.indicator.ChartTimeUtil.getFormatSettings(quoteItem.getCode(), i));
            data.setTimePattern(i.getDisplayTimePattern());
            data.setDatePattern("HH");
            quoteItem.setChart(data);
        }

        List cols = new ArrayList<>();
        cols.add(RawDataFormatter.Column.CLOSE);
        if(isFutureFastUpdate){
            ChartCommand.requestCodeData(code, "I5", "0");
        }
        // Clearing here discards updates queued for the old chart; anything queued after this
        // point and before the response is merged by FutureChartCallback.
        synchronized (quoteItem) { quoteItem.clearMainPending(); }
        FutureChartCallback listener = new FutureChartCallback(this, time, latch, cols, code);

        // On a failed request the main side is still marked active and the latch released, so run
        // does not wait the full timeout.
        Response.ErrorListener errorListener = new Response.ErrorListener() { public void onErrorResponse(VolleyError error) {
            synchronized (quoteItem) {
                quoteItem.setMainActive(true);
            }
            latch.countDown();
        } };
        ChartCommand.requestChart(listener, errorListener, code, "I5", "CLOSE", ChartCommand.ReqTypeOfChart.Future, true, 200, new TradePeriod[0]);
        synchronized (quoteItem) {
            quoteItem.clearIndexPending();
        }
        if (quoteItem.isDayMode()) {
            if (!TextUtils.isEmpty(quoteItem.getIndexCode())) {
                if(isFutureFastUpdate && LoginManager.isSupportedDevice()) {
                    // no separate index chart request in this case
                    synchronized (quoteItem) {
                        quoteItem.setIndexActive(true);
                    }
                    latch.countDown();
                }else{
                    if(isFutureFastUpdate){
                        ChartCommand.requestCodeData(quoteItem.getIndexCode(), "I5", "0");
                    }

                    IndexChartCallback listener2 = new IndexChartCallback(this, time, latch, cols, code);
                    errorListener = new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            synchronized (quoteItem) {
                                quoteItem.setIndexActive(true);
                            }
                            latch.countDown();
                        }
                    };
                    ChartCommand.requestChart(listener2, errorListener, quoteItem.getIndexCode(), "I5", "CLOSE", ChartCommand.ReqTypeOfChart.Index, true, 200, new TradePeriod[0]);
                }
            } else {
                synchronized (quoteItem) {
                    quoteItem.setIndexActive(true);
                }

                // With no index code there is no index request, so the index share of the latch is
                // released at once.
                latch.countDown();
            }
        } else {
            // Outside day mode the latch was created with a count of one, so only the flag is set
            // and no countdown is needed.
            synchronized (quoteItem) {
                quoteItem.setIndexActive(true);
            }
        }

        // A timeout is only logged and the method goes on with whatever the chart holds; on
        // interrupt the thread's flag is restored and the same path continues.
        try { if (!latch.await(20L, TimeUnit.SECONDS)) {
            LogUtil.e("FutureUtil", "requestChartData timeout for code: " + code);
        } } catch (InterruptedException ex) {
            LogUtil.e("FutureUtil", "requestChartData interrupted" + ex); ex.printStackTrace(); Thread.currentThread().interrupt(); }
        // getChart() is read after the callbacks have stored their merged containers, so it
        // reflects every response that arrived in time.
        List entries = DisplayTimeFormatter.Companion.createEntries(quoteItem.getChart(), Interval.MIN_5, !quoteItem.isDayMode(), ChartTimeUtil.getQuoteInfo(quoteItem.getCode()));

        quoteItem.setEntries(entries);
        // The listener runs on the main thread, after the entries have been stored on the quote.
        new Handler(Looper.getMainLooper()).post(()-> notifyCallback(callback));
    }
}
