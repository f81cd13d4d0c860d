/*
 * Builds a ViewPager of chart pages for either the southbound or the northbound market. Southbound
 * gets two pages, net flow and turnover, under a tab strip; northbound gets one turnover page
 * under a plain title. Each page is a ChartSection that owns a realtime renderer, a
 * daily/weekly/monthly renderer, interval tabs, legends and an IndexChartLoader that receives
 * quotes. The selected page, the selected interval and legend visibility live in static fields, so
 * every panel instance shares them and they survive recreation. Page swipes, interval clicks and
 * the public update, pause and resume methods all go to the section at the selected page index,
 * and click events are logged.
 */
package app.raldelia;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;
import com.talrotia.library.market.quote.RevampUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.ViewIds;
import app.res.StringRes2;

import app.chart5.NetFlowChartDrawable;
import app.chart5.SouthboundChart;
import app.chart5.SouthboundFlowChart;
import app.pager.ViewListPagerAdapter;
import quote.QuoteItem;

/**
 * Southbound panel with a ViewPager for chart switching,
 * supporting both Northbound and Southbound data.
 */
public class SouthboundPanel {

    // Selected pager page per market
    private static int northboundSelectedTab;

    // Selected interval index per chart
    private static int netFlowTabIndex, turnoverTabIndex;

    /**
     * southboundTabIndex is the selected pager page for the southbound panel, read by
     * getSelectedTabIndex. northboundTabIndex is the selected interval tab of the northbound page,
     * read by getSelectedInterval. Like the fields above they are static, so all instances share
     * them, and they start at 0: the first page and the first interval.
     */
    private static int northboundTabIndex, southboundTabIndex;

    // Northbound / Southbound
    private String marketType;
    /**
     * Read in onPageSelected to decide whether a page switch also logs the interval event.
     */
    private boolean enabled = true;

    // UI Controls
    private TabPagerStrip tabStrip;
    /**
     * Holds one page view per entry of chartSections, so pager position i and chartSections[i]
     * always refer to the same page.
     */
    private ViewPager pager;

    // Pager
    private List pageViews;
    /**
     * Stays null when setupPager gets a null root, which is why every public method checks it
     * before indexing.
     */
    private ChartSection[] chartSections;

    /**
     * Heights handed to AppJumpUtil.setViewSize: the pager is set 70 taller than each chart view
     * inside a page.
     */
    private final int pagerDefaultHeight = 250;
    private final int chartDefaultHeight = 180;

    /**
     * Theme colors read once in the constructor; updateIntervalTabs uses them for the text of the
     * selected and unselected interval tabs.
     */
    private int selectedTextColor, unselectedTextColor;
    private Drawable selectedBackground, unselectedBackground;
    /**
     * One flag per legend row, where true means that series is drawn. The arrays are static and
     * legend clicks change them in place, so a toggle carries over to every panel and to later
     * instances. The net flow and turnover arrays have four entries to match the four rows built
     * in setupLegends.
     */
    private static boolean[] netFlowLegendStates;
    private static boolean[] turnoverLegendStates;
    private static boolean[] northboundLegendStates;
    private static boolean[] sideLegendStates;

    /**
     * Creates the panel and binds UI elements.
     *
     * @param marketType market type (Northbound/Southbound)
     * @param textView root view of the panel
     */
    public SouthboundPanel(String marketType, View textView) {
        this.marketType = marketType;
        // Obtain theme selection colors
        TypedArray typedArray = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_flowlayout_select_txt, AttrRes.com_talrotia_flowlayout_unselect_txt, AttrRes.com_talrotia_label_selectbg, AttrRes.com_talrotia_label_unselectbg});
        // A default of 0 (fully transparent) is used when the theme lacks an attribute; recycle
        // must come after the last read.
        selectedTextColor = typedArray.getColor(0, 0);
        unselectedTextColor = typedArray.getColor(1, 0);
        selectedBackground = typedArray.getDrawable(2);
        unselectedBackground = typedArray.getDrawable(3);
        typedArray.recycle();
        ImageView imageView = textView.findViewById(ViewIds.arrow);
        View arrowExpand = textView.findViewById(ViewIds.arrow_btn);
        int currentPageIndex;
        // The history page index is 0 for southbound and 2 for any other market type; its final
        // copy on the next line lets the click lambda capture it.
        if ("southbound".equals(marketType)) {
            currentPageIndex = 0;
        } else {
            currentPageIndex = 2;
        }
        final int finalCurrentPageIndex = currentPageIndex;
        // Each arrow click opens the history view for this market; see onArrowClick.
        arrowExpand.setOnClickListener(v -> onArrowClick(marketType, finalCurrentPageIndex, v));
        // The legend arrays must exist before setupPager, because each ChartSection constructor
        // passes them to setupLegends and setSeriesVisible, and setupLegends skips all wiring when
        // given null.
        initLegendStates();
        setupPager(textView);
    }

    /**
     * Returns selected tab for current market type.
     */
    private int getSelectedTabIndex() {
        // This is the pager page, not the interval. Northbound has one page, so its stored value
        // can only change through onPageSelected with position 0.
        return "southbound".equals(marketType) ? southboundTabIndex : northboundSelectedTab;
    }

    /**
     * Initializes legend visibility states once.
     */
    private void initLegendStates() {
        // The four arrays are created together, so testing one of them is enough. The first panel
        // creates them and later panels reuse them, keeping the user's legend choices.
        if (netFlowLegendStates == null) {
            netFlowLegendStates = new boolean[]{true, true, true, true};
            turnoverLegendStates = new boolean[]{true, true, true, true};
            northboundLegendStates = new boolean[]{true, true, true};
            sideLegendStates = new boolean[]{true, true};
        }
    }

    /**
     * Sets up the ViewPager and pages based on marketType.
     */
    private void setupPager(View textView) {
        // With a null root no pager is built and chartSections stays null, which turns the public
        // update, pause and resume methods into no-ops.
        if (textView != null) {
            AppJumpUtil.setViewSize(textView.findViewById(ViewIds.title_ly), ViewGroup.LayoutParams.MATCH_PARENT, 39);
            TransTextView txvTurnoverTtile = textView.findViewById(ViewIds.turnover_title);
            txvTurnoverTtile.setTextSize(16);
            tabStrip = (TabPagerStrip) textView.findViewById(ViewIds.id_tab);
            pager = textView.findViewById(ViewIds.ranking_list_viewpager);
            AppJumpUtil.setViewSize(pager, ViewGroup.LayoutParams.MATCH_PARENT, pagerDefaultHeight);
            // Sizes the tab strip: 35 high through its own setter, then 200 wide and filling its
            // parent's height.
            tabStrip.setmHeight(35);

            AppJumpUtil.setViewSize(tabStrip, 200, ViewGroup.LayoutParams.MATCH_PARENT);

            pageViews = new ArrayList();
            boolean isSouthbound = "southbound".equals(marketType);
            int pageCount;
            String[] titles;
            int[] chartTypes;
            // chartTypes becomes each ChartSection's pageIndex, so it is a chart type and not a
            // pager position. Northbound's only page sits at position 0 but gets type 1, which
            // makes it use the turnover renderer and turnover legends.
            if (isSouthbound) {
                tabStrip.setVisibility(View.VISIBLE);
                txvTurnoverTtile.setVisibility(View.GONE);
                pageCount = 2;
                chartTypes = new int[]{0, 1};
                titles = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_southbound_chart_net_flow), AppJumpUtil.getResString(StringRes2.com_talrotia_southbound_chart_turnover)};
            } else {
                tabStrip.setVisibility(View.GONE);
                txvTurnoverTtile.setVisibility(View.VISIBLE);
                pageCount = 1;
                chartTypes = new int[]{1};
                titles = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_southbound_chart_turnover_northbound)};
            }
            // The section array is sized to pageCount, and every page is inflated from the same
            // layout and differs only by its chart type.
            chartSections = new ChartSection[pageCount];
            for (int i = 0; i < pageCount; i++) {
                // Inflated without a parent; ViewListPagerAdapter supplies the pages to the pager.
                View pageView = View.inflate(AppJumpUtil.currentActivity, LayoutRes.com_talrotia_southbound_norhbound_chart_pager_item_ly, null);
                chartSections[i] = new ChartSection(pageView, chartTypes[i]);
                pageViews.add(pageView);
            }
            pager.setAdapter(new ViewListPagerAdapter(pageViews));

            // Pause the previous page's chart and resume the newly selected one
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    // A selection equal to the stored page is a no-op, so restoring the saved page
                    // neither pauses nor logs anything.
                    if (position == getSelectedTabIndex()) {
                        return;
                    }
                    // The old page is paused and the new one resumed only when this panel's market
                    // is the one SouthboundUtils marks as selected. Otherwise the page choice is
                    // only recorded, and resumeCurrent starts it later.
                    if (isCurrentMarketSelected()) {
                        chartSections[getSelectedTabIndex()].pauseChart();
                    }
                    // The new page must be stored before logging and resuming, because both read
                    // it back through getSelectedTabIndex.
                    setSelectedTab(position);
                    if (isCurrentMarketSelected()) {
                        // On the dashboard, southbound page 1 logs
                        // "Dashboard_SHSZHKConnect_HKConnect_ClickTurnoverChart"; elsewhere the
                        // "Dashboard_" prefix is dropped.
                        AppJumpUtil.logEvent("Click", buildDashboardPrefix() + buildTrackingSuffix(position));

                        if (!enabled) {
                            chartSections[getSelectedTabIndex()].trackInterval();
                        }

                        chartSections[getSelectedTabIndex()].resumeChart();
                    }
                }
            });

            // Binds the strip titles to the pager, then moves to the saved page so a recreated
            // panel opens where the user left it.
            tabStrip.setTitles(pager, titles);
            tabStrip.setCurrentItem(getSelectedTabIndex());
        }
    }

    /**
     * Handles arrow click to open the history page and log the event.
     */
    private static void onArrowClick(String marketType, int pageIndex, View view) {
        // The event name depends on whether the current fragment is the dashboard and on the
        // market. Nothing is logged when there is no current fragment, but navigation below still
        // runs.
        final BaseFragment currentFragment = AppJumpUtil.currentFragment;
        if (currentFragment != null) {
            if (currentFragment instanceof DashBoardMianFM) {
                if ("southbound".equals(marketType)) {
                    AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_HKConnect_ClickHistoricalData");
                } else {
                    AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_SHSZConnect_ClickHistoricalData");
                }
            } else {
                if ("southbound".equals(marketType)) {
                    AppJumpUtil.logEvent("Click", "SHSZHKConnect_HKConnect_ClickHistoricalData");
                } else {
                    AppJumpUtil.logEvent("Click", "SHSZHKConnect_SHSZConnect_ClickHistoricalData");
                }
            }
        }
        // There are two navigation paths. With swipe-back enabled, a common activity is started
        // with code 10001 and the page index under "childIndex". Otherwise the current fragment is
        // asked to show the history.
        if (RevampUtils.swipeBackEnabled) {
            Bundle bundle = new Bundle();
            bundle.putInt("childIndex", pageIndex);
            RevampUtils.startCommonActivity(10001, bundle);
        } else {
            BaseFragment fragment = AppJumpUtil.currentFragment;
            if (fragment != null) {
                if (fragment instanceof DashBoardMianFM) {
                    DashBoardMianFM dashBoard = (DashBoardMianFM) fragment;
                    dashBoard.showRaldeLiaHistory(pageIndex);
                }
                // Reads currentFragment again after the dashboard call, so a RaldeLiaFragment2
                // that is current at this point also gets showHistory with the same index.
                fragment = AppJumpUtil.currentFragment;
                if (fragment instanceof RaldeLiaFragment2) {
                    ((RaldeLiaFragment2) fragment).showHistory(pageIndex);
                }
            }
        }
        // Runs after either navigation path, whether or not a fragment was found.
        MainHelper.delayRequestFullAd("RaldeLia");

    }

    /**
     * Stores the selected tab for current market type.
     */
    private void setSelectedTab(int index) {
        // Any market type other than "southbound" is stored in the northbound field.
        if ("southbound".equals(marketType)) {
            southboundTabIndex = index;
        } else {
            northboundSelectedTab = index;
        }
    }

    /**
     * Builds tracking suffix for the current market/tab.
     */
    private String buildTrackingSuffix(int index) {
        // This branch tests for "northbound", while most other methods test for "southbound". A
        // market type that matches neither therefore gets the HKConnect suffix here but is treated
        // as northbound elsewhere. Southbound index 0 gives
        // "SHSZHKConnect_HKConnect_ClickNetFlowChart".
        if ("northbound".equals(marketType)) {
            return "SHSZHKConnect_SHSZConnect_ClickTurnoverChart";
        } else {
            return "SHSZHKConnect_HKConnect_" + (index == 0 ? "ClickNetFlowChart" : "ClickTurnoverChart");
        }
    }

    /**
     * Builds dashboard tracking prefix.
     */
    private String buildDashboardPrefix() {
        // The prefix comes from the fragment that is current at logging time, not from the one
        // current when the panel was built.
        BaseFragment fragment = AppJumpUtil.currentFragment;
        boolean isDashboard = fragment != null && fragment instanceof DashBoardMianFM;
        return isDashboard ? "Dashboard_" : "";
    }

    /**
     * Converts interval key to tracking suffix.
     */
    private String toRangeSuffix(String intervalKey) {
        // Null, empty and unknown keys all give an empty suffix, so the event is still logged,
        // just without a range part.
        if (TextUtils.isEmpty(intervalKey)) {
            return "";
        }
        switch (intervalKey) {
            case "I5":
                return "_ClickRange_RT";
            case "I103":
                return "_ClickRange_Daily";
            case "I104":
                return "_ClickRange_Weekly";
            case "I105":
                return "_ClickRange_Monthly";
            default:
                return "";
        }
    }

    /**
     * Updates the current chart page with new quote data.
     */
    public void updateChartData(QuoteItem item, HashMap updateMap) {
        // Only the selected page's loader receives quotes. The length check keeps a static index
        // from another panel layout from going past the array.
        int selectedTab = getSelectedTabIndex();
        if (chartSections == null || chartSections.length <= selectedTab) {
            return;
        }
        ChartSection chartSection = chartSections[selectedTab];
        if (chartSection == null) {
            return;
        }
        IndexChartLoader controller = chartSection.chartController;
        // Passes the item and the map straight to the loader of the selected page;
        // updateChartOverlay passes only the map to the same loader.
        controller.collectQuote(item, updateMap);
    }

    /**
     * Sends updated quote map to the currently visible chart page.
     */
    public void updateChartOverlay(HashMap updateMap) {
        int selectedTab = getSelectedTabIndex();
        if (chartSections == null || chartSections.length <= selectedTab) {
            return;
        }
        ChartSection chartSection = chartSections[selectedTab];
        if (chartSection == null) {
            return;
        }
        IndexChartLoader controller = chartSection.chartController;
        controller.onQuotesCollected(updateMap);
    }

    /**
     * Pause realtime updates for the panel.
     */
    public void pauseAll() {
        // Unlike resumeCurrent, this pauses every page, so no loader is left running when the
        // panel is hidden.
        if (chartSections == null) {
            return;
        }
        for (int i = 0; i < chartSections.length; i++) {
            ChartSection chartSection = chartSections[i];
            if (chartSection != null) {
                chartSection.pauseChart();
            }
        }
    }

    /**
     * Resume realtime updates for the currently selected chart.
     */
    public void resumeCurrent() {
        // Only the selected page is resumed; other pages stay paused until onPageSelected resumes
        // them.
        int selectedTab = getSelectedTabIndex();
        if (chartSections == null || chartSections.length <= selectedTab) {
            return;
        }
        ChartSection chartSection = chartSections[selectedTab];
        if (chartSection == null) {
            return;
        }
        chartSection.resumeChart();
    }

    /**
     * Returns true if this panel is currently selected.
     */
    public boolean isCurrentMarketSelected() {
        // && binds tighter than ||, so this reads (index 0 and southbound) or (index 1 and
        // northbound). For example, intervalTabIndex 1 on a southbound panel gives false.
        return SouthboundUtils.intervalTabIndex == 0 && "southbound".equals(marketType) || SouthboundUtils.intervalTabIndex == 1 && "northbound".equals(marketType);
    }

    /**
     * Interior class who represents a single chart page.
     */
    class ChartSection {
        // UI / Root container for the page.
        private View rootView;
        /**
         * rtRenderer draws the "I5" interval. netFlowRenderer is created only for southbound type
         * 0, and turnoverRenderer for every other page; whichever one a page does not use stays
         * null.
         */
        private SouthboundChart rtRenderer;
        private NetFlowChartDrawable netFlowRenderer;
        private SouthboundFlowChart turnoverRenderer;

        /**
         * Chart type (0 net flow, 1 turnover) copied from chartTypes. It picks the renderer, the
         * legend set and the static interval field.
         */
        int pageIndex;

        /**
         * Each page has its own loader built for the panel's market; resumeChart starts it with
         * the current interval and renderer.
         */
        private IndexChartLoader chartController;

        // views
        private View rtLegend; // Realtime legend container;
        private View netFlowLegend; // Daily/Weekly/Monthly net flow legend container
        private View turnoverLegend; // Daily/Weekly/Monthly turnover legend container
        /**
         * The interval tabs container; createIntervalTabs fills it with one TextView per key.
         */
        LinearLayout intervalLayout; // Interval tabs container.
        private TextView[] intervalTabs; // Interval tab labels.

        /**
         * The realtime chart view, stacked in the page with dwmChartView; showInterval makes
         * exactly one of the two visible.
         */
        View rtChartView;

        View dwmChartView;

        /**
         * Parallel to intervalTabs. The static interval indices point into this array: 0 to 3 for
         * southbound, where "I5" comes first, and 0 to 2 for northbound, which has no realtime
         * key.
         */
        private String[] intervalKeys;
        // Theme colors.
        private Drawable trendSelectedBackground;
        /**
         * The theme drawables and colors below are filled by loadStyleColors, which must run
         * before any renderer or legend is built.
         */
        private Drawable trendUnselectedBackground;
        private int parentStrokeSelectedColor;
        private int parentFillSelectedColor;
        private int parentStrokeUnselectedColor;
        private int parentFillUnselectedColor;
        private Drawable nominalLegendDrawable;
        private int hideTextColor;
        private int showTextColor;
        private int selectedStrokeColor;
        private int unselectedStrokeColor;
        private int selectedFillColor;
        private int unselectedFillColor;
        /**
         * Series colors: total for the first realtime series, and sh and sz for the two bar
         * series, shared by renderers and legend squares.
         */
        private int totalColor;
        private int shBarColor;
        private int szBarColor;

        public ChartSection(View pagerView, int pageIndex) {
            rootView = pagerView;
            this.pageIndex = pageIndex;
            // The steps must run in this order: colors, then views and renderers, then legends,
            // then the saved interval on the last line.
            chartController = new IndexChartLoader(marketType);
            loadStyleColors();
            if (rootView != null) {
                intervalLayout = rootView.findViewById(ViewIds.chart_interval_ly);
                rtChartView = rootView.findViewById(ViewIds.chart_view_rt);
                AppJumpUtil.setViewSize(rtChartView, ViewGroup.LayoutParams.MATCH_PARENT, chartDefaultHeight);
                dwmChartView = rootView.findViewById(ViewIds.chart_view_dwm);

                AppJumpUtil.setViewSize(dwmChartView, ViewGroup.LayoutParams.MATCH_PARENT, chartDefaultHeight);
                // The realtime renderer gets three series colors and is installed as the view's
                // background drawable.
                rtRenderer = new SouthboundChart(rtChartView, null, new int[]{totalColor, shBarColor, szBarColor});

                AppJumpUtil.setBackgroundSafe(rtChartView, rtRenderer);

                ViewGroup intervalTabLayout = rootView.findViewById(ViewIds.chart_interval_ly);
                createIntervalTabs(intervalTabLayout);
                rtLegend = rootView.findViewById(ViewIds.legend_rt_ly);
                netFlowLegend = rootView.findViewById(ViewIds.legend_dwm_netflow_ly);
                turnoverLegend = rootView.findViewById(ViewIds.legend_dwm_turnover_ly);
                if ("southbound".equals(marketType)) {
                    // Page 0 uses the net flow states and page 1 the turnover states. The same
                    // array goes to rtRenderer below, so legend clicks and the chart read one
                    // shared set of flags.
                    setupLegends(rootView, pageIndex == 0 ? netFlowLegendStates : turnoverLegendStates);
                    setupTurnoverLegends(turnoverLegend, turnoverLegendStates);
                    if (pageIndex == 0) {
                        // Net flow pages get NetFlowChartDrawable and turnover pages get
                        // SouthboundFlowChart with the two bar colors; showInterval later
                        // reinstalls whichever one matches as the background.
                        netFlowRenderer = new NetFlowChartDrawable(0, dwmChartView, true);
                        AppJumpUtil.setBackgroundSafe(dwmChartView, netFlowRenderer);
                    } else {

                        turnoverRenderer = new SouthboundFlowChart(marketType, 0, dwmChartView, new int[]{shBarColor, szBarColor});
                        AppJumpUtil.setBackgroundSafe(dwmChartView, turnoverRenderer);
                    }

                    // Southbound pages start on the realtime chart.
                    if (pageIndex == 0) {
                        // Both southbound pages start on the realtime view with only the realtime
                        // legend shown; the showInterval call at the end then switches to the
                        // saved interval.
                        rtRenderer.setSeriesVisible(netFlowLegendStates);
                        rtLegend.setVisibility(View.VISIBLE);
                        netFlowLegend.setVisibility(View.GONE);
                        turnoverLegend.setVisibility(View.GONE);
                    } else {
                        rtRenderer.setSeriesVisible(turnoverLegendStates);
                        rtLegend.setVisibility(View.VISIBLE);
                        netFlowLegend.setVisibility(View.GONE);
                        turnoverLegend.setVisibility(View.GONE);
                    }
                    rtChartView.setVisibility(View.VISIBLE);
                    dwmChartView.setVisibility(View.GONE);

                } else {
                    // Northbound has no realtime interval, so only the daily/weekly/monthly view
                    // with the turnover renderer and turnover legend is shown.
                    setupTurnoverLegends(turnoverLegend, sideLegendStates);
                    turnoverRenderer = new SouthboundFlowChart(marketType, 0, dwmChartView, new int[]{shBarColor, szBarColor});
                    AppJumpUtil.setBackgroundSafe(dwmChartView, turnoverRenderer);

                    rtLegend.setVisibility(View.GONE);

                    netFlowLegend.setVisibility(View.GONE);
                    turnoverLegend.setVisibility(View.VISIBLE);
                    rtChartView.setVisibility(View.GONE);
                    dwmChartView.setVisibility(View.VISIBLE);
                }

            }

            // Restores the interval saved in the static fields: it highlights the tab and picks
            // the chart and legend visibility.
            showInterval(getSelectedInterval());
        }


        /**
         * Updates the highlighted interval tab.
         */
        private void updateIntervalTabs(int selectedIndex) {
            // intervalTabs is null when createIntervalTabs found no container.
            if (intervalTabs == null) {
                return;
            }
            for (int i = 0; i < intervalTabs.length; i++) {
                if (i == selectedIndex) {
                    // Builds a new rounded drawable for every tab on each call, using a corner
                    // radius of 15 scaled by createStrokeDrawable.
                    intervalTabs[i].setBackground(createStrokeDrawable(selectedStrokeColor, selectedFillColor, 15));
                    intervalTabs[i].setTextColor(selectedTextColor);
                } else {
                    intervalTabs[i].setBackground(createStrokeDrawable(unselectedStrokeColor, unselectedFillColor, 15));
                    intervalTabs[i].setTextColor(unselectedTextColor);
                }
            }
        }

        /**
         * Updates the selected legend item on/off state.
         */
        private void updateLegendItem(boolean selected, View indicatorView, View legendRow, TransTextView labelView) {
            // A hidden series keeps its row, but the row is dimmed: the indicator drops to 0.4
            // alpha and the label and frame switch to the hide colors.
            if (selected) {
                indicatorView.setAlpha(1f);
                labelView.setTextColor(showTextColor);
                AppJumpUtil.setBackgroundSafe(legendRow, createStrokeDrawable(parentStrokeSelectedColor, parentFillSelectedColor, 10));
            } else {
                indicatorView.setAlpha(0.4f);
                labelView.setTextColor(hideTextColor);
                AppJumpUtil.setBackgroundSafe(legendRow, createStrokeDrawable(parentStrokeUnselectedColor, parentFillUnselectedColor, 10));
            }
        }

        /**
         * Returns the currently selected interval index for this page/market.
         */
        private int getSelectedInterval() {
            // Northbound keeps one interval for its single page, while southbound keeps a separate
            // interval per chart type.
            if ("northbound".equals(marketType)) {
                return northboundTabIndex;
            }
            return pageIndex == 0 ? netFlowTabIndex : turnoverTabIndex;
        }

        /**
         * Builds interval tabs (RT/daily/weekly/monthly) dynamically.
         */
        private void createIntervalTabs(ViewGroup container) {
            int[] intervalLabels;
            if ("southbound".equals(marketType)) {
                // Each key lines up with the label at the same index.
                intervalKeys = new String[]{"I5", "I103", "I104", "I105"};
                intervalLabels = new int[]{StringRes2.com_talrotia_southbound_chart_rt, StringRes2.com_talrotia_southbound_chart_daily, StringRes2.com_talrotia_southbound_chart_week, StringRes2.com_talrotia_southbound_chart_month};
            } else {
                intervalKeys = new String[]{"I103", "I104", "I105"};
                intervalLabels = new int[]{StringRes2.com_talrotia_southbound_chart_daily, StringRes2.com_talrotia_southbound_chart_week, StringRes2.com_talrotia_southbound_chart_month};
            }
            // intervalKeys is always set just above, so only a missing container ends this early,
            // leaving intervalTabs null.
            if (intervalKeys == null || container == null) {
                return;
            }
            intervalTabs = new TextView[intervalKeys.length];
            for (int i = 0; i < intervalKeys.length; i++) {
                final int intervalIndex = i;
                TextView tab = new TextView(AppJumpUtil.appContext);
                tab.setText(AppJumpUtil.getResString(intervalLabels[i]));
                tab.setGravity(Gravity.CENTER);
                // Text and sizes use AppJumpUtil.getScaleFactor times density. With scale 1 and
                // density 2, the minimum width is 90 px, vertical padding is 10 px and horizontal
                // padding is 20 px.
                AppJumpUtil.setScaledTextSize(tab, 14);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 3, 10, 3);
                container.addView(tab, params);
                tab.setMinWidth((int) (45f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density));
                int v = (int) (5f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
                int padding = (int) (10f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
                tab.setPadding(padding, v, padding, v);

                intervalTabs[i] = tab;
                // intervalIndex is a per-iteration copy, so each tab reports its own position.
                tab.setOnClickListener(v1 -> onIntervalSelected(intervalIndex, v1));
            }
        }

        /**
         * Loads theme colors and drawables for legends and interval tabs.
         */
        private void loadStyleColors() {
            // The index passed to each getDrawable or getColor call must match the attribute's
            // position in this array; reordering one without the other swaps colors.
            TypedArray typedArray = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_trend_chart_nominal_leged_selected_bg, AttrRes.com_talrotia_trend_chart_nominal_leged_unselected_bg, AttrRes.com_talrotia_soutbound_total, AttrRes.com_talrotia_soutbound_turnover_sh_bar_data, AttrRes.com_talrotia_soutbound_turnover_sz_bar_data, AttrRes.com_talrotia_southbound_chart_nominal_leged, AttrRes.com_talrotia_trend_chart_hide_txt_color, AttrRes.com_talrotia_trend_chart_show_txt_color, AttrRes.com_talrotia_southbound_lenend_parent_stroke_selected_color, AttrRes.com_talrotia_southbound_lenend_parent_inside_selected_color, AttrRes.com_talrotia_southbound_lenend_parent_stroke_unselected_color, AttrRes.com_talrotia_southbound_lenend_parent_inside_unselected_color});
            trendSelectedBackground = typedArray.getDrawable(0);
            trendUnselectedBackground = typedArray.getDrawable(1);
            totalColor = typedArray.getColor(2, 0);
            shBarColor = typedArray.getColor(3, 0);
            szBarColor = typedArray.getColor(4, 0);
            nominalLegendDrawable = typedArray.getDrawable(5);
            hideTextColor = typedArray.getColor(6, 0);
            showTextColor = typedArray.getColor(7, 0);
            parentStrokeSelectedColor = typedArray.getColor(8, 0);
            parentFillSelectedColor = typedArray.getColor(9, 0);
            parentStrokeUnselectedColor = typedArray.getColor(10, 0);
            parentFillUnselectedColor = typedArray.getColor(11, 0);
            typedArray.recycle();
            // The tab colors do not come from the theme; AppJumpUtil.isConnected selects one of
            // two fixed palettes.
            if (!AppJumpUtil.isConnected) {
                selectedStrokeColor = Color.rgb(35, 85, 121);
                selectedFillColor = Color.rgb(35, 85, 121);
                unselectedStrokeColor = Color.rgb(220, 220, 220);
                unselectedFillColor = Color.rgb(255, 255, 255);
            } else {
                selectedStrokeColor = Color.rgb(0, 153, 207);
                selectedFillColor = Color.rgb(0, 153, 207);
                unselectedStrokeColor = Color.rgb(60, 74, 91);
                unselectedFillColor = Color.rgb(60, 74, 91);
            }
        }

        /**
         * Builds legend click handlers and toggles series visibility.
         */
        private void setupLegends(View rootView, boolean[] legendStates) {
            if (rootView == null || legendStates == null) {
                return;
            }

            // There are four legend rows. Rows 0 to 2 get rounded squares in the total, sh and sz
            // colors, and row 3 uses the nominal legend drawable.
            final int[] positions = new int[]{ViewIds.legend_ly0, ViewIds.legend_ly1, ViewIds.legend_ly2, ViewIds.legend_ly3};

            final View[] indicatorViews = new View[4];
            final TransTextView[] labelViews = new TransTextView[4];
            final View[] legendRows = new View[4];

            int[] legendColorArr = new int[]{totalColor, shBarColor, szBarColor};
            final String[] legendTexts;
            legendTexts = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_southbound_chart_southbound_remark), AppJumpUtil.getResString(StringRes2.com_talrotia_southbound_chart_hk_sh_remark), AppJumpUtil.getResString(StringRes2.com_talrotia_southbound_chart_hk_sz_remark), AppJumpUtil.getResString(StringRes2.com_talrotia_southbound_chart_hsi_remark)};

            for (int i = 0; i < positions.length; i++) {
                View legendItemLy = rootView.findViewById(positions[i]);
                legendItemLy.setPadding(0, 8, 8, 8);
                legendRows[i] = legendItemLy;
                // The tag carries the row index that the click handler uses to index legendStates
                // and the view arrays.
                legendItemLy.setTag(i);
                legendItemLy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int seriesIndex = (int) v.getTag();
                        // A visible series is hidden only if another entry is on, and the loop
                        // skips the last entry. For states {true,false,false,true}, clicking row 0
                        // checks only rows 1 and 2, finds both off and returns, so row 0 stays on
                        // even though row 3 is on.
                        if (legendStates[seriesIndex]) {
                            boolean onlyVisible = true;
                            for (int i = 0; i < legendStates.length - 1; i++) {
                                if (i != seriesIndex && legendStates[i]) {
                                    onlyVisible = false;
                                    break;
                                }
                            }
                            if (onlyVisible) {
                                return;
                            }
                            legendStates[seriesIndex] = false;
                            updateLegendItem(false, indicatorViews[seriesIndex], legendRows[seriesIndex], labelViews[seriesIndex]);
                        } else {
                            legendStates[seriesIndex] = true;
                            updateLegendItem(true, indicatorViews[seriesIndex], legendRows[seriesIndex], labelViews[seriesIndex]);
                        }
                        // The whole array is pushed to the realtime renderer after each toggle.
                        if (rtRenderer != null) {
                            rtRenderer.setSeriesVisible(legendStates);
                        }
                    }

                });
                indicatorViews[i] = legendItemLy.findViewById(ViewIds.legend);
                if (i == 3) {
                    AppJumpUtil.setViewSize(indicatorViews[i], 11, 11);
                    AppJumpUtil.setBackgroundSafe(indicatorViews[i], nominalLegendDrawable);
                } else {
                    GradientDrawable shape = new GradientDrawable();
                    shape.setCornerRadius(3);
                    shape.setColor(legendColorArr[i]);
                    indicatorViews[i].setBackground(shape);
                }
                labelViews[i] = legendItemLy.findViewById(ViewIds.legend_txt);
                labelViews[i].setText(legendTexts[i]);
                // Each row's initial look comes from the stored state, so rows hidden earlier
                // appear dimmed.
                updateLegendItem(legendStates[i], indicatorViews[i], legendRows[i], labelViews[i]);
            }
            // Southbound also sizes the buy/sell legend and shows the nominal legend.
            if ("southbound".equals(marketType)) {
                // Sizes the buy/sell indicator and shows a separate nominal row with the same
                // drawable and label as row 3.
                AppJumpUtil.setViewSize(rootView.findViewById(ViewIds.daily_buy_sell_legend), 14, 14);
                View nominalLegend = rootView.findViewById(ViewIds.daily_nominal_legend);
                nominalLegend.setVisibility(View.VISIBLE);
                View nominalIndicator = nominalLegend.findViewById(ViewIds.legend);
                TransTextView nominalLabel = nominalLegend.findViewById(ViewIds.legend_txt);
                AppJumpUtil.setViewSize(nominalIndicator, 14, 14);
                AppJumpUtil.setBackgroundSafe(nominalIndicator, nominalLegendDrawable);
                nominalLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_southbound_chart_hsi_remark));
            }
        }

        /**
         * Sets up turnover legends for net flow and turnover pages.
         */
        private void setupTurnoverLegends(View rootView, boolean[] legendStates) {

            if (rootView == null || legendStates == null) {
                return;
            }

            // Builds three rows with no click handlers. Rows 0 and 1 get the sh and sz colors, row
            // 2 the nominal drawable and is shown only for southbound, and every label uses the
            // show color.
            int[] positions = new int[]{ViewIds.legend_ly0, ViewIds.legend_ly1, ViewIds.legend_ly2};
            View[] indicatorViews = new View[3];
            TransTextView[] labelViews = new TransTextView[3];
            View[] legendRows = new View[3];

            int[] legendColorArr = new int[]{shBarColor, szBarColor};
            String[] legendTexts;
            // Southbound and northbound rows differ only in their labels.
            if ("southbound".equals(marketType)) {
                legendTexts = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_southbound_chart_hk_sh_remark), AppJumpUtil.getResString(StringRes2.com_talrotia_southbound_chart_hk_sz_remark), AppJumpUtil.getResString(StringRes2.com_talrotia_southbound_chart_hsi_remark)};
            } else {
                legendTexts = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_southbound_chart_sh_hk_remark), AppJumpUtil.getResString(StringRes2.com_talrotia_southbound_chart_sz_hk_remark), AppJumpUtil.getResString(StringRes2.com_talrotia_southbound_chart_hsi_remark)};
            }
            for (int i = 0; i < positions.length; i++) {
                View legendItemLy = rootView.findViewById(positions[i]);
                legendRows[i] = legendItemLy;
                legendItemLy.setTag(i);
                indicatorViews[i] = legendItemLy.findViewById(ViewIds.legend);
                if (i == 2) {
                    AppJumpUtil.setViewSize(indicatorViews[i], 11, 11);
                    AppJumpUtil.setBackgroundSafe(indicatorViews[i], nominalLegendDrawable);
                    legendRows[i].setVisibility("southbound".equals(marketType) ? View.VISIBLE : View.GONE);
                } else {
                    GradientDrawable shape = new GradientDrawable();
                    shape.setCornerRadius(3);
                    shape.setColor(legendColorArr[i]);
                    indicatorViews[i].setBackground(shape);
                }
                labelViews[i] = legendItemLy.findViewById(ViewIds.legend_txt);
                labelViews[i].setText(legendTexts[i]);
                labelViews[i].setTextColor(showTextColor);
            }
        }

        /**
         * Handles interval tab click and refreshes chart.
         */
        private void onIntervalSelected(int intervalIndex, View view) {
            // Skip if selection does not change
            if (getSelectedInterval() == intervalIndex) {
                return;
            }

            // showInterval stores the new index first, so trackInterval logs the new range and
            // resumeChart starts the loader on the new key. For example, southbound page 1 picking
            // index 2 off the dashboard logs
            // "SHSZHKConnect_HKConnect_ClickTurnoverChart_ClickRange_Weekly".
            showInterval(intervalIndex);
            trackInterval();
            pauseChart();
            resumeChart();
        }

        /**
         * Shows the selected interval content and UI state.
         */
        private void showInterval(int intervalIndex) {
            // Cache the selected interval for this page
            storeSelectedIndex(intervalIndex);
            // Update tab highlight
            updateIntervalTabs(intervalIndex);
            // "I5" shows the realtime chart and legend. Any other key shows the
            // daily/weekly/monthly view with the legend and renderer of this page's chart type, so
            // northbound, being type 1, always uses turnover.
            if ("I5".equals(intervalKeys[intervalIndex])) {
                rtChartView.setVisibility(View.VISIBLE);
                dwmChartView.setVisibility(View.GONE);
                rtLegend.setVisibility(View.VISIBLE);
                rtLegend.setVisibility(View.VISIBLE);
                netFlowLegend.setVisibility(View.GONE);
                turnoverLegend.setVisibility(View.GONE);

            } else {
                rtChartView.setVisibility(View.GONE);
                dwmChartView.setVisibility(View.VISIBLE);

                rtLegend.setVisibility(View.GONE);
                rtLegend.setVisibility(View.GONE);
                // Legend visibility depends on page (net flow vs turnover)
                if (pageIndex == 0) {
                    netFlowLegend.setVisibility(View.VISIBLE);
                    turnoverLegend.setVisibility(View.GONE);
                    // Reinstalls the renderer as the background each time, keeping the view's
                    // drawable matched to the page's type.
                    AppJumpUtil.setBackgroundSafe(dwmChartView, netFlowRenderer);
                } else {
                    netFlowLegend.setVisibility(View.GONE);
                    turnoverLegend.setVisibility(View.VISIBLE);
                    AppJumpUtil.setBackgroundSafe(dwmChartView, turnoverRenderer);
                }
            }
        }

        /**
         * Tracks click event for current interval.
         */
        private void trackInterval() {
            // The suffix uses the selected pager page from getSelectedTabIndex, and the range uses
            // this page's stored interval key.
            AppJumpUtil.logEvent("Click", buildDashboardPrefix() + buildTrackingSuffix(getSelectedTabIndex()) + toRangeSuffix(intervalKeys[getSelectedInterval()]));
        }

        /**
         * Stores selected interval for this page (market + page).
         */
        private void storeSelectedIndex(int intervalIndex) {
            // This writes the same static field that getSelectedInterval reads, so the two must
            // stay in step.
            if ("northbound".equals(marketType)) {
                northboundTabIndex = intervalIndex;
            } else {
                if (pageIndex == 0) {
                    netFlowTabIndex = intervalIndex;
                } else {
                    turnoverTabIndex = intervalIndex;
                }
            }
        }

        /**
         * Pause realtime updates for this page.
         */
        public void pauseChart() {
            if (chartController != null) {
                chartController.resumeUpdates();
            }
        }

        /**
         * Resume realtime updates for this page.
         */
        public void resumeChart() {
            if (chartController != null) {
                // Picks the renderer and view from the stored key: rtRenderer and rtChartView for
                // "I5", and otherwise the type's renderer with dwmChartView.
                String interval = intervalKeys[getSelectedInterval()];
                if ("I5".equals(interval)) {
                    chartController.start(interval, pageIndex, rtRenderer, rtChartView);
                } else {
                    if (pageIndex == 0) {
                        chartController.start(interval, pageIndex, netFlowRenderer, dwmChartView);
                    } else {
                        chartController.start(interval, pageIndex, turnoverRenderer, dwmChartView);
                    }
                }
            }
        }
    }

    /**
     * Creates a stroke + fill drawable with given radius (dp).
     */
    private GradientDrawable createStrokeDrawable(int strokeColor, int fillColor, int cornerDp) {
        // The corner radius is scaled like the tab sizes. For example, 15 with scale 1 and density
        // 3 gives 45 px. The stroke width of 1 is in raw pixels.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(cornerDp * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        drawable.setColor(fillColor);
        drawable.setStroke(1, strokeColor);
        return drawable;
    }

}
