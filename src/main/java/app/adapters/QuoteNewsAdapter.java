/*
 * Shows a stock's news as one flat RecyclerView list built from grouped data: an optional
 * related-topics header row, then for each group a pinned section-header row followed by its child
 * rows, then an optional loading footer. Every adapter position is turned into a group index, an
 * index within the group or a flat child index by walking the group sizes in order. The results
 * are memoized in SparseArrays keyed by position, so callers must clear the caches through setData
 * or setHasHeader whenever the groups or the header change. Each child row is either a news item
 * or one of three shared banner ads, chosen from the child's "AD" entry.
 */
package app.adapters;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.AnimRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderAdapter;
import com.talrotia.library.market.quote.RevampUtils;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteNewsAdapter extends PinnedHeaderAdapter {
    public String quoteCode;
    private ItemClickListener itemClickListener;
    private String moreText;
    private int textSize = 12;
    private RotateAnimation refreshAnimation;
    public int showIcon = 0;
    /**
     * Group keys in display order; bindSectionHeader casts each one to String for the section
     * title.
     */
    public List groups;
    /**
     * Maps each group key to an ArrayList of HashMap rows holding entries such as "headline",
     * "topic", "newsdate" and "AD".
     */
    public Map childrenByGroup;
    private boolean hasHeader, hasFooter, useCache ;
    /**
     * Each is 1 when the matching header or footer row is present and 0 otherwise.
     */
    public int headerOffset, footerOffset;
    private boolean footerLoading;
    public boolean visible = false;
    private ArrayList relatedTopics;
    /**
     * Set only when a RelatedTopicsHolder is built, so it stays null until the header row is first
     * created.
     */
    public RelatedTopicNewsAdapter relatedTopicsAdapter;
    /**
     * Each banner is a single view reused by every row of its ad type and moved between containers
     * when rows are bound.
     */
    public AdManagerAdView adView1, adView2, adView3;
    public ArrayList adList;
    /**
     * Per-position and per-group memos for the position walks below; they are valid only for the
     * current groups, children and header setting.
     */
    private SparseArray groupIndexCache, groupSizeCache, childIndexCache, childPositionCache;
    private int groupCount,itemCount;
    // Flag to indicate if we should show topic prefix for headlines
    protected boolean showTopic = false;

    public QuoteNewsAdapter(String quoteCode) {
        headerOffset = footerOffset = 0;
        groupCount=0;
        itemCount = 0;
        hasHeader=hasFooter=false;
        useCache = true;
        footerLoading = true;
        groups = new ArrayList();
        childrenByGroup = new HashMap();
        adList = new ArrayList();
        relatedTopics = new ArrayList();
        this.quoteCode = quoteCode;
        groupIndexCache =  new SparseArray();
        groupSizeCache = new SparseArray();
        childIndexCache = new SparseArray();
        childPositionCache = new SparseArray();
    }
    public void setFooterLoading(boolean isLoading){
        footerLoading = isLoading;
    }
    /**
     * Only the count changes here: the footer sits after every group, so the cached group and
     * child maps stay valid.
     */
    public void setHasFooter(boolean isHas){
        hasFooter = isHas;
        this.footerOffset = (hasFooter)? 1: 0;
    }
    public void setHasHeader(boolean isHas){
        hasHeader = isHas;
        // Adding or removing the header row shifts every later position by one, so the
        // position-keyed caches must be dropped.
        this.headerOffset = (hasHeader)? 1: 0;
        clearCaches();
    }
    public void setShowTopic(boolean showTopic) {
        this.showTopic = showTopic;
    }
    public void setRelatedTopics(ArrayList relatedTopics){
        this.relatedTopics = relatedTopics;
    }
    @Override
    public boolean isPinnedPosition(int position) {
        // Section-header rows, view type 2, are the rows that stay pinned.
        return getItemViewType(position) == 2;
    }
    public void clearCaches(){
        groupIndexCache.clear();
        groupSizeCache.clear();
        childIndexCache.clear();
        childPositionCache.clear();
        groupCount =0;
        itemCount =0;
    }

    /**
     * Memoizes each group's child count by group index, so the walks below do not repeat map
     * lookups.
     */
    private int getCachedGroupSize(int groupIndex) {
        Object val = groupSizeCache.get(groupIndex);
        if(val != null) return (int) val;
        val = getGroupChildCount(groupIndex);
        groupSizeCache.put(groupIndex, (int) val);
        return (int) val;
    }

    /**
     * Runs in each loop condition below, so each walk reads the current size of groups.
     */
    private int updateGroupCount(){
        groupCount =getGroupCount();
        return groupCount;
    }
    @Override
    public int getItemCount() {
        // Each group adds one header row plus its children. With groups of sizes 3 and 2 and both
        // header and footer set, the count is 4 + 3 + 1 + 1 = 9.
        int count = 0;
        for (int i = 0; i < updateGroupCount(); i++) {
            int size = getCachedGroupSize(i);
            count = count + 1 + size;
        }
        if (hasHeader)
            count = count + 1;
        if (hasFooter)
            count = count + 1;

        itemCount = count;
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Row order is header at 0, then group headers and their children, then the footer last.
        // For groups of sizes 3 and 2 with a header: 0 is type 0, 1 and 5 are type 2, and 2–4 and
        // 6–7 are children.
        if (hasHeader) {
            if (position == 0) {
                return 0;
            } else if (hasFooter && position == getItemCount() - 1) {
                return 1;
            } else if (isGroupHeader(position)) {
                return 2;
            }
            return getAdItemType(position);
        } else {
            if (hasFooter && position == getItemCount() - 1) {
                return 1;
            } else if (isGroupHeader(position)) {
                return 2;
            }
            return getAdItemType(position);
        }
    }

    /**
     * Returns 0 when the map is empty, the group index is out of range, or the group has no child
     * list.
     */
    public int getGroupChildCount(int groupPosition) {
        int num = 0;
        if (childrenByGroup != null && childrenByGroup.size() > 0) {
            if (groups != null && groups.size() > groupPosition) {
                ArrayList children = (ArrayList) childrenByGroup.get(groups.get(groupPosition));
                num = (children == null) ? 0 : children.size();
            }
        }
        return num;
    }
    /**
     * Returns the child's index counted across all groups, ignoring header and section rows. With
     * a header and groups of sizes 3 and 2, position 6 falls in the second group, whose span is
     * [5, 8), and gives 6 − 1 − 1 − 1 = 3, the fourth child overall.
     */
    public int getChildPosition(int position){
        if(useCache){
            Object val = childPositionCache.get(position);
            if(val != null)
                return (int)val;
            int size = 0;
            int index = 0;
            int start = (hasHeader) ? 1 : 0;

            while (index < updateGroupCount()) {
                int s = getCachedGroupSize(index);
                // size is the exclusive end of this group's span: its header row plus its
                // children.
                size = start + 1 + s;
                if (position >= start && position < size) {
                    childPositionCache.put(position, (position - index - 1 - headerOffset));
                    return (position - index - 1 - headerOffset);
                }
                start = size;
                index++;
            }
            // A position outside every group, such as the header or the footer, gives 0.
            return 0;
        } else {
            return position - headerOffset;
        }
    }

    /**
     * Returns the index within the row's own group. Position 6 in the example above gives 6 − 5 −
     * 1 = 0, and a section-header row gives −1.
     */
    public int getChildIndex(int position) {
        Object val = childIndexCache.get(position);
        if(val != null) return (int)val;
        int size = 0;
        int index = 0;
        int start = (hasHeader)? 1 : 0;

        while (index < updateGroupCount()) {
            int s = getCachedGroupSize(index);
            size = start + 1 + s;
            if (position >= start && position < size) {
                childIndexCache.put(position, (position - start - 1));
                return (position - start - 1);
            }
            start = size;
            index++;
        }
        return 0;
    }

    public int getGroupCount() {
        return (groups != null && groups.size() != 0) ? groups.size() : 0;
    }

    /**
     * Returns the group whose span, from its header row to its last child, contains the position.
     * Positions outside every group give 0.
     */
    public final int getGroupIndex(int position) {
        Object val = groupIndexCache.get(position);
        if(val != null) return (int)val;
        int size=0;
        int index= 0;
        int start = (hasHeader)? 1 : 0;

        while (index < updateGroupCount()) {
            int s = getCachedGroupSize(index);
            size = start + 1 + s;
            if(position >= start && position < size) {
                groupIndexCache.put(position, index);
                return index;
            }
            start = size;
            index++;
        }
        return 0;
    }

    /**
     * Reads the child's "AD" entry. A missing entry becomes the string "null" and any lookup or
     * cast failure is caught, and both leave the type as 3, a normal news row.
     */
    private int getAdItemType(int position) {
        int group = getGroupIndex(position);
        int child = getChildIndex(position);
        String adType = "";
        try{
            if(childrenByGroup != null && childrenByGroup.size() > 0) {
                if(groups != null && groups.size()>group && ((ArrayList)childrenByGroup.get(groups.get(group))).size() > child) {
                    adType = ""+((HashMap)((ArrayList)childrenByGroup.get(groups.get(group))).get(child)).get("AD");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if("AD1".equals(adType)) {
            return 4;
        }
        if("AD2".equals(adType)) {
            return 5;
        }
        if("AD3".equals(adType)) {
            return 6;
        }
        return 3;
    }

    /**
     * Uses size 16, not the field's starting value of 12, for the footer text.
     */
    public void setDefaultMoreText(){
        moreText = AppJumpUtil.getResString(StringRes2.com_talrotia_news_more);
        setMoreTextStyle(16, moreText);

    }

    /**
     * refreshAnimation is only created here, so this method or setDefaultMoreText has to run
     * before a footer starts loading. moreText is read when a footer holder is built, and again
     * when setLoading(false) resets it.
     */
    public void setMoreTextStyle(int textSize, String text){
        this.textSize = textSize;
        moreText =text;
        // Inflating through the current activity means the animation depends on
        // AppJumpUtil.currentActivity being set at call time.
        refreshAnimation =
                (RotateAnimation) AnimationUtils.loadAnimation(AppJumpUtil.currentActivity, AnimRes.rotating);
        LinearInterpolator linInterp = new LinearInterpolator();
        refreshAnimation.setInterpolator(linInterp);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        // Each view type is matched to the holder class that onCreateViewHolder creates for the
        // same type.
        switch(viewType) {
            case 0: // Related topics header
                bindRelatedTopicsHeader((RelatedTopicsHolder) holder);
                break;
            case 1: // Loading footer
                ((LoadingFooterHolder) holder).setLoading(footerLoading);
                break;
            case 2: // Section header
                bindSectionHeader(holder, getGroupIndex(position));
                break;
            case 3: // News item
                bindNewsItem(holder, getGroupIndex(position), getChildIndex(position));
                break;
            case 4: // Ad item 1 (AD1)
                attachAdView(((AdHolder1)holder).adContainer, adView1);
                break;
            case 5: // Ad item 2 (AD2)
                attachAdView(((AdHolder2)holder).adContainer, adView2);
                break;
            case 6: // Ad item 3 (AD3)
                attachAdView(((AdHolder3)holder).adContainer, adView3);
                break;
        }
    }

    private void bindRelatedTopicsHeader(RelatedTopicsHolder holder) {
        // The holder's constructor hides all three views. Binding reveals the topics list and its
        // line and keeps the related-news block hidden.
        holder.relatedNewsLayout.setVisibility(View.GONE);
        holder.relatedTopicsList.setVisibility(View.VISIBLE);
        holder.relatedTopicsLine.setVisibility(View.VISIBLE);
    }

    private void bindSectionHeader(RecyclerView.ViewHolder holder, int groupIndex) {
        SectionHeaderHolder sectionHolder = (SectionHeaderHolder) holder;

        // The bounds check skips the title when the groups have shrunk since the position was
        // computed.
        if (groups != null && groups.size() > groupIndex) {
            String header = (String) groups.get(groupIndex);
            sectionHolder.headerText.setText(header);
        }
    }

    private void bindNewsItem(RecyclerView.ViewHolder holder, int groupIndex, int childIndex) {
        NewsItemHolder newsHolder = (NewsItemHolder) holder;

        try {
            HashMap newsData = null;
            if (childrenByGroup != null && childrenByGroup.size() > 0) {
                if (groups != null && groups.size() > groupIndex) {
                    if(childrenByGroup.get(groups.get(groupIndex)) != null && ((ArrayList) childrenByGroup.get(groups.get(groupIndex))).size() > childIndex) {
                        newsData = (HashMap) ((ArrayList) childrenByGroup.get(groups.get(groupIndex))).get(childIndex);
                    }
                }
            }

            // Any missing group, child list or out-of-range index leaves newsData null, and the
            // row keeps whatever text it showed before.
            if (newsData != null) {
                // Build headline with optional topic prefix
                String headline = (showTopic)
                        ? "" + newsData.get("topic") + newsData.get("headline")
                        : "" + newsData.get("headline");

                newsHolder.headline.setText(headline.trim());
                newsHolder.timeText.setText(String.valueOf(newsData.get("newsdate")));

                // File icon visibility
                newsHolder.fileIcon.setVisibility(showIcon == 0 ? View.GONE : View.VISIBLE);

                // Item divider
                if (childIndex == ((ArrayList)childrenByGroup.get(groups.get(groupIndex))).size() - 1) {
                    // The divider is hidden on the last child of each group, so no line shows
                    // above the next section header.
                    newsHolder.itemLine.setVisibility(View.GONE);
                } else {
                    newsHolder.itemLine.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All inflation uses AppJumpUtil.currentActivity rather than the parent's context. An
        // unknown view type leaves the holder null.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch(viewType) {
            case 0:
                view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_quote_relative_news_head, parent, false);
                holder = new RelatedTopicsHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_dividend_foot, parent, false);
                holder = new LoadingFooterHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_common_news_item_header, parent, false);
                holder = new SectionHeaderHolder(view);
                break;
            case 3:
                view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_common_news_corporate_item_revamp, parent, false);
                holder = new NewsItemHolder(view);
                break;
            case 4:
                // The three ad types share one layout but keep separate holder classes, so each
                // type is recycled only with its own kind.
                view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_ad_layout, parent, false);
                holder = new AdHolder1(view);
                break;
            case 5:
                view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_ad_layout, parent, false);
                holder = new AdHolder2(view);
                break;
            case 6:
                view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_ad_layout, parent, false);
                holder = new AdHolder3(view);
                break;
        }
        return holder;
    }

    public final boolean isGroupHeader(int position) {
        int size = 0;
        int start = (hasHeader)? 1 : 0;
        int index= 0;
        // Walks group start positions in order and stops early once they pass the position. Past
        // the last group, as with the footer, the answer is false.
        while (index< updateGroupCount()) {
            if(position == start)
                return true;
            else if(position< start)
                return false;
            int s=getCachedGroupSize(index);
            size = start + 1 + s;
            start = size;
            index++;
        }
        return false;
    }
    public void notifyInnerAdapterChanged(){
        // Nothing happens until the header row has been created and has built the inner adapter.
        if(this.relatedTopicsAdapter != null)
            this.relatedTopicsAdapter.notifyDataSetChanged();
    }

    class RelatedTopicsHolder extends RecyclerView.ViewHolder {
        RelativeLayout relatedTopicsLayout;
        ImageView relatedTopicsArrow;
        LinearLayout relatedTopicsArrowLayout;
        RelativeLayout relatedNewsLayout;
        View relatedTopicsLine;
        RecyclerView relatedTopicsList;

        public RelatedTopicsHolder(View v) {
            super(v);
            relatedTopicsLayout = (RelativeLayout) v.findViewById(ViewIds.related_topics_layout);
            relatedNewsLayout = (RelativeLayout) v.findViewById(ViewIds.related_news_layout);
            relatedTopicsLine = v.findViewById(ViewIds.related_topics_line);
            relatedTopicsArrowLayout = (LinearLayout) v.findViewById(ViewIds.related_topics_arrow_ll);
            relatedTopicsArrow = (ImageView) v.findViewById(ViewIds.related_topics_arrow);

            // Sizes go through AppJumpUtil.setViewSize, which receives fixed layout values rather
            // than measured ones.
            AppJumpUtil.setViewSize(relatedTopicsArrow, ViewGroup.LayoutParams.WRAP_CONTENT, 18);
            AppJumpUtil.setViewSize(v, ViewGroup.LayoutParams.MATCH_PARENT, 200);

            // The arrow opens a common screen via RevampUtils with code 2 and passes this
            // adapter's quote code under "key_quote_code".
            relatedTopicsArrowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putString("key_quote_code", quoteCode);
                    RevampUtils.startCommonActivity(2, data);
                }
            });

            relatedTopicsList = (RecyclerView) v.findViewById(ViewIds.related_topics_list);
            // Nested scrolling is off, so the horizontal list inside the vertical list leaves
            // vertical scrolling to the outer list.
            relatedTopicsList.setNestedScrollingEnabled(false);
            LinearLayoutManager llm = new LinearLayoutManager(AppJumpUtil.currentActivity, RecyclerView.HORIZONTAL, false);
            relatedTopicsList.setLayoutManager(llm);

            // Replaces the outer adapter's reference each time a header holder is built. The inner
            // adapter gets the list relatedTopics points to at that moment.
            relatedTopicsAdapter = new RelatedTopicNewsAdapter();
            relatedTopicsAdapter.quoteCode = quoteCode;
            relatedTopicsAdapter.setNewsList(relatedTopics);
            relatedTopicsList.setAdapter(relatedTopicsAdapter);

            relatedNewsLayout.setVisibility(View.GONE);
            relatedTopicsLine.setVisibility(View.GONE);
            relatedTopicsList.setVisibility(View.GONE);
        }
    }

    class LoadingFooterHolder extends RecyclerView.ViewHolder {
        View refreshingIcon;
        TextView loadingText;
        RelativeLayout footerLayout;
        /**
         * Keeps repeated binds while loading from restarting the spinner and resetting the label.
         */
        private boolean loadingStarted = false;

        public LoadingFooterHolder(View view) {
            super(view);
            refreshingIcon = view.findViewById(ViewIds.refreshing_icon);
            loadingText = (TextView) view.findViewById(ViewIds.tv);
            loadingText.setText(moreText);
            footerLayout = (RelativeLayout) view.findViewById(ViewIds.relativelayout);
            footerLayout.setVisibility(View.VISIBLE);
            AppJumpUtil.setScaledTextSize(loadingText, textSize);
            AppJumpUtil.setViewSize(refreshingIcon, 12, 12);
        }

        public void setLoading(boolean isLoading){
            if((isLoading)) {
                // The spinner starts only on the first loading bind after a reset and only when
                // the footer layout is visible.
                if(!loadingStarted && footerLayout.getVisibility() == View.VISIBLE ){
                    loadingStarted= true;
                    loadingText.setText(StringRes2.com_talrotia_dividend_loading);
                    refreshingIcon.setVisibility(View.VISIBLE);
                    refreshingIcon.startAnimation(refreshAnimation);

                }
            } else {
                // Stopping resets the flag, so the next loading bind can start the animation
                // again.
                refreshingIcon.clearAnimation();
                refreshingIcon.setVisibility(View.GONE);
                loadingText.setText(moreText);
                loadingStarted = false;
            }
        }
    }

    class SectionHeaderHolder extends RecyclerView.ViewHolder {
        TransTextView headerText;

        public SectionHeaderHolder(View v) {
            super(v);
            headerText = (TransTextView) v.findViewById(ViewIds.header);

            AppJumpUtil.setScaledTextSize(headerText, 15.0F);
        }
    }

    class NewsItemHolder extends RecyclerView.ViewHolder {
        TextView headline, timeText;
        ImageView fileIcon;
        View itemLine;

        public NewsItemHolder(View v) {
            super(v);
            headline = (TextView) v.findViewById(ViewIds.header);
            timeText = (TextView) v.findViewById(ViewIds.time);
            fileIcon = (ImageView) v.findViewById(ViewIds.iv_fileIcon);
            itemLine = v.findViewById(ViewIds.item_line);

            AppJumpUtil.setScaledTextSize(headline, 16.0F);
            AppJumpUtil.setScaledTextSize(timeText, 14.0F);
            AppJumpUtil.setViewSize(fileIcon, 22, 22);
            AppJumpUtil.setViewSize(headline, ViewGroup.LayoutParams.MATCH_PARENT, 45);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can be NO_POSITION while the row is being removed or the
                    // layout is pending, and the click is ignored then.
                    if (itemClickListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            int groupIndex = getGroupIndex(position);
                            int childIndex = getChildIndex(position);
                            // The listener receives the group index, the index within that group
                            // and the flat child index across all groups.
                            itemClickListener.onItemClick(groupIndex, childIndex, getChildPosition(position));
                        }
                    }
                }
            });
        }
    }

    /**
     * The same banner view is reused across recycled rows. Android refuses to add a view that
     * still has a parent, so the banner's current parent is emptied first. A null banner leaves
     * the container as it is.
     */
    public void attachAdView(LinearLayout adContainer, AdManagerAdView adView){
        if(adView != null){
            ViewGroup vp=(ViewGroup)adView.getParent();
            if(vp!=null){
                vp.removeAllViews();
            }
            AdUtil.applyBannerLayout(adContainer, adView);
            adContainer.addView(adView);
        }
    }

    class AdHolder1 extends RecyclerView.ViewHolder {
        LinearLayout adContainer;

        public AdHolder1(View v) {
            super(v);
            // The inflated ad layout's root is itself the LinearLayout the banner goes into.
            adContainer = (LinearLayout)v;
        }
    }

    class AdHolder2 extends RecyclerView.ViewHolder {
        LinearLayout adContainer;

        public AdHolder2(View v) {
            super(v);
            adContainer = (LinearLayout)v;
        }
    }

    class AdHolder3 extends RecyclerView.ViewHolder {
        LinearLayout adContainer;

        public AdHolder3(View v) {
            super(v);
            adContainer = (LinearLayout)v;
        }
    }

    public void setShowIcon(int setting) {
        // showIcon 0 hides every file icon and any other value shows it. Rebinding all rows
        // applies the change at once.
        this.showIcon = setting;
        notifyDataSetChanged();
    }

    /**
     * Replaces the references and drops every position cache. It does not notify the RecyclerView,
     * so the caller has to.
     */
    public void setData(List groups, Map children, ArrayList ads) {
        this.groups = groups;
        this.childrenByGroup = children;
        this.adList = ads;
        clearCaches();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ItemClickListener {
        /**
         * position is the child's index across all groups, as returned by getChildPosition.
         */
        void onItemClick(int groupPosition, int childPosition, int position);
    }
}
