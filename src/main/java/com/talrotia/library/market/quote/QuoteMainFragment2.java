/*
 * Hosts the quote page and swaps detail panes into it. initViews builds the toolbar and creates
 * the pane fragments. The show and hide methods then put one pane into the news_content or
 * news_topics container, record it in childFM and call switchLayout to change which title bar and
 * container are visible. currentMode records which kind of pane is open and decides where back
 * goes in restoreContent and onBackPressed, while refresh, code selection and full-screen ad
 * requests are routed to whatever childFM holds. onCreateView also wires a LiveDataBus channel
 * that builds ad targeting from QuoteTabFragment's static stock fields and loads a banner plus an
 * optional live video ad.
 */
package com.talrotia.library.market.quote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.ShadowHelper;
import com.talrotia.library.components.ShadowProperty;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.IndexBarBmpFM;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.broker.BrokerVelbenixFragment;
import com.talrotia.library.mq.calendar.DividendCalendarFragment;
import com.talrotia.library.mq.velbenix.VELBENIXExplainPopWebFrag;
import com.talrotia.library.mq.pricealert.AlertSettingFragment;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.android.volley.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AppEventListener;

import app.velbenix.VelbenixHoldingFragment2;
import app.velbenix.VelbenixUiHelper;
import app.marketdata.MarketDataCache;
import app.news2.FontSizePopup;
import w3.NewsContentFragment;
import app.news2.NewsListFragment2;

import java.util.List;

import org.json.JSONObject;

import app.res.AnimRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import app.quote.cache.CacheHolder;

/**
 * Fields such as childFM, indexbar, view, keyboard and the menu indices are not declared here and
 * so come from BaseFragment. Each show and hide pair must leave childFM pointing at the pane
 * actually attached, or refresh, share and back reach the wrong fragment.
 */
public class QuoteMainFragment2 extends BaseFragment {

    /**
     * Static, so the value outlives any one instance; showNewsDetail copies it into titleView,
     * which only switchLayout(5) makes visible.
     */
    public static String lastTitle = "";
    public ImageView zoomInIcon;
    public ImageView zoomOutIcon;
    public ImageView shareIcon;
    public ImageView quickQuoteIcon;
    public ImageView addIcon;
    public ImageView alertIcon;
    public ImageView refreshAlertIcon;
    public ImageView topicsRefreshIcon;
    public ImageView topicsSearchIcon;
    public ImageView topicsInfoIcon;
    public BrokerVelbenixFragment brokerFragment;
    /**
     * These five values are what currentMode holds, and the names do not match the panes.
     * showChartFragment, closeTopicsFragment and hideNewsFragment set stateQuote, and
     * showStockTracking sets stateChart. showTopicsFragment and enterTopicsMode set stateCalendar,
     * showChartFullScreen sets stateVelbenix, and showNewsDetail sets stateTopics.
     */
    public final int stateQuote = 0;
    public final int stateChart = 1;
    public final int stateCalendar = 2;
    public final int stateVelbenix = 3;
    public final int stateTopics = 4;
    public QuoteTabFragment quoteFragment;
    public NewsContentFragment chartFragment;
    public DividendCalendarFragment calendarFragment;
    public CorpAnnContentFragment newsFragment;
    public VelbenixHoldingFragment2 velbenixFragment;
    public VELBENIXExplainPopWebFrag velbenixExplainFragment;
    /**
     * Starts at stateQuote and is written only through setCurrentMode; restoreContent,
     * onBackPressed and case 1 of switchLayout read it.
     */
    private int currentMode = 0;
    /**
     * True while the chart pane is open full screen. zoomOut then shares with mode 7 instead of 1;
     * restoreContent and enterTopicsMode reset it.
     */
    private boolean isFullScreen = false;
    /**
     * Decided once per view in checkLiveVideoAdEnabled; when false, loadLiveVideoAd returns at
     * once and a late onAdLoaded does nothing.
     */
    private boolean liveVideoAdShown = false;
    private IconTextView backTitleView;
    private RelativeLayout topicsTitleLayout;
    private IconTextView topicsBackView;
    private LinearLayout mainLayout;
    private FrameLayout newsContentLayout;
    private FrameLayout newsTopicsLayout;
    private RelativeLayout normalTitleLayout;
    private RelativeLayout contentTitleLayout;
    private View indexbarContentView;
    private PopupWindow popupWindow;
    private FontSizePopup popupSortWindow;
    private TextView titleView;
    protected CustomSpinner typeSpinner;
    /**
     * Shared by the header and topics toolbar icons, so one search, refresh or info handler serves
     * both title bars; only the floating and header search icons log distinct events.
     */
    protected View.OnClickListener toolbarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ViewIds.search || id == ViewIds.quickQuote
                    || id == ViewIds.topics_search) {
                if (id == ViewIds.quickQuote) {
                    AppJumpUtil.logEvent("Click", "FloatingSearchIcon");
                    AppJumpUtil.logEvent("Click", "Quote_FloatingSearchIcon");
                }
                if (id == ViewIds.search) {
                    AppJumpUtil.logEvent("Click", "HeaderSearchIcon");
                    AppJumpUtil.logEvent("Click", "Quote_HeaderSearchIcon");
                }
                // Both search icons and the floating quick-quote icon open the same search keypad
                // through showPopupBar(true).
                showPopupBar(true);
            } else if (id == ViewIds.refresh || id == ViewIds.topics_refresh) {
                // The broker pane's pendingScroll flag is cleared before every toolbar refresh,
                // whichever pane is on screen.
                brokerFragment.pendingScroll = false;
                refresh();
            } else if (id == ViewIds.topics_info) {
                // The returned popup is kept in popupWindow, passed back in on the next call and
                // dismissed by onDestroyView if still showing.
                popupWindow = VelbenixUiHelper.showParticipantHoldingPopup(view, popupWindow);
            }
        }
    };
    private NewsListFragment2 topicsFragment;
    private AlertSettingFragment stockTrackingFragment;
    private LinearLayout liveVideoAdll;
    private AdManagerAdView adView6;
    private Bundle adExtras;

    /**
     * Must run after view is inflated and before checkLiveVideoAdEnabled and changeMenu, because
     * it creates chartFragment, the other pane fragments and the icon fields those calls use.
     */
    protected void initViews() {
        indexbar = new IndexBarBmpFM();
        indexbarContentView = view.findViewById(ViewIds.indexbar_content);
        AppJumpUtil.replaceChildFragment(this, ViewIds.indexbar_content, indexbar);

        typeSpinner = (CustomSpinner) view.findViewById(ViewIds.type);
        addIcon = (ImageView) view.findViewById(ViewIds.add);
        refresh = (ImageView) view.findViewById(ViewIds.refresh);
        topicsRefreshIcon = (ImageView) view.findViewById(ViewIds.topics_refresh);
        topicsInfoIcon = view.findViewById(ViewIds.topics_info);
        titleView = (TextView) view.findViewById(ViewIds.tv_title);
        refresh.setVisibility(View.VISIBLE);
        search = (ImageView) view.findViewById(ViewIds.search);
        topicsSearchIcon = (ImageView) view.findViewById(ViewIds.topics_search);
        quickQuoteIcon = view.findViewById(ViewIds.quickQuote);
        shareIcon = (ImageView) view.findViewById(ViewIds.share);
        AppJumpUtil.setViewSize(shareIcon, 28, 28);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing works only from the quote page. QuoteTabFragment fills the header data
                // first, then the detail child, chosen by its type, adds its snapshot. The child
                // may return a different QuoteInfo, hence the reassignment. The result is stored
                // in the static ScreenshotSaver.quoteData before QuotePreviewActivity starts.
                if (childFM != null && childFM instanceof QuoteTabFragment) {
                    AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickShare");
                    QuoteInfo quoteInfo = new QuoteInfo();
                    ((QuoteTabFragment) childFM).fillShareInfo(quoteInfo);
                    RefreshContentFragment child = childFM.child;
                    if (child instanceof QuoteDetailFragment) {
                        quoteInfo = ((QuoteDetailFragment) child).buildSnapshot(quoteInfo);
                    } else if (child instanceof QuoteDetailFragment2) {
                        quoteInfo = ((QuoteDetailFragment2) child).fillSnapshot(quoteInfo);
                    } else if (child instanceof UsQuoteFragment) {
                        quoteInfo = ((UsQuoteFragment) child).fillSnapshot(quoteInfo);
                    }
                    ScreenshotSaver.quoteData = quoteInfo;
                    Intent intent = new Intent(AppJumpUtil.currentActivity, QuotePreviewActivity.class);
                    startActivity(intent);
                }

            }
        });
        AppJumpUtil.setViewSize(addIcon, 28, 28);
        AppJumpUtil.setViewSize(refresh, 28, 28);
        AppJumpUtil.setViewSize(search, 28, 28);
        AppJumpUtil.setViewSize(topicsRefreshIcon, 28, 28);
        AppJumpUtil.setViewSize(topicsInfoIcon, 28, 28);
        AppJumpUtil.setViewSize(topicsSearchIcon, 28, 28);
        search.setOnClickListener(toolbarClickListener);
        refresh.setOnClickListener(toolbarClickListener);
        topicsRefreshIcon.setOnClickListener(toolbarClickListener);
        topicsInfoIcon.setOnClickListener(toolbarClickListener);
        topicsSearchIcon.setOnClickListener(toolbarClickListener);
        quickQuoteIcon.setOnClickListener(toolbarClickListener);
        // SettingHelper.floatingIcon decides the quick-quote icon; INVISIBLE rather than GONE
        // keeps its space in the layout.
        if (SettingHelper.floatingIcon) {
            quickQuoteIcon.setVisibility(View.VISIBLE);
        } else {
            quickQuoteIcon.setVisibility(View.INVISIBLE);
        }
        // The spinner's two entries map by position to changeMenu: 0 for the quote tab, 1 for the
        // chart.
        String[] types = {AppJumpUtil.getResString(StringRes2.com_talrotia_title_quote)
                , AppJumpUtil.getResString(StringRes2.com_talrotia_title_chart)
        };
        CustomSpinnerTwoAdapter adapter = new CustomSpinnerTwoAdapter(AppJumpUtil.currentActivity, types);
        adapter.setDropDownMode(true);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                changeMenu(position);
            }
        });

        // headerIcon is taken from the bookmark view. It, zoomOut and zoomIn are handed to
        // chartFragment as its indicator icons.
        headerIcon = (ImageView) view.findViewById(ViewIds.bookmark);
        // These pane fragments are created once per view; showStockTracking and showTopicsFragment
        // instead create theirs anew on each call.
        chartFragment = new NewsContentFragment();
        brokerFragment = new BrokerVelbenixFragment();
        velbenixFragment = new VelbenixHoldingFragment2();
        velbenixExplainFragment = new VELBENIXExplainPopWebFrag();
        calendarFragment = new DividendCalendarFragment();
        newsFragment = new CorpAnnContentFragment();
        mainLayout = (LinearLayout) view.findViewById(ViewIds.main_ll);
        newsContentLayout = (FrameLayout) view.findViewById(ViewIds.news_content);
        newsTopicsLayout = (FrameLayout) view.findViewById(ViewIds.news_topics);
        normalTitleLayout = (RelativeLayout) view.findViewById(ViewIds.normal_title);
        contentTitleLayout = (RelativeLayout) view.findViewById(ViewIds.content_title);
        topicsTitleLayout = (RelativeLayout) view.findViewById(ViewIds.topics_title);
        backTitleView = (IconTextView) view.findViewById(ViewIds.back_title);
        topicsBackView = (IconTextView) view.findViewById(ViewIds.topics_back);
        zoomInIcon = (ImageView) view.findViewById(ViewIds.zoomin);
        zoomOutIcon = (ImageView) view.findViewById(ViewIds.zoomout);
        chartFragment.setIndicators(new ImageView[]{headerIcon, zoomOutIcon, zoomInIcon});

        AppJumpUtil.setViewSize(headerIcon, 28, 28);
        AppJumpUtil.setViewSize(zoomInIcon, 28, 28);
        AppJumpUtil.setViewSize(zoomOutIcon, 28, 28);
        // The content title's back returns through restoreContent, which reads currentMode to pick
        // the target layout.
        backTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreContent();
            }
        });
        // The checks are separate ifs, not else-ifs. hideBrokerFragment, closeTopicsFragment and
        // hideVelbenixExplainFragment reset childFM to quoteFragment, so after them the later
        // checks no longer match.
        topicsBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childFM != null) {
                    if (childFM instanceof BrokerVelbenixFragment) {
                        hideBrokerFragment();
                    }
                    if (childFM instanceof NewsListFragment2) {
                        closeTopicsFragment();
                    }
                    if (childFM instanceof CorpAnnContentFragment) {
                        if (newsFragment != null) {
                            newsFragment.onBackPressed();
                        }
                    }
                    if (childFM instanceof VelbenixHoldingFragment2) {
                        if (velbenixFragment != null) {
                            velbenixFragment.onBackPressed();
                        }
                    }
                    if (childFM instanceof VELBENIXExplainPopWebFrag) {
                        hideVelbenixExplainFragment();
                    }
                }
            }
        });
        // zoomIn opens the font size popup; zoomOut shares the article, passing 7 when the chart
        // is full screen and 1 otherwise.
        zoomInIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showZoomPopup();
            }
        });
        zoomOutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chartFragment.shareArticle(zoomOutIcon, isFullScreen ? 7 : 1);
            }
        });
        // The alert icon opens the stock tracking pane. refreshAlertIcon refreshes that pane only
        // once one has been created.
        alertIcon = (ImageView) view.findViewById(ViewIds.alert);
        alertIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickAlert");
                showStockTracking();
            }
        });

        AppJumpUtil.setViewSize(alertIcon, 28, 28);
        refreshAlertIcon = (ImageView) view.findViewById(ViewIds.refresh_alert);
        refreshAlertIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stockTrackingFragment != null) {
                    stockTrackingFragment.refresh();
                }
            }
        });
        AppJumpUtil.setViewSize(refreshAlertIcon, 28, 28);
    }

    /**
     * Builds a new array on each call, in a different order from the indicators given to
     * chartFragment in initViews.
     */
    public ImageView[] getZoomIcons() {
        return new ImageView[]{zoomInIcon, shareIcon, zoomOutIcon};
    }

    /**
     * In stateVelbenix mode back goes to the topics layout; otherwise the quote layout returns and
     * the pane for the mode is removed (stock tracking in stateChart, the chart otherwise).
     */
    public void restoreContent() {
        if (currentMode == stateVelbenix) {
            enterTopicsMode();
        } else {
            switchLayout(0);
            if (currentMode == stateChart) {
                AppJumpUtil.removeChildFragment(this, stockTrackingFragment);
                childFM = quoteFragment;
                // childFM is assigned first, so this check guards against quoteFragment being
                // null, as it is after onDestroyView.
                if (childFM != null) {
                    quoteFragment.updateDividerVisibility();
                }
            } else {
                AppJumpUtil.removeChildFragment(this, chartFragment);
                childFM = quoteFragment;
            }
        }
        isFullScreen = false;
    }

    /**
     * Goes from a content pane back to the topics list: switchLayout(3) slides news_content out
     * and news_topics in. The mode becomes stateCalendar so the next back press closes the topics
     * list.
     */
    public void enterTopicsMode() {
        setCurrentMode(stateCalendar);
        switchLayout(3);
        isFullScreen = false;
    }

    /**
     * Removes the topics list and returns to the quote layout; with stateQuote, a later
     * onBackPressed falls through to BaseFragment.
     */
    public void closeTopicsFragment() {
        setCurrentMode(stateQuote);
        AppJumpUtil.removeChildFragment(this, topicsFragment);
        childFM = quoteFragment;
        switchLayout(0);
    }

    public void setCurrentMode(int mode) {
        currentMode = mode;
    }

    @Override
    public void _refresh(List stockcodes) {
        // An empty code list is ignored. Otherwise the same codes go to the active pane, to the
        // index bar and, unless flag O is set, to the open trade popup.
        if (stockcodes.size() != 0) {
            if (childFM != null) {
                childFM._refresh(stockcodes);
            }
            if (indexbar != null) {
                indexbar._refresh(stockcodes);
            }
            if (!AppJumpUtil.isFlagO()) {
                AppJumpUtil.getOpenTradePop().refreshPop(stockcodes);
            }
        }
    }

    /**
     * Opens a VELBENIX holding detail in news_content under layout 6, which hides the index bar.
     * currentMode is not changed here, and the topics back button routes to the pane's own
     * onBackPressed.
     */
    public void showVelbenixDetail(String stockCode, String participant, String... extras) {
        switchLayout(6);
        velbenixFragment.setStockParams(stockCode, participant, null, extras);
        topicsBackView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_detail_participant_holding_title));
        velbenixFragment.setUserVisibleHint(true);
        AppJumpUtil.replaceChildFragment(this, ViewIds.news_content, velbenixFragment);
        // Requests a delayed full ad with an empty channel, while refresh passes "velbenix" for
        // this same pane.
        MainHelper.delayRequestFullAd("", "D");
        AppJumpUtil.logScreen("VELBENIX_DetailedHoldingPage");
        childFM = velbenixFragment;
        VelbenixUiHelper.showIfSameFragment(velbenixFragment, velbenixFragment, topicsInfoIcon);
    }

    /**
     * switchLayout(6) makes search, info and refresh visible, so the three hides must follow it;
     * in the other order they would stay showing over the explanation page.
     */
    public void showVelbenixMain() {
        switchLayout(6);
        topicsInfoIcon.setVisibility(View.GONE);
        topicsRefreshIcon.setVisibility(View.GONE);
        topicsSearchIcon.setVisibility(View.GONE);
        topicsBackView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_main_popup_title));
        AppJumpUtil.replaceChildFragment(this, ViewIds.news_content, velbenixExplainFragment);
        childFM = velbenixExplainFragment;
    }

    /**
     * Created lazily and reused while the view lives, and onCreateView resets the field so each
     * new view builds its own popup. Font size changes go straight to
     * chartFragment.refreshTextSizes.
     */
    public void showZoomPopup() {
        if (popupSortWindow == null) {
            popupSortWindow = new FontSizePopup(AppJumpUtil.appContext);
        }
        popupSortWindow.setListener(new FontSizePopup.FontSizeListener() {
            @Override
            public void onFontSizeChanged(int titleSizeSp, int contentSizeSp) {
                chartFragment.refreshTextSizes(titleSizeSp, contentSizeSp);
            }
        });
        popupSortWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Shows a news item in news_content under layout 5, the only layout that shows titleView.
     * stateTopics makes onBackPressed forward back presses to the news pane. setUrl receives the
     * id after the replace call.
     */
    public void showNewsDetail(String newsId) {
        setCurrentMode(stateTopics);
        switchLayout(5);
        topicsBackView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_back));
        titleView.setText(lastTitle);
        newsFragment.setUserVisibleHint(true);
        AppJumpUtil.replaceChildFragment(this, ViewIds.news_content, newsFragment);
        childFM = newsFragment;
        newsFragment.setUrl(newsId);
    }

    /**
     * Hides the loading indicator on the quote tab and on its current child, if any; other panes
     * are not touched.
     */
    @Override
    public void dismissAllLoading() {
        if (quoteFragment != null) {
            quoteFragment.setLoadingVisibility(false);
            if (quoteFragment.child != null) {
                quoteFragment.child.setLoadingVisibility(false);
            }
        }
    }

    /**
     * Returns to layout 0 and points childFM back at quoteFragment so refresh and back target the
     * quote page again; currentMode is left as it was.
     */
    public void hideBrokerFragment() {
        switchLayout(0);
        brokerFragment.setUserVisibleHint(false);
        AppJumpUtil.removeChildFragment(this, brokerFragment);
        childFM = quoteFragment;
    }

    /**
     * Same steps as hideBrokerFragment, for the VELBENIX holding pane.
     */
    public void hideVelbenixFragment() {
        switchLayout(0);
        velbenixFragment.setUserVisibleHint(false);
        AppJumpUtil.removeChildFragment(this, velbenixFragment);
        childFM = quoteFragment;
    }

    /**
     * Layout 0 is restored even when the explanation pane is not the current child, but the
     * fragment is removed and childFM reset only when it is.
     */
    public void hideVelbenixExplainFragment() {
        switchLayout(0);
        if (childFM != null && childFM == velbenixExplainFragment) {
            AppJumpUtil.removeChildFragment(this, velbenixExplainFragment);
            childFM = quoteFragment;
        }
    }

    /**
     * Sets stateQuote, detaches the news pane and slides the main layout back in. switchLayout(0)
     * afterwards also resets the title bars and topics icons that layout 5 changed.
     */
    public void hideNewsFragment() {
        setCurrentMode(stateQuote);
        newsFragment.setUserVisibleHint(false);
        AppJumpUtil.removeChildFragment(this, newsFragment);
        childFM = quoteFragment;
        newsContentLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_right_out));
        newsContentLayout.setVisibility(View.GONE);
        mainLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_right_in));
        mainLayout.setVisibility(View.VISIBLE);
        switchLayout(0);
    }

    /**
     * Like showCalendarFragment, it animates the two containers directly and leaves the title bars
     * and currentMode alone. It also restores the share icon that showCalendarFragment hid.
     */
    public void hideCalendarFragment() {
        AppJumpUtil.removeChildFragment(this, calendarFragment);
        childFM = quoteFragment;
        newsContentLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_right_out));
        newsContentLayout.setVisibility(View.GONE);
        mainLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_right_in));
        mainLayout.setVisibility(View.VISIBLE);
        if (shareIcon != null) {
            shareIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does not call switchLayout or change currentMode. After the calendar is placed, the quote
     * page's full ad is requested through QuoteTabFragment.showFullAd.
     */
    public void showCalendarFragment() {
        AppJumpUtil.replaceChildFragment(this, ViewIds.news_content, calendarFragment);
        childFM = calendarFragment;
        mainLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_out));
        mainLayout.setVisibility(View.GONE);
        newsContentLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in));
        newsContentLayout.setVisibility(View.VISIBLE);
        if (shareIcon != null) {
            shareIcon.setVisibility(View.GONE);
        }
        QuoteTabFragment.showFullAd();
    }

    /**
     * A new topics list is created on every call and placed in news_topics; stateCalendar makes
     * back close it through closeTopicsFragment.
     */
    public void showTopicsFragment() {
        setCurrentMode(stateCalendar);
        topicsFragment = new NewsListFragment2();
        AppJumpUtil.replaceChildFragment(this, ViewIds.news_topics, topicsFragment);
        childFM = topicsFragment;
        switchLayout(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflaterF, ViewGroup container, Bundle savedInstanceState) {
        PushNotificationHelper.registerDevice();
        // If the chart entry was the current menu index, the index falls back to lastChildIndex,
        // or 0 when that is -1, and the chart is opened again. changeMenu below then uses the
        // restored index; for example, currentChildIndex 1 with lastChildIndex -1 becomes 0.
        if (currentChildIndex == 1) {
            currentChildIndex = lastChildIndex == -1 ? 0 : lastChildIndex;
            AppJumpUtil.openChart(AppJumpUtil.currentActivity, AppJumpUtil.getStockCode(), null);
        }
        if (AppJumpUtil.isFlagS()) {
            AppJumpUtil.setIndexValue(AppJumpUtil.currentLanguage);
        } else {
            AppJumpUtil.setLayoutValue(AppJumpUtil.currentStockCode);
        }
        // Inflated with a null parent, so no container's layout params are applied to the root.
        view = inflaterF.inflate(LayoutRes.com_talrotia_quote_main, null);
        addAd(view);
        // Popups tied to an earlier view are dropped so this view builds its own on first use.
        popupSortWindow = null;
        popupWindow = null;
        initViews();
        // Must follow initViews, which creates chartFragment, so the live video ad listener can be
        // attached to it.
        checkLiveVideoAdEnabled();
        changeMenu(currentChildIndex);
        // The observer is bound to this fragment's lifecycle. Each true value rebuilds targeting
        // and loads the banner, as long as bannerAdParent exists.
        LiveDataBus.getInstance().with("request_quote_ad", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean refreshCurrentPage) {
                if (refreshCurrentPage && bannerAdParent != null) {
                    String stockCode = QuoteTabFragment.stockCode;
                    String stockIndustry;
                    // Market index from the code prefix: SH gives 1, SZ 2, US 3, anything else 0;
                    // for example "SZ000001" gives 2. It selects the table for the industry lookup
                    // below.
                    int marketIdx = 0;
                    if (QuoteTabFragment.stockCode.startsWith("SH")) {
                        marketIdx = 1;
                    } else if (QuoteTabFragment.stockCode.startsWith("SZ")) {
                        marketIdx = 2;
                    } else if (QuoteTabFragment.stockCode.startsWith("US")) {
                        marketIdx = 3;
                    }
                    // Only one product flag is sent, checked in order: warrant (marketType 1),
                    // CBBC (marketType 2), then the isFavourite ETF check. Plain stocks send
                    // stock_industry instead, looked up with type 0, then with type 2 when that is
                    // empty.
                    boolean isWarrant = QuoteTabFragment.marketType == 1;
                    boolean isCBBC = QuoteTabFragment.marketType == 2;
                    boolean isETF = MarketDataCache.isFavourite(QuoteTabFragment.stockCode);
                    String params = "";
                    if (isWarrant) {
                        params = params + "isWarrant|Y";
                    } else if (isCBBC) {
                        params = params + "isCBBC|Y";
                    } else if (isETF) {
                        params = params + "isETF|Y";
                    } else {
                        if (QuoteTabFragment.industryCode != null) {
                            stockIndustry = MarketDataCache.getValueByType(marketIdx, QuoteTabFragment.industryCode, 0);
                            if (TextUtils.isEmpty(stockIndustry)) {
                                stockIndustry = MarketDataCache.getValueByType(marketIdx, QuoteTabFragment.industryCode, 2);
                            }
                        } else {
                            stockIndustry = null;
                        }
                        params = params + "stock_industry|" + (TextUtils.isEmpty(stockIndustry) ? "" : stockIndustry);
                    }
                    // Pairs are name|value joined by commas, and null name or issuer become empty
                    // values. For example, a warrant named ABC with no issuer gives
                    // "isWarrant|Y,stock_name|ABC,issuer|".
                    params = params + ",stock_name|" + (QuoteTabFragment.stockName == null ? "" : QuoteTabFragment.stockName);
                    params = params + ",issuer|" + (QuoteTabFragment.issuer == null ? "" : QuoteTabFragment.issuer);
                    // The banner is not loaded while the VELBENIX holding pane is showing, but the
                    // live video ad below is still requested.
                    if (!(childFM instanceof VelbenixHoldingFragment2)) {
                        loadBannerAdByParams(AdUtil.financeChannel, stockCode, "Quote", params);
                    }
                }
                // Runs outside the refreshCurrentPage check, so every message, true or false,
                // reloads the live video ad.
                loadLiveVideoAd();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes the index bar and drops pane references so the next view builds fresh ones in
        // initViews. Popups still showing are dismissed and the live ad view is destroyed.
        // adExtras is cleared so the next load starts a new Bundle.
        super.onDestroyView();
        AppJumpUtil.removeChildFragment(this, indexbar);
        quoteFragment = null;
        indexbar = null;
        stockTrackingFragment = null;
        chartFragment = null;
        brokerFragment = null;
        velbenixFragment = null;
        topicsFragment = null;
        isFullScreen = false;
        if (popupSortWindow != null && popupSortWindow.isShowing()) {
            popupSortWindow.dismiss();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (adView6 != null) {
            adView6.destroy();
            adView6 = null;
        }
        adExtras = null;
    }

    /**
     * A first varargs value of true opens the chart full screen with the header icon hidden; no
     * argument or false opens it normally. The zoom icons are shown and the alert refresh icon
     * hidden because showStockTracking reverses them.
     */
    public void showChartFragment(boolean... isShowAlert) {
        setCurrentMode(stateQuote);
        backTitleView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_back));
        // The fragment hosts the quote page and swaps detail panes (chart, stock tracking, VELBENIX,
        // topics, news, calendar) into it, tracking the active one in childFM so refresh, back and
        // menu changes reach the pane on screen.
        zoomInIcon.setVisibility(View.VISIBLE);
        zoomOutIcon.setVisibility(View.VISIBLE);
        refreshAlertIcon.setVisibility(View.GONE);
        if (isShowAlert != null && isShowAlert.length > 0 && isShowAlert[0]) {
            isFullScreen = true;
            headerIcon.setVisibility(View.GONE);
        } else {
            isFullScreen = false;
            headerIcon.setVisibility(View.VISIBLE);
        }
        AppJumpUtil.replaceChildFragment(this, ViewIds.news_content, chartFragment);
        childFM = chartFragment;
        switchLayout(1);
    }

    /**
     * Each call builds a new AlertSettingFragment for the current stock code. stateChart makes
     * restoreContent remove this pane rather than the chart. The icon changes are the reverse of
     * showChartFragment.
     */
    public void showStockTracking() {
        setCurrentMode(stateChart);
        headerIcon.setVisibility(View.GONE);
        zoomInIcon.setVisibility(View.GONE);
        zoomOutIcon.setVisibility(View.GONE);
        refreshAlertIcon.setVisibility(View.VISIBLE);
        backTitleView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_stock_tracking));
        stockTrackingFragment = AlertSettingFragment.newInstance(2, AppJumpUtil.getStockCode());
        AppJumpUtil.replaceChildFragment(this, ViewIds.news_content, stockTrackingFragment);
        childFM = stockTrackingFragment;
        switchLayout(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (keyboard != null && keyboard.isShowing()) { // 显示键盘
            if (keyboard.isKeypadLockable()) {  // 可锁定键盘
                keyboard.refreshKeypadLock();
                keyboard.updateKeypadState();
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void changeMenu(int type) {
        // Any open detail pane is closed before the menu switches, so the chosen tab shows over
        // the quote layout.
        if (childFM != null && (childFM instanceof AlertSettingFragment || childFM instanceof NewsContentFragment)) {
            restoreContent();
        }
        if (childFM != null && childFM instanceof BrokerVelbenixFragment) {
            hideBrokerFragment();
        }
        if (childFM != null && childFM instanceof VELBENIXExplainPopWebFrag) {
            hideVelbenixExplainFragment();
        }

        // Choosing the tab already current, once a previous index exists, only refreshes the quote
        // tab and scrolls it to the top instead of rebuilding it.
        if (lastChildIndex != -1 && currentChildIndex == type) {
            if (childFM == quoteFragment && quoteFragment != null) {
                quoteFragment.refreshChildAndScrollTop();
            }
            return;
        }

        super.changeMenu(type);
        // The chart entry does not stay selected. currentChildIndex becomes lastChildIndex as left
        // by super.changeMenu, or 0 when that is -1, then lastChildIndex becomes 1 and the chart
        // opens through AppJumpUtil.openChart.
        if (type == 1) {
            currentChildIndex = lastChildIndex == -1 ? 0 : lastChildIndex;
            lastChildIndex = 1;
            AppJumpUtil.openChart(AppJumpUtil.currentActivity, AppJumpUtil.getStockCode(), null);
        } else if (type == 0) {
            // A new QuoteTabFragment is built on each switch to 0 and receives references to the
            // add, share and alert icons.
            quoteFragment = new QuoteTabFragment();
            quoteFragment.addButton = addIcon;
            quoteFragment.hintView = shareIcon;
            quoteFragment.auxImage = alertIcon;
            childFM = quoteFragment;
            AppJumpUtil.replaceChildFragment(this, ViewIds.main_content, childFM);
        }
        // Syncs the spinner with currentChildIndex, which after type 1 points back at the previous
        // tab.
        typeSpinner.setSelection(currentChildIndex);
    }

    /**
     * Shows the title bar and content pane for the given page layout, with slide animations.
     */
    public void switchLayout(int flag) {
        // The index bar is made visible first and only case 6 hides it again. Flags: 0 is the
        // quote page under the normal title, 1 a content pane under the content title, 2 and 3 the
        // topics list entering or returning, 4 and 5 a content pane under the topics title (5 also
        // shows titleView), and 6 a VELBENIX pane.
        indexbarContentView.setVisibility(View.VISIBLE);
        switch (flag) {
            // Back to the quote layout, also restoring the topics search and refresh icons that
            // layouts 5 and 6 may have hidden, and hiding the info icon.
            case 0:
                contentTitleLayout.setVisibility(View.GONE);
                topicsTitleLayout.setVisibility(View.GONE);
                normalTitleLayout.setVisibility(View.VISIBLE);
                newsTopicsLayout.setVisibility(View.GONE);

                newsContentLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_right_out));
                newsContentLayout.setVisibility(View.GONE);
                mainLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_right_in));
                mainLayout.setVisibility(View.VISIBLE);
                topicsSearchIcon.setVisibility(View.VISIBLE);
                topicsRefreshIcon.setVisibility(View.VISIBLE);
                topicsInfoIcon.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                break;
            case 1:
                normalTitleLayout.setVisibility(View.GONE);
                topicsTitleLayout.setVisibility(View.GONE);
                contentTitleLayout.setVisibility(View.VISIBLE);
                // In stateVelbenix the pane opens over the topics list, so that list slides out
                // instead of the main layout.
                if (currentMode == stateVelbenix) {
                    mainLayout.setVisibility(View.GONE);
                    newsTopicsLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_out));
                    newsTopicsLayout.setVisibility(View.GONE);
                } else {
                    newsTopicsLayout.setVisibility(View.GONE);
                    mainLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_out));
                    mainLayout.setVisibility(View.GONE);
                }
                newsContentLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in));
                newsContentLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                topicsTitleLayout.setVisibility(View.VISIBLE);
                contentTitleLayout.setVisibility(View.GONE);
                normalTitleLayout.setVisibility(View.GONE);
                newsContentLayout.setVisibility(View.GONE);
                mainLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_out));
                mainLayout.setVisibility(View.GONE);
                newsTopicsLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in));
                newsTopicsLayout.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                break;
            // Returns from a content pane to the topics list, sliding right; unlike case 2 it also
            // hides the info icon.
            case 3:
                topicsTitleLayout.setVisibility(View.VISIBLE);
                contentTitleLayout.setVisibility(View.GONE);
                normalTitleLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
                topicsInfoIcon.setVisibility(View.GONE);
                newsContentLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_right_out));
                newsContentLayout.setVisibility(View.GONE);
                newsTopicsLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_right_in));
                newsTopicsLayout.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                break;
            case 4:
                topicsTitleLayout.setVisibility(View.VISIBLE);
                contentTitleLayout.setVisibility(View.GONE);
                normalTitleLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
                mainLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_out));
                newsContentLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in));
                newsContentLayout.setVisibility(View.VISIBLE);
                topicsSearchIcon.setVisibility(View.VISIBLE);
                topicsRefreshIcon.setVisibility(View.VISIBLE);
                topicsInfoIcon.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                break;
            case 5:
                topicsTitleLayout.setVisibility(View.VISIBLE);
                contentTitleLayout.setVisibility(View.GONE);
                normalTitleLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
                newsTopicsLayout.setVisibility(View.GONE);
                topicsSearchIcon.setVisibility(View.GONE);
                topicsRefreshIcon.setVisibility(View.GONE);
                topicsInfoIcon.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                mainLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_out));
                newsContentLayout.setVisibility(View.VISIBLE);
                newsContentLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in));
                break;
            case 6:
                indexbarContentView.setVisibility(View.GONE);
                topicsTitleLayout.setVisibility(View.VISIBLE);
                contentTitleLayout.setVisibility(View.GONE);
                normalTitleLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
                mainLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_out));
                newsContentLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in));
                newsContentLayout.setVisibility(View.VISIBLE);
                // Refresh is set GONE then VISIBLE here, so it ends visible for VELBENIX pages.
                topicsSearchIcon.setVisibility(View.VISIBLE);
                topicsRefreshIcon.setVisibility(View.GONE);
                topicsInfoIcon.setVisibility(View.VISIBLE);
                topicsRefreshIcon.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Full screen uses stateVelbenix, so back from it returns to the topics layout through
     * restoreContent.
     */
    public void showChartFullScreen() {
        headerIcon.setVisibility(View.GONE);
        setCurrentMode(stateVelbenix);
        AppJumpUtil.replaceChildFragment(this, ViewIds.news_content, chartFragment);
        childFM = chartFragment;
        switchLayout(1);
        isFullScreen = true;
    }

    @Override
    public void onCodeSelected(String stockCode) {
        // A pending keypad is dismissed and its flag cleared before the stock changes.
        if (keyboard != null && AdUtil.popupPending) {
            keyboard.dismiss();
            AdUtil.popupPending = false;
        }
        AppJumpUtil.logEvent("Quote", "Quote_ChgCode");
        // Open detail panes are closed first. When news_content is visible, both the calendar and
        // news hide methods run, whichever pane is open.
        if (newsContentLayout.getVisibility() == View.VISIBLE) {
            hideCalendarFragment();
            hideNewsFragment();
        }
        if (newsTopicsLayout.getVisibility() == View.VISIBLE) {
            closeTopicsFragment();
        }
        // Without flag S the code is also saved as a search code. QuoteTabFragment.stockCode is
        // then read back through getStockCode, and the ad targeting code reads it from there.
        if (AppJumpUtil.isFlagS()) {
            AppJumpUtil.setIndexValue(stockCode);
        } else {
            AppJumpUtil.setLayoutValue(stockCode);
            WatchlistStore.saveSearchCode();
        }
        QuoteTabFragment.stockCode = AppJumpUtil.getStockCode();
        // The pending ad flag is set only when appsFlyerEnabled is false.
        if (!AppJumpUtil.appsFlyerEnabled) {
            QuoteTabFragment.isPendingAd = true;
        }
        // The cache is cleared and the realtime setting refreshed before the reload. The active
        // pane then gets message 101, a request, and message 106, in that order.
        if (childFM != null) {
            CacheHolder.clear();
            QuoteHelper.configNeedRt(LoginState.isStatusOne());
            childFM.mHandler.sendEmptyMessage(101);
            childFM.performRequest();
            childFM.mHandler.sendEmptyMessage(106);
        }
    }

    /**
     * Order matters: the S flag wins, then stateVelbenix returns to topics, stateCalendar closes
     * topics, and stateTopics passes back to the news pane; every match consumes the press.
     */
    @Override
    public boolean onBackPressed() {
        if (AppJumpUtil.isFlagS()) {
            AppJumpUtil.getMenuCallback().hideSecBase(true);
            return true;
        }
        if (currentMode == stateVelbenix) {
            enterTopicsMode();
            return true;
        }
        if (currentMode == stateCalendar) {
            closeTopicsFragment();
            return true;
        }
        if (currentMode == stateTopics) {
            if (newsFragment != null) {
                newsFragment.onBackPressed();
            }
            return true;
        }
        // With currentMode stateQuote or stateChart, the press goes to BaseFragment.
        return super.onBackPressed();
    }

    @Override
    public void refresh() {
        // configNeedRt runs before super.refresh when a snapshot client exists. Message 106 goes
        // to the quote tab only when snapshot mode is off or a client exists; for example,
        // snapshotMode true with no client sends nothing.
        boolean hasClient = QuoteHelper.snapshotMode && QuoteHelper.getInstance().getClient() != null;
        if (hasClient) {
            QuoteHelper.configNeedRt(LoginState.isStatusOne());
        }
        super.refresh();
        if (childFM != null) {
            Handler handler = childFM.mHandler;
            if (handler != null && childFM == quoteFragment && (!QuoteHelper.snapshotMode || hasClient)) {
                handler.sendEmptyMessage(106);
            }
        }
        // VELBENIX panes get a delayed full ad on the "velbenix" channel. For the broker pane
        // isPendingAd is cleared first, and the holding pane also reloads its banner.
        if (childFM != null && childFM instanceof BrokerVelbenixFragment) {
            QuoteTabFragment.isPendingAd = false;
            MainHelper.delayRequestFullAd("velbenix", "D");
        }
        if (childFM != null && childFM instanceof VelbenixHoldingFragment2) {
            MainHelper.delayRequestFullAd("velbenix", "D");
            ((VelbenixHoldingFragment2) childFM).loadBanner("velbenix");
        }
    }

    @Override
    public void refreshBaseAndScrollTop() {
        // The checks run in order, each against the current childFM, so a pane closed by one no
        // longer matches the next; BaseFragment then refreshes and scrolls to the top.
        if (childFM == chartFragment) {
            restoreContent();
        }
        if (childFM == brokerFragment) {
            hideBrokerFragment();
        }
        if (childFM == calendarFragment) {
            hideCalendarFragment();
        }
        if (childFM == newsFragment) {
            hideNewsFragment();
        }
        if (childFM == velbenixFragment) {
            hideVelbenixFragment();
        }
        if (childFM == velbenixExplainFragment) {
            hideVelbenixExplainFragment();
        }

        super.refreshBaseAndScrollTop();
    }

    /**
     * The VELBENIX panes use the "velbenix" target; the trade tab also requests a delayed ad before the
     * quote page's own full ad.
     */
    @Override
    public void requestFullAd(String channel) {
        // The broker pane keeps the caller's channel and adds a background target of "velbenix" in
        // a Bundle, while the holding pane uses "velbenix" as the channel itself.
        if (childFM != null && childFM instanceof BrokerVelbenixFragment) {
            Bundle bundle = new Bundle();
            bundle.putString(AdUtil.backgroundTargetKey, "velbenix");
            MainHelper.delayRequestFullAd(channel, "D", bundle);
        } else if (childFM != null && childFM instanceof VelbenixHoldingFragment2) {
            MainHelper.delayRequestFullAd("velbenix", "D");
            ((VelbenixHoldingFragment2) childFM).loadBanner("velbenix");
        } else if (childFM != null && childFM instanceof NewsContentFragment) {
            ((NewsContentFragment) childFM).showFullScreenAd(channel);
        } else {
            if (childFM instanceof QuoteTabFragment
                    && ((QuoteTabFragment) childFM).child != null && ((QuoteTabFragment) childFM).child instanceof TransTabFragment) {
                MainHelper.delayRequestFullAd(channel, "D");
            }
            QuoteTabFragment.showFullAd(channel);
        }
    }

    @Override
    public void showPopupBar(boolean isShow) {
        if (isShow) {
            int startTab;
            // Start tab from market type: 104 gives tab 2, 102 or 103 give tab 1, and any other
            // value tab 0.
            if (QuoteTabFragment.marketType == 104){
                startTab = 2;
            } else {
                startTab = (QuoteTabFragment.marketType == 102 || QuoteTabFragment.marketType == 103) ? 1 : 0;
            }
            // The keypad is built once, with this fragment as callback and lockable set; later
            // opens only refresh its start tab before showing it anchored at the bottom of this
            // fragment's view.
            if (keyboard == null) {
                keyboard = new SearchKeypadDialog.Builder()
                        .setCallback(this)
                        .setKeypadLockable(true)
                        .setStartTab(startTab)
                        .build();
            } else {
                keyboard.refreshSearch(startTab);
            }
            keyboard.showFromAnchor(getView(), Gravity.BOTTOM, 0, 0);
        } else {
            // 消失界面
            if (keyboard != null) {
                keyboard.dismiss();
            }
        }
    }

    private void checkLiveVideoAdEnabled() {
        // Eligible only when chart mode is 2 and appsFlyerEnabled is false. Otherwise
        // liveVideoAdll stays unset and loadLiveVideoAd never sends its request. When eligible,
        // chartFragment's update event hides the ad row.
        liveVideoAdShown = LoginState.getChartMode() == 2 && !AppJumpUtil.appsFlyerEnabled;
        if (!liveVideoAdShown) return;
        liveVideoAdll = (LinearLayout) view.findViewById(ViewIds.liveVideoAdll);
        if (chartFragment != null) {
            chartFragment.setUpdateListener(new AdUtil.AdEventCallback() {
                @Override
                public void onEvent() {
                    if (liveVideoAdll != null)
                        liveVideoAdll.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    private void loadLiveVideoAd() {
        // Skips when not eligible or when ads are turned off. Otherwise a shadow is drawn around
        // the row and a check request is sent. Only a JSON response whose entry_points_status is
        // exactly "ON" builds the ad; any other status hides the row.
        if (!liveVideoAdShown || !AdUtil.adsEnabled) return;

        ShadowHelper.applyShadow(
                new ShadowProperty()
                        .setShadowColor(0x88000000)
                        .setShadowDy(5)
                        .setShadowRadius(10)
                , liveVideoAdll, 0x88000000
        );
        RequestCommand.send4StringCommon(new Response.Listener<String>() {
                                             @Override
                                             public void onResponse(String response) {
                                                 // A response that is not JSON is logged and ignored,
                                                 // leaving the row as it was.
                                                 JSONObject json = null;
                                                 try {
                                                     json = new JSONObject(response);
                                                 } catch (Exception e) {
                                                     e.printStackTrace();
                                                 }

                                                 if (json == null) return;
                                                 String entryPointsStatus = json.optString("entry_points_status");
                                                 if (!StringUtil.isBlank(entryPointsStatus) && entryPointsStatus.equals("ON")) {
                                                     // One Bundle is reused across loads; clearing it
                                                     // drops the previous stock's keys, such as an
                                                     // isWarrant left over when the new code is a plain
                                                     // stock.
                                                     if (adExtras == null) {
                                                         adExtras = new Bundle();
                                                     } else {
                                                         adExtras.clear();
                                                     }
                                                     // Keys mirror the banner params: one product flag or
                                                     // stock_industry, then stock_name and issuer. With
                                                     // no stock code the Bundle is sent empty.
                                                     if (!TextUtils.isEmpty(QuoteTabFragment.stockCode)) {
                                                         int marketIdx = 0;
                                                         if (QuoteTabFragment.stockCode.startsWith("SH")) {
                                                             marketIdx = 1;
                                                         } else if (QuoteTabFragment.stockCode.startsWith("SZ")) {
                                                             marketIdx = 2;
                                                         } else if (QuoteTabFragment.stockCode.startsWith("US")) {
                                                             marketIdx = 3;
                                                         }
                                                         String stockIndustry = null;
                                                         if (QuoteTabFragment.marketType == 1) {       // is warrant
                                                             adExtras.putString("isWarrant", "Y");
                                                         } else if (QuoteTabFragment.marketType == 2) {       // is cbbc
                                                             adExtras.putString("isCBBC", "Y");
                                                         } else if (MarketDataCache.isFavourite(QuoteTabFragment.stockCode)) {    // is etf
                                                             adExtras.putString("isETF", "Y");
                                                         } else {                                    // is stock
                                                             if (QuoteTabFragment.industryCode != null) {
                                                                 stockIndustry = MarketDataCache.getValueByType(marketIdx,
                                                                         QuoteTabFragment.industryCode, 0);
                                                                 if (TextUtils.isEmpty(stockIndustry)) {
                                                                     stockIndustry = MarketDataCache.getValueByType(marketIdx,
                                                                             QuoteTabFragment.industryCode, 2);
                                                                 }
                                                             }
                                                             adExtras.putString("stock_industry", TextUtils.isEmpty(stockIndustry) ? "" : stockIndustry);
                                                         }
                                                         adExtras.putString("stock_name", QuoteTabFragment.stockName == null ? "" : QuoteTabFragment.stockName);
                                                         adExtras.putString("issuer", QuoteTabFragment.issuer == null ? "" : QuoteTabFragment.issuer);
                                                     }
                                                     // The previous live ad view is destroyed before a
                                                     // new one replaces it in adView6.
                                                     if (adView6 != null) {
                                                         adView6.destroy();
                                                     }
                                                     adView6 = AdUtil.createQuoteLiveVideoBanner(AdUtil.financeChannel, "", "Quote", new AdListener() {
                                                                 @Override
                                                                 public void onAdFailedToLoad(LoadAdError loadAdError) {
                                                                     super.onAdFailedToLoad(loadAdError);
                                                                     // On failure the row's banner layout is applied with
                                                                     // no ad view, then the row is emptied and hidden.
                                                                     AdUtil.applyBannerLayoutWithHeight(liveVideoAdll, null, 40);
                                                                     if (liveVideoAdll != null) {
                                                                         liveVideoAdll.removeAllViews();
                                                                         liveVideoAdll.setVisibility(View.INVISIBLE);
                                                                     }
                                                                 }

                                                                 @Override
                                                                 public void onAdLoaded() {
                                                                     super.onAdLoaded();
                                                                     // The flags are checked again because they may
                                                                     // change while the ad loads; onAppEvent below can
                                                                     // clear AdUtil.adsEnabled.
                                                                     if (!liveVideoAdShown || !AdUtil.adsEnabled) return;

                                                                     if (liveVideoAdll == null) return;
                                                                     liveVideoAdll.setVisibility(View.VISIBLE);
                                                                     AdUtil.applyBannerLayoutWithHeight(liveVideoAdll, adView6, 40);
                                                                     // Old children are removed before the ad view is
                                                                     // added, so the row holds at most one ad view.
                                                                     liveVideoAdll.removeAllViews();
                                                                     if (adView6 != null) {
                                                                         liveVideoAdll.addView(adView6);
                                                                     }
                                                                 }
                                                             }, new AppEventListener() {
                                                                 @Override
                                                                 public void onAppEvent(String name, String info) {
                                                                     // Only the event close_live_video_entry_point with
                                                                     // info Y acts. It hides the row and turns off
                                                                     // AdUtil.adsEnabled, which makes later
                                                                     // loadLiveVideoAd calls return early.
                                                                     if ("close_live_video_entry_point".equals(name) && "Y".equals(info)) {
                                                                         if (liveVideoAdll == null) return;
                                                                         AdUtil.adsEnabled = false;
                                                                         liveVideoAdll.setVisibility(View.INVISIBLE);
                                                                     }

                                                                 }
                                                             }, adExtras
                                                     );
                                                 } else {
                                                     if (liveVideoAdll == null) return;
                                                     liveVideoAdll.setVisibility(View.INVISIBLE);
                                                 }
                                             }
                                         },

                null,
                AuxiliaryUtil.getString(StringRes2.com_talrotia_check_video_ad), "");

    }
}
