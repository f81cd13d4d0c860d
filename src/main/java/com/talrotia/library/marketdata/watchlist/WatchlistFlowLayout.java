package com.talrotia.library.marketdata.watchlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.talrotia.library.components.FlowLayoutLabelView;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of watchlist type tags made by a FlowTagAdapter; the tag at the selected position is
 * checked, and a tap checks the tapped tag and tells the listener the tapped and the former
 * position.
 */
public class WatchlistFlowLayout extends LinearLayout {
    public List tagViews = new ArrayList();
    private TagClickListener tagClickListener;
    private int selectedPos = -1;
    private boolean needScrollToCenter;

    public interface TagClickListener {
        void onTagClick(int clickedPos, int selectedPos);
    }

    public WatchlistFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FlowTagAdapter adapter) {
        // The tags are made again from the adapter when its items change (setItems).
        adapter.setListener(() -> setAdapter(adapter));
        removeAllViews();
        tagViews.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(this, i, adapter.getItem(i));
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int former = selectedPos;
                    setSelecPos(position);
                    if (tagClickListener != null) {
                        tagClickListener.onTagClick(position, former);
                    }
                }
            });
            tagViews.add(view);
            addView(view);
        }
        setSelecPos(selectedPos);
    }

    public void setSelecPos(int position) {
        selectedPos = position;
        for (int i = 0; i < tagViews.size(); i++) {
            Object tag = tagViews.get(i);
            if (tag instanceof FlowLayoutLabelView) {
                ((FlowLayoutLabelView) tag).setCheck(i == position);
            }
        }
        if (needScrollToCenter && getParent() instanceof HorizontalScrollView && position >= 0 && position < tagViews.size()) {
            final HorizontalScrollView scroller = (HorizontalScrollView) getParent();
            final View tag = (View) tagViews.get(position);
            // After layout, the selected tag's centre is brought to the centre of the scroller.
            post(() -> scroller.smoothScrollTo(tag.getLeft() + tag.getWidth() / 2 - scroller.getWidth() / 2, 0));
        }
    }

    /**
     * When set, selecting a tag scrolls the enclosing horizontal scroller to centre it.
     */
    public void setNeedScrollToCenter(boolean needScrollToCenter) {
        this.needScrollToCenter = needScrollToCenter;
    }

    public void setTagClickListener(TagClickListener listener) {
        tagClickListener = listener;
    }
}
