/*
 * Runs on the fragment's UI handler once ChartLoaderThread has loaded the data; it restores the
 * saved bundle first, then the snapshot.
 */
package com.talrotia.library.mq.chart;

class PostLoadRunnable implements Runnable {
    final ChartLoaderThread loader;

    PostLoadRunnable(ChartLoaderThread loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        FullChartFragment.restoreFromBundle(this.loader.fragment, this.loader.bundle);
        FullChartFragment.restoreSnapshot(this.loader.fragment);
    }
}
