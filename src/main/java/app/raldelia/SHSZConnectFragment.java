/*
 * Drives the northbound Stock Connect screen. onCreateView turns on the ad containers when allowed
 * and builds a SouthboundPanel with the "northbound" label, a NorthHoldingSummaryView and one
 * RaldeLiaTop10 in mode 1. sendRequest asks the holding summary for quotes, and
 * sendRequestIsSSForHttp resumes the chart, reloads the ranking and rebuilds the banner. Outside
 * status three, startMyTimer calls both directly. Quote updates go through handleQuoteStruct and
 * are drawn by handleUI, each passed to the chart and then the summary. Unlike the southbound page
 * it loads no news.
 */
package app.raldelia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import quote.QuoteItem;
import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.MarketStatus;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.HashMap;

public class SHSZConnectFragment extends TimedRefreshFragment {
    /**
     * Set once in initAdViews; loadAd does nothing while it is false.
     */
    private boolean adEnabled = false;

    /**
     * All three are built in initViews and checked for null at every use, since initViews returns
     * early on a null root.
     */
    private SouthboundPanel northboundChart;
    private NorthHoldingSummaryView holdingSummary;
    private RaldeLiaTop10 connectRanking;

    private View rootView;
    private PopupWindow popupWindow;
    private LayoutInflater inflater;

    private LinearLayout adLayout;
    private LinearLayout advertisingLayout;
    private AdManagerAdView adView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_dashboard_raldelia_sh_sz_connect_revamp, null);
        // This is kept for RaldeLiaTop10, which is built in initViews. It must therefore be
        // assigned before initViews runs.
        this.inflater = inflater;
        // Runs before initViews so adEnabled is fixed before any load can reach loadAd.
        initAdViews(rootView);
        initViews(rootView);
        return createView(rootView);
    }

    private void initAdViews(View rootLayout) {
        // Example: chart mode 2 with appsFlyerEnabled false shows both ad containers. Any other
        // chart mode, or appsFlyerEnabled true, returns early and leaves the fields null.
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

    private void initViews(View rootLayout) {
        if (rootLayout == null) return;
        northboundChart = new SouthboundPanel(
                "northbound",
                rootLayout.findViewById(ViewIds.northbound_chart_ly)
        );
        holdingSummary = new NorthHoldingSummaryView(
                (ViewGroup) rootLayout.findViewById(ViewIds.holding_summary_content)
        );
        // Mode 1 here, where the southbound page passes mode 0.
        connectRanking = new RaldeLiaTop10(
                inflater,
                rootLayout,
                1,
                this
        );

        swipe = rootLayout.findViewById(ViewIds.refresh_layout);
        // Pulling is allowed whenever MarketStatus.isStatusThree() is false, and in status three
        // only when SettingHelper.updateType is 0.
        swipe.setPullable(!MarketStatus.isStatusThree() || SettingHelper.updateType == 0);
        if (swipe != null) {
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Unlike the southbound page, this refresh does not reset
                    // SouthboundUtils.quotaBalanceLoaded.
                    performRequest();
                    BaseFragment fragment = AppGlobals.currentFragment;
                    if (fragment != null && fragment instanceof DashBoardMianFM) {
                        ((DashBoardMianFM) fragment).refreshPromotionBar();
                    }
                    MainHelper.delayRequestFullAd("", "D");
                }
            });
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (holdingSummary != null) {
            holdingSummary.dismissPopup();
        }
        if (connectRanking != null) {
            connectRanking.release();
        }
        // adView is nulled so a later loadAd does not destroy it again.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        if (northboundChart != null) {
            northboundChart.pauseAll();
        }
        if (holdingSummary != null) {
            holdingSummary.requestQuotes();
        }
    }

    @Override
    public void handleQuoteStruct(QuoteItem quoteItem, HashMap newData) {
        if (northboundChart != null) {
            northboundChart.updateChartData(quoteItem, newData);
        }
        if (holdingSummary != null) {
            holdingSummary.onQuoteUpdate(quoteItem, newData);
        }
        // Only a non-empty update sets isNeedRefresh; an empty map leaves the flag unchanged.
        if (!newData.isEmpty()) {
            isNeedRefresh = true;
        }
    }

    @Override
    public void handleUI(HashMap updateMap) {
        if (northboundChart != null) {
            northboundChart.updateChartOverlay(updateMap);
        }
        if (holdingSummary != null) {
            holdingSummary.refreshViews(updateMap);
        }
    }

    @Override
    public void sendRequest() {
        if (holdingSummary != null) {
            // Hands the base fragment's commandType to the summary's quote request.
            holdingSummary.requestQuotesFor(commandType);
        }
    }

    @Override
    public void sendRequestIsSSForHttp() {
        // Base work runs first, then chart, ranking and banner; this page fetches no news.
        super.sendRequestIsSSForHttp();
        if (northboundChart != null) {
            northboundChart.resumeCurrent();
        }
        if (connectRanking != null) {
            connectRanking.loadData();
        }
        loadAd();
        // Ends the refresh indicator only when pulling is allowed, the same condition set in
        // initViews.
        if (swipe != null && swipe.getPullable()) compeleteRefresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            BaseFragment fragment = AppGlobals.currentFragment;
            // Logged only when shown, with a host present and the fragment not paused; under the
            // dashboard the name carries the Dashboard_ prefix.
            if (fragment != null && !iSOnPause) {
                if (fragment instanceof DashBoardMianFM)
                    AppGlobals.logScreen("Dashboard_SHSZHKConnect_SHSZConnect");
                else
                    AppGlobals.logScreen("SHSZHKConnect_SHSZConnect");
            }
        }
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

    private void loadAd() {
        if (!adEnabled) return;
        // Posted to mHandler. Each call destroys the previous banner and builds a new one in its
        // place.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                if (adView != null) {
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
                                // On failure the banner area is given no view and emptied, so a
                                // stale ad does not remain.
                                AdUtil.applyBannerLayout(advertisingLayout, null);
                                if (advertisingLayout != null) {
                                    advertisingLayout.removeAllViews();
                                }
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                // Reads the adView field, so the latest banner is attached. The
                                // container is cleared first so it never holds more than one
                                // banner.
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

}
