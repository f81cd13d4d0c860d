/*
 * Shows ten swipeable ranked stock lists, one per index code, and loads only the selected page.
 * initViews builds one FrameLayout per page, holding a RecyclerView with a progress overlay on
 * top, and setupPager binds these to the ViewPager and the tab strip. Selecting a page sets
 * currentPage. When the swipe comes to rest, refreshData cancels the old request, shows the
 * overlay and calls sendRequest. Results reach the current page's adapter by one of two paths
 * chosen by LoginState.isStatusThree(): handleSortStruct plus handleUI, or SortCodesCallbackImpl
 * followed by a time-data request. Every step reads currentPage, so it must already point at the
 * page being loaded.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.market.StockDataFiller;
import app.pager.ViewListPagerAdapter;
import app.res.ArrayIds;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import chart.ChartRefresher;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.StockListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quote.SortResult;

public class USRankingFragment extends StockListFragment {

    private View rootView;
    private TabPagerStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Holds the ten page containers in tab order, and the pager adapter shows them by index.
     */
    private List pageViews;
    /**
     * One holder per page, indexed like pageViews and currentPage; the size 10 matches the loop in
     * initViews and the cases 0 to 9 in sendRequest.
     */
    private RankPageHolder[] pageHolders = new RankPageHolder[10];
    private int loadingSeq = 0;
    private TransTextView remarkText;
    /**
     * The sort order and sort field are passed to both request paths in sendRequest, and sortType
     * also goes to the index command in removeRequest; "36" is also one of fieldCodes.
     */
    public String sortOrder = "D";
    public String sortType = "36";
    /**
     * These are the field codes requested for each listed stock; setupPager turns them into
     * fieldList, which removeRequest also sends.
     */
    private String [] fieldCodes = new String[]{
            "49","1","2","3","4","9","10","11","12","34","41","42",
            "40","36","37","38","223","286","546","217"
    };

    private LayoutInflater inflater;

    /**
     * sendRequest overwrites this from currentPage, and it keeps its previous value for a page
     * outside 0 to 9.
     */
    private String indexCode = "HSIS.HSI";
    /**
     * The selected page index is set by the page listener and read by every load and display step.
     */
    public int currentPage = 0;
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Clears the inherited realtimeEnabled flag before any view or request exists.
        realtimeEnabled = false;
        rootView = inflater.inflate(LayoutRes.com_talrotia_dashboard_rank_frag, null);
        this.inflater = inflater;
        initViews();
        return rootView;
    }

    private void initViews() {
        remarkText = (TransTextView) rootView.findViewById(ViewIds.dl_remark);
        // The divider and the remark text are both hidden when isStatusThree() is true, so the
        // remark that _refreshUI sets is only seen otherwise.
        rootView.findViewById(ViewIds.remark_div).setVisibility(LoginState.isStatusThree()?View.GONE:View.VISIBLE);
        remarkText.setVisibility(LoginState.isStatusThree()?View.GONE:View.VISIBLE);
        tabStrip = (TabPagerStrip) rootView.findViewById(ViewIds.id_tab);
        viewPager = (ViewPager) rootView.findViewById(ViewIds.ranking_list_viewpager);
        // Fixes the pager height at 250 through AppJumpUtil.setViewSize, with full parent width.
        AppJumpUtil.setViewSize(viewPager, ViewGroup.LayoutParams.MATCH_PARENT, 250);
        tabStrip.setmHeight(35);
        pageViews = new ArrayList();
        for (int i = 0; i < 10; i++) {
            // Each page stacks the list and then the progress overlay in one FrameLayout; the
            // overlay is added second, so it is drawn above the list.
            View pageView = inflater.inflate(LayoutRes.com_talrotia_dashboard_rank_listview, null);
            pageHolders[i] = new RankPageHolder();
            FrameLayout frameLayout = new FrameLayout(AppJumpUtil.currentActivity);
            frameLayout.addView(pageView);
            pageHolders[i].progressView = (RelativeLayout) inflater.inflate(LayoutRes.com_talrotia_full_screen_progressbar, null);
            // The progress overlay swallows all touches while it is shown
            pageHolders[i].progressView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // The overlay starts hidden, and showProgress toggles it for the current page only.
            pageHolders[i].progressView.setVisibility(View.GONE);
            frameLayout.addView(pageHolders[i].progressView);
            pageHolders[i].recyclerView = (RecyclerView) pageView.findViewById(ViewIds.rank_list);
            ItemDividerDecoration divider = new ItemDividerDecoration(AppJumpUtil.currentActivity, LinearLayoutManager.VERTICAL);
            pageHolders[i].recyclerView.addItemDecoration(divider);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppJumpUtil.currentActivity, LinearLayoutManager.VERTICAL, false);
            pageHolders[i].recyclerView.setLayoutManager(linearLayoutManager);
            // With nested scrolling off, the list leaves scroll gestures to the enclosing
            // scrolling parent.
            pageHolders[i].recyclerView.setNestedScrollingEnabled(false);
            pageHolders[i].adapter = new RankAdapter(RankAdapter.TYPE_ALL);
            pageHolders[i].recyclerView.setAdapter(pageHolders[i].adapter);

            pageViews.add(frameLayout);
        }
        setupPager();
    }

    public void setupPager() {
        // Tab titles come from a string array resource, and the strip pairs them with the pager's
        // pages.
        String[] tabTexts = AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_market_constituent_array);
        viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
        RankPageChangeListener listener = new RankPageChangeListener();
        viewPager.addOnPageChangeListener(listener);
        tabStrip.setTitles(viewPager, tabTexts);
        tabStrip.setCurrentItem(currentPage);
        // fieldList is only built here, so requests depend on setupPager having run.
        fieldList = QuoteHelper.toList(fieldCodes);
    }

    /**
     * These static accessors let the inner classes reach the holders and the tab strip.
     */
    static RankPageHolder[] getHolders(USRankingFragment fragment) {
        return fragment.pageHolders;
    }

    static TabPagerStrip getTabStrip(USRankingFragment fragment) {
        return fragment.tabStrip;
    }

    private static class RankPageHolder {
        RelativeLayout progressView;
        RecyclerView recyclerView;
        RankAdapter adapter;
    }

    public void showProgress(final boolean show) {
        try {
            // Does nothing if currentPage has no holder or overlay, or while isRefreshing is set.
            if (pageHolders != null && pageHolders.length > currentPage && currentPage >= 0 && pageHolders[currentPage] != null && pageHolders[currentPage].progressView !=null && !isRefreshing) {
                final RelativeLayout progressView = pageHolders[currentPage].progressView;
                // The change runs on mHandler. Visibility is checked first, so pull-to-refresh on
                // the current fragment is switched off or on only when the overlay actually
                // changes state.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (show) {
                            if (progressView.getVisibility() != View.VISIBLE) {
                                progressView.setVisibility(View.VISIBLE);
                                AppJumpUtil.currentFragment.setRefreshEnabled(false);
                            }
                        } else {
                            if (progressView.getVisibility() != View.GONE) {
                                progressView.setVisibility(View.GONE);
                                AppJumpUtil.currentFragment.setRefreshEnabled(true);
                            }
                        }
                    }
                });
                // Only queued while visible. Every call schedules another timeout; only the
                // latest one acts, so an earlier one cannot hide a newer show.
                if(isVisible) {
                    // Hide the overlay again if no data has arrived within 20 seconds
                    final int seq = ++loadingSeq;
                    // For example, show at 0 s sets loadingSeq to 1 and a hide at 3 s sets it to
                    // 2; the first timeout then finds 1 != 2 and does nothing.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (seq == loadingSeq && progressView.getVisibility() != View.GONE) {
                                progressView.setVisibility(View.GONE);
                                AppJumpUtil.currentFragment.setRefreshEnabled(true);
                            }
                        }
                    }, 20000);
                }
            }
        }catch (Exception e){}
    }

    /**
     * Reloads the current page from scratch in this order: cancel the old request, show the
     * overlay, empty codes, then request. It is called whenever a swipe settles.
     */
    public void refreshData() {
        removeRequest();
        showProgress(true);
        codes.clear();
        sendRequest();
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            // For this message, msg.obj must be a String[]. Loading and isRefreshing are cleared,
            // and the remark becomes the tip string followed by the value
            // QuoteHelper.pickMarketCode takes from the array for "HK".
            case 7859631:
                setLoadingVisibility(false);
                isRefreshing = false;
                String[] data = (String []) msg.obj;
                String prefixText = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15);
                remarkText.setText(prefixText + QuoteHelper.pickMarketCode(data, "HK"));
                break;
            // This message only hides the loading indicator.
            case 8575495:
                setLoadingVisibility(false);
                break;
        }
    }

    @Override
    public void handleSortStruct(SortResult sortResult, HashMap resultMap2) {
        super.handleSortStruct(sortResult, resultMap2);
        // Only a result whose request id equals the current requestId is shown; a result for an
        // earlier request is dropped.
        if(requestId == sortResult.getRequestId()) {
            // Binding is posted to mHandler and goes to whichever page is current when the post
            // runs.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (getHolders(USRankingFragment.this) != null && getHolders(USRankingFragment.this).length > currentPage && getHolders(USRankingFragment.this)[currentPage] != null && getHolders(USRankingFragment.this)[currentPage].adapter != null) {
                            getHolders(USRankingFragment.this)[currentPage].adapter.setData(codes, resultMap);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void handleUI(HashMap resultMap) {
        try {
            // Redraws the current page's list and then hides the overlay; while the fragment is
            // visible, this also makes any pending 20-second timeout stale.
            if(pageHolders != null && currentPage < pageHolders.length && pageHolders[currentPage] != null && pageHolders[currentPage].adapter !=null){
                pageHolders[currentPage].adapter.notifyDataSetChanged();
            }
            showProgress(false);
        }catch (Exception e){}
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        // Only the isStatusThree() path subscribes through requestQuote, so only it is cancelled
        // here. Command "6" is sent once for the live requestId, and requestId becomes -1 so a
        // second call skips it. The quote list for lastRequestedCodes and fieldList is then sent,
        // and that list is cleared.
        if(LoginState.isStatusThree()) {
            if(requestId!=-1){
                RequestCommand.sendQuoteIndex("6", requestId, sortType);
                requestId = -1;
            }
            RequestCommand.sendQuoteLists(lastRequestedCodes, fieldList);
            lastRequestedCodes.clear();
        }
    }

    @Override
    public void sendRequest() {
        // Maps currentPage 0 to 9 to an index code; for example, page 3 gives "HSIS.TEH".
        switch (currentPage) {
            case 0:
                indexCode = "HSIS.HSI";
                break;
            case 1:
                indexCode = "HSIS.CEI";
                break;
            case 2:
                indexCode = "HSIS.CCI";
                break;
            case 3:
                indexCode = "HSIS.TEH";
                break;
            case 4:
                indexCode = "HSIS.BIO";
                break;
            case 5:
                indexCode = "HSIS.AMI";
                break;
            case 6:
                indexCode = "HSIS.ART";
                break;
            case 7:
                indexCode = "HSIS.MLH";
                break;
            case 8:
                indexCode = "HSIS.ES5";
                break;
            case 9:
                indexCode = "HSIS.C15";
                break;
        }
        // Both paths ask for the same index, sort field and order with the arguments 0 and 5. The
        // second path fetches sorted codes from a URL resource formatted with contentDlKey, and
        // its callback carries the page index at send time.
        if(LoginState.isStatusThree()) {
            requestQuote("3", indexCode, sortType, sortOrder, 0, 5, "", "", "");
        }else{
            String url = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentDlKey);
            RequestCommand.requestSortedCodes(new SortCodesCallbackImpl(currentPage), url, "3", indexCode, sortType, sortOrder, 0, 5, "", "", true);
        }
    }

    @Override
    public void startMyTimer() {
        // With isStatusThree(), the base class timer drives updates; otherwise a single
        // sendRequest is made.
        if(LoginState.isStatusThree()) {
            super.startMyTimer();
        }else{
            sendRequest();
        }
    }

    @Override
    public void applyQuoteStruct(String code, PorDataStruct revStruct, Map resultMap) {
        // Fills the general quote fields and then PE and yield for the code into resultMap.
        StockDataFiller.fillQuoteData(code, revStruct, resultMap);
        StockDataFiller.fillPeYield(code, revStruct, resultMap);
    }

    /**
     * Keeps currentPage and the tab strip in step with the pager, and reloads data only once
     * scrolling has stopped.
     */
    private class RankPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // currentPage is set here, before the idle state triggers refreshData, so the reload
            // targets the newly selected page.
            currentPage = position;
            getTabStrip(USRankingFragment.this).setCurrentItem(position);
            MainHelper.delayRequestFullAd("");
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (ViewPager.SCROLL_STATE_IDLE == state) {
                // debugMode is true while the pager drags or settles and false once idle; on idle,
                // the chart refresher runs and the selected page reloads.
                AppJumpUtil.debugMode = false;
                ChartRefresher.refresh();
                refreshData();
            } else if (ViewPager.SCROLL_STATE_DRAGGING == state) {
                AppJumpUtil.debugMode = true;
            } else if (ViewPager.SCROLL_STATE_SETTLING == state) {
                AppJumpUtil.debugMode = true;
            }
        }
    }

    /**
     * Receives sorted codes for the page index captured when sendRequest ran.
     */
    private class SortCodesCallbackImpl implements RefreshContentFragment.SortCodesCallBack{
        private int pageIndex;
        public SortCodesCallbackImpl(int index) {
            pageIndex = index;
        }

        @Override
        public void onSortComplete() {

        }

        @Override
        public String getSortKey(String keys) {
            // Ignore results that arrive for a page that is no longer selected
            if (currentPage != pageIndex) {return null;}
            codes.clear();
            // Empty keys leave codes empty and only hide loading, and no time data is requested.
            if (keys.isEmpty()) {
                setLoadingVisibility(false);
            } else {
                // For example, keys "A,B,C" become codes [A, B, C]. The result map is reset to
                // those codes and the current adapter is bound before time data for the same codes
                // is requested to mHandler.
                codes.addAll(QuoteHelper.splitToList(keys, ","));
                String url = AppJumpUtil.getResString(StringRes2.com_talrotia_market_hkstock_unexpand_url, RequestCommand.contentDlKey);
                resetResultMap(codes);
                if (getHolders(USRankingFragment.this) != null && getHolders(USRankingFragment.this).length > currentPage && getHolders(USRankingFragment.this)[currentPage] != null && getHolders(USRankingFragment.this)[currentPage].adapter != null) {
                    getHolders(USRankingFragment.this)[currentPage].adapter.setData(codes, resultMap);
                }
                RequestCommand.requestTimeDataList(url, codes, mHandler, "", false);
            }
            // Always returns null, whichever branch ran.
            return null;
        }
    }
}
