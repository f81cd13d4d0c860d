/*
 * Hosts a two-page ViewPager: a recent-search tag row picks which of three fragment types fills
 * page 0, and a watchlist tag row picks which of three more fills page 1. While the view exists,
 * fragments holds one entry per page. A tag click, a trade-status change or a favourite-change
 * event removes one entry and puts its replacement at the same index, points child at the page for
 * currentTab, then notifies the adapter. Selections and the open tab are copied into
 * WatchlistStore statics so they outlive the view. onCreateView must run first: it restores
 * currentTab, finds the views and builds the pages through initViews and setupTabs.
 */
package com.talrotia.library.mq.watchlist;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.guide.GuideManager;
import app.syrimex.SyriMexHelper;

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.MyHScrollView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.marketdata.watchlist.AShareWatchlistFragment;
import com.talrotia.library.marketdata.watchlist.BaseWatchlistFragment;
import com.talrotia.library.marketdata.watchlist.FlowTagAdapter;
import com.talrotia.library.marketdata.watchlist.HkPortfolioFragment;
import com.talrotia.library.marketdata.watchlist.RecentSearchOtherFragment;
import com.talrotia.library.marketdata.watchlist.SortHeaderFragment;
import com.talrotia.library.marketdata.watchlist.SortPair;
import com.talrotia.library.marketdata.watchlist.UsPortfolioWatchlistFragment;
import com.talrotia.library.marketdata.watchlist.WatchlistFlowLayout;
import com.talrotia.library.marketdata.watchlist.WatchlistFragment2;
import com.talrotia.library.marketdata.watchlist.WatchlistFragment4;
import com.talrotia.library.marketdata.watchlist.WatchlistPageFragment;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.talrotia.library.marketdata.watchlist.WatchlistTypeDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConnectFragment extends RefreshContentFragment {

    /**
     * Built in setupTabs over the same list object as fragments, so edits to that list show in the
     * pager only after notifyDataSetChanged.
     */
    private MyFragmentPageAdapter pagerAdapter;
    private ViewPager viewPager;
    public TabPagerStrip tabStrip;

    /**
     * Id of the chosen watchlist tag, parsed from SortPair.getFirst(). 0 picks
     * HkPortfolioFragment, 1 picks WatchlistFragment2 and any other value picks
     * UsPortfolioWatchlistFragment. -1 holds only until initViews assigns it.
     */
    public int watchlistSelected = -1;
    /**
     * Id of the chosen recent-search tag: 0 picks WatchlistPageFragment, 1 picks
     * AShareWatchlistFragment and any other value picks RecentSearchOtherFragment. A value of 2
     * also makes isCurrentSelectionTwo true while page 0 is open.
     */
    public int recentSearchSelected = -1;
    /**
     * 0 for the recent-search page and 1 for the watchlist page. It indexes both fragments and
     * tabStrip and is copied into WatchlistStore.portfolioMode and tabType.
     */
    public int currentTab = 0;

    /**
     * Raw list shared with pagerAdapter. Index 0 is page 0 and index 1 is page 1. It is null
     * before setupTabs and after onDestroyView.
     */
    public List fragments;

    protected boolean[] tabEnabled;

    /**
     * SortPair entries whose first element is a numeric id string. Integer.parseInt on these
     * throws NumberFormatException for any non-numeric id.
     */
    private ArrayList recentSearchTags;
    private ArrayList watchlistTags;
    private WatchlistFlowLayout recentSearchFlow;
    private WatchlistFlowLayout watchlistFlow;
    private FlowTagAdapter recentSearchAdapter;
    private FlowTagAdapter watchlistAdapter;

    private LinearLayout recentSearchLayout;
    private LinearLayout watchlistLayout;
    private View rootView;
    private ImageView addTabButton;
    /**
     * Last SyriMexHelper.tradeStatus acted on. _refreshUI compares against it so that a repeated
     * status changes nothing.
     */
    private String lastTypeKey = "";
    /**
     * Kept so dismissTypeDialog can close the dialog opened most recently.
     */
    private WatchlistTypeDialog typeDialog;

    private MyHScrollView headerScroll;


    /**
     * Linear search for the tag whose id string equals recentSearchSelected. It returns that
     * position, or 0 when nothing matches. On a miss with a non-empty list it also rewrites the
     * selection to the first tag's id, so the highlighted position and the selection agree.
     * Example: selection 5 with ids "0","1","2" returns 0 and sets the selection to 0. An empty
     * list returns 0 and leaves the selection as it was.
     */
    private int findRecentSearchIndex() {
        boolean matched = false;
        int selectedIndex = 0;
        for (int i = 0; i < recentSearchTags.size(); i++) {
            if (("" + recentSearchSelected).equals(((SortPair) recentSearchTags.get(i)).getFirst())) {
                matched = true;
                selectedIndex = i;
                break;
            }
        }
        if (!matched && recentSearchTags.size() > 0) {
            recentSearchSelected = Integer.parseInt(((SortPair) recentSearchTags.get(0)).getFirst());
        }
        return selectedIndex;
    }
    /**
     * Same search and miss handling as findRecentSearchIndex, applied to watchlistTags and
     * watchlistSelected.
     */
    private int findWatchlistIndex() {
        boolean matched = false;
        int selectedIndex = 0;
        for (int i = 0; i < watchlistTags.size(); i++) {
            if (("" + watchlistSelected).equals(((SortPair) watchlistTags.get(i)).getFirst())) {
                matched = true;
                selectedIndex = i;
                break;
            }
        }
        if (!matched && watchlistTags.size() > 0) {
            watchlistSelected = Integer.parseInt(((SortPair) watchlistTags.get(0)).getFirst());
        }
        return selectedIndex;
    }
    /**
     * Both loads can correct a selection that is not among the current tags. Callers such as
     * setupTabs rely on running this before choosing page fragments.
     */
    private void refreshTagLists() {
        loadRecentSearchTags();
        loadWatchlistTags();
        updateTabVisibility();
    }

    /**
     * The highlight position is computed, correcting recentSearchSelected if needed, before the
     * adapter is attached. The adapter is created once and then only given new items.
     */
    private void loadRecentSearchTags() {
        if (recentSearchTags == null) {
            recentSearchTags = new ArrayList<SortPair>();
        }else {
            recentSearchTags.clear();
        }
        recentSearchTags = WatchlistStore.getTypeItemsDefault();
        recentSearchFlow.setSelecPos(findRecentSearchIndex());
        if (recentSearchAdapter == null) {
            recentSearchAdapter = new FlowTagAdapter(AppJumpUtil.currentActivity, recentSearchTags);
        } else {
            recentSearchAdapter.setItems(recentSearchTags);
        }
        recentSearchFlow.setAdapter(recentSearchAdapter);
    }

    /**
     * Finds the views, wires the add button and both tag rows, picks the first selections, then
     * builds the pages through setupTabs. It needs rootView inflated and currentTab restored
     * first.
     */
    private void initViews(View view) {
        headerScroll = (MyHScrollView) view.findViewById(ViewIds.scroll_header);
        tabStrip = (TabPagerStrip) view.findViewById(ViewIds.id_tab);
        viewPager = (ViewPager) view.findViewById(ViewIds.viewpage);
        recentSearchLayout = (LinearLayout) view.findViewById(ViewIds.recentsearch_ll);
        watchlistLayout = (LinearLayout) view.findViewById(ViewIds.watchlist_ll);
        recentSearchFlow = (WatchlistFlowLayout) view.findViewById(ViewIds.recentsearch_taglayout);
        watchlistFlow = (WatchlistFlowLayout) view.findViewById(ViewIds.taglayout);
        addTabButton = (ImageView) view.findViewById(ViewIds.add_tab);
        AppJumpUtil.setViewSize(addTabButton, 25, 25);
        addTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Click", "Portfolio_Watchlist_ClickEditWatchlist");
                // A fresh dialog is made on every click. The field always holds the latest one for
                // dismissTypeDialog.
                typeDialog = new WatchlistTypeDialog();
                typeDialog.show();
            }
        });

        recentSearchFlow.setTagClickListener(new WatchlistFlowLayout.TagClickListener() {
            @Override
            public void onTagClick(int position, int extra) {
                // A position of -1 is ignored instead of being used as a list index.
                if (position == -1) {
                    return;
                }
                // Tapping the tag that is already selected leaves the page as it is.
                if (recentSearchSelected == Integer.parseInt(((SortPair) recentSearchTags.get(position)).getFirst())) {
                    return;
                }
                MainHelper.delayRequestFullAd("");
                if (com.talrotia.library.marketdata.watchlist.WatchlistFragment4.instance != null) {
                    com.talrotia.library.marketdata.watchlist.WatchlistFragment4.instance.trackPortfolioView();
                }
                // The choice is stored in WatchlistFragment4's currentChildIndex, which initViews
                // reads when hasNewsSync is set, and in WatchlistStore.subMode. Clearing
                // realtimeEnabled means _refreshUI and initViews then use subMode instead of
                // forcing 2 or 0.
                recentSearchSelected = Integer.parseInt(((SortPair) recentSearchTags.get(position)).getFirst());
                WatchlistFragment4.instance.currentChildIndex = recentSearchSelected;
                WatchlistStore.subMode = recentSearchSelected;
                SyriMexHelper.realtimeEnabled = false;
                // Removing index 0 and inserting at index 0 keeps the watchlist page at index 1.
                fragments.remove(0);
                updateFavouriteState(false);
                if (recentSearchSelected == 0) {
                    fragments.add(0, new WatchlistPageFragment());
                } else if (recentSearchSelected == 1) {
                    fragments.add(0, new AShareWatchlistFragment());
                } else {
                    fragments.add(0, new RecentSearchOtherFragment());
                }
                // This row is visible only while currentTab is 0, so child normally becomes the
                // page just inserted.
                child = (RefreshContentFragment) fragments.get(currentTab);
                pagerAdapter.notifyDataSetChanged();
                WatchlistFragment4.instance.updateAiTipVisibility();

            }
        });
        watchlistFlow.setTagClickListener(new WatchlistFlowLayout.TagClickListener() {
            @Override
            public void onTagClick(int position, int extra) {
                if (position == -1) {
                    return;
                }
                // Same no-op rule as the recent-search row, here for the watchlist tag already
                // chosen.
                if (watchlistSelected == Integer.parseInt(((SortPair) watchlistTags.get(position)).getFirst())) {
                    return;
                }
                MainHelper.delayRequestFullAd("");
                if (com.talrotia.library.marketdata.watchlist.WatchlistFragment4.instance != null) {
                    com.talrotia.library.marketdata.watchlist.WatchlistFragment4.instance.trackPortfolioView();
                }
                // Stored in WatchlistStore.marketType. autoRefreshEnabled is cleared so _refreshUI
                // and initViews fall back to marketType for this row.
                watchlistSelected = Integer.parseInt(((SortPair) watchlistTags.get(position)).getFirst());
                WatchlistStore.marketType = watchlistSelected;
                SyriMexHelper.autoRefreshEnabled = false;
                // remove(1) followed by add appends the new page, and it lands at index 1 because
                // the list holds exactly two entries.
                fragments.remove(1);
                updateFavouriteState(false);
                if (watchlistSelected == 0) {
                    fragments.add(new HkPortfolioFragment());
                } else if (watchlistSelected == 1) {
                    fragments.add(new WatchlistFragment2());
                } else {
                    fragments.add(new UsPortfolioWatchlistFragment());
                }
                child = (RefreshContentFragment) fragments.get(currentTab);
                pagerAdapter.notifyDataSetChanged();
                WatchlistFragment4.instance.updateAiTipVisibility();

            }
        });
        // Seeded with the current status so a later message reporting the same status is ignored.
        lastTypeKey = SyriMexHelper.tradeStatus;

        // Order of precedence for page 0: the news-sync flag takes WatchlistFragment4's
        // currentChildIndex. Otherwise an open market with realtimeEnabled picks 2. Otherwise the
        // persisted subMode is used.
        if (AppJumpUtil.hasNewsSync) {
            recentSearchSelected = WatchlistFragment4.instance.currentChildIndex;
            WatchlistStore.subMode = recentSearchSelected;
        } else if (SyriMexHelper.isMarketOpen() && SyriMexHelper.realtimeEnabled) {
            recentSearchSelected = 2;
        } else {
            recentSearchSelected = WatchlistStore.subMode;
        }

        // Same rule for page 1, keyed on autoRefreshEnabled and falling back to marketType.
        if (SyriMexHelper.isMarketOpen() && SyriMexHelper.autoRefreshEnabled) {
            watchlistSelected = 2;
        } else {
            watchlistSelected = WatchlistStore.marketType;
        }

        // setupTabs may still override this value, depending on login state and the import flag.
        setupTabs(recentSearchSelected);

    }


    /**
     * Unlike loadRecentSearchTags, this keeps one list object and refills it with
     * WatchlistStore.getTypeItems() on each call.
     */
    private void loadWatchlistTags() {
        if (watchlistTags == null) {
            watchlistTags = new ArrayList<SortPair>();
        } else {
            watchlistTags.clear();
        }
        watchlistTags.addAll(WatchlistStore.getTypeItems());
        watchlistFlow.setSelecPos(findWatchlistIndex());
        if (watchlistAdapter == null) {
            watchlistAdapter = new FlowTagAdapter(AppJumpUtil.currentActivity, watchlistTags);
        } else {
            watchlistAdapter.setItems(watchlistTags);
        }
        watchlistFlow.setAdapter(watchlistAdapter);
    }

    /**
     * Reads the selection of the open tab. Example: currentTab 1 with watchlistSelected 2 gives
     * true, while currentTab 0 with recentSearchSelected 1 gives false.
     */
    private boolean isCurrentSelectionTwo() {
        int selectionFlag = currentTab == 0 ? recentSearchSelected : watchlistSelected;
        return selectionFlag == 2;
    }

    /**
     * Only the tag row of the open tab is shown, so each row's click listener fires only while its
     * own tab is current.
     */
    private void updateTabVisibility() {
        recentSearchLayout.setVisibility(currentTab == 0 ?View.VISIBLE:View.GONE);
        watchlistLayout.setVisibility(currentTab == 1 ?View.VISIBLE:View.GONE);
    }


    /**
     * A selection of 2 uses usViewMode and the compact icon set; any other selection uses
     * watchlistMode and the normal icons. advance is true only from onTabReselected, which passes
     * the new mode to updateSortOrder. false re-applies the recent or default sort.
     * onTabReselected keeps usViewMode in 0..1 and watchlistMode in 0..2, and these values index
     * the icon arrays.
     */
    private void updateFavouriteState(boolean advance) {
        if (isCurrentSelectionTwo()) {
            if (advance) {
                WatchlistFragment4.instance.updateSortOrder(WatchlistStore.usViewMode,true);
            } else {
                WatchlistFragment4.instance.applyRecentSort();
            }
            tabStrip.setTabIcon(currentTab, WatchlistStore.watchlistViewIconsCompact[WatchlistStore.usViewMode]);
        } else {
            if (advance) {
                WatchlistFragment4.instance.updateSortOrder(WatchlistStore.watchlistMode,false);
            } else {
                WatchlistFragment4.instance.applyDefaultSort();
            }
            tabStrip.setTabIcon(currentTab, WatchlistStore.watchlistViewIcons[WatchlistStore.watchlistMode]);
        }
        // Tells WatchlistFragment4 which tab is open after the sort and icon are set.
        WatchlistFragment4.instance.setMode(currentTab);
    }

    /**
     * Rebuilds only the open tab's page from its current selection, after reloading that tab's
     * tags, which may correct the selection. It does nothing while fragments is null.
     */
    private void reloadChildFragment() {
        if (currentTab == 0) {
            if (fragments == null) {
                return;
            }
            loadRecentSearchTags();
            fragments.remove(0);
            updateFavouriteState(false);
            if (recentSearchSelected == 0) {
                fragments.add(0, new WatchlistPageFragment());
            } else if (recentSearchSelected == 1) {
                fragments.add(0, new AShareWatchlistFragment());
            } else {
                fragments.add(0, new RecentSearchOtherFragment());
            }
            child = (RefreshContentFragment) fragments.get(currentTab);
            pagerAdapter.notifyDataSetChanged();
        } else {
            if (fragments == null) {
                return;
            }
            loadWatchlistTags();
            fragments.remove(1);
            updateFavouriteState(false);
            if (watchlistSelected == 0) {
                fragments.add(new HkPortfolioFragment());
            } else if (watchlistSelected == 1) {
                fragments.add(new WatchlistFragment2());
            } else {
                fragments.add(new UsPortfolioWatchlistFragment());
            }
            child = (RefreshContentFragment) fragments.get(currentTab);
            pagerAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Pushes tabIndex into every BaseWatchlistFragment page on both tabs, then asks the visible
     * child to request data.
     */
    public void dispatchTabIndex(int tabIndex) {
        for (Object fragment : fragments) {
            if (fragment instanceof BaseWatchlistFragment) {
                ((BaseWatchlistFragment) fragment).applySectionMode(tabIndex);
            }
        }
        if (child != null) {
            child.performRequest();
        }
    }

    public void dismissTypeDialog() {
        if (typeDialog != null && typeDialog.isShowing()) {
            typeDialog.dismiss();
        }
    }


    /**
     * Runs after 200 ms on mHandler so the tab strip has been laid out. It does nothing when the
     * strip has no tabs, and it prints any exception instead of throwing it.
     */
    private void showTabGuide() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tabStrip != null && tabStrip.getmTabsContainer() != null && tabStrip.getmTabsContainer().getChildCount() > 0) {
                        int xy[] = new int[2];
                        tabStrip.getLocationOnScreen(xy);
                        ViewGroup tab = (ViewGroup) (tabStrip.getmTabsContainer().getChildAt(0));
                        // Horizontal anchor for the guide: tab centre plus half its first child,
                        // shifted left by 70 dp scaled, or 50 dp when checkLan(ENG) is false. With
                        // width 200, child 80, scale 1 and density 2: 100 + 40 - 140 = 0.
                        xy[0] = tab.getWidth() / 2 + (tab.getChildAt(0).getWidth() / 2) - (int) ((70 * AppJumpUtil.getScaleFactor()) * AppJumpUtil.density);
                        if (!SettingHelper.checkLan(SettingHelper.ENG)) {
                            xy[0] = tab.getWidth() / 2 + (tab.getChildAt(0).getWidth() / 2) - (int) ((50 * AppJumpUtil.getScaleFactor()) * AppJumpUtil.density);
                        }
                        // y keeps the strip's screen top, adds 10 and a third of its height.
                        // Example: top 300 and height 90 give 340. x is worked out from tab widths
                        // only, not from the screen location.
                        xy[1] = xy[1] + 10 + tabStrip.getHeight() / 3;
                        // 52 is the guide id of the watchlist menu tab
                        GuideManager.showGuideForIds(52, xy);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    /**
     * Decides the tab and selections in order. A secured-basic login forces tab 0 with selection 0
     * and ignores the argument. Otherwise the argument is used, and hasNewsSync forces tab 0. A
     * pending import then overrides both, giving tab 1 with watchlist selection 0. hasNewsSync and
     * isImporting are one-shot flags cleared here.
     */
    public void setupTabs(int selecedParamIndex) {
        if(LoginState.isSecuredBasic()){
            recentSearchSelected = 0;
            currentTab = 0;
            WatchlistStore.portfolioMode = currentTab;
            if (AppJumpUtil.hasNewsSync) {
                AppJumpUtil.hasNewsSync = false;
            }
        }else {
            recentSearchSelected = selecedParamIndex;
            if (AppJumpUtil.hasNewsSync) {
                currentTab = 0;
                WatchlistStore.portfolioMode = currentTab;
                AppJumpUtil.hasNewsSync = false;
            }
        }
        if (WatchlistStore.isImporting) {
            currentTab = 1;
            WatchlistStore.portfolioMode = currentTab;
            watchlistSelected = 0;
            WatchlistStore.isImporting = false;
        }

        // Runs before the pages are chosen, so a selection missing from the tags is replaced by
        // the first tag's id.
        refreshTagLists();

        // Each call makes a new list and a new adapter, so no page from an earlier build is
        // reused.
        fragments = new ArrayList();
        tabEnabled = new boolean[]{true, true};
        String[] tabNames = new String[]{AppJumpUtil.appResources.getString(StringRes2.com_talrotia_title_recentsearch), AppJumpUtil.appResources.getString(StringRes2.com_talrotia_title_watchlsit)};
        if (recentSearchSelected == 0) {
            fragments.add(new WatchlistPageFragment());
        } else if (recentSearchSelected == 1) {
            fragments.add(new AShareWatchlistFragment());
        } else {
            fragments.add(new RecentSearchOtherFragment());
        }

        if (watchlistSelected == 0) {
            fragments.add(new HkPortfolioFragment());
        } else if (watchlistSelected == 1) {
            fragments.add(new WatchlistFragment2());
        } else {
            fragments.add(new UsPortfolioWatchlistFragment());
        }

        // 防御：如果存在越界情况，重置为0
        if (currentTab >= fragments.size()) {
            currentTab = 0;
            WatchlistStore.portfolioMode = currentTab;
        }

        // child is chosen before the adapter is attached, so refresh data can be routed to it
        // right away.
        child = (RefreshContentFragment) fragments.get(currentTab);
        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new WatchlistPageListener());
        com.talrotia.library.marketdata.watchlist.WatchlistFragment4.instance.setMode(currentTab);
        tabStrip.setTitles(viewPager, tabNames, tabEnabled);
        tabStrip.setTabSelectedListener(new TabPagerStrip.TabSelectedListener() {
            @Override
            public void onTabSelected(int btnIndex) {
                // Selecting the tab that is already open is handled by onTabReselected instead.
                // When either auto flag is on, trade status is re-requested so an open or closed
                // change can switch the selection.
                if (btnIndex != currentTab) {
                    if (SyriMexHelper.realtimeEnabled || SyriMexHelper.autoRefreshEnabled) {
                        SyriMexHelper.requestTradeStatus(mHandler);
                    }
                    MainHelper.delayRequestFullAd("");
                    if (com.talrotia.library.marketdata.watchlist.WatchlistFragment4.instance != null) {
                        com.talrotia.library.marketdata.watchlist.WatchlistFragment4.instance.trackPortfolioView();
                    }
                    currentTab = btnIndex;
                    WatchlistStore.portfolioMode = currentTab;
                    WatchlistStore.tabType = currentTab;

                    updateTabVisibility();

                    updateFavouriteState(false);

                    // The new page gets the display mode that matches its selection: usViewMode
                    // for selection 2, watchlistMode otherwise.
                    child = (RefreshContentFragment) fragments.get(currentTab);
                    if (child instanceof BaseWatchlistFragment) {
                        int subIndex = isCurrentSelectionTwo() ? WatchlistStore.usViewMode
                                : WatchlistStore.watchlistMode;
                        ((BaseWatchlistFragment) child).applySectionMode(subIndex);
                    }
                }
            }


            @Override
            public void onTabReselected(int btnIndex) {
                // Cycles the display mode. For selection 2, usViewMode goes 0→1→0. Otherwise
                // watchlistMode goes 0→1→2→0. The sort and icon are then updated with advance set
                // to true.
                if (isCurrentSelectionTwo()) {
                    WatchlistStore.usViewMode++;
                    if (WatchlistStore.usViewMode > 1) {
                        WatchlistStore.usViewMode = 0;
                    }
                } else {
                    WatchlistStore.watchlistMode++;
                    if (WatchlistStore.watchlistMode > 2) {
                        WatchlistStore.watchlistMode = 0;
                    }
                }
                updateFavouriteState(true);
                MainHelper.delayRequestFullAd("");
                if (com.talrotia.library.marketdata.watchlist.WatchlistFragment4.instance != null) {
                    com.talrotia.library.marketdata.watchlist.WatchlistFragment4.instance.trackPortfolioView();
                }
                child = (RefreshContentFragment) fragments.get(currentTab);
                child.setUserVisibleHint(true);
            }
        });

        // Moves the strip and the pager to the resolved tab, which may differ from the pager's
        // default page 0.
        if (tabStrip !=null)tabStrip.setCurrentItem(currentTab);
        if (viewPager !=null)viewPager.setCurrentItem(currentTab);

        updateFavouriteState(false);

        // Guide 52 is shown only on tab 0 while still unseen. Tab 1 asks WatchlistFragment4 to
        // schedule its AI tip adjustment.
        if (currentTab ==0 && GuideManager.isGuideUnseen(52)) {
            showTabGuide();
        } else if (currentTab == 1) {
            WatchlistFragment4.instance.scheduleAiTipAdjust();
        }
    }

    public boolean isWatchlistAllSelected() {
        // True only when the watchlist tab is open with selection 0, which means the
        // HkPortfolioFragment page.
        return currentTab == 1 && watchlistSelected == 0;
    }


    @Override
    public void _refresh(List tempLst) {
        try {
            // With no child the list is dropped. Any exception is printed, not thrown.
            if (child != null) {
                // forward the data to the visible child's UI update
                child.mHandler.sendMessage(Message.obtain(child.mHandler, RefreshContentFragment.REFRESH_DATA, tempLst));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // US market trade status update
        if (msg.what == 11113) {
            // Only a change in tradeStatus does anything.
            if (lastTypeKey.equals(SyriMexHelper.tradeStatus)) {
                return;
            }
            lastTypeKey = SyriMexHelper.tradeStatus;
            // When the market is open, nothing changes unless a flag is on. A flagged row moves to
            // 2 and an unflagged row goes back to its persisted value. When the market is closed,
            // a flagged row moves to 0 and the page is always reloaded. Example: closed,
            // realtimeEnabled true, autoRefreshEnabled false and marketType 1 give recent 0 and
            // watchlist 1. Only the open tab's page is rebuilt here.
            if (SyriMexHelper.isMarketOpen()) {
                if (SyriMexHelper.realtimeEnabled || SyriMexHelper.autoRefreshEnabled) {
                    if (SyriMexHelper.realtimeEnabled) {
                        int newFlag = 2;
                        recentSearchSelected = newFlag;
                    } else {
                        int persistedFlag = WatchlistStore.subMode;
                        recentSearchSelected = persistedFlag;
                    }
                    if (SyriMexHelper.autoRefreshEnabled) {
                        int newFlag = 2;
                        watchlistSelected = newFlag;
                    } else {
                        int persistedFlag = WatchlistStore.marketType;
                        watchlistSelected = persistedFlag;
                    }
                    reloadChildFragment();
                }
            } else {
                if (SyriMexHelper.realtimeEnabled) {
                    int zeroFlag = 0;
                    recentSearchSelected = zeroFlag;
                } else {
                    int persistedFlag = WatchlistStore.subMode;
                    recentSearchSelected = persistedFlag;
                }
                if (SyriMexHelper.autoRefreshEnabled) {
                    int zeroFlag = 0;
                    watchlistSelected = zeroFlag;
                } else {
                    int persistedFlag = WatchlistStore.marketType;
                    watchlistSelected = persistedFlag;
                }
                reloadChildFragment();
            }
        }
    }

    @Override
    public void sendRequest() {
        // Asks for the trade status using this fragment's handler.
        SyriMexHelper.requestTradeStatus(mHandler);
    }


    @Override
    public Map getResultMap() {
        // Clears the child's sort column to -1 when it is a SortHeaderFragment. No map is ever
        // returned.
        if (child instanceof SortHeaderFragment) {
            ((SortHeaderFragment) child).sortColumn = -1;
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent. currentTab must be restored from
        // WatchlistStore.tabType before initViews, because setupTabs reads it.
        rootView = inflater.inflate(LayoutRes.com_talrotia_watchlist_menu_layout, null);
        currentTab = WatchlistStore.tabType;

        initViews(rootView);

        // The observer is bound to this fragment's lifecycle.
        LiveDataBus.getInstance().with("watchlist_favourite_change", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean editCheckBox) {
                // Reloading the tags may correct watchlistSelected. Page 1 is then rebuilt
                // whichever tab is open, and child is re-read afterwards.
                loadWatchlistTags();
                fragments.remove(1);
                if (watchlistSelected == 0) {
                    fragments.add(new HkPortfolioFragment());
                } else if (watchlistSelected == 1) {
                    fragments.add(new WatchlistFragment2());
                } else {
                    fragments.add(new UsPortfolioWatchlistFragment());
                }
                updateFavouriteState(false);
                child = (RefreshContentFragment) fragments.get(currentTab);
                pagerAdapter.notifyDataSetChanged();
                child.setUserVisibleHint(true);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list is emptied and the adapter notified before the references are dropped.
        // reloadChildFragment returns early while fragments is null.
        fragments.clear();
        pagerAdapter.notifyDataSetChanged();
        pagerAdapter = null;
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
        return child != null && child.refreshChildAndScrollTop();
    }

    /**
     * Swipe counterpart of onTabSelected that also moves tabStrip, since a swipe does not come
     * from the strip.
     */
    private class WatchlistPageListener implements androidx.viewpager.widget.ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int pos) {

            // When the page is already current, the switch is skipped but the guide or AI tip step
            // below still runs.
            if (currentTab != pos) {
                if (SyriMexHelper.realtimeEnabled || SyriMexHelper.autoRefreshEnabled) {
                    SyriMexHelper.requestTradeStatus(mHandler);
                }
                MainHelper.delayRequestFullAd("");
                if (com.talrotia.library.marketdata.watchlist.WatchlistFragment4.instance != null) {
                    com.talrotia.library.marketdata.watchlist.WatchlistFragment4.instance.trackPortfolioView();
                }
                currentTab = pos;
                WatchlistStore.tabType = currentTab;

                WatchlistStore.portfolioMode = currentTab;

                // Keeps the strip highlight in step with the swiped page.
                tabStrip.setCurrentItem(currentTab);

                updateTabVisibility();


                updateFavouriteState(false);

                child = (RefreshContentFragment) fragments.get(currentTab);

                if (child instanceof BaseWatchlistFragment) {
                    int subIndex = isCurrentSelectionTwo() ? WatchlistStore.usViewMode : WatchlistStore.watchlistMode;
                    ((BaseWatchlistFragment) child).applySectionMode(subIndex);
                }
            }
            if (currentTab == 0 && GuideManager.isGuideUnseen(52)) {
                showTabGuide();
            } else if (currentTab == 1) {
                WatchlistFragment4.instance.scheduleAiTipAdjust();
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
