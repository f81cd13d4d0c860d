/*
 * Flattens sections into one list in which each section takes one header row followed by its
 * items, so a section of n items uses n + 1 positions. The three lookup methods walk the sections
 * from the start on every call, adding getCountForSection(i) + 1 for each one, so each call costs
 * time in line with the number of sections. getView, getItem, getItemId and getItemViewType all go
 * through these lookups to reach the subclass's per-section methods.
 */
package com.talrotia.library.components.pinnedheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter of sections: each section is a header row followed by its items. Subclasses
 * give the sections and items; the flat list positions are worked out here.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int HEADER_VIEW_TYPE = 0;
    private static final int ITEM_VIEW_TYPE = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // For example, sections of 2 and 3 items give 3 + 4 = 7 positions; an empty section
            // still takes one header row.
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Header rows have no item, so they give null here and -1 as their id.
        return isSectionHeader(position) ? null
                : getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return isSectionHeader(position) ? -1
                : getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types let the ListView recycle header views and item views separately; the
        // values must stay below getViewTypeCount.
        return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public boolean isSectionHeader(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // With sections of 2 and 3 items, the sections start at positions 0 and 3, so those
            // two positions are headers.
            if (position == start) {
                return true;
            }
            // Reaching a start beyond the position means the position lies inside the previous
            // section, so it is an item row. For example, position 1 passes start 0, start becomes
            // 3, and 1 < 3 gives false.
            if (position < start) {
                return false;
            }
            start += getCountForSection(i) + 1;
        }
        // Positions past the last row, negative positions and an adapter with no sections all give
        // false.
        return false;
    }

    public int getSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position < end) {
                return i;
            }
            start = end;
        }
        // Positions outside the list fall back to section 0 rather than failing.
        return 0;
    }

    /** The item's place in its section; the header row gives -1. */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position < end) {
                // Skips the header row. With sections of 2 and 3 items, position 5 lies in section
                // 1, which starts at 3, so it gives 5 - 3 - 1 = 1; a header gives -1, and
                // positions past the end give 0.
                return position - start - 1;
            }
            start = end;
        }
        return 0;
    }
}
