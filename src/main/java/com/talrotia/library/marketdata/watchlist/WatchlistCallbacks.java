package com.talrotia.library.marketdata.watchlist;

/** Callbacks of the watchlist keyboard results (app.adapters.WatchlistAdapter). */
public class WatchlistCallbacks {

    /** A tap on a result row's add icon, with the row's code. */
    public interface AddListener {
        void onAddClick(String code, boolean add);
    }
}
