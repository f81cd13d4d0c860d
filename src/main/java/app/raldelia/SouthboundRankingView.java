/*
 * Builds a three-page ranking panel for capital flow, stock holdings and industry holdings inside
 * a host view, fetches each page's data as newline-separated CSV text, and shows it in list
 * adapters. The constructor inflates the frame, wires the tab strip, view pager and circle
 * indicator, and binds each page's list views and adapters. A display-stage check then decides
 * whether the ranking area, its list or a grey-out message is visible. Each load method parses at
 * most ten lines into maps in a page-specific list and posts a message id; handleMessage then
 * toggles the empty layouts, fills the adapters and refreshes the update-time text. The selected
 * page and period live in static fields of SouthboundUtils, and release() drops pending messages
 * and the popup when the host goes away.
 */
package app.raldelia;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.broker.BrokerStockFlowLayout;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;
import com.talrotia.library.market.quote.QuoteViewPager;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.velbenix.VelbenixUiHelper;
import app.broker.BrokerUtils;
import app.broker.FlowLabelAdapter;
import app.pager.CircleIndicator2;
import app.pager.PageSelectListener;
import app.pager.ViewListPagerAdapter;
import app.res.ArrayIds;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SouthboundRankingView {
    /**
     * The three message ids are private final ints with constant initializers, so Java treats them
     * as constant variables and accepts them as case labels in handleMessage. A posted Runnable
     * arrives with what equal to 0, which matches none of them.
     */
    private final int capitalFlowMsg = 10003;
    private final int stockHoldingsMsg = 10004;
    private final int industryMsg = 10005;
    private LayoutInflater inflater;
    private View capitalFlowView;
    private View stockHoldingsView;
    private View industryHoldingsView;
    private HKConnectFragment fragment;

    private LinearLayout cfTitleLayout;
    private LinearLayout capitalEmptyLayout;
    private LinearLayout stockEmptyLayout;
    private LinearLayout industryEmptyLayout;
    private LinearLayout flowLayout;
    private FrameLayout listLayout;
    private LinearLayout circleLayout;


    private TabPagerStrip tabStrip;
    private QuoteViewPager viewPager;
    /**
     * Holds the three page roots in pager order: capital flow at 0, stock holdings at 1 and
     * industry holdings at 2. SouthboundUtils.sortIndex and selectTab use the same numbering.
     */
    private List pageViews = new ArrayList();
    private CircleIndicator2 pageChangeListener;

    private TextView capitalFlowRemark;
    private TextView stockHoldingsRemark;
    private TextView industryRemark;

    private ImageView infoImage;
    private TransTextView updateTimeView;
    private PopupWindow infoPopup;

    private BrokerStockFlowLayout tagLayout;
    /**
     * Each list is cleared and refilled only by its own successful response, so after a failed
     * request it keeps whatever the last successful load put there.
     */
    private ArrayList capitalFlowList = new ArrayList();
    private ArrayList stockHoldingsList = new ArrayList();
    private ArrayList industryList = new ArrayList();
    /**
     * Absolute capital-flow amounts in parse order, passed to updateMaxValue. They are not
     * re-sorted when capitalFlowList is sorted.
     */
    private List capitalFlowValues = new ArrayList();
    private CapitalFlowAdapter capitalFlowAdapter;
    private HoldingsAdapter stockHoldingsAdapter;
    private HoldingsAdapter industryAdapter;

    protected MyListView capitalFlowListView;
    protected MyListView stockHoldingsListView;
    protected MyListView industryListView;
    private FlowLabelAdapter tagAdapter;
    /**
     * The latest date string seen for each page. It starts empty, so the first non-blank date
     * always compares greater. It is never reset, so across loads it keeps the greatest value by
     * plain string comparison.
     */
    private String capitalFlowDate = "";
    private String stockHoldingsDate = "";
    private String industryDate = "";
    private String remarkTime = AppJumpUtil.getResString(StringRes2.com_talrotia_broker_velbenix_remark_time);

    /**
     * Bound to the looper of the thread that builds this view, so handleMessage and the posted
     * pager update run there rather than on the network callback thread. super.dispatchMessage
     * runs any posted Runnable first, then every message also reaches the outer handleMessage.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            SouthboundRankingView.this.handleMessage(msg);
        }
    };

    /**
     * Set in setupTabs when a nonzero page was stored. It makes the next page-selected callback
     * skip loading and logging, and every callback clears it again.
     */
    private boolean tabChanging = false;

    /**
     * Setup happens entirely in the constructor. A null inflater or host view leaves every field
     * unset, and handleMessage then returns early for lack of adapters.
     */
    public SouthboundRankingView(LayoutInflater inflater, View view, HKConnectFragment fragment) {
        this.inflater = inflater;
        this.fragment = fragment;
        setupView(view);
    }

    /**
     * Looks up views inside the capital-flow page root only. The shared ids (remark, empty_lv,
     * nodata) resolve to this page's own copies even though the other two pages use the same ids.
     */
    private void setupCapitalFlow(View view) {
        try {
            capitalFlowRemark = ((TextView) view.findViewById(ViewIds.remark));
            capitalFlowRemark.setVisibility(View.GONE);


            flowLayout = (LinearLayout) view.findViewById(ViewIds.flowLayout);
            listLayout = (FrameLayout) view.findViewById(ViewIds.list_layout);
            tagLayout = (BrokerStockFlowLayout) view.findViewById(ViewIds.taglayout);
            capitalFlowListView = (MyListView) view.findViewById(ViewIds.cfListView);
            capitalEmptyLayout = (LinearLayout) view.findViewById(ViewIds.empty_lv);
            cfTitleLayout = (LinearLayout) view.findViewById(ViewIds.cfTitle);
            TransTextView nodataView = (TransTextView) view.findViewById(ViewIds.nodata);
            nodataView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_nodata));

            capitalFlowAdapter = new CapitalFlowAdapter();
            capitalFlowListView.setAdapter(capitalFlowAdapter);

            tagAdapter = new FlowLabelAdapter(AppJumpUtil.currentActivity, VelbenixUiHelper.getPeriodLabels());
            // Restores the period chosen in an earlier instance from the static field before the
            // adapter draws the tags.
            tagLayout.setSelecPos(SouthboundUtils.lastSelectedIndex);
            tagLayout.setAdapter(tagAdapter);
            tagLayout.setTagClickListener(new BrokerStockFlowLayout.TagClickListener() {
                @Override
                public void onSelectionChanged(int pos, int fromPos) {
                    // Ignores -1 and taps on the period already selected. A real change is stored
                    // statically, so later refresh() and selectTab calls reuse it, and then data
                    // for that period is fetched and the click is logged.
                    if (pos != -1 && SouthboundUtils.lastSelectedIndex != pos) {
                        SouthboundUtils.lastSelectedIndex = pos;
                        MainHelper.delayRequestFullAd("RaldeLia");
                        loadCapitalFlow(pos);
                        logRangeClick(pos);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same lookup pattern as the capital-flow page, scoped to the industry page root. The header
     * is added before setAdapter, so it sits above the rows.
     */
    private void setupIndustryHoldings(View view) {
        try {
            industryRemark = ((TextView) view.findViewById(ViewIds.remark));
            industryRemark.setVisibility(View.GONE);
            industryListView = (MyListView) view.findViewById(ViewIds.industryListView);
            industryEmptyLayout = (LinearLayout) view.findViewById(ViewIds.empty_lv);
            View headerView = inflater.inflate(LayoutRes.com_talrotia_dashboard_raldelia_ranking_industry_holdings_headtitle, null);
            industryListView.addHeaderView(headerView);
            industryAdapter = new HoldingsAdapter();
            industryListView.setAdapter(industryAdapter);
            industryListView.setFocusable(false);
            TransTextView nodataView = (TransTextView) view.findViewById(ViewIds.nodata);
            nodataView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_nodata));
        } catch (Exception e) {
        }
    }

    /**
     * Inflates the three pages, binds them to the pager and tab strip, and then runs the per-page
     * setup. The per-page setup must come after inflation because it looks up views inside those
     * roots.
     */
    private void setupTabs(View view) {
        if (view == null) {
            return;
        }

        try {
            if (inflater != null && pageViews != null) {
                // A stored page other than the first means the pager will be moved to it. The flag
                // makes that first selection callback skip the fetch and the click log.
                if (SouthboundUtils.sortIndex != 0) {
                    tabChanging = true;
                }

                capitalFlowView = inflater.inflate(LayoutRes.com_talrotia_dashboard_raldelia_ranking_capital_flow_revamp, null);
                stockHoldingsView = inflater.inflate(LayoutRes.com_talrotia_dashboard_raldelia_ranking_stock_holdings_revamp, null);
                industryHoldingsView = inflater.inflate(LayoutRes.com_talrotia_dashboard_raldelia_ranking_industry_holdings_revamp, null);
                // The list is cleared first, so it holds exactly three roots in pager order.
                pageViews.clear();
                pageViews.add(capitalFlowView);
                pageViews.add(stockHoldingsView);
                pageViews.add(industryHoldingsView);

                updateTimeView = (TransTextView) view.findViewById(ViewIds.holdings_velbenix_time);
                infoImage = (ImageView) view.findViewById(ViewIds.holdings_info_Img);
                infoImage.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View btn) {
                                // The helper gets the current popup and returns the one to keep.
                                // Storing the result lets release() dismiss whichever popup is
                                // showing.
                                infoPopup = SouthboundUtils.updatePopupRankingReminder(view, infoPopup);
                            }
                        }
                );

                tabStrip = (TabPagerStrip) view.findViewById(ViewIds.ranking_tabstrip);
                viewPager = (QuoteViewPager) view.findViewById(ViewIds.ranking_viewpager);

                //circles
                circleLayout = (LinearLayout) view.findViewById(ViewIds.ranking_circle);
                AppJumpUtil.setViewSize(circleLayout, ViewGroup.LayoutParams.MATCH_PARENT, 20);
                // The 3 is the page count and matches the three entries in pageViews.
                pageChangeListener = new CircleIndicator2(3, new PageSelectListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // The position is stored statically before the tab strip is synced, so
                        // updateTimeText and later instances see the new page.
                        SouthboundUtils.sortIndex = position;
                        tabStrip.setCurrentItem(SouthboundUtils.sortIndex);
                        // On a user-driven change the page's data is reloaded. The event name gets
                        // a dashboard prefix when the current fragment is DashBoardMianFM, and
                        // positions above 1 log the industry event.
                        if (!tabChanging) {
                            selectTab(SouthboundUtils.sortIndex);
                            BaseFragment fragment = AppJumpUtil.currentFragment;
                            if (fragment != null) {
                                if (fragment instanceof DashBoardMianFM) {
                                    if (position == 0) {
                                        AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_HKConnect_ClickCapflow");
                                    } else if (position == 1) {
                                        AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_HKConnect_ClickStockHoldings");
                                    } else {
                                        AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_HKConnect_ClickIndustryHoldings");
                                    }
                                } else {
                                    if (position == 0) {
                                        AppJumpUtil.logEvent("Click", "SHSZHKConnect_HKConnect_ClickCapflow");
                                    } else if (position == 1) {
                                        AppJumpUtil.logEvent("Click", "SHSZHKConnect_HKConnect_ClickStockHoldings");
                                    } else {
                                        AppJumpUtil.logEvent("Click", "SHSZHKConnect_HKConnect_ClickIndustryHoldings");
                                    }
                                }
                            }
                        }
                        tabChanging = false;
                        if (handler != null) {
                            // The page change is posted instead of called directly, so it runs
                            // after the current pager callback has returned.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    viewPager.setCurrentPage(SouthboundUtils.sortIndex);
                                }
                            });
                        }
                        MainHelper.delayRequestFullAd("RaldeLia");
                    }

                }, circleLayout, null);

                // The child views, change listener and adapter are set before the tab strip is
                // bound, so setTitles sees a pager that already has its three pages.
                viewPager.setChildViews(pageViews);
                viewPager.addOnPageChangeListener(pageChangeListener);
                ViewListPagerAdapter viewAdapter = new ViewListPagerAdapter(pageViews);
                viewPager.setAdapter(viewAdapter);

                tabStrip.setTitles(viewPager, AppJumpUtil.getStringArray(ArrayIds.com_talrotia_dashboard_raldelia_southbound_ranking_array));
                tabStrip.setCurrentItem(SouthboundUtils.sortIndex);

                setupCapitalFlow(capitalFlowView);
                setupStockHoldings(stockHoldingsView);
                setupIndustryHoldings(industryHoldingsView);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The header is inflated separately for this list rather than shared with the industry list.
     * That keeps each header view under a single parent.
     */
    private void setupStockHoldings(View view) {
        try {
            View headerView = inflater.inflate(LayoutRes.com_talrotia_dashboard_raldelia_ranking_industry_holdings_headtitle, null);

            stockHoldingsRemark = ((TextView) view.findViewById(ViewIds.remark));
            stockHoldingsRemark.setVisibility(View.GONE);
            stockHoldingsListView = (MyListView) view.findViewById(ViewIds.sHoldingsListView);
            stockHoldingsListView.addHeaderView(headerView);

            stockEmptyLayout = (LinearLayout) view.findViewById(ViewIds.empty_lv);
            stockHoldingsAdapter = new HoldingsAdapter();
            stockHoldingsListView.setAdapter(stockHoldingsAdapter);
            stockHoldingsListView.setFocusable(false);
            TransTextView nodataView = (TransTextView) view.findViewById(ViewIds.nodata);
            nodataView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_nodata));

        } catch (Exception e) {
        }
    }

    /**
     * The ranking frame must be attached under ll_southbound_ranking before setupTabs, because
     * setupTabs finds its views by searching the host view.
     */
    private void setupView(View view) {
        if (inflater == null || view == null) {
            return;
        }

        // Inflated with no parent, so it takes the layout params of the LinearLayout it is added
        // to below.
        View baseView = inflater.inflate(LayoutRes.com_talrotia_dashboard_raldelia_ranking_struct, null);
        LinearLayout layout = (LinearLayout) view.findViewById(ViewIds.ll_southbound_ranking);
        if (layout != null) {
            layout.removeAllViews();
        }
        if (layout != null) {
            layout.addView(baseView);
        }
        AppJumpUtil.setViewSize(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setupTabs(view);

        // Runs after setup, so visibility is decided from the current display stage no matter what
        // the page setup left visible.
        updateGreyoutMessage(view);

    }

    /**
     * Stage 0 shows the ranking list and hides the message. Stage 1 keeps the section but swaps
     * the list for a titled message, hiding the note line when the note is blank. Stage 2 hides
     * the whole section. Any other stage leaves visibility as the layout set it.
     */
    private void updateGreyoutMessage(View view) {
        try {
            if (VelbenixUiHelper.getDisplayStage() == 0) {
                view.findViewById(ViewIds.greyout_message_layout).setVisibility(View.GONE);
                view.findViewById(ViewIds.holdings_velbenix_list).setVisibility(View.VISIBLE);
                view.findViewById(ViewIds.ll_southbound_ranking).setVisibility(View.VISIBLE);
            } else if (VelbenixUiHelper.getDisplayStage() == 1) {
                view.findViewById(ViewIds.ll_southbound_ranking).setVisibility(View.VISIBLE);
                view.findViewById(ViewIds.holdings_velbenix_list).setVisibility(View.GONE);
                view.findViewById(ViewIds.greyout_message_layout).setVisibility(View.VISIBLE);
                TextView titleView = (TextView) view.findViewById(ViewIds.greyout_message_title);
                TextView contentView = (TextView) view.findViewById(ViewIds.greyout_message_content);
                titleView.setText(VelbenixUiHelper.getGreyoutMessage());
                if (!StringUtil.isBlank(VelbenixUiHelper.getGreyoutNote())) {
                    contentView.setText(VelbenixUiHelper.getGreyoutNote());
                } else {
                    contentView.setVisibility(View.GONE);
                }
                AppJumpUtil.setScaledTextSize(titleView, 18.0f);
                AppJumpUtil.setScaledTextSize(contentView, 15.0f);
            } else if (VelbenixUiHelper.getDisplayStage() == 2) {
                view.findViewById(ViewIds.ll_southbound_ranking).setVisibility(View.GONE);
                view.findViewById(ViewIds.greyout_message_layout).setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Positions 0 to 4 follow the period labels from VelbenixUiHelper. Any other position is not
     * logged.
     */
    private void logRangeClick(int pos) {
        // Uses the same dashboard versus non-dashboard split as the tab-selection logging in
        // setupTabs.
        BaseFragment fragment = AppJumpUtil.currentFragment;
        if (fragment != null) {
            if (fragment instanceof DashBoardMianFM) {
                switch (pos) {
                    case 0:
                        AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_HKConnect_Capflow_ClickRange_1Day");
                        break;
                    case 1:
                        AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_HKConnect_Capflow_ClickRange_5Day");
                        break;
                    case 2:
                        AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_HKConnect_Capflow_ClickRange_1Month");
                        break;
                    case 3:
                        AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_HKConnect_Capflow_ClickRange_3Month");
                        break;
                    case 4:
                        AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_HKConnect_Capflow_ClickRange_6Month");
                        break;
                }
            } else {
                switch (pos) {
                    case 0:
                        AppJumpUtil.logEvent("Click", "SHSZHKConnect_HKConnect_Capflow_ClickRange_1Day");
                        break;
                    case 1:
                        AppJumpUtil.logEvent("Click", "SHSZHKConnect_HKConnect_Capflow_ClickRange_5Day");
                        break;
                    case 2:
                        AppJumpUtil.logEvent("Click", "SHSZHKConnect_HKConnect_Capflow_ClickRange_1Month");
                        break;
                    case 3:
                        AppJumpUtil.logEvent("Click", "SHSZHKConnect_HKConnect_Capflow_ClickRange_3Month");
                        break;
                    case 4:
                        AppJumpUtil.logEvent("Click", "SHSZHKConnect_HKConnect_Capflow_ClickRange_6Month");
                        break;
                }
            }
        }
    }


    /**
     * Shows the date of the page currently selected, not of the page whose data just arrived. For
     * example, with sortIndex 2, a capital-flow result still prints industryDate. Any index other
     * than 0 or 1 falls to the industry date.
     */
    private void updateTimeText() {
        if (updateTimeView == null) {
            return;
        }

        int sortIndex = SouthboundUtils.sortIndex;
        String date;
        if (sortIndex == 0) {
            date = capitalFlowDate;
        } else if (sortIndex == 1) {
            date = stockHoldingsDate;
        } else {
            date = industryDate;
        }

        // English puts the label first, then a colon and the formatted date. Other languages put
        // the date first, then both labels separated by spaces.
        if (SettingHelper.checkLan(SettingHelper.ENG)) {
            updateTimeView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_southbound_ranking_update_tv)
                    + ": " + BrokerUtils.formatDate(date) + " " + AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_southbound_ranking_update_tv2));
        } else {
            updateTimeView.setText(BrokerUtils.formatDate(date) + " " + AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_southbound_ranking_update_tv)
                    + " " + AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_southbound_ranking_update_tv2));
        }

    }

    private void showLoading(boolean show) {
        // The field is declared as HKConnectFragment, so the instanceof test only filters out
        // null.
        if (fragment != null && fragment instanceof HKConnectFragment) {
            fragment.setLoadingVisibility(show);
        }
    }

    /**
     * Sorts the list in place, largest nDayChange first, and returns the same list. A missing or
     * unparsable value counts as 0.0. For example, "-5.0", "3.0" and "0.0" end up ordered 3.0,
     * 0.0, -5.0, so net outflows, stored as negative, sink to the bottom.
     */
    private ArrayList sortByDayChange(ArrayList list) {
        Collections.sort(list, new Comparator<Map>() {
            @Override
            public int compare(Map map1, Map map2) {
                double value1 = 0;
                double value2 = 0;

                try {
                    value1 = StringUtil.parseDoubleWithDefault((String) map1.get("nDayChange"), 0.0);
                    value2 = StringUtil.parseDoubleWithDefault((String) map2.get("nDayChange"), 0.0);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }


                if (value1 > value2) {
                    return -1;
                } else if (value1 < value2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        return list;
    }

    /**
     * Capital flow is reloaded with the stored period. An index outside 0 to 2 loads nothing.
     */
    private void selectTab(int sortIndex) {
        if (sortIndex == 0) {
            loadCapitalFlow(SouthboundUtils.lastSelectedIndex);
        } else if (sortIndex == 1) {
            loadStockHoldings();
        } else if (sortIndex == 2) {
            loadIndustryHoldings();
        }
    }

    /**
     * Turns the loading indicator on; a capital-flow message hides it. The response clears both
     * capital-flow collections and then parses at most ten lines. Any parse exception still falls
     * through to posting the message, so the rows parsed so far are shown.
     */
    private void loadCapitalFlow(int index) {
        showLoading(true);
        String request = SouthboundUtils.buildCapitalFlowUrl(index, "-1");

        RequestCommand.send4StringData(
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            if (capitalFlowList != null) {
                                capitalFlowList.clear();
                            }
                            if (capitalFlowValues != null) {
                                capitalFlowValues.clear();
                            }
                            String[] stringArray = s.split("\\n");
                            int dataSize = 0;
                            for (String line : stringArray) {
                                // dataSize counts every line examined, including lines with too
                                // few fields, so a short line still uses one of the ten slots.
                                if (dataSize > 9) {
                                    break;
                                }

                                String[] values = StringUtil.splitCsv(line);
                                // At least nine fields are needed, because index 8 is read.
                                if (values.length > 8) {
                                    Map map = new HashMap();
                                    map.put("part", values[0]);
                                    map.put("stockCode", values[2]);
                                    // The magnitude is taken from column 3 and the sign from
                                    // column 0. For example, values[0] "1" with values[3] "-12.5"
                                    // stores nDayChange "-12.5", and any other values[0] with the
                                    // same amount stores "12.5". capitalFlowValues gets 12.5
                                    // either way.
                                    double actualValue = Math.abs(StringUtil.parseDoubleWithDefault(values[3], 0.0));
                                    if ("1".equalsIgnoreCase(values[0])) {
                                        map.put("nDayChange", "-" + actualValue);
                                    } else {
                                        map.put("nDayChange", "" + actualValue);
                                    }
                                    map.put("stockNameEng", values[7]);
                                    map.put("stockNameChi", values[8]);

                                    if (capitalFlowList != null) {
                                        capitalFlowList.add(map);
                                    }
                                    if (capitalFlowValues != null) {
                                        capitalFlowValues.add(actualValue);
                                    }
                                    // Keeps the greatest non-blank column-1 value by string
                                    // comparison as the page's update date.
                                    if (!StringUtil.isBlank(values[1]) && values[1].compareTo(capitalFlowDate) > 0) {
                                        capitalFlowDate = values[1];
                                    }
                                }



                                dataSize++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (handler != null) {
                            handler.sendEmptyMessage(capitalFlowMsg);
                        }
                    }
                }
                , new CapitalFlowErrorListener(), request, "");
    }

    /**
     * Clears the list before posting, so handleMessage takes the empty branch and shows the
     * no-data layout. The loading indicator is hidden here as well as in handleMessage.
     */
    private class CapitalFlowErrorListener extends AppJumpUtil.RefreshErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (handler != null) {
                if(capitalFlowList != null){
                    capitalFlowList.clear();
                }
                handler.sendEmptyMessage(capitalFlowMsg);
            }
            showLoading(false);
        }
    }

    /**
     * Follows the capital-flow parse: up to ten lines, each needing at least twelve fields.
     * Columns 1, 8 and 9 are stored under fixed keys, and column 0 feeds industryDate.
     */
    private void loadIndustryHoldings() {
        showLoading(true);
        String request = SouthboundUtils.buildIndustryHoldingsUrl();

        RequestCommand.send4StringData(
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            if (industryList != null) {
                                industryList.clear();
                            }
                            String[] stringArray = s.split("\\n");
                            int dataSize = 0;
                            for (String line : stringArray) {
                                if (dataSize > 9) {
                                    break;
                                }

                                String[] values = StringUtil.splitCsv(line);
                                if (values.length > 11) {
                                    Map map = new HashMap();
                                    map.put("industryCode", values[1]);
                                    map.put("SCHoldingPercentage", values[8]);
                                    map.put("otherHoldingPercentage", values[9]);

                                    if (industryList != null) {
                                        industryList.add(map);
                                    }
                                    if (!StringUtil.isBlank(values[0]) && values[0].compareTo(industryDate) > 0) {
                                        industryDate = values[0];
                                    }
                                }
                                dataSize++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (handler != null) {
                            handler.sendEmptyMessage(industryMsg);
                        }
                    }
                }
                , new HoldingsErrorListener(), request, "");
    }

    /**
     * Rows need at least six fields. Columns 1 to 5 become the row's keys and column 0 feeds
     * stockHoldingsDate. The "-1" argument matches the one passed for capital flow.
     */
    private void loadStockHoldings() {
        showLoading(true);
        String request = SouthboundUtils.buildStockHoldingsUrl("-1");

        RequestCommand.send4StringData(
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            if (stockHoldingsList != null) {
                                stockHoldingsList.clear();
                            }
                            String[] stringArray = s.split("\\n");
                            int dataSize = 0;
                            for (String line : stringArray) {
                                if (dataSize > 9) {
                                    break;
                                }

                                String[] values = StringUtil.splitCsv(line);
                                if (values.length > 5) {
                                    Map map = new HashMap();
                                    map.put("stockCode", values[1]);
                                    map.put("holding", values[2]);
                                    map.put("ISC_PCT", values[3]);
                                    map.put("stockNameEng", values[4]);
                                    map.put("stockNameChi", values[5]);

                                    if (stockHoldingsList != null) {
                                        stockHoldingsList.add(map);
                                    }
                                    if (!StringUtil.isBlank(values[0]) && values[0].compareTo(stockHoldingsDate) > 0) {
                                        stockHoldingsDate = values[0];
                                    }
                                }
                                dataSize++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (handler != null) {
                            handler.sendEmptyMessage(stockHoldingsMsg);
                        }
                    }

                }
                , new HoldingsErrorListener(), request, "");
    }

    /**
     * Clearing the handler's queue drops any pending result or pager post. Setting it to null
     * makes every later response and error callback skip posting, since each one checks for null
     * first.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // The popup is dismissed and forgotten only while it is showing. A hidden popup reference
        // is kept.
        if (infoPopup != null && infoPopup.isShowing()) {
            infoPopup.dismiss();
            infoPopup = null;
        }
    }

    /**
     * Shared by the stock and industry loads, so it cannot tell which request failed. It posts a
     * message for every list that is currently empty, capital flow included, and those pages show
     * their no-data layout. Lists still holding rows from earlier loads are left as they are.
     */
    private class HoldingsErrorListener extends AppJumpUtil.RefreshErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            try {
                if (handler != null) {
                    if (capitalFlowList != null && capitalFlowList.size() == 0) {
                        handler.sendEmptyMessage(capitalFlowMsg);
                    }
                    if (stockHoldingsList != null && stockHoldingsList.size() == 0) {
                        handler.sendEmptyMessage(stockHoldingsMsg);
                    }
                    if (industryList != null && industryList.size() == 0) {
                        handler.sendEmptyMessage(industryMsg);
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            showLoading(false);
        }
    }

    public void onVisibilityChanged(boolean isVisible) {
    }

    /**
     * Starts all three requests at once, with capital flow using the stored period. Each request
     * turns the loading indicator on, and each result message turns it off.
     */
    public void refresh() {
        loadCapitalFlow(SouthboundUtils.lastSelectedIndex);
        loadStockHoldings();
        loadIndustryHoldings();
    }

    /**
     * Each case hides loading first, so even the early returns clear the indicator. It returns
     * without drawing when setup never created that page's adapter.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case capitalFlowMsg:
                showLoading(false);
                if (capitalFlowAdapter == null || capitalFlowList == null) {
                    return;
                }
                // Everything is made visible first so a previous empty state is undone. The empty
                // branch then hides only the title and list, leaving flowLayout visible.
                capitalEmptyLayout.setVisibility(View.GONE);
                cfTitleLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.VISIBLE);
                flowLayout.setVisibility(View.VISIBLE);
                if (capitalFlowList.size() == 0) {
                    capitalEmptyLayout.setVisibility(View.VISIBLE);
                    cfTitleLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.GONE);
                    return;
                }
                // capitalFlowList is sorted before it goes to the adapter, while the max value is
                // computed from capitalFlowValues, which is unaffected by the sort.
                sortByDayChange(capitalFlowList);
                capitalFlowAdapter.updateMaxValue(capitalFlowValues);
                capitalFlowAdapter.setItems(capitalFlowList);
                updateTimeText();
                break;
            case stockHoldingsMsg:
                showLoading(false);
                if (stockHoldingsAdapter == null || stockHoldingsList == null) {
                    return;
                }
                stockHoldingsListView.setVisibility(View.VISIBLE);
                stockEmptyLayout.setVisibility(View.GONE);
                if (stockHoldingsList.size() == 0) {
                    stockEmptyLayout.setVisibility(View.VISIBLE);
                    stockHoldingsListView.setVisibility(View.GONE);
                    return;
                }
                // Both holdings pages share the HoldingsAdapter class, and setMode picks 1 here
                // and 2 for the industry page before the items are set.
                stockHoldingsAdapter.setMode(1);
                stockHoldingsAdapter.setItems(stockHoldingsList);
                updateTimeText();
                break;
            case industryMsg:
                showLoading(false);
                if (industryAdapter == null || industryList == null) {
                    return;
                }
                industryListView.setVisibility(View.VISIBLE);
                industryEmptyLayout.setVisibility(View.GONE);
                // An empty industry result swaps the list for the no-data layout and returns
                // before the update-time text is refreshed.
                if (industryList.size() == 0) {
                    industryEmptyLayout.setVisibility(View.VISIBLE);
                    industryListView.setVisibility(View.GONE);
                    return;
                }
                industryAdapter.setMode(2);
                industryAdapter.setItems(industryList);
                updateTimeText();
                break;
        }
    }

}
