/*
 * Hosts a price alert screen with two pages in a view pager: the alerts still being monitored and
 * the alerts that have already been triggered. setupViews must run after popupController and
 * controller are set, as ForexAlertFragment does. It wires a scroll view with a pinned tab strip,
 * builds both pages and their lists, and creates the adapters. Loads go through
 * PriceAlertHelper.loadAlerts with 1 for the monitor page or 0 for the alerted page. Results
 * return on monitorCallback or alertedCallback, which fill the adapter, hide the loading view,
 * resize the pager and refresh the count title.
 */
package com.talrotia.library.mq.pricealert;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.pager.ViewListPagerAdapter;
import quote.QuoteItem;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderItemDecoration;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.talrotia.library.mq.dashboard.DashboardViewPager;
import com.talrotia.library.mq.dashboard.ItemDividerDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PriceAlertFragment2 extends TimedRefreshFragment {
    public static final int MONITOR_TAB_INDEX = 0;
    public static final int ALERTED_TAB_INDEX = 1;

    /** 0=stock, 1=forex, 2=target price */
    protected int alertType = 1;
    public int getAlertType() {
        return alertType;
    }
    /**
     * Title of the monitor tab, showing the alert count and the maximum for this alert type. A
     * negative count shows as 0: a count of -1 with a maximum of 20 is formatted with 0 and 20.
     */
    private String getAlertCountTitle() {
        int count = PriceAlertHelper.getAlertCount(alertType);
        int max   = PriceAlertHelper.getMaxAlerts(alertType);
        return AppJumpUtil.getResString(StringRes2.com_talrotia_quote_monitor_alert_count, Math.max(0, count), max);
    }

    /**
     * Screen y of bottomLine. It is measured once, by the first layout pass or the first height
     * adjustment; MAX_VALUE means it has not been measured yet.
     */
    private int screenTopOffset = Integer.MAX_VALUE;
    private TransTextView titleText;
    private View bottomLine;
    private MyScrollView scrollView;
    private View fakeTab;
    private TabPagerStrip tabStrip;
    private MyScrollView.OnScrollListener scrollListener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private RecyclerView monitorList;
    MonitorAdapter monitorAdapter;
    private RecyclerView alertedList;
    AlertAdapter alertedAdapter;
    private ViewPager viewPager;
    NumberKeyboardPopup popupController;
    public int currentTab = MONITOR_TAB_INDEX;
    AlertController controller;

    private void setupScrollView(View view) {
        scrollView = view.findViewById(ViewIds.scorll_layout);
        scrollView.setNoRequestFocus(true);
        PullToRefreshLayout refreshLayout = view.findViewById(ViewIds.refresh_layout);
        // The refresh layout is kept in the inherited swipe field and also given to the scroll
        // view.
        swipe = refreshLayout;
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setLoadingVisibility(true);
                // A pull sets isRefreshing and reloads the current tab through refresh().
                // compeleteRefresh in the callbacks ends the pull.
                isRefreshing = true;
                refresh();
            }
        });
        this.scrollView.setSwipe(swipe);
        tabStrip = view.findViewById(ViewIds.id_tab);
        AppJumpUtil.setViewSize(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, 35);
        fakeTab = view.findViewById(ViewIds.id_tab_fake);
        AppJumpUtil.setViewSize(fakeTab, ViewGroup.LayoutParams.MATCH_PARENT, 35);

        // keeps the tab strip pinned below the top once the placeholder scrolls away
        scrollListener = new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int t) {
                // The strip sits on the placeholder fakeTab until the scroll offset passes the
                // placeholder's top, then follows the scroll offset. With fakeTab at 300: at t =
                // 100 the strip is at 300, and at t = 450 it is at 450.
                int newTop = Math.max(t, fakeTab.getTop());
                tabStrip.layout(0, newTop, tabStrip.getWidth(), newTop + tabStrip.getHeight());
            }
        };
        scrollView.setOnScrollListener(scrollListener);
        // Applies the pinned position again after every layout pass, since a layout puts the strip
        // back where the layout file places it.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollListener.onScroll(scrollView.getScrollY());
            }
        };
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Runs once. It measures the space from the bottom of the tab strip down to bottomLine and
        // uses it as the pager's minimum height, then removes itself. For example, bottomLine at y
        // = 1800 and the strip at y = 400 with height 100 give a minimum height of 1300.
        tabStrip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];

                if(screenTopOffset == Integer.MAX_VALUE) {
                    bottomLine.getLocationOnScreen(location);
                    screenTopOffset = location[1];
                }
                tabStrip.getLocationOnScreen(location);
                int height = screenTopOffset - location[1] - tabStrip.getHeight();
                if(viewPager != null) {
                    ((DashboardViewPager) viewPager).setMinHeight(height);
                    if(monitorAdapter != null)
                        monitorAdapter.notifyDataSetChanged();
                }
                tabStrip.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void initViewPager(LayoutInflater inflater, View container) {
        viewPager = container.findViewById(ViewIds.ranking_list_viewpager);
        String[] titles = {
                getAlertCountTitle(),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_alerted)
        };

        List<View> views = new ArrayList<>();
        View addedContainer = inflater.inflate(LayoutRes.com_talrotia_price_view_pager_monitor, null);
        View alertedContainer = inflater.inflate(LayoutRes.com_talrotia_price_viewpager_alerted, null);
        // Each page is tagged with its tab index.
        addedContainer.setTag(ViewIds.tag_key_data, MONITOR_TAB_INDEX);
        alertedContainer.setTag(ViewIds.tag_key_data, ALERTED_TAB_INDEX);

        views.add(addedContainer);
        views.add(alertedContainer);

        View monitorFieldLayout = addedContainer.findViewById(ViewIds.fieldName_ly);
        ViewListPagerAdapter pagerAdapter = new ViewListPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());

        tabStrip.setTitles(viewPager, titles);
        tabStrip.setCurrentItem(currentTab);

        // toggles the header row's visibility to force it to be laid out again
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                monitorFieldLayout.setVisibility(View.INVISIBLE);
                monitorFieldLayout.setVisibility(View.VISIBLE);
            }
        });

        // Hook for subclasses to label the monitor page's header row; it does nothing here.
        setupExtraViews(addedContainer);

        monitorList = addedContainer.findViewById(ViewIds.listView1);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(AppJumpUtil.appContext);
        monitorList.setLayoutManager(layoutManager1);
        monitorList.setHasFixedSize(true);
        // Nested scrolling is off so the outer scroll view does all the scrolling.
        monitorList.setNestedScrollingEnabled(false);
        monitorList.addItemDecoration(new ItemDividerDecoration(AppJumpUtil.currentActivity, LinearLayoutManager.VERTICAL));

        initAddButton(alertedContainer);
        alertedList = alertedContainer.findViewById(ViewIds.pinnedHeaderListView1);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(AppJumpUtil.appContext);
        alertedList.setLayoutManager(layoutManager2);
        alertedList.setHasFixedSize(true);
        alertedList.setNestedScrollingEnabled(false);
        alertedList.addItemDecoration(new PinnedHeaderItemDecoration());
        // Runs last because the adapters are attached to both lists built above.
        setupAdapters();
    }

    /**
     * savedType selects the list: 1 for monitored alerts and 0 for triggered ones, as
     * refreshTabData passes them. The loading view is hidden again in the callback's showData.
     */
    private void fetchData(final int savedType, AlertListView callback) {
        setLoadingVisibility(true);
        PriceAlertHelper.loadAlerts(savedType, alertType, callback);
    }

    /**
     * Logs a screen name chosen from the alert type and tab. Any type other than 0 or 2 is logged
     * as forex.
     */
    private void reportTabEvent(int tab) {
        if (alertType == 0) {
            AppJumpUtil.logScreen(tab == MONITOR_TAB_INDEX ? "LimitAlarm_Monitoring" : "LimitAlarm_Alerted");
        } else if (alertType == 2) {
            AppJumpUtil.logScreen(tab == MONITOR_TAB_INDEX ? "FreeAlert_Monitoring" : "FreeAlert_Alerted");
        } else {
            AppJumpUtil.logScreen(tab == MONITOR_TAB_INDEX ? "ForexAlert_Monitoring" : "ForexAlert_Alerted");
        }
    }

    private void updateTabTitle() {
        if (tabStrip != null)
            tabStrip.setTabTitle(MONITOR_TAB_INDEX, getAlertCountTitle());
    }


    /**
     * Subclass hook; it returns null here, and both callbacks forward to it.
     */
    RefreshContentFragment.QuoteDataCallBack getQuoteDataCallBack() {
        return null;
    }

    /**
     * ForexAlertFragment overrides this. The listener is used only when setupAdapters first
     * creates the alerted adapter.
     */
    AlertAdapter.ReAddListener createItemListener() {
        return null;
    }

    /**
     * Hides the re-add icon but keeps its space, sized as a square with the side
     * PriceAlertHelper.defaultLimit.
     */
    void initAddButton(View container) {
        ImageView reAdd = container.findViewById(ViewIds.re_add);
        reAdd.setVisibility(View.INVISIBLE);
        int cellSize = PriceAlertHelper.defaultLimit;
        AppJumpUtil.setViewSize(reAdd, cellSize, cellSize);
    }

    /**
     * Order matters. bottomLine is read by the layout listener that setupScrollView adds, and
     * tabStrip, found in setupScrollView, is used by initViewPager.
     */
    void setupViews(LayoutInflater inflater, View rootView) {
        bottomLine = rootView.findViewById(ViewIds.bottom_line);
        setupScrollView(rootView);
        initViewPager(inflater, rootView);
        titleText=rootView.findViewById(ViewIds.traget_title_text);
        updateTitleText();
        View loadingLy = rootView.findViewById(ViewIds.fullscreen_linearlayout);
        setLoading(loadingLy);
        View loading = rootView.findViewById(ViewIds.myprogressbar_id);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) loading.getLayoutParams();
        // The top margin is 80 times the scale factor and the density. With a scale factor of 1.0
        // and a density of 2.0 it is 160 px.
        lp.topMargin = (int) (80 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        loading.setLayoutParams(lp);
    }

    void setupAdapters() {
        SimpleDateFormat timeFmt = StringUtil.getSimpleDateFormat("HH:mm");
        SimpleDateFormat dateFmt = StringUtil.getSimpleDateFormat("dd/MM");
        HashMap typeText = PriceAlertHelper.buildAlertTypeLabels();
        // The first call creates both adapters. Later calls empty the existing adapters and give
        // them the current alertType, keeping their listeners and formats.
        if (monitorAdapter == null) {
            monitorAdapter = new MonitorAdapter(new ArrayList<Map>(), typeText, timeFmt, dateFmt, alertType, monitorCallback);
            monitorAdapter.setShowFlag(true);
            monitorAdapter.setCallback(popupController);
            monitorAdapter.setQuoteListener(monitorCallback);
        } else {
            monitorAdapter.setItems(new ArrayList<Map>());
            monitorAdapter.setType(alertType);
        }
        monitorList.setAdapter(monitorAdapter);
        if (alertedAdapter == null) {
            alertedAdapter = new AlertAdapter(typeText, timeFmt, dateFmt, alertType,
                    createItemListener());
        } else {
            alertedAdapter.setData(new TreeMap<String, Map>(), null);
            alertedAdapter.setAlertType(alertType);
        }
        alertedList.setAdapter(alertedAdapter);
    }

    void setupExtraViews(View addedContainer) {

    }

    void updateTitleText() {
        // The title is chosen by alertType. Any other value leaves the text unchanged.
        if(alertType == 2)
            titleText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_target_price_setting));
        else if(alertType == 0)
            titleText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_price_alert_setting));
        else if(alertType == 1)
            titleText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_price_add_monitor_forex));
    }

    /**
     * Listener for the monitor page. The panel also uses it when refreshTabData points the
     * controller at this page.
     */
    AlertListView monitorCallback = new AlertListView() {
        @Override
        public void onTabSelected(int tab) {
            updateTabTitle();
            if(monitorAdapter!=null) {
                // Removes the adapter row at the position passed as tab after updating the count
                // title. The loading view is hidden later, on the handler.
                monitorAdapter.removeItem(tab);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                    }
                });
            }
        }

        @Override
        public void showData(Map map, List key) {
            compeleteRefresh();
            setLoadingVisibility(false);
            // The map's "data" entry holds the rows, and a null map empties the list. The pager is
            // resized only when this page is showing.
            if(map!=null) {
                if (monitorAdapter != null)
                    monitorAdapter.setItems((List) map.get("data"));
            } else {
                if (monitorAdapter != null)
                    monitorAdapter.setItems(new ArrayList<Map>());
            }
            if (currentTab == MONITOR_TAB_INDEX)
                adjustPagerHeight(monitorList);
            updateTabTitle();
        }

        @Override
        public void setLoading(boolean loading) {

        }

        @Override
        public void onRefresh() {
            // Clears the adapter's code filter before reloading the monitored alerts.
            if(monitorAdapter!=null)
                monitorAdapter.setFilterCode(null);
            fetchData(1, this);
        }

        @Override
        public void onAlertTypeChanged(int alertType) {
            fetchData(1, this);
        }

        @Override
        public RefreshContentFragment.QuoteDataCallBack getQuoteDataCallBack() {
            return PriceAlertFragment2.this.getQuoteDataCallBack();
        }
    };

    /**
     * Listener for the alerted page. The map's "data" entry and its "sections" list go to the
     * pinned-header adapter together.
     */
    AlertListView alertedCallback = new AlertListView() {
        @Override
        public void onTabSelected(int tab) {

        }

        @Override
        public void showData(Map map, List key) {
            compeleteRefresh();
            setLoadingVisibility(false);
            if (alertedAdapter == null)
                return;
            if(map!=null) {
                if (alertedAdapter != null)
                    alertedAdapter.setData((Map) map.get("data"), (List) map.get("sections"));
            } else {
                alertedAdapter.setData(new TreeMap<String, Map>(), null);
            }
            if (currentTab == ALERTED_TAB_INDEX)
                adjustPagerHeight(alertedList);
            updateTabTitle();
        }

        @Override
        public void setLoading(boolean loading) {

        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onAlertTypeChanged(int alertType) {
            fetchData(0, this);
        }

        @Override
        public RefreshContentFragment.QuoteDataCallBack getQuoteDataCallBack() {
            return PriceAlertFragment2.this.getQuoteDataCallBack();
        }
    };

    /**
     * Points the controller's callback at the page's listener before loading, so actions in the
     * panel report to the page that is showing.
     */
    public void refreshTabData(int currentTab) {
        if (currentTab == MONITOR_TAB_INDEX) {
            if (controller != null) {
                controller.setCallback(monitorCallback);
            }
            fetchData(1, monitorCallback);
        } else {
            if (controller != null) {
                controller.setCallback(alertedCallback);
            }
            fetchData(0, alertedCallback);
        }
    }


    public void onTabChanged(int position) {

    }

    @Override
    public void handleQuoteStruct(QuoteItem info, HashMap domap) {
    }

    @Override
    public void handleUI(HashMap map) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (scrollView != null)
            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        // Only a popup that is showing is dismissed and released.
        if (popupController != null && popupController.isShowing()) {
            popupController.dismiss();
            popupController = null;
        }
    }

    @Override
    protected void readBundleData() {
        // Logs the screen for the current tab once the bundle has been read.
        super.readBundleData();
        reportTabEvent(currentTab);
    }

    @Override
    public void refresh() {
        refreshTabData(currentTab);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int state) {
            // Once a swipe settles, the pager is fitted to the list on the current page.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (currentTab == MONITOR_TAB_INDEX)
                    adjustPagerHeight(monitorList);
                else
                    adjustPagerHeight(alertedList);
            }
        }

        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            onTabChanged(position);
            tabStrip.setCurrentItem(position);
            // currentTab is set before refreshTabData and reportTabEvent, which both read it.
            currentTab = position;
            refreshTabData(currentTab);
            // If the view was scrolled past the tab placeholder, it scrolls back to it so the new
            // page starts at its top.
            if (scrollView.getScrollY()>fakeTab.getTop())
                scrollView.scrollTo(0, fakeTab.getTop());
            reportTabEvent(currentTab);
        }
    }

    /**
     * The work is posted to the list so the measurement happens after the list lays out its new
     * rows. It sets the same minimum height as the one-time layout listener and reuses the cached
     * bottomLine offset.
     */
    private void adjustPagerHeight(final RecyclerView list) {
        if (list == null || viewPager == null)
            return;
        list.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];

                if (screenTopOffset == Integer.MAX_VALUE) {
                    bottomLine.getLocationOnScreen(location);
                    screenTopOffset = location[1];
                } 
                tabStrip.getLocationOnScreen(location);

                int height = screenTopOffset - location[1] - tabStrip.getHeight();			
                ((DashboardViewPager) viewPager).setMinHeight(height);
            }
        });
    }

}
