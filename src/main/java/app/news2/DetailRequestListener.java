/*
 * Receives a related-news response and runs a DetailLoadThread for it.
 */
package app.news2;

import com.android.volley.Response;

import w3.NewsContentFragment;
import w3.NewsContentFragment.NewsPageHolder;

public class DetailRequestListener implements Response.Listener {
    final NewsPageHolder holder;
    final NewsContentFragment fragment;
    final String key;

    public DetailRequestListener(final NewsContentFragment fragment, final String key, final NewsPageHolder holder) {
        this.fragment = fragment;
        this.key = key;
        this.holder = holder;
    }

    public void loadDetail(final String response) {
        // run() is called directly, so parsing happens on the thread that delivers the response
        // rather than on a new one.
        new DetailLoadThread(this, response).run();
    }

    @Override
    public void onResponse(final Object responseObj) {
        loadDetail((String) responseObj);
    }
}
