/*
 * Shows a Hong Kong market panel with a 52-week high and low, the adui bar chart, a net-flow
 * figure, short-sell turnover and ratio, and a dated remark. initViews binds the views, sets the
 * two requested codes (HSIS.AOI and MAIN) and their field list, and wires the click jumps and
 * up/down colors. Requests go out in one of two modes chosen by LoginState.isStatusThree(): a TCP
 * quote-list request in simple mode, or time-callback and time-data requests otherwise. Incoming
 * quotes pass through fillQuoteMap, which copies the needed fields into a map under their field
 * ids. handleUI reads those same keys back to update the views.
 */
package com.talrotia.library.mq.dashboard;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.model.CountStats;
import app.model.PriceMetrics;
import quote.QuoteItem;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class HkMarketAnalysisFragment extends TimedRefreshFragment {
    private View contentView;
    TextView hk52wHi, hk52wLo, hk52wColon;
    TransTextView hkNetFlowText, date;
    TransTextView shortSellTurnover, shortSellRatio, remarkText;
    String shareTitle;
    private View aduiView;
    /**
     * Draws the bar chart as the background of aduiView. It starts with an empty CountStats so the
     * chart has data to render before the first "534" value arrives.
     */
    private AduiBarChartDrawable aduiHelper;
    // field ids requested for the HSIS.AOI and MAIN codes
    private String[] fields = {"534", "411", "412", "227", "78", "419", "455"};
    /**
     * Set once in initViews. sendRequest and removeRequest branch on this cached value, while
     * startMyTimer checks the login state again each time.
     */
    private boolean isSimpleMode;

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(LayoutRes.com_talrotia_dashboard_hk_marketanalysis, null);
        initViews();
        return createView(contentView);
    }

    public void initViews() {
        aduiView = contentView.findViewById(ViewIds.aduiView);
        aduiHelper = new AduiBarChartDrawable(aduiView, false);
        CountStats countStats = new CountStats();
        aduiHelper.setData(countStats);
        AppJumpUtil.setBackgroundSafe(aduiView, aduiHelper);
        remarkText = (TransTextView) contentView.findViewById(ViewIds.dl_remark);
        // Simple mode hides the remark row and its divider, since only the non-simple request path
        // writes remarkText.
        isSimpleMode = LoginState.isStatusThree();
        if (isSimpleMode) {
            contentView.findViewById(ViewIds.remark_div).setVisibility(View.GONE);
            remarkText.setVisibility(View.GONE);

        }
        // codes and fieldList are inherited request state. Clearing them first stops a repeated
        // initViews from adding the codes twice.
        codes.clear();
        fieldList.clear();
        codes.add("HSIS.AOI");
        codes.add("MAIN");
        fieldList = QuoteHelper.toList(fields);
        shareTitle = AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_market_analisis_hk_share, RequestCommand.contentKey);
        AppJumpUtil.setViewSize(contentView.findViewById(ViewIds.left_top_layout), 0, 100);
        contentView.findViewById(ViewIds.hk_net_flow_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleManager.changeMainMenuByChild(80, 6);
            }
        });
        contentView.findViewById(ViewIds.short_sell_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the shared static ipoType to 2 before making the same menu jump as the
                // net-flow row, which leaves ipoType untouched.
                AppJumpUtil.ipoType = 2;
                ModuleManager.changeMainMenuByChild(80, 6);
            }
        });
        hk52wHi = (TextView) contentView.findViewById(ViewIds.hk_52w_Hi);
        hk52wLo = (TextView) contentView.findViewById(ViewIds.hk_52w_lo);
        hk52wColon = (TextView) contentView.findViewById(ViewIds.hk_52w_colon);
        hkNetFlowText = (TransTextView) contentView.findViewById(ViewIds.hk_net_flow);
        date = (TransTextView) contentView.findViewById(ViewIds.date);
        shortSellTurnover = (TransTextView) contentView.findViewById(ViewIds.short_sell_turnover);
        shortSellRatio = (TransTextView) contentView.findViewById(ViewIds.short_sell_ratio);
        // Each color stays -1 when its theme attribute is not resolved.
        int upc = -1, downc = -1, nochangc = -1, notradec = -1;
        // The attribute array is ordered up, unchanged, down, no-trade. The branch below assigns
        // slots 0 and 2 to up or down according to the color setting.
        TypedArray attrs = AppJumpUtil.currentActivity.obtainStyledAttributes(
                new int[]{AttrRes.com_talrotia_up_txt, AttrRes.com_talrotia_unchange_txt, AttrRes.com_talrotia_down_txt, AttrRes.com_talrotia_notrv_txt});
        // With RED_UP, slot 0 becomes the up color. Otherwise slots 0 and 2 swap, so slot 0
        // becomes the down color. Each branch recycles the TypedArray after its four reads.
        if (SettingHelper.upDownColor == SettingHelper.RED_UP) {
            upc = attrs.getColor(0, upc);
            nochangc = attrs.getColor(1, nochangc);
            downc = attrs.getColor(2, downc);
            notradec = attrs.getColor(3, notradec);
            attrs.recycle();
        } else {
            downc = attrs.getColor(0, downc);
            nochangc = attrs.getColor(1, nochangc);
            upc = attrs.getColor(2, upc);
            notradec = attrs.getColor(3, notradec);
            attrs.recycle();
        }
        setTextColors(downc, upc, nochangc, notradec);
    }

    /**
     * Colors the 52-week labels: the high takes the down color and the low takes the up color.
     */
    private void setTextColors(int downc, int upc, int nochangc, int notradec) {
        hk52wHi.setTextColor(downc);
        hk52wLo.setTextColor(upc);
    }

    /**
     * After the base removal, simple mode sends the quote list again through the non-TCP call,
     * using the same codes and fields.
     */
    public void removeRequest() {
        super.removeRequest();
        if (isSimpleMode) {
            RequestCommand.sendQuoteLists(codes, fieldList);
        }
    }

    @Override
    public void startMyTimer() {
        // Status three uses the base timer for repeated refreshes. Other states issue a single
        // request instead.
        if (LoginState.isStatusThree()) {
            super.startMyTimer();
        } else {
            sendRequest();
        }
    }

    @Override
    public void sendRequest() {
        if (isSimpleMode) {
            RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType);
        } else {
            // Registers under the share title for both codes. When the code list changes, the
            // remark shows the realtime tip followed by the HK code picked from that list.
            RequestCommand.requestTimeCallback(new RefreshContentFragment.TimeCallBack() {
                @Override
                public void onTimeUpdate() {

                }

                @Override
                public void onCodesUpdate(String[] codes) {
                    String s = QuoteHelper.pickMarketCode(codes, "HK");
                    remarkText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_tip_realtime) + s);

                }
            }, shareTitle, "HSIS.AOI,MAIN", "");

            // Fills the net-flow format string with contentKey and routes the replies to mHandler.
            RequestCommand.requestTimeData(String.format(AuxiliaryUtil.getString(StringRes2.com_talrotia_market_trans_netflow), RequestCommand.contentKey), "HSIS.AOI", mHandler, "", true);
            // Subscribes to the data titled by the adui string resource for HSIS.AOI, with no
            // callback object.
            RequestCommand.requestTimeCallback(null, AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_fh_adui, RequestCommand.contentKey), "HSIS.AOI", null);

        }
    }

    @Override
    public void handleQuoteStruct(QuoteItem item, HashMap data) {
        // Any exception in fillQuoteMap, such as a field whose value does not match its cast, is
        // printed. The rest of that quote is dropped, but fields already copied stay in the map.
        try {
            fillQuoteMap(item, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleUI(final HashMap<String, Object> res) {
        // Both update steps share one try, so an exception in the high/low step skips the detail
        // fields for that update.
        try {
            updateHighLowAndAdui(res);
            updateDetailFields(res);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateHighLowAndAdui(HashMap<String, Object> res) {
        if (res.containsKey("411")) {
            hk52wHi.setText("" + res.get("411"));
        }
        if (res.containsKey("412")) {
            hk52wLo.setText("" + res.get("412"));
        }
        // A null or non-CountStats value clears the chart data. invalidate forces a redraw either
        // way.
        if (res.containsKey("534")) {
            CountStats countStats = null;
            if (res.get("534") != null && res.get("534") instanceof CountStats) {
                countStats = (CountStats) res.get("534");
            }
            aduiHelper.setData(countStats);
            aduiView.invalidate();
        }
    }

    private void updateDetailFields(HashMap<String, Object> res) {
        if (res.containsKey("227")) {
            // Builds a day/month label from field 227. Date months are zero-based, so 1 is added,
            // and both parts are zero-padded; for example, month index 2 and day 7 give "07/03".
            DateFormat simpleDateFormat = StringUtil.getSimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            try {
                String dateStr;
                Date date = simpleDateFormat.parse((String) res.get("227"));
                int month, day, hour;
                String monthStr, dayStr;
                month = date.getMonth() + 1;
                day = date.getDate();
                hour = date.getHours();
                monthStr = month < 10 ? "0" + month : month + "";
                dayStr = day < 10 ? "0" + day : day + "";
                // Hours below 13 append the AM resource text, giving " (07/03 <AM text>)". Hour 13
                // or later shows only " (07/03)".
                dateStr = hour < 13 ? dayStr + "/" + monthStr + " " + AppJumpUtil.getResString(StringRes2.com_talrotia_fid_am) : dayStr + "/" + monthStr;
                this.date.setText(" (" + dateStr + ")");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (res.containsKey("455")) {
            PriceMetrics model = null;
            if (res.get("455") != null && res.get("455") instanceof PriceMetrics) {
                model = (PriceMetrics) res.get("455");
            }
            if (model != null) {
                // The net-flow value is spread minus mid price; for example, a spread of 5.0 and a
                // mid of 3.5 give 1.5. Its sign picks the up/down color. A missing model shows
                // "--" in the color for 0.
                Double value = model.getSpread() - model.getMidPrice();
                hkNetFlowText.setText(StringUtil.formatByLanguage(value, 2, true));
                hkNetFlowText.setTextColor(QuoteHelper.getUpDownColorSetting(value));
            } else {
                hkNetFlowText.setText("--");
                hkNetFlowText.setTextColor(QuoteHelper.getUpDownColorSetting(0));
            }
        }

        if (res.containsKey("78")) {
            shortSellTurnover.setText((String) res.get("78"));
        }
        // fillQuoteMap stores "" for a null ratio, which is shown here as "--". Any other value
        // gets a percent sign, so "12.34" shows as "12.34%".
        if (res.containsKey("419")) {
            String s = (String) res.get("419");
            if (!StringUtil.isBlank(s)) {
                s += "%";
            } else {
                s = "--";
            }
            shortSellRatio.setText(s);
        }

    }

    /**
     * Copies only the fields this panel uses from one quote into res, keyed by field id. It sets
     * isNeedRefresh for either known code. A null code or any other code adds nothing.
     */
    public void fillQuoteMap(QuoteItem item, Map<String, Object> res) {
        String symbol = item.getCode();
        if (symbol == null) {
            return;
        }
        if (symbol.equals("HSIS.AOI")) {
            Map<String, Object> outerMap = item.getFieldMap();
            if (outerMap.containsKey("534")) {
                // A null or empty-string "534" is skipped rather than cast, so res keeps any chart
                // data stored earlier.
                if (outerMap.get("534") != null && !"".equals(outerMap.get("534"))) {
                    CountStats model = (CountStats) outerMap.get("534");
                    if (model != null) {
                        res.put("534", model);
                    }
                }
            }
            if (outerMap.containsKey("227")) {
                res.put("227", outerMap.get("227") != null ? outerMap.get("227").toString() : "");
            }
            if (outerMap.containsKey("455")) {
                Object priceMetrics = outerMap.get("455");
                // Unlike 534, a null 455 is still stored, and updateDetailFields then shows "--".
                PriceMetrics model = (priceMetrics == null ? null : (PriceMetrics) priceMetrics);
                res.put("455", model);
            }
            if (outerMap.containsKey("411")) {
                // Missing 52-week values are stored as "--" so the labels show a placeholder.
                res.put("411", outerMap.get("411") != null ? (String) outerMap.get("411") : "--");
            }
            if (outerMap.containsKey("412")) {
                res.put("412", outerMap.get("412") != null ? (String) outerMap.get("412") : "--");
            }
            isNeedRefresh = true;
        } else if (symbol.equals("MAIN")) {
            Map<String, Object> outerMap = item.getFieldMap();
            if (outerMap.containsKey("78")) {
                // Turnover is parsed as a double and formatted with 2 as the precision argument. A
                // null value becomes "--".
                res.put("78", outerMap.get("78") != null ? StringUtil.formatByLanguage(StringUtil.parseDoubleSafe(outerMap.get("78").toString()), 2) : "--");
            }
            if (outerMap.containsKey("419")) {
                res.put("419", outerMap.get("419") != null ? StringUtil.formatFixed(outerMap.get("419").toString(), 2) : "");
            }
            isNeedRefresh = true;
        }
    }


}
