package com.talrotia.library.components.pinnedheader.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter contract for pinned headers. isPinnedPosition is queried for positions counted down to 0
 * while the header is drawn.
 */
public abstract class PinnedHeaderAdapter extends RecyclerView.Adapter {

    /**
     * Tells whether an adapter position is a pinned header
     * @param position : the position in the adapter
     * @return Return true if this adapter position should be pinned
     */
    public abstract boolean isPinnedPosition(int position);

}
