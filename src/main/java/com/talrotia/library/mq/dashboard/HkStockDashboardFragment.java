/*
 * Builds the Hong Kong stock dashboard screen: it inflates one layout, hosts nine child fragments
 * in fixed containers, wires a row of shortcut buttons that switch the main menu, and shows an
 * optional banner ad. The constructor fills the fragments list, and onCreateView then runs the
 * init methods, which store views in fields that the click listeners, refresh callbacks and ad
 * loading use later. A pull gesture calls requestData, which either refreshes only the index child
 * or reloads the ad and asks every child to request data. Pushed code updates arrive in _refresh
 * and are passed to each child, and while a pull is pending they end the spinner through message
 * 102. The shortcut strip's scroll position is kept in static fields, so a rebuilt fragment
 * restores it.
 */
package com.talrotia.library.mq.dashboard;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.ai.AiBarView;
import com.talrotia.library.mq.market.etf.ETFMenuEnum;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.guide.GuideManager;
import app.market.StockDataFiller;
import app.news2.NewsHelper;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * HK Stock Dashboard fragment.
 */
public class HkStockDashboardFragment extends RefreshContentFragment {
    /**
     * Raw list of child fragments whose index is fixed by the constructor: 0 index, 1 market
     * analysis, 2 industry, 3 hot sector, 4 IPO, 5 transaction stocks, 6 ranking, 7 US ranking, 8
     * ETF. bindMenuClick and initRefreshAndTime read entries by these positions, so the order must
     * not change.
     */
    private ArrayList fragments = new ArrayList();
    private ImageView indexBtn, analysisBtn, industryBtn, etfBtn, hotSectorBtn, stockBtn, ipoBtn, rankingBtn, constituentBtn;
    private LinearLayout moreLayout;
    private ImageView moreImg;
    private TransTextView timeText;
    View rootView;
    RecyclerView menuRecyclerView;

    private AdManagerAdView adView;
    private LinearLayout adLayout;
    /**
     * Set only by initAdVisibility; while false, loadAd returns at once and adLayout is never
     * looked up.
     */
    private boolean adEnabled = false;
    public PullToRefreshLayout refreshLayout;
    private AiBarView realtimeHelper;
    public ViewPagerScrollView scrollView;
    /**
     * Static, so the shortcut strip's first visible item and its left offset outlive this instance
     * and are restored when a new view is built; 0 and 0 mean the strip starts at its first item.
     */
    private static int savedScrollPosition = 0;
    private static int savedScrollOffset = 0;

    /**
     * The status check runs once here, so the concrete types at index 0 and 6 are fixed for this
     * instance's lifetime; later casts in bindMenuClick repeat the same check and expect it to
     * give the same answer.
     */
    public HkStockDashboardFragment() {
        fragments.clear();
        fragments.add(LoginState.isStatusThree() ? new DashboardIndexFragment() : new IndexDashboardFragment());
        fragments.add(new HkMarketAnalysisFragment());
        fragments.add(DashBoardIndustryFragment2.getInstance());
        fragments.add(new HotSectorFragment());
        fragments.add(new IpoFragment());
        fragments.add(new DashBoardTransactionStockFragment());
        fragments.add(LoginState.isStatusThree() ? new RankFragment() : new RankingFragment());
        fragments.add(new USRankingFragment());
        fragments.add(new EtfLipFragment());
    }

    /**
     * Each shortcut records its extra parameter, logs a click event chosen by comparing the
     * clicked view with the button fields (so initMenuButtons must assign them first), sets any
     * static state the target page reads, and finally switches the main menu to menuId and
     * subMenuId.
     */
    private void bindMenuClick(final View target, final int menuId, final int subMenuId, final int etfIndex) {
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View tar) {
                // Set for every button; the constituent branch below overwrites it with the US
                // ranking child's current page.
                AppJumpUtil.ipoType = etfIndex;
                if (indexBtn == target) {
                    AppJumpUtil.logEvent("Click", "Dashboard_HKStock_ClickHKIndex");
                } else if (analysisBtn == target) {
                    AppJumpUtil.logEvent("Click", "Dashboard_HKStock_ClickMarket");
                } else if (industryBtn == target) {
                    AppJumpUtil.logEvent("Click", "Dashboard_HKStock_ClickIndustry");
                } else if (etfBtn == target) {
                    AppJumpUtil.logEvent("Click", "Dashboard_HKStock_ClickETF");
                } else if (hotSectorBtn == target) {
                    AppJumpUtil.logEvent("Click", "Dashboard_HKStock_ClickHotSector");
                } else if (ipoBtn == target) {
                    AppJumpUtil.logEvent("Click", "Dashboard_HKStock_ClickIPO");
                } else if (stockBtn == target) {
                    AppJumpUtil.logEvent("Click", "Dashboard_HKStock_ClickFluctuatedStocks");
                    NewsHelper.paused = true;
                } else if (rankingBtn == target) {
                    AppJumpUtil.logEvent("Click", "Dashboard_HKStock_ClickRanking");
                    StockDataFiller.netflowReady = true;
                    // Passes the ranking child's current page on, casting index 6 to whichever
                    // ranking type the constructor chose under the same status check.
                    StockDataFiller.rowCount = LoginState.isStatusThree() ? ((RankFragment) fragments.get(6)).currentPage : ((RankingFragment) fragments.get(6)).currentPage;
                } else if (constituentBtn == target) {
                    AppJumpUtil.ipoType = ((USRankingFragment) fragments.get(7)).currentPage;
                    AppJumpUtil.logEvent("Click", "Dashboard_HKStock_ClickConstituent");
                }
                // Comes after all static fields are set, so they are already in place when the
                // menu switch happens.
                ModuleManager.changeMainMenuByChild(menuId, subMenuId);
            }
        });
    }

    /**
     * Determine whether the ad should be displayed.
     */
    private void initAdVisibility() {
        // The ad shows only when chart mode equals 2 and the appsFlyerEnabled flag is off; in any
        // other case the ad container keeps the visibility it was given in the layout.
        adEnabled = LoginState.getChartMode() == 2 && !AppJumpUtil.appsFlyerEnabled;
        if (!adEnabled) {
            return;
        }
        adLayout = rootView.findViewById(ViewIds.advertising_ly);
        adLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Bind shortcut menu buttons.
     */
    private void initMenuButtons() {
        indexBtn = rootView.findViewById(ViewIds.index_btn);
        analysisBtn = rootView.findViewById(ViewIds.analysis_btn);
        industryBtn = rootView.findViewById(ViewIds.industry_btn);
        etfBtn = rootView.findViewById(ViewIds.etf_lip_btn);
        hotSectorBtn = rootView.findViewById(ViewIds.hotsector_btn);
        ipoBtn = rootView.findViewById(ViewIds.IPO_btn);
        stockBtn = rootView.findViewById(ViewIds.stock_btn);
        rankingBtn = rootView.findViewById(ViewIds.ranking_list_btn);
        constituentBtn = rootView.findViewById(ViewIds.constituent_list_btn);
        AppJumpUtil.setViewSize(indexBtn, 17, 17);
        AppJumpUtil.setViewSize(analysisBtn, 17, 17);
        AppJumpUtil.setViewSize(industryBtn, 17, 17);
        AppJumpUtil.setViewSize(etfBtn, 17, 17);
        AppJumpUtil.setViewSize(hotSectorBtn, 17, 17);
        AppJumpUtil.setViewSize(ipoBtn, 17, 17);
        AppJumpUtil.setViewSize(stockBtn, 17, 17);
        AppJumpUtil.setViewSize(rankingBtn, 17, 17);
        AppJumpUtil.setViewSize(constituentBtn, 17, 17);
        // The four arguments are view, main menu id, sub menu id and the value stored in ipoType;
        // for example etfBtn opens menu 80, sub menu 5, with the HK index ETF entry's index, and
        // hotSectorBtn opens 80, 4 with 5.
        bindMenuClick(indexBtn, 80, 0, 0);
        bindMenuClick(analysisBtn, 80, 6, 0);
        bindMenuClick(industryBtn, 80, 3, 0);
        bindMenuClick(etfBtn, 80, 5, ETFMenuEnum.ETF_HK_INDEX.getIndex());
        bindMenuClick(hotSectorBtn, 80, 4, 5);
        bindMenuClick(ipoBtn, 90, 0, 0);
        bindMenuClick(stockBtn, 70, NewsHelper.tabAll, 0);
        bindMenuClick(rankingBtn, 80, 1, 0);
        bindMenuClick(constituentBtn, 80, 2, 0);
    }

    /**
     * Initialize the quick shortcut menu.
     */
    private void initMoreAndRecycler() {
        moreLayout = rootView.findViewById(ViewIds.more_ll);
        moreImg = rootView.findViewById(ViewIds.more_img);
        AuxiliaryUtil.reSizeView(moreLayout, 20, 0);
        AuxiliaryUtil.reSizeView(moreImg, 20, 0);

        // Opens the default sub page only when the current top fragment is a DashBoardMianFM;
        // otherwise the click just logs the event.
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Click", "Dashboard_HKStock_Shortcut_ClickMore");
                if (AppJumpUtil.currentFragment instanceof DashBoardMianFM) {
                    ((DashBoardMianFM) AppJumpUtil.currentFragment).showSubPage(DashBoardMianFM.MODE_DEFAULT);
                }
            }
        });

        menuRecyclerView = rootView.findViewById(ViewIds.menu_recyclerView);
        // Once measured, size the shortcut items and restore the last scroll position
        menuRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // The adapter and layout manager are set further down in this method, before this
                // posted task runs, so the cast finds the ShortcutMenuAdapter; the width can only
                // be read once the view has been measured.
                ShortcutMenuAdapter adapter = (ShortcutMenuAdapter) menuRecyclerView.getAdapter();
                adapter.setItemWidth(menuRecyclerView.getMeasuredWidth());
                adapter.notifyDataSetChanged();
                if (menuRecyclerView.getLayoutManager() != null) {
                    // The position is never below 0 here, since it starts at 0 and is only set
                    // from getPosition of a laid out child.
                    if (savedScrollPosition >= 0) {
                        ((LinearLayoutManager) menuRecyclerView.getLayoutManager()).scrollToPositionWithOffset(savedScrollPosition, savedScrollOffset);
                    }
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppJumpUtil.appContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        menuRecyclerView.setLayoutManager(linearLayoutManager);
        ShortcutMenuAdapter shortcutAdapter = new ShortcutMenuAdapter(AppJumpUtil.appContext, AppJumpUtil.getShortCutList());
        menuRecyclerView.setAdapter(shortcutAdapter);
        // When the scroll state changes, the first child's left edge and its adapter position are
        // saved to the static fields; an empty strip with no child leaves the old values in place.
        menuRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = (LinearLayoutManager) menuRecyclerView.getLayoutManager();
                View firstVisibleItemView = layoutManager.getChildAt(0);
                if (firstVisibleItemView != null) {
                    savedScrollOffset = firstVisibleItemView.getLeft();
                    savedScrollPosition = layoutManager.getPosition(firstVisibleItemView);
                }
            }
        });
    }

    /**
     * Initialize pull-to-refresh, fragment attachment and time hints.
     */
    private void initRefreshAndTime() {
        scrollView = rootView.findViewById(ViewIds.ScrollView);
        refreshLayout = rootView.findViewById(ViewIds.refresh_layout);

        // Pull-to-refresh is turned off only when all four conditions hold; setUserVisibleHint
        // passes the exact negation of this expression to updateRefreshVisibility, so the two must
        // be changed together.
        boolean disablePullRefresh =
                LoginState.isStatusThree()
                        && SettingHelper.updateType != SettingHelper.HAND
                        && !LoginManager.isSupportedDevice()
                        && !(SettingHelper.updateType == 1 && !LoginManager.isQuoteAccess());
        if (disablePullRefresh) {
            refreshLayout.setPullable(false);
        } else {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefreshing = true;
                    requestData();
                    MainHelper.delayRequestFullAd("");
                    if (AppJumpUtil.currentFragment != null
                            && AppJumpUtil.currentFragment instanceof DashBoardMianFM) {
                        ((DashBoardMianFM) AppJumpUtil.currentFragment).refreshPromotionBar();
                    }
                }
            });
        }

        // The scroll view is linked to the refresh layout only while pulling is allowed, so a
        // disabled layout gets no swipe gestures routed to it.
        if (refreshLayout.getPullable()) {
            scrollView.setSwipe(refreshLayout);
        }

        // The constructor adds nine children, so indices 0 to 8 exist and each goes into its own
        // container in the inflated layout.
        if (fragments.size() > 8) {
            AppJumpUtil.replaceChildFragment(this, ViewIds.index_content, (Fragment) fragments.get(0));
            AppJumpUtil.replaceChildFragment(this, ViewIds.market_analysis_framelayout, (Fragment) fragments.get(1));
            AppJumpUtil.replaceChildFragment(this, ViewIds.industry_framelayout, (Fragment) fragments.get(2));
            AppJumpUtil.replaceChildFragment(this, ViewIds.hotsector_framelayout, (Fragment) fragments.get(3));
            AppJumpUtil.replaceChildFragment(this, ViewIds.IPO_framelayout, (Fragment) fragments.get(4));
            AppJumpUtil.replaceChildFragment(this, ViewIds.stock_framelayout, (Fragment) fragments.get(5));
            AppJumpUtil.replaceChildFragment(this, ViewIds.ranking_list_framelayout, (Fragment) fragments.get(6));
            AppJumpUtil.replaceChildFragment(this, ViewIds.constituent_list_framelayout, (Fragment) fragments.get(7));
            AppJumpUtil.replaceChildFragment(this, ViewIds.etf_lip_framelayout, (Fragment) fragments.get(8));
        }

        realtimeHelper = new AiBarView(rootView, 1);
        realtimeHelper.setBarVisibility(View.VISIBLE);
        timeText = (TransTextView) rootView.findViewById(ViewIds.time);
        // The footer text names the real-time data source when real-time quotes are on and shows
        // the support tip when they are off.
        if (AppJumpUtil.isRealTime()) {
            timeText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_tip_realtime_provided_by_HKEx));
        } else {
            timeText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_tip_support));
        }
    }

    private void loadAd() {
        if (!adEnabled) {
            return;
        }
        // Runs on the handler rather than inline; each run builds a fresh multi-size banner, so
        // the previous one is destroyed first to release it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putBoolean("noMulti", true);

                if (adView != null) {
                    adView.destroy();
                }
                adView = AdUtil.createMultiSizeBanner(
                        AdUtil.financeChannel,
                        "stocks",
                        "",
                        "Dashboard",
                        new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // On failure the layout is emptied, so no stale banner stays
                                // visible; the null checks cover the case where adLayout was never
                                // looked up.
                                super.onAdFailedToLoad(loadAdError);
                                AdUtil.applyBannerLayout(adLayout, null);
                                if (adLayout != null) {
                                    adLayout.removeAllViews();
                                }
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                // On success the container is cleared before adding the new
                                // banner, so repeated loads never stack views.
                                AdUtil.applyBannerLayout(adLayout, adView);
                                if (adLayout != null) {
                                    adLayout.removeAllViews();
                                    if (adView != null) {
                                        adLayout.addView(adView);
                                    }
                                }
                            }
                        },
                        bundle);
            }
        });
    }

    /**
     * Send child fragment requests.
     */
    public void requestData() {
        // With status three and a nonzero update type, only the index child is refreshed (snapshot
        // on supported devices, future quote when type is 1 without quote access), and the ad and
        // other children are skipped; on any other child type nothing is requested.
        if (LoginState.isStatusThree() && SettingHelper.updateType != 0) {
            if (fragments.size() > 0 && fragments.get(0) instanceof DashboardIndexFragment) {
                DashboardIndexFragment indexFragment = (DashboardIndexFragment) fragments.get(0);
                if (LoginManager.isSupportedDevice()) {
                    indexFragment.refreshSnapshot();
                }
                if (SettingHelper.updateType == 1 && !LoginManager.isQuoteAccess()) {
                    indexFragment.refreshFutureQuote();
                }
            }
            return;
        }
        // Otherwise the ad is reloaded and every non-null child is asked to perform its own
        // request.
        loadAd();
        Iterator<RefreshContentFragment> iterator = fragments.iterator();
        while (iterator.hasNext()) {
            RefreshContentFragment refreshContentFragment = iterator.next();
            if (refreshContentFragment != null) {
                refreshContentFragment.performRequest();
            }
        }
    }

    @Override
    public void _refresh(List codes) {
        super._refresh(codes);
        // An empty code list stops after the base class handles it, so it neither ends a pending
        // pull nor reaches the children.
        if (codes.size() == 0) {
            return;
        }
        // 102 is the code that _refreshUI matches to stop the pull spinner once data has come back
        // for a pull.
        if (isRefreshing) mHandler.sendEmptyMessage(102);
        for (RefreshContentFragment refreshContentFragment : (ArrayList<RefreshContentFragment>) fragments) {
            if (refreshContentFragment == null) continue;
            refreshContentFragment._refresh(codes);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Clearing isRefreshing first means later 102 messages are ignored until another pull sets
        // it again.
        if (msg.what == 102) {
            if (isRefreshing) {
                isRefreshing = false;
                refreshLayout.refreshFinish(0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The init steps run in this order; initAdVisibility must run before any loadAd call,
        // since that is where adEnabled and adLayout get their values.
        rootView = inflater.inflate(LayoutRes.com_talrotia_dashboard_hk, null);
        initMoreAndRecycler();
        initRefreshAndTime();
        initMenuButtons();
        initAdVisibility();

        // At most one guide step runs per view creation: guide 33 comes first; in any language
        // other than English, guide 0, then 26, then the search hint for 59; in English, 0 is
        // skipped.
        if(GuideManager.isGuideUnseen(33)){
            GuideManager.showGuideById(33);
        }
        else if (SettingHelper.globalLan !=SettingHelper.ENG) {
            if (GuideManager.isGuideUnseen(0)) {
                GuideManager.showGuideById(0, true);
            }else if(GuideManager.isGuideUnseen(26)){
                GuideManager.showGuideById(26);
            }else if(GuideManager.isGuideUnseen(59)){
                if (AppJumpUtil.currentFragment instanceof DashBoardMianFM) {
                    ((DashBoardMianFM) AppJumpUtil.currentFragment).showSearchHintIfNeeded();
                }
            }
        }
        else {
            if(GuideManager.isGuideUnseen(26)){
                GuideManager.showGuideById(26);
            }else if(GuideManager.isGuideUnseen(59)){
                if (AppJumpUtil.currentFragment instanceof DashBoardMianFM) {
                    ((DashBoardMianFM) AppJumpUtil.currentFragment).showSearchHintIfNeeded();
                }
            }
        }
        return rootView;
    }

    @Override
    public void sendRequest() {
        loadAd();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppJumpUtil.logScreen("Dashboard_HKStock");
            // Each time the page becomes visible it logs the screen and shows or hides refresh
            // using the same rule that enabled pulling in initRefreshAndTime.
            AppJumpUtil.updateRefreshVisibility(
                    !LoginState.isStatusThree()
                            || SettingHelper.updateType == SettingHelper.HAND
                            || LoginManager.isSupportedDevice()
                            || (SettingHelper.updateType == 1 && !LoginManager.isQuoteAccess()));
        }
        // The hint goes to every non-null child, whether it turns visible or hidden, so the
        // children follow this page's visibility.
        for (RefreshContentFragment refreshContentFragment : (ArrayList<RefreshContentFragment>) fragments) {
            if (refreshContentFragment == null) continue;
            refreshContentFragment.setUserVisibleHint(isVisibleToUser);
        }
    }
}
