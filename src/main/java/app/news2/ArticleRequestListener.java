/*
 * Receives the network response for one article page and hands it to an ArticleLoadThread, keeping
 * the page, params, cache key and request code that the thread needs.
 */
package app.news2;

import java.util.HashMap;

import w3.NewsContentFragment;

public class ArticleRequestListener extends BaseResponseListener {
    final int pageIndex;
    final int adId;
    final HashMap params;
    final NewsContentFragment fragment;
    final String key;
    final String newsId;

    public ArticleRequestListener(final NewsContentFragment fragment, final int requestCode, final int pageIndex, final HashMap params, final String key, final int adId, final String newsId) {
        super(requestCode);
        this.fragment = fragment;
        this.pageIndex = pageIndex;
        this.params = params;
        this.key = key;
        this.adId = adId;
        this.newsId = newsId;
    }

    public void handleResponse(final String response) {
        // Responses for a page the user has left are dropped: the thread starts only when the
        // fragment's currentIndex still equals this listener's pageIndex.
        if (fragment.currentIndex != pageIndex) return;
        fragment.setLoadingVisibility(false);
        new ArticleLoadThread(this, response).start();
    }

    @Override
    public void onResponse(final Object responseObj) {
        handleResponse((String) responseObj);
    }
}
