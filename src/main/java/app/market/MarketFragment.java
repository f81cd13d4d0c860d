/*
 * Shows the market screen as eight menus chosen from a spinner, each built by populateFragments
 * into its own tab titles, tab flags, child fragments and toolbar buttons. A level-2 panel can
 * slide over the tabs with a warrant/CBBC list and slide back to the active tab. Every menu or tab
 * change sends an ad request, with category parameters added for the index and sector menus, and
 * may place guide bubbles at the window positions of views. The list view mode in
 * StockDataFiller.pageIndex and the pending jump in AppJumpUtil.ipoType are static state shared
 * with other code. onCreateView runs initViews, which ends in setupMenu and its changeMenu call,
 * so the views it looks up must exist before the first menu is built.
 */
package app.market;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.IndexBarBmpFM;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.NewVersionUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.dashboard.HkMarketAnalysisFragment;
import com.talrotia.library.mq.ai.AiBarView;
import com.talrotia.library.mq.basefragments.QuoteListFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.talrotia.library.mq.market.etf.ETFMenuEnum;
import com.talrotia.library.mq.market.etf.MarketETFWebviewCommonFrag;
import app.etf.EtfMenuFragment;
import app.guide.GuideManager;
import app.remoteconfig.RemoteConfig;
import app.warrant.cbbc.WarrantCbbcFragment;
import app.warrant.cbbc.WarrantDistributionFragment;
import app.res.AnimRes;
import app.res.ArrayIds;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.util.Arrays;

/**
 * childFM is the fragment that refresh, loading and visibility calls go to: the selected tab's
 * fragment, or the level-2 fragment while that panel is open.
 */
public class MarketFragment extends TabbedFragment {
    /**
     * Set to the most recently created view's fragment in onCreateView, so other code can reach
     * the live market screen statically.
     */
    public static MarketFragment instance;
    private IconTextView backTitle;
    private ImageView chartButton;
    private View level2Content;
    private View mainContent;
    private View usEtfButton;
    private TransTextView tipsHkex;
    /**
     * Maps a spinner position to a menu position; setupMenu fills it with 0..7, so each position
     * maps to itself.
     */
    private int[] menuIndexes;
    /**
     * A single Bundle reused by every ad request; requestMenuAd clears it first so keys from the
     * previous menu, such as "index", are not sent again.
     */
    private Bundle categoryArgs = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // instance is assigned before inflating so it is already set while initViews runs.
        instance = this;
        view = inflater.inflate(LayoutRes.com_talrotia_market_main, null);
        super.addAd(view);
        // Applies the shared view mode before any tabs are built.
        resetFlags(StockDataFiller.pageIndex);
        // Gives AppJumpUtil's default symbol the code of the first constituent tab built for menu
        // 2.
        AppJumpUtil.defaultSymbol = "HSIS.HSI";
        initViews();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so only currentChildIndex and currentIndex from the
        // superclass decide which ad request is made.
        requestMenu(currentChildIndex);
    }

    private AiBarView guide;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        guide = null;
        // Saved-state case 3 belongs to the level-2 panel (cleared again in showLevel2Content) and
        // case 2 to the warrant tab of menu 7 (its "saveCase" argument), so both are dropped along
        // with the view.
        WarrantCbbcFragment.clearSavedBundle(3);
        WarrantCbbcFragment.clearSavedBundle(2);
    }

    /**
     * Clears the panel's saved state, shows the panel, puts a new WarrantCbbcFragment with the
     * caller's bundle into level2_content, and points childFM at it so later refresh and loading
     * calls reach the panel rather than the hidden tab.
     */
    public void showLevel2Content(Bundle bundle) {
        WarrantCbbcFragment.clearSavedBundle(3);
        animateLevel2Panel(true);
        WarrantCbbcFragment fragment = new WarrantCbbcFragment();
        fragment.setArguments(bundle);
        AppJumpUtil.replaceChildFragment(this, ViewIds.level2_content, fragment);
        childFM = fragment;
    }

    @Override
    public void refresh() {
        super.refresh();
        requestMenu(currentChildIndex);
    }

    @Override
    public void refreshBaseAndScrollTop() {
        // Closes an open level-2 panel first, so the base refresh acts on the tab fragment that
        // hideLevel2Panel restores to childFM.
        if (level2Content != null && level2Content.getVisibility() == View.VISIBLE) {
            hideLevel2Panel();
        }
        super.refreshBaseAndScrollTop();
    }

    /**
     * Switches the main menu with the arguments 93 and 6 and logs the US ETF click; it reads
     * nothing from the fragment, so it can be static.
     */
    private static void onUsEtfClick(View v) {
        ModuleManager.changeMainMenuByChild(93, 6);
        AppJumpUtil.logEvent("Click", "HKStock_Sector_ETF_ClickUSETF");
    }

    @Override
    public void requestFullAd(String scheme) {
        // A local copy of the field; only menus 0 and 4 carry category parameters, every other
        // menu goes to the superclass request.
        int currentChildIndex = this.currentChildIndex;
        if (currentChildIndex == 0 || currentChildIndex == 4) {
            requestMenuAd(currentChildIndex, scheme);
        } else {
            super.requestFullAd(scheme);
        }
    }

    // request ad
    private void requestMenu(int currentChildIndex) {
        // Same split as requestFullAd, but with no deeplink scheme: menus 0 and 4 get category
        // parameters, the others a plain request with an empty scheme.
        if (currentChildIndex == 0 || currentChildIndex == 4) {
            requestMenuAd(currentChildIndex);
        } else {
            MainHelper.delayRequestFullAd("");
        }
    }

    /**
     * Fills categoryArgs from the menu and the selected tab, then hands it on. Example: menu 0,
     * tab 2 gives category "index" and index "global"; a tab past 3 leaves index as "". Menu 4 in
     * delayed mode on tab 0 gives sectorIndex 1, so category "DCM" is added.
     */
    public void requestMenuAd(int currentChildIndex, String... deeplinkSchemes) {
        if (categoryArgs == null) {
            categoryArgs = new Bundle();
        } else {
            categoryArgs.clear();
        }
        String currentParam = "";
        if (currentChildIndex == 0) {
            switch (currentIndex) {
                case 0:
                    currentParam = "local";
                    break;
                case 1:
                    currentParam = "china";
                    break;
                case 2:
                    currentParam = "global";
                    break;
                case 3:
                    currentParam = "msci";
                    break;
            }
            categoryArgs.putString("category", "index");
            categoryArgs.putString("index", currentParam);
        } else if (currentChildIndex == 4) {
            // "section" is put for every sector tab; only sectorIndex 1 and 2 also add "category".
            categoryArgs.putString("section", "Market");
            // Sector tabs 1 and 2 add a category; on other tabs only "section" is sent. When the
            // AH tab is dropped, the tab positions shift, so the index is moved back by one.
            int sectorIndex = AppJumpUtil.isRealTime() ? currentIndex : currentIndex + 1;
            if (sectorIndex == 1) {
                categoryArgs.putString("category", "DCM");
            } else if (sectorIndex == 2) {
                categoryArgs.putString("category", "DTDC");
            }
        }
        // Only the first deeplink scheme is used; with none, or a null array, the scheme is "".
        MainHelper.delayRequestFullAd(deeplinkSchemes != null && deeplinkSchemes.length > 0 ? deeplinkSchemes[0] : "", categoryArgs);
    }

    /**
     * Slides the tabs back, removes the level-2 fragment, and makes the selected tab's fragment
     * the target of childFM again; the cast requires each entry in fragments to be a
     * RefreshContentFragment.
     */
    public void hideLevel2Panel() {
        animateLevel2Panel(false);
        AppJumpUtil.removeChildFragment(this, childFM);
        childFM = (RefreshContentFragment) fragments.get(currentIndex);
    }

    private void animateLevel2Panel(boolean show) {
        // Hiding restores the normal toolbar for the selected tab and slides the tabs in from the
        // right; showing puts up the back title, slides the panel in from the left and hides the
        // tabs.
        if (!show) {
            setToolbarVisibility(false, currentIndex);
            mainContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_right_in));
            mainContent.setVisibility(View.VISIBLE);
            level2Content.setVisibility(View.GONE);
            // The back button is shown again only when backVisible is set; while the panel is open
            // it stays hidden, so backTitle is the only way back from that panel.
            if (backVisible && backButton != null)
                backButton.setVisibility(View.VISIBLE);
        } else {
            setToolbarVisibility(true, 0);
            level2Content.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in));
            level2Content.setVisibility(View.VISIBLE);
            mainContent.setVisibility(View.GONE);
            if (backVisible && backButton != null)
                backButton.setVisibility(View.GONE);
        }
    }

    /**
     * showBackTitle swaps the menu spinner for the back title; index is the tab whose refresh
     * button is decided, and only tab position 2 hides it.
     */
    private void setToolbarVisibility(boolean showBackTitle, int index) {
        if (showBackTitle) {
            typeSpinner.setVisibility(View.GONE);
            backTitle.setVisibility(View.VISIBLE);
            refresh.setVisibility(View.VISIBLE);
            search.setVisibility(View.VISIBLE);
        } else {
            typeSpinner.setVisibility(View.VISIBLE);
            backTitle.setVisibility(View.GONE);
            search.setVisibility(View.VISIBLE);

            if (index == 2) {
                refresh.setVisibility(View.GONE);
            } else {
                refresh.setVisibility(View.VISIBLE);
            }
        }
    }

    // toggles between the two list view modes and reloads the current list
    private void switchViewMode() {
        // Flips the view mode between 0 and 1; any other value stays unchanged but is still
        // applied to the flags and the icon below.
        int mode = StockDataFiller.pageIndex;
        if (mode == 0) {
            StockDataFiller.pageIndex = 1;
        } else if (mode == 1) {
            StockDataFiller.pageIndex = 0;
        }
        resetFlags(StockDataFiller.pageIndex);
        // The sort spinner icon and the tab icons both come from tabIcons[pageIndex], so pageIndex
        // must stay within that array.
        sortSpinner.setSpinnerIcon(tabIcons[StockDataFiller.pageIndex]);
        // Only quote list children are reloaded in the new mode; other children keep their current
        // content.
        if (childFM != null && childFM instanceof QuoteListFragment) {
            childFM.performRequest();
        }
        SettingHelper.changeMarketViewMode();
    }

    @Override
    public void selectPage(int index) {
        // After the base class switches tabs, menu 7 resets its toolbar for the new tab (hiding
        // refresh on tab 2), and menu 5 shows the ETF banner only when remote config says the app
        // requests that ad.
        super.selectPage(index);
        if (currentChildIndex == 7) {
            setToolbarVisibility(false, index);
        }
        if (currentChildIndex == 5) {
            if (bannerAdParent != null) {
                if (RemoteConfig.isEtfAdRequestByApp()) {
                    bannerAdParent.setVisibility(View.VISIBLE);
                    loadBannerAd("Market", "HK_ETF");
                } else {
                    bannerAdParent.setVisibility(View.GONE);
                }
            }
        }
        // Every tab change sends a new ad request for the new tab and rechecks whether the sector
        // guide bar should show.
        requestMenu(currentChildIndex);
        updateGuide();
    }

    @Override
    public void dismissAllLoading() {
        // Only the active child is told to hide its loading view.
        if (childFM != null) {
            childFM.setLoadingVisibility(false);
        }
    }

    public void showGuideIfNeeded() {
        // The bar guide (61) comes after the spinner guide (63): it is shown only once 63 is seen
        // and while 61 is still unseen.
        if (guide != null && !GuideManager.isGuideUnseen(63) && GuideManager.isGuideUnseen(61)) {
            if (guide.barLayout != null && guide.barLayout.getVisibility() == View.VISIBLE) {
                // Posted so the bar is laid out before its window position is read.
                guide.barLayout.post(() -> sendGuideLocation());
            }
        }
    }

    private void updateGuide() {
        // Made once per view and dropped in onDestroyView, so a recreated view gets a new bar.
        if (guide == null) {
            guide = new AiBarView(view, 2);
        }

        // The guide bar appears only on the Sector menu's last tab: 5, or 4 when the AH tab is dropped.
        if (currentChildIndex == 4 && currentIndex == (AppJumpUtil.isRealTime() ? 5 : 4)) {
            guide.setBarVisibility(View.VISIBLE);

            showGuideIfNeeded();
        } else {
            guide.setBarVisibility(View.GONE);
        }
    }

    private void sendGuideLocation() {
        // Checked again because the posted call can run after the view is destroyed or the bar is
        // hidden.
        if (guide != null && guide.barLayout != null && guide.barLayout.getVisibility() == View.VISIBLE) {
            int[] outputs = new int[2];
            // The bar's top-left corner in window coordinates is the anchor for guide 61.
            guide.barLayout.getLocationInWindow(outputs);
            GuideManager.showGuideForIds(61, outputs);
        }
    }

    /**
     * Looks the shared toolbar widgets up again on each rebuild, so populateFragments works on
     * views of the current layout; the refresh and chart buttons get their click handlers again as
     * well.
     */
    private void findViews() {
        sortSpinner = view.findViewById(ViewIds.mode);
        refreshButton = view.findViewById(ViewIds.sort);
        AppJumpUtil.setViewSize(refreshButton, 28, 28);
        refreshButton.setOnClickListener(clickListener);

        chartButton = view.findViewById(ViewIds.chart);
        AppJumpUtil.setViewSize(chartButton, 28, 28);
        chartButton.setOnClickListener(v -> {
            // Only constituent tabs have an index code, so the chart button does nothing on other
            // children; it opens the chart with the "I5" argument.
            if (childFM instanceof HkConstituentFragment) {
                AppJumpUtil.openChart(AppJumpUtil.currentActivity, ((HkConstituentFragment) childFM).getIndexCode(), "I5");
            }
        });
        firstLayout = view.findViewById(ViewIds.time_ll);
        firstLabel = view.findViewById(ViewIds.time);
        secondLabel = view.findViewById(ViewIds.time2);
        secondLayout = view.findViewById(ViewIds.ashare_hint);
        tipsHkex = view.findViewById(ViewIds.tips_hkex);
        thirdLabel = view.findViewById(ViewIds.tips_exchange);
    }

    @Override
    protected void populateFragments(int position) {
        // Hides every optional widget before the chosen menu shows only the ones it uses.
        findViews();
        if (thirdLabel != null) {
            thirdLabel.setVisibility(View.GONE);
        }
        if (bannerAdParent != null) {
            bannerAdParent.setVisibility(View.GONE);
        }
        firstLayout.setVisibility(View.GONE);
        secondLabel.setVisibility(View.GONE);
        chartButton.setVisibility(View.GONE);
        usEtfButton.setVisibility(View.GONE);
        // In delayed mode the exchange tip is shown by default; menus 0, 1 and 2 hide it or leave
        // it hidden.
        if (!AppJumpUtil.isRealTime()) {
            tipsHkex.setVisibility(View.VISIBLE);
        }

        // Only menu 0 sets red points; every other menu leaves this null.
        tabRedPoints = null;
        if (position == 1) {
            refreshButton.setVisibility(View.GONE);
            sortSpinner.setVisibility(View.VISIBLE);
            tipsHkex.setVisibility(View.GONE);
            tabTitleFlags = new boolean[]{true, true, true};
            tabTitles = AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_market_rank_array);
            fragments.add(MarketRankFragment.newInstance(0));
            fragments.add(MarketRankFragment.newInstance(1));
            fragments.add(MarketRankFragment.newInstance(2));
            fragments.add(IntervalGainerFragment.newInstance(false));
        } else if (position == 0) {
            refreshButton.setVisibility(View.GONE);
            sortSpinner.setVisibility(View.GONE);
            tipsHkex.setVisibility(View.GONE);
            // The local index tab title flag is on only when index quotes are not delayed.
            tabTitleFlags = new boolean[]{!AppJumpUtil.isIndexDelayed(), false, false, false};
            tabTitles = AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_market_index_array);

            // The red point on the local index tab shows until that preference is stored as false;
            // a missing key counts as true.
            tabRedPoints = new boolean[]{NewVersionUtil.newVersionPrefs.getBoolean("3.4.9_tab_market_lv3_index_local", true), false, false, false};

            fragments.add(MarketIndexFragment2.newInstance("LocalIndex"));
            fragments.add(MarketWebFragment.newInstance(1));
            fragments.add(MarketWebFragment.newInstance(2));
            fragments.add(MarketIndexFragment.newInstance("MSCIIndex"));
        } else if (position == 2) {
            chartButton.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            sortSpinner.setVisibility(View.VISIBLE);
            // Ten flags for the ten index constituent tabs built below, each keyed by its index
            // code.
            tabTitleFlags = new boolean[]{true, true, true, true, true, true, true, true, true, true};
            // The refresh button shows this drawable on menus 2, 3 and 4.
            refreshButton.setImageDrawable(AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_desc));

            tabTitles = AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_market_constituent_array);
            fragments.add(HkConstituentFragment.newInstance("HSIS.HSI"));
            fragments.add(HkConstituentFragment.newInstance("HSIS.CEI"));
            fragments.add(HkConstituentFragment.newInstance("HSIS.CCI"));
            fragments.add(HkConstituentFragment.newInstance("HSIS.TEH"));
            fragments.add(HkConstituentFragment.newInstance("HSIS.BIO"));
            fragments.add(HkConstituentFragment.newInstance("HSIS.AMI"));
            fragments.add(HkConstituentFragment.newInstance("HSIS.ART"));
            fragments.add(HkConstituentFragment.newInstance("HSIS.MLH"));
            fragments.add(HkConstituentFragment.newInstance("HSIS.ES5"));
            fragments.add(HkConstituentFragment.newInstance("HSIS.C15"));
        } else if (position == 3) {
            refreshButton.setVisibility(View.VISIBLE);
            refreshButton.setImageDrawable(AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_desc));
            sortSpinner.setVisibility(View.VISIBLE);
            tabTitleFlags = new boolean[]{false, true};
            tabTitles = AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_market_industry_array);
            fragments.add(new IndustryUpDownFragment());
            fragments.add(new IndustryOverviewFragment());
        } else if (position == 4) {
            refreshButton.setVisibility(View.VISIBLE);
            refreshButton.setImageDrawable(AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_desc));
            tabTitleFlags = new boolean[]{false, false, false, false, true, true};
            tabTitles = AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_market_sector_array);

            // In real-time mode the AH tab is kept, so the sector menu has six tabs.
            if (AppJumpUtil.isRealTime()) {
                fragments.add(SectorListFragment.newInstance("AH"));
            } else {
                // Without real time the first flag and title are dropped, so five flags and
                // titles, {false, false, false, true, true}, match the five fragments added below.
                tabTitleFlags = Arrays.copyOfRange(tabTitleFlags, 1, tabTitleFlags.length);
                tabTitles = Arrays.copyOfRange(tabTitles, 1, tabTitles.length);
                // A pending jump (shortcut, link) names its tab among all six, so it moves down
                // with the tabs after the dropped AH tab.
                if (AppJumpUtil.ipoType > 0) {
                    AppJumpUtil.ipoType--;
                }
            }

            // These five tabs are added in both modes, after the optional AH tab.
            fragments.add(SectorListFragment.newInstance("DCM"));
            fragments.add(SectorListFragment.newInstance("DTDC"));
            fragments.add(SectorListFragment.newInstance("ADR"));
            fragments.add(SectorEtfFragment.newInstance("REIT"));
            fragments.add(new HotSectorFragment());
        } else if (position == 5) {
            if (bannerAdParent != null) {
                // The HK ETF banner is shown only when remote config says the app requests it;
                // otherwise bannerAdParent stays hidden from the reset above.
                if (RemoteConfig.isEtfAdRequestByApp()) {
                    bannerAdParent.setVisibility(View.VISIBLE);
                    loadBannerAd("Market", "HK_ETF");
                }
            }
            refreshButton.setVisibility(View.GONE);
            sortSpinner.setVisibility(View.GONE);
            usEtfButton.setVisibility(View.VISIBLE);

            tabTitleFlags = new boolean[]{false, false};
            // Each entry becomes one tab titled by the menu's name; entries that have child tabs
            // get an EtfMenuFragment, the rest a web view, both keyed by the menu key.
            ETFMenuEnum[] menuArray = new ETFMenuEnum[]{ETFMenuEnum.ETF_HK_INDEX, ETFMenuEnum.ETF_HK_RESEARCH, ETFMenuEnum.ETF_HK_THEME_LIST, ETFMenuEnum.ETF_HK_SCREENER, ETFMenuEnum.ETF_HK_COMPARE, ETFMenuEnum.ETF_HK_NEWS};
            tabTitles = new String[menuArray.length];
            for (int i = 0; i < menuArray.length; i++) {
                ETFMenuEnum menu = menuArray[i];
                tabTitles[i] = menu.getName();
                if (menu.isHasChildTab()) {
                    fragments.add(EtfMenuFragment.newInstance(menu.getKey()));
                } else {
                    fragments.add(MarketETFWebviewCommonFrag.newInstance(menu.getKey()));
                }
            }
        } else if (position == 6) {
            refreshButton.setVisibility(View.GONE);
            sortSpinner.setVisibility(View.GONE);
            // No title flags for the analysis menu, unlike every other menu.
            tabTitleFlags = null;
            tabTitles = AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_market_analysis);
            fragments.add(new CapitalFlowFragment());
            fragments.add(new HkMarketAnalysisFragment());
            fragments.add(MarketWebFragment.newInstance(0));
        } else if (position == 7){
            if (bannerAdParent != null) {
                bannerAdParent.setVisibility(View.VISIBLE);
                loadBannerAd("Market");
            }
            refreshButton.setVisibility(View.GONE);
            sortSpinner.setVisibility(View.GONE);
            // The warrant menu shows refresh and search directly, since setToolbarVisibility runs
            // for menu 7 only from selectPage.
            refresh.setVisibility(View.VISIBLE);
            search.setVisibility(View.VISIBLE);
            tabTitleFlags = new boolean[]{false, false, false};
            tabTitles = AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_warrant_titles);
            WarrantCbbcFragment warrantCbbcFragment = new WarrantCbbcFragment();
            // Portrait mode with saved-state case 2; onDestroyView clears that same case.
            warrantCbbcFragment.setPortrait(true);
            Bundle bundle = new Bundle();
            bundle.putInt("saveCase", 2);
            warrantCbbcFragment.setArguments(bundle);
            fragments.add(warrantCbbcFragment);
            Fragment distributionFragment = new WarrantDistributionFragment();
            // The distribution tab gets this fragment's own arguments, so whatever opened the
            // market screen reaches that tab too.
            distributionFragment.setArguments(getArguments());
            fragments.add(distributionFragment);
            fragments.add(MarketWebFragment.newInstance(6));
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The back button must be bound before animateLevel2Panel checks it for null.
        bindBackButton(view);
        usEtfButton = view.findViewById(ViewIds.us_etf_btn);
        usEtfButton.setOnClickListener(v -> onUsEtfClick(v));

        backTitle = view.findViewById(ViewIds.back_title);
        // The back title is the only control here that closes the level-2 panel.
        backTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLevel2Panel();
            }
        });
        mainContent = view.findViewById(ViewIds.main_content);
        level2Content = view.findViewById(ViewIds.level2_content);

        sortSpinner = view.findViewById(ViewIds.mode);
        refreshButton = view.findViewById(ViewIds.sort);
        AppJumpUtil.setViewSize(refreshButton, 28, 28);
        refreshButton.setOnClickListener(clickListener);

        chartButton = view.findViewById(ViewIds.chart);
        AppJumpUtil.setViewSize(chartButton, 28, 28);
        chartButton.setOnClickListener(v -> {
            if (childFM instanceof HkConstituentFragment) {
                AppJumpUtil.openChart(AppJumpUtil.currentActivity, ((HkConstituentFragment) childFM).getIndexCode(), "I5");
            }
        });
        firstLayout = view.findViewById(ViewIds.time_ll);
        firstLabel = view.findViewById(ViewIds.time);
        secondLabel = view.findViewById(ViewIds.time2);
        secondLayout = view.findViewById(ViewIds.ashare_hint);
        tipsHkex = view.findViewById(ViewIds.tips_hkex);
        thirdLabel = view.findViewById(ViewIds.tips_exchange);
        // The index bar is a child fragment in its own container, set up once per view and outside
        // the rebuilt tabs.
        IndexBarBmpFM indexBarFragment = new IndexBarBmpFM();
        indexbar = indexBarFragment;
        AppJumpUtil.replaceChildFragment(this, ViewIds.indexbar_content, indexBarFragment);

        tabStrip.setTabSelectedListener(new TabPagerStrip.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // currentIndex, not the position argument, gets the current mode's icon.
                tabStrip.setTabIcon(currentIndex, tabIcons[StockDataFiller.pageIndex]);
            }

            @Override
            public void onTabReselected(int position) {
                // Tapping the selected tab again flips the list mode, refreshes that tab's icon
                // and sends a new ad request.
                switchViewMode();
                tabStrip.setTabIcon(position, tabIcons[StockDataFiller.pageIndex]);
                requestMenu(currentChildIndex);
            }
        });
        // setupMenu builds the first menu through changeMenu, so the menu, the tab strip and the
        // toolbar widgets above must be set before it runs, and the guides after it.
        setupMenu();
        sendSpinnerLocation();
        updateGuide();
    }

    @Override
    public void changeMenu(int position) {
        // Picking the menu that is already shown, after a first menu exists (lastChildIndex not
        // -1) and with no pending jump (ipoType -1), only refreshes and scrolls the child instead
        // of rebuilding the tabs.
        if (lastChildIndex != -1 && currentChildIndex == position && AppJumpUtil.ipoType == -1) {
            if (childFM != null) {
                childFM.refreshChildAndScrollTop();
            }
            return;
        }
        // The level-2 panel is closed before the tabs are rebuilt, so childFM does not keep
        // pointing at the panel's fragment.
        if (level2Content != null && level2Content.getVisibility() == View.VISIBLE) {
            hideLevel2Panel();
        }
        super.changeMenu(position);
        // Rebuilds the tabs for the new menu, then moves the spinner to it so the spinner matches
        // a change made in code.
        reloadPages(position);
        typeSpinner.setSelection(position);
        // The index bar flag is reset after one menu change so later changes are not treated as
        // coming from the index bar.
        if (IndexBarBmpFM.fromIndexBar) {
            IndexBarBmpFM.fromIndexBar = false;
        }
        sendTabStripLocation();
    }

    private void setupMenu() {
        menuIndexes = new int[]{0, 1, 2, 3,
                4, 5, 6, 7};
        // Label order must match the position numbers that populateFragments handles, 0 to 7.
        String[] menuString_arr = {
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_market_index),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_market_top20),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_market_index_constituent),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_market_industry),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_market_sector),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_market_hk_etf),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_market_short_sell),
                AppJumpUtil.getResString(StringRes2.com_talrotia_warrant_title1)

        };
        CustomSpinnerTwoAdapter menuadapter = new CustomSpinnerTwoAdapter(AppJumpUtil.currentActivity, menuString_arr);
        typeSpinner.setAdapter(menuadapter);
        typeSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {

            @Override
            public void onItemClick(int position) {
                // The guide bar is hidden right away for any menu but Sector (4); on Sector,
                // updateGuide in selectPage decides.
                changeMenu(menuIndexes[position]);
                requestMenu(currentChildIndex);
                if (guide != null && position != 4) {
                    guide.setBarVisibility(View.GONE);
                }
            }
        });

        // The icon comes from the current mode so it is right before the first toggle.
        sortSpinner.setSpinnerIcon(tabIcons[StockDataFiller.pageIndex]);
        sortSpinner.setTextViewVisibility(false);
        sortSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as reselecting a tab: flip the mode, refresh the selected tab's icon and
                // send a new ad request.
                switchViewMode();
                tabStrip.setTabIcon(currentIndex, tabIcons[StockDataFiller.pageIndex]);
                requestMenu(currentChildIndex);
            }
        });
        changeMenu(currentChildIndex);
    }

    public void sendSpinnerLocation() {
        // Guide 63 points at the spinner and is offered only until it is seen.
        if (typeSpinner != null && GuideManager.isGuideUnseen(63)) {
            typeSpinner.post(new Runnable() {
                @Override
                public void run() {
                    int[] outputs = new int[2];
                    typeSpinner.getLocationInWindow(outputs);
                    // Moves the anchor right by a fifth of the width, e.g. x 100 and width 200
                    // give 140.
                    outputs[0] = (int) (outputs[0] + (typeSpinner.getWidth() * .2));
                    GuideManager.showGuideForIds(63, outputs);
                }
            });
        }
    }

    public void sendTabStripLocation() {
        // Guide 67 is offered only on menu 0, and only after guide 63 has been seen.
        if (currentChildIndex == 0 && tabStrip != null) {
            if (GuideManager.isGuideUnseen(67) && !GuideManager.isGuideUnseen(63)) {
                tabStrip.post(new Runnable() {
                    @Override
                    public void run() {
                        int[] outputs = new int[2];
                        tabStrip.getLocationInWindow(outputs);
                        // Only y comes from the strip; x is set to scale × 5 × density, e.g. 1 × 5
                        // × 3 = 15 pixels.
                        outputs[0] = (int) (AppJumpUtil.getScaleFactor() * 5.0f * AppJumpUtil.density);
                        GuideManager.showGuideForIds(67, outputs);
                    }
                });
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Passes the hint to the active child, which may be the level-2 fragment.
        if (childFM != null) {
            childFM.setUserVisibleHint(isVisibleToUser);
        }
    }
}
