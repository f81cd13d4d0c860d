/*
 * Holds process-wide static caches of bank records, eligible currencies, per-file quote lists and
 * an odd-lot map, filled from a server index, from copies saved in preferences, or from raw
 * resources bundled with the app. fetchMainList downloads the index, and parseMainJson compares
 * each listed file's timestamp with the one saved under "main2-" plus the file name. It then
 * either parses the saved copy or downloads the file again, saving both data and timestamp.
 * Getters fill empty caches lazily, first from preferences and then from the bundled resources,
 * which are kept in separate collections. Quote getters drop every quote whose bank ID getBank
 * cannot resolve.
 */
package com.talrotia.library.android.util;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.talrotia.library.android.dynamic.bank.BankBean;
import com.talrotia.library.android.dynamic.bank.BanksResultBean;
import com.talrotia.library.android.dynamic.bank.ForexBean;
import com.talrotia.library.android.dynamic.bank.MainBean;
import com.talrotia.library.android.dynamic.bank.MainResultBean;
import com.talrotia.library.android.dynamic.bank.QuoteBean;
import com.talrotia.library.android.dynamic.bank.QuoteResultBean;
import com.talrotia.library.android.dynamic.bank.adapter.ArraySecurityAdapter;
import com.talrotia.library.android.dynamic.bank.adapter.ObjectSecurityAdapter;
import com.talrotia.library.android.request.RequestCommand;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.res.MiscResIds;
import app.res.StringRes2;
import chart.indicator.ChartTimeUtil;

public abstract class BankRepository {

    /**
     * Keyed by bank ID from Banks.json, whether downloaded or read from preferences; a later entry
     * with the same ID overwrites an earlier one.
     */
    private static Map<String, BankBean> banksById = new HashMap<>();
    /**
     * Keyed by file name; a key whose value is a null list still counts as loaded, so
     * loadCachedFile and the getters do not reload that file.
     */
    private static Map<String, List<QuoteBean>> quotesByFile = new HashMap<>();
    /**
     * Cleared and refilled in place, so a list already returned by getEligibleCurrencies sees
     * later downloads.
     */
    private static List<ForexBean> eligibleCurrencies = new ArrayList<>();
    /**
     * Built from the bundled bank resource and used only while banksById is still empty after
     * trying preferences.
     */
    private static Map<String, BankBean> fallbackBanksById = new HashMap<>();
    /**
     * Bundled quote lists by file name; getters read it only when quotesByFile has no entry for
     * the file.
     */
    private static Map<String, List<QuoteBean>> quoteBankLists = new HashMap<>();
    private static List<ForexBean> fallbackEligibleCurrencies = new ArrayList<>();
    /**
     * Maps a stock ID string to its list of codes, as built by parseOddLotJson; stays null until a
     * load succeeds.
     */
    private static Map oddLotMap;
    public static String bankIdHsbc = "hsbc";
    public static String bankIdBochk1 = "bochk1";
    public static String bankIdBochk2 = "bochk2";
    public static String bankIdPhill = "phill1";
    public static String bankIdBsmrt = "bsmrt1";
    /**
     * Set by updateBankAvailability: true when some activity handles the URL scheme of bank
     * bochk1.
     */
    public static boolean bochk1Available;
    /** The bank whose app launch is told to the disclaimer dialog's jump listener. */
    public static String notifyingBankId = "";
    /**
     * Same as bochk1Available, for bank bochk2.
     */
    public static boolean bochk2Available;

    /**
     * An empty cached string leaves oddLotMap unchanged, so it may stay null.
     */
    private static void loadOddLotFromCache(String cachedJson, VolleyError error) {
        if (!TextUtils.isEmpty(cachedJson)) {
            oddLotMap = parseOddLotJson(cachedJson);
        }
    }

    private static void loadCachedMain() {
        // A missing key yields null, which parseMainFile ignores.
        parseMainJson(AppGlobals.getGeneralPreferences().getString("main2.json", null));
    }

    /**
     * Parses the copy saved in preferences under the file name, unless the data is already in
     * memory: a non-empty bank map, a non-empty currency list, or any entry for a quote file.
     * Downloads skip this check because storeFile parses directly.
     */
    private static void loadCachedFile(String file) {
        if ("Banks.json".equals(file)) {
            if (banksById.size() != 0) {
                return;
            }
        } else if ("EligibleCurrency.json".equals(file)) {
            if (eligibleCurrencies != null && !eligibleCurrencies.isEmpty()) {
                return;
            }

        } else if (quotesByFile.containsKey(file)) {
            return;
        }

        String data = AppGlobals.getGeneralPreferences().getString(file, null);
        if (!TextUtils.isEmpty(data)) {
            parseFile(file, data);
        }
    }

    // Falls back to the quote data bundled with the app
    private static void loadFallbackQuotes(String file) {
        QuoteResultBean result;
        String data = null;
        // Only nine file names map to a bundled resource; any other name leaves data null, and
        // nothing is stored.
        if ("QuoteHK.json".equals(file)) {
            data = AppGlobals.readRawResource(MiscResIds.oapi_talrotia_app_quote_hk);
        } else if ("QuoteAS.json".equals(file)) {
            data = AppGlobals.readRawResource(MiscResIds.oapi_talrotia_app_quote_as);
        } else if ("QuoteUS.json".equals(file)) {
            data = AppGlobals.readRawResource(MiscResIds.oapi_talrotia_app_quote_us);
        } else if ("Forex.json".equals(file)) {
            data = AppGlobals.readRawResource(MiscResIds.oapi_talrotia_app_forex);
        } else if ("ForexComparisonByCurrency.json".equals(file)) {
            data = AppGlobals.readRawResource(MiscResIds.oapi_talrotia_app_forex_comparison_by_currency);
        } else if ("Trade.json".equals(file)) {
            data = AppGlobals.readRawResource(MiscResIds.oapi_talrotia_app_trade);
        } else if ("IpoSubscription.json".equals(file)) {
            data = AppGlobals.readRawResource(MiscResIds.oapi_talrotia_app_iposubscription);
        } else if ("IpoGreyMarket.json".equals(file)) {
            data = AppGlobals.readRawResource(MiscResIds.oapi_talrotia_app_ipogreymarket);
        } else if ("QuoteHKOddLot.json".equals(file)) {
            data = AppGlobals.readRawResource(MiscResIds.oapi_talrotia_app_quote_hk_oddlot);
        } else {
            data = null;
        }

        if (!TextUtils.isEmpty(data)) {
            Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(QuoteResultBean.class, new ObjectSecurityAdapter()).setLenient().create();
            try {
                result = gson.fromJson(data, QuoteResultBean.class);
            } catch (Exception e) {
                result = null;
                e.printStackTrace();
            }
            // On a parse failure nothing is stored, so the next getter call reads and parses the
            // resource again.
            if (result != null) {
                if (quoteBankLists == null) {
                    quoteBankLists = new HashMap<>();
                }
                // The stored list is null when the JSON has no bank list.
                quoteBankLists.put(file, result.getBanklist());
            }
        }
    }

    /**
     * A non-empty response is saved and then parsed; an empty or failed response parses the copy
     * already saved for that file.
     */
    private static void fetchFileIfChanged(String file, String timestamp) {
        RequestCommand.send4StringData(new Response.Listener<String>() {
            public void handleResponse(String data) {
                if (!TextUtils.isEmpty(data)) {
                    // The timestamp is saved before parsing, so a later index with the same
                    // timestamp reads this saved copy even if parsing it fails.
                    AppGlobals.getGeneralPreferences().edit().putString("main2-" + file, timestamp).apply();
                    AppGlobals.getGeneralPreferences().edit().putString(file, data).apply();
                    storeFile(file, data);
                } else {
                    useCachedFile(file);
                }
            }

            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                useCachedFile(file);
            }

        }, buildMainUrl(file), null);
    }

    /**
     * Downloads the index, saves it under "main2.json" and parses it; an empty or failed response
     * parses the index saved earlier.
     */
    public static void fetchMainList() {
        RequestCommand.send4StringData(new Response.Listener<String>() {
            public void handleResponse(String result) {
                if (!TextUtils.isEmpty(result)) {
                    AppGlobals.getGeneralPreferences().edit().putString("main2.json", result).apply();
                    parseMainJson(result);
                } else {
                    useCachedMain();
                }
            }

            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                useCachedMain();
            }

        }, buildMainUrl("main2.json"), null);
        // Runs as soon as send4StringData returns, using whatever bank data is loaded then;
        // parsing Banks.json runs it again.
        updateBankAvailability();
    }

    // Uses the saved odd lot list if it was saved today, otherwise downloads it
    private static void loadOddLotList() {
        // The saved date must equal today's pattern string exactly; a missing date, a different
        // date or a missing saved JSON triggers a download.
        String date = ChartTimeUtil.getDatePatternDefault();
        String cachedDate = AppGlobals.getSavedJson("quote_odd_lot_jsontimestamp");
        String cachedJson = AppGlobals.getSavedJson("quote_odd_lot_json");
        if (TextUtils.isEmpty(cachedDate) || !cachedDate.equals(date) || TextUtils.isEmpty(cachedJson)) {
            // On success saveOddLotData parses and stores the response; on error the JSON read
            // above is used, which may be empty.
            RequestCommand.send4StringData(result -> saveOddLotData("quote_odd_lot_jsontimestamp", result),
                    error -> loadOddLotFromCache(cachedJson, error),
                    AppGlobals.getResString(StringRes2.com_talrotia_getnotalotlist), null);
        } else {
            oddLotMap = parseOddLotJson(cachedJson);
        }
    }

    private static List<QuoteBean> sortByStartTime(List<QuoteBean> quotes, final String sortType) {
        if (quotes == null) {
            return null;
        }
        // Sorts a copy, so the caller's list keeps its order; a null input returns null.
        List<QuoteBean> sortedQuotes = new ArrayList<>(quotes);
        Collections.sort(sortedQuotes, new Comparator<QuoteBean>() {
            @Override
            public int compare(QuoteBean current, QuoteBean next) {
                // A null quote gets a start time of -1.
                long currentStartTime = -1;
                if (current != null) {
                    currentStartTime = StringUtil.parseLongSafe(current.getNewStartTime());
                }
                long nextStartTime = -1;
                if (next != null) {
                    nextStartTime = StringUtil.parseLongSafe(next.getNewStartTime());
                }
                // "A" gives ascending start times; any other value gives descending. Equal times
                // compare as 0 and keep their input order.
                return "A".equals(sortType) ? Long.compare(currentStartTime, nextStartTime) : Long.compare(nextStartTime, currentStartTime);
            }
        });
        return sortedQuotes;
    }

    /**
     * These four package-visible methods delegate to the private parsers and cache loaders; the
     * request listeners above call them.
     */
    static void storeFile(String file, String data) {
        parseFile(file, data);
    }

    static void parseMainJson(String data) {
        parseMainFile(data);
    }

    static void useCachedMain() {
        loadCachedMain();
    }

    static void useCachedFile(String file) {
        loadCachedFile(file);
    }

    /**
     * Returns false when either argument is empty, the map is not loaded, or the stock ID has no
     * entry.
     */
    public static boolean containsOddLotCode(String stockID, String code) {
        try {
            // Strips leading zeros, so "00700" becomes "700"; a non-numeric ID keeps its text, and
            // a null ID stays null and returns false below.
            stockID = Integer.parseInt(stockID) + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(stockID) || TextUtils.isEmpty(code)) {
            return false;
        }
        if (oddLotMap != null) {
            List<String> arr = (List<String>) oddLotMap.get(stockID);
            return arr != null && arr.contains(code);
        }
        return false;
    }

    /**
     * getBank may load Banks.json from preferences or from the bundled resource.
     */
    public static void updateBankAvailability() {
        bochk1Available = isBankAppInstalled(getBank(bankIdBochk1));
        bochk2Available = isBankAppInstalled(getBank(bankIdBochk2));
    }

    public static void ensureOddLotLoaded() {
        // Reloads when the map is null or when no quote file has been loaded yet.
        if (oddLotMap == null || quotesByFile.isEmpty()) {
            loadOddLotList();
        }
    }

    /**
     * Dispatches by file name; every name other than Banks.json and EligibleCurrency.json is
     * treated as a quote file. A failed parse keeps the data already held.
     */
    private static void parseFile(String file, String data) {
        if ("Banks.json".equals(file)) {
            Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(BanksResultBean.class, new ObjectSecurityAdapter()).setLenient().create();
            BanksResultBean result = null;
            try {
                result = gson.fromJson(data, BanksResultBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result != null && result.getBankList() != null) {
                // Cleared only after a successful parse with a non-null list, so a bad download
                // keeps the earlier banks.
                banksById.clear();
                for (BankBean bank : result.getBankList()) {
                    banksById.put(bank.getBankID(), bank);
                }
            }
            // Recomputed even when parsing failed.
            updateBankAvailability();
        } else if ("EligibleCurrency.json".equals(file)) {
            List<ForexBean> temp = null;
            try {
                Gson gson2 = new GsonBuilder().registerTypeHierarchyAdapter(List.class, new ArraySecurityAdapter()).create();
                temp = gson2.fromJson(data, new TypeToken<List<ForexBean>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (temp != null) {
                eligibleCurrencies.clear();
                eligibleCurrencies.addAll(temp);
            }
        } else {
            Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(QuoteResultBean.class, new ObjectSecurityAdapter()).setLenient().create();
            QuoteResultBean result = null;
            try {
                result = gson.fromJson(data, QuoteResultBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result != null) {
                // Stored even when the bank list is null, which marks the file as loaded.
                quotesByFile.put(file, result.getBanklist());
            }
        }
    }

    // Reloads every listed file whose timestamp differs from the saved one
    private static void parseMainFile(String data) {
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(MainResultBean.class, new ObjectSecurityAdapter()).setLenient().create();
            MainResultBean main = null;
            try {
                main = gson.fromJson(data, MainResultBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (main != null) {
                if (main.getFilelist() != null) {
                    for (MainBean mainBean : main.getFilelist()) {
                        String file = mainBean.getName();
                        String timestamp = mainBean.getTimestamp();
                        String savedTimestamp = AppGlobals.getGeneralPreferences().getString("main2-" + file, "");
                        // An empty saved timestamp means the file was never downloaded; only an
                        // exact match uses the saved copy, and any other case downloads again.
                        if (!TextUtils.isEmpty(savedTimestamp) && savedTimestamp.equals(timestamp)) {
                            loadCachedFile(file);
                        } else {
                            fetchFileIfChanged(file, timestamp);
                        }
                    }
                }
                String updateResetTimeStamp = main.getResetForexCounterTime();
                if (!TextUtils.isEmpty(updateResetTimeStamp)) {
                    String timeStampCache = AppGlobals.getGeneralPreferences().getString("cache_reset_time", "");
                    // Example: the server sends "1000" and nothing is saved, so 1000 > -1; once
                    // the current time in milliseconds reaches 1000, the counter resets and "1000"
                    // is saved. A later index with "1000" fails the comparison, so each new value
                    // resets the counter only once. A future value saves nothing and is checked
                    // again on later parses.
                    if (StringUtil.parseLongWithDefault(updateResetTimeStamp, 0L) > StringUtil.parseLongWithDefault(timeStampCache, -1L)) {
                        if (System.currentTimeMillis() >= StringUtil.parseLongSafe(updateResetTimeStamp)) {
                            AppGlobals.getGeneralPreferences().edit().putInt("forex_pop_times", 0).apply();
                            AppGlobals.getGeneralPreferences().edit().putString("cache_reset_time", updateResetTimeStamp).apply();
                        }
                    }
                }
            }
        }
    }

    /**
     * Accepts "data" as an object or as an array whose first element is used, and maps each key to
     * its strings. Any exception returns the entries built so far, possibly an empty map but never
     * null.
     */
    public static Map parseOddLotJson(String json) {
        Map hashmap = new HashMap();
        try {
            JSONObject result = new JSONObject(json);
            JSONObject dataObject;
            if (result.opt("data") instanceof JSONArray) {
                dataObject = result.optJSONArray("data").getJSONObject(0);
            } else {
                dataObject = result.optJSONObject("data");
            }
            Iterator<String> it = dataObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                JSONArray arr = dataObject.optJSONArray(key);
                List<String> list = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    list.add(arr.optString(i));
                }
                hashmap.put(key, list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashmap;
    }

    private static String buildMainUrl(String file) {
        // The base URL comes from a string resource, and the file name is appended unchanged.
        return AppGlobals.getResString(StringRes2.com_talrotia_main) + file;
    }

    /**
     * Once banksById holds any entry, the bundled banks are never consulted, and an unknown ID
     * returns null. The bundled resource is parsed again on each call while its map stays empty.
     */
    public static BankBean getBank(String bankId) {
        if (banksById == null) {
            banksById = new HashMap<>();
        }
        if (banksById.size() == 0) {
            loadCachedFile("Banks.json");
        }
        if (banksById.size() != 0) {
            return banksById.get(bankId);
        }
        if (fallbackBanksById == null) {
            fallbackBanksById = new HashMap<>();
        }
        if (fallbackBanksById.size() == 0) {
            String data = AppGlobals.readRawResource(MiscResIds.oapi_talrotia_app_bank);
            if (!TextUtils.isEmpty(data)) {
                Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(BanksResultBean.class, new ObjectSecurityAdapter()).setLenient().create();
                BanksResultBean result = null;
                try {
                    result = gson.fromJson(data, BanksResultBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result != null && result.getBankList() != null) {
                    for (BankBean bank : result.getBankList()) {
                        fallbackBanksById.put(bank.getBankID(), bank);
                    }
                }
            }
        }
        return fallbackBanksById.get(bankId);
    }

    /**
     * Returns the live cached list, not a copy, so changes by a caller alter the cache. The
     * bundled list is filled only by a non-empty parse.
     */
    public static List<ForexBean> getEligibleCurrencies() {
        if (eligibleCurrencies == null) {
            eligibleCurrencies = new ArrayList<>();
        }
        if (eligibleCurrencies.isEmpty()) {
            loadCachedFile("EligibleCurrency.json");
        }
        if (!eligibleCurrencies.isEmpty()) {
            return eligibleCurrencies;
        }
        if (fallbackEligibleCurrencies == null) {
            fallbackEligibleCurrencies = new ArrayList<>();
        }
        if (!fallbackEligibleCurrencies.isEmpty()) {
            return fallbackEligibleCurrencies;
        }
        String data = AppGlobals.readRawResource(MiscResIds.oapi_talrotia_app_eligible_currency);
        if (!TextUtils.isEmpty(data)) {
            List<ForexBean> temp = null;
            try {
                Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(List.class, new ArraySecurityAdapter()).create();
                temp = gson.fromJson(data, new TypeToken<List<ForexBean>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (temp != null && !temp.isEmpty()) {
                fallbackEligibleCurrencies.clear();
                fallbackEligibleCurrencies.addAll(temp);
            }
        }
        return fallbackEligibleCurrencies;
    }

    public static List<QuoteBean> getForexQuotes() {
        return getQuotesForFile("Forex.json");
    }

    /**
     * Returns a new list, empty rather than null when nothing loads, holding each non-null quote
     * whose bank ID resolves through getBank. If neither memory nor preferences hold the file, the
     * bundled resource is read on every call.
     */
    private static List<QuoteBean> getQuotesForFile(String file) {
        if (quotesByFile == null) {
            quotesByFile = new HashMap<>();
        }
        List<QuoteBean> quotes = null;
        if (!quotesByFile.containsKey(file)) {
            loadCachedFile(file);
        }
        if (quotesByFile.containsKey(file)) {
            quotes = quotesByFile.get(file);
        } else {
            loadFallbackQuotes(file);
            quotes = quoteBankLists.get(file);
        }
        List<QuoteBean> selectQuotes = new ArrayList<>();
        if (quotes != null) {
            for (QuoteBean quote : quotes) {
                if (quote != null && getBank(quote.getBankID()) != null) {
                    selectQuotes.add(quote);
                }
            }
        }
        return selectQuotes;
    }

    public static List<QuoteBean> getSortedForexQuotes() {
        // "A" selects ascending start times.
        return sortByStartTime(getForexQuotes(), "A");
    }

    public static List<QuoteBean> getForexComparisonQuotes() {
        return getQuotesForFile("ForexComparisonByCurrency.json");
    }

    /**
     * Types 0 to 5 map to the six quote files, and any other value uses QuoteHK.json. Loading and
     * filtering follow the same steps as getQuotesForFile.
     */
    public static List<QuoteBean> getQuotesByType(int type) {
        String file = "QuoteHK.json";
        if (type == 0) {
            file = "QuoteHK.json";
        } else if (type == 1) {
            file = "QuoteAS.json";
        } else if (type == 2) {
            file = "QuoteUS.json";
        } else if (type == 3) {
            file = "IpoSubscription.json";
        } else if (type == 4) {
            file = "IpoGreyMarket.json";
        } else if (type == 5) {
            file = "QuoteHKOddLot.json";
        }

        if (quotesByFile == null) {
            quotesByFile = new HashMap<>();
        }
        List<QuoteBean> quotes = null;
        if (!quotesByFile.containsKey(file)) {
            loadCachedFile(file);
        }
        if (quotesByFile.containsKey(file)) {
            quotes = quotesByFile.get(file);
        } else {
            loadFallbackQuotes(file);
            quotes = quoteBankLists.get(file);
        }
        List<QuoteBean> selectQuotes = new ArrayList<>();
        if (quotes != null) {
            for (QuoteBean quote : quotes) {
                if (quote != null && getBank(quote.getBankID()) != null) {
                    selectQuotes.add(quote);
                }
            }
        }
        return selectQuotes;
    }

    public static List<QuoteBean> getTradeQuotes() {
        return getQuotesForFile("Trade.json");
    }

    /**
     * Scans every installed package from the current activity's PackageManager, so currentActivity
     * must be set; a null name returns false.
     */
    public static boolean isPackageInstalled(String packageName) {
        final PackageManager pm = AppGlobals.currentActivity.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo pd = packages.get(i);
            if (pd.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses androidScheme when it is not blank, otherwise the custom scheme, and returns false when
     * both are blank. The result is true only when the app status exists and some activity handles
     * ACTION_VIEW on that URI.
     */
    public static boolean isBankAppInstalled(BankBean bankBean) {
        if (bankBean != null && bankBean.getUrlScheme() != null) {
            String androidScheme = bankBean.getUrlScheme().getAndroidScheme();
            String androidCustomScheme = bankBean.getUrlScheme().getAndroidCustomScheme();
            Intent intent;
            if (!StringUtil.isBlank(androidScheme)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(androidScheme));
            } else if (!StringUtil.isBlank(androidCustomScheme)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(androidCustomScheme));
            } else {
                return false;
            }
            if (AppGlobals.getAppStatus() != null && !AppGlobals.getAppStatus().getCustomPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when at least one activity handles ACTION_VIEW on the URI; currentActivity must be set.
     */
    public static boolean canOpenUrl(String urlScheme) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlScheme));
        if (AppGlobals.currentActivity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            return false;
        }
        return true;
    }

    public static boolean isBochkBank(BankBean bankBean) {
        // True only for the bochk1 or bochk2 IDs while neither app was detected at the last
        // availability update; bankBean must not be null.
        return (bankIdBochk1.equals(bankBean.getBankID()) || bankIdBochk2.equals(bankBean.getBankID())) && !bochk1Available && !bochk2Available;
    }

    /**
     * Saves the JSON and today's date under dateKey, so loadOddLotList skips downloading for the
     * rest of the day.
     */
    private static void saveOddLotData(String dateKey, String json) {
        // An empty response keeps the saved copy and loads the map from it.
        if (TextUtils.isEmpty(json)) {
            loadOddLotFromCache(AppGlobals.getSavedJson("quote_odd_lot_json"), null);
        } else {
            oddLotMap = parseOddLotJson(json);
            String date = ChartTimeUtil.getDatePatternDefault();
            AppGlobals.saveJsonData("quote_odd_lot_json", json);
            AppGlobals.saveJsonData(dateKey, date);
        }
    }
}
