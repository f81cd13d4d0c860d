/*
 * Adapts a list of SortPair items for a FlowLayout. Each item's second value becomes a label
 * string, getView turns a label into a FlowLayoutLabelView, and notifyChanged tells the observer
 * registered through setListener to invalidate.
 */
package com.talrotia.library.marketdata.watchlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.library.components.FlowLayout;
import com.talrotia.library.components.FlowLayoutLabelView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FlowTagAdapter {
    public List items;
    public List labels;
    private final HashSet selectedSet = new HashSet();
    private final Context context;
    private FlowLayout.AdapterObserver notifyChanged;

    public FlowTagAdapter(Context context, List items) {
        this.items = items;
        this.context = context;
        // Labels mirror items index for index; a null items list leaves labels empty, so getCount
        // returns 0.
        labels = new ArrayList();
        if (items != null) {
            for (Object item : items) {
                labels.add(((SortPair) item).getSecond());
            }
        }
        // No observer can be registered while the constructor runs, so this call has no effect
        // here.
        notifyChanged();
    }

    public int getCount() {
        return labels == null ? 0 : labels.size();
    }

    public String getItem(int index) {
        return (String) labels.get(index);
    }

    public View getView(ViewGroup parent, int index, String item) {
        TextView tag = new FlowLayoutLabelView(context);
        tag.setText(item);
        return tag;
    }

    void setListener(FlowLayout.AdapterObserver listener) {
        notifyChanged = listener;
    }

    public void notifyChanged() {
        if (notifyChanged != null) {
            notifyChanged.onDataSetInvalidated();
        }
    }

    /**
     * Unlike the constructor, this needs a non-null list, and each element must be a SortPair or
     * the cast throws.
     */
    public void setItems(List items) {
        this.items = items;
        labels = new ArrayList();
        for (Object item : items) {
            labels.add(((SortPair) item).getSecond());
        }
        notifyChanged();
    }
}
