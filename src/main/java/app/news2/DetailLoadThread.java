/*
 * Parses a related-news response, caches the parsed list under the listener's key, and passes it
 * to the holder's topic adapter when one exists. It then posts a refresh of the related section's
 * visibility.
 */
package app.news2;

import android.text.TextUtils;

import app.news.NewsJsonParser;
import w3.NewsContentFragment;
import w3.NewsContentFragment.NewsPageHolder;

import java.util.ArrayList;
import java.util.HashMap;

class DetailLoadThread extends Thread {
    final String response;
    final DetailRequestListener requestListener;

    DetailLoadThread(final DetailRequestListener requestListener, final String response) {
        this.requestListener = requestListener;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            // An empty response skips parsing and caching but still leads to the refresh.
            if (!TextUtils.isEmpty(this.response)) {
                ArrayList totalNum = new ArrayList();
                HashMap hotshit = new HashMap();
                ArrayList total = new ArrayList();
                // Only the last output list is kept, and the other two are discarded.
                NewsJsonParser.parseStockRelatedNews(this.response, totalNum, hotshit, total);
                requestListener.fragment.relatedCache.put(requestListener.key, total);
                if (requestListener.holder.topicAdapter != null) {
                    requestListener.holder.topicAdapter.setNewsList(total);
                }
            }
        } catch (Exception e) {
            Exception e2 = e;
            e2.printStackTrace();
        } catch (Throwable th) {
            // Errors other than Exception still post the refresh before being rethrown. The post
            // after the try covers both success and caught exceptions.
            requestListener.fragment.mHandler.post(() -> deliverDetail(requestListener.holder));
            throw th;
        }
        requestListener.fragment.mHandler.post(() -> deliverDetail(requestListener.holder));
    }

    private void deliverDetail(final NewsPageHolder ph) {
        this.requestListener.fragment.updateRelatedVisibility(ph);
    }

}
