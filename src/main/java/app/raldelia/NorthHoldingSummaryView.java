/*
 * Builds a summary panel inside a given parent that shows quota balances, daily values and totals
 * for a fixed list of eighteen quote codes. The constructor adds one PorDataStruct per code to
 * dataMap and a Long.MIN_VALUE placeholder to longValues. requestQuotes or requestQuotesFor then
 * asks for field "37" of those codes. Each incoming QuoteItem goes through onQuoteUpdate, where
 * updateStruct stores display text in the struct and the raw number in longValues and sets a flag
 * in the caller's map. refreshViews copies both maps into the text views only when that flag is
 * set, while the logged-out request path feeds updateHandler, which fills only the update-time
 * labels.
 */
package app.raldelia;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import quote.QuoteItem;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;
import com.talrotia.library.market.quote.RevampUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NorthHoldingSummaryView {
    private TextView nbTime, shDaily, szDaily;
    private TransTextView simpleTime;
    private TransTextView remarkTime;
    private ImageView infoImage,shArrow,szArrow;
    private TransTextView combinedTotal,shTotalTo,szTotalTo;
    private TransTextView shQuotaBal,szQuotaBal,shDailyRate,szDailyRate;
    private String quotaTitle;
    private NestedScrollView scrollView;
    private PopupWindow popupWindow;
    /**
     * Colors come from theme attributes in initViews; buyColor marks a quota balance that shows
     * the "available" string.
     */
    private int textColor,buyColor,sellColor;
    /**
     * Handles the reply to the logged-out request in requestQuotesFor. It does nothing when
     * AppJumpUtil.appsFlyerEnabled is set, which matches initViews: in that mode initViews fills
     * remarkTime from getLastVectorValue and never makes simpleTime visible.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (AppJumpUtil.appsFlyerEnabled) return;
            // Only messages with this what value are read, and obj is expected to be a String[]
            // from which selectByMarket takes the "HK" entry.
            if (message.what == 7859631) {
                // Any failure, such as obj not being a String[], is swallowed and leaves both
                // labels as they were.
                try {
                    String[] dataArray = (String[]) message.obj;
                    // In the checkLan(ENG) language the label comes before the time. In other
                    // languages it follows the time.
                    String time = SettingHelper.checkLan(SettingHelper.ENG)
                            ? AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_southbound_ranking_update_tv) + " " + SouthboundUtils.toTimeOfDay(SouthboundUtils.selectByMarket(dataArray, "HK"))
                            : SouthboundUtils.toTimeOfDay(SouthboundUtils.selectByMarket(dataArray, "HK")) + " " + AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_southbound_ranking_update_tv);
                    simpleTime.setText(time);
                    remarkTime.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_raldelia_updated_time_of_quota_bal) + ": " + SouthboundUtils.toDateOnly(SouthboundUtils.selectByMarket(dataArray, "HK")));
                } catch (Exception ignore) {
                }

            }
        }
    };
    private View rootView;

    /**
     * With a null parent nothing is inflated or initialized, so every view field stays null and
     * quoteCodes stays empty. Field initializers such as quoteCodes, dataMap, longValues and
     * updateHandler run before this body, even though some are declared below it.
     */
    public NorthHoldingSummaryView(ViewGroup parent) {
        if (parent == null) return;
       // Because it is inflated with a null root, the layout root's own layout attributes are not
       // applied, and addView gives it the parent's default params.
       rootView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_raldelia_holding_summary_north, null);
        parent.addView(rootView);
        initData();
        initViews(rootView);
    }

    /**
     * These are the codes that get requested, and the only ones onQuoteUpdate accepts; an update
     * for any other code is ignored.
     */
    public List quoteCodes = Collections.synchronizedList(new ArrayList());
    public Map dataMap = new HashMap();
    /**
     * Field ids sent with each request; only "37" is added, and updateStruct reads only that key.
     */
    protected List fieldIds = Collections.synchronizedList(new ArrayList());

    private void initData() {
        quotaTitle = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_quota);
        quoteCodes.clear();
        fieldIds.clear();
        fieldIds.add("37");
        quoteCodes.add("GLOBAL.HDQ");
        quoteCodes.add("GLOBAL.HDL");
        quoteCodes.add("GLOBAL.HBT");
        quoteCodes.add("GLOBAL.HST");
        quoteCodes.add("GLOBAL.SDQ");
        quoteCodes.add("GLOBAL.SDL");
        quoteCodes.add("GLOBAL.SBT");
        quoteCodes.add("GLOBAL.SST");
        // 深港通
        quoteCodes.add("GLOBAL.ZDQ");
        quoteCodes.add("GLOBAL.ZDL");
        quoteCodes.add("GLOBAL.ZBT");
        quoteCodes.add("GLOBAL.ZST");
        quoteCodes.add("GLOBAL.KDQ");
        quoteCodes.add("GLOBAL.KDL");
        quoteCodes.add("GLOBAL.KBT");
        quoteCodes.add("GLOBAL.KST");
        // 合计
        quoteCodes.add("GLOBAL.STT");
        quoteCodes.add("GLOBAL.ZTT");
        // Replaces every struct with a fresh one and resets each code to the placeholder, so
        // refreshViews shows placeholder text until updates arrive.
        this.initStructs(quoteCodes, dataMap);
    }


    private void initViews(View rootView) {
        if (rootView == null) return;
        // The order of attrs matters because getColor reads indexes 0 to 2 below, falling back to
        // opaque black when an attribute is missing.
        int[] attrs = {AttrRes.com_talrotia_txt01, AttrRes.com_talrotia_broker_buy_text, AttrRes.com_talrotia_broker_sell_text};
        TypedArray a = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(attrs);
        textColor = a.getColor(0, 0xFF000000);
        buyColor = a.getColor(1, 0xFF000000);
        sellColor =  a.getColor(2, 0xFF000000);
        // The TypedArray must be recycled after the colors are read and is not used afterwards.
        a.recycle();
        scrollView = rootView.findViewById(ViewIds.ScrollView);
        simpleTime = rootView.findViewById(ViewIds.simple_time);
        remarkTime =  rootView.findViewById(ViewIds.remark_time);
        // remarkTime is always shown; with appsFlyerEnabled it gets its date here, because
        // updateHandler ignores messages in that mode.
        remarkTime.setVisibility(View.VISIBLE);
        if (AppJumpUtil.appsFlyerEnabled){
            remarkTime.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_raldelia_updated_time_of_quota_bal)
                    + ": " + SouthboundUtils.toDisplayDate(AppJumpUtil.getLastVectorValue()));
        }
        // simpleTime becomes visible only in the mode where updateHandler will fill it.
        if (!AppJumpUtil.appsFlyerEnabled)
            simpleTime.setVisibility(View.VISIBLE);
        nbTime = rootView.findViewById(ViewIds.nb_time);
        nbTime.setText(SouthboundUtils.toDisplayDate(AppJumpUtil.getLastVectorValue()));
        infoImage = rootView.findViewById(ViewIds.nb_info_Img);
        shArrow = rootView.findViewById(ViewIds.nb_sh_arrow);
        szArrow = rootView.findViewById(ViewIds.nb_sz_arrow);
        LinearLayout linearShConnect = rootView.findViewById(ViewIds.sh_connect_layout);
        LinearLayout linearSzConnect = rootView.findViewById(ViewIds.sz_connect_layout);
        combinedTotal = rootView.findViewById(ViewIds.nb_combined_total);
        shTotalTo = rootView.findViewById(ViewIds.nb_sh_total_to);
        szTotalTo = rootView.findViewById(ViewIds.nb_sz_total_to);
        shQuotaBal = rootView.findViewById(ViewIds.nb_sh_quota_bal);
        szQuotaBal = rootView.findViewById(ViewIds.nb_sz_quota_bal);
        shDaily = rootView.findViewById(ViewIds.nb_sh_daily);
        szDaily = rootView.findViewById(ViewIds.nb_sz_daily);
        shDailyRate = rootView.findViewById(ViewIds.nb_sh_daily_rate);
        szDailyRate = rootView.findViewById(ViewIds.nb_sz_daily_rate);
        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current window is passed in and whatever comes back is kept, so that
                // dismissPopup can later close it.
                popupWindow = SouthboundUtils.updatePopupExplain(rootView, popupWindow, 1);
            }
        });
        // The SH and SZ listeners differ only in the event-name suffix and in the index, 0 or 1,
        // passed to holdingsTabIndex, showRaldeLia or showConnectPage.
        linearShConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment fragment = AppJumpUtil.currentFragment;
                if (fragment != null) {
                    // The event name gets a Dashboard_ prefix when the current fragment is
                    // DashBoardMianFM; with no current fragment nothing is logged.
                    if (fragment instanceof DashBoardMianFM)
                        AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_SHSZConnect_ClickListSH");
                    else
                        AppJumpUtil.logEvent("Click", "SHSZHKConnect_SHSZConnect_ClickListSH");
                }
                // With swipeBackEnabled the tab index goes into the static
                // SouthboundUtils.holdingsTabIndex, not into the bundle, before the activity
                // starts. Otherwise the current fragment switches page itself, and any other
                // fragment type gets no navigation.
                if (RevampUtils.swipeBackEnabled){
                    SouthboundUtils.holdingsTabIndex = 0;
                    Bundle bundle = new Bundle();
                    bundle.putInt("childIndex",1);
                    RevampUtils.startMainActivity(10000,bundle);
                }else {
                    BaseFragment cur = AppJumpUtil.currentFragment;
                    if (cur != null && cur instanceof DashBoardMianFM)
                        ((DashBoardMianFM) cur).showRaldeLia(1, 0);
                    else if (cur != null && cur instanceof RaldeLiaFragment2)
                        ((RaldeLiaFragment2) cur).showConnectPage(1, 0);
                }
            }
        });
        linearSzConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment fragment = AppJumpUtil.currentFragment;
                if (fragment != null) {
                    if (fragment instanceof DashBoardMianFM)
                        AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_SHSZConnect_ClickListSZ");
                    else
                        AppJumpUtil.logEvent("Click", "SHSZHKConnect_SHSZConnect_ClickListSZ");
                }
                if (RevampUtils.swipeBackEnabled){
                    SouthboundUtils.holdingsTabIndex = 1;
                    Bundle bundle = new Bundle();
                    bundle.putInt("childIndex",1);
                    RevampUtils.startMainActivity(10000,bundle);
                }else {
                    BaseFragment cur = AppJumpUtil.currentFragment;
                    if (cur != null && cur instanceof DashBoardMianFM)
                        ((DashBoardMianFM) cur).showRaldeLia(1, 1);
                    else if (cur != null && cur instanceof RaldeLiaFragment2)
                        ((RaldeLiaFragment2) cur).showConnectPage(1, 1);
                }
            }
        });
    }

    /**
     * Holds the raw field "37" value of each code as a long, with Long.MIN_VALUE meaning no usable
     * number (blank, non-numeric or negative). initStructs creates an entry for every listed code,
     * so the unboxing in setTotalTo and setCombinedTotal finds a value for those codes.
     */
    private HashMap longValues = new HashMap();

    /**
     * Returns "" when the code has no struct or its turnover is blank, and otherwise the localized
     * prefix followed by the turnover. For daily codes updateStruct stores "--" on bad input,
     * which is not blank and so gets the prefix.
     */
    private String getTurnoverText(String quoteCode) {
        String resultText = "";
        if (dataMap != null) {
            if (dataMap.get(quoteCode) != null) {
                if (dataMap.get(quoteCode) instanceof PorDataStruct) {
                    String turnover = ((PorDataStruct) dataMap.get(quoteCode)).getTurnover();
                    resultText = StringUtil.isBlank(turnover) ? "" :
                            (AppJumpUtil.getResString(StringRes2.com_talrotia_connect_quota_balance_of_total) + turnover);
                }
            }
        }
        return resultText;
    }

    /**
     * Shows the sum of both raw values with two decimals only when neither side is the
     * placeholder; if either side is missing it shows the after-market-close text, not a partial
     * sum. For example, 120 and 80 give 200, formatted by language. Any exception, including a
     * null entry failing to unbox, is rethrown wrapped in a RuntimeException.
     */
    private void setCombinedTotal(TransTextView textView, String shQuoteCode, String szQuoteCode) {
        if (textView == null) return;
        try {
            if (( Long ) longValues.get(shQuoteCode) != Long.MIN_VALUE && ( Long ) longValues.get(szQuoteCode) != Long.MIN_VALUE) {
               textView.setText(StringUtil.formatByLanguage(Double.valueOf(( Long ) longValues.get(shQuoteCode) + ( Long ) longValues.get(szQuoteCode)), 2, false));
            } else {
                textView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_update_after_market_close));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the same placeholder rule for a single code: Long.MIN_VALUE shows the
     * after-market-close text, and any other value is formatted with two decimals.
     */
    private void setTotalTo(TransTextView textView, String quoteCode) {
        if (textView == null) return;
        try {
            if ((Long) longValues.get(quoteCode) == Long.MIN_VALUE) {
                textView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_update_after_market_close));
            } else {
                textView.setText(StringUtil.formatByLanguage(Double.valueOf(( Long ) longValues.get(quoteCode)), 2, false));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The isNeedRefresh key is set whenever the code has a struct, even when the item carried no
     * field "37" and updateStruct changed nothing. Exceptions, including a null qItem or mapFlag,
     * are printed and not rethrown.
     */
    public void onQuoteUpdate(QuoteItem qItem, HashMap mapFlag) {
        String code = "";
        try {
            code = qItem.getCode();
            Map itemDataMap = qItem.getFields();
            if (null != code && !"".equals(code) && quoteCodes.contains(code)) {
                PorDataStruct struct = null;
                if (dataMap.get(code) instanceof PorDataStruct) {
                    struct = (PorDataStruct) dataMap.get(code);
                }
                if (struct != null) {
                    this.updateStruct(code, struct, itemDataMap);
                    mapFlag.put("isNeedRefresh", true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the presence of isNeedRefresh is checked, not its value. The views come from initViews,
     * so this relies on the constructor having received a non-null parent.
     */
    public void refreshViews(HashMap mapFlag) {
        if (mapFlag != null && mapFlag.containsKey("isNeedRefresh")) {
            // Colors are reset first so that a balance which is no longer the available string
            // loses buyColor.
            shQuotaBal.setTextColor(textColor);
            szQuotaBal.setTextColor(textColor);
            if (dataMap.get("GLOBAL.SDQ") != null) {
                String text = ((PorDataStruct) dataMap.get("GLOBAL.SDQ")).getTurnover();
                shQuotaBal.setText(text);
                // A balance gets buyColor only when updateStruct stored the available string,
                // which happens when field "37" parses to exactly -1.
                boolean isBalanceClass = AppJumpUtil.getResString(StringRes2.com_talrotia_connect_quota_balance_southbound_available).equals(text);
                shQuotaBal.setTextColor(isBalanceClass ? buyColor : textColor);
            }
            if (dataMap.get("GLOBAL.ZDQ") != null) {
                String text = ((PorDataStruct) dataMap.get("GLOBAL.ZDQ")).getTurnover();
                szQuotaBal.setText(text);
                boolean isBalanceClass = AppJumpUtil.getResString(StringRes2.com_talrotia_connect_quota_balance_southbound_available).equals(text);
                szQuotaBal.setTextColor(isBalanceClass ? buyColor : textColor);
            }
            shDaily.setText(getTurnoverText("GLOBAL.SDL"));
            szDaily.setText(getTurnoverText("GLOBAL.ZDL"));
            // The raw longs are passed as stored, so either argument can be the Long.MIN_VALUE
            // placeholder.
            SouthboundUtils.setPercentText(( Long ) longValues.get("GLOBAL.SDQ"), ( Long ) longValues.get("GLOBAL.SDL"), shDailyRate);
            SouthboundUtils.setPercentText(( Long ) longValues.get("GLOBAL.ZDQ"), ( Long ) longValues.get("GLOBAL.ZDL"), szDailyRate);
            setTotalTo(shTotalTo, "GLOBAL.STT");
            setTotalTo(szTotalTo,"GLOBAL.ZTT");
            setCombinedTotal(combinedTotal, "GLOBAL.STT", "GLOBAL.ZTT");
        }
    }


    /**
     * The reference is cleared only after a showing window is dismissed; a window that is not
     * showing stays referenced and is passed to updatePopupExplain on the next click.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Logged-out callers get no request here; only requestQuotesFor has a logged-out fallback.
     */
    public void requestQuotes() {
        if (LoginState.isLoggedIn()){
            RequestCommand.sendQuoteLists(quoteCodes, fieldIds);
        }
    }


    public void requestQuotesFor(String time) {
        if (LoginState.isLoggedIn()) {
            RequestCommand.sendQuoteListsTcp(quoteCodes, fieldIds, time);
        }else{
            // The logged-out fallback does not pass time and hands updateHandler to the request;
            // that handler updates only the time labels, never the quote values.
            RequestCommand.requestTimeDataList(quotaTitle, quoteCodes, updateHandler, "", true);
        }
    }

    /**
     * Turns field "37" into the struct's turnover text according to the code's group and stores
     * its raw long in longValues; an item without "37" leaves both untouched.
     */
    public void updateStruct(String code, PorDataStruct struct, Map itemDataMap) {
        try {
            String status = "";
            String number = "";
            if (itemDataMap.containsKey("37")) {
                number = "" + itemDataMap.get("37");
                // For this pair, -1 means the available state, other negatives and non-numbers
                // show "--", and anything else is shown with two decimals. For example, "-1" gives
                // the available string, while longValues gets Long.MIN_VALUE because the text
                // starts with "-".
                if (code.equals("GLOBAL.HDQ") || code.equals("GLOBAL.KDQ")) {
                    if (!StringUtil.isBlank(number) && StringUtil.toDoubleOrNull(number) != null) {
                        double tempIndex = StringUtil.parseDoubleWithDefault(number, 0.00);
                        if (-1.00 == tempIndex) {
                            status = AppJumpUtil.getResString(StringRes2.com_talrotia_connect_quota_balance_southbound_available);
                        } else if (!number.startsWith("-")) {
                            status = StringUtil.formatNumber(StringUtil.parseDoubleSafe(number), 2, false);
                        } else {
                            status = "--";
                        }
                    }else{
                        status = "--";
                    }
                }
                // Same mapping as the pair above, except that the isBlank test is left out.
                if (code.equals("GLOBAL.SDQ") || code.equals("GLOBAL.ZDQ")) {
                    if (StringUtil.toDoubleOrNull(number) != null) {
                        double tempIndex = StringUtil.parseDoubleWithDefault(number, 0.00);
                        if (-1.00 == tempIndex) {
                            status = AppJumpUtil.getResString(StringRes2.com_talrotia_connect_quota_balance_southbound_available);
                        } else if (!number.startsWith("-")) {
                            status = StringUtil.formatNumber(StringUtil.parseDoubleSafe(number), 2, false);
                        } else {
                            status = "--";
                        }
                    }else {
                        status = "--";
                    }
                }
                String text = "--";
                // Daily codes show zero decimals for non-negative numbers and "--" otherwise; -1
                // gets no special case here.
                if ((code.equals("GLOBAL.SDL") || code.equals("GLOBAL.HDL") || code.equals("GLOBAL.ZDL") || code.equals("GLOBAL.KDL"))) {
                    if (!StringUtil.isBlank(number) && StringUtil.toDoubleOrNull(number) != null && !number.startsWith("-")) {
                        status = StringUtil.formatNumber(Double.valueOf(StringUtil.parseDoubleSafe(number)), 0, false);
                    }else {
                        status = text;
                    }
                }
                // Codes outside the three groups, such as the totals, keep status "", so their
                // turnover text is empty and only their longValues entry carries the number.
                struct.setTurnover(status);
                struct.setCode(code);
                // This placeholder rule matches the "--" cases above: blank, non-numeric or
                // starting with "-" all store Long.MIN_VALUE.
                longValues.put(code, (StringUtil.isBlank(""+itemDataMap.get("37")) || StringUtil.toDoubleOrNull(itemDataMap.get("37")) == null || ("" + itemDataMap.get("37")).startsWith("-")) ? Long.MIN_VALUE : StringUtil.parseLongSafe("" + itemDataMap.get("37")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty code list returns before dataMap is cleared, so the existing structs stay.
     * Each code gets a fresh PorDataStruct and the placeholder, and a duplicate code just
     * overwrites the same keys.
     */
    public void initStructs(List quoteCodes, Map dataMap) {
        if (quoteCodes == null || quoteCodes.size() == 0) return;
        if (dataMap != null) {
            dataMap.clear();
        }
        for (int i = 0; i < quoteCodes.size(); i++) {
            String quoteCode = ( String ) quoteCodes.get(i);
            dataMap.put(quoteCode, new PorDataStruct(quoteCode));
            longValues.put(quoteCode, Long.MIN_VALUE);
        }
    }
};
