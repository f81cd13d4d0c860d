/*
 * Receives the future's chart response for one ChartDataRequest, parses it into the quote's chart
 * under the "default" series, replays any queued main updates on top and stores the result.
 * Whether or not data arrives, it marks the main side active and releases one count of the owner's
 * latch.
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

class FutureChartCallback extends ChartRequest {
        final CountDownLatch latch; final List columns; final String code;
        FutureChartCallback(ChartDataRequest owner, long rid, CountDownLatch latch, List cols, String code) {
            super(rid); this.latch = latch; this.columns = cols; this.code = code; this.owner = owner;
        }
        final ChartDataRequest owner;
        @Override
        public void handleResponse(Object obj) {
            List data = (List)obj;
            handleFutureData(data);
        }
        public void handleFutureData(List data) {

            // A null response counts as no data: the reset chart is left as is and only the flag
            // and latch are updated.
            if (data == null) {
                synchronized (owner.quoteItem) {
                    owner.quoteItem.setMainActive(true);
                }
                LogUtil.i("haha", "future time back:" + this.requestId + "   request:" + FutureUtil.getLastRequestTime());
                latch.countDown();
            } else {
                // Parsing runs outside the lock; only the merge and the store below hold it.
                ChartDataContainer container = RawDataParser.addParsedData(owner.quoteItem.getCode(), owner.quoteItem.getChart(), "default", data, columns);
                synchronized (owner.quoteItem) {
                    if (!owner.quoteItem.isMainPendingEmpty()) {
                        long baseTime = ChartDataUtil.getBaseTime(container, "default");
                        List pendingList = owner.quoteItem.getMainPendingList();

                        Map pending;
                        // The loop body only fetches the next map and the update clause merges it,
                        // so each pending update is applied once, in list order, against the base
                        // time of the freshly parsed data.
                        for (Iterator iterator = pendingList.iterator(); iterator.hasNext(); container = ChartDataUtil.mergeUpdate(container, "default", code, "I5", pending, true, baseTime)) {
                            pending = (Map) iterator.next();
                        }
                        owner.quoteItem.clearMainPending();
                    }

                    owner.quoteItem.setChart(container);
                    owner.quoteItem.setMainActive(true);
                }

                // Counted down only after setChart, so the waiting run method reads the merged
                // chart.
                latch.countDown();
            }
        }
    }
