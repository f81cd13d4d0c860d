/*
 * Shows a two-page stock panel inside a quote fragment: page 0 holds two ranking lists of up to
 * five rows each for a chosen range, and page 1 holds a holding list with summary bars, a
 * greyed-out message, or no page at all, depending on VelbenixUiHelper.getDisplayStage.
 * RequestCommand returns data as newline-separated CSV text. The callbacks parse each row into a
 * map and fill shared fields. Results reach the screen either through postApplyList, which puts a
 * list into one of the two slots of brokerLists for BrokerTransAdapter, or through uiHandler
 * messages that redraw the footer, summary bars and empty states. The selected range and page live
 * in the static BrokerUtils.marketIndex and BrokerUtils.sortOrder, so other code that reads or
 * writes them shares them with this panel. clearData must run before any list is applied, because
 * it creates the two slots; after dismissPopups nulls uiHandler, every handler-guarded update
 * stops.
 */
package com.talrotia.library.mq.broker;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderItemDecoration;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.guide.GuideRelativeLayout;
import com.talrotia.library.market.quote.QuoteMainFragment;
import com.talrotia.library.market.quote.QuoteMainFragment2;
import com.talrotia.library.market.quote.QuoteTabFragment;
import com.talrotia.library.market.quote.QuoteViewPager;
import com.talrotia.library.market.quote.RevampUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.velbenix.VelbenixUiHelper;

import app.broker.BrokerUtils;
import app.broker.FlowLabelAdapter;
import app.broker.HoldingAdapter;
import app.guide.GuideManager;
import app.pager.CircleIndicator2;
import app.pager.PageSelectListener;
import app.pager.ViewListPagerAdapter;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 经纪信息面板：显示 Top5、VELBENIX 等经纪持仓信息。
 */
public class BrokerPanel {

    /** 经纪面板容器 */
    public LinearLayout panelLayout;
    private Fragment parentFragment;
    private View rootView;
    private LayoutInflater inflater;
    /**
     * Theme values from here down to top10BgRes are filled once by loadStyleAttributes, each by
     * its index in that method's attribute array. buyTextColor colours positive rate changes and
     * sellTextColor negative ones in updateSummaryViews.
     */
    private int buyTextColor;
    private int sellTextColor;
    private int headTitleColor;
    private int buyReferenceRes;
    private int sellReferenceRes;
    private int barBgRes;
    private int leftBarBgRes;
    private int rightBarBgRes;
    private int seeMoreTextColor;
    private int seeMoreBgColor;
    private int summaryBarBgRes;
    private int unchangeColor;
    private Drawable tabSelectedBg;
    private int tabSelectedTextColor;
    private int tabUnselectedTextColor;
    private int textColor;
    private int summaryTextColor;
    private int southboundBgRes;
    private int top10BgRes;
    /**
     * Row of range tags on page 0. Its selected position mirrors BrokerUtils.marketIndex, and a
     * tap on a new tag starts a fresh request for that range.
     */
    private BrokerStockFlowLayout stockFlowLayout;
    // 消息类型
    private final int msgIdLoading = 10000;
    /**
     * Handler what-codes read by handleMessage. msgIdUpdateFooter is sent after range data changes
     * and redraws the remark text and visibility. msgIdTop5 is sent after the holding request
     * finishes or fails and redraws page 1. msgIdNoData toggles noDataView.
     */
    private final int msgIdUpdateFooter = 10001;
    private final int msgIdNoData = 10002;
    private final int msgIdTop5 = 10004;
    /**
     * Views from here to seeMoreLayout come from the two inflated pages and are looked up in
     * bindTop5Views and bindVelbenixViews. Code after setup must allow for them being null if a
     * lookup threw inside those methods' try blocks.
     */
    private FrameLayout brokerListLayout;
    private TransTextView noDataView;
    private View loadingView;
    private TextView remarkView;
    private TextView footerView;
    private RefreshContentFragment refreshFragment;
    private TextView greyoutTitleView;
    private TextView greyoutContentView;
    private LinearLayout greyoutLayout;
    private PinnedHeaderRecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private RelativeLayout seeMoreLayout;
    private BrokerTransAdapter brokerAdapter;
    private TransTextView summaryTimeView;
    private TransTextView southboundPercentView;
    private TransTextView velbenixPercentView;
    private TransTextView top10PercentView;
    private TransTextView top10RateView;
    private TransTextView southboundRateView;
    private TransTextView velbenixRateView;
    private View top10Bar;
    private View southboundBar;
    private View velbenixBar;
    private View top10OccupyBar;
    private View southboundOccupyBar;
    private View velbenixOccupyBar;
    private ImageView southboundIcon;
    private LinearLayout velbenixTotalImgLayout;
    private LinearLayout southboundLayout;
    private LinearLayout totalHoldingLayout;
    private LinearLayout top10BarBg;
    private LinearLayout southboundBarBg;
    private LinearLayout velbenixBarBg;
    private LinearLayout holdTitleLayout;
    private TransTextView southTitle1View;
    private TransTextView southTitle2View;
    private View top5Page;
    private View velbenixPage;
    /**
     * Popups are kept in fields so the next tap can toggle the same instance and dismissPopups can
     * close whichever one is showing.
     */
    private PopupWindow chgExplainPopup;
    private PopupWindow velbenixTotalPopup;

    /**
     * Slot 0 list. With range 0 it holds net-in ranking rows from request type "14"; with any
     * other range it holds holding-change rows whose part column is "0". The same object is put
     * into brokerLists, so the adapter sees every clear and add made to it.
     */
    private ArrayList top5Brokers;
    /**
     * Slot 1 list. With range 0 it holds net-out ranking rows from request type "15"; with any
     * other range it holds holding-change rows whose part column is not "0".
     */
    private ArrayList velbenixBrokers;
    private List pendingTop5;
    /**
     * Holds exactly two slots, 0 and 1, once clearData has run. Until then it is empty, and
     * applyVelbenixList ignores every list it is given.
     */
    private List brokerLists;
    private FlowLabelAdapter tagAdapter;
    private String summaryCode;
    private String detailCode;
    private String sortKey;
    private String sortOrder;
    /**
     * Sums of the absolute change or flow values in each slot. They are rebuilt on each response
     * and passed to the adapter together with the matching per-row weight lists.
     */
    private BigDecimal top5Total;
    private BigDecimal velbenixTotal;
    private List top5Weights;
    private List velbenixWeights;
    /**
     * Filled from the holding response: percentList from rows of type "3", rateList from type "4",
     * brokerDetails from type "1" and summaryList from type "0". updateSummaryViews and the
     * msgIdTop5 branch of handleMessage read them.
     */
    private ArrayList percentList;
    private ArrayList rateList;
    private ArrayList brokerDetails;
    private ArrayList summaryList;
    private HoldingAdapter velbenixAdapter;
    /**
     * Greatest holdingDate string seen among type "1" rows. The holding callback only raises it
     * and never lowers it, so it resets only in resetDates.
     */
    private String footerDate;
    /**
     * Passed as they stand into the holding URL built in requestTop5Data.
     */
    private String marketType;
    private String includeFlag;
    private TransTextView tabTop5View;
    private TransTextView tabVelbenixView;
    private List pageViews;
    private QuoteViewPager capitalViewPager;
    private LinearLayout circleLayout;
    private CircleIndicator2 pageChangeListener;
    /**
     * Page whose tab styling is currently applied. Starting at -1 makes the first
     * applyTabSelection call always run, whatever page it is given.
     */
    private int currentTabIndex;
    // 数据日期
    private String top5Date;
    private String velbenixDate;
    private String holdingDate;
    protected MyListView velbenixListView;
    private Runnable hideLoadingRunnable;
    // 标题头部视图引用
    private TransTextView greyoutHeadView;
    private LinearLayout holdingHeadView;
    private ImageView chgExplainImage;
    private ImageView velbenixExplainImage;
    /**
     * Set to true as soon as a holding response arrives and to false when a new holding request
     * starts. refreshOnVisible reads it to skip a reload, and updateSummaryViews reads it to
     * choose between the "not applicable" text and "--".
     */
    public boolean top5Loaded;
    private boolean hasStockCode;
    private View.OnClickListener tabClickListener;
    /**
     * Blocks refreshOnVisible from starting a second full refresh until clearRefreshPending resets
     * it.
     */
    private boolean refreshPending;
    public String brokerCode;
    private ImageView top5GuideView;
    private ImageView velbenixGuideView;
    private GuideRelativeLayout guideLayout;

    /**
     * The fragment must be a RefreshContentFragment, because it is cast to one below. Only the
     * first string in code is used.
     */
    public BrokerPanel(LayoutInflater inflater, View root, Fragment fragment, String... code) {
        this.top5Brokers = new ArrayList();
        this.velbenixBrokers = new ArrayList();
        this.pendingTop5 = new ArrayList();
        this.brokerLists = new ArrayList();
        this.summaryCode = "";
        this.detailCode = "";
        this.sortKey = "";
        this.sortOrder = "";
        this.velbenixTotal = BigDecimal.ZERO;
        this.top5Total = BigDecimal.ZERO;
        this.top5Weights = new ArrayList();
        this.velbenixWeights = new ArrayList();
        this.percentList = new ArrayList();
        this.rateList = new ArrayList();
        this.brokerDetails = new ArrayList();
        this.summaryList = new ArrayList();
        this.footerDate = "";
        this.marketType = "3";
        this.includeFlag = "N";
        this.pageViews = new ArrayList();
        this.currentTabIndex = -1;
        this.top5Loaded = false;
        this.hasStockCode = false;
        // The Handler is bound to the looper of the thread that builds the panel. It must exist
        // before attachPanel runs, because setupTabs posts to it and setLoading uses it.
        this.uiHandler = new Handler(Looper.myLooper()) {
            /* 将消息转交面板处理：更新页脚、无数据提示、持股数据刷新 */
            @Override
            public void dispatchMessage(Message msg) {
                // Posted Runnables also pass through here after they run. Their what is 0, which
                // matches no case in handleMessage, so only the sent message codes have any
                // effect.
                super.dispatchMessage(msg);
                BrokerPanel.this.handleMessage(msg);
            }
        };
        this.top5Date = "";
        this.velbenixDate = "";
        this.holdingDate = "";
        // Fallback that hides the panel's spinner. setLoading schedules it 20 seconds after its
        // latest call, so a request that never answers cannot leave the spinner showing.
        this.hideLoadingRunnable = new Runnable() {
            @Override
            public void run() {
                if (loadingView == null) {
                    return;
                }
                boolean visObj = loadingView.getVisibility() != View.GONE;
                if (visObj) {
                    loadingView.setVisibility(View.GONE);

                }

            }
        };
        // Both tab headers share this listener, and onTabClick tells them apart by view id.
        this.tabClickListener = v -> onTabClick(v);
        this.refreshPending = false;
        this.rootView = root;
        this.parentFragment = fragment;
        // Only the first vararg is used. With no argument the panel follows
        // QuoteTabFragment.stockCode at each request.
        if (code != null && code.length > 0) {
            this.brokerCode = code[0];
            this.hasStockCode = true;
        }
        // The fragment's own loading view is checked in setLoading so the panel does not show a
        // second spinner while the fragment's is visible.
        this.refreshFragment = (RefreshContentFragment) fragment;
        this.inflater = inflater;
        // The panel layout is inflated without a parent and added by attachPanel. That call comes
        // last because setupTabs needs every field set above.
        View panelView = inflater.inflate(LayoutRes.com_talrotia_broker_panel_stock, null);
        attachPanel(root, panelView);
    }


    // ==================== 数据请求 ====================

    /**
     * 请求 VELBENIX 持股数据（持股列表、南向及汇总比例）
     */
    private void requestTop5Data() {
        // This local name hides the field of the same name. Without a fixed code, the current
        // QuoteTabFragment.stockCode is read at each request, so the panel follows whichever stock
        // is showing.
        String detailCode = this.hasStockCode ? this.brokerCode : QuoteTabFragment.stockCode;
        this.top5Loaded = false;
        // The last five arguments are passed as they stand. VelbenixUiHelper.lastSelectedPosition
        // is shared static state read at call time.
        String url = VelbenixUiHelper.buildStockHoldingUrl(VelbenixUiHelper.lastSelectedPosition, detailCode, this.marketType, this.includeFlag, "all", 1, 10);
        Response.Listener callback = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String rawData = (String) response;
                try {
                    // The flag is set before parsing, so a response that fails to parse still
                    // counts as loaded. A network failure leaves the false set above, which lets
                    // refreshOnVisible retry.
                    top5Loaded = true;
                    if (brokerDetails != null) {
                        brokerDetails.clear();
                    }
                    if (summaryList != null) {
                        summaryList.clear();
                    }
                    if (percentList != null) {
                        percentList.clear();
                    }
                    if (rateList != null) {
                        rateList.clear();
                    }
                    // participantList is a static list on VelbenixUiHelper. It is emptied here and
                    // refilled with absolute iSCPct values from type "1" rows, and
                    // HoldingAdapter.setMaxValue receives it in handleMessage.
                    List participants = VelbenixUiHelper.participantList;
                    if (participants != null) {
                        participants.clear();
                    }
                    // Column 0 of each line is the record type. One line may hold at most one
                    // type, and a type whose column count is too small is skipped without error.
                    String[] lines = rawData.split("\\n");
                    for (String line : lines) {
                        String[] cols = StringUtil.splitCsv(line);
                        // Type "0" needs at least 12 columns and keeps only columns 4 and 7. For
                        // example, a row whose column 4 is "35.2%" later draws a southbound bar of
                        // weight 35.2.
                        if ("0".equalsIgnoreCase(cols[0]) && cols.length > 11) {
                            HashMap item = new HashMap();
                            item.put("iSCPct", cols[4]);
                            item.put("nDayPctChg", cols[7]);
                            if (summaryList != null) {
                                summaryList.add(item);
                            }
                        }
                        // Types "3" and "4" need at least 4 columns and keep column 2. Their
                        // position in the list matters, because updateSummaryViews reads entries 2
                        // and 6.
                        if ("3".equalsIgnoreCase(cols[0]) && cols.length > 3) {
                            HashMap item = new HashMap();
                            item.put("iSCPct", cols[2]);
                            if (percentList != null) {
                                percentList.add(item);
                            }
                        }
                        if ("4".equalsIgnoreCase(cols[0]) && cols.length > 3) {
                            HashMap item = new HashMap();
                            item.put("nDayPctChg", cols[2]);
                            if (rateList != null) {
                                rateList.add(item);
                            }
                        }
                        // Type "1" rows need at least 12 columns. Columns 0 to 11 map in order
                        // onto the keys that HoldingAdapter reads.
                        if ("1".equalsIgnoreCase(cols[0]) && cols.length > 11) {
                            HashMap item = new HashMap();
                            item.put("part", cols[0]);
                            item.put("pid", cols[1]);
                            item.put("velbenixId", cols[2]);
                            item.put("holding", cols[3]);
                            item.put("iSCPct", cols[4]);
                            item.put("holdingDate", cols[5]);
                            item.put("n_day_holding_change", cols[6]);
                            item.put("nDayPctChg", cols[7]);
                            item.put("n_day_holding", cols[8]);
                            item.put("nDayISCPct", cols[9]);
                            item.put("nameEng", cols[10]);
                            item.put("nameChi", cols[11]);
                            if (brokerDetails != null) {
                                brokerDetails.add(item);
                            }
                            // Dates are compared as strings, so the greatest one wins only while
                            // all of them share one fixed-width form. A blank date never replaces
                            // the current value.
                            if (!StringUtil.isBlank((String) item.get("holdingDate")) && ((String) item.get("holdingDate")).compareTo(footerDate) > 0) {
                                footerDate = (String) item.get("holdingDate");
                            }
                            // A bad percentage skips only this row's weight; the row itself stays
                            // in brokerDetails.
                            try {
                                if (!StringUtil.isBlank((String) item.get("iSCPct"))) {
                                    List participantList = VelbenixUiHelper.participantList;
                                    if (participantList != null) {
                                        participantList.add(Float.valueOf(Math.abs(StringUtil.parseFloatWithDefault(((String) item.get("iSCPct")).trim(), 0.0f))));
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    // The page-1 redraw runs on the handler thread from the lists filled above.
                    // The spinner is hidden whether parsing succeeded or not.
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(msgIdTop5);
                    }
                    setLoading(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    setLoading(false);
                }
            }
        };
        // Both the success and failure paths end in msgIdTop5, so page 1 always leaves its loading
        // state.
        RequestCommand.send4StringData(callback, new BrokerErrorListener(), url, "");
    }

    /**
     * On a failed holding request it keeps the base class's error handling, then still redraws
     * page 1 from whatever the lists now hold and hides the spinner.
     */
    private class BrokerErrorListener extends AppJumpUtil.RefreshErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(msgIdTop5);
            }
            setLoading(false);
        }
    }

    /**
     * 显示加载提示并重新请求 VELBENIX 持股数据
     */
    private void reloadTop5() {
        // The spinner is shown first so that the 20-second hide timer starts together with the
        // request.
        setLoading(true);
        requestTop5Data();
    }

    /**
     * 刷新 Top5 净额标签页：按所选区间请求实时排行或 VELBENIX 持股变动
     */
    private void refreshHoldingTab() {
        setLoading(true);
        // Display stage 2 offers only the live view, so range and page are forced back to 0, as
        // updateSectionVisibility also does for that stage.
        if (VelbenixUiHelper.getDisplayStage() == 2) {
            BrokerUtils.marketIndex = 0;
            BrokerUtils.sortOrder = 0;
        }
        // Range index 0 fetches the live net in/out rankings, and any other index fetches VELBENIX
        // holding changes for that range. The tab title changes to match.
        if (BrokerUtils.marketIndex == 0) {
            tabTop5View.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_quote_tab_velbenix_holding_chg));
            requestTop5Lists();
        } else {
            tabTop5View.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_quote_tab_velbenix_holding_chg2));
            requestVelbenixHoldings(BrokerUtils.marketIndex);
        }
    }

    /**
     * 初始化面板布局，附加到父容器
     */
    private void attachPanel(View parent, View panel) {
        // The container is looked up in the outer root view, while every later lookup in setupTabs
        // searches only the container that now holds the inflated panel.
        this.panelLayout = (LinearLayout) parent.findViewById(ViewIds.brokerPanel);
        this.brokerTitleView = (TransTextView) parent.findViewById(ViewIds.tv_broker);
        this.panelLayout.addView(panel);
        AppJumpUtil.setViewSize(this.panelLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setupTabs reads theme attributes, inflates both pages and wires the pager, so it must
        // run after the panel view has been added.
        setupTabs(this.panelLayout);
    }

    // ==================== UI 初始化（bindTop5Views / bindVelbenixViews） ====================

    /**
     * 初始化 Top5 标签页的 UI（RecyclerView、筛选标签、引导图等）
     */
    private void bindTop5Views(View root) {
        try {
            // The remark text takes the see-more colours, so loadStyleAttributes must already have
            // run; setupTabs calls it first.
            this.noDataView = (TransTextView) root.findViewById(ViewIds.broker_nodata);
            this.remarkView = (TextView) root.findViewById(ViewIds.recycler_remark);
            this.remarkView.setBackgroundColor(this.seeMoreBgColor);
            this.remarkView.setTextColor(this.seeMoreTextColor);
            AppJumpUtil.setScaledTextSize(remarkView, 12f);
            this.loadingView = root.findViewById(ViewIds.mLoading);
            this.loadingView.setVisibility(View.GONE);
            this.recyclerView = (PinnedHeaderRecyclerView) root.findViewById(ViewIds.recycler);
            this.brokerListLayout = (FrameLayout) root.findViewById(ViewIds.broker_list_layout);
            this.greyoutLayout = (LinearLayout) root.findViewById(ViewIds.greyout_message_layout);
            this.greyoutTitleView = (TextView) root.findViewById(ViewIds.greyout_message_title);
            this.greyoutContentView = (TextView) root.findViewById(ViewIds.greyout_message_content);
            // Vertical scrolling is turned off so the list lays out all its rows and leaves drag
            // handling to the enclosing views.
            this.recyclerView.setLayoutManager(new LinearLayoutManager(AppJumpUtil.appContext, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            this.recyclerView.addItemDecoration(new PinnedHeaderItemDecoration());
            // The adapter is built on brokerLists, which stays empty until clearData adds the two
            // slots.
            if (this.hasStockCode) {
                this.brokerAdapter = new BrokerTransAdapter(this.brokerLists, this.brokerCode);
            } else {
                this.brokerAdapter = new BrokerTransAdapter(this.brokerLists);
            }

            this.recyclerView.setAdapter(this.brokerAdapter);
            this.stockFlowLayout = (BrokerStockFlowLayout) root.findViewById(ViewIds.taglayout);
            // Run here to set the initial headers and greyout state. velbenixGuideView is not
            // looked up yet at this point, so its stage-1 hide takes effect only on later calls
            // from the footer message.
            this.updateSectionVisibility();
            // Tags come from BrokerUtils.getPeriods, and the preselected position is the shared
            // range index, so the row keeps its selection when the panel is rebuilt.
            this.tagAdapter = new FlowLabelAdapter(AppJumpUtil.currentActivity, BrokerUtils.getPeriods());
            this.stockFlowLayout.setSelecPos(BrokerUtils.marketIndex);
            this.stockFlowLayout.setAdapter(this.tagAdapter);
            this.stockFlowLayout.setTagClickListener(new BrokerStockFlowLayout.TagClickListener() {
                @Override
                public void onSelectionChanged(int index, int tagId) {
                    // -1 means no tag was chosen, and a tap on the current range changes nothing,
                    // so neither case starts a request.
                    if (index == -1) {
                        return;
                    }
                    if (BrokerUtils.marketIndex == index) {
                        return;
                    }
                    BrokerUtils.marketIndex = index;
                    AppJumpUtil.logEvent("Quote", (RevampUtils.swipeBackEnabled ? RevampUtils.versionTag : "") + "Quote_Quote_BrokerTrans_ClickRange");
                    setLoading(true);
                    // Totals and dates are cleared before the new request so the footer sent just
                    // below shows no stale date. A late response for the old range is dropped by
                    // the range checks in the callbacks.
                    top5Total = velbenixTotal = BigDecimal.ZERO;
                    top5Date = "";
                    velbenixDate = "";
                    holdingDate = "";
                    // Range 0 asks for the two live ranking lists; any other index asks for
                    // holding changes over that range, with the tab title changed to match.
                    if (index == 0) {
                        tabTop5View.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_quote_tab_velbenix_holding_chg));
                        requestTop5Lists();
                    } else {
                        tabTop5View.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_quote_tab_velbenix_holding_chg2));
                        requestVelbenixHoldings(index);
                    }
                    // The footer message is sent right away, before any response arrives, so the
                    // remark prefix and section visibility switch to the new range at once.
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(msgIdUpdateFooter);
                    }
                }
            });
            this.top5GuideView = (ImageView) root.findViewById(ViewIds.top5_guide);
            this.velbenixGuideView = (ImageView) root.findViewById(ViewIds.broker_velbenix_guide);
            this.guideLayout = (GuideRelativeLayout) root.findViewById(ViewIds.broker_layout);

            try {
                // -2 is WRAP_CONTENT. Both guide images wrap their content and get scaled margins.
                // For example, with scale factor 1 and density 3, the bottom margin is 120 × 3 =
                // 360 px.
                LinearLayout.LayoutParams guideParams1 = (LinearLayout.LayoutParams) this.top5GuideView.getLayoutParams();
                RelativeLayout.LayoutParams relGuideParams2 = (RelativeLayout.LayoutParams) this.velbenixGuideView.getLayoutParams();
                guideParams1.height = -2;
                relGuideParams2.height = -2;
                guideParams1.width = -2;
                relGuideParams2.width = -2;
                int marginBottom1 = (int) ((AppJumpUtil.getScaleFactor() * 120.0f) * AppJumpUtil.density);
                int marginTop2 = (int) ((AppJumpUtil.getScaleFactor() * 35.0f) * AppJumpUtil.density);
                guideParams1.setMargins(0, 0, 0, marginBottom1);
                relGuideParams2.setMargins(0, marginTop2, 0, 0);
                this.top5GuideView.setLayoutParams(guideParams1);
            } catch (Exception e) {
            }

            // While either guide image is visible, the layout takes the touch. onIntercepted then
            // marks that guide as seen by its id and hides it, so one tap dismisses both guides
            // and they are not shown again.
            this.guideLayout.setCallBack(new GuideRelativeLayout.TouchCallback() {
                @Override
                public boolean shouldIntercept() {
                    boolean top5Visible = top5GuideView != null && top5GuideView.getVisibility() == View.VISIBLE;
                    boolean velbenixVisible = velbenixGuideView != null && velbenixGuideView.getVisibility() == View.VISIBLE;
                    return top5Visible || velbenixVisible;
                }

                @Override
                public void onIntercepted() {
                    boolean top5Visible = top5GuideView != null && top5GuideView.getVisibility() == View.VISIBLE;
                    if (top5Visible) {
                        GuideManager.markGuideSeen(38);
                        top5GuideView.setVisibility(View.GONE);
                    }
                    boolean velbenixVisible = velbenixGuideView != null && velbenixGuideView.getVisibility() == View.VISIBLE;
                    if (velbenixVisible) {
                        GuideManager.markGuideSeen(29);
                        velbenixGuideView.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 初始化 VELBENIX 持仓标签页的 UI（持仓列表、分档统计等）
     */
    private void bindVelbenixViews(View root) {
        try {
            // All lookups here sit inside one try. A missing view stops the rest of the lookups
            // but is otherwise ignored.
            this.velbenixListView = (MyListView) root.findViewById(ViewIds.ccasslist);
            try {
                this.footerView = (TextView) root.findViewById(ViewIds.footer);
                // At bind time footerDate is usually still empty, so the footer starts with just
                // its label; updateSummaryViews rewrites it after data arrives.
                String footerDateStr = BrokerUtils.formatDate(this.footerDate);
                footerView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_list_footer_time) + (StringUtil.isBlank(footerDateStr) ? "" : footerDateStr));
                this.footerView.setBackgroundColor(this.seeMoreBgColor);
                this.footerView.setTextColor(this.seeMoreTextColor);
                AppJumpUtil.setScaledTextSize(remarkView, 12f);
            } catch (Exception e) {
            }
            AppJumpUtil.setScaledTextSize(footerView, 12f);
            TextView titleView = (TextView) root.findViewById(ViewIds.tv_titleParticipant);
            TextView totalView = (TextView) root.findViewById(ViewIds.tv_totalHold);
            AppJumpUtil.setScaledTextSize(titleView, 13f);
            AppJumpUtil.setScaledTextSize(totalView, 13f);
            this.emptyLayout = (LinearLayout) root.findViewById(ViewIds.empty_lv);
            this.seeMoreLayout = (RelativeLayout) root.findViewById(ViewIds.seeMore);
            TransTextView noDataTextView = (TransTextView) root.findViewById(ViewIds.nodata);
            noDataTextView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_nodata));
            // The stock code is fixed when the adapter is created; with no panel code it is
            // whatever QuoteTabFragment.stockCode holds at that moment.
            HoldingAdapter velbenixAdapter = new HoldingAdapter(this.hasStockCode ? this.brokerCode : QuoteTabFragment.stockCode, AuxiliaryUtil.getCurActivity());
            this.velbenixAdapter = velbenixAdapter;
            this.velbenixListView.setAdapter(velbenixAdapter);
            this.velbenixListView.setFocusable(false);
            this.summaryTimeView = (TransTextView) root.findViewById(ViewIds.summary_time);
            // The summary time row is hidden here, and nothing else in this panel shows it again.
            this.summaryTimeView.setVisibility(View.GONE);
            this.top10PercentView = (TransTextView) root.findViewById(ViewIds.tv_percentage_top10);
            this.southboundPercentView = (TransTextView) root.findViewById(ViewIds.tv_percentage_southbound);
            this.velbenixPercentView = (TransTextView) root.findViewById(ViewIds.tv_percentage_velbenix);
            this.top10RateView = (TransTextView) root.findViewById(ViewIds.tv_rate_top10);
            this.southboundRateView = (TransTextView) root.findViewById(ViewIds.tv_rate_southbound);
            this.velbenixRateView = (TransTextView) root.findViewById(ViewIds.tv_rate_velbenix);
            this.top10Bar = root.findViewById(ViewIds.bar_top10);
            this.southboundBar = root.findViewById(ViewIds.bar_southbound);
            this.velbenixBar = root.findViewById(ViewIds.bar_velbenix);
            this.top10OccupyBar = root.findViewById(ViewIds.bar_top10_occupy);
            this.southboundOccupyBar = root.findViewById(ViewIds.bar_southbound_occupy);
            this.velbenixOccupyBar = root.findViewById(ViewIds.bar_velbenix_occupy);
            this.southboundIcon = (ImageView) root.findViewById(ViewIds.iv_southbound);
            this.velbenixTotalImgLayout = (LinearLayout) root.findViewById(ViewIds.velbenixTotalImg);
            this.southboundLayout = (LinearLayout) root.findViewById(ViewIds.ll_southbound);
            this.totalHoldingLayout = (LinearLayout) root.findViewById(ViewIds.total_holding);
            this.top10BarBg = (LinearLayout) root.findViewById(ViewIds.bg_bar_top10);
            this.southboundBarBg = (LinearLayout) root.findViewById(ViewIds.bg_bar_southbound);
            this.velbenixBarBg = (LinearLayout) root.findViewById(ViewIds.bg_bar_velbenix);
            this.southTitle1View = (TransTextView) root.findViewById(ViewIds.tv_south_title1);
            this.southTitle2View = (TransTextView) root.findViewById(ViewIds.tv_south_title2);
            this.holdTitleLayout = (LinearLayout) root.findViewById(ViewIds.hold_title);
        } catch (Exception e) {
        }
        // "See more" resets VelbenixUiHelper.pageStart to 1 before opening the full list, and
        // passes tab 0 and the current page index.
        this.seeMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VelbenixUiHelper.pageStart = 1;
                if (RevampUtils.swipeBackEnabled) {
                    RevampUtils.openChildPageWithTab(hasStockCode ? brokerCode : QuoteTabFragment.stockCode, 0, BrokerUtils.sortOrder);
                } else {
                    QuoteHelper.openVelbenixPage(hasStockCode ? brokerCode : QuoteTabFragment.stockCode, 0, BrokerUtils.sortOrder);
                }
            }
        });
        this.southboundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The southbound row opens only when a type "0" summary row has loaded. It passes
                // "-1" as the id, while the total row below passes "VELBENIXStockSummaryPID". In
                // the fragment branches the code comes from AppJumpUtil.getStockCode.
                if (summaryList != null && summaryList.size() > 0) {
                    if (RevampUtils.swipeBackEnabled) {
                        RevampUtils.openVelbenixDetail(hasStockCode ? brokerCode : QuoteTabFragment.stockCode, "-1");
                    } else if (AppJumpUtil.currentFragment instanceof QuoteMainFragment) {
                        ((QuoteMainFragment) AppJumpUtil.currentFragment).showVelbenixDetail(AppJumpUtil.getStockCode(), "-1");
                    } else if (AppJumpUtil.currentFragment instanceof QuoteMainFragment2) {
                        ((QuoteMainFragment2) AppJumpUtil.currentFragment).showVelbenixDetail(AppJumpUtil.getStockCode(), "-1");
                    }
                }
            }
        });
        this.totalHoldingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RevampUtils.swipeBackEnabled) {
                    RevampUtils.openVelbenixDetail(hasStockCode ? brokerCode : QuoteTabFragment.stockCode, "VELBENIXStockSummaryPID");
                } else if (AppJumpUtil.currentFragment instanceof QuoteMainFragment) {
                    ((QuoteMainFragment) AppJumpUtil.currentFragment).showVelbenixDetail(AppJumpUtil.getStockCode(), "VELBENIXStockSummaryPID");
                } else if (AppJumpUtil.currentFragment instanceof QuoteMainFragment2) {
                    ((QuoteMainFragment2) AppJumpUtil.currentFragment).showVelbenixDetail(AppJumpUtil.getStockCode(), "VELBENIXStockSummaryPID");
                }
            }
        });
    }

    private void setupTabs(View parent) {
        try {
            // Theme colours must load before the pages are bound, because the bind methods colour
            // views from these fields.
            loadStyleAttributes();
            this.greyoutHeadView = (TransTextView) parent.findViewById(ViewIds.greyout_message_head);
            this.holdingHeadView = (LinearLayout) parent.findViewById(ViewIds.holding_head_view);
            this.chgExplainImage = (ImageView) parent.findViewById(ViewIds.chg_explainImg);
            this.velbenixExplainImage = (ImageView) parent.findViewById(ViewIds.velbenix_explainImg);
            this.tabTop5View = (TransTextView) parent.findViewById(ViewIds.tab_top5_net);
            this.tabVelbenixView = (TransTextView) parent.findViewById(ViewIds.tab_velbenix_holdings);
            this.tabTop5View.setOnClickListener(this.tabClickListener);
            this.tabVelbenixView.setOnClickListener(this.tabClickListener);
            // Both pages are inflated without a parent. The pager adds them later from pageViews.
            this.top5Page = this.inflater.inflate(LayoutRes.com_talrotia_broker_panel_top5_net, null);
            this.velbenixPage = this.inflater.inflate(LayoutRes.com_talrotia_broker_panel_velbenix_holdings, null);
            this.pageViews.add(this.top5Page);
            // Stage 0 adds the holding page, stage 1 adds a greyout message page in its place, and
            // any other stage leaves the pager with top5Page alone.
            if (VelbenixUiHelper.getDisplayStage() == 0) {
                this.pageViews.add(this.velbenixPage);
            } else if (VelbenixUiHelper.getDisplayStage() == 1) {
                View greyoutPage = this.inflater.inflate(LayoutRes.com_talrotia_velbenix_greyout_message, null);
                this.pageViews.add(greyoutPage);
                greyoutPage.findViewById(ViewIds.greyout_message_layout).setVisibility(View.VISIBLE);
                TextView titleView = (TextView) greyoutPage.findViewById(ViewIds.greyout_message_title);
                TextView contentView = (TextView) greyoutPage.findViewById(ViewIds.greyout_message_content);
                titleView.setText(VelbenixUiHelper.getGreyoutMessage());
                if (!StringUtil.isBlank(VelbenixUiHelper.getGreyoutNote())) {
                    contentView.setText(VelbenixUiHelper.getGreyoutNote());
                } else {
                    contentView.setVisibility(View.GONE);
                }
                AppJumpUtil.setScaledTextSize(titleView, 18f);
                AppJumpUtil.setScaledTextSize(contentView, 15f);
            }

            // velbenixPage is bound even when it is not in pageViews, so its views and listeners
            // exist off screen and the holding request can still fill them.
            this.bindTop5Views(this.top5Page);
            this.bindVelbenixViews(this.velbenixPage);
            this.capitalViewPager = (QuoteViewPager) parent.findViewById(ViewIds.capital_analysis_viewpager);
            this.circleLayout = (LinearLayout) parent.findViewById(ViewIds.capital_analysis_circle);
            AppJumpUtil.setViewSize(this.circleLayout, ViewGroup.LayoutParams.MATCH_PARENT, 20);
            // Page changes are posted to uiHandler, so the tab styling and reload run after the
            // pager finishes its own callback.
            this.pageChangeListener = new CircleIndicator2(2, new PageSelectListener() {
                /**
                 * 页面切换回调，更新经纪持仓 Tab 指示器和选中状态
                 */
                @Override
                public void onPageSelected(final int position) {
                    if (uiHandler == null) {
                        return;
                    }
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // currentTabIndex is checked before applyTabSelection updates it. A
                            // repeat event for the page already shown therefore starts no new
                            // request, and the setup below marks the first page as current before
                            // any event can arrive.
                            if (position == currentTabIndex) {
                                return;
                            }
                            applyTabSelection(position);
                            capitalViewPager.setCurrentPage(position);
                            if (position == 0) {
                                // Page 0 reloads its range data and page 1 reloads the VELBENIX
                                // holding list. Other positions reload nothing.
                                refreshHoldingTab();
                            } else if (position == 1) {
                                reloadTop5();
                            }
                        }
                    });
                }
            }, this.circleLayout, null);
            // The initial page is BrokerUtils.sortOrder. applyTabSelection sets currentTabIndex
            // first, so the page event this causes loads nothing; the first data load comes from
            // refreshAll.
            this.capitalViewPager.setChildViews(this.pageViews);
            this.capitalViewPager.addOnPageChangeListener(this.pageChangeListener);
            this.capitalViewPager.setAdapter(new ViewListPagerAdapter(this.pageViews));
            this.selectTab(BrokerUtils.sortOrder);
            this.applyTabSelection(BrokerUtils.sortOrder);
            this.capitalViewPager.setCurrentPage(BrokerUtils.sortOrder);
        } catch (Exception e) {
        }
        // The explain popups are wired after the try, and they depend on the image lookups inside
        // it having succeeded.
        this.chgExplainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chgExplainPopup = QuoteHelper.toggleBrokerPopup(parent, chgExplainPopup);
            }
        });
        this.velbenixExplainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppJumpUtil.currentFragment == null) {
                    return;
                }
                // With swipe-back on, a new main activity starts with childIndex 4 in its bundle
                // and 55 as the first argument, passed as they stand. Otherwise the method is
                // called on whichever quote fragment type is current, and other fragments get
                // nothing.
                if (RevampUtils.swipeBackEnabled) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("childIndex", 4);
                    RevampUtils.startMainActivity(55, bundle);
                } else if (AppJumpUtil.currentFragment instanceof QuoteMainFragment) {
                    ((QuoteMainFragment) AppJumpUtil.currentFragment).showVelbenixMain();
                } else if (AppJumpUtil.currentFragment instanceof QuoteMainFragment2) {
                    ((QuoteMainFragment2) AppJumpUtil.currentFragment).showVelbenixMain();
                }
            }
        });
    }

    /**
     * 根据 displayStage 和 marketIndex 切换 holding_head_view / greyout_message_head 的可见性
     */
    private void updateSectionVisibility() {
        // Visibility is reset to the stage-0 defaults first, then each stage changes only what it
        // needs.
        if (this.stockFlowLayout != null) {
            this.stockFlowLayout.setVisibility(View.VISIBLE);
        }
        if (this.holdingHeadView != null) {
            this.holdingHeadView.setVisibility(View.VISIBLE);
        }
        if (this.greyoutHeadView != null) {
            this.greyoutHeadView.setVisibility(View.GONE);
        }
        if (VelbenixUiHelper.getDisplayStage() == 0) {
            if (this.brokerListLayout != null && this.greyoutLayout != null && this.remarkView != null) {
                this.brokerListLayout.setVisibility(View.VISIBLE);
                this.remarkView.setVisibility(View.VISIBLE);
                this.greyoutLayout.setVisibility(View.GONE);
            }
        } else if (VelbenixUiHelper.getDisplayStage() == 1) {
            // In stage 1, range 0 keeps the live list. Any other range swaps the list and remark
            // for the greyout message, and the note line is hidden when the note is blank.
            if (this.velbenixGuideView != null) {
                this.velbenixGuideView.setVisibility(View.GONE);
            }
            if (this.brokerListLayout != null && this.greyoutLayout != null && this.remarkView != null) {
                if (BrokerUtils.marketIndex == 0) {
                    this.brokerListLayout.setVisibility(View.VISIBLE);
                    this.remarkView.setVisibility(View.VISIBLE);
                    this.greyoutLayout.setVisibility(View.GONE);
                    return;
                }
                this.remarkView.setVisibility(View.GONE);
                this.brokerListLayout.setVisibility(View.GONE);
                this.greyoutLayout.setVisibility(View.VISIBLE);
                if (this.greyoutTitleView != null && this.greyoutContentView != null) {
                    this.greyoutTitleView.setText(VelbenixUiHelper.getGreyoutMessage());
                    if (!StringUtil.isBlank(VelbenixUiHelper.getGreyoutNote())) {
                        this.greyoutContentView.setText(VelbenixUiHelper.getGreyoutNote());
                    } else {
                        this.greyoutContentView.setVisibility(View.GONE);
                    }
                    AppJumpUtil.setScaledTextSize(this.greyoutTitleView, 18f);
                    AppJumpUtil.setScaledTextSize(this.greyoutContentView, 15f);
                }
            }
        } else {
            // Stage 2, and any other value, resets range and page to 0 and hides the range tags.
            // The greyout header then shows the tab title plus a live suffix.
            BrokerUtils.marketIndex = 0;
            BrokerUtils.sortOrder = 0;
            if (this.stockFlowLayout != null) {
                this.stockFlowLayout.setVisibility(View.GONE);
            }
            if (this.holdingHeadView != null) {
                this.holdingHeadView.setVisibility(View.GONE);
            }
            if (this.velbenixGuideView != null) {
                this.velbenixGuideView.setVisibility(View.GONE);
            }
            if (this.greyoutHeadView != null) {
                this.greyoutHeadView.setVisibility(View.VISIBLE);
            }
            this.greyoutHeadView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_quote_tab_velbenix_holding_chg) + " (" + AppJumpUtil.getResString(StringRes2.com_talrotia_trendchart_rt2) + ")");
        }
    }

    private void onTabClick(View view) {
        // Only the pager position changes here. The pager's listener then applies the tab styling
        // and starts the matching reload.
        if (view.getId() == ViewIds.tab_top5_net) {
            this.selectTab(0);
        } else if (view.getId() == ViewIds.tab_velbenix_holdings) {
            this.selectTab(1);
            AppJumpUtil.logEvent("Click", (RevampUtils.swipeBackEnabled ? RevampUtils.versionTag : "") + "Quote_Quote_ClickVELBENIXHoldingList");
        }
    }

    /**
     * 将经纪列表写入指定位置并刷新适配器
     * @param sortOrder 列表位置（0 或 1）
     * @param brokerDetails 经纪列表
     */
    private void applyVelbenixList(int sortOrder, ArrayList brokerDetails) {
        try {
            // Lists are placed only into an existing two-slot brokerLists. Before clearData has
            // run, every result is dropped.
            if (this.brokerLists == null) {
                return;
            }
            if (this.brokerLists.size() != 2) {
                return;
            }
            if (this.brokerAdapter != null) {
                // Both weight lists are handed over on every call, so the adapter always scales
                // rows from the latest values of both slots.
                this.brokerAdapter.setMaxValues(top5Weights, velbenixWeights);
            }
            if (this.brokerLists != null) {
                // This replaces the slot with the given list object itself, so later clear() or
                // add() calls on top5Brokers or velbenixBrokers show up in the adapter without
                // another set.
                this.brokerLists.set(sortOrder, brokerDetails);
            }
            // Totals and data are pushed after the slot is replaced, so the adapter sees the new
            // list and the sums that belong to it together.
            if (this.brokerAdapter != null) {
                this.brokerAdapter.setTotals(this.top5Total, this.velbenixTotal);
            }
            if (this.brokerAdapter != null) {
                this.brokerAdapter.setData(this.brokerLists);
            }
        } catch (Exception e) {
            // Failures here are rethrown wrapped in a RuntimeException rather than swallowed, and
            // they surface on the thread that runs the posted Runnable.
            throw new RuntimeException(e);
        }
    }

    private void updateSummaryViews() {
        try {
            // Every bar view is assumed to have LinearLayout parameters. A failed cast, or a view
            // left null by setup, ends the whole redraw in the empty catch.
            LinearLayout.LayoutParams top10BgParams = (LinearLayout.LayoutParams) this.top10BarBg.getLayoutParams();
            LinearLayout.LayoutParams southboundBgParams = (LinearLayout.LayoutParams) this.southboundBarBg.getLayoutParams();
            LinearLayout.LayoutParams velbenixBgParams = (LinearLayout.LayoutParams) this.velbenixBarBg.getLayoutParams();
            LinearLayout.LayoutParams top10BarParams = (LinearLayout.LayoutParams) this.top10Bar.getLayoutParams();
            LinearLayout.LayoutParams top10OccupyParams = (LinearLayout.LayoutParams) this.top10OccupyBar.getLayoutParams();
            LinearLayout.LayoutParams southboundBarParams = (LinearLayout.LayoutParams) this.southboundBar.getLayoutParams();
            LinearLayout.LayoutParams southboundOccupyParams = (LinearLayout.LayoutParams) this.southboundOccupyBar.getLayoutParams();
            LinearLayout.LayoutParams velbenixBarParams = (LinearLayout.LayoutParams) this.velbenixBar.getLayoutParams();
            LinearLayout.LayoutParams velbenixOccupyParams = (LinearLayout.LayoutParams) this.velbenixOccupyBar.getLayoutParams();
            // Each bar is 4 dp tall, scaled. For example, with scale factor 1 and density 2.75
            // that is (int) 11.0 = 11 px.
            top10BgParams.height = (int) ((AppJumpUtil.getScaleFactor() * 4.0f) * AppJumpUtil.density);
            southboundBgParams.height = (int) ((AppJumpUtil.getScaleFactor() * 4.0f) * AppJumpUtil.density);
            velbenixBgParams.height = (int) ((AppJumpUtil.getScaleFactor() * 4.0f) * AppJumpUtil.density);
            top10BarParams.height = (int) ((AppJumpUtil.getScaleFactor() * 4.0f) * AppJumpUtil.density);
            top10OccupyParams.height = (int) ((AppJumpUtil.getScaleFactor() * 4.0f) * AppJumpUtil.density);
            southboundBarParams.height = (int) ((AppJumpUtil.getScaleFactor() * 4.0f) * AppJumpUtil.density);
            southboundOccupyParams.height = (int) ((AppJumpUtil.getScaleFactor() * 4.0f) * AppJumpUtil.density);
            velbenixBarParams.height = (int) ((AppJumpUtil.getScaleFactor() * 4.0f) * AppJumpUtil.density);
            velbenixOccupyParams.height = (int) ((AppJumpUtil.getScaleFactor() * 4.0f) * AppJumpUtil.density);
            // The footer shows the greatest holding date, formatted, or just its label when no
            // date has been seen.
            String footerDateStr = BrokerUtils.formatDate(this.footerDate);
            footerView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_list_footer_time) + (StringUtil.isBlank(footerDateStr) ? "" : footerDateStr));
            this.southboundIcon.setVisibility(View.VISIBLE);
            if (this.summaryList != null && this.summaryList.size() > 0) {
                String pctStr = (String) ((Map) this.summaryList.get(0)).get("iSCPct");
                String rateStr = (String) ((Map) this.summaryList.get(0)).get("nDayPctChg");
                // The percentage has its "%" removed before parsing, and unparsable text becomes
                // 0. For example, "35.2%" gives a bar weight of 35.2 and a remainder weight of
                // 64.8.
                float pctVal = StringUtil.parseFloatWithDefault(pctStr.replace("%", ""), 0.0f);
                float rateVal = StringUtil.parseFloatWithDefault(rateStr, 0.0f);

                this.southboundPercentView.setText(StringUtil.isBlank(pctStr) ? "--" : StringUtil.formatWithOptions(pctVal, 2, false, false, true));

                this.southboundRateView.setText(VelbenixUiHelper.orDashIfEmpty(StringUtil.formatScaled(Float.valueOf(rateVal), 4, true, false, true)));

                // A rate of exactly 0 uses the plain text colour, a positive rate the buy colour
                // and a negative rate the sell colour.
                int rateColor = (rateVal == 0.0f) ? this.textColor : (rateVal > 0.0f ? this.buyTextColor : this.sellTextColor);
                this.southboundRateView.setTextColor(rateColor);

                // 持股比例条
                southboundBarParams.weight = pctVal;
                // The filled bar and its empty remainder share weights that add up to 100, so the
                // filled part takes pctVal percent of the row.
                southboundOccupyParams.weight = 100.0f - pctVal;

                // 两项皆空时使用空数据背景
                boolean bgIsEmpty = StringUtil.isBlank((String) ((Map) this.summaryList.get(0)).get("iSCPct")) && StringUtil.isBlank((String) ((Map) this.summaryList.get(0)).get("nDayPctChg"));
                // Only when both the percentage and the rate are blank does the row get the top-10
                // background instead of the southbound one.
                int bgRes = bgIsEmpty ? this.top10BgRes : this.southboundBgRes;
                this.southboundLayout.setBackgroundResource(bgRes);

                this.southTitle1View.setTextColor(this.summaryTextColor);
                this.southTitle2View.setTextColor(this.summaryTextColor);
            } else {
                // With no summary row the bar is empty and the icon is hidden. Only after a
                // holding response has arrived does "--" give way to the not-applicable text,
                // which tells "nothing loaded yet" apart from "loaded without southbound data".
                southboundBarParams.weight = 0.0f;
                southboundOccupyParams.weight = 100.0f;

                this.southboundPercentView.setText("--");

                this.southboundRateView.setText("--");

                this.southboundIcon.setVisibility(View.INVISIBLE);

                this.southboundLayout.setBackgroundResource(this.top10BgRes);

                // 已加载但无南向数据时显示“不适用”
                String pctText = top5Loaded ? AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_stock_holding_southbound_n_a) : "--";
                this.southboundPercentView.setText(pctText);

                this.southboundRateView.setTextColor(this.textColor);

                this.southTitle1View.setTextColor(this.textColor);
                this.southTitle2View.setTextColor(this.textColor);
            }
            // Percentage and rate rows are read by position: index 6 feeds the top-10 row and
            // index 2 the VELBENIX row, so at least 7 rows must be present.
            if (this.percentList != null && this.percentList.size() > 6) {
                String top10PctStr = (String) ((Map) this.percentList.get(6)).get("iSCPct");
                String velbenixPctStr = (String) ((Map) this.percentList.get(2)).get("iSCPct");
                // Unparsable values become 0, which draws an empty bar, while orDashIfEmpty covers
                // an empty formatted string.
                float top10PctVal = StringUtil.parseFloatWithDefault(top10PctStr, 0.0f);
                float velbenixPctVal = StringUtil.parseFloatWithDefault(velbenixPctStr, 0.0f);

                this.top10PercentView.setText(VelbenixUiHelper.orDashIfEmpty(StringUtil.formatWithOptions(Float.valueOf(top10PctVal), 2, false, false, true)));
                this.velbenixPercentView.setText(VelbenixUiHelper.orDashIfEmpty(StringUtil.formatWithOptions(Float.valueOf(velbenixPctVal), 2, false, false, true)));

                top10BarParams.weight = top10PctVal;
                top10OccupyParams.weight = 100.0f - top10PctVal;

                velbenixBarParams.weight = velbenixPctVal;
                velbenixOccupyParams.weight = 100.0f - velbenixPctVal;
            } else {
                top10BarParams.weight = 0.0f;
                top10OccupyParams.weight = 100.0f;

                velbenixBarParams.weight = 0.0f;
                velbenixOccupyParams.weight = 100.0f;

                this.top10PercentView.setText("--");
                this.velbenixPercentView.setText("--");
            }
            // The rate rows follow the same rule: entry 6 goes to the top-10 row, entry 2 to the
            // holding row, and colour follows the sign as in the southbound row.
            if (this.rateList != null && this.rateList.size() > 6) {
                String top10RateStr = (String) ((Map) this.rateList.get(6)).get("nDayPctChg");
                String velbenixRateStr = (String) ((Map) this.rateList.get(2)).get("nDayPctChg");
                float top10RateVal = StringUtil.parseFloatWithDefault(top10RateStr, 0.0f);
                float velbenixRateVal = StringUtil.parseFloatWithDefault(velbenixRateStr, 0.0f);

                this.top10RateView.setText(VelbenixUiHelper.orDashIfEmpty(StringUtil.formatScaled(Float.valueOf(top10RateVal), 4, true, false, true)));
                this.velbenixRateView.setText(VelbenixUiHelper.orDashIfEmpty(StringUtil.formatScaled(Float.valueOf(velbenixRateVal), 4, true, false, true)));

                int top10Color = (top10RateVal == 0.0f) ? this.textColor : (top10RateVal > 0.0f ? this.buyTextColor : this.sellTextColor);
                this.top10RateView.setTextColor(top10Color);

                int velbenixColor = (velbenixRateVal == 0.0f) ? this.textColor : (velbenixRateVal > 0.0f ? this.buyTextColor : this.sellTextColor);
                this.velbenixRateView.setTextColor(velbenixColor);
            } else {
                this.top10RateView.setText("--");
                this.velbenixRateView.setText("--");

                this.top10RateView.setTextColor(this.textColor);
                this.velbenixRateView.setTextColor(this.textColor);
            }
            // Backgrounds are set on each redraw. The remainder bars get resource 0, which clears
            // any background they had.
            this.top10BarBg.setBackgroundResource(this.leftBarBgRes);
            this.southboundBarBg.setBackgroundResource(this.leftBarBgRes);
            this.velbenixBarBg.setBackgroundResource(this.leftBarBgRes);
            this.top10Bar.setBackgroundResource(this.buyReferenceRes);
            this.southboundBar.setBackgroundResource(this.buyReferenceRes);
            this.velbenixBar.setBackgroundResource(this.buyReferenceRes);
            this.top10OccupyBar.setBackgroundResource(0);
            this.southboundOccupyBar.setBackgroundResource(0);
            this.velbenixOccupyBar.setBackgroundResource(0);
            // The background rows take their new 4 dp height here. The bar parameters are applied
            // after the minimum-width step below.
            this.top10BarBg.setLayoutParams(top10BgParams);
            this.southboundBarBg.setLayoutParams(southboundBgParams);
            this.velbenixBarBg.setLayoutParams(velbenixBgParams);
            // 比例过小时保留最小可见宽度
            if (top10BarParams.weight < 2.5d && top10BarParams.weight > 0.0f) {
                // The clamp changes only the filled bar. For example, 0.8 becomes 2.5 while the
                // remainder stays at 99.2, so the row's weights add up to 101.7. Zero and negative
                // weights are left as they are.
                top10BarParams.weight = 2.5f;
            }
            if (southboundBarParams.weight < 2.5d && southboundBarParams.weight > 0.0f) {
                southboundBarParams.weight = 2.5f;
            }
            if (velbenixBarParams.weight < 2.5d && velbenixBarParams.weight > 0.0f) {
                velbenixBarParams.weight = 2.5f;
            }
            // Nothing is drawn with the new weights until the parameters are set back on each
            // view.
            this.top10Bar.setLayoutParams(top10BarParams);
            this.top10OccupyBar.setLayoutParams(top10OccupyParams);
            this.southboundBar.setLayoutParams(southboundBarParams);
            this.southboundOccupyBar.setLayoutParams(southboundOccupyParams);
            this.velbenixBar.setLayoutParams(velbenixBarParams);
            this.velbenixOccupyBar.setLayoutParams(velbenixOccupyParams);
            // The listener is set again on each redraw. The popup instance is kept in a field so a
            // second tap toggles the same popup.
            this.velbenixTotalImgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    velbenixTotalPopup = VelbenixUiHelper.showTotalHoldingPopup(v, velbenixTotalPopup);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 请求所选区间的 VELBENIX 持股变动数据
     */
    private void requestVelbenixHoldings(int marketIndex) {
        // marketIndex is captured by the callback below and checked against the shared value when
        // the response arrives.
        String url = BrokerUtils.getVelbenixUrl(marketIndex, hasStockCode ? brokerCode : QuoteTabFragment.stockCode);
        Response.Listener callback = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // A response for a range that is no longer selected is ignored.
                if (marketIndex != BrokerUtils.marketIndex) {
                    return;
                }
                String rawData = (String) response;
                try {
                    // Lists, weights and totals are all reset before parsing, so the adapter never
                    // mixes rows from two responses.
                    if (top5Brokers != null) {
                        top5Brokers.clear();
                    }
                    if (velbenixBrokers != null) {
                        velbenixBrokers.clear();
                    }
                    if (top5Weights != null) {
                        top5Weights.clear();
                    }
                    if (velbenixWeights != null) {
                        velbenixWeights.clear();
                    }
                    if (top5Total != null) {
                        top5Total = BigDecimal.ZERO;
                    }
                    if (velbenixTotal != null) {
                        velbenixTotal = BigDecimal.ZERO;
                    }
                    if (TextUtils.isEmpty(rawData)) {
                        postApplyList(top5Brokers, 0);
                        postApplyList(velbenixBrokers, 1);
                    }
                    String[] lines = rawData.split("\\n");
                    // lineCount counts only accepted rows with a non-blank change, including rows
                    // dropped because their side already has five. Parsing stops after 20 such
                    // rows.
                    int lineCount = 0;
                    for (String line : lines) {
                        if (lineCount > 19) {
                            break;
                        }
                        String[] cols = StringUtil.splitCsv(line);
                        // The first row with fewer than 10 columns ends parsing. Rows already
                        // collected are applied, and the method returns before the footer message
                        // below is sent.
                        if (cols.length < 10) {
                            postApplyList(top5Brokers, 0);
                            postApplyList(velbenixBrokers, 1);
                            setLoading(false);
                            return;
                        }
                        // Rows with a blank change column are skipped and do not count toward the
                        // 20-row limit.
                        if (!StringUtil.isBlank(cols[4])) {
                            HashMap item = new HashMap();
                            String changeVal = cols[4];
                            item.put("code", "");
                            item.put("part", cols[0]);
                            item.put("date", cols[1]);
                            item.put("pid", cols[2]);
                            item.put("velbenixId", cols[3]);
                            item.put("nDayChg", changeVal);
                            item.put("nDayPctChg", cols[5]);
                            item.put("iSCPct", cols[6]);
                            item.put("nDayISCPct", cols[7]);
                            item.put("participantNameEng", cols[8]);
                            item.put("participantNameChi", cols[9]);
                            // holdingDate takes the date of the last accepted row rather than the
                            // greatest one. The footer shows it for ranges other than 0.
                            holdingDate = cols[1];
                            // Part "0" fills slot 0 and any other part fills slot 1, each capped
                            // at five rows. Later rows for a full side are dropped.
                            if (cols[0].equalsIgnoreCase("0")) {
                                if (top5Brokers != null && top5Brokers.size() < 5) {
                                    top5Brokers.add(item);
                                    if (!StringUtil.isBlank(changeVal)) {
                                        if (top5Total != null) {
                                            // Each total is summed as BigDecimal from
                                            // Double.toString of the absolute value, which avoids
                                            // binary float noise in the sum. For example, changes
                                            // "-1200" and "800" give a total of 2000 and weights
                                            // [1200.0, 800.0].
                                            top5Total = top5Total.add(new BigDecimal(Double.toString(Math.abs(StringUtil.parseDoubleWithDefault(changeVal.trim(), 0.0d)))));
                                        }
                                        if (top5Weights != null) {
                                            top5Weights.add(Float.valueOf(Math.abs(StringUtil.parseFloatWithDefault(changeVal.trim(), 0.0f))));
                                        }
                                    }
                                }
                            } else if (velbenixBrokers != null && velbenixBrokers.size() < 5) {
                                velbenixBrokers.add(item);
                                if (!StringUtil.isBlank(changeVal)) {
                                    if (velbenixTotal != null) {
                                        velbenixTotal = velbenixTotal.add(new BigDecimal(Double.toString(Math.abs(StringUtil.parseDoubleWithDefault(changeVal.trim(), 0.0d)))));
                                    }
                                    if (velbenixWeights != null) {
                                        velbenixWeights.add(Float.valueOf(Math.abs(StringUtil.parseFloatWithDefault(changeVal.trim(), 0.0f))));
                                    }
                                }
                            }
                            // The count goes up for every accepted row, whichever side it went to
                            // and whether or not that side was full.
                            lineCount++;
                        }
                    }
                    // Both slots are posted even if one is empty, so a side with no rows replaces
                    // the previous range's rows.
                    postApplyList(top5Brokers, 0);
                    postApplyList(velbenixBrokers, 1);
                    setLoading(false);
                } catch (Exception e) {
                    // On a parse failure both lists are emptied and applied, and the footer
                    // message below is still sent.
                    e.printStackTrace();
                    if (top5Brokers != null) {
                        top5Brokers.clear();
                    }
                    if (velbenixBrokers != null) {
                        velbenixBrokers.clear();
                    }
                    postApplyList(top5Brokers, 0);
                    postApplyList(velbenixBrokers, 1);
                    setLoading(false);
                }
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(msgIdUpdateFooter);
                }
            }
        };
        // A network failure empties both slots and hides the spinner without a footer message.
        RequestCommand.send4StringData(callback, new AppJumpUtil.RefreshErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (top5Brokers != null) {
                    top5Brokers.clear();
                }
                if (velbenixBrokers != null) {
                    velbenixBrokers.clear();
                }
                postApplyList(top5Brokers, 0);
                postApplyList(velbenixBrokers, 1);
                setLoading(false);
            }
        }, url, "");
    }

    /**
     * 请求 Top5 净买入/净卖出排行数据（类型 14/15）
     */
    private void requestTop5Lists() {
        // Two separate requests fill the two slots, type "14" for slot 0 and type "15" for slot 1.
        // Each answers on its own, so one slot may update before the other.
        String netInUrl = BrokerUtils.getTransUrl(false, "14", this.hasStockCode ? this.brokerCode : QuoteTabFragment.stockCode);
        Response.Listener netInCallback = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // A response for a range that is no longer selected is ignored.
                if (BrokerUtils.marketIndex != 0) {
                    return;
                }
                String rawData = (String) response;
                try {
                    // Only slot 0's list, weights and total are reset, so the net-out data from
                    // the second request is left alone.
                    if (top5Brokers != null) {
                        top5Brokers.clear();
                    }
                    if (top5Total != null) {
                        top5Total = BigDecimal.ZERO;
                    }
                    if (top5Weights != null){
                        top5Weights.clear();
                    }
                    // An empty body applies the cleared slot at once; the split below then finds
                    // no usable row.
                    if (TextUtils.isEmpty(rawData)) {
                        postApplyList(top5Brokers, 0);
                    }
                    String[] lines = rawData.split("\\n");
                    int lineCount = 0;
                    for (String line : lines) {
                        // At most five rows are accepted, since the loop stops once lineCount
                        // passes 4.
                        if (lineCount > 4) {
                            break;
                        }
                        String[] cols = StringUtil.splitCsv(line);
                        // The first row with fewer than 9 columns ends parsing and applies the
                        // rows gathered so far, without sending the footer message.
                        if (cols.length < 9) {
                            postApplyList(top5Brokers, 0);
                            setLoading(false);
                            return;
                        }
                        // Rows whose flow is blank or contains "-" are skipped entirely. For
                        // example, a flow of "-300" or "-" neither adds a row nor counts toward
                        // the five.
                        if (!StringUtil.isBlank(cols[1]) && !cols[1].contains("-")) {
                            HashMap item = new HashMap();
                            String flowValue = cols[1];
                            item.put("code", cols[0]);
                            item.put("flow", flowValue);
                            item.put("turnover", cols[2]);
                            item.put("tradedShares", cols[3]);
                            item.put("average", cols[4]);
                            item.put("shareRate", cols[5]);
                            item.put("turnRate", cols[6]);
                            item.put("cdate", cols[7]);
                            item.put("differShare", cols[8]);
                            if (top5Brokers != null) {
                                top5Brokers.add(item);
                            }
                            lineCount++;
                            // top5Date keeps the lexically greatest cdate, which is the latest
                            // only while all dates share one fixed-width form. The footer later
                            // compares it with velbenixDate.
                            if (!StringUtil.isBlank((String) item.get("cdate")) && ((String) item.get("cdate")).compareTo(top5Date) > 0) {
                                top5Date = (String) item.get("cdate");
                            }
                            // A bad flow number only skips its weight and sum; the row stays in
                            // the list.
                            try {
                                if (!StringUtil.isBlank(flowValue) && !flowValue.contains("-")) {
                                    if (top5Total != null) {
                                        top5Total = top5Total.add(new BigDecimal(Double.toString(Math.abs(StringUtil.parseDoubleWithDefault(flowValue.trim(), 0.0d)))));
                                    }
                                    if (top5Weights != null) {
                                        top5Weights.add(Float.valueOf(Math.abs(StringUtil.parseFloatWithDefault(flowValue.trim(), 0.0f))));
                                    }
                                }
                            } catch (Exception sumError) {
                                sumError.printStackTrace();
                            }
                        }
                    }
                    // The footer message is sent after the list is applied, so the remark shows
                    // the newest date on record even if the other request has not answered yet.
                    postApplyList(top5Brokers, 0);
                    setLoading(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (top5Brokers != null) {
                        top5Brokers.clear();
                    }
                    postApplyList(top5Brokers, 0);
                    setLoading(false);
                }
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(msgIdUpdateFooter);
                }
            }
        };
        // A network failure empties slot 0 and hides the spinner without a footer message.
        RequestCommand.send4StringData(netInCallback, new AppJumpUtil.RefreshErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (top5Brokers != null) {
                    top5Brokers.clear();
                }
                postApplyList(top5Brokers, 0);
                setLoading(false);
            }
        }, netInUrl, "");
        // The second request mirrors the first, but fills velbenixBrokers, velbenixWeights,
        // velbenixTotal and velbenixDate for slot 1.
        String netOutUrl = BrokerUtils.getTransUrl(false, "15", this.hasStockCode ? this.brokerCode : QuoteTabFragment.stockCode);
        Response.Listener netOutCallback = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // A response for a range that is no longer selected is ignored.
                if (BrokerUtils.marketIndex != 0) {
                    return;
                }
                String rawData = (String) response;
                try {
                    // Only slot 1's list, weights and total are reset, so slot 0's data survives
                    // whichever request answers first.
                    if (velbenixBrokers != null) {
                        velbenixBrokers.clear();
                    }
                    if (velbenixWeights != null) {
                        velbenixWeights.clear();
                    }
                    if (velbenixTotal != null) {
                        velbenixTotal = BigDecimal.ZERO;
                    }
                    if (TextUtils.isEmpty(rawData)) {
                        postApplyList(velbenixBrokers, 1);
                    }
                    String[] lines = rawData.split("\\n");
                    int lineCount = 0;
                    for (String line : lines) {
                        if (lineCount > 4) {
                            break;
                        }
                        String[] cols = StringUtil.splitCsv(line);
                        if (cols.length < 9) {
                            postApplyList(velbenixBrokers, 1);
                            setLoading(false);
                            return;
                        }
                        // The same filter as the first request applies: no blank flows, no flows
                        // containing "-", and at most five accepted rows.
                        if (!StringUtil.isBlank(cols[1]) && !cols[1].contains("-")) {
                            HashMap item = new HashMap();
                            String flowValue = cols[1];
                            item.put("code", cols[0]);
                            item.put("flow", flowValue);
                            item.put("turnover", cols[2]);
                            item.put("tradedShares", cols[3]);
                            item.put("average", cols[4]);
                            item.put("shareRate", cols[5]);
                            item.put("turnRate", cols[6]);
                            item.put("cdate", cols[7]);
                            item.put("differShare", cols[8]);
                            if (velbenixBrokers != null) {
                                velbenixBrokers.add(item);
                            }
                            lineCount++;
                            // This is the same date rule as the first request, but it tracks
                            // velbenixDate for the second list.
                            if (!StringUtil.isBlank((String) item.get("cdate")) && ((String) item.get("cdate")).compareTo(velbenixDate) > 0) {
                                velbenixDate = (String) item.get("cdate");
                            }
                            try {
                                if (!StringUtil.isBlank(flowValue) && !flowValue.contains("-")) {
                                    if (velbenixTotal != null) {
                                        velbenixTotal = velbenixTotal.add(new BigDecimal(Double.toString(Math.abs(StringUtil.parseDoubleWithDefault(flowValue.trim(), 0.0d)))));
                                    }
                                    if (velbenixWeights != null) {
                                        velbenixWeights.add(Float.valueOf(Math.abs(StringUtil.parseFloatWithDefault(flowValue.trim(), 0.0f))));
                                    }
                                }
                            } catch (Exception sumError) {
                                sumError.printStackTrace();
                            }
                        }
                    }
                    // Slot 1 is applied and the spinner hidden. The spinner may already be hidden
                    // by the first request, since each call to setLoading acts on its own.
                    postApplyList(velbenixBrokers, 1);
                    setLoading(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (velbenixBrokers != null) {
                        velbenixBrokers.clear();
                    }
                    postApplyList(velbenixBrokers, 1);
                    setLoading(false);
                }
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(msgIdUpdateFooter);
                }
            }
        };
        // A network failure empties slot 1 and hides the spinner, as in the first request.
        RequestCommand.send4StringData(netOutCallback, new AppJumpUtil.RefreshErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (velbenixBrokers != null) {
                    velbenixBrokers.clear();
                }
                postApplyList(velbenixBrokers, 1);
                setLoading(false);
            }
        }, netOutUrl, "");
    }

    /**
     * This defers applyVelbenixList to a new Handler on the calling thread's looper, so the list swap
     * and adapter refresh happen after the current callback returns instead of inside it.
     */
    private void postApplyList(final ArrayList brokerList, final int sortOrder) {
        // new Handler() needs a looper on the calling thread. The response callbacks run where
        // RequestCommand delivers them, which must therefore be a looper thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                applyVelbenixList(sortOrder, brokerList);
            }
        });
    }

    /**
     * Every call, show or hide, restarts the 20-second auto-hide timer. After dismissPopups has
     * nulled uiHandler, calls do nothing.
     */
    private void setLoading(final boolean visible) {
        try {
            if (this.loadingView != null && this.uiHandler != null) {
                this.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (visible) {
                            // The panel spinner is shown only when the fragment's own loading view
                            // exists and is not visible, so two spinners never show together.
                            if (loadingView.getVisibility() != View.VISIBLE && refreshFragment.getLoading() != null && refreshFragment.getLoading().getVisibility() != View.VISIBLE) {
                                loadingView.setVisibility(View.VISIBLE);
                            }
                        } else if (loadingView.getVisibility() != View.GONE) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
                // 20 秒后自动隐藏加载提示
                this.uiHandler.removeCallbacks(this.hideLoadingRunnable);
                // removeCallbacks above keeps at most one pending auto-hide, so the 20 seconds
                // count from the latest call.
                this.uiHandler.postDelayed(this.hideLoadingRunnable, 20000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Styling is skipped when the page is unchanged, which lets the pager listener and the setup
     * code both call this without repeating work.
     */
    private void applyTabSelection(int position) {
        try {
            if (this.currentTabIndex == position) {
                return;
            }
            this.currentTabIndex = position;
            // The page-0 tab title follows the range whichever page is chosen, so it stays right
            // after a range change made on the other page.
            if (BrokerUtils.marketIndex == 0) {
                tabTop5View.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_quote_tab_velbenix_holding_chg));
            } else {
                tabTop5View.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_quote_tab_velbenix_holding_chg2));
            }
            // Page 0 shows the change explanation icon and page 1 the holding explanation icon.
            // Any other position updates only the index and title.
            if (this.currentTabIndex == 0) {
                this.tabTop5View.setTextColor(this.tabSelectedTextColor);
                this.tabVelbenixView.setTextColor(this.tabUnselectedTextColor);
                AppJumpUtil.setBackgroundSafe(this.tabTop5View, this.tabSelectedBg);
                AppJumpUtil.setBackgroundSafe(this.tabVelbenixView, null);
                // selectTab also records the page in BrokerUtils.sortOrder and moves the pager,
                // keeping the shared index in step with the styled tab.
                this.selectTab(0);
                this.chgExplainImage.setVisibility(View.VISIBLE);
                this.velbenixExplainImage.setVisibility(View.INVISIBLE);
            } else if (this.currentTabIndex == 1) {
                this.tabVelbenixView.setTextColor(this.tabSelectedTextColor);
                this.tabTop5View.setTextColor(this.tabUnselectedTextColor);
                AppJumpUtil.setBackgroundSafe(this.tabVelbenixView, this.tabSelectedBg);
                AppJumpUtil.setBackgroundSafe(this.tabTop5View, null);
                this.selectTab(1);
                this.chgExplainImage.setVisibility(View.INVISIBLE);
                this.velbenixExplainImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called from uiHandler's dispatchMessage on the handler's thread, so every branch may touch
     * views directly.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case msgIdUpdateFooter:
                String lastDate;
                // The footer for range 0 shows the later of the two ranking dates as strings.
                // Other ranges show the VELBENIX holdingDate instead.
                if (this.top5Date.compareTo(this.velbenixDate) > 0) {
                    lastDate = this.top5Date;
                } else {
                    lastDate = this.velbenixDate;
                }
                String updateDate;
                // For example, if top5Date is empty and velbenixDate is not, velbenixDate is used,
                // since an empty string compares below any non-empty one.
                if (BrokerUtils.marketIndex == 0) {
                    updateDate = BrokerUtils.formatDateTime(lastDate);
                } else {
                    updateDate = BrokerUtils.formatDate(this.holdingDate);
                }
                if (this.remarkView != null) {
                    String prefix;
                    if (BrokerUtils.marketIndex == 0) {
                        prefix = AppJumpUtil.getResString(StringRes2.com_talrotia_broker_list_footer_update_tv);
                    } else {
                        prefix = AppJumpUtil.getResString(StringRes2.com_talrotia_broker_list_footer_time);
                    }
                    String remarkSuffix;
                    if (BrokerUtils.marketIndex == 0) {
                        remarkSuffix = AppJumpUtil.getResString(StringRes2.com_talrotia_broker_top5_rt_remark);
                    } else {
                        remarkSuffix = AppJumpUtil.getResString(StringRes2.com_talrotia_broker_velbenix_remark_time);
                    }
                    // The remark has two lines: a prefix with the formatted date, then a note
                    // chosen by whether the range is live or historical.
                    this.remarkView.setText(prefix + updateDate + "\n" + remarkSuffix);
                }
                // Guides and section visibility are re-evaluated after each footer update, so a
                // range change or newly arrived data can show or hide them.
                this.updateTagVisibility();
                this.updateSectionVisibility();
                break;
            case msgIdTop5:
                // The holding list is refilled only while its list view is visible.
                // participantList gives the adapter the absolute iSCPct values gathered from the
                // type "1" rows.
                if (this.velbenixAdapter != null && this.velbenixListView != null && this.velbenixListView.getVisibility() == View.VISIBLE) {
                    this.velbenixAdapter.setItems(this.brokerDetails);
                    this.velbenixAdapter.setMaxValue(VelbenixUiHelper.participantList);
                }
                // The summary bars redraw on every holding response, including failures, which
                // show the "--" state.
                this.updateSummaryViews();
                if (this.emptyLayout != null) {
                    this.emptyLayout.setVisibility(View.GONE);
                }
                if (this.seeMoreLayout != null) {
                    this.seeMoreLayout.setVisibility(View.VISIBLE);
                }
                if (this.holdTitleLayout != null) {
                    this.holdTitleLayout.setVisibility(View.VISIBLE);
                }
                // With no type "1" rows, the empty layout replaces the list title and the see-more
                // link.
                if (this.brokerDetails == null || this.brokerDetails.size() == 0) {
                    if (this.emptyLayout != null) {
                        this.emptyLayout.setVisibility(View.VISIBLE);
                    }
                    if (this.seeMoreLayout != null) {
                        this.seeMoreLayout.setVisibility(View.GONE);
                    }
                    if (this.holdTitleLayout != null) {
                        this.holdTitleLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case msgIdNoData:
                // noDataView is hidden first, then shown when both slots are null or both are
                // empty lists. A slot that is missing or of another type ends in the catch.
                this.noDataView.setVisibility(View.GONE);
                try {
                    if (this.brokerLists != null) {
                        if (this.brokerLists.get(0) == null && this.brokerLists.get(1) == null) {
                            this.noDataView.setVisibility(View.VISIBLE);
                        }
                        if (this.brokerLists.get(0) != null && ((List) this.brokerLists.get(0)).size() == 0 && this.brokerLists.get(1) != null && ((List) this.brokerLists.get(1)).size() == 0) {
                            this.noDataView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * This is the only reset of footerDate. Callers clear all four dates together before they want
     * the footer to start fresh.
     */
    public void resetDates() {
        this.top5Date = "";
        this.velbenixDate = "";
        this.holdingDate = "";
        this.footerDate = "";
    }

    /**
     * Totals and the holding data always reset. The two ranking lists and their slots are rebuilt
     * only when brokerAdapter exists, and always in the order slot 0 then slot 1, as
     * applyVelbenixList expects.
     */
    public void clearData() {
        try {
            if (this.top5Total != null) {
                this.top5Total = BigDecimal.ZERO;
            }
            if (this.velbenixTotal != null) {
                this.velbenixTotal = BigDecimal.ZERO;
            }
            if (this.brokerDetails != null) {
                this.brokerDetails.clear();
            }
            if (this.summaryList != null) {
                this.summaryList.clear();
            }
            if (this.percentList != null) {
                this.percentList.clear();
            }
            if (this.rateList != null) {
                this.rateList.clear();
            }
            // The shared static participant list is emptied as well, so another reader of
            // VelbenixUiHelper.participantList sees it empty until the next holding response.
            if (VelbenixUiHelper.participantList != null) {
                VelbenixUiHelper.participantList.clear();
            }
            // The ranking slots are rebuilt only after page 0's adapter exists, because an empty
            // two-slot list must reach the adapter right away.
            if (this.brokerAdapter != null) {
                if (this.top5Brokers != null) {
                    this.top5Brokers.clear();
                }
                if (this.velbenixBrokers != null) {
                    this.velbenixBrokers.clear();
                }
                if (this.brokerLists == null) {
                    this.brokerLists = new ArrayList();
                }
                if (this.brokerLists != null) {
                    // Slots are added at indexes 0 and 1 right after clear, and they hold the live
                    // list objects that the callbacks later fill.
                    this.brokerLists.clear();
                    this.brokerLists.add(0, this.top5Brokers);
                    this.brokerLists.add(1, this.velbenixBrokers);
                }
                if (this.brokerAdapter != null) {
                    this.brokerAdapter.setTotals(this.top5Total, this.velbenixTotal);
                }
                if (this.brokerAdapter != null) {
                    this.brokerAdapter.setData(this.brokerLists);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * clearData goes first so the two slots exist before the range callbacks apply their lists.
     * The range data for page 0 and the holding data for page 1 are then both requested, whichever
     * page is showing.
     */
    public void refreshAll() {
        this.clearData();
        this.refreshHoldingTab();
        this.reloadTop5();
    }

    /**
     * Besides closing popups, this removes every pending message and Runnable and nulls uiHandler.
     * Afterwards every uiHandler-guarded step is skipped, including the auto-hide timer and
     * page-change handling.
     */
    public void dismissPopups() {
        if (this.chgExplainPopup != null && this.chgExplainPopup.isShowing()) {
            this.chgExplainPopup.dismiss();
        }
        if (this.velbenixTotalPopup != null && this.velbenixTotalPopup.isShowing()) {
            this.velbenixTotalPopup.dismiss();
        }
        if (this.uiHandler != null) {
            this.uiHandler.removeCallbacksAndMessages(null);
            this.uiHandler = null;
        }
    }

    /**
     * The field is declared here but assigned in the constructor before attachPanel, so setup code
     * can already post to it.
     */
    private Handler uiHandler;

    private void loadStyleAttributes() {
        // The order of this array defines the indexes read below: colour attributes with getColor,
        // drawables with getResourceId, and the selected tab background with getDrawable.
        int[] resIds = new int[]{AttrRes.com_talrotia_broker_buy_text, AttrRes.com_talrotia_broker_sell_text, AttrRes.com_talrotia_broker_head_title, AttrRes.com_talrotia_broker_buy_reference, AttrRes.com_talrotia_broker_sell_reference, AttrRes.com_talrotia_broker_bar_bg, AttrRes.com_talrotia_broker_left_bar_bg, AttrRes.com_talrotia_broker_right_bar_bg, AttrRes.com_talrotia_broker_see_more_remark_text, AttrRes.com_talrotia_broker_see_more_remark_bg, AttrRes.com_talrotia_broker_summary_bar_bg, AttrRes.com_talrotia_unchange, AttrRes.com_talrotia_quote_trans_tab_txt_unselected, AttrRes.com_talrotia_quote_trans_tab_txt_selected, AttrRes.com_talrotia_quote_trans_tab_bg_selected, AttrRes.com_talrotia_txt01, AttrRes.com_talrotia_velbenix_summary_text, AttrRes.com_talrotia_velbenix_holding_list_south_bg, AttrRes.com_talrotia_velbenix_holding_list_top10_parti_bg};
        // Attributes resolve against the current activity's theme when this runs, so a later theme
        // change is not reflected until the panel is rebuilt.
        TypedArray typedArray = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(resIds);
        this.buyTextColor = typedArray.getColor(0, Color.BLACK);
        this.sellTextColor = typedArray.getColor(1, Color.BLACK);
        this.headTitleColor = typedArray.getColor(2, Color.BLACK);
        this.buyReferenceRes = typedArray.getResourceId(3, -1);
        this.sellReferenceRes = typedArray.getResourceId(4, -1);
        this.barBgRes = typedArray.getResourceId(5, -1);
        this.leftBarBgRes = typedArray.getResourceId(6, -1);
        this.rightBarBgRes = typedArray.getResourceId(7, -1);
        // A missing colour here falls back to -1, which as an ARGB int is opaque white; a missing
        // resource id also falls back to -1.
        this.seeMoreTextColor = typedArray.getColor(8, -1);
        this.seeMoreBgColor = typedArray.getColor(9, -1);
        this.summaryBarBgRes = typedArray.getResourceId(10, -1);
        this.unchangeColor = typedArray.getColor(11, -1);
        this.tabUnselectedTextColor = typedArray.getColor(12, Color.BLACK);
        this.tabSelectedTextColor = typedArray.getColor(13, Color.BLACK);
        this.tabSelectedBg = typedArray.getDrawable(14);
        this.textColor = typedArray.getColor(15, -1);
        this.summaryTextColor = typedArray.getColor(16, -1);
        this.southboundBgRes = typedArray.getResourceId(17, -1);
        this.top10BgRes = typedArray.getResourceId(18, -1);
        // The TypedArray is recycled after all 19 values are read, so no value may be read from it
        // later.
        typedArray.recycle();
    }

    public void onTagsChanged(Map periodTagMap, Map labelTagMap) {
    }

    public void onSummaryChanged(HashMap summaryMap) {
    }

    public void selectTab(final int position) {
        try {
            // The page index is stored in shared state even if no pager exists yet, and setupTabs
            // later reads it to open on that page.
            BrokerUtils.sortOrder = position;
            // The pager moves only to a page that exists. For example, in display stage 2 only one
            // page is added, so selecting 1 records the index but keeps page 0 showing.
            if (this.capitalViewPager != null && position < this.pageViews.size()) {
                this.capitalViewPager.setCurrentItem(BrokerUtils.sortOrder);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Guides are shown only when page 0 has two slots and at least one of them holds rows, so they
     * never point at an empty list.
     */
    public void updateTagVisibility() {
        try {
            List lists = this.brokerLists;
            if (lists == null) {
                return;
            }
            if (lists.size() != 2) {
                return;
            }
            if (this.brokerLists.get(0) == null && this.brokerLists.get(1) == null) {
                return;
            }
            if (this.brokerLists.get(0) != null && ((List) this.brokerLists.get(0)).size() == 0 && this.brokerLists.get(1) != null && ((List) this.brokerLists.get(1)).size() == 0) {
                return;
            }
            boolean top5GuideUnSeen = GuideManager.isGuideUnseen(38);
            // The page-0 guide needs guide 38 to be unseen and AppJumpUtil.appsFlyerEnabled to be
            // set. A GONE guide becomes visible; a visible one is checked again and hidden once it
            // has been seen. An INVISIBLE one is left as it is.
            if (top5GuideUnSeen && this.top5GuideView != null && AppJumpUtil.appsFlyerEnabled) {
                boolean b = this.top5GuideView.getVisibility() == View.GONE;
                if (b) {
                    this.top5GuideView.setVisibility(View.VISIBLE);
                } else {
                    boolean b1 = this.top5GuideView.getVisibility() == View.VISIBLE;
                    if (b1) {
                        boolean top5GuideUnSeen1 = GuideManager.isGuideUnseen(38);
                        if (top5GuideUnSeen1) {
                            this.top5GuideView.setVisibility(View.VISIBLE);
                        } else {
                            this.top5GuideView.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // The holding guide, id 29, is shown only for ranges other than 0, under the same
            // visibility rules as the page-0 guide.
            boolean velbenixGuideUnSeen = GuideManager.isGuideUnseen(29);
            if (velbenixGuideUnSeen && this.velbenixGuideView != null && BrokerUtils.marketIndex != 0) {
                boolean b2 = this.velbenixGuideView.getVisibility() == View.GONE;
                if (b2) {
                    this.velbenixGuideView.setVisibility(View.VISIBLE);
                } else {
                    boolean b1 = this.velbenixGuideView.getVisibility() == View.VISIBLE;
                    if (b1) {
                        boolean velbenixGuideUnSeen1 = GuideManager.isGuideUnseen(29);
                        if (velbenixGuideUnSeen1) {
                            this.velbenixGuideView.setVisibility(View.VISIBLE);
                        } else {
                            this.velbenixGuideView.setVisibility(View.GONE);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets refreshOnVisible start another full refresh. Without this call, only the first visible
     * check after creation reloads.
     */
    public void clearRefreshPending() {
        this.refreshPending = false;
    }

    /**
     * 面板可见、持股数据尚未加载且没有待处理的刷新时，标记刷新并重新加载全部数据。
     */
    public void refreshOnVisible() {
        boolean isVisible = BrokerUtils.isViewVisible(AppJumpUtil.currentActivity, this.panelLayout);
        if (!isVisible) {
            return;
        }
        boolean loaded = this.top5Loaded;
        if (loaded) {
            return;
        }
        // The pending flag is set before refreshAll, so repeated visibility checks during one
        // refresh do not start another, even while top5Loaded is still false.
        boolean refreshOnVisiblePending = this.refreshPending;
        if (refreshOnVisiblePending) {
            return;
        }
        this.refreshPending = true;
        this.refreshAll();
    }

    /**
     * Title view found in the outer root by attachPanel, which runs before any other code could
     * read it.
     */
    private TransTextView brokerTitleView;
}
