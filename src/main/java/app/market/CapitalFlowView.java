/*
 * Builds a two-page capital-flow panel (a today page and a five-day page) inside a supplied root
 * view, and refreshes it when the stock code changes. Each inflated page is bound to a FlowSection
 * that holds its widgets and a MarketSnapshot summary, and the tab pair and the pager keep each
 * other in step through selectTab and selectPage. setStockCode drives the cycle: stopRequests with
 * the old code, a queued reset, then startRequests, which rebuilds the code lists and issues a
 * quote request and a turnover-summary request. Quote replies are gathered into a HashMap and
 * posted to uiHandler for updateData, which fills the today section. The summary reply fills the
 * five-day chart and the today netflow labels. marketType 1 selects the VWAP and progress-bar
 * layout and its own codes and URLs; other values select the netflow layout.
 */
package app.market;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrotia.library.aoschart.PieChatView;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.market.quote.CapFlowTrendView;
import com.talrotia.library.market.quote.QuoteViewPager;
import com.android.volley.Response;

import app.adapters.LevyCapitalAdapter;
import app.guide.GuideManager;
import app.marketdata.MarketDataCache;
import app.model.MarketSnapshot;
import app.model.PriceDetail;
import app.pager.CircleIndicator2;
import app.pager.PageSelectListener;
import app.pager.ViewListPagerAdapter;
import quote.QuoteBatch;
import quote.QuoteItem;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * State is shared by the two FlowSection pages and by code running on the handler thread and in
 * request callbacks, so most fields are read and written from several of those paths.
 */
public class CapitalFlowView {
    /**
     * Theme colours read once in loadDrawables; dataColor is also the colour used for every "- -"
     * placeholder when a value is missing or reset.
     */
    private int textColor;
    private int dataColor;
    private int progressColor;
    /**
     * Background drawables for the value cells, all built in loadDrawables from one theme colour
     * with different corner arrays; bindNetflowLayout and bindVwapLayout choose among them by
     * section type.
     */
    private Drawable bgLeftRound;
    private Drawable bgLeftRoundAlt;
    private Drawable bgRightRound;
    private Drawable bgRightRoundAlt;
    private Drawable bgNoRound;
    private Drawable bgAllRound;
    private Drawable cornerTopLeft;
    private Drawable cornerBottomRight;
    private Drawable cornerTopRight;
    private Drawable cornerBottomLeft;
    private Drawable bgRounded;
    private int unselectedTabColor;
    private int selectedTabColor;
    private Drawable selectedTabBg;
    /**
     * One colour per progress-bar segment, fetched in bindProgressBar and passed unchanged to
     * QuoteHelper.updateVolumeBar.
     */
    private int[] analysisColors;
    /**
     * Receives message 1001 from setStockCode. Runnables that apply quote data and pager
     * selections are posted here too, so they run in the order they were queued.
     */
    public Handler uiHandler;
    private TransTextView todayTab;
    private TransTextView fiveDayTab;
    /**
     * Entry 0 is overwritten by getTurnoverCode() on every refreshCodes call, so only entry 1
     * keeps its initial value.
     */
    private String[] turnoverCodes;
    /**
     * Copied into quoteCodes only when marketType is 1.
     */
    private String[] capitalFlowCodes;
    /**
     * Rebuilt by refreshCodes for the current stockCode and passed to RequestCommand in
     * startRequests and stopRequests; the synchronized wrappers let those calls and the rebuild
     * share the lists.
     */
    protected List quoteCodes;
    protected List quoteFlowCodes;
    private String analysisType;
    private LayoutInflater inflater;
    private View rootView;
    private PopupWindow popupWindow;
    private TextView marketRemark;
    private CapFlowTrendView quoteDataView;
    private Drawable analysisDescBg;
    private String stockCode;
    /**
     * Optional listener told at the start of every quote reply, even one with no items.
     */
    private RefreshCallback callback;
    private View.OnClickListener tabClickListener;
    private View todayPage;
    private View fiveDayPage;
    /**
     * Created with type 0 and 1; the type decides which bar layout each page shows and which cells
     * exist on it.
     */
    private FlowSection todaySection;
    private FlowSection fiveDaySection;
    private QuoteViewPager pager;
    private LinearLayout circleIndicator;
    private TransTextView pieAnalysisView;
    private LinearLayout explainLayout;
    private List pageViews;
    private CircleIndicator2 pageChangeListener;
    /**
     * Last non-zero previous-day turnover taken from the summary request; it is kept between calls
     * and cleared only by FlowSection.reset.
     */
    private Double lastDayTurnover;
    /**
     * Turnover of the stock itself, parsed in updateData from the "codeturnover" key and passed to
     * the analysis bar.
     */
    private Long codeTurnover;
    /**
     * Defaults to 3, which getDataTypeSuffix maps to "index" and getTurnoverCode maps to "37".
     */
    private int marketType;
    /**
     * Page the pager should show; 0 is the today page and 1 the five-day page.
     */
    private int selectedPage;
    /**
     * Starts at -1 so the first selectTab call always applies its styling instead of returning
     * early.
     */
    private int currentTab;

    /**
     * Lets the owner react to each incoming quote batch, for example to end a pull-to-refresh.
     */
    public interface RefreshCallback {
        void onRefresh();
    }

    /**
     * Every field that initView reads (marketType, the inflater and rootView, the listener, the
     * handler) is assigned first, because initView binds the whole layout at once.
     */
    public CapitalFlowView(LayoutInflater inflater, View rootView) {
        stockCode = "";
        currentTab = -1;
        turnoverCodes = new String[]{"37", "538"};
        capitalFlowCodes = new String[]{"284", "37", "540"};
        quoteCodes = Collections.synchronizedList(new ArrayList());
        quoteFlowCodes = Collections.synchronizedList(new ArrayList());
        marketType = 3;
        pageViews = new ArrayList();
        codeTurnover = null;
        lastDayTurnover = null;
        tabClickListener = view -> {CapitalFlowView.this.handleTabClick(view);};
        // Created with no Looper argument, so the handler is tied to the looper of the thread that
        // runs this constructor; messages and runnables posted to it run on that thread.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 1001 clears all displayed values before a new code is loaded
                if (msg.what == 1001) {
                    CapitalFlowView.this.resetFlowSections();
                }
            }
        };
        this.inflater = inflater;
        this.rootView = rootView;
        initView();
    }

    /**
     * Same setup as the two-argument constructor, but the given market type is in place before
     * initView, so the layout variant and adapter flag follow it.
     */
    public CapitalFlowView(LayoutInflater inflater, View rootView, int marketType) {
        stockCode = "";
        currentTab = -1;
        turnoverCodes = new String[]{"37", "538"};
        capitalFlowCodes = new String[]{"284", "37", "540"};
        quoteCodes = Collections.synchronizedList(new ArrayList());
        quoteFlowCodes = Collections.synchronizedList(new ArrayList());
        this.marketType = 3;
        pageViews = new ArrayList();
        codeTurnover = null;
        lastDayTurnover = null;
        tabClickListener = view -> {CapitalFlowView.this.handleTabClick(view);};
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 1001 clears all displayed values before a new code is loaded
                if (msg.what == 1001) {
                    CapitalFlowView.this.resetFlowSections();
                }
            }
        };
        this.inflater = inflater;
        this.rootView = rootView;
        this.marketType = marketType;
        initView();
    }

    /**
     * The key under which the MarketSnapshot summary arrives: "540" for marketType 1 and "538" for
     * any other value.
     */
    private String getMarketTurnoverCode() {
        return marketType == 1 ? "540" : "538";
    }

    /**
     * Both pages come from the same layout, so each page's widgets are looked up from its own
     * root. An exception here is only printed, so later fields can stay null; resetFlowSections
     * and the request methods check for that.
     */
    private void initView() {
        try {
            todayPage = inflater.inflate(LayoutRes.com_talrotia_market_capital_flow_pie_levy, null);
            fiveDayPage = inflater.inflate(LayoutRes.com_talrotia_market_capital_flow_pie_levy, null);
            if (marketType == 1) {
                setTitleWeights(todayPage);
                setTitleWeights(fiveDayPage);
            }
            pageViews.add(todayPage);
            pageViews.add(fiveDayPage);
            // loadDrawables has to run before initTabsAndPager, because bindSection and the layout
            // binders use the colours and background drawables it sets.
            loadDrawables();
            initTabsAndPager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used only for marketType 1. It wires the five-segment analysis bar; the description column
     * is widened from weight 1.4 to 1.8 when the English check passes.
     */
    private void bindProgressBar(FlowSection section, View root) {
        section.progressLayout = (LinearLayout) root.findViewById(ViewIds.progress_chart_layout);
        section.analysisBarDes = (TextView) root.findViewById(ViewIds.analysis_bar_des);
        // Languages for which checkLan(ENG) holds use smaller text and a wider description column.
        AppJumpUtil.setScaledTextSize(section.analysisBarDes, SettingHelper.checkLan(SettingHelper.ENG) ? 12.0F : 14.0F);
        LinearLayout.LayoutParams barDesParams = (LinearLayout.LayoutParams) section.analysisBarDes.getLayoutParams();
        barDesParams.weight = SettingHelper.checkLan(SettingHelper.ENG) ? 1.8F : 1.4F;
        section.analysisBarDes.setLayoutParams(barDesParams);
        section.barColorViews = new View[]{root.findViewById(ViewIds.analysis_bar_color_1), root.findViewById(ViewIds.analysis_bar_color_2), root.findViewById(ViewIds.analysis_bar_color_3), root.findViewById(ViewIds.analysis_bar_color_4), root.findViewById(ViewIds.analysis_bar_color_5)};
        analysisColors = QuoteHelper.getAnalysisColors();

        // Gives the first and fifth segments mirrored corner arrays ({10,0,0,10} and {0,10,10,0}),
        // so the five pieces draw as one bar with rounded ends; the three middle segments get a
        // plain fill of the same colour.
        for (int i = 0; i < section.barColorViews.length; ++i) {
            if (i == 0 || i == 4) {
                int[] corners = i == 0 ? new int[]{10, 0, 0, 10} : new int[]{0, 10, 10, 0};
                section.barColorViews[i].setBackground(QuoteHelper.makeCornerDrawable(progressColor, corners, true, 1));
            } else {
                section.barColorViews[i].setBackgroundColor(progressColor);
            }
        }

    }

    /**
     * Netflow variant for markets other than 1. The VWAP layouts 3 and 4 are hidden, and the
     * section type chooses between layout 1 and layout 2.
     */
    private void bindNetflowLayout(FlowSection section, View root) {
        section.barLayout3.setVisibility(View.GONE);
        section.barLayout4.setVisibility(View.GONE);
        // The today page (type 0) gets the 50-high row with buy/sell, versus-previous-day and
        // five-day netflow cells. The five-day page gets a 35-high row with only the buy and sell
        // ratios, so its vsDrvDayValue and day5Netflow stay null.
        if (section.type == 0) {
            section.barLayout1.setVisibility(View.VISIBLE);
            section.barLayout2.setVisibility(View.GONE);
            AppJumpUtil.setViewSize(section.barLayout1, ViewGroup.LayoutParams.MATCH_PARENT, 50);
            section.buySellLayout = root.findViewById(ViewIds.capital_buy_sell_ll);
            section.drvDayLayout = root.findViewById(ViewIds.levy_drv_day_ll);
            section.day5Layout = root.findViewById(ViewIds.levy_day5_ll);
            section.vsDrvDayValue = (TransTextView) root.findViewById(ViewIds.vs_drv_day);
            section.day5Netflow = (TransTextView) root.findViewById(ViewIds.day5_netflow);
            section.buyRatio = (TransTextView) root.findViewById(ViewIds.capital_buy_ratio);
            section.sellRatio = (TransTextView) root.findViewById(ViewIds.capital_sell_ratio);
            AppJumpUtil.setBackgroundSafe(section.drvDayLayout, bgNoRound);
            AppJumpUtil.setBackgroundSafe(section.day5Layout, bgRightRound);
            AppJumpUtil.setBackgroundSafe(section.buySellLayout, bgLeftRound);
        } else {
            section.barLayout2.setVisibility(View.VISIBLE);
            section.barLayout1.setVisibility(View.GONE);
            AppJumpUtil.setViewSize(section.barLayout2, ViewGroup.LayoutParams.MATCH_PARENT, 35);
            section.buyRatio = (TransTextView) root.findViewById(ViewIds.capital_buy_ratio_2);
            section.sellRatio = (TransTextView) root.findViewById(ViewIds.capital_sell_ratio_2);
            AppJumpUtil.setBackgroundSafe(root.findViewById(ViewIds.capital_buy_sell_txt_ll_2), bgLeftRoundAlt);
            AppJumpUtil.setBackgroundSafe(root.findViewById(ViewIds.capital_buy_sell_ratio_ll_2), bgRightRoundAlt);
        }

    }

    /**
     * VWAP variant for marketType 1. The netflow layouts 1 and 2 are hidden, and layout 3 or 4 is
     * shown by section type.
     */
    private void bindVwapLayout(FlowSection section, View root) {
        section.barLayout1.setVisibility(View.GONE);
        section.barLayout2.setVisibility(View.GONE);
        // The today page shows four cells in a grid and gives each one a drawable with a single
        // rounded corner. The five-day page shows only VWAP and buy/sell in a 35-high row, with
        // left- and right-rounded backgrounds.
        if (section.type == 0) {
            section.barLayout3.setVisibility(View.VISIBLE);
            section.barLayout4.setVisibility(View.GONE);
            section.buySellLayout = root.findViewById(ViewIds.capital_buy_sell_ll_3);
            section.vwapLayout = root.findViewById(ViewIds.levy_vwap_ll_3);
            section.drvDayLayout = root.findViewById(ViewIds.levy_drv_day_ll_3);
            section.day5Layout = root.findViewById(ViewIds.levy_day5_ll_3);
            section.vwapValue = (TransTextView) root.findViewById(ViewIds.vwap_3);
            section.vsDrvDayValue = (TransTextView) root.findViewById(ViewIds.vs_drv_day_3);
            section.day5Netflow = (TransTextView) root.findViewById(ViewIds.day5_netflow_3);
            section.buyRatio = (TransTextView) root.findViewById(ViewIds.capital_buy_ratio_3);
            section.sellRatio = (TransTextView) root.findViewById(ViewIds.capital_sell_ratio_3);
            AppJumpUtil.setBackgroundSafe(section.vwapLayout, cornerTopLeft);
            AppJumpUtil.setBackgroundSafe(section.drvDayLayout, cornerBottomRight);
            AppJumpUtil.setBackgroundSafe(section.day5Layout, cornerBottomLeft);
            AppJumpUtil.setBackgroundSafe(section.buySellLayout, cornerTopRight);
        } else {
            section.barLayout4.setVisibility(View.VISIBLE);
            section.barLayout3.setVisibility(View.GONE);
            AppJumpUtil.setViewSize(section.barLayout4, ViewGroup.LayoutParams.MATCH_PARENT, 35);
            section.vwapValue = (TransTextView) root.findViewById(ViewIds.vwap_4);
            section.buyRatio = (TransTextView) root.findViewById(ViewIds.capital_buy_ratio_4);
            section.sellRatio = (TransTextView) root.findViewById(ViewIds.capital_sell_ratio_4);
            AppJumpUtil.setBackgroundSafe(root.findViewById(ViewIds.levy_vwap_ll_4), bgLeftRoundAlt);
            AppJumpUtil.setBackgroundSafe(root.findViewById(ViewIds.capital_buy_sell_ll_4), bgRightRoundAlt);
        }

    }

    /**
     * Values are read by index, so the order of the attribute array fixes what index 0 to 7 mean;
     * adding or reordering an attribute means changing the matching getColor/getDrawable index as
     * well.
     */
    private void loadDrawables() {
        TypedArray ta_M = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_data_text, AttrRes.com_talrotia_quote_data, AttrRes.com_talrotia_quote_analysis_progress_default_color, AttrRes.com_talrotia_quote_vwap_bg, AttrRes.com_talrotia_quote_analysis_des_bg, AttrRes.com_talrotia_quote_trans_tab_txt_unselected, AttrRes.com_talrotia_quote_trans_tab_txt_selected, AttrRes.com_talrotia_quote_trans_tab_bg_selected});
        textColor = ta_M.getColor(0, Color.BLACK);
        dataColor = ta_M.getColor(1, Color.BLACK);
        progressColor = ta_M.getColor(2, Color.BLACK);
        int bgColor = ta_M.getColor(3, Color.WHITE);
        analysisDescBg = ta_M.getDrawable(4);
        unselectedTabColor = ta_M.getColor(5, Color.BLACK);
        selectedTabColor = ta_M.getColor(6, Color.BLACK);
        selectedTabBg = ta_M.getDrawable(7);
        // The TypedArray is recycled once all eight values have been copied into fields; nothing
        // reads it after this point.
        ta_M.recycle();
        // Each variant uses the same background colour, border flag and width of 1. Only the
        // corner array differs: left-rounded, right-rounded, square, all-rounded, or one corner
        // each.
        bgLeftRound = QuoteHelper.makeCornerDrawable(bgColor, new int[]{10, 0, 0, 10}, true, 1);
        bgLeftRoundAlt = QuoteHelper.makeCornerDrawable(bgColor, new int[]{10, 0, 0, 10}, true, 1);
        bgRightRound = QuoteHelper.makeCornerDrawable(bgColor, new int[]{0, 10, 10, 0}, true, 1);
        bgRightRoundAlt = QuoteHelper.makeCornerDrawable(bgColor, new int[]{0, 10, 10, 0}, true, 1);
        bgNoRound = QuoteHelper.makeCornerDrawable(bgColor, new int[]{0, 0, 0, 0}, true, 1);
        bgAllRound = QuoteHelper.makeCornerDrawable(bgColor, new int[]{10, 10, 10, 10}, true, 1);
        cornerTopLeft = QuoteHelper.makeCornerDrawable(bgColor, new int[]{10, 0, 0, 0}, true, 1);
        cornerBottomRight = QuoteHelper.makeCornerDrawable(bgColor, new int[]{0, 0, 0, 10}, true, 1);
        cornerTopRight = QuoteHelper.makeCornerDrawable(bgColor, new int[]{0, 10, 0, 0}, true, 1);
        cornerBottomLeft = QuoteHelper.makeCornerDrawable(bgColor, new int[]{0, 0, 10, 0}, true, 1);
        bgRounded = QuoteHelper.makeRoundedDrawable(bgColor, 10, true, 1);
    }

    /**
     * Both lists are cleared first, so codes from a previous stock or market never carry over.
     * startRequests calls this before it subscribes.
     */
    private void refreshCodes() {
        quoteCodes.clear();
        quoteFlowCodes.clear();
        if (marketType == 1) {
            Collections.addAll(quoteCodes, capitalFlowCodes);
            // The extra code "34" and the mapped real-time field names are added only when the
            // login state passes isStatusThree and SettingHelper.updateType is 1.
            if (LoginState.isStatusThree() && SettingHelper.updateType == 1) {
                quoteCodes.add("34");
                quoteFlowCodes.addAll(AppJumpUtil.mapCodeFields(Arrays.asList("I5", "Cap_flow_RT"), false, Arrays.asList(stockCode)));
            }
        } else {
            // With marketType 4, for example, getTurnoverCode gives "104", so the list becomes
            // "104", "538"; with 2 or 3 it stays "37", "538".
            turnoverCodes[0] = getTurnoverCode();
            Collections.addAll(quoteCodes, turnoverCodes);
        }

    }

    /**
     * Binds one page's widgets into its FlowSection and chooses the layout variant from the
     * marketType in force at construction. A later setMarketType changes codes and URLs but leaves
     * these bindings as they are.
     */
    private void bindSection(FlowSection section, View root) {
        section.listView = (MyListView) root.findViewById(ViewIds.capital_listview);
        section.adapter = new LevyCapitalAdapter(marketType != 1);
        section.listView.setAdapter(section.adapter);
        section.listView.setFocusable(false);
        section.pieChart = (PieChatView) root.findViewById(ViewIds.pieChart);
        section.pieChart.setShowTurnoverPercent(false);
        section.pieChart.setTextSize(14);
        section.pieChart.setCenterText2("- -");
        section.pieChart.setCenterText(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_trans_capflow));
        section.pieChart.setDefaultCenterText2("- -");
        section.pieChart.setCenterTextColor2(dataColor);
        section.pieChart.setCenterTextColor(dataColor);
        // The pie is sized from the screen width, for example a width of 360 gives 170 by 180, so
        // it fills about half the row. FlowSection.reset applies the same size again.
        AppJumpUtil.setViewSize(section.pieChart, (AuxiliaryUtil.getScreenWidth() - 20) / 2, AuxiliaryUtil.getScreenWidth() / 2);
        section.barLayout1 = (LinearLayout) root.findViewById(ViewIds.bar_layout_1);
        section.barLayout2 = (LinearLayout) root.findViewById(ViewIds.bar_layout_2);
        section.barLayout3 = (LinearLayout) root.findViewById(ViewIds.bar_layout_3);
        section.barLayout4 = (LinearLayout) root.findViewById(ViewIds.bar_layout_4);
        if (marketType == 1) {
            bindVwapLayout(section, root);
            bindProgressBar(section, root);
        } else {
            bindNetflowLayout(section, root);
        }

        // Built after the layout binders, because buyRatio and sellRatio are only assigned there;
        // the order is buy, then sell.
        section.ratioViews = new TransTextView[]{section.buyRatio, section.sellRatio};
        section.descLayout = (RelativeLayout) root.findViewById(ViewIds.analysis_description_layout);
        section.descIcon = (ImageView) root.findViewById(ViewIds.analysis_description_iv);
        section.descText = (TextView) root.findViewById(ViewIds.analysis_description);
        AppJumpUtil.setBackgroundSafe(section.descLayout, analysisDescBg);
        AppJumpUtil.setScaledTextSize(section.descText, 14);
    }

    /**
     * For marketType 1 pages, the first title is hidden and the second is shown, right-aligned,
     * with weight 1.75.
     */
    private void setTitleWeights(View root) {
        TransTextView title1 = (TransTextView) root.findViewById(ViewIds.capital_title_1);
        TransTextView title2 = (TransTextView) root.findViewById(ViewIds.capital_title_2);
        title1.setVisibility(View.GONE);
        title2.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title2.getLayoutParams();
        params.weight = 1.75F;
        title2.alignRightVCenter();
        title1 = (TransTextView) root.findViewById(ViewIds.capital_title_1);
        title2 = (TransTextView) root.findViewById(ViewIds.capital_title_2);
        title1.setVisibility(View.GONE);
        title2.setVisibility(View.VISIBLE);
        params = (LinearLayout.LayoutParams) title2.getLayoutParams();
        params.weight = 1.75F;
        title2.alignRightVCenter();
    }

    /**
     * Wires the tabs, the explain popup, both sections and the pager. quoteDataView is created
     * last, so a failure earlier in this block leaves it null, and every later use checks for
     * null.
     */
    private void initTabsAndPager() {
        try {
            todayTab = (TransTextView) rootView.findViewById(ViewIds.tab_today);
            fiveDayTab = (TransTextView) rootView.findViewById(ViewIds.tab_five_day);
            AppJumpUtil.setViewSize(todayTab, 85, 25);
            AppJumpUtil.setViewSize(fiveDayTab, 85, 25);
            todayTab.setOnClickListener(tabClickListener);
            fiveDayTab.setOnClickListener(tabClickListener);
            AppJumpUtil.setViewSize(rootView.findViewById(ViewIds.explain), ViewGroup.LayoutParams.WRAP_CONTENT, 18);
            pieAnalysisView = (TransTextView) rootView.findViewById(ViewIds.pie_capital_analysis);
            explainLayout = (LinearLayout) rootView.findViewById(ViewIds.explain_layout);
            // QuoteHelper.toggleLevyPopup gets the current PopupWindow and returns the one to
            // keep, so the next click can act on the same window.
            explainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CapitalFlowView.this.popupWindow = QuoteHelper.toggleLevyPopup(CapitalFlowView.this.rootView, CapitalFlowView.this.popupWindow, CapitalFlowView.this.marketType != 1);
                }
            });
            // The sections are bound only after the page views exist from initView and the
            // drawables exist from loadDrawables.
            todaySection = new FlowSection(0);
            fiveDaySection = new FlowSection(1);
            bindSection(todaySection, todayPage);
            bindSection(fiveDaySection, fiveDayPage);
            pager = (QuoteViewPager) rootView.findViewById(ViewIds.capital_analysis_viewpager);
            circleIndicator = (LinearLayout) rootView.findViewById(ViewIds.capital_analysis_circle);
            AppJumpUtil.setViewSize(circleIndicator, ViewGroup.LayoutParams.MATCH_PARENT, 20);
            // The indicator is told there are 2 pages. Each selection is posted to uiHandler.
            // Selecting page 0 reloads today's flow with true, so collectResponse skips the
            // real-time trend fill.
            pageChangeListener = new CircleIndicator2(2, new PageSelectListener() {
                @Override
                public void onPageSelected(final int index) {
                    CapitalFlowView.this.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (index == 0) {
                                CapitalFlowView.this.requestCapitalFlow(true);
                            }

                            // selectTab returns at once when the tab already matches, so the pager
                            // change it triggers through selectPage does not keep feeding back
                            // into this listener.
                            CapitalFlowView.this.selectTab(index, false);
                            CapitalFlowView.this.pager.setCurrentPage(index);
                        }
                    });
                }
            }, circleIndicator, null);
            pager.setChildViews(pageViews);
            pager.addOnPageChangeListener(pageChangeListener);
            pager.setAdapter(new ViewListPagerAdapter(pageViews));
            // selectedPage is still 0 unless selectPage ran before construction ended, so the
            // pager opens on the today page.
            pager.setCurrentItem(selectedPage);
            marketRemark = (TextView) rootView.findViewById(ViewIds.market_pie_remark);
            // The remark line is shown only for users who do not pass isStatusThree;
            // requestCapitalFlow fills its text for the same users.
            if (!LoginState.isStatusThree()) {
                marketRemark.setVisibility(View.VISIBLE);
                AppJumpUtil.setScaledTextSize(marketRemark, 13);
            }

            // Silent, so only the tab styling changes; the pager was already moved to the same
            // page on the line above.
            selectTab(selectedPage, true);
            quoteDataView = new CapFlowTrendView(rootView, marketType == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the tab that was clicked to page 0 or 1; clicks on any other view are ignored.
     */
    private void handleTabClick(View v) {
        if (v.getId() == ViewIds.tab_today) {
            selectTab(0, false);
        } else if (v.getId() == ViewIds.tab_five_day) {
            selectTab(1, false);
        }
    }

    /**
     * Does something only when the value under key is a MarketSnapshot. It merges that value into
     * the section summary, creating the summary if a reset set it to null, and returns the
     * incoming snapshot, not the merged one, under the same key.
     */
    private void copySummary(Map aoiData, HashMap result, FlowSection section, String key) {
        if (aoiData.get(key) != null && aoiData.get(key) instanceof MarketSnapshot) {
            MarketSnapshot source = (MarketSnapshot) aoiData.get(key);
            if (section.summary == null) {
                section.summary = new MarketSnapshot();
            }

            section.summary.mergeFrom(source);
            result.put(key, source);
        }

    }

    /**
     * The market turnover goes into the result under "aoiturnover"; StringUtil.toLongOrNull does
     * the parsing, and updateData reads that key only for marketType 1.
     */
    private void putAoiTurnover(Map aoiData, Map result) {
        if (aoiData.containsKey("37")) {
            result.put("aoiturnover", StringUtil.toLongOrNull(aoiData.get("37")));
        }

    }

    /**
     * Applies the selected and unselected colours and backgrounds to the two tabs. When silent is
     * false it also moves the pager through selectPage, which records the new selectedPage. An
     * index other than 0 or 1 is still stored in currentTab but changes no styling.
     */
    private void selectTab(int tabIndex, boolean silent) {
        if (currentTab == tabIndex) {
            return;
        }
        currentTab = tabIndex;
        if (tabIndex == 0) {
            todayTab.setTextColor(selectedTabColor);
            fiveDayTab.setTextColor(unselectedTabColor);
            AppJumpUtil.setBackgroundSafe(todayTab, selectedTabBg);
            AppJumpUtil.setBackgroundSafe(fiveDayTab, null);
            if (!silent) {
                selectPage(0);
            }
        } else if (tabIndex == 1) {
            fiveDayTab.setTextColor(selectedTabColor);
            todayTab.setTextColor(unselectedTabColor);
            AppJumpUtil.setBackgroundSafe(fiveDayTab, selectedTabBg);
            AppJumpUtil.setBackgroundSafe(todayTab, null);
            if (!silent) {
                selectPage(1);
            }
        }

    }

    /**
     * Writes only to the today section. A null or zero netflow shows "- -" in dataColor, so a
     * netflow of exactly 0 is shown as missing, and the stored netflowValue keeps its last
     * non-zero value.
     */
    private void updateNetflowLabels(Double netflow, Double lastTurnover) {
        try {
            if (netflow != null && netflow != 0.0D) {
                todaySection.netflowValue = netflow;
                todaySection.day5Netflow.setText(StringUtil.formatByLanguage(todaySection.netflowValue, 2, true));
                todaySection.day5Netflow.setTextColor(QuoteHelper.getPriceColorByValue(todaySection.netflowValue));
            } else {
                todaySection.day5Netflow.setText("- -");
                todaySection.day5Netflow.setTextColor(dataColor);
            }

            // A null or zero lastTurnover leaves the stored lastDayTurnover unchanged but still
            // shows "- -" for the comparison.
            if (lastTurnover != null && lastTurnover != 0.0D) {
                lastDayTurnover = lastTurnover;
                if (todaySection.summary != null && todaySection.summary.getSelected() != null && todaySection.summary.getSelected().getTurnover() + todaySection.summary.getSelected().getLow() > 0.0D) {
                    // Today's net amount minus the previous day's turnover. For example, turnover
                    // 500, low 200 and lastDayTurnover 250 give 50, shown in the price colour for
                    // a positive value. The guard above needs turnover plus low to be above zero.
                    double vsAmount = todaySection.summary.getSelected().getTurnover() - todaySection.summary.getSelected().getLow() - lastDayTurnover.doubleValue();
                    todaySection.vsDrvDayValue.setText(StringUtil.formatByLanguage(vsAmount, 2, true));
                    todaySection.vsDrvDayValue.setTextColor(QuoteHelper.getPriceColorByValue(vsAmount));
                } else {
                    todaySection.vsDrvDayValue.setText("- -");
                    todaySection.vsDrvDayValue.setTextColor(dataColor);
                }
            } else {
                todaySection.vsDrvDayValue.setText("- -");
                todaySection.vsDrvDayValue.setTextColor(dataColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects fiveDaySection.summary to be merged already, as handleSummary does just before. The
     * VWAP cell exists and is filled only for marketType 1.
     */
    private void updateFiveDayChart(Double dayNetflow) {
        QuoteHelper.setupSizePie(fiveDaySection.pieChart, fiveDaySection.summary, dayNetflow);
        QuoteHelper.fillRatioRows(fiveDaySection.adapter, fiveDaySection.summary);
        QuoteHelper.updateRatioText(fiveDaySection.ratioViews, fiveDaySection.summary);
        if (marketType == 1) {
            QuoteHelper.setClosingPrice(fiveDaySection.vwapValue, fiveDaySection.summary);
        }
    }

    /**
     * Runs only for marketType 1 and only after the buy ratio has text, which updateRatioText
     * supplies. The analysis bar is built from codeTurnover, the section's market turnover and
     * analysisValue.
     */
    private void updateAnalysisBar(FlowSection section) {
        if (marketType == 1 && section.buyRatio != null && !TextUtils.isEmpty(section.buyRatio.getText())) {
            QuoteHelper.updateVolumeBar(section.descLayout, section.descIcon, section.descText, section.progressLayout, section.analysisBarDes, section.barColorViews, analysisColors, progressColor, codeTurnover, section.turnoverValue, section.analysisValue);
        }
    }

    /**
     * dayNetflow is turnover minus low from the incoming snapshot's selected PriceDetail, and
     * stays null when there is none. The pie and ratios are drawn from the merged section summary,
     * while the list rows come from the incoming snapshot.
     */
    private void applySection(HashMap data, FlowSection section, String key) {
        Double dayNetflow = null;
        MarketSnapshot summary = data.get(key) instanceof MarketSnapshot ? (MarketSnapshot) (data.get(key)) : null;
        if (summary != null && summary.getSelected() != null) {
            PriceDetail selected = summary.getSelected();
            dayNetflow = selected.getTurnover() - selected.getLow();
        }

        if (section.summary != null) {
            QuoteHelper.setupSizePie(section.pieChart, section.summary, dayNetflow);
            QuoteHelper.fillRatioRows(section.adapter, summary);
            QuoteHelper.updateRatioText(section.ratioViews, section.summary);
            // The ratio texts are written and the value returned by updateRatioText is kept as
            // analysisValue for the analysis bar.
            section.analysisValue = QuoteHelper.updateRatioText(section.ratioViews, section.summary);
            if (AppJumpUtil.appsFlyerEnabled) {
                updateAnalysisBar(section);
            }
        }

        // Runs even when the section has no summary, refreshing the netflow labels from the stored
        // netflowValue and lastDayTurnover.
        updateNetflowLabels(section.netflowValue, lastDayTurnover);
    }

    /**
     * Reached through message 1001 on uiHandler. Each part is null-checked because
     * initTabsAndPager may have failed before creating it.
     */
    private void resetFlowSections() {
        try {
            if (todaySection != null) {
                todaySection.reset();
            }

            if (fiveDaySection != null) {
                fiveDaySection.reset();
            }

            if (quoteDataView != null) {
                quoteDataView.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for a month of turnover summaries that ends on the trading day at index 4 of the cached
     * quote vector. The day is read as yyyyMMdd and sent as yyyy-MM-dd. With fewer than five
     * entries, no request is made.
     */
    private void requestTurnoverSummary() {
        SimpleDateFormat fromFormat = new SimpleDateFormat("yyyyMMdd");
        DateFormat toFormat = StringUtil.getSimpleDateFormat("yyyy-MM-dd");
        Vector quoteVector = MarketDataCache.getQuoteVector();
        if (quoteVector != null && quoteVector.size() >= 5) {
            try {
                Date tradingDay = fromFormat.parse((String) quoteVector.get(4));
                String toDate = toFormat.format(tradingDay);
                Calendar cal = Calendar.getInstance();
                cal.setTime(tradingDay);
                // The request covers the month before the trading
                // day, up to that day.
                cal.add(Calendar.MONTH, -1);
                String fromDate = toFormat.format(cal.getTime());
                String params = "&from_date=" + fromDate + "&date=" + toDate + "&dataType=" + getDataTypeSuffix() + AppJumpUtil.getAuthQuery();
                RequestCommand.requestWithData(new Response.Listener() {
                    public void handleSummary(List paramsArray) {
                        if (paramsArray != null && paramsArray.size() > 0) {
                            // Ties on field 1 are broken by field 2: an entry whose field 2 is "A"
                            // comes before one whose field 2 is not. A parse exception makes the
                            // pair compare as equal.
                            Collections.sort(paramsArray, new Comparator<String>() {
                                public int compareEntries(String a, String b) {
                                    int compare = 0;

                                    try {
                                        String[] aParts = StringUtil.splitCsv(a);
                                        String[] bParts = StringUtil.splitCsv(b);
                                        if (aParts.length > 2 && bParts.length > 2) {
                                            // Sorts entries by field 1 in descending order, e.g.
                                            // values 5 and 9 put the entry with 9 first. Entries
                                            // with fewer than three fields compare as equal.
                                            compare = Long.compare(StringUtil.parseLongSafe(bParts[1]), StringUtil.parseLongSafe(aParts[1]));
                                            if (compare == 0) {
                                                if ("A".equals(aParts[2])) {
                                                    compare = "A".equals(bParts[2]) ? 0 : -1;
                                                } else if ("A".equals(bParts[2])) {
                                                    compare = 1;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    return compare;
                                }

                                @Override
                                public int compare(String a, String b) {
                                    return compareEntries(a, b);
                                }
                            });
                            // The sorted rows are turned into a map; the keys read here carry the
                            // five-day netflow, the previous-day turnover and the merged summary.
                            HashMap result = StockDataFiller.buildPieSummary(paramsArray, false);
                            Double netflow = StringUtil.toDoubleOrNull(result.get("pie_day5_netflow"));
                            Double lastTurnover = StringUtil.toDoubleOrNull(result.get("pie_lastday_turnover"));
                            // The today labels are updated first. Then the five-day summary,
                            // recreated if a reset set it to null, absorbs the merged snapshot
                            // before the five-day chart is redrawn.
                            CapitalFlowView.this.updateNetflowLabels(netflow, lastTurnover);
                            MarketSnapshot merged = (MarketSnapshot) result.get("pie_turnover_summary_map");
                            if (CapitalFlowView.this.fiveDaySection.summary == null) {
                                CapitalFlowView.this.fiveDaySection.summary = new MarketSnapshot();
                            }

                            CapitalFlowView.this.fiveDaySection.summary.mergeFrom(merged);
                            CapitalFlowView.this.updateFiveDayChart(netflow);
                        }

                    }

                    @Override
                    public void onResponse(Object response) {
                        handleSummary((List) response);
                    }
                }, new AppJumpUtil.RefreshErrorListener(), AppJumpUtil.getResString(StringRes2.com_talrotia_market_full_turnover_summary_servlet_url) + URLEncoder.encode(stockCode, "utf-8") + params, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * isFirstCall is passed unchanged to collectResponse. startRequests calls with no argument and
     * the page-0 selection calls with true.
     */
    private void requestCapitalFlow(boolean... isFirstCall) {
        // The request URL depends on marketType. For marketType 1 the market code HSIS.AOI is
        // requested with the stock, so its turnover arrives in the same batch.
        String baseUrl = AppJumpUtil.getResString(marketType == 1 ? StringRes2.com_talrotia_quote_capital_flow_today : StringRes2.com_talrotia_market_capital_flow_today, RequestCommand.contentDlKey);
        RequestCommand.requestQuoteCallback(new RefreshContentFragment.QuoteDataCallBack() {
            @Override
            public void onQuoteStart() {
            }

            @Override
            public void onCodesReceived(String[] codes) {
                if (CapitalFlowView.this.marketRemark != null && !LoginState.isStatusThree()) {
                    CapitalFlowView.this.marketRemark.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_trendchart_remark) + QuoteHelper.pickMarketCode(codes, "HK"));
                }

            }

            @Override
            public void onQuoteReceived(QuoteBatch batch) {
                // The callback fires before the batch is checked, so it also runs for an empty
                // reply.
                if (CapitalFlowView.this.callback != null) {
                    CapitalFlowView.this.callback.onRefresh();
                }

                if (batch.getCount() > 0) {
                    List items = batch.getItems();
                    final HashMap result = new HashMap();
                    // Items with an empty code are skipped. Every other item either adds the
                    // market turnover or goes through collectResponse, which drops codes that are
                    // not the current stockCode.
                    for (QuoteItem item : (List<QuoteItem>) items) {
                        String code = item.getCode();
                        if (!TextUtils.isEmpty(code)) {
                            // the AOI row only carries the market turnover
                            if (CapitalFlowView.this.marketType == 1 && code.equals("HSIS.AOI")) {
                                CapitalFlowView.this.putAoiTurnover(item.getFields(), result);
                            } else {
                                CapitalFlowView.this.collectResponse(item, result, isFirstCall);
                            }
                        }
                    }

                    // Rows are gathered on the callback's thread, and updateData runs later
                    // through uiHandler; nothing is posted when no item added a key.
                    if (result.size() > 0) {
                        CapitalFlowView.this.uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CapitalFlowView.this.updateData(result);
                            }
                        });
                    }
                }
            }
        }, baseUrl, stockCode + (marketType == 1 ? ",HSIS.AOI" : ""), null);
    }

    /**
     * Value of the dataType query parameter in the summary request: 1 gives "sec", 2 and 3 give
     * "index", 4 gives "industry", and any other value gives an empty string.
     */
    private String getDataTypeSuffix() {
        switch (marketType) {
            case 1:
                return "sec";
            case 2:
            case 3:
                return "index";
            case 4:
                return "industry";
            default:
                return "";
        }
    }

    /**
     * Markets 1, 2 and 3 use "37"; every other market, such as 4, uses "104".
     */
    private String getTurnoverCode() {
        return marketType == 1 ? "37" : (marketType != 3 && marketType != 2 ? "104" : "37");
    }

    /**
     * Copies the fields of the current stock into result under the keys updateData reads:
     * "codeturnover", "284" and the market turnover code. The today section's summary is merged
     * along the way.
     */
    public void collectResponse(QuoteItem item, HashMap result, boolean... isFirstCall) {
        try {
            String itemCode = item.getCode();
            // Rows for any other code are ignored, so replies for a previous stock that arrive
            // after a code change do not reach the panel.
            if (StringUtil.isBlank(stockCode) || !stockCode.equals(itemCode)) {
                return;
            }
            Map fields = item.getFields();
            // Real-time data is filled unless the caller passes an explicit true. A call with no
            // argument, or with false, fills it. requestCapitalFlow() from startRequests
            // passes nothing, and the page-0 refresh passes true.
            if (quoteDataView != null && (isFirstCall == null || isFirstCall.length == 0 || !isFirstCall[0])) {
                quoteDataView.fillRealTimeData(fields, result);
            }
            FlowSection section = todaySection;
            if (fields.containsKey(getTurnoverCode())) {
                result.put("codeturnover", fields.get(getTurnoverCode()));
            }

            if (fields.containsKey("284")) {
                result.put("284", fields.get("284"));
            }
            if (fields.containsKey(getMarketTurnoverCode())) {
                // Only the today section is merged here; the five-day section is filled from the
                // summary request instead.
                copySummary(fields, result, section, getMarketTurnoverCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing unless the login state passes isStatusThree. It stops the trend timer when that
     * view uses real time, then hands both code lists to RequestCommand.sendQuoteCodes with the
     * current stockCode.
     */
    public void stopRequests() {
        if (LoginState.isStatusThree()) {
            if (quoteDataView != null && quoteDataView.shouldUseRealTime()) {
                quoteDataView.stopTimer();
            }
            // Uses the stockCode still in force, so setStockCode must call this before it replaces
            // the code.
            RequestCommand.sendQuoteCodes(stockCode, quoteCodes);
            RequestCommand.sendQuoteCodes(stockCode, quoteFlowCodes);
        }
    }

    /**
     * Order matters: the code lists are rebuilt for the current stock before the TCP subscription
     * uses them. Then come the capital-flow request, the turnover summary and the trend view load.
     */
    public void startRequests(String analysisType) {
        this.analysisType = analysisType;
        refreshCodes();
        if (AppJumpUtil.appsFlyerEnabled && LoginState.isStatusThree()) {
            RequestCommand.sendQuoteTcp(stockCode, quoteCodes, analysisType);
            // The flow-code list is sent only when the analysis type is "2", and then with type
            // "0".
            if ("2".equals(analysisType)) {
                RequestCommand.sendQuoteTcp(stockCode, quoteFlowCodes, "0");
            }
        }
        requestCapitalFlow();
        requestTurnoverSummary();
        if (quoteDataView != null) {
            quoteDataView.load(stockCode, marketType);
        }
    }

    public void setAnalysisType(String analysisType) {
        this.analysisType = analysisType;
    }

    /**
     * Moves the pager to pageIndex when the pager exists and the index is below the page count of
     * 2. The optional code replaces stockCode directly and starts no requests, unlike
     * setStockCode.
     */
    public void selectPage(int pageIndex, String... code) {
        selectedPage = pageIndex;
        if (code != null && code.length > 0) {
            stockCode = code[0];
        }

        if (pager != null && pageIndex < pageViews.size()) {
            pager.setCurrentItem(selectedPage);
        }
    }

    /**
     * Changes only the field; code lists and URLs follow it on the next request, but the page
     * layouts bound at construction stay as they are.
     */
    public void setMarketType(int marketType) {
        this.marketType = marketType;
    }

    public void setCallback(RefreshCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs on the uiHandler thread with the map built in requestCapitalFlow. Each key is optional,
     * and each branch updates only the today section.
     */
    public void updateData(HashMap data) {
        try {
            if (quoteDataView != null) {
                quoteDataView.applyPushData(data);
            }

            FlowSection section = todaySection;
            // applySection runs before the turnover branches, so the ratio text that
            // updateAnalysisBar checks can already be set.
            if (data.containsKey(getMarketTurnoverCode())) {
                applySection(data, section, getMarketTurnoverCode());
            }

            // When the AppJumpUtil flag is on, the analysis bar is redrawn after each turnover
            // key; when it is off, it is redrawn once at the end.
            if (data.containsKey("codeturnover")) {
                codeTurnover = StringUtil.parseLongSafe(QuoteHelper.getMapValue(data, "codeturnover"));
                if (AppJumpUtil.appsFlyerEnabled) {
                    updateAnalysisBar(section);
                }
            }

            // The value under "284" is shown with 3 decimals, or as a dash when formatting gives
            // nothing. Only layouts that have a VWAP cell bind vwapValue.
            if (data.containsKey("284") && section.vwapValue != null) {
                section.vwapValue.setText(StringUtil.valueOrDash(StringUtil.formatFixed(data.get("284"), 3)));
            }

            if (marketType == 1 && data.containsKey("aoiturnover")) {
                section.turnoverValue = StringUtil.parseLongSafe(QuoteHelper.getMapValue(data, "aoiturnover"));
                if (AppJumpUtil.appsFlyerEnabled) {
                    updateAnalysisBar(section);
                }
            }

            if (!AppJumpUtil.appsFlyerEnabled) {
                updateAnalysisBar(section);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A blank code, or the code already shown, is ignored. Otherwise the old subscriptions are
     * stopped first and the reset is queued, then the new market and code are stored and requests
     * start unless skipRefresh[0] is true.
     */
    public void setStockCode(String code, int marketType, boolean... skipRefresh) {
        if (!StringUtil.isBlank(code) && !code.equals(stockCode)) {
            stopRequests();
            // The reset is queued on uiHandler ahead of any updateData runnable that the new
            // requests post there, so it clears the panel before the new stock's data is drawn.
            uiHandler.sendEmptyMessage(1001);
            setMarketType(marketType);
            stockCode = code;
            if (skipRefresh == null || skipRefresh.length <= 0 || !skipRefresh[0]) {
                startRequests(analysisType);
            }
        }
    }

    /**
     * Only when the AppJumpUtil flag is off. The guide is 30 for marketType 1 and 37 otherwise,
     * and it is shown only if GuideManager reports it as unseen.
     */
    public void showTutorial() {
        if (pieAnalysisView != null && !AppJumpUtil.appsFlyerEnabled) {
            boolean shouldShow = marketType == 1 ? GuideManager.isGuideUnseen(30) : GuideManager.isGuideUnseen(37);
            if (shouldShow) {
                // The listener may fire several times; it does nothing until the label is visible,
                // then shows the guide and removes itself, so the guide appears once per call.
                pieAnalysisView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (CapitalFlowView.this.pieAnalysisView.getVisibility() == View.VISIBLE) {
                            // anchor the guide at the bottom centre of the analysis label
                            int[] location = new int[2];
                            CapitalFlowView.this.pieAnalysisView.getLocationOnScreen(location);
                            location[0] += CapitalFlowView.this.pieAnalysisView.getMeasuredWidth() / 2;
                            location[1] += CapitalFlowView.this.pieAnalysisView.getMeasuredHeight();
                            int guideId = CapitalFlowView.this.marketType == 1 ? 30 : 37;
                            GuideManager.showGuideForIds(guideId, location);
                            CapitalFlowView.this.pieAnalysisView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                    }
                });
            }
        }

    }

    /**
     * Widget references and values for one page. Which fields are bound depends on type and
     * marketType, so many can be null, and reset checks the optional ones.
     */
    private class FlowSection {
        int type;
        private double netflowValue;
        PieChatView pieChart;
        LinearLayout barLayout1;
        LinearLayout barLayout2;
        LinearLayout barLayout3;
        LinearLayout barLayout4;
        MyListView listView;
        LevyCapitalAdapter adapter;
        TransTextView[] ratioViews;
        TransTextView buyRatio;
        TransTextView sellRatio;
        TransTextView vwapValue;
        TransTextView vsDrvDayValue;
        TransTextView day5Netflow;
        View drvDayLayout;
        View day5Layout;
        View buySellLayout;
        View vwapLayout;
        ImageView descIcon;
        RelativeLayout descLayout;
        TextView descText;
        LinearLayout progressLayout;
        private TextView analysisBarDes;
        private View[] barColorViews;
        /**
         * Market turnover used by the analysis bar; set in updateData only for marketType 1.
         */
        private Long turnoverValue;
        private Double analysisValue;
        MarketSnapshot summary;

        /**
         * summary starts as an empty snapshot, so the first merge has a target; reset later sets
         * it to null, and copySummary and handleSummary create a new one.
         */
        public FlowSection(int type) {
            this.type = 0;
            netflowValue = 0.0D;
            turnoverValue = null;
            summary = new MarketSnapshot();
            this.type = type;
        }

        /**
         * Returns the page to its initial look and clears the values it shows. Because it also
         * calls updateNetflowLabels, resetting either section writes dashes into the today
         * section's netflow cells.
         */
        public void reset() {
            try {
                // Ratio cells are cleared to empty text, while the value cells below get "- -" in
                // dataColor, which matches how updateNetflowLabels shows missing data.
                TransTextView[] ratios = new TransTextView[]{sellRatio, buyRatio};

                int i;
                for (i = 0; i < ratios.length; ++i) {
                    TransTextView ratioView = ratios[i];
                    if (ratioView != null) {
                        ratioView.setText("");
                    }
                }

                ratios = new TransTextView[]{vwapValue, vsDrvDayValue, day5Netflow};

                for (i = 0; i < ratios.length; ++i) {
                    TransTextView valueView = ratios[i];
                    if (valueView != null) {
                        valueView.setText("- -");
                        valueView.setTextColor(CapitalFlowView.this.dataColor);
                    }
                }

                adapter.reload();
                // With summary null, applySection skips the chart until copySummary merges new
                // data.
                summary = null;
                pieChart.resetCenterText();
                AppJumpUtil.setViewSize(pieChart, (AuxiliaryUtil.getScreenWidth() - 20) / 2, AuxiliaryUtil.getScreenWidth() / 2);
                pieChart.setCenterText(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_trans_capflow));
                pieChart.setCenterText2("- -");
                pieChart.setCenterTextColor(CapitalFlowView.this.dataColor);
                pieChart.setCenterTextColor2(CapitalFlowView.this.dataColor);
                pieChart.invalidate();
                // The outer lastDayTurnover and codeTurnover are cleared before the label refresh,
                // so nothing from the previous stock is used in the comparison.
                lastDayTurnover = null;
                codeTurnover = null;
                netflowValue = 0.0D;
                CapitalFlowView.this.updateNetflowLabels(null, null);
                codeTurnover = null;
                turnoverValue = null;
                // The description and progress views stay hidden until QuoteHelper.updateVolumeBar
                // draws the analysis bar again.
                if (descText != null) {
                    descText.setText("");
                }

                if (descText != null) {
                    descText.setVisibility(View.GONE);
                }

                if (descIcon != null) {
                    descIcon.setVisibility(View.GONE);
                }

                if (descLayout != null) {
                    descLayout.setVisibility(View.GONE);
                }

                if (progressLayout != null) {
                    progressLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
