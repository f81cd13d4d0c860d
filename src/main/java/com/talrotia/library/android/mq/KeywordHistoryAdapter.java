/*
 * Shows recent-search keywords in a RecyclerView and can cap how many rows are shown. setKeywords
 * stores a copy of the list, and setLimited switches the cap on or off. Both calls rebind every
 * row, because either one can change the item count. bindKeyword sets each row's text and a click
 * handler that reports the row's current position and keyword to the listener.
 */
package com.talrotia.library.android.mq;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppGlobals;

import java.util.ArrayList;
import java.util.List;

public class KeywordHistoryAdapter extends RecyclerView.Adapter {

    private List keywords;
    /**
     * When true, getItemCount reports at most four rows, so only the first four keywords are
     * bound. The full list stays stored, so turning the flag off shows the remaining keywords
     * again.
     */
    private boolean limited = false;
    private OnKeywordClickListener listener;

    /**
     * Reads the keyword by index, so the index must be below the current item count; the cap keeps
     * bound indexes under four when limited is set.
     */
    public void bindKeyword(KeywordHistoryViewHolder holder, int index) {
        String keyword = (String) keywords.get(index);
        holder.keywordView.setText(keyword);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onKeywordClick(holder.getBindingAdapterPosition(), keyword);
                }
            }
        });
    }

    @NonNull
    @Override
    public KeywordHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView can add the row itself while the row still gets
        // layout params from the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.com_talrotia_global_search_news_item_history, parent, false);
        return new KeywordHistoryViewHolder(view);
    }

    public void setKeywords(List keywords) {
        // Copies the argument, so the caller can reuse its list; a null argument throws.
        this.keywords = new ArrayList(keywords);
        notifyDataSetChanged();
    }

    public void setOnKeywordClickListener(OnKeywordClickListener listener) {
        this.listener = listener;
    }

    /**
     * A full rebind is needed because the count can change either way, for example from 4 rows to
     * 10 when ten keywords are stored and the cap is lifted.
     */
    public void setLimited(boolean limited) {
        this.limited = limited;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (keywords != null) {
            if (limited && keywords.size() > 4) {
                return 4;
            } else {
                return keywords.size();
            }
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindKeyword((KeywordHistoryViewHolder) holder, position);
    }

    /**
     * The keyword text size is scaled to 14 once, when the holder is created.
     */
    class KeywordHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView keywordView;

        public KeywordHistoryViewHolder(@NonNull View itemView) {
            super(itemView);

            keywordView = itemView.findViewById(ViewIds.tv_keyword);

            AppGlobals.setScaledTextSize(keywordView, 14);
        }
    }

    /**
     * Receives the position the row holds at click time and the keyword that was bound to it.
     */
    public interface OnKeywordClickListener {
        void onKeywordClick(int index, String keyword);
    }
}
