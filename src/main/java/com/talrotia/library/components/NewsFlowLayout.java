package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Collections;

/**
 * The news tag rows: a FlowLayout of a FlowLayoutAdapter's tags with one tag checked (none for
 * -1). A tap checks the tapped tag and tells the listener the tapped and the former position.
 */
public class NewsFlowLayout extends FlowLayout {
    private int selectedPos = -1;

    public interface OnTagClickListener {
        void onTagClick(int position, int formerPosition);
    }

    public NewsFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(FlowLayoutAdapter adapter) {
        adapter.setSelectedPositions(selectedPos < 0 ? null : Collections.singleton(selectedPos));
        super.setAdapter(adapter);
    }

    public void setSelecPos(int position) {
        selectedPos = position;
        if (getAdapter() != null) {
            setAdapter(getAdapter());
        }
    }

    public void setTagClickListener(final OnTagClickListener listener) {
        setOnTagClickListener(new FlowLayout.OnTagClickListener() {
            @Override
            public void onTagClick(View view, int position, FlowLayout parent) {
                int former = selectedPos;
                setSelecPos(position);
                if (listener != null) {
                    listener.onTagClick(position, former);
                }
            }
        });
    }
}
