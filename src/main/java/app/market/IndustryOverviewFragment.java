/*
 * Shows the stocks of one industry, with a spinner to switch industries, a turnover bar above the
 * list and an optional banner ad inside it. onCreateView builds the views. structList fills
 * industryNames and the spinner labels and settles on the current code. sendRequest runs
 * requestData, which fetches the bar data and a sorted list for code. A comma-separated code list
 * arriving as message 8575494 is stored in codes, resets resultMap and triggers quotes for the
 * visible rows only; updateQuote then fills each row. A pending jump in QuoteHelper can preset the
 * industry and sort, and the static currentInstance points at this fragment while its view exists.
 */
package app.market;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.QuoteADUIBar;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteListFragment;
import com.talrotia.library.mq.basefragments.SortableFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.android.volley.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.adapters.WatchlistAdapter2;
import app.marketdata.MarketDataCache;
import app.model.CountTotals;
import app.quote.parse.TurnoverParser;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class IndustryOverviewFragment extends SortableFragment {
    private View view;
    private CustomSpinner spinner;
    /**
     * Display labels built in structList in the same order as industryNames, so a spinner position
     * indexes both lists.
     */
    private List spinnerItems = new ArrayList();
    private String[] spinnerItemsArray;
    private List industryNames = new ArrayList();
    private String sortUrl;
    private QuoteADUIBar quoteBar;//报价广告界面
    public static IndustryOverviewFragment currentInstance;
    private WatchlistAdapter2 adapter;
    /**
     * Maximum number of rows asked for in one sorted-list request, starting at offset 0.
     */
    private int requestlimit = 2000;
    private AdManagerAdView adView;
    private boolean showAd;
    /**
     * Spinner position of code inside industryNames; 0 when code is not found.
     */
    private int selectedIndex;
    private String code;
    private CountTotals stock;

    /**
     * Consumes a one-shot jump from QuoteHelper. The flag is cleared first so the jump applies
     * once, and code takes jumpCode even when no industry matches. On a match it sets
     * selectedIndex and returns true without touching the sort. Only when nothing matches, and
     * both jump sort values are non-blank, are they applied as the default sort and cleared.
     * Example: names [A, B, C] with jumpCode B gives selectedIndex 1 and true; jumpCode Z gives
     * false and code Z.
     */
    private boolean applyPendingSelection() {
        if (!QuoteHelper.pendingJump) {
            return false;
        }
        QuoteHelper.pendingJump = false;
        code = QuoteHelper.jumpCode;
        for (int i = 0; i < industryNames.size(); i++) {
            if (industryNames.get(i).equals(code)) {
                selectedIndex = i;
                return true;
            }
        }
        if (!StringUtil.isBlank(QuoteHelper.jumpSortField) && !StringUtil.isBlank(QuoteHelper.jumpSortOrder)) {
            setDefaultSort(QuoteHelper.jumpSortField, QuoteHelper.jumpSortOrder);
            QuoteHelper.jumpSortField = null;
            QuoteHelper.jumpSortOrder = null;
        }
        return false;
    }

    /**
     * Quotes are requested on a background thread only for the slice of codes that
     * sliceVisibleItems picks for listView's visible rows, not for the whole list.
     */
    private void requestCodes() {
        new QuoteListFragment.QuoteRequestThread(QuoteHelper.sliceVisibleItems(listView, codes)).start();
    }

    private void initViews() {
        // requestSuffix, sortViewIds and sortNames are set before initSortViews, which runs next
        // and may read them to build the sort header.
        requestSuffix = RequestCommand.groupIdParam + "=dl";
        sortViewIds = new int[]{ViewIds.code, ViewIds.name, ViewIds.nominal, ViewIds.change, ViewIds.changePer};
        sortNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};

        initSortViews(view);
        // Built once here and reused by every requestData call as the sorted-list endpoint.
        sortUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentDlKey);

        // view
        swipe = (PullToRefreshLayout) view.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // isRefreshing tells case 2 of _refreshUI to end the pull-to-refresh animation
                // once data arrives.
                isRefreshing = true;
                performRequest();
                MainHelper.delayRequestFullAd("");
            }
        });

        listView = (MyListViewItemNoMove) view.findViewById(ViewIds.list);

        // The adapter works on the base fragment's codes, resultMap and bitmapCache, so refills of
        // those lists show after setItems.
        adapter = new WatchlistAdapter2(codes, resultMap, bitmapCache);
        listView.setAdapter(adapter);
        listView.setSwipe(swipe);
        listView.setOnScrollListener(this);

        spinner = (CustomSpinner) view.findViewById(ViewIds.spinner);
        spinner.setBaseDropDownMenu(false);
        spinner.setPopupWidth(AppJumpUtil.screenValue);
        spinner.setListViewPadding2(CustomSpinner.listPadding, CustomSpinner.listPadding, CustomSpinner.listPadding, CustomSpinner.listPadding);
        spinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {

            @Override
            public void onItemClick(int position) {
                // position indexes industryNames because structList builds spinnerItems in the
                // same order; the list is scrolled back to its first row for the new industry.
                IndustryOverviewFragment.this.selectedIndex = position;
                IndustryOverviewFragment.this.code = (String) IndustryOverviewFragment.this.industryNames.get(position);
                IndustryOverviewFragment.this.performRequest();
                IndustryOverviewFragment.this.listView.setSelection(0);
                MainHelper.delayRequestFullAd("");
            }
        });

        quoteBar = (QuoteADUIBar) view.findViewById(ViewIds.bar_ll);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(LayoutRes.com_talrotia_market_industryoverview, container, false);
        // Decided once per view creation; sendRequest reads it to decide whether to build a
        // banner.
        showAd = !AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2;
        code108 = new String[]{"77"};

        //set view
        initViews();
        // Published only after initViews, so callers of setIndustryCode find the spinner and list
        // already built.
        currentInstance = this;
        return this.createView(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static reference only if it still points here, so a newer instance that
        // already registered stays reachable.
        if (currentInstance == this) {
            currentInstance = null;
        }
    }

    /**
     * structList then rebuilds the spinner and picks the index whose name equals this code.
     */
    public void setIndustryCode(String code) {
        this.code = code;
        this.structList();
    }

    public void requestData() {
        // With no industry chosen nothing is requested, and the loading indicator is hidden so it
        // does not stay on.
        if (TextUtils.isEmpty(code)) {
            setLoadingVisibility(false);
            return;
        }
        // The bar update goes through mHandler instead of being called directly from this method.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                quoteBar.setCode(code);
            }
        });
        RequestCommand.requestWithData(new Response.Listener<List<String>>() {

            @Override
            public void onResponse(List<String> response) {
                // Element 2 holds comma-separated field ids and element 3 holds CSV values in the
                // same positions. Example: fields "150,160" with data "x,y" matches "160" at index
                // 1 and parses y into the bar.
                if (response.size() > 3) {
                    String field = response.get(2);
                    String data = response.get(3);

                    String[] fields = field.split(",");
                    try {
                        String[] datas = StringUtil.splitCsv(data);
                        for (int i = 0; i < fields.length; i++) {
                            if ("160".equals(fields[i])) {
                                if (!TextUtils.isEmpty(datas[i])) {
                                    quoteBar.setVisibility(View.VISIBLE);
                                    stock = (CountTotals) TurnoverParser.getInstance().parseItem(datas[i]);
                                    quoteBar.setData(stock);
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null, AppJumpUtil.getResString(StringRes2.com_talrotia_quote_adui_url, RequestCommand.contentDlKey), "code=" + code);

        // StockDataFiller.pageIndex 0 picks the unexpanded quote URL; any other value picks the
        // full one.
        if (StockDataFiller.pageIndex == 0) {
            requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_market_hkstock_unexpand_url, RequestCommand.contentDlKey);
        } else {
            requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_market_hkstock_url, RequestCommand.contentDlKey);
        }
        // Asks for up to requestlimit rows, sorted by currentField and currentOrder, with results
        // delivered to mHandler.
        RequestCommand.requestSortedList(mHandler, sortUrl, "2", code, currentField, currentOrder, 0, requestlimit, "", "");
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Shows the header label: a tip string followed by the market code that pickMarketCode
            // selects for "HK" from the array in msg.obj.
            case 7859631:
                TabbedFragment.firstLayout.setVisibility(View.VISIBLE);
                String lbl = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15);
                String[] country = (String[]) msg.obj;
                TabbedFragment.firstLabel.setText(lbl + QuoteHelper.pickMarketCode(country, "HK"));
                break;
            case 2:
                // Marks loading as done, stops a pull-to-refresh started in onRefresh, and rebinds
                // the adapter to codes.
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                adapter.setItems(codes);
                break;
            case UIREADY:
                TabbedFragment.refreshButton.setVisibility(View.VISIBLE);
                TabbedFragment.sortSpinner.setVisibility(View.VISIBLE);
                // Arrows are reset, then the header sort column is looked up from currentField; a
                // field with no header view falls back to column 0. The previous column is passed
                // so updateArrows can change both, and the sort popup is synced to the same field
                // and order.
                this.resetArrows();
                previousSortIndex = currentSortId;
                if (viewIdByField.get(currentField) != null) {
                    currentSortId = (Integer) viewIdByField.get(currentField);
                } else {
                    currentSortId = 0;
                }
                updateArrows(this.currentSortId, previousSortIndex);
                this.sortPopup.setSortFieldOrder(this.currentField, this.currentOrder);
                break;
            case 8575494:
                String response = (String) msg.obj;
                codes.clear();
                codes.addAll(QuoteHelper.splitToList(response, ","));
                adapter.setItems(codes);
                // An empty list requests no quotes, so only the loading indicator is cleared here.
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                } else {
                    initResultMap(codes);
                    // Posted so the quote request runs on a later pass of the handler queue, not
                    // inside this message.
                    mHandler.post(() -> requestCodes());
                }
                break;
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            AppJumpUtil.logScreen("HKStock_Industry");
            // Only a matching jump moves the spinner; an unmatched jump changes code and possibly
            // the default sort.
            if (applyPendingSelection()) {
                spinner.setSelection(selectedIndex);
            }


        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void sendRequest() {
        requestData();
        if (showAd) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The previous banner is detached from the adapter and destroyed before a new
                    // one is built, so adView only ever holds the latest banner.
                    if (adView != null) {
                        adapter.setAdView(null);
                        adView.destroy();
                    }
                    // A one-element array lets the listener reach the banner returned by the same
                    // call, which a local being initialised could not do.
                    final AdManagerAdView[] banner = new AdManagerAdView[1];
                    banner[0] = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "", "Market", new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            adapter.setAdView(null);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // The banner reaches the list only after it loads; a failed load
                            // removes any banner slot from the adapter.
                            adapter.setAdView(banner[0]);
                        }
                    });
                    adView = banner[0];

                }
            });
        }

    }

    @Override
    public void updateQuote(String code, PorDataStruct porStruct, Map dataMap) {
        // Fills the common quote fields first, then the PE and yield columns for the same code.
        StockDataFiller.fillQuoteData(code, porStruct, dataMap);
        StockDataFiller.fillPeYield(code, porStruct, dataMap);
    }

    @Override
    public void structList() {
        super.structList();
        StockDataFiller.fillSortedCodes(industryNames, 0);
        spinnerItems.clear();
        // selectedIndex starts at 0 and moves to the entry equal to code; a pending jump may then
        // override both.
        selectedIndex = 0;
        for (int i = 0; i < industryNames.size(); i++) {
            String key = (String) industryNames.get(i);
            spinnerItems.add(MarketDataCache.getValueByType(0, key, SettingHelper.globalLan));
            if (key.equals(code)) {
                selectedIndex = i;
            }
        }
        applyPendingSelection();

        // When the index is still 0, from no match or a match at the first entry, code becomes the
        // first industry if the list is not empty. Example: names [A, B] with code Z gives
        // selectedIndex 0 and code A.
        if (selectedIndex == 0) {
            if (industryNames.size() > selectedIndex)
                code = (String) industryNames.get(selectedIndex);
        }
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // The spinner adapter is rebuilt on the handler from the current labels, using an
                // exactly sized array, and then set to selectedIndex.
                spinnerItemsArray = new String[spinnerItems.size()];
                spinner.setAdapter(new CustomSpinner.StringSpinnerAdapter((String[]) spinnerItems.toArray(spinnerItemsArray)));
                spinner.setSelection(selectedIndex);
            }
        });

    }
}
