/*
 * Makes sure reference data for a set of codes is present and tells an observer once it is.
 * loadAndObserve registers the observer on a LiveDataBus channel keyed by the codes. It then
 * checks the codes against AppGlobals.activeCodeSet through checkAndFilter, and either signals at
 * once or hands the missing codes to fetchMissing. fetchMissing sends one request per known
 * master-list code and batches the rest into HK and US code requests, passing the given
 * LoadCallback along. preloadConfig and preloadData feed fetchMissing at start-up with a callback
 * that does nothing.
 */
package com.talrotia.library.android.util;

import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.talrotia.library.android.request.RequestCommand;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.res.StringRes2;

/**
 * 一個全域的資料預加載器
 * 接受一組代碼，內部會透過 ActiveCodeSet 進行檢查
 * 如果全部已存在，直接回傳 Ready
 * 如果有缺漏，補抓後再回傳 Ready
 */
public abstract class DataPreloader {

    /**
     * 檢查是否所有代碼都已存在
     * 此方法僅進行檢查，不會觸發網路請求
     *
     * @param symbolCodes 需要檢查的代碼比對
     * @param missingCodes (Optional) 用於接收缺少的代碼
     * @return true 代表所有 code 全部都有資料
     */
    static boolean isAllLoaded(String[] symbolCodes, List missingCodes) {
        // Called by the completion callback with a null list, so only the boolean is computed and
        // no list is filled.
        return checkAndFilter(symbolCodes, missingCodes);
    }

    /**
     * Fills missingCodes as a side effect; the return value and the list always agree on whether
     * anything is missing.
     */
    private static boolean checkAndFilter(String[] symbolCodes, List missingCodes) {
        // A null array counts as fully loaded and leaves missingCodes untouched.
        if (symbolCodes == null) return true;
        
        if (missingCodes != null) {
            // Clearing first keeps entries left over from an earlier use of the same list out of
            // the result.
            missingCodes.clear();
            missingCodes.addAll(Arrays.asList(symbolCodes));
        }

        boolean isAllLoaded = true;
        for (String code : symbolCodes) {
            // Example: codes {"700","AAPL_US"} with only "700" in activeCodeSet leaves
            // missingCodes as ["AAPL_US"] and returns false.
            if (!AppGlobals.activeCodeSet.contains(code)) {
                isAllLoaded = false;
            } else {
                if (missingCodes != null) {
                    // remove(Object) drops only the first match, but every duplicate of a present
                    // code gets its own loop pass, so all copies go.
                    missingCodes.remove(code);
                }
            }
        }
        // An empty array returns true with an empty list.
        return isAllLoaded;
    }

    /**
     * 檢查代碼並觀察資料載入狀態 (Global Ready Signal)
     * 此方法會將 Observer 加入，若已 ready 會 setValue / postValue
     * 若未 ready，會觸發網路請求，完成後透過 LiveData 通知
     *
     * @param lifecycleOwner 生命週期 owner
     * @param symbolCodes 需要該資料的代碼比對
     * @param observer 資料準備完成的觀察者
     */
    public static void loadAndObserve(LifecycleOwner lifecycleOwner, String[] symbolCodes, Observer observer) {
        // Any null argument returns silently, with no observer registered and no request sent.
        if (symbolCodes == null || observer == null || lifecycleOwner == null) return;

        // 1. [Observer] 使用 Symbol Codes 的 String 表示作為 Key
        String codesString = java.util.Arrays.toString(symbolCodes);
        // The observer is attached before the check so that a signal set in this same call reaches
        // it. The key for {"700","AAPL_US"} is "[700, AAPL_US]", so the same codes in another
        // order use a different channel.
        com.talrotia.library.android.util.LiveDataBus.getInstance().with(codesString).observe(lifecycleOwner, observer);

        // 2. [Checker] 檢查是否全部載入
        List missingCodes = new ArrayList();
        boolean isAllLoaded = checkAndFilter(symbolCodes, missingCodes);

        if (isAllLoaded) {
            // 3. 如果全部已載入
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // LiveData allows setValue only on the main thread; postValue is used elsewhere
                // and is delivered on the main thread later.
                com.talrotia.library.android.util.LiveDataBus.getInstance().with(codesString).setValue(codesString);
            } else {
                com.talrotia.library.android.util.LiveDataBus.getInstance().with(codesString).postValue(codesString);
            }
        } else {
            // 4. 缺漏資料：發送請求
            
            final List finalMissingCodes = missingCodes;

            // It may run once per successful response. It re-checks every code rather than
            // counting responses, so it signals only when a check finds all of them in
            // activeCodeSet, and it can signal again on later responses.
            final LoadCallback callback = new LoadCallback() {
                @Override
                public void onComplete() {
                    // 檢查 symbolCodes 是否都存在於 ActiveCodeSet，若是就通知
                    if (DataPreloader.isAllLoaded(symbolCodes, null)) {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            com.talrotia.library.android.util.LiveDataBus.getInstance().with(codesString).setValue(codesString);
                        } else {
                            com.talrotia.library.android.util.LiveDataBus.getInstance().with(codesString).postValue(codesString);
                        }
                    }
                }
            };

            // fetchMissing removes master-list codes from this list as it goes.
            fetchMissing(finalMissingCodes, callback);
        }
    }

    /** At start-up, after login: the master lists that are not loaded yet. */
    public static void preloadConfig() {
        List missing = new ArrayList();
        // The boolean is ignored; afterwards the list holds only config codes, each handled by a
        // master-list branch, so no code batch is sent.
        checkAndFilter(CONFIG_CODES, missing);
        fetchMissing(missing, NO_CALLBACK);
    }

    /**
     * Then the 108 reference data (HK and _US types) that the loader still misses; the codes with
     * their own endpoints (MS_IB, etf and forex lists) stay with the loader.
     */
    public static void preloadData() {
        List codes = new ArrayList();
        // getMissingCodes yields a list of lists; every inner list is scanned.
        for (List missing : InitUtil.getCacheStore().getMissingCodes()) {
            for (Object code : missing) {
                // "700" and "700_US" are kept, while "MS_IB" is dropped. Each element is cast, so
                // a non-String entry throws ClassCastException.
                if (((String) code).matches("\\d+(_US)?")) codes.add(code);
            }
        }
        // With an empty list, fetchMissing sends nothing.
        fetchMissing(codes, NO_CALLBACK);
    }

    /**
     * Each entry matches one master-list branch in fetchMissing, which is what keeps them out of
     * the code batches.
     */
    private static final String[] CONFIG_CODES = {"index_json", "index_json2", "future_json", "future_json2",
            "velbenix_participant_codes", "forex_commodity_json"};

    /**
     * Used where there is no one to notify; the requests still cache their data.
     */
    private static final LoadCallback NO_CALLBACK = new LoadCallback() {
        @Override
        public void onComplete() {
        }
    };

    /**
     * Mutates the list it receives: master-list codes are removed, and the remaining entries are
     * read into the HK and US batches.
     */
    private static void fetchMissing(final List finalMissingCodes, final LoadCallback callback) {
        // 5. 如果 missingCodes 含有 "index_json" 等標記，代表需要抓取對應的 Master List

        // 6. 處理 Master List 請求
        if (finalMissingCodes.contains("index_json")) {
            // Removing the marker keeps it from falling through into the HK batch in step 7.
            finalMissingCodes.remove("index_json");
            String url = AppGlobals.getResString(StringRes2.com_talrotia_index_json);
            RequestCommand.send4StringData(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A blank response caches nothing and calls no callback; the error listener is
                    // null, so a failed request also ends without a callback.
                    if (!StringUtil.isBlank(response)) {
                        InitUtil.getCacheStore().cacheData("index_json", response, true);
                        callback.onComplete();
                    }
                }
            }, null, url, null);
        }
        if (finalMissingCodes.contains("index_json2")) {
            finalMissingCodes.remove("index_json2");
            String url = AppGlobals.getResString(StringRes2.com_talrotia_index_json2);
            RequestCommand.send4StringData(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!StringUtil.isBlank(response)) {
                        InitUtil.getCacheStore().cacheData("index_json2", response, true);
                        callback.onComplete();
                    }
                }
            }, null, url, null);
        }
        if (finalMissingCodes.contains("future_json")) {
            finalMissingCodes.remove("future_json");
            String url = AppGlobals.getResString(StringRes2.com_talrotia_future_json);
            RequestCommand.send4StringData(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!StringUtil.isBlank(response)) {
                        InitUtil.getCacheStore().cacheData("future_json", response, true);
                        callback.onComplete();
                    }
                }
            }, null, url, null);
        }
        if (finalMissingCodes.contains("future_json2")) {
            finalMissingCodes.remove("future_json2");
            String url = AppGlobals.getResString(StringRes2.com_talrotia_future_json2);
            RequestCommand.send4StringData(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!StringUtil.isBlank(response)) {
                        InitUtil.getCacheStore().cacheData("future_json2", response, true);
                        callback.onComplete();
                    }
                }
            }, null, url, null);
        }
        // This is the only master list sent with a query, the auth query plus "&needSc=Y".
        if (finalMissingCodes.contains("velbenix_participant_codes")) {
            finalMissingCodes.remove("velbenix_participant_codes");
            String url = AppGlobals.getResString(StringRes2.com_talrotia_velbenix_participant_servlet);
            RequestCommand.send4StringData(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!StringUtil.isBlank(response)) {
                        InitUtil.getCacheStore().cacheData("velbenix_participant_codes", response, true);
                        callback.onComplete();
                    }
                }
            }, null, url, AppGlobals.getAuthQuery() + "&needSc=Y");
        }
        if (finalMissingCodes.contains("forex_commodity_json")) {
            finalMissingCodes.remove("forex_commodity_json");
            String url = AppGlobals.getResString(StringRes2.com_talrotia_forex_commodity_list);
            RequestCommand.send4StringData(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!StringUtil.isBlank(response)) {
                        InitUtil.getCacheStore().cacheData("forex_commodity_json", response, true);
                        callback.onComplete();
                    }
                }
            }, null, url, null);
        }

        // 7. 處理剩餘的個別股票代碼 (Stock Codes)
        // 如果還有剩餘的代碼，則分 HK 與 US 兩批透過 RequestCommand 下載
        if (finalMissingCodes.size() > 0) {
            // An empty string means no batch; each code is appended with a trailing comma.
            String codeHK = "";
            String codeUS = "";

            Iterator iterator = finalMissingCodes.iterator();
            while (iterator.hasNext()) {
                String code = (String) iterator.next();
                // The test is contains and not endsWith, and replace strips every "_US". For
                // ["700","AAPL_US","5"], codeHK becomes "700,5," and codeUS becomes "AAPL,", with
                // the trailing comma kept.
                if (code.contains("_US")) {
                    codeUS += code.replace("_US", "") + ",";
                } else {
                    codeHK += code + ",";
                }
            }

            if (!TextUtils.isEmpty(codeHK)) {
                // The error listener is empty, so a failed batch triggers nothing; the callback is
                // handed to requestCodeData.
                RequestCommand.requestCodeData(callback, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, 
                AppGlobals.getResString(StringRes2.url_108), 
                codeHK);
            }
            if (!TextUtils.isEmpty(codeUS)) {
                    // The US batch goes to a separate endpoint with the suffix already removed.
                    RequestCommand.requestCodeData(callback, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, 
                AppGlobals.getResString(StringRes2.url_108_us), 
                codeUS);
            }
        }
    }
    
    // Support Interfaces
    public interface LoadCallback {
        /**
         * Invoked by fetchMissing after each successful master-list cache write; one fetch can
         * invoke it several times.
         */
        void onComplete();
    }
    
    /**
     * An Observer<Object> with no members of its own.
     */
    public interface DataObserver extends Observer<Object> {
    }
}
