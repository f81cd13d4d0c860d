/*
 * Drives a tabbed forex screen. A spinner menu picks a section, populateFragments fills the pager
 * with that section's child fragments, and data updates are passed on to the current child and the
 * index bar. From the comparison section a detail pane can slide in, holding either a price-alert
 * fragment or a chart/news fragment; the child that was current is saved so backToMainView can
 * restore it. A list of forex codes is built from the market data cache. Loading it posts to a
 * LiveData bus key, and the observer of that key shows or hides the chart icon for the selected
 * currency. onCreateView sets up tab indexes and views before it loads the codes and registers
 * that observer.
 */
package com.talrotia.library.marketquote.forex;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.dynamic.bank.ForexCommodityBean;
import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.IndexBarBmpFM;
import com.talrotia.library.external.IndexBarSsFM;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.talrotia.library.mq.pricealert.ForexAlertFragment;

import app.guide.GuideManager;
import app.market.StockDataFiller;
import app.marketdata.MarketDataCache;
import app.news2.FontSizePopup;
import w3.NewsContentFragment;
import app.remoteconfig.RemoteConfig;
import app.res.AnimRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class ForexMainFragment extends TabbedFragment {
    /**
     * Values switchView compares against. slideLeft and slideRight below hold the same numbers, so
     * slideLeft selects this first case.
     */
    private final int viewNormal = 0;
    /**
     * Matched by slideRight, which returns to the main content.
     */
    private final int viewDetail = 1;
    /**
     * Bus key that loadFxCodes fires with true and onCreateView observes. The observer ignores the
     * value and only reacts to the notification.
     */
    private String cacheKey = "forex_json";
    /**
     * Raw list of fxcode strings, taken from the HKD cache list and then the USD list. It is null
     * until first loaded, and onFxCodesChanged treats null as "show the chart".
     */
    private List fxCodes;
    private Observer changeObserver = new Observer() {
        @Override
        public void onChanged(Object e) {
            onFxCodesChanged();
        }
    };

    /**
     * Runs on each bus notification and acts only while the comparison fragment is the current
     * child. The selected currency, say USD, becomes FOREX.USD/HKD, and the chart icon stays
     * visible only if that code is in fxCodes. With no code list yet the chart is enabled. With no
     * selected currency nothing changes.
     */
    public void onFxCodesChanged(){
        if(childFM != null && childFM instanceof ForexComparisonFragment){

            boolean isChartVisible = true;
            if(fxCodes != null){

                String code = ((ForexComparisonFragment)childFM).getCurrencyCode();
                if (code == null)
                    return;
                code = "FOREX." + code + "/HKD";
                isChartVisible = fxCodes.contains(code);
            }

            setChartEnabled(isChartVisible);


        }
    }

    /**
     * Handles a menu parameter of the form currency|CODE while the quote fragment is current. When
     * CODE is a known forex code, the parameter is cleared first so it is handled only once, then
     * the chart opens with the I5 argument.
     */
    public void handlePendingCurrency(){
        if(childFM != null && childFM instanceof ForexQuoteFragment) {
            if(!TextUtils.isEmpty(AppGlobals.menuParam) && AppGlobals.menuParam.contains("|")){
                // The bar is escaped because split takes a regex, and a bare | would split between
                // every character.
                String[] splits = AppGlobals.menuParam.split("\\|");
                // An unknown code leaves the parameter in place, so the call from a later
                // loadFxCodes can retry it.
                if("currency".equals(splits[0]) && fxCodes != null && fxCodes.contains(splits[1])) {
                    AppGlobals.menuParam = null;
                    AppGlobals.openChart(AppGlobals.currentActivity, splits[1], "I5");

                }
            }
        }

    }

    /**
     * Toggles the shared orientation listener along with the chart icon, so orientation events are
     * listened for only while that icon is shown.
     */
    private void setChartEnabled(boolean enabled){
        if(enabled){
            chartView.setVisibility(View.VISIBLE);
            AppGlobals.getOrientationEventListener().enable();

        } else {
            chartView.setVisibility(View.GONE);
            AppGlobals.getOrientationEventListener().disable();

        }
    }

    /**
     * Rebuilds fxCodes from both cached lists, HKD first and then USD. A null list is skipped and
     * duplicate codes are kept. Afterwards it notifies bus observers and retries any pending
     * currency parameter; both read the new list.
     */
    private void loadFxCodes(){
        List<ForexCommodityBean> hkd = new ArrayList<>();
        if(MarketDataCache.getForexHkd() != null){
            hkd.addAll(MarketDataCache.getForexHkd());
        }
        if(MarketDataCache.getForexUsd() != null){
            hkd.addAll(MarketDataCache.getForexUsd());
        }


        fxCodes = new ArrayList<>();
        for(ForexCommodityBean item : hkd){
            fxCodes.add(item.getFxcode());
        }
        LiveDataBus.getInstance().with(cacheKey).setValue(true);
        handlePendingCurrency();

    }

    /**
     * Loads only when there is no list or the list is empty. An empty cache therefore causes a
     * reload on every call, while a filled list is never refreshed here.
     */
    private void ensureFxCodes(){
        if( fxCodes == null || fxCodes.isEmpty()){
            loadFxCodes();
        }
    }


    private RelativeLayout normalTitle, contentTitle;
    public View mainContentView, newsContent;

    public ImageView bookmarkView, zoomInView, zoomOutView, alertView, chartView, refreshAlertView;
    /**
     * Set by openAlertView and cleared in onDestroyView. changeMenu compares it by identity with
     * childFM to tell whether the alert pane is showing.
     */
    private ForexAlertFragment alertFragment;
    public NewsContentFragment chartFragment;
    /**
     * The child that was current before a detail pane opened; backToMainView makes it current
     * again.
     */
    private RefreshContentFragment previousChildFM;

    private FontSizePopup selectorPopup;
    private boolean useSsIndexBar;
    /**
     * 1 while the alert pane is open, 0 otherwise. backToMainView reads it to choose which
     * fragment to remove.
     */
    private int childMode = 0;
    public final int slideLeft = 0;
    public final int slideRight = 1;

    private IconTextView backTitle;

    /**
     * Binds views and listeners. The index bar variant depends on the AppsFlyer flag and the login
     * state. setupMenuSpinner runs last because it calls changeMenu, which uses views bound above.
     */
    @Override
    protected void initViews() {
        super.initViews();


        bindBackButton(view);
        backTitle = (IconTextView) view.findViewById(ViewIds.back_title);
        alertView = (ImageView) view.findViewById(ViewIds.alert);
        alertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppGlobals.logEvent("Click", "Forex_Comparison_ClickAlert");
                openAlertView();
            }
        });
        refreshAlertView = (ImageView)view.findViewById(ViewIds.refresh_alert);
        refreshAlertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until an alert pane has been opened.
                if (alertFragment != null)
                    alertFragment.refresh();
            }
        });
        AppGlobals.setViewSize(refreshAlertView, 28, 28);





        bookmarkView = (ImageView) view.findViewById(ViewIds.bookmark);
        zoomInView = (ImageView) view.findViewById(ViewIds.zoomin);
        zoomOutView = (ImageView) view.findViewById(ViewIds.zoomout);
        search = (ImageView) view.findViewById(ViewIds.search);
        chartView = (ImageView) view.findViewById(ViewIds.chart);

        normalTitle = (RelativeLayout) view.findViewById(ViewIds.normal_title);
        contentTitle = (RelativeLayout) view.findViewById(ViewIds.content_title);
        mainContentView = view.findViewById(ViewIds.main_content);
        newsContent = view.findViewById(ViewIds.news_content);

        // IndexBarSsFM is used only when AppsFlyer is enabled and the login state is status three;
        // otherwise IndexBarBmpFM is used.
        useSsIndexBar = AppGlobals.appsFlyerEnabled && LoginState.isStatusThree();
        if (useSsIndexBar)
            indexbar = new IndexBarSsFM();
        else
            indexbar = new IndexBarBmpFM();
        AppGlobals.replaceChildFragment(this, ViewIds.indexbar_content, indexbar);

        chartFragment = new NewsContentFragment();
        chartFragment.setIndicators(new ImageView[]{bookmarkView, zoomOutView, zoomInView});

        AppGlobals.setViewSize(alertView, 28, 28);
        AppGlobals.setViewSize(bookmarkView, 28, 28);
        AppGlobals.setViewSize(zoomInView, 28, 28);
        AppGlobals.setViewSize(zoomOutView, 28, 28);
        AppGlobals.setViewSize(chartView, 28, 28);

        chartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the same FOREX.<code>/HKD form that onFxCodesChanged checks, so the icon
                // opens the chart for the currency whose membership decided the icon's visibility.
                if(childFM != null && childFM instanceof ForexComparisonFragment){
                    AppGlobals.logEvent("Click", "Forex_Comparison_ClickChart");
                    String code = "FOREX."+((ForexComparisonFragment)childFM).getCurrencyCode() + "/HKD";
                    AppGlobals.openChart(AppGlobals.currentActivity, code, "I5");
                }
            }
        });
        backTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMainView();
            }
        });
        zoomInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showZoomPopup();
            }
        });
        zoomOutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share mode depends on the section: 1 for the fifth and sixth tab indexes, 2
                // for the first, second, third and seventh. An index in neither set shares
                // nothing.
                if (currentChildIndex == ForexHelper.sixthTab || currentChildIndex == ForexHelper.fifthTab) {
                    chartFragment.shareArticle(zoomOutView, 1);
                }
                if (currentChildIndex == ForexHelper.firstTab || currentChildIndex == ForexHelper.secondTab || currentChildIndex ==
                        ForexHelper.thirdTab || currentChildIndex == ForexHelper.seventhTab) {
                    chartFragment.shareArticle(zoomOutView, 2);
                }
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupBar(true);
            }
        });
        tabStrip.setTabSelectedListener(new TabPagerStrip.TabSelectedListener() {
            @Override
            public void onTabReselected(int position) {
                // Icons come from StockDataFiller.pageIndex, not from the tab position. A reselect
                // updates the icon at currentIndex; a selection updates the newly chosen tab.
                tabStrip.setTabIcon(currentIndex, tabIcons[StockDataFiller.pageIndex]);
            }

            @Override
            public void onTabSelected(int i) {
                tabStrip.setTabIcon(i, tabIcons[StockDataFiller.pageIndex]);
            }
        });
        setupMenuSpinner();
    }

    /**
     * Two label sets. With bank forex on, an extra entry (the forex_blank string) sits at position
     * 1 and shifts the rest down by one. Spinner positions go straight to changeMenu, so they must
     * line up with the ForexHelper tab indexes that populateFragments checks.
     */
    private void setupMenuSpinner() {
        String[] BANKMENU = new String[]{
                AppGlobals.getResString(StringRes2.com_talrotia_menu_forex_comparison),
                AppGlobals.getResString(StringRes2.com_talrotia_menu_forex_blank),
                AppGlobals.getResString(StringRes2.com_talrotia_menu_forex_quote),
                AppGlobals.getResString(StringRes2.com_talrotia_menu_forex_deposit),
                AppGlobals.getResString(StringRes2.com_talrotia_forex_commodities_cryptocurrency_menu1),
                AppGlobals.getResString(StringRes2.com_talrotia_menu_forex_news),
                AppGlobals.getResString(StringRes2.com_talrotia_menu_forex_commentary)
        };
        String[] MENU = new String[]{
                AppGlobals.getResString(StringRes2.com_talrotia_menu_forex_comparison),
                AppGlobals.getResString(StringRes2.com_talrotia_menu_forex_quote),
                AppGlobals.getResString(StringRes2.com_talrotia_menu_forex_deposit),
                AppGlobals.getResString(StringRes2.com_talrotia_forex_commodities_cryptocurrency_menu1),
                AppGlobals.getResString(StringRes2.com_talrotia_menu_forex_news),
                AppGlobals.getResString(StringRes2.com_talrotia_menu_forex_commentary)
        };
        String[] menu = MENU;
        if(RemoteConfig.isBankForexOn()){
            menu = BANKMENU;
        }
        typeSpinner.setAdapter(new CustomSpinnerTwoAdapter(AppGlobals.currentActivity,menu));
        typeSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                // Picking the second-tab position skips the delayed full ad; every other pick
                // schedules one.
                if (position!= ForexHelper.secondTab){
                    MainHelper.delayRequestFullAd("");
                }
                changeMenu(position);
            }
        });
        // Applies the current section at once, so the spinner and the pages agree on first show.
        changeMenu(currentChildIndex);
    }

    @Override
    public void selectPage(int index) {
        super.selectPage(index);
        // The bank child is left out of the delayed full ad, as in refresh and the menu click.
        if (!(childFM instanceof ForexBank)) {
            MainHelper.delayRequestFullAd("");
        }
    }

    @Override
    protected void populateFragments(int index) {
        // Both icons are hidden first and only the comparison section turns them back on, so
        // switching sections does not carry them over.
        alertView.setVisibility(View.GONE);
        chartView.setVisibility(View.GONE);
        if (index == ForexHelper.firstTab) {
            if (bannerAdParent != null) {
                bannerAdParent.setVisibility(View.VISIBLE);
                loadBannerAd("Forex", "Forex Comparison");
            }
            tabTitles = null;
            // The alert icon stays hidden while the push device token is blank.
            alertView.setVisibility(StringUtil.isBlank(PushNotificationHelper.deviceToken) ? View.GONE : View.VISIBLE);
            refresh.setVisibility(View.VISIBLE);
            chartView.setVisibility(View.VISIBLE);
            fragments.add(new ForexComparisonFragment());
        } else if (index == ForexHelper.secondTab){
                refresh.setVisibility(View.VISIBLE);
                tabTitles = null;
                fragments.add(ForexBank.newInstance());

        } else if (index == ForexHelper.thirdTab) {
            // Two pages with quote arguments 0 and 1, paired in order with the USD and HKD titles.
            tabTitles = new String[]{AppGlobals.getResString(StringRes2.com_talrotia_dashboard_global_usd),
                    AppGlobals.getResString(StringRes2.com_talrotia_dashboard_global_hkd)};
            refresh.setVisibility(View.VISIBLE);
            fragments.add(ForexQuoteFragment.newInstance(0));
            fragments.add(ForexQuoteFragment.newInstance(1));
        } else if (index== ForexHelper.fifthTab){
            if (bannerAdParent != null) {
                bannerAdParent.setVisibility(View.VISIBLE);
                loadBannerAd("Forex", "Commodities");
            }
            tabTitles = null;
            refresh.setVisibility(View.VISIBLE);
            fragments.add(ForexCommoditiesCryptocurrencyFragment.newInstance(2));

        } else if (index== ForexHelper.sixthTab){
            tabTitles = null;
            refresh.setVisibility(View.GONE);
            fragments.add(new ForexNewsFragment());
        } else if (index== ForexHelper.seventhTab){
            tabTitles = null;
            refresh.setVisibility(View.GONE);
            fragments.add(new ForexCommentaryFragment());
        }
        else if (index == ForexHelper.fourthTab ){
            // Four deposit pages with arguments 0 to 3, paired in order with the HKD, RMB, USD and
            // GBP titles.
            tabTitles = new String[]{AppGlobals.getResString(StringRes2.com_talrotia_forex_deposit_modul_HKD),
                    AppGlobals.getResString(StringRes2.com_talrotia_forex_deposit_modul_RMB),
                    AppGlobals.getResString(StringRes2.com_talrotia_forex_deposit_modul_USD),
                    AppGlobals.getResString(StringRes2.com_talrotia_forex_deposit_modul_GBP)};
            refresh.setVisibility(View.VISIBLE);
            fragments.add(new ForexDepositFragment().newInstance(0));
            fragments.add(new ForexDepositFragment().newInstance(1));
            fragments.add(new ForexDepositFragment().newInstance(2));
            fragments.add(new ForexDepositFragment().newInstance(3));
        }
    }

    /**
     * Reverses openAlertView, closeAlertView or showChartDetail. It slides back, removes the
     * detail fragment chosen by childMode, and restores the saved child, so refresh calls reach it
     * again.
     */
    public void backToMainView() {
        switchView(slideRight);

        if (childMode == 1) {
            AppGlobals.removeChildFragment(this, alertFragment);
        } else {
            AppGlobals.removeChildFragment(this, chartFragment);
        }

        childFM = previousChildFM;
        // Marks the index bar visible again, reversing the hint set in closeAlertView.
        indexbar.setUserVisibleHint(true);

    }

    public void setChildMode(int mode) {
        childMode = mode;
    }

    /**
     * The popup is created once per view and then reused. Its size changes go straight to the
     * chart fragment.
     */
    public void showZoomPopup() {
        if (selectorPopup == null) {
            selectorPopup = new FontSizePopup(AppGlobals.appContext);
            selectorPopup.setListener(new FontSizePopup.FontSizeListener() {
                @Override
                public void onFontSizeChanged(int newSize, int percent) {
                    chartFragment.refreshTextSizes(newSize, percent);
                }
            });
        }
        selectorPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Precondition: the current child must be the comparison fragment, because its currencyCode is
     * read through a cast. populateFragments makes the alert icon visible only in that section.
     */
    public void openAlertView() {
        setChildMode(1);
        bookmarkView.setVisibility(View.GONE);
        zoomInView.setVisibility(View.GONE);
        zoomOutView.setVisibility(View.GONE);
        // The refresh-alert button is hidden in login status three.
        refreshAlertView.setVisibility(LoginState.isStatusThree() ? View.GONE : View.VISIBLE);
        backTitle.setText(AppGlobals.getResString(StringRes2.com_talrotia_menu_Forex_Alert));

        previousChildFM = childFM;
        alertFragment = ForexAlertFragment.newInstance(((ForexComparisonFragment)previousChildFM).currencyCode);
        AppGlobals.replaceChildFragment(this, ViewIds.news_content, alertFragment);
        childFM = alertFragment;
        switchView(slideLeft);

    }

    /**
     * Static accessor that lets package code reach the alert fragment. It returns null before any
     * alert pane opens and after onDestroyView.
     */
    static ForexAlertFragment getAlertFragment(ForexMainFragment forexMainFragment) {
        return forexMainFragment.alertFragment;
    }

    @Override
    public void _refresh(List updatedField) {
        // An empty update list is dropped here, so neither the child nor the index bar is called
        // without fields.
        if (updatedField.size() == 0) return;

        if (childFM != null) {
            childFM._refresh(updatedField);
        }

        if (indexbar != null) {
            indexbar._refresh(updatedField);
        }
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    /**
     * Registers a one-shot layout listener. Once refresh has been laid out, its window position,
     * shifted left by half its width, anchors guide 9; for example, x 300 with width 40 gives 280.
     * Removing the listener inside the callback keeps the guide from showing again on later
     * layouts.
     */
    public void positionRefreshPopup() {
        if (refresh != null) {
            refresh.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    int[] location = new int[2];
                    refresh.getLocationInWindow(location);
                    location[0] -= refresh.getWidth() / 2;
                    GuideManager.showGuideForIds(9, location);
                    refresh.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Switches the detail pane from alert to chart. It restores the Back title and the chart icons
     * and hides the refresh-alert button. It saves the current child before the chart fragment
     * takes its place, and marks the index bar not visible while the chart shows.
     */
    public void closeAlertView() {
        setChildMode(0);
        backTitle.setText(AppGlobals.getResString(StringRes2.com_talrotia_back));
        bookmarkView.setVisibility(View.VISIBLE);
        zoomInView.setVisibility(View.VISIBLE);
        zoomOutView.setVisibility(View.VISIBLE);
        refreshAlertView.setVisibility(View.GONE);

        previousChildFM = childFM;
        AppGlobals.replaceChildFragment(this, ViewIds.news_content, chartFragment);
        indexbar.setUserVisibleHint(false);

        childFM = chartFragment;
        switchView(slideLeft);
    }

    /**
     * Loads a list into the chart fragment and then shows it in the detail pane. childMode is left
     * unchanged, so backToMainView removes the chart fragment only when the mode is 0.
     */
    public void showChartDetail(ArrayList eventLabel, int size, boolean param, int... args) {
        if (chartFragment != null) {
            previousChildFM = childFM;
            chartFragment.showNewsList(eventLabel, size, param, null, args);
            AppGlobals.replaceChildFragment(this, ViewIds.news_content, chartFragment);
            childFM = chartFragment;
            switchView(slideLeft);

        }

    }

    @Override
    public void changeMenu(int index) {
        if (bannerAdParent != null)
            bannerAdParent.setVisibility(View.GONE);

        // Leaving a section first closes any open detail pane. The null check matters because
        // alertFragment is null until an alert opens, and a null childFM would otherwise match it.
        if (childFM == chartFragment || childFM == alertFragment) {
            if (childFM != null) {
                backToMainView();
            }
        }

        // A repeat pick of the current section is ignored, unless lastChildIndex is still -1.
        if (lastChildIndex != -1 && currentChildIndex == index) {
            return;
        }
        super.changeMenu(index);
        reloadPages(index);
        typeSpinner.setSelection(index);
    }

    @Override
    public void showPopupBar(boolean show) {
        AppGlobals.logEvent("Click", "HeaderSearchIcon");
        // The keypad dialog is built once and refreshed on reuse. The news and commentary sections
        // open it on tab 1; all other sections open it on tab 0.
        if (show) {
            if (keyboard == null) {
                keyboard = new SearchKeypadDialog.Builder().setCallback(this).build();
            } else {
                keyboard.refreshSearch();
            }
            if (currentChildIndex == ForexHelper.sixthTab || currentChildIndex == ForexHelper.seventhTab) {
                keyboard.selectTab(1);
            } else {
                keyboard.selectTab(0);
            }
            keyboard.showFromAnchor(getView(), Gravity.BOTTOM, 0, 0);
        } else {
            if (keyboard != null) {
                keyboard.dismiss();
            }
        }
    }

    // 0 slides the detail pane in, 1 slides back to the main content
    private void switchView(int direction) {
        // Only the incoming pane is animated; the outgoing one is simply hidden. A value other
        // than 0 or 1 changes nothing.
        switch (direction) {
            case viewNormal:
                normalTitle.setVisibility(View.GONE);
                contentTitle.setVisibility(View.VISIBLE);
                newsContent.startAnimation(AnimationUtils.loadAnimation(AppGlobals.appContext, AnimRes.push_left_in));
                newsContent.setVisibility(View.VISIBLE);
                mainContentView.setVisibility(View.GONE);
                break;
            case viewDetail:
                contentTitle.setVisibility(View.GONE);
                normalTitle.setVisibility(View.VISIBLE);
                mainContentView.startAnimation(AnimationUtils.loadAnimation(AppGlobals.appContext, AnimRes.push_right_in));
                mainContentView.setVisibility(View.VISIBLE);
                newsContent.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void dismissAllLoading() {
        if (childFM != null) {
            childFM.setLoadingVisibility(false);
        }
    }


    @Override
    public void refresh() {
        super.refresh();
        // Any exception from the ad request is printed and swallowed, so a failing ad request does
        // not break the refresh.
        try {
            if (!(childFM instanceof ForexBank)){
                MainHelper.delayRequestFullAd("");
            }
            else ((ForexBank) childFM).requestFullAd();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void requestFullAd(String callBy) {
        // The bank child handles its own full ads; other sections fall back to the base behaviour.
        if (childFM instanceof ForexBank) {
            ((ForexBank) childFM).requestFullAd(callBy);
        }
        else {
            super.requestFullAd(callBy);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. Tab indexes are set before initViews, whose menu setup compares
        // against them. The code list loads only after the first section is chosen, so its bus
        // post and its pending-currency check run against that section.
        PushNotificationHelper.registerDevice();
        view = inflater.inflate(LayoutRes.com_talrotia_forex_main, null);
        ForexHelper.initTabIndexes();
        super.addAd(view);
        // Reset so showZoomPopup builds a new popup for the new view.
        selectorPopup = null;
        initViews();
        ensureFxCodes();
        // The observer is tied to the fragment's own lifecycle rather than the view's, and it is
        // registered on each view creation.
        LiveDataBus.getInstance().with(cacheKey).observe(this,changeObserver);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // skip the delayed full ad once after one has just been shown
        if(AdUtil.crazyAdShown){
            AdUtil.crazyAdShown = false;
        } else {
            MainHelper.delayRequestFullAd("");
        }
    }

    @Override
    public void onDestroyView() {
        // Tears down per-view state. It clears the shared forex-config flag, dismisses an open
        // size popup, detaches the index bar and the current child, and drops the alert fragment
        // so getAlertFragment returns null.
        super.onDestroyView();
        RemoteConfig.forexConfigReady = false;
        if (selectorPopup != null && selectorPopup.isShowing()) {
            selectorPopup.dismiss();
        }
        if (indexbar != null) {
            AppGlobals.removeChildFragment(this, indexbar);
        }

        if (childFM != null) {
            AppGlobals.removeChildFragment(this, childFM);
        }
        alertFragment = null;

    }
}
