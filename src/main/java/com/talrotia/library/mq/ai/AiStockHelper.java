/*
 * Keeps a list of AI-analysed stock codes, fetched from a server, cached in the "AIStockAnalysis"
 * preferences and in a static in-memory list, and uses it to badge stocks, open news, quote and
 * analysis-list screens, and show a rotating local push notification at most once a day. After a
 * successful fetch, fetchStockCodeList stores the codes and may call scheduleDailyCheck, which
 * posts checkLastViewAndPush to the main thread; that method checks the day, the last view time,
 * the publish date and watchlist overlap, then calls sendPush. sendPush shows the notification
 * directly or, for type 6, through an async quote request. The static list, the refreshScheduled
 * flag and pendingRefresh are shared by all these static methods. Push day, push type, view time
 * and disclaimer flags live in the general preferences instead.
 */
package com.talrotia.library.mq.ai;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.RemarkInfoWithOkButtonDialog;
import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.calendar.DividendFragment;
import com.talrotia.library.mq.news.NewsContentStruct;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONObject;

import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import quote.QuoteBatch;
import quote.QuoteItem;

public abstract class AiStockHelper {

    // set when the code list should trigger the daily check on the next successful fetch
    public static boolean pendingRefresh;
    /**
     * In-memory copy of the AI stock codes. saveStockCodes replaces it, getStockCodes refills it
     * from preferences when it is empty, and clearCache empties it. Several methods read this
     * field directly rather than through getStockCodes, so they see an empty list until something
     * has filled it.
     */
    private static List stockCodes = new ArrayList();
    /**
     * True while a daily check is posted and not yet finished. scheduleDailyCheck sets it and
     * checkLastViewAndPush clears it in its finally block, so at most one delayed check is
     * pending.
     */
    private static boolean refreshScheduled = false;
    private static final Gson gson = new Gson();
    /**
     * Generic Map<String, Object> type so Gson in toMap builds a map instead of a raw object.
     */
    private static final Type mapType = new TypeToken<Map<String, Object>>() {
    }.getType();
    /**
     * Lazily created by getPrefs. It holds only the publish date, update date and joined code
     * string, so clearing it leaves push and view history alone.
     */
    private static SharedPreferences prefs;

    /**
     * Picks a random code that is both in the matched watchlist set and in the AI list, or returns
     * "" when either is empty or anything throws. Example: matched {A, B, C} and stock codes [B,
     * C, D] give [B, C], and nextInt(2) picks one.
     */
    public static String getRandomStockCode() {
        try {
            List codes = stockCodes;
            if (codes == null || codes.isEmpty()) return "";
            Set matched = getMatchedWatchlistCodes();
            if (matched == null || matched.isEmpty()) return "";
            List intersection = new ArrayList(matched);
            intersection.retainAll(stockCodes);
            if (intersection.isEmpty()) return "";
            return (String) intersection.get(ThreadLocalRandom.current().nextInt(intersection.size()));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * With appsFlyerEnabled and a market type from 3 to 7, returns "portfolio_" plus the type
     * minus 2, so type 4 gives "portfolio_2". Every other type, including negatives, and the
     * disabled case give "watchlist".
     */
    public static String getWatchlistCategory() {
        String category3 = "watchlist";
        if (AppJumpUtil.appsFlyerEnabled) {
            int t = WatchlistStore.marketType;

            if (t == 0) return category3;
            if (t <= 2) return category3;
            if (t >= 8) return category3;

            return "portfolio_" + (WatchlistStore.marketType - 2);
        } else {
            return category3;
        }
    }

    /**
     * Builds a one-entry list keyed "newsid" with type 7 for a news id, or "refid" with type 1
     * otherwise. It opens it at index 0 in common activity 1, so a blank id does nothing and logs
     * no event.
     */
    public static void openNewsDetail(String newsId, boolean isNewsId) {
        if (TextUtils.isEmpty(newsId)) return;
        AppJumpUtil.logEvent("Click", "AI_DrStock_Detail_ClickNews");

        ArrayList<HashMap<String, Object>> infoList = new ArrayList<>();
        HashMap<String, Object> filatID = new HashMap<>();
        int type;
        if (isNewsId) {
            filatID.put("newsid", newsId);
            type = 7;
        } else {
            filatID.put("refid", newsId);
            type = 1;
        }

        infoList.add(filatID);
        NewsContentStruct newsContentStruct = new NewsContentStruct(
                infoList, 0, false, "News_NewsContent_latest", type);
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_bundle_news_content", newsContentStruct);
        RevampUtils.startCommonActivity(1, bundle);
    }

    /**
     * 跳转到行情详情
     *
     * @param url finance|quote|code|page|tab
     */
    public static void openQuoteLink(String url) {
        if (TextUtils.isEmpty(url)) return;

        // Only links starting with "finance|quote" are handled; any other non-empty url is ignored
        // without feedback.
        if (url.startsWith("finance|quote")) {
            // The pipe is escaped because split takes a regex; parts are scheme, quote, code and
            // optional page and tab.
            String[] arrQuote = url.split("\\|");
            String code = null;

            if (arrQuote.length > 2) {
                code = arrQuote[2];
            } else {
                code = null;
            }

            if (TextUtils.isEmpty(code)) return;

            // Short numeric codes are rewritten as the text of their parsed integer before the
            // market type is looked up.
            if (StringUtil.isNumeric(code) && code.length() < 6) {
                code = "" + StringUtil.parseIntSafe(code);
            }
            // The market type decides the normal form: type 0 becomes an integer string, and types
            // 1, 2 and 3 get "SH.", "SZ." or "US." unless already prefixed.
            int stockType = AppJumpUtil.getStockType(code);
            if (stockType == 0) {
                code = "" + StringUtil.parseIntSafe(code);
            } else if (stockType == 1) {
                if (!code.startsWith("SH.")) code = "SH." + code;
            } else if (stockType == 2) {
                if (!code.startsWith("SZ.")) code = "SZ." + code;
            } else if (stockType == 3) {
                if (!code.startsWith("US.")) code = "US." + code;
            }

            // The rewritten code is checked again; -1 means it is not recognised, so a toast is
            // shown and nothing opens.
            if (AppJumpUtil.getStockType(code) == -1) {
                AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.com_talrotia_Invalid_stockcode));
                return;
            }

            int subTab = -1;
            int which = -1;
            // The part count picks the event and sub-tab. Three parts open the plain quote, and
            // four parts with "dividend" set DividendFragment.revampOpened. Five parts of the form
            // companyinfo|suffix pick sub-tab 5, so "finance|quote|X|companyinfo|financialratio"
            // gives which 5.
            if (arrQuote.length == 3) {
                AppJumpUtil.logEvent("Click", "AI_DrStock_Detail_ClickQuote");
            } else if (arrQuote.length == 4) {
                if ("dividend".equals(arrQuote[3])) {
                    DividendFragment.revampOpened = true;
                    AppJumpUtil.logEvent("Click", "AI_DrStock_Detail_ClickDividend");
                }
            } else if (arrQuote.length == 5) {
                String quoteType = arrQuote[3];
                if ("companyinfo".equals(quoteType)) {
                    String suffix = arrQuote[4];
                    if ("basicdata".equals(suffix)) {
                        subTab = 5;
                        which = 3;
                        AppJumpUtil.logEvent("Click", "AI_DrStock_Detail_ClickBasicData");
                    } else if ("profitestimation".equals(suffix)) {
                        subTab = 5;
                        which = 4;
                        AppJumpUtil.logEvent("Click", "AI_DrStock_Detail_ClickProfitEstimation");
                    } else if ("financialratio".equals(suffix)) {
                        subTab = 5;
                        which = 5;
                        AppJumpUtil.logEvent("Click", "AI_DrStock_Detail_ClickFinancialRatio");
                    }
                }
            }
            // The bundle stays null unless a company-info sub-tab was matched, so other links open
            // the default quote view.
            Bundle bundle = null;
            if (subTab != -1) {
                bundle = new Bundle();
                bundle.putInt("key_quote_subtab", subTab);
                if (which != -1) {
                    bundle.putInt("key_quote_which", which);
                }
            }
            RevampUtils.openQuoteActivity(code, true, bundle);
        }
    }

    /**
     * Per-key flag in the general preferences; an unknown key reads false.
     */
    public static boolean isDisclaimerShown(String key) {
        return AppJumpUtil.getGeneralPreferences().getBoolean(key, false);
    }

    public static boolean isStockCodesEmpty() {
        // Goes through getStockCodes, so an empty memory list is first refilled from preferences.
        return getStockCodes() == null || getStockCodes().isEmpty();
    }

    /**
     * Exact string match, so the code must be in the same prefixed form as the stored list.
     */
    public static boolean isAiStock(String code) {
        if (isStockCodesEmpty() || StringUtil.isBlank(code)) return false;
        return getStockCodes().contains(code);
    }

    /**
     * Pushes only when nothing was pushed today and today's "yyyyMMdd" equals
     * AppJumpUtil.getLastVectorValue(). With no recorded view, it needs a non-blank publish date
     * and watchlist overlap. Otherwise the last view must also be strictly before the publish date
     * converted by formatPublishDate, both read as "yyyy-MM-dd HH:mm".
     */
    private static void checkLastViewAndPush() {
        try {
            if (isPushedToday()) return;

            DateFormat sdfPush = StringUtil.getSimpleDateFormat("yyyyMMdd");
            DateFormat sdfTimestamp = StringUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm");
            String today = sdfPush.format(new Date(System.currentTimeMillis()));
            String vectorValue = AppJumpUtil.getLastVectorValue();
            if (StringUtil.isBlank(today) || !today.equals(vectorValue)) return;

            String lastTimestamp = getLastViewTimestamp();
            String publishDate = formatPublishDate(getPublishDate());
            if (StringUtil.isBlank(lastTimestamp)) {
                if (!StringUtil.isBlank(publishDate) && hasWatchlistOverlap()) {
                    sendPush(today);
                }
            } else {
                try {
                    if (!StringUtil.isBlank(publishDate)
                            && sdfTimestamp.parse(lastTimestamp).before(sdfTimestamp.parse(publishDate))
                            && hasWatchlistOverlap()) {
                        sendPush(today);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including early returns, so the next scheduleDailyCheck can
            // post again.
            refreshScheduled = false;
        }
    }

    private static void markDisclaimerAccepted(String key, DialogInterface dialog) {
        // Called from the dialog's show listener, so the flag is set once the dialog appears, not
        // when OK is pressed.
        AppJumpUtil.getGeneralPreferences().edit().putBoolean(key, true).apply();
    }

    public static int getListPageSort() {
        // Defaults to 0 when no sort has been saved.
        return AppJumpUtil.getGeneralPreferences().getInt("ai_list_page_sort", 0);
    }

    /**
     * Requests a quote for targetCode and, in the callback, finds the item with the same code. If
     * it has name field "2", "3" or "4", it shows the push with the icon string plus the localized
     * name before the type's title. Day and type are recorded only in that case, so a missing
     * quote or name leaves the last push unchanged and a later check can try again.
     */
    private static void requestAndPushQuote(AIAppPushEmu emu, String targetCode, String today, int pushType) {
        RequestCommand.requestQuoteCallback(new RefreshContentFragment.QuoteDataCallBack() {

            @Override
            public void onQuoteStart() {
            }

            @Override
            public void onCodesReceived(String[] codes) {
            }

            @Override
            public void onQuoteReceived(QuoteBatch quoteModel) {
                // An empty batch records nothing, as does a target code that never matches, such
                // as "".
                if (quoteModel.getCount() <= 0) return;

                for (Object item : quoteModel.getItems()) {
                    QuoteItem qm = (QuoteItem) item;
                    String code = qm.getCode();
                    if (!TextUtils.isEmpty(code) && code.equals(targetCode)) {
                        Map map = qm.getFieldMap();
                        if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
                            String nameText = AppJumpUtil.pickLocalizedText(
                                    map.get("2"), map.get("3"), map.get("4"));
                            showPushNotification(emu,
                                    AppJumpUtil.getResString(StringRes2.com_talrotia_ai_in_app_push_6_title_icon)
                                            + nameText);
                            recordLastPush(today);
                            recordLastPushType(pushType);
                        }
                        // The loop stops at the first matching code whether or not a name was
                        // found.
                        break;
                    }
                }
            }
        }, AppJumpUtil.getResString(StringRes2.com_talrotia_quote_title_url, RequestCommand.contentKey), targetCode, "");
    }

    private static void saveStockCodes(String publishDate, String updatedDate, List codeList) {
        // A null or empty list writes "" to preferences but leaves the in-memory list as it was.
        String codesArrayString = "";
        if (codeList != null && !codeList.isEmpty()) {
            // Codes are joined with commas, the same separator getStockCodes splits on.
            codesArrayString = String.join(",", codeList);
            stockCodes = new ArrayList(codeList);
        }

        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("ai_stock_publish_date", publishDate);
        // The update date is stored converted to GMT+8 minutes, while the publish date is stored
        // as the server sent it.
        editor.putString("ai_stock_update_date", formatPublishDate(updatedDate));
        editor.putString("ai_stock_codes_array", codesArrayString);
        editor.apply();
    }

    /**
     * Stores the "yyyyMMdd" day of the last push, which isPushedToday compares with today.
     */
    private static void saveLastPushKey(String key) {
        AppJumpUtil.getGeneralPreferences().edit().putString("ai_last_in_app_push", key).apply();
    }

    /**
     * Stores the last push type so sendPush can rotate to the next one.
     */
    private static void saveLastPushType(int type) {
        AppJumpUtil.getGeneralPreferences().edit().putInt("ai_last_in_app_push_type", type).apply();
    }

    public static void setListPageSort(int sort) {
        AppJumpUtil.getGeneralPreferences().edit().putInt("ai_list_page_sort", sort).apply();
    }

    public static void showDisclaimerDialog(String key, DialogInterface.OnDismissListener onDismissListener) {
        // If the key is already set, no dialog is shown and the dismiss listener is never called.
        if (isDisclaimerShown(key)) return;

        RemarkInfoWithOkButtonDialog dlg = new RemarkInfoWithOkButtonDialog(
                AppJumpUtil.currentActivity, LayoutRes.com_talrotia_global_search_popular_info_dialog);
        dlg.setTitle(AppJumpUtil.getResString(StringRes2.com_talrotia_ai_disclaimer_title));
        dlg.setRemark(AppJumpUtil.getResString(StringRes2.com_talrotia_ai_disclaimer_body));
        dlg.setOkButtonText(AppJumpUtil.getResString(StringRes2.com_talrotia_ai_disclaimer_btn));
        dlg.setOnShowListener(d -> markDisclaimerAccepted(key, d));
        if (onDismissListener != null) dlg.setOnDismissListener(onDismissListener);
        dlg.show();
    }

    /**
     * Rotates through types 1 to 6: no saved type (-1) or 0 gives 1, 3 gives 4, and 6 wraps to 1.
     * Type 6 needs a stock name, so it goes through the async quote request and is recorded there.
     * Other types are shown and recorded at once.
     */
    private static void sendPush(String today) {
        int lastType = getLastPushType();
        int nextType = lastType < 0 ? 1 : lastType + 1;
        if (nextType > 6) nextType = 1;
        AIAppPushEmu emu = AIAppPushEmu.fromType(nextType);
        if (emu == null) return;

        if (emu.getType() == 6) {
            String targetCode = getFirstMatchedCode();
            requestAndPushQuote(emu, targetCode, today, nextType);
        } else {
            buildAndShowPush(emu);
            saveLastPushKey(today);
            saveLastPushType(nextType);
        }
    }

    /**
     * Opens main screen 201 with the given list, start position, stored raw publish date and
     * category. The flag tells the base screen that no single code is required.
     */
    public static void openStockListWithCodes(ArrayList codeList, int curPosition,
                                              String category) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_base_no_need_code", true);
        bundle.putSerializable("key_code_list", codeList);
        bundle.putSerializable("key_cur_position", curPosition);
        bundle.putSerializable("key_publish_date", getPublishDate());
        bundle.putString("key_category", category);
        RevampUtils.startMainActivity(201, bundle);
    }

    /**
     * Only the first tab argument is used; a blank category is left out of the bundle.
     */
    public static void openStockListTab(String category, String... tabs) {
        LogUtil.e("Robin", "startStockListActivity");
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_base_no_need_code", true);
        if (!StringUtil.isBlank(category))
            bundle.putString("key_category", category);
        if (tabs != null && tabs.length > 0) {
            bundle.putString("key_tabkey", tabs[0]);
        }
        RevampUtils.startMainActivity(202, bundle);
    }

    /**
     * Keeps the watchlist codes that are AI stocks, in order, and starts at stockCode. If
     * stockCode is not among them, it is put first at position 0. Example: watchlist [A, B, C], AI
     * {A, C} and stockCode B give [B, A, C] at 0. A null watchlist passes an empty list with
     * position -1.
     */
    public static void openWatchlistSelection(List watchlistCodes, String stockCode) {
        ArrayList codeList = new ArrayList();
        int curPosition = -1;
        if (watchlistCodes != null) {
            for (int i = 0; i < watchlistCodes.size(); i++) {
                String code = (String) watchlistCodes.get(i);
                if (AiStockHelper.isAiStock(code)) codeList.add(code);
            }
            if (codeList.contains(stockCode)) {
                for (int i = 0; i < codeList.size(); i++) {
                    // No break, so with duplicates the last matching index is used.
                    if (((String) codeList.get(i)).equals(stockCode)) curPosition = i;
                }
            } else {
                codeList.add(0, stockCode);
                curPosition = 0;
            }
        }
        openStockListWithCodes(codeList, curPosition, getWatchlistCategory());
    }

    /**
     * Refetches the code list and asks AnalysisManager to request categories.
     */
    public static void reloadAll() {
        AiStockHelper.fetchStockCodeList();
        AnalysisManager.requestCategories();
    }

    public static void saveViewTimestamp() {
        // Minute precision, matching the format checkLastViewAndPush uses to compare with the
        // publish date.
        String timestamp = StringUtil.getSimpleDateFormat(
                "yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis()));
        AppJumpUtil.getGeneralPreferences().edit().putString(
                "ai_last_view_timestamp", timestamp).apply();
    }

    /**
     * Package-level wrappers around private methods, so other classes in this package can show
     * pushes and store data.
     */
    static void showPushNotification(AIAppPushEmu emu, String... headLine) {
        buildAndShowPush(emu, headLine);
    }

    static void cacheStockCodes(String publishDate, String updatedDate, List codeList) {
        saveStockCodes(publishDate, updatedDate, codeList);
    }

    static void recordLastPush(String today) {
        saveLastPushKey(today);
    }

    static void recordLastPushType(int nextType) {
        saveLastPushType(nextType);
    }

    /**
     * Only ever sets the icon visible and never hides it, so callers reusing views must reset
     * visibility themselves.
     */
    public static void showIfAiStock(String code, ImageView imageView) {
        if (!StringUtil.isBlank(code) && imageView != null && isAiStock(code)) {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the full code list. A blank body, missing or empty "codeList" or "fullCodeList", or
     * any exception clears the cache. A network error does nothing, so the previous cache stays.
     */
    public static void fetchStockCodeList() {
        Response.Listener<String> listener = new Response.Listener<String>() {
            public void handleResponse(String response) {
                try {
                    if (StringUtil.isBlank(response)) {
                        clearCache();
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(response);
                    String publishDate = jsonObject.optString("publishDateFrom").toString();
                    String updatedDate = jsonObject.optString("updatedDate").toString();
                    JSONObject codeListJsonObject = jsonObject.optJSONObject("codeList");
                    if (codeListJsonObject == null || codeListJsonObject.length() == 0) {
                        clearCache();
                        return;
                    }

                    JSONArray fullCodeListArray = codeListJsonObject.optJSONArray("fullCodeList");
                    if (fullCodeListArray == null || fullCodeListArray.length() == 0) {
                        clearCache();
                        return;
                    }

                    List codeList = new ArrayList();
                    for (int i = 0; i < fullCodeListArray.length(); i++) {
                        JSONObject obj = fullCodeListArray.optJSONObject(i);
                        // Null or empty entries are skipped, and entries with a blank "code" add
                        // nothing.
                        if (obj == null || obj.length() == 0) continue;
                        String curCode = obj.optString("code");
                        if (!StringUtil.isBlank(curCode)) {
                            codeList.add(curCode);
                        }
                    }

                    cacheStockCodes(publishDate, updatedDate, codeList);
                    // The daily check runs after each fetch when auto-login is off, or once after
                    // pendingRefresh was set, which is cleared here.
                    if (!LoginManager.isAutoLogin() || pendingRefresh) {
                        if (pendingRefresh) pendingRefresh = false;
                        AiStockHelper.scheduleDailyCheck();
                    }
                } catch (Exception e) {
                    clearCache();
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }
        };
        RequestCommand.send4StringData(listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, AppJumpUtil.getResString(StringRes2.com_talrotia_ai_stock_analysis_code_list) + "?category=fullCodeList", "");
    }

    public static void refreshIfChanged(String serverDate) {
        // Reloads when the stored or server date is blank or the two differ; only an equal
        // non-blank date skips the reload.
        if (StringUtil.isBlank(getPublishDate())
                || StringUtil.isBlank(serverDate)
                || !getPublishDate().equals(serverDate)) {
            reloadAll();
        }
    }

    public static void scheduleDailyCheck() {
        // A check already pending makes later calls no-ops until it finishes.
        if (refreshScheduled) return;

        refreshScheduled = true;
        // Posted to the main looper with a 3000 ms delay, so it runs on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            checkLastViewAndPush();
        }, 3000);
    }

    /**
     * True only when the stored push day equals today's "yyyyMMdd".
     */
    private static boolean isPushedToday() {
        String today = StringUtil.getSimpleDateFormat("yyyyMMdd").format(
                new Date(System.currentTimeMillis()));
        String lastPushKey = getLastPushKey();
        return !StringUtil.isBlank(lastPushKey) && lastPushKey.equals(today);
    }

    public static void clearCache() {
        try {
            if (stockCodes != null) {
                stockCodes.clear();
            }
            // Clears the whole "AIStockAnalysis" file, meaning codes, publish date and update
            // date. Exceptions are swallowed.
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.clear();
            editor.apply();
        } catch (Exception e) {
        }
    }

    /**
     * True when any watchlist or, when logged in, portfolio code is in the in-memory AI list. The
     * set comes fresh from getWatchlistCodeSet, so retainAll changes no shared list.
     */
    public static boolean hasWatchlistOverlap() {
        try {
            Set watchlistCodes = getWatchlistCodeSet();
            if (watchlistCodes == null || watchlistCodes.isEmpty()) {
                return false;
            }
            if (stockCodes == null || stockCodes.isEmpty()) {
                return false;
            } else {
                watchlistCodes.retainAll(new HashSet(stockCodes));
                return !watchlistCodes.isEmpty();
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasAnyAiStock(List codeList) {
        try {
            // Duplicates are dropped before checking; a null list throws inside the try and ends
            // in false.
            Set seenCodes = new LinkedHashSet(codeList);

            for (Object o : seenCodes) {
                String code = (String) o;
                if (AiStockHelper.isAiStock(code)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Round-trips through the JSON string so Gson builds the map; Gson reads JSON numbers into
     * such a map as Double. Null input or a parse error gives null.
     */
    public static Map toMap(JSONObject json) {
        if (json == null) return null;
        try {
            return gson.fromJson(json.toString(), mapType);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses an ISO UTC timestamp with milliseconds and prints it in GMT+8 as "yyyy-MM-dd HH:mm",
     * so a time of 16:30:00.000Z becomes 00:30 the next day. Blank input gives "", and unparsable
     * input, such as an already converted string, is returned unchanged.
     */
    public static String formatPublishDate(String publishDate) {
        if (StringUtil.isBlank(publishDate)) {
            return "";
        }
        try {
            DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = utcFormat.parse(publishDate);
            DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            targetFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            return targetFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return publishDate;
    }

    private static void buildAndShowPush(AIAppPushEmu emu, String... headLine) {
        Bundle bundle = new Bundle();
        bundle.putString("app_name", AppJumpUtil.getResString(StringRes2.com_talrotia_app_name));
        bundle.putInt("my_fcm_icon", DrawableRes.com_talrotia_my_fcm_icon);
        // The optional first headline is put in front of the type's title; blank or absent leaves
        // the title alone.
        String prefix = (headLine != null && headLine.length > 0) ? headLine[0] : null;
        bundle.putString("title",
                StringUtil.isBlank(prefix) ? emu.getTitle() : prefix + emu.getTitle());
        bundle.putString("message", emu.getHeadline());
        bundle.putString("typeId", "AI");
        // With no foreground activity, language and the vibration setting are loaded before the
        // notification is built.
        if (AppJumpUtil.currentActivity == null) {
            SettingHelper.initLan(AppJumpUtil.appContext);
            SettingHelper.enable_vibration = SettingHelper.getSetupPref().getBoolean("vibration", true);
        }
        PushNotificationHelper.showNotification(AppJumpUtil.appContext, bundle);
    }

    /**
     * When logged in, it takes the union of portfolios 1 to 5 and keeps only AI codes. If none
     * remain, it falls back to the whole watchlist without filtering, so callers still intersect
     * with the AI list. When logged out, it returns the watchlist. Order is insertion order, and
     * an exception returns whatever was collected so far.
     */
    public static Set getMatchedWatchlistCodes() {
        Set matchedCodes = new LinkedHashSet();

        try {
            List watchlistCodes = WatchlistStore.getWatchlistCodes();

            if (MainHelper.isLoginOn()) {
                for (int i = 1; i <= 5; ++i) {
                    List portfolioCodes = WatchlistStore.getPortfolioCodes(i);
                    if (portfolioCodes != null && !portfolioCodes.isEmpty()) {
                        matchedCodes.addAll(portfolioCodes);
                    }
                }

                if (!matchedCodes.isEmpty()) {
                    matchedCodes.retainAll(stockCodes);
                }

                if (matchedCodes.isEmpty() && watchlistCodes != null && !watchlistCodes.isEmpty()) {
                    matchedCodes.addAll(watchlistCodes);
                }
            } else if (watchlistCodes != null && !watchlistCodes.isEmpty()) {
                matchedCodes.addAll(watchlistCodes);
            }
        } catch (Exception e) {
        }

        return matchedCodes;
    }

    public static String getPublishDate() {
        // Raw server string; "" when nothing is cached.
        return getPrefs().getString("ai_stock_publish_date", "");
    }

    private static SharedPreferences getPrefs() {
        // Created on first use from AppJumpUtil.appContext, which must be set by then.
        if (prefs != null) return prefs;

        prefs = AppJumpUtil.appContext.getSharedPreferences("AIStockAnalysis", Context.MODE_PRIVATE);
        return prefs;
    }

    public static List getStockCodes() {
        // An empty list is refilled from the comma-joined string. The returned object is the live
        // static list, so changes by callers change the cache.
        if (stockCodes.isEmpty()) {
            String codesArrayString = getPrefs().getString("ai_stock_codes_array", "");
            if (!StringUtil.isBlank(codesArrayString)) {
                List codeList = Arrays.asList(codesArrayString.split(","));
                if (codeList != null && !codeList.isEmpty()) {
                    stockCodes.clear();
                    stockCodes.addAll(codeList);
                }
            }
        }
        return stockCodes;
    }

    /**
     * Returns the first code in matched-set order that is also an AI code, or "" when none is
     * found or anything throws. sendPush uses it as the type 6 quote target.
     */
    public static String getFirstMatchedCode() {
        try {
            Set matchedCodes = AiStockHelper.getMatchedWatchlistCodes();
            if (matchedCodes != null && !matchedCodes.isEmpty() && stockCodes != null && !stockCodes.isEmpty()) {
                Set aiCodes = new HashSet(stockCodes);
                Iterator iterator = matchedCodes.iterator();

                while (iterator.hasNext()) {
                    String code = (String) iterator.next();
                    if (aiCodes.contains(code)) {
                        return code;
                    }
                }
            }
        } catch (Exception e) {
        }

        return "";
    }

    private static String getLastPushKey() {
        return AppJumpUtil.getGeneralPreferences().getString("ai_last_in_app_push", "");
    }

    private static int getLastPushType() {
        // -1 means no push type has been recorded yet.
        return AppJumpUtil.getGeneralPreferences().getInt("ai_last_in_app_push_type", -1);
    }

    public static String getLastViewTimestamp() {
        // "" until saveViewTimestamp has run, which checkLastViewAndPush treats as never viewed.
        return AppJumpUtil.getGeneralPreferences().getString("ai_last_view_timestamp", "");
    }

    /**
     * A new set holding the watchlist, then portfolios 1 to 5 when logged in. It is deduplicated
     * in insertion order, so callers may change it freely.
     */
    public static Set getWatchlistCodeSet() {
        Set codeSet = new LinkedHashSet();
        List watchlistCodes = WatchlistStore.getWatchlistCodes();
        if (watchlistCodes != null && !watchlistCodes.isEmpty()) {
            codeSet.addAll(watchlistCodes);
        }

        if (MainHelper.isLoginOn()) {
            for (int i = 1; i <= 5; i++) {
                List portfolioCodes = WatchlistStore.getPortfolioCodes(i);
                if (portfolioCodes != null && !portfolioCodes.isEmpty()) {
                    codeSet.addAll(portfolioCodes);
                }
            }
        }
        return codeSet;
    }
}
