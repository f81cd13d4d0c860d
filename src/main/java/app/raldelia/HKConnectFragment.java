/*
 * Drives the southbound Stock Connect screen. onCreateView turns on the ad containers when
 * allowed, then builds the chart panel, the holding summary, two ranking views and the news
 * headline before passing the root to createView. Loading has two paths. sendRequest starts quote
 * updates for the holding summary. sendRequestIsSSForHttp resumes the chart, reloads both
 * rankings, fetches the news headline and rebuilds the banner. Outside status three, startMyTimer
 * calls both paths directly. Quote updates enter through handleQuoteStruct and are drawn by
 * handleUI, each passed to the summary and the chart, while removeRequest and onDestroyView pause,
 * stop and release those same parts.
 */
package app.raldelia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import quote.QuoteItem;
import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.MarketStatus;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;
import com.talrotia.library.mq.news.NewsContentStruct;
import com.talrotia.library.market.quote.RevampUtils;
import com.android.volley.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stock Connect page for the southbound direction. It holds a chart, a holding summary, two
 * ranking views (RaldeLiaTop10 in mode 0 and SouthboundRankingView), ad support, and a
 * one-line news headline that opens the news list.
 */
public class HKConnectFragment extends TimedRefreshFragment {
    /**
     * Decided once in initAdViews. While it is false, loadAd returns at once and both ad layout
     * fields stay null.
     */
    private boolean adEnabled = false;

    private View rootView;
    /**
     * Kept so initNews can hand it to RaldeLiaTop10 and SouthboundRankingView, so it must be
     * assigned before initNews runs.
     */
    private LayoutInflater inflater;

    private LinearLayout adLayout;
    private LinearLayout advertisingLayout;
    private AdManagerAdView adView;

    private TextView newsTextView;
    /**
     * newsList is filled in place by SouthboundUtils.parseNews and passed as is to the news
     * screens. It is cleared before each parse.
     */
    private ArrayList newsList = new ArrayList();
    /**
     * Holds the map last returned by SouthboundUtils.parseNews. requestNews reads its "timestamp"
     * and "title" entries to build the headline line.
     */
    private HashMap newsData = new HashMap();

    /**
     * All four parts are built in initNews and checked for null at every later use, since initNews
     * returns early on a null root.
     */
    private SouthboundPanel southboundChart;
    private SouthboundHoldingSummary holdingSummary;
    private RaldeLiaTop10 rankingHolder;
    private SouthboundRankingView connectRanking;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent; createView receives this root and its result is what the
        // fragment returns.
        rootView = inflater.inflate(LayoutRes.com_talrotia_dashboard_raldelia_hkconnect_revamp, null);
        this.inflater = inflater;
        // Runs before initNews so adEnabled is already fixed when any load reaches loadAd.
        initAdViews(rootView);
        initNews(rootView);
        return createView(rootView);
    }

    private void initNews(View rootLayout) {
        if (rootLayout == null) return;
        southboundChart = new SouthboundPanel(
                "southbound",
                rootLayout.findViewById(ViewIds.southbound_chart_ly)
        );
        // swipe is a base-class field; sendRequestIsSSForHttp reads it later to end the refresh
        // indicator.
        swipe = rootLayout.findViewById(ViewIds.refresh_layout);
        connectRanking = new SouthboundRankingView(inflater, rootLayout, this);
        rankingHolder = new RaldeLiaTop10(
                inflater,
                rootLayout,
                0,
                this
        );
        holdingSummary = new SouthboundHoldingSummary(
                (ViewGroup) rootLayout.findViewById(ViewIds.holding_summary_content)
        );
        initViewsNews(rootLayout);
        // Pulling is allowed whenever MarketStatus.isStatusThree() is false, and in status three
        // only when SettingHelper.updateType is 0.
        swipe.setPullable(!MarketStatus.isStatusThree() || SettingHelper.updateType == 0);
        if (swipe != null) {
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Cleared before performRequest so the quota balance counts as not loaded for
                    // this refresh; refreshData clears it the same way.
                    SouthboundUtils.quotaBalanceLoaded = false;
                    performRequest();
                    // Only a dashboard host gets its promotion bar refreshed along with the data.
                    BaseFragment fragment = AppGlobals.currentFragment;
                    if (fragment != null && fragment instanceof DashBoardMianFM) {
                        ((DashBoardMianFM) fragment).refreshPromotionBar();
                    }
                    MainHelper.delayRequestFullAd("RaldeLia");
                }
            });
        }
    }

    private void initViewsNews(View rootLayout) {
        TransTextView tv_news_info = (TransTextView) rootLayout.findViewById(ViewIds.tv_news_info);
        newsTextView = (TextView) rootLayout.findViewById(ViewIds.tv_ranking_news);
        newsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event name depends on the host: under the dashboard it carries the
                // Dashboard_ prefix, under any other host the plain name, and with no current
                // fragment nothing is logged.
                BaseFragment fragment = AppGlobals.currentFragment;
                if (fragment != null) {
                    if (fragment instanceof DashBoardMianFM) {
                        AppGlobals.logEvent("Click",
                                "Dashboard_SHSZHKConnect_HKConnect_ClickNews");
                    } else {
                        AppGlobals.logEvent("Click",
                                "SHSZHKConnect_HKConnect_ClickNews");
                    }
                }
                //open news next page
				if (newsList != null && newsList.size() != 0) {
                    // Reached only after requestNews has parsed at least one item into newsList.
                    // With swipe-back enabled the list opens in a separate common activity;
                    // otherwise it opens inside the current host. Either way it starts at position
                    // 0 with flag false under the News_NewsContent_latest label.
                    if (RevampUtils.swipeBackEnabled) {
                        NewsContentStruct newsContentStruct = new NewsContentStruct(newsList, 0, false,
                                "News_NewsContent_latest");
                        // Only the activity path turns on bookmarking; the in-host path passes no
                        // such option.
                        newsContentStruct.needBookmark = true;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("key_bundle_news_content", newsContentStruct);
                        RevampUtils.startCommonActivity(
                                1,
                                bundle
                        );
                    } else {
                        fragment = AppGlobals.currentFragment;
                        if (fragment != null) {
                            // Hosts other than the dashboard and the Connect screen (RaldeLiaFragment2) ignore the click,
                            // apart from the analytics event.
                            if (fragment instanceof DashBoardMianFM) {
                                ((DashBoardMianFM) fragment).quoteFM.showNewsList(newsList, 0, false, "News_NewsContent_latest");
                                ((DashBoardMianFM) AppGlobals.currentFragment).showHistoryPage();
                            } else if (fragment instanceof RaldeLiaFragment2) {
                                ((RaldeLiaFragment2) fragment).chartFragment.showNewsList(newsList, 0, false, "News_NewsContent_latest");
                                ((RaldeLiaFragment2) AppGlobals.currentFragment).showChart();
                            }
                        }
                    }
                }
            }
        });
        // The info text is shown only when SettingHelper.checkLan(ENG) holds.
        tv_news_info.setVisibility(SettingHelper.checkLan(SettingHelper.ENG) ? View.VISIBLE : View.GONE);
    }

    private void initAdViews(View rootLayout) {
        // Example: chart mode 2 with appsFlyerEnabled false turns ads on and shows both
        // containers. Chart mode 1, or appsFlyerEnabled true, returns here, leaving the containers
        // as the layout defines them.
        adEnabled = MarketStatus.getChartMode() == 2
                && !AppGlobals.appsFlyerEnabled;
        if (!adEnabled) {
            return;
        }
        adLayout = rootLayout.findViewById(ViewIds.ad_Ll);
        advertisingLayout = rootLayout.findViewById(ViewIds.advertising_ly);

        if (adLayout != null) {
            adLayout.setVisibility(View.VISIBLE);
        }
        if (advertisingLayout != null) {
            advertisingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadAd() {
        if (!adEnabled) return;
        // Posted to mHandler, so the banner is built when that handler runs the task rather than
        // inside the caller's stack.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                if (adView != null) {
                    // Every HTTP refresh creates a new banner, so the previous one is destroyed
                    // before it is replaced.
                    adView.destroy();
                }
                adView = AdUtil.createMultiSizeBanner(
                        AdUtil.financeChannel,
                        "stocks",
                        "",
                        "RaldeLia",
                        new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                // On failure the banner area is given no view and emptied, so an
                                // earlier ad does not stay on screen.
                                AdUtil.applyBannerLayout(advertisingLayout, null);
                                if (advertisingLayout != null) {
                                    advertisingLayout.removeAllViews();
                                }
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                // adView is read from the field here, so the most recently created
                                // banner is the one attached. removeAllViews runs first so the
                                // container never holds more than one banner.
                                AdUtil.applyBannerLayout(advertisingLayout, adView);
                                if (advertisingLayout != null) {
                                    advertisingLayout.removeAllViews();
                                    if (adView != null) advertisingLayout.addView(adView);
                                }
                            }
                        },
                        bundle
                );
            }
        });
    }

    public void refreshData() {
        // Same reload as pull-to-refresh, without the promotion bar and the full-screen ad steps.
        SouthboundUtils.quotaBalanceLoaded = false;
        performRequest();
    }

    @Override
    public void handleQuoteStruct(QuoteItem quoteItem, HashMap newData) {
        if (holdingSummary != null) {
            holdingSummary.onQuoteUpdate(quoteItem, newData);
        }
        if (southboundChart != null) {
            southboundChart.updateChartData(quoteItem, newData);
        }
        // Only a non-empty update sets isNeedRefresh; an empty map leaves the flag as it was.
        if (!newData.isEmpty()) {
            isNeedRefresh = true;
        }
    }

    @Override
    public void handleUI(HashMap newData) {
		// Applies the update map to the summary views and then to the chart overlay.
		if (holdingSummary != null) {
            holdingSummary.refreshViews(newData);
        }
        if (southboundChart != null) {
            southboundChart.updateChartOverlay(newData);
        }
    }

    @Override
    public void removeRequest() {
        // After the base removal, the chart is paused and the summary's quote updates are stopped.
        // sendRequestIsSSForHttp and sendRequest start them again.
        super.removeRequest();
        if (southboundChart != null) {
            southboundChart.pauseAll();
        }
        if (holdingSummary != null) {
            holdingSummary.stopQuoteUpdates();
        }
    }

    @Override
    public void sendRequest() {
        if (holdingSummary != null) {
            // Hands the base fragment's commandType to the summary's quote updates.
            holdingSummary.startQuoteUpdates(commandType);
        }
    }

    @Override
    public void sendRequestIsSSForHttp() {
        // Base work runs first, then every HTTP-fed part in turn: chart, both rankings, news and
        // ad.
        super.sendRequestIsSSForHttp();
        if (southboundChart != null) {
            southboundChart.resumeCurrent();
        }
        if (connectRanking != null) {
            connectRanking.refresh();
        }
        if (rankingHolder != null) {
            rankingHolder.loadData();
        }

        requestNews();
        loadAd();

        // Ends the refresh indicator only when pulling is allowed, the same condition set in
        // initNews.
        if (swipe != null && swipe.getPullable()) compeleteRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (holdingSummary != null) {
            // Popup, rankings and banner are released with the view. adView is nulled so a later
            // loadAd does not destroy it a second time.
            holdingSummary.dismissPopup();
        }
        if (connectRanking != null) {
            connectRanking.release();
        }
        if (rankingHolder != null) {
            rankingHolder.release();
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (connectRanking != null) {
            // The southbound ranking is told about every change in visibility, whether shown or
            // hidden.
            connectRanking.onVisibilityChanged(isVisibleToUser);
        }
        if (isVisibleToUser) {
            BaseFragment fragment = AppGlobals.currentFragment;
            // A screen view is logged only when the page is shown, a host exists and the fragment
            // is not paused; under the dashboard the name carries the Dashboard_ prefix.
            if (fragment != null && !iSOnPause) {
                if (fragment instanceof DashBoardMianFM) {
                    AppGlobals.logScreen("Dashboard_SHSZHKConnect_HKConnect");
                } else {
                    AppGlobals.logScreen("SHSZHKConnect_HKConnect");
                }
            }
        }
    }

    private void requestNews() {
        // Turned on here and turned off at the start of the success handler.
        setLoadingVisibility(true);
        String url = SouthboundUtils.buildNewsUrl();
        RequestCommand.send4StringData(new Response.Listener<String>() {
            public void handleResponse(String s) {
                try {
                    setLoadingVisibility(false);
                    if (newsList != null) {
                        newsList.clear();
                    }
                    if (newsData != null) {
                        newsData.clear();
                        // parseNews fills newsList in place, and the map it returns is copied into
                        // newsData.
                        newsData.putAll(SouthboundUtils.parseNews(s, newsList));
                        Object time = newsData.get("timestamp");
                        Object alert = newsData.get("title");
                        // Example: a timestamp entry and a title "X" give the formatted date
                        // followed directly by X, with no separator. A missing entry or a blank
                        // title leaves the previous headline text unchanged.
                        if (time != null && alert != null) {
                            String timeText = SouthboundUtils.formatTimestampDate(StringUtil.parseLongSafe(time.toString()));
                            String title = alert.toString();
                            if (newsTextView != null && !StringUtil.isBlank(title)) {
                                newsTextView.setText(timeText + title);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onResponse(String s) {
                handleResponse(s);
            }
        }, new AppGlobals.RefreshErrorListener(), url, null);
    }

    @Override
    public void startMyTimer() {
        // In status three the base timer drives loading. Otherwise the page loads once, HTTP parts
        // first and then the quote request.
        if (MarketStatus.isStatusThree()) {
            super.startMyTimer();
        } else {
            sendRequestIsSSForHttp();
            sendRequest();
        }
    }
}
