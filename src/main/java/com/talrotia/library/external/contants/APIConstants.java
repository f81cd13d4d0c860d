/*
 * Collects string keys, message and return codes, server and language identifiers, and timing
 * values as public static fields of a class with no methods. The static final fields with constant
 * initializers are compile-time constants that javac copies into every class reading them, so
 * changing a value means recompiling those readers. The fields without final are read at runtime
 * and can be reassigned by any code. Values are not all unique, so a check against one name can
 * also match another.
 */
package com.talrotia.library.external.contants;

public class APIConstants {
    /**
     * These message types are words, while those below are digit or letter codes, so every message
     * type is compared as a string.
     */
    public static final String MSG_TOPIC_NEWS="topicnews";
    public static final String MSG_NEWS = "news";
    public static final String NEWS_LANGUAGE ="newsModuleLanguage";
    public static final String NEWS_ID ="newsId";

    /**
     * Leading zeros are part of these codes: "001" and "1" are different strings, so a code built
     * from an int needs padding to three digits to match.
     */
    public static final String MSG_EX_DATE = "103";
    public static final String MSG_IPO = "002";
    public static final String MSG_MARKET = "001";
    public static final String MSG_MARKET_OPEN = "003";
    public static final String MSG_PAYABLE_DATE = "104";
    public static final String MSG_PRICE_ALERT = "101";
    public static final String MSG_PUSH_NEWS = "105";
    public static final String MSG_PUSH_NEWS_WITH_TITLE = "205";
    public static final String MSG_PUSH_SHORT_SELL = "106";
    /**
     * Not numeric, so parsing message types as integers would throw NumberFormatException on this
     * one; comparing with equals covers every code.
     */
    public static final String MSG_PUSH_AI = "AI";
    public static final String MSG_US_CHINESE_HOT_STOCK = "702";
    public static final String MSG_US_HOT_STOCK = "701";
    public static final String MSG_US_OPEN = "700";
    /**
     * These three and PREF_REGISTID lack final, so they are not inlined and any code may change
     * them at runtime.
     */
    public static String PREF_EX_DATE_SUCCESS = "_ex_date_success";
    public static String PREF_FOREX_SUCCESS = "_success";
    public static String PREF_PAYABLE_DATE_SUCCESS = "_payable_date_success";
    /**
     * Each server has a current identifier and an _OLD one. The two constants after the HK pair
     * both hold "mq_gz" while their _OLD partners are "GZ" and "SH", so a current value of "mq_gz"
     * cannot be mapped back to a single old one.
     */
    public static final String HK_SERVER = "mq_hk";
    public static final String HK_SERVER_OLD = "HK";
    public static final String CHINA_TELECOM_SERVER = "mq_gz";
    public static final String CHINA_TELECOM_SERVER_OLD = "GZ";
    public static final String CHINA_UNICOM_SERVER = "mq_gz";
    public static final String CHINA_UNICOM_SERVER_OLD = "SH";
    public static final int REFRESH_QUOTECOUNT = 7777777;
    /**
     * 10*1000 evaluates to 10000 for both, the same number the PDF download in WebviewAndPdfFrag
     * passes as literals for its timeouts.
     */
    public static final int CONNECT_TIMEOUT = 10*1000;
    public static final int READ_TIMEOUT = 10*1000;
    public static final int TIMER_MES =201;
    /**
     * A compile-time constant: javac evaluates conditions on it when compiling callers, so
     * flipping it takes effect only after they are rebuilt.
     */
    public static final boolean ADS_SHOWING = true;
    /**
     * Each of these four codes also ends one of the USER_SETTINGS_PUSH_ENABLE_* values below, for
     * example "PUSH_ENABLE_PF"; those settings add an ALL entry with no matching code here.
     */
    public static final String MSG_TRADE_PUSH_Q = "Q";
    public static final String MSG_TRADE_PUSH_PF = "PF";
    public static final String MSG_TRADE_PUSH_FF = "FF";
    public static final String MSG_TRADE_PUSH_X = "X";
    public static final String MSG_PROMOTION = "promotion";
    public static final String MSG_DEPOSIT = "deposit";
    public static final String MSG_FOREX = "forex";
    public static final String CLIENT_CHANNEL = "ANP";

    public static final String CHARTPARAMETERFORPREF = "chartParameterForPref";
    public static final String PREFS_NAME = "PrefsETrade";
    public static final String PREF_LAN_NAME="PrefLan";
    public static final String PREF_ALL_NAME="PrefAll";
    public static final String PREF_PRICE_ALERT_NAME="PrefPriceAlert";
    public static final String PREF_GLOBAL_SEARCH = "PrefGlobalSearch";
    public static final String PREF_NAME="prefName";
    public final static String IS_SHOW = "isShow";
    public static final String PREF_LOGIN_CHECKBOX = "isChecked";
    public static final String PREF_LOGIN_ID = "loginId";
    public static final String PREF_LOGIN_SERVER = "loginServer";//login
    public static final String PREF_LOGIN_PASSWORD = "loginPassword";
    public static final String PREF_LOGIN_REMEMBER_ME = "rememberMe";
    public static final String PREF_LOGIN_AUTO_LOGIN = "autoLogin";
    public static final String PREF_IAP_AUTO_LOGIN = "iapAutoLogin";
    public static final String PREF_JSON_SAVE = "jsonSaveData";
    public static String PREF_REGISTID = "registrationId";
    public final static String VELBENIX_SUMMARY_OPTIONAL="velbenixOptional";
    public final static String PREF_FILTER_WARRANT="warrantFilter";
    public final static String PREF_FILTER_CBBC="cbbcFilter";
    public final static String CURRENCY_CHOICE="currencyChoice";
    public static final String PREF_IQ_LOGIN = "iqLogin";
    public static final String PREF_IQ_PWD = "iqPwd";
    public static final String PREF_SESSION_ID = "sessionId";
    public static final String PREF_AI_STOCK_ANALYSIS ="AIStockAnalysis";
    public static final String PREF_QUOTE_TAB_INDICATOR = "quote_tab_indicator";

    /********* server tyep *********/
    public static final String DLSS = "D";
    public static final String STREAMING = "S";
    /**
     * AUTO3 holds "2" and AUTO5 holds "3", so the digit in a value is not the number in its name.
     * HAND and WATCHLIST share "0", and AUTO and IQPORTFOLIO share "1". A string switch cannot
     * list both of a pair as case labels, since javac rejects duplicate labels, and a value of "0"
     * alone cannot tell which was meant.
     */
    public static final String AUTO = "1";
    public static final String AUTO3 = "2";
    public static final String AUTO5 = "3";
    public static final String HAND = "0";
    public static final String RT = "R";
    public static final String BMP = "B";
    public static final String WATCHLIST = "0";
    public static final String IQPORTFOLIO = "1";

    /********* Other Time / Handle *********/
    public static final int REFRESH_RHS = 300000;
    public static final int REFRESH_ONHAND = 666666;
    /**
     * 2*60*1000 is folded at compile time to the int 120000.
     */
    public static final int REFRESH_STATIC_CHART_TIME = 2*60*1000;

    /**
     * Typed long: 5*1000 is 5000 and 3*1000 is 3000.
     */
    public static final long PERIODTIME5 = 5*1000;
    public static final long PERIODTIME3 = 3*1000;
    public static final long DELAYTIME = 0;

    /**
     * The l suffix makes 14*60*1000 long arithmetic, giving 840000 for both; the product fits in
     * an int anyway, so the suffix only fixes the type.
     */
    public static final long TS_PERIODTIME =14l*60*1000;
    public static final long TS_DELAYTIME = 14l*60*1000;

    public static final String PREF_108_DATA = "108Data";
    public static final String PREF_108_DATA_TEMP = "108DataTemp";

    /********* language *********/
    public static final String PREF_LANGUAGE = "language";
    /**
     * Languages are single-letter codes compared as strings, not locale tags.
     */
    public static final String SIMPLIFIED_CHINESE = "G";
    public static final String TRADITIONAL_CHINESE = "B";
    public static final String ENGLISH = "E";
    public static final String CHILD_INDEX="childIndex";
    public static final String PREF_CLIENT_NAME = "clientName";
    public static final String PREF_ACCOUNT_ID="accountId";

    public static final String RELAUCH_COUNT = "relaunchCount";
    /**
     * Every return code is RTN followed by five digits, so startsWith(RTN) matches all of them,
     * including RTN_SUCCESS; success must be tested by equality with RTN_SUCCESS.
     */
    public static final String RTN = "RTN";
    public static final String RTN_SUCCESS = "RTN00000";
    public static final String RTN_SERVER_ERR = "RTN00001";
    public static final String RTN_MSG_FORMAT_ERR = "RTN00002";
    public static final String RTN_SESSION_EXPIRED = "RTN00003";
    public static final String RTN_NO_RECORD_FOUND = "RTN00004";
    public static final String RTN_CLIENT_VERSION_NOT_SUPPORTED = "RTN00005";
    public static final String RTN_CLIENT_VERSION_DEPRECATED = "RTN00006";
    /**
     * Codes are grouped by their first three digits: 001xx for login and password names, 002xx for
     * orders, 004xx for IPO names.
     */
    public static final String RTN_NEW_PWD_INCORRECT = "RTN00101";
    public static final String RTN_CLIENT_NOT_FOUND = "RTN00102";
    public static final String RTN_LOGIN_ACCT_LOCKED = "RTN00103";
    public static final String RTN_NEW_PWD_SAME = "RTN00104";
    public static final String RTN_LOGIN_PWD_REQUIREMENT = "RTN00105";
    public static final String RTN_UNKNOWN_ORDER_TYPE = "RTN00201";
    public static final String RTN_UNKNOWN_QUEUE_TYPE = "RTN00202";
    public static final String RTN_PRICE_ERR = "RTN00203";
    public static final String RTN_QTY_ERR = "RTN00204";
    public static final String RTN_UNKNOWN_ERR = "RTN00205";
    public static final String RTN_UNKNOWN_STATUS = "RTN00206";
    public static final String RTN_STOCKCODE_ERR = "RTN00207";
    public static final String RTN_GOODTILLDATE_ERR = "RTN00208";
    public static final String RTN_NOT_ENOUGH_SHARES_ERR = "RTN00209";
    /**
     * RTN00100 belongs to the 001xx group although it is declared after the 002xx codes;
     * declaration order carries no meaning.
     */
    public static final String RTN_PWD_INCORRECT = "RTN00100";
    public static final String RTN_ORDER_CANNOT_MODIFY_ERR = "RTN00217";
    public static final String RTN_PENDING_INST_CANNOT_MODIFY_OR_CANCEL_ERR = "RTN00218";
    public static final String RTN_BRANCH_ORDER_CANNOT_CANCEL_ERR = "RTN00219";
    public static final String RTN_STOCK_NOT_SUPPORT_ODD_LOT_ERR = "RTN00216";
    public static final String RTN_IPO_CLOSED = "RTN00401";
    public static final String RTN_IPO_SUBSCRIBED = "RTN00402";
    public static final String RTN_IPO_MAGINEXCEED = "RTN00403";
    public static final String RTN_IPO_POSTPONED = "RTN00404";
    public static final String RTN_IPO_INFOUPDATED = "RTN00405";
    public static final String RTN_IPO_MAXLOANEXCEED = "RTN00406";
    public static final String RTN_IPO_VALIDATIONFAILED = "RTN00407";
    public static final String USER_INFO = "userInfo";

    public static final String PREF_NEWS_FAVOURITE = "newsFavourite";
    public static final String PREF_NEWS_SEARCH_HISTORY = "newsSearchHistory";
    public static final String PREF_NEWS_COMMENTARY_JSON = "news_commentary_json";
    public static final String KEY_COMMODITY_CHART_JSON = "commodity_chart_json";
    public static final String KEY_FOREX2_JSON = "forex2_json";
    public static final String KEY_CRYPTO_JSON = "crypo_json";
    public static final String KEY_QUOTE_ODD_LOT = "quote_odd_lot_json";
    public static final String USER_SETTINGS_PUSH_ENABLE_FF = "PUSH_ENABLE_FF";
    public static final String USER_SETTINGS_PUSH_ENABLE_PF = "PUSH_ENABLE_PF";
    public static final String USER_SETTINGS_PUSH_ENABLE_Q = "PUSH_ENABLE_Q";
    public static final String USER_SETTINGS_PUSH_ENABLE_X = "PUSH_ENABLE_X";
    public static final String USER_SETTINGS_PUSH_ENABLE_ALL = "PUSH_ENABLE_ALL";
    public static final String USER_SETTINGS_DEVICE_TOKEN = "DEVICE_TOKEN";
    public static final String PREF_DIVIEND_LIST="diviendList";
    /**
     * Another RTN-format code kept outside the RTN_ names, so a search for that prefix misses it.
     */
    public static final String TRANSFER_RUTURN_CODE = "RTN00221" ;
    public static final String PREF_VELBENIX_DETAIL_PARTICIPANT_DATA_MODE = "pref_velbenix_detail_participant_data_mode";

    public final static String DATE = "date";
    public static final String PREF_VERSION_TOKEN_TRADEDAY = "VersionTokenTradeDay";
    public static final String TIMESTAMP = "timestamp";
    public static final String PREF_TQ_COMMON_WIDTH = "commonWidth";
    public static final String HEADLINE="headline";
    public final static String MSG_COLLECTION_NEWS = "collection_news";
    public static final String PREF_IPO_ITEM_HEIGHT = "ipoItemHeight";
    public final static String PREF_FILENAME_NEW_VERSION = "newVersion";
    public final static String PREF_VERSION_CODE = "pref_version_code";
    public final static String PREF_DEVICE = "devicePref";
    public final static String PREF_RESIZE = "resize";
    public static final String PREF_ACA_LOGIN_CURID = "aca_login_cur_bappid";
    public static final String PREF_ACA_LOGIN_ERROR_TEMP = "aca_login_error_temp";
    public static final String PREF_ACA_LOGIN_BAPPID = "aca_login_bappid_";
    public static final String PREF_ACA_LOGIN_BAPPID_TEMP = "aca_login_bappid_temp_";
    public static final String PREF_ACA_LOGIN_TOKEN_TEMP = "aca_login_token_temp_";
    public static final String PREF_ACA_LOGIN_ACA_TOKEN = "aca_login_acaToken_";
    public static final String PREF_ACA_LOGIN_D_TS = "aca_login_d_ts_";
    public static final String PREF_EXTERNAL_LOGIN = "external_login";
    public static final String PREF_GUIDE = "guide_pref";
    public static final String PREF_SETTING = "prefSetting";
}
