/*
 * Shows the trade-by-trade list for the stock code from AppJumpUtil.getStockCode, filled in one of
 * two ways chosen by LoginState.isStatusThree(). When that is true, sendRequest subscribes to
 * fields "49" and "82S1" over TCP. handleQuoteStruct then merges pushed QuoteHistory records onto
 * the end of tradeList and marks the change in the temp map, and handleUI passes the list to the
 * adapter. Otherwise requestTrades pulls pages of up to 20 CSV rows: the first page with no
 * transNo, and later ones on load-more using the getUpperPrice value of the list's first record,
 * with each parsed page inserted at the front. tradeList is the one list shared by both paths, the
 * adapter and the reset steps in _refreshUI and sendRequest.
 */
package com.talrotia.library.market.quote;

import app.adapters.TransactionDetailAdapter;
import app.text.AdRefreshCallback;
import app.model.QuoteHistory;
import app.model.TickRecord;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import quote.QuoteItem;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.talrotia.library.mq.chart.ChartRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Overrides the TimedRefreshFragment hooks sendRequest, removeRequest, startMyTimer, _refreshUI,
 * handleQuoteStruct and handleUI; codes, swipe, isRefreshing, mHandler and commandType are not
 * declared here and come from that base.
 */
public class DetailTabFragment extends TimedRefreshFragment {
    private View rootView;
    private MyListViewItemNoMove detailList;
    private TransactionDetailAdapter adapter;

    /**
     * Query suffix added to every page request; it gets "&isDelay=y" when not in status three.
     */
    private String authQuery;
    /**
     * Cursor of the last page requested; asking again with the same value ends paging instead of
     * sending a request. sendRequest resets it to empty so a fresh load starts over.
     */
    private String lastTransNo = "";

    // 请求字段
    private String[] priceFields = {"49"};
    private String[] tradeFields = {"82S1"};
    /**
     * Rebuilt by prepareRequestParams as priceFields followed by the mapped tradeFields;
     * removeRequest passes this same list.
     */
    private List requestFields = new ArrayList();
    /**
     * Records in display order, shared by paging, pushed updates and the adapter; on reset it is
     * replaced with a new empty list rather than cleared.
     */
    private List tradeList = new ArrayList();

    /**
     * Narrows the subscription to just the current stock code and rebuilds requestFields; only the
     * status-three path of sendRequest calls it, right before sendQuoteListsTcp.
     */
    private void prepareRequestParams() {
        codes.clear();
        codes.add(AppJumpUtil.getStockCode());

        requestFields.clear();

        Collections.addAll(requestFields, priceFields);

        if (tradeFields != null && tradeFields.length > 0) {
            List<String> tempCodes = new ArrayList<String>();
            Collections.addAll(tempCodes, tradeFields);
            List<String> resultFields = AppJumpUtil.mapCodeFields(tempCodes, false, codes);
            requestFields.addAll(resultFields);
        }
    }

    /**
     * Hides the loading view, and only when a pull-to-refresh started this load clears the flag
     * and ends the swipe animation.
     */
    private void finishRefresh() {
        setLoadingVisibility(false);
        if (isRefreshing) {
            isRefreshing = false;
            swipe.refreshFinish(0);
        }
    }

    private void initViews() {
        // authQuery is built only here, so a later login-state change does not alter it until the
        // view is created again.
        authQuery = AppJumpUtil.getAuthQuery();
        if (!LoginState.isStatusThree())
            authQuery += "&isDelay=y";

        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
        // Pulling is turned off only in status three with a non-zero SettingHelper.updateType;
        // otherwise a pull sets isRefreshing and asks the main fragment to refresh, and
        // finishRefresh later ends the animation.
        if (!(LoginState.isStatusThree() && SettingHelper.updateType != 0)) {
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefreshing = true;
                    AppJumpUtil.getMainFragment().refresh();
                }
            });
        } else {
            swipe.setPullable(false);
        }
        rootView.findViewById(ViewIds.support_remark).setVisibility(AppJumpUtil.isSupportRemarkHidden() ? View.GONE : View.VISIBLE);
        // The time header is shown outside status three and kept invisible, still taking space, in
        // it.
        TransTextView time = (TransTextView) rootView.findViewById(ViewIds.time);
        if (!LoginState.isStatusThree())
            time.setVisibility(View.VISIBLE);
        else
            time.setVisibility(View.INVISIBLE);
        detailList = (MyListViewItemNoMove) rootView.findViewById(ViewIds.detail_listview);
        // The list gets the swipe layout only when pulling is enabled.
        if (swipe.getPullable()) {
            detailList.setSwipe(swipe);
        }
        detailList.setFocusable(false);

        // Row height in pixels, e.g. scale factor 1.0 and density 3.0 give 1.0 × 20 × 3.0 = 60;
        // the cast drops any fraction.
        int rowHeight = (int) (AppJumpUtil.getScaleFactor() * 20 * AppJumpUtil.density);

        LayoutInflater inflater = LayoutInflater.from(AppJumpUtil.currentActivity);
        adapter = new TransactionDetailAdapter(inflater, rowHeight, false);
        detailList.setAdapter(adapter);
        AppJumpUtil.selectedIndex = detailList.getId();

        setupListView();
    }

    /**
     * Wires the list's load-more footer to fetch the page before the first shown record.
     */
    private void setupListView() {

        detailList.setLoadMoreCallback(new AdRefreshCallback() {
            @Override
            public void onLoadMore() {
                if (tradeList == null || tradeList.size() <= 0)
                    return;

                // Index 0 is where each page is inserted, so its getUpperPrice value is the cursor
                // for the next page; the list stays disabled until the response, or the
                // repeat-cursor check in requestTrades, enables it again.
                TickRecord lastItem = (TickRecord) tradeList.get(0);
                if (lastItem != null) {
                    detailList.setEnabled(false);
                    requestTrades(lastItem.getUpperPrice());
                }
                QuoteTabFragment.showFullAd();
            }
        });

        detailList.setLoadMoreFooter(14, AppJumpUtil.getResString(StringRes2.com_talrotia_more_detail));
    }

    /**
     * Fetches one page of up to 20 rows; a null or empty transNo fetches the first page and ends
     * any pull-to-refresh, while a non-empty one is sent as the transNo parameter.
     */
    private void requestTrades(String transNo) {
        String ResKey = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_trans_dets_whole_day_trans);
        String param = "code=" + AppJumpUtil.getStockCode() + authQuery + "&limit=20";
        if (!TextUtils.isEmpty(transNo)) {
            // Asking with the cursor just used means paging has stopped moving, so the footer is
            // hidden and no request is sent.
            if (lastTransNo.equals(transNo)) {
                detailList.setEnabled(true);
                detailList.setLoadingView(false);
                detailList.setFooterVisibility(false);
                return;
            } else {
                lastTransNo = transNo;
                param += "&transNo=" + transNo;
            }
        }

        ChartRequest request = new ChartRequest(transNo) {

            @Override
            public void handleResponse(Object response) {
                handleTrades((List) response);
            }

            public void handleTrades(List response) {
                // 如果没有传递 transNo，则重置 UI
                if (TextUtils.isEmpty(transNo)) {
                    finishRefresh();
                } else if (!transNo.equals(this.key)) {
                    // 如果传递了 transNo 但回调返回时传递的 transNo 不匹配，忽略
                    return;
                }

                if (response != null) {
                    // 1. 解析当前屏幕页的原始数据
                    List<TickRecord> newPageItems = new ArrayList<TickRecord>();
                    for (int i = 0; i < response.size(); i++) {
                        try {
                            String responseStr = (String) response.get(i);
                            String[] split = StringUtil.splitCsv(responseStr);
                            // A row is kept only with at least seven CSV fields and a digits-only
                            // first field; a row that throws while parsing is logged and skipped,
                            // so one bad row does not drop the page.
                            if (split != null && split.length >= 7 && !TextUtils.isEmpty(split[0]) && TextUtils.isDigitsOnly(split[0])) {
                                TickRecord tick = new TickRecord();
                                if (!TextUtils.isEmpty(split[1]) && split[1].length() == 5) {
                                    // Five-digit values are left-padded to six so the slicing
                                    // below works, e.g. "93005" becomes "093005" and then
                                    // "09:30:05".
                                    split[1] = "0" + split[1];
                                }
                                tick.setSeqNo(split[1].substring(0, 2) + ":" + split[1].substring(2, 4) + ":" + split[1].substring(4));
                                tick.setUpperPrice(split[2]);
                                tick.setLowPrice(split[3]);
                                tick.setStartTime(split[4]);
                                tick.setCount(StringUtil.parseLongSafe(split[5]));
                                tick.setRefPrice(StringUtil.parseDoubleSafe(split[6]));
                                newPageItems.add(tick);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // 2. 把新一页的数据插到列表最前面
                    if (newPageItems.size() > 0) {
                        if (tradeList == null) {
                            tradeList = new ArrayList<>(newPageItems);
                        } else if (tradeList.size() == 0) {
                            tradeList.addAll(newPageItems);
                        } else {
                            // Overlap is decided by comparing parseIntSafe of getUpperPrice on the
                            // new page's last record and the list's current first record.
                            TickRecord lastNewItem = newPageItems.get(newPageItems.size() - 1);
                            TickRecord firstExistingItem = (TickRecord) tradeList.get(0);

                            // 情况 A：新一页的最后一条不小于当前列表第一条 -> 有重叠
                            if (StringUtil.parseIntSafe(lastNewItem.getUpperPrice()) >= StringUtil.parseIntSafe(firstExistingItem.getUpperPrice())) {
                                // 避免重复数据：过滤掉不小于老列表第一条的新数据
                                int overlapIndex = -1;
                                // Scans back from the end for the last record below the existing
                                // first one and inserts everything up to it. E.g. existing first
                                // 50 and new page 45, 48, 50, 52: 52 and 50 are skipped, index 1
                                // is found, and 45, 48 go to the front. If no record is below,
                                // nothing is inserted.
                                for (int i = newPageItems.size() - 1; i >= 0; i--) {
                                    TickRecord item = newPageItems.get(i);
                                    if (StringUtil.parseIntSafe(item.getUpperPrice()) < StringUtil.parseIntSafe(firstExistingItem.getUpperPrice())) {
                                        overlapIndex = i;
                                        break;
                                    }
                                }
                                if (overlapIndex >= 0) {
                                    // 把不重叠的部分插到最前面
                                    tradeList.addAll(0, newPageItems.subList(0, overlapIndex + 1));
                                }
                            }
                            // 情况 B：新一页的最后一条比当前列表第一条更小 -> 整页加到最前面
                            else {
                                tradeList.addAll(0, newPageItems);
                            }
                        }
                    }


                    if (tradeList != null) {
                        // 页脚自动检测是否已经到底
                        if (tradeList.size() == 0 || (tradeList.size() > 0 && StringUtil.parseIntSafe(((TickRecord) tradeList.get(0)).getUpperPrice()) <= 1)) {
                            detailList.setFooterVisibility(false);
                        } else {
                            detailList.setFooterVisibility(true);
                        }
                        // Re-enables the list that onLoadMore disabled and hides its loading view.
                        adapter.setItems(tradeList);
                        detailList.setLoadingView(false);
                        detailList.setEnabled(true);
                    }
                }
            }
        };
        // Errors go to RefreshErrorListener; a response comes back through handleResponse.
        RequestCommand.requestWithData(request, new AppJumpUtil.RefreshErrorListener(), ResKey, param);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // Message 101, sent from onPause, swaps in an empty list and hides the footer; 106 drops
        // the current subscription and issues it again.
        switch (msg.what) {
            case 101:
                if (adapter != null) {
                    tradeList = new ArrayList();
                    adapter.setItems(tradeList);
                }
                if (detailList != null)
                    detailList.setFooterVisibility(false);
                break;
            case 106:
                removeRequest();
                performRequest();
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleQuoteStruct(QuoteItem qi, HashMap temp) {
        try {
            // Pushes for any code other than the current one are ignored; isNeedRefresh becomes
            // true whenever temp holds any entry.
            String code = qi.getCode();
            if (!code.equals(AppJumpUtil.getStockCode())) {
                return;
            }

            Map<String, Object> items = qi.getFields();
            if (items.containsKey("49")) {
                // Stays NaN when field 49 is null or does not parse.
                double castMinTurnover = Double.NaN;
                if (items.get("49") != null) {
                    castMinTurnover = StringUtil.parseDoubleWithDefault(items.get("49").toString(), Double.NaN);
                }
                if (adapter != null) {
                    adapter.setMinTurnover(castMinTurnover);
                    // The redraw is posted to mHandler rather than run here.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
            if (items.containsKey("82S1")) {
                if (items.get("82S1") != null && items.get("82S1") instanceof QuoteHistory) {
                    QuoteHistory quoteSdkHis = ((QuoteHistory) items.get("82S1"));
                    if (quoteSdkHis != null && quoteSdkHis.getItems() != null) {
                        Vector<TickRecord> castHis = quoteSdkHis.getItems();
                        if (castHis != null) {
                            TickRecord localLastTrans = null;
                            if (tradeList != null && tradeList.size() > 0)
                                localLastTrans = (TickRecord) tradeList.get(tradeList.size() - 1);
                            // If the local last record is at or beyond the push's first one, only
                            // the newer tail of the push is added. Walking the push from its end,
                            // records above the local last are collected until one is at or below
                            // it, then they are appended in reverse to keep push order. E.g. local
                            // last 30 and push 28, 30, 31, 33 collect 33, 31 and append 31, 33.
                            if (localLastTrans != null && StringUtil.parseIntSafe(localLastTrans.getUpperPrice()) >= StringUtil.parseIntSafe(castHis.get(0).getUpperPrice())) {
                                List<TickRecord> addList = new ArrayList();
                                for (int i = castHis.size() - 1; i >= 0; i--) {
                                    TickRecord tmp = castHis.get(i);
                                    if (StringUtil.parseIntSafe(tmp.getUpperPrice()) <= StringUtil.parseIntSafe(localLastTrans.getUpperPrice())) {
                                        break;
                                    } else {
                                        addList.add(tmp);
                                    }
                                }
                                for (int i = addList.size() - 1; i >= 0; i--) {
                                    TickRecord tmp = addList.get(i);
                                    tradeList.add(tmp);
                                }
                            } else {
                                // Otherwise the whole push is appended, and the footer follows the
                                // same value-1-or-less rule as paged loads.
                                tradeList.addAll(castHis);
                                if (tradeList != null && tradeList.size() > 0 && StringUtil.parseIntSafe(((TickRecord) tradeList.get(0)).getUpperPrice()) <= 1) {
                                    detailList.setFooterVisibility(false);
                                } else {
                                    detailList.setFooterVisibility(true);
                                }
                            }

                        }
                    }
                    // Records the code so handleUI hands the updated list to the adapter.
                    temp.put("82S1", code);
                }
            }
            isNeedRefresh = temp.size() > 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleUI(HashMap temp) {
        // Refreshes the adapter only when the merge stored the current stock code under "82S1".
        String code = AppJumpUtil.getStockCode();
        if (code.equals(temp.get("82S1"))) {
            adapter.setItems(tradeList);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_quote_trans_dets, container, false);
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (detailList != null) {
            detailList.setFooterVisibility(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing clears the list through case 101 of _refreshUI.
        mHandler.sendEmptyMessage(101);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void removeRequest() {
        // Outside status three nothing is subscribed, so this returns without acting.
        if (!LoginState.isStatusThree())
            return;
        super.removeRequest();
        RequestCommand.sendQuoteLists(codes, requestFields);
    }

    @Override
    public void sendRequest() {
        // Resets paging state, including the repeat-cursor guard, before any new load.
        if (detailList != null) {
            lastTransNo = "";
            detailList.isLoadingMore = false;
            detailList.setEnabled(true);
            detailList.setLoadingView(false);
            detailList.setFooterVisibility(false);
        }
        if (LoginState.isStatusThree()) {
            prepareRequestParams();
            // In status three, data then arrives through handleQuoteStruct instead of page
            // requests.
            RequestCommand.sendQuoteListsTcp(codes, requestFields, commandType);
        } else {

            if (adapter != null) {
                // Otherwise the list is emptied, applied to the adapter on the handler, and the
                // first page is requested; the list is replaced only if the adapter exists.
                tradeList = new ArrayList();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null){
                            adapter.setItems(tradeList);
                        }
                    }
                });
            }
            requestTrades(null);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs a screen view each time the tab becomes visible.
        if (isVisibleToUser)
            AppJumpUtil.logScreen("Quote_CapFlow_WholeDayTrans");
    }


    @Override
    public void startMyTimer() {
        // Only status three runs the base timer; otherwise one sendRequest loads the first page,
        // and later pages come from load-more.
        if (LoginState.isStatusThree())
            super.startMyTimer();
        else
            sendRequest();
    }

}
