/*
 * Lays out a RecyclerView list of items with at most one ad row at a fixed slot, an optional last
 * row built from a supplied view, and a single placeholder row when an empty list is flagged.
 * Counting rows also records the ad slot in adPosition, and view types and binding read that
 * field, so a count must come before them. Data rows after the ad are shifted back by one through
 * toDataPosition before subclasses bind them. One lazily inflated ad container is shared by ad
 * rows, and its ad can be swapped at any time.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.List;
import java.util.Vector;

import app.res.LayoutRes;

public abstract class AdAwareAdapter extends RecyclerView.Adapter {

    private View headerView;
    protected boolean footerEnabled = false;
    private boolean emptyStateEnabled = false;

    /**
     * 是否能最多一行廣告link
     */
    private boolean adEnabled = true;

    public List items = new Vector();

    private LinearLayout adContainer;
    private AdManagerAdView adView;

    /**
     * 广告，指定展示的位置
     */
    protected int adPosition = Integer.MAX_VALUE;

    /**
     * 显示的条目数量，满足条件时包含一个广告位
     */
    public int getDataCount() {
        // With 8 items and ads allowed, adPosition becomes 5 and 9 is returned: rows 0–4 are items
        // 0–4, row 5 is the ad, and rows 6–8 are items 5–7. With 5 items the ad comes after all of
        // them; with 4 there is none.
        return getCountWithAd(5);
    }

    /**
     * 指定拼装广告的位置
     */
    protected int getCountWithAd(int adPosition) {
        int count = items.size();
        if (!adEnabled) {
            return count;
        }
        // The ad is skipped when there are fewer items than the requested slot, when
        // appsFlyerEnabled is set, or when chart mode is not 2. In that case adPosition is reset to
        // Integer.MAX_VALUE.
        if (count < adPosition || AppJumpUtil.appsFlyerEnabled || LoginState.getChartMode() != 2) { //廣告不見
            this.adPosition = Integer.MAX_VALUE;
        } else {
            this.adPosition = adPosition;
            count++;
        }
        return count;
    }


    /**
     * 因为需要把广告局域视为adapter中的一个条目，所以需要把position转成数据的index
     */
    public int toDataPosition(int position) {
        // The ad row also maps to its own index here, but onBindViewHolder never passes it on.
        if (position <= adPosition) {
            return position;
        } else {
            return position - 1;
        }
    }

    public abstract void bindDataHolder(RecyclerView.ViewHolder holder, int position);

    public void bindFooterHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // The placeholder replaces the footer too.
        if (isEmptyState()) {
            return 1;
        }
        int count = getDataCount();
        return footerEnabled ? count + 1 : count;
    }


    @Override
    public int getItemViewType(int position) {
        if (isEmptyState()) {
            return EMPTY;
        }
        if (adPosition == position) {
            return TYPE_AD;
        }
        // Finding the last row calls getItemCount again, which also refreshes adPosition.
        return footerEnabled && position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_DATA;
    }

    private boolean isEmptyState() {
        // A null list shows the normal layout, not the placeholder.
        return emptyStateEnabled && items != null && items.size() == 0;
    }

    public AdAwareAdapter() {

    }

    public AdAwareAdapter(View header) {
        headerView = header;
        footerEnabled = true;
    }

    public abstract RecyclerView.ViewHolder createDataHolder(ViewGroup parent, int viewType);

    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return new SimpleViewHolder(headerView);
    }

    public RecyclerView.ViewHolder createEmptyHolder(ViewGroup parent) {
        return new SimpleViewHolder(LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_empty_ly, parent, false));
    }

    private static final int TYPE_AD = 1;
    private static final int TYPE_DATA = 0;
    private static final int TYPE_FOOTER = -2;
    private static final int EMPTY = -1;

    public void setItems(List items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setFooterEnabled(boolean footerEnabled) {
        // These setters do not notify, so a change shows on the next refresh.
        this.footerEnabled = footerEnabled;
    }

    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }

    public void setEmptyStateEnabled(boolean emptyStateEnabled) {
        this.emptyStateEnabled = emptyStateEnabled;
    }

    public View getAdContainer(ViewGroup parent) {
        // Cached after first inflation, so every ad holder shares this one container.
        if (adContainer == null) {
            adContainer = (LinearLayout) LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_ad_layout, parent, false);
            AdUtil.applyBannerLayout(adContainer, adView);
            if (adView != null) {
                adContainer.addView(adView);
            }
        }
        return adContainer;
    }

    public void setAdView(AdManagerAdView adView) {
        this.adView = adView;
        // Without a container yet, the view is only stored and is added when getAdContainer
        // inflates one; a null view leaves the container empty.
        if (this.adContainer != null) {
            adContainer.removeAllViews();
            AdUtil.applyBannerLayout(adContainer, adView);
            if (adView != null) {
                adContainer.addView(this.adView);
                this.adView.clearFocus();
            }
            adContainer.clearFocus();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Ad and placeholder rows have nothing to bind.
        if (adPosition == position || EMPTY == getItemViewType(position)) {

        } else if (TYPE_FOOTER == getItemViewType(position)) {
            bindFooterHolder(holder, position);
        } else {
            bindDataHolder(holder, toDataPosition(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_FOOTER:
                // The last row wraps the view passed to the one-argument constructor.
                return createHeaderHolder(parent);
            case TYPE_DATA:
                return createDataHolder(parent, viewType);
            case TYPE_AD:
                return new SimpleViewHolder(getAdContainer(parent));
            case EMPTY:
                return createEmptyHolder(parent);
        }
        return null;
    }

    protected class SimpleViewHolder extends RecyclerView.ViewHolder {
        public SimpleViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
