/*
 * Hosts a watchlist screen as a container fragment that swaps child fragments in and out: a
 * ConnectFragment holding the list tabs, an edit fragment, a news list in the main content frame,
 * and a news detail in a separate frame. setPageState picks which title bar, content frame and
 * bottom ad bar state go with each of four page states, and every navigation path pairs a child
 * replacement with one of those states. childFM records the current child so back presses know
 * which page to leave. Much of the shared state lives in static fields of WatchlistStore and
 * AppJumpUtil. Title icon clicks go through one listener, the more menu calls back through
 * MorePopup.Callback, and incoming data lists are fanned out to the children.
 */
package com.talrotia.library.marketdata.watchlist;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.WatchlistAdapter;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.mq.watchlist.ConnectFragment;
import com.talrotia.library.external.IndexBarBmpFM;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.ai.AiBarView;
import com.talrotia.library.mq.ai.AiStockHelper;

import java.util.List;

import app.res.AnimRes;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.guide.GuideManager;
import app.news2.FontSizePopup;
import w3.NewsContentFragment;
import app.news2.PortfolioNewsFragment;

public class WatchlistFragment4 extends BaseFragment implements MorePopup.Callback {

    /**
     * Assigned to the newest fragment in onCreateView; nothing in this class resets it.
     */
    public static WatchlistFragment4 instance;
    public ImageView bocIcon;
    public WatchlistEditFragment editFragment;
    /**
     * Holds the list tabs; its child field is the page currently shown inside it. changeMenu swaps
     * in a new instance when a non-normal page is on screen.
     */
    public ConnectFragment watchlistFragment;
    public NewsContentFragment newsContentFragment;
    public PortfolioNewsFragment newsFragment;
    RelativeLayout normalTitleLayout;
    RelativeLayout newsContentTitleLayout;
    RelativeLayout editTitleLayout;
    RelativeLayout newsTitleLayout;
    private ImageView moreIcon;
    private ImageView editIcon;
    private ImageView newsIcon;
    private FrameLayout mainContentLayout, newsContentLayout;
    private FontSizePopup filterPopup;
    /** 是否已全選*/
    private boolean bocExpanded = false;
    private int bocExpandColor, bocClosedColor;
    private com.talrotia.library.marketdata.watchlist.FontSizePopup sortPopup;
    private MorePopup moreMenu;
    private AiBarView aiTipView;
    /**
     * Zero or non-zero selects the news icon rule in setMode and the AI bar rule in
     * updateAiTipVisibility; onDestroyView resets it to 0.
     */
    private int mode = 0;
    /**
     * One listener for the title bar icons, dispatched by view id; registered in initViews.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == ViewIds.refresh) {
                refresh();
            } else if (viewId == ViewIds.news_refresh) {
                MainHelper.delayRequestFullAd("");
                newsFragment.userVisible = true;
                newsFragment.performRequest();
            } else if (viewId == ViewIds.search || viewId == ViewIds.news_search) {
                WatchlistStore.isSyncing = false;
                showPopupBar(true);
            } else if (viewId == ViewIds.back_title) {
                // Leaving edit mode puts the ConnectFragment back into main_content and returns to
                // state 0; a pending reload flag triggers one delayed full ad and is then cleared.
                if (WatchlistStore.isReloaded) {
                    MainHelper.delayRequestFullAd("");
                    WatchlistStore.isReloaded = false;
                }
                //返回至WatchlistMenuFragment
                AppJumpUtil.replaceChildFragment(WatchlistFragment4.this, ViewIds.main_content, watchlistFragment);
                setPageState(0);
            } else if (viewId == ViewIds.news_content_back_title) {
                showNewsList();
            } else if (viewId == ViewIds.news_back_title) {
                // Restores the news icon that showNewsPage hid, and resets childFM so
                // onBackPressed stops taking the news branch.
                newsIcon.setVisibility(View.VISIBLE);
                AppJumpUtil.replaceChildFragment(WatchlistFragment4.this, ViewIds.main_content, watchlistFragment);
                childFM = watchlistFragment;
                setPageState(0);
            } else if (viewId == ViewIds.news_icon) {
                MainHelper.delayRequestFullAd("");
                showNewsPage();
            } else if (viewId == ViewIds.more) {
                // Tab 0 logs the recent-search event, any other tab the watchlist event; the popup
                // is built once and reused until onDestroyView drops it.
                AppJumpUtil.logEvent("Click", watchlistFragment.currentTab == 0 ? "Portfolio_RecentSearch_ClickMore" : "Portfolio_Watchlist_ClickMore");
                if (moreMenu == null) {
                    moreMenu = new MorePopup(AppJumpUtil.currentActivity, WatchlistFragment4.this);
                }
                // The first and last flags are true only when the list is off tab 0; the middle
                // flag reports whether a watchlist mode is stored.
                moreMenu.show(moreIcon, watchlistFragment.currentTab != 0, isWatchlistModeSet(), watchlistFragment.currentTab != 0);
            } else if (viewId == ViewIds.boc) {
                MainHelper.delayRequestFullAd("");
                // 翻轉狀態
                bocExpanded = !bocExpanded;
                // 抓取當前子 Fragment
                RefreshContentFragment child = watchlistFragment.child;
                BaseWatchlistFragment baseFragment = child instanceof BaseWatchlistFragment ? (BaseWatchlistFragment) child : null;
                if (baseFragment != null) {
                    WatchlistAdapter adapter = baseFragment.adapter;
                    if (adapter != null) {
                        // 若目前已全選 -> 取消全選（移除兩區所有項）
                        if (adapter.isAllSelected()) {
                            adapter.selectedCodes.removeAll(baseFragment.firstSection);
                            adapter.selectedCodes.removeAll(baseFragment.secondSection);
                            bocExpanded = false;
                        }
                        // 否則 -> 全選（加入兩區所有項）
                        else {
                            adapter.selectedCodes.addAll(baseFragment.firstSection);
                            adapter.selectedCodes.addAll(baseFragment.secondSection);
                            bocExpanded = true;
                        }

                        // 同步存到全域狀態
                        WatchlistStore.setQuockTradeStatus(bocExpanded);

                        // 更新 Adapter 的全選旗標
                        adapter.allSelected = bocExpanded;
                    }
                    // 重新入列表更新 UI（顯示新的打勾狀態）
                    baseFragment.refreshAdapter();
                }
            } else if (viewId == ViewIds.edit) {
                enterEditMode();

            }
        }
    };

    /**
     * True for any non-zero stored watchlist mode; passed to the more menu.
     */
    private boolean isWatchlistModeSet() {
        return WatchlistStore.watchlistMode != 0;
    }

    /**
     * Sets the shared chart mode, forwards the same value to the list tabs as a tab index, then
     * saves either the US view mode or the watchlist mode depending on isChartMode.
     */
    public void updateSortOrder(int sortMode, boolean isChartMode) {
        BaseWatchlistFragment.setChartMode(sortMode);
        if (watchlistFragment != null) {
            watchlistFragment.dispatchTabIndex(sortMode);
        }

        if (isChartMode) {
            WatchlistStore.saveUsViewMode();
        } else {
            WatchlistStore.saveWatchlistMode();
        }
    }

    /**
     * In mode 0 the bar is hidden first and shown only when subMode is 0 and the watchlist holds
     * at least one AI stock. In other modes, marketType values 3 to 7 are reset to 0 in the shared
     * store, so for example 5 becomes 0 and shows the bar if an AI stock exists, while 8 hides it.
     */
    public void updateAiTipVisibility() {
        if (aiTipView == null) {
            return;
        }

        if (mode == 0) {
            // 先隱藏 AI bar
            aiTipView.setBarVisibility(View.GONE);
            // 清單裡有任何 AI 股票就顯示 AI bar
            if (WatchlistStore.subMode == 0 && AiStockHelper.hasAnyAiStock(WatchlistStore.getWatchlistCodes())) {
                aiTipView.setBarVisibility(View.VISIBLE);
            }
        } else {
            if (WatchlistStore.marketType > 2 && WatchlistStore.marketType < 8) {
                WatchlistStore.marketType = 0;
            }
            if (WatchlistStore.marketType == 0) {
                if (AiStockHelper.hasAnyAiStock(WatchlistStore.getWatchlistCodes())) {
                    aiTipView.setBarVisibility(View.VISIBLE);
                } else {
                    aiTipView.setBarVisibility(View.GONE);
                }
            } else {
                aiTipView.setBarVisibility(View.GONE);
            }
        }
    }

    /**
     * Exits unless guide 3 has been seen, the list is on tab 1, guide 60 is still unseen and the
     * bar is visible. The position is read in a posted runnable so it runs after layout has given
     * the bar real window coordinates.
     */
    public void scheduleAiTipAdjust() {
        if (GuideManager.isGuideUnseen(3)) {
            return;
        }

        // 必須是 Watchlist 頁、AI bar 已可見、且 aiGuide 尚未看過 才顯示
        final ConnectFragment wl = watchlistFragment;
        if (wl == null || wl.currentTab != 1) return;
        if (aiTipView == null || !GuideManager.isGuideUnseen(60)) return;
        if (aiTipView != null && aiTipView.barLayout != null && aiTipView.barLayout.getVisibility() == View.VISIBLE) {
            final WatchlistFragment4 self = this;
            aiTipView.barLayout.post(() -> self.adjustAiTipPosition());
        }
    }

    /**
     * Repeats the checks because the posted call runs later and the bar may be gone or hidden by
     * then; the bar's window x and y go to the guide manager.
     */
    private void adjustAiTipPosition() {
        if (aiTipView == null) return;
        View barLayout = aiTipView.barLayout;
        if (barLayout == null) return;
        if (barLayout.getVisibility() != View.VISIBLE) return;

        int[] c = new int[2];
        barLayout.getLocationInWindow(c);
        GuideManager.showGuideForIds(60, c);
    }

    /**
     * Only sort header children get the "myOrder" field with order "D"; other child types are left
     * as they are.
     */
    private void applyMyOrderSort(RefreshContentFragment c) {
        if (c instanceof SortHeaderFragment) {
            SortHeaderFragment base = (SortHeaderFragment) c;
            base.sortField = "myOrder";
            base.sortOrder = "D";
        }
    }

    /**
     * Built lazily. Its listener applies the chosen text size mode to the current list child's
     * adapter and redraws; a non-list child ignores the choice. The reference is cleared in
     * onCreateView, onDestroy and onDestroyView, so a new popup is built for a new view.
     */
    private void showSortPopup() {
        if (sortPopup == null) {
            sortPopup = new com.talrotia.library.marketdata.watchlist.FontSizePopup(AppJumpUtil.appContext);
            sortPopup.setCallback(new com.talrotia.library.marketdata.watchlist.FontSizePopup.FontSizeListener() {
                @Override
                public void onFontSizeChanged(int textSizeMode) {
                    RefreshContentFragment child = watchlistFragment.child;
                    if (child instanceof BaseWatchlistFragment) {
                        BaseWatchlistFragment baseWatchlistFragment = (BaseWatchlistFragment) child;
                        if (baseWatchlistFragment.adapter != null) {
                            baseWatchlistFragment.adapter.textSizeMode = textSizeMode;
                        }
                        baseWatchlistFragment.refreshAdapter();
                    }
                }
            });
        }
        sortPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Built lazily; the two chosen percentages go straight to the news detail fragment. The
     * zoom-in icon opens it.
     */
    private void showFilterPopup() {
        if (filterPopup == null) {
            filterPopup = new FontSizePopup(AppJumpUtil.appContext);
            filterPopup.setListener(new FontSizePopup.FontSizeListener() {
                @Override
                public void onFontSizeChanged(int newsTextSizePercent, int tickerFontSizePercent) {
                    newsContentFragment.refreshTextSizes(newsTextSizePercent, tickerFontSizePercent);
                }
            });
        }
        filterPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * The order matters: views are looked up, the index bar and the ConnectFragment are installed
     * in their frames, listeners are attached, then the news title views, the detail indicators
     * and the AI bar are set up.
     */
    private void initViews() {
        mainContentLayout = (FrameLayout) view.findViewById(ViewIds.main_content);
        newsContentLayout = (FrameLayout) view.findViewById(ViewIds.news_content);
        normalTitleLayout = (RelativeLayout) view.findViewById(ViewIds.normal_title);
        editTitleLayout = (RelativeLayout) view.findViewById(ViewIds.edit_title);
        newsIcon = (ImageView) view.findViewById(ViewIds.news_icon);
        refresh = (ImageView) view.findViewById(ViewIds.refresh);
        editIcon = (ImageView) view.findViewById(ViewIds.edit);
        moreIcon = (ImageView) view.findViewById(ViewIds.more);
        search = (ImageView) view.findViewById(ViewIds.search);
        bocIcon = (ImageView) view.findViewById(ViewIds.boc);
        AppJumpUtil.setViewSize(refresh, 28, 28);
        AppJumpUtil.setViewSize(search, 28, 28);
        AppJumpUtil.setViewSize(bocIcon, 28, 28);
        AppJumpUtil.setViewSize(newsIcon, 28, 28);
        AppJumpUtil.setViewSize(moreIcon, 28, 28);
        AppJumpUtil.setViewSize(editIcon, 28, 28);
        backTitle = (IconTextView) view.findViewById(ViewIds.back_title);
        indexbar = new IndexBarBmpFM();
        AppJumpUtil.replaceChildFragment(this, ViewIds.indexbar_content, indexbar);
        // childFM and watchlistFragment start as the same instance, so back handling sees the list
        // as the current child.
        childFM = watchlistFragment = new ConnectFragment();

        // Sets the shared chart mode from the stored watchlist mode before the list fragment is
        // attached.
        applyDefaultSort();
        AppJumpUtil.replaceChildFragment(this, ViewIds.main_content, watchlistFragment);

        ////////////////////////////////////////////////////////////////news
        headerIcon = (ImageView) view.findViewById(ViewIds.bookmark);
        newsContentFragment = new NewsContentFragment();
        refresh.setOnClickListener(clickListener);
        search.setOnClickListener(clickListener);// 放大鏡
        backTitle.setOnClickListener(clickListener);
        bocIcon.setOnClickListener(clickListener);// 點擊全選
        newsIcon.setOnClickListener(clickListener);
        moreIcon.setOnClickListener(clickListener);// 更多
        editIcon.setOnClickListener(clickListener);

        // Posted so it runs after view creation completes. If the sync flag is set but the list
        // isn't all selected, the flag stays set and changeMenu runs the same check later;
        // otherwise it is cleared and edit mode opens.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppJumpUtil.hasForexSync && watchlistFragment != null) {
                    if (!watchlistFragment.isWatchlistAllSelected()) {
                        return;
                    }
                    AppJumpUtil.hasForexSync = false;
                    enterEditMode();

                }
            }
        });

        newsTitleLayout = (RelativeLayout) view.findViewById(ViewIds.news_title);
        newsBackTitle = (IconTextView) view.findViewById(ViewIds.news_back_title);
        newsRefreshIcon = (ImageView) view.findViewById(ViewIds.news_refresh);
        newsSearchIcon = (ImageView) view.findViewById(ViewIds.news_search);
        AppJumpUtil.setViewSize(newsRefreshIcon, 28, 28);
        AppJumpUtil.setViewSize(newsSearchIcon, 28, 28);
        AppJumpUtil.setViewSize(newsSearchIcon, 28, 28);
        newsBackTitle.setOnClickListener(clickListener);
        newsRefreshIcon.setOnClickListener(clickListener);
        newsSearchIcon.setOnClickListener(clickListener);

        newsContentTitleLayout = (RelativeLayout) view.findViewById(ViewIds.news_content_title);
        newsContentBackTitle = (IconTextView) view.findViewById(ViewIds.news_content_back_title);
        zoomInIcon = (ImageView) view.findViewById(ViewIds.zoomin);
        zoomOutIcon = (ImageView) view.findViewById(ViewIds.zoomout);

        // Passed in the order header, zoom-out, zoom-in; zoom-in opens the font popup below and
        // zoom-out shares the article.
        newsContentFragment.setIndicators(new ImageView[]{headerIcon, zoomOutIcon, zoomInIcon});
        AppJumpUtil.setViewSize(headerIcon, 28, 28);

        AppJumpUtil.setViewSize(zoomInIcon, 28, 28);
        AppJumpUtil.setViewSize(zoomOutIcon, 28, 28);

        zoomInIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup();
            }
        });
        zoomOutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newsContentFragment.shareArticle(zoomOutIcon, 1);
            }
        });
        newsContentBackTitle.setOnClickListener(clickListener);

        // Built on the root view, then brought up to date right away from the current watchlist.
        aiTipView = new AiBarView(view, 0);
        updateAiTipVisibility();
    }

    /**
     * 設置底部廣告列的顯示狀態。
     *
     * @param visible 一個 Boolean 值。
     *                - 如果為 true，將隱藏廣告列。
     *                - 如果為 false，將根據其他 vararg 參數決定其可見性。
     * @param forceHide 一個可變長度的參數 (vararg)，用於控制廣告列的隱藏。
     *                  - 當 visible 為 false 時，如果提供了 forceHide 參數，
     *                    且第一個元素為 true，則廣告列將被隱藏；
     *                    如果第一個元素為 false，則廣告列將被顯示。
     *                  - 如果未提供 forceHide 參數或其長度為 0，且
     *                    visible 為 false，則廣告列將被顯示。
     */
    public void setBottomBarVisible(boolean visible, boolean... forceHide) {
        // Does nothing until bannerAdParent exists. setPageState calls it as (false, false) to
        // show the bar, and as (false, true) or (true, true) to hide it; the visibility checks
        // skip redundant setVisibility calls.
        if (bannerAdParent == null) return;

        if (visible) {
            // 隱藏廣告列
            if (bannerAdParent.getVisibility() != View.GONE) {
                bannerAdParent.setVisibility(View.GONE);
            }
        } else {
            // 僅當 visible 為 false 時才考慮 forceHide
            if (forceHide != null && forceHide.length > 0) {
                if (forceHide[0] && bannerAdParent.getVisibility() != View.GONE) {
                    // forceHide 為 true，強制隱藏
                    bannerAdParent.setVisibility(View.GONE);
                } else if (!forceHide[0] && bannerAdParent.getVisibility() != View.VISIBLE) {
                    // forceHide 為 false，強制顯示
                    bannerAdParent.setVisibility(View.VISIBLE);
                }
            } else {
                // 未傳 forceHide ，且 visible==false -> 顯示
                if (bannerAdParent.getVisibility() != View.VISIBLE) {
                    bannerAdParent.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private IconTextView backTitle, newsBackTitle, newsContentBackTitle;

    private ImageView newsRefreshIcon;
    private ImageView newsSearchIcon;
    private ImageView zoomInIcon;
    private ImageView zoomOutIcon;

    /**
     * Mode 0 hides the news icon. Other modes show it only when watchlistSelected is 0, and leave
     * it alone if there is no list fragment. The AI bar is refreshed afterwards because its rule
     * depends on mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 0) {
            if(newsIcon.getVisibility() != View.GONE) newsIcon.setVisibility(View.GONE);
        } else {
            if ((!AppJumpUtil.appsFlyerEnabled || bocIcon.getVisibility() == View.GONE) && !AppJumpUtil.appsFlyerEnabled) {
                bocIcon.getVisibility();
            }
            if (watchlistFragment != null) {
                newsIcon.setVisibility(watchlistFragment.watchlistSelected == 0 ? View.VISIBLE : View.GONE);
            }
        }
        updateAiTipVisibility();
    }

    @Override
    public void changeMenu(int preMenu) {
        trackPortfolioView();
        this.currentChildIndex = preMenu;
        super.changeMenu(preMenu);
        if (keyboard != null && keyboard.isShowing()) {
            keyboard.dismiss();
        }
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
        if (watchlistFragment != null) {
            watchlistFragment.dismissTypeDialog();
        }
        applyDefaultSort();
        if (normalTitleLayout.getVisibility() == View.GONE) {
            setPageState(0);
            watchlistFragment = new ConnectFragment();
            watchlistFragment.recentSearchSelected = preMenu;
            watchlistFragment.watchlistSelected = -1;
            watchlistFragment.currentTab = 0;
            WatchlistStore.portfolioMode = 0;
            AppJumpUtil.replaceChildFragment(this, ViewIds.main_content, watchlistFragment);
            childFM = watchlistFragment;
        } else {
            watchlistFragment.recentSearchSelected = preMenu;
            watchlistFragment.watchlistSelected = -1;
            watchlistFragment.currentTab = 0;
            WatchlistStore.portfolioMode = 0;
            WatchlistStore.tabType = 0;
            WatchlistStore.subMode = preMenu;
            watchlistFragment.setupTabs(preMenu);
        }
        // The pending news sync flag is handled once, then cleared.
        if (AppJumpUtil.hasNewsSync) {
            refreshBaseAndScrollTop();
            AppJumpUtil.hasNewsSync = false;
        }

        // The same deferred edit-mode check as in initViews, so a sync that arrives while the
        // fragment already exists can still open edit mode.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppJumpUtil.hasForexSync && watchlistFragment != null) {
                    if (!watchlistFragment.isWatchlistAllSelected()) {
                        return;
                    }
                    AppJumpUtil.hasForexSync = false;
                    enterEditMode();
                }
            }
        });
    }

    @Override
    public void dismissAllLoading() {
        // Hides the loading indicator of the list's current child only; news children are not
        // touched.
        RefreshContentFragment bottomChild = watchlistFragment;
        if (bottomChild != null && bottomChild.child != null) {
            bottomChild.child.setLoadingVisibility(false);
        }
    }

    /**
     * State 0 is normal, 1 edit, 2 news list, 3 news detail; any other value changes nothing. Each
     * state shows exactly one title layout and one content frame. States 0 to 2 use main_content,
     * and only state 3 switches to news_content. The bottom ad bar shows only in state 0.
     */
    public void setPageState(int state) {
        switch (state) {
            case 0: // 0 => 正常狀態
                normalTitleLayout.setVisibility(View.VISIBLE);
                editTitleLayout.setVisibility(View.GONE);
                newsContentTitleLayout.setVisibility(View.GONE);
                newsTitleLayout.setVisibility(View.GONE);
                mainContentLayout.setVisibility(View.VISIBLE);
                newsContentLayout.setVisibility(View.GONE);
                setBottomBarVisible(false,false);
                break;
            case 1: // 1 => 編輯狀態
                editTitleLayout.setVisibility(View.VISIBLE);
                normalTitleLayout.setVisibility(View.GONE);
                newsContentTitleLayout.setVisibility(View.GONE);
                newsTitleLayout.setVisibility(View.GONE);
                mainContentLayout.setVisibility(View.VISIBLE);
                newsContentLayout.setVisibility(View.GONE);
                setBottomBarVisible(false, true);
                break;
            case 2: // 2 => 新聞列表狀態
                newsTitleLayout.setVisibility(View.VISIBLE);
                normalTitleLayout.setVisibility(View.GONE);
                editTitleLayout.setVisibility(View.GONE);
                newsContentTitleLayout.setVisibility(View.GONE);
                mainContentLayout.setVisibility(View.VISIBLE);
                newsContentLayout.setVisibility(View.GONE);
                setBottomBarVisible(true, true);
                break;
            case 3:
                newsContentTitleLayout.setVisibility(View.VISIBLE);
                normalTitleLayout.setVisibility(View.GONE);
                editTitleLayout.setVisibility(View.GONE);
                newsTitleLayout.setVisibility(View.GONE);
                // The slide-in animation starts before the frame becomes visible, so the first
                // frame drawn is already animating.
                newsContentLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in));
                newsContentLayout.setVisibility(View.VISIBLE);
                mainContentLayout.setVisibility(View.GONE);
                setBottomBarVisible(false, true);
                break;
        }
    }

    /**
     * Each menu callback closes the more menu before acting.
     */
    @Override
    public void onEditSelected() {
        moreMenu.dismiss();
        enterEditMode();
    }

    @Override
    public void onFontSizeSelected() {
        moreMenu.dismiss();
        showSortPopup();
    }

    @Override
    public boolean isOrderEnabled() {
        RefreshContentFragment c = watchlistFragment.child;
        if (c != null && c instanceof BaseWatchlistFragment) {
            return WatchlistStore.quockTradeEnabled;
        }
        return false;
    }

    @Override
    public void onOrderChanged(boolean isWKLEdit) {
        moreMenu.dismiss();
        MainHelper.delayRequestFullAd("");
        RefreshContentFragment child = watchlistFragment.child;
        BaseWatchlistFragment baseFragment = child instanceof BaseWatchlistFragment ? (BaseWatchlistFragment) child : null;
        if (baseFragment != null) {
            WatchlistAdapter adapter = baseFragment.adapter;
            if (adapter != null) {
                boolean newState = !adapter.isAllSelected();
                adapter.setAllSelected(newState);
                WatchlistStore.setQuockTradeStatus(newState);
            }
            baseFragment.refreshAdapter();
        }
    }

    @Override
    public void onSortSelected() {
        moreMenu.dismiss();
        // Only sort header children have a sort popup; for other children the menu just closes.
        if (watchlistFragment.child instanceof SortHeaderFragment) {
            SortHeaderFragment sort = (SortHeaderFragment)watchlistFragment.child;
            sort.sortPopup.show();
        }
    }

    /**
     * 資訊頁面的返回
     */
    @Override
    public boolean onBackPressed() {
        // Detail goes back to the news list, and the news list goes back to the watchlist; both
        // return true to consume the press. Anything else goes to the base class.
        if (childFM != null && childFM instanceof NewsContentFragment) {
            showNewsList();
            return true;
        } else if (childFM != null && childFM instanceof PortfolioNewsFragment) {
            newsIcon.setVisibility(View.VISIBLE);
            AppJumpUtil.replaceChildFragment(WatchlistFragment4.this, ViewIds.main_content, watchlistFragment);
            childFM = watchlistFragment;
            setPageState(0);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WatchlistStore.isLoaded = true;
        instance = this;
        WatchlistStore.loadFavouriteOrder();
        view = inflater.inflate(LayoutRes.com_talrotia_watchlist_main, container, false);
        TypedArray array = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_watchlist_boc_closed_bg,
                AttrRes.com_talrotia_watchlist_boc_expand_bg
        });
        sortPopup = null;
        bocClosedColor = array.getColor(0, Color.WHITE);
        bocExpandColor = array.getColor(1, Color.GRAY);
        array.recycle();
        initViews();
        super.addAd(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.watchlistFragment != null) {
            watchlistFragment.dismissTypeDialog();
            watchlistFragment.currentTab = 0;
            WatchlistStore.portfolioMode = 0;
            this.currentChildIndex = watchlistFragment.recentSearchSelected;
        }
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
        sortPopup = null;
        filterPopup = null;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        refresh.setOnClickListener(null);
        search.setOnClickListener(null);
        headerIcon.setOnClickListener(null);
        zoomInIcon.setOnClickListener(null);
        zoomOutIcon.setOnClickListener(null);

        AppJumpUtil.removeChildFragment(this, watchlistFragment);
        AppJumpUtil.removeChildFragment(this, indexbar);

        sortPopup = null;
        filterPopup = null;
        moreMenu = null;
        mode = 0;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (watchlistFragment != null && watchlistFragment.child != null) {
            if (!hidden) {
                for (Object fragment : watchlistFragment.fragments) {
                    if (fragment instanceof BaseWatchlistFragment) {
                        ((BaseWatchlistFragment) fragment).reloadData();
                    }
                }
            }
            watchlistFragment.child.setUserVisibleHint(!hidden);
        }
    }

    /**
     * Enters state 1 first. The type comes from recentSearchSelected on tab 0 and from
     * watchlistSelected otherwise. Type 2 maps to market 3, type 1 to market 1, and anything else,
     * including the -1 set by changeMenu, to 0. Example: watchlist tab with type 2 gives market 3
     * and sets the Shenzhen sort keys to "myOrder" and "D".
     */
    public void enterEditMode() {
        setPageState(1);
        int type = watchlistFragment.currentTab == 0
                ? watchlistFragment.recentSearchSelected
                : watchlistFragment.watchlistSelected;

        // 根據不同的頁面設定 WatchlistEditFragment.market
        if (type == 2) {
            WatchlistEditFragment.market = 3;
        } else if (type == 1) {
            WatchlistEditFragment.market = 1;
        } else {
            WatchlistEditFragment.market = 0;
        }
        editFragment = new WatchlistEditFragment();
        watchlistFragment.getResultMap();
        // Recent search gets edit mode 1 and watchlist gets edit mode 2. Only the watchlist path
        // forces "myOrder" descending, both on the child and in the store keys for the matching
        // market; market 1 falls to the AShare keys.
        if (watchlistFragment.currentTab == 0) {
            editFragment.mode = 1;
            backTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_title_recentsearch));
        } else {
            editFragment.mode = 2;
            backTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_title_watchlsit));
            if (childFM != null && childFM.child != null) {
                applyMyOrderSort(childFM.child);
            }
            if (WatchlistEditFragment.market == 0) {
                WatchlistStore.sortKeyMain = "myOrder";
                WatchlistStore.sortOrderMain = "D";
            } else if (WatchlistEditFragment.market == 3) {
                WatchlistStore.sortKeyShenzhen = "myOrder";
                WatchlistStore.sortOrderShenzhen = "D";
            } else {
                WatchlistStore.sortKeyAShare = "myOrder";
                WatchlistStore.sortOrderAShare = "D";
            }
        }
        // childFM is left pointing at the ConnectFragment, so back handling doesn't see the edit
        // page as news.
        AppJumpUtil.replaceChildFragment(this, ViewIds.main_content, editFragment);
    }


    /**
     * Each visit builds a new news list. The icon stays hidden until a back path restores it, and
     * childFM is updated so onBackPressed takes the news branch.
     */
    public void showNewsPage() {
        setPageState(2);
        newsIcon.setVisibility(View.GONE);
        newsFragment = new PortfolioNewsFragment();
        childFM = newsFragment;
        AppJumpUtil.replaceChildFragment(this, ViewIds.main_content, newsFragment);
        childFM.setUserVisibleHint(true);
    }

    /**
     * Removing the detail fragment is enough, because the news list is still in main_content,
     * which state 2 shows again.
     */
    public void showNewsList() {
        setPageState(2);
        AppJumpUtil.removeChildFragment(this, newsContentFragment);
        childFM = newsFragment;
    }

    /**
     * Reuses the single detail instance created in initViews; the news list stays in main_content,
     * hidden, while state 3 shows news_content.
     */
    public void showNewsDetailPage() {
        AppJumpUtil.replaceChildFragment(this, ViewIds.news_content, newsContentFragment);
        childFM = newsContentFragment;
        setPageState(3);
    }

    /**
     * Chart mode taken from the stored US view mode.
     */
    public void applyRecentSort() {
        BaseWatchlistFragment.setChartMode(WatchlistStore.usViewMode);
    }

    /**
     * Chart mode taken from the stored watchlist mode; called on setup and on every menu change.
     */
    public void applyDefaultSort() {
        BaseWatchlistFragment.setChartMode(WatchlistStore.watchlistMode);
    }

    @Override
    public void _refresh(List list) {
        if (list.size() != 0) {
            if (watchlistFragment != null) {
                watchlistFragment._refresh(list);
            }
            if (indexbar != null) {
                indexbar._refresh(list);
            }
            if (newsContentFragment != null) {
                newsContentFragment._refresh(list);
            }
        }
    }

    @Override
    public void refresh() {
        if (AppJumpUtil.getRetryCallback() != null) {
            AppJumpUtil.getRetryCallback().retryFinish();
        }

        RefreshContentFragment topChild = indexbar;
        RefreshContentFragment bottomChild = watchlistFragment;

        if (topChild != null) {
            topChild.performRequest();
        }
        if (bottomChild != null) {
            if (bottomChild.child != null) {
                bottomChild.child.performRequest();
            }
        }
        MainHelper.delayRequestFullAd("");
        trackPortfolioView();
    }

    @Override
    public void refreshBaseAndScrollTop() {
        if (normalTitleLayout != null) {
            if (watchlistFragment != null) {
                if (normalTitleLayout.getVisibility() == View.GONE) {
                    setPageState(0);
                    watchlistFragment.currentTab = 0;
                    WatchlistStore.portfolioMode = 0;
                    AppJumpUtil.replaceChildFragment(WatchlistFragment4.this, ViewIds.main_content, watchlistFragment);
                    childFM = watchlistFragment;
                } else {
                    if (watchlistFragment.refreshChildAndScrollTop()) {
                        watchlistFragment.child.performRequest();
                    }
                }
            }
        }
    }

    /**
     * Loads the "Portfolio" banner only when the flag is off and the chart mode from LoginState is
     * 2.
     */
    public void trackPortfolioView() {
        if (!AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2) {
            loadBannerAd("Portfolio");
        }
    }

    /**
     * Messages are ignored here; updates arrive through _refresh.
     */
    @Override
    public void _refreshUI(Message message) {}

}
