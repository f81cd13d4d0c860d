package app.news2;

import app.news.NewsJsonParser;
import app.news2.NewsContentFragment2.PageHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Parses a topic list off the callback thread, caches it under the listener key, then hands it to
 * the fragment's handler.
 */
class ListLoadThread extends Thread {
    final String response;
    final ListRequestListener requestListener;

    ListLoadThread(final ListRequestListener requestListener, final String response) {
        this.requestListener = requestListener;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            ArrayList results = new ArrayList();
            // Only the last list is kept; the other two collections passed in are discarded after
            // parsing.
            NewsJsonParser.parseNewsRowsGrouped(this.response, new ArrayList<>(), new HashMap<>(), results);
            // The cache is written before the UI post, so a lookup by key can find the list even
            // if the page was already torn down.
            NewsContentFragment2.getTopicCache(requestListener.fragment).put(requestListener.key, results);
            requestListener.fragment.mHandler.post(() -> deliverResult(requestListener.holder, results));
        } catch (Exception e) {
            Exception e2 = e;
            e2.printStackTrace();
        }
    }

    private void deliverResult(final PageHolder ph, final ArrayList list) {
        NewsContentFragment2.showTopicListFrom(this.requestListener.fragment, ph, list);
    }

}
