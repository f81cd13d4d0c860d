/*
 * Shows a list of codes split into swipeable pages of five rows, each page a list with its own
 * touch-blocking loading overlay. The first sendRequest fetches the sorted code list; its callback
 * stores the codes and sends message 1, which builds the pages and calls sendRequest again, this
 * time fetching quotes only for the current page's slice. Selecting another page updates
 * currentPage and requests that slice. Incoming quotes are written into the result map, and
 * handleUI refreshes only the current page's adapter. onCreateView must run before setupPages,
 * because it stores the rootView and inflater that setupPages uses.
 */
package com.talrotia.library.mq.dashboard;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.pager.CircleIndicator2;
import app.pager.PageSelectListener;
import app.pager.ViewListPagerAdapter;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.syrimex.SyriMexHelper;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.SortableListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * US Market Selected List Fragment
 */
public class UsSelectedFragment extends SortableListFragment {

    public int defaultPage = 0;
    /**
     * Holds this start value only until setupPages recomputes it from the size of codeList.
     */
    public int pageCount = 6;
    /**
     * Index into holders; setupPages resets it to 0 and the pager listener sets it on each page
     * change.
     */
    public int currentPage = 0;
    /**
     * Full ordered code list, cleared and refilled from the sort response in getSortKey.
     */
    private List codeList = new ArrayList();
    /**
     * Once true, sendRequest fetches page quotes instead of requesting the sort again.
     */
    public boolean codesSorted = false;
    /**
     * Bounds of the current page's slice of codeList, recomputed on every requestPageData call.
     */
    int fromIndex = 0;
    int toIndex = 4;
    /**
     * One entry per page; null until setupPages runs, which is why every user checks it first.
     */
    private PageHolder[] holders;
    private View rootView;
    private LayoutInflater inflater;
    private TransTextView remarkView;
    /**
     * Incremented by each scheduled fallback, so only the most recent 20-second timer acts.
     */
    private int loadingSeq = 0;

    /**
     * Rebuilds the whole pager from codeList: toggles the no-data view, sets up the remark views,
     * and creates one list page per five codes.
     */
    private void setupPages() {
        currentPage = 0;
        // Ceiling division by five: 12 codes gives 12 % 5 = 2, so 3 pages; 10 codes gives 2 pages;
        // 0 codes gives 0 pages and an empty holders array.
        if (codeList.size() % 5 > 0)
            pageCount = codeList.size() / 5 + 1;
        else
            pageCount = codeList.size() / 5;

        holders = new PageHolder[pageCount];

        TextView nodataView = (TextView) rootView.findViewById(ViewIds.nodata);
        LinearLayout main_layout = (LinearLayout) rootView.findViewById(ViewIds.main_layout);
        AppJumpUtil.setViewSize(nodataView, 0, 100);
        AppJumpUtil.setScaledTextSize(nodataView, 16);

        if (codeList.size() == 0) {
            nodataView.setVisibility(View.VISIBLE);
            main_layout.setVisibility(View.GONE);
        } else {
            nodataView.setVisibility(View.GONE);
            main_layout.setVisibility(View.VISIBLE);
        }

        TransTextView remark2 = (TransTextView) rootView.findViewById(ViewIds.dl_remark2);
        // The second remark appears only without pull refresh, and its text depends on
        // LoginState.isChartOne.
        if (!usePullRefresh) {
            remark2.setVisibility(View.VISIBLE);
            remark2.setText(AppJumpUtil.getResString(LoginState.isChartOne() ? StringRes2.com_talrotia_realtime : StringRes2.com_talrotia_us_remark));
        } else
            remark2.setVisibility(View.GONE);

        // Cleared and hidden here; message 11113 later fills and shows it.
        remarkView = ((TransTextView) rootView.findViewById(ViewIds.dl_remark));
        remarkView.setText("");
        remarkView.setVisibility(View.GONE);

        List<View> pageViews = new ArrayList<>();

        // Each page stacks its loading overlay on top of the list inside a FrameLayout, so the
        // overlay covers the list when shown.
        for (int i = 0; i < pageCount; i++) {
            View sView = inflater.inflate(LayoutRes.com_talrotia_dashboard_rank_listview, null);
            holders[i] = new PageHolder();
            ViewGroup item_view_Layout = new FrameLayout(AppJumpUtil.currentActivity);
            item_view_Layout.addView(sView);
            holders[i].loadingView = (RelativeLayout) inflater.inflate(LayoutRes.com_talrotia_full_screen_progressbar, null);
            // Returning true consumes every touch, so the list underneath cannot be scrolled or
            // tapped while the overlay is visible.
            holders[i].loadingView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            holders[i].loadingView.setVisibility(View.GONE);
            item_view_Layout.addView(holders[i].loadingView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            holders[i].recyclerView = (RecyclerView) sView.findViewById(ViewIds.rank_list);
            ItemDividerDecoration dividerItemDecoration = new ItemDividerDecoration(AppJumpUtil.currentActivity, DividerItemDecoration.VERTICAL);
            holders[i].recyclerView.addItemDecoration(dividerItemDecoration);
            LinearLayoutManager layoutManager = new LinearLayoutManager(AppJumpUtil.currentActivity, LinearLayoutManager.VERTICAL, false);
            holders[i].recyclerView.setLayoutManager(layoutManager);
            // Stops the list from taking part in nested scrolling with its parent.
            holders[i].recyclerView.setNestedScrollingEnabled(false);
            holders[i].adapter = new RankAdapter(RankAdapter.TYPE_HK);
            holders[i].recyclerView.setAdapter(holders[i].adapter);
            pageViews.add(item_view_Layout);
        }

        ViewPager selected_viewpager = ((ViewPager) rootView.findViewById(ViewIds.selected_viewpager));
        AppJumpUtil.setViewSize(selected_viewpager, LinearLayout.LayoutParams.MATCH_PARENT, 250);

        LinearLayout selected_circle = ((LinearLayout) rootView.findViewById(ViewIds.selected_circle));
        AppJumpUtil.setViewSize(selected_circle, LinearLayout.LayoutParams.MATCH_PARENT, 20);

        selected_viewpager.setAdapter(new ViewListPagerAdapter(pageViews));
        // The indicator is given pageCount and the dot container; on selection the new index
        // becomes currentPage and the slice for that page is requested.
        selected_viewpager.addOnPageChangeListener(new CircleIndicator2(pageCount, new PageSelectListener() {
            @Override
            public void onPageSelected(int index) {
                currentPage = index;
                performRequest();
            }
        }, selected_circle, null));
    }

    private void requestPageData() {
        // Math.min keeps both bounds within the list: with 12 codes on page 2, fromIndex is
        // min(10, 12) = 10 and toIndex is min(15, 12) = 12, so the slice holds two codes.
        fromIndex = Math.min(currentPage * 5, codeList.size());
        toIndex = Math.min((currentPage + 1) * 5, codeList.size());
        // codes is cleared and refilled so it holds only the current page's codes, which later
        // calls use.
        codes.clear();
        List subList = codeList.subList(fromIndex, toIndex);
        codes.addAll(subList);
        String url_addr_content = LoginState.isChartOne() ? RequestCommand.contentKey : RequestCommand.contentDlKey;
        String url_addr = AppJumpUtil.getResString(StringRes2.com_talrotia_us_list_url, url_addr_content);
        // Runs before the adapter is handed codes and resultMap in the posted runnable.
        resetResultMap(codes);
        // The adapter update is posted to the handler, and the guard skips it when the page holder
        // does not exist yet; any exception is swallowed.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (holders != null && holders.length > currentPage && holders[currentPage] != null && holders[currentPage].adapter != null) {
                        holders[currentPage].adapter.setData(codes, resultMap);
                    }
                } catch (Exception e) {
                }
            }
        });
        // Quotes are requested for the page's codes joined by commas, from a URL chosen by
        // LoginState.isChartOne; trade status is requested with the same handler.
        RequestCommand.requestTimeCallback(null, url_addr, QuoteHelper.joinWithComma(codes), "");
        SyriMexHelper.requestTradeStatus(mHandler);
    }

    /**
     * The sorted codes arrive in getSortKey, which splits the response on commas into codeList and
     * returns null; onSortComplete does nothing.
     */
    private void requestSortedCodes() {
        RequestCommand.requestSortedCodes(new RefreshContentFragment.SortCodesCallBack() {
            @Override
            public void onSortComplete() {

            }

            @Override
            public String getSortKey(String response) {
                if (codeList != null) {
                    codesSorted = true;
                    codeList.clear();
                    codeList.addAll(QuoteHelper.splitToList(response, ","));
                    // Message 1 makes _refreshUI call setupPages and then sendRequest, which now
                    // takes the page path because codesSorted is true.
                    mHandler.sendEmptyMessage(1);
                }
                return null;
            }
        }, AppJumpUtil.getResString(StringRes2.com_talrotia_sort_us_url, RequestCommand.contentKey), "23", "SEC.9", "37", "D", 0, 3000, "", SyriMexHelper.buildExchangeFilter(), true);
    }

    @Override
    public void onQuoteUpdate(String key, PorDataStruct por, Map resultMap) {
        SyriMexHelper.populatePorData(key, por, resultMap);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 1:
                setupPages();
                sendRequest();
                break;
            case 7859631:
                // Both this case and the next hide the overlay; only this one also clears
                // isRefreshing.
                setLoadingVisibility(false);
                isRefreshing = false;
                break;
            case 8575495:
                setLoadingVisibility(false);
                break;
            case 11113:
                // Exits early if setupPages has not yet created the remark view.
                if (remarkView == null)
                    return;
                remarkView.setVisibility(View.VISIBLE);

                // With pull refresh only the trade status text is shown; otherwise it is prefixed
                // with a label and SyriMexHelper.usUpdateTime.
                if (usePullRefresh)
                    remarkView.setText(SyriMexHelper.getTradeStatusText(SyriMexHelper.tradeStatus));
                else {
                    String status = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_us_time) + ":";
                    remarkView.setText(status + SyriMexHelper.usUpdateTime + SyriMexHelper.getTradeStatusText(SyriMexHelper.tradeStatus));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void handleUI(HashMap map) {
        try {
            if (holders != null && holders.length > currentPage && holders[currentPage] != null && holders[currentPage].adapter != null) {
                holders[currentPage].adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is kept because setupPages inflates the page layouts later, outside this
        // call.
        rootView = inflater.inflate(LayoutRes.com_talrotia_dashboard_us_selectedfrag, null);
        this.inflater = inflater;
        return rootView;
    }

    @Override
    public void sendRequest() {
        if (codesSorted)
            requestPageData();
        else
            requestSortedCodes();
    }

    @Override
    public void setLoadingVisibility(boolean visible) {
        try {
            if (holders != null && holders.length > currentPage && currentPage >= 0 && holders[currentPage] != null) {
                final RelativeLayout loadingView = holders[currentPage].loadingView;
                if (loadingView != null && !isRefreshing) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (visible) {
                                // The visibility checks stop repeated calls from toggling refresh
                                // again when the overlay is already in the wanted state.
                                if (loadingView.getVisibility() != View.VISIBLE) {
                                    loadingView.setVisibility(View.VISIBLE);
                                    AppJumpUtil.currentFragment.setRefreshEnabled(false);
                                }
                            } else {
                                if (loadingView.getVisibility() != View.GONE) {
                                    loadingView.setVisibility(View.GONE);
                                    AppJumpUtil.currentFragment.setRefreshEnabled(true);
                                }
                            }
                        }
                    });

                    // ensure the loading layout will dismiss after 20 seconds
                    if (isVisible) {
                        // A fallback that hides the overlay and restores refresh after 20000 ms,
                        // in case no response message arrives to clear it. Only the latest
                        // fallback acts.
                        final int seq = ++loadingSeq;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A later call has incremented loadingSeq, so every older timer
                                // fails this comparison and leaves the overlay alone.
                                if (seq == loadingSeq && loadingView.getVisibility() != View.GONE) {
                                    loadingView.setVisibility(View.GONE);
                                    AppJumpUtil.currentFragment.setRefreshEnabled(true);
                                }
                            }
                        }, 20000);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void startMyTimer() {
        if (LoginState.isChartTwo())
            super.startMyTimer();
        else
            sendRequest();
    }

    /**
     * Views and adapter for one page, created in setupPages and looked up by currentPage.
     */
    private class PageHolder {
        RecyclerView recyclerView;
        RelativeLayout loadingView;
        RankAdapter adapter;
    }
}
