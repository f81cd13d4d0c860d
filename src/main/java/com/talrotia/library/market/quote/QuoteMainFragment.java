/*
 * Hosts the quote screen: a header bar with search, refresh, alert, share and zoom icons, an index
 * bar, a spinner that picks the main child, and overlay panes for chart, price alert, topics,
 * news, broker, holding, explain and dividend calendar pages. onCreateView inflates the layout,
 * runs initViews and then changeMenu, so every view field is bound before any layout switch
 * touches it. The childFM field names the child that refreshes and code changes are forwarded to;
 * each show method places a child in a container and points childFM at it, and each backFrom
 * method removes it and points childFM back at the quote tab. switchLayout sets visibility for a
 * layout number, while contentMode separately records where back navigation goes. Price alert
 * lists arrive through uiHandler as messages 205 or 206 and are routed to the quote tab's current
 * child in _refreshUI.
 */
package com.talrotia.library.market.quote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.IndexBarSsFM;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.broker.BrokerVelbenixFragment;
import com.talrotia.library.mq.calendar.DividendCalendarFragment;
import com.talrotia.library.mq.velbenix.VELBENIXExplainPopWebFrag;
import com.talrotia.library.mq.pricealert.AlertSettingFragment;
import com.talrotia.library.mq.pricealert.PriceAlertHelper;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;

import app.velbenix.VelbenixHoldingFragment2;
import app.velbenix.VelbenixUiHelper;
import app.marketdata.MarketDataCache;
import app.news2.FontSizePopup;
import w3.NewsContentFragment;
import app.news2.NewsListFragment2;
import app.res.AnimRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import app.quote.cache.CacheHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Most overlay fragments are created once per view in initViews and reused by the show methods.
 * The quote tab, dual quote controller, topics list and price alert fragment are instead created
 * again each time they are shown.
 */
public class QuoteMainFragment extends BaseFragment {
    /**
     * Replaced by a fresh QuoteTabFragment on each changeMenu(0) that does not return early, and
     * the child every backFrom method hands childFM back to.
     */
    public QuoteTabFragment quoteFragment;
    /**
     * Static, so every instance of this fragment shares these icons and the latest initViews call
     * overwrites them; they are null until the first initViews and onDestroyView does not clear
     * them.
     */
    public static ImageView zoomInIcon, zoomOutIcon, quickQuoteIcon, shareIcon;
    public static ImageView topicsRefreshIcon, topicsSearchIcon, topicsInfoIcon;
    private TextView titleTextView;
    public NewsContentFragment chartFragment;
    public BrokerVelbenixFragment brokerFragment;
    public VelbenixHoldingFragment2 holdingFragment;
    public VELBENIXExplainPopWebFrag explainPopWebFrag;
    public CorpAnnContentFragment newsFragment;
    public DividendCalendarFragment calendarFragment;
    /**
     * Static text that showNewsDetail puts in titleTextView; this class never assigns it, so the
     * page shows whatever was last stored here, empty by default.
     */
    public static String currentTitle="";
    private IconTextView backTitle, topicsBack;
    private LinearLayout mainLayout;
    private FrameLayout newsContent, topicsContent;
    private RelativeLayout normalTitle, contentTitle, topicsTitle;

    private FontSizePopup sizePopup;
    private PopupWindow popupWindow;

    /**
     * Spinner labels; their order fixes the indexes changeMenu handles: 0 quote, 1 dual quote, 2
     * chart.
     */
    private String[] titles;
    protected CustomSpinner typeSpinner;
    protected ImageView addIcon, alertIcon, highlightIcon;
    private TransTextView switchText;
    private View rootView, indexbarContent;

    /**
     * Returns the static icons in the order zoom-in, share, zoom-out; entries are null if
     * initViews has not yet run.
     */
    public ImageView[] getZoomIcons() {
        return new ImageView[] {zoomInIcon, shareIcon, zoomOutIcon};
    }

    /**
     * Child for spinner index 1; dismissAllLoading and refresh reach its parts only while childFM
     * is this same object.
     */
    private ChartController marketFragment;
    /**
     * Instance fields, but constant variables, so switchLayout can use them as case labels;
     * switchLayout also takes the bare values 5 and 6, which have no named constant.
     */
    public final int MODE_NORMAL = 0;// show the normal quote page
    public final int MODE_CONTENT = 1;// show the chart or price alert page
    public final int MODE_TOPICS = 2;
    public final int MODE_TOPICS_DETAIL = 3;
    public final int MODE_NEWS = 4;// show the news detail page
    /**
     * Records where back navigation should go, apart from the visible layout: showNewsDetail
     * records MODE_NEWS but shows layout 5, and showTopicsDetailMode records MODE_TOPICS while
     * showing the MODE_TOPICS_DETAIL layout.
     */
    private int contentMode = MODE_NORMAL;
    /**
     * Set by showChart(true) and showChartFullScreen, cleared by backFromChart,
     * showTopicsDetailMode and onDestroyView; the zoom-out icon reads it when calling
     * shareArticle.
     */
    private boolean isFullScreen = false;
    /**
     * Codes passed to onCodeSelected2 that were not the current code; selecting one of them later
     * in onCodeSelected calls requestAlertRefresh, which empties the set. Raw type, so any object
     * can be added.
     */
    public Set selectedCodes = new HashSet();
    private NewsListFragment2 topicsFragment;
    private AlertSettingFragment priceAlertFragment;

    /**
     * Closes any open overlay, stores the new code, then reloads the quote tab in place or, when
     * another child is active, returns to the quote tab through changeMenu(0).
     */
    @Override
    public void onCodeSelected(String stockId) {
        AppJumpUtil.logEvent("Quote", "Quote_ChgCode");
        // Only the broker, news, holding, explain and calendar pages are closed here; the chart
        // and price alert pages are not QuoteTabFragment, so they fall to changeMenu(0) below,
        // which closes them through backFromChart.
        if (newsContent.getVisibility() == View.VISIBLE) {
            if (childFM != null) {
                if ((childFM instanceof DividendCalendarFragment)) {
                    backFromCalendar();
                }
                if ((childFM instanceof BrokerVelbenixFragment)) {
                    backFromBroker();
                }
                if ((childFM instanceof CorpAnnContentFragment)) {
                    backFromNews();
                }
                if ((childFM instanceof VelbenixHoldingFragment2)) {
                    backFromHolding();
                }
                if ((childFM instanceof VELBENIXExplainPopWebFrag)) {
                    backFromVelbenixExplain();
                }
            }
        }
        // Topics use their own container, so they are checked separately from news_content.
        if (topicsContent.getVisibility() == View.VISIBLE) {
            backFromTopics();
        }
        // isFlagS selects which AppJumpUtil slot receives the code; only the other path also calls
        // WatchlistStore.saveSearchCode.
        if (AppJumpUtil.isFlagS()) {
            AppJumpUtil.setIndexValue(stockId);
        } else {
            AppJumpUtil.setLayoutValue(stockId);
            WatchlistStore.saveSearchCode();
        }

        // When the quote tab is already the active child it is reloaded in place rather than
        // rebuilt.
        if (childFM != null) {
            if (childFM == quoteFragment) {
                // A code remembered by onCodeSelected2 causes the alert list to be fetched again,
                // arriving as message 205.
                if (selectedCodes != null && selectedCodes.contains(stockId)) {
                    requestAlertRefresh();
                }
                // The cache is cleared and the previous request removed before the static
                // stockCode is re-read from AppJumpUtil, so performRequest below is issued only
                // after stockCode holds the new value.
                CacheHolder.clear();
                childFM.mHandler.sendEmptyMessage(101);
                quoteFragment.removeRequest();
                QuoteTabFragment.stockCode= AppJumpUtil.getStockCode();
                // Example: a code starting with US that MarketDataCache.isUsEtf rejects sets
                // RelatedEtfView.firstLoad; an empty code, a US ETF code or a non-US code leaves
                // the flag as it was.
                if(!TextUtils.isEmpty(QuoteTabFragment.stockCode)&&QuoteTabFragment.stockCode.startsWith("US")&&!MarketDataCache.isUsEtf(QuoteTabFragment.stockCode)){
                    RelatedEtfView.firstLoad =true;
                }
                childFM.performRequest();
                childFM.mHandler.sendEmptyMessage(106);
            } else {
                // Any other child, such as the dual quote, chart or price alert page, goes back to
                // the quote tab.
                changeMenu(0);
            }
        }
    }

    /**
     * Does nothing without a push device token. When the code is the current stock, the remembered
     * codes are dropped and the alert list is requested as message 206, which _refreshUI treats as
     * show; any other non-empty code is remembered for onCodeSelected.
     */
    public void onCodeSelected2(String code) {
        if (TextUtils.isEmpty(PushNotificationHelper.deviceToken)) return;
        if (!TextUtils.isEmpty(code)){
            if(code.equals(AppJumpUtil.getStockCode())){
                selectedCodes.clear();
                PriceAlertHelper.requestAlertList(uiHandler, 206);
            }else{
                selectedCodes.add(code);
            }
        }
    }

    /**
     * Handles the alert list replies: 206 from onCodeSelected2 passes show as true to the child,
     * 205 from requestAlertRefresh passes false. A null msg.obj leaves alertMap unchanged and
     * updates nothing.
     */
    @Override
    public void _refreshUI(Message msg) {

        switch (msg.what) {
            case 206:
            case 205:
                boolean show = false;
                if (msg.what == 206) show = true;
                if (msg.obj != null) {
                    // The reply map is stored in the static PriceAlertHelper.alertMap even when no
                    // child matches below.
                    PriceAlertHelper.alertMap = (Map) msg.obj;
                    if (quoteFragment != null) {
                        if (quoteFragment.child != null) {
                            // The update goes only to the quote tab's current child and only in
                            // the matching state: state 0 for StockQuoteFragment and
                            // NewsListFragment, state 1 with isGroupTwo or state 2 with isTradeTwo
                            // for AShareQuoteFragment2; any other combination drops it.
                            if (quoteFragment.child instanceof StockQuoteFragment && AppJumpUtil.getCurrentState() == 0) {
                                ((StockQuoteFragment) quoteFragment.child).updateAlerts(show);
                            } else if (quoteFragment.child instanceof NewsListFragment && AppJumpUtil.getCurrentState() == 0) {
                                ((NewsListFragment) quoteFragment.child).refreshPriceAlerts(show);
                            } else if (quoteFragment.child instanceof AShareQuoteFragment2
                                    && ((AppJumpUtil.getCurrentState() == 1 && LoginState.isGroupTwo())
                                        || (AppJumpUtil.getCurrentState() == 2 && LoginState.isTradeTwo()))) {
                                ((AShareQuoteFragment2) quoteFragment.child).refreshMarketData(show);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Forwards a non-empty argument list to the active child and to the index bar; an empty list
     * is ignored.
     */
    @Override
    public void _refresh(List args) {
        if (args.size() != 0) {
            if (childFM != null)
                childFM._refresh(args);

            if (indexbar != null)
                indexbar._refresh(args);
        }
    }

    /**
     * Hides loading indicators on whichever main child is active: the quote tab and its inner
     * child, or each non-null sub and detail fragment of the dual quote controller. Overlay
     * children are not touched.
     */
    @Override
    public void dismissAllLoading() {
        if (childFM == quoteFragment) {
            if (quoteFragment != null) {
                quoteFragment.setLoadingVisibility(false);
                if (quoteFragment.child != null)
                    quoteFragment.child.setLoadingVisibility(false);
            }
        } else if (childFM == marketFragment) {
            if (marketFragment.firstSubFragment != null)
                marketFragment.firstSubFragment.setLoadingVisibility(false);

            if (marketFragment.secondSubFragment != null)
                marketFragment.secondSubFragment.setLoadingVisibility(false);

            if (marketFragment.firstDetailFragment != null)
                marketFragment.firstDetailFragment.setLoadingVisibility(false);

            if (marketFragment.secondDetailFragment != null)
                marketFragment.secondDetailFragment.setLoadingVisibility(false);
        }
    }

    /**
     * Binds every view field and wires the listeners; it must run after rootView is inflated and
     * before changeMenu, which reads shareIcon, search, alertIcon, addIcon and highlightIcon. It
     * also creates new overlay fragments, so each onCreateView works with fresh ones.
     */
    protected void initViews() {

        switchText = (TransTextView) rootView.findViewById(ViewIds.switch_text);
        switchText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_switch_stock_tracking));
        // Toggles the price alert fragment between alert type 0 and 2, swapping the back title and
        // this label; it does nothing when no alert fragment has been shown yet.
        switchText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (priceAlertFragment != null) {
                    if (priceAlertFragment.getAlertType() == 0) {
                        switchText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_switch_price_alert));
                        // When checkLan(ENG) holds, the longer stock tracking title uses size 18 and
                        // the price alert title 17.
                        if (SettingHelper.checkLan(SettingHelper.ENG)) {
                            backTitle.setTextSize(18);
                        }
                        backTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_stock_tracking));
                        priceAlertFragment.setAlertType(2);
                    } else {
                        if (SettingHelper.checkLan(SettingHelper.ENG)) {
                            backTitle.setTextSize(17);
                        }
                        backTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_price_alert));
                        switchText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_switch_stock_tracking));
                        priceAlertFragment.setAlertType(0);
                    }
                }
            }
        });

        // A new index bar goes into indexbar_content on each initViews; onDestroyView removes it
        // again.
        indexbar = new IndexBarSsFM();
        indexbarContent = rootView.findViewById(ViewIds.indexbar_content);
        AppJumpUtil.replaceChildFragment(this, ViewIds.indexbar_content, indexbar);

        typeSpinner = (CustomSpinner) rootView.findViewById(ViewIds.type);

        addIcon = (ImageView)rootView.findViewById(ViewIds.add);
        highlightIcon = (ImageView) rootView.findViewById(ViewIds.highlight);
        refresh = (ImageView) rootView.findViewById(ViewIds.refresh);
        topicsRefreshIcon = (ImageView) rootView.findViewById(ViewIds.topics_refresh);
        search = (ImageView) rootView.findViewById(ViewIds.search);
        topicsSearchIcon = (ImageView) rootView.findViewById(ViewIds.topics_search);
        topicsInfoIcon = (ImageView) rootView.findViewById(ViewIds.topics_info);
        alertIcon = (ImageView) rootView.findViewById(ViewIds.alert);
        alertIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickAlert");
                showPriceAlert(AppJumpUtil.getStockCode());
            }
        });

        // Header icons are each sized to 28 by 28 through AppJumpUtil.setViewSize.
        AppJumpUtil.setViewSize(alertIcon, 28, 28);

        quickQuoteIcon = (ImageView) rootView.findViewById(ViewIds.quickQuote);
        AppJumpUtil.setViewSize(addIcon, 28, 28);
        AppJumpUtil.setViewSize(refresh, 28, 28);
        AppJumpUtil.setViewSize(search, 28, 28);
        AppJumpUtil.setViewSize(topicsRefreshIcon, 28, 28);
        AppJumpUtil.setViewSize(topicsInfoIcon, 28, 28);
        AppJumpUtil.setViewSize(topicsSearchIcon, 28, 28);
        // These icons share clickListener, which picks its action from the view id.
        search.setOnClickListener(clickListener);
        refresh.setOnClickListener(clickListener);
        topicsSearchIcon.setOnClickListener(clickListener);
        topicsInfoIcon.setOnClickListener(clickListener);
        topicsRefreshIcon.setOnClickListener(clickListener);
        quickQuoteIcon.setOnClickListener(clickListener);
        // The floating quick quote icon follows SettingHelper.floatingIcon; changeMenu repeats
        // this check for index 0 and hides the icon for index 1.
        if (SettingHelper.floatingIcon) {
            quickQuoteIcon.setVisibility(View.VISIBLE);
        } else {
            quickQuoteIcon.setVisibility(View.GONE);
        }
        titles = new String[] { AppJumpUtil.getResString(StringRes2.com_talrotia_title_quote), AppJumpUtil.getResString(StringRes2.com_talrotia_title_dual_quote),
                AppJumpUtil.getResString(StringRes2.com_talrotia_title_chart) };

        // Item clicks pass the chosen position straight to changeMenu.
        CustomSpinnerTwoAdapter adapter = new CustomSpinnerTwoAdapter(AppJumpUtil.currentActivity, titles);
        adapter.setHighlightSelection(true);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                changeMenu(position);
            }
        });

        headerIcon = (ImageView) rootView.findViewById(ViewIds.bookmark);
        // Overlay fragments created here are reused by the show methods until the next
        // onCreateView.
        chartFragment = new NewsContentFragment();
        brokerFragment = new BrokerVelbenixFragment();
        holdingFragment = new VelbenixHoldingFragment2();
        explainPopWebFrag = new VELBENIXExplainPopWebFrag();
        newsFragment = new CorpAnnContentFragment();
        calendarFragment = new DividendCalendarFragment();

        mainLayout = (LinearLayout) rootView.findViewById(ViewIds.main_ll);
        newsContent = (FrameLayout) rootView.findViewById(ViewIds.news_content);
        topicsContent = (FrameLayout) rootView.findViewById(ViewIds.news_topics);
        normalTitle = (RelativeLayout) rootView.findViewById(ViewIds.normal_title);
        contentTitle = (RelativeLayout) rootView.findViewById(ViewIds.content_title);
        topicsTitle = (RelativeLayout) rootView.findViewById(ViewIds.topics_title);
        backTitle = (IconTextView) rootView.findViewById(ViewIds.back_title);
        topicsBack = (IconTextView) rootView.findViewById(ViewIds.topics_back);
        titleTextView = (TextView) rootView.findViewById(ViewIds.tv_title);
        zoomInIcon = (ImageView) rootView.findViewById(ViewIds.zoomin);
        zoomOutIcon = (ImageView) rootView.findViewById(ViewIds.zoomout);

        // The chart fragment gets the bookmark, zoom-out and zoom-in icons in that order, which
        // differs from the order getZoomIcons returns.
        chartFragment.setIndicators(new ImageView[] { headerIcon, zoomOutIcon, zoomInIcon });

        AppJumpUtil.setViewSize(headerIcon, 28, 28);
        AppJumpUtil.setViewSize(zoomInIcon, 28, 28);
        AppJumpUtil.setViewSize(zoomOutIcon, 28, 28);


        shareIcon = (ImageView) rootView.findViewById(ViewIds.share);
        AppJumpUtil.setViewSize(shareIcon, 28, 28);
        // Acts only when the active child is the quote tab. The tab fills its fields first, then
        // the inner child adds its own snapshot by type; an unlisted child type leaves only the
        // tab's fields. The result travels through the static ScreenshotSaver.quoteData, not the
        // Intent, so it is set before the preview activity starts.
        shareIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(childFM!=null&&childFM instanceof QuoteTabFragment){
                    AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickShare");
                    QuoteInfo quoteInfo=new QuoteInfo();
                    ((QuoteTabFragment)childFM).fillShareInfo(quoteInfo);
                    RefreshContentFragment f = childFM.child;
                    if (f instanceof  StockQuoteFragment) {
                        quoteInfo=((StockQuoteFragment) f).fillSnapshot( quoteInfo);
                    } else if (f instanceof AShareQuoteFragment2) {
                        quoteInfo=( (AShareQuoteFragment2) f).getPriceData( quoteInfo);
                    } else if (f instanceof NewsListFragment) {
                        quoteInfo=( (NewsListFragment) f).getQuoteInfo( quoteInfo);
                    }else if (f instanceof UsQuoteFragment) {
                        quoteInfo=((UsQuoteFragment) f).fillSnapshot( quoteInfo);
                    }else if (f instanceof RankItemDecoration) {
                        quoteInfo=((RankItemDecoration) f).fillSnapshot( quoteInfo);
                    }
                    ScreenshotSaver.quoteData = quoteInfo;
                    Intent intent = new Intent(AppJumpUtil.currentActivity, QuotePreviewActivity.class);
                    startActivity(intent);
                }

            }

        });
        // Back on the content title bar goes through backFromChart, which handles both the chart
        // and the price alert page.
        backTitle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                backFromChart();
            }
        });
        // The topics title bar is shared by the broker, topics, news, holding and explain pages,
        // so the back action is chosen from childFM's type; news and holding pages run their own
        // onBackPressed instead of being removed here.
        topicsBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childFM != null) {
                    if ((childFM instanceof BrokerVelbenixFragment)) {
                        backFromBroker();
                    }
                    if ((childFM instanceof NewsListFragment2)) {
                        backFromTopics();
                    }
                    if ((childFM instanceof CorpAnnContentFragment)) {
                        if (newsFragment != null)
                            newsFragment.onBackPressed();
                    }
                    if ((childFM instanceof VelbenixHoldingFragment2)) {
                        if (holdingFragment != null)
                            holdingFragment.onBackPressed();
                    }
                    if ((childFM instanceof VELBENIXExplainPopWebFrag)) {
                        backFromVelbenixExplain();
                    }
                }
            }
        });
        // The zoom-in icon opens the font size popup; the zoom-out icon calls
        // chartFragment.shareArticle with 7 in full screen and 1 otherwise.
        zoomInIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showZoomPopup();
            }
        });
        zoomOutIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                chartFragment.shareArticle(zoomOutIcon,isFullScreen ? 7 :1 );    }
        });
    }

    /**
     * Shared handler for search, quick quote, refresh and the topics title icons. Search and quick
     * quote each log two events and topics search logs none; all three open the search keypad.
     */
    protected OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.search || v.getId() == ViewIds.quickQuote || v.getId() == ViewIds.topics_search) {
                if(v.getId() == ViewIds.quickQuote){
                    AppJumpUtil.logEvent("Click","FloatingSearchIcon");
                    AppJumpUtil.logEvent("Click","Quote_FloatingSearchIcon");
                }
                if(v.getId() == ViewIds.search ){
                    AppJumpUtil.logEvent("Click","HeaderSearchIcon");
                    AppJumpUtil.logEvent("Click","Quote_HeaderSearchIcon");
                }
                showPopupBar(true);
            } else if (v.getId() == ViewIds.refresh || v.getId() == ViewIds.topics_refresh) {
                // A manual refresh clears the broker page's pending scroll so it does not jump to
                // the sell section.
                brokerFragment.pendingScroll = false;
                refresh();
            } else if (v.getId() == ViewIds.topics_info) {
                // The returned window is kept so onDestroyView can dismiss it.
                popupWindow = VelbenixUiHelper.showParticipantHoldingPopup(rootView, popupWindow);
            }
        }
    };

    /**
     * With isFlagS set, the menu callback hides the view and the event is consumed. Otherwise
     * topics detail returns to the topics list, topics return to the quote page, and news defers
     * to the news fragment, each consuming the event; every other state falls through to the
     * superclass.
     */
    @Override
    public boolean onBackPressed() {
        if (AppJumpUtil.isFlagS()) {
            AppJumpUtil.getMenuCallback().hideSecBase(true);
            return true;
        } else {
            if (contentMode == MODE_TOPICS_DETAIL) {
                showTopicsDetailMode();
                return true;
            }
            if (contentMode == MODE_TOPICS) {
                backFromTopics();
                return true;
            }
            if (contentMode == MODE_NEWS) {
                if (newsFragment != null) {
                    newsFragment.onBackPressed();
                }
                return true;
            }
            return super.onBackPressed();
        }
    }

    /**
     * Closes whichever overlay is active, then either refreshes the current tab in place or builds
     * the child for the index. Index 0 makes a new QuoteTabFragment wired to the header icons, 1
     * makes a new ChartController, and 2 calls AppJumpUtil.openChart and leaves the existing
     * child. The spinner is then set to currentChildIndex.
     */
    @Override
    public void changeMenu(int index) {
        if (childFM != null) {
            if ((childFM instanceof AlertSettingFragment) || (childFM instanceof NewsContentFragment)) {
                backFromChart();
            }
            if ((childFM instanceof BrokerVelbenixFragment)) {
                backFromBroker();
            }
            if ((childFM instanceof CorpAnnContentFragment)) {
                backFromNews();
            }
            if ((childFM instanceof VelbenixHoldingFragment2)) {
                backFromHolding();
            }
            if ((childFM instanceof VELBENIXExplainPopWebFrag)) {
                backFromVelbenixExplain();
            }
        }
        // Re-selecting the active entry only refreshes the quote tab and scrolls it to the top,
        // and does nothing for the dual quote; while lastChildIndex is -1 this early return is
        // skipped.
        if (lastChildIndex != -1 && currentChildIndex == index) {
            if (childFM == quoteFragment && quoteFragment != null) {
                quoteFragment.refreshChildAndScrollTop();
            }
            return;
        }
        super.changeMenu(index);
        if (index == 0) {
            shareIcon.setVisibility(View.VISIBLE);
            search.setVisibility(View.VISIBLE);
            quoteFragment = new QuoteTabFragment();
            // The tab receives header icons it controls, so initViews must have bound them before
            // this point.
            quoteFragment.hintView = shareIcon;
            quoteFragment.auxImage = alertIcon;
            quoteFragment.addButton = addIcon;
            quoteFragment.queueImage = highlightIcon;
            childFM = quoteFragment;
            AppJumpUtil.replaceChildFragment(this, ViewIds.main_content, quoteFragment);
            if (SettingHelper.floatingIcon) {
                quickQuoteIcon.setVisibility(View.VISIBLE);
            } else {
                quickQuoteIcon.setVisibility(View.GONE);
            }
        } else if (index == 1) {
            shareIcon.setVisibility(View.GONE);
            // The calendar page is not among the overlays closed above, so it is closed here when
            // switching to the dual quote.
            if (newsContent.getVisibility() == View.VISIBLE) {
                backFromCalendar();
            }
            marketFragment = new ChartController();
            childFM = marketFragment;
            AppJumpUtil.replaceChildFragment(this, ViewIds.main_content, marketFragment);
            quickQuoteIcon.setVisibility(View.GONE);
        } else if (index == 2) {
            shareIcon.setVisibility(View.GONE);
            // Example: with lastChildIndex 1 the spinner shows the dual quote entry again; with -1
            // it shows entry 0. lastChildIndex becomes 2.
            currentChildIndex = lastChildIndex == -1 ? 0 : lastChildIndex;
            lastChildIndex = 2;
            AppJumpUtil.openChart(AppJumpUtil.currentActivity, AppJumpUtil.getStockCode(), null);
        }
        typeSpinner.setSelection(currentChildIndex);
    }

    /**
     * Restores the normal layout, detaches the broker page and hands childFM to the quote tab,
     * even if the dual quote was the main child before.
     */
    public void backFromBroker() {
        switchLayout(MODE_NORMAL);
        brokerFragment.setUserVisibleHint(false);
        AppJumpUtil.removeChildFragment(this, brokerFragment);
        childFM = (RefreshContentFragment) quoteFragment;
    }

    /**
     * Same steps as backFromBroker for the holding page.
     */
    public void backFromHolding() {
        switchLayout(MODE_NORMAL);
        holdingFragment.setUserVisibleHint(false);
        AppJumpUtil.removeChildFragment(this, holdingFragment);
        childFM = (RefreshContentFragment) quoteFragment;
    }

    /**
     * Removes the explain page only when it is the active child; the normal layout is restored in
     * every case.
     */
    public void backFromVelbenixExplain() {
        switchLayout(MODE_NORMAL);
        if (childFM != null) {
            if (childFM == explainPopWebFrag) {
                AppJumpUtil.removeChildFragment(this, explainPopWebFrag);
                childFM = (RefreshContentFragment) quoteFragment;
            }
        }

    }

    /**
     * Resets contentMode first, because onBackPressed routes MODE_NEWS to the news fragment; the
     * fragment's view is torn down before it is removed.
     */
    public void backFromNews() {
        setContentMode(MODE_NORMAL);
        newsFragment.setUserVisibleHint(false);
        newsFragment.onDestroyView();
        AppJumpUtil.removeChildFragment(this, newsFragment);
        childFM = (RefreshContentFragment) quoteFragment;
        switchLayout(MODE_NORMAL);
    }

    /**
     * Does not use switchLayout: it only slides news_content out and the main layout in, leaving
     * the title bars and contentMode as they are, and restores the share icon that showCalendar
     * hid.
     */
    public void backFromCalendar() {
        AppJumpUtil.removeChildFragment(this, calendarFragment);
        childFM = (RefreshContentFragment) quoteFragment;
        newsContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_right_out));
        newsContent.setVisibility(View.GONE);

        mainLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_right_in));
        mainLayout.setVisibility(View.VISIBLE);

        if (shareIcon != null)
            shareIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Inside topics detail the chart closes back to the topics list. Otherwise contentMode
     * MODE_CONTENT means the price alert page is open and childFM returns to the child for
     * currentChildIndex; any other mode means the chart page, which returns to the quote tab. Full
     * screen is cleared in every case.
     */
    public void backFromChart() {
        if (contentMode == MODE_TOPICS_DETAIL) {
            showTopicsDetailMode();
        } else {
            switchLayout(MODE_NORMAL);
            if (contentMode == MODE_CONTENT) {
                AppJumpUtil.removeChildFragment(this, priceAlertFragment);
                if (currentChildIndex == 0) {
                    childFM = (RefreshContentFragment) quoteFragment;
                    if (quoteFragment != null) {
                        quoteFragment.updateDividerVisibility();
                    }
                } else {
                    childFM = (RefreshContentFragment) marketFragment;
                }
            } else {
                AppJumpUtil.removeChildFragment(this, chartFragment);
                childFM = (RefreshContentFragment) quoteFragment;
            }
        }
        isFullScreen = false;
    }

    /**
     * Opens the participant holding page in news_content with its parameters and title set, calls
     * MainHelper.delayRequestFullAd, logs the screen, and leaves the info icon's visibility to
     * VelbenixUiHelper.
     */
    public void showVelbenixDetail(String partId, String partCode, String... codes) {
        // Layout 6 is the VELBENIX layout, which hides the index bar.
        switchLayout(6);
        holdingFragment.setStockParams(partId, partCode, null, codes);
        topicsBack.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_detail_participant_holding_title));
        holdingFragment.setUserVisibleHint(true);
        AppJumpUtil.replaceChildFragment(this, ViewIds.news_content, holdingFragment);
        MainHelper.delayRequestFullAd("", "D");
        AppJumpUtil.logScreen("VELBENIX_DetailedHoldingPage");
        childFM = holdingFragment;
        VelbenixUiHelper.showIfSameFragment(holdingFragment, holdingFragment, topicsInfoIcon);
    }

    /**
     * Uses layout 6 but then hides the three topics icons that layout 6 turns on, and sets the
     * back title to the explain page title.
     */
    public void showVelbenixMain() {
        switchLayout(6);
        topicsInfoIcon.setVisibility(View.GONE);
        topicsRefreshIcon.setVisibility(View.GONE);
        topicsSearchIcon.setVisibility(View.GONE);

        topicsBack.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_main_popup_title));
        AppJumpUtil.replaceChildFragment(this, ViewIds.news_content, explainPopWebFrag);
        childFM = explainPopWebFrag;
    }

    /**
     * Shows the chart without the bookmark icon and marks full screen; unlike showChart it leaves
     * contentMode, the back title, the zoom icons and switchText as they were.
     */
    public void showChartFullScreen() {
        headerIcon.setVisibility(View.GONE);
        AppJumpUtil.replaceChildFragment(this, ViewIds.news_content, chartFragment);
        childFM = chartFragment;
        switchLayout(MODE_CONTENT);
        isFullScreen = true;
    }

    /**
     * The optional flag selects full screen; absent, empty or false gives the normal chart with
     * the bookmark icon. contentMode is set to MODE_NORMAL so backFromChart treats the page as the
     * chart rather than the price alert page, and switchText is hidden because it belongs to that
     * page.
     */
    public void showChart(boolean... fullScreen) {
        switchText.setVisibility(View.GONE);
        setContentMode(MODE_NORMAL);
        if (SettingHelper.checkLan(SettingHelper.ENG)) {
            backTitle.setTextSize(18);
        }
        backTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_back));
        zoomInIcon.setVisibility(View.VISIBLE);
        zoomOutIcon.setVisibility(View.VISIBLE);
        if(fullScreen != null && fullScreen.length > 0 && fullScreen[0]){
            isFullScreen = true;
            headerIcon.setVisibility(View.GONE);
        }else{
            isFullScreen = false;
            headerIcon.setVisibility(View.VISIBLE);
        }
        AppJumpUtil.replaceChildFragment(this, ViewIds.news_content, chartFragment);
        childFM = chartFragment;
        switchLayout(MODE_CONTENT);
    }

    /**
     * Builds a new topics list each time in the news_topics container, which switchLayout keeps
     * apart from news_content.
     */
    public void showTopics() {
        setContentMode(MODE_TOPICS);
        topicsFragment = new NewsListFragment2();
        childFM = topicsFragment;
        AppJumpUtil.replaceChildFragment(this, ViewIds.news_topics, topicsFragment);
        childFM = topicsFragment;
        switchLayout(MODE_TOPICS);
    }
    /**
     * Returns from a detail page to the topics list: contentMode drops back to MODE_TOPICS while
     * the MODE_TOPICS_DETAIL layout slides news_content out and topics back in. The detail
     * fragment is not removed and childFM is not changed here.
     */
    public void showTopicsDetailMode() {
        setContentMode(MODE_TOPICS);
        switchLayout(MODE_TOPICS_DETAIL);
        isFullScreen = false;
    }

    /**
     * Resets contentMode before the layout so later back presses no longer route to topics.
     */
    public void backFromTopics() {
        setContentMode(MODE_NORMAL);
        AppJumpUtil.removeChildFragment(this, topicsFragment);
        childFM = (RefreshContentFragment) quoteFragment;
        switchLayout(MODE_NORMAL);

    }

    /**
     * Does nothing without a push device token. The stock tracking switch appears only in state 0.
     * A new alert fragment of type 0 is created on each call, and contentMode MODE_CONTENT lets
     * backFromChart tell this page from the chart.
     */
    public void showPriceAlert(String code) {
        if (TextUtils.isEmpty(PushNotificationHelper.deviceToken)) return;
        if (AppJumpUtil.getCurrentState() == 0) {
            switchText.setVisibility(View.VISIBLE);
            switchText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_switch_stock_tracking));
        } else {
            switchText.setVisibility(View.GONE);
        }
        priceAlertFragment = AlertSettingFragment.newInstance(0, code);
        setContentMode(MODE_CONTENT);
        headerIcon.setVisibility(View.GONE);
        zoomInIcon.setVisibility(View.GONE);
        zoomOutIcon.setVisibility(View.GONE);
        if (SettingHelper.checkLan(SettingHelper.ENG)) {
            backTitle.setTextSize(17);
        }
        backTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_price_alert));
        AppJumpUtil.replaceChildFragment(this, ViewIds.news_content, priceAlertFragment);
        childFM = priceAlertFragment;
        switchLayout(MODE_CONTENT);
    }

    /**
     * Skipped without a device token; otherwise drops the remembered codes and requests the alert
     * list as message 205, so children update with show set to false. onResume calls this on every
     * resume.
     */
    public void requestAlertRefresh() {
        if (TextUtils.isEmpty(PushNotificationHelper.deviceToken)) return;
        selectedCodes.clear();
        PriceAlertHelper.requestAlertList(uiHandler, 205);
    }

    /**
     * Counterpart of backFromCalendar: slides the main layout out and news_content in without
     * switchLayout, so the title bars stay as they are, and hides the share icon.
     */
    public void showCalendar() {
        AppJumpUtil.replaceChildFragment(this, ViewIds.news_content, calendarFragment);
        childFM = calendarFragment;

        mainLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_out));
        mainLayout.setVisibility(View.GONE);

        newsContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in));
        newsContent.setVisibility(View.VISIBLE);
        if (shareIcon != null)
            shareIcon.setVisibility(View.GONE);
    }

    /**
     * The popup is created once and reused; the listener is set again on each show so size changes
     * reach the current chartFragment.
     */
    public void showZoomPopup() {
        if (sizePopup == null) {
            sizePopup = new FontSizePopup(AppJumpUtil.appContext);
        }
        sizePopup.setListener(new FontSizePopup.FontSizeListener() {
            @Override
            public void onFontSizeChanged(int textSize, int iconSize) {
                chartFragment.refreshTextSizes(textSize, iconSize);
            }
        });
        // Show the popup centered over the root view
        sizePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);

    }

    /**
     * Records MODE_NEWS for back handling but uses layout 5, which shows the text title. The URL
     * is set after the fragment is placed in news_content.
     */
    public void showNewsDetail(String url) {
        setContentMode(MODE_NEWS);
        switchLayout(5);
        topicsBack.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_back));
        titleTextView.setText(currentTitle);
        newsFragment.setUserVisibleHint(true);

        AppJumpUtil.replaceChildFragment(this, ViewIds.news_content, newsFragment);
        newsFragment.setUrl(url);
        childFM = newsFragment;
    }

    /**
     * Sets visibility of the three title bars, the main layout and the two content containers for
     * one layout number, with slide animations. The index bar is shown first and only layout 6
     * hides it again; any number not listed only shows the index bar.
     */
    public void switchLayout(int mode) {
        indexbarContent.setVisibility(View.VISIBLE);
        switch (mode) {
            case MODE_NORMAL:
                contentTitle.setVisibility(View.GONE);
                topicsTitle.setVisibility(View.GONE);
                normalTitle.setVisibility(View.VISIBLE);
                topicsContent.setVisibility(View.GONE);
                newsContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_right_out));
                newsContent.setVisibility(View.GONE);
                mainLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_right_in));
                mainLayout.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.GONE);
                topicsSearchIcon.setVisibility(View.VISIBLE);
                topicsRefreshIcon.setVisibility(View.GONE);
                topicsInfoIcon.setVisibility(View.GONE);
                break;
            case MODE_CONTENT:
                normalTitle.setVisibility(View.GONE);
                topicsTitle.setVisibility(View.GONE);
                contentTitle.setVisibility(View.VISIBLE);
                // A content page opened from the topics detail state slides the topics container
                // out instead of the main layout, which is already hidden.
                if (contentMode == MODE_TOPICS_DETAIL) {
                    mainLayout.setVisibility(View.GONE);
                    topicsContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_out));
                    topicsContent.setVisibility(View.GONE);
                } else {
                    topicsContent.setVisibility(View.GONE);
                    mainLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_out));
                    mainLayout.setVisibility(View.GONE);
                }
                newsContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in));
                newsContent.setVisibility(View.VISIBLE);
                break;
            case MODE_TOPICS:
                topicsTitle.setVisibility(View.VISIBLE);
                contentTitle.setVisibility(View.GONE);
                normalTitle.setVisibility(View.GONE);
                newsContent.setVisibility(View.GONE);
                mainLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_out));
                mainLayout.setVisibility(View.GONE);
                topicsContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in));
                topicsContent.setVisibility(View.VISIBLE);
                topicsSearchIcon.setVisibility(View.VISIBLE);
                topicsRefreshIcon.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.GONE);
                break;
            case MODE_TOPICS_DETAIL:
                topicsTitle.setVisibility(View.VISIBLE);
                contentTitle.setVisibility(View.GONE);
                normalTitle.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
                topicsInfoIcon.setVisibility(View.GONE);
                newsContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_right_out));
                newsContent.setVisibility(View.GONE);
                topicsContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_right_in));
                topicsContent.setVisibility(View.VISIBLE);
                topicsSearchIcon.setVisibility(View.VISIBLE);
                topicsRefreshIcon.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.GONE);
                break;
            // Layouts 4, 5 and 6 all use the topics title bar over news_content and differ in
            // icons: 5 shows the text title and hides search, 6 shows refresh and info and hides
            // the index bar.
            case MODE_NEWS:

                topicsTitle.setVisibility(View.VISIBLE);
                contentTitle.setVisibility(View.GONE);
                normalTitle.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
                topicsInfoIcon.setVisibility(View.GONE);
                mainLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_out));
                newsContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in));
                newsContent.setVisibility(View.VISIBLE);
                topicsSearchIcon.setVisibility(View.VISIBLE);
                topicsRefreshIcon.setVisibility(View.GONE);
                titleTextView.setVisibility(View.GONE);
                break;
            case 5:// detailed news content
                topicsTitle.setVisibility(View.VISIBLE);
                contentTitle.setVisibility(View.GONE);
                normalTitle.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
                topicsInfoIcon.setVisibility(View.GONE);
                mainLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_out));
                newsContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in));
                newsContent.setVisibility(View.VISIBLE);
                topicsSearchIcon.setVisibility(View.GONE);
                topicsRefreshIcon.setVisibility(View.GONE);
                titleTextView.setVisibility(View.VISIBLE);
                break;
            case 6:// VELBENIX content, index bar hidden
                indexbarContent.setVisibility(View.GONE);
                topicsTitle.setVisibility(View.VISIBLE);
                contentTitle.setVisibility(View.GONE);
                normalTitle.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
                mainLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_out));
                newsContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in));
                newsContent.setVisibility(View.VISIBLE);
                topicsSearchIcon.setVisibility(View.VISIBLE);
                topicsRefreshIcon.setVisibility(View.VISIBLE);
                topicsInfoIcon.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Maps QuoteTabFragment.marketType to the keypad's start tab: 104 gives tab 2, 102 or 103 give
     * tab 1, anything else tab 0. The keypad is built once, later only refreshed to that tab, then
     * shown at the bottom of this fragment's view.
     */
    @Override
    public void showPopupBar(boolean isShow) {
        if (isShow) {
            int menuType = QuoteTabFragment.marketType;
            int tabIndex = 0;
            if (menuType == 104) {
                tabIndex = 2;
            } else if (menuType == 102 || menuType == 103) {
                tabIndex = 1;
            }

            if (keyboard == null) {
                keyboard = new SearchKeypadDialog.Builder()
                        .setCallback(this)
                        .setKeypadLockable(true)
                        .setStartTab(tabIndex)
                        .build();
            } else {
                keyboard.refreshSearch(tabIndex);
            }
            keyboard.showFromAnchor(getView(), Gravity.BOTTOM, 0, 0);
        } else {
            if (keyboard != null) {
                keyboard.dismiss();
            }
        }
    }

    /**
     * Drops references to child fragments created for this view and dismisses open popups, so the
     * next onCreateView rebuilds them through initViews and changeMenu.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppJumpUtil.removeChildFragment(this,indexbar);
        quoteFragment = null;
        indexbar = null;
        chartFragment = null;
        brokerFragment = null;
        holdingFragment = null;
        newsFragment = null;
        priceAlertFragment = null;
        topicsFragment = null;
        isFullScreen = false;
        if (sizePopup != null && sizePopup.isShowing()) {
            sizePopup.dismiss();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Registers for push first and sets the AppJumpUtil value from isFlagS before inflating. The
     * popup fields are reset so the new view does not reuse popups from the old one, and initViews
     * must run before changeMenu builds the child for currentChildIndex.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        PushNotificationHelper.registerDevice();

        // Example: currentChildIndex 2 with lastChildIndex 1 becomes 1, so the dual quote is built
        // here while the chart is opened through AppJumpUtil.openChart.
        if (currentChildIndex == 2) {
            currentChildIndex = lastChildIndex == -1 ? 0 : lastChildIndex;
            AppJumpUtil.openChart(AppJumpUtil.currentActivity, AppJumpUtil.getStockCode(), null);
        }if (AppJumpUtil.isFlagS()) {
            AppJumpUtil.setIndexValue(AppJumpUtil.currentLanguage);
        } else
            AppJumpUtil.setLayoutValue(AppJumpUtil.currentStockCode);

        rootView = inflater.inflate(LayoutRes.com_talrotia_quote_main, container, false);
        sizePopup = null;
        popupWindow = null;
        initViews();
        changeMenu(currentChildIndex);

        return rootView;
    }

    /**
     * Finishes any pending retry, reloads the index bar unless updateType is 1, then reloads the
     * active child. A quote tab showing NewsListFragment uses that list's own refresh instead of
     * performRequest.
     */
    @Override
    public void refresh() {
        if (AppJumpUtil.getRetryCallback() != null)
            AppJumpUtil.getRetryCallback().retryFinish();
        if (indexbar != null && SettingHelper.updateType != 1)
            indexbar.performRequest();
        if (childFM != null && childFM == quoteFragment && quoteFragment.child instanceof NewsListFragment) {
            ((NewsListFragment) quoteFragment.child).refresh();
        } else {
            if (childFM != null)
                childFM.performRequest();
            // After performRequest the quote tab also gets message 106 and the dual quote calls
            // refreshAll; overlay children get only performRequest.
            if (childFM != null && childFM == quoteFragment && childFM.mHandler != null)
                childFM.mHandler.sendEmptyMessage(106);
            else if (childFM == marketFragment) {
                marketFragment.refreshAll();
            }
        }

    }

    /**
     * Every resume fetches the price alert list again, and a visible lockable keypad refreshes its
     * lock state.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestAlertRefresh();
        if (keyboard != null && keyboard.isShowing()) {
            if (keyboard.isKeypadLockable()) {
                keyboard.refreshKeypadLock();
                keyboard.updateKeypadState();
            }
        }
    }

    /**
     * Only records the mode and changes no views, so callers pair it with switchLayout.
     */
    public void setContentMode(int mode) {
        this.contentMode = mode;
    }

    /**
     * Closes whichever of these overlays is the active child before the superclass refresh; each
     * backFrom call points childFM at the quote tab first.
     */
    @Override
    public void refreshBaseAndScrollTop() {
        if (childFM == chartFragment) {
            backFromChart();
        }
        if (childFM == brokerFragment) {
            backFromBroker();
        }
        if (childFM == newsFragment) {
            backFromNews();
        }
        if (childFM == calendarFragment) {
            backFromCalendar();
        }
        if (childFM == holdingFragment) {
            backFromHolding();
        }
        if (childFM == explainPopWebFrag) {
            backFromVelbenixExplain();
        }
        super.refreshBaseAndScrollTop();
    }

}
