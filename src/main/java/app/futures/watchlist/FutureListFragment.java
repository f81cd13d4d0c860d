/*
 * Shows a RecyclerView of futures quotes and keeps them current: cached FutureQuote objects live
 * in quotesByCode, and the adapter reads two index-aligned code lists, primaryCodes and
 * loadedCodes. Pushed data arrives in _refresh and goes to RefreshDataTask on
 * AppJumpUtil.executor. That task updates the cached quotes off the main thread and posts message
 * 2 or 3 to mHandler, and _refreshUI then ends any pull-to-refresh and rebinds the adapter.
 * sendRequest fetches a market-status response, sets FutureUtil.swipeDirection, rebuilds
 * priceFlags when loadingMore is set, and reloads chart data for the selected row. When ads are
 * enabled it also builds a banner that reaches the adapter only once loaded. onItemSelected and
 * sendRequest use adapter without a null check, so initViews must have run first; the empty hook
 * methods let subclasses react to these events.
 */
package app.futures.watchlist;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.DataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.dashboard.ItemDividerDecoration;
import com.android.volley.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quote.QuoteBatch;
import quote.QuoteItem;

import app.res.ColorRes;
import app.res.DimenRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class FutureListFragment extends RefreshContentFragment implements ChartRecyclerAdapter.ItemSelectListener {

    protected FutureWatchlistAdapter2 adapter;
    protected RecyclerView recyclerView;
    protected View rootView;
    protected String underlyingCode;
    protected String marketCode;
    protected FutureQuote primaryQuote;
    protected FutureQuote secondaryQuote;

    /**
     * Computed once when the fragment is constructed, from AppJumpUtil.appsFlyerEnabled and from
     * the chart mode being 2; later changes to either are not seen by this instance.
     */
    private boolean adsEnabled = !AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2;
    /**
     * Holds the current banner: each ad pass in sendRequest replaces it, and onDestroyView
     * destroys it.
     */
    private AdManagerAdView adView;

    // 数据回调监听器
    protected DataChangeListener dataChangeListener = new DataChangeListener() {
        @Override
        public void onDataChanged() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Keyed by code; the adapter gets this same map in initViews, so in-place updates from
     * RefreshDataTask show after the next rebind or notify.
     */
    protected Map quotesByCode = new HashMap<String, FutureQuote>();
    /**
     * Row index to 0 or 1, written in sendRequest when loadingMore is set and handed to the
     * adapter as its view-type map.
     */
    protected SparseIntArray priceFlags = new SparseIntArray();
    /**
     * Parallel to primaryCodes: row i pairs primaryCodes.get(i) with loadedCodes.get(i) as its
     * secondary quote. This list may be shorter, or hold empty strings for rows with no secondary.
     */
    protected List loadedCodes = new ArrayList<String>();
    protected List primaryCodes = new ArrayList<String>();
    /** codes of the real-time and of the delayed quote request, comma-joined */
    protected String quoteRequestCodes = "";
    protected String timeRequestCodes = "";

    @Override
    public void _refresh(List list) {
        // The task runs on AppJumpUtil.executor, so quote objects change off the main thread; the
        // UI learns of it only through mHandler messages 2 and 3. Items whose code is in codes
        // count as cached quotes.
        super._refresh(list);
        RefreshDataTask dataTask = new RefreshDataTask(list, codes);
        AppJumpUtil.executor.execute(dataTask);
    }

    @Override
    public void _refreshUI(Message msg) {
        int what = msg.what;
        switch (what) {
            // Messages 2 (cached quotes changed) and 3 (secondary quote field change) are handled
            // the same way; any other what value is ignored.
            case 2:
            case 3:
                // Only a user pull sets isRefreshing, so the refresh animation is finished once,
                // by the first message after that pull.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                if (adapter != null) {
                    adapter.setData(primaryCodes, loadedCodes);
                }
                break;
        }
    }

    @Override
    public void onItemSelected(int position, FutureQuote primaryQuote, FutureQuote secondaryQuote) {
        // The fields are set before the hook runs, so subclasses see the new pair both through the
        // parameters and through primaryQuote and secondaryQuote.
        this.primaryQuote = primaryQuote;
        this.secondaryQuote = secondaryQuote;
        onSelectionChanged(position, primaryQuote, secondaryQuote);
        adapter.setSelectedIndex(position);
        // Only FutureWatchlistFragment instances mark the adapter for a first bind.
        if(this instanceof FutureWatchlistFragment) adapter.setFirstBind(true);
        adapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(position);
        // Charts are loaded here only when the primary quote's getPosition() is at most 1; for
        // position 5, for example, none are requested by this method.
        if(primaryQuote != null && primaryQuote.getPosition() <= 1) {
            FutureUtil.loadChartData(primaryQuote, null, System.currentTimeMillis(), dataChangeListener);
            FutureUtil.loadChartData(secondaryQuote, null, System.currentTimeMillis(), dataChangeListener);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference keeps a later ad pass in sendRequest from calling destroy on the
        // same banner again.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    public void initViews() {
        // Does nothing until a subclass has assigned rootView.
        if (rootView == null) return;

        underlyingCode = AppJumpUtil.getResString(StringRes2.com_talrotia_future_underly);

        swipe = rootView.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // FutureQuoteBmpFragment instances call onCodeChanged("") on a pull; every other
                // subclass asks MainHelper for a delayed full-screen ad instead.
                if (!(FutureListFragment.this instanceof FutureQuoteBmpFragment)) {
                    MainHelper.delayRequestFullAd("");
                } else {
                    FutureListFragment.this.onCodeChanged("");
                }
                // Set before the request so that the next message 2 or 3 in _refreshUI stops the
                // refresh animation.
                isRefreshing = true;
                sendRequest();
            }
        });
        // 初始化 RecyclerView 和 Adapter
        recyclerView = rootView.findViewById(ViewIds.future_listview);
        // Kept in a field because refreshChildAndScrollTop reads the first visible position from
        // it.
        layoutManager = new LinearLayoutManager(AppJumpUtil.appContext);
        recyclerView.setLayoutManager(layoutManager);
        ItemDividerDecoration itemDecoration = new ItemDividerDecoration(AppJumpUtil.currentActivity, RecyclerView.VERTICAL, ColorRes.com_talrotia_transparent);
        itemDecoration.setPadding((int) AppJumpUtil.appResources.getDimension(DimenRes.com_talrotia_future_list_padding));
        recyclerView.addItemDecoration(itemDecoration);

        // The adapter shares quotesByCode, primaryCodes and loadedCodes with the fragment rather
        // than receiving a snapshot.
        adapter = new FutureWatchlistAdapter2(quotesByCode, primaryCodes, loadedCodes, marketCode, this, swipe);
        adapter.setViewTypeMap(priceFlags);
        recyclerView.setAdapter(adapter);
    }

    private LinearLayoutManager layoutManager;
    @Override
    public boolean refreshChildAndScrollTop() {
        if (recyclerView == null) {
            return false;
        }
        if (layoutManager != null) {
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            if (firstVisibleItem == 0) { 
                return false;
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
        return true;
    }

    @Override
    public void sendRequest() {
        RequestCommand.requestWithData(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                // Set first because the flag loop below and the push handling in RefreshDataTask
                // both branch on this direction.
                FutureUtil.swipeDirection = FutureUtil.getTrailingNumber(response);
                FutureListFragment fragment = FutureListFragment.this;
                // Example: primaryCodes of size 3, loadedCodes ["A", ""] and direction right give
                // flags {0:1, 1:0, 2:0}; with any other direction all three are 0.
                if (fragment.loadingMore) {
                    fragment.loadingMore = false;
                    for (int i = 0; i < fragment.primaryCodes.size(); i++) {
                        if (fragment.loadedCodes.size() > i && !TextUtils.isEmpty((CharSequence) fragment.loadedCodes.get(i))) {
                            fragment.priceFlags.put(i, FutureUtil.swipeDirection == FutureUtil.DIRECTION_RIGHT ? 1 : 0);
                        } else {
                            fragment.priceFlags.put(i, 0);
                        }
                    }
                }
                // The hooks run before the selected index is resolved, so a subclass can refill
                // the code lists first.
                onListUpdated();
                onQuotesUpdated();
                int index = adapter.getSelectedIndex();
                // Each list is bounds-checked on its own: with index 2 and loadedCodes of size 2,
                // only the primary quote is reloaded.
                if (index >= 0 && fragment.primaryCodes.size() > index) {
                    fragment.primaryQuote = (FutureQuote) fragment.quotesByCode.get(fragment.primaryCodes.get(index));
                    FutureUtil.loadChartData(fragment.primaryQuote, null, System.currentTimeMillis(), dataChangeListener);
                }
                if (index >= 0 && fragment.loadedCodes.size() > index) {
                    fragment.secondaryQuote = (FutureQuote) fragment.quotesByCode.get(fragment.loadedCodes.get(index));
                    FutureUtil.loadChartData(fragment.secondaryQuote, null, System.currentTimeMillis(), dataChangeListener);
                }
                // Uses the view of AppJumpUtil.currentFragment, which need not be this fragment.
                FutureUtil.showSwipeGuide(AppJumpUtil.currentFragment.view);
            }
        }, new AppJumpUtil.RefreshErrorListener(), AppJumpUtil.getResString(StringRes2.com_talrotia_market_status) + "?code=HSI", null);

        // Runs right after the request is sent, without waiting for its response, and is posted to
        // mHandler.
        if (adsEnabled) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String indexCode = getIndexCode();
                    Bundle adParam = null;
                    // A null from getIndexCode means the banner is requested with no extra
                    // parameter bundle.
                    if (indexCode != null) {
                        adParam = new Bundle();
                        adParam.putString("index", indexCode);
                    }
                    if (adView != null) {
                        adView.destroy();
                    }
                    adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "",
                            "Futures", new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    super.onAdFailedToLoad(loadAdError);
                                    // A failed load clears the slot, so the adapter stops showing
                                    // the earlier banner, which was destroyed above.
                                    adapter.setAdView(null);
                                }

                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                    adapter.setAdView(adView);
                                }
                            }, adParam);
                }
            });
        }

    }

    /**
     * 数据刷新
     */
    class RefreshDataTask implements Runnable {
        private List data;
        /**
         * The codes whose items update cached FutureQuote objects; every other code goes to
         * onQuoteReceived.
         */
        private List loadCodes;

        public RefreshDataTask(List data, List loadCodes) {
            this.data = data;
            this.loadCodes = loadCodes;
        }

        @Override
        public void run() {
            for (DataStruct struct : (List<DataStruct>) this.data) {
                if (struct instanceof QuoteBatch) {
                    QuoteBatch batch = (QuoteBatch) struct;
                    int count = batch.getCount();
                    // Batches with a count of 0 or less are skipped without reading their items.
                    if (count > 0) {
                        List<QuoteItem> list = batch.getItems();
                        for (QuoteItem item : list) {
                            String itemCode = item.getCode();
                            Map itemValues = item.getFields();
                            // Codes that are not in loadCodes go to onQuoteReceived instead of the
                            // cached FutureQuote. An empty code also gets here and reaches equals,
                            // so a null code would throw at that call.
                            if (TextUtils.isEmpty(itemCode) || !loadCodes.contains(itemCode)) {
                                onQuoteReceived(item);
                                // A push for the secondary quote's index code sends message 3 for
                                // each matching item. With left swipe only field key "49" counts;
                                // in any other direction "49" or "34" counts.
                                if (itemCode.equals(secondaryQuote == null ? null : secondaryQuote.getIndexCode()) && secondaryQuote != null) {
                                    if (FutureUtil.swipeDirection == FutureUtil.DIRECTION_LEFT) {
                                        if (itemValues.containsKey("49")) {
                                            mHandler.sendEmptyMessage(3);
                                        }
                                    } else {
                                        if (itemValues.containsKey("49") || itemValues.containsKey("34")) {
                                            mHandler.sendEmptyMessage(3);
                                        }
                                    }
                                }
                                continue;
                            }
                            // Apply updates
                            FutureQuote quoteItem = (FutureQuote) quotesByCode.get(itemCode);
                            // A code listed in loadCodes but missing from quotesByCode is ignored
                            // and does not set pendingUpdate.
                            if (quoteItem != null) {
                                pendingUpdate = true;
                                quoteItem.applyUpdate(item);
                            }
                        }
                    }
                }
            }
            // One message 2 is sent per run, however many quotes changed in it.
            if (pendingUpdate) {
                pendingUpdate = false;
                mHandler.sendEmptyMessage(2);
            }
        }
    }

    // Callbacks
    public void onQuoteReceived(QuoteItem item) {
    }

    /**
     * Called from the sendRequest response before the selected quotes are looked up again.
     */
    public void onListUpdated() {
    }

    public void onQuotesUpdated() {
    }

    /**
     * Called from onItemSelected after the fields are set and before the adapter moves its
     * selection.
     */
    protected void onSelectionChanged(int position, FutureQuote primaryQuote, FutureQuote secondaryQuote) {
    }

    /**
     * The default null means banners are requested with no "index" parameter.
     */
    protected String getIndexCode() {
        return null;
    }

    /**
     * Pull-to-refresh calls this with "" on FutureQuoteBmpFragment instances.
     */
    public void onCodeChanged(String newCode) {
    }

    /**
     * Cleared by the next sendRequest response, which rebuilds priceFlags only while this is true.
     */
    protected boolean loadingMore = false;
    protected String[] pendingCodes = new String[2];
    String sortKey = "";
    String sortOrder = "";

    /**
     * Set and cleared in RefreshDataTask on the executor thread; it only decides whether message 2
     * is sent.
     */
    protected boolean pendingUpdate = false;
}
