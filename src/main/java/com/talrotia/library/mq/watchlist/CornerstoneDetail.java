/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.talrotia.library.mq.watchlist;

public abstract class CornerstoneDetail {
}
