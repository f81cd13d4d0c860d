/*
 * Hosts a two-page ViewPager of child list fragments for one of two connect modes, with a
 * TabPagerStrip whose tab taps also flip the global list/graph view mode held in
 * EventQuoteHelper.downColor. applyConnectMode must run before onCreateView, because initViews
 * builds the pages from connectType and takes the starting page from
 * SouthboundUtils.holdingsTabIndex through refreshTabs. Page changes go through pageListener to
 * selectPage, which tracks the current child so that refreshes, visibility hints and requests are
 * forwarded to it. Pager scroll state is also written to the shared AppJumpUtil.debugMode flag.
 */
package com.talrotia.library.mq.dashboard;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.industry.EventQuoteHelper;
import app.res.ArrayIds;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.ViewIds;
import app.raldelia.AshareConnectFragment;
import app.raldelia.NorthboundFragment;
import app.raldelia.SouthboundUtils;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.PullRefreshListFragment;
import com.talrotia.library.mq.basefragments.QuoteListFragment;
import com.talrotia.library.mq.basefragments.StockListFragment;

import chart.ChartRefresher;

import java.util.ArrayList;
import java.util.List;

public class ConnectTabFragment extends RefreshContentFragment {

    public View rootView;
    public ViewPager viewPager;
    /**
     * Holds the children as RefreshContentFragment; the same list object is given to pagerAdapter
     * in initViews and is cleared and refilled in place by refreshTabs.
     */
    public List fragments = new ArrayList();
    /**
     * Child that receives forwarded refreshes, visibility hints and requests; set by selectPage
     * and refreshTabs.
     */
    public RefreshContentFragment currentFragment;
    protected int currentPage;
    protected MyFragmentPageAdapter pagerAdapter;
    protected TabPagerStrip tabStrip;
    protected String[] tabTitles = new String[0];
    /**
     * Indexed by the view mode: 0 gives the list icon and 1 the graph icon, so the mode value must
     * stay 0 or 1 for these lookups to stay in range.
     */
    protected final int[] tabIcons = {DrawableRes.com_talrotia_icon_list_view, DrawableRes.com_talrotia_icon_graph_view};
    /**
     * Per-tab enabled flags passed to the tab strip with the titles; set by addTabFragments for
     * modes 0 and 1 only.
     */
    protected boolean[] tabEnabled;
    /**
     * Mode 0 or 1 stored by applyConnectMode; decides which pages addTabFragments builds and which
     * screen names selectPage logs.
     */
    private int connectType;

    /**
     * Stores the mode and the starting page, which refreshTabs later reads back from
     * SouthboundUtils.holdingsTabIndex; a screen name is logged here only when the starting page
     * is 0 and the mode is 0 or 1.
     */
    public void applyConnectMode(int type, int index) {
        this.connectType = type;
        SouthboundUtils.holdingsTabIndex = index;
        switch (type) {
            case 0:
                if (index == 0) {
                    AppJumpUtil.logScreen("SHSZHKConnect_RaldeLia_ListHK_SH");
                }
                break;
            case 1:
                if (index == 0) {
                    AppJumpUtil.logScreen("SHSZHKConnect_RaldeLia_ListSH");
                }
                break;
        }
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void sendRequest() {

    }

    @Override
    public void _refresh(List codes) {
        // An empty code list or a missing child does nothing; otherwise the whole list goes to the
        // current child.
        if (codes.size() == 0) {
        } else {
            if (currentFragment != null) {
                currentFragment._refresh(codes);
            }
        }
    }

    /**
     * Wires the tab strip, pager listeners and adapter, then builds the pages; rootView must
     * already be inflated and must contain the tab strip.
     */
    protected void initViews() {
        tabStrip = (TabPagerStrip) rootView.findViewById(ViewIds.id_tab);
        viewPager = (ViewPager) rootView.findViewById(ViewIds.viewpage);
        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageListener);
        }
        // Arms the one-time guard in pageListener and stamps the time its 50 ms window is measured
        // from.
        skipNextSwitch = true;
        lastSwitchTime = System.currentTimeMillis();
        // A tab tap flips the view mode through toggleViewMode and then redraws the selected tab's
        // icon for the new mode; unselection redraws the icon at currentPage.
        tabStrip.setTabSelectedListener(new TabPagerStrip.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(int position) {
                tabStrip.updateTabIcon(currentPage, tabIcons[EventQuoteHelper.downColor]);
            }

            @Override
            public void onTabSelected(int position) {
                toggleViewMode();
                tabStrip.updateTabIcon(position, tabIcons[EventQuoteHelper.downColor]);

            }
        });
        // Second listener, separate from pageListener, that schedules a full-screen ad request on
        // every page selection.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                MainHelper.delayRequestFullAd("RaldeLia");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Builds the pages for the mode stored by applyConnectMode; without an earlier call
        // connectType is still 0.
        refreshTabs(connectType);
    }

    /**
     * Stays true until the guard in pageListener fires once; only initViews sets it back to true.
     */
    private boolean skipNextSwitch = true;
    private long lastSwitchTime = 0;

    protected ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // a page switch right after setup is ignored once, keeping the restored page
            if (skipNextSwitch && (System.currentTimeMillis() - lastSwitchTime) < 50 && position != currentPage) {
                skipNextSwitch = false;
                position = currentPage;
            }
            selectPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 0 is ViewPager's idle state, 1 dragging and 2 settling; debugMode stays true
            // while the pager moves, and EtfLipFragment's config observer checks it before
            // reloading.
            if (state == 0) {
                AppJumpUtil.debugMode = false;
                //refresh icharts
                ChartRefresher.refresh();
            } else if (state == 1) {
                //on scroll
                AppJumpUtil.debugMode = true;
            } else if (state == 2) {
                //on settle
                AppJumpUtil.debugMode = true;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_raldelia_s_n_revamp, container, false);
        // Pushes the current global view mode to the list fragment classes before initViews
        // creates the pages.
        applyViewMode(EventQuoteHelper.downColor);
        initViews();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the current child gets the hint, so the other page keeps whatever hint it last had.
        if (currentFragment != null) {
            currentFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    /**
     * Indexes at or above the page count are ignored; screen names are logged only for the two
     * known child types, chosen by mode and by whether the page is the first one.
     */
    public void selectPage(int index) {
        if (index >= fragments.size()) {
            return;
        }
        currentPage = index;
        currentFragment = (RefreshContentFragment) fragments.get(index);

        tabStrip.setCurrentItem(currentPage);
        if (currentFragment != null && (currentFragment instanceof NorthboundFragment || currentFragment instanceof AshareConnectFragment)) {
            switch (connectType) {
                case 0:
                    if (currentPage == 0) {
                        AppJumpUtil.logScreen("SHSZHKConnect_RaldeLia_ListHK_SH");
                    } else {
                        AppJumpUtil.logScreen("SHSZHKConnect_RaldeLia_ListHK_SZ");
                    }
                    break;
                case 1:
                    if (currentPage == 0) {
                        AppJumpUtil.logScreen("SHSZHKConnect_RaldeLia_ListSH");
                    } else {
                        AppJumpUtil.logScreen("SHSZHKConnect_RaldeLia_ListSZ");
                    }
                    break;
            }
        }
    }

    /**
     * Flips the global mode between 0 and 1; any other value is left as is but still re-applied.
     * It then updates the parent's shared spinner icon when hosted in DashBoardMianFM, this tab's
     * icon, the current child's data, the stored setting and the ad schedule. Example: mode 0
     * becomes 1, so tabIcons[1], the graph icon, is shown.
     */
    public void toggleViewMode() {
        if (EventQuoteHelper.downColor == 0) {
            EventQuoteHelper.downColor = 1;
        } else if (EventQuoteHelper.downColor == 1) {
            EventQuoteHelper.downColor = 0;
        }
        applyViewMode(EventQuoteHelper.downColor);
        if (getParentFragment() != null && getParentFragment() instanceof DashBoardMianFM) {
            if (DashBoardMianFM.modeSpinner != null) {
                DashBoardMianFM.modeSpinner.setSpinnerIcon(tabIcons[EventQuoteHelper.downColor]);
            }
        }
        if (tabStrip != null) {
            tabStrip.updateTabIcon(currentPage, tabIcons[EventQuoteHelper.downColor]);
        }

        if (currentFragment != null) currentFragment.performRequest();
        SettingHelper.changeAshareViewMode();
        MainHelper.delayRequestFullAd("RaldeLia");
    }

    /**
     * Appends two pages without clearing, so callers must clear fragments first, as refreshTabs
     * does. Mode 0 builds pages with arguments 3 and 4, both using AshareConnectFragment when
     * LoginState.isStatusThree; mode 1 uses arguments 1 and 2 with a separate login check per
     * page; any other mode adds nothing and leaves the titles and flags as they were.
     */
    protected void addTabFragments(int connectType) {
        tabStrip.setVisibility(View.VISIBLE);
        switch (connectType) {
            case 0:
                tabEnabled = new boolean[]{true, true};
                tabTitles = AppJumpUtil.getStringArray(ArrayIds.com_talrotia_connect_tab_title_hk_connect_array);
                if (LoginState.isStatusThree()) {
                    fragments.add(AshareConnectFragment.newInstance(3));
                } else {
                    fragments.add(NorthboundFragment.newInstance(3));
                }
                if (LoginState.isStatusThree()) {
                    fragments.add(AshareConnectFragment.newInstance(4));
                } else {
                    fragments.add(NorthboundFragment.newInstance(4));
                }
                break;
            case 1:
                tabEnabled = new boolean[]{true, true};
                tabTitles = AppJumpUtil.getStringArray(ArrayIds.com_talrotia_connect_tab_title_sh_sz_connect_array);
                if (LoginState.isGroupTwo()) {
                    fragments.add(AshareConnectFragment.newInstance(1));
                } else {
                    fragments.add(NorthboundFragment.newInstance(1));
                }
                if (LoginState.isTradeTwo()) {
                    fragments.add(AshareConnectFragment.newInstance(2));
                } else {
                    fragments.add(NorthboundFragment.newInstance(2));
                }
                break;
        }
    }

    /**
     * Does nothing unless the list, pager, adapter and strip all exist, which holds only after
     * initViews; the adapter is set again so the pager picks up the rebuilt list.
     */
    public void refreshTabs(final int type) {
        if (fragments != null && viewPager != null && pagerAdapter != null && tabStrip != null) {
            fragments.clear();
            addTabFragments(type);
            viewPager.setAdapter(pagerAdapter);
            // If the shared starting index is not below the page count, currentPage still takes
            // it, but the titles, strip and current child are left unchanged.
            currentPage = SouthboundUtils.holdingsTabIndex;
            if (currentPage < fragments.size()) {
                currentFragment = (RefreshContentFragment) fragments.get(currentPage);
                tabStrip.setTitles(viewPager, tabTitles, tabEnabled);
                // A null title array from the resource lookup hides the strip instead of showing
                // empty tabs.
                if (tabTitles == null) {
                    tabStrip.setVisibility(View.GONE);
                } else {
                    tabStrip.setVisibility(View.VISIBLE);
                }
                tabStrip.setCurrentItem(currentPage);
            }
        }
    }

    /**
     * Re-requests data for the visible child only.
     */
    public void requestCurrentPage() {
        if (currentFragment != null) {
            currentFragment.performRequest();
        }
    }

    /**
     * Passes the same mode value to static setters on three list fragment base classes.
     */
    protected void applyViewMode(int type) {
        StockListFragment.setPushEnabled(type);
        QuoteListFragment.setImageLoadEnabled(type);
        PullRefreshListFragment.setImageLoadEnabled(type);
    }
}
