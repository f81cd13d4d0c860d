/*
 * Adapts search results for a RecyclerView. The items Vector mixes AutoSeachStruct rows with
 * Integer markers whose value is the view type: 0 result row, 1 footer, 3 no-data status, 4 error
 * status. Rows show a colored market tag, the formatted code, the name with the query highlighted,
 * and an add icon that reads and updates WatchlistStore. The footer shows a count message driven
 * by the extra list and, when showLink is set, a market link label from updateLinkLabel; row and
 * link taps go to the AutoSearchListener.
 */
package com.talrotia.library.android.mq.global.search.auto;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.mq.KeyboardUtil;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;

import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SearchResultAdapter extends RecyclerView.Adapter {

    /**
     * Each entry is an AutoSeachStruct shown as a row or an Integer holding the view type of a
     * footer or status row; setResults replaces it with a copy.
     */
    private Vector items = new Vector();
    /**
     * Kept apart from items; only its size, through resultCount, and its first entry, through
     * getFirstExtra, are used.
     */
    private Vector extraItems = new Vector<>();
    private String highlightStr = null;
    /**
     * Equals the extra list's size after setResults; the footer compares it with 10 to pick its
     * message.
     */
    private int resultCount = 0;
    private boolean showLink;
    /**
     * Label text from updateLinkLabel; FooterViewHolder has a TextView field with the same name,
     * so it reaches this one through SearchResultAdapter.this.
     */
    private String linkText = "";
    /**
     * Set together with the label by updateLinkLabel and passed unchanged to onLinkClick.
     */
    private int linkCode;
    private int linkType;

    private AutoSearchListener listener;

    /**
     * Tag colors are read once from the current activity's theme; a missing attribute leaves a
     * color black.
     */
    private int hkTextColor;
    private int hkBackground;
    private int shTextColor;
    private int shBackground;
    private int szTextColor;
    private int szBackground;
    private int usTextColor;
    private int usBackground;

    public SearchResultAdapter(AutoSearchListener listener, boolean showLink) {
        this.listener = listener;
        this.showLink = showLink;

        TypedArray ta = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_global_search_hk_label_txt_color,
                AttrRes.com_talrotia_global_search_hk_label_bg_color,
                AttrRes.com_talrotia_global_search_sh_label_txt_color,
                AttrRes.com_talrotia_global_search_sh_label_bg_color,
                AttrRes.com_talrotia_global_search_sz_label_txt_color,
                AttrRes.com_talrotia_global_search_sz_label_bg_color,

                AttrRes.com_talrotia_global_search_us_label_txt_color,
                AttrRes.com_talrotia_global_search_us_label_bg_color
        });
        // Indexes 0 to 7 follow the order of the attribute array, so adding or moving an attribute
        // means renumbering these reads; recycle must come after the last read.
        hkTextColor = ta.getColor(0, Color.BLACK);
        hkBackground = ta.getColor(1, Color.BLACK);
        shTextColor = ta.getColor(2, Color.BLACK);
        shBackground = ta.getColor(3, Color.BLACK);
        szTextColor = ta.getColor(4, Color.BLACK);
        szBackground = ta.getColor(5, Color.BLACK);
        usTextColor = ta.getColor(6, Color.BLACK);
        usBackground = ta.getColor(7, Color.BLACK);
        ta.recycle();
    }

    /**
     * Copies the rows into a new Vector, so later changes to searchItems don't show. A null
     * searchItems throws from addAll, while a null extra just leaves resultCount at 0.
     */
    public void setResults(Vector searchItems, Vector extra) {
        items = new Vector();
        items.addAll(searchItems);
        extraItems.clear();
        resultCount = 0;
        if (extra != null) {
            extraItems.addAll(extra);
            resultCount = extraItems.size();
        }

        notifyDataSetChanged();
    }

    /**
     * Doesn't notify; the text takes effect at the next bind, so set it before setResults.
     */
    public void setHighlightStr(String str) {
        this.highlightStr = str;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 0, 1, 3 and 4 returns null, so Integer markers in items have to
        // use only these values.
        switch (viewType) {
            case 0:
                return new ItemViewHolder(LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_keyboard_listview_item_new, parent, false));
            case 1:
                return new FooterViewHolder(LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_global_search_auto_footer_ly, parent, false));
            case 3:
                // The status heights 100 and 200 are scaled to pixels by StatusViewHolder.
                return new StatusViewHolder(LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_global_search_no_data_ly, parent, false), 100);
            case 4:
                return new StatusViewHolder(LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_global_search_error_ly, parent, false), 200);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            // Status rows need no binding; the size check passes null for a position past the end,
            // which bind treats as nothing to show.
            case 0:
                ((ItemViewHolder) holder).bind(items.size() > position ? (AutoSeachStruct) items.get(position) : null);
                break;
            case 1:
                ((FooterViewHolder) holder).updateFooter();
                break;
        }
    }

    /**
     * Ids are the positions, so an id doesn't follow a row when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Integer entries give their own value; AutoSeachStruct rows, null entries and positions past
     * the end give 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (items != null && items.size() > position) {
            Object obj = items.get(position);
            if (obj != null && obj instanceof Integer) {
                return (Integer) obj;
            }
        }
        return 0;
    }

    /**
     * Returns the first extra entry, or null when there is none; the cast expects extra to hold
     * AutoSeachStruct objects.
     */
    public AutoSeachStruct getFirstExtra() {
        if (extraItems != null && extraItems.size() > 0) {
            return (AutoSeachStruct) extraItems.get(0);
        }
        return null;
    }

    /**
     * Marker entries count too, so the footer and status rows are positions in items.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * item holder
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TransTextView codeTag;
        ImageView addIcon;
        TransTextView addedText;
        TextView codeText, nameText;
        AutoSeachStruct item;

        public ItemViewHolder(View itemView) {
            super(itemView);
            codeTag = (TransTextView) itemView.findViewById(ViewIds.code_tag);

            codeText = (TextView) itemView.findViewById(ViewIds.keypad_code);
            nameText = (TextView) itemView.findViewById(ViewIds.keypad_name);

            AppGlobals.setScaledTextSize(codeText, 14);
            AppGlobals.setScaledTextSize(nameText, 16);
            // Caps the name's width at 200 units scaled to pixels.
            nameText.setMaxWidth((int) (200 * AppGlobals.getScaleFactor() * AppGlobals.density));

            addIcon = (ImageView) itemView.findViewById(ViewIds.add_icon);
            addedText = (TransTextView) itemView.findViewById(ViewIds.added_tv);

            AppGlobals.setViewSize(codeText, 80, 0);
            AppGlobals.setViewSize(addIcon, 0, 35);
            // unit is truncated to an int before multiplying, e.g. scale factor 1 and density 2.75
            // give unit 2, pad10 20 px and pad5 10 px.
            int unit = (int) (AppGlobals.getScaleFactor() * AppGlobals.density);
            int pad10 = unit * 10;
            int pad5 = unit * 5;
            itemView.setPadding(pad10, pad5, pad10, pad5);

            // Reads the item field at click time, so a click reports whatever bind last stored,
            // which can be null.
            itemView.setOnClickListener(v -> {
                if(listener != null){
                    listener.onItemClick(item);
                }
            });
        }

        /**
         * The icon hides only when addToWatchlist reports success; a full list or an unsupported
         * code leaves it visible.
         */
        private void onAddClick(AutoSeachStruct item, View view) {
            if (addToWatchlist(item.getCode())) {
                addIcon.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * A null item only clears the stored item; the views keep what an earlier bind showed.
         */
        public void bind(AutoSeachStruct item) {
            this.item = item;
            if (item != null) {
                String code = item.getCode();
                // HK is the default tag for any market code other than exactly US, SH or SZ,
                // including null; this check is case-sensitive, unlike getName's.
                String market = "HK";
                int textColor = hkTextColor;
                int backgroundColor = hkBackground;

                String marketcode = item.getMarketcode();
                if ("US".equals(marketcode)) {
                    market = "US";
                    textColor = usTextColor;
                    backgroundColor = usBackground;
                } else if ("SH".equals(marketcode)) {
                    market = "SH";
                    textColor = shTextColor;
                    backgroundColor = shBackground;
                } else if ("SZ".equals(marketcode)) {
                    market = "SZ";
                    textColor = szTextColor;
                    backgroundColor = szBackground;
                }
                codeTag.setText(market);
                codeTag.setTextColor(textColor);
                AppGlobals.setBackgroundSafe(codeTag, createBackground(backgroundColor));

                String name = item.getName();
                // The displayed code is derived again here: US. codes become a symbol name through
                // WatchlistStore, and others go through padLeftZeros with width 5.
                if (item.getCode().startsWith("US.")) {
                    code = WatchlistStore.getSymbolName(item.getCode());
                } else {
                    code = StringUtil.padLeftZeros(item.getCode(), 5);
                }
                codeText.setText(code);
                nameText.setText(name);
                // The displayed code is tested first and the name only as a fallback, so at most
                // one of the two is highlighted.
                if (!StringUtil.isBlank(highlightStr)) {
                    if (KeyboardUtil.containsMatch(code, highlightStr)) {
                        codeText.setText(KeyboardUtil.highlightMatch(code, highlightStr));
                    } else if (KeyboardUtil.containsMatch(name, highlightStr)) {
                        nameText.setText(KeyboardUtil.highlightMatch(name, highlightStr));
                    }
                }
                // Visibility is set in both branches because holders are reused; otherwise a row
                // could keep an earlier item's icon state.
                if (isInWatchlist(item.getCode())) {
                    addIcon.setVisibility(View.INVISIBLE);
                } else {
                    addIcon.setVisibility(View.VISIBLE);
                }
                // The listener is replaced on each bind so it captures the item now shown.
                addIcon.setOnClickListener(view -> onAddClick(item, view));
            }
        }

    }
    /**
     * footer holder
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        TransTextView resultText;
        TextView linkText;

        public FooterViewHolder(View itemView) {
            super(itemView);

            // Inflating with the parent gives RecyclerView.LayoutParams, which extend
            // MarginLayoutParams, so the cast holds; the -5 px bottom margin pulls the next view
            // up.
            ViewGroup.MarginLayoutParams vlp = ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams());
            vlp.bottomMargin = -5;
            itemView.setLayoutParams(vlp);

            resultText = (TransTextView) itemView.findViewById(ViewIds.result_tv);
            // The link view is looked up only when showLink is set; otherwise the field stays
            // null, and updateFooter skips it.
            if (showLink) {
                linkText = (TextView) itemView.findViewById(ViewIds.link_tv);
                linkText.setVisibility(View.VISIBLE);
                linkText.setOnClickListener(v -> {
                    if(listener != null){
                        // The stock type argument from this footer is always 0.
                        listener.onLinkClick(linkCode, linkType, 0);
                    }
                });
                // The label and link codes are computed once per footer holder; updateFooter
                // copies the label into the view on every bind.
                updateLinkLabel();
            }
        }

        public void updateFooter() {
            if (showLink) {
                linkText.setText(SearchResultAdapter.this.linkText);
            }
            // Fewer than 10 extras show the no-more-results text, and 10 or more show the top-10
            // text; e.g. 3 extras show no-more and 10 show top-10.
            if (resultCount < 10) {
                resultText.setText(AppGlobals.getResString(StringRes2.com_talrotia_keyboard_no_more_result));
            } else {
                resultText.setText(AppGlobals.getResString(StringRes2.com_talrotia_keyboard_top10_result));
            }
        }
    }

    /**
     * Picks link codes and a market name from the prefix of the current stock code: US gives 93
     * and 2, SH or SZ gives 92 and 0, and any other prefix keeps 80 and 1 with the HK name. A
     * shown footer picks up the change only when it is rebound.
     */
    public void updateLinkLabel() {
        if (showLink) {
            String link = AppGlobals.getResString(StringRes2.com_talrotia_keyboard_link_market_hk);
            int linkCode = 80;
            int linkType = 1;
            if (AppGlobals.getCurrentStockCode().startsWith("US")) {
                linkCode = 93;
                linkType = 2;
                link = AppGlobals.getResString(StringRes2.com_talrotia_keyboard_link_market_us);
            } else if (AppGlobals.getCurrentStockCode().startsWith("SH") || AppGlobals.getCurrentStockCode().startsWith("SZ")) {
                linkCode = 92;
                linkType = 0;
                link = AppGlobals.getResString(StringRes2.com_talrotia_keyboard_link_market_share);
            }

            this.linkCode = linkCode;
            this.linkType = linkType;

            // The market name fills the link_market string resource to form the label.
            linkText = AppGlobals.getResString(StringRes2.com_talrotia_keyboard_link_market, link);
        }
    }

    /**
     * Builds a new rounded drawable on each bind, with the 5-unit radius scaled to pixels.
     */
    private Drawable createBackground(int backgroundColor) {
        GradientDrawable gb = new GradientDrawable();
        gb.setCornerRadius(5 * AppGlobals.getScaleFactor() * AppGlobals.density);
        gb.setColor(backgroundColor);
        return gb;
    }

    /**
     * Set by addToWatchlist and used only to build its toast messages.
     */
    private String title;
    private String groupName;

    /**
     * Chooses the target list and limit by stock type: 0 uses the HK list with 50 slots; 1 and 2
     * use the SH and SZ lists with 20 and prefix the code with SH. or SZ.; 3 uses the US list with
     * 20. Type -1 shows an error toast and returns false without touching any list.
     */
    private boolean addToWatchlist(String code) {
        boolean ifSuc = false;
        List list = new ArrayList<>();
        int limit = 0;
        int stockType = AppGlobals.getStockType(code);
        switch (stockType) {
            case 0:
                title = AppGlobals.getResString(StringRes2.com_talrotia_hk_watchlist);
                groupName = "";
                limit = 50;
                list = WatchlistStore.getWatchListHistoryHk();
                break;
            case 1:
                title = AppGlobals.getResString(StringRes2.com_talrotia_title_watchlsit);
                groupName = AppGlobals.getResString(StringRes2.com_talrotia_sh_watchlist);
                limit = 20;
                list = WatchlistStore.getWatchListHistoryAShare();
                if (!code.startsWith("SH.")) {
                    code = "SH." + code;
                }
                break;
            case 2:
                title = AppGlobals.getResString(StringRes2.com_talrotia_title_watchlsit);
                groupName = AppGlobals.getResString(StringRes2.com_talrotia_sz_watchlist);
                limit = 20;
                list = WatchlistStore.getWatchListHistoryAShareSz();
                if (!code.startsWith("SZ.")) {
                    code = "SZ." + code;
                }
                break;
            case 3:
                title = AppGlobals.getResString(StringRes2.com_talrotia_us_watchlist);
                groupName = "";
                limit = 20;
                list = WatchlistStore.getWatchListHistoryUs();
                break;
            case -1:
                new ToastPopup(AppGlobals.getResString(StringRes2.com_talrotia_keyboard_can_not_add_code),
                        AppGlobals.getDrawableSafe(DrawableRes.com_talrotia_error_sign)).show();
                return ifSuc;
        }
        // other stock types keep a zero limit and are reported as full
        if (list.size() >= limit) {
            new ToastPopup(title + groupName + AppGlobals.getResString(StringRes2.com_talrotia_portfolio_full),
                    AppGlobals.getDrawableSafe(DrawableRes.com_talrotia_error_sign)).show();
        } else {
            WatchlistStore.addWatchList(code);
            WatchlistStore.subscribeCode(code);
            ifSuc = true;
            new ToastPopup(AppGlobals.getResString(StringRes2.com_talrotia_suc2, title + groupName),
                    AppGlobals.getDrawableSafe(DrawableRes.com_talrotia_success_sign)).show();
        }
        // isSyncing is raised only after a successful add.
        if (ifSuc) {
            WatchlistStore.isSyncing = true;
        }
        return ifSuc;
    }


    /**
     * Normalizes SH and SZ codes with the same prefixes that addToWatchlist stores, so a code
     * added there is found here; stock types other than 0 to 3 return false.
     */
    private boolean isInWatchlist(String code) {
        List watchList;
        boolean ifSuc = false;
        int stockType = AppGlobals.getStockType(code);
        switch (stockType) {
            case 0:
                watchList = WatchlistStore.getWatchListHistoryHk();
                ifSuc = watchList.contains(code);
                break;
            case 1:
                watchList = WatchlistStore.getWatchListHistoryAShare();
                if (!code.startsWith("SH.")) {
                    code = "SH." + code;
                }
                ifSuc = watchList.contains(code);
                break;
            case 2:
                watchList = WatchlistStore.getWatchListHistoryAShareSz();
                if (!code.startsWith("SZ.")) {
                    code = "SZ." + code;
                }
                ifSuc = watchList.contains(code);
                break;
            case 3:
                watchList = WatchlistStore.getWatchListHistoryUs();
                ifSuc = watchList.contains(code);
                break;
        }
        return ifSuc;
    }

}
