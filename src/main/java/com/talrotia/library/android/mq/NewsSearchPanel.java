package com.talrotia.library.android.mq;

/**
 * The grouped news search panel: NewsSearchAdapter2 keeps an item listener that it never calls.
 */
public class NewsSearchPanel {
    public interface ItemListener {
    }
}
