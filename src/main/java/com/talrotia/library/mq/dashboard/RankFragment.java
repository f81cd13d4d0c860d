/*
 * Shows seven ranking tabs of one market in a ViewPager; each page is a RecyclerView with a
 * RankAdapter under a progress overlay that blocks touches. Selecting a page changes currentPage.
 * Once scrolling goes idle, refresh3 drops the previous request, shows the overlay, clears the
 * inherited codes and calls sendRequest, which picks the sort field and direction from
 * currentPage. A sort reply whose id matches requestId is posted to the current page's adapter
 * through setData. handleUI then refreshes that adapter and hides the overlay, so only the page at
 * currentPage is filled.
 */
package com.talrotia.library.mq.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import chart.ChartRefresher;
import app.market.StockDataFiller;
import app.pager.ViewListPagerAdapter;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import quote.SortResult;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.StockListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankFragment extends StockListFragment {
    private View rootView;
    private ViewPager viewPager;
    private List pageViews;
    private TransTextView remarkView;
    private RankPageChangeListener pageChangeListener;
    private TabPagerStrip tabStrip;
    private LayoutInflater inflater;
    /**
     * Seven slots, one per tab; initViews fills every slot and setupTabs supplies seven titles, so
     * these counts must stay equal.
     */
    private RankPage[] pages = new RankPage[7];
    /**
     * Counter stamped on each delayed hide that showProgress schedules.
     */
    private int loadingSeq = 0;

    private class RankPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // currentPage changes here, before the idle state arrives, because refresh3 and
            // sendRequest read it to pick the sort and the page to fill.
            currentPage = position;
            tabStrip.setCurrentItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Requests for the new page go out only once the pager comes to rest, not on each
            // selection. debugMode is true while dragging or settling and is cleared before
            // ChartRefresher.refresh and refresh3.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                AppJumpUtil.debugMode = false;
                ChartRefresher.refresh();
                refresh3();
            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                AppJumpUtil.debugMode = true;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                AppJumpUtil.debugMode = true;
            }
        }

    }

    private final String ASC_FLAG = "A";
    private final String DESC_FLAG = "D";
    public String sortFlag = DESC_FLAG;
    /**
     * Start value only: sendRequest overwrites it for pages 0 to 6 before any request, and
     * removeRequest sends whatever value the last request used.
     */
    public String sortField = "37";
    private String market = "1";
    /**
     * Turned into fieldList in setupTabs and passed with lastRequestedCodes to sendQuoteLists in
     * removeRequest.
     */
    private String[] fieldCodes = {"49", "1", "2", "3", "4",
            "9", "10", "11", "12",
            "34", "41", "42", "40", "36", "37", "38", "223", "286", "217", "546"
    };
    public int currentPage = 0;

    private void initViews() {
        remarkView = (TransTextView) rootView.findViewById(ViewIds.dl_remark);
        rootView.findViewById(ViewIds.remark_div).setVisibility(View.GONE);
        remarkView.setVisibility(View.GONE);
        tabStrip = ((TabPagerStrip) rootView.findViewById(ViewIds.id_tab));
        viewPager = (ViewPager) rootView.findViewById(ViewIds.ranking_list_viewpager);
        AppJumpUtil.setViewSize(viewPager, ViewGroup.LayoutParams.MATCH_PARENT, 250);
        tabStrip.setmHeight(35);
        pageViews = new ArrayList();
        for (int i = 0; i < 7; i++) {
            // Inflated without a parent. The FrameLayout stacks this list under the progress
            // overlay added after it, so the overlay draws on top.
            View pageView = inflater.inflate(LayoutRes.com_talrotia_dashboard_rank_listview, null);
            pages[i] = new RankPage();
            FrameLayout frame = new FrameLayout(AppJumpUtil.currentActivity);
            frame.addView(pageView);
            pages[i].progressView = (RelativeLayout) inflater.inflate(LayoutRes.com_talrotia_full_screen_progressbar, null);
            // the progress overlay swallows touches while it is shown
            pages[i].progressView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            pages[i].progressView.setVisibility(View.GONE);
            frame.addView(pages[i].progressView);
            pages[i].recyclerView = (RecyclerView) pageView.findViewById(ViewIds.rank_list);
            ItemDividerDecoration divider = new ItemDividerDecoration(AppJumpUtil.currentActivity, RecyclerView.VERTICAL);
            pages[i].recyclerView.addItemDecoration(divider);
            LinearLayoutManager manager = new LinearLayoutManager(AppJumpUtil.currentActivity, RecyclerView.VERTICAL, false);
            pages[i].recyclerView.setLayoutManager(manager);
            pages[i].recyclerView.setNestedScrollingEnabled(false);
            // All seven adapters use TYPE_ALL, so names follow the non-A-share layout and
            // auto-size.
            pages[i].adapter = new RankAdapter(RankAdapter.TYPE_ALL);
            pages[i].recyclerView.setAdapter(pages[i].adapter);
            pageViews.add(frame);
        }
        // Must follow the loop, because the pager adapter is built from the filled pageViews.
        setupTabs();
    }


    private class RankPage {
        RelativeLayout progressView;
        RecyclerView recyclerView;
        RankAdapter adapter;
    }

    public void setupTabs() {
        String[] titles = new String[]{
                AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_increase),
                AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_decrease),
                AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_trade),
                AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_volume),
                AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_short_sell),
                AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_innovation_high),
                AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_innovation_low),
        };
        viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
        pageChangeListener = new RankPageChangeListener();
        viewPager.setOnPageChangeListener(pageChangeListener);
        tabStrip.setTitles(viewPager, titles);
        tabStrip.setCurrentItem(currentPage);
        // fieldList is only set here, so removeRequest depends on setupTabs having run.
        fieldList = QuoteHelper.toList(fieldCodes);
    }

    public void showProgress(boolean isShow) {
        try {
            // Returns without scheduling anything when currentPage has no page with an overlay, or
            // while isRefreshing is set.
            if (pages == null
                    || pages.length <= currentPage || currentPage < 0
                    || pages[currentPage] == null || pages[currentPage].progressView == null || isRefreshing)
                return;
            mHandler.post(new Runnable() {
                // Captured when the Runnable is built, so the overlay belongs to the page current
                // at call time even if the user swipes before the post runs.
                RelativeLayout progress = pages[currentPage].progressView;

                @Override
                public void run() {
                    if (isShow) {
                        if (progress.getVisibility() != View.VISIBLE) {
                            progress.setVisibility(View.VISIBLE);
                            // setRefreshEnabled is toggled only when the visibility actually
                            // changes, so repeated show or hide calls leave it alone.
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
            // hide the progress overlay after a timeout in case no data arrives
            if (isVisible) {
                // The 20000 ms fallback re-enables interaction only if the overlay is still shown.
                // Only the latest fallback acts.
                final int seq = ++loadingSeq;
                mHandler.postDelayed(new Runnable() {
                    RelativeLayout progress = pages[currentPage].progressView;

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

    public void refresh3() {
        // Order matters: removeRequest still sees the old requestId and sortField, and sendRequest
        // sets the new ones afterwards.
        removeRequest();
        showProgress(true);
        codes.clear();
        sendRequest();
    }

    @Override
    public void handleSortStruct(SortResult msg, HashMap map) {
        super.handleSortStruct(msg, map);
        // Replies for any request other than the one in requestId, such as one dropped by
        // removeRequest, are ignored.
        if (requestId == msg.getRequestId()) {
            // Posted through mHandler so that setData and its notifyDataSetChanged run on the
            // handler's thread; the adapter copies codes and resultMap at that moment.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (pages == null || pages.length <= currentPage)
                            return;
                        if (pages[currentPage] != null && pages[currentPage].adapter != null)
                            pages[currentPage].adapter.setData(codes, resultMap);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void handleUI(HashMap map) {
        try {
            // Redraws the current page's rows without a new setData, which picks up changes in the
            // data objects the adapter already holds; the overlay is hidden afterwards.
            if (pages != null && pages.length > currentPage
                    && pages[currentPage] != null && pages[currentPage].adapter != null)
                pages[currentPage].adapter.notifyDataSetChanged();
            showProgress(false);
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is stored before initViews because initViews inflates each page with it.
        realtimeEnabled = false;
        rootView = inflater.inflate(LayoutRes.com_talrotia_dashboard_rank_frag, null);
        this.inflater = inflater;
        initViews();
        return rootView;
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        // Sends "6" with the old requestId and sortField to sendQuoteIndex. It then sets requestId
        // to -1, so a second call skips this step.
        if (requestId != -1) {
            RequestCommand.sendQuoteIndex("6", this.requestId, sortField);
            this.requestId = -1;
        }

        // lastRequestedCodes goes to sendQuoteLists with fieldList and is then emptied, so the
        // same codes are not sent again.
        RequestCommand.sendQuoteLists(lastRequestedCodes, fieldList);
        lastRequestedCodes.clear();
    }

    @Override
    public void sendRequest() {
        // Pages 0 and 1 share field "36" with descending and ascending order; a currentPage
        // outside 0 to 6 keeps the previous sortField and sortFlag.
        switch (currentPage) {
            case 0: // 升幅
                sortField = "36";
                sortFlag = DESC_FLAG;
                break;
            case 1: // 跌幅
                sortField = "36";
                sortFlag = ASC_FLAG;
                break;
            case 2: // Trade
                sortField = "235";
                sortFlag = DESC_FLAG;
                break;
            case 3: // Vol
                sortField = "38";
                sortFlag = DESC_FLAG;
                break;
            case 4: // 短倉
                sortField = "78";
                sortFlag = DESC_FLAG;
                break;
            case 5: // 新高
                sortField = "95";
                sortFlag = DESC_FLAG;
                break;
            case 6: // 新低
                sortField = "96";
                sortFlag = DESC_FLAG;
                break;
            default:
        }
        // Every page asks with market "1" and the fixed arguments 0 and 5; only the sort field and
        // direction differ.
        requestQuote("6", market, sortField, sortFlag, 0, 5, "", "", "");
    }

    @Override
    public void applyQuoteStruct(String key, PorDataStruct quoteStruct, Map dataMap) {
        // Both fillers get the same key, struct and map, in this order.
        StockDataFiller.fillQuoteData(key, quoteStruct, dataMap);
        StockDataFiller.fillPeYield(key, quoteStruct, dataMap);
    }
}
