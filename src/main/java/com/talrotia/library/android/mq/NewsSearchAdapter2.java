/*
 * Feeds a RecyclerView with news search results grouped under string keys, laid out as one flat
 * list: an optional top header row, then for each key a group header row followed by that key's
 * items, then an optional footer row. setData supplies the key list and a map from key to a list
 * of item maps. Position lookups walk the groups in key order and memoize their answers in
 * SparseArrays keyed by position, so every data or header change must go through clearCaches.
 * getItemViewType picks a row type, onCreateViewHolder inflates the matching layout and
 * onBindViewHolder fills it. While loading, the whole list is a single loading row.
 */
package com.talrotia.library.android.mq;

import com.talrotia.library.android.util.QuoteHelper;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderAdapter;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsSearchAdapter2 extends PinnedHeaderAdapter {

    private NewsSearchPanel.ItemListener listener;

    /**
     * Refreshed from groupKeys by updateGroupCount on every loop test that scans the groups.
     */
    private int groupCount = 0;
    private int itemCount = 0;
    /**
     * Public mirrors of hasHeader and hasFooter as 0 or 1, kept in step by setHasHeader and
     * setHasFooter.
     */
    public int headerCount = 0;
    public int footerCount = 0;
    private boolean loading = false;

    /*Cached Data Structure*/

    public List groupKeys = new ArrayList();
    /**
     * Maps each key in groupKeys to an ArrayList of HashMap items; a group's rows come from this
     * list, in key order.
     */
    public Map groupedItems = new HashMap();

    /**
     * Only assigned and cleared here; no row is built from it.
     */
    public ArrayList resultList = new ArrayList();

    private boolean hasHeader = false;
    private boolean hasFooter = false;

    /**
     * A loading row replaces every other row, which is why getItemCount answers 1 and
     * getItemViewType answers this type while loading is true.
     */
    private static final int VIEW_TYPE_LOADING = -1;
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    private static final int VIEW_TYPE_GROUP_ITEM = 2;
    private static final int VIEW_TYPE_CHILD_ITEM = 3;
    /**
     * Ad slot types are chosen per item from its "AD" entry and are bound to adView1, adView2 or
     * adView3.
     */
    public static final int VIEW_TYPE_AD_SLOT_1 = 4;
    public static final int VIEW_TYPE_AD_SLOT_2 = 5;
    public static final int VIEW_TYPE_AD_SLOT_3 = 6;

    private boolean isEnabled = true;

    protected boolean hasMore = false;

    private String highlightStr = null;

    /*cache are here...*/
    private SparseArray groupIndexCache;
    /**
     * Each cache is keyed by adapter position or group index and stays valid only while groupKeys,
     * groupedItems and hasHeader are unchanged; clearCaches empties them all.
     */
    private SparseArray childCountCache;
    private SparseArray childIndexCache;
    private SparseArray viewTypeCache;

    public NewsSearchAdapter2() {
        super();
        groupIndexCache = new SparseArray();
        childCountCache = new SparseArray();
        childIndexCache = new SparseArray();
        viewTypeCache = new SparseArray();

        groupCount = 0;
        itemCount = 0;
    }

    public AdManagerAdView adView1, adView2, adView3;

    /**
     * Reads the "AD" entry of the item at this position. Appending "" turns a missing entry into
     * the text "null", so plain news items fall through to VIEW_TYPE_CHILD_ITEM. A lookup error is
     * printed and treated the same way.
     */
    private int getAdItemType(int index) {
        int groupIndex = getGroupIndex(index);
        int childIndex = getChildIndex(index);
        String adType = "";

        try {
            if (groupedItems != null && groupedItems.size() > 0 && groupKeys != null && groupKeys.size() > groupIndex &&
                    ((ArrayList) groupedItems.get(groupKeys.get(groupIndex))).size() > childIndex) {
                adType = ((HashMap)((ArrayList) groupedItems.get(groupKeys.get(groupIndex))).get(childIndex)).get("AD")+"";
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        if ("AD1".equals(adType)) {
            return VIEW_TYPE_AD_SLOT_1;
        } else if ("AD2".equals(adType)) {
            return VIEW_TYPE_AD_SLOT_2;
        } else if ("AD3".equals(adType)) {
            return VIEW_TYPE_AD_SLOT_3;
        }
        return VIEW_TYPE_CHILD_ITEM;
    }

    /**
     * Memoizes each group's item count by group index, so an item list changed in place keeps its
     * old count until clearCaches runs.
     */
    private int getCachedChildCount(int groupIndex) {
        Integer cached = (Integer) childCountCache.get(groupIndex);
        if (cached != null) return cached;

        int count = computeChildCount(groupIndex);
        childCountCache.put(groupIndex, count);
        return count;
    }

    private int updateGroupCount() {
        groupCount = getGroupCount();
        return groupCount;
    }

    private void bindHeadViewHolder(HeadViewHolder headHolder) {
    }

    /**
     * The click handler looks the group's list up again when tapped, using the captured indices,
     * so it opens whatever list is stored under that key at click time. A "topic" value is
     * prefixed to the headline. The label row is hidden when the item carries a non-blank "refid".
     * The title is set, with matches highlighted, only when a non-blank highlight string is
     * present.
     */
    private void bindNewsItem(RecyclerView.ViewHolder holder, final int groupIndex, final int childIndex) {
        final NewsItemViewHolder newsHolder = (NewsItemViewHolder) holder;
        HashMap item = null;
        try {
            if (groupedItems != null && groupedItems.size() > 0 && groupKeys != null && groupKeys.size() > groupIndex) {
                item = groupedItems.get(groupKeys.get(groupIndex)) != null && ((ArrayList) groupedItems.get(groupKeys.get(groupIndex))).size() > childIndex ? (HashMap) ((ArrayList) groupedItems.get(groupKeys.get(groupIndex))).get(childIndex) : null;
                if (item != null) {
                    newsHolder.itemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AppGlobals.logEvent("Click", "NewSearch_News_NewsContent_searchresult");
                            KeyboardUtil.openNewsDetail((ArrayList) groupedItems.get(groupKeys.get(groupIndex)), childIndex);
                        }
                    });
                    String headline = QuoteHelper.getMapValue(item, "headline");
                    if (item.containsKey("topic")) {
                        headline = QuoteHelper.getMapValue(item, "topic") + headline;
                    }
                    if (item.containsKey("refid") && !StringUtil.isBlank(item.get("refid").toString())) {
                        newsHolder.labelLayout.setVisibility(View.GONE);
                    } else {
                        newsHolder.labelLayout.setVisibility(View.VISIBLE);
                    }
                    if(!StringUtil.isBlank(highlightStr)) {
                        newsHolder.titleText.setText(KeyboardUtil.highlightMatch(headline, highlightStr));
                    }
                    newsHolder.timeText.setText(QuoteHelper.getMapValue(item, "newsdate"));
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A group header row shows its key text; an index past the key list leaves the recycled view's
     * old text in place.
     */
    private void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int groupIndex) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        if (groupKeys != null && groupKeys.size() > groupIndex) {
            String header = (String) groupKeys.get(groupIndex);
            headerHolder.headerText.setText(header);
        }
    }


    /**
     * Only group header rows pin, so the current group's key stays on top while its items scroll.
     */
    @Override
    public boolean isPinnedPosition(int position) {
        return getItemViewType(position) == VIEW_TYPE_GROUP_ITEM;
    }

    /**
     * Must run after any change that moves rows, because every position lookup trusts these
     * caches.
     */
    public void clearCaches() {
        groupIndexCache.clear();
        childCountCache.clear();
        childIndexCache.clear();
        viewTypeCache.clear();
        groupCount = 0;
        itemCount = 0;
    }

    /**
     * Gives 0 for an out-of-range group index or a key with no list.
     */
    public int computeChildCount(int groupIndex) {
        int count = 0;
        if (groupedItems != null && groupedItems.size() > 0 && groupKeys != null && groupKeys.size() > groupIndex) {
            ArrayList items = (ArrayList)groupedItems.get(groupKeys.get(groupIndex));
            if (items == null) return 0;
            count = items.size();
        }
        return count;
    }

    /**
     * Each group occupies its item count plus one row for its group header. A position inside a
     * group gives its offset minus one, so the group header row itself gives -1. Example: with a
     * top header and groups of 2 and 3 items, groups start at positions 1 and 4, so position 6
     * gives 6 - 4 - 1 = 1. A position past every group returns 0 without caching.
     */
    public int getChildIndex(int index) {
        Integer cached = (Integer) childIndexCache.get(index);
        if (cached != null) return cached;

        int pos = hasHeader ? 1 : 0;
        for (int i = 0; i < updateGroupCount(); i++) {
            int count = getCachedChildCount(i) + 1;
            if (index >= pos && index < pos + count) {
                cached = index - pos - 1;
                childIndexCache.put(index, cached);
                return cached;
            }
            pos += count;
        }
        return 0;
    }

    /**
     * Null or empty key lists both count as zero groups.
     */
    public int getGroupCount() {
        if (groupKeys == null || groupKeys.size() == 0) return 0;
        return groupKeys.size();
    }

    /**
     * Uses the same walk as getChildIndex but returns the group number. In the example with groups
     * of 2 and 3 items under a top header, positions 1 to 3 give 0 and positions 4 to 7 give 1. A
     * position outside every group returns 0 uncached, so callers must pass positions below
     * getItemCount.
     */
    public final int getGroupIndex(int index) {
        Integer cached = (Integer) groupIndexCache.get(index);
        if (null != cached) {
            return cached;
        }

        int pos = hasHeader ? 1 : 0;
        for (int i = 0; i < updateGroupCount(); i++) {
            int count = getCachedChildCount(i) + 1;
            if (index >= pos && index < pos + count) {
                groupIndexCache.put(index, i);
                return i;
            }
            pos += count;
        }
        return 0;
    }

    /**
     * Sums each group's items plus its group header row, then adds the top header and footer.
     * Groups of 2 and 3 items with both extra rows give 3 + 4 + 1 + 1 = 9. The total is recomputed
     * on every call and also stored in itemCount.
     */
    @Override
    public int getItemCount() {
        if (loading) return 1;
        int itemCount = 0;
        for (int i = 0; i < updateGroupCount(); i++) {
            itemCount += getCachedChildCount(i) + 1;
        }
        if (hasHeader) itemCount += 1;
        if (hasFooter) itemCount += 1;
        this.itemCount = itemCount;
        return itemCount;
    }

    /**
     * The checks run in order: the loading row, then the top header at position 0, then the footer
     * at the last position. Only after that are group header rows told apart from items and ad
     * slots.
     */
    @Override
    public int getItemViewType(int position) {
        if (loading) return VIEW_TYPE_LOADING;
        if (hasHeader) {
            if (position == 0) {
                return VIEW_TYPE_HEADER;
            } else if (hasFooter && position == getItemCount() - 1) {
                return VIEW_TYPE_FOOTER;
            }
            return isGroupHeader(position) ? VIEW_TYPE_GROUP_ITEM : getAdItemType(position);
        }
        if (hasFooter && position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        }
        return isGroupHeader(position) ? VIEW_TYPE_GROUP_ITEM : getAdItemType(position);
    }

    /**
     * Steps from one group start to the next and stops as soon as the position is reached or
     * passed, so it returns true only at a group's first row.
     */
    public final boolean isGroupHeader(int position) {
        int start = hasHeader ? 1 : 0;
        for(int i = 0; i < updateGroupCount(); i++) {
            if(position == start) {
                return true;
            } else if(position < start) {
                return false;
            } else {
                start += getCachedChildCount(i) + 1;
            }
        }
        return false;
    }

    /**
     * An ad view can have one parent only, so it is first detached by clearing every child of its
     * current parent. Each slot shares one ad view, so binding a slot moves that view into the
     * container bound last.
     */
    public void attachAdView(LinearLayout layout, AdManagerAdView adView) {
        if(adView != null) {
            if(adView.getParent() != null) {
                ((ViewGroup)adView.getParent()).removeAllViews();
            }
            AdUtil.applyBannerLayout(layout, adView);
            layout.addView(adView);
        }
    }

    /**
     * Stores the given collections themselves, not copies; clearData later empties these same
     * objects. Loading ends only when the map is non-empty. Caches are reset here, but no notify
     * call is made, so the caller must refresh the list.
     */
    @SuppressWarnings("unchecked")
    public void setData(List keyList, Map listData, ArrayList resultList) {
        this.groupKeys = keyList;
        this.groupedItems = listData;
        this.resultList = resultList;
        if(listData != null && listData.size() > 0) {
            loading = false;
        }
        clearCaches();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        switch (getItemViewType(index)) {
            case VIEW_TYPE_HEADER:
                bindHeadViewHolder((HeadViewHolder) holder);
                break;
            case VIEW_TYPE_FOOTER:
                FooterViewHolder footerHolder = (FooterViewHolder) holder;
                // Subtracting the group header rows and the footer leaves the item rows, plus the
                // top header row when one is shown. At 20 or more the footer uses the text built
                // with 20. Example: 3 groups, 18 items and a footer give 22 - 3 - 1 = 18, so the
                // plain text is used.
                if((getItemCount() - getGroupCount() - footerCount) >= 20) {
                    footerHolder.hintText.setText(AppGlobals.getResString(StringRes2.com_talrotia_global_search_news_result_footer_max, 20));
                } else {
                    footerHolder.hintText.setText(AppGlobals.getResString(StringRes2.com_talrotia_global_search_news_result_footer));
                }
                break;
            case VIEW_TYPE_GROUP_ITEM:
                bindHeaderViewHolder(holder, getGroupIndex(index));
                break;
            case VIEW_TYPE_CHILD_ITEM:
                bindNewsItem(holder, getGroupIndex(index), getChildIndex(index));
                break;
            case VIEW_TYPE_AD_SLOT_1:
                AdSlot1ViewHolder ad1Holder = (AdSlot1ViewHolder) holder;
                attachAdView(ad1Holder.adContainer, adView1);
                break;
            case VIEW_TYPE_AD_SLOT_2:
                AdSlot2ViewHolder ad2Holder = (AdSlot2ViewHolder) holder;
                attachAdView(ad2Holder.adContainer, adView2);
                break;
            case VIEW_TYPE_AD_SLOT_3:
                AdSlot3ViewHolder ad3Holder = (AdSlot3ViewHolder) holder;
                attachAdView(ad3Holder.adContainer, adView3);
                break;
        }
    }

    /**
     * Layouts are inflated with AppGlobals.currentActivity rather than the parent's context. The
     * three ad types share one layout whose root is used directly as the ad container. A view type
     * not listed here returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case VIEW_TYPE_LOADING:
                view = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_global_search_news_result_loading, parent, false);
                vh = new LoadingViewHolder(view);
                break;
            case VIEW_TYPE_HEADER:
                view = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_quote_relative_news_head, parent, false);
                vh = new HeadViewHolder(view);
                break;
            case VIEW_TYPE_FOOTER:
                view = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_global_search_news_result_footer, parent, false);
                vh = new FooterViewHolder(view);
                break;
            case VIEW_TYPE_GROUP_ITEM:
                view = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_common_news_item_header, parent, false);
                vh = new HeaderViewHolder(view);
                break;
            case VIEW_TYPE_CHILD_ITEM:
                view = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_global_search_news_result_item, parent, false);
                vh = new NewsItemViewHolder(view);
                break;
            case VIEW_TYPE_AD_SLOT_1:
                view = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_ad_layout, parent, false);
                vh = new AdSlot1ViewHolder(view);
                break;
            case VIEW_TYPE_AD_SLOT_2:
                view = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_ad_layout, parent, false);
                vh = new AdSlot2ViewHolder(view);
                break;
            case VIEW_TYPE_AD_SLOT_3:
                view = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_ad_layout, parent, false);
                vh = new AdSlot3ViewHolder(view);
                break;
        }
        return vh;
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {

        ImageView loadingImage;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            loadingImage = (ImageView) itemView.findViewById(ViewIds.news_search_loading);
        }

    }

    class HeadViewHolder extends RecyclerView.ViewHolder {
        public HeadViewHolder(View itemView) {
            super(itemView);
            //do nothing
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        TransTextView hintText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            // The cast needs the inflated root to have margin layout parameters, which inflating
            // against the parent provides.
            ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams)itemView.getLayoutParams());
            layoutParams.bottomMargin = -5;
            itemView.setLayoutParams(layoutParams);

            this.hintText = (TransTextView)itemView.findViewById(ViewIds.news_search_result_hint);
        }

    }

    //group item
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TransTextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.headerText = (TransTextView) itemView.findViewById(ViewIds.header);
            // The scaled text size is set once, when the holder is created, so recycled views keep
            // it.
            AppGlobals.setScaledTextSize(headerText, 15);
        }

    }

    class NewsItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * These lookups run in field initializers, after super(itemView) has set itemView, so they
         * are ready before the constructor body scales the views.
         */
        TextView titleText = (TextView) itemView.findViewById(ViewIds.news_title);
        TextView timeText = (TextView) itemView.findViewById(ViewIds.news_time);
        LinearLayout labelLayout = (LinearLayout) itemView.findViewById(ViewIds.news_label_layout);
        TextView labelText = (TextView) itemView.findViewById(ViewIds.news_label_text);
        ImageView labelIcon = (ImageView) itemView.findViewById(ViewIds.news_label_icon);

        public NewsItemViewHolder(View itemView) {
            super(itemView);
            AppGlobals.setScaledTextSize(titleText, 16);
            AppGlobals.setScaledTextSize(timeText, 14);
            AppGlobals.setScaledTextSize(labelText, 11);
            AppGlobals.setViewSize(labelIcon, 10, 10);
            AppGlobals.setViewSize(titleText, ViewGroup.LayoutParams.MATCH_PARENT, 45);
        }
    }

    class AdSlot1ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout adContainer;
        public AdSlot1ViewHolder(View itemView) {
            super(itemView);
            // The inflated root itself is the container that attachAdView fills.
            adContainer = (LinearLayout) itemView;
        }
    }
    class AdSlot2ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout adContainer;
        public AdSlot2ViewHolder(View itemView) {
            super(itemView);
            adContainer = (LinearLayout) itemView;
        }
    }
    class AdSlot3ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout adContainer;
        public AdSlot3ViewHolder(View itemView) {
            super(itemView);
            adContainer = (LinearLayout) itemView;
        }
    }

    /**
     * Empties the stored collections in place, so any caller still holding them sees them emptied
     * too. It then drops both extra rows and shows the loading row by setting loading directly and
     * notifying.
     */
    public void clearData() {
        if(groupKeys != null)
            groupKeys.clear();
        if(groupedItems != null)
            groupedItems.clear();
        if(resultList != null)
            resultList.clear();
        clearCaches();
        setHasHeader(false);
        setHasFooter(false);
        loading = true;
        notifyDataSetChanged();
    }

    /**
     * Notifies only when the state actually changes, so repeated calls with the same value do not
     * redraw the list.
     */
    public void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            notifyDataSetChanged();
        }
    }

    /**
     * No cache reset is needed here, because the footer sits after every group and never shifts
     * their positions.
     */
    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
        this.footerCount = hasFooter ? 1 : 0;
    }

    /**
     * Adding or removing the top header shifts every group by one row, so the position caches are
     * reset.
     */
    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
        if(hasHeader) {
            headerCount = 1;
        } else {
            headerCount = 0;
        }
        clearCaches();
    }

    public void setHighlightStr(String highlightStr) {
        this.highlightStr = highlightStr;
    }

    public void setListener(NewsSearchPanel.ItemListener listener) {
        this.listener = listener;
    }

}
