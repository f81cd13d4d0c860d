/*
 * Hosts a calendar screen where a spinner picks one of four menus (IPO, dividend and two
 * company-info ones), and each pick rebuilds the tab pager with that menu's fragment list. Three
 * detail panes (news chart, sponsor/underwriter and cornerstone) can be swapped into the
 * news_content container, sliding over the tab area. childFM tracks the tab page or pane being
 * shown, and the refresh, loading and back actions act on it. A menu change first closes any open
 * pane. A quote code passed in the arguments opens tab 1 once and is handed to a dividend calendar
 * page.
 */
package com.talrotia.library.mq.calendar;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.guide.GuideManager;
import app.marketdata.MarketDataCache;
import app.news2.FontSizePopup;
import w3.NewsContentFragment;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.IndexBarBmpFM;
import com.talrotia.library.external.IndexBarSsFM;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.talrotia.library.market.quote.RevampUtils;

import java.util.List;
import java.util.Map;
import app.res.AnimRes;
import app.res.ArrayIds;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class IpoCalendarFragment extends TabbedFragment{
    /**
     * Detail panes are created in initViews; childFM is compared with them by identity to tell
     * which pane is open.
     */
    public IpoUnderwriterFragment sponsorFragment;
    public CornerstoneFragment cornerstoneFragment;
    /**
     * mainContent holds the tab pager area and newsContent the detail container; switchDetailTitle
     * and switchChartTitle show one and hide the other.
     */
    public View mainContent, newsContent, mainEipo;
    public View indexBarContent;
    private RelativeLayout normalTitle, contentTitle, sponsorContentTitle;
    private IconTextView backTitle;
    public ImageView bookmark, zoomIn, zoomOut;
    private FontSizePopup zoomPopup;
    /**
     * Stock code read from the fragment arguments in onCreate; reloadPages hands it to a
     * DividendCalendarFragment start page, and onDestroy clears it.
     */
    public String quoteCode;
    public NewsContentFragment newsContentFragment;

    /**
     * Cornerstone subType values: showCornerstone shows the upcoming back title for 0 and the
     * recent one for any other value.
     */
    private final int upcomingValue = 0;
    private final int recentValue = 1;
    // detailValue slides the detail pane in, normalValue brings the tab list back
    private final int detailValue = 0;
    private final int normalValue = 1;
    /**
     * Read by switchDetailTitle for the back title: "S" in any letter case means sponsor, anything
     * else underwriter.
     */
    private String sponsorType = "S";
    /**
     * Tab index to open on the next reloadPages; -1 means none. onCreate sets it to 1 when a quote
     * code arrives.
     */
    private int pendingChildIndex = -1;



    /**
     * The titles are in spinner position order, and the position goes straight to changeMenu as
     * the type that populateFragments switches on, so reordering them changes which pages each
     * entry opens.
     */
    private void setupSpinner() {
        String[] menuTitles = {
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_calendar_ipo),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_calendar_dividen),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_calendar_consol_split),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_calendar_rights_issue)
        };

        CustomSpinnerTwoAdapter adapter = new CustomSpinnerTwoAdapter(AppJumpUtil.currentActivity, menuTitles);
        typeSpinner.setAdapter(adapter);


        typeSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                MainHelper.delayRequestFullAd("");
                changeMenu(position);
                secondLabel.setVisibility(View.GONE);
            }
        });

        // Builds the pages for the current menu at once; this needs the title views and refresh
        // button already looked up, since changeMenu touches them.
        changeMenu(currentChildIndex);
    }

    /**
     * Besides the base tab switch, a tab change hides the secondary time label and shows both
     * refresh icons again, including the one showCornerstone hides.
     */
    @Override
    public void selectPage(int index) {
        super.selectPage(index);
        MainHelper.delayRequestFullAd("");
        secondLabel.setVisibility(View.GONE);
        refresh.setVisibility(View.VISIBLE);
        sponsorContentTitle.findViewById(ViewIds.iv_refresh).setVisibility(View.VISIBLE);
    }


    @Override
    protected void populateFragments(int type) {
        // Red points are cleared on each call; reloadPages later passes this null to the tab
        // strip.
        tabRedPoints=null;
        // An unknown type adds no fragments and keeps the previous tabTitles, leaving the pager
        // with no pages.
        switch (type) {
            case 0:
                // Titles and fragments must match in length and order: without the flag the IPO
                // menu has five pages, with it eight, the three extra ones placed before the news
                // page.
                if(AppJumpUtil.isFlagO()){
                    tabTitles = AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_calendar_IPO_array_mq);
                }else{
                    tabTitles = AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_calendar_IPO_array);
                }
                fragments.add(new IpoListingFragment());
                fragments.add(new IpoGreyMarketFragment());
                fragments.add(new IpoListedFragment());
                fragments.add(new UpcomingIpoFragment());
                if (AppJumpUtil.isFlagO()) {
                    fragments.add(new IpoCornerstoneFragment());
                    fragments.add(new IpoSponsorFragment());
                    fragments.add(new IpoUnderwriterFragment2());
                }
                fragments.add(new IpoNewsFragment());
                break;
            case 1:
                tabTitles = AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_calendar_dividend_array);
                fragments.add(new DividendFragment());
                fragments.add(new DividendCalendarFragment());

                break;
            case 2:
                tabTitles = AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_calendar_consol_split_array);
                // Both tabs use one fragment class, differing only in the second argument (0, then
                // 1); the first argument is 1 for this menu and 2 for the next.
                fragments.add(CalendarCompinfoFrag.newInstance(1,0));
                fragments.add(CalendarCompinfoFrag.newInstance(1,1));
                break;
            case 3:
                tabTitles = AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_calendar_rights_issue_array);
                fragments.add(CalendarCompinfoFrag.newInstance(2,0));
                fragments.add(CalendarCompinfoFrag.newInstance(2,1));
                break;
        }
    }

    /**
     * fragments is cleared first because populateFragments only appends to it.
     */
    @Override protected void reloadPages(int ipoType) {
        fragments.clear();
        populateFragments(ipoType);
        // a new adapter: the old one keeps its pages' saved states by position, for the old menu's pages
        viewPager.setAdapter(pageAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments));
        // Start tab, later checks winning: 0, then 1 for the IPO menu when
        // MarketDataCache.syncNames is non-empty, then a one-shot AppJumpUtil.ipoType, then
        // pendingChildIndex. For example ipoType 3 with pendingChildIndex 1 gives tab 1, and both
        // reset to -1.
        currentIndex = 0;
        if(ipoType==0 && !MarketDataCache.syncNames.isEmpty()){
            currentIndex=1;
        }
        if(AppJumpUtil.ipoType!=-1){
            currentIndex=AppJumpUtil.ipoType;
            AppJumpUtil.ipoType=-1;
        }
        if(pendingChildIndex!=-1){
            currentIndex=pendingChildIndex;
            // Resets after use so the pending tab only applies once.
            pendingChildIndex=-1;
        }
        // An index past the end, such as a pending 5 on a two-page menu, leaves childFM and the
        // tab strip untouched.
        if (currentIndex < fragments.size()) {
            childFM = (RefreshContentFragment) fragments.get(currentIndex);
            // The quote code goes only to a dividend calendar page chosen as the start tab; with
            // swipe-back enabled only stockCode is set and changeCode is not called here.
            if (!StringUtil.isBlank(quoteCode) && childFM instanceof DividendCalendarFragment) {
                DividendCalendarFragment df = ((DividendCalendarFragment) childFM);
                df.stockCode = quoteCode;
                if (!RevampUtils.swipeBackEnabled)
                    df.changeCode(quoteCode);
            }
            tabStrip.setRedPoints(tabRedPoints);
            tabStrip.setTitles(viewPager, tabTitles, tabTitleFlags);
            tabStrip.setCurrentItem(currentIndex);
        }
    }

    /**
     * Reverses showCornerstone: clears its visible hint, slides the tabs back, re-shows the
     * refresh icon it hid, removes the pane and points childFM back at the current tab page.
     */
    public void restoreCornerstoneView() {
        cornerstoneFragment.setUserVisibleHint(false);
        switchDetailTitle(normalValue);
        sponsorContentTitle.findViewById(ViewIds.iv_refresh).setVisibility(View.VISIBLE);
        AppJumpUtil.removeChildFragment(this, cornerstoneFragment);
        if (currentIndex < fragments.size()) {
            childFM = (RefreshContentFragment) fragments.get(currentIndex);
        }
    }

    /**
     * childFM is reset only when currentIndex is in range; otherwise it still refers to the
     * removed pane.
     */
    public void restoreChartView() {
        switchChartTitle(normalValue);
        AppJumpUtil.removeChildFragment(this, newsContentFragment);
        if (currentIndex < fragments.size()) {
            childFM = (RefreshContentFragment) fragments.get(currentIndex);
        }
    }

    public void restoreSponsorView() {
        switchDetailTitle(normalValue);
        AppJumpUtil.removeChildFragment(this, sponsorFragment);
        if (currentIndex < fragments.size()) {
            childFM = (RefreshContentFragment) fragments.get(currentIndex);
        }
    }

    /**
     * The popup is built once and reused; onCreateView resets it to null so a new view gets a new
     * popup. Size changes reach the news pane when it exists.
     */
    public void showZoomPopup() {
        if (zoomPopup == null) {
            zoomPopup = new FontSizePopup(AppJumpUtil.appContext);
            zoomPopup.setListener(new FontSizePopup.FontSizeListener() {
                @Override public void onFontSizeChanged(int size, int minSize) {
                    if (newsContentFragment != null)
                        newsContentFragment.refreshTextSizes(size, minSize);
                }
            });
        }
        zoomPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Does nothing before initViews has created the pane; the pane's fields are filled before it
     * is attached.
     */
    public void showCornerstone(int subType, String itemId, Map headers) {
        if(cornerstoneFragment==null)
            return;
        cornerstoneFragment.setUserVisibleHint(true);
        cornerstoneFragment.tabIndex = subType;
        cornerstoneFragment.key = itemId;
        cornerstoneFragment.dataMap = headers;
        // switchDetailTitle writes the sponsor or underwriter title into backTitle, so the
        // cornerstone title must be set after it to stay.
        switchDetailTitle(detailValue);
        sponsorContentTitle.findViewById(ViewIds.iv_refresh).setVisibility(View.GONE);
        backTitle.setText(subType == upcomingValue ? AppJumpUtil.getResString(StringRes2.com_talrotia_IPO_cornerstone_upcoming_free) : AppJumpUtil.getResString(StringRes2.com_talrotia_IPO_cornerstone_recent_free));
        AppJumpUtil.replaceChildFragment(this, ViewIds.news_content, cornerstoneFragment);
        childFM = cornerstoneFragment;
    }

    /**
     * Waits for a layout pass so the spinner has a position and size, then shows the guide and
     * removes the listener so later layouts do not show it again.
     */
    public void positionPopupAtView() {
        if (typeSpinner != null) {
            typeSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int[] location = new int[2];
                    typeSpinner.getLocationInWindow(location);
                    // Anchor sits 20% across and a third down the spinner: at window position
                    // (100, 200) with size 300 by 90 it becomes (160, 230).
                    location[0] = (int) (location[0] + typeSpinner.getWidth() * 0.2);
                    int yOffset = typeSpinner.getHeight() / 3;
                    location[1] += yOffset;
                    GuideManager.showGuideForIds(Gravity.TOP, location);
                    typeSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Makes the news pane the target of later refresh and loading calls until restoreChartView.
     */
    public void showChart() {
        switchChartTitle(detailValue);
        AppJumpUtil.replaceChildFragment(this, ViewIds.news_content,newsContentFragment);
        childFM = newsContentFragment;
    }

    /**
     * type must not be null, as equalsIgnoreCase is called on it; sponsorType is stored first
     * because switchDetailTitle reads it for the back title.
     */
    public void showSponsorDetails(String type) {
        sponsorType = type;
        switchDetailTitle(detailValue);
        AppJumpUtil.replaceChildFragment(this, ViewIds.news_content,sponsorFragment);
        if(type.equalsIgnoreCase("S")){
            AppJumpUtil.logScreen("Calendar_IPO_SponsorDetails");
        }else {
            AppJumpUtil.logScreen("Calendar_IPO_UnderwriterDetails");
        }
        childFM = sponsorFragment;
    }

    /**
     * The sponsor and cornerstone panes both use the sponsor title bar; values other than
     * detailValue and normalValue change nothing.
     */
    public void switchDetailTitle(int type) {
        switch (type) {
            case detailValue:
                backTitle.setText(sponsorType.equalsIgnoreCase("S") ? AppJumpUtil.getResString(StringRes2.com_talrotia_IPO_sponsor_title_details) : AppJumpUtil.getResString(StringRes2.com_talrotia_IPO_underwriter_title_details));
                normalTitle.setVisibility(View.GONE);
                contentTitle.setVisibility(View.GONE);
                sponsorContentTitle.setVisibility(View.VISIBLE);
                // The slide-in animation starts on the incoming content while the outgoing content
                // is hidden without animation.
                newsContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in));
                newsContent.setVisibility(View.VISIBLE);
                mainContent.setVisibility(View.GONE);
                break;
            case normalValue:
                contentTitle.setVisibility(View.GONE);
                normalTitle.setVisibility(View.VISIBLE);
                sponsorContentTitle.setVisibility(View.GONE);
                mainContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_right_in));
                mainContent.setVisibility(View.VISIBLE);
                newsContent.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Uses the chart title bar, which has no back-title text to set, and leaves the sponsor title
     * bar as it is.
     */
    public void switchChartTitle(int type) {
        switch (type) {
            case detailValue:
                normalTitle.setVisibility(View.GONE);
                contentTitle.setVisibility(View.VISIBLE);
                newsContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in));
                newsContent.setVisibility(View.VISIBLE);
                mainContent.setVisibility(View.GONE);
                break;
            case normalValue:
                contentTitle.setVisibility(View.GONE);
                normalTitle.setVisibility(View.VISIBLE);
                mainContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_right_in));
                mainContent.setVisibility(View.VISIBLE);
                newsContent.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * After the base handling, the pushed code list goes to the open trade popup when the flag is
     * off and such a popup exists.
     */
    @Override
    public void _refresh(List pushcodeList) {
        super._refresh(pushcodeList);
        if (!AppJumpUtil.isFlagO() && AppJumpUtil.getOpenTradePop() != null) {
            AppJumpUtil.getOpenTradePop().refreshPop(pushcodeList);
        }
    }


    /**
     * An open detail pane is closed first, even when the menu itself does not change.
     */
    @Override
    public void changeMenu(int index) {
        refresh.setVisibility(View.VISIBLE);
        sponsorContentTitle.findViewById(ViewIds.iv_refresh).setVisibility(View.VISIBLE);
        if (childFM == newsContentFragment)
            restoreChartView();
        if (childFM == sponsorFragment)
            restoreSponsorView();
        if(childFM==cornerstoneFragment)
            restoreCornerstoneView();

        // Reselecting the current menu stops here once lastChildIndex is not -1, unless a pending
        // AppJumpUtil.ipoType still has to be applied by reloadPages.
        if(lastChildIndex!=-1 && currentChildIndex==index && AppJumpUtil.ipoType==-1)
            return;
        super.changeMenu(index);
        reloadPages(index);
        // Keeps the spinner's shown item in step when the menu changes from code rather than from
        // a spinner tap.
        typeSpinner.setSelection(index);
    }

    /**
     * Only the page or pane in childFM has its loading indicator hidden; with no child nothing
     * happens.
     */
    @Override public void dismissAllLoading() {
        if (childFM != null) {
            childFM.setLoadingVisibility(false);
        }
    }

    /**
     * All view lookups must come before setupSpinner, which already calls changeMenu and so uses
     * sponsorContentTitle, refresh and typeSpinner.
     */
    @Override
    protected void initViews() {
        super.initViews();
        bindBackButton(view);
        IconTextView back = (IconTextView) view.findViewById(ViewIds.back_title);
        backTitle = (IconTextView) view.findViewById(ViewIds.itv_back_title);
        bookmark = (ImageView) view.findViewById(ViewIds.bookmark);
        zoomIn = (ImageView) view.findViewById(ViewIds.zoomin);
        zoomOut = (ImageView) view.findViewById(ViewIds.zoomout);
        search = (ImageView) view.findViewById(ViewIds.search);
        // This local hides the inherited refresh field for the rest of the method; the click
        // listener below goes on the first view with iv_refresh found in the layout.
        ImageView refresh = (ImageView) view.findViewById(ViewIds.iv_refresh);
        ImageView searchicon = (ImageView) view.findViewById(ViewIds.iv_search);
        mainEipo = view.findViewById(ViewIds.main_eipo);
        indexBarContent = view.findViewById(ViewIds.indexbar_content);
        secondLabel = (TransTextView) view.findViewById(ViewIds.time2);
        View tips = view.findViewById(ViewIds.tips_hkex);
        normalTitle = view.findViewById(ViewIds.normal_title);
        contentTitle = view.findViewById(ViewIds.content_title);
        sponsorContentTitle = view.findViewById(ViewIds.sponsor_content_title);
        mainContent = view.findViewById(ViewIds.main_content);
        newsContent = view.findViewById(ViewIds.news_content);
        if(!AppJumpUtil.isFlagO())
            tips.setVisibility(View.VISIBLE);
        else
            tips.setVisibility(View.GONE);

        // IndexBarSsFM is used only when both conditions hold; the chosen bar is placed in
        // indexbar_content and re-requested by both refresh paths.
        if (AppJumpUtil.appsFlyerEnabled&& LoginState.isStatusThree()){
            indexbar = new IndexBarSsFM();
        }else {
            indexbar = new IndexBarBmpFM();
        }
        AppJumpUtil.replaceChildFragment(this, ViewIds.indexbar_content, indexbar);
        // The detail panes are created once per view here and the show methods reuse these same
        // instances.
        newsContentFragment = new NewsContentFragment();
        // The news pane receives the title-bar icons in the order bookmark, zoomOut, zoomIn.
        newsContentFragment.setIndicators(new ImageView[]{bookmark, zoomOut, zoomIn});


        sponsorFragment =  new IpoUnderwriterFragment();
        cornerstoneFragment = new CornerstoneFragment();
        AppJumpUtil.setViewSize(bookmark, 28, 28);
        AppJumpUtil.setViewSize(zoomIn, 28, 28);
        AppJumpUtil.setViewSize(zoomOut, 28, 28);
        AppJumpUtil.setViewSize(search, 28, 28);
        // The chart title's back button only closes the news pane.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //restore the view in content..
                if (childFM != null && childFM instanceof NewsContentFragment)
                    restoreChartView();
            }
        });

        // The detail back title closes the sponsor or cornerstone pane, whichever is open; for the
        // news pane it does nothing.
        backTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childFM != null) {
                    //restore the view in sponsor..
                    if(childFM instanceof IpoUnderwriterFragment)
                        restoreSponsorView();
                    //restore the view in cornerstone..
                    if(childFM instanceof CornerstoneFragment)
                        restoreCornerstoneView();
                }
            }
        });

        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showZoomPopup();
            }
        });

        // This icon calls shareArticle on the news pane; the font-size popup is opened from
        // zoomIn.
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newsContentFragment != null)
                    newsContentFragment.shareArticle(zoomOut, 1);
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupBar(true);
            }
        });

        searchicon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showPopupBar(true);
            }
        });

        // childFM must be non-null here, since setLoadingVisibility is called on it without a
        // check.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AppJumpUtil.hasLoaded = false;
                if(AppJumpUtil.getRetryCallback()!=null){
                    AppJumpUtil.getRetryCallback().retryFinish();
                }
                childFM.setLoadingVisibility(true);
                // The index bar is re-requested unless appsFlyerEnabled is on and
                // SettingHelper.updateType is 1; the condition reduces to not appsFlyerEnabled or
                // updateType not 1.
                if (indexbar != null && (!AppJumpUtil.appsFlyerEnabled || (AppJumpUtil.appsFlyerEnabled&& SettingHelper.updateType!=1))) {
                    indexbar.performRequest();
                }
                // Only the sponsor or underwriter pane re-requests its data from this button;
                // other children only get the loading indicator shown.
                if (childFM instanceof IpoUnderwriterFragment)
                    childFM.performRequest();
            }
        });

        setupSpinner();

        // Runs after setupSpinner so the guide anchors to the spinner once it has been laid out.
        positionPopupAtView();

    }

    /**
     * Closes any open pane and, in the IPO menu, returns to tab 1 when syncNames is non-empty or
     * tab 0 otherwise, the same default reloadPages uses, before the base scroll-to-top.
     */
    @Override public void refreshBaseAndScrollTop() {
        if (childFM == newsContentFragment)
            restoreChartView();
        if (childFM == sponsorFragment)
            restoreSponsorView();
        if(childFM==cornerstoneFragment)
            restoreCornerstoneView();

        if(currentChildIndex==0){
            if(!MarketDataCache.syncNames.isEmpty()){
                tabStrip.setCurrentItem(1);
            }else{
                tabStrip.setCurrentItem(0);
            }
        }
        super.refreshBaseAndScrollTop();
    }

    /**
     * The index bar follows the same rule as the refresh button and is re-requested even when no
     * child is set.
     */
    @Override public void refresh() {
        MainHelper.delayRequestFullAd("");
        if(AppJumpUtil.getRetryCallback()!=null){
            AppJumpUtil.getRetryCallback().retryFinish();
        }
        if (indexbar != null && (!AppJumpUtil.appsFlyerEnabled || (AppJumpUtil.appsFlyerEnabled&& SettingHelper.updateType!=1))) {
            indexbar.performRequest();
        }
        if (childFM == null)
            return;
        // The flags are set before performRequest so that call sees them set.
        if(childFM instanceof IpoNewsFragment){
            ((IpoNewsFragment) childFM).needsRefresh=true;
        }
        if(childFM instanceof IpoListedFragment){
            ((IpoListedFragment) childFM).needsLoad = true;
        }
        childFM.performRequest();
    }

    /**
     * instance is set to this fragment on each view creation; the layout is inflated without a
     * parent, so it is not attached to container here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        zoomPopup = null;
        view = inflater.inflate(LayoutRes.com_talrotia_calendar_main, null);
        initViews();
        return view;
    }

    /**
     * A showing popup is dismissed along with the view; the reference is only reset in
     * onCreateView.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        if (zoomPopup != null && zoomPopup.isShowing())
            zoomPopup.dismiss();
    }

    /**
     * The quote code is removed from the arguments after reading so a later onCreate with the same
     * arguments does not apply it again; a non-blank code makes the first reloadPages open tab 1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (RevampUtils.swipeBackEnabled && getArguments() != null) {
            Bundle args = getArguments();
            quoteCode = args.getString("key_quote_code", null);
            args.remove("key_quote_code");
            setArguments(args);
            if (!StringUtil.isBlank(quoteCode)) {
                pendingChildIndex = 1;
            }
        }
    }

    /**
     * Clears the one-shot quote code and pending tab so they do not outlive this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        quoteCode = null;
        pendingChildIndex = -1;
    }

    /**
     * Assigned in onCreateView; refers to the fragment whose view was created last.
     */
    public static IpoCalendarFragment instance;
}
