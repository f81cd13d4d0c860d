/*
 * Background thread that makes sure the data a FullChartFragment needs is loaded, then hands
 * restoration to the UI thread. It collects each required key missing from
 * AppGlobals.activeCodeSet and sorts it into plain codes, US codes with "_US" stripped, or the
 * index and future JSON flags. It also adds fixed codes for each empty ChartTimeUtil date pattern
 * and requests every group that is missing. It then polls isDataLoaded every 500 ms until loading
 * completes or the fragment pauses, and posts a PostLoadRunnable only if loading completed.
 */
package com.talrotia.library.mq.chart;

import android.os.Bundle;
import android.text.TextUtils;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.InitUtil;
import com.talrotia.library.android.util.AppGlobals;

import app.res.StringRes2;

import chart.indicator.ChartTimeUtil;

class ChartLoaderThread extends Thread {
    final FullChartFragment fragment;
    final Bundle bundle;

    ChartLoaderThread(FullChartFragment fragment, Bundle bundle) {
        this.fragment = fragment;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        String[] dataKeys = FullChartFragment.getRequiredDataKeys(this.fragment);
        boolean loaded = true;
        // codes and usCodes are comma-joined lists with a comma after each entry, for example
        // "A,B,".
        String codes = "";
        String usCodes = "";
        boolean indexLoaded = true;
        boolean futureLoaded = true;

        for (String next : dataKeys) {
            if (!AppGlobals.activeCodeSet.contains(next)) {
                if ("index_json2".equals(next)) {
                    indexLoaded = false;
                } else if ("future_json2".equals(next)) {
                    futureLoaded = false;
                } else if (next.contains("_US")) {
                    usCodes = usCodes + next.replace("_US", "") + ",";
                } else {
                    codes = codes + next + ",";
                }

                loaded = false;
            }
        }

        // Each empty date pattern queues a fixed code, sent to url_108 or, for the US pattern, to
        // url_108_us.
        if (TextUtils.isEmpty(ChartTimeUtil.datePatternDefault)) {
            codes = codes + "17" + ",";
            loaded = false;
        }

        if (TextUtils.isEmpty(ChartTimeUtil.datePatternA)) {
            codes = codes + "65" + ",";
            loaded = false;
        }

        if (TextUtils.isEmpty(ChartTimeUtil.datePatternB)) {
            codes = codes + "75" + ",";
            loaded = false;
        }

        if (TextUtils.isEmpty(ChartTimeUtil.datePatternUs)) {
            usCodes = usCodes + "87_US".replace("_US", "") + ",";
            loaded = false;
        }

        if (!loaded) {
            FullChartFragment.ChartErrorListener chartErrorListener = fragment.new ChartErrorListener();
            if (!TextUtils.isEmpty(codes)) {
                RequestCommand.requestCodeData(null, chartErrorListener, AppGlobals.getResString(StringRes2.url_108), codes);
            }

            if (!TextUtils.isEmpty(usCodes)) {
                RequestCommand.requestCodeData(null, chartErrorListener, AppGlobals.getResString(StringRes2.url_108_us), usCodes);
            }

            if (!indexLoaded) {
                InitUtil.getCacheStore().requestIndexJson2(chartErrorListener);
            }

            if (!futureLoaded) {
                InitUtil.getCacheStore().requestFutureJson2(chartErrorListener);
            }

            // Checks again before waiting, because replies may already have arrived.
            loaded = FullChartFragment.isDataLoaded(this.fragment);

            // 等待數據載入完成，直至頁面暫停
            while (!loaded && !FullChartFragment.isPausedFlag(this.fragment)) {
                try {
                    Thread.sleep(500L);
                    loaded = FullChartFragment.isDataLoaded(this.fragment);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // If the fragment paused before the data arrived, nothing is posted and the restore is
        // skipped.
        if (loaded) {
            FullChartFragment.getUiHandler(this.fragment).post(new PostLoadRunnable(this));
        }

    }
}
