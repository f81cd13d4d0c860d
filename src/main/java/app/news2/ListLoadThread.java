/*
 * Parses a grouped topic news response, caches the rows under the listener's key, and posts them
 * to the fragment to show in the page holder.
 */
package app.news2;

import app.news.NewsJsonParser;
import w3.NewsContentFragment;
import w3.NewsContentFragment.NewsPageHolder;

import java.util.ArrayList;
import java.util.HashMap;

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
            // Only the last output list is kept, and the other two are throwaway.
            NewsJsonParser.parseNewsRowsGrouped(this.response, new ArrayList<>(), new HashMap<>(), results);
            requestListener.fragment.topicNewsCache.put(requestListener.key, results);
            requestListener.fragment.mHandler.post(() -> deliverResult(requestListener.holder, results));
        } catch (Exception e) {
            // On a parse failure nothing is cached or posted, so the holder keeps its previous
            // list.
            Exception e2 = e;
            e2.printStackTrace();
        }
    }

    private void deliverResult(final NewsPageHolder ph, final ArrayList list) {
        this.requestListener.fragment.showTopicNews(ph, list);
    }

}
