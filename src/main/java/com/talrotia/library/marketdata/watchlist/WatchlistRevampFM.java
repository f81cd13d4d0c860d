/*
 * Hosts a watchlist screen that swaps four title bars (normal, edit, news list, news article) over
 * two content frames: a main frame holding the watchlist menu, an edit fragment or a news list,
 * and a separate frame for a news article. initViews builds the views and child fragments once the
 * layout is inflated in onCreateView. One click listener routes taps to showEditMode,
 * showNewsList, refresh and the popups. A "mode" is derived throughout as recentSearchSelection
 * when watchlistMenu.currentTab is 0, else watchlistSelection. That mode picks static chart or
 * list modes, refresh-button visibility and the edit market, and much of this state lives in
 * static fields on WatchlistStore and related classes. childFM records which child is shown, and
 * onBackPressed uses it to step back from article to news list to menu.
 */
package com.talrotia.library.marketdata.watchlist;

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

import app.guide.GuideManager;
import w3.NewsContentFragment;
import app.news2.PortfolioNewsFragment;
import app.res.AnimRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.IndexBarSsFM;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.ai.AiBarView;
import com.talrotia.library.mq.ai.AiStockHelper;

import java.util.List;

public class WatchlistRevampFM extends BaseFragment implements MorePopup.Callback {

    /**
     * Set in onCreateView and cleared in onDestroy only while it still points to this object, so
     * destroying an older instance cannot clear a newer one.
     */
    public static WatchlistRevampFM instance;
    /**
     * Zero or non-zero, written only by setTabState; zero hides the news icon and makes
     * updateAiBarVisibility check every portfolio group instead of the current market.
     */
    private int tabState = 0;

    public WatchlistMenuFragment2 watchlistMenu;
    private FrameLayout mainContent;
    public WatchlistEditFragment editFragment;

    public PortfolioNewsFragment newsFragment;
    public NewsContentFragment newsContentFragment;
    private FrameLayout newsContentLayout;
    private AiBarView aiBar;

    private ImageView moreIcon, newsIcon, editIcon, newsRefresh, newsSearch, zoomIn, zoomOut;
    private MorePopup morePopup;

    private IconTextView newsBackTitle;
    private IconTextView backTitle, newsContentBackTitle;

    RelativeLayout normalTitle, newsTitle, newsContentTitle, editTitle;
    private FontSizePopup fontSizePopup;
    private app.news2.FontSizePopup newsFontSizePopup;

    /**
     * Any non-zero stored watchlist mode counts as on; the result is passed to MorePopup.show.
     */
    private boolean isWatchlistModeOn() {
        return WatchlistStore.watchlistMode != 0;
    }

    /**
     * Scans portfolio groups 0 through 4 and stops at the first one holding an AI stock; if no
     * group has one, the result is false.
     */
    private boolean hasAiStockInGroups() {
        for (int i = 0; i < 5; i++) {
            if (AiStockHelper.hasAnyAiStock(WatchlistStore.getPortfolioCodes(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Manual update type always shows the refresh button; otherwise the derived mode decides.
     * Example: automatic updates, tab 1, watchlistSelection 1, isGroupTwo true, isTradeTwo false:
     * the first history test fails on !isGroupTwo, so the button shows only if the Shenzhen
     * watchlist history is non-empty.
     */
    private void updateRefreshVisibility() {
        if (SettingHelper.updateType == SettingHelper.HAND) {
            // Visibility is written only when it differs from the current value, a pattern used
            // throughout this class.
            if (refresh.getVisibility() != View.VISIBLE)
                refresh.setVisibility(View.VISIBLE);
        } else {
            int mode = watchlistMenu.currentTab == 0 ? watchlistMenu.recentSearchSelection : watchlistMenu.watchlistSelection;
            if (mode == 1 || mode == 8) {
                // With updateType 0, or with neither login flag set, modes 1 and 8 always show the
                // button.
                if (SettingHelper.updateType == 0 || !(LoginState.isGroupTwo() || LoginState.isTradeTwo())) {
                    if (refresh.getVisibility() != View.VISIBLE)
                        refresh.setVisibility(View.VISIBLE);
                } else {
                    // Tab 0 tests the search-history lists and tab 1 the watchlist-history lists;
                    // a list counts only when its matching login flag is off.
                    if (watchlistMenu.currentTab == 0) {
                        if (((!LoginState.isGroupTwo() && WatchlistStore.getSearchHistoryAShare().size() != 0)
                                || (!LoginState.isTradeTwo() && WatchlistStore.getSearchHistoryAShareSz().size() != 0))) {
                            if (refresh.getVisibility() != View.VISIBLE)
                                refresh.setVisibility(View.VISIBLE);
                        } else {
                            if (refresh.getVisibility() != View.GONE)
                                refresh.setVisibility(View.GONE);
                        }
                    } else {
                        if ((!LoginState.isGroupTwo() && WatchlistStore.getWatchListHistoryAShare().size() != 0)
                                || (!LoginState.isTradeTwo() && WatchlistStore.getWatchListHistoryAShareSz().size() != 0)) {
                            if (refresh.getVisibility() != View.VISIBLE)
                                refresh.setVisibility(View.VISIBLE);
                        } else {
                            if (refresh.getVisibility() != View.GONE)
                                refresh.setVisibility(View.GONE);
                        }
                    }

                }

            } else if (mode == 2) {
                if (refresh.getVisibility() != View.VISIBLE)
                    refresh.setVisibility(View.VISIBLE);
            } else {

                if (refresh.getVisibility() != View.GONE)
                    refresh.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the same mode derivation as the other methods; updateChildForIndex uses it to choose
     * which view mode to persist.
     */
    private boolean isTypeTwoSelected() {
        int mode = watchlistMenu.currentTab == 0 ? watchlistMenu.recentSearchSelection : watchlistMenu.watchlistSelection;
        return mode == 2;
    }

    /**
     * Does nothing unless the bar exists and is visible; otherwise passes the bar's window
     * coordinates to GuideManager for guide 60.
     */
    private void showAiBarGuide() {
        if (aiBar == null || aiBar.barLayout == null || aiBar.barLayout.getVisibility() != View.VISIBLE)
            return;
        int[] loc = new int[2];
        aiBar.barLayout.getLocationInWindow(loc);
        GuideManager.showGuideForIds(60, loc);
    }

    /**
     * Forces the manual "myOrder" descending sort on either sortable child type, testing
     * SortHeaderFragmentExt first; any other child is left unchanged.
     */
    private void applyMyOrder(RefreshContentFragment watchlistChild) {
        if (watchlistChild instanceof SortHeaderFragmentExt) {
            SortHeaderFragmentExt child = (SortHeaderFragmentExt) watchlistChild;
            child.sortField = "myOrder";
            child.sortOrder = "D";
        } else if (watchlistChild instanceof SortHeaderFragment) {
            SortHeaderFragment child = (SortHeaderFragment) watchlistChild;
            child.sortField = "myOrder";
            child.sortOrder = "D";
        }
    }

    /**
     * Pushes the text-size mode into the child's adapter and redraws it; a null adapter skips only
     * the assignment, so the redraw still runs, and other child types are ignored.
     */
    private void applyViewMode(RefreshContentFragment watchlistChild, int mode) {
        if (watchlistChild instanceof BaseWatchlistFragment2) {
            BaseWatchlistFragment2 adFragment = (BaseWatchlistFragment2) watchlistChild;
            if (adFragment.headerAdapter != null) adFragment.headerAdapter.textSizeMode = mode;
            adFragment.onDataReady();
        } else if (watchlistChild instanceof BaseWatchlistFragment) {
            BaseWatchlistFragment fragment = (BaseWatchlistFragment) watchlistChild;
            if (fragment.adapter != null) fragment.adapter.textSizeMode = mode;
            fragment.refreshAdapter();
        }
    }

    // =====================================================================
    // View / UI helpers
    // =====================================================================

    private void showFontSizePopup() {
        // Created once and reused; onCreateView and onDestroy reset it to null so a new view gets
        // a fresh popup. The callback reads watchlistMenu.child when the size changes, so it
        // applies to whichever child is current then.
        if (fontSizePopup == null) {
            fontSizePopup = new FontSizePopup(AppJumpUtil.appContext);
            fontSizePopup.setCallback(new FontSizePopup.FontSizeListener() {
                @Override
                public void onFontSizeChanged(int fontSize) {
                    applyViewMode(watchlistMenu.child, fontSize);
                }
            });
        }
        fontSizePopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void showNewsFontSizePopup() {
        // Built lazily like the watchlist popup; size and orientation are forwarded unchanged to
        // the article fragment.
        if (newsFontSizePopup == null) {
            newsFontSizePopup = new app.news2.FontSizePopup(AppJumpUtil.appContext);
            newsFontSizePopup.setListener(new app.news2.FontSizePopup.FontSizeListener() {
                @Override
                public void onFontSizeChanged(int curSize, int orientation) {
                    newsContentFragment.refreshTextSizes(curSize, orientation);
                }
            });
        }
        newsFontSizePopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Order matters: recentSearchSelection is copied from currentChildIndex before
     * selectChildFragment, because that method derives its mode from the menu's fields.
     */
    private void initViews() {
        mainContent = (FrameLayout) view.findViewById(ViewIds.main_content);
        newsContentLayout = (FrameLayout) view.findViewById(ViewIds.news_content);
        normalTitle = (RelativeLayout) view.findViewById(ViewIds.normal_title);
        editTitle = (RelativeLayout) view.findViewById(ViewIds.edit_title);
        newsTitle = (RelativeLayout) view.findViewById(ViewIds.news_title);
        newsIcon = (ImageView) view.findViewById(ViewIds.news_icon);
        moreIcon = (ImageView) view.findViewById(ViewIds.more);
        editIcon = (ImageView) view.findViewById(ViewIds.edit);
        refresh = (ImageView) view.findViewById(ViewIds.refresh);
        search = (ImageView) view.findViewById(ViewIds.search);
        AppJumpUtil.setViewSize(refresh, 28, 28);
        AppJumpUtil.setViewSize(search, 28, 28);
        AppJumpUtil.setViewSize(moreIcon, 28, 28);
        AppJumpUtil.setViewSize(newsIcon, 28, 28);
        AppJumpUtil.setViewSize(editIcon, 28, 28);

        backTitle = (IconTextView) view.findViewById(ViewIds.back_title);
        newsBackTitle = (IconTextView) view.findViewById(ViewIds.news_back_title);

        // The index bar gets its own container and is kept in indexbar so _refresh and refresh can
        // reach it.
        indexbar = new IndexBarSsFM();
        AppJumpUtil.replaceChildFragment(this, ViewIds.indexbar_content, indexbar);

        watchlistMenu = new WatchlistMenuFragment2();
        watchlistMenu.recentSearchSelection = currentChildIndex;
        childFM = watchlistMenu;
        selectChildFragment();
        AppJumpUtil.replaceChildFragment(this, ViewIds.main_content, watchlistMenu);

        headerIcon = (ImageView) view.findViewById(ViewIds.bookmark);
        newsContentFragment = new NewsContentFragment();

        refresh.setOnClickListener(clickListener);
        moreIcon.setOnClickListener(clickListener);
        search.setOnClickListener(clickListener);
        newsIcon.setOnClickListener(clickListener);
        editIcon.setOnClickListener(clickListener);
        backTitle.setOnClickListener(clickListener);
        newsBackTitle.setOnClickListener(clickListener);
        // Initial visibility depends only on the update type; setTabState later calls
        // updateRefreshVisibility, which applies the mode-based rules.
        refresh.setVisibility(SettingHelper.updateType == SettingHelper.HAND ? View.VISIBLE : View.GONE);

        // Posted so it runs after the current UI work; if the forex-sync flag is set and the
        // menu's "all" watchlist is selected, the flag is cleared once and edit mode opens.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppJumpUtil.hasForexSync &&
                        watchlistMenu != null &&
                        watchlistMenu.isWatchlistAllSelected()) {
                    AppJumpUtil.hasForexSync = false;
                    showEditMode();
                }
            }
        });

        newsIcon.setVisibility(View.VISIBLE);
        newsTitle = (RelativeLayout) view.findViewById(ViewIds.news_title);
        newsBackTitle = (IconTextView) view.findViewById(ViewIds.news_back_title);
        newsRefresh = (ImageView) view.findViewById(ViewIds.news_refresh);
        newsSearch = (ImageView) view.findViewById(ViewIds.news_search);
        AppJumpUtil.setViewSize(newsRefresh, 28, 28);
        AppJumpUtil.setViewSize(newsSearch, 28, 28);
        AppJumpUtil.setViewSize(newsSearch, 28, 28);
        newsBackTitle.setOnClickListener(clickListener);
        newsRefresh.setOnClickListener(clickListener);
        newsSearch.setOnClickListener(clickListener);

        newsContentTitle = (RelativeLayout) view.findViewById(ViewIds.news_content_title);
        newsContentBackTitle = (IconTextView) view.findViewById(ViewIds.news_content_back_title);
        zoomIn = (ImageView) view.findViewById(ViewIds.zoomin);
        zoomOut = (ImageView) view.findViewById(ViewIds.zoomout);
        // The bookmark, share and zoom icons are handed to the article fragment in this order:
        // headerIcon, zoomOut, zoomIn.
        newsContentFragment.setIndicators(new ImageView[]{headerIcon, zoomOut, zoomIn});
        AppJumpUtil.setViewSize(headerIcon, 28, 28);
        AppJumpUtil.setViewSize(zoomIn, 28, 28);
        AppJumpUtil.setViewSize(zoomOut, 28, 28);
        // zoomIn opens the news font-size popup, while zoomOut shares the current article.
        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewsFontSizePopup();
            }
        });
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newsContentFragment.shareArticle(zoomOut, 1);
            }
        });
        newsContentBackTitle.setOnClickListener(clickListener);
        // Created after the title views exist; its visibility is set straight away from tabState,
        // which is 0 at this point.
        aiBar = new AiBarView(view, 0);
        updateAiBarVisibility();
    }

    /**
     * For mode 2, indexSaved becomes the chart mode. For modes 1 and 8, the stored watchlistMode
     * is applied instead, so indexSaved reaches only onStatusChanged. Other modes set the list
     * mode to indexSaved. Example: mode 8 with both login flags off calls
     * setChartMode(watchlistMode).
     */
    public void updateChildForIndex(int indexSaved) {
        int mode = watchlistMenu.currentTab == 0 ? watchlistMenu.recentSearchSelection : watchlistMenu.watchlistSelection;
        if (mode == 2) {
            BaseWatchlistFragment.setChartMode(indexSaved);
        } else if (mode == 1 || mode == 8) {
            if (LoginState.isGroupTwo() || LoginState.isTradeTwo()) {
                BaseWatchlistFragment2.setMode(WatchlistStore.watchlistMode);
            } else {
                BaseWatchlistFragment.setChartMode(WatchlistStore.watchlistMode);
            }

        } else {
            BaseWatchlistFragment2.setMode(indexSaved);
        }
        watchlistMenu.onStatusChanged(indexSaved);
        // Mode 2 persists the US view mode; every other mode persists the watchlist mode.
        if (isTypeTwoSelected()) {
            WatchlistStore.saveUsViewMode();
        } else {
            WatchlistStore.saveWatchlistMode();
        }
    }

    /**
     * Returns early before the bar is built. With tabState 0, the bar shows only for subMode 0
     * when the watchlist or any of groups 0 to 4 holds an AI stock. Otherwise marketType 0 checks
     * the watchlist, 3 to 7 check group marketType-2 (5 checks group 3), and every other market
     * hides the bar.
     */
    public void updateAiBarVisibility() {
        if (aiBar == null)
            return;
        if (tabState == 0) {
            aiBar.setBarVisibility(View.GONE);
            if (WatchlistStore.subMode == 0
                    && (AiStockHelper.hasAnyAiStock(WatchlistStore.getWatchlistCodes()) || hasAiStockInGroups())) {
                aiBar.setBarVisibility(View.VISIBLE);
            }
            return;
        }
        int marketType = WatchlistStore.marketType;
        if (marketType == 0) {
            if (AiStockHelper.hasAnyAiStock(WatchlistStore.getWatchlistCodes())) {
                aiBar.setBarVisibility(View.VISIBLE);
            } else {
                aiBar.setBarVisibility(View.GONE);
            }
            return;
        }
        if (marketType > 2 && marketType < 8) {
            if (AiStockHelper.hasAnyAiStock(WatchlistStore.getPortfolioCodes(marketType - 2))) {
                aiBar.setBarVisibility(View.VISIBLE);
            } else {
                aiBar.setBarVisibility(View.GONE);
            }
            return;
        }
        aiBar.setBarVisibility(View.GONE);
    }

    /**
     * Guide 60 waits until guide 3 has been seen. It then also needs the watchlist tab, a built
     * bar and guide 60 still unseen.
     */
    public void maybeShowAiGuide() {
        if (GuideManager.isGuideUnseen(3)) return;
        if (watchlistMenu == null || watchlistMenu.currentTab != 1 || aiBar == null || !GuideManager.isGuideUnseen(60))
            return;
        // Wait until the bar is actually laid out + visible, then show guide.
        if (aiBar != null && aiBar.barLayout != null && aiBar.barLayout.getVisibility() == View.VISIBLE) {
            WatchlistRevampFM self = this;
            // Posting on the bar defers the guide to a later pass of the bar's message queue,
            // after which showAiBarGuide re-checks visibility.
            aiBar.barLayout.post(() -> self.showAiBarGuide());
        }
    }

    /**
     * Refresh visibility is recomputed first. The news icon shows only on a non-zero tab state
     * with watchlistSelection 0, and a null menu leaves the icon unchanged.
     */
    public void setTabState(int state) {
        tabState = state;
        updateRefreshVisibility();
        if (tabState == 0) {
            if (newsIcon.getVisibility() != View.GONE)
                newsIcon.setVisibility(View.GONE);
        } else {
            if (watchlistMenu != null) {
                if (watchlistMenu.watchlistSelection == 0) {
                    if (newsIcon.getVisibility() != View.VISIBLE)
                        newsIcon.setVisibility(View.VISIBLE);
                } else if (watchlistMenu.watchlistSelection != 0) {
                    if (newsIcon.getVisibility() != View.GONE)
                        newsIcon.setVisibility(View.GONE);
                }
            }
        }

        updateAiBarVisibility();
    }

    public void showEditMode() {
        // Switch title bar to edit mode + set market type
        normalTitle.setVisibility(View.GONE);
        editTitle.setVisibility(View.VISIBLE);

        // Same tab-based mode derivation as selectChildFragment.
        int mode = -1;
        if (watchlistMenu.currentTab == 0) {
            mode = watchlistMenu.recentSearchSelection;
        } else {
            mode = watchlistMenu.watchlistSelection;
        }

        // Mode 2 maps to market 3 and modes 3 to 7 map to 0. Mode 1, modes 8 and above, and
        // negative values such as the -1 that changeMenu stores pass through unchanged. Example:
        // mode 5 gives 0, mode 8 gives 8.
        if (mode == 2) {
            WatchlistEditFragment.market = 3;
        } else if (mode != 0 && (mode <= 2 || mode >= 8)) {
            WatchlistEditFragment.market = mode;
        } else {
            WatchlistEditFragment.market = 0;
        }

        // Determine edit mode from current tab/subtype
        editFragment = new WatchlistEditFragment();
        watchlistMenu.getResultMap();
        // Tab 0 edits recent searches (mode 1). On tab 1, a mode above 2 with a portfolio child
        // edits that group (mode 3); everything else edits the watchlist (mode 2).
        if (watchlistMenu.currentTab == 0) {
            editFragment.mode = 1;
            backTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_title_recentsearch));
        } else if (watchlistMenu.currentTab == 1) {
            if (mode > 2) {
                if (watchlistMenu.child instanceof PortfolioFragment) {
                    PortfolioFragment portfolioFragment = (PortfolioFragment) watchlistMenu.child;
                    editFragment.mode = 3;
                    editFragment.groupId = portfolioFragment.portfolioType;
                    if (childFM != null && childFM.child != null) {
                        // childFM.child is cast without a type check, so in this branch it must be
                        // a SortHeaderFragmentExt.
                        SortHeaderFragmentExt sortV2 = (SortHeaderFragmentExt) childFM.child;
                        sortV2.sortField = "myOrder";
                        sortV2.sortOrder = "D";
                    }
                    // Group ids below 6 get a numbered title (group 3 gives the portfolio label
                    // followed by " 3") and the HK sort keys; ids of 6 and above use the A-share
                    // title and the US sort keys.
                    if (editFragment.groupId < 6) {
                        backTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_portfolio) + " " + editFragment.groupId);
                        WatchlistStore.sortKeyHk = "myOrder";
                        WatchlistStore.sortOrderHk = "D";
                    } else {
                        backTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_portfolio));
                        WatchlistStore.sortKeyUs = "myOrder";
                        WatchlistStore.sortOrderUs = "D";
                    }
                }

            } else {
                editFragment.mode = 2;
                backTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_title_watchlsit));

                if (childFM != null && childFM.child != null) {
                    applyMyOrder(childFM.child);
                }
                // Market 0 resets the main sort keys and market 1 the A-share keys; any other
                // value, such as 3 from mode 2 or 8, resets the Shenzhen keys.
                if (WatchlistEditFragment.market == 0) {
                    WatchlistStore.sortKeyMain = "myOrder";
                    WatchlistStore.sortOrderMain = "D";
                } else if (WatchlistEditFragment.market == 1) {
                    WatchlistStore.sortKeyAShare = "myOrder";
                    WatchlistStore.sortOrderAShare = "D";
                } else {
                    WatchlistStore.sortKeyShenzhen = "myOrder";
                    WatchlistStore.sortOrderShenzhen = "D";
                }

            }
        }
        // The title bars were switched directly at the top rather than through showLayoutMode(1),
        // and childFM is left pointing at the menu.
        AppJumpUtil.replaceChildFragment(this, ViewIds.main_content, editFragment);
    }

    /**
     * Each call builds a new news list in the main frame; childFM points at it so back navigation
     * returns to the menu.
     */
    public void showNewsList(boolean fromNewsContent) {
        showLayoutMode(2);
        refresh.setVisibility(View.VISIBLE);

        newsFragment = new PortfolioNewsFragment();
        childFM = newsFragment;
        AppJumpUtil.replaceChildFragment(this, ViewIds.main_content, newsFragment);
    }

    /**
     * The news list was never removed from the main frame, so removing the article and switching
     * to layout 2 brings the list back into view.
     */
    public void showNewsListFromContent() {
        showLayoutMode(2);
        AppJumpUtil.removeChildFragment(this, newsContentFragment);
        childFM = newsFragment;
    }

    /**
     * Mode 2 applies the stored US view mode as the chart mode. Modes 1 and 8 use the stored
     * watchlist mode, as a list mode when either login flag is set or as a chart mode otherwise.
     * All other modes use it as a list mode.
     */
    public void selectChildFragment() {
        int mode = -1;
        if (watchlistMenu.currentTab == 0) {
            mode = watchlistMenu.recentSearchSelection;
        } else {
            mode = watchlistMenu.watchlistSelection;
        }
        if (mode == 2) {
            BaseWatchlistFragment.setChartMode(WatchlistStore.usViewMode);
        } else if (mode == 1 || mode == 8) {
            if (LoginState.isGroupTwo() || LoginState.isTradeTwo()) {
                BaseWatchlistFragment2.setMode(WatchlistStore.watchlistMode);
            } else {
                BaseWatchlistFragment.setChartMode(WatchlistStore.watchlistMode);
            }

        } else {
            BaseWatchlistFragment2.setMode(WatchlistStore.watchlistMode);
        }
    }

    @Override
    public void _refresh(List list) {
        // An empty list is ignored; a non-empty one is forwarded to the article, the menu and the
        // index bar, skipping any that are null.
        if (list.size() != 0) {

            if (newsContentFragment != null) {
                newsContentFragment._refresh(list);
            }

            if (watchlistMenu != null) {
                watchlistMenu._refresh(list);
            }

            if (indexbar != null) {
                indexbar._refresh(list);
            }
        }
    }

    // =====================================================================
    // Layout mode + visibility
    // =====================================================================

    public void showNewsContent() {
        // The article goes in its own frame, and layout 3 hides the main frame so the news list
        // underneath keeps its state.
        AppJumpUtil.replaceChildFragment(this, ViewIds.news_content, newsContentFragment);
        childFM = newsContentFragment;
        showLayoutMode(3);
    }

    @Override
    public void changeMenu(int id) {
        // Maps the id to the child index: below 3 it is kept, 3 to 7 become 0, and 8 or more
        // become 1. Example: id 5 gives 0, id 9 gives 1.
        super.changeMenu(id);

        if (id < 3) {
            currentChildIndex = id;
        } else if (id < 8) {
            currentChildIndex = 0;
        } else {
            currentChildIndex = 1;
        }

        // Open popups and the menu's dropdown are closed before the selection changes under them.
        if (keyboard != null && keyboard.isShowing())
            keyboard.dismiss();
        if (fontSizePopup != null && fontSizePopup.isShowing())
            fontSizePopup.dismiss();
        if (newsFontSizePopup != null && newsFontSizePopup.isShowing())
            newsFontSizePopup.dismiss();
        
        // Dismiss dropdown if visible
        if (watchlistMenu != null) {
            watchlistMenu.dismissTypeDialog();
        }

        // Either way the id becomes the recent-search selection on tab 0, with no watchlist
        // selection (-1) and portfolio mode 0.
        if (LoginState.isSecuredBasic()) {
            watchlistMenu.recentSearchSelection = id;
            watchlistMenu.watchlistSelection = -1;
            watchlistMenu.currentTab = 0;
            WatchlistStore.portfolioMode = 0;
        } else {
            watchlistMenu.recentSearchSelection = id;
            watchlistMenu.watchlistSelection = -1;
            watchlistMenu.currentTab = 0;
            WatchlistStore.portfolioMode = 0;
        }

        // Static chart/list modes are set from the current tab after the menu fields above are
        // set, so they reflect the new selection.
        selectChildFragment();

        // A hidden normal title means edit or news is showing, so a fresh menu is built and
        // swapped back into the main frame. Otherwise the existing menu rebuilds its pages for id,
        // and only this branch also writes tabType and subMode.
        if (normalTitle.getVisibility() == View.GONE) {
            showLayoutMode(0);
            watchlistMenu = new WatchlistMenuFragment2();
            childFM = watchlistMenu;
            watchlistMenu.recentSearchSelection = id;
            watchlistMenu.watchlistSelection = -1;
            watchlistMenu.currentTab = 0;
            WatchlistStore.portfolioMode = 0;
            AppJumpUtil.replaceChildFragment(WatchlistRevampFM.this, ViewIds.main_content, watchlistMenu);
        } else {
            watchlistMenu.recentSearchSelection = id;
            watchlistMenu.watchlistSelection = -1;
            watchlistMenu.currentTab = 0;
            WatchlistStore.portfolioMode = 0;
            WatchlistStore.tabType = 0;
            WatchlistStore.subMode = id;
            watchlistMenu.initPages(id);
        }
        // A pending news-sync flag triggers one refreshBaseAndScrollTop and is then cleared.
        if (AppJumpUtil.hasNewsSync) {
            refreshBaseAndScrollTop();
            AppJumpUtil.hasNewsSync = false;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppJumpUtil.hasForexSync &&
                        watchlistMenu != null &&
                        watchlistMenu.isWatchlistAllSelected()) {
                    AppJumpUtil.hasForexSync = false;
                    showEditMode();
                }
            }
        });
    }

    @Override
    public void dismissAllLoading() {
        // Only the menu's current child has its loading indicator hidden.
        if (watchlistMenu != null && watchlistMenu.child != null) {
            watchlistMenu.child.setLoadingVisibility(false);
        }
    }

    /**
     * 0 is the normal title, 1 edit, 2 news list and 3 article. Only mode 3 hides the main frame
     * and slides the article frame in; any other value changes nothing.
     */
    public void showLayoutMode(int mode) {
        switch (mode) {
            case 0:
                normalTitle.setVisibility(View.VISIBLE);
                editTitle.setVisibility(View.GONE);
                newsTitle.setVisibility(View.GONE);
                newsContentTitle.setVisibility(View.GONE);
                mainContent.setVisibility(View.VISIBLE);
                newsContentLayout.setVisibility(View.GONE);
                break;
            case 1:
                editTitle.setVisibility(View.VISIBLE);
                normalTitle.setVisibility(View.GONE);
                newsTitle.setVisibility(View.GONE);
                newsContentTitle.setVisibility(View.GONE);
                mainContent.setVisibility(View.VISIBLE);
                newsContentLayout.setVisibility(View.GONE);
                break;
            case 2:
                newsTitle.setVisibility(View.VISIBLE);
                normalTitle.setVisibility(View.GONE);
                editTitle.setVisibility(View.GONE);
                newsContentTitle.setVisibility(View.GONE);
                mainContent.setVisibility(View.VISIBLE);
                newsContentLayout.setVisibility(View.GONE);
                break;
            case 3:
                newsContentTitle.setVisibility(View.VISIBLE);
                normalTitle.setVisibility(View.GONE);
                editTitle.setVisibility(View.GONE);
                newsTitle.setVisibility(View.GONE);
                newsContentLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in));
                newsContentLayout.setVisibility(View.VISIBLE);
                mainContent.setVisibility(View.GONE);
                break;
        }
    }

    // =====================================================================
    // Click listener
    // =====================================================================

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches on the tapped view's id; the first matching branch wins.
            int id = view.getId();
            if (id == ViewIds.refresh) {
                refresh();
            } else if (id == ViewIds.edit) {
                showEditMode();
            } else if (id == ViewIds.news_icon) {
                showNewsList(false);
            } else if (id == ViewIds.news_refresh) {
                // The list is marked user-visible before it is asked to load again.
                newsFragment.userVisible = true;
                newsFragment.performRequest();
            } else if (id == ViewIds.more) {
                AppJumpUtil.logEvent("Click", (watchlistMenu.currentTab == 0) ? "Portfolio_RecentSearch_ClickMore" : "Portfolio_Watchlist_ClickMore");
                if (morePopup == null)
                    morePopup = new MorePopup(AppJumpUtil.currentActivity, WatchlistRevampFM.this);
                // The second argument is true on the watchlist tab and false on recent searches.
                morePopup.show(moreIcon, (watchlistMenu.currentTab == 0) ? false : true, isWatchlistModeOn(), false);
            } else if (id == ViewIds.search || id == ViewIds.news_search) {
                showPopupBar(true);
            } else if (id == ViewIds.back_title) {
                // Leaves edit mode by putting the menu back and restoring the normal title;
                // childFM needs no change because showEditMode never altered it.
                AppJumpUtil.replaceChildFragment(WatchlistRevampFM.this, ViewIds.main_content, watchlistMenu);
                normalTitle.setVisibility(View.VISIBLE);
                editTitle.setVisibility(View.GONE);
            } else if (id == ViewIds.news_content_back_title) {
                showNewsListFromContent();
            } else if (id == ViewIds.news_back_title) {
                newsIcon.setVisibility(View.VISIBLE);
                AppJumpUtil.replaceChildFragment(WatchlistRevampFM.this, ViewIds.main_content, watchlistMenu);
                childFM = watchlistMenu;
                showLayoutMode(0);
            } else if (id == ViewIds.edit) {
                showEditMode();
            }
        }
    };

    // =====================================================================
    // MorePopup.Callback
    // =====================================================================

    @Override
    public void onSortSelected() {
        // Opens the sort popup of either sortable child type; for any other child the tap only
        // closes the more popup.
        morePopup.dismiss();
        RefreshContentFragment child = watchlistMenu.child;
        if (child instanceof SortHeaderFragmentExt) {
            SortHeaderFragmentExt sortV2 = (SortHeaderFragmentExt) child;
            sortV2.sortPopup.show();
        } else if (child instanceof SortHeaderFragment) {
            SortHeaderFragment sort = (SortHeaderFragment) child;
            sort.sortPopup.show();
        }
    }

    @Override
    public void onEditSelected() {
        morePopup.dismiss();
        showEditMode();
    }

    /**
     * Always false for this screen.
     */
    @Override
    public boolean isOrderEnabled() {
        return false;
    }

    @Override
    public void onOrderChanged(boolean modeOn) {
        // Only closes the popup; modeOn is not used.
        morePopup.dismiss();
    }

    @Override
    public void onFontSizeSelected() {
        morePopup.dismiss();
        showFontSizePopup();
    }
    
    @Override
    public boolean onBackPressed() {
        // Check if child fragment is NewsContentFragment FIRST
        if (childFM != null && childFM instanceof NewsContentFragment) {
            // Returns to the news list and consumes the back press.
            showNewsListFromContent();
            return true;
        }
        // Check if child fragment is PortfolioNewsFragment (root news list)
        if (childFM != null && childFM instanceof PortfolioNewsFragment) {
            // From the news list, the menu is reattached with the normal title and the back press
            // is consumed.
            newsIcon.setVisibility(View.VISIBLE);
            AppJumpUtil.replaceChildFragment(WatchlistRevampFM.this, ViewIds.main_content, watchlistMenu);
            childFM = watchlistMenu;
            showLayoutMode(0);
            return true;
        }
        // Otherwise use default back handling
        return super.onBackPressed();
    }

    // =====================================================================
    // Lifecycle
    // =====================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The store flags, the static instance and the favourite order are set before inflation;
        // view must be assigned before initViews, which looks up every widget through it.
        WatchlistStore.isLoaded = true;
        instance = this;
        WatchlistStore.loadFavouriteOrder();
        view = inflater.inflate(LayoutRes.com_talrotia_watchlist_main, container, false);
        fontSizePopup = null;
        initViews();
        return view;
    }

    @Override
    public void onDestroy() {
        // Resets the menu to tab 0 and keeps its recent-search selection in currentChildIndex,
        // which initViews reads when the view is built again.
        super.onDestroy();
        if (watchlistMenu != null) {
            watchlistMenu.dismissTypeDialog();
            watchlistMenu.currentTab = 0;
            WatchlistStore.portfolioMode = 0;
            currentChildIndex = watchlistMenu.recentSearchSelection;
        }
        if (fontSizePopup != null && fontSizePopup.isShowing())
            fontSizePopup.dismiss();
        if (newsFontSizePopup != null && newsFontSizePopup.isShowing())
            newsFontSizePopup.dismiss();
        fontSizePopup = null;
        newsFontSizePopup = null;
        morePopup = null;
        tabState = 0;
        if (instance == this)
            instance = null;
    }

    @Override
    public void onDestroyView() {
        // Detaches click listeners from several views and removes the menu and index-bar child
        // fragments from this fragment.
        super.onDestroyView();
        refresh.setOnClickListener(null);
        search.setOnClickListener(null);
        headerIcon.setOnClickListener(null);
        zoomIn.setOnClickListener(null);
        zoomOut.setOnClickListener(null);
        AppJumpUtil.removeChildFragment(WatchlistRevampFM.this, watchlistMenu);
        AppJumpUtil.removeChildFragment(WatchlistRevampFM.this, indexbar);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // On becoming visible, every non-portfolio list fragment in the menu reloads its data. The
        // current child's visibility hint follows hidden in both directions, and nothing happens
        // when the menu has no current child.
        super.onHiddenChanged(hidden);
        if (watchlistMenu != null && watchlistMenu.child != null) {
            if (!hidden) {
                for (Object child : watchlistMenu.fragments) {
                    if (child instanceof PortfolioFragment)
                        continue;
                    else if (child instanceof BaseWatchlistFragment2) {
                        BaseWatchlistFragment2 watchlistFragment = (BaseWatchlistFragment2) child;
                        watchlistFragment.reloadData();
                    } else if (child instanceof BaseWatchlistFragment) {
                        BaseWatchlistFragment fragment = (BaseWatchlistFragment) child;
                        fragment.reloadData();
                    }
                }
            }
            watchlistMenu.child.setUserVisibleHint(!hidden);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Voice input is marked unavailable whenever the screen stops.
        SearchKeypadDialog.voiceAvailable = false;
    }

    @Override
    public void refresh() {
        // Finishes any pending retry callback first, then re-requests the index bar and the
        // current child's data.
        if (AppJumpUtil.getRetryCallback() != null) {
            AppJumpUtil.getRetryCallback().retryFinish();
        }
        if (indexbar != null)
            indexbar.performRequest();
        if (watchlistMenu.child != null)
            watchlistMenu.child.performRequest();
    }

    @Override
    public void refreshBaseAndScrollTop() {
        // A hidden normal title means edit or news is showing, so the menu is restored on tab 0.
        // Otherwise the menu scrolls its child to the top, and when that returns true under manual
        // updates the child also reloads.
        if (normalTitle != null && watchlistMenu != null) {
            if (normalTitle.getVisibility() == View.GONE) {
                showLayoutMode(0);
                watchlistMenu.currentTab = 0;
                WatchlistStore.portfolioMode = 0;
                AppJumpUtil.replaceChildFragment(
                        WatchlistRevampFM.this,
                        ViewIds.main_content,
                        watchlistMenu);
                childFM = watchlistMenu;
            } else {
                if (watchlistMenu.refreshChildAndScrollTop())
                    if (SettingHelper.updateType == SettingHelper.HAND)
                        watchlistMenu.child.performRequest();
            }

        }
    }

    /**
     * Messages are ignored by this fragment.
     */
    @Override
    public void _refreshUI(Message msg) {
    }
}
