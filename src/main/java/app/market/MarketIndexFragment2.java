/*
 * Shows one category of market indexes (picked by the "type" argument) as a grouped list with
 * pinned section headers, one tab per group, an optional "HSIS.AOI" row in the list header and an
 * optional banner ad row. structList reads the category's groups from MarketDataCache and fills
 * groupLists, stocksByCode, codes and aoiStock, then posts applyTabs to the main handler.
 * sendRequest runs structList first whenever structPending is set, picks the request URL, places
 * the ad slot and starts a quote request for the visible codes. Quotes passed to _refresh are
 * applied to the shared WatchlistItem objects by IndexDataUpdater on an executor thread, and its
 * message 3 makes _refreshUI redraw the adapter and header. resetState empties the shared
 * collections in place and sets structPending, so the adapter keeps its references and the next
 * sendRequest rebuilds everything.
 */
package app.market;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TabAutoStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.DataStruct;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.QuoteListFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.adapters.MarketIndexAdapter2;
import app.adapters.RowViewHolder;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import app.model.CountTotals;
import app.marketdata.MarketDataCache;
import app.symbol.IndexJsonStruct;
import app.symbol.StockInfo;
import quote.fields.WatchlistItem;

import quote.QuoteBatch;
import quote.QuoteItem;
import chart.ChartRefresher;

public class MarketIndexFragment2 extends QuoteListFragment {
    /**
     * Set from the "type" argument in onCreate and compared against "LocalIndex", "ChinaIndex",
     * "GlobalIndex" and "MSCIIndex"; any other value matches no branch in structList, so nothing
     * loads.
     */
    private String indexType = "";
    private TabAutoStrip tabStrip;
    private LinearLayout timeLayout;
    private TransTextView timeText, secondTimeText;
    private PinnedHeaderListView listView4;
    private View listHeader;
    private View rootView, globalPopupLayout, globalPopupTextView;
    private WatchlistItem aoiStock;
    /**
     * StockInfo children of every group, filled in structList; codes starting with "SZSE." are
     * taken out when AppGlobals.isFlagO() is false.
     */
    List stockItems = new ArrayList();
    /**
     * Set by IndexDataUpdater when a quote matched a known item; it decides whether message 3 is
     * sent at the end of a batch.
     */
    private boolean hasNewData = false;
    /**
     * Maps each requested code to the WatchlistItem the adapter draws. The adapter receives this
     * same map object, so it is only ever cleared, not replaced.
     */
    private HashMap stocksByCode = new HashMap();
    private RowViewHolder headerHolder;
    private int textColor;
    private boolean realtime;
    private LayoutInflater inflater;
    /**
     * Last scroll state reported by the list; onPinnedHeaderChanged clears the tab selection only
     * during touch scroll or fling.
     */
    private int scrollState = SCROLL_STATE_IDLE;
    private boolean adEnabled;
    private AdManagerAdView adView;
    /**
     * Tab last picked by the user, -1 until the first pick.
     */
    private int selectedTab = -1;
    /**
     * True until structList has built groups and codes; resetState sets it back so the next
     * sendRequest rebuilds them.
     */
    private boolean structPending = true;
    /**
     * One list of codes per tab group, in tab order, without the AOI group; sendRequest may insert
     * an "AD" string into one of them.
     */
    private List groupLists = Collections.synchronizedList(new ArrayList());
    /**
     * The group list that received the "AD" entry, kept so a later request can take it out before
     * inserting again.
     */
    private List listWithAds;
    /**
     * Rows left before the ad slot: reset to 5 in sendRequest in chart mode 2, and below zero once
     * the ad has been placed.
     */
    private int adRemaining;
    private MarketIndexAdapter2 adapter;

    /**
     * Binds the header row's views into vh and reduces it to name and one value: change, percent,
     * high/low, arrow and the expanded row are hidden. It reads textColor, so initHeader must set
     * that field first.
     */
    private void bindHeader(RowViewHolder vh, View view) {
        vh.rootView = view.findViewById(ViewIds.parent);
        vh.titleText = view.findViewById(ViewIds.name);
        vh.textCell3 = view.findViewById(ViewIds.nominal);
        vh.textCell4 = view.findViewById(ViewIds.change);
        vh.textCell5 = view.findViewById(ViewIds.change_per);
        vh.textCell7 = view.findViewById(ViewIds.turnover);
        vh.textCell8 = view.findViewById(ViewIds.close);
        vh.iconImage = (ImageView) view.findViewById(ViewIds.arrow_img);
        vh.firstRow = (LinearLayout)view.findViewById(ViewIds.updown_bar_ly);
        vh.secondRow= (LinearLayout)view.findViewById(ViewIds.expend_ly);
        vh.textCell6 = view.findViewById(ViewIds.high_low);
        vh.textCell9 = view.findViewById(ViewIds.up_tv);
        vh.textCell10 = view.findViewById(ViewIds.nochg_tv);
        vh.textCell11 = view.findViewById(ViewIds.down_tv);
        vh.textCell12 = view.findViewById(ViewIds.up_bg);
        vh.textCell13 = view.findViewById(ViewIds.invariant_bg);
        vh.textCell14 = view.findViewById(ViewIds.down_bg);
        vh.trailIcon = (ImageView) view.findViewById(ViewIds.chart);
        vh.loadingBar = (ProgressBar) view.findViewById(ViewIds.progressBar1);
        vh.textCell3.setTextColor(textColor);
        vh.secondRow.setVisibility(View.GONE);
        vh.textCell6.setVisibility(View.GONE);
        vh.textCell5.setVisibility(View.GONE);
        vh.iconImage.setVisibility(View.GONE);
        vh.textCell4.setVisibility(View.GONE);
        AppGlobals.setScaledTextSize(vh.titleText, 14f);
        AppGlobals.setViewSize(view.findViewById(ViewIds.nomal_ly), ViewGroup.LayoutParams.MATCH_PARENT, 40);
    }

    /**
     * Undoes what structList builds. The collections are emptied rather than reassigned because
     * the adapter holds stocksByCode and bitmapCache by reference; codes is cleared later, inside
     * structList.
     */
    private void resetState() {
        resultMap.clear();
        tabStrip = null;
        groupLists.clear();
        stockItems.clear();
        stocksByCode.clear();
        aoiStock = null;
        structPending = true;
        bitmapCache.clear();
    }

    /**
     * Returns the new codes from items in their order and creates one WatchlistItem per code in
     * stocksByCode, named by the item's short name. Example: items with codes A, A, B while codes
     * already holds B give [A]. Null or empty items give an empty list.
     */
    private List collectCodes(List items) {
        List codeList = new ArrayList();
        if (items != null && items.size() > 0) {
            Iterator<StockInfo> it = items.iterator();
            while (it.hasNext()) {
                StockInfo item = it.next();
                String code = item.getCode();
                // A code is skipped when it is null, blank, or already in codes or codeList. Duplicates
                // therefore keep the first WatchlistItem, and "HSIS.AOI", which is added to codes
                // beforehand, never gets an entry here.
                if (code != null && !code.trim().equals("") && !codes.contains(code) && !codeList.contains(code)) {
                    WatchlistItem stock = new WatchlistItem();
                    // The code is kept in this field; IndexDataUpdater matches the AOI item by
                    // reading it back with getPrevClose.
                    stock.setPrevClose(code);
                    stock.setName(item.getShortName());
                    codeList.add(code);
                    stocksByCode.put(code, stock);
                }
            }
        }
        return codeList;
    }

    /**
     * Loads the group names into the tab strip and turns tab picks into list jumps. A single tab
     * wraps its width; padding is 6 dp times AppGlobals.getScaleFactor().
     */
    private void setupTabs(String[] names) {
        tabStrip = rootView.findViewById(ViewIds.id_tab);
        tabStrip.setWrapWidth(names.length == 1);
        tabStrip.setTabPadding(AppGlobals.getScaleFactor() * 6 * AppGlobals.density);
        tabStrip.setTabs(names);
        // Posted so fitTabsToWidth runs after the strip has laid out its new tabs.
        tabStrip.post(() -> refreshTabStrip());
        tabStrip.setTabSelectedListener(new TabAutoStrip.TabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                selectedTab = index;
                if (listView4 != null) {
                    // Send a synthetic ACTION_CANCEL to the list before jumping to the tab's section
                    MotionEvent cancelEvent = MotionEvent.obtain(
                            SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
                    listView4.dispatchTouchEvent(cancelEvent);
                    // Account for optional aoiStock header row when selecting target position
                    int perform = aoiStock != null ? (int) adapter.getItemId(index, 0) + 1
                            : (int) adapter.getItemId(index, 0);
                    // The adapter's getItemId(index, 0) serves as the flat list position of the
                    // group's first row.
                    listView4.setSelection(perform);
                    // Posted so the new request runs after the list has moved to the chosen
                    // position.
                    listView4.post(() -> refreshData());
                }
            }

            @Override
            public void onTabReselected(int index) {
            }

            private void refreshData() {
                performRequest();
            }
        });
    }

    /**
     * Binds the main layout and needs rootView and inflater, which onCreateView sets first.
     * initHeader runs before setAdapter so the header view is added before the adapter is
     * attached.
     */
    private void initViews() {
        timeLayout = rootView.findViewById(ViewIds.time_ll);
        timeText = rootView.findViewById(ViewIds.time);
        secondTimeText = rootView.findViewById(ViewIds.time2);

        rootView.findViewById(ViewIds.tips_hkex).setVisibility(AppGlobals.isFlagO() ? View.GONE : View.VISIBLE);
        listView4 = rootView.findViewById(ViewIds.list);
        initHeader();
        // The adapter shares stocksByCode and bitmapCache with this fragment, so field updates on
        // those items show on the next notifyDataSetChanged.
        adapter = new MarketIndexAdapter2(indexType, stocksByCode, bitmapCache, inflater);
        listView4.setAdapter(adapter);
        swipe = rootView.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Case 3 of _refreshUI reads this flag to end the pull-to-refresh animation.
                isRefreshing = true;
                performRequest();
                if(getParentFragment() instanceof MarketFragment){
                    ((MarketFragment)getParentFragment()).requestMenuAd(0);
                }
            }
        });
        listView4.setSwipe(swipe);
        listView4.setOnScrollListener(this);
        listView4.setmPinnedHeaderCallBack((first, total) -> onPinnedHeaderChanged(first, total));
        listHeader = rootView.findViewById(ViewIds.list_header);
        globalPopupLayout = rootView.findViewById(ViewIds.global_popup_layout);
        globalPopupTextView = rootView.findViewById(ViewIds.global_popup_textview);
        globalPopupTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming opens the link from the string resource with ACTION_VIEW; the
                // negative button only closes the dialog.
                AlertDialog.Builder messageBox = new AlertDialog.Builder(getActivity());
                messageBox.setMessage(StringRes2.com_talrotia_global_popup_msg);
                messageBox.setPositiveButton(StringRes2.com_talrotia_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(StringRes2.com_talrotia_global_index_link)));
                        startActivity(intent);
                    }
                });
                messageBox.setNegativeButton(StringRes2.com_talrotia_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alertDialog = messageBox.create();
                alertDialog.show();

            }
        });
    }

    /**
     * The null check covers a post that runs after resetState has dropped the strip.
     */
    private void refreshTabStrip() {
        if (tabStrip != null) {
            tabStrip.fitTabsToWidth();
        }
    }

    /**
     * Clears the tab highlight once the user scrolls to a section other than the tab they picked.
     * Jumps made by setSelection outside a touch scroll or fling leave the selection as it is.
     */
    private void onPinnedHeaderChanged(int firstPosition, int totalHeaders) {
        if (totalHeaders != selectedTab && (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING)) {
            tabStrip.selectItem(-1, false);
        }
    }

    /**
     * Runs on the main handler, posted by structList. The adapter gets the same groupLists object
     * and the names as section remarks, then list and header are redrawn.
     */
    private void applyTabs(String[] names) {
        setupTabs(names);
        adapter.setItems(groupLists);
        adapter.setRemarks(names);
        adapter.notifyDataSetChanged();
        updateHeader();
    }

    /**
     * Only LocalIndex reacts. Entry 0 is always skipped and so is "HSIS.AOI"; for example [X,
     * HSIS.AOI, A, B] passes [A, B] to requestCodeData.
     */
    @Override
    public void reloadCodes(List exCodes) {
        if (!indexType.equals("LocalIndex")) {
            return;
        }
        List list = new ArrayList();
        for (int i = 1, len = exCodes.size(); i < len; i++) {
            if (!"HSIS.AOI".equals(exCodes.get(i))) {
                list.add(exCodes.get(i));
            }
        }
        requestCodeData(list);
    }

    /**
     * Picks the request URL for the category, places the ad slot, starts the quote request and,
     * when ads are on, replaces the banner. Each later branch overrides the earlier ones, so the
     * LocalIndex and MSCIIndex settings win over the pageIndex choice.
     */
    @Override
    public void sendRequest() {
        if (structPending) {
            structList();
        }
        autoRequest = false;
        // The group id parameter asks for realtime data with "=rt" and delayed data with "=dl".
        requestSuffix = RequestCommand.groupIdParam + (realtime ? "=rt" : "=dl") + "&type=index";
        if (StockDataFiller.pageIndex == 0) {
            requestCode = AppGlobals.getResString(StringRes2.com_talrotia_market_index_unexpand_url, realtime ?
                    RequestCommand.contentKey : RequestCommand.contentDlKey);
        } else {
            requestCode = AppGlobals.getResString(StringRes2.com_talrotia_market_index_url, realtime ?
                    RequestCommand.contentKey : RequestCommand.contentDlKey);
        }
        // For LocalIndex without isFlagO: index_type "0" forces the realtime key and "1" the
        // delayed key, isHkIndexEnabled then replaces the URL outright, and auto refresh is on
        // only while the index is not delayed.
        if (indexType.equals("LocalIndex")) {
            if (!AppGlobals.isFlagO()) {
                String indexReqMethodType = AppGlobals.getResString(StringRes2.index_type);
                if (!TextUtils.isEmpty(indexReqMethodType)) {
                    if (indexReqMethodType.equals("0")) {
                        requestCode = AppGlobals.getResString(StringRes2.com_talrotia_market_index_url, RequestCommand.contentKey);
                    } else if (indexReqMethodType.equals("1")) {
                        requestCode = AppGlobals.getResString(StringRes2.com_talrotia_market_index_url, RequestCommand.contentDlKey);
                    }
                }
                if (AppGlobals.isHkIndexEnabled()) {
                    requestCode = AppGlobals.getResString(StringRes2.com_talrotia_dashboard_index_local_hdl);
                }
                if (AppGlobals.isIndexDelayed()) {
                } else {
                    autoRequest = true;
                }
            } else {
                requestCode = AppGlobals.getResString(StringRes2.com_talrotia_market_index_url,
                        realtime ? RequestCommand.contentKey : RequestCommand.contentDlKey);
                autoRequest = true;
            }
        }
        if (indexType.equals("MSCIIndex")) {
            requestCode = AppGlobals.getResString(StringRes2.com_talrotia_market_index_unexpand_url, realtime ?
                    RequestCommand.contentKey : RequestCommand.contentDlKey);
            autoRequest = false;
        }

        // The slot is rebuilt only in chart mode 2, and the old "AD" is taken out first so a
        // repeated request does not add a second one. In other modes adRemaining is not reset, so
        // nothing is inserted once it is zero or below.
        if (LoginState.getChartMode() == 2) {
            adRemaining = 5;
            if (listWithAds != null) {
                listWithAds.remove("AD");
            }
        }
        // Insert an "AD" placeholder at the adRemaining-th row counted across the groups
        Iterator<List> it = groupLists.iterator();
        while (it.hasNext()) {
            List list = it.next();
            // Trace with groups of 3 and 4 rows and adRemaining 5: the first group is too short,
            // so adRemaining drops to 2; the second gets "AD" at index 2, its size becomes 5 and
            // adRemaining becomes -3, which stops any further insertion. With fewer than 5 rows in
            // total no ad is placed.
            if (adRemaining > 0 && list.size() >= adRemaining) {
                list.add(adRemaining, "AD");
                listWithAds = list;
                adRemaining -= list.size();
            }
            if (list.size() < adRemaining) {
                adRemaining -= list.size();
            }
        }


        // With nothing to request only the spinner is hidden; otherwise just the codes currently
        // on screen are requested, plus the AOI code when that header row exists.
        if (codes.size() == 0 && aoiStock == null) {
            setLoadingVisibility(false);
        } else {
            List temp = QuoteHelper.sliceVisibleItems(listView4, codes);
            if (aoiStock != null) {
                temp.add("HSIS.AOI");
            }
            new QuoteRequestThread(temp).start();
        }
        if (adEnabled) {
            // Ad creation is posted to the main handler. The module is "Market" when
            // ModuleManager.curMenuId is 80, otherwise "AShares", and only "Market" gets the
            // category and index targeting values.
            mHandler.post(new Runnable() {
                public void run() {
                    String adModule;
                    adModule =  ModuleManager.curMenuId == 80?"Market" :   "AShares";

                    Bundle pb = new Bundle();
                    if ("Market".equals(adModule)) {
                        pb.putString("category", "index");
                        if ("LocalIndex".equals(getIndexType(MarketIndexFragment2.this))) {
                            pb.putString("index", "local");
                        } else if ("ChinaIndex".equals(getIndexType(MarketIndexFragment2.this))) {
                            pb.putString("index", "china");
                        } else if ("GlobalIndex".equals(getIndexType(MarketIndexFragment2.this))) {
                            pb.putString("index", "global");
                        }else if ("MSCIIndex".equals(getIndexType(MarketIndexFragment2.this))) {
                            pb.putString("index", "msci");
                        }
                    }
                    // The old banner is detached from the adapter before it is destroyed, so the
                    // adapter no longer holds it.
                    if (getAdView(MarketIndexFragment2.this) != null) {
                        getAdapter(MarketIndexFragment2.this).setAdView(null);
                        getAdView(MarketIndexFragment2.this).destroy();
                    }
                    // The adapter shows the new banner only after onAdLoaded; a failed load leaves
                    // the slot with no view.
                    setAdView(MarketIndexFragment2.this, AdUtil.createMultiSizeBanner(AdUtil.financeChannel,
                            "stocks", "", adModule, new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Code to be executed when an ad request fails.
                            super.onAdFailedToLoad(loadAdError);
                            getAdapter(MarketIndexFragment2.this).setAdView(null);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            getAdapter(MarketIndexFragment2.this).setAdView(getAdView(MarketIndexFragment2.this));
                        }

                    }, pb));
                }
            });
        }

    }

    /**
     * The type is read back in onCreate and decides which category the fragment loads.
     */
    public static final MarketIndexFragment2 newInstance(String type) {
        MarketIndexFragment2 f = new MarketIndexFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Reads the com_talrotia_txt01 color from the current activity's theme, white if missing,
     * before bindHeader uses it. The header row is added hidden and is shown by updateHeader once
     * an AOI item exists.
     */
    private void initHeader() {
        TypedArray styledAttributes = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_txt01});
        textColor = styledAttributes.getColor(0, Color.WHITE);
        styledAttributes.recycle();
        LayoutInflater inflater = LayoutInflater.from(AppGlobals.currentActivity);
        View header = inflater.inflate(LayoutRes.com_talrotia_market_index_item, null);
        headerHolder = new RowViewHolder();
        bindHeader(headerHolder, header);
        headerHolder.setRootVisible(false);
        listView4.addHeaderView(header);
    }

    /**
     * Copies one quote map onto stock. Only keys present in data change a field, so a partial
     * update keeps earlier values; for keys with a null check, a present null becomes an empty
     * string, and the change value must be a Long.
     */
    private void applyQuoteData(WatchlistItem stock, Map data) {
        if (data.containsKey("40")) {
            stock.setLastPrice(StringUtil.formatNumber(data.get("40"), 2, true));
        }
        if (data.containsKey("36")) {
            stock.setTime(StringUtil.formatPercent(data.get("36"), 2, true));
        }
        if (data.containsKey("92")) {
            stock.setDetail((CountTotals) data.get("92"));
        }

        if (data.containsKey("34")) {
            String highStr = data.get("34") != null ? StringUtil.formatDecimal(data.get("34"), 2, false) : "";
            stock.setHigh(highStr);
        }
        if (data.containsKey("41")) {
            String volStr = data.get("41") != null ? StringUtil.formatDecimal(data.get("41"), 2, false) : "";
            stock.setVolumeText(volStr);
        }
        if (data.containsKey("42")) {
            String amountStr = data.get("42") != null ? StringUtil.formatDecimal(data.get("42"), 2, false) : "";
            stock.setAmount(amountStr);
        }
        if (data.containsKey("37")) {
            String chgStr = data.get("37") != null ? StringUtil.formatByLanguage((Long) data.get("37"), 2) : "";
            stock.setChange(chgStr);
        }
        if (data.containsKey("49")) {
            String chgRateStr = data.get("49") != null ? StringUtil.formatDecimal(data.get("49"), 2, false) : "";
            stock.setChangeRate(chgRateStr);
        }
    }

    @Override
    public void updateQuote(String symbol, PorDataStruct t, Map quoteData) {
    }

    /**
     * The structs are copied and handed to the shared executor, so matching and field updates run
     * off the main thread; the UI learns of them through message 3.
     */
    @Override
    public void _refresh(List structs) {
        IndexDataUpdater updater = new IndexDataUpdater();
        IndexDataUpdater.setItems(updater, structs);
        AppGlobals.executor.execute(updater);
    }

    /**
     * Background job that applies one batch of quote structs to the fragment's WatchlistItem
     * objects.
     */
    class IndexDataUpdater implements Runnable {
        private List items;

        static void setItems(IndexDataUpdater updater, List structs) {
            updater.copyItems(structs);
        }

        private void copyItems(List structs) {
            // A private copy, so the caller can change its list while the job runs.
            items = new ArrayList(structs);
        }

        public void run() {
            final Iterator<DataStruct> iterator = items.iterator();
            while (iterator.hasNext()) {
                final Object data = iterator.next();
                // Only QuoteBatch entries with at least one item are used; every other struct is
                // skipped.
                if (data instanceof QuoteBatch) {
                    final QuoteBatch updateItem = (QuoteBatch) data;
                    if (updateItem.getCount() > 0) {
                        final List itemList = updateItem.getItems();
                        Iterator<QuoteItem> it = itemList.iterator();
                        while (it.hasNext()) {
                            final QuoteItem item = it.next();
                            String code = item.getCode();
                            Map quoteMap = item.getFields();
                            if (!TextUtils.isEmpty(code)) {
                                WatchlistItem stock = null;
                                // Regular codes are found by map key; the AOI item is not in
                                // stocksByCode and is matched by its stored code instead. Codes
                                // matching neither are dropped.
                                if (getStocksByCode(MarketIndexFragment2.this).containsKey(code)) {
                                    stock = (WatchlistItem) getStocksByCode(MarketIndexFragment2.this).get(code);
                                } else if (getAoiStock(MarketIndexFragment2.this) != null && code.equals(getAoiStock(MarketIndexFragment2.this).getPrevClose())) {
                                    stock = getAoiStock(MarketIndexFragment2.this);
                                }
                                if (stock != null) {
                                    setDataUpdated(MarketIndexFragment2.this, true);
                                    applyQuote(MarketIndexFragment2.this, stock, quoteMap);
                                }
                            }

                        }
                    }
                }
            }
            // One redraw per batch: message 3 is sent only when at least one item changed, and the
            // flag is reset for the next batch.
            if (isDataUpdated(MarketIndexFragment2.this)) {
                mHandler.sendEmptyMessage(3);
                setDataUpdated(MarketIndexFragment2.this, false);
            }
        }
    }


    /**
     * Handles main-thread messages: UIREADY sets up the TabbedFragment controls and tip texts for
     * the category, the String[] case writes the update time, 2 redraws, and 3, sent by
     * IndexDataUpdater, also ends loading and pull-to-refresh.
     */
    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case UIREADY:
                // The TabbedFragment controls are static fields, so they are changed only while
                // this fragment is visible.
                if (isVisible) {
                    TabbedFragment.refreshButton.setVisibility(View.GONE);
                    if (TabbedFragment.secondLayout != null)
                        TabbedFragment.secondLayout.setVisibility(View.GONE);
                    if (TabbedFragment.thirdLayout != null)
                        TabbedFragment.thirdLayout.setVisibility(View.GONE);
                    if (TabbedFragment.secondLabel != null)
                        TabbedFragment.secondLabel.setVisibility(View.GONE);
                    if (indexType.equals("LocalIndex")) {
                        updateGlobalPopup(false);
                        timeLayout.setVisibility(View.GONE);
                        TabbedFragment.sortSpinner.setVisibility(AppGlobals.isIndexDelayed() ? View.GONE : View.VISIBLE);
                    } else if (indexType.equals("ChinaIndex")) {
                        updateGlobalPopup(false);
                        timeLayout.setVisibility(View.GONE);
                        if (realtime) {
                            secondTimeText.setVisibility(View.VISIBLE);
                            secondTimeText.setText(AppGlobals.getResString(StringRes2.com_talrotia_tip_market_indexes_china));
                        }
                        TabbedFragment.sortSpinner.setVisibility(View.GONE);
                        if (TabbedFragment.firstLayout != null)
                            TabbedFragment.firstLayout.setVisibility(View.GONE);
                    } else if (indexType.equals("GlobalIndex")) {
                        // Without isFlagO the popup replaces the list; in that case structList
                        // loads no groups for GlobalIndex either.
                        updateGlobalPopup(true);
                        if (AppGlobals.isFlagO()) {
                            timeLayout.setVisibility(View.VISIBLE);
                            timeText.setText(AppGlobals.getResString(StringRes2.com_talrotia_tip_market_indexes_global));
                            secondTimeText.setVisibility(View.VISIBLE);
                            secondTimeText.setText(AppGlobals.getResString(StringRes2.com_talrotia_tip_market_indexes_nasdaq));
                        } else {
                            timeText.setText(AppGlobals.getResString(StringRes2.com_talrotia_tip_market_indexes_global_trade));
                        }
                        TabbedFragment.sortSpinner.setVisibility(View.GONE);
                    } else if (indexType.equals("MSCIIndex")) {
                        updateGlobalPopup(false);
                        TabbedFragment.sortSpinner.setVisibility(View.GONE);
                    }
                    BaseFragment fragment = (BaseFragment) (getParentFragment());
                    if(fragment!=null){
                        if(fragment.refresh != null)
                            fragment.refresh.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    updateHeader();
                }
                break;
            case 7859631:
                if (isVisible) {
                    // msg.obj holds time strings; QuoteHelper.pickMarketCode chooses from them
                    // with "HK" or "SH" by category, and the result follows the tip text.
                    String[] s = (String[]) msg.obj;
                    timeLayout.setVisibility(View.VISIBLE);
                    String tipStr = realtime ? AppGlobals.getResString(StringRes2.com_talrotia_tip_realtime) : AppGlobals.getResString(StringRes2.com_talrotia_tip_dl15);
                    if (indexType.equals("LocalIndex")) {
                        if (!AppGlobals.isFlagO()) {
                            timeText.setText(AppGlobals.getIndexTip() + QuoteHelper.pickMarketCode(s, "HK"));
                        } else
                            timeText.setText(tipStr + QuoteHelper.pickMarketCode(s, "HK"));
                    } else if (indexType.equals("ChinaIndex")) {
                        timeText.setText(tipStr + QuoteHelper.pickMarketCode(s, "SH"));
                    } else if (indexType.equals("MSCIIndex")) {
                        if (!AppGlobals.isFlagO()) {
                            timeText.setText(AppGlobals.getIndexTip() + QuoteHelper.pickMarketCode(s, "HK"));
                        } else
                            timeText.setText(tipStr + QuoteHelper.pickMarketCode(s, "HK"));
                    }
                }
                break;
            case 2:
                adapter.notifyDataSetChanged();
                updateHeader();
                break;
            case 3:
                // Arrives after a quote batch has changed at least one item.
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                adapter.notifyDataSetChanged();
                updateHeader();
                break;
        }
    }

    /**
     * Swaps between the list and the global-index popup; showing the popup also hides the time bar
     * and turns off pulling to refresh.
     */
    private void updateGlobalPopup(boolean isShow) {
        if (isShow && !AppGlobals.isFlagO()) {
            listView4.setVisibility(View.GONE);
            listHeader.setVisibility(View.GONE);
            globalPopupLayout.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.GONE);
            swipe.setPullable(false);
        } else {
            listView4.setVisibility(View.VISIBLE);
            listHeader.setVisibility(View.VISIBLE);
            globalPopupLayout.setVisibility(View.GONE);
        }
    }

    // Shows the AOI entry in the list header row
    private void updateHeader() {
        // Does nothing without an AOI item, so the header stays hidden as initHeader left it.
        // Compound drawables are cleared so the name shows with no icon.
        if (aoiStock != null) {
            headerHolder.setRootVisible(true);
            headerHolder.titleText.setText(aoiStock.getName());
            headerHolder.textCell3.setText(aoiStock.getLastPrice());
            headerHolder.titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * realtime is fixed here for the fragment's life and selects URL keys, the request suffix and
     * tip texts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            indexType = bundle.getString("type");
        }
        realtime = LoginState.isStatusTwo();
    }

    /**
     * inflater and rootView must be set before initViews. Ads need AppsFlyer off and chart mode 2,
     * and code108 is set before the views are built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(LayoutRes.com_talrotia_market_index_main_local, null);
        adEnabled = !AppGlobals.appsFlyerEnabled && LoginState.getChartMode() == 2;

        code108 = new String[]{"index_json2"};
        initViews();
        return createView(rootView);
    }


    /**
     * Rebuilds the groups for the category from MarketDataCache. GlobalIndex has data only with
     * isFlagO; otherwise commodityInfo stays null and every array is empty. Tabs are applied later
     * through the main handler.
     */
    @Override
    public void structList() {
        super.structList();
        resetState();
        structPending = false;
        IndexJsonStruct commodityInfo = null;
        if ("LocalIndex".equals(indexType)) {
            commodityInfo = MarketDataCache.getCommodityInfo(MarketDataCache.marketLocal);
        } else if ("ChinaIndex".equals(indexType)) {
            commodityInfo = MarketDataCache.getCommodityInfo(MarketDataCache.marketChina);
        } else if ("GlobalIndex".equals(indexType)) {
            if (AppGlobals.isFlagO()) {
                commodityInfo = MarketDataCache.getCommodityInfo(MarketDataCache.marketGlobal);
            }
        } else if (indexType.equals("MSCIIndex")) {
            commodityInfo = MarketDataCache.getCommodityInfo(MarketDataCache.marketMsci);
        }
        int length = commodityInfo != null && commodityInfo.getItems() != null ? commodityInfo.getItems().size() : 0;
        String[] groupArray = new String[length];
        if (commodityInfo != null && commodityInfo.getItems() != null) {
            for (int i = 0; i < length; i++) {
                StockInfo top10Struct = (StockInfo) commodityInfo.getItems().get(i);
                List tempList = new ArrayList();
                if (top10Struct.getChildren() != null && top10Struct.getChildren().size() > 0) {
                    for (StockInfo child : (List<StockInfo>) top10Struct.getChildren()) {
                        stockItems.add(child);
                        tempList.add(child.getCode());
                    }
                }
                groupArray[i] = top10Struct.getShortName();
                // The AOI item becomes the header row and its group stays out of groupLists, so
                // groupLists has one entry fewer than groupArray; its children still go into
                // stockItems.
                if ("HSIS.AOI".equals(top10Struct.getCode())) {
                    aoiStock = new WatchlistItem();
                    aoiStock.setPrevClose(top10Struct.getCode());
                    aoiStock.setName(top10Struct.getShortName());
                } else {
                    groupLists.add(tempList);
                }

            }
        }
        if (stockItems == null) {
            stockItems = new ArrayList();
        }
        codes.clear();
        // Without isFlagO, "SZSE." codes leave stockItems, so they get no WatchlistItem and are
        // never requested.
        if (!AppGlobals.isFlagO()) {
            List list = new ArrayList();
            for (StockInfo stockInfo : (List<StockInfo>) stockItems) {
                if (stockInfo.getCode() != null && stockInfo.getCode().startsWith("SZSE.")) {
                    list.add(stockInfo);
                }
            }
            stockItems.removeAll(list);
        }
        if (aoiStock != null)
            codes.add("HSIS.AOI");
        codes.addAll(collectCodes(stockItems));
        if ("ChinaIndex".equals(indexType)) {
            LoginState.isStatusTwo();
        } else if ("GlobalIndex".equals(indexType)) {
            // With isFlagO and account level 0, the global index codes listed in StockDataFiller
            // are removed from the request list, while their items stay in stocksByCode.
            if (AppGlobals.isFlagO() && LoginState.getAccountLevel() == 0) {
                codes.removeAll(Arrays.asList(StockDataFiller.globalIndexCodes));
            }
        }
        // The AOI group is shown in the header, so it gets no tab
        if (aoiStock != null && groupArray.length > 1) {
            // Name 0 is dropped whichever position the AOI item had: [AOI, A, B] becomes [A, B]. A
            // single name is kept as it is.
            String[] dummyArray = groupArray;
            groupArray = new String[dummyArray.length - 1];
            for (int i = 1; i < dummyArray.length; i++) {
                groupArray[i - 1] = dummyArray[i];
            }
        }
        // Copied to an effectively final local for the lambda.
        String[] finalGroupArray = groupArray;
        mHandler.post(() -> applyTabs(finalGroupArray));
    }

    /**
     * Stores the state for onPinnedHeaderChanged; idle sets AppGlobals.debugMode false and calls
     * ChartRefresher.refresh, fling sets it true, and touch scroll leaves it unchanged.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE) {
            AppGlobals.debugMode = false;
            ChartRefresher.refresh();
        } else if (scrollState == SCROLL_STATE_FLING) {
            AppGlobals.debugMode = true;
        }
        super.onScrollStateChanged(view, scrollState);
    }

    /**
     * Clearing the built data sets structPending, so a new view makes the next sendRequest run
     * structList again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resetState();
    }

    /**
     * Logs the screen name for the category when shown. When hidden after layout, it hides the
     * shared sort spinner that UIREADY may have shown for LocalIndex.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                public void run() {
                    if ("LocalIndex".equals(getIndexType(MarketIndexFragment2.this))) {
                        AppGlobals.logScreen("HKStock_Index_Local");
                    } else if ("ChinaIndex".equals(getIndexType(MarketIndexFragment2.this))) {
                        AppGlobals.logScreen("AShare_Index_China");
                    } else if ("GlobalIndex".equals(getIndexType(MarketIndexFragment2.this))) {
                        AppGlobals.logScreen("HKStock_Index_Global");
                    } else if ("MSCIIndex".equals(getIndexType(MarketIndexFragment2.this))) {
                        AppGlobals.logScreen("HKStock_Index_MSCI");
                    }
                }
            });
        } else {
            if (hadInitializeLayout) {
                TabbedFragment.sortSpinner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static accessors through which IndexDataUpdater and the anonymous ad and handler callbacks
     * read and write this fragment's private fields.
     */
    static AdManagerAdView getAdView(MarketIndexFragment2 adapter) {
        return adapter.adView;
    }

    static WatchlistItem getAoiStock(MarketIndexFragment2 adapter) {
        return adapter.aoiStock;
    }

    static HashMap getStocksByCode(MarketIndexFragment2 adapter) {
        return adapter.stocksByCode;
    }

    static boolean isDataUpdated(MarketIndexFragment2 adapter) {
        return adapter.hasNewData;
    }

    static PinnedHeaderListView getPinnedListView(MarketIndexFragment2 adapter) {
        return adapter.listView4;
    }

    static MarketIndexAdapter2 getAdapter(MarketIndexFragment2 adapter) {
        return adapter.adapter;
    }

    static String getIndexType(MarketIndexFragment2 adapter) {
        return adapter.indexType;
    }

    static void setAdView(MarketIndexFragment2 adapter, AdManagerAdView adView) {
        adapter.adView = adView;
    }

    static void setDataUpdated(MarketIndexFragment2 adapter, boolean hasUpdate) {
        adapter.hasNewData = hasUpdate;
    }

    static void setSelectedTab(MarketIndexFragment2 adapter, int selectedIndex) {
        adapter.selectedTab = selectedIndex;
    }

    static void applyQuote(MarketIndexFragment2 adapter, WatchlistItem stock, Map data) {
        adapter.applyQuoteData(stock, data);
    }
}
