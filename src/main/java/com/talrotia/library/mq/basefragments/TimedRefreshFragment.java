/*
 * Drives periodic quote requests and hands incoming response batches to subclasses off the UI
 * thread. startMyTimer picks a command type and then either sends once or schedules a daemon timer
 * that posts message 201 every 3 or 5 seconds, which _refreshUI turns into sendRequest. _refresh
 * copies each response list into a StructProcessTask on a shared executor; it routes QuoteBatch
 * items to handleQuoteStruct and SortResult objects to handleSortStruct, and posts handleUI to the
 * handler only if a handler set isNeedRefresh. AppJumpUtil.isLoaded stays true while a batch is
 * handled and is cleared before ChartRefresher.refresh.
 */
package com.talrotia.library.mq.basefragments;

import android.os.Message;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;

import chart.ChartRefresher;

import quote.QuoteBatch;
import quote.QuoteItem;
import quote.SortResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class TimedRefreshFragment extends RefreshContentFragment {
    public Timer mTimer;
    public TimerTask mTask;
    /**
     * Set by subclass handlers on the executor thread; read when the batch ends.
     */
    protected boolean isNeedRefresh = false;
    /**
     * Starts as "2"; startMyTimer switches to "1" for the timed and HAND modes.
     */
    public String commandType = "2";

    @Override
    public void dispatchRequest() {
        hasSend = true;
        startMyTimer();
    }

    /**
     * Both are nulled because a cancelled Timer cannot schedule again; initTimer builds new ones.
     */
    private void cancelTimers() {
        if(mTask != null){
            mTask.cancel();
            mTask = null;
        }
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }


    @Override
    public void removeRequestsAndTimer() {
        // The timer is stopped only in the 3- and 5-second modes.
        cancleMyTimer();
        removeRequest();
        super.removeRequestsAndTimer();
    }

    public void removeRequest() {
    }

    @Override
    public void sendRequest() {

    }

    public void sendRequestIsSSForHttp() {
    }

    public void cancleMyTimer() {
        if(SettingHelper.updateType == SettingHelper.THREE_SEC||SettingHelper.updateType == SettingHelper.FIVE_SEC) {
            cancelTimers();
        }
    }

    class StructProcessTask implements Runnable {

        private List structs;

        public void setStructs(List structs) {
            // Copied so later changes to the caller's list do not reach this task.
            this.structs = new ArrayList(structs);
        }

        @Override
        public void run() {
            AppJumpUtil.isLoaded = true;
            // Cleared first so that only this batch's handlers decide whether the UI is redrawn.
            isNeedRefresh = false;
            HashMap<String, Object> map = new HashMap<>();
            for (Object object : structs) {
                if (object instanceof QuoteBatch) {
                    QuoteBatch responseHandler = (QuoteBatch) object;
                    // Empty batches are skipped.
                    if (responseHandler.getCount() > 0) {
                        List<QuoteItem> tempList = responseHandler.getItems();
                        for (QuoteItem response : tempList) {
                            handleQuoteStruct(response, map);
                        }
                    }
                } else if (object instanceof SortResult) {
                    SortResult responseHandler = (SortResult) object;
                    handleSortStruct(responseHandler, map);
                }

            }
            if (isNeedRefresh) {
                // The map is copied for use on the handler thread.
                final HashMap<String, Object> handledMap = new HashMap<>(map);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setLoadingVisibility(false);
                        if (isRefreshing) {
                            isRefreshing = false;
                            if (swipe != null) swipe.refreshFinish(0);
                        }
                        handleUI(handledMap);
                        // The second post runs after handleUI, so isLoaded stays true until the UI
                        // has been updated.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppJumpUtil.isLoaded = false;
                                ChartRefresher.refresh();
                            }
                        });
                    }
                });
            } else {
                // Nothing changed, so the flag is cleared at once on the worker thread.
                AppJumpUtil.isLoaded = false;
                ChartRefresher.refresh();
            }

        }
    }

    @Override
    public void _refresh(List structs1) {
        super._refresh(structs1);
        StructProcessTask structTask = new StructProcessTask();
        structTask.setStructs(structs1);
        // Parsing runs on the shared executor, never on the UI thread.
        AppJumpUtil.executor.execute(structTask);
    }

    protected void handleCallback(HashMap<String, Object> map) {
        setLoadingVisibility(false);
        if (isRefreshing) {
            compeleteRefresh();
        }
        handleUI(map);
    }

    @Override
    public void _refreshUI(Message msg) {
        // message 201 is sent by the refresh timer
        if ((msg.what == 201) && (useOld108Data() || isStruct108)) {
            sendRequest();
        }
    }

    public void startMyTimer() {
        sendRequestIsSSForHttp();
        try {
            // Update type 1 sends once with command "2", HAND sends once with "1", and the timed
            // modes use "1" with a fixed-rate timer whose first run is immediate; any other value
            // does nothing, and exceptions are only printed.
            switch (SettingHelper.updateType) {
                case 1:
                    this.commandType = "2";
                    sendRequest();
                    break;
                case SettingHelper.THREE_SEC:
                    this.commandType = "1";
                    initTimer();
                    // Fixed-rate scheduling runs missed ticks in quick succession after a delay.
                    mTimer.scheduleAtFixedRate(mTask, 0, 3000L);
                    break;
                case SettingHelper.FIVE_SEC:
                    this.commandType = "1";
                    initTimer();
                    mTimer.scheduleAtFixedRate(mTask, 0, 5000L);
                    break;
                case SettingHelper.HAND:
                    this.commandType = "1";
                    sendRequest();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initPullToRefresh(View view) {
        // Pull-to-refresh is enabled only in HAND mode; every other mode turns pulling off.
        swipe = (PullToRefreshLayout) view.findViewById(ViewIds.refresh_layout);
        if (SettingHelper.updateType == SettingHelper.HAND) {
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefreshing = true;
                    performRequest();
                }
            });
        } else {
            swipe.setPullable(false);
        }
    }

    public void initTimer() {
        cancelTimers();
        // A daemon thread does not keep the process alive.
        mTimer = new Timer(true);
        mTask = new TimerTask() {
            @Override
            public void run() {
                // The task only posts to the handler; the request itself runs on the handler
                // thread through _refreshUI.
                mHandler.sendEmptyMessage(201);
            }
        };
    }

    public abstract void handleQuoteStruct(QuoteItem response, HashMap map);

    public abstract void handleUI(HashMap<String, Object> map);

    public void handleSortStruct(SortResult response, HashMap<String, Object> map) {
    }

    /**
     * Returns [added, removed]: entries of codes absent from oldCodes, then entries of oldCodes
     * absent from codes, both taken from copies of the inputs.
     */
    public List<String>[] checkCodes(List<String> codes, List<String> oldCodes) {
        List<String> codeList = new ArrayList<>(codes);
        List<String> oldCodeList = new ArrayList<>(oldCodes);
        List<String> result = new ArrayList<>();
        List<String> oldResult = new ArrayList<>();
        for (String code : codeList) {
            if (!oldCodeList.contains(code))
                result.add(code);
        }
        for (String oldCode : oldCodeList) {
            if (!codeList.contains(oldCode))
                oldResult.add(oldCode);
        }
        return new ArrayList[]{new ArrayList<>(result), new ArrayList<>(oldResult)};
    }
}
