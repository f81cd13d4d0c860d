/*
 * A market screen built on TabbedFragment whose whole set of tab pages is rebuilt for whichever of
 * eight menu entries the header spinner selects, with a second-level warrant panel that can cover
 * the tabbed content. onCreateView inflates the layout and calls initViews, which binds the header
 * controls, the index bar child and the tab listeners, then setupMenu fills the spinner and loads
 * the current menu through changeMenu. populateFragments takes a menu index and sets header
 * visibility plus the fragments, tabTitles and tabTitleFlags for that menu. State is shared
 * through the static StockDataFiller.pageIndex view mode, the inherited currentChildIndex (menu),
 * currentIndex (tab) and childFM (page receiving refresh calls). Guide hints go to GuideManager in
 * a set order: spinner guide 63 first, and the tab strip guide 67 and AI bar guide 61 only once 63
 * has been seen.
 */
package app.market;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import app.etf.EtfMenuFragment;
import app.guide.GuideManager;
import app.res.AnimRes;
import app.res.ArrayIds;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.warrant.cbbc.WarrantCbbcFragment;
import app.warrant.cbbc.WarrantDistributionFragment;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.MarketStatus;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.IndexBarBmpFM;
import com.talrotia.library.external.IndexBarSsFM;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.NewVersionUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.dashboard.HkMarketAnalysisFragment;
import com.talrotia.library.mq.ai.AiBarView;
import com.talrotia.library.mq.basefragments.StockListFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.talrotia.library.mq.market.etf.ETFMenuEnum;
import com.talrotia.library.mq.market.etf.MarketETFWebviewCommonFrag;

import java.util.Arrays;

public class MarketMainFragment extends TabbedFragment {
    private View usEtfButton;
    private IconTextView backTitle;
    private View mainContent, level2Content;
    /**
     * Maps a spinner position to the menu index given to changeMenu; setupMenu fills it with 0 to
     * 7, so position and menu index are equal.
     */
    private int[] menuIndexes;
    /**
     * Static reference to this screen, overwritten each time onCreateView runs.
     */
    public static MarketMainFragment instance;
    private TransTextView tipsHkex;
    /**
     * Shown only for the constituent menu (2), where it opens a chart for the index code of the
     * current HsiConstituentFragment.
     */
    private ImageView chartButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The global default symbol is reset to the HSI code on every view creation.
        AppGlobals.defaultSymbol = "HSIS.HSI";
        instance = this;
        // No parent is passed, so the root is not attached to container here; the view is returned
        // and attached by the framework.
        view = inflater.inflate(LayoutRes.com_talrotia_market_main, null);
        // resetFlags is given the current static view mode before any views are bound or pages are
        // built.
        resetFlags(StockDataFiller.pageIndex);
        initViews();
        return view;
    }

    @Override
    protected void initViews() {
        // The base class runs first; inherited fields used below, such as tabStrip, typeSpinner,
        // view and clickListener, are not assigned in this class.
        super.initViews();
        bindBackButton(view);
        usEtfButton = view.findViewById(ViewIds.us_etf_btn);
        usEtfButton.setOnClickListener(view -> onUsEtfClicked(view));
        backTitle = (IconTextView) view.findViewById(ViewIds.back_title);
        backTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back title only appears while the level-2 panel is shown, and clicking it
                // returns to the tabbed content.
                closeLevel2();
            }
        });
        mainContent = view.findViewById(ViewIds.main_content);
        level2Content = view.findViewById(ViewIds.level2_content);
        // sortSpinner is bound to the mode view and toggles the list view mode; refreshButton is
        // bound to the sort view and uses the inherited clickListener.
        sortSpinner = view.findViewById(ViewIds.mode);
        refreshButton = view.findViewById(ViewIds.sort);
        AppGlobals.setViewSize(refreshButton, 28, 28);
        refreshButton.setOnClickListener(clickListener);
        chartButton = view.findViewById(ViewIds.chart);
        AppGlobals.setViewSize(chartButton, 28, 28);
        chartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The instanceof test is false on every menu but the constituent one and also when
                // childFM is null, so the click then does nothing.
                if (childFM instanceof HsiConstituentFragment) {
                    AppGlobals.openChart(AppGlobals.currentActivity, ((HsiConstituentFragment)childFM).getIndexCode(), "I5");
                }
            }
        });
        // These lookups are repeated in findViews, which populateFragments calls on each menu
        // build.
        firstLayout = view.findViewById(ViewIds.time_ll);
        firstLabel = view.findViewById(ViewIds.time);
        secondLabel = view.findViewById(ViewIds.time2);
        secondLayout = view.findViewById(ViewIds.ashare_hint);
        tipsHkex = view.findViewById(ViewIds.tips_hkex);
        thirdLabel = view.findViewById(ViewIds.tips_exchange);
        // A new index bar child is placed in its container each time the views are initialised.
        indexbar = new IndexBarSsFM();
        AppGlobals.replaceChildFragment(this, ViewIds.indexbar_content, indexbar);
        tabStrip.setTabSelectedListener(new TabPagerStrip.TabSelectedListener() {
            @Override
            public void onTabReselected(int position) {
                // Reselecting a tab changes no mode; it only reapplies the icon for the current
                // mode to the tab at currentIndex.
                tabStrip.setTabIcon(currentIndex, tabIcons[StockDataFiller.pageIndex]);
            }

            @Override
            public void onTabSelected(int position) {
                // Selecting a tab flips StockDataFiller.pageIndex between 0 and 1 through
                // switchViewMode, and the new tab's icon is then taken from the new mode.
                switchViewMode();
                tabStrip.setTabIcon(position, tabIcons[StockDataFiller.pageIndex]);
            }
        });
        // Order matters: setupMenu loads the first menu before the spinner guide is positioned and
        // before the AI bar visibility is decided from currentChildIndex and currentIndex.
        setupMenu();
        reportSpinnerPosition();
        updateGuideVisibility();
    }

    /**
     * Runs only while the spinner guide 63 has been seen and the AI bar guide 61 has not, and only
     * if the bar is visible.
     */
    public void schedulePositionReport() {
        if (guideView != null && !GuideManager.isGuideUnseen(63)
                && GuideManager.isGuideUnseen(61)) {
            if (guideView != null && guideView.barLayout != null && guideView.barLayout.getVisibility() == View.VISIBLE) {
                // Posting waits until layout has run, so the bar has a real window position when
                // it is measured.
                guideView.barLayout.post(() -> reportGuidePosition());
            }
        }
    }

    private void reportGuidePosition() {
        // Checked again because the posted task runs later, when the bar may have been hidden or
        // the view destroyed.
        if (guideView != null && guideView.barLayout != null && guideView.barLayout.getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            // location receives the bar's x and y in window coordinates, which the guide uses as
            // its anchor.
            guideView.barLayout.getLocationInWindow(location);
            GuideManager.showGuideForIds(61, location);
        }
    }

    /**
     * Static and ignores the clicked view; it asks ModuleManager to change the main menu with the
     * values 93 and 6, then logs an analytics click event.
     */
    private static void onUsEtfClicked(View view) {
        ModuleManager.changeMainMenuByChild(93, 6);
        AppGlobals.logEvent("Click", "HKStock_Sector_ETF_ClickUSETF");
    }

    /**
     * false returns to the tabbed main content, sliding it in from the right; true shows the
     * level-2 panel, sliding in from the left. The back button is only touched when backVisible is
     * set.
     */
    private void switchContentPanel(boolean isContent) {
        if (!isContent) {
            // The header is restored for the tab at currentIndex, so refresh visibility follows
            // that tab's rules.
            updateHeaderVisibility(false, currentIndex);

            mainContent.startAnimation(AnimationUtils.loadAnimation(AppGlobals.appContext, AnimRes.push_right_in));
            mainContent.setVisibility(View.VISIBLE);
            level2Content.setVisibility(View.GONE);
            if (backVisible && backButton != null) {
                backButton.setVisibility(View.VISIBLE);
            }
        } else {
            updateHeaderVisibility(true, 0);

            level2Content.startAnimation(AnimationUtils.loadAnimation(AppGlobals.appContext, AnimRes.push_left_in));
            level2Content.setVisibility(View.VISIBLE);
            mainContent.setVisibility(View.GONE);
            if (backVisible && backButton != null) {
                backButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * true swaps the menu spinner for the back title and makes refresh follow the manual-update
     * setting. false restores the spinner and picks refresh by tab: 1 always visible, 0 by the
     * setting, any other hidden. Example: menu 7 on tab 2 hides refresh.
     */
    private void updateHeaderVisibility(boolean isContent, int pos) {
        if (isContent) {
            typeSpinner.setVisibility(View.GONE);
            backTitle.setVisibility(View.VISIBLE);
            refresh.setVisibility(SettingHelper.updateType == SettingHelper.HAND ? View.VISIBLE : View.GONE);
            search.setVisibility(View.VISIBLE);
        } else {
            typeSpinner.setVisibility(View.VISIBLE);
            backTitle.setVisibility(View.GONE);
            search.setVisibility(View.VISIBLE);
            if (pos == 1) {
                refresh.setVisibility(View.VISIBLE);
            } else if (pos == 0) {
                refresh.setVisibility(SettingHelper.updateType == SettingHelper.HAND ? View.VISIBLE : View.GONE);
            } else {
                refresh.setVisibility(View.GONE);
            }
        }
    }

    private void setupMenu() {
        // An identity mapping, so spinner positions 0 to 7 reach the same cases in
        // populateFragments.
        menuIndexes = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
        // The title order must match the switch cases in populateFragments, because each position
        // is passed straight through as the menu index.
        String[] menuTitles = {AppGlobals.getResString(StringRes2.com_talrotia_menu_market_index), AppGlobals.getResString(StringRes2.com_talrotia_menu_market_top20),
                AppGlobals.getResString(StringRes2.com_talrotia_menu_market_index_constituent), AppGlobals.getResString(StringRes2.com_talrotia_menu_market_industry),
                AppGlobals.getResString(StringRes2.com_talrotia_menu_market_sector), AppGlobals.getResString(StringRes2.com_talrotia_menu_market_hk_etf),
                AppGlobals.getResString(StringRes2.com_talrotia_menu_market_short_sell), AppGlobals.getResString(StringRes2.com_talrotia_warrant_title1)};
        typeSpinner.setAdapter(new CustomSpinnerTwoAdapter(AppGlobals.currentActivity, menuTitles));
        typeSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                changeMenu(menuIndexes[position]);
                // The AI bar depends on the menu, so it is rechecked after every spinner change.
                updateGuideVisibility();
            }
        });
        // The mode toggle shows the icon for the current view mode, indexed by
        // StockDataFiller.pageIndex.
        sortSpinner.setSpinnerIcon(tabIcons[StockDataFiller.pageIndex]);
        sortSpinner.setTextViewVisibility(false);
        sortSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchViewMode();
                tabStrip.setTabIcon(currentIndex, tabIcons[StockDataFiller.pageIndex]);
            }
        });
        // Loads the menu held in the inherited currentChildIndex when the screen is built.
        changeMenu(currentChildIndex);
    }

    @Override
    protected void populateFragments(int index) {
        // Views are looked up again and listeners reattached before each build, then every
        // optional header control is hidden and each case shows only what it needs.
        findViews();
        if (thirdLabel != null) {
            thirdLabel.setVisibility(View.GONE);
        }
        firstLayout.setVisibility(View.GONE);
        secondLabel.setVisibility(View.GONE);
        chartButton.setVisibility(View.GONE);
        usEtfButton.setVisibility(View.GONE);
        // The HKEX tip is shown by default when isFlagO is false; menus 0, 1 and 6 later hide or
        // leave it by case.
        if (!AppGlobals.isFlagO()) {
            tipsHkex.setVisibility(View.VISIBLE);
        }
        refresh.setVisibility(SettingHelper.updateType == SettingHelper.HAND ? View.VISIBLE : View.GONE);
        // Cleared on every build, so only menu 0 gets red points on its tabs.
        tabRedPoints = null;
        switch (index) {
            case 0:
                refreshButton.setVisibility(View.GONE);
                tipsHkex.setVisibility(View.GONE);
                tabTitleFlags = new boolean[]{true, false, false, false};
                tabTitles = AppGlobals.appResources.getStringArray(ArrayIds.com_talrotia_market_index_array);
                tabRedPoints = new boolean[]{
                        NewVersionUtil.newVersionPrefs.getBoolean("3.4.9_tab_market_lv3_index_local", true)
                        , false
                        , false
                        , false
                };
                // The local index page type depends on device support, and supported devices also
                // force the refresh control visible.
                if (LoginManager.isSupportedDevice()) {
                    fragments.add(MarketIndexFragment2.newInstance("LocalIndex"));
                    refresh.setVisibility(View.VISIBLE);
                } else {
                    fragments.add(MarketIndexFragment3.newInstance("LocalIndex"));
                }
                fragments.add(MarketWebFragment.newInstance(1));
                fragments.add(MarketWebFragment.newInstance(2));
                fragments.add(IndexListFragment.newInstance("MSCIIndex"));
                break;
            case 1:
                refreshButton.setVisibility(View.GONE);
                sortSpinner.setVisibility(View.VISIBLE);
                tipsHkex.setVisibility(View.GONE);
                tabTitleFlags = new boolean[]{true, true, true};
                tabTitles = AppGlobals.appResources.getStringArray(ArrayIds.com_talrotia_market_rank_array);
                fragments.add(MarketRankFragment.newInstance(0));
                fragments.add(MarketRankFragment.newInstance(1));
                fragments.add(MarketRankFragment.newInstance(2));
                fragments.add(IntervalGainerFragment.newInstance(false));
                break;
            case 2:
                chartButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.VISIBLE);
                sortSpinner.setVisibility(View.VISIBLE);
                // Ten flags for the ten constituent pages below, each page built from its own
                // index code.
                tabTitleFlags = new boolean[]{true, true, true, true, true, true, true, true, true, true};
                refreshButton.setImageDrawable(AppGlobals.getDrawableSafe(DrawableRes.com_talrotia_desc));
                tabTitles = AppGlobals.appResources.getStringArray(ArrayIds.com_talrotia_market_constituent_array);
                fragments.add(HsiConstituentFragment.newInstance("HSIS.HSI"));
                fragments.add(HsiConstituentFragment.newInstance("HSIS.CEI"));
                fragments.add(HsiConstituentFragment.newInstance("HSIS.CCI"));
                fragments.add(HsiConstituentFragment.newInstance("HSIS.TEH"));
                fragments.add(HsiConstituentFragment.newInstance("HSIS.BIO"));
                fragments.add(HsiConstituentFragment.newInstance("HSIS.AMI"));
                fragments.add(HsiConstituentFragment.newInstance("HSIS.ART"));
                fragments.add(HsiConstituentFragment.newInstance("HSIS.MLH"));
                fragments.add(HsiConstituentFragment.newInstance("HSIS.ES5"));
                fragments.add(HsiConstituentFragment.newInstance("HSIS.C15"));
                break;
            case 3:
                refreshButton.setVisibility(View.VISIBLE);
                refreshButton.setImageDrawable(AppGlobals.getDrawableSafe(DrawableRes.com_talrotia_desc));
                sortSpinner.setVisibility(View.VISIBLE);
                tabTitleFlags = new boolean[]{false, true};
                tabTitles = AppGlobals.appResources.getStringArray(ArrayIds.com_talrotia_market_industry_array);
                fragments.add(new IndustryFragment());
                fragments.add(new IndustryOverviewFragment2());
                break;
            case 4:
                refreshButton.setVisibility(View.VISIBLE);
                refreshButton.setImageDrawable(AppGlobals.getDrawableSafe(DrawableRes.com_talrotia_desc));
                tabTitleFlags = new boolean[]{false, false, false, false, true, true};
                tabTitles = AppGlobals.appResources.getStringArray(ArrayIds.com_talrotia_market_sector_array);
                // With isFlagO the sector menu gets a leading AH tab, whose page type depends on
                // all three MarketStatus checks passing; either way five more pages follow, giving
                // six or five tabs.
                if (AppGlobals.isFlagO()) {
                    if (MarketStatus.isStatusThree() && MarketStatus.isGroupTwo() && MarketStatus.isTradeTwo()) {
                        fragments.add(MarketSectorFragment.newInstance("AH"));
                    } else {
                        fragments.add(SectorListFragment.newInstance("AH"));
                    }
                } else {
                    // without the AH tab, drop the first title and flag
                    tabTitleFlags = Arrays.copyOfRange(tabTitleFlags, 1, tabTitleFlags.length);
                    // Example: six titles become five, so tab 0 becomes the DCM page and the last
                    // tab, the hot sector page, moves from index 5 to 4, as updateGuideVisibility
                    // expects.
                    tabTitles = Arrays.copyOfRange(tabTitles, 1, tabTitles.length);
                }
                fragments.add(MarketSectorFragment.newInstance("DCM"));
                fragments.add(MarketSectorFragment.newInstance("DTDC"));
                fragments.add(MarketSectorFragment.newInstance("ADR"));
                fragments.add(SectorFragment.newInstance("REIT"));
                fragments.add(new HotSectorFragment());
                break;
            case 5:
                refreshButton.setVisibility(View.GONE);
                sortSpinner.setVisibility(View.GONE);
                usEtfButton.setVisibility(View.VISIBLE);
                refresh.setVisibility(View.VISIBLE);
                tabTitleFlags = new boolean[]{false, false};
                ETFMenuEnum[] menus = new ETFMenuEnum[]{
                        ETFMenuEnum.ETF_HK_INDEX,
                        ETFMenuEnum.ETF_HK_RESEARCH,
                        ETFMenuEnum.ETF_HK_THEME_LIST,
                        ETFMenuEnum.ETF_HK_SCREENER,
                        ETFMenuEnum.ETF_HK_COMPARE,
                        ETFMenuEnum.ETF_HK_NEWS
                };
                // ETF tab titles come from the enum names, not from a resource array, and the page
                // type is chosen by whether the entry has child tabs.
                tabTitles = new String[menus.length];
                for (int i = 0; i < menus.length; ++i) {
                    ETFMenuEnum e = menus[i];
                    tabTitles[i] = e.getName();
                    if (e.isHasChildTab()) {
                        fragments.add(EtfMenuFragment.newInstance(e.getKey()));
                    } else {
                        fragments.add(MarketETFWebviewCommonFrag.newInstance(e.getKey()));
                    }
                }
                break;
            case 6:
                refresh.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                sortSpinner.setVisibility(View.GONE);
                tabTitles = AppGlobals.appResources.getStringArray(ArrayIds.com_talrotia_market_analysis);
                // A null flag array is passed for this menu's three pages; changeMenu raises the
                // offscreen limit to 3 for it.
                tabTitleFlags = null;
                fragments.add(new CapitalFlowFragment());
                fragments.add(new HkMarketAnalysisFragment());
                fragments.add(MarketWebFragment.newInstance(0));
                break;
            case 7:
                refreshButton.setVisibility(View.GONE);
                sortSpinner.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);
                tabTitleFlags = new boolean[]{false, false, false};
                tabTitles = AppGlobals.appResources.getStringArray(ArrayIds.com_talrotia_warrant_titles);
                WarrantCbbcFragment fCbbc = new WarrantCbbcFragment();
                fCbbc.setPortrait(true);
                Bundle mBundle = new Bundle();
                // This embedded list uses saved-bundle slot 2, while the level-2 panel uses slot
                // 3; onDestroyView clears both.
                mBundle.putInt("saveCase", 2);
                fCbbc.setArguments(mBundle);
                fragments.add(fCbbc);
                WarrantDistributionFragment fDist = new WarrantDistributionFragment();
                // The distribution page receives this screen's own arguments, so it sees whatever
                // was passed when this fragment was opened.
                fDist.setArguments(getArguments());
                fragments.add(fDist);
                fragments.add(MarketWebFragment.newInstance(6));
                break;
        }
    }


    @Override
    public void changeMenu(int position) {
        // Choosing the menu already shown after a first load, with ipoType at -1, only refreshes
        // and scrolls the current page instead of rebuilding the tabs.
        if (lastChildIndex != -1 && currentChildIndex == position
                && AppGlobals.ipoType == -1) {
            if (childFM != null) childFM.refreshChildAndScrollTop();
            return;
        }
        // The level-2 panel is closed first, so childFM points at a tab page again before the
        // pages are replaced.
        if (level2Content != null && level2Content.getVisibility() == View.VISIBLE) {
            closeLevel2();
        }
        super.changeMenu(position);
        reloadPages(position);
        // Keeps the spinner's shown selection in step when the menu is changed from code rather
        // than from the spinner.
        typeSpinner.setSelection(position);
        if (IndexBarBmpFM.fromIndexBar) {
            // The static fromIndexBar flag is cleared on every full menu change.
            IndexBarBmpFM.fromIndexBar = false;
        }
        // The analysis menu (6) keeps up to three pages on each side of the current one alive;
        // every other menu keeps two.
        viewPager.setOffscreenPageLimit(position == 6 ? 3 : 2);
        /*check if the tabbed guide is unseen*/
        reportTabStripPosition();
    }

    @Override
    public void dismissAllLoading() {
        if (childFM != null) {
            // Only the page in childFM is told to hide its loading indicator.
            childFM.setLoadingVisibility(false);
        }
    }

    /**
     * Shows the spinner guide 63 only while it is unseen, posted so the spinner is laid out before
     * it is measured.
     */
    public void reportSpinnerPosition() {
        if (typeSpinner != null
                && GuideManager.isGuideUnseen(63)) {
            typeSpinner.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    typeSpinner.getLocationInWindow(location);
                    // Example: a spinner at x 40 with width 200 gives an anchor at x 80.
                    location[0] = (int) (location[0] + typeSpinner.getWidth() * .2); // shift right by 20% of the spinner width
                    GuideManager.showGuideForIds(63, location);
                }
            });
        }
    }

    public void reportTabStripPosition() {
        // The tab strip guide 67 appears only on the index menu (0), and only after the spinner
        // guide 63 has been seen.
        if (currentChildIndex == 0 && tabStrip != null
                && GuideManager.isGuideUnseen(67)
                && !GuideManager.isGuideUnseen(63)) {
            tabStrip.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    tabStrip.getLocationInWindow(location);
                    // x is replaced by a fixed offset while y comes from the strip; example: scale
                    // factor 1 and density 3 give x 15.
                    location[0] = (int) (5 * AppGlobals.getScaleFactor() * AppGlobals.density);
                    GuideManager.showGuideForIds(67, location);
                }
            });
        }
    }

    public void closeLevel2() {
        // The tabbed content is shown again before the level-2 fragment is removed, then childFM
        // goes back to the page of the current tab.
        switchContentPanel(false);
        AppGlobals.removeChildFragment(this, childFM);
        childFM = (RefreshContentFragment) fragments.get(currentIndex);
    }

    public void showLevel2Fragment(Bundle bundle) {
        // Saved bundle 3 is cleared before a new level-2 panel is made from the given bundle, and
        // is cleared again in onDestroyView.
        WarrantCbbcFragment.clearSavedBundle(3);
        switchContentPanel(true);
        WarrantCbbcFragment fCbbc = new WarrantCbbcFragment();
        fCbbc.setArguments(bundle);
        AppGlobals.replaceChildFragment(this, ViewIds.level2_content, fCbbc);
        // Pointing childFM at the panel routes refresh and loading calls to it until closeLevel2
        // restores the tab page.
        childFM = fCbbc;
    }

    // toggles between the two list view modes
    private void switchViewMode() {
        // Only the values 0 and 1 are flipped; any other value stays as it is, but the icon and
        // setting are still updated.
        if (StockDataFiller.pageIndex == 0) {
            StockDataFiller.pageIndex = 1;
        } else if (StockDataFiller.pageIndex == 1) {
            StockDataFiller.pageIndex = 0;
        }
        sortSpinner.setSpinnerIcon(tabIcons[StockDataFiller.pageIndex]);
        // The reload only applies to stock lists. In mode 0 the periodic refresh task is
        // cancelled, and message 2 is then sent to the child's handler.
        // reloadPages selects the first tab before its page has a view: that page asks when its view is made.
        if (childFM != null && childFM instanceof StockListFragment && childFM.getView() != null) {
            // Flags are reset for the new mode before the request, so the request runs with the
            // new mode.
            resetFlags(StockDataFiller.pageIndex);
            childFM.performRequest();
            if (StockDataFiller.pageIndex == 0) {
                ((StockListFragment) childFM).cancelRefreshTask();
            }
            childFM.mHandler.sendEmptyMessage(2);
            childFM.setLoadingVisibility(false);
        }
        // The stored market view mode setting is changed even when the current page is not a stock
        // list.
        SettingHelper.changeMarketViewMode();
    }

    @Override
    public void selectPage(int position) {
        super.selectPage(position);
        // On the warrant menu (7) the refresh control is recomputed per tab, using the rules in
        // updateHeaderVisibility.
        if (currentChildIndex == 7) {
            updateHeaderVisibility(false, position);
        }
        // The AI bar depends on the tab, so it is rechecked on every page change.
        updateGuideVisibility();
    }

    /**
     * Created lazily by updateGuideVisibility and set to null in onDestroyView, so each new view
     * gets its own bar.
     */
    private AiBarView guideView;

    /**
     * Rebinds the header views and their listeners; populateFragments calls it before each menu
     * build so the fields match the current view.
     */
    private void findViews() {
        sortSpinner = view.findViewById(ViewIds.mode);
        refreshButton = view.findViewById(ViewIds.sort);
        AppGlobals.setViewSize(refreshButton, 28, 28);
        refreshButton.setOnClickListener(clickListener);
        chartButton = view.findViewById(ViewIds.chart);
        AppGlobals.setViewSize(chartButton, 28, 28);
        chartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (childFM instanceof HsiConstituentFragment) {
                    AppGlobals.openChart(AppGlobals.currentActivity, ((HsiConstituentFragment) childFM).getIndexCode(), "I5");
                }
            }
        });
        firstLayout = view.findViewById(ViewIds.time_ll);
        firstLabel = view.findViewById(ViewIds.time);
        secondLabel = view.findViewById(ViewIds.time2);
        secondLayout = view.findViewById(ViewIds.ashare_hint);
        tipsHkex = view.findViewById(ViewIds.tips_hkex);
        thirdLabel = view.findViewById(ViewIds.tips_exchange);
    }

    private void updateGuideVisibility() {
        if (guideView == null) {
            // Built on first use, bound to the current root view with the value 2.
            guideView = new AiBarView(view, 2);
        }
        // The AI bar is shown only on the sector menu (4) at its last tab, the other-sector page:
        // tab 5, or tab 4 when the AH tab is dropped.
        if (currentChildIndex == 4 && currentIndex == (AppGlobals.isFlagO() ? 5 : 4)) {
            guideView.setBarVisibility(View.VISIBLE);
            // After the bar is shown its guide position is reported, subject to the guide
            // conditions in schedulePositionReport.
            schedulePositionReport();
        } else {
            guideView.setBarVisibility(View.GONE);
        }
    }

    @Override
    public void refreshBaseAndScrollTop() {
        // The level-2 panel is closed before the base refresh, so the refresh acts on the tab page
        // and not on the panel.
        if (level2Content != null && level2Content.getVisibility() == View.VISIBLE) {
            closeLevel2();
        }
        super.refreshBaseAndScrollTop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the bar here makes the next onCreateView build a new one for the new root view.
        guideView = null;
        //clear bundle after destroying view
        WarrantCbbcFragment.clearSavedBundle(3);
        WarrantCbbcFragment.clearSavedBundle(2);

    }
}
