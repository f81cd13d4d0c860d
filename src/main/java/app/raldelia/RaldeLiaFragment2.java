/*
 * Hosts several pages that take turns inside one screen: a main tab page, a two-tab connect page
 * chosen through a type spinner, a history page, a chart page and a holdings detail page. Each
 * show method sets which containers and header controls are visible, puts its child fragment into
 * a container, and sets childFM to that fragment. childFM then decides where refresh clicks, quote
 * updates, loading dismissal and back presses go. onCreateView inflates the layout and calls
 * initViews, which binds the views, creates the child fragments and wires the listeners. A pending
 * selection in SouthboundUtils opens the connect page once, and back returns any secondary page to
 * the main content.
 */
package app.raldelia;

import android.os.Bundle;
import android.os.Message;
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

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.IndexBarBmpFM;
import com.talrotia.library.external.IndexBarSsFM;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabbedFragment;

import app.velbenix.VelbenixHoldingFragment2;
import app.velbenix.VelbenixUiHelper;
import app.industry.EventQuoteHelper;
import app.news2.FontSizePopup;
import w3.NewsContentFragment;
import com.talrotia.android.iq.R;

import java.util.List;

/**
 * Builds on TabbedFragment's fragments list, pager, tab strip and childFM; the show methods below
 * reassign childFM whenever the visible page changes.
 */
public class RaldeLiaFragment2 extends TabbedFragment {
    private RelativeLayout contentTitleLayout;
    private RelativeLayout sponsorTitleLayout;
    private RelativeLayout titleLayout;
    private FrameLayout indexbarContainer;
    private ImageView refreshIcon;
    private IconTextView backTitleView;
    private TransTextView titleView;
    private CustomSpinner typeSpinner3;
    private ImageView infoIcon;
    private LinearLayout sbNbContent;
    /**
     * mainContent holds the main tab page, while historicalDataContent is shared by the chart,
     * history and holdings detail fragments, each replacing the previous one in place.
     */
    private FrameLayout mainContent, historicalDataContent;
    /**
     * Created anew in initViews; showVelbenixDetail returns early if it is still null.
     */
    public VelbenixHoldingFragment2 velbenixFragment;
    private RaldeLiaTabFragment mainFragment;
    private RaldeLiaFragment historyFragment;
    private ImageView zoomOutIcon, zoomInIcon, searchIcon;
    public NewsContentFragment chartFragment;
    /**
     * Position last passed to showConnectPage: 0 loads the HK connect tabs and 1 the SH/SZ tabs;
     * selectPage reads it to pick screen names.
     */
    private int connectType;
    private IconTextView backTitle;
    /**
     * Created lazily by showFilterPopup and reset to null in onCreateView so a new view gets a new
     * popup.
     */
    private FontSizePopup filterPopup;
    /**
     * Returned by VelbenixUiHelper on each info click and handed back on the next one;
     * onDestroyView dismisses and clears it.
     */
    private PopupWindow popupWindow;

    /**
     * Flips EventQuoteHelper.downColor between 0 and 1; any other value is left as it is but is
     * still used below.
     */
    private void toggleMode() {
        if (EventQuoteHelper.downColor == 0)
            EventQuoteHelper.downColor = 1;
        else if (EventQuoteHelper.downColor == 1)
            EventQuoteHelper.downColor = 0;
        // Flags are reset from the new mode before the icon and the child request use it.
        resetFlags(EventQuoteHelper.downColor);

        // downColor indexes tabIcons, so tabIcons needs an entry for every value downColor can
        // hold.
        sortSpinner.setSpinnerIcon(tabIcons[EventQuoteHelper.downColor]);
        // The current child re-requests its data so it shows the new mode.
        if (childFM != null)
            childFM.performRequest();
        SettingHelper.changeAshareViewMode();
        MainHelper.delayRequestFullAd("RaldeLia");
    }

    /**
     * The spinner stays hidden until showConnectPage shows it; its item positions match the
     * position cases of addTabFragments and showConnectPage.
     */
    private void initSpinner() {
        typeSpinner3.setVisibility(View.GONE);
        // Index 0 is the HK connect title and index 1 the SZ/SH title, so a click at position 0
        // loads the HK tabs.
        String[] vArray = new String[]{AppJumpUtil.getResString(R.string.com_talrotia_dashboard_raldelia_hk_connect_inner_page_title),
                AppJumpUtil.getResString(R.string.com_talrotia_dashboard_raldelia_szsh_connect_inner_page_title)};

        typeSpinner3.setAdapter(new CustomSpinnerTwoAdapter(AppJumpUtil.currentActivity, vArray));
        typeSpinner3.setPopupWidth(AppJumpUtil.screenValue);
        typeSpinner3.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                // Switching type through the spinner always opens the first tab of the chosen set.
                showConnectPage(position, 0);
            }
        });

        // The sort spinner shows only the icon for the current mode; clicking it toggles the mode
        // and refreshes the current tab's icon to match.
        sortSpinner.setSpinnerIcon(tabIcons[EventQuoteHelper.downColor]);
        sortSpinner.setTextViewVisibility(false);
        sortSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMode();
                tabStrip.setTabIcon(currentIndex, tabIcons[EventQuoteHelper.downColor]);
            }
        });
    }

    /**
     * Appends two pages for position 0 or 1; any other position adds nothing and leaves the titles
     * unchanged. It only appends, so the caller must clear fragments first, as loadTabs does. For
     * example, position 0 with isStatusThree true yields AshareConnectFragment(3) and
     * AshareConnectFragment(4).
     */
    private void addTabFragments(int position) {
        RaldeLiaFragment2 fragment = this;
        switch (position) {
            case 1:
                fragment.tabTitleFlags = new boolean[]{true, true};
                fragment.tabTitles = AppJumpUtil.getStringArray(R.array.com_talrotia_connect_tab_title_sh_sz_connect_array);
                // In the SH/SZ case each tab is chosen separately: the first depends on isGroupTwo
                // and the second on isTradeTwo.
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
            case 0:
                fragment.tabTitleFlags = new boolean[]{true, true};
                fragment.tabTitles = AppJumpUtil.getStringArray(R.array.com_talrotia_connect_tab_title_hk_connect_array);
                // In the HK case both tabs depend on the same isStatusThree check, so they are
                // always of the same class.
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
        }
    }

    /**
     * Runs the base page switch first, then logs a screen name only when the current child is a
     * connect page: tab 0 maps to the SH name and any other tab to the SZ name for the current
     * connectType.
     */
    @Override
    public void selectPage(int index) {
        super.selectPage(index);
        MainHelper.delayRequestFullAd("RaldeLia");
        if (childFM != null && (childFM instanceof NorthboundFragment || childFM instanceof AshareConnectFragment)) {
            switch (connectType) {
                case 0:
                    if (index == 0)
                        AppJumpUtil.logScreen("SHSZHKConnect_RaldeLia_ListHK_SH");
                    else
                        AppJumpUtil.logScreen("SHSZHKConnect_RaldeLia_ListHK_SZ");
                    break;
                case 1:
                    if (index == 0)
                        AppJumpUtil.logScreen("SHSZHKConnect_RaldeLia_ListSH");
                    else
                        AppJumpUtil.logScreen("SHSZHKConnect_RaldeLia_ListSZ");
                    break;
            }
        }
    }

    /**
     * Hides the filter, time row and sort controls while the tabs are rebuilt; showConnectPage
     * turns filter and sort back on afterwards.
     */
    @Override
    protected void populateFragments(int position) {
        RaldeLiaFragment2 fragment = this;
        fragment.filterSpinner.setVisibility(View.GONE);
        fragment.firstLayout.setVisibility(View.GONE);
        fragment.sortSpinner.setVisibility(View.GONE);
        fragment.tabStrip.setVisibility(View.VISIBLE);
        addTabFragments(position);
    }

    /**
     * Returns to the main tab page by restoring the header and content visibility, then removing
     * the detail fragment that matches the current child's type. Connect tab fragments are not
     * removed here; only their container is hidden.
     */
    public void showMainContent() {
        RaldeLiaFragment2 fragment = this;
        fragment.titleLayout.setVisibility(View.VISIBLE);
        fragment.contentTitleLayout.setVisibility(View.GONE);
        fragment.titleView.setVisibility(View.VISIBLE);
        fragment.sponsorTitleLayout.setVisibility(View.GONE);
        fragment.indexbarContainer.setVisibility(View.VISIBLE);
        fragment.typeSpinner3.setVisibility(View.GONE);
        fragment.historicalDataContent.setVisibility(View.GONE);
        fragment.sbNbContent.setVisibility(View.GONE);
        fragment.mainContent.setVisibility(View.VISIBLE);
        fragment.filterSpinner.setVisibility(View.GONE);
        fragment.backButton.setVisibility(View.GONE);
        fragment.sortSpinner.setVisibility(View.GONE);
        fragment.firstLayout.setVisibility(View.GONE);
        fragment.zoomInIcon.setVisibility(View.GONE);
        fragment.search.setVisibility(View.VISIBLE);
        // Refresh shows when appsFlyerEnabled is false or the update type is HAND, the same rule
        // used in initViews.
        fragment.refresh.setVisibility(!AppJumpUtil.appsFlyerEnabled || SettingHelper.updateType == SettingHelper.HAND ? View.VISIBLE : View.GONE);
        fragment.mainContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, R.anim.push_right_in));
        if (childFM != null) {
            if (childFM instanceof RaldeLiaFragment) {
                AppJumpUtil.removeChildFragment(fragment, historyFragment);
            } else if (childFM instanceof NewsContentFragment) {
                AppJumpUtil.removeChildFragment(fragment, chartFragment);
            } else if (childFM instanceof VelbenixHoldingFragment2) {
                AppJumpUtil.removeChildFragment(fragment, velbenixFragment);
            }
        }
        // Pointing childFM back at the main page sends later refreshes and quote updates to it.
        childFM = mainFragment;
        titleView.setText(AppJumpUtil.getResString(R.string.com_talrotia_dashboard_sh_sz_connect));
    }


    /**
     * Rebuilds the tab set for pos and selects tab index. Setting the adapter again after
     * populateFragments makes the pager read the new list. If index is not below the fragment
     * count, currentIndex is still stored but childFM and the strip are not updated. Example: pos
     * 1, index 1 makes the second SH/SZ fragment the child.
     */
    protected void loadTabs(int pos, int index) {
        fragments.clear();
        populateFragments(pos);
        viewPager.setAdapter(pageAdapter);
        currentIndex = index;
        if (currentIndex < fragments.size()) {
            childFM = (RefreshContentFragment) fragments.get(currentIndex);
            tabStrip.setRedPoints(tabRedPoints);
            tabStrip.setTitles(viewPager, tabTitles, tabTitleFlags);
            // A null title array hides the strip entirely, while any non-null array shows it.
            if (tabTitles == null) {
                tabStrip.setVisibility(View.GONE);
            } else {
                tabStrip.setVisibility(View.VISIBLE);
            }
            tabStrip.setCurrentItem(currentIndex);
        }
    }

    /**
     * An empty list returns at once; otherwise the same quotes go first to the index bar and then
     * to the current child page only.
     */
    @Override
    public void _refresh(List quotes) {
        if (quotes.size() == 0) return;

        if (indexbar != null) {
            indexbar._refresh(quotes);
        }

        if (childFM != null) {
            childFM._refresh(quotes);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
    }

    /**
     * view must already be inflated, which onCreateView does before calling this method.
     */
    @Override
    protected void initViews() {
        RaldeLiaFragment2 fragment = this;
        super.initViews();

        // The index bar class depends on isStatusThree and is placed in its container before the
        // other views are bound.
        if (LoginState.isStatusThree()) {
            indexbar = new IndexBarSsFM();
        } else {
            indexbar = new IndexBarBmpFM();
        }
        fragment.indexbarContainer = ((FrameLayout) view.findViewById(R.id.indexbar_content));
        AppJumpUtil.replaceChildFragment(fragment, R.id.indexbar_content, indexbar);
        fragment.backButton = view.findViewById(R.id.back);
        fragment.backButton.setVisibility(View.GONE);
        fragment.backTitleView = view.findViewById(R.id.itv_back_title);

        fragment.infoIcon = view.findViewById(R.id.iv_info);
        fragment.infoIcon.setVisibility(View.VISIBLE);

        fragment.refresh = view.findViewById(R.id.refresh);
        // Refresh shows when appsFlyerEnabled is false or the update type is HAND.
        fragment.refresh.setVisibility(!AppJumpUtil.appsFlyerEnabled || SettingHelper.updateType == SettingHelper.HAND ? View.VISIBLE : View.GONE);

        fragment.refreshIcon = view.findViewById(R.id.iv_refresh);
        fragment.searchIcon = view.findViewById(R.id.iv_search);

        AppJumpUtil.setViewSize((ImageView) view.findViewById(R.id.back_icon), 22, 22);
        fragment.titleView = view.findViewById(R.id.title);
        fragment.titleView.setVisibility(View.VISIBLE);
        fragment.titleView.setText(AppJumpUtil.getResString(R.string.com_talrotia_dashboard_sh_sz_connect));
        fragment.typeSpinner3 = view.findViewById(R.id.type);
        fragment.headerIcon = view.findViewById(R.id.bookmark);
        fragment.zoomInIcon = view.findViewById(R.id.zoomin);
        fragment.zoomOutIcon = view.findViewById(R.id.zoomout);
        fragment.backTitle = view.findViewById(R.id.back_title);

        fragment.mainContent = view.findViewById(R.id.main_content);
        fragment.sbNbContent = view.findViewById(R.id.sb_nb_content);
        fragment.historicalDataContent = view.findViewById(R.id.historical_data_content);
        fragment.sortSpinner = view.findViewById(R.id.mode);
        fragment.firstLayout = view.findViewById(R.id.time_ll);
        fragment.firstLabel = view.findViewById(R.id.time);

        fragment.secondLayout = view.findViewById(R.id.ashare_hint);
        fragment.priceLabel = view.findViewById(R.id.ashare_hint_tv);
        fragment.thirdLayout = view.findViewById(R.id.ashare_sz_hint);

        fragment.filterSpinner = view.findViewById(R.id.filter);
        AppJumpUtil.setViewSize(fragment.filterSpinner, 28, ViewGroup.LayoutParams.MATCH_PARENT);

        fragment.filterSpinner.setSpinnerIcon(R.drawable.com_talrotia_icon_more);
        fragment.filterSpinner.setTextViewVisibility(false);
        fragment.filterSpinner.setPopupWidth(AppJumpUtil.screenValue);
        fragment.titleLayout = view.findViewById(R.id.title_layout);
        fragment.contentTitleLayout = view.findViewById(R.id.content_title);
        fragment.sponsorTitleLayout = view.findViewById(R.id.sponsor_content_title);
        // Selecting a new tab only refreshes the icon at currentIndex; tapping the selected tab
        // again toggles the mode and updates that tab's icon.
        fragment.tabStrip.setTabSelectedListener(new TabPagerStrip.TabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                tabStrip.setTabIcon(currentIndex, tabIcons[EventQuoteHelper.downColor]);
            }

            @Override
            public void onTabReselected(int position) {
                toggleMode();
                tabStrip.setTabIcon(position, tabIcons[EventQuoteHelper.downColor]);
            }
        });

        // New child fragments are made on every initViews call, so fragments from an earlier view
        // are not reused.
        fragment.velbenixFragment = new VelbenixHoldingFragment2();
        fragment.chartFragment = new NewsContentFragment();
        // The chart fragment gets the bookmark, zoom-out and zoom-in icons as its indicators.
        fragment.chartFragment.setIndicators(new ImageView[]{fragment.headerIcon, fragment.zoomOutIcon, fragment.zoomInIcon});
        fragment.historyFragment = new RaldeLiaFragment();
        fragment.mainFragment = new RaldeLiaTabFragment();
        // The main page is installed first and becomes childFM until a show method replaces it.
        AppJumpUtil.replaceChildFragment(fragment, R.id.main_content, fragment.mainFragment);
        childFM = fragment.mainFragment;
        // Must run after typeSpinner3 and sortSpinner are bound above, since it configures both.
        initSpinner();

        // The back button, back title and back title view all route to onBackPressed, which
        // returns to the main content from any secondary page.
        fragment.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        fragment.backTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        fragment.zoomInIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup();
            }
        });

        fragment.backTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        fragment.infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper receives the previous popup and returns the one to keep for the next
                // click.
                popupWindow = VelbenixUiHelper.showParticipantHoldingPopup(view, popupWindow);
            }
        });

        fragment.refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each instanceof check is independent, so the child gets the refresh call that
                // fits its type, and a child of any other type is not refreshed. The
                // delayRequestFullAd call still runs when childFM is null.
                if (childFM != null) {
                    if (childFM instanceof RaldeLiaTabFragment) {
                        ((RaldeLiaTabFragment) childFM).requestChildData();
                    }
                    if (childFM instanceof NorthboundFragment) {
                        ((NorthboundFragment) childFM).performRequest();
                    }
                    if (childFM instanceof AshareConnectFragment) {
                        ((AshareConnectFragment) childFM).performRequest();
                    }
                    if (childFM instanceof RaldeLiaFragment) {
                        ((RaldeLiaFragment) childFM).performCurrentRequest();
                    }
                }
                MainHelper.delayRequestFullAd("RaldeLia");
            }
        });

        fragment.searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupBar(true);
            }
        });

        // This refresh path only acts on the holdings detail page. It re-requests the data and
        // re-applies the "velbenix" source.
        fragment.refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon has no effect unless the holdings detail page is the current child.
                if (childFM != null) {
                    if (childFM instanceof VelbenixHoldingFragment2) {
                        childFM.performRequest();
                        MainHelper.delayRequestFullAd("velbenix", "D", new Bundle[0]);
                        ((VelbenixHoldingFragment2) childFM).loadBanner("velbenix");
                    }
                }
            }
        });
        // A pending selection opens the connect page at the stored tab, and is then reset to -1
        // and tab 0 so it runs only once.
        if (SouthboundUtils.noSelection != -1) {
            showConnectPage(SouthboundUtils.noSelection, SouthboundUtils.holdingsTabIndex);
            SouthboundUtils.noSelection = -1;
            SouthboundUtils.holdingsTabIndex = 0;
        }
    }

    /**
     * Any secondary page (connect, history, chart or holdings detail) goes back to the main
     * content and consumes the press; only on the main page does the press reach the base class.
     */
    @Override
    public boolean onBackPressed() {
        RaldeLiaFragment2 fragment = this;
        if (fragment.childFM != null && (fragment.childFM instanceof NorthboundFragment || fragment.childFM instanceof AshareConnectFragment
                || fragment.childFM instanceof RaldeLiaFragment || fragment.childFM instanceof NewsContentFragment
                || fragment.childFM instanceof VelbenixHoldingFragment2)) {
            showMainContent();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Both popup references are cleared because they belong to a previous view; flags are reset
     * from the stored mode before initViews builds the icons from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_raldelia_menu_revamp_main, container, false);
        filterPopup = null;
        popupWindow = null;
        resetFlags(EventQuoteHelper.downColor);
        initViews();
        return view;
    }

    /**
     * Shows the participant holding detail in the shared historical container. The stock
     * parameters are set before the fragment is placed, so it has them when it loads. An exception
     * ends the method without any further change.
     */
    public void showVelbenixDetail(String stockCode, String participantId, String date) {
        try {
            if (velbenixFragment == null) return;
            titleLayout.setVisibility(View.GONE);
            sponsorTitleLayout.setVisibility(View.VISIBLE);
            contentTitleLayout.setVisibility(View.GONE);
            typeSpinner3.setVisibility(View.GONE);
            mainContent.setVisibility(View.GONE);
            indexbarContainer.setVisibility(View.GONE);
            historicalDataContent.setVisibility(View.VISIBLE);
            historicalDataContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, R.anim.push_left_in));
            if (backTitleView != null)
                backTitleView.setText(AppJumpUtil.getResString(R.string.com_talrotia_velbenix_detail_participant_holding_title));
            velbenixFragment.setUserVisibleHint(true);
            velbenixFragment.setStockParams(stockCode, participantId, date);
            childFM = velbenixFragment;
            AppJumpUtil.replaceChildFragment(this, R.id.historical_data_content, velbenixFragment);
            // Unlike the other pages, this call passes an empty tag with "D" and an empty Bundle
            // array.
            MainHelper.delayRequestFullAd("", "D", new Bundle[0]);
        } catch (Exception e) {
        }
    }

    /**
     * Applies the same pending connect selection as initViews, here for a view that already
     * exists.
     */
    @Override
    public void changeMenu(int target) {
        super.changeMenu(target);
        if (SouthboundUtils.noSelection != -1) {
            showConnectPage(SouthboundUtils.noSelection, SouthboundUtils.holdingsTabIndex);
            SouthboundUtils.noSelection = -1;
            SouthboundUtils.holdingsTabIndex = 0;
        }
    }

    /**
     * position 0 opens the HK connect tabs and 1 the SH/SZ tabs; index is the tab to select. Any
     * exception ends the method without any further change.
     */
    public void showConnectPage(int position, int index) {
        try {
            if (fragments == null) return;

            titleView.setVisibility(View.GONE);
            sbNbContent.setVisibility(View.VISIBLE);
            typeSpinner3.setVisibility(View.VISIBLE);
            mainContent.setVisibility(View.GONE);
            contentTitleLayout.setVisibility(View.GONE);
            // Stored before the tabs load so that later selectPage calls log names for this
            // connect type.
            this.connectType = position;
            loadTabs(position, index);

            if (childFM != null) {
                // The newly selected tab gets setUserVisibleHint(true) straight away, because
                // loadTabs only sets childFM.
                childFM.setUserVisibleHint(true);
            }
            filterSpinner.setVisibility(View.VISIBLE);
            sortSpinner.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            sbNbContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, R.anim.push_left_in));
            // Any position other than 0 selects the second spinner entry.
            if (position == 0) {
                typeSpinner3.setSelection(0);
            } else {
                typeSpinner3.setSelection(1);
            }
            MainHelper.delayRequestFullAd("RaldeLia");
            // Only tab 0 is logged here; for example, position 1 with index 1 logs nothing at this
            // point.
            switch (position) {
                case 0:
                    if (index == 0)
                        AppJumpUtil.logScreen("SHSZHKConnect_RaldeLia_ListHK_SH");
                    break;
                case 1:
                    if (index == 0)
                        AppJumpUtil.logScreen("SHSZHKConnect_RaldeLia_ListSH");
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void dismissAllLoading() {
        if (childFM != null) {
            childFM.setLoadingVisibility(false);
        }
    }


    /**
     * Shows the chart page in the shared historical container. Search and refresh are hidden, and
     * zoom-in, which opens the font size popup, is shown. The title is set to the back string.
     */
    public void showChart() {
        try {
            if (chartFragment == null) return;
            historicalDataContent.setVisibility(View.VISIBLE);
            typeSpinner3.setVisibility(View.GONE);
            contentTitleLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            sbNbContent.setVisibility(View.GONE);
            mainContent.setVisibility(View.GONE);
            filterSpinner.setVisibility(View.GONE);
            sortSpinner.setVisibility(View.GONE);
            zoomInIcon.setVisibility(View.VISIBLE);
            search.setVisibility(View.GONE);
            refresh.setVisibility(View.GONE);
            historicalDataContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, R.anim.push_left_in));
            chartFragment.setUserVisibleHint(true);
            childFM = chartFragment;
            titleView.setText(AppJumpUtil.getResString(R.string.com_talrotia_back));
            AppJumpUtil.replaceChildFragment(this, R.id.historical_data_content, chartFragment);
            MainHelper.delayRequestFullAd("RaldeLia");
        } catch (Exception e) {
        }
    }

    /**
     * Shows the history page at the given page position, which is set before the fragment is
     * placed. Refresh is always made visible here, ignoring the update-type rule used on the main
     * page, and it dispatches to performCurrentRequest.
     */
    public void showHistory(int position) {
        try {
            if (historyFragment == null) return;
            titleView.setVisibility(View.VISIBLE);
            historicalDataContent.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            contentTitleLayout.setVisibility(View.GONE);
            sbNbContent.setVisibility(View.GONE);
            mainContent.setVisibility(View.GONE);
            refresh.setVisibility(View.VISIBLE);
            filterSpinner.setVisibility(View.GONE);
            sortSpinner.setVisibility(View.GONE);
            typeSpinner3.setVisibility(View.GONE);
            historicalDataContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, R.anim.push_left_in));
            historyFragment.setUserVisibleHint(true);
            historyFragment.setCurrentPage(position);
            childFM = historyFragment;
            titleView.setText(AppJumpUtil.getResString(R.string.com_talrotia_dashboard_raldelia_inner_page_historical_data_title));
            AppJumpUtil.replaceChildFragment(this, R.id.historical_data_content, historyFragment);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the popup once per view. Its listener passes the chosen date and text sizes to the
     * chart fragment, and each call shows the popup centered over the root view.
     */
    public void showFilterPopup() {
        if (filterPopup == null) {
            filterPopup = new FontSizePopup(AppJumpUtil.appContext);
            filterPopup.setListener(new FontSizePopup.FontSizeListener() {
                @Override
                public void onFontSizeChanged(int dateSize, int textSize) {
                    chartFragment.refreshTextSizes(dateSize, textSize);
                }
            });
        }
        filterPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Open popups are dismissed when the view goes away. Only popupWindow is cleared here;
     * filterPopup is cleared in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
