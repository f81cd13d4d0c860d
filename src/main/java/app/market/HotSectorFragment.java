/*
 * Shows hot-sector stocks as one scrolling list grouped by sector, with a tab strip that jumps to
 * each sector's section. structList builds the per-sector code lists and blank quote entries from
 * the market data cache and posts the tab setup, and sendRequest sends the quote requests in
 * chunks and, when ads are on, builds a new banner. Message 2 in _refreshUI then calls
 * rebuildList, which sorts each sector and flattens everything into displayList for the adapter.
 * The adapter shares resultMap and bitmapCache with the fragment, so quote and image updates show
 * after notifyDataSetChanged. selectedTab, scrollState and scrollPending link tab taps, scrolling
 * and image loading.
 */
package app.market;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.TabAutoStrip;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import app.adapters.PinnedWatchlistAdapter;
import app.marketdata.MarketDataCache;
import app.marketdata.SectorItem;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.subscription.SubscriptionManager;

import com.talrotia.library.mq.basefragments.QuoteListFragment;
import com.talrotia.library.mq.basefragments.SortableFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Hot sector stocks, one pinned list section per sector with a tab strip to jump between sectors.
 */
public class HotSectorFragment extends SortableFragment {
    private View rootView;
    private PinnedHeaderListView listView6;
    private TabAutoStrip tabStrip;
    private PinnedWatchlistAdapter adapter;
    private LayoutInflater inflater;
    private AdManagerAdView adView ;
    private boolean showAds;
    /**
     * Countdown of data rows left before the "AD" row is inserted; it is reset to 5 on each
     * rebuild in chart mode 2 and goes to zero or below once the ad is placed.
     */
    private int adsRemaining;
    /**
     * The sector list that last received the "AD" marker, kept so the next rebuild can take the
     * marker out before sorting again.
     */
    private List adList;

    /**
     * One list of codes per sector, in the same order as the tab titles; rebuildList sorts these
     * lists in place and may insert "AD" into one of them.
     */
    private List sectorLists = Collections.synchronizedList(new ArrayList()) ;
    /**
     * Flattened rows for the visible list: "-1" for each section header, then that sector's codes,
     * possibly with "AD" among them.
     */
    private List displayList = Collections.synchronizedList(new ArrayList()) ;

    /** Current scroll state from {@link #onScrollStateChanged}. */
    private int scrollState = SCROLL_STATE_IDLE;
    /** Index of the tab currently in its selected state; -1 = no tab is highlighted. */
    private int selectedTab = -1;
    /** Set on each request; the next rebuildList then loads the images of the visible rows once. */
    boolean scrollPending = false;

    /**
     * Pinned header callback: clears the tab selection when the user scrolls into another section.
     */
    private void updatePinnedHeader(int distance, int firstVisibleSection) {
        // The distance argument is not used here; only the section index matters.
        if(firstVisibleSection != selectedTab) {
            // Only user-driven scrolling clears the highlight, so a section change made while the
            // list is idle, such as the jump after a tab tap, keeps the tapped tab selected.
            if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                tabStrip.selectItem(-1, false);
            }
        }
    }

    private class ImageCallback extends QuoteListFragment.BitmapSuccessListener {
        public ImageCallback(String code) {
            super(code);
        }

        @Override
        public void onBitmap(Bitmap x_Bitmap) {
            // An empty code has no cache key, so its bitmap is dropped and the list is not
            // redrawn.
            if (!TextUtils.isEmpty(code)) {
                HotSectorFragment.this.bitmapCache.put(code, new BitmapDrawable(AppJumpUtil.appResources, x_Bitmap));
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onResponse(Object response) {
            // The response must be a Bitmap, or this cast throws.
            onBitmap((Bitmap) response);
        }
    }

    private void loadImages(List x_Codes, boolean x_SkipCached) {
        // Sends one image request per code; "-1" header markers are skipped, and with x_SkipCached
        // set, so are codes already in bitmapCache.
        if (x_Codes.size() <= 0) return;
        for (int i = 0; i < x_Codes.size(); i++) {
            String code = (String) x_Codes.get(i);
            if (!"-1".equals(code) && (!x_SkipCached || !bitmapCache.containsKey(code))) {
                RequestCommand.requestPagedCodes(new ImageCallback(code), new QuoteListFragment.BitmapErrorListener(code), chartLabel, code, requestSuffix, columnWidth, sizeHint);
            }
        }
    }

    private void initViews() {
        autoRequest = false;
        // The nine sort ids in sortNames are the field codes that rebuildList maps to getter
        // names.
        code108 = new String[]{"81"};
        sortViewIds = new int[]{ViewIds.code, ViewIds.name, ViewIds.nominal, ViewIds.change, ViewIds.changePer};
        sortNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};
        initSortViews(rootView);
        requestSuffix = RequestCommand.groupIdParam + "=dl";
        swipe = rootView.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Lets message 2 in _refreshUI finish the pull-to-refresh animation once data
                // arrives.
                isRefreshing = true;
                performRequest();
                MainHelper.delayRequestFullAd("");
            }
        });
        listView6 = rootView.findViewById(ViewIds.list);
        listView6.setSwipe(swipe);
        listView6.setOnScrollListener(this);
        listView6.setmPinnedHeaderCallBack(this::updatePinnedHeader);
        // Must run after onCreateView has stored inflater; the adapter reads the fragment's own
        // resultMap and bitmapCache, not copies.
        adapter = new PinnedWatchlistAdapter(resultMap, bitmapCache, inflater);
        listView6.setAdapter(adapter);
    }

    private void initTabs(String[] titles) {
        setupTabs(titles);
    }
    /**
     * Builds the sector tab strip: wrapping, padding and the selection listener.
     */
    private void setupTabs(String[] titles) {
        tabStrip = rootView.findViewById(ViewIds.id_tab);
        // A single sector tab is wrapped to its width instead of being spread out.
        boolean single = titles.length == 1;
        tabStrip.setWrapWidth(single);
        tabStrip.setTabPadding(6 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        tabStrip.setTabs(titles);
        // A section chosen before this screen opened is highlighted here; rebuildList later
        // scrolls to it and resets the shared index to -1.
        int selIndex = StockDataFiller.selectedIndex;
        if (selIndex != -1) {
            selectedTab = selIndex;
            tabStrip.setCurrentItem(selIndex);
        }
        tabStrip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private void fitTabs() {
                tabStrip.fitTabsToWidth();
            }

            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the tabs are fitted only once, after the first
                // layout, and the fit is posted to run after the current layout pass.
                mHandler.post(this::fitTabs);
                tabStrip.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        tabStrip.setTabSelectedListener(new TabAutoStrip.TabSelectedListener() {
            private void loadVisibleImages() {
                loadImages(QuoteHelper.sliceVisibleItems(listView6, displayList), false);
            }

            @Override
            public void onTabReselected(int position) {}

            @Override
            public void onTabSelected(int position) {
                selectedTab = position;
                if (listView6 != null) {
                    // Cancels any touch or fling in progress so it does not keep scrolling the
                    // list after the jump.
                    listView6.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
                    // The adapter turns the section index into the list position used by
                    // setSelection.
                    listView6.setSelection((int) adapter.getItemId(position, 0));
                    if (imageLoadEnabled) {
                        // Posted so the visible rows are read after the list has moved to the new
                        // section.
                        listView6.post(this::loadVisibleImages);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the flat [header, rows..., header, rows..., ...] display list grouped by sector,
     * sorting each sector and inserting the banner ad row when ads are shown.
     * A preselected section index is scrolled to and then cleared; images of the visible rows
     * are loaded once after a request.
     */
    public void rebuildList() {
        // Maps the sort field id to a getter name for the sort; for example "36" gives
        // "getChgPercent", "2", "3" and "4" all sort by name, and an unknown id gives "".
        String field = ("1".equals(currentField) ? "getCode" :
                ("4".equals(currentField) || "2".equals(currentField) || "3".equals(currentField) ? "getName" :
                        ("34".equals(currentField) ? "getNominal" :
                                ("40".equals(currentField) ? "getChg" :
                                        ("36".equals(currentField) ? "getChgPercent" :
                                                ("37".equals(currentField) ? "getTurnover" :
                                                        ("38".equals(currentField) ? "getVolume" :
                                                                ("43".equals(currentField) ? "getPeRatio" :
                                                                        ("55".equals(currentField) ? "getYield" : "")))))))));

        displayList.clear();

        if (LoginState.getChartMode() == 2) {
            adsRemaining = 5;
            if (adList != null) {
                // Removes the marker inserted by the previous rebuild so it is neither sorted nor
                // counted as a stock.
                adList.remove("AD");
            }
        }

        Iterator iter = sectorLists.iterator();
        while (iter.hasNext()) {
            List dataList = (List) iter.next();
            displayList.add("-1");
            // The return value is not used, so the sorted order reaches the display only through
            // dataList itself.
            SubscriptionManager.getInstance().sort(resultMap, dataList, field, currentOrder);
            if (adsRemaining >0) {
                if (dataList.size() >= adsRemaining) {
                    // Example with sectors of 3 and 4 rows: the first leaves adsRemaining at 5 - 3
                    // = 2, then "AD" goes at index 2 of the second sector and adsRemaining becomes
                    // 2 - 5 = -3, so no other ad is added.
                    dataList.add(adsRemaining, "AD");
                    adList = dataList;
                    adsRemaining -= dataList.size();
                }
            }
            // A sector shorter than the remaining count uses up its rows; once the count is zero
            // or negative this never matches.
            if (dataList.size() < adsRemaining) {
                adsRemaining -= dataList.size();
            }

            displayList.addAll(dataList);
        }

        adapter.notifyDataSetChanged();

        int i = StockDataFiller.selectedIndex;
        if (i != -1) {
            // The preselected section is scrolled to once and then cleared, so later rebuilds keep
            // the user's position.
            listView6.setSelection((int) adapter.getItemId(i, 0));
            StockDataFiller.selectedIndex = -1;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // scrollPending limits this to one image load per request, run after the list has
                // taken the new rows.
                if (imageLoadEnabled && scrollPending) {
                    scrollPending = false;
                    loadImages(QuoteHelper.sliceVisibleItems(listView6, displayList), false);
                }
            }
        });
    }

    @Override
    public void structList() {
        codes.clear();
        resultMap.clear();
        // All three collections are rebuilt from scratch, so codes and sections from an earlier
        // pass do not remain.
        sectorLists.clear();

        List data = MarketDataCache.getDepthList();
        // A null depth list gives zero sectors and an empty tab array.
        int size = data != null ? data.size() : 0;
        String[] names = new String[size];
        for (int i = 0; i < size; i++) {
            SectorItem s = (SectorItem) data.get(i);
            names[i] = s.getName();
            String[] listCodes = s.getCodes();
            sectorLists.add(QuoteHelper.toList(listCodes));
            for (String code : listCodes) {
                codes.add(code);
                // Each code starts with a blank quote entry that updateQuote fills later; a code
                // in two sectors is listed twice in codes but keeps one resultMap entry, the later
                // one.
                resultMap.put(code, new PorDataStruct(code));
            }
        }
        // The tabs are built on the handler's thread; the adapter sections are set right away.
        mHandler.post(() -> initTabs(names));
        adapter.setSections(sectorLists);
        adapter.setRemarks(names);
    }
    @Override
    public void updateQuote(String code, PorDataStruct struct, Map map) {
        StockDataFiller.fillQuoteData(code, struct, map);
        // Quote fields are filled first, then the PE ratio and yield used by the "43" and "55"
        // sorts.
        StockDataFiller.fillPeYield(code, struct, map);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(LayoutRes.com_talrotia_market_hot_sector, null);
        // Banner ads are only shown in chart mode 2 when the AppsFlyer flag is off.
        showAds = !AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2;
        initViews();
        prepareForReWait108();
        if (AppJumpUtil.activeCodeSet.contains("81")) {
            AppJumpUtil.activeCodeSet.remove("81");
        }
        return createView(rootView);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        scrollState = state;
        // Reload images only after the list has come to rest more than 10 rows away
        if (state == SCROLL_STATE_IDLE && Math.abs(view.getFirstVisiblePosition() - lastFirstVisible) > 10) {
            // Example: resting at first row 15 after 0 reloads images, skipping cached ones, and
            // 15 becomes the new reference; resting at row 8 would not.
            lastFirstVisible = view.getFirstVisiblePosition();
            if (imageLoadEnabled) {
                loadImages(QuoteHelper.sliceVisibleItems(view, displayList), true);
            }
        }
    }

    @Override
    public void sendRequest() {
        // Tells the next rebuildList to load images of the visible rows once.
        scrollPending = true;
        requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_market_hkstock_url, new Object[]{RequestCommand.contentDlKey});
        if (codes.size() == 0) {
            // No request is sent for an empty code list, so the loading indicator is hidden here.
            setLoadingVisibility(false);
        } else {
            // Requests go out in chunks of 50; the last chunk takes the remainder
            int count = Math.max(1, codes.size() / 50);
            for (int i = 0; i < count; i++) {
                int toIndex = (i == (count - 1)) ? codes.size() : ((i + 1) * 50);
                List subCodes = codes.subList(i * 50, toIndex);
                RequestCommand.requestTimeDataList(requestCode, subCodes, mHandler, "", true);
            }
        }
        if (showAds){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adView != null) {
                        // The old banner is detached from the adapter before it is destroyed.
                        adapter.setAdView(null);
                        adView.destroy();
                    }
                    adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "", "Market", new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            adapter.setAdView(null);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // The banner reaches the adapter only after it has loaded; a failed
                            // load leaves the ad row without a view.
                            adapter.setAdView(adView);
                        }
                    });

                }
            });
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Only a list scrolled away from the top is handled: it jumps to the top, clears the tab
        // highlight and requests fresh data; false lets the caller handle a list already at the
        // top.
        if (listView6 != null && listView6.getScroll() != 0) {
            listView6.setSelection(0);
            tabStrip.selectItem(-1, true);
            performRequest();
            return true;
        }
        return false;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs the screen view each time the fragment becomes visible.
        if (isVisibleToUser) AppJumpUtil.logScreen("HKStock_Sector_HotSector");
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Quote data has arrived: hide loading, end a user refresh, then rebuild the list.
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                rebuildList();
                break;
            case 7859631:
                TabbedFragment.firstLayout.setVisibility(View.VISIBLE);
                String s = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15) ;
                // This message must carry a String[] of codes in obj, from which the HK code is
                // picked for the tip.
                String[] codesCurr = (String[]) msg.obj ;

                TabbedFragment.firstLabel.setText(s+QuoteHelper.pickMarketCode(codesCurr, "HK")) ;
                break;
            case UIREADY:
                if (TabbedFragment.thirdLabel != null) TabbedFragment.thirdLabel.setVisibility(View.GONE) ;
                TabbedFragment.firstLayout.setVisibility(View.VISIBLE);
                TabbedFragment.sortSpinner.setVisibility(View.VISIBLE);
                resetArrows();
                // Restores the arrow of the active sort column after all arrows are cleared.
                updateArrows(currentSortId, previousSortIndex);
                break;
        }
    }
}
