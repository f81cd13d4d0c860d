/*
 * Abstract base for futures list pages that show quotes in a RecyclerView with charts for one
 * selected row: a primary quote and a secondary, underlying quote. Pushed QuoteItems arrive in
 * handleQuoteStruct, which updates the matching FutureQuote in quoteMap and records marker keys in
 * the shared map. handleUI then reloads the adapter when one of those keys is present. A quote
 * with code "HSI" that carries key "292" goes to applyIndexMode. That method stores the parsed
 * direction in FutureUtil.swipeDirection, rebuilds the per-row view types and reloads the charts.
 * Subclasses supply isUnderlyQuote and may override onPullRefresh and onDataLoaded, and they must
 * set contentView before initViews.
 */
package app.futures.watchlist;

import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.res.ColorRes;
import app.res.DimenRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.talrotia.library.mq.dashboard.ItemDividerDecoration;

import chart.ChartRefresher;

import quote.QuoteItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class OrderRatioData extends TimedRefreshFragment implements ChartRecyclerAdapter.ItemSelectListener {
    /**
     * These four keys mark the update map in handleQuoteStruct. adapterKey and underlyKey are
     * stored with null values, so only their presence counts; indexLineKey carries the secondary
     * quote's code, and handleUI tests it with get != null.
     */
    protected final String adapterKey = "adapter";
    protected final String underlyKey = "underly";
    protected final String statusKey = "status";
    protected final String indexLineKey = "index_line";
    protected String title;
    /**
     * Quotes of the selected row; chart requests and chart updates follow these two fields.
     */
    protected FutureQuote primaryQuote;
    protected FutureQuote secondaryQuote;
    protected RecyclerView recyclerView;
    protected ChartRecyclerAdapter listAdapter;
    protected View contentView;
    /**
     * Maps a code to its FutureQuote. The same map is passed to the adapter, so entries updated
     * here are what the list displays.
     */
    protected Map quoteMap = new HashMap();
    /**
     * Row index to view type (0 or 1), given to the adapter by setViewTypeMap and rebuilt by
     * resetSelectionStates.
     */
    protected SparseIntArray selectedStates = new SparseIntArray();
    protected boolean needsReset = false;
    private LinearLayoutManager layoutManager;
    protected Map extraMap = new HashMap();
    /**
     * Passed to every loadChartData call here; when chart data changes it redraws the whole list.
     */
    protected DataChangeListener updateListener = new DataChangeListener() {
        @Override
        public void onDataChanged() {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    };
    public String sortKey;
    /**
     * Indexed in parallel with symbols; an empty entry means that row has no underlying code.
     */
    protected List underlyCodes = new ArrayList();
    protected List symbols = new ArrayList();
    protected String remarkText = AppJumpUtil.getResString(StringRes2.com_talrotia_future_remark_show_chart);

    /**
     * Applies a chart update only when the quote's code equals the data's own code or its index
     * code; null data, a null quote or an empty code is ignored.
     */
    private void updateQuote(FutureQuote data, QuoteItem quote, HashMap map) {
        if (data == null || quote == null) {
            return;
        }
        String code = quote.getCode();
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (code.equals(data.getCode()) || code.equals(data.getIndexCode())) {
            data.applyChartUpdate(quote, map);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
    }

    @Override
    public void onItemSelected(int index, FutureQuote primaryData, FutureQuote secondaryData) {
        // The new selection is drawn and scrolled to before the chart fields are swapped.
        listAdapter.setSelectedIndex(index);
        listAdapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(index);
        if (this instanceof FutureWatchlistFragment2)
                listAdapter.setFirstBind(true);
        // These calls get the previously selected pair, because the fields are overwritten only
        // afterwards.
        FutureUtil.sendChartRequest(primaryQuote);
        FutureUtil.sendChartRequest(secondaryQuote);
        primaryQuote = primaryData;
        secondaryQuote = secondaryData;
        // Charts load only for a selected quote whose position is 0 or 1. For example, position 2
        // or a null primary skips both loads.
        if (primaryData != null && primaryData.getPosition() <= 1) {
            FutureUtil.loadChartData(primaryData, commandType, System.currentTimeMillis(), updateListener);
            FutureUtil.loadChartData(secondaryData, commandType, System.currentTimeMillis(), updateListener);
        }

        // Posted to the handler so this redraw runs after the current message finishes.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void handleQuoteStruct(QuoteItem quoteItem, HashMap map) {
        String code = quoteItem.getCode();
        if (TextUtils.isEmpty(code)) {
            return;
        }
        Map fields = quoteItem.getFields();
        // Three paths are possible. A code in codes updates its FutureQuote and marks adapterKey.
        // "HSI" carrying "292" switches index mode. Any other code is checked as an underlying
        // quote and for chart fields.
        if (codes.contains(code)) {
            FutureQuote data = (FutureQuote) quoteMap.get(code);
            if (data != null) {
                isNeedRefresh = true;
                data.applyUpdate(quoteItem);
                map.put(adapterKey, null);
                if (fields.containsKey("I5")) {
                    updateQuote(primaryQuote, quoteItem, map);
                    updateQuote(secondaryQuote, quoteItem, map);
                }
            }
        } else {
            if ("HSI".equals(code)&&fields.containsKey("292")){
                applyIndexMode((String) fields.get("292"), map);
            }else {
                if (isUnderlyQuote(quoteItem)) {
                    isNeedRefresh = true;
                    map.put(underlyKey, null);
                    // The index line is marked only for the secondary quote's index code. In the
                    // left direction only key "49" triggers it; in any other direction "49" or
                    // "34" does.
                    if (secondaryQuote!=null&& code.equals(secondaryQuote.getIndexCode())){
                        if (FutureUtil.swipeDirection==FutureUtil.DIRECTION_LEFT){
                            if (fields.containsKey("49")){
                                map.put(indexLineKey, secondaryQuote.getCode());
                            }
                        }else {
                            if (fields.containsKey("49")
                                    || fields.containsKey("34")) {
                                map.put(indexLineKey, secondaryQuote.getCode());
                            }
                        }

                    }
                }
                if (fields.containsKey("I5")) {
                    updateQuote(primaryQuote, quoteItem, map);
                    updateQuote(secondaryQuote, quoteItem, map);
                }
            }
        }
        // A key stored with a null value still makes the map non-empty, so an adapterKey or
        // underlyKey mark alone sets the flag.
        if (!map.isEmpty()) isNeedRefresh = true;
    }

    @Override
    public void handleUI(HashMap map) {
        // underlyKey on its own does not reload the adapter here; only adapterKey, a non-null day
        // or night chart, or a non-null index-line entry does.
        if (map.containsKey(adapterKey) || map.get("dayChart") != null || map.get("nightChart") != null ||map.get(indexLineKey)!=null) {
            if (listAdapter != null)
                listAdapter.setData(symbols, underlyCodes);
        }
    }

    public abstract boolean isUnderlyQuote(QuoteItem quoteItem);

    @Override
    public void initPullToRefresh(View view) {
        swipe = view.findViewById(ViewIds.refresh_layout);
        // Pulling is disabled when updateType is non-zero and the device is unsupported. Otherwise
        // a pull runs performRequest in HAND mode, or onPullRefresh in other modes.
        if (SettingHelper.updateType != 0 && !LoginManager.isSupportedDevice()) {
            swipe.setPullable(false);
        } else {
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefreshing = true;
                    if (SettingHelper.updateType == SettingHelper.HAND) {
                        performRequest();
                    } else {
                        onPullRefresh();
                    }
                }
            });
        }
    }

    public void initViews() {
        // Does nothing until a subclass has set contentView. Pull-to-refresh is set up first
        // because swipe is passed into the adapter constructors below.
        if (contentView == null) return;
        title = AppJumpUtil.getResString(StringRes2.com_talrotia_future_underly);
        initPullToRefresh(contentView);
        recyclerView = contentView.findViewById(ViewIds.future_listview);
        recyclerView.addOnScrollListener(scrollListener);
        layoutManager = new LinearLayoutManager(AppJumpUtil.appContext);
        recyclerView.setLayoutManager(layoutManager);
        ItemDividerDecoration itemDecoration = new ItemDividerDecoration(AppJumpUtil.currentActivity, DividerItemDecoration.VERTICAL, ColorRes.com_talrotia_transparent);
        itemDecoration.setPadding((int) (AppJumpUtil.appResources.getDimension(DimenRes.com_talrotia_future_list_padding)));
        recyclerView.addItemDecoration(itemDecoration);
        swipe.getPullable();
        // The depth page gets FutureWatchlistAdapter and the others get FutureWatchlistAdapter2
        // with remarkText. Both receive these same list and map objects, so later changes to them
        // reach the adapter.
        if (this instanceof FuturesDepthFragment)
            listAdapter = new FutureWatchlistAdapter(symbols, underlyCodes, quoteMap, this, swipe);
        else listAdapter = new FutureWatchlistAdapter2(quoteMap, symbols, underlyCodes, remarkText, this, swipe);
        listAdapter.setViewTypeMap(selectedStates);
        recyclerView.setAdapter(listAdapter);
        listAdapter.setEnabled(true);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false when there is nothing to do: no list yet, or the first row already
        // visible. It returns true only when a scroll to the top was posted.
        if (recyclerView == null) return false;
        if (layoutManager != null && layoutManager.findFirstVisibleItemPosition() == 0) {
            return false;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
        return true;
    }

    public void resetSelectionStates() {
        // Acts only once per setting of needsReset, which it clears. For example, in the RIGHT
        // direction a row with a non-empty underlying code gets 1, while a row with an empty code
        // or beyond underlyCodes gets 0.
        if (needsReset) {
            needsReset = false;

            for (int i = 0; i < symbols.size(); i++) {
                if (underlyCodes.size() > i && !TextUtils.isEmpty((CharSequence) underlyCodes.get(i))) {
                    selectedStates.put(i, FutureUtil.swipeDirection == FutureUtil.DIRECTION_RIGHT ? 1 : 0);
                } else {
                    selectedStates.put(i, 0);
                }
            }

        }
    }

    @Override
    public void structList() {
        super.structList();
    }

    public void applyIndexMode(String result, HashMap map) {
        try {
            // Text that cannot be parsed becomes direction 0.
            int direction = StringUtil.parseIntWithDefault(result, 0);
            FutureUtil.swipeDirection = direction;

            // The first call always records the direction and reloads the selection. Later calls
            // act only when the direction changes, so a repeated value reaches only the swipe
            // guide below.
            if (firstLoad) {
                firstLoad = false;
                currentTabIndex = direction;
                resetSelectionStates();
                reloadSelected();
            } else if (currentTabIndex != direction) {
                currentTabIndex = direction;
                resetSelectionStates();

                // Charts are re-requested only while a row is selected (index >= 0).
                if (listAdapter.getSelectedIndex() >= 0) {
                    FutureUtil.sendChartRequest(primaryQuote);
                    FutureUtil.sendChartRequest(secondaryQuote);
                    FutureUtil.loadChartData(primaryQuote, commandType, System.currentTimeMillis(), updateListener);
                    FutureUtil.loadChartData(secondaryQuote, commandType, System.currentTimeMillis(), updateListener);
                }
            }

            // The swipe guide is posted on every call, including calls where the direction did not
            // change.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    FutureUtil.showSwipeGuide(AppJumpUtil.currentFragment.view);
                }
            });
        } catch (Exception e) {
            // Errors are printed and swallowed, so an exception partway through leaves
            // FutureUtil.swipeDirection already updated.
            e.printStackTrace();
        }
    }

    /**
     * Stays -1 until the first applyIndexMode call.
     */
    int currentTabIndex = -1;

    boolean firstLoad = true;

    /**
     * Rebuilds the primary and secondary quotes from the selected index, checking each list's
     * bounds separately, then runs the onPullRefresh and onDataLoaded hooks, which are empty here.
     */
    protected void reloadSelected() {
        int selected = listAdapter.getSelectedIndex();
        if (selected >= 0 && symbols.size() > selected) {
            primaryQuote = (FutureQuote) quoteMap.get(symbols.get(selected));
            FutureUtil.loadChartData(primaryQuote, commandType, System.currentTimeMillis(), updateListener);
        }
        if (selected >= 0 && underlyCodes.size() > selected) {
            secondaryQuote = (FutureQuote) quoteMap.get(underlyCodes.get(selected));
            FutureUtil.loadChartData(secondaryQuote, commandType, System.currentTimeMillis(), updateListener);
        }
        onPullRefresh();
        onDataLoaded();
    }

    public void onDataLoaded() {
    }

    public void onPullRefresh() {
    }

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // While the list is dragged or settling, AppJumpUtil.debugMode is true. Once it comes
            // to rest the flag is cleared and ChartRefresher.refresh() runs, so charts redraw
            // after scrolling stops.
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
        }
    };
}
