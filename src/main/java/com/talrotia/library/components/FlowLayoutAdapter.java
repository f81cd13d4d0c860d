/*
 * Supplies labels and views to a flow layout from a list of QuoteSnapshot items, and keeps the set
 * of selected positions. labels is rebuilt in step with items, so the indices match: items that
 * need refresh get their detail text and a checkable group label, and the others get their name
 * and a plain label. Changes are pushed to the FlowLayout.AdapterObserver set by setListener:
 * replaced data, a single selection, or a cleared selection.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import quote.fields.QuoteSnapshot;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FlowLayoutAdapter  {

    private final Context context;
    /**
     * Holds indices into items; getSelectedPositions returns this set itself, not a copy.
     */
    private final HashSet selectedPositions = new HashSet();

    public ArrayList items ;
    public List labels; // display text for each item
    private FlowLayout.AdapterObserver listener;

    public FlowLayoutAdapter(Context context, ArrayList values) {
        this.items = values;
        this.context = context;
        labels = new ArrayList();
        // Every element must be a QuoteSnapshot, and a null list throws here.
        for (QuoteSnapshot s : (ArrayList<QuoteSnapshot>)items) {
            if (s.isNeedRefresh())
                labels.add(s.getDetailLocalized());
            else
                labels.add(s.getNameLocalized());
        }
        // No listener can be set yet inside the constructor, so this notifies no one.
        notifyDataChanged();
    }

    public void setItems(ArrayList values) {
        this.items = values;
        labels = new ArrayList();
        for (QuoteSnapshot s :(ArrayList<QuoteSnapshot>)items) {
            if (s.isNeedRefresh())
                labels.add(s.getDetailLocalized());
            else
                labels.add(s.getNameLocalized());
        }
        notifyDataChanged();
    }

    void setListener(FlowLayout.AdapterObserver listener) {
        this.listener = listener;
    }

    // Sets the selected item and notifies the listener.
    public void setSelectedItem(QuoteSnapshot item) {
        int found = -1;
        // The loop does not break, so among duplicate keys the last match is selected, while
        // indexOfItem returns the first.
        for (int i = 0; i < items.size(); i++) {
            if (((QuoteSnapshot)items.get(i)).isSameKey(item)) {
                found = i;
            }
        }

        this.selectedPositions.clear();
        // When no item matches, the selection is left empty and the observer receives -1.
        if (found != -1) this.selectedPositions.add(found);

        if (listener != null) {
            listener.onItemChanged(found);
        }
    }

    // Clears selection.
    public void clearSelection() {
        selectedPositions.clear();
        if (listener != null) {
            listener.onDataSetChanged();
        }
    }

    // Returns the label index of the matching item, or -1.
    public int indexOfItem(QuoteSnapshot item) {
        for (int i = 0; i < items.size(); i++) {
            if (((QuoteSnapshot) items.get(i)).isSameKey(item)) {
                // labels matches items one to one, so the label index equals the item index.
                return i;
            }
        }

        return -1;
    }

    public HashSet getSelectedPositions() {
        return selectedPositions;
    }

    public int getCount() {
        // The count follows labels, which is built with one entry per item.
        return labels == null ? 0 : labels.size();
    }

    // Label view for a group item
    public View createGroupLabel(ViewGroup parent, int position, String txt){
        CheckableLabelView view = new CheckableLabelView(this.context);
        view.setText(txt);
        return view;
    }
    public String getLabel(int position) {
        // Out-of-range positions return null instead of throwing.
        if((labels != null) && (labels.size() > position)) {
            return (String)(labels.get(position));
        }
        return null;
    }

    // item type: 0 - data label, 1 - group label
    public int getItemType(int position) {
        // Uses the same test as the label choice, so type 1 rows are exactly those labelled with
        // detail text.
        if (items.size() > position) {
            if (((QuoteSnapshot)items.get(position)).isNeedRefresh()) return 1;
            else return 0;
        }

        return 0;
    }

    public View createLabel(ViewGroup parent, int position, String txt) {
        FlowLayoutLabelView view = new FlowLayoutLabelView(this.context);
        view.setText(txt);
        return view;
    }

    public View getView(ViewGroup parent, int position, String txt) {
        switch (this.getItemType(position)) {
            case 0:
                return this.createLabel(parent, position, txt);
            case 1:
                // The group case ignores txt and uses the stored label for the position.
                return this.createGroupLabel(parent, position, (String) labels.get(position));
            default: return null;
        }
    }

    public void onItemSelected(int position, View view) {

    }
    public void onItemDeselected(int position, View view) {
    }

    public void notifyDataChanged() {
        if (listener != null)
            listener.onDataSetInvalidated();
    }

    public void setSelectedPositions(Set values) {
        selectedPositions.clear();
        // A null set just clears the selection; no observer is notified either way.
        if (values != null) {
            selectedPositions.addAll(values);
        }
    }
}
