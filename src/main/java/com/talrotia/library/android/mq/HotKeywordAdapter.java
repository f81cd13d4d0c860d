/*
 * Shows a list of hot-search keyword strings in a RecyclerView, one row per keyword, each inflated
 * from a fixed item layout. setKeywords stores a copy of the list and rebinds every row.
 * onBindViewHolder passes each row to bindKeyword, which sets the text and attaches a click
 * handler that reports the row's position and keyword to the registered listener. The list is null
 * until setKeywords is first called, and the adapter reports zero items until then.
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

public class HotKeywordAdapter extends RecyclerView.Adapter {

    /**
     * A private copy made by setKeywords, so later changes to the caller's list do not show up
     * here until setKeywords runs again.
     */
    private List keywords;
    private OnHotKeywordClickListener listener;

    /**
     * The keyword is captured when the row is bound, but the position is read from the holder when
     * it is clicked, so a row that has moved since binding reports its current position. The cast
     * throws if the list holds anything other than strings.
     */
    public void bindKeyword(HotKeywordAdapter.HotKeywordViewHolder holder, int index) {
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
    public HotKeywordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params without adding it to the parent; RecyclerView attaches it later.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.com_talrotia_global_search_news_item_hot, parent, false);
        return new HotKeywordViewHolder(view);
    }

    public void setKeywords(List keywords) {
        // Copies the argument; passing null makes the ArrayList constructor throw.
        this.keywords = new ArrayList(keywords);
        notifyDataSetChanged();
    }

    public void setOnKeywordClickListener(OnHotKeywordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (keywords != null) {
            return keywords.size();
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindKeyword((HotKeywordViewHolder) holder, position);
    }

    /**
     * Both text views are given a scaled text size of 14 through AppGlobals when the holder is
     * created, not on every bind.
     */
    class HotKeywordViewHolder extends RecyclerView.ViewHolder {
        TextView keywordView;
        TextView uiView;

        public HotKeywordViewHolder(@NonNull View itemView) {
            super(itemView);

            keywordView = itemView.findViewById(ViewIds.tv_keyword);
            uiView = itemView.findViewById(ViewIds.tv_ui);

            AppGlobals.setScaledTextSize(keywordView, 14);
            AppGlobals.setScaledTextSize(uiView, 14);
        }
    }

    /**
     * index is the adapter position at click time, and keyword is the text bound to that row.
     */
    public interface OnHotKeywordClickListener {
        void onKeywordClick(int index, String keyword);
    }
}
