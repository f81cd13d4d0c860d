/*
 * Receives a topic news list response and starts a new ListLoadThread to parse it off the
 * delivering thread.
 */
package app.news2;

import com.android.volley.Response;

import w3.NewsContentFragment;
import w3.NewsContentFragment.NewsPageHolder;

public class ListRequestListener implements Response.Listener {
    final NewsPageHolder holder;
    final NewsContentFragment fragment;
    final String key;

    public ListRequestListener(final NewsContentFragment fragment, final String key, final NewsPageHolder holder) {
        this.fragment = fragment;
        this.key = key;
        this.holder = holder;
    }

    public void fetchList(final String response) {
        new ListLoadThread(this, response).start();
    }

    @Override
    public void onResponse(final Object responseObj) {
        // The response must be a String, and any other type fails the cast.
        fetchList((String) responseObj);
    }
}
