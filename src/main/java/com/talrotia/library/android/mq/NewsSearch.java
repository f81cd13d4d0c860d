package com.talrotia.library.android.mq;

/**
 * The news search results: SearchNewsResultAdapter keeps a result click listener, though its rows
 * open the article themselves (KeyboardUtil.openNewsDetail) and never call it.
 */
public class NewsSearch {
    public interface OnResultClickListener {
    }
}
