/*
 * Shows one sector quote list (DCM, DTDC, AH or ADR, taken from the "type" argument) whose rows
 * pair a primary code with a linked A-share code read from MarketDataCache. structList rebuilds
 * the per-side code lists and the resultMap of PorDataStruct entries. sendRequest fetches the CNY
 * quote for sectors that need a rate, then subscribeCodes and requestPrices ask for quotes on the
 * rows now visible, and updateQuote copies each reply's numbered fields into its struct.
 * _refreshUI reacts to handler messages: it sets up the tab header and sort field, refreshes the
 * exchange tip, and on quote updates hands resultMap and structs to DualListingAdapter, computing
 * AH premiums locally first. requestMode, derived from the current sort field, decides whether the
 * primary or the A-share side is subscribed and fetched.
 */
package app.market;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.syrimex.SyriMexFragment;
import app.adapters.DualListingAdapter;
import app.guide.GuideManager;
import app.marketdata.MarketDataCache;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.subscription.SubscriptionManager;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteListFragment;
import com.talrotia.library.mq.basefragments.SortableFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SectorListFragment extends SortableFragment {
    /**
     * One of "DCM", "DTDC", "AH" or "ADR", read in onCreate; every sector switch in this class
     * branches on it and matches nothing for any other value.
     */
    private String sectorType = "";
    /**
     * Created in initViews with the sector type; receives resultMap and structs on each
     * quote-update message and the banner once it loads.
     */
    private DualListingAdapter adapter;
    private final int columnCount = 3;
    /**
     * Primary codes per sector, filled by structList; after a rebuild only the list matching
     * sectorType has entries, and requestPrices slices it down to the visible rows.
     */
    private final List dtdcCodes = new ArrayList();
    private final List dcmCodes = new ArrayList();
    private final List ahCodes = new ArrayList();
    /**
     * One PorDataStruct per primary code, in MarketDataCache iteration order; this is the
     * adapter's row list, while A-share and CNY structs live only in resultMap.
     */
    private final List structs = new ArrayList();
    /**
     * Chooses the side to subscribe and fetch: "getCode" for primary codes, "getAStock" for linked
     * A-share codes, "getS_Premium" when sorting by premium. subscribeCodes sets it from
     * currentField and keeps the previous value when the field matches none of its cases.
     */
    private String requestMode = "getCode";
    /**
     * Linked A-share codes collected from the map values in structList; never filled for ADR.
     */
    private final List aStockCodes = new ArrayList();
    /**
     * Decided in onCreateView; when true, each sendRequest builds a fresh banner.
     */
    private boolean showAds;
    private AdManagerAdView adView;
    /**
     * Sent with the banner request as its market value, so setMarket must run before sendRequest
     * for a new value to reach the ad.
     */
    private String market = "Market";
    /**
     * Rate taken from the CNY reply, stored only for AH and used by calcPremium to scale the
     * A-share price; it stays 0 until that reply arrives.
     */
    private double exchangeRate;

    public void setMarket(String market) {
        this.market = market;
    }

    /**
     * Maps the sort field to requestMode, subscribes the list for that side, asks
     * SubscriptionManager to refresh the structs, then requests prices. For example sorting DTDC
     * by "cnyCode" sets "getAStock", so aStockCodes is subscribed instead of dtdcCodes.
     */
    public void subscribeCodes() {
        switch (currentField) {
            case "a_code":
            case "cnyCode":
                requestMode = "getAStock";
                break;
            case "hcode":
            case "hkdCode":
            case "hkCode":
                requestMode = "getCode";
                break;
            // Premium sorting matches neither subscribe branch below, so DCM, DTDC and AH
            // subscribe no list in this mode; only the refresh call still runs.
            case "cnyPrem":
            case "ahPrem":
            case "adrPrem":
                requestMode = "getS_Premium";
                break;
        }
        switch (sectorType) {
            case "DCM":
                if (requestMode.equals("getCode")) {
                    SubscriptionManager.getInstance().subscribe(dcmCodes, currentOrder);
                } else if (requestMode.equals("getAStock")) {
                    SubscriptionManager.getInstance().subscribe(aStockCodes, currentOrder);
                }
                break;
            case "DTDC":
                if (requestMode.equals("getCode")) {
                    SubscriptionManager.getInstance().subscribe(dtdcCodes, currentOrder);
                } else if (requestMode.equals("getAStock")) {
                    SubscriptionManager.getInstance().subscribe(aStockCodes, currentOrder);
                }
                break;
            case "AH":
                if (requestMode.equals("getCode")) {
                    SubscriptionManager.getInstance().subscribe(ahCodes, currentOrder);
                } else if (requestMode.equals("getAStock")) {
                    SubscriptionManager.getInstance().subscribe(aStockCodes, currentOrder);
                }
                break;
            // ADR has no second side, so the whole codes list is subscribed whatever requestMode
            // is.
            case "ADR":
                SubscriptionManager.getInstance().subscribe(codes, currentOrder);
                break;
            default:
                break;
        }
        SubscriptionManager.getInstance().refresh(structs, requestMode, currentOrder);
        // AH prices are requested from updateQuote instead, once the CNY rate has arrived and been
        // stored, so calcPremium has a rate to work with.
        if (!sectorType.equals("AH")) {
            requestPrices();
        }
    }

    /**
     * Rebuilds every code list and resultMap from scratch; clearing first keeps repeated calls
     * from duplicating rows or leaving another sector's codes behind.
     */
    @Override
    public void structList() {
        codes.clear();
        resultMap.clear();
        dtdcCodes.clear();
        dcmCodes.clear();
        ahCodes.clear();
        aStockCodes.clear();
        structs.clear();
        super.structList();
        switch (sectorType) {
            case "DCM":
                // Each entry maps a primary code (key) to its linked A-share code (value). An
                // empty value gives a row with no A-share link; an empty key gives no row, but the
                // A-share code is still quoted.
                for (Map.Entry stringStringEntry : MarketDataCache.chartCodes.entrySet()) {
                    String code = stringStringEntry.getKey().toString();
                    String aStock = stringStringEntry.getValue().toString();
                    if (code != null && !"".equals(code)) {
                        dcmCodes.add(code.trim());
                        // codes collects both sides plus CNY, unlike the per-side lists that
                        // requestPrices slices.
                        codes.add(code.trim());
                        PorDataStruct struct = new PorDataStruct(code);
                        if (aStock != null && !"".equals(aStock)) {
                            struct.setAStock(aStock);
                        }
                        structs.add(struct);
                        // The same struct object sits in structs and resultMap, so a value set
                        // through either is seen by the row.
                        resultMap.put(code, struct);
                    }
                    if (aStock != null && !"".equals(aStock)) {
                        aStockCodes.add(aStock.trim());
                        codes.add(aStock.trim());
                        PorDataStruct aStockStruc = new PorDataStruct(aStock);
                        // The A-share struct is reachable only through resultMap and never becomes
                        // a row of its own.
                        resultMap.put(aStock, aStockStruc);
                    }
                }
                // CNY gets a struct so the exchange-rate reply, handled in updateQuote, has an
                // entry to land in.
                codes.add("CNY");
                resultMap.put("CNY", new PorDataStruct("CNY"));
                break;
            case "DTDC":
                for (Map.Entry stringStringEntry : MarketDataCache.prosticksByCode.entrySet()) {
                    String code = stringStringEntry.getKey().toString();
                    String aStock = stringStringEntry.getValue().toString();
                    if (code != null && !"".equals(code)) {
                        dtdcCodes.add(code.trim());
                        codes.add(code.trim());
                        PorDataStruct struct = new PorDataStruct(code);

                        if (aStock != null && !"".equals(aStock)) {
                            struct.setAStock(aStock);
                        }

                        structs.add(struct);
                        resultMap.put(code, struct);
                    }
                    if (aStock != null && !"".equals(aStock)) {
                        aStockCodes.add(aStock.trim());
                        codes.add(aStock.trim());
                        PorDataStruct aStockStruc = new PorDataStruct(aStock);
                        resultMap.put(aStock, aStockStruc);
                    }
                }
                codes.add("CNY");
                resultMap.put("CNY", new PorDataStruct("CNY"));
                break;
            case "AH":
                // Keys and values are trimmed before the empty checks here, so whitespace-only
                // codes are skipped, unlike the DCM and DTDC loops.
                for (Map.Entry stringStringEntry : MarketDataCache.codeToName.entrySet()) {
                    String hcode = stringStringEntry.getKey().toString().trim();
                    String aCode = stringStringEntry.getValue().toString().trim();
                    if (!"".equals(hcode)) {
                        codes.add(hcode);
                        ahCodes.add(hcode);
                        PorDataStruct struct = new PorDataStruct(hcode);
                        structs.add(struct);
                        if (!"".equals(aCode)) {
                            struct.setAStock(aCode);
                        }
                        resultMap.put(hcode, struct);
                    }
                    if (!"".equals(aCode)) {
                        codes.add(aCode);
                        aStockCodes.add(aCode);
                        PorDataStruct aStruct = new PorDataStruct(aCode);
                        resultMap.put(aCode, aStruct);
                    }
                }
                codes.add("CNY");
                resultMap.put("CNY", new PorDataStruct("CNY"));
                break;
            case "ADR":
                // ADR rows carry no A-share link and no CNY entry, since this sector needs no
                // exchange rate.
                for (String aCodes : MarketDataCache.getSymbolCodes()) {
                    codes.add(aCodes);
                    PorDataStruct struct = new PorDataStruct(aCodes);
                    structs.add(struct);
                    resultMap.put(aCodes, struct);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Points requestCode at the sector's URL resource and starts quote requests only for the
     * entries QuoteHelper.sliceVisibleItems picks for the list view; scrolling far enough calls it
     * again through onScrollStateChanged. Each visible code also gets a paired value from
     * MarketDataCache, requested separately so both legs of a row are fetched.
     */
    private void requestPrices() {
        switch (sectorType) {
            case "DCM":
                requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_market_sector_dtdc_url);
                if (requestMode.equals("getCode")) {
                    List codes = QuoteHelper.sliceVisibleItems(listView, dcmCodes);
                    List names = new ArrayList();
                    // The paired list holds MarketDataCache.getSourceName for each visible code,
                    // in the same order as the codes.
                    for (String code : (List<String>) codes) {
                        names.add(MarketDataCache.getSourceName(code));
                    }
                    new QuoteListFragment.QuoteRequestThread(codes).start();
                    new QuoteListFragment.QuoteRequestThread(names).start();
                } else if (requestMode.equals("getAStock")) {
                    List codes = QuoteHelper.sliceVisibleItems(listView, aStockCodes);
                    List names = new ArrayList();
                    for (String code : (List<String>) codes) {
                        names.add(MarketDataCache.getSourceName(code));
                    }
                    new QuoteListFragment.QuoteRequestThread(codes).start();
                    new QuoteListFragment.QuoteRequestThread(names).start();
                }
                break;
            // ADR slices the combined codes list directly, as it has only one side.
            case "ADR":
                requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_market_sector_adr_url);
                new QuoteListFragment.QuoteRequestThread(QuoteHelper.sliceVisibleItems(listView, codes)).start();
                break;
            case "AH":
                requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_market_sector_ah_url);
                // AH sends its A-side request to this second URL through requestTimeCallback with
                // a comma-joined code string, not a request thread.
                String aCodesUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_market_sector_ah_url_a);

                if (requestMode.equals("getCode")) {
                    List codes = QuoteHelper.sliceVisibleItems(listView, ahCodes);
                    List names = new ArrayList();
                    for (String code : (List<String>) codes) {
                        // The getCodeName result is the key _refreshUI also uses to find the
                        // A-share struct for an H code, so the same pairing drives both requests
                        // and premiums.
                        names.add(MarketDataCache.getCodeName(code));
                    }
                    new QuoteListFragment.QuoteRequestThread(codes).start();
                    RequestCommand.requestTimeCallback(null, aCodesUrl, QuoteHelper.joinWithComma(names), "");
                } else if (requestMode.equals("getAStock")) {
                    List codes = QuoteHelper.sliceVisibleItems(listView, aStockCodes);
                    List names = new ArrayList();
                    for (String code : (List<String>) codes) {
                        names.add(MarketDataCache.getCodeName(code));
                    }
                    // In A-share mode the sides swap: the visible A codes go to the A URL and the
                    // values mapped from them go to the request thread.
                    RequestCommand.requestTimeCallback(null, aCodesUrl, QuoteHelper.joinWithComma(codes), "");
                    new QuoteListFragment.QuoteRequestThread(names).start();
                }
                break;
            case "DTDC":
                requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_market_sector_dtdc_url);
                if (requestMode.equals("getCode")) {
                    List codes = QuoteHelper.sliceVisibleItems(listView, dtdcCodes);
                    List names = new ArrayList();
                    for (String code : (List<String>) codes) {
                        names.add(MarketDataCache.getProsticksCode(code));
                    }
                    new QuoteListFragment.QuoteRequestThread(codes).start();
                    new QuoteListFragment.QuoteRequestThread(names).start();
                } else if (requestMode.equals("getAStock")) {
                    List codes = QuoteHelper.sliceVisibleItems(listView, aStockCodes);
                    List names = new ArrayList();
                    for (String code : (List<String>) codes) {
                        names.add(MarketDataCache.getProsticksCode(code));
                    }
                    new QuoteListFragment.QuoteRequestThread(codes).start();
                    new QuoteListFragment.QuoteRequestThread(names).start();
                }
                break;
        }
    }

    /**
     * Wires the list, adapter and pull-to-refresh, then sets sort columns and headers for the
     * sector: two sort names for sectors with an A side, one for ADR. The starting order "A" is
     * set after initSortViews.
     */
    private void initViews(View view) {
        listView = (MyListViewItemNoMove) view.findViewById(ViewIds.list);
        adapter = new DualListingAdapter(sectorType);
        listView.setAdapter(adapter);
        swipe = (PullToRefreshLayout) view.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag lets the next quote-update message end the pull animation once data
                // arrives.
                isRefreshing = true;
                performRequest();
                // The parent's menu ad is refreshed only when the parent is a MarketFragment.
                if (getParentFragment() instanceof MarketFragment) {
                    ((MarketFragment) getParentFragment()).requestMenuAd(4);
                }
            }
        });
        listView.setSwipe(swipe);
        listView.setOnScrollListener(this);
        sortViewIds = new int[]{};

        switch (sectorType) {
            case "DCM":
            case "DTDC":
                sortNames = new String[]{"hkdCode", "cnyCode"};
                break;
            case "ADR":
                sortNames = new String[]{"hkCode"};
                break;
            case "AH":
                sortNames = new String[]{"hcode", "a_code"};
                break;
        }
        fillHeaders(view, sectorType);
        initSortViews(view);
        currentOrder = "A";
    }

    /**
     * Fetches the CNY quote first for sectors that show an exchange tip, then subscribes and
     * requests quotes; the banner is rebuilt on the handler's thread.
     */
    @Override
    public void sendRequest() {
        if (needsExchangeRate()) {
            RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_market_sector_exchange_url, RequestCommand.contentDlKey), "CNY", mHandler, "", true);
        }
        subscribeCodes();
        if (showAds) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The banner label is "DTDC" or "DCM" for those sectors and empty for AH and
                    // ADR.
                    StringBuilder sb = new StringBuilder();
                    if ("DTDC".equals(sectorType)) {
                        sb.append("DTDC");
                    } else if ("DCM".equals(sectorType)) {
                        sb.append("DCM");
                    }
                    // The old banner is detached from the adapter before being destroyed, so the
                    // adapter is not left holding a destroyed view.
                    if (adView != null) {
                        adapter.setAdView(null);
                        adView.destroy();
                    }
                    // The adapter receives the banner only once it has loaded; a failed load
                    // clears the adapter's ad slot.
                    adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", sb.toString(), market, new AdListener() {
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
                    });
                }
            });
        }
    }

    /**
     * Handles the list's handler messages: layout readiness, message 3 sent by updateQuote after a
     * new rate, message 2 after quote data, and the quote-time tip.
     */
    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case UIREADY: // layout change
                if (TabbedFragment.thirdLabel != null) {
                    // The tip text uses StockDataFiller.currentFilter, which updateQuote sets to
                    // the inverted rate.
                    if (needsExchangeRate()) {
                        TabbedFragment.thirdLabel.setVisibility(View.VISIBLE);
                        TabbedFragment.thirdLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_tip_exchange, StockDataFiller.currentFilter));
                    } else {
                        TabbedFragment.thirdLabel.setVisibility(View.GONE);
                    }
                }
                TabbedFragment.firstLayout.setVisibility(View.VISIBLE);
                TabbedFragment.sortSpinner.setVisibility(View.GONE);
                if (TabbedFragment.secondLayout != null) {
                    TabbedFragment.secondLayout.setVisibility(View.GONE);
                }
                if (TabbedFragment.thirdLayout != null) {
                    TabbedFragment.thirdLayout.setVisibility(View.GONE);
                }
                if (getParentFragment() != null) {
                    ((BaseFragment) getParentFragment()).refresh.setVisibility(View.VISIBLE);
                }
                // sortNames is reset as in initViews, then the active field follows requestMode:
                // index 0 for "getCode", index 1 otherwise, so DCM in "getAStock" mode sorts by
                // "cnyCode".
                switch (sectorType) {
                    case "DCM":
                    case "DTDC":
                        sortNames = new String[]{"hkdCode", "cnyCode"};
                        break;
                    case "ADR":
                        sortNames = new String[]{"hkCode"};
                        break;
                    case "AH":
                        sortNames = new String[]{"hcode", "a_code"};
                        break;
                }
                if (requestMode.equals("getCode")) {
                    currentField = sortNames[0];
                } else {
                    currentField = sortNames[1];
                }

                // Keeps the sort popup in step with the field chosen above and the current order.
                sortPopup.setSortFieldOrder(currentField, currentOrder);
                break;
            case 3: // exchange rate updated
                if (TabbedFragment.thirdLabel != null && needsExchangeRate())
                    TabbedFragment.thirdLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_tip_exchange, StockDataFiller.currentFilter));
                break;
            case 2: // quote data updated
                setLoadingVisibility(false);
                // Only a pull-triggered request ends the refresh animation; clearing the flag
                // makes later updates skip it.
                if(isRefreshing){
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                switch (sectorType) {
                    case "DCM":
                    case "DTDC":
                        adapter.setStructs(resultMap);
                        adapter.setItems(structs);
                        adapter.notifyDataSetChanged();
                        break;
                    case "ADR":
                        adapter.setStructs(resultMap);
                        adapter.setItems(structs);
                        adapter.notifyDataSetChanged();
                        break;
                    case "AH":
                        // Premiums are recomputed for each H code whose linked A code resolves; if
                        // that A code has no struct in resultMap, calcPremium returns an empty
                        // string.
                        for (String code : (List<String>) ahCodes) {
                            String aStockCode = MarketDataCache.getCodeName(code);
                            if (aStockCode != null) {
                                PorDataStruct hStock = (PorDataStruct) resultMap.get(code);
                                PorDataStruct aStock = (PorDataStruct) resultMap.get(aStockCode);
                                if (ahCodes.contains(code)) {
                                    // calcPremium reads the stored exchangeRate, so these values
                                    // follow the last CNY reply.
                                    hStock.setS_Premium(calcPremium(hStock, aStock));
                                } else {
                                    aStock.setS_Premium(calcPremium(aStock, hStock));
                                }
                            }
                        }
                        adapter.setStructs(resultMap);
                        adapter.setItems(structs);
                        adapter.notifyDataSetChanged();
                        break;
                }
                break;
            case 7859631: // quote time tip
                Object obj = msg.obj;
                String[] infos = (String[]) obj;
                switch (sectorType) {
                    case "DCM":
                    case "DTDC":
                    case "ADR":
                        // Every sector shows the same prefix followed by the HK entry that
                        // QuoteHelper.pickMarketCode picks from the reply's info strings.
                        TabbedFragment.firstLabel.setText(AppJumpUtil.appResources.getString(StringRes2.com_talrotia_tip_dl15) + QuoteHelper.pickMarketCode(infos, "HK"));
                        break;
                    case "AH":
                        TabbedFragment.firstLabel.setText(AppJumpUtil.appResources.getString(StringRes2.com_talrotia_tip_dl15) + QuoteHelper.pickMarketCode(infos, "HK"));
                        break;
                }
                break;
        }
    }

    /**
     * Copies one quote reply into porStruct and, for the CNY reply, also refreshes the exchange
     * rate. Each numbered key is applied only when present, so a partial reply leaves the struct's
     * other fields untouched.
     */
    @Override
    public void updateQuote(String statusCode, PorDataStruct porStruct, Map common) {
        if (statusCode.equals("CNY") && common.containsKey("106")) {
            Object obj = common.get("106");
            String[] DPSs;
            // The rate arrives as text split at the first "|"; for "0.92|0.93" the rate is 0.92
            // and the tip shows 1/0.92 formatted as 1.0870.
            if (obj != null && obj.toString().contains("|")) {
                DPSs = new String[2];
                int index = obj.toString().indexOf("|");
                DPSs[0] = obj.toString().substring(0, index);
                DPSs[1] = obj.toString().substring(index + 1);
                double exchangeRate = StringUtil.parseDoubleSafe(DPSs[0]);
                if (statusCode.equals("CNY") && needsExchangeRate()) {
                    StockDataFiller.currentFilter = String.format("%.4f", 1 / StringUtil.parseDoubleSafe(DPSs[0]));
                    // Message 3 makes _refreshUI rewrite the exchange tip with the new value.
                    mHandler.sendEmptyMessage(3);
                    if ("AH".equals(sectorType)) {
                        // Only AH stores the rate and requests prices here; this is the step
                        // subscribeCodes leaves out for AH.
                        this.exchangeRate = exchangeRate;
                        requestPrices();
                    }
                }
            }
        }
        // Any sector with exchangeRate 0 or not AH skips local premium work; AH relies on the
        // mapping in MarketDataCache.getCodeName.
        if (sectorType.equals("AH")) {
            statusCode.startsWith("A.");
        }
        // Whichever of keys 2, 3 and 4 are present go to pickLocalizedText to choose the displayed
        // name.
        if (common.containsKey("2") || common.containsKey("3") || common.containsKey("4")) {
            porStruct.setName(AppJumpUtil.pickLocalizedText(common.get("2"), common.get("3"), common.get("4")));
        }
        // Prices are formatted to three decimals, the change with a sign, and percentages through
        // formatPercentWrapped with two decimals.
        if (common.containsKey("49")) {
            porStruct.setPrvClose(StringUtil.formatNumber(common.get("49"), 3, false));
        }
        if (common.containsKey("34")) {
            porStruct.setNominal(StringUtil.formatNumber(common.get("34"), 3, false));
        }
        if (common.containsKey("40")) {
            porStruct.setChg(StringUtil.formatDecimal(common.get("40"), 3, true));
        }
        if (common.containsKey("36")) {
            porStruct.setChgPercent(StringUtil.formatPercentWrapped(common.get("36"), 2, true, false));
        }
        if (common.containsKey("107")) {
            // The sign is prefixed only for a strictly positive value.
            porStruct.setS_Premium(common.get("107") == null ? "" : StringUtil.parseDoubleSafe(String.valueOf(common.get("107"))) > 0 ? "+" + StringUtil.formatDecimal(common.get("107"), 2, false) + "%" : StringUtil.formatDecimal(common.get("107"), 2, false) + "%");
        }
        if (common.containsKey("91")) {
            porStruct.setAdrChgPercent(StringUtil.formatPercentWrapped(common.get("91"), 2, true, false));
        }
        if (common.containsKey("90")) {
            porStruct.setAdrPrvClose(common.get("90") == null ? "" : StringUtil.formatDecimal(common.get("90"), 3, false));
        }
        // Key 559 is applied after 107 with the same formatting, so when a reply carries both, the
        // premium from 559 is the one kept.
        if (common.containsKey("559")) {
            porStruct.setS_Premium(common.get("559") == null ? "" : (StringUtil.parseDoubleSafe(String.valueOf(common.get("559"))) > 0 ? "+" + StringUtil.formatDecimal(common.get("559"), 2, false) + "%" : StringUtil.formatDecimal(common.get("559"), 2, false) + "%"));
        }
    }

    /**
     * The type must be one of the four sector strings; onCreate reads it back from the arguments,
     * and with any other value the sector switches match nothing.
     */
    public static SectorListFragment newInstance(String type) {
        SectorListFragment f = new SectorListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        f.setArguments(args);
        return f;
    }

    /**
     * When hidden, the shared first layout is hidden, and the parent's refresh button too, but
     * only under the login-status and update-type condition. When shown, the guide and screen log
     * are posted to the handler so they run after the current work.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        View refresh = getParentFragment() != null ? ((BaseFragment) getParentFragment()).refresh : null;
        if (!isVisibleToUser) {
            if (TabbedFragment.firstLayout != null) {
                TabbedFragment.firstLayout.setVisibility(View.GONE);
            }

            if (refresh != null && LoginState.isStatusThree() && SettingHelper.updateType != 0) {
                refresh.setVisibility(View.GONE);
            }
        } else {
            if (refresh != null) {
                refresh.setVisibility(View.VISIBLE);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (sectorType) {
                        case "DCM":
                            GuideManager.showGuideById(39);
                            AppJumpUtil.logScreen("HKStock_Sector_DCM");
                            break;
                        case "ADR":
                            GuideManager.showGuideById(17);
                            // The ADR screen name depends on which top-level fragment currently
                            // hosts the list.
                            if (AppJumpUtil.currentFragment instanceof SyriMexFragment) {
                                AppJumpUtil.logScreen("USStock_ADR");
                            } else {
                                AppJumpUtil.logScreen("HKStock_Sector_ADR");
                            }
                            break;
                        case "DTDC":
                            GuideManager.showGuideById(18);
                            AppJumpUtil.logScreen("HKStock_Sector_DTDC");
                            break;
                        case "AH":
                            // AH logs the HK sector name under either market fragment and the
                            // A-share name under any other host.
                            if (AppJumpUtil.currentFragment instanceof MarketMainFragment
                                    || AppJumpUtil.currentFragment instanceof MarketFragment) {
                                AppJumpUtil.logScreen("HKStock_Sector_AH");
                            } else {
                                AppJumpUtil.logScreen("AShare_AH");
                            }
                            GuideManager.showGuideById(16);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Sets the four column titles; hd must keep the same order as ids, with the code column first
     * and the premium last.
     */
    private void fillHeaders(View globalView, String type) {
        String[] hd = new String[]{};
        switch (type) {
            case "DCM":
                // DCM and DTDC use fixed "HKD" and "CNY" titles for the price columns and also
                // reveal the prem2 view.
                hd = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_market_sector_dcm_code), "HKD", "CNY", AppJumpUtil.getResString(StringRes2.com_talrotia_market_sector_dtdc_prem)};
                ((TransTextView) globalView.findViewById(ViewIds.prem2)).setVisibility(View.VISIBLE);
                break;
            case "DTDC":
                hd = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_market_sector_dtdc_code), "HKD", "CNY", AppJumpUtil.getResString(StringRes2.com_talrotia_market_sector_dtdc_prem)};
                ((TransTextView) globalView.findViewById(ViewIds.prem2)).setVisibility(View.VISIBLE);
                break;
            case "ADR":
                hd = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_list_code), AppJumpUtil.getResString(StringRes2.com_talrotia_market_sector_adr_hk_last), AppJumpUtil.getResString(StringRes2.com_talrotia_market_sector_adr_us_last), AppJumpUtil.getResString(StringRes2.com_talrotia_market_sector_adr_prem)};
                break;
            case "AH":
                hd = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_market_sector_ah_code), AppJumpUtil.getResString(StringRes2.com_talrotia_market_sector_h_last), AppJumpUtil.getResString(StringRes2.com_talrotia_market_sector_a_last), AppJumpUtil.getResString(StringRes2.com_talrotia_market_sector_ah_prem)};
                break;
        }
        // type must be one of the four sectors; for any other value hd stays empty and hd[0]
        // throws ArrayIndexOutOfBoundsException.
        int[] ids = {ViewIds.code, ViewIds.hk_nominal, ViewIds.dtdc_nominal, ViewIds.prem};
        for (int i = 0; i < ids.length; i++) {
            ((TransTextView) globalView.findViewById(ids[i])).setText(hd[i]);
        }
    }

    /**
     * Returns the A-over-H premium as a signed percentage: (A price × exchangeRate − H price) ÷ H
     * price × 100. For H 10.00, A 12.00 and rate 0.90, diff is 0.80 and the result, formatted to
     * two decimals, is "+8.00%".
     */
    private String calcPremium(PorDataStruct hStock, PorDataStruct aStock) {
        String chg = "";
        if (hStock != null && aStock != null) {
            double dNominalHKD = 0;
            double dNominalRMB = 0;
            try {
                if (hStock.getNominal() != null && !"".equals(hStock.getNominal())) {
                    dNominalHKD = StringUtil.parseDoubleSafe(hStock.getNominal());
                }
                if (aStock.getNominal() != null && !"".equals(aStock.getNominal())) {
                    dNominalRMB = StringUtil.parseDoubleSafe(aStock.getNominal());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A missing or zero price on either side leaves the result empty, which also keeps a
            // zero H price out of the division; an exact zero premium is empty too, as neither
            // sign branch matches.
            if (dNominalHKD != 0 && dNominalRMB != 0) {
                double exchangeRate = this.exchangeRate;
                double diff = dNominalRMB * exchangeRate - dNominalHKD;
                double amt = diff / dNominalHKD * 100;
                if (amt > 0) {
                    chg = "+" + StringUtil.formatDecimal(amt, 2, false) + "%";
                } else if (amt < 0) {
                    chg = StringUtil.formatDecimal(amt, 2, false) + "%";
                }
            }
        }
        return chg;
    }

    /**
     * Without arguments, sectorType keeps its empty default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            sectorType = args.getString("type");
        }
    }

    /**
     * Decides showAds and sets code108 per sector before initViews and createView run; autoRequest
     * is switched off here, and the layout is inflated without a parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.com_talrotia_market_sector_main, null);
        // Ads show only when appsFlyerEnabled is false and the chart mode equals 2.
        showAds = !AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2;
        switch (sectorType) {
            case "AH":
                super.code108 = new String[]{"4"};
                break;
            case "ADR":
                super.code108 = new String[]{"9"};
                break;
            case "DCM":
                super.code108 = new String[]{"104"};
                break;
            case "DTDC":
                super.code108 = new String[]{"40"};
                break;
        }
        autoRequest = false;
        initViews(view);
        return createView(view);
    }

    /**
     * Repeats the per-sector guide when the fragment is already visible on resume, without logging
     * the screen again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isVisible) {
            switch (sectorType) {
                case "DCM":
                    GuideManager.showGuideById(39);
                    break;
                case "ADR":
                    GuideManager.showGuideById(17);
                    break;
                case "DTDC":
                    GuideManager.showGuideById(18);
                    break;
                case "AH":
                    GuideManager.showGuideById(16);
                    break;
            }
        }
    }

    /**
     * Requests again only once the list is idle and the first visible row has moved more than 10
     * rows since the last request: from 0 to 12 triggers it, from 0 to 8 does not. AH refetches
     * the rate instead, and its reply in updateQuote then requests the prices.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && Math.abs(view.getFirstVisiblePosition() - lastFirstVisible) > 10) {
            lastFirstVisible = view.getFirstVisiblePosition();
            if (sectorType.equals("AH")) {
                RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_market_sector_exchange_url, RequestCommand.contentDlKey), "CNY", mHandler, "", true);
            } else {
                requestPrices();
            }
        }
    }

    /**
     * True for the three sectors with an A-share side, which show the exchange tip and fetch the
     * CNY quote; false for ADR.
     */
    private boolean needsExchangeRate() {
        return "AH".equals(sectorType) ||
                "DCM".equals(sectorType) ||
                "DTDC".equals(sectorType);
    }
}
