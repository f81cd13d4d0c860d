/*
 * Shows two pages, ETF first and LIP second, each with a flow layout of hot-item tags, a
 * three-column grid of quotes and a touch-blocking progress overlay. currentTab, kept by
 * PageChangeListener, decides which page sendRequest loads and which page's adapter receives
 * sorted codes, quote updates, icons and overlay changes. When LoginState.isStatusThree holds,
 * quotes come from requestQuote or a configured code list with live refresh and are unsubscribed
 * through removeRequest; otherwise a sorted-code URL is fetched and its result enters
 * SortCodesCallback. A ConfigNotifier observer added in setupViews reloads the ETF page and is
 * removed in onDestroyView.
 */
package com.talrotia.library.mq.dashboard;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.etf.LinkRouter;
import app.market.StockDataFiller;
import app.pager.ViewListPagerAdapter;
import app.remoteconfig.ConfigNotifier;
import app.remoteconfig.RemoteConfig;
import app.res.ArrayIds;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.FlowLayout;
import com.talrotia.library.components.FlowLayoutAdapter;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.StockListFragment;
import com.talrotia.library.mq.market.etf.ETFMenuEnum;

import chart.ChartRefresher;
import quote.SortResult;
import quote.fields.QuoteSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class EtfLipFragment extends StockListFragment {
    /**
     * One holder per page, indexed by pager position and filled in setupViews; every data path
     * looks up the holder at currentTab.
     */
    private TabViewHolder[] tabHolders = new TabViewHolder[2];
    /**
     * Counter that lets only the most recently scheduled overlay timeout act.
     */
    private int loadingSeq = 0;
    public int currentTab = 0;
    /**
     * Sort order and sort field are passed unchanged to every sorted request and to the
     * unsubscribe in removeRequest.
     */
    public String sortOrder = "D";
    public String sortField = "37";
    private TabPagerStrip tabStrip;
    private ViewPager viewPager;
    private List pageViews;
    private View rootView;
    private TransTextView remarkText;
    private LayoutInflater inflater;
    private Observer configObserver;
    /**
     * Filled in structList and shared by reference with the tag adapters; tag clicks read the item
     * at the clicked position.
     */
    ArrayList hotEtfList = new ArrayList<>();
    ArrayList hotLipList = new ArrayList<>();


    /**
     * Converted to fieldList in setupTabs and used as the field list when quotes are unsubscribed.
     */
    private String[] fieldIds = {"1", "2", "3", "4", "34", "41", "42", "40", "36", "245", "246", "247"};
    /**
     * Each callback carries its page index, so a result that arrives after the user has switched
     * tabs is dropped.
     */
    private SortCodesCallback etfSortCallback = new SortCodesCallback(0);
    private SortCodesCallback lipSortCallback = new SortCodesCallback(1);
    /**
     * Filter applied to the ETF page's requests only.
     */
    private String filter = "(16=TRT)";

    /**
     * Receives a comma-separated code string and, if its page is still current, replaces codes
     * with the result. An empty string only hides loading. Otherwise it resets the result map,
     * hands the codes to that page's adapter, then requests time data and icons for them. Example:
     * "A,B" on page 0 with currentTab 0 makes codes [A, B]. It always returns null.
     */
    private class SortCodesCallback implements RefreshContentFragment.SortCodesCallBack {
        int pageIndex;

        public SortCodesCallback(int index) {
            this.pageIndex = index;
        }

        @Override
        public String getSortKey(String content) {
            if (currentTab == pageIndex) {
                codes.clear();
                if (content.isEmpty()) {
                    setLoadingVisibility(false);
                } else {
                    codes.addAll(QuoteHelper.splitToList(content, ","));

                    String sortedUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_market_sector_etf_url);
                    resetResultMap(codes);
                    tabHolders[pageIndex].listAdapter.setData(codes, resultMap, iconDrawables);
                    RequestCommand.requestTimeDataList(sortedUrl, codes, mHandler, "", false);

                    requestIcons(codes);
                }
            }
            return null;
        }

        @Override
        public void onSortComplete() {

        }
    }

    private void setupViews() {
        remarkText = (TransTextView) rootView.findViewById(ViewIds.dl_remark);
        // The remark row and its divider are shown only when LoginState.isStatusThree does not
        // hold.
        rootView.findViewById(ViewIds.remark_div).setVisibility(LoginState.isStatusThree() ? View.GONE : View.VISIBLE);
        remarkText.setVisibility(LoginState.isStatusThree() ? View.GONE : View.VISIBLE);

        tabStrip = (TabPagerStrip) rootView.findViewById(ViewIds.id_tab);
        viewPager = (ViewPager) rootView.findViewById(ViewIds.ranking_list_viewpager);
        tabStrip.setmHeight(35);

        pageViews = new ArrayList<>();
        // Builds both pages the same way; the page view and overlay are wrapped in a FrameLayout,
        // and the overlay is added second so it draws above the list.
        for (int i = 0; i < 2; i++) {
            View pageView = inflater.inflate(LayoutRes.com_talrotia_dashboard_etflip_recyclerview, null);
            tabHolders[i] = new TabViewHolder();
            tabHolders[i].tagLayout = pageView.findViewById(ViewIds.flowLayout);
            tabHolders[i].tagAdapter = new FlowLayoutAdapter(getContext(), i == 0 ? hotEtfList : hotLipList);
            tabHolders[i].tagLayout.setAdapter(tabHolders[i].tagAdapter);
            // Final copy of the loop index so the click listener knows which hot list to read.
            final int tabIndex = i;
            tabHolders[i].tagLayout.setOnTagClickListener(new FlowLayout.OnTagClickListener() {
                @Override
                public void onTagClick(View v, int position, FlowLayout parent) {
                    // Stores the clicked snapshot globally, builds an ETF or LIP screener URL from
                    // its English name, stores the route in StockDataFiller.codeGroups and
                    // switches the main menu to show it.
                    StockDataFiller.selectedEntry = tabIndex ==0 ? (QuoteSnapshot) hotEtfList.get(position) : (QuoteSnapshot) hotLipList.get(position);
                    String nameEn = null;
                    boolean isEtf = tabIndex==0;
                    if (StockDataFiller.selectedEntry !=null){
                        nameEn = StockDataFiller.selectedEntry.getNameEn();
                    }
                    AppJumpUtil.ipoType = ETFMenuEnum.ETF_HK_SCREENER.getIndex();
                    String url = LinkRouter.buildEtfUrl(isEtf, nameEn);
                    StockDataFiller.codeGroups = new String[]{"screener", url};
                    ModuleManager.changeMainMenuByChild(80, 5);
                }
            });
            FrameLayout f = new FrameLayout(AppJumpUtil.currentActivity);
            f.addView(pageView);

            tabHolders[i].progressOverlay = (RelativeLayout) inflater.inflate(LayoutRes.com_talrotia_full_screen_progressbar, null);
            // swallow touches while the overlay is shown
            tabHolders[i].progressOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            tabHolders[i].progressOverlay.setVisibility(View.GONE);
            f.addView(tabHolders[i].progressOverlay);
            tabHolders[i].listView = pageView.findViewById(ViewIds.rank_list);
            // Three-column grid with dividers in both directions and nested scrolling off, so the
            // list scrolls with its parent.
            GridLayoutManager manager = new GridLayoutManager(AppJumpUtil.currentActivity, 3);
            ItemDividerDecoration vItemDividerDecoration = new ItemDividerDecoration(AppJumpUtil.currentActivity, DividerItemDecoration.VERTICAL);
            ItemDividerDecoration hItemDividerDecoration = new ItemDividerDecoration(AppJumpUtil.currentActivity, DividerItemDecoration.HORIZONTAL);
            tabHolders[i].listView.addItemDecoration(vItemDividerDecoration);
            tabHolders[i].listView.addItemDecoration(hItemDividerDecoration);
            tabHolders[i].listView.setLayoutManager(manager);
            tabHolders[i].listView.setNestedScrollingEnabled(false);
            tabHolders[i].listAdapter = new DashBoardEtfLipAdapter(i);
            tabHolders[i].listView.setAdapter(tabHolders[i].listAdapter);
            pageViews.add(f);
        }
        setupTabs();
        // Reloads only when the current main fragment is a DashBoardMianFM on menu 0, no pager is
        // moving (debugMode false) and the ETF page is current; any exception is printed and
        // ignored.
        configObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {

                try {
                    BaseFragment parent = AppJumpUtil.currentFragment;
                    if (parent != null && parent instanceof DashBoardMianFM) {
                        if (((DashBoardMianFM) parent).currentMenuIndex == 0 && !AppJumpUtil.debugMode) {
                            if (currentTab == 0) {
                                reload();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ConfigNotifier.getInstance().addObserver(configObserver);
    }

    public void setupTabs() {
        String[] titles = AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_market_etf_lip);
        // The pager shows the prebuilt page views in order, so the title array must list the ETF
        // title first and the LIP title second.
        ViewListPagerAdapter adapter = new ViewListPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        PageChangeListener listener = new PageChangeListener();
        viewPager.addOnPageChangeListener(listener);
        tabStrip.setTitles(viewPager, titles);
        //刷新指定的index
        tabStrip.setCurrentItem(currentTab);
        // fieldList is built here, so removeRequest depends on setupTabs having run.
        fieldList = QuoteHelper.toList(fieldIds);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // Idle state reloads whichever page is now current; onPageSelected has already updated
            // currentTab by the time the pager settles.
            if (state == 0) {
                AppJumpUtil.debugMode = false;
                //refresh icharts
                ChartRefresher.refresh();
                reload();
            } else if (state == 1) {
                //on scroll
                AppJumpUtil.debugMode = true;
            } else if (state == 2) {
                //on settle
                AppJumpUtil.debugMode = true;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentTab = position;
            tabStrip.setCurrentItem(position);
            MainHelper.delayRequestFullAd("");
        }
    }

    /**
     * Returns without change if the index is out of range, the holder or overlay is missing, or
     * isRefreshing is set; any exception is swallowed. Showing disables and hiding re-enables pull
     * refresh on AppJumpUtil.currentFragment, and the change is posted to mHandler.
     */
    public void toggleProgress(final boolean show) {
        try {
            if (tabHolders == null || tabHolders.length <= currentTab || currentTab < 0) {
                return;
            }
            TabViewHolder holder = tabHolders[currentTab];
            if (holder == null) {
                return;
            }
            final RelativeLayout progress = holder.progressOverlay;
            if (progress == null) {
                return;
            }
            if (isRefreshing) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        if (progress.getVisibility() != View.VISIBLE) {
                            progress.setVisibility(View.VISIBLE);
                            AppJumpUtil.currentFragment.setRefreshEnabled(false);
                        }
                    } else {
                        if (progress.getVisibility() != View.GONE) {
                            progress.setVisibility(View.GONE);
                            AppJumpUtil.currentFragment.setRefreshEnabled(true);
                        }
                    }
                }
            });
            if (isVisible) {
                // Hides the overlay after 20000 ms if no data has arrived, so a request that never
                // answers cannot leave the page blocked. This is scheduled even for a hide
                // request. Only the latest fallback acts.
                final int seq = ++loadingSeq;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (seq == loadingSeq && progress.getVisibility() != View.GONE) {
                            progress.setVisibility(View.GONE);
                            AppJumpUtil.currentFragment.setRefreshEnabled(true);
                        }
                    }
                }, 20000);
            }
        } catch (Exception e) {

        }
    }

    // drops the current request, shows the progress overlay and requests the current tab again
    public void reload() {
        // Unsubscribing comes first because removeRequest reads lastRequestedCodes and requestId
        // before the code list is cleared and rebuilt.
        removeRequest();
        toggleProgress(true);
        codes.clear();
        sendRequest();
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            // Message 2 pushes the current icon map to the visible page's adapter.
            case 2:
                try {
                    if (tabHolders != null && tabHolders.length > currentTab && tabHolders[currentTab] != null && tabHolders[currentTab].listAdapter != null)
                        tabHolders[currentTab].listAdapter.setDrawableMap(iconDrawables);
                } catch (Exception e) {
                }
                break;
            // Ends loading and refreshing, then sets the remark to the resource text followed by
            // the "HK" code picked from the string array carried in msg.obj.
            case 7859631:
                setLoadingVisibility(false);
                isRefreshing = false;
                String[] refreshTimeCodes = (String[]) msg.obj;
                String remark = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15);
                remarkText.setText(remark + QuoteHelper.pickMarketCode(refreshTimeCodes, "HK"));
                break;
            case 8575495:
                setLoadingVisibility(false);
                break;
        }
    }

    @Override
    public void handleSortStruct(SortResult resultTmp, HashMap map) {
        super.handleSortStruct(resultTmp, map);
        // Only results for the latest request are used; icons are requested just for visible codes
        // not yet in iconDrawables, and the adapter update runs on mHandler's thread.
        if (requestId == resultTmp.getRequestId()) {
            ArrayList<String> requestGetRequest = new ArrayList<>();
            for (int i = 0; i < visibleCodes.size(); i++) {
                String symbol = (String) visibleCodes.get(i);
                if (!iconDrawables.containsKey(symbol)) {
                    requestGetRequest.add(symbol);
                }
            }
            requestIcons(requestGetRequest);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (tabHolders != null && tabHolders.length > currentTab && tabHolders[currentTab] != null && tabHolders[currentTab].listAdapter != null)
                            tabHolders[currentTab].listAdapter.setData(codes, resultMap, iconDrawables);
                    } catch (Exception e) {
                    }
                }
            });

        }
    }

    @Override
    public void handleUI(HashMap hashMap) {
        try {
            if (tabHolders != null && currentTab < tabHolders.length && tabHolders[currentTab] != null && tabHolders[currentTab].listAdapter != null) {
                tabHolders[currentTab].listAdapter.notifyDataSetChanged();
            }
            toggleProgress(false);
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // realtimeEnabled and code108 are set before setupViews, and the inflater is stored
        // because setupViews inflates each page with it.
        realtimeEnabled = true;
        rootView = inflater.inflate(LayoutRes.com_talrotia_dashboard_etf_lip_frag, null);
        this.inflater = inflater;
        code108 = new String[]{"etf_json"};
        setupViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ConfigNotifier is a shared instance, so the observer is removed here to stop reloads
        // against destroyed views.
        if (configObserver != null) {
            ConfigNotifier.getInstance().deleteObserver(configObserver);
            configObserver = null;
        }
        iconDrawables.clear();
    }

    /**
     * Extra unsubscribing happens only when LoginState.isStatusThree holds: the sorted index is
     * cancelled once and requestId reset to -1 so repeat calls skip it, then the quote
     * subscription for lastRequestedCodes is cancelled and that list emptied.
     */
    @Override
    public void removeRequest() {
        super.removeRequest();
        if (LoginState.isStatusThree()) {
            if (requestId != -1) {
                RequestCommand.sendQuoteIndex("6", requestId, sortField);
                requestId = -1;
            }
            RequestCommand.sendQuoteLists(lastRequestedCodes, fieldList);
            lastRequestedCodes.clear();
        }
    }

    @Override
    public void sendRequest() {
        // Group "rt" is used with LoginState.isStatusThree and "dl" otherwise; the parameter is
        // stored in typeParam for later requests.
        String groupId = LoginState.isStatusThree() ? "rt" : "dl";
        typeParam = RequestCommand.groupIdParam + "=" + groupId;
        String sortUrl;
        switch (currentTab) {
            case 0:
                // When RemoteConfig.isDashboardEtfStyleTwo holds, the ETF page is a sorted list
                // like the LIP page; otherwise it shows the code list from
                // RemoteConfig.getDashboardEtfCode.
                if (RemoteConfig.isDashboardEtfStyleTwo()) {
                    if (LoginState.isStatusThree()) {
                        requestQuote("6", "4", sortField, sortOrder, 0, 6, "", filter, "");
                    } else {
                        sortUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentDlKey);
                        RequestCommand.requestSortedCodes(etfSortCallback, sortUrl, "6", "4", sortField, sortOrder, 0, 6, "", filter, true);
                    }
                } else {
                    if (LoginState.isStatusThree()) {
                        // The configured codes replace codes, updateCodes compares them with
                        // lastRequestedCodes, and all of them become visible before a
                        // RefreshThread starts and icons are requested.
                        codes = QuoteHelper.splitToList(RemoteConfig.getDashboardEtfCode(), ",");
                        updateCodes(codes, lastRequestedCodes);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                tabHolders[0].listAdapter.setData(codes, resultMap, iconDrawables);
                            }
                        });
                        visibleCodes.clear();
                        visibleCodes.addAll(codes);
                        new RefreshThread().start();
                        requestIcons(visibleCodes);
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Feeds the configured string through the same callback as a
                                // sorted result, so page-0 handling stays in one place.
                                etfSortCallback.getSortKey(RemoteConfig.getDashboardEtfCode());
                            }
                        });
                    }
                }
                break;
            case 1:
                if (LoginState.isStatusThree()) {
                    requestQuote("6", "16", sortField, sortOrder, 0, 6, "", "", "");
                } else {
                    sortUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentDlKey);
                    RequestCommand.requestSortedCodes(lipSortCallback, sortUrl, "6", "16", sortField, sortOrder, 0, 6, "", "", true);
                }
                break;

        }
    }

    @Override
    public void startMyTimer() {
        // Without LoginState.isStatusThree there is no timer; a single request is sent instead.
        if (LoginState.isStatusThree()) {
            super.startMyTimer();
        } else {
            sendRequest();
        }
    }

    @Override
    public void structList() {
        // Both hot lists are refilled before the adapters are updated on mHandler's thread.
        StockDataFiller.fillFromMap("hotEtf", hotEtfList);
        StockDataFiller.fillFromMap("hotLip", hotLipList);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                tabHolders[0].tagAdapter.setItems(hotEtfList);
                tabHolders[1].tagAdapter.setItems(hotLipList);
            }
        });
    }

    @Override
    public void applyQuoteStruct(String s, PorDataStruct porDataStruct, Map map) {
        // Fills quote data and then PE and yield data into the same map.
        StockDataFiller.fillQuoteData(s, porDataStruct, map);
        StockDataFiller.fillPeYield(s, porDataStruct, map);
    }

    /**
     * View references for one page, created once in setupViews.
     */
    private static class TabViewHolder {
        FlowLayout tagLayout;
        RecyclerView listView;
        DashBoardEtfLipAdapter listAdapter;
        FlowLayoutAdapter tagAdapter;
        RelativeLayout progressOverlay;
    }
}
