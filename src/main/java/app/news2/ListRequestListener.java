package app.news2;

import com.android.volley.Response;

import app.news2.NewsContentFragment2.PageHolder;

/**
 * Volley listener for a topic list response; parsing runs on a new background thread so the
 * callback thread is not blocked.
 */
class ListRequestListener implements Response.Listener {
    final PageHolder holder;
    final NewsContentFragment2 fragment;
    final String key;

    ListRequestListener(final NewsContentFragment2 fragment, final String key, final PageHolder holder) {
        this.fragment = fragment;
        this.key = key;
        this.holder = holder;
    }

    public void fetchList(final String response) {
        new ListLoadThread(this, response).start();
    }

    @Override
    public void onResponse(final Object responseObj) {
        fetchList((String) responseObj);
    }
}
