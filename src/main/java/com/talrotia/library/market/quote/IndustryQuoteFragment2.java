/*
 * Shows a sortable quote list for the code that arrives in field "320" of the current stock, plus
 * a name label and a bar of CountTotals data. sendRequest asks for field "320" of the stock. When
 * handleQuoteStruct receives it, the code is kept as secondaryCode, its display name is looked up,
 * and requestFields asks for field "160" and the sorted list page. A "160" push for secondaryCode
 * fills adInfo. Callbacks never touch views directly: they post mHandler messages, and _refreshUI
 * applies them. removeRequest resends the code requests, resets requestId and clears
 * lastRequestedCodes.
 */
package com.talrotia.library.market.quote;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.adapters.AshareListAdapter;
import app.industry.EventQuoteHelper;
import app.market.StockDataFiller;
import app.marketdata.MarketDataCache;
import app.model.CountTotals;
import quote.QuoteItem;
import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.QuoteADUIBar;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.BaseSortFragment;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndustryQuoteFragment2 extends BaseSortFragment {
    /**
     * The code this fragment shows. sendRequest sets it from the parent quote code, and incoming
     * items are matched against it.
     */
    private String stockCode;
    /**
     * Empty until field "320" arrives. sendRequest uses its emptiness to choose between only
     * repeating requestFields and switching stocks.
     */
    private String secondaryCode;
    private String stockName;
    /**
     * Set to "15" for SH codes, "17" for SZ codes and "2" for all others. It picks the extra list
     * fields and the name lookup path, and is passed to the index and list requests.
     */
    private String marketType;
    /**
     * Null after message 101; shown only when message 1003 finds it non-null.
     */
    private CountTotals adInfo;
    private TransTextView spinnerView;
    private QuoteADUIBar adBar;
    private List codeFields = new ArrayList();
    private List secondaryFields = new ArrayList();
    /**
     * Passed as the row count of the single page that starts at 0, so one request asks for up to
     * 2000 rows.
     */
    private int pageSize = 2000;
    /**
     * Eighteen list fields sent for every market; sendRequest copies them into fieldList and
     * appends two SH/SZ fields or three others, giving 20 or 21.
     */
    private String[] baseFields = {"1", "2", "3", "4", "9", "10", "11", "12", "34", "41", "42", "40", "36", "37", "38", "43", "286", "422"};
    private String[] hkFields = {"49", "223", "546"};
    private String[] shSzFields = {"315", "327"};

    @Override
    public void applyQuoteStruct(String code, PorDataStruct data, Map fieldMap){
        // Codes containing a dot are filled by EventQuoteHelper; all other codes by
        // StockDataFiller.
        if(code.contains(".")){
            EventQuoteHelper.fillAShareQuote( code,data, fieldMap);
        }
        else {
            StockDataFiller.fillQuoteData(code,data,fieldMap);
        }
    }

    @Override
    public void handleUI(HashMap hashMap) {
        this.summaryAdapter.notifyDataSetChanged();
    }

    @Override
    public void handleQuoteStruct(QuoteItem item, HashMap hashMap) {
        // Items with an empty code stop after the base handling; others are routed by whether they
        // match stockCode or secondaryCode.
        super.handleQuoteStruct(item, hashMap);
        String code = item.getCode();
        if (!TextUtils.isEmpty(code)) {
            Map values = item.getFields();
            if (code.equals(this.stockCode)) {
                if (values.containsKey("320")) {
                    this.secondaryCode = QuoteHelper.getMapValue(values, "320");
                    // Maps "2" to 0, "15" to 1 and anything else to 2. It is read only in the
                    // MarketDataCache branch, which runs only for "2", so there it is always 0.
                    int dataType = "2".equals(this.marketType) ? 0 : ("15".equals(this.marketType) ? 1 : 2);
                    if (!"2".equals(this.marketType)) {
                        // The name is fetched over the network. A reply is kept only if it splits
                        // on '|' into exactly two parts and the first equals the current
                        // secondaryCode, so "X|Name" with secondaryCode "X" sets stockName to
                        // "Name", while a reply for a code replaced meanwhile is dropped.
                        RequestCommand.getNameData(new Response.Listener<List>() {
                            @Override
                            public void onResponse(List response) {
                                String names = RequestCommand.retrieveName(response);
                                if (!TextUtils.isEmpty(names)) {
                                    String[] namesArr = names.split("\\|");
                                    if (namesArr != null && namesArr.length == 2 && namesArr[0].equals(IndustryQuoteFragment2.getSecondaryCode(IndustryQuoteFragment2.this))) {
                                        IndustryQuoteFragment2.setStockName(IndustryQuoteFragment2.this,namesArr[1]);
                                        // Message 1002 makes _refreshUI put stockName into
                                        // spinnerView on the handler thread.
                                        IndustryQuoteFragment2.this.mHandler.sendEmptyMessage(1002);
                                    }
                                }

                            }
                        }, this.secondaryCode);
                    } else {
                        this.stockName = MarketDataCache.getValueByType(dataType, this.secondaryCode, SettingHelper.globalLan);
                        this.mHandler.sendEmptyMessage(1002);
                    }

                    // Runs as soon as "320" arrives, without waiting for the name lookup to
                    // finish.
                    this.requestFields();
                }
            } else if (code.equals(this.secondaryCode) && values.containsKey("160")) {
                // The value under "160" must be a CountTotals, or the cast throws
                // ClassCastException.
                this.adInfo = (CountTotals) values.get("160");
                this.mHandler.sendEmptyMessage(1003);
            }
        }

    }

    /**
     * Must run before any message reaches _refreshUI, since it assigns summaryAdapter, spinnerView
     * and adBar. It also fills codeFields and secondaryFields, which sendRequest and requestFields
     * send.
     */
    private void initViews(View baseView) {
        this.realtimeEnabled = false;
        this.viewIds = new int[]{ViewIds.code, ViewIds.name, ViewIds.nominal, ViewIds.change, ViewIds.changePer};
        if (RevampUtils.swipeBackEnabled) {
            RevampUtils.adjustQuoteBottomBlank(baseView, 10);
        }

        this.bindSortViews(baseView);
        this.initPullToRefresh(baseView);
        this.listView = (MyListViewItemNoMove) baseView.findViewById(ViewIds.list);
        AshareListAdapter adapter = new AshareListAdapter(this.codes, (Map) this.resultMap);
        this.summaryAdapter = adapter;
        this.listView.setAdapter(adapter);
        // The swipe handler is attached only when it reports itself pullable.
        if (swipe.getPullable()) this.listView.setSwipe(swipe);
        this.listView.setOnScrollListener(this);
        RelativeLayout titleLayout = (RelativeLayout) baseView.findViewById(ViewIds.top_ll);
        // A tap on the title opens stockCode and secondaryCode as they are at tap time, through
        // RevampUtils in swipe-back mode and QuoteHelper otherwise.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RevampUtils.swipeBackEnabled) {
                    RevampUtils.openQuoteByCode(IndustryQuoteFragment2.getStockCode(IndustryQuoteFragment2.this), IndustryQuoteFragment2.getSecondaryCode(IndustryQuoteFragment2.this));
                } else {
                    QuoteHelper.openStockByCode(IndustryQuoteFragment2.getStockCode(IndustryQuoteFragment2.this), IndustryQuoteFragment2.getSecondaryCode(IndustryQuoteFragment2.this));
                }

            }
        });
        this.adBar = (QuoteADUIBar) baseView.findViewById(ViewIds.bar_ll);
        this.spinnerView = (TransTextView) baseView.findViewById(ViewIds.spinner);
        this.spinnerView.setText(this.stockName);
        this.codeFields.add("320");
        this.secondaryFields.add("160");
        baseView.findViewById(ViewIds.time).setVisibility(View.GONE);
        baseView.findViewById(ViewIds.support_remark).setVisibility(AppJumpUtil.isRemarkHidden() ? View.GONE : View.VISIBLE);
    }

    /**
     * Needs secondaryCode to be set. The index request is resent only while a requestId other than
     * -1 is held; the list is then requested from row 0 with the current sort code and order.
     */
    private void requestFields() {
        RequestCommand.sendQuoteCodes(this.secondaryCode, this.secondaryFields);
        RequestCommand.sendQuoteTcp(this.secondaryCode, this.secondaryFields, this.commandType);
        if (this.requestId != -1) {
            RequestCommand.sendQuoteIndex(this.marketType, this.requestId, this.prevSortCode);
        }

        this.requestQuote(this.marketType, this.secondaryCode, this.sortCode, this.sortOrder, 0, this.pageSize, "", "", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.com_talrotia_quote_industry, null);
        // Set before initViews, which runs inside createView's setup chain.
        this.code108 = new String[]{"77"};
        this.initViews(root);
        return this.createView(root);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // Message 2 refreshes the list. Message 101 clears the label, bar, codes and adInfo.
        // Message 1002 shows the name, and 1003 shows the bar. UIREADY moves the sort arrows to
        // the column of sortCode, or to column 0 when fieldIdByCode has no entry for it.
        switch (msg.what) {
            case 2:
                this.summaryAdapter.notifyDataSetChanged();

                break;
            case 101:
                this.spinnerView.setText("");
                this.adBar.setVisibility(View.GONE);
                // The emptied list is handed back to the adapter so it shows no rows.
                this.codes.clear();
                this.summaryAdapter.setItems(this.codes);
                this.adInfo = null;

                break;
            case 1002:
                this.spinnerView.setText(this.stockName);
                break;
            case 1003:
                if (this.adInfo != null) {
                    this.adBar.setVisibility(View.VISIBLE);
                    this.adBar.setData(this.adInfo);
                }
                break;
            case UIREADY:
                this.resetArrows();
                this.prevSortIndex = this.sortIndex;
                if (this.fieldIdByCode.get(this.sortCode) != null) {
                    this.sortIndex = (Integer) this.fieldIdByCode.get(this.sortCode);
                } else {
                    this.sortIndex = 0;
                }

                this.refreshArrows(this.sortIndex, this.prevSortIndex);
        }

    }

    @Override
    public void removeRequest() {
        RequestCommand.sendQuoteCodes(this.stockCode, this.codeFields);
        RequestCommand.sendQuoteCodes(this.secondaryCode, this.secondaryFields);
        // Uses sortCode here, while requestFields sends prevSortCode. Resetting requestId to -1
        // then makes the next requestFields skip the index request.
        RequestCommand.sendQuoteIndex(this.marketType, this.requestId, this.sortCode);
        this.requestId = -1;
        RequestCommand.sendQuoteLists(this.lastRequestedCodes, this.fieldList);
        this.lastRequestedCodes.clear();
    }

    @Override
    public void sendRequest() {
        String requestCode;
        if (RevampUtils.swipeBackEnabled) {
            requestCode = RevampUtils.getParentQuoteCode(this);
        } else {
            requestCode = QuoteTabFragment.stockCode;
        }

        // With the same stock and a known secondaryCode only the secondary requests are repeated;
        // otherwise the old stockCode is sent once more before being replaced.
        if (requestCode.equals(this.stockCode) && !TextUtils.isEmpty(this.secondaryCode)) {
            this.requestFields();
        } else {
            RequestCommand.sendQuoteCodes(this.stockCode, this.codeFields);
            this.stockCode = requestCode;
            this.fieldList = QuoteHelper.toList(this.baseFields);
            // For example, a code starting with "SZ" gives marketType "17" and 18 + 2 = 20 fields;
            // a code with neither prefix gives "2" and 18 + 3 = 21.
            if (this.stockCode.startsWith("SH")) {
                this.marketType = "15";
                Collections.addAll(this.fieldList, this.shSzFields);
            } else if (this.stockCode.startsWith("SZ")) {
                this.marketType = "17";
                Collections.addAll(this.fieldList, this.shSzFields);
            } else {
                this.marketType = "2";
                Collections.addAll(this.fieldList, this.hkFields);
            }

            // Clearing secondaryCode makes the name listener reject replies that belong to the
            // previous stock.
            this.stockName = "";
            this.secondaryCode = "";
            // Asks for field "320" of the new stock, which leads back into handleQuoteStruct.
            RequestCommand.sendQuoteTcp(this.stockCode, this.codeFields, this.commandType);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Logged only when the fragment becomes visible, with versionTag prefixed in
            // swipe-back mode.
            AppJumpUtil.logScreen((RevampUtils.swipeBackEnabled ? RevampUtils.versionTag : "") + "Quote_IndCf");
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * These accessors read the live fields, so anonymous listeners see the values current when
     * they fire.
     */
    static String getSecondaryCode(IndustryQuoteFragment2 fragment) {
        return fragment.secondaryCode;
    }

    static void setStockName(IndustryQuoteFragment2 fragment, String name) {
        fragment.stockName = name;
    }

    static String getStockCode(IndustryQuoteFragment2 fragment) {
        return fragment.stockCode;
    }

}
