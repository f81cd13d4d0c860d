package com.talrotia.library.mq.calendar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.TransTextView;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import app.res.LayoutRes;
import app.res.ViewIds;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Adapter for displaying dividend items in a RecyclerView.
 * Supports different view types for dividend content and advertisements.
 */
public class DividendListAdapter extends RecyclerView.Adapter {
    /**
     * Type of dividend list being displayed; selects which fields are bound.
     */
    private int viewType;

    /**
     * Position in the list where an advertisement should be shown.
     * Initialized to Integer.MAX_VALUE (outside the list) until an ad is needed.
     */
    protected int adPosition = Integer.MAX_VALUE;

    /**
     * List of items to be displayed in the RecyclerView.
     */
    public List items = new Vector<>();

    /**
     * Whether advertisements should be enabled in the adapter.
     */
    private boolean adEnabled = true;

    /**
     * The advertisement view to display in the appropriate position.
     */
    private AdManagerAdView adView;

    /**
     * Constructs a new DividendListAdapter with the specified view type.
     *
     * @param viewType The type of dividend list being displayed
     */
    public DividendListAdapter(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Binds data to a dividend item view holder.
     * Populates the view with dividend information based on the view type.
     *
     * @param holder   The ItemViewHolder containing the views to be populated
     * @param position The position of the item in the list
     */
    private void bindItem(ItemViewHolder holder, int position) {
        // Controls visibility of financial year information based on view type
        if (viewType == 3) {
            holder.finYearLabel.setVisibility(View.INVISIBLE);
            holder.finYearText.setVisibility(View.INVISIBLE);
        } else {
            holder.finYearLabel.setVisibility(View.VISIBLE);
            holder.finYearText.setVisibility(View.VISIBLE);
        }

        try {
            // Items are expected to be HashMaps keyed by field name; a different type or a bad
            // position throws, which is caught below and leaves the holder with its old text.
            HashMap map = (HashMap) items.get(position);

            // Populates different fields based on the view type
            if (viewType == 0) {
                // Type 0 reads a different set of keys: releasedate, bkclsfrm/bkclsto and
                // payabledate instead of anndate, recorddate and paydate.
                holder.annDateText.setText((String) map.get("releasedate"));
                String bookCloseStartDate = (String) map.get("bkclsfrm");
                String bookCloseEndDate = (String) map.get("bkclsto");
                // A missing key is concatenated as "null", e.g. start "01/02" with no end shows
                // "01/02 - null".
                holder.bookCloseDateText.setText(bookCloseStartDate + " - " + bookCloseEndDate);
                holder.payDateText.setText((String) map.get("payabledate"));
                holder.finYearText.setText((String) map.get("finyear"));
            } else if (viewType == 3) {
                // No financial year for this type
                holder.annDateText.setText((String) map.get("anndate"));
                holder.bookCloseDateText.setText((String) map.get("recorddate"));
                holder.payDateText.setText((String) map.get("paydate"));
            } else {
                holder.annDateText.setText((String) map.get("anndate"));
                holder.bookCloseDateText.setText((String) map.get("recorddate"));
                holder.payDateText.setText((String) map.get("paydate"));
                holder.finYearText.setText((String) map.get("financialyear"));
            }

            holder.particularsText.setText((String) map.get("particulars"));
            holder.exDateText.setText((String) map.get("exdate"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps an adapter position to a position in the data list, skipping the advertisement slot.
     */
    public int toDataPosition(int adapterPosition) {
        // Positions up to and including adPosition pass through unchanged; positions after the ad
        // shift down by one. With adPosition 2, adapter position 3 maps to item 2. Position 2
        // itself is the ad and is never passed here.
        return adapterPosition <= adPosition ? adapterPosition : adapterPosition - 1;
    }

    protected void bindAdHolder(AdViewHolder holder) {
        if (holder.container != null) {
            // The ad view is detached from the recycled container before being added again,
            // because a view can have only one parent.
            holder.container.removeAllViews();
        }

        AdUtil.applyBannerLayout(holder.container, adView);

        if (adView != null) holder.container.addView(adView);
    }

    /**
     * ViewHolder for advertisement views in the RecyclerView.
     * Contains a container LinearLayout that will hold the advertisement.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;

        /**
         * Constructs a new AdViewHolder with the specified container.
         *
         * @param v The LinearLayout that will contain the advertisement
         */
        public AdViewHolder(LinearLayout v) {
            super(v);
            container = v;
        }
    }

    public void setItems(List items) {
        this.items.clear();
        if (this.items != null)
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setAdView(AdManagerAdView adView) {
        this.adView = adView;
    }

    @Override
    public int getItemCount() {
        // The ad goes at adapter position 2, after the first two items.
        return computeItemCount(2);
    }

    @Override
    public int getItemViewType(int position) {
        int itemType;
        // Until computeItemCount sets adPosition, it stays at Integer.MAX_VALUE, so no real
        // position is treated as an ad.
        if (position == adPosition) itemType = 0;
        else itemType = 1;
        return itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // Binds the appropriate view holder based on the item type
        switch (getItemViewType(position)) {
            case 0:
                // Advertisement view
                bindAdHolder((AdViewHolder) holder);
                break;
            case 1:
                // Dividend item view
                bindItem((ItemViewHolder) holder, toDataPosition(position));
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemHolder = null;

        // Creates the appropriate view holder based on the view type
        switch (viewType) {
            case 0:
                // Create advertisement view holder
                LinearLayout v0 = (LinearLayout) LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_ad_layout, parent, false);
                itemHolder = new AdViewHolder(v0);

                break;
            case 1:
                // Create dividend item view holder
                View v1 = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_dividend_listitem_revamp, parent, false);
                itemHolder = new ItemViewHolder(v1);
                break;
        }
        return itemHolder;

    }

    /**
     * An ad slot is added only when at least adOffset items exist and the ad conditions hold; e.g.
     * 5 items with adOffset 2 gives 6 rows with the ad at position 2. adPosition returns to
     * Integer.MAX_VALUE whenever the conditions do not hold.
     */
    protected int computeItemCount(int adOffset) {
        int count = items.size();
        adPosition = Integer.MAX_VALUE;

        if (!adEnabled) return count;

        if (count >= adOffset && !AppJumpUtil.appsFlyerEnabled && (LoginState.getChartMode() == 2)) {
            // adPosition is assigned as a side effect of counting, so getItemCount must run before
            // getItemViewType can report the ad slot.
            adPosition = adOffset;
            return count + 1;
        }
        return count;
    }
    
    /**
     * ViewHolder for dividend item views in the RecyclerView.
     * Contains references to all the TextViews needed to display dividend information.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * TextView displaying the particulars/details of the dividend.
         */
        TransTextView particularsText;

        /**
         * TextView displaying the announcement date of the dividend.
         */
        TransTextView annDateText;

        /**
         * TextView displaying the ex-dividend date.
         */
        TransTextView exDateText;

        /**
         * TextView displaying the payment date of the dividend.
         */
        TransTextView payDateText;

        /**
         * TextView displaying the book close date range for the dividend.
         */
        TransTextView bookCloseDateText;

        /**
         * TextView displaying the financial year related to the dividend.
         */
        TransTextView finYearText;

        /**
         * TextView displaying the label for financial year.
         */
        TransTextView finYearLabel;

        /**
         * Constructs a new ItemViewHolder with references to all the TextViews in the item view.
         *
         * @param v The root view of the dividend item layout
         */
        public ItemViewHolder(View v) {
            super(v);

            // Initialize all TextView references from the layout
            particularsText = (TransTextView) v.findViewById(ViewIds.particulars);
            annDateText = (TransTextView) v.findViewById(ViewIds.anndate);
            exDateText = (TransTextView) v.findViewById(ViewIds.exdate);
            payDateText = (TransTextView) v.findViewById(ViewIds.paydate);
            bookCloseDateText = (TransTextView) v.findViewById(ViewIds.bclsdate);
            finYearText = (TransTextView) v.findViewById(ViewIds.finyear);
            finYearLabel = (TransTextView) v.findViewById(ViewIds.finyear_txt);
        }
    }

}
