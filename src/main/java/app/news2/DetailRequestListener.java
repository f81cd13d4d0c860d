package app.news2;

import com.android.volley.Response;

import app.news2.NewsContentFragment2.PageHolder;

/**
 * Volley listener for related-news detail responses.
 */
class DetailRequestListener implements Response.Listener {
    final PageHolder holder;
    final NewsContentFragment2 fragment;
    final String key;

    DetailRequestListener(final NewsContentFragment2 fragment, final String key, final PageHolder holder) {
        this.fragment = fragment;
        this.key = key;
        this.holder = holder;
    }

    public void loadDetail(final String response) {
        // run() is called directly, not start(), so parsing and the adapter update happen on the
        // calling thread.
        new DetailLoadThread(this, response).run();
    }

    @Override
    public void onResponse(final Object responseObj) {
        loadDetail((String) responseObj);
    }
}
