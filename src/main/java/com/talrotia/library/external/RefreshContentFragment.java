package com.talrotia.library.external;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import app.velbenix.VelbenixHoldingFragment;
import app.velbenix.VelbenixHoldingFragment2;
import app.velbenix.VelbenixHoldingFragment3;
import app.velbenix.VelbenixHoldingFragment4;
import app.velbenix.ParticipantChangeFragment;
import app.res.LayoutRes;
import app.res.StringRes2;

import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.InitUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.struct.DataStruct;
import com.talrotia.library.external.utils.NewVersionUtil;
import com.talrotia.library.market.quote.NewsListFragment;
import com.talrotia.library.market.quote.QuoteDetailFragment;
import com.talrotia.library.market.quote.QuoteDetailFragment2;
import com.talrotia.library.market.quote.QuoteFragment;
import com.talrotia.library.market.quote.QuoteQueueSsFrag;
import com.talrotia.library.market.quote.QuoteQueueSsRevampFrag;
import com.talrotia.library.market.quote.RealtimeQuoteFragment;
import com.talrotia.library.market.quote.StockQuoteFragment;
import com.android.volley.VolleyError;

import quote.QuoteBatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base fragment that waits for the string 108 codes, sends its request and dispatches data and UI updates through {@link #mHandler}. <br>
 * <li> Sub-fragments implement at least the {@link #_refreshUI} and {@link #sendRequest()} method. </li><br>
 * <li> Custom Methods <code>onResume</code> in Sub-Fragment you have to call <code>super.onResume()</code></li>
 */
@Keep
public abstract class RefreshContentFragment extends Fragment {
    /**
     * Guarded by the list's own lock for single calls only; iterating it still needs a
     * synchronized block on the list.
     */
    public List<String> codes = Collections.synchronizedList(new ArrayList<String>());
    public Map<String, Object> resultMap = new HashMap<>();
    public RefreshContentFragment child;
    public PullToRefreshLayout swipe;
    /**
     * Codes get from string 108
     */
    protected String[] code108;
    protected List<String> fieldList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Default is true. Whether the UI is shown to the user
     */
    protected boolean isVisible = true;
    /**
     * check if struct string 108 is done , default as false
     */
    protected boolean isStruct108 = false;
    /**
     * Whether have already sent out the request , default as false
     */
    public boolean hasSend = false;

    public boolean isRefreshing = false;
    protected SearchKeypadDialog keyboard;
    protected List<String> code108NeedRequest;
    /**
     * timer of string 108
     */
    protected Timer timer108;
    protected TimerTask timerTask108;

    private View loading;

    /**
     * Necessary fields per code. If empty, every update refreshes the content.
     */
    public Map<String, List<String>> codeFields = new HashMap<String, List<String>>();

    public static final int REFRESH_DATA = 756934658;
    protected static final int UIREADY = 10086;

    /**
     * The handler instance to switch data update and UI update
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            // Any message other than REFRESH_DATA goes to _refreshUI, including UIREADY, and both
            // paths are skipped until the layout is initialized.
            if (msg.what != RefreshContentFragment.REFRESH_DATA) {
                if (!interceptRefreshing()) {
                    _refreshUI(msg);
                }
            } else {
                try {
                    // msg.obj is assumed to be a List of DataStruct; a wrong type or a null obj
                    // throws here and is only printed by the catch below. An empty list or an
                    // intercepted refresh clears AppJumpUtil.isLoaded instead of refreshing.
                    if (!interceptRefreshing() && ((List<DataStruct>) msg.obj).size() > 0) {
                        _refresh((List<DataStruct>) msg.obj);
                    } else {
                        AppJumpUtil.isLoaded = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        ;
    };

    public View getLoading() {
        return loading;
    }

    public interface QuoteDataCallBack {
        void onCodesReceived(String[] code);

        void onQuoteStart();

        void onQuoteReceived(QuoteBatch batch);
    }

    public interface TimeCallBack {
        void onCodesUpdate(String[] codes);

        void onTimeUpdate();
    }

    public interface SortCodesCallBack {
        String getSortKey(String code);

        void onSortComplete();
    }

    /**
     * Mark user have leave this fragment not display the content and stop refresh
     */
    public boolean iSOnPause = false;
    protected boolean hasWait = false;

    public boolean hadInitializeLayout = false;

    /**
     * Fallback that hides the loading overlay and re-enables pull-to-refresh; setLoadingVisibility
     * schedules it 20 seconds out so the overlay cannot stay up forever.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            if ((loading != null) && (loading.getVisibility() != View.GONE)) {
                loading.setVisibility(View.GONE);
                AppJumpUtil.currentFragment.setRefreshEnabled(true);
            }
        }
    };

    /**
     * emtpy constructor
     */
    public RefreshContentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posted rather than run directly so it executes after the current lifecycle step, by
        // which time setUserVisibleHint may already have cleared isVisible for a hidden page.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (isVisible) {
                    AppJumpUtil.setRefreshFragment(RefreshContentFragment.this);
                }
            }
        });
    }

    /**
     * Wraps the content in a FrameLayout so the loading overlay added last draws on top of it and
     * covers it completely.
     */
    protected View createView(View v) {
        FrameLayout fl = new FrameLayout(AppJumpUtil.currentActivity);
        fl.addView(v);
        loading =(RelativeLayout) LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_full_screen_progressbar, null);
        // Returning true consumes every touch, so the content underneath cannot be tapped while
        // the overlay is visible.
        loading.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        loading.setVisibility(View.GONE);
        fl.addView(loading);

        return fl;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hadInitializeLayout = false;
        // Clears the global refresh fragment only when it is unset or is an instance of this same
        // class; a different fragment registered since is left in place.
        if (isVisible && (AppJumpUtil.getRefreshFragment() == null || AppJumpUtil.getRefreshFragment().getClass().getName().equals(getClass().getName()))) {
            AppJumpUtil.setRefreshFragment(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CustomToast.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        iSOnPause = true;

        InputMethodManager imManager = (InputMethodManager) AppJumpUtil.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            imManager.hideSoftInputFromWindow(keyboard.getEditText().getWindowToken(), 0);
        }

        // A fragment that already sent its request or is still waiting for codes stops the timer;
        // this also resets hasSend and hasWait so onResume will request again.
        if (isVisible && (hasSend || hasWait)) {
            removeRequestsAndTimer();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppJumpUtil.isLoaded = false;
        hadInitializeLayout = true;
        iSOnPause = false;
        // hasSend stops a second request when the fragment resumes with its request still active.
        if (isVisible && !this.hasSend) {
            AppJumpUtil.useUserId = false;
            AppJumpUtil.debugMode = false;

            readBundleData();

            performRequest();
        }
        if (isVisible) {
            NewVersionUtil.turnDownNewChild(this);
            NewVersionUtil.turnDownNewLevel3Tab(this);
        }
    }

    public boolean refreshChildAndScrollTop() {
        return false;
    }

    /**
     * deal with the back , true mean i have handle it yourself ,false use system call onBackPress
     *
     * @return true  handle yourself<br>
     * false default
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * This method get all the data from the bundle argument and update it <br/>
     * example:
     * <li>
     * <code>
     * Bundle bundle = getArguments();
     * updateArgument = String.valueOf(bundle.getString(INTENT_UPDATE_ARGUMENT));
     * </code>
     * <br/>
     */
    protected void readBundleData() {

    }

    /**
     * Returns true until onResume sets hadInitializeLayout, and again after onDestroyView, so no
     * message touches views that do not exist.
     */
    protected boolean interceptRefreshing() {
        return !hadInitializeLayout;
    }

    /**
     * Resetting hasWait lets the next startWait run again instead of returning early.
     */
    protected void removeRequestsAndTimer() {
        if (timer108 != null)
            timer108.cancel();

        hasSend = false;
        hasWait = false;
    }

    /**
     * If data are not enough for sending out the request , we have to wait it. <br/>
     * Or when the {@link AppJumpUtil#activeCodeSet} does not contain all the given codes <br/>
     * After data are got , we can call the {@link #sendRequest()} to make the send out happen.<br/>
     * ATTENTION <code>hasSend</code> make sure your only send the request <strong>ONCE</strong> <br/>
     */
    public void startWait(final String[] codeStrings) {
        // Re-entry guard: while a wait is in progress further calls are ignored; it is cleared by
        // removeRequestsAndTimer, prepareForReWait108 or the old-data branch.
        if (hasWait)
            return;
        hasWait = true;

        // isContainCode also fills code108NeedRequest with the codes still missing from
        // AppJumpUtil.activeCodeSet, which the branch below depends on.
        if (isContainCode(codeStrings)) {
            structList();
            isStruct108 = true;
            this.dispatchRequest();

        } else {

            // Cached copies are formatted first so fragments that accept old data can render at
            // once while fresh data is fetched.
            if (useOld108Data()) {
                readAndFormatOldData(code108NeedRequest);
            }

            My108ErrorListener l = new My108ErrorListener();

            // These names use dedicated cache-store requests and are removed here so they are not
            // also sent in the batched string 108 request below.
            if(code108NeedRequest.contains("index_json")){
                code108NeedRequest.remove("index_json");
                InitUtil.getCacheStore().requestIndexJson(l);
            }
            if(code108NeedRequest.contains("index_json2")){
                code108NeedRequest.remove("index_json2");
                InitUtil.getCacheStore().requestIndexJson2(l);
            }
            if(code108NeedRequest.contains("etf_json")){
                code108NeedRequest.remove("etf_json");
                InitUtil.getCacheStore().requestEtf(l);
            }
            if(code108NeedRequest.contains("future_json")){
                code108NeedRequest.remove("future_json");
                InitUtil.getCacheStore().requestFuture(l);
            }
            if(code108NeedRequest.contains("future_json2")){
                code108NeedRequest.remove("future_json2");
                InitUtil.getCacheStore().requestFutureJson2(l);
            }
            if(code108NeedRequest.contains("FOREX_CURRENCY")){
                code108NeedRequest.remove("FOREX_CURRENCY");
                InitUtil.getCacheStore().requestForexCurrency(l);
            }
            if(code108NeedRequest.contains("velbenix_participant_codes")){
                code108NeedRequest.remove("velbenix_participant_codes");
                InitUtil.getCacheStore().requestVelbenixParticipants(l);
            }
            if(code108NeedRequest.contains("forex_commodity_json")){
                code108NeedRequest.remove("forex_commodity_json");
                InitUtil.getCacheStore().requestForexCommodity(l);
            }

            if (code108NeedRequest != null && code108NeedRequest.size() > 0) {
                String codeSend = "";
                String codeUsSend = "";
                // Codes containing "_US" have that marker stripped and go to the US endpoint.
                // Plain codes are joined with a trailing comma, for example ["A","B"] gives
                // "A,B,". US codes are concatenated with no separator.
                for (String str : code108NeedRequest) {
                    if (str.contains("_US")) {
                        str = str.replace("_US", "");
                        codeUsSend += str;
                    } else {
                        codeSend += str + ",";
                    }
                }

                if (!TextUtils.isEmpty(codeSend))
                    RequestCommand.requestCodeData(null, l, AppJumpUtil.getResString(StringRes2.url_108), codeSend);
                if (!TextUtils.isEmpty(codeUsSend))
                    RequestCommand.requestCodeData(null, l, AppJumpUtil.getResString(StringRes2.url_108_us), codeUsSend);
            }

            // Without old data, polls every 500 ms from now until all codes are active, then stops
            // itself and sends the request once. On a request error the listener cancels the timer
            // and clears hasWait so a later call can wait again.
            if (!useOld108Data()) {
                if (timer108 != null)
                    timer108.cancel();
                timer108 = new Timer();
                timerTask108 = new TimerTask() {

                    @Override
                    public void run() {
                        if (RefreshContentFragment.this.isContainCode(codeStrings)) {
                            timer108.cancel();
                            structList();
                            isStruct108 = true;
                            RefreshContentFragment.this.dispatchRequest();
                        }
                    }
                };
                timer108.schedule(timerTask108, 0, 500);
            } else {
                RefreshContentFragment.this.structList();
                hasWait = false;
                RefreshContentFragment.this.dispatchRequest();
            }
        }
    }

    private void readAndFormatOldData(List<String> codes) {
        if (codes == null)
            return;
        for (String code : codes) {
            String data = InitUtil.getCachedString(code);
            if (!TextUtils.isEmpty(data)) {
                InitUtil.getCacheStore().processData(code, data, false, false);
            }
        }
    }

    /**
     * Fragments of these types can show cached string 108 data instead of waiting for the server
     * response.
     */
    protected boolean useOld108Data() {
        return this instanceof QuoteDetailFragment || this instanceof NewsListFragment || this instanceof QuoteFragment ||
                this instanceof StockQuoteFragment || this instanceof QuoteDetailFragment2 || this instanceof QuoteQueueSsFrag ||
                this instanceof QuoteQueueSsRevampFrag || this instanceof RealtimeQuoteFragment ||
                this instanceof VelbenixHoldingFragment2 || this instanceof ParticipantChangeFragment || this instanceof VelbenixHoldingFragment3 ||
                this instanceof VelbenixHoldingFragment4 || this instanceof VelbenixHoldingFragment;
    }

    /**
     * Override this method to convert codes from string 108 to a list .<br>
     */
    public void structList() {
    }

    /**
     * hasSend is set before sendRequest so lifecycle checks see the request as sent even if
     * sendRequest posts work asynchronously.
     */
    public void dispatchRequest() {
        this.hasSend = true;
        sendRequest();
    }

    protected void compeleteRefresh() {
        isRefreshing = false;
        if (swipe != null)
            swipe.refreshFinish(0);
    }

    public void setLoadingVisibility(final boolean visible) {
        // No-op when no overlay exists or a pull-to-refresh is running, so the swipe indicator is
        // not doubled by the full-screen overlay.
        if (this.loading != null && !isRefreshing) {
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (loading == null) {
                        return;
                    }
                    if (visible) {
                        if (loading.getVisibility() != View.VISIBLE) {
                            loading.setVisibility(View.VISIBLE);
                            AppJumpUtil.currentFragment.setRefreshEnabled(false);
                        }
                    } else {
                        if (loading.getVisibility() != View.GONE) {
                            loading.setVisibility(View.GONE);
                            if (AppJumpUtil.currentFragment != null)
                                AppJumpUtil.currentFragment.setRefreshEnabled(true);
                        }
                    }
                }
            });
            // Re-arms the 20 second hide timeout on every call; for a hidden fragment it is only
            // cancelled.
            this.mHandler.removeCallbacks(run);
            // hide the loading view after 20 seconds at the latest
            if (isVisible)
                this.mHandler.postDelayed(run, 20000L);
        }
    }

    /**
     * Accepts an externally provided overlay in place of the one from createView; null just clears
     * it.
     */
    public void setLoading(View loading) {
        this.loading = loading;
        if(loading == null) {
            return;
        }
        loading.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        loading.setVisibility(View.GONE);
    }

    /**
     * Override this method to provide the request for connect server. <br/>
     */
    @Keep
    public abstract void sendRequest();

    /**
     * Override this method to implements the logical style of handling UI manipulation after data updated.<br/>
     * It is called from {@link #mHandler} for every message except {@link #REFRESH_DATA} once the layout is initialized.<br/>
     *
     * @param msg the message to handle
     */
    @Keep
    public abstract void _refreshUI(final Message msg);

    /**
     * Override this method to implements the logical style of handling data manipulation after data updated.<br/>
     * It is called from {@link #mHandler} with a {@link #REFRESH_DATA} message.<br/>
     *
     * @param dataList the data List of udp data
     */

    public void _refresh(List<DataStruct> dataList) {
    }

    /**
     * On a failed string 108 request the polling stops and the wait flags are reset so the next
     * performRequest starts waiting again.
     */
    class My108ErrorListener extends AppJumpUtil.RefreshErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            if (timer108 != null) timer108.cancel();
            prepareForReWait108();
        }
    }

    public void prepareForReWait108() {
        isStruct108 = false;
        hasWait = false;
    }

    /**
     * A null array counts as fully available and leaves code108NeedRequest as whatever
     * QuoteHelper.toList returns for null. Otherwise each active code is removed from the list,
     * leaving only the codes still to request.
     */
    public boolean isContainCode(String[] wantedCodes) {
        code108NeedRequest = QuoteHelper.toList(wantedCodes);

        if (wantedCodes == null)
            return true;

        boolean isContain = true;

        for (String code : wantedCodes) {
            if (!AppJumpUtil.activeCodeSet.contains(code))
                isContain = false;
            else
                code108NeedRequest.remove(code);
        }
        return isContain;
    }

    /**
     * An empty codeFields means every update matters. Otherwise an update matters only for a
     * listed code that carries at least one of its listed fields; an unlisted code never
     * refreshes.
     */
    public boolean isNeedRefreshContent(String code, List<String> fieldList) {

        if (this.codeFields == null || this.codeFields.size() == 0)
            return true;

        if (this.codeFields.containsKey(code)) {

            String field;

            for (int i = 0; i < fieldList.size(); i++) {
                field = fieldList.get(i);
                try {
                    if (this.codeFields.get(code).contains(field)) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * The meta data represent the sub-fragment necessary information. <br/>
     * <li> which codes is necessary</li>
     * <li> which field is necessary</li> <br/>
     * <code>
     * codes as key and necessary fields list as value
     * </code>
     */
    public static Map<String, Map<String, List<String>>> codeFieldMapping = new HashMap<String, Map<String, List<String>>>();

    public Map<String, Object> getResultMap() {
        return resultMap;
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            NewVersionUtil.turnDownNewChild(this);
            NewVersionUtil.turnDownNewLevel3Tab(this);

            isVisible = true;
            AppJumpUtil.setRefreshFragment(this);
            // Background thread that polls every 100 ms until the layout exists or the fragment
            // pauses, then requests data if still needed. UIREADY is always sent at the end, even
            // when no request was made.
            new Thread() {
                public void run() {
                    while (!iSOnPause) {
                        if (hadInitializeLayout)
                            break;
                        try {
                            sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (!iSOnPause && isVisible && !hasSend) {
                        AppJumpUtil.useUserId = false;
                        AppJumpUtil.debugMode = false;

                        readBundleData();

                        performRequest();
                    }
                    mHandler.sendEmptyMessage(RefreshContentFragment.UIREADY);
                };
            }.start();

        } else {
            // Stop timers only when moving from visible to hidden, not on repeated hidden hints.
            if (isVisible) {
                removeRequestsAndTimer();
            }
            isVisible = false;
        }

    }

    /**
     * Reuses the parsed string 108 list once isStruct108 is set; otherwise it waits for the codes
     * first.
     */
    public void performRequest() {
        AppJumpUtil.hasLoaded = false;
        if (AppJumpUtil.getRetryCallback() != null) {
            AppJumpUtil.getRetryCallback().retryFinish();
        }
        setLoadingVisibility(true);
        if (isStruct108) {
            dispatchRequest();
        } else {
            startWait(code108);
        }
    }

    public void refresh() {
        this.performRequest();
    }
}
