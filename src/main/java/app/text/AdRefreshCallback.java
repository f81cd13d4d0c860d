package app.text;

/** Called when a list reaches its load-more footer, to fetch the next page. */
public interface AdRefreshCallback {
    void onLoadMore();
}
