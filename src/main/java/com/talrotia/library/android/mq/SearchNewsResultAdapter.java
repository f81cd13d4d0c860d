/*
 * RecyclerView adapter for news search results, with an optional header view at position 0, one
 * row per result map, and a footer row after the rows whenever the list is non-empty. Adapter
 * positions are turned into list indices by subtracting the header. The footer text changes when
 * there are exactly 20 results. Clicking a row opens the news detail through KeyboardUtil with the
 * whole list and the row's index. Titles are highlighted when a highlight string has been set, and
 * that takes effect at the next bind.
 */
package com.talrotia.library.android.mq;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

@Keep
public class SearchNewsResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;
    private final int TYPE_FOOTER = 2;

    /**
     * Holds a private copy of the results; setResultData replaces it as a whole.
     */
    private ArrayList<HashMap<String, Object>> resultData = new ArrayList<>();
    private NewsSearch.OnResultClickListener listener;
    /**
     * setHighlightStr stores the text without notifying, so rows already on screen keep their old
     * highlighting until they are bound again.
     */
    private String highlightStr = null;
    private boolean mShowFooter;
    private View mHeaderView;

    public SearchNewsResultAdapter() {
    }

    public SearchNewsResultAdapter(ArrayList<HashMap<String, Object>> list) {
        resultData = new ArrayList<>(list);
        updateFooterVisibility();
    }

    private int getDataPosition(int position) {
        // With a header, position 1 gives index 0 and position 0 gives -1; positions past the
        // list, such as the footer, also give -1.
        int dataPosition = position - (hasHeader() ? 1 : 0);
        return (dataPosition < 0 || dataPosition >= resultData.size()) ? -1 : dataPosition;
    }

    private boolean hasFooter() {
        return mShowFooter;
    }

    private boolean hasHeader() {
        return mHeaderView != null;
    }

    private void updateFooterVisibility() {
        // The footer appears exactly when there is at least one result.
        mShowFooter = !resultData.isEmpty();
    }

    public String getHighlightStr() {
        return highlightStr;
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 even when a header is set, so the header is not shown without
        // results; 3 results with a header and the footer give 5.
        int count = resultData.size();
        if (count > 0) {
            if (hasHeader()) {
                count += 1;
            }
            if (hasFooter()) {
                count += 1;
            }
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        // Header and footer rows report NO_ID; result rows use the superclass id.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_HEADER:
            case TYPE_FOOTER:
                return RecyclerView.NO_ID;
            default:
                return super.getItemId(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (getItemCount() <= 0) {
            return TYPE_ITEM;
        }

        boolean isHeaderPosition = position == 0 && hasHeader();
        // The footer can only be the last position, so with 3 results and a header it sits at
        // position 4.
        boolean isFooterPosition = position == getItemCount() - 1 && hasFooter();

        return isHeaderPosition ? TYPE_HEADER : isFooterPosition ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NewsViewHolder) {
            int dataPosition = getDataPosition(position);
            if (dataPosition == -1 || dataPosition < 0 || dataPosition >= resultData.size()) {
                return;
            }

            NewsViewHolder viewHolder = (NewsViewHolder) holder;
            HashMap<String, Object> data = resultData.get(dataPosition);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is captured at bind time, while resultData is read when the click
                    // happens.
                    KeyboardUtil.openNewsDetail(resultData, dataPosition);
                }
            });
            String headline = QuoteHelper.getMapValue(data, "headline");
            // The title is highlighted only when a highlight string exists; otherwise the plain
            // headline is shown.
            if (!StringUtil.isBlank(highlightStr)) {
                viewHolder.titleView.setText(KeyboardUtil.highlightMatch(headline, highlightStr));
            } else {
                viewHolder.titleView.setText(headline);
            }
            viewHolder.timeView.setText(QuoteHelper.getMapValue(data, "newsdate"));
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            // Exactly 20 results show the text variant formatted with 20; any other count shows
            // the plain footer text.
            if (resultData.size() == 20) {
                viewHolder.hintView.setText(AppGlobals.getResString(StringRes2.com_talrotia_global_search_news_result_footer_max, 20));
            } else {
                viewHolder.hintView.setText(AppGlobals.getResString(StringRes2.com_talrotia_global_search_news_result_footer));
            }
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header holder wraps the same view instance that was passed to setHeaderView.
            return new HeaderViewHolder(mHeaderView);
        } else if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.com_talrotia_global_search_news_result_item, parent, false);
            return new NewsViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.com_talrotia_global_search_news_result_footer, parent, false);
            return new FooterViewHolder(itemView);
        }
    }

    public void removeHeaderView() {
        if (hasHeader()) {
            mHeaderView = null;
            // Every row shifts up by one, so the range change after the removal makes the
            // remaining rows rebind with their new positions.
            notifyItemRemoved(0);
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    public void setHeaderView(View headerView) {
        this.mHeaderView = headerView;
        notifyDataSetChanged();
    }

    public void setHighlightStr(String highlightStr) {
        this.highlightStr = highlightStr;
    }

    public void setListener(NewsSearch.OnResultClickListener listener) {
        this.listener = listener;
    }

    public void setResultData(ArrayList<HashMap<String, Object>> list) {
        // The footer state is recomputed before the refresh so getItemCount matches the new list.
        resultData = new ArrayList<>(list);
        updateFooterVisibility();
        notifyDataSetChanged();
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        HeaderViewHolder(View view) {
            super(view);
        }
    }

    class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView timeView;

        public NewsViewHolder(View itemView) {
            super(itemView);

            // Both text views are looked up once here and reused on every bind.
            titleView = itemView.findViewById(ViewIds.news_title);
            timeView = itemView.findViewById(ViewIds.news_time);

            // Text sizes and the title height are applied through AppGlobals scaling when the
            // holder is created, not on each bind.
            AppGlobals.setScaledTextSize(titleView, 16.0F);
            AppGlobals.setScaledTextSize(timeView, 14.0F);
            AppGlobals.setViewSize(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 45);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView hintView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            hintView = itemView.findViewById(ViewIds.news_search_result_hint);
            AppGlobals.setScaledTextSize(hintView, 12.0F);
            AppGlobals.setViewSize(hintView, ViewGroup.LayoutParams.MATCH_PARENT, 25);
        }
    }
}
