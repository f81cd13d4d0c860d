package com.talrotia.library.marketdata.watchlist;

import android.widget.ImageView;

import com.talrotia.library.components.TransTextView;

/**
 * Views of one row of an editable drag list: the delete check, the text, the drag handle and the
 * remove button.
 */
public class Holder {
    public ImageView check_del;
    public TransTextView tv;
    public ImageView drag;
    public TransTextView del;
}
