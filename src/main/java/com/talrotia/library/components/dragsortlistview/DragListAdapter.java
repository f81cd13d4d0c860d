package com.talrotia.library.components.dragsortlistview;

import android.view.View;
import android.widget.BaseAdapter;

import com.talrotia.library.marketdata.watchlist.Holder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of an editable drag list: its own copy of the items (mData), the row picked for deletion
 * (deletePos, shown while isHidden), and moves made by dragging (exChange).
 */
public abstract class DragListAdapter extends BaseAdapter {

    protected List mData = new ArrayList();
    /** the row at deletePos shows its remove button instead of its check icon */
    protected boolean isHidden = false;
    protected int deletePos = -1;
    /** rows show no drag handle */
    protected boolean disabledrag = false;
    /** the order or content was edited, so the host saves it */
    public boolean isChanged = false;

    /** Removes the row at position from the host's list. */
    protected abstract void remove(int position);

    public void setList(List list) {
        mData.clear();
        if (list != null) mData.addAll(list);
        notifyDataSetChanged();
    }

    /** Moves the row at from to position to, shifting the rows between. */
    public void exChange(int from, int to) {
        if (from < 0 || from >= mData.size() || to < 0 || to >= mData.size()) return;
        mData.add(to, mData.remove(from));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The check icon picks its row for deletion (a second tap cancels); the remove button removes it. */
    public class onClickListener implements View.OnClickListener {
        private final Holder holder;
        private final int position;

        public onClickListener(Holder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (v == holder.del) {
                remove(position);
            } else {
                isHidden = !(isHidden && deletePos == position);
                deletePos = isHidden ? position : -1;
            }
            notifyDataSetChanged();
        }
    }
}
