/*
 * Shows a sorted stock list for one industry picked from a spinner, in one of two markets chosen
 * by the "type" argument (0, or any other value). onCreate fixes the market id, market code and
 * request URLs for that market, and structList fills parallel lists of industry codes and display
 * names from MarketDataCache. sendRequest picks the list URL and posts the refresh message.
 * Handling that message rebuilds the spinner, applies any pending jump, loads the quote bar
 * content and asks for the sorted list. A comma-separated code list then arrives as message
 * 8575494, which resets the rows and starts quote requests for them.
 */
package app.industry;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.StockListAdapter;
import app.market.StockDataFiller;
import app.marketdata.MarketDataCache;
import app.model.CountTotals;
import app.quote.parse.TurnoverParser;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.QuoteADUIBar;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.android.volley.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The handler drives all screen updates through _refreshUI. Fields inherited from the base class,
 * such as codes, resultMap, listView and swipe, are shared with it.
 */
public class IndustryOverviewFragment extends com.talrotia.library.mq.basefragments.SortableFragment {
    private AdManagerAdView adView;
    private QuoteADUIBar quoteBar;
    private int type;
    /**
     * Message code handled in _refreshUI to rebuild the spinner and request data. requestRefresh
     * sends it.
     */
    private final int refreshWhat = 100056;
    private CustomSpinner spinner;
    private StockListAdapter adapter;

    /**
     * Parallel to names: the entry at index i of names is the display name of the code at index i
     * here. Both lists are filled together in structList.
     */
    private List industryCodes = new ArrayList();
    private List names = new ArrayList();

    /**
     * Spinner position of selectedCode. setSelectedCode can leave it at -1 for a code not in
     * industryCodes, so readers clamp it before use.
     */
    private int selectedIndex = 0;
    private String selectedCode;
    private String marketCode;
    private String marketId;
    private String sortUrl;

    /**
     * Passed to requestSortedList as its interval argument.
     */
    private int refreshInterval = 2000;

    private View rootView;

    /**
     * Set in onCreateView and read by sendRequest to decide whether a banner is built.
     */
    private boolean adEnabled;
    private CountTotals quoteData;


    /**
     * Applies a jump request left in QuoteHelper's static fields by another screen. The pending
     * flag is cleared first, so a jump is used at most once. It returns true only when the jump
     * code is among industryCodes; that return comes before the sort block, so a jump sort is
     * applied only when the code was not found, and only when both field and order are non-blank.
     * Example: industryCodes ["A","B"] and jumpCode "B" set selectedIndex to 1 and return true.
     */
    private boolean consumePendingSelection() {
        if (QuoteHelper.pendingJump) {
            QuoteHelper.pendingJump = false;
            for (int i = 0; i < industryCodes.size(); i++) {
                if (((String) industryCodes.get(i)).equals(QuoteHelper.jumpCode)) {
                    selectedCode = QuoteHelper.jumpCode;
                    selectedIndex = i;
                    return true;
                }
            }
            if (!StringUtil.isBlank(QuoteHelper.jumpSortField) && !StringUtil.isBlank(QuoteHelper.jumpSortOrder)) {
                setDefaultSort(QuoteHelper.jumpSortField, QuoteHelper.jumpSortOrder);
                QuoteHelper.jumpSortField = null;
                QuoteHelper.jumpSortOrder = null;
            }
        }
        return false;
    }

    /**
     * Each call starts a new thread. QuoteHelper picks the codes from the list view's visible
     * rows, with 50 as its size argument.
     */
    private void requestQuotes() {
        new com.talrotia.library.mq.basefragments.QuoteListFragment.QuoteRequestThread(QuoteHelper.sliceVisibleItems(this.listView, this.codes, 50)).start();
    }

    /**
     * The type goes into the arguments bundle, not a field, so onCreate can read it back when the
     * fragment is recreated.
     */
    public static IndustryOverviewFragment newInstance(int type) {
        IndustryOverviewFragment fragment = new IndustryOverviewFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Needs rootView to be inflated already. The adapter is built on the shared codes and
     * resultMap, so later changes to codes reach it through setItems.
     */
    private void initViews() {
        swipe = rootView.findViewById(ViewIds.refresh_layout);
        // Pull-to-refresh marks isRefreshing, so that message 2 later ends the swipe animation.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                IndustryOverviewFragment.this.isRefreshing = true;
                IndustryOverviewFragment.this.performRequest();
                MainHelper.delayRequestFullAd("");
            }
        });
        listView = rootView.findViewById(ViewIds.list);
        adapter = new StockListAdapter(codes, resultMap, bitmapCache);
        listView.setAdapter(adapter);
        listView.setSwipe(swipe);
        listView.setOnScrollListener(this);
        this.sortViewIds = new int[] {ViewIds.code, ViewIds.name, ViewIds.nominal, ViewIds.change, ViewIds.changePer};

        sortNames = new String[] {"1", "2", "34", "40", "36", "37", "38", "43"};

        initSortViews(rootView);
        spinner = rootView.findViewById(ViewIds.spinner);
        spinner.setBaseDropDownMenu(false);
        spinner.setPopupWidth(AppJumpUtil.screenValue);
        spinner.setListViewPadding2(CustomSpinner.listPadding, CustomSpinner.listPadding, CustomSpinner.listPadding, CustomSpinner.listPadding);
        // The clicked position indexes industryCodes directly. That is valid because names, which
        // fill the spinner, line up with industryCodes. After the new request the list scrolls
        // back to the top.
        spinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            public void onItemClick(int position) {
                IndustryOverviewFragment.this.selectedIndex = position;
                IndustryOverviewFragment.this.setSelectedCode((String) IndustryOverviewFragment.this.industryCodes.get(position));
                IndustryOverviewFragment.this.performRequest();
                IndustryOverviewFragment.this.listView.setSelection(0);
                MainHelper.delayRequestFullAd("");
            }
        });
        quoteBar = rootView.findViewById(ViewIds.bar_ll);

    }

    /**
     * Goes through the handler, so the spinner rebuild and the requests run in _refreshUI instead
     * of inside the caller.
     */
    public void requestRefresh() {
        this.mHandler.sendEmptyMessage(this.refreshWhat);
    }

    /**
     * An empty or null code falls back to the first industry, when there is one. For an unknown
     * code, indexOf gives -1, and callers clamp that before selecting in the spinner.
     */
    public void setSelectedCode(String code) {
        selectedCode = code;
        if (TextUtils.isEmpty(code)) {
            selectedIndex = 0;
            if (industryCodes.size() > 0) {
                selectedCode = (String) industryCodes.get(0);
            }
        } else {
            selectedIndex = industryCodes.indexOf(selectedCode);
        }
    }


    /**
     * Handler dispatch. 2 ends loading, 100056 rebuilds the spinner and requests data, UIREADY sets
     * up the shared tab header, 7859631 sets the time label, and 8575494 receives the
     * comma-separated code list.
     */
    public void _refreshUI(Message msg) {
        // Message 2 ends loading and any pull refresh. UIREADY sets up the shared tab header and
        // sort arrows, 7859631 sets the time label, and 8575494 receives the code list.
        switch (msg.what) {
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                adapter.setItems(codes);
                break;
            // The spinner is rebuilt from names on every refresh. consumePendingSelection runs
            // before setSelectedCode so that a jump code replaces the current one. setSelectedCode
            // then recomputes the index, or falls back to the first code when selectedCode is
            // empty.
            case refreshWhat:
                String[] spinnerNames = new String[names.size()];
                CustomSpinner.StringSpinnerAdapter spinnerAdapter = new CustomSpinner.StringSpinnerAdapter((String[])names.toArray(spinnerNames));
                spinner.setAdapter(spinnerAdapter);
                consumePendingSelection();
                setSelectedCode(selectedCode);
                quoteBar.setCode(selectedCode);
                Response.Listener<List<String>> contentListener = new Response.Listener<List<String>>() {
                    @Override
                    public void onResponse(List<String> data) {
                        // Rows 2 and 3 are read, so fewer than four rows leaves the bar untouched.
                        if (data.size() > 3) {
                            // row 2 holds the field ids, row 3 their values; field 160 feeds the quote bar
                            String[] ids = data.get(2).split(",");
                            // A parse failure, or a value row shorter than the id row, is caught
                            // and printed. The quote bar keeps whatever it showed before.
                            try {
                                String[] dataStrs = StringUtil.splitCsv(data.get(3));
                                for(int k=0;k<ids.length;k++){
                                    if ("160".equals(ids[k]) && !TextUtils.isEmpty(dataStrs[k])) {
                                        quoteBar.setVisibility(View.VISIBLE);
                                        quoteData = (CountTotals) TurnoverParser.getInstance().parseItem(dataStrs[k]);
                                        quoteBar.setData(quoteData);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };

                // Type 0 uses contentKey and any other type uses contentDlKey, the same pairing
                // that onCreate uses for sortUrl.
                String url = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_adui_url, type == 0 ? RequestCommand.contentKey : RequestCommand.contentDlKey);
                String params = "code=" + selectedCode;
                RequestCommand.requestWithData(contentListener, null, url, params);

                // Turns the -1 that setSelectedCode gives for an unknown code into the first
                // spinner item.
                int currentSelection = selectedIndex >= 0 ? selectedIndex : 0;
                spinner.setSelection(currentSelection);

                // Sent after the bar content request, with the selected industry and the current
                // sort field and order.
                RequestCommand.requestSortedList(this.mHandler, this.sortUrl, this.marketId, this.selectedCode, this.currentField, this.currentOrder, 0,
                        this.refreshInterval, "", "");
                break;
            // Shows the shared header views kept in TabbedFragment's static fields.
            case UIREADY:
                TabbedFragment.firstLayout.setVisibility(View.VISIBLE);
                TabbedFragment.secondLayout.setVisibility(View.VISIBLE);
                TabbedFragment.refreshButton.setVisibility(View.VISIBLE);
                TabbedFragment.sortSpinner.setVisibility(View.VISIBLE);
                TabbedFragment.firstLabel.setVisibility(View.VISIBLE);
                resetArrows();

                // The old sort id is kept so updateArrows can change both the old arrow and the
                // new one. A field missing from viewIdByField falls back to id 0.
                this.previousSortIndex = this.currentSortId;
                if (this.viewIdByField.get(this.currentField) != null) {
                    this.currentSortId = (Integer) this.viewIdByField.get(this.currentField);
                } else {
                    this.currentSortId = 0;
                }
                updateArrows(this.currentSortId, this.previousSortIndex);
                this.sortPopup.setSortFieldOrder(this.currentField, this.currentOrder);
                TabbedFragment.secondLayout.setVisibility(View.VISIBLE);
                // Type 0 hides the third layout and type 1 shows it. Other values leave it and the
                // price label as they were.
                switch (this.type) {
                case 0:
                    TabbedFragment.thirdLayout.setVisibility(View.GONE);
                    TabbedFragment.priceLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_sh));
                    break;
                case 1:
                    TabbedFragment.thirdLayout.setVisibility(View.VISIBLE);
                    TabbedFragment.priceLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_sz));
                    break;
                }
                BaseFragment parentFragment = (BaseFragment)getParentFragment();
                if (parentFragment != null) {
                    parentFragment.refresh.setVisibility(View.VISIBLE);
                }
                break;
            // msg.obj must be a String[]. QuoteHelper picks the entry for this fragment's market
            // code and appends it to the realtime or delayed tip.
            case 7859631:
                String tip = type == 0 ? AppJumpUtil.getResString(StringRes2.com_talrotia_tip_realtime) : AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15);
                String[] times = (String[]) msg.obj;
                TabbedFragment.firstLabel.setText(tip + QuoteHelper.pickMarketCode(times, marketCode));
                break;
            // The rows are replaced, not merged. An empty list only hides the loading view,
            // because no quote request follows. Otherwise resultMap is initialised before
            // requestQuotes is posted, so the request runs after this message has finished.
            case 8575494:
                String codeList = (String) msg.obj;
                codes.clear();
                codes.addAll(QuoteHelper.splitToList(codeList, ","));
                adapter.setItems(codes);
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                } else {
                    initResultMap(codes);
                    mHandler.post(() -> requestQuotes());
                }
                break;
        }


    }

    /**
     * Type 0 gives market SH, id "15", code108 {"78"} and contentKey URLs. Any other type gives
     * SZ, "17", {"79"} and contentDlKey URLs. Without arguments these fields keep their defaults.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            this.type = b.getInt("type");
            if (this.type == 0) {
                this.marketCode = "SH";
                requestSuffix = "&type=csistock" + RequestCommand.groupIdParam + "=rt" ;
                marketId = "15";
                code108 = new String[] {"78"};
                sortUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentKey);
            } else {
                this.marketCode = "SZ";
                requestSuffix = "&type=szstock" + RequestCommand.groupIdParam + "=dl";
                marketId = "17";
                code108 = new String[] {"79"};
                sortUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentDlKey);
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_market_industryoverview, null);
        // Ads are on only when the flag checked here is false and the chart mode is 2.
        this.adEnabled = !AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2;
        initViews();
        return createView(rootView);
    }

    /**
     * The banner is destroyed and dropped before the base class tears down.
     */
    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
            this.adView = null;
        }
        super.onDestroy();
    }

    /**
     * With ads on, a posted runnable detaches and destroys any earlier banner before making a new
     * one. The adapter gets the banner only after it loads and loses it on failure. Then
     * requestCode is chosen: page index 0 takes the unexpanded URL and any other page takes the
     * full one, keyed by market type, and a refresh is queued.
     */
    public void sendRequest() {
        if (this.adEnabled) {
            this.mHandler.post(new Runnable() {
                public void run() {
                    if (IndustryOverviewFragment.this.adView != null) {
                        IndustryOverviewFragment.this.adapter.setAdView(null);
                        IndustryOverviewFragment.this.adView.destroy();
                    }
                    IndustryOverviewFragment.this.adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "", "Ashares", new AdListener() {
                        public void onAdFailedToLoad(LoadAdError error) {
                            super.onAdFailedToLoad(error);
                            IndustryOverviewFragment.this.adapter.setAdView(null);
                        }

                        public void onAdLoaded() {
                            super.onAdLoaded();
                            IndustryOverviewFragment.this.adapter.setAdView(IndustryOverviewFragment.this.adView);
                        }
                    });
                }
            });
        }
        if (type == 0) {
            if (StockDataFiller.pageIndex == 0) {
                requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_stock_unexpand_url, RequestCommand.contentKey);
            } else {
                requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_stock_url, RequestCommand.contentKey);
            }
        } else {
            if (StockDataFiller.pageIndex == 0) {
                requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_stock_unexpand_url, RequestCommand.contentDlKey);
            } else {
                requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_stock_url, RequestCommand.contentDlKey);
            }
        }
        requestRefresh();
    }

    /**
     * When the page becomes visible, a pending jump to a known code selects it in the spinner
     * straight away. The screen name is then logged through the handler; types other than 0 and 1
     * log nothing.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if ((isVisibleToUser) && consumePendingSelection()) {
            spinner.setSelection(selectedIndex);
        }
        if (isVisibleToUser) {
            this.mHandler.post(new Runnable() {
                public void run() {
                    switch (type) {
                        case 0:
                            AppJumpUtil.logScreen("AShare_Industry_SH");
                            break;
                        case 1:
                            AppJumpUtil.logScreen("AShare_Industry_SZ");
                    }

                }
            });
        }
    }

    /**
     * Both lists are cleared first, so calling this again rebuilds them without duplicates. Type 0
     * reads list type 1 and type 1 reads list type 2; any other type leaves them empty. Names use
     * the language in SettingHelper.globalLan.
     */
    public void structList() {
        super.structList();
        industryCodes.clear();
        names.clear();
        switch (this.type) {
            case 0:
                industryCodes.addAll(MarketDataCache.getListByType(1));
                for(String code : (List<String>) industryCodes){
                     names.add(MarketDataCache.getValueByType(1, code, (SettingHelper.globalLan)));
                }
                break;
            case 1:
                industryCodes.addAll(MarketDataCache.getListByType(2));
                for(String code : (List<String>) industryCodes){
                    names.add(MarketDataCache.getValueByType(2, code, (SettingHelper.globalLan)));
                }
                break;

        }

    }

    /**
     * Quote fill-in is delegated, so this list formats rows the same way as the helper's other
     * callers.
     */
    @Override
    public void updateQuote(String code, PorDataStruct quoteStruct, Map fields) {
        EventQuoteHelper.fillAShareQuote(code, quoteStruct, fields);
    }
}
