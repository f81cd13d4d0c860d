/*
 * Holds two strings, set once by the constructor and read through getFirst and getSecond; it has
 * no setters.
 */
package com.talrotia.library.marketdata.watchlist;

public class SortPair {
    private String first;
    private String second;

    public SortPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
