package com.talrotia.library.marketdata.watchlist;

import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.res.DrawableRes;
import app.res.StringRes2;
import com.talrotia.library.android.interfaces.PortfolioCallback;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the user's lists on the device: the watchlist of each market (0 HK, 1 Shanghai,
 * 2 Shenzhen, 3 US), the recent searches of each market, the portfolio codes and holdings read
 * for each portfolio, and the watchlist view settings (mode, sort keys, text size). Lists are
 * saved in the PrefAll preferences as comma-joined codes.
 */
public class WatchlistStore {

    public static final int ACTION_ADD = 0;
    public static final int ACTION_UPDATE = 1;
    /** Most codes a market's watchlist or search history keeps. */
    static final int MAX_CODES = 50;

    private static final String[] MARKET_KEYS = {"Hk", "AShare", "AShareSz", "Us"};

    /** The view-mode icon of each watchlistMode, and of each usViewMode. */
    public static final int[] watchlistViewIcons = {DrawableRes.com_talrotia_icon_list_view,
            DrawableRes.com_talrotia_icon_graph_view, DrawableRes.com_talrotia_icon_list_view};
    public static final int[] watchlistViewIconsCompact = {DrawableRes.com_talrotia_icon_list_view,
            DrawableRes.com_talrotia_icon_graph_view};

    public static int watchlistMode;
    public static int usViewMode;
    public static int portfolioMode;
    public static int subMode;
    public static int tabType;
    public static int marketType;
    public static int pageCount;

    public static String sortOrder = "D";
    public static String sortKeyMain = "myOrder";
    public static String sortOrderMain = "D";
    public static String sortKeyAShare = "myOrder";
    public static String sortOrderAShare = "D";
    public static String sortKeyShenzhen = "myOrder";
    public static String sortOrderShenzhen = "D";
    public static String sortKeyHk = "myOrder";
    public static String sortOrderHk = "D";
    public static String sortKeyUs = "myOrder";
    public static String sortOrderUs = "D";

    public static boolean isSyncing;
    public static boolean isFirstLoad = true;
    public static boolean isReloaded;
    public static boolean isImporting;
    public static boolean isLoaded;
    public static boolean needRefresh;
    public static boolean importTip = true;
    public static boolean importPortfolio;
    public static boolean quockTradeEnabled;

    /** Codes whose trade panel is open, per market list. */
    public static Set<String> hkCodes = new HashSet<>();
    public static Set<String> usCodes = new HashSet<>();
    public static Set<String> aShareCodes = new HashSet<>();

    private static final List<ArrayList<String>> watchLists = newLists();
    private static final List<ArrayList<String>> searchLists = newLists();
    /** The HK watchlist, the one the widgets and the search pad read. */
    public static ArrayList<String> codeList = watchLists.get(0);
    public static ArrayList<String> searchHistoryAll = new ArrayList<>();

    private static final Map<Integer, ArrayList<String>> portfolioCodes = new HashMap<>();
    private static final Map<Integer, Map<String, Object>> portfolios = new HashMap<>();

    private static List<ArrayList<String>> newLists() {
        List<ArrayList<String>> lists = new ArrayList<>();
        for (int i = 0; i < MARKET_KEYS.length; i++) {
            lists.add(new ArrayList<String>());
        }
        return lists;
    }

    public static SharedPreferences getPrefAll() {
        return AppGlobals.appContext == null ? null : AppGlobals.getGeneralPreferences();
    }

    public static SharedPreferences getSortPreferences() {
        return getPrefAll();
    }

    public static SharedPreferences getTitleSortPrefs() {
        return getPrefAll();
    }

    static ArrayList<String> split(String joined) {
        ArrayList<String> codes = new ArrayList<>();
        if (!TextUtils.isEmpty(joined)) {
            for (String code : joined.split(",")) {
                if (code.length() > 0 && !codes.contains(code)) {
                    codes.add(code);
                }
            }
        }
        return codes;
    }

    /** Replaces the list's content with the given codes and saves them under key. */
    public static void replaceAndSave(List target, Collection codes, String key) {
        ArrayList copy = new ArrayList(codes);
        target.clear();
        target.addAll(copy);
        SharedPreferences prefs = getPrefAll();
        if (prefs != null) {
            prefs.edit().putString(key, TextUtils.join(",", copy)).apply();
        }
    }

    private static void load(List<String> target, String key) {
        SharedPreferences prefs = getPrefAll();
        if (prefs != null) {
            target.clear();
            target.addAll(split(prefs.getString(key, "")));
        }
    }

    /** Reads every market's watchlist and search history, and the view settings. */
    public static void initialize() {
        loadWatchListHistory();
        for (int i = 0; i < MARKET_KEYS.length; i++) {
            load(searchLists.get(i), "searchHistory" + MARKET_KEYS[i]);
        }
        load(searchHistoryAll, "searchHistoryAll");
        SharedPreferences prefs = getPrefAll();
        if (prefs == null) {
            return;
        }
        watchlistMode = prefs.getInt("watchlistMode", 0);
        usViewMode = prefs.getInt("usViewMode", 0);
        importTip = prefs.getBoolean("importTip", true);
        importPortfolio = prefs.getBoolean("importPortfolio", false);
        quockTradeEnabled = prefs.getBoolean("quockTrade", false);
    }

    public static void loadWatchListHistory() {
        for (int i = 0; i < MARKET_KEYS.length; i++) {
            load(watchLists.get(i), "watchList" + MARKET_KEYS[i]);
        }
    }

    public static void loadFavouriteOrder() {
        SharedPreferences prefs = getPrefAll();
        if (prefs == null) {
            return;
        }
        sortKeyMain = prefs.getString("lastSortField_HK", sortKeyMain);
        sortOrderMain = prefs.getString("lastSortOrder_HK", sortOrderMain);
        sortKeyAShare = prefs.getString("lastSortField_AS", sortKeyAShare);
        sortOrderAShare = prefs.getString("lastSortOrder_AS", sortOrderAShare);
        sortKeyShenzhen = prefs.getString("lastSortField_US", sortKeyShenzhen);
        sortOrderShenzhen = prefs.getString("lastSortOrder_US", sortOrderShenzhen);
    }

    /** Saves the codes as the market's watchlist, keeping the first MAX_CODES. */
    public static void setWatchListHistory(List codes, int market) {
        List kept = codes.size() > MAX_CODES ? codes.subList(0, MAX_CODES) : codes;
        replaceAndSave(watchLists.get(market), kept, "watchList" + MARKET_KEYS[market]);
        needRefresh = true;
    }

    public static void saveCodes(List codes, int market) {
        setWatchListHistory(codes, market);
    }

    public static void setSearchHistory(List codes, int market) {
        List kept = codes.size() > MAX_CODES ? codes.subList(0, MAX_CODES) : codes;
        replaceAndSave(searchLists.get(market), kept, "searchHistory" + MARKET_KEYS[market]);
    }

    public static ArrayList<String> getWatchListHistoryHk() {
        return watchLists.get(0);
    }

    public static ArrayList<String> getWatchListHistoryAShare() {
        return watchLists.get(1);
    }

    public static ArrayList<String> getWatchListHistoryAShareSz() {
        return watchLists.get(2);
    }

    public static ArrayList<String> getWatchListHistoryUs() {
        return watchLists.get(3);
    }

    public static ArrayList<String> getSavedCodes() {
        return watchLists.get(0);
    }

    public static ArrayList<String> getCodes() {
        return watchLists.get(0);
    }

    public static ArrayList<String> getList() {
        return watchLists.get(0);
    }

    public static ArrayList<String> getHkList() {
        return watchLists.get(0);
    }

    public static ArrayList<String> getHkWatchList() {
        return watchLists.get(0);
    }

    public static ArrayList<String> getWatchlistCodes() {
        return watchLists.get(0);
    }

    public static ArrayList<String> getShList() {
        return watchLists.get(1);
    }

    public static ArrayList<String> getSzList() {
        return watchLists.get(2);
    }

    public static ArrayList<String> getUsList() {
        return watchLists.get(3);
    }

    /** Every market's watchlist codes, HK first. */
    public static ArrayList<String> getAllCodes() {
        ArrayList<String> all = new ArrayList<>();
        for (ArrayList<String> list : watchLists) {
            all.addAll(list);
        }
        return all;
    }

    public static ArrayList<String> getSearchHistoryHk() {
        return searchLists.get(0);
    }

    public static ArrayList<String> getSearchHistoryAShare() {
        return searchLists.get(1);
    }

    public static ArrayList<String> getSearchHistoryAShareSz() {
        return searchLists.get(2);
    }

    public static ArrayList<String> getSearchHistoryUs() {
        return searchLists.get(3);
    }

    /** The market list a code belongs to, as AppGlobals.getStockType tells it (A codes are kept as SH./SZ.); HK when unknown. */
    static int marketOf(String code) {
        return code.startsWith("SH.") ? 1 : code.startsWith("SZ.") ? 2 : Math.max(0, AppGlobals.getStockType(code));
    }

    /** Puts the code on top of its market's watchlist and saves it. */
    public static void addWatchList(String code) {
        int market = marketOf(code);
        ArrayList<String> codes = new ArrayList<>(watchLists.get(market));
        addByOrder(codes, code);
        setWatchListHistory(codes, market);
    }

    public static void addAllWatchList(Collection<String> codes) {
        for (String code : codes) {
            addWatchList(code);
        }
    }

    /** Adds the code on top of the list, moving it there when it is already in. */
    public static void addByOrder(List list, String code) {
        list.remove(code);
        list.add(0, code);
    }

    /** A code was added to a watchlist: the watchlist page shown next reads its lists again. */
    public static void subscribeCode(String code) {
        needRefresh = true;
    }

    /** A watched code's name was refreshed: the lists are read again on the next show. */
    public static void updateName(String code) {
        if (watchLists.get(marketOf(code)).contains(code)) {
            needRefresh = true;
        }
    }

    /** Why the code can't go on the watchlist, or null when it can. */
    public static String getAddErrorMessage(String code, int market) {
        ArrayList<String> codes = watchLists.get(marketOf(code));
        if (codes.contains(code)) {
            return AppGlobals.appResources.getString(StringRes2.com_talrotia_code_exist);
        }
        return codes.size() >= MAX_CODES ? AppGlobals.appResources.getString(StringRes2.com_talrotia_portfolio_full) : null;
    }

    /** Keeps the code just shown (AppGlobals.currentStockCode) in the recent searches, newest first. */
    public static void saveSearchCode() {
        String code = AppGlobals.currentStockCode;
        if (TextUtils.isEmpty(code)) {
            return;
        }
        int market = marketOf(code);
        ArrayList<String> codes = new ArrayList<>(searchLists.get(market));
        addByOrder(codes, code);
        setSearchHistory(codes, market);
        ArrayList<String> all = new ArrayList<>(searchHistoryAll);
        addByOrder(all, code);
        replaceAndSave(searchHistoryAll, all.size() > MAX_CODES ? all.subList(0, MAX_CODES) : all,
                "searchHistoryAll");
    }

    /** The code searched last, or "" before any search (AppGlobals reads its market prefix). */
    public static String getSearchCode() {
        return searchHistoryAll.isEmpty() ? "" : searchHistoryAll.get(0);
    }

    public static void saveIbCode(String code, String ibCode) {
        SharedPreferences prefs = getPrefAll();
        if (prefs != null) {
            prefs.edit().putString("ibCode_" + code, ibCode).apply();
        }
    }

    /** A US code shows its symbol without the "US." prefix. */
    public static String getSymbolName(String code) {
        return code.startsWith("US.") ? code.substring(3) : code;
    }

    public static void saveWatchlistMode() {
        SharedPreferences prefs = getPrefAll();
        if (prefs != null) {
            prefs.edit().putInt("watchlistMode", watchlistMode).apply();
        }
    }

    public static void saveUsViewMode() {
        SharedPreferences prefs = getPrefAll();
        if (prefs != null) {
            prefs.edit().putInt("usViewMode", usViewMode).apply();
        }
    }

    public static void setSortOrder(String order) {
        sortOrder = order;
    }

    public static void setQuockTradeStatus(boolean enabled) {
        quockTradeEnabled = enabled;
        SharedPreferences prefs = getPrefAll();
        if (prefs != null) {
            prefs.edit().putBoolean("quockTrade", enabled).apply();
        }
    }

    /** Fills the open-panel set with every code of the sections while quick trade is on. */
    public static void fillSet(List sections, Set codes) {
        codes.clear();
        if (quockTradeEnabled) {
            for (Object section : sections) {
                codes.addAll((Collection) section);
            }
        }
    }

    public static void markImportTipShown() {
        importTip = false;
    }

    public static void clearImportTip() {
        importTip = false;
        saveSettings();
    }

    public static void setImportPortfolioDone() {
        importPortfolio = true;
        saveSettings();
    }

    public static void saveSettings() {
        SharedPreferences prefs = getPrefAll();
        if (prefs != null) {
            prefs.edit().putBoolean("importTip", importTip)
                    .putBoolean("importPortfolio", importPortfolio).apply();
        }
    }

    /** Removes a code from the open-panel sets and the lists the adapters show. */
    public interface PortfolioDeleteListener {
        void delete(String code);
    }

    /** Told when a holding was saved into portfolio typeId. */
    /** Told before a holding is added or changed, and after it was kept or could not be. */
    public interface PortfolioUpdateListener {
        default void onAdding(String code, int typeId) {
        }

        default void onAdded(String code, int typeId) {
        }

        default void onUpdating(String code, int typeId) {
        }

        default void onUpdated(String code, int typeId) {
        }

        default void onFailed(String code) {
        }
    }

    /** Portfolio 0 holds the imported positions; 1 to 5 the HK portfolios; 6 the A-share one. */
    static final int PORTFOLIO_COUNT = 7;
    static final int MSG_ADD = 1, MSG_FULL = 2, MSG_EXIST = 3;
    private static String portfolioAccount;

    private static String portfolioKey(int type) {
        return "portfolio_" + portfolioAccount + "_" + type;
    }

    /** Reads a portfolio from the device unless it is read already for this account; then 0. */
    public static void loadPortfolioIfNeeded(String account, int type, PortfolioCallback callback) {
        if (portfolioAccount == null || !portfolioAccount.equals(account)) {
            portfolioCodes.clear();
            portfolios.clear();
            portfolioAccount = account;
        }
        if (!portfolioCodes.containsKey(type)) {
            ArrayList<String> codes = getPortfolioCodes(type);
            Map<String, Object> holdings = getPortfolioByType(type);
            SharedPreferences prefs = getPrefAll();
            try {
                JSONArray rows = new JSONArray(prefs == null ? "[]" : prefs.getString(portfolioKey(type), "[]"));
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    PorDataStruct pds = new PorDataStruct(row.getString("code"));
                    pds.setName(row.optString("name"));
                    pds.setShrHld(row.optString("shrHld"));
                    pds.setPriceAvg(row.optString("priceAvg"));
                    pds.setHandingfee(row.optString("fee"));
                    pds.setDate(row.optString("date"));
                    pds.setCorderNO(row.optString("order"));
                    codes.add(pds.getCode());
                    holdings.put(pds.getCode(), pds);
                }
            } catch (JSONException e) {
                callback.showMessage(-1);
                return;
            }
        }
        callback.showMessage(0);
    }

    public static void loadAllPortfolios() {
        PortfolioCallback ignore = new PortfolioCallback() {
            @Override
            public void showMessage(int what) {
            }
        };
        for (int type = 0; type < PORTFOLIO_COUNT; type++) {
            loadPortfolioIfNeeded(AppGlobals.getAuthQuery(), type, ignore);
        }
    }

    /** Writes a portfolio's codes, in order, with their holdings; 0 when saved, -1 if not. */
    static int savePortfolio(int type) {
        SharedPreferences prefs = getPrefAll();
        if (prefs == null) {
            return -1;
        }
        JSONArray rows = new JSONArray();
        try {
            for (String code : getPortfolioCodes(type)) {
                PorDataStruct pds = (PorDataStruct) getPortfolioByType(type).get(code);
                JSONObject row = new JSONObject().put("code", code);
                if (pds != null) {
                    row.put("name", pds.getName()).put("shrHld", pds.getShrHld())
                            .put("priceAvg", pds.getPriceAvg()).put("fee", pds.getHandingfee())
                            .put("date", pds.getDate()).put("order", pds.getCorderNO());
                }
                rows.put(row);
            }
        } catch (JSONException e) {
            return -1;
        }
        prefs.edit().putString(portfolioKey(type), rows.toString()).apply();
        return 0;
    }

    /** The caller has taken the code out of the portfolio; this keeps the change. */
    public static void deletePortfolio(int type, String account, String code, PortfolioCallback callback) {
        callback.showMessage(savePortfolio(type));
    }

    /** The caller has put the portfolio's codes in their new order; this keeps it. */
    public static void deletePortfolioList(int type, List codes, PortfolioCallback callback) {
        callback.showMessage(savePortfolio(type));
    }

    /** The caller has put the holding into the portfolio; this keeps it. */
    public static void updatePortfolio(int type, String title, String account, String code, String shares,
                                       String avgPrice, String fee, String date, PortfolioCallback callback) {
        callback.showMessage(savePortfolio(type));
    }

    /** Whether the code can be added to the portfolio: MSG_ADD, MSG_FULL or MSG_EXIST. */
    public static void checkPortfolio(int type, String code, PortfolioCallback callback) {
        if (getPortfolioCodes(type).contains(code)) {
            callback.showMessage(MSG_EXIST);
        } else {
            callback.showMessage(getPortfolioCodes(type).size() >= MAX_CODES ? MSG_FULL : MSG_ADD);
        }
    }

    /** Adds or replaces a holding in a portfolio, keeps it, and tells the listener. */
    public static class PortfolioUpdateTask implements Runnable {
        private final PortfolioUpdateListener listener;
        private final int type;
        private final String code, name, shares, avgPrice, fee, date;
        private final int action;
        private final RefreshContentFragment fragment;

        public PortfolioUpdateTask(PortfolioUpdateListener listener, int type, String code, String name,
                                   String shares, String avgPrice, String fee, String date, int action,
                                   RefreshContentFragment fragment) {
            this.listener = listener;
            this.type = type;
            this.code = code;
            this.name = name;
            this.shares = shares;
            this.avgPrice = avgPrice;
            this.fee = fee;
            this.date = date;
            this.action = action;
            this.fragment = fragment;
        }

        @Override
        public void run() {
            final boolean adding = action == ACTION_ADD;
            if (listener != null) {
                if (adding) listener.onAdding(code, type);
                else listener.onUpdating(code, type);
            }
            PorDataStruct pds = new PorDataStruct(code);
            pds.setName(name);
            pds.setShrHld(shares);
            pds.setPriceAvg(avgPrice);
            pds.setHandingfee(fee);
            pds.setDate(date);
            if (adding) {
                getPortfolioCodes(type).add(0, code);
            }
            getPortfolioByType(type).put(code, pds);
            final boolean saved = savePortfolio(type) == 0;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (fragment != null) {
                        fragment.setLoadingVisibility(false);
                    }
                    if (listener == null) {
                        return;
                    }
                    if (!saved) {
                        listener.onFailed(code);
                    } else if (adding) {
                        listener.onAdded(code, type);
                    } else {
                        listener.onUpdated(code, type);
                    }
                }
            });
        }
    }

    /** Profit of a holding: (price - average price) × shares - fee. */
    public static double calcProfit(PorDataStruct pds) {
        return multiply(pds.getNominal(), pds.getShrHld()) - multiply(pds.getShrHld(), pds.getPriceAvg())
                - parse(pds.getHandingfee());
    }

    /** The profit percent of a holding as text, or "" without shares, average price or price. */
    public static String calcProfitPercent(PorDataStruct pds) {
        double cost = multiply(pds.getShrHld(), pds.getPriceAvg());
        if (cost == 0 || parse(pds.getNominal()) == 0) {
            return "";
        }
        return String.valueOf(calcPlPercent(calcProfit(pds), cost));
    }

    /** Market value, profit and profit percent of a portfolio, in HKD (RMB for the A-share one). */
    public static class PortfolioTotals {
        public double totalPresentValue;
        public double totalPL;
        public double totalPLPer;
    }

    /**
     * Adds up the holdings of the codes. A code's values are multiplied by its rate in rateMap
     * when one is known (above 0); codes without price or holding go into skipped.
     */
    public static PortfolioTotals calcPortfolioTotals(int type, List codes, List skipped, Map resultMap, Map rateMap) {
        PortfolioTotals totals = new PortfolioTotals();
        double totalCost = 0;
        for (Object code : codes) {
            PorDataStruct pds = (PorDataStruct) resultMap.get(code);
            double cost = pds == null ? 0 : multiply(pds.getShrHld(), pds.getPriceAvg());
            if (cost == 0 || parse(pds.getNominal()) == 0) {
                skipped.add(code);
                continue;
            }
            Object rate = type == 6 ? null : rateMap.get(code);
            double r = rate instanceof Double && (Double) rate > 0 ? (Double) rate : 1;
            totals.totalPresentValue += multiply(pds.getNominal(), pds.getShrHld()) * r;
            totals.totalPL += calcProfit(pds) * r;
            totalCost += cost * r;
        }
        totals.totalPLPer = calcPlPercent(totals.totalPL, totalCost);
        return totals;
    }

    /** The codes of a portfolio, in the user's order. */
    public static ArrayList<String> getPortfolioCodes(int type) {
        ArrayList<String> codes = portfolioCodes.get(type);
        if (codes == null) {
            codes = new ArrayList<>();
            portfolioCodes.put(type, codes);
        }
        return codes;
    }

    public static List<String> getPortfolioCodesLoaded(int type) {
        return portfolioCodes.get(type);
    }

    public static Map<Integer, ArrayList<String>> getPortfolioCodesByType() {
        return portfolioCodes;
    }

    /** The holdings of a portfolio by code. */
    public static Map<String, Object> getPortfolioByType(int type) {
        Map<String, Object> holdings = portfolios.get(type);
        if (holdings == null) {
            holdings = new LinkedHashMap<>();
            portfolios.put(type, holdings);
        }
        return holdings;
    }

    public static Map<Integer, Map<String, Object>> getPortfolioMap() {
        return portfolios;
    }

    /** The HK watchlist, which the HK tab shows and the edit page writes. */
    public static ArrayList<String> getHoldingCodes() {
        return watchLists.get(0);
    }

    /** Shares × price; 0 when either is empty or no number. */
    public static double multiply(String shares, String price) {
        return parse(shares) * parse(price);
    }

    /** Market value: nominal price × shares. */
    public static double multiplyNonZero(String nominal, String shares) {
        return multiply(nominal, shares);
    }

    /** Profit as a percent of the cost; 0 when there is no cost. */
    public static double calcPlPercent(double profit, double cost) {
        return cost == 0 ? 0 : profit / cost * 100;
    }

    static double parse(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0 : Double.parseDouble(value.replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Hides the grid tile's tags that don't fit beside the count tags of the high-low layout. */
    public static void updateBlockViewVisibility(int count, TransTextView suspend, TransTextView vcm, TransTextView cornerstone,
                                                 LinearLayout highLow, TransTextView remind, TransTextView finStatus, ImageView ai) {
        if (count == 0) {
            highLow.setVisibility(View.GONE);
        }
        AppGlobals.hideOverlappingViews(suspend, highLow, cornerstone, remind, vcm, finStatus, ai);
    }

    /** The recent-search tabs: HK, A shares, US. */
    public static ArrayList getTypeItemsDefault() {
        ArrayList items = new ArrayList();
        items.add(new SortPair("0", AppGlobals.appResources.getString(StringRes2.com_talrotia_menu_watchlist_hk)));
        items.add(new SortPair("1", AppGlobals.appResources.getString(StringRes2.com_talrotia_menu_watchlist_a)));
        items.add(new SortPair("2", AppGlobals.appResources.getString(StringRes2.com_talrotia_menu_us)));
        return items;
    }

    /**
     * The watchlist tabs: HK, A shares, US (ConnectFragment's three pages), then, on the revamp
     * page (WatchlistMenuFragment2, as ModuleManager picks it), HK portfolios 1 to 5 and the A-share portfolio.
     */
    public static ArrayList getTypeItems() {
        ArrayList items = new ArrayList();
        items.add(new SortPair("0", AppGlobals.appResources.getString(StringRes2.com_talrotia_hk_watchlist)));
        items.add(new SortPair("1", AppGlobals.appResources.getString(StringRes2.com_talrotia_menu_watchlist_a)));
        items.add(new SortPair("2", AppGlobals.appResources.getString(StringRes2.com_talrotia_us_watchlist)));
        if (!AppGlobals.appsFlyerEnabled || !LoginState.isStatusThree()) {
            return items;
        }
        for (int i = 1; i < 6; i++) {
            items.add(new SortPair("" + (i + 2), AppGlobals.appResources.getString(StringRes2.com_talrotia_por_hk, i)));
        }
        items.add(new SortPair("8", AppGlobals.appResources.getString(StringRes2.com_talrotia_ashare_portfolio)));
        return items;
    }

    /** Flashes a view whose price just changed. */
    public static void flashBackground(View view) {
        if (view != null) {
            ObjectAnimator.ofFloat(view, "alpha", 0.3f, 1f).setDuration(500).start();
        }
    }

    public static void flashView(View view) {
        flashBackground(view);
    }

    public static void highlightChange(View view) {
        flashBackground(view);
    }
}
