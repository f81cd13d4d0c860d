/*
 * Index-chart counterpart of FutureChartCallback: it parses the response for the quote's index
 * code into the quote's chart under the "index" series, replays queued index updates, stores the
 * container and marks the index side active. ChartDataRequest creates it only in day mode when an
 * index request is actually sent, and it releases one count of the owner's latch whether or not
 * data came back.
 */
package app.futures.watchlist;

import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.mq.chart.ChartRequest;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.chart.parse.RawDataParser;
import chart.data.ChartDataContainer;
import chart.util.ChartDataUtil;

class IndexChartCallback extends ChartRequest {
        final CountDownLatch latch; final List columns; final String code;
        IndexChartCallback(ChartDataRequest owner, long rid, CountDownLatch latch, List cols, String code) {
            super(rid); this.latch = latch; this.columns = cols; this.code = code; this.owner = owner;
        }
        final ChartDataRequest owner;
        @Override
        public void handleResponse(Object obj) {
            List data = (List)obj;
            handleIndexData(data);
        }
        public void handleIndexData(List data) {
            // A null response marks the index side done with nothing added, so run can continue
            // without index data.
            if (data == null) {
                synchronized (owner.quoteItem) {
                    owner.quoteItem.setIndexActive(true);
                }

                LogUtil.i("chart", "index time back:" + this.requestId + "   request:" + FutureUtil.getLastRequestTime());
                latch.countDown();
            } else {
                // Parsing uses the index code, while mergeUpdate below receives the quote's main
                // code as passed in by ChartDataRequest.
                ChartDataContainer container = RawDataParser.addParsedData(owner.quoteItem.getIndexCode(), owner.quoteItem.getChart(), "index", data, columns);
                synchronized (owner.quoteItem) {
                    if (!owner.quoteItem.isIndexPendingEmpty()) {
                        long baseTime = ChartDataUtil.getBaseTime(container, "index");
                        List pendingList = owner.quoteItem.getIndexPendingList();

                        Map pending;
                        // The loop body only fetches the next map and the update clause merges it,
                        // so each queued index update is applied once, in list order, against the
                        // parsed data's base time.
                        for (Iterator iterator = pendingList.iterator(); iterator.hasNext(); container = ChartDataUtil.mergeUpdate(container, "index", code, "I5", pending, true, baseTime)) {
                            pending = (Map) iterator.next();
                        }
                        owner.quoteItem.clearIndexPending();
                    }

                    owner.quoteItem.setChart(container);
                    owner.quoteItem.setIndexActive(true);
                }

                // Counted down only after setChart, so the waiting run method sees the merged
                // index series.
                latch.countDown();
            }
        }
    }
