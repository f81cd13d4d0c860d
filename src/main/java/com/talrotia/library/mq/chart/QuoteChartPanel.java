/*
 * Drives the quote strip shown with a chart. It binds text and image views, decides for the
 * current chart code whether to stream quotes or fetch a snapshot, formats incoming field maps and
 * renders them. initViews must run first, because the other public methods use the views it binds;
 * setChartCode then fixes the code and chart type and lays out the labels, and applyTheme and
 * requestRealtimeQuote follow. Raw responses go through cacheQuoteData or cacheUsQuoteData, which
 * merge formatted values into a per-symbol map held by the caller, and updateQuoteFromMap reads
 * that map back into the views. Most public methods do nothing while AppGlobals.appsFlyerEnabled
 * is false, and the expanded or collapsed state is static, so every instance shares it.
 */
package com.talrotia.library.mq.chart;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.marketdata.MarketDataCache;

import app.res.DrawableRes;
import app.res.StringRes2;
import app.res.ViewIds;

import app.futures.watchlist.FutureUtil;

import chart.indicator.ChartTimeUtil;

public class QuoteChartPanel {
    /**
     * Static, so the expanded state carries over between instances and chart codes;
     * setPanelExpanded writes it and the click listener flips it.
     */
    private static boolean panelExpanded = true;
    public ImageView arrowImage;
    public String quoteUrl;
    /**
     * initViews attaches this to both btnBg and titleImage, so a click on either flips the shared
     * state and redraws the arrow, panel visibility and background.
     */
    View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setPanelExpanded(!panelExpanded);
        }
    };
    /**
     * Field keys sent with non-US quote requests; initViews replaces this list with a fixed-size
     * list backed by stockFids.
     */
    public List quoteFids = new ArrayList();
    public TransTextView nominalView;
    public TransTextView changeView;
    public TransTextView changePercentView;
    public TransTextView highView;
    public TransTextView lowView;
    public TransTextView highNameView;
    public TransTextView lowNameView;
    public TransTextView openView;
    public TransTextView closeView;
    public TransTextView currencyView;
    /**
     * Keys requested for non-US symbols; each one has its own branch in cacheQuoteData and in
     * updateQuoteFromMap.
     */
    public String[] stockFids = new String[]{"40", "36", "41", "42", "9", "10", "11", "12", "54", "49", "37", "38", "34", "39", "85", "409"};
    /**
     * Keys requested for US symbols: compared with stockFids it drops 37, 39 and 409 and adds 302,
     * which cacheUsQuoteData reads only from the entry keyed "US" to fill tradeStatusView.
     */
    public String[] usFids = new String[]{"40", "36", "41", "42", "9", "10", "11", "12", "54", "49", "38", "34", "85", "302"};
    /**
     * Change palette for the nominal text and arrow, filled by getChangeColors when the theme
     * string changes; all stay zero until its first such call.
     */
    int downColor;
    int upColor;
    int neutralColor;
    int upRedRes;
    int downRedRes;
    int upGreenRes;
    int downGreenRes;
    /**
     * Set only by setChartCode from ChartCommand.getChartType; it selects labels, formatting
     * precision and the request rules in needsRealtimeRequest.
     */
    private ChartCommand.ReqTypeOfChart chartType;
    private boolean compact;
    private String chartCode;
    /**
     * Texts last read for keys 34 and 36, kept so applyTheme can recolor the nominal text and
     * arrow for the current change without waiting for new data.
     */
    private String lastPriceText;
    private String lastChangeText;
    /**
     * Values kept between partial updates, so a map that lacks one of these keys still shows the
     * last known value.
     */
    private String volumeValue;
    private String turnoverValue;
    private String transactionValue;
    private String highValue;
    private String lowValue;
    private String highChange;
    private String lowChange;
    private String highPrice;
    private String lowPrice;
    /**
     * Theme colors and arrow icons written by setThemeColors; until applyTheme runs they are zero,
     * which Android treats as transparent.
     */
    private int btnBgColor;
    private int btnTextColor;
    private int lineColor;
    private int collapsedBgColor;
    private int highlightColor;
    private int valueColor;
    private int arrowUpRes;
    private int arrowDownRes;
    private String[] stockLabels;
    private String[] futureLabels;
    private String[] indexLabels;
    private ImageView titleImage;
    /**
     * Acts only for futures: formats the key 409 value with the futures precision, then chooses
     * the label and colors by sign and writes them into the first name/value pair. Positive values
     * take the high label and up color, with a leading plus only when SettingHelper.getLang() is
     * "eng". Negative values take the low label and down color and lose the minus outside "eng".
     * Zero or empty keeps the premium label with theme colors. A formatted value that is not
     * numeric makes parseDouble throw. Other chart types get the value back unchanged and no view
     * is touched.
     */
    private String updatePremium(String value) {
        if (chartType == ChartCommand.ReqTypeOfChart.Future) {
            value = formatValue(value, chartType);
            String label = AppGlobals.getResString(StringRes2.com_talrotia_future_water_premium);
            int labelColor = highlightColor;
            int valueColor2 = valueColor;
            if (!TextUtils.isEmpty(value)) {
                double premiumVal = Double.parseDouble(value);
                if (premiumVal > 0) {
                    if ("eng".equals(SettingHelper.getLang())) {
                        value = "+" + value;
                    }
                    label = AppGlobals.getResString(StringRes2.com_talrotia_future_water_high);
                    labelColor = AppGlobals.getUpDownColor(true);
                    valueColor2 = AppGlobals.getUpDownColor(true);
                } else if (premiumVal < 0) {
                    if (!"eng".equals(SettingHelper.getLang())) {
                        value = value.replace("-", "");
                    }
                    label = AppGlobals.getResString(StringRes2.com_talrotia_future_water_low);
                    labelColor = AppGlobals.getUpDownColor(false);
                    valueColor2 = AppGlobals.getUpDownColor(false);
                }
            }
            nameViews[0].setTextColor(labelColor);
            valueViews[0].setTextColor(valueColor2);
            nameViews[0].setText(label);
            valueViews[0].setText(value);
            return value;
        } else {
            return value;
        }
    }
    private View noTransLayout;
    private View turnoverLayout;
    private TransTextView[] summaryViews;
    private TransTextView[] nameViews;
    private TransTextView[] summaryValueViews;
    private TransTextView[] valueViews;
    private TransTextView updateTitleView;
    private TransTextView updateTimeView;
    private TransTextView tradeStatusView;
    private View chartRtLine;
    private View quoteLine;
    private View btnBg;
    public TransTextView btnTitleView;
    private View bottomPanel;
    private View quotePanel;
    private View timeLayout;
    /**
     * Stays -1 until updateQuoteLayout reads AppGlobals.getStockType for a non-US stock;
     * needsRealtimeRequest branches on 0, 1 and 2, and updateQuoteFromMap treats 0 like a stock.
     */
    int selectedTab = -1;
    /**
     * Loaded by isSymbolListed from MarketDataCache and loaded again on every call while it is
     * null or empty.
     */
    private Map symbolMap = null;
    /**
     * Codes sent by the last realtime request; requestQuoteRefresh resends them, and a "US" entry
     * switches it to usFids.
     */
    List requestCodes = new ArrayList();
    List extraCodes = new ArrayList();
    private String refreshType = "2";
    /**
     * Content key for the snapshot URL and the button title; only the non-realtime paths of
     * needsRealtimeRequest and its helpers write it.
     */
    private String requestMode = RequestCommand.contentKey;
    /**
     * Theme last seen by getChangeColors; it starts empty, so the first call with a named theme
     * fills the palette.
     */
    private String themeMode = "";

    /**
     * Null gives an empty string. A stock value above 999.999 is formatted with precision 2 and
     * anything else with 3, so 1234.5 takes 2 and 12.3 takes 3. Futures take the precision that
     * FutureUtil.getDecimalPlaces gives for chartCode, and every other type takes 2. For stocks
     * the value's toString must parse as a double, or NumberFormatException is thrown.
     */
    private String formatValue(Object value, ChartCommand.ReqTypeOfChart type) {
        if (value == null) {
            return "";
        }
        if (type == ChartCommand.ReqTypeOfChart.Stock) {
            return new Double(value.toString()) > 999.999 ? StringUtil.formatFixed(value, 2) :
                    ((chartCode.startsWith("SH.") || chartCode.startsWith("SZ.")) ? StringUtil.formatFixed(value, 3) : //3dp
                            StringUtil.formatFixed(value, 3));
        } else if (type == ChartCommand.ReqTypeOfChart.Future) {
            return StringUtil.formatFixed(value, FutureUtil.getDecimalPlaces(chartCode));
        } else {
            return StringUtil.formatFixed(value, 2);
        }
    }

    /**
     * Returns three entries: the text color for nominalView, the arrow drawable, and the arrow
     * visibility for View.setVisibility. The palette is rebuilt only when themeMode differs from
     * the cached theme, so callers that pass this.themeMode reuse it. Empty input, input rejected
     * by the digit check, and zero all give the neutral color with the arrow hidden.
     */
    private int[] getChangeColors(String change, String themeMode) {
        int[] result = new int[3];
        if (this.themeMode != themeMode) {
            this.themeMode = themeMode;
            if ("Light".equals(themeMode)) {
                this.upColor = Color.rgb(0, 161, 75);
                this.downColor = Color.rgb(237, 28, 36);
                this.neutralColor = Color.rgb(0, 0, 0);
                this.upRedRes = DrawableRes.com_talrotia_classic_up_red;
                this.downRedRes = DrawableRes.com_talrotia_classic_down_red;
                this.upGreenRes = DrawableRes.com_talrotia_classic_up_green;
                this.downGreenRes = DrawableRes.com_talrotia_classic_down_green;
            } else {
                this.upColor = Color.rgb(38, 198, 38);
                this.downColor = Color.rgb(249, 56, 56);
                this.neutralColor = Color.rgb(255, 255, 255);
                this.upRedRes = DrawableRes.com_talrotia_dark_up_red;
                this.downRedRes = DrawableRes.com_talrotia_dark_down_red;
                this.upGreenRes = DrawableRes.com_talrotia_dark_up_green;
                this.downGreenRes = DrawableRes.com_talrotia_dark_down_green;
            }
        }
        if (TextUtils.isEmpty(change)) {
            result[0] = this.neutralColor;
            result[1] = this.downRedRes;
            result[2] = 4; //INVISIBLE
            return result;
        }
        // Spaces, plus signs, percent signs, commas and parentheses are removed but the minus
        // stays, so "(-0.50%)" becomes "-0.50" and counts as a fall.
        change = change.replaceAll("[+ % , ( )]", "");
        double numericVal = 0;
            // Dots and signs are removed only for the digit check; the value that is parsed keeps
            // its minus and decimal point.
            if(!TextUtils.isEmpty(change) && StringUtil.isDecimalNumber(change.replace(",", "").replace(".", "").replace("+", "").replace("-", "").replace("%", ""))) {
                numericVal = StringUtil.parseDoubleSafe(change.replace(",", "").replace("%", ""));
            } else {
            numericVal = 0;
        }
        // RED_UP swaps the palette: a rise is drawn in the red downColor with the red up arrow,
        // and a fall in the green upColor with the green down arrow.
        if (SettingHelper.upDownColor == SettingHelper.RED_UP) {
            if (numericVal > 0) {
                result[0] = this.downColor;
                result[1] = this.upRedRes;
                result[2] = 0; //VISIBLE
            } else if (numericVal < 0) {
                result[0] = this.upColor;
                result[1] = this.downGreenRes;
                result[2] = 0; //VISIBLE
            } else {
                result[0] = this.neutralColor;
                result[1] = this.downRedRes;
                result[2] = 4; //INVISIBLE
            }
        } else if (numericVal > 0) {
            result[0] = this.upColor;
            result[1] = this.upGreenRes;
            result[2] = 0; //VISIBLE
        } else if (numericVal < 0) {
            result[0] = this.downColor;
            result[1] = this.downRedRes;
            result[2] = 0; //VISIBLE
        } else {
            result[0] = this.neutralColor;
            result[1] = this.downRedRes;
            result[2] = 4; //INVISIBLE
        }
        return result;
    }

    /**
     * Returns true, meaning stream, when LoginState.isStatusThree() holds. Otherwise it sets
     * requestMode to contentKey if isStatusTwo() holds and to contentDlKey in every other case,
     * and returns false.
     */
    private boolean resolveStockRequest() {
        if (LoginState.isStatusThree()) {
            return true;
        }
        if (LoginState.isStatusTwo()) {
            this.requestMode = RequestCommand.contentKey;
            return false;
        }
        this.requestMode = RequestCommand.contentDlKey;
        return false;
    }

    /**
     * Same pattern with isGroupTwo() for streaming and isGroupOne() for contentKey; it serves
     * selectedTab 1 stocks and non-stock codes starting with CSI.
     */
    private boolean resolveIndexRequest() {
        if (LoginState.isGroupTwo()) {
            return true;
        }
        if (LoginState.isGroupOne()) {
            this.requestMode = RequestCommand.contentKey;
            return false;
        }
        this.requestMode = RequestCommand.contentDlKey;
        return false;
    }

    /**
     * Streams when AppGlobals.appsFlyerEnabled is set and falls back to contentKey otherwise;
     * reached for non-stock, non-future codes starting with SZSE.
     */
    private boolean resolveSzseRequest() {
        if (AppGlobals.appsFlyerEnabled) {
            return true;
        }
        this.requestMode = RequestCommand.contentKey;
        return false;
    }

    /**
     * Serves selectedTab 2: it streams only when LoginState.isTradeTwo() holds, and every other
     * case gets contentDlKey, with no contentKey path.
     */
    private boolean resolveSsRequest() {
        if (LoginState.isTradeTwo()) {
            return true;
        }
        this.requestMode = RequestCommand.contentDlKey;
        return false;
    }

    /**
     * "Light" gets one set of colors and arrow icons; any other string, null included, gets the
     * dark set.
     */
    private void setThemeColors(String themeMode) {
        if ("Light".equals(themeMode)) {
            this.btnBgColor = Color.rgb(117, 239, 255);
            this.btnTextColor = Color.rgb(20, 38, 71);
            this.lineColor = Color.rgb(117, 239, 255);
            this.collapsedBgColor = Color.rgb(242, 242, 242);
            this.highlightColor = Color.rgb(20, 38, 71);
            this.valueColor = Color.rgb(0, 0, 0);
            this.arrowUpRes = DrawableRes.com_talrotia_submenu_arrow_up;
            this.arrowDownRes = DrawableRes.com_talrotia_submenu_arrow;
            return;
        }
        this.btnBgColor = Color.rgb(0, 75, 103);
        this.btnTextColor = Color.rgb(255, 255, 255);
        this.lineColor = Color.rgb(0, 75, 103);
        this.collapsedBgColor = Color.rgb(18, 28, 35);
        this.highlightColor = Color.rgb(0, 207, 235);
        this.valueColor = Color.rgb(255, 255, 255);
        this.arrowUpRes = DrawableRes.com_talrotia_icon_submenu_arrow_up;
        this.arrowDownRes = DrawableRes.com_talrotia_icon_submenu_arrow;
    }

    /**
     * Tells updateQuoteLayout whether the code is a key of the China market map from
     * MarketDataCache. Null or empty codes are never listed. If the map still cannot be loaded,
     * codes starting with CSI. or SZSE. count as listed and all others do not.
     */
    private boolean isSymbolListed(String symbol) {
        if (TextUtils.isEmpty(symbol)) {
            return false;
        }
        if (symbolMap == null || symbolMap.isEmpty()) {
            symbolMap = MarketDataCache.getItemMap(MarketDataCache.marketChina);
        }
        if (symbolMap == null || symbolMap.isEmpty()) {
            return symbol.startsWith("CSI.") || symbol.startsWith("SZSE.");
        }
        return symbolMap.containsKey(symbol);
    }

    /**
     * Decides whether requestRealtimeQuote streams the code (true) or fetches a snapshot (false,
     * with requestMode set for it). Stocks dispatch on selectedTab 0, 1 or 2; any other tab
     * returns false and leaves requestMode as earlier calls set it. Futures stream only when both
     * isStatusThree() and LoginManager.isQuoteAccess() hold. Other types send CSI. and SZSE. codes
     * to their helpers, use the stock rule on unsupported devices, and otherwise get contentKey.
     */
    private boolean needsRealtimeRequest() {
        ChartCommand.ReqTypeOfChart chartType = this.chartType;
        // The US test comes before the chart type, so a US stock never reaches the selectedTab
        // rules and needs only LoginState.isChartTwo().
        if (ChartTimeUtil.isUsStock(this.chartCode)) {
            if (LoginState.isChartTwo()) {
                return true;
            } else {
                this.requestMode = RequestCommand.contentDlKey;
            }
        } else if (chartType == ChartCommand.ReqTypeOfChart.Stock) {
            if (this.selectedTab == 0) {
                return resolveStockRequest();
            }
            int i = this.selectedTab;
            if (i == 1) {
                return resolveIndexRequest();
            }
            if (i == 2) {
                return resolveSsRequest();
            }
        } else if (chartType == ChartCommand.ReqTypeOfChart.Future) {
            // Both checks must hold to stream; if either fails, isStatusTwo() picks between
            // contentKey and contentDlKey.
            if (LoginState.isStatusThree()) {
                if (LoginManager.isQuoteAccess()) {
                    return true;
                }
            }
            if (LoginState.isStatusTwo()) {
                this.requestMode = RequestCommand.contentKey;
            } else {
                this.requestMode = RequestCommand.contentDlKey;
            }
        } else {
            String str = this.chartCode;
            if (str.startsWith("CSI.")) {
                return resolveIndexRequest();
            }
            if (this.chartCode.startsWith("SZSE.")) {
                return resolveSzseRequest();
            }
            if (!LoginManager.isSupportedDevice()) {
                return resolveStockRequest();
            }
            this.requestMode = RequestCommand.contentKey;
        }
        return false;
    }

    /**
     * The arrow icon comes from compact XOR expanded, so the compact layout shows the opposite
     * icon. Non-compact and expanded gives arrowDownRes, while compact and expanded gives
     * arrowUpRes. Only the non-compact layout changes the bottom background: transparent when open
     * and collapsedBgColor when closed. The static flag is written first, so other instances use
     * it the next time they call this.
     */
    private void setPanelExpanded(boolean expanded) {
        panelExpanded = expanded;
        titleImage.setImageResource((compact ^ expanded) ? arrowDownRes : arrowUpRes);
        quotePanel.setVisibility(expanded ? View.VISIBLE : View.GONE);
        if (!compact && this.bottomPanel != null) {
            this.bottomPanel.setBackgroundColor(expanded ? Color.TRANSPARENT : collapsedBgColor);
        }
    }

    /**
     * Rebuilds visibility and labels after a code change and needs initViews to have bound the
     * views. Forex hides the frame views, but the labels are still written. US stocks hide the
     * turnover and no-trans rows. Other stocks read selectedTab and show the no-trans row only for
     * tab 0. Index hides the no-trans row and the currency, and every other type, futures
     * included, shows both rows with the future labels.
     */
    private void updateQuoteLayout() {
        if (!AppGlobals.appsFlyerEnabled) {
            return;
        }
        if (ChartTimeUtil.isForex(chartCode)) {
            setPanelVisibility(View.GONE);
        } else {
            setPanelVisibility(View.VISIBLE);
            setPanelExpanded(panelExpanded);
        }
        String[] labels;
        if (chartType == ChartCommand.ReqTypeOfChart.Stock) {
            labels = stockLabels;
            if (ChartTimeUtil.isUsStock(chartCode)) {
                turnoverLayout.setVisibility(View.GONE);
                noTransLayout.setVisibility(View.GONE);
            } else {
                selectedTab = AppGlobals.getStockType(chartCode);
                turnoverLayout.setVisibility(View.VISIBLE);
                if (selectedTab == 0) {
                    noTransLayout.setVisibility(View.VISIBLE);
                } else {
                    noTransLayout.setVisibility(View.GONE);
                }
            }
            currencyView.setVisibility(View.VISIBLE);
        } else if (chartType == ChartCommand.ReqTypeOfChart.Index) {
            labels = indexLabels;
            noTransLayout.setVisibility(View.GONE);
            currencyView.setVisibility(View.GONE);
            turnoverLayout.setVisibility(View.VISIBLE);
        } else {
            labels = futureLabels;
            noTransLayout.setVisibility(View.VISIBLE);
            currencyView.setVisibility(View.GONE);
            turnoverLayout.setVisibility(View.VISIBLE);
        }

        // Each label array has three entries, one per name view, and indexLabels leaves the third
        // one empty.
        for (int i = 0; i < this.nameViews.length; i++) {
            this.nameViews[i].setText(labels[i]);
        }

        if(this.nameViews != null && this.nameViews.length > 1 && this.valueViews != null && this.valueViews.length > 1) {
            // Symbols found by isSymbolListed hide the first two name/value pairs, and all others
            // show them again, so switching codes restores them.
            if (isSymbolListed(chartCode)) {
                this.nameViews[0].setVisibility(View.GONE);
                this.nameViews[1].setVisibility(View.GONE);
                this.valueViews[0].setVisibility(View.GONE);
                this.valueViews[1].setVisibility(View.GONE);
            } else {
                this.nameViews[0].setVisibility(View.VISIBLE);
                this.nameViews[1].setVisibility(View.VISIBLE);
                this.valueViews[0].setVisibility(View.VISIBLE);
                this.valueViews[1].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only view texts are cleared; cached fields such as highPrice, lastChangeText and
     * turnoverValue keep their values for later partial updates and theme changes.
     */
    public void clearQuoteValues() {
        if (!AppGlobals.appsFlyerEnabled) {
            return;
        }
        this.nominalView.setText("");
        this.changeView.setText("");
        this.changePercentView.setText("");
        this.highView.setText("");
        this.lowView.setText("");
        this.openView.setText("");
        this.closeView.setText("");
        this.currencyView.setText("");
        for (TransTextView valueView : this.valueViews) {
            valueView.setText("");
        }
        this.arrowImage.setVisibility(View.GONE);
    }

    /**
     * Binds every view from panel. The title image and the non-compact sizes are applied before
     * the flag check, so they are set even when the strip is then hidden. With the flag off, the
     * method stops there and leaves most fields null. Otherwise it fills the quote keys, the three
     * label arrays and the summary groups that applyTheme colors.
     */
    public void initViews(View panel, boolean isCompact) {
        compact = isCompact;
        this.quotePanel = panel.findViewById(ViewIds.quote_panel);
        this.chartRtLine = panel.findViewById(ViewIds.chart_rt_line);
        this.quoteLine = panel.findViewById(ViewIds.quote_line);
        this.btnBg = panel.findViewById(ViewIds.btn_bg);
        this.bottomPanel = panel.findViewById(ViewIds.bottom_panel);
        this.titleImage = (ImageView) panel.findViewById(ViewIds.title_img);
        // The size arguments are passed to AppGlobals.setViewSize as given. The non-compact layout
        // sets fixed heights and a button width of one 3.4th of screenValue.
        AppGlobals.setViewSize(titleImage, 12, 7);
        if (!isCompact) {
            AppGlobals.setViewSize(quotePanel, 0, 88);
            AppGlobals.setViewSize(btnBg, 0, 22);
            btnBg.getLayoutParams().width = (int)(AppGlobals.screenValue/3.4);
        }
        if (!AppGlobals.appsFlyerEnabled) {
            setPanelVisibility(View.GONE);
            return;
        }
        this.quoteLine.setVisibility(View.VISIBLE);
        // Applies the shared expanded state at once; titleImage, quotePanel and bottomPanel are
        // already bound above, which this call needs.
        setPanelExpanded(panelExpanded);
        this.quoteFids.clear();
        this.quoteUrl = AppGlobals.getResString(StringRes2.com_talrotia_chart_quote_url, RequestCommand.contentKey);
        for (String fid : stockFids) {
            this.quoteFids.add(fid);
        }
        this.extraCodes.clear();
        this.extraCodes.add("292");
        this.quoteFids = Arrays.asList(stockFids);
        // Three labels per chart type, matched by position to nameViews in updateQuoteLayout.
        this.stockLabels = new String[]{AppGlobals.getResString(StringRes2.com_talrotia_fid_turnover_short), AppGlobals.getResString(StringRes2.com_talrotia_fid_volume_short), AppGlobals.getResString(StringRes2.com_talrotia_fid_no_of_tr_short)};
        this.futureLabels = new String[]{AppGlobals.getResString(StringRes2.com_talrotia_fid_prem), AppGlobals.getResString(StringRes2.com_talrotia_fid_volume_short_future), AppGlobals.getResString(StringRes2.com_talrotia_fid_no_of_tr_short)};
        this.indexLabels = new String[]{AppGlobals.getResString(StringRes2.com_talrotia_fid_onemthhigh_1), AppGlobals.getResString(StringRes2.com_talrotia_fid_onemthlow_1), ""};
        this.nominalView = (TransTextView) panel.findViewById(ViewIds.nominal);
        this.changeView = (TransTextView) panel.findViewById(ViewIds.chg);
        this.changePercentView = (TransTextView) panel.findViewById(ViewIds.chg_per);
        this.highView = (TransTextView) panel.findViewById(ViewIds.high);
        this.lowView = (TransTextView) panel.findViewById(ViewIds.low);
        this.highNameView = (TransTextView) panel.findViewById(ViewIds.high_name);
        this.lowNameView = (TransTextView) panel.findViewById(ViewIds.low_name);
        this.openView = (TransTextView) panel.findViewById(ViewIds.open);
        this.closeView = (TransTextView) panel.findViewById(ViewIds.close);
        this.valueViews = new TransTextView[]{(TransTextView) panel.findViewById(ViewIds.turnover), (TransTextView) panel.findViewById(ViewIds.volume), (TransTextView) panel.findViewById(ViewIds.no_of_tr)};
        this.nameViews = new TransTextView[]{(TransTextView) panel.findViewById(ViewIds.name_turnover), (TransTextView) panel.findViewById(ViewIds.name_volume), (TransTextView) panel.findViewById(ViewIds.name_trans)};
        this.noTransLayout = panel.findViewById(ViewIds.no_Trans_ly);
        this.turnoverLayout = panel.findViewById(ViewIds.turnover_ly);
        this.arrowImage = (ImageView) panel.findViewById(ViewIds.arrow);
        AppGlobals.setViewSize(arrowImage, 13, 13);
        this.currencyView = (TransTextView) panel.findViewById(ViewIds.currency);
        this.btnBg = panel.findViewById(ViewIds.btn_bg);
        this.btnTitleView = (TransTextView) panel.findViewById(ViewIds.btn_title);
        TransTextView transTextView = (TransTextView) panel.findViewById(ViewIds.name_chg);
        TransTextView transTextView2 = (TransTextView) panel.findViewById(ViewIds.name_chg_per);
        TransTextView transTextView3 = (TransTextView) panel.findViewById(ViewIds.name_close);
        TransTextView transTextView4 = (TransTextView) panel.findViewById(ViewIds.name_open);
        // applyTheme gives summaryViews highlightColor and summaryValueViews valueColor; both
        // groups reuse the nameViews, valueViews and currencyView entries.
        this.summaryViews = new TransTextView[]{transTextView, transTextView2, transTextView3, transTextView4, this.nameViews[0], this.nameViews[1], this.nameViews[2], this.currencyView};
        this.summaryValueViews = new TransTextView[]{this.changeView, this.changePercentView, this.closeView, this.openView, this.valueViews[0], this.valueViews[1], this.valueViews[2]};
        this.btnBg.setOnClickListener(this.btnClickListener);
        this.titleImage.setOnClickListener(this.btnClickListener);
        this.updateTitleView = (TransTextView) panel.findViewById(ViewIds.update_title_trans);
        this.updateTimeView = (TransTextView) panel.findViewById(ViewIds.update_time_trans);
        this.tradeStatusView = (TransTextView) panel.findViewById(ViewIds.trade_status_trans);
        this.timeLayout = panel.findViewById(ViewIds.time_ly);
    }

    /**
     * Resends the codes of the last realtime request through sendQuoteLists, choosing usFids and
     * the extra true flag when "US" is among them. After a snapshot path, requestCodes is empty
     * because requestRealtimeQuote cleared it.
     */
    public void requestQuoteRefresh() {
        if (!AppGlobals.appsFlyerEnabled) {
            return;
        }
        if (this.requestCodes != null && this.requestCodes.contains("US")) {
            RequestCommand.sendQuoteLists(this.requestCodes, Arrays.asList(this.usFids), true);
        } else {
            RequestCommand.sendQuoteLists(this.requestCodes, this.quoteFids);
        }
    }

    /**
     * Clears the strip and the code list, then asks needsRealtimeRequest, which reads chartCode,
     * chartType and selectedTab, so setChartCode must have run. On true it streams chartCode
     * through sendQuoteListsTcp with refreshType. On false it sets titles from requestMode and
     * fetches a snapshot: US codes show timeLayout and register a time callback for "US," plus the
     * code, and others call requestTimeData.
     */
    public void requestRealtimeQuote() {
        if (!AppGlobals.appsFlyerEnabled) {
            return;
        }
        clearQuoteValues();
        this.requestCodes.clear();
        this.timeLayout.setVisibility(View.GONE);
        if (needsRealtimeRequest()) {
            this.requestCodes.add(this.chartCode);
            this.btnTitleView.setText(AppGlobals.getResString(StringRes2.com_talrotia_realtime));
            if (ChartTimeUtil.isUsStock(this.chartCode)) {
                // The extra "US" code requests the market entry from which cacheUsQuoteData reads
                // the trade status, and it makes requestQuoteRefresh pick usFids.
                this.requestCodes.add("US");
                RequestCommand.sendQuoteListsTcp(this.requestCodes, Arrays.asList(this.usFids), this.refreshType, true);
                return;
            }
            RequestCommand.sendQuoteListsTcp(this.requestCodes, this.quoteFids, this.refreshType);
        } else {
            // The button and update-time titles follow the requestMode that needsRealtimeRequest
            // left; a mode that is neither key leaves both texts as they were.
            if (RequestCommand.contentKey.equals(this.requestMode)) {
                this.btnTitleView.setText(AppGlobals.getResString(StringRes2.com_talrotia_realtime));
                this.updateTitleView.setText(AppGlobals.getResString(StringRes2.com_talrotia_tip_dashboard_update_time));
            } else if (RequestCommand.contentDlKey.equals(this.requestMode)) {
                this.btnTitleView.setText(AppGlobals.getResString(StringRes2.com_talrotia_dl));
                this.updateTitleView.setText(AppGlobals.getResString(StringRes2.com_talrotia_tip_dashboard_hk_stock));
            }
            if (ChartTimeUtil.isUsStock(this.chartCode)) {
                this.timeLayout.setVisibility(View.VISIBLE);
                RequestCommand.requestTimeCallback(new RefreshContentFragment.TimeCallBack() {
                    @Override
                    public void onTimeUpdate() {
                    }

                    @Override
                    public void onCodesUpdate(String[] codes) {
                        if (codes == null || codes.length <= 1) {
                            return;
                        }
                        try {
                            String[] dateParts = codes[1].split(" ");
                            String[] d = dateParts[0].split("/");
                            QuoteChartPanel.this.updateTimeView.setText(new StringBuilder().append(d[1]).append("/").append(d[0]).append(" ").append(dateParts[1].substring(0, dateParts[1].length() - 3)).append(" ").append(dateParts[2]).toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            QuoteChartPanel.this.updateTimeView.setText(codes[1]);
                        }
                    }
                }, AppGlobals.getResString(StringRes2.com_talrotia_chart_quote_us_url, this.requestMode), "US," + this.chartCode, "");
            } else {
                // Non-US snapshots use the chart quote URL built with the current requestMode.
                RequestCommand.requestTimeData(AppGlobals.getResString(StringRes2.com_talrotia_chart_quote_url, this.requestMode), this.chartCode, null, "", false);
            }
        }
    }

    /**
     * Code and type are set before updateQuoteLayout, which reads both; selectedTab is updated
     * there too for non-US stocks.
     */
    public void setChartCode(String code) {
        this.chartCode = code;
        this.chartType = ChartCommand.getChartType(code);
        updateQuoteLayout();
    }

    /**
     * Repaints every bound view for the given theme and needs initViews to have run with the flag
     * on. The high and low rows and the nominal color are recomputed from the cached values, so a
     * theme switch keeps the current reading and its sign colors.
     */
    public void applyTheme(String themeMode) {
        if (!AppGlobals.appsFlyerEnabled) {
            return;
        }
        setThemeColors(themeMode);
        for (TransTextView view : this.summaryViews) {
            view.setTextColor(highlightColor);
        }
        for (TransTextView valueView : this.summaryValueViews) {
            valueView.setTextColor(this.valueColor);
        }
        this.updateTitleView.setTextColor(highlightColor);
        this.updateTimeView.setTextColor(highlightColor);
        this.tradeStatusView.setTextColor(highlightColor);
        this.chartRtLine.setBackgroundColor(lineColor);
        this.quoteLine.setBackgroundColor(lineColor);
        this.btnBg.setBackgroundColor(btnBgColor);
        this.btnTitleView.setTextColor(btnTextColor);
        if (this.bottomPanel != null) {
            this.bottomPanel.setBackgroundColor(collapsedBgColor);
        }
        this.quotePanel.setBackgroundColor(collapsedBgColor);
        AppGlobals.updateHighLowColors(this.highNameView, StringRes2.com_talrotia_fid_high, this.highView, this.highPrice, this.highChange, this.highValue, highlightColor, valueColor);
        AppGlobals.applyLowColors(this.lowNameView, StringRes2.com_talrotia_fid_low, this.lowView, this.lowPrice, this.lowChange, this.lowValue, highlightColor, valueColor);
        // Passing the new theme makes getChangeColors rebuild its palette and store the theme that
        // later quote updates reuse.
        int[] colors = getChangeColors(this.lastChangeText, themeMode);
        if (colors != null) {
            nominalView.setTextColor(colors[0]);
            arrowImage.setBackgroundResource(colors[1]);
            arrowImage.setVisibility(colors[2]);
        }
        titleImage.setImageResource((compact ^ panelExpanded) ? arrowDownRes : arrowUpRes);
    }

    /**
     * Reads the entry for chartCode from a symbol-keyed map in the shape cacheQuoteData builds,
     * and copies each key present into the views and the cached fields. A null or empty map or
     * entry leaves everything unchanged, and US codes go to updateUsQuoteFields.
     */
    public void updateQuoteFromMap(Map map) {
        if (map != null && !map.isEmpty()) {
            Map qidData = (Map) map.get(this.chartCode);
            if (qidData != null && !qidData.isEmpty()) {
                if(ChartTimeUtil.isUsStock(chartCode)) {
                    updateUsQuoteFields(qidData);
                    return;
                }
                boolean priceUpsdated = false;
                if (qidData.containsKey("85")) {
                    this.currencyView.setText(QuoteHelper.getMapValue(qidData, "85"));
                }
                // Key 49 is written before key 34 because formatNominal reads closeView's current
                // text.
                if (qidData.containsKey("49")) {
                    this.closeView.setText(QuoteHelper.getMapValue(qidData, "49"));
                }
                if (qidData.containsKey("34")) {
                    this.lastPriceText = QuoteHelper.getMapValue(qidData, "34");
                    // Stocks, and any type while selectedTab is 0, go through
                    // QuoteHelper.formatNominal with the close text; other types show the raw
                    // text.
                    if (this.chartType == ChartCommand.ReqTypeOfChart.Stock || this.selectedTab == 0) {
                        this.nominalView.setText(QuoteHelper.formatNominal(this.lastPriceText, this.closeView.getText()));
                    } else {
                        this.nominalView.setText(this.lastPriceText);
                    }
                }
                // Only futures change the first pair here, because updatePremium returns at once
                // for other types.
                if (qidData.containsKey("409")) {
                    updatePremium(qidData.get("409") == null ? null : qidData.get("409").toString());
                }
                // Recolors the nominal text and arrow from the key 36 text with the cached theme,
                // and shows the same text as a percentage.
                if (qidData.containsKey("36")) {
                    this.lastChangeText = QuoteHelper.getMapValue(qidData, "36");
                    int[] colors = getChangeColors(this.lastChangeText, this.themeMode);
                    if (colors != null) {
                        this.nominalView.setTextColor(colors[0]);
                        this.arrowImage.setBackgroundResource(colors[1]);
                        this.arrowImage.setVisibility(colors[2]);
                    }
                    this.changePercentView.setText(StringUtil.formatPercentWrapped(this.lastChangeText, 2, true, false));
                }
                if (qidData.containsKey("37")) {
                    this.turnoverValue = QuoteHelper.getMapValue(qidData, "37");
                }
                if (qidData.containsKey("38")) {
                    this.volumeValue = QuoteHelper.getMapValue(qidData, "38");
                }
                if (qidData.containsKey("39")) {
                    this.transactionValue = QuoteHelper.getMapValue(qidData, "39");
                }
                if (qidData.containsKey("40")) {
                    this.changeView.setText(QuoteHelper.getMapValue(qidData, "40"));
                }
                if (qidData.containsKey("9")) {
                    this.highValue = QuoteHelper.getMapValue(qidData, "9");
                    priceUpsdated = true;
                }
                if (qidData.containsKey("10")) {
                    this.lowValue = QuoteHelper.getMapValue(qidData, "10");
                    priceUpsdated = true;
                }
                if (qidData.containsKey("11")) {
                    this.highChange = (String) qidData.get("11");
                    priceUpsdated = true;
                }
                if (qidData.containsKey("12")) {
                    this.lowChange = (String) qidData.get("12");
                    priceUpsdated = true;
                }
                if (qidData.containsKey("41")) {
                    this.highPrice = QuoteHelper.getMapValue(qidData, "41");
                    this.highView.setText(this.highPrice);
                    priceUpsdated = true;
                }
                if (qidData.containsKey("42")) {
                    this.lowPrice = QuoteHelper.getMapValue(qidData, "42");
                    this.lowView.setText(this.lowPrice);
                    priceUpsdated = true;
                }
                if (qidData.containsKey("54")) {
                    this.openView.setText(QuoteHelper.getMapValue(qidData, "54"));
                }
                // Any of keys 9 to 12, 41 or 42 recolors both rows; a row whose price is empty
                // goes back to default colors and its plain label.
                if (priceUpsdated) {
                    if (!TextUtils.isEmpty(this.highPrice)) {
                        AppGlobals.updateHighLowColors(this.highNameView, StringRes2.com_talrotia_fid_high, this.highView, this.highPrice, this.highChange, this.highValue, highlightColor, valueColor);
                    } else {
                        this.highView.setTextColor(valueColor);
                        this.highNameView.setTextColor(highlightColor);
                        this.highNameView.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_high));
                    }
                    if (!TextUtils.isEmpty(this.lowPrice)) {
                        AppGlobals.applyLowColors(this.lowNameView, StringRes2.com_talrotia_fid_low, this.lowView, this.lowPrice, this.lowChange, this.lowValue, highlightColor, valueColor);
                    } else {
                        this.lowView.setTextColor(valueColor);
                        this.lowNameView.setTextColor(highlightColor);
                        this.lowNameView.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_low));
                    }
                }
                // Futures skip the first value view, because updatePremium fills it from key 409.
                if (this.chartType == ChartCommand.ReqTypeOfChart.Stock) {
                    this.valueViews[0].setTextColor(this.valueColor);
                    this.nameViews[0].setTextColor(this.highlightColor);
                    this.valueViews[0].setText(this.turnoverValue);
                    this.valueViews[1].setText(this.volumeValue);
                    this.valueViews[2].setText(this.transactionValue);
                } else if (this.chartType == ChartCommand.ReqTypeOfChart.Index) {
                    this.valueViews[0].setTextColor(this.valueColor);
                    this.nameViews[0].setTextColor(this.highlightColor);
                    this.valueViews[0].setText(this.highValue);
                    this.valueViews[1].setText(this.lowValue);
                } else {
                    this.valueViews[1].setText(this.volumeValue);
                    this.valueViews[2].setText(this.transactionValue);
                }
            }
        }
    }

    /**
     * US counterpart of updateQuoteFromMap. Keys 37, 39 and 409 are not read, so turnoverValue and
     * transactionValue keep what earlier non-US updates cached. Key 85 is cast straight to String,
     * and only stock and index types refresh the value rows.
     */
    public void updateUsQuoteFields(Map map) {
        if (map == null || map.isEmpty()) return;

        boolean priceUpsdated = false;
        if (map.containsKey("85")) {
            this.currencyView.setText((String) map.get("85"));
        }
        if (map.containsKey("49")) {
            this.closeView.setText(QuoteHelper.getMapValue(map, "49"));
        }
        if (map.containsKey("34")) {
            this.lastPriceText = QuoteHelper.getMapValue(map, "34");
            if (this.chartType == ChartCommand.ReqTypeOfChart.Stock || this.selectedTab == 0) {
                this.nominalView.setText(QuoteHelper.formatNominal(this.lastPriceText, this.closeView.getText()));
            } else {
                this.nominalView.setText(this.lastPriceText);
            }
        }
        if (map.containsKey("36")) {
            this.lastChangeText = QuoteHelper.getMapValue(map, "36");
            int[] colors = getChangeColors(this.lastChangeText, this.themeMode);
            if (colors != null) {
                this.nominalView.setTextColor(colors[0]);
                this.arrowImage.setBackgroundResource(colors[1]);
                this.arrowImage.setVisibility(colors[2]);
            }
            this.changePercentView.setText(StringUtil.formatPercentWrapped(this.lastChangeText, 2, true, false));
        }
        if (map.containsKey("38")) {
            this.volumeValue = QuoteHelper.getMapValue(map, "38");
        }
        if (map.containsKey("40")) {
            this.changeView.setText(QuoteHelper.getMapValue(map, "40"));
        }
        if (map.containsKey("9")) {
            this.highValue = QuoteHelper.getMapValue(map, "9");
            priceUpsdated = true;
        }
        if (map.containsKey("10")) {
            this.lowValue = QuoteHelper.getMapValue(map, "10");
            priceUpsdated = true;
        }
        if (map.containsKey("11")) {
            this.highChange = QuoteHelper.getMapValue(map, "11");
            priceUpsdated = true;
        }
        if (map.containsKey("12")) {
            this.lowChange = QuoteHelper.getMapValue(map, "12");
            priceUpsdated = true;
        }
        if (map.containsKey("41")) {
            this.highPrice = QuoteHelper.getMapValue(map, "41");
            this.highView.setText(this.highPrice);
            priceUpsdated = true;
        }
        if (map.containsKey("42")) {
            this.lowPrice = QuoteHelper.getMapValue(map, "42");
            this.lowView.setText(this.lowPrice);
            priceUpsdated = true;
        }
        if (map.containsKey("54")) {
            this.openView.setText(QuoteHelper.getMapValue(map, "54"));
        }

        if (priceUpsdated) {
            if (!TextUtils.isEmpty(this.highPrice)) {
                AppGlobals.updateHighLowColors(this.highNameView, StringRes2.com_talrotia_fid_high, this.highView, this.highPrice, this.highChange, this.highValue, this.highlightColor, this.valueColor);
            } else {
                this.highView.setTextColor(this.valueColor);
                this.highNameView.setTextColor(this.highlightColor);
                this.highNameView.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_high));
            }
            if (!TextUtils.isEmpty(this.lowPrice)) {
                AppGlobals.applyLowColors(this.lowNameView, StringRes2.com_talrotia_fid_low, this.lowView, this.lowPrice, this.lowChange, this.lowValue, this.highlightColor, this.valueColor);
            } else {
                this.lowView.setTextColor(this.valueColor);
                this.lowNameView.setTextColor(this.highlightColor);
                this.lowNameView.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_low));
            }
        }

        if (this.chartType == ChartCommand.ReqTypeOfChart.Stock) {
            this.valueViews[0].setTextColor(this.valueColor);
            this.nameViews[0].setTextColor(this.highlightColor);
            this.valueViews[0].setText(this.turnoverValue);
            this.valueViews[1].setText(this.volumeValue);
            this.valueViews[2].setText(this.transactionValue);
        } else if (this.chartType == ChartCommand.ReqTypeOfChart.Index) {
            this.valueViews[0].setTextColor(this.valueColor);
            this.nameViews[0].setTextColor(this.highlightColor);
            this.valueViews[0].setText(this.highValue);
            this.valueViews[1].setText(this.lowValue);
        }
    }

    /**
     * Formats one symbol's raw field map and merges it into quoteHolder under chartCode. Codes
     * other than chartCode are ignored, and US codes go to cacheUsQuoteData. An existing entry is
     * updated in place, so keys missing from fidMap keep earlier values. A new map is stored only
     * if at least one key was copied. Price-like keys use formatValue, 409 and 36 are stored raw,
     * and 37, and 38 for non-futures, are cast to Long for formatEnUnits.
     */
    public void cacheQuoteData(String symbol, Map fidMap, Map quoteHolder) {
        if (!AppGlobals.appsFlyerEnabled) {
            return;
        }
        if (ChartTimeUtil.isUsStock(symbol)) {
            cacheUsQuoteData(symbol, fidMap, quoteHolder);
            return;
        }
        if (symbol.equals(this.chartCode)) {
            Map symbolMap = (Map) quoteHolder.get(this.chartCode);
            if (symbolMap == null) {
                symbolMap = new HashMap();
            }
            if (fidMap.containsKey("85")) {
                symbolMap.put("85", QuoteHelper.getCurrencyValue(fidMap, "85"));
            }
            if (fidMap.containsKey("49")) {
                symbolMap.put("49", formatValue(fidMap.get("49"), this.chartType));
            }
            if (fidMap.containsKey("34")) {
                symbolMap.put("34", formatValue(fidMap.get("34"), this.chartType));
            }
            if (fidMap.containsKey("409")) {
                symbolMap.put("409", fidMap.get("409"));
            }
            if (fidMap.containsKey("36")) {
                symbolMap.put("36", fidMap.get("36"));
            }
            if (fidMap.containsKey("37")) {
                symbolMap.put("37", StringUtil.formatEnUnits((Long) fidMap.get("37"), 2));
            }
            if (fidMap.containsKey("38")) {
                // Futures store key 38 with precision 0, and other types store it through
                // formatEnUnits.
                if (this.chartType.equals(ChartCommand.ReqTypeOfChart.Future)) {
                    symbolMap.put("38", StringUtil.formatFixed(fidMap.get("38"), 0));
                } else {
                    symbolMap.put("38", StringUtil.formatEnUnits((Long) fidMap.get("38"), 2));
                }
            }
            if (fidMap.containsKey("39")) {
                symbolMap.put("39", StringUtil.formatFixed(fidMap.get("39"), 0));
            }
            if (fidMap.containsKey("40")) {
                String changeVal;
                // Futures use their per-code precision, indexes use 2, and stocks and all others
                // use 3.
                if (this.chartType == ChartCommand.ReqTypeOfChart.Future) {
                    changeVal = formatValue(fidMap.get("40"), this.chartType);
                } else if (this.chartType == ChartCommand.ReqTypeOfChart.Index) {
                    changeVal = StringUtil.formatNumber(fidMap.get("40"), 2, false);
                } else {
                    changeVal = StringUtil.formatNumber(fidMap.get("40"), 3, false);
                }
                // A positive result gains a leading plus, while zero, negatives and an empty
                // result stay as formatted; a result that is not a plain number makes parseDouble
                // throw.
                changeVal = !TextUtils.isEmpty(changeVal) && Double.parseDouble(changeVal) > 0 ? "+" + changeVal : changeVal;
                symbolMap.put("40", changeVal);
            }
            if (fidMap.containsKey("9")) {
                symbolMap.put("9", formatValue(fidMap.get("9"), this.chartType));
            }
            if (fidMap.containsKey("10")) {
                symbolMap.put("10", formatValue(fidMap.get("10"), this.chartType));
            }
            if (fidMap.containsKey("11")) {
                symbolMap.put("11", QuoteHelper.getMapValue(fidMap, "11"));
            }
            if (fidMap.containsKey("12")) {
                symbolMap.put("12", QuoteHelper.getMapValue(fidMap, "12"));
            }
            if (fidMap.containsKey("41")) {
                symbolMap.put("41", formatValue(fidMap.get("41"), this.chartType));
            }
            if (fidMap.containsKey("42")) {
                symbolMap.put("42", formatValue(fidMap.get("42"), this.chartType));
            }
            if (fidMap.containsKey("54")) {
                symbolMap.put("54", formatValue(fidMap.get("54"), this.chartType));
            }
            if (!symbolMap.isEmpty()) {
                quoteHolder.put(this.chartCode, symbolMap);
            }
        }
    }

    /**
     * Handles two inputs: the entry keyed "US", whose key 302 sets tradeStatusView, and the entry
     * for chartCode, merged into quoteHolder with the same in-place rules as cacheQuoteData. It
     * checks the flag itself because it is public and can be called directly.
     */
    public void cacheUsQuoteData(String symbol, Map fidMap, Map quoteHolder) {
        if (!AppGlobals.appsFlyerEnabled) {
            return;
        }
        //for US trade status
        if ("US".equals(symbol)) {
            if(fidMap.containsKey("302")) {
                final String tradeStatus = (String) fidMap.get("302");
                if (this.tradeStatusView != null)
                    this.tradeStatusView.post(new Runnable() {
                        @Override
                        public void run() {
                            String status = AppGlobals.getResString(StringRes2.com_talrotia_tip_trade_status_UNKNOWN);
                            if (!TextUtils.isEmpty(tradeStatus)) {
                                switch (tradeStatus) {
                                    case "N":
                                        status = AppGlobals.getResString(StringRes2.com_talrotia_tip_trade_status_N);
                                        break;
                                    case "R":
                                        status = AppGlobals.getResString(StringRes2.com_talrotia_tip_trade_status_R);
                                        break;
                                    case "O":
                                        status = AppGlobals.getResString(StringRes2.com_talrotia_tip_trade_status_O);
                                        break;
                                    case "P":
                                        status = AppGlobals.getResString(StringRes2.com_talrotia_tip_trade_status_P);
                                        break;
                                    case "C":
                                        status = AppGlobals.getResString(StringRes2.com_talrotia_tip_trade_status_C);
                                        break;
                                }
                            }
                            QuoteChartPanel.this.tradeStatusView.setText(status);
                        }
                    });
            }
        }
        // Prices go through QuoteHelper.formatDecimalString instead of formatValue, and key 38
        // goes through formatCompact, cast to Long.
        if (symbol.equals(this.chartCode)) {
            Map symbolMap = (Map) quoteHolder.get(this.chartCode);
            if (symbolMap == null) {
                symbolMap = new HashMap();
            }
            if (fidMap.containsKey("85")) {
                symbolMap.put("85", QuoteHelper.getCurrencyValue(fidMap, "85"));
            }
            if (fidMap.containsKey("49")) {
                symbolMap.put("49", QuoteHelper.formatDecimalString(fidMap.get("49")));
            }
            if (fidMap.containsKey("34")) {
                symbolMap.put("34", QuoteHelper.formatDecimalString(fidMap.get("34")));
            }
            if (fidMap.containsKey("36")) {
                symbolMap.put("36", fidMap.get("36"));
            }
            if (fidMap.containsKey("38")) {
                symbolMap.put("38", StringUtil.formatCompact((Long) fidMap.get("38"), 2));
            }
            if (fidMap.containsKey("40")) {
                String changeVal;
                // Only indexes get precision 2 and a manual plus prefix; other types use
                // QuoteHelper.formatSignedValue.
                if (this.chartType == ChartCommand.ReqTypeOfChart.Index) {
                    changeVal = StringUtil.formatNumber(fidMap.get("40"), 2, false);
                    changeVal = !TextUtils.isEmpty(changeVal) && Double.parseDouble(changeVal) > 0 ? "+" + changeVal : changeVal;
                } else {
                    changeVal = QuoteHelper.formatSignedValue(fidMap.get("40"));
                }
                symbolMap.put("40", changeVal);
            }
            if (fidMap.containsKey("9")) {
                symbolMap.put("9", QuoteHelper.formatDecimalString(fidMap.get("9")));
            }
            if (fidMap.containsKey("10")) {
                symbolMap.put("10", QuoteHelper.formatDecimalString(fidMap.get("10")));
            }
            if (fidMap.containsKey("11")) {
                symbolMap.put("11", QuoteHelper.getMapValue(fidMap, "11"));
            }
            if (fidMap.containsKey("12")) {
                symbolMap.put("12", QuoteHelper.getMapValue(fidMap, "12"));
            }
            if (fidMap.containsKey("41")) {
                symbolMap.put("41", QuoteHelper.formatDecimalString(fidMap.get("41")));
            }
            if (fidMap.containsKey("42")) {
                symbolMap.put("42", QuoteHelper.formatDecimalString(fidMap.get("42")));
            }
            if (fidMap.containsKey("54")) {
                symbolMap.put("54", QuoteHelper.formatDecimalString(fidMap.get("54")));
            }
            if (!symbolMap.isEmpty()) {
                quoteHolder.put(this.chartCode, symbolMap);
            }
        }
    }

    /**
     * Shows or hides the four frame views together; a later setPanelExpanded(true), such as a
     * click on titleImage, shows quotePanel again while the other three stay hidden.
     */
    public void setPanelVisibility(int visibility) {
        this.quotePanel.setVisibility(visibility);
        this.chartRtLine.setVisibility(visibility);
        this.btnBg.setVisibility(visibility);
        this.quoteLine.setVisibility(visibility);
    }
}
