/*
 * Static helpers for the US market screens, built around the shared tradeStatus and usUpdateTime
 * strings. requestTradeStatus fetches quotes, stores field 302 of a US item in tradeStatus and the
 * update time from the codes callback in usUpdateTime, then messages a Handler. isMarketOpen,
 * isPreMarket, isPostMarket, getTradeStatusText and updateStatusView read those fields later, so
 * their answers follow the last response received. The other helpers reformat date strings, build
 * a pipe-joined filter, list names from MarketDataCache, log sector screens and copy quote fields
 * from a map into a PorDataStruct.
 */
package app.syrimex;

import com.talrotia.library.android.util.QuoteHelper;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import app.marketdata.MarketDataCache;
import app.model.StockInfo;
import quote.QuoteBatch;
import quote.QuoteItem;
import app.res.StringRes2;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.TabbedFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Provides constants and static helper utilities for the US market section.
 */
public abstract class SyriMexHelper {

    public static boolean quoteEnabled;
    public static int quoteRefreshCount;
    public static boolean realtimeEnabled = true;
    public static boolean autoRefreshEnabled = true;
    /**
     * Parse/format pairs: formatDateTime parses with dateTimeSecFormat and formats with
     * dateTimeFormat, while formatDate parses with slashDateFormat and formats with dateFormat.
     * Each is a single static instance shared by all callers.
     */
    private static SimpleDateFormat dateTimeSecFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    private static SimpleDateFormat dateTimeFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy HH:mm");
    private static SimpleDateFormat slashDateFormat = StringUtil.getSimpleDateFormat("yyyy/MM/dd");
    private static SimpleDateFormat dateFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy");
    /**
     * Last status code stored by requestTradeStatus. It is empty until the first response, and
     * every market check treats that as false.
     */
    public static String tradeStatus = "";
    /**
     * Built in onCodesReceived and empty until then. updateStatusView concatenates it as is into
     * the second label.
     */
    public static String usUpdateTime = "";

    /**
     * Drops the seconds, turning dd/MM/yyyy HH:mm:ss into dd/MM/yyyy HH:mm. Blank or null input
     * returns an empty string, and unparseable input is returned unchanged after the stack trace
     * is printed. SimpleDateFormat.parse stops once the pattern is matched, so text after the
     * seconds is ignored rather than rejected.
     */
    public static String formatDateTime(String dateTime) {
        if (StringUtil.isBlank(dateTime)) {
            return "";
        }
        try {
            return dateTimeFormat.format(dateTimeSecFormat.parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime;
    }

    /**
     * Turns yyyy/MM/dd into dd/MM/yyyy, with the same handling as formatDateTime for blank and
     * unparseable input.
     */
    public static String formatDate(String date) {
        if (StringUtil.isBlank(date)) {
            return "";
        }
        try {
            return dateFormat.format(slashDateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Always starts with the six fixed 451= terms and appends each extra argument after another
     * pipe, then wraps the whole string in parentheses. For example, buildExchangeFilter("X")
     * gives (451=NYSE|451=NASDAQ|451=ARCA|451=NYSE-M|451=BZX|451=IEX|X). No arguments or a null
     * array yields only the six terms.
     */
    public static String buildExchangeFilter(final String... exchanges) {
        StringBuilder pid178 = new StringBuilder();
        pid178.append("451=NYSE").append("|").append("451=NASDAQ").append("|").append("451=ARCA")
                .append("|").append("451=NYSE-M").append("|").append("451=BZX").append("|").append("451=IEX");
        if (exchanges != null) {
            for (String exchange : exchanges) {
                pid178.append("|").append(exchange);
            }
        }
        return "(" + pid178 + ")";
    }

    /**
     * Copies the values of MarketDataCache.derivativeMap into a new list and sorts it with
     * CodeNameComparator. It then collects each non-null entry's name in sorted order.
     */
    public static List getExchangeNames() {
        List exchangeList = new ArrayList<String>();
        List<StockInfo> quoteRowList = new ArrayList<StockInfo>(MarketDataCache.derivativeMap.values());
        Collections.sort(quoteRowList, new CodeNameComparator());
        for (StockInfo quoteRow: quoteRowList) {
            if (quoteRow == null) {
                continue;
            }
            exchangeList.add(quoteRow.getName());
        }
        return exchangeList;
    }

    /**
     * Maps the five known codes O, N, C, R and P to their resource strings and wraps the result in
     * parentheses. Empty, null or any other code gives (--).
     */
    public static String getTradeStatusText(String tradeStatus) {
        String tradeStatusText = "--";
        // The guard is needed because a switch on a null String throws NullPointerException.
        if (!TextUtils.isEmpty(tradeStatus))
            switch (tradeStatus) {
                case "O":
                    tradeStatusText = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_trade_status_O);
                    break;
                case "N":
                    tradeStatusText = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_trade_status_N);
                    break;
                case "C":
                    tradeStatusText = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_trade_status_C);
                    break;
                case "R":
                    tradeStatusText = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_trade_status_R);
                    break;
                case "P":
                    tradeStatusText = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_trade_status_P);
                    break;
            }
        return "(" + tradeStatusText + ")";
    }

    /**
     * Writes to static TabbedFragment views, each null-checked, so a call made before those views
     * exist changes nothing. With realtime true, only the first label changes, to the bracketed
     * status. Otherwise, the first label gets a realtime or remark string depending on
     * LoginState.isChartOne(), and the second label is shown.
     */
    public static void updateStatusView(boolean realtime) {
        if (TabbedFragment.firstLayout != null)
            TabbedFragment.firstLayout.setVisibility(View.VISIBLE);
        if (realtime) {
            if (TabbedFragment.firstLabel != null)
                TabbedFragment.firstLabel.setText(getTradeStatusText(tradeStatus));
        } else {
            if (TabbedFragment.firstLabel != null) {
                TabbedFragment.firstLabel.setText(AppJumpUtil.getResString(LoginState.isChartOne() ? StringRes2.com_talrotia_realtime : StringRes2.com_talrotia_us_remark));
            }
            if (TabbedFragment.secondLabel != null) {
                TabbedFragment.secondLabel.setVisibility(View.VISIBLE);
                String baseLabel = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_us_time);
                // The second label joins the time label, a colon, usUpdateTime and the bracketed
                // status. For example, label L, time T and status C give L:T followed by the C
                // text in parentheses.
                TabbedFragment.secondLabel.setText(baseLabel + ":" + usUpdateTime + getTradeStatusText(tradeStatus));
            }
        }
    }

    /**
     * True only for O. A blank status means nothing has been received yet and gives false.
     */
    public static boolean isMarketOpen() {
        if (StringUtil.isBlank(tradeStatus)) {
            return false;
        }
        return tradeStatus.equals("O");
    }

    /**
     * N, C and P all count as post market, the same codes for which openMarketContent requests the
     * post-market URL.
     */
    public static boolean isPostMarket() {
        if (StringUtil.isBlank(tradeStatus)) {
            return false;
        }
        return (tradeStatus.equals("N") || tradeStatus.equals("C") || tradeStatus.equals("P"));
    }

    /**
     * Only R counts as pre market. These codes do not overlap the post-market set, so checking
     * isPostMarket first does not change the result.
     */
    public static boolean isPreMarket() {
        if (StringUtil.isBlank(tradeStatus)) {
            return false;
        }
        return tradeStatus.equals("R");
    }

    /**
     * Removes every ( and ), so (+1.23%) becomes +1.23%. Null and empty input are returned
     * unchanged.
     */
    public static String stripBrackets(String value) {
        if (!TextUtils.isEmpty(value)) {
            return value.replace("(", "").replace(")", "");
        }
        return value;
    }

    /**
     * Requests the post-market content URL for N, C or P and the pre-market URL for R. O and any
     * other code send nothing. Null returns early because a switch on null would throw.
     */
    public static void openMarketContent(String tradeStatus, String market) {
        if (tradeStatus == null) {
            return;
        }
        switch (tradeStatus) {
            case "N":
            case "C":
            case "P":
                RequestCommand.requestTimeCallback(null, AppJumpUtil.getResString(StringRes2.com_talrotia_us_post_market_content_url), market, "");
                break;
            case "R":
                RequestCommand.requestTimeCallback(null, AppJumpUtil.getResString(StringRes2.com_talrotia_us_pre_market_content_url), market, "");
                break;
        }
    }

    /**
     * Requests US quotes at the trade-status URL, whose key argument depends on
     * LoginState.isChartOne(). The static fields are written inside the callbacks, and handler
     * receives message 11113 after each status update so the UI can be refreshed on its own
     * thread.
     */
    public static void requestTradeStatus(final Handler handler) {
        RequestCommand.requestQuoteCallback(new RefreshContentFragment.QuoteDataCallBack() {
            @Override
            public void onQuoteStart() {

            }

            @Override
            public void onCodesReceived(String[] codes) {
                // codes[1] carries the time; index 0 is not read. If it has more than two
                // space-separated parts, the third part is appended after the reformatted time, so
                // "A B Z" becomes formatDateTime("A B Z") + " Z". With only two parts, a trailing
                // space is appended instead.
                if (codes != null && codes.length > 1) {
                    usUpdateTime = codes[1];
                    String updateDate = usUpdateTime != null && usUpdateTime.split(" ").length > 2 ? usUpdateTime.split(" ")[2] : "";
                    usUpdateTime = SyriMexHelper.formatDateTime(usUpdateTime) + " " + updateDate;
                }
            }

            @Override
            public void onQuoteReceived(QuoteBatch quotes) {
                try {
                    // Only items whose market is US and that carry field 302 are used. Each one
                    // overwrites tradeStatus and sends its own message, so the last such item in
                    // the batch wins.
                    if (quotes != null && quotes.getCount() > 0) {
                        List quoteLists = quotes.getItems();
                        if (quoteLists != null) {
                            for (Object o : quoteLists) {
                                QuoteItem listQuote = (QuoteItem) o;
                                if (listQuote != null && "US".equals(listQuote.getMarket())) {
                                    if (listQuote.getFields() != null && listQuote.getFields().containsKey("302")) {
                                        tradeStatus = QuoteHelper.getMapValue(listQuote.getFields(), "302");
                                        if (handler != null) {
                                            handler.sendEmptyMessage(11113);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a ClassCastException from an item that is not a
                    // QuoteItem, is printed and swallowed, and tradeStatus keeps its last value.
                    e.printStackTrace();
                }
            }
        }, AppJumpUtil.getResString(StringRes2.com_talrotia_us_trade_status_url,LoginState.isChartOne() ? RequestCommand.contentKey : RequestCommand.contentDlKey), "US", "");
    }

    /**
     * Only logs a screen name, and only for the ids SEC.1 to SEC.9. Empty, null or other ids log
     * nothing.
     */
    public static void openSectorList(String sectorId) {
        if (TextUtils.isEmpty(sectorId)) {
            return;
        }
        switch (sectorId) {
            case "SEC.1":
                AppJumpUtil.logScreen("USStock_ChinConceptStock_ChinTechStock");
                break;
            case "SEC.2":
                AppJumpUtil.logScreen("USStock_ChinConceptStock_ChinStock");
                break;
            case "SEC.3":
                AppJumpUtil.logScreen("USStock_Sector_Tech");
                break;
            case "SEC.4":
                AppJumpUtil.logScreen("USStock_Sector_Fin");
                break;
            case "SEC.5":
                AppJumpUtil.logScreen("USStock_Sector_Med");
                break;
            case "SEC.6":
                AppJumpUtil.logScreen("USStock_Sector_Media");
                break;
            case "SEC.7":
                AppJumpUtil.logScreen("USStock_Sector_Automobile");
                break;
            case "SEC.8":
                AppJumpUtil.logScreen("USStock_Sector_Ind");
                break;
            case "SEC.9":
                AppJumpUtil.logScreen("USStock_HotUSStock_USStocks");
                break;
        }
    }

    /**
     * Copies the fields present in pid178 into portDataStruct and always sets the code from
     * market. Keys absent from the map leave earlier values in the struct, so a partial update
     * keeps older figures. Null arguments return at once, and an exception partway through is
     * printed and swallowed, keeping the fields set before it.
     */
    public static void populatePorData(final String market, final PorDataStruct portDataStruct, final Map pid178) {
        if (portDataStruct == null || pid178 == null) {
            return;
        }
        try {
            portDataStruct.setCode(market);
            if (pid178.containsKey("4")) { // Name
                portDataStruct.setName_en(QuoteHelper.getMapValue(pid178, "4"));
            }
            if (pid178.containsKey("3")) { // Name
                portDataStruct.setName_sc(QuoteHelper.getMapValue(pid178, "3"));
            }
            if (pid178.containsKey("2")) { // Name
                portDataStruct.setName_tc(QuoteHelper.getMapValue(pid178, "2"));
            }
            // The lists show getName(): the name in the language set, as the other quote fillers take it.
            if (pid178.containsKey("2") || pid178.containsKey("3") || pid178.containsKey("4")) {
                portDataStruct.setName(AppGlobals.pickLocalizedText(pid178.get("2"), pid178.get("3"), pid178.get("4")));
            }
            if (pid178.containsKey("9")) { // Month High/Low
                portDataStruct.setMthHigh(QuoteHelper.formatPrice(pid178.get("9")));
            }
            if (pid178.containsKey("10")) { // Month High/Low
                portDataStruct.setMthLow(QuoteHelper.formatPrice(pid178.get("10")));
            }
            if (pid178.containsKey("11")) { // 52-week High
                portDataStruct.setWkHigh52(QuoteHelper.formatPrice(pid178.get("11")));
            }
            if (pid178.containsKey("12")) { // 52-week Low
                portDataStruct.setWkLow52(QuoteHelper.formatPrice(pid178.get("12")));
            }

            if (pid178.containsKey("49")) { // Previous Close
                portDataStruct.setPrvClose(QuoteHelper.formatPrice(pid178.get("49")));
            }
            if (pid178.containsKey("34")) { // Nominal
                portDataStruct.setNominal(QuoteHelper.formatPrice(pid178.get("34")));
            }
            if (pid178.containsKey("41")) { // High
                portDataStruct.setHigh(QuoteHelper.formatPrice(pid178.get("41")));
            }
            if (pid178.containsKey("42")) { // Low
                portDataStruct.setLow(QuoteHelper.formatPrice(pid178.get("42")));
            }
            if (pid178.containsKey("40")) { // Change
                // Changes go through formatSignedValue and prices through formatPrice, while
                // percentages are formatted by formatPercent with two decimals and its flag set to
                // true.
                portDataStruct.setChg(QuoteHelper.formatSignedValue(pid178.get("40")));
            }
            if (pid178.containsKey("36")) { // Change Per
                portDataStruct.setChgPercent(StringUtil.formatPercent(pid178.get("36"), 2, true));
            }
            if (pid178.containsKey("286")) { // Suspend
                portDataStruct.setSuspend(QuoteHelper.getMapValue(pid178, "286"));
            }
            if (pid178.containsKey("223")) { // Event
                portDataStruct.setEvent(QuoteHelper.getMapValue(pid178, "223"));
            }
            if (pid178.containsKey("451")) { // Fin Status
                // Picks the key that holds the status: 470 when key 451 reads NASDAQ, 471 for any
                // other value. The status is set only when 451 is present at all.
                String finStatusId = "471";
                if ("NASDAQ".equals(QuoteHelper.getMapValue(pid178, "451"))) {
                    finStatusId = "470";
                }
                portDataStruct.setFin_status(QuoteHelper.getMapValue(pid178, finStatusId));
            }
            if (pid178.containsKey("477")) {
                // Keys 477, 478, 479, 474, 475, 485 and 467 fill the pre-market fields, and 494,
                // 495, 496, 491, 492, 502 and 468 fill the post-market ones. PortfolioListAdapter
                // reads the pre and post nominal and percent in extended hours.
                portDataStruct.setPreNominal(QuoteHelper.formatPrice(pid178.get("477")));
            }
            if (pid178.containsKey("478")) {
                portDataStruct.setPreChg(QuoteHelper.formatSignedValue(pid178.get("478")));
            }
            if (pid178.containsKey("479")) {
                portDataStruct.setPreChgPercent(StringUtil.formatPercent(pid178.get("479"), 2, true));
            }
            if (pid178.containsKey("474")) { // pre High
                portDataStruct.setPreHigh(QuoteHelper.formatPrice(pid178.get("474")));
            }
            if (pid178.containsKey("475")) { // pre Low
                portDataStruct.setPreLow(QuoteHelper.formatPrice(pid178.get("475")));
            }
            if (pid178.containsKey("485")) {
                // A turnover key that is present but null becomes an empty string. Any other value
                // goes through toLongOrNull and then formatEnUnits with two decimals.
                portDataStruct.setPreTurnover(pid178.get("485") == null ? "" : StringUtil.formatEnUnits(StringUtil.toLongOrNull(pid178.get("485")), 2));
            }
            if (pid178.containsKey("467")) {
                portDataStruct.setPreVolume(StringUtil.formatCompact(StringUtil.toLongOrNull(pid178.get("467")), 2));
            }
            if (pid178.containsKey("494")) {
                portDataStruct.setPostNominal(QuoteHelper.formatPrice(pid178.get("494")));
            }
            if (pid178.containsKey("495")) {
                portDataStruct.setPostChg(QuoteHelper.formatSignedValue(pid178.get("495")));
            }
            if (pid178.containsKey("496")) {
                portDataStruct.setPostChgPercent(StringUtil.formatPercent(pid178.get("496"), 2, true));
            }
            if (pid178.containsKey("491")) { // post High
                portDataStruct.setPostHigh(QuoteHelper.formatPrice(pid178.get("491")));
            }
            if (pid178.containsKey("492")) { // post Low
                portDataStruct.setPostLow(QuoteHelper.formatPrice(pid178.get("492")));
            }
            if (pid178.containsKey("502")) {
                // Post-market turnover follows the same null rule as the pre-market turnover
                // above.
                portDataStruct.setPostTurnover(pid178.get("502") == null ? "" : StringUtil.formatEnUnits(StringUtil.toLongOrNull(pid178.get("502")), 2));
            }
            if (pid178.containsKey("468")) {
                portDataStruct.setPostVolume(StringUtil.formatCompact(StringUtil.toLongOrNull(pid178.get("468")), 2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
