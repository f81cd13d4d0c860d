/*
 * Shows a summary panel for two connect segments, sh and sz, built from a fixed set of 18 quote
 * codes. The constructor inflates the layout, seeds every code in dataMap and quotaValues, and
 * binds the views. startQuoteUpdates then subscribes to the codes and may fetch the 5-day, 1-month
 * and 3-month figures once. Each pushed quote goes through onQuoteUpdate into updateStruct, which
 * stores a display string and a numeric value per code and sets a refresh marker. refreshViews
 * renders only when that marker is present. Long.MIN_VALUE in quotaValues means no usable value,
 * and each renderer shows "--" for it.
 */
package app.raldelia;

import android.content.res.TypedArray;
import android.graphics.Color;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;

import quote.QuoteItem;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SouthboundHoldingSummary {
    private View rootView;
    private ImageView infoImage;
    private ImageView shArrowImage;
    private ImageView szArrowImage;
    private TextView timeText;
    private TransTextView simpleTimeText;
    private TransTextView remarkTimeText;
    private TransTextView netFlowText;
    private TransTextView combinedTotalText;
    private TransTextView shTotalTurnoverText;
    private TransTextView szTotalTurnoverText;
    private TransTextView shNetFlowText;
    private TransTextView szNetFlowText;
    private TransTextView shQuotaBalText;
    private TransTextView szQuotaBalText;
    private TextView shDailyText;
    private TextView szDailyText;
    private TransTextView shDailyRateText;
    private TransTextView szDailyRateText;
    private TransTextView shLast5DaysText;
    private TransTextView shLast1mText;
    private TransTextView shLast3mText;
    private TransTextView szLast5DaysText;
    private TransTextView szLast1mText;
    private TransTextView szLast3mText;
    private PopupWindow popupWindow;
    /**
     * Theme colors read once in bindViews; upColor and downColor mark positive and negative
     * values, and normalColor marks zero or neutral text.
     */
    private int normalColor;
    private int upColor;
    private int downColor;
    protected String[] names = new String[0];
    private String quotaTitle;
    public List items = new ArrayList();
    /**
     * Codes subscribed to and the only codes onQuoteUpdate accepts; cleared and refilled by
     * initQuoteCodes.
     */
    public List quoteCodes = Collections.synchronizedList(new ArrayList());
    /**
     * Maps each quote code to its PorDataStruct, whose turnover holds the formatted display string
     * written by updateStruct.
     */
    public Map dataMap = new HashMap();
    /**
     * Field ids requested with the quote codes; updateStruct reads only field "37" from each
     * update.
     */
    protected List fieldIds = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Numeric value per code, with Long.MIN_VALUE as the "no value" sentinel, so the renderers can
     * unbox without a null check.
     */
    private HashMap quotaValues = new HashMap();

    /**
     * With a null parent nothing is inflated, seeded or bound, and every view field stays null.
     */
    public SouthboundHoldingSummary(ViewGroup viewGroup) {
        if (viewGroup == null)
            return;
        // Inflated with a null parent and then added by hand; initQuoteCodes must run before
        // bindViews so dataMap is seeded before any listener can fire.
        rootView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_raldelia_holding_summary_south, null);
        viewGroup.addView(rootView);
        initQuoteCodes();
        bindViews(rootView);
    }
    /**
     * Returns the quota-balance label plus the stored turnover for key, or "" when the entry is
     * missing, not a PorDataStruct, or blank. For example, a stored "1,234" gives the label
     * followed by "1,234".
     */
    private String formatTurnover(String key) {
        String dateTimeStr = "";
        if (dataMap == null || dataMap.get(key) == null) {
            return dateTimeStr;
        }
        if (!(dataMap.get(key) instanceof PorDataStruct))
            return dateTimeStr;
        String to = ((PorDataStruct) dataMap.get(key)).getTurnover();
        if (!StringUtil.isBlank(to)) {
            dateTimeStr = AppJumpUtil.getResString(StringRes2.com_talrotia_connect_quota_balance_of_total) + to;
        }
        return dateTimeStr;
    }

    /**
     * 请求 HBT-ST 及 KBT-ST 的近5日、1个月、3个月数据
     */
    private void requestQuotaBalance() {
        // Endpoint comes from a string resource; both codes are asked for in one request via the
        // code query parameter.
        String bannerServl = AppJumpUtil.getResString(StringRes2.com_talrotia_dash_hk_quote_search_servlet);
        RequestCommand.send4StringData(new Response.Listener() {
            public void handleResponse(String data) {
                // Set before parsing, so a malformed body still counts as loaded; only the error
                // path leaves the flag false, which lets the next startQuoteUpdates retry.
                SouthboundUtils.quotaBalanceLoaded = true;
                try {
                    // Body is one CSV row per line: column 0 is the code, and columns 1 to 3 fill
                    // the 5-day, 1-month and 3-month views in that order.
                    String[] mapInfo = data.split("\\n");
                    Map bannerInfo = new HashMap();
                    // Any exception in a row, such as too few columns, ends the whole loop and is
                    // only printed; rows already handled keep their text.
                    for (String str : mapInfo) {
                        String[] sp = StringUtil.splitCsv(str);
                        if (sp == null)
                            continue;
                        if (sp[0] == null)
                            continue;
                        if (sp[0].equals("HBT-ST")) {
                            // A column that does not parse as a number leaves the view's previous
                            // text unchanged.
                            if (StringUtil.toDoubleOrNull(sp[1]) != null) {
                                shLast5DaysText.setText(StringUtil.formatByLanguage(StringUtil.parseDoubleSafe(sp[1]), 2, true));
                            }
                            if (StringUtil.toDoubleOrNull(sp[2]) != null) {
                                shLast1mText.setText(StringUtil.formatByLanguage(StringUtil.parseDoubleSafe(sp[2]), 2, true));
                            }
                            if (StringUtil.toDoubleOrNull(sp[3]) != null) {
                                shLast3mText.setText(StringUtil.formatByLanguage(StringUtil.parseDoubleSafe(sp[3]), 2, true));
                            }
                        }
                        // Same three-column layout as the HBT-ST row, written to the sz views.
                        if (sp[0].equals("KBT-ST")) {
                            if (StringUtil.toDoubleOrNull(sp[1]) != null) {
                                szLast5DaysText.setText(StringUtil.formatByLanguage(StringUtil.parseDoubleSafe(sp[1]), 2, true));
                            }
                            if (StringUtil.toDoubleOrNull(sp[2]) != null) {
                                szLast1mText.setText(StringUtil.formatByLanguage(StringUtil.parseDoubleSafe(sp[2]), 2, true));
                            }
                            if (StringUtil.toDoubleOrNull(sp[3]) != null) {
                                szLast3mText.setText(StringUtil.formatByLanguage(StringUtil.parseDoubleSafe(sp[3]), 2, true));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((String) o);
            }
        }, new AppJumpUtil.RefreshErrorListener() {
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }, bannerServl + "?code=HBT-ST,KBT-ST", "");
    }

    /**
     * Reads theme colors, finds every view, fills the time labels, and wires the info icon and the
     * two segment layouts as navigation targets.
     */
    private void bindViews(final View rView) {
        if (rView == null) {
            return;
        }
        // Resetting the shared flag makes the next startQuoteUpdates fetch the period figures
        // again for this new panel.
        SouthboundUtils.quotaBalanceLoaded = false;
        // Index order in this array decides which color each getColor index returns; each falls
        // back to black when the attribute is missing.
        TypedArray t = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{AttrRes.com_talrotia_txt01, AttrRes.com_talrotia_broker_buy_text, AttrRes.com_talrotia_broker_sell_text});
        normalColor = t.getColor(0, Color.BLACK);
        upColor = t.getColor(1, Color.BLACK);
        downColor = t.getColor(2, Color.BLACK);
        // The TypedArray must be recycled once the colors are read.
        t.recycle();
        timeText = (TextView) rView.findViewById(ViewIds.sb_time);
        timeText.setText(SouthboundUtils.toDisplayDate(AppJumpUtil.getLastVectorValue()));
        LinearLayout shLayout = (LinearLayout) rView.findViewById(ViewIds.hk_connect_sh_layout);
        LinearLayout szLayout = (LinearLayout) rView.findViewById(ViewIds.hk_connect_sz_layout);
        simpleTimeText = (TransTextView) rView.findViewById(ViewIds.simple_time);
        remarkTimeText = (TransTextView) rView.findViewById(ViewIds.remark_time);
        // remarkTimeText is always shown. When the flag is off, simpleTimeText is shown too and
        // updateHandler fills both later; when it is on, the remark is filled here from the later
        // of two dates.
        remarkTimeText.setVisibility(View.VISIBLE);
        if (AppJumpUtil.appsFlyerEnabled) {
            remarkTimeText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_raldelia_updated_time_of_quota_bal) + ": " + SouthboundUtils.laterDate(AppJumpUtil.getVectorSixthLast(), AppJumpUtil.getVectorSLast()));
        }
        if (!AppJumpUtil.appsFlyerEnabled) {
            simpleTimeText.setVisibility(View.VISIBLE);
        }
        infoImage = (ImageView) rView.findViewById(ViewIds.sb_info_Img);
        shArrowImage = (ImageView) rView.findViewById(ViewIds.sb_sh_arrow);
        szArrowImage = (ImageView) rView.findViewById(ViewIds.sb_sz_arrow);
        netFlowText = (TransTextView) rView.findViewById(ViewIds.sb_net_flow);
        combinedTotalText = (TransTextView) rView.findViewById(ViewIds.sb_combined_total);
        shTotalTurnoverText = (TransTextView) rView.findViewById(ViewIds.sb_sh_total_to);
        szTotalTurnoverText = (TransTextView) rView.findViewById(ViewIds.sb_sz_total_to);
        shNetFlowText = (TransTextView) rView.findViewById(ViewIds.sb_sh_net_flow);
        szNetFlowText = (TransTextView) rView.findViewById(ViewIds.sb_sz_net_flow);
        shQuotaBalText = (TransTextView) rView.findViewById(ViewIds.sb_sh_quota_bal);
        szQuotaBalText = (TransTextView) rView.findViewById(ViewIds.sb_sz_quota_bal);
        shDailyText = (TextView) rView.findViewById(ViewIds.sb_sh_daily);
        szDailyText = (TextView) rView.findViewById(ViewIds.sb_sz_daily);
        shDailyRateText = (TransTextView) rView.findViewById(ViewIds.sb_sh_daily_rate);
        szDailyRateText = (TransTextView) rView.findViewById(ViewIds.sb_sz_daily_rate);
        shLast5DaysText = (TransTextView) rView.findViewById(ViewIds.sb_sh_last_5days);
        shLast5DaysText = (TransTextView) rView.findViewById(ViewIds.sb_sh_last_5days);
        shLast1mText = (TransTextView) rView.findViewById(ViewIds.sb_sh_last_1m);
        shLast3mText = (TransTextView) rView.findViewById(ViewIds.sb_sh_last_3m);
        szLast5DaysText = (TransTextView) rView.findViewById(ViewIds.sb_sz_last_5days);
        szLast1mText = (TransTextView) rView.findViewById(ViewIds.sb_sz_last_1m);
        szLast3mText = (TransTextView) rView.findViewById(ViewIds.sb_sz_last_3m);
        infoImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Keeps the returned window so dismissPopup can close it later.
                popupWindow = SouthboundUtils.updatePopupExplain(rView, popupWindow, 0);
            }
        });
        shLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseFragment f = com.talrotia.library.android.util.AppJumpUtil.currentFragment;
                // Only the analytics event name depends on whether the current fragment is the
                // dashboard; navigation below does not.
                if (f != null)
                    if (f instanceof DashBoardMianFM) {
                        com.talrotia.library.android.util.AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_HKConnect_ClickListHK_SH");
                    } else {
                        com.talrotia.library.android.util.AppJumpUtil.logEvent("Click", "SHSZHKConnect_HKConnect_ClickListHK_SH");
                    }
                // On this path the segment is passed through a static tab index (0 for sh), and
                // the child index is always 0. The other path asks the current fragment to show
                // the page directly.
                if (RevampUtils.swipeBackEnabled) {
                    SouthboundUtils.holdingsTabIndex = 0;
                    Bundle param = new Bundle();
                    param.putInt("childIndex", 0);
                    RevampUtils.startMainActivity(10000, param);
                } else {
                    if (AppJumpUtil.currentFragment != null && AppJumpUtil.currentFragment instanceof DashBoardMianFM) {
                        ((DashBoardMianFM) AppJumpUtil.currentFragment).showRaldeLia(0, 0);
                    } else if (AppJumpUtil.currentFragment != null && AppJumpUtil.currentFragment instanceof RaldeLiaFragment2) {
                        ((RaldeLiaFragment2) AppJumpUtil.currentFragment).showConnectPage(0, 0);
                    }
                }
            }
        });
        szLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseFragment f = com.talrotia.library.android.util.AppJumpUtil.currentFragment;
                if (f != null)
                    if (f instanceof DashBoardMianFM) {
                        com.talrotia.library.android.util.AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_HKConnect_ClickListHK_SZ");
                    } else {
                        com.talrotia.library.android.util.AppJumpUtil.logEvent("Click", "SHSZHKConnect_HKConnect_ClickListHK_SZ");
                    }
                // Mirrors the sh handler with tab and child index 1 for sz.
                if (RevampUtils.swipeBackEnabled) {
                    SouthboundUtils.holdingsTabIndex = 1;
                    Bundle param = new Bundle();
                    param.putInt("childIndex", 0);
                    RevampUtils.startMainActivity(10000, param);
                } else {
                    if (AppJumpUtil.currentFragment != null && AppJumpUtil.currentFragment instanceof DashBoardMianFM) {
                        ((DashBoardMianFM) AppJumpUtil.currentFragment).showRaldeLia(0, 1);
                    } else if (AppJumpUtil.currentFragment != null && AppJumpUtil.currentFragment instanceof RaldeLiaFragment2) {
                        ((RaldeLiaFragment2) AppJumpUtil.currentFragment).showConnectPage(0, 1);
                    }
                }
            }
        });
    }

    private void initQuoteCodes() {
        // Title is passed to requestTimeDataList when quotes are not pushed over TCP.
        quotaTitle = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_quota);
        quoteCodes.clear();
        fieldIds.clear();
        fieldIds.add("37");
        // The order here has no effect on rendering; refreshViews looks codes up by name.
        quoteCodes.add("GLOBAL.HDQ");
        quoteCodes.add("GLOBAL.HDL");
        quoteCodes.add("GLOBAL.HBT");
        quoteCodes.add("GLOBAL.HST");
        quoteCodes.add("GLOBAL.SDQ");
        quoteCodes.add("GLOBAL.SDL");
        quoteCodes.add("GLOBAL.SBT");
        quoteCodes.add("GLOBAL.SST");
        quoteCodes.add("GLOBAL.ZDQ");
        quoteCodes.add("GLOBAL.ZDL");
        quoteCodes.add("GLOBAL.ZBT");
        quoteCodes.add("GLOBAL.ZST");
        quoteCodes.add("GLOBAL.KDQ");
        quoteCodes.add("GLOBAL.KDL");
        quoteCodes.add("GLOBAL.KBT");
        quoteCodes.add("GLOBAL.KST");
        quoteCodes.add("GLOBAL.HTT");
        quoteCodes.add("GLOBAL.KTT");
        // Rebuilds dataMap and quotaValues from the list just filled, so every code starts with an
        // empty struct and the sentinel.
        initDataMap(quoteCodes, dataMap);
    }


    /**
     * Shows buy minus sell for one segment, colored by sign. For example, 500 and 300 give 200 in
     * upColor, and equal values give 0 in normalColor. If either key is the sentinel, "--" is
     * shown.
     */
    private void setDifferenceText(TransTextView tv, String highBuy, String highSell) {
        if (tv == null)
            return;
        try {
            if ((long) quotaValues.get(highBuy) != Long.MIN_VALUE &&
                    (long) quotaValues.get(highSell) != Long.MIN_VALUE) {
                double value = (long) quotaValues.get(highBuy) - (long) quotaValues.get(highSell);
                tv.setText(StringUtil.formatByLanguage(value, 2, true));
                if (value != 0) {
                    tv.setTextColor(value > 0 ? upColor : downColor);
                } else {
                    tv.setTextColor(normalColor);
                }
            } else {
                tv.setText("--");
            }
        } catch (Exception e) {
            // A key missing from quotaValues fails on unboxing and is rethrown unchecked, so only
            // seeded codes may be passed.
            throw new RuntimeException(e);
        }
    }

    /**
     * Sums the two segment differences. For example, (500-300)+(100-400) = -100, shown in
     * downColor. If any of the four is the sentinel, the result is "--".
     */
    private void setNetFlowText(TransTextView tv, String shBuy, String shSell, String szBuy, String szSell) {
        if (tv == null)
            return;
        try {
            if ((long) quotaValues.get(shBuy) != Long.MIN_VALUE &&
                    (long) quotaValues.get(shSell) != Long.MIN_VALUE &&
                    (long) quotaValues.get(szBuy) != Long.MIN_VALUE &&
                    (long) quotaValues.get(szSell) != Long.MIN_VALUE) {
                // Subtractions run in long before widening, so the sum is exact for values within
                // long range.
                double value = (double) ((long) quotaValues.get(shBuy) - (long) quotaValues.get(shSell)) +
                        ((long) quotaValues.get(szBuy) - (long) quotaValues.get(szSell));
                tv.setText(StringUtil.formatByLanguage(value, 2, true));
                if (value != 0) {
                    tv.setTextColor(value > 0 ? upColor : downColor);
                } else {
                    tv.setTextColor(normalColor);
                }
            } else {
                tv.setText("--");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds two values and formats them with the last flag false, as setValueText does, leaving the
     * text color unchanged.
     */
    private void setTotalText(TransTextView tv, String highBuy, String highSell) {
        if (tv == null)
            return;
        try {
            if ((long) quotaValues.get(highBuy) != Long.MIN_VALUE &&
                    (long) quotaValues.get(highSell) != Long.MIN_VALUE) {
                double sum = (long) quotaValues.get(highBuy) + (long) quotaValues.get(highSell);
                tv.setText(StringUtil.formatByLanguage(sum, 2, false));
            } else {
                tv.setText("--");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void setValueText(TransTextView tv, String key) {
        if (tv == null)
            return;
        try {
            // The sentinel check must come first, since Long.MIN_VALUE would otherwise be
            // formatted as a number.
            if ((long) quotaValues.get(key) == Long.MIN_VALUE) {
                tv.setText("--");
                return;
            }
            tv.setText(StringUtil.formatByLanguage((double) (long) quotaValues.get(key), 2, false));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Ignores codes not in quoteCodes. For known codes it updates the struct and puts the
     * "isNeedRefresh" key into refreshSb, which refreshViews requires. Exceptions are printed and
     * never reach the caller.
     */
    public void onQuoteUpdate(QuoteItem quoteItem, HashMap refreshSb) {
        try {
            String code = quoteItem.getCode();
            Map updateValues = quoteItem.getFields();
            if (code == null || "".equals(code) || !quoteCodes.contains(code))
                return;

            PorDataStruct porDataStruct ;

            // The refresh marker is set only when the code already has a struct, so codes dropped
            // from dataMap never trigger a redraw.
            if(dataMap.get(code) instanceof PorDataStruct){
                porDataStruct = (PorDataStruct) dataMap.get(code);
            }else{
                porDataStruct = null ;
            }
            if (porDataStruct != null) {
                updateStruct(code, porDataStruct, updateValues);
                refreshSb.put("isNeedRefresh", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs only the presence of the "isNeedRefresh" key, not its value, and redraws every view
     * from dataMap and quotaValues in one pass.
     */
    public void refreshViews(HashMap refreshMap) {
        if (refreshMap == null || (refreshMap != null && !refreshMap.containsKey("isNeedRefresh")))
            return;
        // Colors are reset first so a balance no longer equal to the "available" text loses the
        // highlight.
        shQuotaBalText.setTextColor(normalColor);
        szQuotaBalText.setTextColor(normalColor);
        if (dataMap.get("GLOBAL.HDQ") != null) {
            String turnover = ((PorDataStruct) dataMap.get("GLOBAL.HDQ")).getTurnover();
            shQuotaBalText.setText(turnover);
            // The "available" text is what updateStruct stores for a raw value of -1, and it is
            // highlighted in upColor.
            shQuotaBalText.setTextColor(
                    AppJumpUtil.getResString(StringRes2.com_talrotia_connect_quota_balance_southbound_available).equals(turnover) ? upColor : normalColor);
        }
        if (dataMap.get("GLOBAL.KDQ") != null) {
            String turnover = ((PorDataStruct) dataMap.get("GLOBAL.KDQ")).getTurnover();
            szQuotaBalText.setText(turnover);
            szQuotaBalText.setTextColor(
                    AppJumpUtil.getResString(StringRes2.com_talrotia_connect_quota_balance_southbound_available).equals(turnover) ? upColor : normalColor);
        }
        shDailyText.setText(formatTurnover("GLOBAL.HDL"));
        szDailyText.setText(formatTurnover("GLOBAL.KDL"));
        // Passes raw Long values, which can be the sentinel, to the shared percent helper.
        SouthboundUtils.setPercentText((Long) quotaValues.get("GLOBAL.HDQ"), (Long) quotaValues.get("GLOBAL.HDL"), shDailyRateText);
        SouthboundUtils.setPercentText((Long) quotaValues.get("GLOBAL.KDQ"), (Long) quotaValues.get("GLOBAL.KDL"), szDailyRateText);
        setDifferenceText(shNetFlowText, "GLOBAL.HBT", "GLOBAL.HST");
        setDifferenceText(szNetFlowText, "GLOBAL.KBT", "GLOBAL.KST");
        setNetFlowText(netFlowText, "GLOBAL.HBT", "GLOBAL.HST", "GLOBAL.KBT", "GLOBAL.KST");
        setValueText(shTotalTurnoverText, "GLOBAL.HTT");
        setValueText(szTotalTurnoverText, "GLOBAL.KTT");
        setTotalText(combinedTotalText, "GLOBAL.HTT", "GLOBAL.KTT");
    }

    /**
     * The field is cleared after dismissing so the next info click passes null to
     * updatePopupExplain.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public void stopQuoteUpdates() {
        // Sends only when the login state check passes; otherwise nothing is sent.
        if (LoginState.isStatusThree()) {
            RequestCommand.sendQuoteLists(quoteCodes, fieldIds);
        }

    }

    /**
     * 开始请求quote update
     */
    public void startQuoteUpdates(String id) {
        // Fetches the period figures only while the shared flag is false, so one successful
        // response serves later calls until bindViews resets it.
        if (!SouthboundUtils.quotaBalanceLoaded) {
            requestQuotaBalance();
        }
        // Pushed quotes go over TCP with the caller's id; otherwise time data is requested with
        // updateHandler as the callback.
        if (LoginState.isStatusThree()) {
            RequestCommand.sendQuoteListsTcp(quoteCodes, fieldIds, id);
        } else {
            RequestCommand.requestTimeDataList(quotaTitle, quoteCodes, updateHandler, "", true);
        }

    }

    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With the flag on, the time labels set in bindViews are kept and messages are
            // ignored.
            if (AppJumpUtil.appsFlyerEnabled)
                return;
            // Only this message code is handled; obj must be a String array of per-market times,
            // and any cast or lookup failure is silently dropped.
            if (msg.what == 7859631) {
                try {
                    Object object = msg.obj;
                    String[] values = (String[]) object;
                    String rankingTime;
                    // Word order depends on language: English puts the label before the HK time,
                    // and other languages put it after.
                    if (SettingHelper.checkLan(SettingHelper.ENG)) {
                        rankingTime = AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_southbound_ranking_update_tv) + " "
                                + SouthboundUtils.toTimeOfDay(SouthboundUtils.selectByMarket(values, "HK"));
                    } else {
                        rankingTime = SouthboundUtils.toTimeOfDay(SouthboundUtils.selectByMarket(values, "HK")) + " "
                                + AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_southbound_ranking_update_tv);
                    }
                    simpleTimeText.setText(rankingTime);
                    // The remark shows the latest of the SH and SZ entries.
                    remarkTimeText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_raldelia_updated_time_of_quota_bal)+ ": " + SouthboundUtils.latestDateTime(SouthboundUtils.selectByMarket(values, "SH"), SouthboundUtils.selectByMarket(values, "SZ")));
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Converts field "37" of an update into a display string on the struct and a long in
     * quotaValues. Updates without that field are ignored.
     */
    public void updateStruct(String code, com.talrotia.library.external.struct.PorDataStruct porDataStruct, Map updateValues) {
        try {
            if (updateValues.containsKey("37")) {
                String value = updateValues.get("37") + "";
                String turnover = "";
                if (code.equals("GLOBAL.HDQ") || code.equals("GLOBAL.KDQ")) {
                    // For HDQ and KDQ: blank or non-numeric gives "--", -1 gives the "available"
                    // text, other negatives give "--", and anything else is formatted to 2
                    // decimals. For example, "-1" becomes the available text, "-5" becomes "--",
                    // and "1234.5" is shown with 2 decimals.
                    turnover = StringUtil.isBlank(value) ? "--" : (StringUtil.toDoubleOrNull(value)) != null ? -1d == StringUtil.parseDoubleWithDefault(value, 0) ? AppJumpUtil.getResString(StringRes2.com_talrotia_connect_quota_balance_southbound_available) : value.startsWith("-") ? "--" : StringUtil.formatByLanguage(StringUtil.parseDoubleSafe(value), 2) : "--";
                }
                // Same rules for SDQ and ZDQ, without the separate blank check before parsing.
                if (code.equals("GLOBAL.SDQ") || code.equals("GLOBAL.ZDQ")) turnover = StringUtil.toDoubleOrNull(value) != null ?
                        -1d == StringUtil.parseDoubleWithDefault(value, 0) ? AppJumpUtil.getResString(StringRes2.com_talrotia_connect_quota_balance_southbound_available) : value.startsWith("-") ? "--" : StringUtil.formatByLanguage(StringUtil.parseDoubleSafe(value), 2) : "--";

                if (code.equals("GLOBAL.SDL") || code.equals("GLOBAL.HDL") || code.equals("GLOBAL.ZDL") || code.equals("GLOBAL.KDL")) {
                    // The four daily codes use the same rules minus the -1 case, formatted with 0
                    // decimals. Codes not matched above store an empty turnover.
                    turnover = StringUtil.isBlank(value) ? "--" : (StringUtil.toDoubleOrNull(value)) != null ? value.startsWith("-") ? "--" : StringUtil.formatByLanguage(Double.valueOf(StringUtil.parseDoubleSafe(value)), 0) : "--";
                }

                porDataStruct.setTurnover(turnover);
                porDataStruct.setCode(code);
                // Blank, non-numeric or negative values, including -1, store the sentinel.
                // Otherwise the raw text is parsed as a long, so "-1" shows as available while its
                // numeric value counts as missing.
                quotaValues.put(code, StringUtil.isBlank(updateValues.get("37") + "") ? Long.MIN_VALUE : StringUtil.toDoubleOrNull(updateValues.get("37")) == null ? Long.MIN_VALUE : (updateValues.get("37") + "").startsWith("-") ? Long.MIN_VALUE : StringUtil.parseLongSafe(updateValues.get("37") + ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives each code a fresh struct and the sentinel. An empty or null list returns before
     * dataMap is cleared, so earlier entries remain.
     */
    public void initDataMap(List quoteCodes, Map dataMap) {
        if (quoteCodes == null || quoteCodes.size() == 0)
            return;
        if (null != dataMap) {
            dataMap.clear();
        }
        for (int i = 0; i < quoteCodes.size(); i++) {
            String code = (String) quoteCodes.get(i);
            dataMap.put(code, new PorDataStruct(code));
            quotaValues.put(code, Long.MIN_VALUE);
        }
    }
}
