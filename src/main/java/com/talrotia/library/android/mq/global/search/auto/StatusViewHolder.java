/*
 * Holds the no-data and error rows: a -5 px bottom margin pulls the next view up, and the row
 * takes the parent's width and the given height scaled to pixels, e.g. 100 at factor 1 and density
 * 2 gives 200 px.
 */
package com.talrotia.library.android.mq.global.search.auto;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.util.AppGlobals;

public class StatusViewHolder extends RecyclerView.ViewHolder {
    public StatusViewHolder(View itemView, int height) {
        super(itemView);
        ViewGroup.MarginLayoutParams vlp = ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams());
        vlp.bottomMargin = -5;
        itemView.setLayoutParams(vlp);
        AppGlobals.setViewSize(itemView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (height * AppGlobals.getScaleFactor() * AppGlobals.density));
    }

}
