/*
 * Hosts a two-page ViewPager. Page 0 shows a recent-search fragment and page 1 a watchlist
 * fragment, and each is picked from its own row of flow tags. The ids in recentSearchSelection and
 * watchlistSelection decide which fragment class fills each slot of the fragments list. Tag
 * clicks, trade-status changes and the favourite-change bus event swap that slot and call
 * notifyDataSetChanged on the pager adapter, while tab reselection only cycles the view mode. Tab
 * and page callbacks keep currentTab, WatchlistStore.tabType and portfolioMode in step and repoint
 * child, which _refresh forwards data to. initViews, called from onCreateView, must run initPages
 * before any listener fires, since that builds the fragments list and adapter the listeners use.
 */
package com.talrotia.library.marketdata.watchlist;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import chart.ChartRefresher;
import app.guide.GuideManager;
import app.syrimex.SyriMexHelper;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.MyHScrollView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WatchlistMenuFragment2 extends RefreshContentFragment {
    /**
     * Both tag adapters are created on the first reload and reused through setItems after that.
     */
    private FlowTagAdapter recentSearchTagAdapter;
    private FlowTagAdapter watchlistTagAdapter;
    /**
     * Holds the trade status last acted on; _refreshUI rebuilds pages only when
     * SyriMexHelper.tradeStatus differs from it.
     */
    private String lastChangeKey = "";
    private MyHScrollView headerScroll;
    private LinearLayout recentSearchLayout;
    private LinearLayout watchlistLayout;
    private WatchlistFlowLayout recentSearchTags, watchlistTags;
    private ImageView addTabButton;
    private WatchlistTypeDialog typeDialog;
    private ViewPager viewPager;
    /**
     * Raw lists of SortPair whose getFirst() is a numeric string; it is parsed into the selection
     * ids below, so a selection is an id, not a list index.
     */
    private ArrayList recentSearchTypes;
    private ArrayList watchlistTypes;
    /**
     * Recent-search id: 0 and 1 pick fixed fragments and any other id picks
     * RecentSearchOtherFragment. It stays -1 until initViews assigns it.
     */
    public int recentSearchSelection = -1;
    /**
     * Watchlist id: 0, 1 and 2 pick fixed fragments, and larger ids map to
     * PortfolioFragment.newInstance(id - 2), so id 5 gives newInstance(3).
     */
    public int watchlistSelection = -1;
    /**
     * Pager pages by index: 0 is the recent-search page and 1 is the watchlist page. Replacements
     * remove and re-add at the same index so the pager order holds.
     */
    public List fragments;
    private MyFragmentPageAdapter pagerAdapter;
    public TabPagerStrip tabStrip;
    /**
     * Visible tab, 0 or 1, mirrored into WatchlistStore.tabType and portfolioMode whenever it
     * changes.
     */
    public int currentTab = 0;
    /**
     * Reset to {true, true} by initPages and handed to the tab strip with the titles.
     */
    protected boolean[] tabEnabled;

    /**
     * Keeps tab state in step with swipes. It does the same work as the tab strip's onTabSelected,
     * and it also shows the guide for the selected page.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                // Idle clears AppJumpUtil.debugMode and refreshes charts, while dragging or
                // settling sets debugMode, so the flag is true only while the pager moves.
                case ViewPager.SCROLL_STATE_IDLE:// viewPager idle
                    com.talrotia.library.android.util.AppJumpUtil.debugMode = false;
                    ChartRefresher.refresh();
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING: // viewPager dragging
                    com.talrotia.library.android.util.AppJumpUtil.debugMode = true;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING: // viewPager settling
                    com.talrotia.library.android.util.AppJumpUtil.debugMode = true;
                    break;
                default:
                    break;
            }
        }

        public void onPageSelected(int position) {
            // State is updated only when the page really changed, but the guide check below runs
            // on every selection.
            if (currentTab != position) {
                // When either automatic mode is on, a fresh trade status is requested so
                // _refreshUI can swap pages if the status has moved.
                if (SyriMexHelper.realtimeEnabled || SyriMexHelper.autoRefreshEnabled)
                    SyriMexHelper.requestTradeStatus(mHandler);
                currentTab = position;
                WatchlistStore.tabType = position;
                WatchlistStore.portfolioMode = position;
                tabStrip.setCurrentItem(position);
                refreshTagLayoutVisibility();
                updateTabState(false);
                // child now points at the visible page, so _refresh and refreshChildAndScrollTop
                // reach it.
                child = (RefreshContentFragment) fragments.get(currentTab);
                if (child instanceof BaseWatchlistFragment2) {
                    ((BaseWatchlistFragment2) child).setHeaderMode(isCurrentTypeSelected() ? WatchlistStore.usViewMode : WatchlistStore.watchlistMode);
                }
                // Re-centres the selected watchlist tag, since the row may have been scrolled
                // while the other tab showed.
                if (currentTab == 1) {
                    scrollTagIntoView(findWatchlistPosition());
                }
            }
            // Guide 52 is shown on the recent-search tab only while GuideManager reports it
            // unseen; the watchlist tab asks the parent for its AI guide.
            if (currentTab == 0 && GuideManager.isGuideUnseen(52)) {
                showTabGuide();
            } else if (currentTab == 1) {
                WatchlistRevampFM.instance.maybeShowAiGuide();
            }
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }

    /**
     * Posts the guide placement 200 ms later on mHandler. Nothing happens if the strip has no tab
     * children yet, and any exception is printed and swallowed.
     */
    private void showTabGuide() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tabStrip != null && tabStrip.getmTabsContainer() != null && tabStrip.getmTabsContainer().getChildCount() > 0) {
                        int[] targetPosList = new int[2];
                        // Fills the strip's screen position; the y value is kept and offset below,
                        // while the x value is overwritten.
                        tabStrip.getLocationOnScreen(targetPosList);
                        ViewGroup tabLayoutParant = (ViewGroup) tabStrip.getmTabsContainer().getChildAt(0);
                        View tabLayout = tabLayoutParant.getChildAt(0);
                        // The x position is the first tab's centre plus half the container width,
                        // minus a margin scaled by density. The margin is 70 units when
                        // checkLan(ENG) holds and 50 units otherwise.
                        if (com.talrotia.library.external.utils.SettingHelper.checkLan(com.talrotia.library.external.utils.SettingHelper.ENG))
                            targetPosList[0] = (tabLayout.getWidth() / 2 + tabLayoutParant.getWidth() / 2 - (int) (70 * com.talrotia.library.android.util.AppJumpUtil.getScaleFactor() * com.talrotia.library.android.util.AppJumpUtil.density)) ;
                        else
                            targetPosList[0] = (tabLayout.getWidth() / 2 + tabLayoutParant.getWidth() / 2 - (int) (50 * com.talrotia.library.android.util.AppJumpUtil.getScaleFactor() * com.talrotia.library.android.util.AppJumpUtil.density));

                        // Moves the anchor down by 10 plus a third of the strip height; for
                        // example, a 90 px strip adds 40.
                        targetPosList[1] += (10 + tabStrip.getHeight() / 3);
                        GuideManager.showGuideForIds(52, targetPosList);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 200);
    }

    /**
     * Passes the orientation to whichever of the two base fragment types f is; any other fragment
     * type is left alone.
     */
    private void notifyChildFragment(Fragment f, int orientation) {
        if (f instanceof BaseWatchlistFragment2) {
            ((BaseWatchlistFragment2) f).setHeaderMode(orientation);
        } else if (f instanceof BaseWatchlistFragment) {
            ((BaseWatchlistFragment) f).applySectionMode(orientation);
        }
    }

    /**
     * Update tag visibility for the current tab.
     */
    private void refreshTagLayoutVisibility() {
        recentSearchLayout.setVisibility(currentTab == 0 ? View.VISIBLE : View.GONE);
        watchlistLayout.setVisibility(currentTab == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Update the visible content based on the selected tab.
     */
    private void updateTabState(boolean forceChange) {
        // forceChange (used on tab reselect) pushes the current view mode to the parent through
        // updateChildForIndex; otherwise the parent only reselects its child fragment.
        if (forceChange) {
            WatchlistRevampFM.instance.updateChildForIndex(isCurrentTypeSelected() ? WatchlistStore.usViewMode : WatchlistStore.watchlistMode);
        } else {
            WatchlistRevampFM.instance.selectChildFragment();
        }
        // When the current selection id is 2, the icon comes from the compact array indexed by
        // usViewMode, otherwise from watchlistViewIcons indexed by watchlistMode.
        tabStrip.setTabIcon(currentTab, isCurrentTypeSelected() ? WatchlistStore.watchlistViewIconsCompact[WatchlistStore.usViewMode] : WatchlistStore.watchlistViewIcons[WatchlistStore.watchlistMode]);// update view icon
        WatchlistRevampFM.instance.setTabState(currentTab);
    }

    /**
     * Returns the list index of the tag whose id equals recentSearchSelection. For ids "0","1","2"
     * and selection 1 it returns 1. When nothing matches, the selection is reset to the first
     * item's id and 0 is returned, so index and id agree again. An empty list returns 0 and leaves
     * the selection as it was.
     */
    private int findRecentSearchPosition() {
        boolean hasAnySelected = false;
        int selectedPos = 0;
        for (int x = 0; x < recentSearchTypes.size(); x++) {
            if (("" + recentSearchSelection).equals(((SortPair) recentSearchTypes.get(x)).getFirst())) {
                selectedPos = x;
                hasAnySelected = true;
                break;
            }
        }
        if (!hasAnySelected && recentSearchTypes.size() > 0) {
            recentSearchSelection = Integer.parseInt(((SortPair) recentSearchTypes.get(0)).getFirst());
        }
        return selectedPos;
    }

    /**
     * Works like findRecentSearchPosition for the watchlist tags, with a null list returning 0.
     */
    private int findWatchlistPosition() {
        if (watchlistTypes == null) return 0;
        boolean hasAnySelected = false;
        int selectedPos = 0;
        for (int x = 0; x < watchlistTypes.size(); x++) {
            if (("" + watchlistSelection).equals(((SortPair) watchlistTypes.get(x)).getFirst())) {
                selectedPos = x;
                hasAnySelected = true;
                break;
            }
        }
        if (!hasAnySelected && watchlistTypes.size() > 0) {
            watchlistSelection = Integer.parseInt(((SortPair) watchlistTypes.get(0)).getFirst());
        }
        return selectedPos;
    }

    /**
     * Binds the views and tag listeners, seeds both selections from stored state and trade status,
     * then builds the pages through initPages.
     */
    private void initViews(View v) {
        headerScroll = v.findViewById(ViewIds.scroll_header);
        tabStrip = v.findViewById(ViewIds.id_tab);
        viewPager = v.findViewById(ViewIds.viewpage);
        recentSearchLayout = v.findViewById(ViewIds.recentsearch_ll);
        watchlistLayout = v.findViewById(ViewIds.watchlist_ll);
        recentSearchTags = v.findViewById(ViewIds.recentsearch_taglayout);
        watchlistTags = v.findViewById(ViewIds.taglayout);
        addTabButton = v.findViewById(ViewIds.add_tab);
        com.talrotia.library.android.util.AppJumpUtil.setViewSize(addTabButton, 25, 25);
        addTabButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                com.talrotia.library.android.util.AppJumpUtil.logEvent("Click", "Portfolio_Watchlist_ClickEditWatchlist");
                typeDialog = new WatchlistTypeDialog();
                typeDialog.show();
            }
        });

        // Recent-search tag clicks replace page 0 with the fragment for the clicked id.
        recentSearchTags.setTagClickListener(new WatchlistFlowLayout.TagClickListener() {
            @Override
            public void onTagClick(int clickedPos, int selectedPos) {
                // A clickedPos of -1 is ignored, and so is a click on the tag that is already
                // selected.
                if (clickedPos == -1) {
                    return;
                }
                if (recentSearchSelection == Integer.parseInt(((SortPair) recentSearchTypes.get(clickedPos)).getFirst())) {
                    return;
                }

                recentSearchSelection = Integer.parseInt(((SortPair) recentSearchTypes.get(clickedPos)).getFirst());
                // Stores the id in the parent and in WatchlistStore.subMode. realtimeEnabled is
                // cleared so later trade-status changes restore subMode rather than forcing id 2
                // or 0.
                WatchlistRevampFM.instance.currentChildIndex = recentSearchSelection;
                WatchlistStore.subMode = recentSearchSelection;
                SyriMexHelper.realtimeEnabled = false;
                // The old page is removed first and the new one is inserted at index 0, so the
                // watchlist page stays at index 1.
                fragments.remove(0);

                updateTabState(false);

                if (recentSearchSelection == 0) {
                    fragments.add(0, new WatchlistHkFragment());
                } else if (recentSearchSelection == 1) {
                    if (LoginState.isGroupTwo() || LoginState.isTradeTwo()) {
                        fragments.add(0, new WatchlistFragment());
                    } else {
                        fragments.add(0, new AShareWatchlistFragment());
                    }
                } else {
                    fragments.add(0, new RecentSearchOtherFragment());
                }

                child = (RefreshContentFragment) fragments.get(0);

                // The adapter is told only after child points at the new page, so the pager
                // rebuilds with the list already complete.
                pagerAdapter.notifyDataSetChanged();

                WatchlistRevampFM.instance.selectChildFragment();
            }
        });

        // Watchlist tag clicks replace page 1 in the same way, recording the id in
        // WatchlistStore.marketType and clearing autoRefreshEnabled.
        watchlistTags.setTagClickListener(new WatchlistFlowLayout.TagClickListener() {
            @Override
            public void onTagClick(int clickedPos, int selectedPos) {
                if (clickedPos == -1) {
                    return;
                }
                if (watchlistSelection == Integer.parseInt(((SortPair) watchlistTypes.get(clickedPos)).getFirst())) {
                    return;
                }

                watchlistSelection = Integer.parseInt(((SortPair) watchlistTypes.get(clickedPos)).getFirst());
                WatchlistStore.marketType = watchlistSelection;
                SyriMexHelper.autoRefreshEnabled = false;
                // add() appends, so the new page lands back at index 1 when the list held exactly
                // two pages.
                fragments.remove(1);

                updateTabState(false);

                if (watchlistSelection == 0) {
                    fragments.add(new HkPortfolioWatchlistFragment());
                } else if (watchlistSelection == 1 && (LoginState.isGroupTwo() || LoginState.isTradeTwo())) {
                    fragments.add(new WatchlistFragment3());
                } else if (watchlistSelection == 1) {
                    fragments.add(new WatchlistFragment2());
                } else if (watchlistSelection == 2) {
                    fragments.add(new UsPortfolioWatchlistFragment());
                } else {
                    // Ids above 2 map to portfolio fragments with id - 2; for example, id 4 gives
                    // PortfolioFragment.newInstance(2).
                    fragments.add(PortfolioFragment.newInstance(watchlistSelection - 2));
                }
                child = (RefreshContentFragment) fragments.get(1);

                pagerAdapter.notifyDataSetChanged();

                scrollTagIntoView(clickedPos);

                WatchlistRevampFM.instance.selectChildFragment();
            }
        });

        // Seeds the key with the current status so _refreshUI rebuilds only on a later change.
        lastChangeKey = SyriMexHelper.tradeStatus;
        // With hasNewsSync set, the parent's currentChildIndex wins. Otherwise an open market with
        // realtime on forces id 2, and the stored subMode is used in every other case.
        if (com.talrotia.library.android.util.AppJumpUtil.hasNewsSync) {
            recentSearchSelection = WatchlistRevampFM.instance.currentChildIndex;
            WatchlistStore.subMode = recentSearchSelection;
        } else {
            if (SyriMexHelper.isMarketOpen() && SyriMexHelper.realtimeEnabled) {
                recentSearchSelection = 2;
            } else {
                recentSearchSelection = WatchlistStore.subMode;
            }
        }
        // An open market with autoRefresh on forces watchlist id 2; otherwise the stored
        // marketType is used.
        if (SyriMexHelper.isMarketOpen() && SyriMexHelper.autoRefreshEnabled) {
            watchlistSelection = 2;
        } else {
            watchlistSelection = WatchlistStore.marketType;
        }

        // initPages can still override these values, for example by forcing id 0 for secured-basic
        // logins.
        initPages(recentSearchSelection);

        scrollTagIntoView(findWatchlistPosition());
    }

    private void reloadLists() {
        reloadRecentSearchTags();
        reloadWatchlistTags();
        refreshTagLayoutVisibility();
    }

    /**
     * The list is replaced by the result of WatchlistStore.getTypeItemsDefault(), and the adapter
     * is then given that same list.
     */
    private void reloadRecentSearchTags() {
        if (recentSearchTypes == null) {
            recentSearchTypes = new ArrayList();
        } else {
            recentSearchTypes.clear();
        }
        recentSearchTypes = WatchlistStore.getTypeItemsDefault();

        // Finding the position also resets an unknown selection to the first tag's id before the
        // adapter is bound.
        recentSearchTags.setSelecPos(findRecentSearchPosition());

        if (recentSearchTagAdapter == null) {
            recentSearchTagAdapter = new FlowTagAdapter(com.talrotia.library.android.util.AppJumpUtil.currentActivity, recentSearchTypes);
        } else {
            recentSearchTagAdapter.setItems(recentSearchTypes);
        }
        recentSearchTags.setAdapter(recentSearchTagAdapter);
    }

    private void reloadWatchlistTags() {
        if (watchlistTypes == null) {
            watchlistTypes = new ArrayList();
        } else {
            watchlistTypes.clear();
        }
        // Unlike the recent-search list, the store's items are copied into the existing list
        // object.
        watchlistTypes.addAll(WatchlistStore.getTypeItems());

        watchlistTags.setSelecPos(findWatchlistPosition());

        if (watchlistTagAdapter == null) {
            watchlistTagAdapter = new FlowTagAdapter(com.talrotia.library.android.util.AppJumpUtil.currentActivity, watchlistTypes);
        } else {
            watchlistTagAdapter.setItems(watchlistTypes);
        }
        watchlistTags.setAdapter(watchlistTagAdapter);
    }

    /**
     * True when the visible tab's selection id is 2; that case switches to usViewMode and the
     * compact icons.
     */
    private boolean isCurrentTypeSelected() {
        return (currentTab == 0 ? recentSearchSelection : watchlistSelection) == 2;
    }

    /**
     * Scroll the watchlist tag row so that the given tag is centred in the visible area.
     */
    private void scrollTagIntoView(final int clickedPos) {
        if (watchlistTags != null) {
            watchlistTags.post(new Runnable() {
                @Override
                public void run() {
                    if (watchlistTags.tagViews == null || clickedPos >= watchlistTags.tagViews.size())
                        return;
                    View targetTag = (View) watchlistTags.tagViews.get(clickedPos);
                    if (targetTag != null && headerScroll != null) {

                        int h = targetTag.getWidth();
                        int totalWidth = headerScroll.getWidth();

                        int offset = totalWidth / 2 - h / 2;
                        int scrollX = targetTag.getLeft() - offset;

                        headerScroll.smoothScrollTo(scrollX, 0);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds only the visible tab's page from its current selection, after reloading that tab's
     * tags; the other page keeps its fragment.
     */
    private void rebuildPages() {
        if (currentTab == 0) {
            if (fragments == null)
                return;
            reloadRecentSearchTags();
            fragments.remove(0);

            updateTabState(false);

            if (recentSearchSelection == 0) {
                fragments.add(0, new WatchlistHkFragment());
            } else if (recentSearchSelection == 1) {
                if (LoginState.isGroupTwo() || LoginState.isTradeTwo()) {
                    fragments.add(0, new WatchlistFragment());
                } else {
                    fragments.add(0, new AShareWatchlistFragment());
                }
            } else {
                fragments.add(0, new RecentSearchOtherFragment());
            }
            // currentTab is 0 in this branch, so this is the page just inserted.
            child = (RefreshContentFragment) fragments.get(currentTab);
            pagerAdapter.notifyDataSetChanged();
        } else {
            if (fragments == null)
                return;
            reloadWatchlistTags();
            fragments.remove(1);

            updateTabState(false);

            if (watchlistSelection == 0) {
                fragments.add(new HkPortfolioWatchlistFragment());
            } else if (watchlistSelection == 1) {
                if (LoginState.isGroupTwo() || LoginState.isTradeTwo()) {
                    fragments.add(new WatchlistFragment3());
                } else {
                    fragments.add(new WatchlistFragment2());
                }
            } else if (watchlistSelection == 2) {
                fragments.add(new UsPortfolioWatchlistFragment());
            } else {
                fragments.add(PortfolioFragment.newInstance(watchlistSelection - 2));
            }
            child = (RefreshContentFragment) fragments.get(currentTab);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Forwards the orientation to every page and asks the visible page to reload. In portrait,
     * with SettingHelper.updateType equal to 1, it also hides the child's loading indicator.
     */
    public void onStatusChanged(int orientation) {
        for (Object f : fragments)
            notifyChildFragment((Fragment) f, orientation);
        if (child != null)
            child.performRequest();
        if (orientation != Configuration.ORIENTATION_LANDSCAPE && com.talrotia.library.external.utils.SettingHelper.updateType == 1) {
            child.setLoadingVisibility(false);
        }
    }

    public void dismissTypeDialog() {
        if (typeDialog != null && typeDialog.isShowing()) {
            typeDialog.dismiss();
        }
    }

    /**
     * First settles the tab and selections from login state and one-shot flags. It then reloads
     * the tags, which normalise the ids, builds both pages, the adapter and the tab listeners, and
     * finally selects the page and shows any guide.
     */
    public void initPages(int mode) {
        // Secured-basic logins always start on the recent-search tab with id 0, ignoring mode; the
        // hasNewsSync flag is consumed either way.
        if (LoginState.isSecuredBasic()) {
            recentSearchSelection = 0;
            currentTab = 0;
            WatchlistStore.portfolioMode = 0;
            if (com.talrotia.library.android.util.AppJumpUtil.hasNewsSync) {
                com.talrotia.library.android.util.AppJumpUtil.hasNewsSync = false;
            }
        } else {
            recentSearchSelection = mode;
            if (com.talrotia.library.android.util.AppJumpUtil.hasNewsSync) {
                currentTab = 0;
                WatchlistStore.portfolioMode = 0;
                com.talrotia.library.android.util.AppJumpUtil.hasNewsSync = false;
            }
        }

        // An import in progress forces the watchlist tab with id 0, and the flag is cleared so
        // this happens only once.
        if (WatchlistStore.isImporting) {
            currentTab = 1;
            WatchlistStore.portfolioMode = 1;
            watchlistSelection = 0;
            WatchlistStore.isImporting = false;
        }

        // Tags are reloaded before the pages are built, so an id missing from the tag list has
        // already been replaced by the first tag's id.
        reloadLists();
        //reset tabEnabled
        tabEnabled = new boolean[]{true, true};

        String[] titles;
        titles = new String[]{AppJumpUtil.appResources.getString(StringRes2.com_talrotia_title_recentsearch), AppJumpUtil.appResources.getString(StringRes2.com_talrotia_title_watchlsit)};

        fragments = new ArrayList();

        if (recentSearchSelection == 0) {
            fragments.add(new WatchlistHkFragment());
        } else if (recentSearchSelection == 1) {
            if (LoginState.isGroupTwo() || LoginState.isTradeTwo()) {
                fragments.add(new WatchlistFragment());
            } else {
                fragments.add(new AShareWatchlistFragment());
            }
        } else if (recentSearchSelection == 2) {
            fragments.add(new RecentSearchOtherFragment());
        }

        if (watchlistSelection == 0) {
            fragments.add(new HkPortfolioWatchlistFragment());
        } else if (watchlistSelection == 1) {
            if (LoginState.isGroupTwo() || LoginState.isTradeTwo()) {
                fragments.add(new WatchlistFragment3());
            } else {
                fragments.add(new WatchlistFragment2());
            }
        } else if (watchlistSelection == 2) {
            fragments.add(new UsPortfolioWatchlistFragment());
        } else {
            fragments.add(PortfolioFragment.newInstance(watchlistSelection - 2));
        }
        // Keeps currentTab a valid index into fragments before child is read from it.
        if (currentTab >= fragments.size()) {
            currentTab = 0;
            WatchlistStore.portfolioMode = 0;
        }

        child = (RefreshContentFragment) fragments.get(currentTab);

        pagerAdapter = new MyFragmentPageAdapter(WatchlistMenuFragment2.this, getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        tabStrip.setTitles(viewPager, titles, tabEnabled);
        WatchlistRevampFM.instance.setTabState(currentTab);
        // Mirrors PageChangeListener.onPageSelected for taps on the strip.
        tabStrip.setTabSelectedListener(new TabPagerStrip.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                if (position != currentTab) {
                    if (SyriMexHelper.realtimeEnabled || SyriMexHelper.autoRefreshEnabled)
                        SyriMexHelper.requestTradeStatus(mHandler);
                    currentTab = position;
                    WatchlistStore.tabType = currentTab;
                    WatchlistStore.portfolioMode = currentTab;

                    refreshTagLayoutVisibility();

                    updateTabState(false);

                    child = (RefreshContentFragment) fragments.get(currentTab);
                    if (child instanceof BaseWatchlistFragment2)
                        ((BaseWatchlistFragment2) child).setHeaderMode(isCurrentTypeSelected() ? WatchlistStore.usViewMode : WatchlistStore.watchlistMode);
                    if (currentTab == 1) {
                        scrollTagIntoView(findWatchlistPosition());
                    }
                }
            }

            @Override
            public void onTabReselected(int position) {
                if (isCurrentTypeSelected()) {
                    ++WatchlistStore.usViewMode;
                    if (WatchlistStore.usViewMode > 1)
                        WatchlistStore.usViewMode = 0;
                } else {
                    ++WatchlistStore.watchlistMode;
                    if (WatchlistStore.watchlistMode > 2)
                        WatchlistStore.watchlistMode = 0;
                }

                updateTabState(true);

                child = (RefreshContentFragment) fragments.get(currentTab);
                child.setUserVisibleHint(true);
            }
        });

        if (tabStrip != null) {
            tabStrip.setCurrentItem(currentTab);
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(currentTab);
        }

        // Sets the tab icon and the parent's child and tab state for the tab just chosen.
        updateTabState(false);

        if (currentTab == 0 && GuideManager.isGuideUnseen(52)) {
            showTabGuide();
        } else if (currentTab == 1) {
            WatchlistRevampFM.instance.maybeShowAiGuide();
        }
    }

    /**
     * True only on the watchlist tab with id 0 selected.
     */
    public boolean isWatchlistAllSelected() {
        return currentTab == 1 && watchlistSelection == 0;
    }
    @Override
    public void _refresh(final java.util.List entries) {
        try {
            if (child != null) {
                child.mHandler.sendMessage(Message.obtain(child.mHandler, RefreshContentFragment.REFRESH_DATA, entries));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void _refreshUI(android.os.Message msg) {
        // Acts only on message 11113, and only when the trade status string has changed since the
        // last handled one.
        if (msg.what == 11113) {
            if (!lastChangeKey.equals(SyriMexHelper.tradeStatus)) {
                lastChangeKey = SyriMexHelper.tradeStatus;
                // With the market open, pages are rebuilt only if a mode is on; realtime forces
                // recent-search id 2 and autoRefresh forces watchlist id 2, while the other id
                // reverts to its stored value.
                if (SyriMexHelper.isMarketOpen()) {
                    if (SyriMexHelper.realtimeEnabled || SyriMexHelper.autoRefreshEnabled) {
                        if (SyriMexHelper.realtimeEnabled) {
                            recentSearchSelection = 2;
                        } else {
                            recentSearchSelection = WatchlistStore.subMode;
                        }
                        if (SyriMexHelper.autoRefreshEnabled) {
                            watchlistSelection = 2;
                        } else {
                            watchlistSelection = WatchlistStore.marketType;
                        }
                        rebuildPages();
                    }
                } else {
                    // With the market closed, pages are always rebuilt; realtime or autoRefresh
                    // fall back to id 0 and the others to the stored values.
                    if (SyriMexHelper.realtimeEnabled) {
                        recentSearchSelection = 0;
                    } else {
                        recentSearchSelection = WatchlistStore.subMode;
                    }
                    if (SyriMexHelper.autoRefreshEnabled) {
                        watchlistSelection = 0;
                    } else {
                        watchlistSelection = WatchlistStore.marketType;
                    }
                    rebuildPages();
                }
            }
        }
    }

    @Override
    public Map getResultMap() {
        // Clears the sort column on a sortable child and returns no parameter map.
        if (child instanceof SortHeaderFragmentExt) {
            ((SortHeaderFragmentExt) child).sortColumn = -1;
        }

        Map param = null;

        return param;
    }

    @Override
    public View onCreateView(LayoutInflater theInflater, ViewGroup container, Bundle savedInstanceState) {
        View v = theInflater.inflate(LayoutRes.com_talrotia_watchlist_menu_layout, null);

        // The tab comes from the store before initViews, so initPages opens on the tab last used.
        currentTab = WatchlistStore.tabType;

        initViews(v);
        // Bound to this fragment's lifecycle, every favourite-change event rebuilds the watchlist
        // page at index 1, whatever the Boolean value. The tags are reloaded first so the
        // selection is valid.
        LiveDataBus.getInstance().with("watchlist_favourite_change", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean changed) {
                reloadWatchlistTags();

                fragments.remove(1);
                if (watchlistSelection == 0) {
                    fragments.add(new HkPortfolioWatchlistFragment());
                } else if (watchlistSelection == 1) {
                    if (LoginState.isGroupTwo() || LoginState.isTradeTwo()) {
                        fragments.add(new WatchlistFragment3());
                    } else {
                        fragments.add(new WatchlistFragment2());
                    }
                } else if (watchlistSelection == 2) {
                    fragments.add(new UsPortfolioWatchlistFragment());
                } else {
                    fragments.add(PortfolioFragment.newInstance(watchlistSelection - 2));
                }

                updateTabState(false);

                child = (RefreshContentFragment) fragments.get(1);

                pagerAdapter.notifyDataSetChanged();

                child.setUserVisibleHint(true);
                scrollTagIntoView(findWatchlistPosition());
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        // Clears the list and notifies the adapter before dropping the references, and detaches
        // the page listener from the pager.
        super.onDestroyView();
        fragments.clear();
        pagerAdapter.notifyDataSetChanged();
        pagerAdapter = null;
        viewPager.setOnPageChangeListener(null);
        viewPager = null;
        child = null;
        fragments = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        super.refreshChildAndScrollTop();
        if (child != null)
            return child.refreshChildAndScrollTop();
        return false;
    }

    @Override
    public void sendRequest() {
        SyriMexHelper.requestTradeStatus(mHandler);
    }


}
