/*
 * Dashboard screen that hosts six child content fragments in fixed slots, optionally shows a
 * banner ad, and wires shortcut rows and header buttons to module menu changes. The children are
 * built once in the constructor and attached to their containers each time the view is created.
 * onCreateView runs ad setup, then shortcut setup, then index setup, and the index setup also
 * finds the pull-to-refresh layout. A pull sets isRefreshing and calls refreshData, which asks
 * each permitted child for data. When _refresh later receives a non-empty list, it forwards the
 * list to all children and posts message 102, and _refreshUI then ends the refresh animation.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.industry.AShareRankAdFragment;
import app.industry.EventQuoteHelper;
import quote.QuoteItem;
import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//  首页 A股主界面
public class DashboardAShareFragment extends TimedRefreshFragment {
    /**
     * Slot positions in fragments. The constructor adds children in this ascending order, so each
     * add lands at its index. The literal slots 0 to 5 used in setupIndexViews and the rank click
     * handlers must stay in step with these values.
     */
    private static int fragmentIndexMain = 0;
    private static int fragmentIndexMarket = 1;
    private static int fragmentIndexShSector = 2;
    private static int fragmentIndexSzSector = 3;
    private static int fragmentIndexShRank = 4;
    private static int fragmentIndexSzRank = 5;
    private LinearLayout adLayout;
    private AdManagerAdView adView;
    /**
     * Raw list whose elements are cast to RefreshContentFragment when iterated in
     * setUserVisibleHint and _refresh, so every child added must be a RefreshContentFragment or
     * those loops throw ClassCastException.
     */
    private ArrayList fragments;
    /**
     * Set only in setupAdvertising; while it is false, loadAd does nothing and adLayout stays
     * null.
     */
    private boolean adEnabled = false;

    View rootView;

    /**
     * Assigned in setupIndexViews; _refreshUI calls refreshFinish on it when message 102 arrives
     * during a pull refresh.
     */
    public PullToRefreshLayout refreshLayout;
    public ViewPagerScrollView scrollView;

    /**
     * Children are created once per instance, so the same child objects are reattached when the
     * view is recreated, and they receive visibility hints even before onCreateView runs.
     */
    public DashboardAShareFragment() {
        fragments = new ArrayList();
        fragments.clear();
        fragments.add(fragmentIndexMain, new IndexFragment());
        fragments.add(fragmentIndexMarket, MarketAnalysisFragment.newInstance());
        fragments.add(fragmentIndexShSector, DashBoardIndustryFragment.newInstance(0));
        fragments.add(fragmentIndexSzSector, DashBoardIndustryFragment.newInstance(1));
        fragments.add(fragmentIndexShRank, AShareRankAdFragment.newInstance(0));
        fragments.add(fragmentIndexSzRank, AShareRankAdFragment.newInstance(1));
    }

    @Override
    public void handleUI(HashMap mapUI) {
    }

    @Override
    public void handleQuoteStruct(QuoteItem quoteItem, HashMap mapText) {
    }

    @Override
    public void _refreshUI(Message msg) {
        // Message 102 is posted by _refresh, and it only ends the animation while a pull refresh
        // is still marked as running.
        if (msg.what == 102 && isRefreshing) {
            isRefreshing = false;
            refreshLayout.refreshFinish(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so layout attributes on the layout's root are not resolved
        // against the container.
        rootView = inflater.inflate(LayoutRes.com_talrotia_dashboard_ashare, null);
        // adEnabled stays false, and loadAd does nothing, until setupAdvertising has run here.
        setupAdvertising();
        setupShortcuts();
        setupIndexViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The banner is destroyed with the view and the field is cleared, so a later loadAd builds
        // a new one.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void sendRequest() {
        // Only the banner is requested here; the children's data arrives through _refresh.
        loadAd();
    }

    @Override
    public void removeRequest() {
    }

    private void loadAd() {
        if (!adEnabled) return;

        // The work is posted to mHandler. Each run destroys any previous banner before creating a
        // replacement, so adView holds at most one banner.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle extras = new Bundle();
                extras.putBoolean("noMulti", true);
                if (adView != null) {
                    adView.destroy();
                }
                adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "", "Dashboard",
                        new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                super.onAdFailedToLoad(adError);
                                // On failure the banner layout is given null and emptied, which
                                // removes any earlier ad.
                                AdUtil.applyBannerLayout(adLayout, null);
                                if (null != adLayout) {
                                    adLayout.removeAllViews();
                                }
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                // On success the layout is emptied before adView is added, so
                                // repeated loads do not stack banners.
                                AdUtil.applyBannerLayout(adLayout, adView);
                                if (null != adLayout) {

                                    adLayout.removeAllViews();
                                    if (adView != null)
                                        adLayout.addView(adView);
                                }
                            }
                        }, extras);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Screen logging and the refresh visibility update happen only when the fragment becomes
        // visible, while the hint itself is passed to every child in both directions.
        if (isVisibleToUser) {
            AppJumpUtil.logScreen("Dashboard_AShares");
            // The refresh control stays visible unless both isGroupTwo and isTradeTwo are true.
            AppJumpUtil.updateRefreshVisibility(!(LoginState.isGroupTwo() && LoginState.isTradeTwo()));
        }
        for (RefreshContentFragment refreshContentFragment : (ArrayList<RefreshContentFragment>) fragments) {

            if (null != refreshContentFragment) {
                refreshContentFragment.setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    @Override
    public void _refresh(List tempList) {
        // An empty list is ignored entirely, so it neither reaches the children nor ends a running
        // pull refresh.
        if (tempList.size() == 0) return;

        if (isRefreshing) {
            // Ending the refresh goes through the handler, so _refreshUI handles it as message
            // 102.
            mHandler.sendEmptyMessage(102);
        }
        for (RefreshContentFragment refreshContentFragment : (ArrayList<RefreshContentFragment>) fragments) {

            if (null != refreshContentFragment) {
                refreshContentFragment._refresh(tempList);
            }
        }
    }

    private void setupAdvertising() {
        // Ads need chart mode 2 with appsFlyerEnabled off; otherwise the advertising layout is
        // left as inflated and adLayout remains null.
        adEnabled = LoginState.getChartMode() == 2 && !AppJumpUtil.appsFlyerEnabled;
        if (!adEnabled) return;

        adLayout = (LinearLayout) rootView.findViewById(ViewIds.advertising_ly);
        adLayout.setVisibility(View.VISIBLE);
    }

    private void setupShortcuts() {
        LinearLayout indexConstituent = (LinearLayout) rootView.findViewById(ViewIds.indexConstituentLL);
        LinearLayout ah = (LinearLayout) rootView.findViewById(ViewIds.ahLL);
        LinearLayout riskAlert = (LinearLayout) rootView.findViewById(ViewIds.riskAlertLL);
        LinearLayout educations = (LinearLayout) rootView.findViewById(ViewIds.educationsLL);

        // Each of the four shortcut rows logs its own click event and calls changeMainMenuByChild
        // with 92 and its own child index, 1, 3, 4 or 5.
        indexConstituent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Click", "Dashboard_AShares_Shortcut_ClickConstituent");
                ModuleManager.changeMainMenuByChild(92, 1);//a股行情  成份股
            }
        });
        ah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Click", "Dashboard_AShares_Shortcut_ClickAH");
                ModuleManager.changeMainMenuByChild(92, 3);//a股行情  ah股份
            }
        });
        riskAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Click", "Dashboard_AShares_Shortcut_ClickRiskAlert");
                ModuleManager.changeMainMenuByChild(92, 4);//a股行情  风险警示
            }
        });
        educations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Click", "Dashboard_AShares_Shortcut_ClickEducation");
                ModuleManager.changeMainMenuByChild(92, 5);//a股行情  a股普及教程
            }
        });


        // setPadding takes raw pixels, so this padding is not scaled by screen density.
        indexConstituent.setPadding(8, 10, 8, 10);
        ah.setPadding(8, 10, 8, 10);
        riskAlert.setPadding(8, 10, 8, 10);
        educations.setPadding(8, 10, 8, 10);

        AppJumpUtil.setScaledTextSize(rootView.findViewById(ViewIds.tv_constituent), 12.0F);
        AppJumpUtil.setScaledTextSize(rootView.findViewById(ViewIds.tv_ah), 12.0F);
        AppJumpUtil.setScaledTextSize(rootView.findViewById(ViewIds.tv_riskAlert), 12.0F);
        AppJumpUtil.setScaledTextSize(rootView.findViewById(ViewIds.tv_educations), 12.0F);
        AppJumpUtil.setViewSize(rootView.findViewById(ViewIds.icon_index_constituent), 35, 35);
        AppJumpUtil.setViewSize(rootView.findViewById(ViewIds.icon_ah), 35, 35);
        AppJumpUtil.setViewSize(rootView.findViewById(ViewIds.icon_riskAlert), 35, 35);
        AppJumpUtil.setViewSize(rootView.findViewById(ViewIds.icon_Educations), 35, 35);
    }

    private void setupIndexViews() {
        // The index button leads to the same child as the constituent shortcut, and both industry
        // buttons lead to child 2.
        ImageView indexBtn = (ImageView) rootView.findViewById(ViewIds.index_btn);
        AppJumpUtil.setViewSize(indexBtn, 17, 17);
        indexBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Click", "Dashboard_AShares_ClickSHSZIndex");
                ModuleManager.changeMainMenuByChild(92, 1);//a股行情  指数

            }
        });
        ImageView industryShBtn = (ImageView) rootView.findViewById(ViewIds.industry_sh_btn);
        AppJumpUtil.setViewSize(industryShBtn, 17, 17);
        industryShBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Click", "Dashboard_AShares_ClickSHIndustry");
                ModuleManager.changeMainMenuByChild(92, 2);//a股行情  板块表现

            }
        });
        ImageView industrySzBtn = (ImageView) rootView.findViewById(ViewIds.industry_sz_btn);
        AppJumpUtil.setViewSize(industrySzBtn, 17, 17);
        industrySzBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Click", "Dashboard_AShares_ClickSZIndustry");
                ModuleManager.changeMainMenuByChild(92, 2);//a股行情  板块表现

            }
        });
        ImageView rankShBtn = (ImageView) rootView.findViewById(ViewIds.rank_sh_btn);
        AppJumpUtil.setViewSize(rankShBtn, 17, 17);
        rankShBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Click", "Dashboard_AShares_ClickSHRanking");
                // Before switching to child 0, each rank handler sets ipoType to 0 or 1, marks
                // EventQuoteHelper ready and copies into upColor the selectedIndex of the rank
                // fragment in slot 4 or 5.
                AppJumpUtil.ipoType = 0;
                EventQuoteHelper.isReady = true;
                EventQuoteHelper.upColor = ((AShareRankAdFragment) fragments.get(4)).selectedIndex;
                ModuleManager.changeMainMenuByChild(92, 0);//a股行情    涨跌幅榜
            }
        });
        ImageView rankSzBtn = (ImageView) rootView.findViewById(ViewIds.rank_sz_btn);
        AppJumpUtil.setViewSize(rankSzBtn, 17, 17);
        rankSzBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Click", "Dashboard_AShares_ClickSZRanking");
                AppJumpUtil.ipoType = 1;
                EventQuoteHelper.isReady = true;
                EventQuoteHelper.upColor = ((AShareRankAdFragment) fragments.get(5)).selectedIndex;
                ModuleManager.changeMainMenuByChild(92, 0);//a股行情    涨跌幅榜
            }
        });

        refreshLayout = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
        scrollView = (ViewPagerScrollView) rootView.findViewById(ViewIds.ScrollView);//加载 子界面的 ScrollView
        // 禁止下拉刷新
        if ((LoginState.isGroupTwo() || LoginState.isTradeTwo()) && SettingHelper.updateType != 0) {
            refreshLayout.setPullable(false);
        } else {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefreshing = true;
                    refreshData();
                    if (AppJumpUtil.currentFragment != null && AppJumpUtil.currentFragment instanceof DashBoardMianFM) {
                        ((DashBoardMianFM) AppJumpUtil.currentFragment).refreshPromotionBar();
                    }
                    MainHelper.delayRequestFullAd("");
                }
            });
        }

        // The scroll view is handed the refresh layout only when pulling is allowed.
        if (refreshLayout.getPullable()) {
            scrollView.setSwipe(refreshLayout);//A stock 使用自定义上下滑动 判断
        }

        // Children are placed into their containers using literal slots that match the
        // fragmentIndex constants.
        AppJumpUtil.replaceChildFragment(this, ViewIds.index_content, (Fragment) fragments.get(0));
        AppJumpUtil.replaceChildFragment(this, ViewIds.market_analysis_content, (Fragment) fragments.get(1));
        AppJumpUtil.replaceChildFragment(this, ViewIds.industry_sh_content, (Fragment) fragments.get(2));
        AppJumpUtil.replaceChildFragment(this, ViewIds.industry_sz_content, (Fragment) fragments.get(3));
        AppJumpUtil.replaceChildFragment(this, ViewIds.rank_sh_content, (Fragment) fragments.get(4));
        AppJumpUtil.replaceChildFragment(this, ViewIds.rank_sz_content, (Fragment) fragments.get(5));
    }

    public void refreshData() {
        loadAd();
        // Each child requests data only when its login checks allow it. The main index child
        // requests unless isStatusThree is true. The Sh sector and rank children request only when
        // isGroupTwo is false, and the Sz ones only when isTradeTwo is false.
        if (!LoginState.isStatusThree()) {
            ((RefreshContentFragment) fragments.get(fragmentIndexMain)).performRequest();
        }
        // Market analysis requests on page 0 only when isGroupTwo is false and on page 1 only when
        // isTradeTwo is false; on any other page it is not asked.
        if ((((MarketAnalysisFragment) fragments.get(fragmentIndexMarket)).currentPage == 0 && !LoginState.isGroupTwo()) ||
                (((MarketAnalysisFragment) fragments.get(fragmentIndexMarket)).currentPage == 1 && !LoginState.isTradeTwo()))
            ((RefreshContentFragment) fragments.get(fragmentIndexMarket)).performRequest();
        if (!LoginState.isGroupTwo()) {
            ((RefreshContentFragment) fragments.get(fragmentIndexShSector)).performRequest();
            ((RefreshContentFragment) fragments.get(fragmentIndexShRank)).performRequest();
        }
        if (!LoginState.isTradeTwo()) {
            ((RefreshContentFragment) fragments.get(fragmentIndexSzSector)).performRequest();
            ((RefreshContentFragment) fragments.get(fragmentIndexSzRank)).performRequest();
        }
    }
}
