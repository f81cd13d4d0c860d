/*
 * Shows one tab of market indexes as a quote list, picked by the type argument ("ChinaIndex",
 * "GlobalIndex" or "MSCIIndex"). structList fills the fragment's codes and the stockMap from
 * MarketDataCache. sendRequest asks for quotes for the visible slice of those codes and may build
 * an ad banner. _refresh hands each response to a QuoteUpdater on AppGlobals.executor, which
 * writes formatted values into the WatchlistItem objects the adapter also holds and then sends
 * message 3 so _refreshUI rebinds the list through mHandler. On UIREADY, _refreshUI also sets up
 * the static TabbedFragment controls and the time tips for the type.
 */
package app.market;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.MarketIndexAdapter;
import quote.QuoteBatch;
import quote.QuoteItem;
import app.marketdata.MarketDataCache;
import app.model.CountTotals;
import quote.fields.WatchlistItem;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.symbol.StockInfo;

public class MarketIndexFragment extends QuoteListFragment {
    private View listHeader;
    private String type;
    /**
     * Maps each index code to the WatchlistItem the list shows; the same map object is handed to
     * MarketIndexAdapter, so filling an item here changes what the adapter draws. collectCodes
     * adds entries or replaces them with fresh items.
     */
    private HashMap<String, WatchlistItem> stockMap = new HashMap();
    /**
     * Index entries for the current type; it starts empty and keeps its last contents when
     * structList matches no branch, as for GlobalIndex without real-time access.
     */
    List<StockInfo> dataList = new ArrayList();
    private LinearLayout timeLayout;
    private TransTextView timeText;
    private View popupLayout;
    private View popupText;
    private MarketIndexAdapter adapter;
    private TransTextView timeText2;
    /**
     * Set by QuoteUpdater when any incoming item matched stockMap and reset once message 3 is
     * sent, so a batch with no matching codes causes no redraw.
     */
    private boolean updated = false;
    /**
     * Captured once from LoginState in onCreate and used for request keys and tip texts, while
     * other checks query AppGlobals.isRealTime() each time, so the two flags can differ.
     */
    private boolean realtime;
    /**
     * Set in onCreateView; true only when appsFlyer is disabled and chart mode is 2, and then
     * every sendRequest rebuilds the banner.
     */
    private boolean showAdBanner;
    private AdManagerAdView adView;
    /**
     * Applies one quote response off the main thread, working on its own copy of the list;
     * copyData must be called before run.
     */
    class QuoteUpdater implements Runnable {
        private List dataList;
        private void copyData(List list) {
            dataList = new ArrayList(list);
        }
        @Override
        public void run() {
            // Only QuoteBatch entries holding at least one item are read; other DataStruct kinds
            // are skipped.
            for (DataStruct item : (List<DataStruct>) dataList) {
                if (item instanceof QuoteBatch) {
                    QuoteBatch quoteBatch = (QuoteBatch) item;
                    if (quoteBatch.getCount() > 0) {
                        List<QuoteItem> list = quoteBatch.getItems();
                        for (QuoteItem quoteItem : list) {
                            String code = quoteItem.getCode();
                            Map fields = quoteItem.getFields();
                            // Quotes for codes that collectCodes never put in stockMap are
                            // ignored.
                            if (!TextUtils.isEmpty(code) && stockMap.containsKey(code)) {
                                updated = true;
                                WatchlistItem watchlistItem = stockMap.get(code);
                                fillQuote(watchlistItem, fields);
                            }
                        }
                    }
                }
            }

            // The redraw goes through message 3 in _refreshUI because this runs on an executor
            // thread.
            if (updated) {
                mHandler.sendEmptyMessage(3);
                updated = false;
            }
        }

    }

    /**
     * Turns index entries into the list of codes to request, creating a fresh WatchlistItem named
     * by the short name for each one in stockMap; null or blank codes are skipped. Example:
     * entries with codes A, blank and B give [A, B].
     */
    private List collectCodes(List<StockInfo> stockInfos) {
        List<String> codes = new ArrayList<>();
        if (stockInfos != null && stockInfos.size() > 0) {
            for (StockInfo stockInfo : stockInfos) {
                String code = stockInfo.getCode();
                // Compares against the fragment's codes field, not the local list. structList
                // clears that field first, so within one call a duplicate inside stockInfos can
                // still be added twice.
                if (code != null && !code.trim().equals("") && !this.codes.contains(code)) {
                    WatchlistItem quoteBean = new WatchlistItem();
                    quoteBean.setPrevClose(code);
                    quoteBean.setName(stockInfo.getShortName());
                    codes.add(code);
                    stockMap.put(code, quoteBean);
                }
            }
        }
        return codes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // type must arrive through newInstance; without arguments it stays null and the later
        // type.equals calls throw.
        Bundle args = getArguments();
        if (args != null) {
            type = args.getString("type");
        }
        realtime = LoginState.isRealtime();
    }

    private void initViews(View marketMain) {
        timeLayout = marketMain.findViewById(ViewIds.time_ll);
        timeText = marketMain.findViewById(ViewIds.time);
        timeText2 = marketMain.findViewById(ViewIds.time2);
        // The tips view is hidden for real-time users and shown otherwise, decided once when the
        // views are built.
        marketMain.findViewById(ViewIds.tips_hkex).setVisibility(AppGlobals.isRealTime() ? View.GONE : View.VISIBLE);
        listView = marketMain.findViewById(ViewIds.list);
        // The adapter shares stockMap, which fillQuote later mutates in place.
        adapter = new MarketIndexAdapter(type, bitmapCache, stockMap);
        listView.setAdapter(adapter);
        swipe = marketMain.findViewById(ViewIds.refresh_layout);
        // Pulling marks isRefreshing so message 3 can end the animation, issues a new request, and
        // asks a MarketFragment parent to reload its menu ad.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
                if (getParentFragment() instanceof MarketFragment) {
                    ((MarketFragment) getParentFragment()).requestMenuAd(0);
                }
            }
        });
        listView.setSwipe(swipe);
        listView.setOnScrollListener(this);
        listHeader = marketMain.findViewById(ViewIds.list_header);
        popupLayout = marketMain.findViewById(ViewIds.global_popup_layout);
        popupText = marketMain.findViewById(ViewIds.global_popup_textview);
        // Tapping the popup asks for confirmation before opening the global index link with
        // ACTION_VIEW; Cancel only closes the dialog.
        popupText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(StringRes2.com_talrotia_global_popup_msg);
                builder.setPositiveButton(StringRes2.com_talrotia_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(StringRes2.com_talrotia_global_index_link))));
                    }
                });
                builder.setNegativeButton(StringRes2.com_talrotia_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Stores type under the key "type", which onCreate reads back.
     */
    public static final MarketIndexFragment newInstance(String type) {
        MarketIndexFragment indexFragment = new MarketIndexFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        indexFragment.setArguments(args);
        return indexFragment;
    }

    /**
     * Merges one quote's fields into an item: only keys present in the map are applied, so a
     * partial update leaves other fields as they were. Example: a map holding only "40" changes
     * the last price alone. For keys checked for null, a present null clears the text to an empty
     * string; "40" and "36" pass null straight to the formatter.
     */
    private void fillQuote(WatchlistItem watchlistItem, Map<String, Object> quoteMap) {
        if (quoteMap.containsKey("40")) {
            watchlistItem.setLastPrice(StringUtil.formatNumber(quoteMap.get("40"), 2, true));

        }

        if (quoteMap.containsKey("36")) {
            watchlistItem.setTime(StringUtil.formatPercent(quoteMap.get("36"), 2, true));
        }

        if (quoteMap.containsKey("92")) {
            // The value under this key must be a CountTotals, or the cast throws.
            watchlistItem.setDetail((CountTotals) quoteMap.get("92"));
        }

        if (quoteMap.containsKey("34")) {
            if (quoteMap.get("34") == null) {
                watchlistItem.setHigh("");
            } else {
                watchlistItem.setHigh(StringUtil.formatDecimal(quoteMap.get("34"), 2, false));
            }
        }

        if (quoteMap.containsKey("41")) {
            if (quoteMap.get("41") == null) {
                watchlistItem.setVolumeText("");
            } else {
                watchlistItem.setVolumeText(StringUtil.formatDecimal(quoteMap.get("41"), 2, false));
            }

        }

        if (quoteMap.containsKey("42")) {
            if (quoteMap.get("42") == null) {
                watchlistItem.setAmount("");
            } else {
                watchlistItem.setAmount(StringUtil.formatDecimal(quoteMap.get("42"), 2, false));
            }
        }

        if (quoteMap.containsKey("37")) {
            if (quoteMap.get("37") == null) {
                watchlistItem.setChange("");
            } else {
                // This key's value must be a Long for the cast, unlike the keys formatted through
                // formatDecimal.
                watchlistItem.setChange(StringUtil.formatByLanguage((Long) quoteMap.get("37"), 2));
            }
        }

        if (quoteMap.containsKey("49")) {
            if (quoteMap.get("49") == null) {
                watchlistItem.setChangeRate("");
            } else {
                watchlistItem.setChangeRate(StringUtil.formatDecimal(quoteMap.get("49"), 2, false));
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Initial layout of the tab
            case UIREADY:
                // A tab that isn't visible skips setup, since the TabbedFragment controls are
                // static and shared with the visible tab.
                if (!isVisible)
                    return;
                TabbedFragment.refreshButton.setVisibility(View.GONE);
                if (TabbedFragment.secondLayout != null)
                    TabbedFragment.secondLayout.setVisibility(View.GONE);
                if (TabbedFragment.thirdLayout != null)
                    TabbedFragment.thirdLayout.setVisibility(View.GONE);
		        if(TabbedFragment.secondLabel != null)
		        	TabbedFragment.secondLabel.setVisibility(View.GONE);
                // ChinaIndex hides the popup and time bar and shows its tip only when realtime;
                // GlobalIndex may swap the list for the popup; MSCIIndex only hides the sort
                // spinner.
                if (type.equals("ChinaIndex")) {
                    setPopupVisible(false);
                    timeLayout.setVisibility(View.GONE);
                    if (realtime) {
                        timeText2.setVisibility(View.VISIBLE);
                        timeText2.setText(AppGlobals.getResString(StringRes2.com_talrotia_tip_market_indexes_china));
                    }
                    TabbedFragment.sortSpinner.setVisibility(View.GONE);
                    if (TabbedFragment.firstLayout != null) {
                        TabbedFragment.firstLayout.setVisibility(View.GONE);
                    }
                } else if (type.equals("GlobalIndex")) {
                    // Without real-time access this hides the list and time bar, so the trade tip
                    // set below is not seen until a later time message shows the bar again.
                    setPopupVisible(true);
                    if (AppGlobals.isRealTime()) {
                        timeLayout.setVisibility(View.VISIBLE);
                        timeText.setText(AppGlobals.getResString(StringRes2.com_talrotia_tip_market_indexes_global));
                        timeText2.setVisibility(View.VISIBLE);
                        timeText2.setText(AppGlobals.getResString(StringRes2.com_talrotia_tip_market_indexes_nasdaq));
                    } else {
                        timeText.setText(AppGlobals.getResString(StringRes2.com_talrotia_tip_market_indexes_global_trade));
                    }
                    TabbedFragment.sortSpinner.setVisibility(View.GONE);

                } else if (type.equals("MSCIIndex")) {
                    setPopupVisible(false);
                    TabbedFragment.sortSpinner.setVisibility(View.GONE);
                }
                BaseFragment bf = (BaseFragment) getParentFragment();
                if (bf != null) {
                    if (bf.refresh != null) {
                        bf.refresh.setVisibility(View.VISIBLE);
                    }
                }
                // Binds the codes from structList to the adapter right away, before any quote has
                // been filled.
                adapter.setItems(codes);
                break;
            // Data time tip update, obj holds the time values
            case 7859631:
                if (!isVisible)
                    return;
                // msg.obj must be a String[]; pickMarketCode builds the suffix from it with "SH"
                // or "HK". GlobalIndex only makes the bar visible and leaves its text unchanged.
                String[] vals = (String[]) msg.obj;
                timeLayout.setVisibility(View.VISIBLE);
                String tip = "";
                // The prefix follows the captured realtime flag: the real-time tip or the delayed
                // one.
                if (realtime)
                    tip = AppGlobals.getResString(StringRes2.com_talrotia_tip_realtime);
                else
                    tip = AppGlobals.getResString(StringRes2.com_talrotia_tip_dl15);
                if (type.equals("ChinaIndex")) {
                    tip = tip + QuoteHelper.pickMarketCode(vals, "SH");
                    timeText.setText(tip);
                } else if (type.equals("MSCIIndex")) {
                    // MSCIIndex without real-time access replaces the prefix with
                    // AppGlobals.getIndexTip().
                    if (!AppGlobals.isRealTime()) {
                        tip = AppGlobals.getIndexTip() + QuoteHelper.pickMarketCode(vals, "HK");
                        timeText.setText(tip);
                    } else {
                        tip = tip + QuoteHelper.pickMarketCode(vals, "HK");
                        timeText.setText(tip);
                    }

                }
                break;
            case 2:
                adapter.notifyDataSetChanged();
                break;
            // Sent by QuoteUpdater after quotes are filled: hides the loader, ends a
            // pull-to-refresh started in onRefresh, and rebinds the codes.
            case 3:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                adapter.setItems(codes);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent; initViews must find every child view before createView wraps
        // the layout.
        View marketMain = inflater.inflate(LayoutRes.com_talrotia_market_index_main, null);
        showAdBanner = !AppGlobals.appsFlyerEnabled && LoginState.getChartMode() == 2;
        this.code108 = new String[]{"index_json2"};
        initViews(marketMain);
        return createView(marketMain);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Screen logging is posted to mHandler rather than run inline; each type logs its own
            // screen name and any other type logs nothing.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if ("ChinaIndex".equals(type)) {
                        AppGlobals.logScreen("AShare_Index_China");
                    } else if ("GlobalIndex".equals(type)) {
                        AppGlobals.logScreen("HKStock_Index_Global");
                    } else if ("MSCIIndex".equals(type)) {
                        AppGlobals.logScreen("HKStock_Index_MSCI");
                    }
                }
            });
        } else {
            // On leaving the tab the shared sort spinner is hidden, but only once the layout
            // exists.
            if(hadInitializeLayout){
				TabbedFragment.sortSpinner.setVisibility(View.GONE);
			}
        }
    }

    /**
     * flag true shows the popup in place of the list only without real-time access, and disables
     * pulling; any other case shows the list and header and hides the popup, leaving the pullable
     * setting and the time bar as they were.
     */
    private void setPopupVisible(boolean flag) {
        if (flag && !AppGlobals.isRealTime()) {
            listView.setVisibility(View.GONE);
            listHeader.setVisibility(View.GONE);
            popupLayout.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.GONE);
            swipe.setPullable(false);
        } else {
            listView.setVisibility(View.VISIBLE);
            listHeader.setVisibility(View.VISIBLE);
            popupLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void structList() {
        super.structList();
        // GlobalIndex reads the cache only with real-time access; otherwise dataList keeps its
        // previous contents.
        if ("ChinaIndex".equals(type)) {
            dataList = MarketDataCache.getCodeItems(MarketDataCache.marketChina);

        } else if ("GlobalIndex".equals(type) && AppGlobals.isRealTime()) {
            dataList = MarketDataCache.getCodeItems(MarketDataCache.marketGlobal);

        } else if (type.equals("MSCIIndex")) {
            dataList = MarketDataCache.getCodeItems(MarketDataCache.marketMsci);
        }
        if (dataList == null) {
            dataList = new ArrayList();
        }
        // Must be cleared before collectCodes, which skips codes already in this list; without it
        // a second call would add nothing new.
        codes.clear();
        // Drop SZSE indexes without full market access
        if(!AppGlobals.isRealTime()) {
            // Matches are gathered first and removed after the loop, since removing inside a
            // for-each over the list would throw. Example: codes SZSE.A and B leave only B.
            List<StockInfo> toRemoveList = new ArrayList<>();
            for (StockInfo info : dataList) {
                if(info.getCode() != null && info.getCode().startsWith("SZSE.")) {
                    toRemoveList.add(info);
                }
            }
            dataList.removeAll(toRemoveList);
        }
        codes.addAll(collectCodes(dataList));
        if ("ChinaIndex".equals(type)) {
            LoginState.isRealtime();
        } else if ("GlobalIndex".equals(type)) {
            // Without real-time access GlobalIndex stops here and keeps every collected code; with
            // it, account level 0 drops StockDataFiller.globalIndexCodes from codes while their
            // stockMap entries stay.
            if (!AppGlobals.isRealTime())
                return;
            if (LoginState.getAccountLevel() == 0) {
                codes.removeAll(Arrays.asList(StockDataFiller.globalIndexCodes));
            }
        }
    }

    @Override
    public void updateQuote(String type, PorDataStruct porDataStruct, Map data) {
    }

    @Override
    public void _refresh(List list) {
        // The list is copied before the hand-off so the executor thread iterates its own snapshot
        // even if the caller reuses the list.
        QuoteUpdater quoteUpdater = new QuoteUpdater();
        quoteUpdater.copyData(list);
        AppGlobals.executor.execute(quoteUpdater);
    }

    @Override
    public void sendRequest() {
        autoRequest = false;
        // Example: realtime true gives groupIdParam followed by "=rt&type=index"; false gives
        // "=dl&type=index".
        requestSuffix = RequestCommand.groupIdParam + (realtime ? "=rt" : "=dl") + "&type=index";
        // Page index 0 selects the unexpanded URL and any other the full one; the content key
        // follows realtime.
        if (StockDataFiller.pageIndex == 0) {
            requestCode = AppGlobals.getResString(StringRes2.com_talrotia_market_index_unexpand_url, (realtime ? RequestCommand.contentKey : RequestCommand.contentDlKey));
        } else {
            requestCode = AppGlobals.getResString(StringRes2.com_talrotia_market_index_url, (realtime ? RequestCommand.contentKey : RequestCommand.contentDlKey));
        }
        // MSCIIndex always uses the unexpanded URL, whatever the page index.
        if (type.equals("MSCIIndex")) {

            requestCode = AppGlobals.getResString(StringRes2.com_talrotia_market_index_unexpand_url, (realtime ? RequestCommand.contentKey : RequestCommand.contentDlKey));
            autoRequest = false;

        }
        // With no codes only the loader is hidden; otherwise just the slice that sliceVisibleItems
        // picks from the list view is requested on a new thread.
        if (codes.size() == 0) {
            setLoadingVisibility(false);
        } else {
            new QuoteRequestThread(QuoteHelper.sliceVisibleItems(listView, codes)).start();
        }
        if (showAdBanner) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String screen;
                    // Screen is "Market" only when curMenuId is 80; only that screen gets category
                    // and index parameters, with index naming the tab type.
                    if (ModuleManager.curMenuId == 80) {
                        screen = "Market";
                    } else {
                        screen = "AShares";
                    }
                    Bundle params = new Bundle();

                    if ("Market".equals(screen)) {
                        params.putString("category", "index");
                        if ("ChinaIndex".equals(type)) {
                            params.putString("index", "china");

                        } else if ("GlobalIndex".equals(type)) {
                            params.putString("index", "global");
                        } else if ("MSCIIndex".equals(type)) {
                            params.putString("index", "msci");
                        }
                    }
                    // The previous banner is detached from the adapter and destroyed before a new
                    // one is made, so each request leaves at most one live banner.
                    if (adView != null) {
                        adapter.setAdView(null);
                        adView.destroy();
                    }
                    // The adapter gets the banner only once it loads and drops it again if loading
                    // fails.
                    adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "", screen, new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            adapter.setAdView(null);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adapter.setAdView(adView);
                        }
                    }, params);
                }
            });
        }
    }
}
