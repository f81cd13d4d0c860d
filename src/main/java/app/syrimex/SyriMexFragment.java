/*
 * Shows a tabbed market screen with nine content menus, picked from a type spinner, and fills the
 * pager with that menu's child fragments. onCreateView stores the static instance, inflates the
 * layout and calls initViews. initViews finds the header views, installs the index bar and ends
 * with setupMenu, which wires the spinner and loads the remembered menu through changeMenu.
 * populateFragments first hides the shared header widgets and banner, then sets up one menu's
 * buttons, tips, ad, tab titles and fragments. The list view mode is kept in the shared
 * StockDataFiller.pageIndex, and tab and spinner icons are read from tabIcons by that index.
 */
package app.syrimex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.IndexBarBmpFM;
import com.talrotia.library.external.IndexBarSsFM;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.StockListFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.talrotia.library.mq.market.etf.ETFMenuEnum;
import com.talrotia.library.mq.market.etf.MarketETFWebviewCommonFrag;

import app.guide.GuideManager;
import app.market.MarketSectorFragment;
import app.market.MarketWebFragment;
import app.market.SectorListFragment;
import app.market.StockDataFiller;
import app.remoteconfig.RemoteConfig;
import app.res.ArrayIds;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class SyriMexFragment extends TabbedFragment {

    /**
     * Set to the latest created fragment in onCreateView; nothing in this class clears it.
     */
    public static SyriMexFragment instance;
    /**
     * Hidden at the start of every populateFragments call and made visible again only by menu 6.
     */
    private View usEtfButton;
    /**
     * Shown by populateFragments whenever quotes are not real-time, then hidden again by menus 0,
     * 1, 2, 5 and 7.
     */
    private TransTextView tipsView;
    /**
     * Maps a spinner position to a menu number. It is the identity here, so position 3 loads menu
     * 3.
     */
    private int[] menuIndexes;

    /**
     * The order of menuNames must match menuIndexes and the switch cases in populateFragments; for
     * example position 6 is labelled US ETF and case 6 builds the ETF tabs. Must run after
     * initViews has found sortSpinner.
     */
    private void setupMenu() {
        menuIndexes = new int[] {
                0, 1, 2, 3, 4, 5, 6, 7, 8
        };

        String[] menuNames = new String[] {
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_us_hootstocks),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_us_chinastocks),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_ashare_top_20),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_ashare_index),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_ashare_industry),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_us_sector),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_market_us_etf),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_us_adr),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_ashare_education),
        };

        typeSpinner.setAdapter(new CustomSpinnerTwoAdapter(AppJumpUtil.currentActivity, menuNames));
        typeSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int childIndex) {
                // The clicked position is translated through menuIndexes before changeMenu decides
                // whether to reload or only refresh.
                changeMenu(menuIndexes[childIndex]);
                MainHelper.delayRequestFullAd("");
            }
        });

        // tabIcons is indexed by the view mode, which onViewModeClick keeps at 0 or 1.
        sortSpinner.setSpinnerIcon(tabIcons[StockDataFiller.pageIndex]);
        sortSpinner.setTextViewVisibility(false);
        sortSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onViewModeClick();
                // Re-applies the icon on the current tab after toggling, so the tab icon and the
                // spinner icon show the same mode.
                tabStrip.setTabIcon(currentIndex,tabIcons[StockDataFiller.pageIndex]);
            }
        });
        // Loads the menu remembered in currentChildIndex, through the same check that a spinner
        // pick uses.
        changeMenu(currentChildIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before inflating so other code can reach this fragment while it builds.
        instance = this;
        view = inflater.inflate(LayoutRes.com_talrotia_market_main, null);
        // Syncs the sort flags with the current view mode before any list is built.
        resetFlags(StockDataFiller.pageIndex);
        super.addAd(view);
        // Runs last because it looks up children of the view just inflated.
        initViews();
        return view;
    }

    @Override
    public void selectPage(int page) {
        super.selectPage(page);
        MainHelper.delayRequestFullAd("");
        if(this.currentChildIndex == 6){
            // The ad container may be absent, so every banner access is null-checked.
            if(bannerAdParent != null){
                if(RemoteConfig.isEtfAdRequestByApp()){
                    bannerAdParent.setVisibility(View.VISIBLE);
                    loadBannerAd("usshares","US_ETF");
                }else{
                    bannerAdParent.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void populateFragments(int menu) {
        // Resets the header widgets first so state from the previously shown menu does not carry
        // over.
        if (bannerAdParent != null)
            bannerAdParent.setVisibility(View.GONE);
        firstLayout.setVisibility(View.GONE);
        secondLabel.setVisibility(View.GONE);
        usEtfButton.setVisibility(View.GONE);
        if (!AppJumpUtil.isRealTime()) {
            tipsView.setVisibility(View.VISIBLE);
        }

        // Visible unless chart mode two is active and updateType is non-zero. For example,
        // isChartTwo true with updateType 0 gives VISIBLE, and with updateType 1 gives GONE. Menu
        // 8 overrides this.
        refresh.setVisibility(!LoginState.isChartTwo() || SettingHelper.updateType == 0 ? View.VISIBLE : View.GONE);
        tabRedPoints = null;

        switch (menu) {
            case 0:
                refreshButton.setVisibility(View.VISIBLE);
                sortSpinner.setVisibility(View.GONE);
                tipsView.setVisibility(View.GONE);
                // Single page with no tab titles.
                tabTitleFlags = new boolean[] {false, false, false};
                tabTitles = null;
                fragments.add(UsConstituentFragment.newInstance("SEC.9"));
                break;
            case 1: { // 中国概念股
                refreshButton.setVisibility(View.VISIBLE);
                sortSpinner.setVisibility(View.GONE);
                tipsView.setVisibility(View.GONE);
                tabTitleFlags = new boolean[] {false, false, false};
                tabTitles = AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_marketus_chinastocks_array);
                fragments.add(USConstituentFragment.newInstance(
                        "SEC.2"));
                fragments.add(USConstituentFragment.newInstance(
                        "SEC.1"));
                break;
            }
            case 2: {
                // Five ranking pages, one per market key, with the refresh button hidden.
                refreshButton.setVisibility(View.GONE);
                sortSpinner.setVisibility(View.GONE);
                tipsView.setVisibility(View.GONE);
                tabTitleFlags = new boolean[] {false, false, false};
                tabTitles = AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_marketus_rank_array);

                fragments.add(USRankFragment.newInstance("16"));
                fragments.add(USRankFragment.newInstance("US.NASDAQ"));
                fragments.add(USRankFragment.newInstance("US.NYSE"));
                fragments.add(USRankFragment.newInstance("US.NYSE-M"));
                fragments.add(USRankFragment.newInstance("US.ARCA"));
                break;
            }
            case 3: {// 指数成份股
                refreshButton.setVisibility(View.VISIBLE);
                sortSpinner.setVisibility(View.GONE);
                tabTitleFlags = new boolean[] {false, false, false};
                // Menus 3 and 4 put the descending-order drawable on the refresh button.
                refreshButton.setImageDrawable(AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_desc));
                tabTitles = AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_marketus_constituent_array);

                fragments.add(ConstituentFragment.newInstance("US.NDI3K"));
                fragments.add(ConstituentFragment.newInstance("US.DJI30"));
                fragments.add(ConstituentFragment.newInstance("US.SPI500"));
                break;
            }
            case 4: {// 行业板块
                refreshButton.setVisibility(View.VISIBLE);
                refreshButton.setImageDrawable(AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_desc));
                sortSpinner.setVisibility(View.GONE);
                // Two pages with titles, but no title flags.
                tabTitleFlags = null;
                tabTitles = AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_market_industry_array);
                fragments.add(new IndustryUpDownFragment());
                fragments.add(new USIndustryOverviewFragment());
                break;
            }
            case 5: {
                refreshButton.setVisibility(View.VISIBLE);
                sortSpinner.setVisibility(View.GONE);
                tipsView.setVisibility(View.GONE);
                tabTitleFlags = new boolean[] {false, false, false};
                tabTitles = AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_marketus_sector_array);

                fragments.add(USConstituentFragment.newInstance("SEC.3"));
                fragments.add(USConstituentFragment.newInstance("SEC.4"));
                fragments.add(USConstituentFragment.newInstance("SEC.5"));
                fragments.add(USConstituentFragment.newInstance("SEC.6"));
                fragments.add(USConstituentFragment.newInstance("SEC.7"));
                fragments.add(USConstituentFragment.newInstance("SEC.8"));
                break;
            }
            case 6: { // ETF
                // Unlike selectPage, nothing here hides the banner when RemoteConfig refuses,
                // because the reset at the top of this method already hid it.
                if(bannerAdParent != null){
                    if(RemoteConfig.isEtfAdRequestByApp()){
                        bannerAdParent.setVisibility(View.VISIBLE);
                        loadBannerAd("usshares","US_ETF");
                    }
                }
                refreshButton.setVisibility(View.GONE);
                sortSpinner.setVisibility(View.GONE);
                // The extra button appears only on this menu; initViews wires it to openHkEtf.
                usEtfButton.setVisibility(View.VISIBLE);

                tabTitleFlags = new boolean[] {false, false};
                ETFMenuEnum[] arr = new ETFMenuEnum[] {
                        ETFMenuEnum.ETF_US_INDEX, ETFMenuEnum.ETF_US_SCREENER
                };
                tabTitles = new String[arr.length];
                // Titles and pages come from the same enum in one loop, so tab i always shows the
                // page for arr[i].
                for (int i = 0; i < arr.length; i++) {
                    ETFMenuEnum e = arr[i];
                    tabTitles[i] = e.getName();
                    fragments.add(MarketETFWebviewCommonFrag.newInstance(e.getKey()));
                }
                break;
            }
            case 7: { // ADR
                refreshButton.setVisibility(View.VISIBLE);
                sortSpinner.setVisibility(View.GONE);
                tipsView.setVisibility(View.GONE);
                tabTitleFlags = null;
                tabTitles = null;
                RefreshContentFragment sectorListFragment;
                // Uses the same login-state check that initViews uses to choose the index bar
                // type.
                if (LoginState.isStatusThree()) {
                    sectorListFragment = MarketSectorFragment.newInstance("ADR");
                } else {
                    sectorListFragment = SectorListFragment.newInstance("ADR");
                }
                fragments.add(sectorListFragment);
                break;
            }
            case 8: {
                if ( bannerAdParent != null) {
                    // Shown whenever the container exists, with no RemoteConfig check and only the
                    // placement name.
                    bannerAdParent.setVisibility(View.VISIBLE);
                    loadBannerAd("usshares");
                }
                refreshButton.setVisibility(View.GONE);
                sortSpinner.setVisibility(View.GONE);
                // Hides the refresh view, overriding the value set by the shared rule above the
                // switch.
                refresh.setVisibility(View.GONE);
                tabTitleFlags = null;
                tabTitles = null;
                fragments.add(MarketWebFragment.newInstance(5));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows guide 64 at the spinner once, while that guide is still unseen. Posting waits for
     * layout, so the width and window position are real.
     */
    public void scrollSpinnerToCenter() {
        if (typeSpinner == null)
            return;
        if (GuideManager.isGuideUnseen(64)) {
            typeSpinner.post(new Runnable() {
                @Override
                public void run() {
                    // point the guide at the spinner's position
                    int[] positions = new int[2];
                    typeSpinner.getLocationInWindow(positions);
                    // Moves the anchor 20 percent into the spinner. For example, x 100 with width
                    // 300 becomes 160.
                    positions[0] = (int) (positions[0] + typeSpinner.getWidth() * 0.2);
                    GuideManager.showGuideForIds(64, positions);
                }
            });
        }
    }

    @Override
    public void changeMenu(int index) {
        if (this.lastChildIndex == -1 || AppJumpUtil.ipoType != -1
                || this.currentChildIndex != index) {
            super.changeMenu(index);
            reloadPages(index);
            // Selection is set after reloading, so the spinner label also matches when changeMenu
            // is called from code rather than from a click.
            typeSpinner.setSelection(index);

            if (IndexBarBmpFM.fromIndexBar) {
                // The one-shot flag is cleared once a menu switch has consumed it.
                IndexBarBmpFM.fromIndexBar = false;
            }
        } else if (this.childFM != null) {
            this.childFM.refreshChildAndScrollTop();
        }
    }

    @Override
    public void dismissAllLoading() {
        if (childFM != null) {
            childFM.setLoadingVisibility(false);
        }
    }

    @Override
    protected void initViews() {
        // The base views come first. tabStrip and typeSpinner are never assigned in this class.
        super.initViews();
        bindBackButton(view);
        usEtfButton = view.findViewById(ViewIds.us_etf_btn);
        TransTextView textView = view.findViewById(ViewIds.us_etf_text);
        if (textView != null) {
            // The button is labelled with the HK ETF string, matching openHkEtf.
            textView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_menu_market_hk_etf));
        }
        usEtfButton.setOnClickListener(v -> {
            openHkEtf(v);
        });
        sortSpinner = view.findViewById(ViewIds.mode);
        refreshButton = (ImageView) view.findViewById(ViewIds.sort);
        // Forces the refresh button to a 28 by 28 size.
        AppJumpUtil.setViewSize(refreshButton, 28, 28);
        refreshButton.setOnClickListener(clickListener);
        firstLayout = (LinearLayout) view.findViewById(ViewIds.time_ll);
        firstLabel = (TransTextView) view.findViewById(ViewIds.time);
        secondLabel = (TransTextView) view.findViewById(ViewIds.time2);
        secondLayout = (LinearLayout) view.findViewById(ViewIds.ashare_hint);
        tipsView = view.findViewById(ViewIds.tips_hkex);
        RefreshContentFragment indexBarFM;
        // The index bar type follows the login state. The chosen bar is kept in indexbar and
        // placed into indexbar_content.
        if (LoginState.isStatusThree()) {
            indexBarFM = new IndexBarSsFM();
        } else {
            indexBarFM = new IndexBarBmpFM();
        }
        indexbar = indexBarFM;
        AppJumpUtil.replaceChildFragment(this, ViewIds.indexbar_content, indexBarFM);
        tabStrip.setTabSelectedListener(new TabPagerStrip.TabSelectedListener() {
            @Override
            public void onTabSelected(int i) {
                // A newly selected tab takes the icon of the current view mode.
                tabStrip.setTabIcon(currentIndex,tabIcons[StockDataFiller.pageIndex]);
            }

            @Override
            public void onTabReselected(int i) {
                // Tapping the already selected tab toggles the view mode, just like the sort
                // spinner.
                onViewModeClick();
                tabStrip.setTabIcon(i, tabIcons[StockDataFiller.pageIndex]);
            }
        });
        // Must follow the view lookups, because loading a menu touches usEtfButton, tipsView,
        // refreshButton and the labels.
        setupMenu();
        scrollSpinnerToCenter();
    }

    private static void openHkEtf(View v) {
        // Switches the main menu using the pair 80, 5, then logs the click event.
        ModuleManager.changeMainMenuByChild(80, 5);
        AppJumpUtil.logEvent("Click", "USStock_Sector_ETF_ClickHKETF");
    }

    // switches between the two list view modes and refreshes the current child
    private void onViewModeClick() {
        // Only 0 and 1 are swapped. Any other value is left unchanged, but the icon and flags are
        // still refreshed.
        if (StockDataFiller.pageIndex == 0) {
            StockDataFiller.pageIndex = 1;
        } else if (StockDataFiller.pageIndex == 1) {
            StockDataFiller.pageIndex = 0;
        }
        sortSpinner.setSpinnerIcon(tabIcons[StockDataFiller.pageIndex]);
        resetFlags(StockDataFiller.pageIndex);
        // Only a stock list child is re-requested. Switching back to mode 0 also cancels its
        // refresh task before handler message 2 is sent.
        if(childFM instanceof StockListFragment){
            childFM.performRequest();
            if(StockDataFiller.pageIndex == 0)
                ((StockListFragment) childFM).cancelRefreshTask();
            childFM.mHandler.sendEmptyMessage(2);
            childFM.setLoadingVisibility(false);
        }
        SettingHelper.changeMarketViewMode();
    }
}
