/*
 * Shows seven ranked stock lists in a ViewPager, each page a RecyclerView under a touch-blocking
 * loading overlay. sendRequest maps currentPage to a sort field and order and asks for a sorted
 * code list. SortCodesCallback turns the reply into codes, a fresh resultMap and a time-data
 * request. Quote batches then arrive in _refresh, which fills the matching PorDataStruct entries
 * and redraws the current page. All these steps share codes, resultMap, currentPage and
 * isRefreshing, so only the page that is current when a reply arrives gets updated.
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

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.DataStruct;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.pager.ViewListPagerAdapter;
import quote.QuoteBatch;
import quote.QuoteItem;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.market.StockDataFiller;

public class RankingFragment extends RefreshContentFragment {
    private ViewPager viewPager;
    private TabPagerStrip tabStrip;
    private LayoutInflater inflater;
    private PageChangeListener pageListener;
    private List pageViews;
    private String[] sortResult;
    private TransTextView remarkText;
    private View rootView;
    /**
     * One slot per tab. The size 7 must match the loop in initViews, the titles in setupPager and
     * cases 0 to 6 in sendRequest.
     */
    private RankPage[] pages = new RankPage[7];
    private String sortKey = "";
    private final String ascOrder = "A",
    descOrder = "D";
    /**
     * sortType starts as "37", but sendRequest overwrites it for every page from 0 to 6.
     */
    public String sortOrder = descOrder, sortType = "37";
    private String requestType;
    private String requestUrl = "";
    private String startPage = "1";
    private String sortUrl = "";
    public int currentPage = 0;
    private String market="";
    private String tipText="";
    private void initViews() {
        remarkText = rootView.findViewById(ViewIds.dl_remark);
        tabStrip = rootView.findViewById(ViewIds.id_tab);
        viewPager = rootView.findViewById(ViewIds.ranking_list_viewpager);
        AppJumpUtil.setViewSize(viewPager, ViewGroup.LayoutParams.MATCH_PARENT, 250);
        tabStrip.setmHeight(35);
        pageViews = new ArrayList();
        // Builds all seven pages up front and adds them to pageViews in index order, which is the
        // order setupPager pairs with the titles.
        for (int i = 0; i < 7; i++) {
            View view = inflater.inflate(LayoutRes.com_talrotia_dashboard_rank_listview, null);
            pages[i] = new RankPage();
            // The FrameLayout stacks the loading overlay on top of the list. The overlay's touch
            // listener returns true, so taps are swallowed while it is shown.
            ViewGroup loadingLay = new FrameLayout(AppJumpUtil.currentActivity);
            loadingLay.addView(view);
            pages[i].loadingView = (RelativeLayout) inflater.inflate(LayoutRes.com_talrotia_full_screen_progressbar, null);
            pages[i].loadingView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            pages[i].loadingView.setVisibility(View.GONE);
            loadingLay.addView(pages[i].loadingView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            pages[i].recyclerView = view.findViewById(ViewIds.rank_list);
            ItemDividerDecoration divider = new ItemDividerDecoration(AppJumpUtil.currentActivity, DividerItemDecoration.VERTICAL);
            pages[i].recyclerView.addItemDecoration(divider);
            LinearLayoutManager layoutManager = new LinearLayoutManager(AppJumpUtil.currentActivity,
                    RecyclerView.VERTICAL, false);
            pages[i].recyclerView.setLayoutManager(layoutManager);
            pages[i].recyclerView.setNestedScrollingEnabled(false);
            pages[i].adapter = new RankAdapter(RankAdapter.TYPE_ALL);
            pages[i].recyclerView.setAdapter(pages[i].adapter);
            pageViews.add(loadingLay);
        }

        setupPager();
    }

    /*static alias*/
    private static String getRequestType(RankingFragment fragment) {
        return fragment.requestType;

    }

    /**
     * These static helpers read and write the fragment's fields. The inner classes call them with
     * RankingFragment.this.
     */
    private static String getSortUrl(RankingFragment fragment){
        return fragment.sortUrl;
    }

    private static RankPage[] getPages(RankingFragment fragment){
        return fragment.pages;
    }

    private static TabPagerStrip getTabStrip(RankingFragment fragment){
        return fragment.tabStrip;
    }

    private static String getSortKeyOf(RankingFragment fragment){
        return fragment.sortKey;
    }

    private static void setSortUrl(RankingFragment fragment,String url){
       fragment.sortUrl = url;
    }

    private static void setSortResult(RankingFragment fragment,String[] result){
        fragment.sortResult = result;
    }

    private static void rebuildResultMap(RankingFragment fragment,List codes) {
        fragment.buildResultMap(codes);
    }

    /**
     * A null or empty list leaves the previous map untouched. Otherwise the map is cleared first,
     * so codes from an earlier ranking do not linger, and each code gets a new empty PorDataStruct
     * for _refresh to fill.
     */
    private void buildResultMap(List c) {
        List<String> codes =c;
        if (codes == null || codes.size() == 0) {
            return;
        }
        if(resultMap!=null){
            resultMap.clear();
        }
        for (int i = 0; i < codes.size(); ++i) {
            String code = codes.get(i);
            PorDataStruct obj = new PorDataStruct(code);
            resultMap.put(code, obj);
        }
    }

    @Override
    public void _refresh(List quoteList) {
        super._refresh(quoteList);
        boolean changed = false;
        // Reads only QuoteBatch entries with at least one item. Within them, it fills only items
        // whose code belongs to the current ranking and that already have a PorDataStruct from
        // buildResultMap.
        for (DataStruct dataStruct : (List<DataStruct>) quoteList) {
            {
                if (dataStruct instanceof QuoteBatch) {
                    QuoteBatch quoteBatch = (QuoteBatch) dataStruct;
                    if (quoteBatch.getSize() <= 0) {
                        continue;
                    }
                    List<QuoteItem> quoteItemList = quoteBatch.getItems();
                    for (QuoteItem struct : quoteItemList) {
                        String code = struct.getCode();
                        if (codes == null || codes.size() == 0 || !codes.contains(code)) {
                            continue;
                        }
                        Map quoteMap = struct.getFieldMap();
                        PorDataStruct porStruct = null;
                        if (resultMap.get(code) != null && resultMap.get(code) instanceof PorDataStruct) {
                        porStruct = (PorDataStruct) resultMap.get(code);
                        }

                        if (porStruct != null) {
                            StockDataFiller.fillQuoteData(code, porStruct,quoteMap);
                            StockDataFiller.fillPeYield(code, porStruct,quoteMap);
                            changed = true;
                        }
                    }
                }
            }
        }
        // changed stays false when nothing matched, which skips the redraw. Only the current
        // page's adapter is notified; the other pages' adapters are not touched.
        if(!changed){
            return;
        }
        try {
            if (getPages(this) != null && getPages(this).length > currentPage) {
                RankPage page = getPages(this)[currentPage];
                if (page != null && page.adapter != null)
                {
                    page.adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
        }
    }
    @Override
    public void _refreshUI(Message msg) {
        // The first case takes msg.obj as a String array of sort results. It hides loading, clears
        // isRefreshing and shows tipText followed by the code that pickMarketCode selects for
        // market. The second case only hides loading. setLoadingVisibility returns early while
        // isRefreshing is true, and here it runs before isRefreshing is cleared.
        switch (msg.what) {
            case 7859631:
                setLoadingVisibility(false);
                isRefreshing =false;
                sortResult = (String[])msg.obj;
                remarkText.setText(tipText+QuoteHelper.pickMarketCode(sortResult,market));
                break;
            case 8575495:
                setLoadingVisibility(false);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_dashboard_rank_frag, null);
        // Kept because initViews uses this inflater to build each page.
        this.inflater = inflater;
        initViews();
        return rootView;
    }

    @Override
    public void sendRequest() {
        // By default, status two gets contentKey and the realtime tip, and everyone else gets
        // contentDlKey and the delayed tip. Pages 4, 5 and 6 then switch status-two users to
        // contentDlKey and the delayed tip, so those pages always use the delayed key.
        market="HK";
        if(LoginState.isStatusTwo()){
           tipText=AppJumpUtil.getResString(StringRes2.com_talrotia_tip_realtime);
            requestType = RequestCommand.contentKey;
        }else{
            requestType = RequestCommand.contentDlKey;
            tipText=AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15);
        }
        // Pages 0 and 1 share field "36", in descending then ascending order. Pages 2 to 6 each
        // use their own field in descending order. Any other index keeps the previous sortType and
        // sortOrder.
        switch (currentPage) {
            case 0:
                sortType = "36";
                sortOrder = descOrder;
                break;
            case 1:
                sortType = "36";
                sortOrder = ascOrder;
                break;
            case 2:
                sortType = "235";
                sortOrder =descOrder;
                break;
            case 3:
                sortType = "38";
                sortOrder = descOrder;
                break;
            case 4:
                sortType = "78";
                sortOrder = descOrder;
                if(LoginState.isStatusTwo()){
                    requestType=RequestCommand.contentDlKey;
                    tipText=AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15);
                }
                break;
            case 5:
                sortType = "95";
                sortOrder = descOrder;
                if(LoginState.isStatusTwo()){
                    requestType=RequestCommand.contentDlKey;
                    tipText=AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15);
                }
                break;
            case 6:
                sortType = "96";
                sortOrder = descOrder;
                if(LoginState.isStatusTwo()){
                    requestType=RequestCommand.contentDlKey;
                    tipText=AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15);
                }
                break;
            default:
                break;
        }
        // requestType fills the sort URL resource. The reply goes to a callback bound to this page
        // index, with the remaining arguments passed as given: "6", startPage "1", the sort field
        // and order, 0, 5, "", sortKey and true.
        requestUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url,requestType);

        RequestCommand.requestSortedCodes(new SortCodesCallback(currentPage), requestUrl,
                "6", startPage, sortType, sortOrder, 0, 5, "", sortKey,true);
    }

    /**
     * Remembers the page that issued the request, so a reply that arrives after the user has moved
     * to another page is ignored.
     */
    private class SortCodesCallback implements SortCodesCallBack {
        private int pageIndex;

        public SortCodesCallback(int page) {
            pageIndex = page;

        }

        @Override
        public void onSortComplete() {
        }

        @Override
        public String getSortKey(String retSortKey) {
            // A stale reply, where the page changed after the request, falls through to return
            // null without touching codes or the adapter.
            if (currentPage == pageIndex) {
                if (codes != null) codes.clear();
                // An empty reply leaves codes cleared and only hides the loading overlay.
                if (retSortKey.isEmpty()){
                    setLoadingVisibility(false);
                    return null;
                }
                if (codes != null)
                    codes.addAll(QuoteHelper.splitToList(retSortKey, ","));
                // The detail URL reuses requestType as sendRequest chose it, so a page forced to
                // the delayed key also fetches delayed quotes.
                setSortUrl(RankingFragment.this,AppJumpUtil.getResString(StringRes2.com_talrotia_market_hkstock_unexpand_url,getRequestType(RankingFragment.this)));
                // The order matters. resultMap is rebuilt before the adapter receives it, and both
                // happen before requestTimeDataList, so incoming quotes find their PorDataStruct
                // in _refresh.
                rebuildResultMap(RankingFragment.this,codes);
                if (getPages(RankingFragment.this)!= null && getPages(RankingFragment.this).length>currentPage
                    && getPages(RankingFragment.this)[currentPage] != null && getPages(RankingFragment.this)[currentPage].adapter != null )
                        getPages(RankingFragment.this)[currentPage].adapter.setData(codes, resultMap);
                RequestCommand.requestTimeDataList(getSortUrl(RankingFragment.this), codes, mHandler, getSortKeyOf(RankingFragment.this), false);
            }
            return null;
        }
    }


    @Override
    public void setLoadingVisibility(final boolean visible) {
        try {
            // Does nothing when currentPage is out of range, the page has no overlay, or
            // isRefreshing is true. Otherwise the change is posted to mHandler and applied only if
            // the visibility actually differs, and the current fragment's refresh is disabled or
            // enabled to match.
            if (getPages(this) == null || getPages(this).length <=currentPage ||currentPage<0 || getPages(this)[currentPage] ==null || getPages(this)[currentPage].loadingView==null)
                return;
            // Captures the overlay of the page that is current at call time, so the posted
            // runnables act on that page even if the user swipes away.
            final RelativeLayout loading = getPages(this)[currentPage].loadingView;
            if (loading == null || isRefreshing) return;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        if (loading.getVisibility() != View.VISIBLE) {
                            loading.setVisibility(View.VISIBLE);
                            AppJumpUtil.currentFragment.setRefreshEnabled(false);
                        }
                    } else {
                        if (loading.getVisibility() != View.GONE) {
                            loading.setVisibility(View.GONE);
                            AppJumpUtil.currentFragment.setRefreshEnabled(true);
                        }
                    }
                }
            });
            // The 20-second hide is scheduled whenever isVisible is true, whether this call showed
            // or hid the overlay.
            if (isVisible) {
                // hide the loading view again if no data arrives within 20 seconds
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loading.getVisibility() != View.GONE) {
                            loading.setVisibility(View.GONE);
                            AppJumpUtil.currentFragment.setRefreshEnabled(true);
                        }
                    }
                }, 20000L);
            }
        } catch (Exception e) {
        }
    }

    private class RankPage {
        RecyclerView recyclerView;
        RankAdapter adapter;
        RelativeLayout loadingView;
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // The request is triggered only once a swipe has settled to idle, after onPageSelected
            // has already updated currentPage.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                performRequest();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Clears the previous sort result and syncs the tab strip. It then moves currentPage,
            // so the request made on idle targets the new page.
            setSortResult(RankingFragment.this,null);
            getTabStrip(RankingFragment.this).setCurrentItem(position);
            currentPage = position;
            MainHelper.delayRequestFullAd("");
        }
    }

    public void setupPager() {
        // The title order must match the pages array and the sortType cases in sendRequest, index
        // for index.
        String[] pageTitles = {
                AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_increase),
                AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_decrease),
                AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_trade),
                AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_volume),
                AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_short_sell),
                AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_innovation_high),
                AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_innovation_low)
        };
        viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
        pageListener = new PageChangeListener();
        viewPager.setOnPageChangeListener(pageListener);

        tabStrip.setTitles(viewPager, pageTitles);
        tabStrip.setCurrentItem(currentPage);
    }

}
