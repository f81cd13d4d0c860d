/*
 * Shows the constituent list of the industry picked on the parent quote screen. sendRequest works
 * out the market from the prefix of the parent's quote code, resolves the industry symbol and its
 * header text, then requestSortData asks for a sorted code list and a banner payload. A
 * comma-separated code string reaching the handler refills codes and resultMap, and loadCodeList
 * fetches quotes for part of that list on a QuoteRequestThread. requestQuotes routes those quotes
 * to quoteCallback, which fills each PorDataStruct through updateQuote and posts message 2 so
 * _refreshUI redraws. A parent code starting with "US." switches the adapter, sort fields, request
 * suffix and data filler.
 */
package com.talrotia.library.market.quote;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.AdCapableAdapter;
import app.adapters.AshareListAdapter;
import app.industry.EventQuoteHelper;
import app.market.StockDataFiller;
import app.marketdata.MarketDataCache;
import app.model.CountTotals;
import app.quote.parse.TurnoverParser;
import quote.QuoteBatch;
import quote.QuoteItem;
import com.talrotia.android.iq.R;
import app.syrimex.PortfolioListAdapter;
import app.syrimex.SyriMexHelper;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.QuoteADUIBar;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteListFragment;
import com.talrotia.library.mq.basefragments.SortableFragment;
import com.android.volley.Response;

import java.util.List;
import java.util.Map;

public class IndustryQuoteFragment extends SortableFragment {
    /**
     * lastMarket starts null, so the first sendRequest always counts as a market change and sets
     * marketPrefix, marketCode, marketType and requestCode before anything is requested.
     */
    private String marketPrefix = "", symbol, marketCode, marketType, headerText, sortUrl, lastMarket;
    /**
     * Sent as the page size with offset 0 in requestSortedList, so one request covers up to 2000
     * constituents.
     */
    private int pageSize = 2000;
    private boolean isUs = false;
    private LinearLayout timeLayout;
    private TextView usTimeText;
    private TransTextView spinner , timeText;
    private AdCapableAdapter listAdapter;
    private QuoteADUIBar adBar;
    private CountTotals countTotals;
    /**
     * Receives the codes and quote batches for requestCode; it changes views only by posting
     * messages that _refreshUI handles.
     */
    private QuoteDataCallBack quoteCallback = new QuoteDataCallBack() {
        @Override
        public void onCodesReceived(String[] codes) {
            // Only non-US lists pass the received codes on to message 7859631 for the time row;
            // the US time text is written by message 11113 instead.
            if (!isUs) {
                mHandler.sendMessage(mHandler.obtainMessage(7859631, codes));
            }
        }

        @Override
        public void onQuoteReceived(QuoteBatch group) {
            // An empty batch does nothing, and the list is redrawn at most once per batch, only
            // when at least one item matched.
            if (group.getSize() > 0) {
                boolean found = false;
                for (QuoteItem item : group.getItems()) {
                    String code = item.getCode();
                    String debug = "2157";
                    if (code.equals(debug)) {
                    }
                    Map<String, String> value = item.getFields();
                    // Items whose code is no longer in codes, or has no resultMap entry, are
                    // skipped, so quotes for a list that has since been replaced are dropped.
                    if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                        PorDataStruct data = (PorDataStruct) resultMap.get(code);
                        if (data != null) {
                            found = true;
                            updateQuote(code, data, value);
                        }
                    }
                }
                if (found) {
                    mHandler.sendEmptyMessage(2);
                }
            }
        }

        @Override
        public void onQuoteStart() {
        }
    };

    @Override
    public void _refresh(List codes) {
    }

    /**
     * Expects at least four entries: index 2 holds comma-separated ids and index 3 a CSV row whose
     * fields line up with those ids by position; shorter results leave the bar unchanged.
     */
    private void parseAdData(String code, List<String> result) {
        if (result.size() > 3) {
            try {
                String[] ids = result.get(2).split(",");
                String[] contents = StringUtil.splitCsv(result.get(3));
                for (int i = 0; i < ids.length; i++) {
                    "US".equals(marketPrefix);
                    // Only id "160" is shown, and only when the code the request was made for
                    // still equals symbol, so a reply for an industry the user has left is
                    // ignored.
                    if ("160".equals(ids[i]) && code.equals(symbol) && !TextUtils.isEmpty(contents[i])) {
                        adBar.setVisibility(View.VISIBLE);
                        countTotals = (CountTotals) TurnoverParser.getInstance().parseItem(contents[i]);
                        adBar.setData(countTotals);
                    }
                }
            } catch (Exception e) {
                // If contents has fewer fields than ids, or parsing fails, the exception lands
                // here and the bar keeps its previous state.
                e.printStackTrace();
            }
        }
    }

    private void initViews(View v) {
        // Turns off the base class's automatic request, so data is loaded through sendRequest and
        // performRequest.
        autoRequest = false;
        sortViewIds = new int[]{R.id.code,
                R.id.name,
                R.id.nominal,
                R.id.change,
                R.id.changePer};
        // A code starting with "US." switches to the US adapter, sort fields and exchange filter;
        // sendRequest switches them again when the parent quote's market changes.
        String tmpCode = RevampUtils.swipeBackEnabled ? RevampUtils.getParentQuoteCode(this) : QuoteTabFragment.stockCode;
        if (tmpCode.startsWith("US.")) {
            isUs = true;
            this.sortFieldCodes = new String[]{"1", "4", "34", "40", "36"};
            this.sortNames = new String[]{"1", "4", "34", "40", "36", "37", "38", "43"};
        }
        if (RevampUtils.swipeBackEnabled) {
            RevampUtils.setWhiteBackground(v.findViewById(R.id.content_ll));
            RevampUtils.adjustQuoteBottomBlank(v,View.GONE);
        }
        initSortViews(v);
        swipe = v.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag lets message 2 close the pull-to-refresh spinner once the new quotes
                // have been applied.
                isRefreshing = true;
                performRequest();
            }
        });
        listView = v.findViewById(R.id.list);
        if (isUs) {
            // Both adapters hold the same codes list and resultMap that the handler mutates, so
            // setItems(codes) is enough to show new data.
            listAdapter = new PortfolioListAdapter(codes, resultMap, false);
        } else {
            listAdapter = new AshareListAdapter(codes, (Map) resultMap);
        }
        listView.setAdapter(listAdapter);
        listView.setSwipe(swipe);
        listView.setOnScrollListener(this);
        ((RelativeLayout) v.findViewById(R.id.top_ll)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (RevampUtils.swipeBackEnabled) {
                    RevampUtils.openQuoteByCode(lastMarket, symbol);
                } else {
                    QuoteHelper.openStockByCode(lastMarket, symbol);
                }
            }
        });
        adBar = v.findViewById(R.id.bar_ll);
        timeLayout = v.findViewById(R.id.time_ll);
        timeText = v.findViewById(R.id.time);
        usTimeText = v.findViewById(R.id.us_time);
        AppJumpUtil.setScaledTextSize(timeText, 13.0F);
        AppJumpUtil.setScaledTextSize(usTimeText, 13.0F);
        View flagOVersionRemark = v.findViewById(R.id.support_remark);
        // The remark is hidden when isFlagO() is true and shown otherwise.
        flagOVersionRemark.setVisibility(AppJumpUtil.isFlagO() ? View.GONE : View.VISIBLE);

        spinner = v.findViewById(R.id.spinner);
        spinner.setText(headerText);
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Hides the loader, finishes a pull-to-refresh only if one started it, and rebinds the
            // adapter to the updated codes.
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                listAdapter.setItems(codes);
                break;
            case 1002:
                spinner.setText(headerText);
                break;
            case 7859631:
                timeLayout.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
                usTimeText.setVisibility(View.GONE);
                StringBuilder builder = new StringBuilder();
                // Uses the realtime tip when marketCode equals contentKey (always for SH, and for
                // US when isChartOne()), otherwise the other tip string.
                String lag = RequestCommand.contentKey.equals(marketCode) ? AppJumpUtil.getResString(R.string.com_talrotia_tip_realtime) : AppJumpUtil.getResString(R.string.com_talrotia_tip_dl15);
                String[] timeValue = (String[]) msg.obj;
                builder.append(lag);
                // pickMarketCode picks the entry for marketPrefix from the array that
                // onCodesReceived posted.
                builder.append(QuoteHelper.pickMarketCode(timeValue, marketPrefix));
                timeText.setText(builder.toString());
                break;
            case 8575494:
                String codesStr = (String) msg.obj;
                // Replaces the whole list in place, so both adapters, which share this list, see
                // the new codes.
                codes.clear();
                codes.addAll(QuoteHelper.splitToList(codesStr, ","));
                listAdapter.setItems(codes);
                // With no codes the loader stops and no quote request is made.
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                } else {
                    initResultMap(codes);
                    // Posted rather than called, so the slice is taken after this message finishes
                    // and the adapter already holds the new codes.
                    mHandler.post(() -> loadCodeList());
                }
                break;
            case UIREADY:
                resetArrows();
                // Moves the arrow from the previous column to the column mapped to currentField; a
                // field with no column falls back to index 0.
                previousSortIndex = currentSortId;
                if (null != viewIdByField.get(currentField)) {
                    currentSortId = (Integer) viewIdByField.get(currentField);
                } else {
                    currentSortId = 0;
                }
                updateArrows(currentSortId, previousSortIndex);
                break;
            case 11113:
                // The message may arrive before onCreateView has found these views, so it is
                // skipped until they exist.
                if (timeLayout == null || timeText == null || usTimeText == null) {
                    break;
                }
                timeLayout.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                usTimeText.setVisibility(View.VISIBLE);
                StringBuilder builder1 = new StringBuilder();
                builder1.append(AppJumpUtil.getResString(R.string.com_talrotia_us_remark));
                builder1.append("\n");
                builder1.append(AppJumpUtil.getResString(R.string.com_talrotia_tip_us_time))
                        .append(":").append(SyriMexHelper.usUpdateTime)
                        .append(SyriMexHelper.getTradeStatusText(SyriMexHelper.tradeStatus));
                usTimeText.setText(builder1.toString());
                break;
            case 101:
                // Sent when no industry symbol is available; it empties the header, banner, list
                // and totals.
                spinner.setText("");
                adBar.setVisibility(View.GONE);
                codes.clear();
                listAdapter.setItems(codes);
                countTotals = null;
                break;
        }
    }

    private void loadCodeList() {
        // Passes 50 as the limit, so one request covers at most 50 of the list's codes rather than
        // all of them.
        List<String> codeList = QuoteHelper.sliceVisibleItems(listView, codes, 50);
        QuoteListFragment.QuoteRequestThread thread = new QuoteListFragment.QuoteRequestThread(codeList);
        thread.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.com_talrotia_quote_industry, null);
        code108 = new String[]{"77", "90_US"};
        initViews(v);
        return createView(v);
    }

    @Override
    public void sendRequest() {
        String tmpCode = RevampUtils.swipeBackEnabled ? RevampUtils.getParentQuoteCode(this) : QuoteTabFragment.stockCode;
        // A false result keeps the market settings and symbol, so a repeat call only re-requests
        // the same industry.
        boolean isChange = !tmpCode.equals(lastMarket);
        if (isChange) {
            lastMarket = tmpCode;
            // A parent quote that moves between the US and another market also moves the US
            // adapter and sort fields that initViews chose, and with them the request suffix and
            // the data filler.
            if (isUs != lastMarket.startsWith("US.") && getView() != null) {
                isUs = !isUs;
                this.sortFieldCodes = isUs ? new String[]{"1", "4", "34", "40", "36"} : new String[]{"1", "2", "34", "40", "36"};
                this.sortNames = isUs ? new String[]{"1", "4", "34", "40", "36", "37", "38", "43"} : new String[]{};
                initSortViews(getView());
                listAdapter = isUs ? new PortfolioListAdapter(codes, resultMap, false) : new AshareListAdapter(codes, (Map) resultMap);
                listView.setAdapter(listAdapter);
            }
            // Prefixes are tested in order SH, SZ, US, and anything else is treated as HK; for
            // example "US.XYZ" takes the US branch and the US list URL.
            if (lastMarket.startsWith("SH")) {
                marketType = "15";
                marketPrefix = "SH";
                marketCode = RequestCommand.contentKey;
                requestCode = AppJumpUtil.getResString(R.string.com_talrotia_ashare_stock_unexpand_url, marketCode);
            } else if (lastMarket.startsWith("SZ")) {
                marketType = "17";
                marketPrefix = "SZ";
                marketCode = RequestCommand.contentDlKey;
                requestCode = AppJumpUtil.getResString(R.string.com_talrotia_ashare_stock_unexpand_url, marketCode);
            } else if (lastMarket.startsWith("US")) {
                marketType = "21";
                marketPrefix = "US";
                marketCode = LoginState.isChartOne() ? RequestCommand.contentKey : RequestCommand.contentDlKey;
                requestCode = AppJumpUtil.getResString(R.string.com_talrotia_us_list_url, marketCode);
            } else {
                marketType = "2";
                marketPrefix = "HK";
                marketCode = RequestCommand.contentDlKey;
                requestCode = AppJumpUtil.getResString(R.string.com_talrotia_market_hkstock_unexpand_url, marketCode);
            }
            // Clearing symbol makes the block below look up the industry again for the new market.
            headerText = "";
            symbol = "";
        }
        if (TextUtils.isEmpty(symbol)) {
            if (getParentFragment() instanceof QuoteTabFragment) {
                symbol = QuoteTabFragment.industryCode;
            } else if (getParentFragment() instanceof QuoteContainerFragment) {
                symbol = ((QuoteContainerFragment) getParentFragment()).industryCode;
            }
            // With no industry from the parent, the list is cleared through message 101 and
            // nothing is requested.
            if (TextUtils.isEmpty(symbol)) {
                setLoadingVisibility(false);
                mHandler.sendEmptyMessage(101);
                return;
            }
            // Index per prefix: HK 0, SH 1, US 3, and SZ keeps the default 2.
            int marketIndex = 2;
            switch (marketPrefix) {
                case "HK":
                    marketIndex = 0;
                    break;
                case "SH":
                    marketIndex = 1;
                    break;
                case "US":
                    marketIndex = 3;
                    break;
            }
            headerText = MarketDataCache.getValueByType(marketIndex, symbol, SettingHelper.globalLan);
            // The header text is applied to the spinner on the handler through message 1002.
            mHandler.sendEmptyMessage(1002);
        }
        requestSortData();
    }

    public void requestSortData() {
        sortUrl = AppJumpUtil.getResString(("US".equals(marketPrefix)) ? R.string.com_talrotia_sort_us_url : R.string.com_talrotia_sort_url, marketCode);
        // Captured now so parseAdData can compare it with symbol when the reply arrives, which may
        // be after symbol has changed.
        final String requestSymbol = symbol;
        Response.Listener adListener = new Response.Listener() {
            public void handleResponse(List result) {
                parseAdData(requestSymbol, result);
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((List) o);
            }
        };
        String url = AppJumpUtil.getResString(("US".equals(marketPrefix)) ? R.string.com_talrotia_us_adui_url : R.string.com_talrotia_quote_adui_url, marketCode);
        String cmd = "code=" + symbol;
        RequestCommand.requestWithData(adListener, new AppJumpUtil.RefreshErrorListener(), url, cmd);

        // Asks from offset 0 for up to pageSize rows in the current sort field and order; only US
        // lists add the exchange filter.
        RequestCommand.requestSortedList(mHandler, sortUrl, marketType, symbol, currentField, currentOrder, 0, pageSize, "", isUs ? SyriMexHelper.buildExchangeFilter() : "");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // The screen name gets the version tag prefix only in swipe-back mode.
            AppJumpUtil.logScreen((RevampUtils.swipeBackEnabled ? RevampUtils.versionTag : "") + "Quote_IndCf");
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void requestQuotes(List codes) {
        if (isUs) {
            // US lists also request the trade status through mHandler, which feeds the status text
            // shown by message 11113.
            SyriMexHelper.requestTradeStatus(mHandler);
        }
        // The codes are comma-joined, and US requests get ",US" appended.
        RequestCommand.requestQuoteCallback(quoteCallback, requestCode, QuoteHelper.joinWithComma(codes) + (isUs ? ",US" : ""), "");
    }

    @Override
    public void updateQuote(String code, PorDataStruct data, Map value) {
        // US quotes go to the US filler; other codes use the event filler when they contain a dot
        // and the plain stock filler when they do not.
        if (isUs) {
            SyriMexHelper.populatePorData(code, data, value);
        } else {
            if (code.contains(".")) {
                EventQuoteHelper.fillAShareQuote(code, data, value);
            } else {
                StockDataFiller.fillQuoteData(code, data, value);
            }
        }
    }
}
