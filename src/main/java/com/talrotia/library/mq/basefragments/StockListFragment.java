/*
 * Keeps one quote record per code in step with a sorted code list, subscribes quotes only for the
 * rows now on screen, and loads a chart bitmap for each visible code. A sort result whose ID
 * matches requestId replaces codes, rebuilds resultMap and codeFields through updateCodes, hands
 * the list to the adapters on the handler, then starts a RefreshThread for the visible slice. When
 * a RecyclerView or AbsListView stops scrolling and the list is long, the visible slice is
 * recomputed and a RefreshThread starts again. Icon timer state is guarded by the fragment's
 * monitor, and the icon listeners fill iconDrawables and signal the handler with message 2.
 */
package com.talrotia.library.mq.basefragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AdCapableAdapter;
import app.adapters.PortfolioAdapter;
import app.res.StringRes2;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import chart.ChartRefresher;

import quote.QuoteItem;
import quote.SortResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public abstract class StockListFragment extends TimedRefreshFragment implements OnScrollListener {
    /**
     * Codes now on screen, used for quote requests and icon loading; the scroll listeners replace
     * the list object itself, so readers must go through the field each time.
     */
    public List visibleCodes = new Vector();
    /**
     * Codes sent by the last RefreshThread, diffed against visibleCodes on the next run.
     */
    public List lastRequestedCodes = new Vector();
    /**
     * A failed load stores null, so a key can be present with no drawable.
     */
    public Map<String, Drawable> iconDrawables = new HashMap<>();
    public String typeParam;
    public String chartLabel = AppJumpUtil.getResString(StringRes2.com_talrotia_static_chart);
    /**
     * Stays -1 until requestQuote succeeds; sort results carrying any other ID are ignored.
     */
    public int requestId = -1;
    public AdCapableAdapter summaryAdapter;
    public PortfolioAdapter itemAdapter;

    /**
     * Static, so one setting is shared by every instance.
     */
    protected static boolean pushEnabled;
    protected Timer refreshTimer;
    /**
     * Set while a periodic icon task is scheduled, so a second task is not stacked on the timer.
     */
    protected boolean isTimerScheduled;
    protected TimerTask refreshTask;
    protected RecyclerView recyclerView;
    protected MyListViewItemNoMove listView;
    protected boolean realtimeEnabled = true;
    protected int batchSize;
    protected int batchCount;

    {
        // Integer division happens before the multiply: a screenValue of 1080 gives batchSize 360,
        // then 360 / 5 = 72, times 3 = 216.
        batchSize = AppJumpUtil.screenValue / 3;
        batchCount = batchSize / 5 * 3;
    }

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // debugMode is true while the list moves and false once it is idle, which is also when
            // the charts are redrawn.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    AppJumpUtil.debugMode = false;
                    ChartRefresher.refresh();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    AppJumpUtil.debugMode = true;
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    AppJumpUtil.debugMode = true;
                    break;
            }
            // RecyclerView and AbsListView both use 0 for the idle state, so this check matches
            // the IDLE case above.
            if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == newState) {
                // Lists no longer than 20 codes, or 50 in HAND mode, are not re-sliced on scroll;
                // for example 30 codes in HAND mode start no new request.
                int num = 20;
                if (SettingHelper.updateType == SettingHelper.HAND) {
                    num = 50;
                }
                if (codes.size() > num) {
                    visibleCodes.clear();
                    visibleCodes = QuoteHelper.sliceVisibleItems(recyclerView, codes);
                    // Cancelling clears isTimerScheduled, so the new thread schedules a fresh task
                    // that loads icons for the new slice at once.
                    cancelRefreshTask();
                    new RefreshThread().start();
                }
            }
        }
    };

    /**
     * Only 1 enables push; any other value disables it.
     */
    public static void setPushEnabled(int value) {
        pushEnabled = value == 1;
    }

    /**
     * Other stock types leave typeParam at whatever the previous code set.
     */
    private void buildTypeParam(String code) {
        switch (AppJumpUtil.getStockType(code)) {
            case 1:
                typeParam = "&type=csistock" + RequestCommand.groupIdParam + "=rt";
                break;
            case 2:
                typeParam = "&type=szstock" + RequestCommand.groupIdParam + "=rt";
                break;
        }
    }

    /**
     * Keeps resultMap and codeFields keyed by exactly newCodes while keeping the data of codes
     * that stay: with old [A, B] and new [B, C], C gets a fresh record and an icon request, A is
     * removed, and B is untouched. Null or empty newCodes clears both maps.
     */
    public void updateCodes(List newCodes, List oldCodes) {
        // Returns quietly while the maps do not yet exist.
        if (codeFields == null || resultMap == null)
            return;
        if (newCodes == null || newCodes.size() == 0) {
            codeFields.clear();
            resultMap.clear();
            return;
        }
        if (oldCodes.size() == 0) {
            codeFields.clear();
            resultMap.clear();
            for (int i = 0; i < newCodes.size(); i++) {
                String code = (String) newCodes.get(i);
                codeFields.put(code, fieldList);
                PorDataStruct dataStruct = new PorDataStruct(code);
                resultMap.put(code, dataStruct);
            }
        } else {
            // icons are only requested for codes that were not in the previous list
            List<String> newCodeList = new ArrayList<>();
            for (int i = 0; i < newCodes.size(); i++) {
                String code = (String) newCodes.get(i);
                if (!oldCodes.contains(code)) {
                    newCodeList.add(code);
                    PorDataStruct dataStruct = new PorDataStruct(code);
                    resultMap.put(code, dataStruct);
                    codeFields.put(code, fieldList);
                }
            }
            // Only codes that were added get icons here; on a first load none are requested, and
            // RefreshThread loads them for the visible slice.
            if (pushEnabled && this.realtimeEnabled) {
                requestIcons(newCodeList);
            }
            for (int j = 0; j < oldCodes.size(); j++) {
                String code = (String) oldCodes.get(j);
                if (!newCodes.contains(code)) {
                    resultMap.remove(code);
                    codeFields.remove(code);
                }
            }
        }
    }

    /**
     * Replaces every record with an empty one; codeFields is not touched, and null or empty input
     * leaves resultMap as it was.
     */
    public void resetResultMap(List newCodes) {
        if (newCodes == null || newCodes.size() == 0)
            return;
        if (resultMap != null)
            resultMap.clear();
        for (int i = 0; i < newCodes.size(); i++) {
            String code = (String) newCodes.get(i);
            PorDataStruct dataStruct = new PorDataStruct(code);
            resultMap.put(code, dataStruct);
        }
    }

    @Override
    public List[] checkCodes(List codes, List oldCodes) {
        List codeList = new ArrayList();
        List oldCodeList = new ArrayList();
        codeList.addAll(codes);
        oldCodeList.addAll(oldCodes);
        List result = new ArrayList();
        List oldResult = new ArrayList();
        for (Object code : codeList) {
            if (!oldCodeList.contains(code)) result.add(code);
        }
        for (Object oldCode : oldCodeList) {
            if (!codeList.contains(oldCode)) oldResult.add(oldCode);
        }
        return new ArrayList[]{new ArrayList(result), new ArrayList(oldResult)};
    }

    /**
     * Subclasses copy the fields of one quote into that code's record.
     */
    public abstract void applyQuoteStruct(String code, PorDataStruct dataStruct, Map map);

    @Override
    public void handleQuoteStruct(QuoteItem response, HashMap map) {
        String tempCode = response.getCode();
        Map tempMap = response.getFields();
        if (tempCode != null && !"".equals(tempCode) && codes.contains(tempCode)) {
            PorDataStruct data = (PorDataStruct) resultMap.get(tempCode);
            if (data != null) {
                applyQuoteStruct(tempCode, data, tempMap);
                this.isNeedRefresh = true;
            }
        }
    }

    @Override
    public void handleSortStruct(final SortResult response, HashMap<String, Object> map) {
        super.handleSortStruct(response, map);
        // Only the answer to the latest requestQuote is used; stale sort results fall through.
        if (this.requestId == response.getRequestId()) {
            // The old list is copied before codes is cleared, because updateCodes diffs against
            // it.
            List oldCodes = new ArrayList();
            if (codes != null) {
                oldCodes.addAll(codes);
                codes.clear();
                if (response.getCodes() != null) {
                    codes.addAll(response.getCodes());
                }
            }
            updateCodes(response.getCodes(), oldCodes);
            if (summaryAdapter != null) {
                // This runs on the executor thread, so adapter updates are posted to the handler;
                // both adapters get the shared codes list itself.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        summaryAdapter.setItems(codes);
                    }
                });
            }

            if (itemAdapter != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        itemAdapter.setItems(codes);
                    }
                });
            }

            setLoadingVisibility(false);
            // An empty result sends the previously visible codes through sendQuoteLists, the call
            // RefreshThread uses for codes dropped from view, then forgets them.
            if (codes.size() == 0) {
                isNeedRefresh = true;
                if (visibleCodes.size() > 0) {
                    RequestCommand.sendQuoteLists(visibleCodes, fieldList);
                    visibleCodes.clear();
                    lastRequestedCodes.clear();
                }
            } else {
                // Slices from whichever list widget this page uses, the ListView first.
                List tmpCodes = listView == null ? QuoteHelper.sliceVisibleItems(recyclerView, codes) : QuoteHelper.sliceVisibleItems(listView, codes);
                visibleCodes.clear();
                visibleCodes.addAll(tmpCodes);
                new RefreshThread().start();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the periodic icon task but keeps the timer for reuse.
        cancelRefreshTask();
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                AppJumpUtil.debugMode = false;
                ChartRefresher.refresh();
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                AppJumpUtil.debugMode = true;
                break;
        }
        if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
            int num = 20;
            if (SettingHelper.updateType == SettingHelper.HAND) {
                num = 50;
            }
            if (codes.size() > num) {
                visibleCodes.clear();
                visibleCodes = QuoteHelper.sliceVisibleItems(absListView, codes);
                cancelRefreshTask();
                new RefreshThread().start();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView != null) {
            if (listView.isAtTop()) {
                return false;
            }
            listView.setSelection(0);
            return true;
        } else if (recyclerView != null) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (manager.findFirstVisibleItemPosition() == 0) {
                return false;
            }
            manager.scrollToPosition(0);
            return true;
        } else {
            return false;
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hidden page stops loading icons.
        if (!isVisibleToUser) cancelRefreshTask();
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

    /**
     * Only the task is cancelled; the timer stays, and clearing the flag lets the next
     * RefreshThread schedule again.
     */
    public synchronized void cancelRefreshTask() {
        if (refreshTask != null) {
            refreshTask.cancel();
            isTimerScheduled = false;
        }
    }

    /**
     * Sends requests off the UI thread; several may run at once, and all share lastRequestedCodes.
     */
    public class RefreshThread extends Thread {
        public void run() {
            super.run();
            if (commandType.equals("2")) {
                // only subscribe the newly visible codes and drop the ones no longer visible
                List[] checkList = checkCodes(visibleCodes, lastRequestedCodes);
                RequestCommand.sendQuoteLists(checkList[1], fieldList);
                RequestCommand.sendQuoteListsTcp(checkList[0], fieldList, commandType);
                lastRequestedCodes.clear();
                lastRequestedCodes.addAll(visibleCodes);
            } else {
                // Other command types send the whole visible slice every time, with no diff.
                RequestCommand.sendQuoteListsTcp(visibleCodes, fieldList, commandType);
                lastRequestedCodes.clear();
                lastRequestedCodes.addAll(visibleCodes);
            }
            if (pushEnabled && realtimeEnabled) {
                // update type 0 requests the icons once, the others reload them every two minutes
                if (SettingHelper.updateType == SettingHelper.HAND) {
                    requestIcons(visibleCodes);
                } else {
                    // Locks the outer fragment, the same monitor used by cancelRefreshTask and
                    // onDestroy.
                    synchronized (StockListFragment.this) {
                        if (!isTimerScheduled) {
                            // The task reads the visibleCodes field on every run, so later
                            // reassignments are picked up.
                            refreshTask = new TimerTask() {
                                @Override
                                public void run() {
                                    requestIcons(visibleCodes);
                                }
                            };
                            // Recreated here after onDestroy has dropped the old timer.
                            if (refreshTimer == null)
                                refreshTimer = new Timer();
                            // A delay of 0 loads at once, then every 120000 ms.
                            refreshTimer.schedule(refreshTask, 0, 2 * 60 * 1000L);
                            isTimerScheduled = true;
                        }
                    }
                }
            } else {
                // With push or realtime off, any periodic icon task is stopped.
                cancelRefreshTask();
            }
        }
    }

    /**
     * Works on a copy so the caller's list may change during the loop; each request gets listeners
     * bound to its own code.
     */
    public void requestIcons(List<String> codes) {
        List<String> codeList = new ArrayList<>(codes);
        for (int i = 0, n = codeList.size(); i < n; i++) {
            String code = codeList.get(i);

            if ("HSIS.AOI".equals(code))
                continue;

            // typeParam is a field, so it is set just before the request that reads it.
            buildTypeParam(code);
            RequestCommand.requestPagedCodes(new IconLoadListener(code), new IconErrorListener(code), chartLabel, code, typeParam, batchSize, batchCount);
        }
    }

    public class IconLoadListener implements Response.Listener<Bitmap> {

        protected String code;

        public IconLoadListener(String code) {
            this.code = code;
        }

        public void onBitmapLoaded(Bitmap response) {

            if (TextUtils.isEmpty(code))
                return;
            BitmapDrawable bd = new BitmapDrawable(response);
            iconDrawables.put(code, bd);
            // Message 2 is sent on success and on failure alike.
            mHandler.sendEmptyMessage(2);
        }

        @Override
        public void onResponse(Bitmap bitmap) {
            onBitmapLoaded(bitmap);
        }
    }

    public class IconErrorListener implements Response.ErrorListener {

        String code;

        public IconErrorListener(String code) {
            this.code = code;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (TextUtils.isEmpty(code)) return;
            // Stores null to mark the failure, then still notifies the handler.
            iconDrawables.put(code, null);
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * The commandType parameter hides the field; both the field and the parameter are passed on.
     * On an exception the previous requestId is kept and returned.
     */
    public int requestQuote(String mainCode, String field, String commandType, String str, int alignIndex,int positiveSort,String url,String type,String reqType){
       try {
           requestId = RequestCommand.fetchIntResultSync(mainCode,requestId,this.commandType,field,commandType,str,alignIndex,positiveSort,url,type,reqType);
       }catch (Exception e){
           e.printStackTrace();
       }
       return requestId;
    }
}
