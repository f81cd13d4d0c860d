/*
 * Shows a stock's whole-day tick list, kept in ascending order of each TickRecord's upper-price
 * value, which also serves as the transNo paging cursor. When LoginState.isStatusThree() holds,
 * records arrive through a TCP quote subscription built from field "49" and the mapped "82S1". In
 * that mode handleQuoteStruct appends newer ticks at the tail and handleUI hands the list to the
 * adapter. Otherwise each sendRequest loads a first page of 30 CSV rows over HTTP, and the list
 * footer's load-more fetches rows before the first record's cursor and prepends them. transList is
 * the state both paths read and replace.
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
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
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

public class WholeDayTransFragment extends TimedRefreshFragment {
    private String stockCode;
    private TransactionDetailAdapter adapter;
    private String requestUrl;
    /**
     * Cursor of the last load-more request, so the same transNo is never fetched twice in a row;
     * sendRequest resets it to empty.
     */
    private String lastTransNo = "";
    /**
     * Holds "49" first, then whatever AppGlobals.mapCodeFields returns for "82S1"; rebuilt by
     * buildRequestFields before each TCP send and reused by removeRequest.
     */
    private List requestFieldList;
    private MyListViewItemNoMove listView;
    /**
     * Index 0 holds the smallest cursor and the last index the largest; both merge paths and the
     * footer checks rely on this order.
     */
    private List transList;
    private String[] priceFieldIds = new String[]{"49"};
    private String[] transFieldIds = new String[]{"82S1"};
    private View rootView;


    public WholeDayTransFragment() {
        requestFieldList = new ArrayList();
        transList = new ArrayList();
    }

    /**
     * The inherited codes list is reduced to just this stock so the subscription and the later
     * removal cover one code only.
     */
    private void buildRequestFields() {
        codes.clear();
        codes.add(stockCode);
        requestFieldList.clear();
        Collections.addAll(requestFieldList, priceFieldIds);
        // The price field is added as is, while the trade field goes through mapCodeFields
        // together with codes, so its request id may differ from "82S1".
        if (transFieldIds != null && transFieldIds.length > 0) {
            ArrayList list = new ArrayList();
            Collections.addAll(list, transFieldIds);
            List mappedFields = AppGlobals.mapCodeFields(list, false, codes);
            requestFieldList.addAll(mappedFields);
        }
    }

    /**
     * Finishes the swipe animation only when a pull started it, leaving timer-driven reloads
     * untouched.
     */
    private void hideLoadingAndRefresh() {
        setLoadingVisibility(false);
        if (isRefreshing) {
            isRefreshing = false;
            swipe.refreshFinish(0);
        }
    }

    private void initViews() {
        // Auth query string appended after the code in every HTTP page URL; it is unrelated to the
        // cursor parameter of loadTrans that shares its name.
        requestUrl = AppGlobals.getAuthQuery();

        if (!LoginState.isStatusThree()) {
            requestUrl += ("&isDelay=y");
        }
        swipe = rootView.findViewById(ViewIds.refresh_layout);
        // With status three and a nonzero SettingHelper.updateType, pull-to-refresh is disabled;
        // in every other case a pull marks isRefreshing so the first-page response can end the
        // animation.
        if (LoginState.isStatusThree() && SettingHelper.updateType != 0) {
            swipe.setPullable(false);
        } else {
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    isRefreshing = true;
                    AppGlobals.currentFragment.refresh();
                }
            });
        }
        View tvRemark = rootView.findViewById(ViewIds.support_remark);
        tvRemark.setVisibility(AppGlobals.isSupportRemarkHidden() ? View.GONE : View.VISIBLE);

        TransTextView tvTime = rootView.findViewById(ViewIds.time);

        if(!LoginState.isStatusThree())
        {
            tvTime.setVisibility(View.VISIBLE);
        }else {
            tvTime.setVisibility(View.INVISIBLE);
        }

        listView = rootView.findViewById(ViewIds.detail_listview);
        // The list only takes the swipe layout when pulling is allowed, so a disabled layout never
        // receives the list's scroll handling.
        if (swipe.getPullable()) {
            listView.setSwipe(swipe);
        }
        listView.setFocusable(false);
        // Row height in pixels, for example scale 1.0 and density 2.0 give 1.0 × 25 × 2.0 = 50.
        int textHeight = (int) (AppGlobals.getScaleFactor() * 25.0F * AppGlobals.density);
        LayoutInflater inflater = LayoutInflater.from(AppGlobals.currentActivity);
        adapter = new TransactionDetailAdapter(inflater, textHeight, false);
        listView.setAdapter(adapter);
        AppGlobals.selectedIndex = listView.getId();

        setupFooter();
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);

        // 106 restarts the request by removing and re-sending it; 101, posted from onPause,
        // empties the shown list and hides the footer so a stale page is not kept.
        switch (msg.what) {
            case 106:
                removeRequest();
                performRequest();
                break;
            case 101:
                if (adapter != null) {
                    // A new list is assigned instead of clearing the old one, because the adapter
                    // may still hold the previous instance.
                    transList = new ArrayList();
                    adapter.setItems(transList);
                }
                if (listView != null)
                    listView.setFooterVisibility(false);
                break;

        }

    }

    @Override
    public void handleQuoteStruct(QuoteItem item, HashMap updateUIRows) {
        try {
            String code = item.getCode();

            // Updates for other codes are ignored, since this fragment subscribes to one stock.
            if (!code.equals(stockCode))
                return;
            Map<String, Object> map = item.getFieldMap();

            if (map.containsKey("49")) {

                // A missing or unparseable price becomes NaN, which is passed to setMinTurnover
                // unchanged; the redraw is posted through mHandler.
                double price = Double.NaN;
                if (map.get("49") != null) {
                    price = StringUtil.parseDoubleWithDefault(map.get("49").toString(), Double.NaN);
                }

                if (adapter != null) {
                    adapter.setMinTurnover(price);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }


            if (map.containsKey("82S1")) {
                if (map.get("82S1") != null && (map.get("82S1") instanceof QuoteHistory)) {
                    QuoteHistory quoteHistory = (QuoteHistory) map.get("82S1");
                    if (quoteHistory != null) {
                        if (quoteHistory.getItems() != null) {
                            Vector c4List = quoteHistory.getItems();
                            if (c4List != null) {
                                TickRecord c3Data = null;
                                if (transList != null && transList.size() > 0) {
                                    c3Data = (TickRecord) transList.get(transList.size() - 1);
                                }
                                // Incoming ticks overlap the list when the last stored cursor is
                                // at least the first incoming one; then only the newer tail is
                                // kept.
                                if (c3Data != null && StringUtil.parseIntSafe(c3Data.getUpperPrice()) >= StringUtil.parseIntSafe(((TickRecord) c4List.get(0)).getUpperPrice())) {
                                    //c4List只要比c3最后一个大的数据
                                    List neededList = new ArrayList();
                                    // Walks the incoming ticks backward and stops at the first one
                                    // not newer. For example, last stored 105 and incoming 103 to
                                    // 107 collect 107 and 106, then stop at 105.
                                    for (int i = c4List.size() - 1; i >= 0; i--) {
                                        if (StringUtil.parseIntSafe(((TickRecord) c4List.get(i)).getUpperPrice()) > StringUtil.parseIntSafe(c3Data.getUpperPrice())) {
                                            TickRecord neededData = (TickRecord) c4List.get(i);
                                            neededList.add(neededData);
                                        } else {
                                            break;
                                        }

                                    }
                                    // The collected ticks are in descending order, so they are
                                    // added back to front to keep transList ascending, giving 106
                                    // then 107.
                                    for (int i = neededList.size() - 1; i >= 0; i--) {
                                        transList.add((TickRecord) neededList.get(i));
                                    }
                                } else {
                                    // No overlap or an empty list means the whole batch is
                                    // appended, and the footer shows unless the first cursor is 1
                                    // or less, which marks that there is nothing earlier to load.
                                    transList.addAll(c4List);
                                    if (transList != null && transList.size() > 0 && StringUtil.parseIntSafe(((TickRecord) transList.get(0)).getUpperPrice()) <= 1) {
                                        listView.setFooterVisibility(false);
                                    } else {
                                        listView.setFooterVisibility(true);
                                    }
                                }
                            }
                        }
                    }
                    // The update is flagged even when no tick was added, so handleUI still
                    // refreshes the adapter; isNeedRefresh follows whether any row was flagged.
                    updateUIRows.put("82S1", code);

                }
            }
            isNeedRefresh = updateUIRows.size() > 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleUI(HashMap updateUIRows) {
        // Only the trade field triggers a list update; a price-only change is already redrawn by
        // the posted notifyDataSetChanged.
        if (stockCode.equals(updateUIRows.get("82S1"))) {
            adapter.setItems(transList);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stockCode = RevampUtils.getQuoteCodeArgument(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(LayoutRes.com_talrotia_quote_trans_dets_revamp, container, false);
        initViews();
        // Wraps the inflated view through the base class after views and bottom spacing are set
        // up.
        RevampUtils.adjustQuoteBottomBlank(rootView,8);
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listView != null) {
            listView.setFooterVisibility(false);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.sendEmptyMessage(101);
    }

    @Override
    public void removeRequest() {
        // Outside status three there is no subscription, so nothing is removed or sent.
        if (!LoginState.isStatusThree())
            return;
        super.removeRequest();
        RequestCommand.sendQuoteLists(
                codes, requestFieldList);
    }

    @Override
    public void sendRequest() {
        // Every full reload clears the paging state and re-enables the list, so a load-more left
        // pending by an earlier page cannot block the new one.
        if (listView != null) {
            lastTransNo = "";
            listView.isLoadingMore = false;
            listView.setEnabled(true);
            listView.setLoadingView(false);
            listView.setFooterVisibility(false);
        }
        if (LoginState.isStatusThree()) {
            buildRequestFields();
            RequestCommand.sendQuoteListsTcp(
                    codes, requestFieldList, commandType);
        } else {
            if (adapter != null) {
                // A fresh empty list is assigned at once, but the adapter only receives it on the
                // handler thread; loadTrans then fetches the first page.
                transList = new ArrayList();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.setItems(transList);
                        }
                    }
                });
            }
            loadTrans(null);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppGlobals.logScreen(RevampUtils.versionTag + "Quote_CapFlow_WholeDayTrans");
        }
    }

    /**
     * In delayed mode there is no periodic timer: each timer start triggers one HTTP reload.
     */
    @Override
    public void startMyTimer() {
        if (LoginState.isStatusThree()) {
            super.startMyTimer();
        } else {
            sendRequest();
        }
    }

    private void setupFooter() {
        listView.setLoadMoreCallback(new AdRefreshCallback() {
            @Override
            public void onLoadMore() {
                // The first record holds the smallest cursor, so its value asks the server for
                // older rows; the list stays disabled until the response or the duplicate check
                // re-enables it.
                if (transList != null && transList.size() > 0) {
                    TickRecord minC3 = (TickRecord) transList.get(0);
                    if (minC3 != null) {
                        listView.setEnabled(false);
                        loadTrans(minC3.getUpperPrice());
                    }


                    // A full ad is requested only when the fragment sits two levels under a
                    // QuoteContainerFragment.
                    if (getParentFragment() != null && getParentFragment().getParentFragment() != null && (getParentFragment().getParentFragment() instanceof QuoteContainerFragment)) {
                        ((QuoteContainerFragment) getParentFragment().getParentFragment()).requestFullAd();
                    }

                }


            }


        });
        listView.setLoadMoreFooter(14, AppGlobals.getResString(StringRes2.com_talrotia_more_detail));

    }


    /**
     * The parameter is the transNo cursor: null or empty loads the newest page, anything else
     * loads rows before that cursor.
     */
    private void loadTrans(String requestUrl) {

        String name = AppGlobals.getResString(StringRes2.com_talrotia_quote_trans_dets_whole_day_trans);

        final String url = "code=" + stockCode + this.requestUrl + "&limit=" + 30;
        String finalUrl = url;
        if (!TextUtils.isEmpty(requestUrl)) {
            // Asking for the same cursor again means the previous page added nothing earlier, so
            // paging stops and the footer is hidden.
            if (lastTransNo.equals(requestUrl)) {
                listView.setEnabled(true);
                listView.setLoadingView(false);
                listView.setFooterVisibility(false);
                return;
            }
            lastTransNo = requestUrl;
            finalUrl += ("&transNo=" + requestUrl);
        }
        final String finalRequestUrl = requestUrl;
        RequestCommand.requestWithData(new ChartRequest(requestUrl) {
            @Override
            public void handleResponse(Object object) {
                List quoteHistory = (List) object;
                handleList(quoteHistory);
            }

            public void handleList(List quoteHistory) {
                // A first-page response ends the pull or loading indicator; a load-more response
                // is discarded unless its cursor matches the request's key.
                if (TextUtils.isEmpty(finalRequestUrl)) {
                    stopRefreshing();
                } else {
                    if (!finalRequestUrl.equals(this.key)) {
                        return;
                    }
                }
                List tempList = new ArrayList();
                if (quoteHistory != null) {
                    for (int i = 0; i < quoteHistory.size(); i++) {
                        try {
                            String line = (String) quoteHistory.get(i);
                            String[] lines = StringUtil.splitCsv(line);
                            // Rows with fewer than 7 CSV columns or a non-numeric first column are
                            // skipped; a row that throws is printed and skipped on its own.
                            if (lines == null || lines.length < 7)
                                continue;
                            String volume = lines[0];
                            if (!TextUtils.isEmpty(volume) && TextUtils.isDigitsOnly(volume)) {
                                TickRecord turnover = new TickRecord();
                                String time = lines[1];
                                //兼容数据时间第一位缺失0的问题
                                if (!TextUtils.isEmpty(time) && time.length() == 5) {
                                    // A time with a leading zero missing is padded, so "93005"
                                    // becomes "093005" and then "09:30:05".
                                    time = "0" + time;
                                }
                                time = time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4);
                                turnover.setSeqNo(time);
                                String change = lines[2];
                                turnover.setUpperPrice(change);
                                String changePercent = lines[3];
                                turnover.setLowPrice(changePercent);
                                String price = lines[4];
                                turnover.setStartTime(price);
                                String turnOver = lines[5];
                                turnover.setCount(StringUtil.parseLongSafe(turnOver));
                                String vwap = lines[6];
                                turnover.setRefPrice(StringUtil.parseDoubleSafe(vwap));
                                tempList.add(turnover);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (tempList.size() > 0) {
                        if (transList == null) {
                            transList = new ArrayList(tempList);
                        } else {
                            if (transList.size() == 0) {
                                transList.addAll(tempList);
                            } else {
                                //接口数据如果c4小于现在c3的最小值，就直接合并
                                //否则只取c4中小于c3最小值的部分，合并
                                TickRecord c4MaxData = (TickRecord) tempList.get(tempList.size() - 1);
                                TickRecord c3MinData = (TickRecord) transList.get(0);
                                if (StringUtil.parseIntSafe(c4MaxData.getUpperPrice()) >= StringUtil.parseIntSafe(c3MinData.getUpperPrice())) {
                                    //c4List只要比c3的第一个小的数据
                                    int lastIndex = tempList.size() - 1;
                                    // Trims from the end every row at or above the stored minimum.
                                    // For example, stored minimum 200 and page 180, 190, 200, 210
                                    // leave lastIndex at 1, so 180 and 190 are prepended.
                                    while (lastIndex >= 0 && StringUtil.parseIntSafe(((TickRecord) tempList.get(lastIndex)).getUpperPrice()) >= StringUtil.parseIntSafe(c3MinData.getUpperPrice())) {
                                        lastIndex--;
                                    }
                                    if (lastIndex >= 0) {
                                        transList.addAll(0, tempList.subList(0, lastIndex + 1));
                                    }

                                } else {
                                    // The whole page is older than everything shown, so it is
                                    // prepended as is.
                                    transList.addAll(0, tempList);
                                }
                            }
                        }
                    }
                    if (transList != null) {
                        // The footer is hidden when the list is empty or its first cursor is 1 or
                        // less, meaning no earlier rows remain; otherwise load-more stays
                        // available.
                        if (transList.size() == 0 || (transList.size() > 0 && StringUtil.parseIntSafe(((TickRecord) transList.get(0)).getUpperPrice()) <= 1)) {
                            listView.setFooterVisibility(false);
                        } else {
                            listView.setFooterVisibility(true);
                        }
                        adapter.setItems(transList);
                        listView.setLoadingView(false);
                        listView.setEnabled(true);
                    }
                }
            }

        }, new AppGlobals.RefreshErrorListener(), name, finalUrl);
    }

    /**
     * Called only for first-page responses, so a load-more cannot end a pull animation.
     */
    private void stopRefreshing() {
        hideLoadingAndRefresh();
    }
}
