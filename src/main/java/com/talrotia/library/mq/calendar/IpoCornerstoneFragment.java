package com.talrotia.library.mq.calendar;

import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.adapters.CornerstoneAdapter;
import app.text.AdRefreshCallback;
import app.news2.NewsHelper;
import app.news.IpoParser;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that displays "Corner Stone" IPO information.
 * Users can view cornerstone investments for upcoming IPOs or recent cornerstone investments.
 */
public class IpoCornerstoneFragment extends RefreshContentFragment {

    // Layout inflater for creating views
    private LayoutInflater inflater;

    // Root view for this fragment
    private View rootView;

    // List to hold cornerstone IPO data
    private List list;

    // Controls whether requests can be sent
    private boolean canRequest;

    // UI components for tab selection
    private LinearLayout[] tabLayouts;
    private TransTextView[] tabTexts;
    private Drawable activeTabBackground;
    private int activeTextColor;
    private int inactiveTextColor;

    // Request suffix for different subtypes
    private String requestSuffix;

    // UI components
    private PinnedHeaderListView listView;
    private TransTextView daysToFreeText;
    private TransTextView freeDateText;

    // Tab selection
    private final int defaultTab = 0;

    // Cache for data
    private Map cache = new HashMap();

    // Adapter for the list view
    private CornerstoneAdapter adapter;

    // Advertisement visibility
    private boolean adVisible = false;

    // Flag to indicate if we should scroll to top
    private boolean scrollToTop = false;

    // Currently selected tab
    private int selectedTab = 0;

    /**
     * Empty listener for the pinned header list; it is not attached to the list.
     */
    PinnedHeaderListView.OnItemClickListener scrollListener = new PinnedHeaderListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView adapterView, View v, int section, int position, long id) {

        }

        @Override
        public void onSectionClick(AdapterView adapterView, View view, int section, long id) {

        }
    };
    
    /**
     * Initializes the loading view and sets up the refresh listener.
     */
    private void initLoading() {
        listView.setLoadMoreCallback(new AdRefreshCallback() {
            @Override
            public void onLoadMore() {
                listView.setEnabled(false);
                fetchData();

                MainHelper.delayRequestFullAd("");
            }

        });
        String _txt = AppJumpUtil.getResString(StringRes2.com_talrotia_dividend_loading);
        listView.setLoadMoreFooter(16, _txt);
    }

    /**
     * Fetches the IPO corner stone data from the server.
     * Sends a request to get data for either upcoming or recent cornerstone investments based on the selected tab.
     */
    private void fetchData() {
        if (!canRequest) {
            return;
        }

        // The flag is cleared before the request goes out and is set back to true in _refreshUI,
        // or by the error listener when the request fails, so a second refresh or tab click while
        // a request is pending is ignored.
        canRequest = false;

        // Send request to get cornerstone IPO data
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Parsing runs on a worker thread so the main thread is not blocked; the list and
                // cache fields are replaced and the adapter is handed the new data on the UI thread,
                // where the list reads them, just before message 0 asks it to redraw.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        List rows = new ArrayList();
                        // Parse the response and populate the cache
                        Map parsed = IpoParser.parseListingContent(response, rows);
                        // Insert advertisement into the list
                        NewsHelper.insertAdAtPosition(rows, parsed);
                        // Update adapter with new data
                        mHandler.post(() -> {
                            list = rows;
                            cache = parsed;
                            adapter.setData(rows, parsed, selectedTab);
                        });
                        // Message 0 reaches _refreshUI, which re-enables requests, hides loading
                        // indicators and notifies the adapter.
                        mHandler.sendEmptyMessage(0);
                    }
                }.start();

            }
        }, new AppJumpUtil.RefreshErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A failed request frees the next refresh, tab switch or load-more, and the list
                // that load-more disabled takes touches again.
                canRequest = true;
                listView.setEnabled(true);
                listView.setLoadingView(false);
            }
        }, AppJumpUtil.getResString(StringRes2.com_talrotia_cornerstone_upcoming_free) + requestSuffix, null);
    }

    /**
     * Tracks analytics for tab selection.
     * Logs screen views for upcoming and recent cornerstone investment tabs.
     * @param selectedIndex The index of the selected tab (0=upcoming, 1=recent)
     */
    private void trackTabSelection(int selectedIndex) {
        switch (selectedIndex) {
            case 0:
                AppJumpUtil.logScreen("Calendar_IPO_Cornerstone_Upcoming");
                break;
            case 1:
                AppJumpUtil.logScreen("Calendar_IPO_Cornerstone_Recent");
                break;
        }
    }

    /**
     * Initializes all views and sets up the tab click listeners.
     * Configures the list view and refresh layout.
     */
    private void initViews() {
        // Initialize tab layouts and texts
        tabLayouts = new LinearLayout[]{(LinearLayout) rootView.findViewById(ViewIds.hk_ll), (LinearLayout) rootView.findViewById(ViewIds.ashare_ll)};
        tabTexts = new TransTextView[]{(TransTextView) rootView.findViewById(ViewIds.hk_tv), (TransTextView) rootView.findViewById(ViewIds.ashare_tv)};

        // Set up click listeners for each tab
        for (int index = 0; index < tabLayouts.length; index++) {
            final int i = index;

            tabLayouts[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the tab already shown, or any click while a request is pending,
                    // is ignored, so a tab switch never overlaps an outstanding request.
                    if (selectedTab != i && canRequest) {
                        selectedTab = i;
                        // The list jumps back to the first row once the new tab's data has been
                        // drawn in _refreshUI.
                        scrollToTop = true;
                        selectTab(i);
                        trackTabSelection(i);
                        // Message 1 clears the cache and requests data for the new tab; selectTab
                        // has already updated requestSuffix, so the request uses the new subtype.
                        mHandler.sendEmptyMessage(1);
                    }
                }

            });
        }

        // Initialize text views
        daysToFreeText = (TransTextView) rootView.findViewById(ViewIds.tv_days_to_free);
        freeDateText = (TransTextView) rootView.findViewById(ViewIds.tv_freeDate);
        // This runs before listView is assigned, which is fine because selectTab only touches the
        // tabs and the two header texts; it also sets the initial requestSuffix that fetchData
        // appends to the URL.
        selectTab(selectedTab);

        // Set up the list view
        listView = (PinnedHeaderListView) rootView.findViewById(ViewIds.headerList);
        TransTextView empty_tv = (TransTextView) rootView.findViewById(ViewIds.empty_tv);
        listView.setEmptyView(empty_tv);
        listView.setPinHeaders(false);

        listView.setDividerHeight(0);

        cache = new HashMap();

        adapter = new CornerstoneAdapter();

        // Initialize loading
        initLoading();
        // Requests are allowed only once the adapter and loading callback exist, since fetchData
        // hands its result to the adapter.
        canRequest = true;

        // Set up refresh layout
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
        // Pulling is switched off on the layout itself; the list view receives the layout through
        // setSwipe below.
        swipe.setPullable(false);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                MainHelper.delayRequestFullAd("");
                // isRefreshing tells _refreshUI to call refreshFinish on the swipe layout once the
                // new data is shown.
                isRefreshing = true;
                cache.clear();
                performRequest();
            }
        });
        // Set up list view with swipe and adapter
        listView.setSwipe(swipe);
        listView.setAdapter(adapter);
    }

    /**
     * Selects the specified tab and updates the UI accordingly.
     * Updates tab appearance and changes the request suffix and text labels.
     * @param index The index of the tab to select (0=upcoming, 1=recent)
     */
    public void selectTab(int index) {
        // Update tab appearances
        for (int i = 0; i < tabLayouts.length; i++) {
            if (index == i) {
                AuxiliaryUtil.setBackgroundDrawable(tabLayouts[i], activeTabBackground);
                tabTexts[i].setTextColor(activeTextColor);
            } else {
                AuxiliaryUtil.setBackgroundDrawable(tabLayouts[i], new ColorDrawable(0));
                tabTexts[i].setTextColor(inactiveTextColor);
            }
        }

        // Update UI based on selected tab
        switch (index) {
            case 0:
                selectedTab = 0;
                // The subtype parameter selects the data set: U for the upcoming tab, R for the
                // recent tab; the current language is captured at selection time, so a later
                // language change applies on the next tab selection.
                requestSuffix = "?subtype=U&lang=" + SettingHelper.getLang();
                daysToFreeText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_IPO_cornerstone_days_to_free));
                freeDateText.setVisibility(View.VISIBLE);
                break;

            case 1:
                selectedTab = 1;
                requestSuffix = "?subtype=R&lang=" + SettingHelper.getLang();
                daysToFreeText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_IPO_cornerstone_free_date));
                // The recent tab relabels the header as a free date and hides the second date
                // column.
                freeDateText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Handler for UI updates.
     * Processes messages to update the UI with new data or changes.
     * @param msg The message containing information about what to update
     */
    @Override
    public void _refreshUI(Message msg) {
        // Any message, including tab change message 1, re-enables requests; performRequest in case
        // 1 can then start a new fetch.
        canRequest = true;
        switch (msg.what) {
            case 0: // Update list view with new data
                try {
                    setLoadingVisibility(false);
                    // Only swipe-initiated refreshes set this flag, so refreshFinish is not called
                    // for tab switches or the initial load.
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipe.refreshFinish(0);
                    }
                    if (cache != null) {
                        listView.setFooterVisibility(false);
                        listView.setLoadingView(false);
                        listView.setEnabled(true);
                        adapter.notifyDataSetChanged();
                        if (scrollToTop) {
                            scrollToTop = false;
                            listView.setSelection(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 1: // Tab changed, clear cache and fetch new data
                try {
                    if (cache != null) {
                        cache.clear();
                        listView.setFooterVisibility(false);
                        listView.setLoadingView(false);
                        listView.setEnabled(true);
                        performRequest();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                MainHelper.delayRequestFullAd("");

                break;
        }
    }

    /**
     * Creates and initializes the fragment's view.
     * Inflates the layout, sets up tab colors, and initializes UI components.
     * @param inflater The LayoutInflater object to inflate views
     * @param container The parent view that this fragment's UI will be attached to
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state
     * @return The View for the fragment's UI
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(LayoutRes.com_talrotia_cornerstone_content, null);

        // Get theme attributes for tab colors
        TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(
                new int[] {AttrRes.com_talrotia_dividend_tab_bg_active,
                        AttrRes.com_talrotia_tab_txt, AttrRes.com_talrotia_dividend_tab_text_active});
        activeTabBackground = a.getDrawable(0);
        // -1 is the fallback color when the theme does not define the attribute.
        inactiveTextColor = a.getColor(1, -1);
        activeTextColor = a.getColor(2, -1);
        // TypedArray must be recycled after use; the values have already been copied into fields.
        a.recycle();

        // Initialize views
        initViews();
        // The ad flag uses the same condition as DividendListAdapter.computeItemCount: the flag is
        // off and chart mode is 2.
        adVisible = !AppJumpUtil.appsFlyerEnabled && (LoginState.getChartMode() == 2);

        return createView(rootView);
    }

    /**
     * Refreshes the child view and scrolls to the top if needed.
     * @return true if the request was handled, false otherwise
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView != null) {
            // A tap on an already-scrolled list scrolls to the top and reloads; at the top it
            // returns false so the caller can handle the tap.
            if (listView.getScroll() != 0) {
                listView.setSelection(0);
                performRequest();
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a request to fetch the cornerstone IPO data.
     * Checks if requests can be sent and initiates the data fetch.
     */
    @Override
    public void sendRequest() {
        if (canRequest) {
            // Fetch data from server
            fetchData();
            NewsHelper.loadIpoAds(mHandler, adapter, "MarketCal", null, null, "ipo");
        } else {
            // A request is already pending, so only the loading indicator is hidden and the
            // pending response will update the list.
            setLoadingVisibility(false);
        }
    }

    /**
     * Called when the fragment's visibility to the user changes.
     * When the fragment becomes visible, tracks the current tab selection for analytics.
     * @param isVisibleToUser true if the fragment is visible to the user, false otherwise
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Track analytics when fragment becomes visible
        if (isVisibleToUser){
            trackTabSelection(selectedTab);
        }
    }

}
