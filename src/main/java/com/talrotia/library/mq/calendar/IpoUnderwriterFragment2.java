/*
 * Shows a pinned-header list of IPO underwriter entries, loaded with type "U". sendRequest fetches
 * a string response keyed by title and query, plus market-calendar ads for the adapter. The
 * response listener parses the string on a worker thread into a new list and map, passes them to
 * the adapter on the main thread through mHandler, and then sends message 0. _refreshUI uses
 * message 0 to hide the loading view, end a pull refresh, hide the footer and redraw; message 2
 * rebuilds the query and reloads. The canRequest flag is shared between these paths and limits
 * parsing to one response per handler message. onCreateView builds the views, adapter, language
 * code and query, and must come before any of these calls.
 */
package com.talrotia.library.mq.calendar;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.SponsorListAdapter2;
import app.text.AdRefreshCallback;
import app.news2.NewsHelper;
import app.news.IpoParser;
import app.res.AttrRes;
import app.res.ViewIds;
import app.res.LayoutRes;
import app.res.StringRes2;

public class IpoUnderwriterFragment2 extends RefreshContentFragment {
    private View rootView;
    private int pageIndex = 0;
    private PinnedHeaderListView pinnedListView;
    private ArrayList ipoItems;
    /**
     * Set by initViews and on every handler message, cleared once a response is accepted;
     * sendRequest loads only while it is true, and handleResponse drops any response that arrives
     * while it is false.
     */
    private boolean canRequest;

    private SponsorListAdapter2 adapter;
    private Drawable tabBackground;
    private int activeTextColor;
    private int tabTextColor;
    private String langCode;
    private String title;
    /**
     * Holds the part of the request key after title, e.g. "?lang=ENG&type=U" for English;
     * initLanguage, onLoadMore and message 2 each rebuild it from langCode and type.
     */
    private String queryParams;
    /**
     * "U" goes into the type query value and is passed to the adapter's setData with every load.
     */
    private String type = "U";
    /**
     * The map of the last load: each load parses into a map of its own, which replaces this one
     * on the main thread, where the adapter and the click listener read it.
     */
    private Map resultMap = new HashMap();

    /**
     * Sends the request keyed by title + queryParams, so initLanguage must have set both; errors
     * go to RefreshErrorListener, and only a successful response reaches handleResponse.
     */
    private void requestData() {
        RequestCommand.send4StringData(new Response.Listener() {
            @Override
            public void onResponse(Object result) {
                handleResponse((String) result);
            }

            private void handleResponse(final String response) {
                if (!canRequest) {
                    return;
                }
                // The response string is parsed on a worker thread, and the result returns to the
                // UI through mHandler, ahead of message 0.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        List list = new ArrayList();
                        Map map = new HashMap();
                        try {
                            // The parser fills the map and list passed in, which are local to this
                            // thread until the post below hands them over.
                            IpoParser.parseTop10(response, map, list);
                        } catch (Exception e) {
                            // Clearing both on failure keeps the map and list consistent, so the
                            // adapter is handed no partial data.
                            map.clear();
                            list.clear();
                            e.printStackTrace();
                        }
                        // Runs on the worker thread after parsing or clearing, so even an empty
                        // result can still hold the inserted ad.
                        NewsHelper.insertAdIntoFirstGroup(list, map);
                        // resultMap and the adapter data are replaced together on the main thread,
                        // so the click listener and the adapter read the same load.
                        mHandler.post(() -> {
                            resultMap = map;
                            adapter.setData(list, map, type, langCode);
                        });
                        mHandler.sendEmptyMessage(0);
                    }
                }.start();
                // Set after the thread starts, so a later response is ignored until the handler
                // processes message 0 or another message.
                canRequest = false;
            }
        }, new AppJumpUtil.RefreshErrorListener(), title + queryParams, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_sponsor_underwirter, null);
        // The attributes come from the current activity's theme; getColor returns white for a
        // missing color attribute, and the TypedArray is recycled once all three values are read,
        // after which it may not be used.
        TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_dividend_tab_bg_active, AttrRes.com_talrotia_tab_txt, AttrRes.com_talrotia_dividend_tab_text_active
        });
        tabBackground = ta.getDrawable(0);
        tabTextColor = ta.getColor(1, Color.WHITE);
        activeTextColor = ta.getColor(2, Color.WHITE);
        ta.recycle();
        initViews();
        return createView(rootView);
    }

    @Override
    public void sendRequest() {
        // While a parse is pending, no new request is sent; only the loading view is hidden.
        if(canRequest) {
            hideFooter();
            requestData();
            // Ads load in parallel with the data and reach the adapter through mHandler.
            NewsHelper.loadMarketCalAds(mHandler, adapter,"MarketCal",null,null,"ipo");
        }else{
            setLoadingVisibility(false);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        canRequest = true;
        switch (msg.what) {
            case 0:
                // Message 0 follows the posted setData on the handler queue, so the redraw here
                // sees the new list and map.
                setLoadingVisibility(false);
                // isRefreshing is true only after onRefresh started a refresh, so refreshFinish
                // runs once per refresh.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                pinnedListView.setFooterVisibility(false);
                adapter.notifyDataSetChanged();
                break;
            case 2:
                // ipoItems is null before initViews; after it, the query is rebuilt with the
                // current language and type and performRequest reloads.
                if(ipoItems != null) {
                    queryParams = "?lang=" + langCode+ "&type=" + type;
                    ipoItems.clear();
                    performRequest();
                }
                break;
            default:
                break;
        }
    }

    private void initViews() {
        // Starts true so the first sendRequest is not skipped.
        canRequest = true;
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                MainHelper.delayRequestFullAd("");
                isRefreshing = true;
                performRequest();
            }

        });
        ipoItems = new ArrayList();
        // Pulling is turned off on the layout; onRefresh is the only code here that sets
        // isRefreshing.
        swipe.setPullable(false);
        pinnedListView = (PinnedHeaderListView) rootView.findViewById(ViewIds.list);
        TransTextView emptyView = (TransTextView) rootView.findViewById(ViewIds.empty_tv);
        pinnedListView.setEmptyView(emptyView);
        pinnedListView.setSwipe(swipe);
        pinnedListView.setDividerHeight(0);
        adapter = new SponsorListAdapter2();
        pinnedListView.setAdapter(adapter);
        pinnedListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int section, int position, long id) {
                if(position == -1){
                    return;
                }
                if(resultMap != null) {
                    resultMap.size();
                }
            }

            @Override
            public void onSectionClick(AdapterView parent, View view, int section, long id) {
            }
        });
        // initLanguage runs after the list exists, because it installs the load-more footer and
        // callback on pinnedListView.
        initLanguage();
    }

    private void initLanguage() {
        // If globalLan matches none of the three cases, langCode is left unchanged, which is null
        // on the first call.
        switch (SettingHelper.globalLan) {
            case SettingHelper.TC:// tc
                langCode = "TC";
                break;
            case SettingHelper.SC:// sc
                langCode = "SC";
                break;
            case SettingHelper.ENG:// en
                langCode = "ENG";
                break;
        }
        // Both title and queryParams are ready here, before any request can be sent.
        title = AppJumpUtil.appResources.getString(StringRes2.com_talrotia_sponsor_underwriter);
        queryParams ="?lang=" + langCode + "&type=" + type;
        pinnedListView.setLoadMoreFooter();
        // The callback rebuilds the title and query from the current language and type, then calls
        // delayRequestFullAd.
        pinnedListView.setLoadMoreCallback(new AdRefreshCallback() {
            @Override
            public void onLoadMore(){
                title = AppJumpUtil.getResString(StringRes2.com_talrotia_sponsor_underwriter);
                queryParams = "?lang=" + langCode + "&type=" + type;
                MainHelper.delayRequestFullAd("");
            }
        });
    }

    private void hideFooter() {
        pinnedListView.setFooterVisibility(false);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false and does nothing when the list is absent or already at the top; otherwise
        // it selects the first row and reloads.
        if(pinnedListView!=null && pinnedListView.getScroll() != 0) {
            pinnedListView.setSelection(0);
            performRequest();
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The screen is logged only when the fragment becomes visible, not when it is hidden.
        if(isVisibleToUser){
            AppJumpUtil.logScreen("Calendar_IPO_Underwriter");
        }
    }

    @Override
    public void structList() {
        super.structList();
    }

}
