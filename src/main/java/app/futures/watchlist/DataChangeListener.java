package app.futures.watchlist;

/**
 * Told on the main thread when the quotes or charts of a futures list have changed.
 */
public interface DataChangeListener {
    void onDataChanged();
}
