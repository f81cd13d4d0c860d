/*
 * Empty abstract class that declares no fields, constructors or methods.
 */
package com.talrotia.library.marketdata.watchlist;

public abstract class AbstractWatchlistBase {
}
