/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.talrotia.library.marketdata.watchlist;

public abstract class WatchlistBase2 {
}
