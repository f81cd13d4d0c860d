/*
 * An abstract fragment base that requests stock quotes and turns pushed quote batches into
 * RecentSearchStruct rows. sendRequestForTrade splits the codes into A-share codes (SH./SZ.
 * prefix) and all others. For each group it chooses a transport from the flags that init() sets: a
 * session HTTP request, a background HTTP batch call, or a TCP quote list. The session callback
 * stores period, type and time values in AppGlobals and in times, then posts message 7777777 to
 * mHandlerQuoteIntegrate, which runs _refreshUI on the handler's thread. Pushed data enters
 * through _refresh, is filtered against the inherited codes list by processSSResult, and any
 * non-empty rows reach refresh, which subclasses override.
 */
package com.talrotia.library.external;

import com.talrotia.library.android.util.QuoteHelper;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.MarketStatus;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TradeAlertDialog;
import com.talrotia.library.external.struct.DataStruct;
import com.talrotia.library.external.struct.RecentSearchStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quote.QuoteBatch;
import quote.QuoteItem;

import app.res.StringRes2;

/**
 * 行情基类
 **/
@Keep
public abstract class QuoteIntegrate extends TimedRefreshFragment {
    /**
     * Set by init(); only isSS affects requests here, and until init runs it is false, so the HTTP
     * paths are used.
     */
    public boolean isSS = false, isRT = false, isDL = false;
    /**
     * Holds the last "time" value from a session quote response, or "" when that value is null.
     */
    public String times = "";

    /**
     * 请求数据
	 */
    public void sendRequestForTrade(List<String> codeList, List<String> addCodes, boolean isSendTime) {
        // Index 0 holds the codes that are not A-shares and index 1 the A-share codes; each group
        // is sent below only when non-empty, so one call can issue both requests.
        List<List<String>> lists = separateCodeList(codeList); //根据股票代码分离为A股和港股
        List<String> hkStockCodes = lists.get(0);
        List<String> aShareStockCodes = lists.get(1);
        String s = "";
        for (int i = 0; i < codeList.size(); i++) {
            s += codeList.get(i) + ";";
        }
        if (hkStockCodes.size() > 0) {
            sendRequestForHKStock(hkStockCodes, addCodes, isSendTime);
        }
        if (aShareStockCodes.size() > 0) {
            sendRequestForAShare(aShareStockCodes, addCodes);
        }
    }

    /**
     * 请求数据 港股
	 */
    private void sendRequestForHKStock(List<String> codeList, List<String> addCodes, boolean isSendTime) {
        // The loading indicator is turned on only for this group; dealWithErrorResponse or refresh
        // turn it off.
        setLoadingVisibility(true);
        if (!isSS) {
            if (isSendTime) {
                String userId = AppGlobals.defaultLanguage;
                String company = AppGlobals.getResString(StringRes2.com_talrotia_company_trade);
                String sessionId = LoginManager.getLoginTimestamp();
                // Only the first code of the group is sent in the session request.
                String code = codeList.get(0);
                String params = "sessionId=" + sessionId + "&code=" + code + "&userId=" + userId + "&company=" + company + "&level=2";
                RequestCommand.requestPlainData(new Response.Listener<List<String>>() {
                    @Override
                    public void onResponse(List<String> data) {
                        // The expiry message needs the flag to be off and a non-null but empty
                        // reply; a null reply skips it.
                        if (!AppGlobals.isFlagO()) {
                            if (null != data && data.size() == 0) {
                                TradeMsgDialog.showExpiredMsg();//用戶賬號已過期。
                            }
                        }
                        HashMap<String, Object> map = QuoteHelper.parseStockData(data);
                        if (map.containsKey("quotecount")) {
                            String tmpQuoteCount = (String) map.get("quotecount");
                            // isAdded guards getContext, so the alert appears only while the
                            // fragment is attached, the user count is "1" and quotecount is "0".
                            if (isAdded() && "1".equals(MainHelper.getUserCount()) && "0".equals(tmpQuoteCount)) {
                                new TradeAlertDialog(getContext()).show();
                            }
                            AppGlobals.setCurrentPeriod(tmpQuoteCount);
                        }
                        if (map.containsKey("snapshot")) {
                            String tmpSf = (String) map.get("snapshot");
                            // Keeps the uppercased first character, e.g. "delayed" gives "D"; a
                            // null or empty snapshot also gives "D".
                            AppGlobals.defaultType = tmpSf != null && tmpSf.length() > 0 ? tmpSf.substring(0, 1).toUpperCase() : "D";
                        }
                        if (map.containsKey("time")) {
                            times = map.get("time") != null ? map.get("time").toString() : "";
                        }
                        // Posting through the handler moves _refreshUI onto the thread whose
                        // looper the handler was created on.
                        mHandlerQuoteIntegrate.sendMessage(Message.obtain(mHandlerQuoteIntegrate, 7777777));
                    }
                }, null, AppGlobals.getResString(StringRes2.com_talrotia_quote_url), params);
            } else {
                sendMultiQuoteDate(codeList);
            }
        } else {
            //SS
            RequestCommand.sendQuoteListsTcp(codeList, addCodes, "2");
        }
    }

    /**
     * Joins with commas and no trailing separator, e.g. [700, 5] gives "700,5"; null or empty
     * gives "".
     */
    private String changeCodesToString(List<String> codeList) {
        String text = "";
        if (null != codeList) {
            for (int i = 0; i < codeList.size(); i++) {
                if (i == 0) {
                    text += codeList.get(i);
                } else {
                    text += "," + codeList.get(i);
                }
            }
        }
        return text;
    }


    public void dealWithErrorResponse() {
        setLoadingVisibility(false);
    }


    /**
     * These hooks do nothing here; subclasses override them.
     */
    @Override
    public void handleQuoteStruct(QuoteItem quote, HashMap data) {
    }

    @Override
    public void handleUI(HashMap<String, Object> data) {
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /**
     * 请求数据 A股
	 */
    private void sendRequestForAShare(List<String> codeList, List<String> addCodes) {
        // Account type 1 uses the HTTP batch call, 2 uses TCP, and any other value sends nothing.
        if (MarketStatus.getAccountType() == 1) {
            sendMultiQuoteDate(codeList);
        } else if (MarketStatus.getAccountType() == 2) {
            RequestCommand.sendQuoteListsTcp(codeList, addCodes, "2");
        }
    }

    private void sendMultiQuoteDate(final List<String> codeList) {
        // The request runs on a new thread with a null listener, so this class receives no reply
        // from this path.
        Thread thread = new Thread() {
            @Override
            public void run() {
                String url = AppGlobals.getResString(StringRes2.com_talrotia_portfolio_dl);
                String params = changeCodesToString(codeList);
                RequestCommand.requestTimeCallback(null, url, params, "");
            }
        };
        thread.start();
    }

    private List<List<String>> separateCodeList(List<String> codeList) {
        List<String> HKCodeList = new ArrayList<>();
        List<String> ASCodeList = new ArrayList<>();
        List<List<String>> list = new ArrayList<>();

        if (null != codeList) {
            for (String code : codeList) {
                if (isAShare(code)) {
                    ASCodeList.add(code);
                } else {
                    HKCodeList.add(code);
                }
            }
        }
        list.add(HKCodeList);
        list.add(ASCodeList);

        return list;
    }

    /**
     * Matching is case-sensitive and needs at least six characters, e.g. "SH.600" matches but
     * "SH.6" does not.
     */
    public static boolean isAShare(String code) {
        boolean isAShaer = false;
        if (code.length() >= 6 && code.startsWith("SH.")) { //上海
            isAShaer = true;
        } else if (code.length() >= 6 && code.startsWith("SZ.")) { //深开头
            isAShaer = true;
        }

        return isAShaer;
    }

    /**
     * Treats "", "-" and "--" as a missing name, like null.
     */
    private static String checkName(String name) {
        if (name == null || name.equals("") || name.equals("-") || name.equals("--")) {
            return null;
        }
        return name;
    }

    /**
     * Turns dash placeholders into "" and passes null through unchanged.
     */
    private static String formatData(String data) {
        if (data == null) {
            return data;
        }
        if (data.equals("-") || data.equals("--")) {
            return "";
        }
        return data;
    }

    /**
     * Returns null when mResult is not a QuoteBatch, otherwise a list that may be empty; codes are
     * trimmed before matching, so codeList must hold trimmed codes such as "700".
     */
    public static ArrayList<RecentSearchStruct> processSSResult(DataStruct mResult, List<String> codeList) {
        ArrayList<RecentSearchStruct> list = null;
        if (mResult instanceof QuoteBatch) {
            List<QuoteItem> items = ((QuoteBatch) mResult).getItems();
            list = new ArrayList<RecentSearchStruct>();
            for (QuoteItem item : items) {
                String code = trimStockCode(item.getCode());
                Map<String, Object> fields = item.getFields();

                // Items whose code is not in codeList are dropped.
                if (!TextUtils.isEmpty(code) && codeList.contains(code)) { // 收到的代码在 codeList 里才处理
                    RecentSearchStruct struct = new RecentSearchStruct();
                    struct.setCode(code);
                    if (fields.containsKey("2")) {
                        // Field 2 also holds the display name, chosen by language from fields 2, 3
                        // and 4, which are stored separately as the tc, sc and eng names.
                        String name = processCodeName(fields.get("2"), fields.get("3"), fields.get("4"));
                        struct.setName(name);
                    }
                    if (fields.containsKey("2")) {
                        String name = fields.get("2") == null ? "" : (String) fields.get("2");
                        struct.setName_tc(name);
                    }
                    if (fields.containsKey("3")) {
                        String name = fields.get("3") == null ? "" : (String) fields.get("3");
                        struct.setName_sc(name);
                    }
                    if (fields.containsKey("4")) {
                        String name = fields.get("4") == null ? "" : (String) fields.get("4");
                        struct.setName_eng(name);
                    }
                    if (fields.containsKey("84")) {
                        // Field 84 must be a Long here, or the cast throws.
                        String lotsize = fields.get("84") == null ? "" : String.valueOf((Long) fields.get("84"));
                        struct.setBoardLot(lotsize);
                    }
                    if (fields.containsKey("85")) {
                        // Currency keeps the first three characters; values shorter than three
                        // become "".
                        String currency = fields.get("85") == null || ((String)fields.get("85")).length() <3 ? "" : ((String)fields.get("85")).substring(0,3);
                        struct.setCurrency(currency);
                    }
                    // Spread type is stored as an int string; a missing, null or non-numeric value
                    // gives "0", e.g. "abc" gives "0".
                    if (fields.containsKey("201")) {
                        if (fields.get("201") != null) {
                            String s = "" + fields.get("201");
                            int value = StringUtil.parseIntWithDefault(s, 0);
                            struct.setSpreadType("" + value);
                        } else {
                            struct.setSpreadType("0");
                        }
                    } else {
                        struct.setSpreadType("0");
                    }
                    if (fields.containsKey("34")) {
                        String lastdone = fields.get("34") == null ? "" : StringUtil.formatFixed(fields.get("34"), 3);
                        struct.setNominal(lastdone);
                    }
                    if (fields.containsKey("52")) {
                        String ask = fields.get("52") == null ? "" : StringUtil.formatFixed(fields.get("52"), 3);
                        struct.setAsk(ask);
                    }
                    if (fields.containsKey("53")) {
                        String bid = fields.get("53") == null ? "" : StringUtil.formatFixed(fields.get("53"), 3);
                        struct.setBid(bid);
                    }
                    if (fields.containsKey("40")) {
                        String chg = StringUtil.formatNumber(fields.get("40"), 3, true);
                        struct.setChg(chg);
                    }
                    if (fields.containsKey("36")) {
                        String chgpc = StringUtil.formatPercent(fields.get("36"), 2, true);
                        struct.setChgPer(chgpc);
                    }

                    // "B" only for an A-share code under account type 1; everything else is "S".
                    if (isAShare(code) && MarketStatus.getAccountType() == 1) {
                        struct.setQuoteType("B");
                    } else {
                        struct.setQuoteType("S");
                    }
                    if (fields.containsKey("286")) {
                        String suspend = fields.get("286") == null ? "" : fields.get("286").toString();
                        struct.setSuspend(suspend);
                    }
                    list.add(struct);
                }
            }
            // The matched rows are also passed to addRecentSearches, even when the list is empty.
            AppGlobals.addRecentSearches(list);
        }

        return list;
    }

    /**
     * sc falls back to the English name, tc falls back to the English name, and any other language
     * uses English only; e.g. with "sc" and names ("A", "-", "B") the result is "B", and with "en"
     * and only a tc name the result is "".
     */
    public static String processCodeName(Object name_tc, Object name_sc, Object name_eng) {
        name_tc = checkName((String) name_tc);
        name_sc = checkName((String) name_sc);
        name_eng = checkName((String) name_eng);
        if (name_tc == null && name_sc == null && name_eng == null) {
            return "";
        }
        if (SettingHelper.getLang().equals("sc")) {
            if (name_sc != null) {
                return (String) name_sc;
            } else if (name_eng != null) {
                return (String) name_eng;
            }
        } else if (SettingHelper.getLang().equals("tc")) {
            if (name_tc != null) {
                return (String) name_tc;
            } else if (name_eng != null) {
                return (String) name_eng;
            }
        } else {
            if (name_eng != null) {
                return (String) name_eng;
            }
        }
        return "";
    }

    /**
     * Returns the same field keys that processCodeName reads: "2" for TC, "3" for SC, "4"
     * otherwise.
     */
    public String getNameSortField() {
        return (SettingHelper.checkLan(SettingHelper.TC) ? "2" : (SettingHelper.checkLan(SettingHelper.SC) ? "3" : "4"));
    }

    /**
     * 去掉股票代码开头的0, 比如 00700 变为 700
     *
     * @param str
     *            需要处理的代码
     * @return 去掉开头0后的代码, str为null时返回空串
     */
    public static String trimStockCode(String str) {
        // Only leading zeros become spaces before the trim, e.g. "00700" gives "700" and "0000"
        // gives ""; surrounding whitespace is trimmed too.
        if (str == null)
            return "";
        StringBuffer bufResult = new StringBuffer(str);
        for (int i = 0; i < bufResult.length(); i++) {
            if (bufResult.charAt(i) == '0') {
                bufResult.setCharAt(i, ' ');
            } else {
                break;
            }
        }
        str = bufResult.toString();
        return str.trim();
    }

    @Keep
    protected void init() {
        // The flags are read from MarketStatus once per call; call this before sending requests so
        // isSS picks the transport.
        isSS = MarketStatus.isStatusThree();
        isRT = MarketStatus.isStatusOne();
        isDL = MarketStatus.isStatusZero();
    }

    /*SS*/
    public void removeRequest(List<String> codeList, List<String> addCodes) {
        // Does nothing unless in SS mode.
        if (isSS) {
            RequestCommand.sendQuoteLists(codeList, addCodes);
        }
    }

    @Override
    public void _refresh(List data) {
        // Each element is cast to DataStruct and matched against the inherited codes list; refresh
        // runs once per batch that yields rows.
        for (Object items : data) {
            ArrayList<RecentSearchStruct> list = processSSResult((DataStruct) items, codes);
            if (null != list && list.size() > 0) {
                refresh(list);
            }
        }
    }

    @Keep
    public void refresh(ArrayList<RecentSearchStruct> list) {
        //移除loading
        setLoadingVisibility(false);
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs this fragment; only
     * what 7777777 is dispatched.
     */
    public Handler mHandlerQuoteIntegrate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 7777777) {
                _refreshUI(msg);
            }
        }
    };
}
