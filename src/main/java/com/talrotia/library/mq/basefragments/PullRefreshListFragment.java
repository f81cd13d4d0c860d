/*
 * Base for quote list pages that keep a per-code result map in step with server-sorted code lists
 * and fetch chart images for the rows on screen. A sort response whose id matches requestId
 * replaces codes, is diffed against the old list by updateCodes, is handed to the adapter through
 * mHandler, and starts a RefreshThread for the visible slice held in pendingCodes. RefreshThread
 * reports added and dropped codes to subclass hooks, copies pendingCodes into displayedCodes, then
 * requests images once or schedules a repeating timer task. Image listeners store each result in
 * bitmapCache and post message 2. Pausing, hiding and some idle scrolls cancel the repeating task.
 */
package com.talrotia.library.mq.basefragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.AdCapableAdapter;
import app.syrimex.SyriMexHelper;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import chart.ChartRefresher;
import quote.QuoteItem;
import quote.SortResult;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * 上拉刷新下拉加载更多頁面的基類
 */
public abstract class PullRefreshListFragment extends TimedRefreshFragment implements AbsListView.OnScrollListener {
    /**
     * Static, so one switch is shared by every instance of this class and its subclasses.
     * updateCodes and RefreshThread request images only while it is true.
     */
    protected static boolean imageLoadEnabled;
    protected AbsListView listView;
    public AdCapableAdapter dataHandler;
    public String requestSuffix;
    /**
     * Codes queued for the next image round, usually the visible slice. It is a Vector, so single
     * calls on it are synchronized while RefreshThread and the timer task read it off the UI
     * thread.
     */
    public List pendingCodes = new Vector();
    /**
     * Codes handled by the last RefreshThread run. They are compared with pendingCodes to find
     * added and dropped rows.
     */
    public List displayedCodes = new Vector();
    /**
     * Maps each code to its image drawable. A failed fetch stores null, so a present key with a
     * null value means the fetch ended without an image.
     */
    public Map bitmapCache = new HashMap();
    public String staticChartText = AppJumpUtil.getResString(StringRes2.com_talrotia_static_chart);

    /**
     * refreshScheduled is true while refreshTask sits on refreshTimer. RefreshThread schedules a
     * new task only while the flag is false, and cancelRefreshTask clears it.
     */
    protected TimerTask refreshTask;
    protected boolean refreshScheduled;
    protected Timer refreshTimer;
    /**
     * Must be true, together with imageLoadEnabled, for updateCodes and RefreshThread to request
     * images.
     */
    protected boolean autoRefresh = true;
    /**
     * When true and SettingHelper.updateType is not HAND, the pull gesture is off, images refresh
     * on a timer, and the idle-scroll window shrinks from 50 to 20 codes.
     */
    protected boolean usePullRefresh = false;
    protected int columnWidth;
    protected int pageSize;
    /**
     * Id of the last sort request. It stays -1 until requestData succeeds, and handleSortStruct
     * ignores responses with any other id.
     */
    public int requestId = -1;

    public PullRefreshListFragment() {
        // Integer maths: a screenValue of 1080 gives columnWidth 360 and pageSize 360 / 5 * 3 =
        // 216. Both are sent with each chart image request.
        this.columnWidth = AppJumpUtil.screenValue / 3;
        this.pageSize = this.columnWidth / 5 * 3;
    }

    /**
     * 是否加載圖表
     */
    public static void setImageLoadEnabled(int type) {
        // Only 1 turns image loading on; any other value turns it off.
        if (type == 1) {
            imageLoadEnabled = true;
        } else {
            imageLoadEnabled = false;
        }

    }

    public int requestData(String limitType, String businessType, String sortField, String sortOrder, int pageIndex, int pageSize, String charType, String str, String needLevel) {
        try {
            // Synchronous call. If it throws, the trace is printed and the previous requestId is
            // returned, so before any success the caller gets -1.
            requestId = RequestCommand.fetchIntResultSync(limitType, requestId, commandType,
                    businessType, sortField, sortOrder, pageIndex, pageSize, charType, str, needLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestId;
    }

    protected void setSwipeLayout(PullToRefreshLayout swipeLayout) {
        // Only these two list types accept the layout; any other list gets none.
        if (listView instanceof MyListViewItemNoMove) {
            ((MyListViewItemNoMove) listView).setSwipe(swipeLayout);
        } else if (listView instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) listView).setSwipe(swipeLayout);
        }
    }

    /**
     * Brings resultMap and codeFields in line with nowCodes, with preCodes as the previous list.
     * With preCodes [A, B] and nowCodes [B, C], C gets a new PorDataStruct and an image request, A
     * is removed, and B keeps its data. preCodes must not be null once nowCodes has entries.
     */
    public void updateCodes(List nowCodes, List preCodes) {
        if (codeFields == null || resultMap == null) {
            return;
        }
        // A null or empty new list empties both maps.
        if (nowCodes == null || nowCodes.size() == 0) {
            codeFields.clear();
            resultMap.clear();
            return;
        }
        // With no previous list, both maps are rebuilt from scratch, and every code shares the
        // same fieldList instance.
        if (preCodes.size() == 0) {
            codeFields.clear();
            resultMap.clear();
            for (int i = 0; i < nowCodes.size(); i++) {
                String code = (String) nowCodes.get(i);
                codeFields.put(code, fieldList);
                PorDataStruct sr = new PorDataStruct(code);
                resultMap.put(code, sr);
            }
        } else {
            List requestCodes = new ArrayList();
            for (int i = 0; i < nowCodes.size(); i++) {
                String code = (String) nowCodes.get(i);
                if (!preCodes.contains(code)) {
                    requestCodes.add(code);
                    PorDataStruct sr = new PorDataStruct(code);
                    resultMap.put(code, sr);
                    codeFields.put(code, fieldList);
                }
            }
            // Only the newly added codes get an image request here.
            if (imageLoadEnabled && autoRefresh) {
                requestImages(requestCodes);
            }
            for (int i = 0; i < preCodes.size(); i++) {
                String code = (String) preCodes.get(i);
                if (!nowCodes.contains(code)) {
                    resultMap.remove(code);
                    codeFields.remove(code);
                }
            }
        }
    }

    /**
     * Replaces every entry with a blank PorDataStruct per code. Null or empty input leaves the map
     * as it was.
     */
    public void resetResultMap(List codes) {
        if (codes == null || codes.size() == 0) {
            return;
        }
        if (resultMap != null) {
            resultMap.clear();
        }
        for (int i = 0; i < codes.size(); i++) {
            String code = (String) codes.get(i);
            PorDataStruct sr = new PorDataStruct(code);
            resultMap.put(code, sr);
        }
    }

    protected void pushCodes(List wCodes) {
        if (dataHandler != null) {
            dataHandler.setItems(wCodes);
        }
    }


    @Override
    public void handleQuoteStruct(QuoteItem ybQuote, HashMap structMap) {
        String code = ybQuote.getCode();
        if (TextUtils.isEmpty(code)) {
            return;
        }
        Map map = ybQuote.getFields();
        // Only codes on the current list that already have a PorDataStruct are updated.
        // isNeedRefresh then marks that something changed.
        if (codes.contains(code)) {
            PorDataStruct stockStruct = (PorDataStruct) resultMap.get(code);
            if (stockStruct != null) {
                onQuoteUpdate(code, stockStruct, map);
                isNeedRefresh = true;
            }
        }
        // The "US" code carries market trade status in field 302, which is copied to
        // SyriMexHelper and announced with message 11113 whether or not the code is on this page.
        if ("US".equals(code)) {
            if (ybQuote.getFields().containsKey("302")) {
                SyriMexHelper.tradeStatus = QuoteHelper.getMapValue(ybQuote.getFields(), "302");
                mHandler.sendEmptyMessage(11113);
            }
        }
    }

    public abstract void onQuoteUpdate(String code, PorDataStruct stockStruct, Map map);

    @Override
    public void handleSortStruct(SortResult sortQuote, HashMap structMap) {
        super.handleSortStruct(sortQuote, structMap);
        if (requestId == sortQuote.getRequestId()) {
            // The previous codes are kept in tempCodes before codes is refilled, so updateCodes
            // can diff the two lists.
            List tempCodes = new ArrayList();
            if (codes != null) {
                tempCodes.addAll(codes);
                codes.clear();
                if (sortQuote.getCodes() != null) {
                    codes.addAll(sortQuote.getCodes());
                }
            }
            updateCodes(sortQuote.getCodes(), tempCodes);
            // setItems runs on mHandler's thread rather than the caller's.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    pushCodes(codes);
                }
            });

            // On an empty result, loading stops and every pending code is reported as dropped
            // before both lists are cleared.
            if (this.codes.size() == 0) {
                setLoadingVisibility(false);
                isNeedRefresh = true;
                if (pendingCodes.size() > 0) {
                    onCodesDropped(pendingCodes);
                    pendingCodes.clear();
                    displayedCodes.clear();
                }
            } else {
                // Only the visible slice is queued. RefreshThread then does the diff and the
                // requests off this thread.
                List visibleCodes = QuoteHelper.sliceVisibleItems(listView, this.codes);
                pendingCodes.clear();
                pendingCodes.addAll(visibleCodes);
                RefreshThread sortRequestThread = new RefreshThread();
                sortRequestThread.start();
            }
        }
    }

    public void onCodesDropped(List codes) {

    }

    public void onCodesAdded(List codes) {

    }

    /**
     * With pull refresh and updateType 1, checkCodes splits pending against displayed: element 0
     * goes to onCodesAdded and element 1 to onCodesDropped. Otherwise every pending code counts as
     * added. In both branches displayedCodes ends equal to pendingCodes.
     */
    public class RefreshThread extends Thread {
        @Override
        public void run() {
            super.run();
            if (usePullRefresh && SettingHelper.updateType == 1) {
                List[] checkCodes = checkCodes(pendingCodes, displayedCodes);
                onCodesDropped(checkCodes[1]);
                onCodesAdded(checkCodes[0]);
                // With nothing new to load, the loading indicator is hidden on mHandler's thread.
                if (checkCodes[0].size() == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setLoadingVisibility(false);
                        }
                    });
                }
                displayedCodes.clear();
                displayedCodes.addAll(pendingCodes);
            } else {
                onCodesAdded(pendingCodes);
                displayedCodes.clear();
                displayedCodes.addAll(pendingCodes);
            }
            if (imageLoadEnabled && autoRefresh) {
                if (usePullRefresh && SettingHelper.updateType != SettingHelper.HAND) {
                    // Locks the fragment, the same monitor requestImages holds, so the flag check
                    // and the scheduling happen as one step.
                    synchronized (PullRefreshListFragment.this) {
                        if (!refreshScheduled) {
                            refreshTask = new TimerTask() {

                                @Override
                                public void run() {
                                    requestImages(pendingCodes);
                                }
                            };
                            if (refreshTimer == null)
                                refreshTimer = new Timer();
                            // Runs at once and then every 30 * 4 * 1000 = 120000 ms, each time
                            // reading pendingCodes as it is at that moment.
                            refreshTimer.schedule(refreshTask, 0, 30 * 4 * 1000);
                            refreshScheduled = true;
                        }
                    }
                } else {
                    requestImages(pendingCodes);
                }
            } else {
                cancelRefreshTask();
            }
        }
    }

    /**
     * Iterates a copy, so changes to the caller's list do not disturb the loop. It is synchronized
     * because updateRequestType writes the shared requestSuffix just before each request reads it.
     */
    public synchronized void requestImages(List codes) {
        codes = new ArrayList<>(codes);
        for (int i = 0, size = codes.size(); i < size; i++) {
            String code = (String) codes.get(i);
            if ("HSIS.AOI".equals(code)) {
                continue;
            }
            updateRequestType(code);
            RequestCommand.requestPagedCodes(new BitmapSuccessListener(code), new BitmapErrorListener(code), staticChartText, code, requestSuffix, columnWidth, pageSize);
        }
    }

    /**
     * Type 1 always ends in =rt. Type 2 ends in =dl without pull refresh and =rt with it. Any
     * other type sends a null suffix.
     */
    private void updateRequestType(String code) {
        switch (AppJumpUtil.getStockType(code)) {
            case 1:
                requestSuffix = "&type=csistock" + RequestCommand.groupIdParam + "=rt";
                break;
            case 2:
                requestSuffix = "&type=szstock" + RequestCommand.groupIdParam + (!usePullRefresh ? "=dl" : "=rt");
                break;
            default:
                requestSuffix = null;
                break;
        }
    }

    protected class BitmapSuccessListener implements Response.Listener {
        protected String code;

        public BitmapSuccessListener(String code) {
            super();
            this.code = code;
        }

        public void onBitmap(Bitmap bitmap) {
            // Empty codes are ignored; otherwise the image is cached and message 2 is posted.
            if (!TextUtils.isEmpty(code)) {
                bitmapCache.put(code, new BitmapDrawable(bitmap));
                sendRefreshMessage();
            }
        }

        @Override
        public void onResponse(Object response) {
            onBitmap((Bitmap) response);
        }
    }

    protected void sendRefreshMessage() {
        mHandler.sendEmptyMessage(2);
    }

    protected class BitmapErrorListener implements Response.ErrorListener {
        String code;

        public BitmapErrorListener(String code) {
            super();
            this.code = code;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (!TextUtils.isEmpty(code)) {
                bitmapCache.put(code, null);
                sendRefreshMessage();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the repeating image task while paused; the timer itself lives until onDestroy.
        cancelRefreshTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The page may be added again later, so the timer is made anew when next scheduled.
        synchronized (this) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            AppJumpUtil.debugMode = false;
            ChartRefresher.refresh();
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            AppJumpUtil.debugMode = true;
        }
        // When scrolling stops, the window is 50 codes, or 20 with pull refresh outside HAND mode.
        // With 30 codes and size 20, a window is sliced and loading restarts; with 30 codes and
        // size 50, nothing happens.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int size = 50;
            if (usePullRefresh && SettingHelper.updateType != SettingHelper.HAND) {
                size = 20;
            }
            if (this.codes.size() > size) {
                pendingCodes.clear();
                pendingCodes = QuoteHelper.sliceVisibleItems(view, this.codes, size);
                // Cancelling resets refreshScheduled, so the new RefreshThread may schedule a task
                // for the new window.
                cancelRefreshTask();
                RefreshThread sortRequestThread = new RefreshThread();
                sortRequestThread.start();
            }
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false with no list or while a MyListViewItemNoMove is loading; otherwise jumps
        // to row 0 and returns true.
        if (listView != null) {
            if (listView instanceof MyListViewItemNoMove && ((MyListViewItemNoMove) listView).isLoading()) {
                return false;
            }
            listView.setSelection(0);
            return true;
        }
        return false;
    }

    public void cancelRefreshTask() {
        // The flag is cleared only when a task exists. refreshTask is kept, and cancelling a
        // TimerTask again has no further effect.
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshScheduled = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            cancelRefreshTask();
        }
    }

    protected void setUsePullRefresh(boolean usePullRefresh) {
        this.usePullRefresh = usePullRefresh;
    }

    /**
     * Uses the same size rule as an idle scroll, but always starts a RefreshThread: short lists
     * are queued whole, longer ones by visible window.
     */
    public void reloadFirstPage() {
        int size = 50;
        if (usePullRefresh && SettingHelper.updateType != SettingHelper.HAND) {
            size = 20;
        }
        pendingCodes.clear();
        if (codes.size() > size) {
            pendingCodes = QuoteHelper.sliceVisibleItems(listView, codes, size);
        } else {
            pendingCodes.addAll(codes);
        }
        RefreshThread sort = new RefreshThread();
        sort.start();
    }

    @Override
    public void initPullToRefresh(View view) {
        PullToRefreshLayout layout = (PullToRefreshLayout) view.findViewById(ViewIds.refresh_layout);
        swipe = layout;
        // Outside HAND mode with pull refresh, the gesture is disabled. Otherwise a pull sets
        // isRefreshing and calls performRequest.
        if (usePullRefresh && SettingHelper.updateType != SettingHelper.HAND) {
            layout.setPullable(false);
        } else {
            layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    isRefreshing = true;
                    performRequest();
                    MainHelper.delayRequestFullAd("");
                }
            });

        }
    }

}
