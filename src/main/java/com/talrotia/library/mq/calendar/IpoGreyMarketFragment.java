/*
 * Shows grey-market quotes for pre-listing IPO codes in a pull-to-refresh list, with a vendor
 * choice for each code. sendRequest fetches the code list, copies it into the inherited codes list
 * and MarketDataCache.syncNames, and picks a default vendor index. It then requests quote batches,
 * splitting the codes by the vendor each one last had in IpoGreyMarketAdapter.selectedVendors.
 * Each batch is merged on the UI thread into structMap, keyed by code and then by vendor, which
 * the adapter holds by reference, so a later setItems shows the merged values. Upcoming IPO data
 * and an optional banner ad load alongside, and message 0 toggles the empty view and ends the
 * refresh animation.
 */
package com.talrotia.library.mq.calendar;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.market.StockDataFiller;
import app.marketdata.MarketDataCache;
import app.model.IndexedQuotes;
import app.model.QuoteHistory;
import app.model.StockQuote;
import app.news.IpoParser;
import quote.QuoteBatch;
import quote.QuoteItem;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.StepView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.GreyMarketDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.talrotia.library.mq.dashboard.ItemDividerDecoration;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import com.talrotia.android.iq.R;

public class IpoGreyMarketFragment extends RefreshContentFragment {
    View rootView;
    RecyclerView recyclerView;
    IpoGreyMarketAdapter adapter;
    private TransTextView timeText;
    private TextView timeText2;
    View noDataView;
    private AdManagerAdView adView;
    private boolean showAd = false;

    /**
     * code → (value of quote field "0" → GreyMarketDataStruct). The same instance is given to the
     * adapter in initViews.
     */
    private Map structMap = new HashMap();

    /**
     * codes is a comma-separated list. selectedVendor 1 uses the phillip title, and any other
     * value uses the bs title.
     */
    private void requestGreyMarketData(String codes, int selectedVendor) {
        String bsTitle = AppJumpUtil.getResString(R.string.com_talrotia_bs_ipo);
        String vendorTitle = bsTitle;
        if (selectedVendor == 1) {
            vendorTitle = AppJumpUtil.getResString(R.string.com_talrotia_phillip_ipo);
        }
        RequestCommand.requestQuoteBatch(new RequestCommand.QuoteBatchCallBack() {


            @Override
            public void onError() {
            }

            @Override
            public void onTimeData(String[] data) {
                timeText.setVisibility(View.VISIBLE);
                timeText2.setVisibility(View.VISIBLE);
                // data[0] is appended to the remark text in the footer.
                timeText.setText(AppJumpUtil.getResString(R.string.com_talrotia_dashboard_forex_remark) + data[0]);
            }

            @Override
            public void onQuoteData(final List list) {
                // Runs on the callback thread; structMap, which the adapter reads, is updated in
                // the post to mHandler, on the UI thread, with the adapter update.
                setLoadingVisibility(false);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < list.size(); i++) {
                            QuoteBatch quoteBatch = (QuoteBatch) list.get(i);
                            // Batches with a zero count are skipped.
                            if (quoteBatch.getCount() > 0) {
                                List quotes = quoteBatch.getItems();
                                for (int n = 0; n < quotes.size(); n++) {
                                    parseGreyMarketItem((QuoteItem) quotes.get(n), structMap);
                                }
                            }
                        }
                        // Rebinds the full codes list rather than only the requested subset,
                        // because the two vendor requests from sendRequest both write into
                        // structMap.
                        adapter.setItems(IpoGreyMarketFragment.this.codes);
                    }
                });
            }
        }, vendorTitle, codes);
    }

    private void loadAd() {
        if (showAd) {
            // Same flow as the dividend list: on the handler, detach and destroy the old banner,
            // then create a new one that is handed to the adapter only after it loads.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adView != null) {
                        adapter.setAdView(null);
                        adView.destroy();
                    }
                    adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "ipo", "MarketCal", new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            adapter.setAdView(null);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adapter.setAdView(adView);
                        }
                    });
                }
            });

        }
    }

    private void parseGreyMarketItem(QuoteItem item, Map dataMap) {
        // Items with an empty code, or a code not in codes, are dropped. A missing field "0" gives
        // a null vendor, which HashMap accepts as a key.
        if (item == null) return;
        Map data = item.getFieldMap();
        String code = item.getCode();
        String vendor = (String) data.get("0");
        if (!TextUtils.isEmpty(code) && codes.contains(code)) {
            Map contentMap = (Map) dataMap.get(code);
            // The code's vendor map and the vendor's struct are created on first sight and reused
            // afterwards, so later batches update the same struct.
            if (contentMap == null) {
                contentMap = new HashMap();
                dataMap.put(code, contentMap);
            }
            GreyMarketDataStruct greyMarketDataStruct = (GreyMarketDataStruct) contentMap.get(vendor);
            if (greyMarketDataStruct == null) {
                greyMarketDataStruct = new GreyMarketDataStruct(code);
                contentMap.put(vendor, greyMarketDataStruct);
            }
            if (data.containsKey("0"))
                greyMarketDataStruct.setVendor(data.get("0") == null ? "" : data.get("0").toString());
            // Common quote fields are filled first, so the later setBid and setAsk from fields
            // "53" and "52" replace whatever fillQuoteData set for them.
            StockDataFiller.fillQuoteData(code, greyMarketDataStruct, data);
            if (data.containsKey("53")) {
                greyMarketDataStruct.setBid(StringUtil.formatPrice(data.get("53"), 3));
            }
            if (data.containsKey("52")) {
                greyMarketDataStruct.setAsk(StringUtil.formatPrice(data.get("52"), 3));
            }
            if (data.containsKey("1001")) {
                // A new map replaces the previous depth each time, and only indices 0 to 4 are
                // read. If the key is present with a value that is not IndexedQuotes, the result
                // is an empty depth.
                Map ask_bid = new HashMap();
                if (data.get("1001")!= null && data.get("1001") instanceof IndexedQuotes) {
                    IndexedQuotes indexedQuotes = (IndexedQuotes) data.get("1001");
                    for(int i = 0; i < 5; i++) {
                        if (indexedQuotes.containsQuote(i)) {
                            StockQuote stockQuote = indexedQuotes.getQuote(i);
                            mergeDepth(i, stockQuote, ask_bid);
                        }
                    }
                }
                greyMarketDataStruct.setAskDepth(ask_bid);
            }
            if (data.containsKey("241")) {
                Map bid_bid = new HashMap();
                if (data.get("241")!= null && data.get("241") instanceof IndexedQuotes) {
                    IndexedQuotes indexedQuotes = (IndexedQuotes) data.get("241");
                    for(int i = 0; i < 5; i++) {
                        if (indexedQuotes.containsQuote(i)) {
                            StockQuote stockQuote = indexedQuotes.getQuote(i);
                            mergeDepth(i, stockQuote, bid_bid);
                        }
                    }
                }
                greyMarketDataStruct.setBidDepth(bid_bid);
            }
            if (data.containsKey("1002")) {
                // Only the last element of the history vector is kept, so the tick list holds at
                // most one entry. A missing or empty history gives an empty list.
                List tklist = new ArrayList();
                if (data.get("1002") != null && data.get("1002") instanceof QuoteHistory) {
                    QuoteHistory quoteHistory = (QuoteHistory) data.get("1002");
                    if (quoteHistory != null) {
                        if (quoteHistory.getItems() != null) {
                            Vector vector = quoteHistory.getItems();
                            if (!vector.isEmpty()) {
                                tklist.add(vector.get(vector.size() - 1));
                            }
                        }
                    }
                }
                greyMarketDataStruct.setTicks(tklist);
            }
        }
    }

    /**
     * Stores the incoming quote when there is no entry at index i or the incoming quote is null; a
     * null becomes an empty StockQuote. Otherwise it copies only the non-null fields onto the
     * existing entry. Example: existing last 1.20 and incoming last null with high 1.30 leaves
     * last 1.20 and sets high 1.30.
     */
    private void mergeDepth(int i, StockQuote stockQuote, Map map) {
        StockQuote indexedQuotes = map == null ? null : (StockQuote) map.get(i);
        if (indexedQuotes == null || stockQuote == null) {
            map.put(i, stockQuote == null ? new StockQuote() : stockQuote);
        } else {//只替换存在的数据值
            if (stockQuote.getLast() != null) {
                indexedQuotes.setLast(stockQuote.getLast());
            }
            if (stockQuote.getBidPrice() != null) {
                indexedQuotes.setBidPrice(stockQuote.getBidPrice());
            }
            if (stockQuote.getHigh() != null) {
                indexedQuotes.setHigh(stockQuote.getHigh());
            }
            if (stockQuote.getAskPrice() != null) {
                indexedQuotes.setAskPrice(stockQuote.getAskPrice());
            }
            if (stockQuote.getOpen() != null) {
                indexedQuotes.setOpen(stockQuote.getOpen());
            }
            if (stockQuote.getLow() != null) {
                indexedQuotes.setLow(stockQuote.getLow());
            }
        }
    }

    private void initViews() {
        this.swipe = rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MainHelper.delayRequestFullAd("");
                // isRefreshing tells _refreshUI to finish the swipe animation when message 0
                // arrives.
                isRefreshing = true;
                performRequest();
            }
        });

        // The footer holding the time labels is inflated separately and handed to the adapter,
        // which places it in the list.
        LayoutInflater inflater = LayoutInflater.from(AppJumpUtil.currentActivity);
        View footerView = inflater.inflate(R.layout.com_talrotia_listing_ipo_footer_ly, null);
        timeText = footerView.findViewById(R.id.time);
        timeText2 = footerView.findViewById(R.id.time2);
        AppJumpUtil.setScaledTextSize(timeText2, 13);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        adapter = new IpoGreyMarketAdapter(this, footerView, structMap, new IpoGreyMarketAdapter.VendorSelectListener() {
            @Override
            public void onVendorSelected(String s, int index) {
                // A vendor switch re-requests the given codes string with the chosen index; an
                // empty string is ignored.
                if (!TextUtils.isEmpty(s)) {
                    requestGreyMarketData(s, index);
                }

            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppJumpUtil.currentActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        ItemDividerDecoration itemDecoration = new ItemDividerDecoration(AppJumpUtil.currentActivity, LinearLayoutManager.VERTICAL, R.attr.com_talrotia_ipolisting_divider_color);
        // Divider height is 5 × density × scale factor, so density 2 with scale 1 gives 10 px.
        itemDecoration.setDividerHeight((int) (5 * AppJumpUtil.density * AppJumpUtil.getScaleFactor()));
        recyclerView.addItemDecoration(itemDecoration);
        StepView stepView = rootView.findViewById(R.id.timeLineView);
        IpoUtils.setupStepLabels(stepView);
        noDataView = rootView.findViewById(R.id.noDataView);
        View bottom =  rootView.findViewById(R.id.noDataCoverView);
        AppJumpUtil.setViewSize(bottom,0,200);
        TransTextView priceName = rootView.findViewById(R.id.price_name);
        priceName.setText(AppJumpUtil.getResString(R.string.com_talrotia_ipo_listing_price));
    }

    private void loadUpcomingIpo() {
        // Skipped when there are no codes, which is why sendRequest calls it only after filling
        // codes.
        if (codes.isEmpty()) return;

        RequestCommand.send4StringData(new Response.Listener<String>() {
                                           @Override
                                           public void onResponse(String response) {
                                               List list = IpoParser.parseIpoResult(response);
                                               MarketDataCache.setList(list);
                                               adapter.setIpoList(list);
                                           }
                                       }, new Response.ErrorListener() {
                                           @Override
                                           public void onErrorResponse(VolleyError error) {
                                           // On error the adapter falls back to the list last
                                           // cached in MarketDataCache.
                                           adapter.setIpoList(MarketDataCache.ipoList);
                                           }
                                       },
                AppJumpUtil.getResString(R.string.com_talrotia_upcomingipo) + "&lang=" + SettingHelper.getLang(), "");
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 0: {
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                // An empty codes list shows noDataView and hides the list.
                if (codes.size() > 0) {
                    noDataView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                else {
                    noDataView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                break;
            }
            // UIREADY hides the shared second-level label on TabbedFragment.
            case UIREADY: {
                TabbedFragment.secondLabel.setVisibility(View.GONE);
                break;
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The ad is enabled only when appsFlyerEnabled is false and the chart mode is 2.
        showAd = !(AppJumpUtil.appsFlyerEnabled) && LoginState.getChartMode() == 2;
        rootView = inflater.inflate(R.layout.com_talrotia_calendar_ipo_greymarket, null);
        initViews();
        return createView(rootView);
    }

    @Override
    public void sendRequest() {
        RequestCommand.requestPlainData(new Response.Listener<List<String>>() {

            @Override
            public void onResponse(List<String> response) {
                Map contentcodesmap = new HashMap();
                List codelist = IpoUtils.extractContentItemsByCode(response, contentcodesmap);
                // A null code list leaves codes untouched, but message 0 is still sent so the
                // loading state clears.
                if(codelist != null) {
                    codes.clear();
                    codes.addAll(codelist);
                    MarketDataCache.syncNames.clear();
                    MarketDataCache.syncNames.addAll(codes);
                    int selected = 0;
                    // The default vendor is 0. It becomes 1 only when the "brightsmart" group is
                    // missing or empty and the "phillip" group has codes.
                    if((contentcodesmap.get("brightsmart") == null || ((List) contentcodesmap.get("brightsmart")).isEmpty())
                            && contentcodesmap.get("phillip") != null && !((List) contentcodesmap.get("phillip")).isEmpty()){
                        selected = 1;
                    }
                    adapter.setDefaultVendorIndex(selected);
                    adapter.setItems(codes);

                    if(!codes.isEmpty()) {
                        // With no saved choices, one request covers all codes using the default
                        // vendor.
                        if(IpoGreyMarketAdapter.selectedVendors.isEmpty()) {
                            requestGreyMarketData(QuoteHelper.joinWithComma(codes), selected);
                        }
                        else {
                            String code = "";
                            String code2 ="";
                            // Codes with no saved vendor, or a saved vendor equal to the default,
                            // go to code; the rest go to code2, which is requested with selected ^
                            // 1. Example: selected 0, codes A, B, C and saved {B: 1} give "A,C,"
                            // with 0 and "B," with 1, each keeping its trailing comma.
                            for(String c: codes){
                                if(IpoGreyMarketAdapter.selectedVendors.containsKey(c)){
                                    if(IpoGreyMarketAdapter.selectedVendors.get(c) == selected){
                                    code = code + c + ",";
                                    }else
                                        code2 = code2 + c + ",";
                                }else
                                    code = code + c + ",";
                            }
                            if(!TextUtils.isEmpty(code))
                                requestGreyMarketData(code, selected);
                            if(!TextUtils.isEmpty(code2))
                                requestGreyMarketData(code2, selected ^ 1);
                        }
                    }
                    loadUpcomingIpo();
                }
                mHandler.sendEmptyMessage(0);
            }
        }, new AppJumpUtil.RefreshErrorListener(), AppJumpUtil.getResString(R.string.com_talrotia_preipo_codelist),
                "");

        // The ad load is started on every request, independent of the response.
        loadAd();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Logged on every time the tab becomes visible.
            AppJumpUtil.logScreen("Calendar_IPO_PreIPO");
            AppJumpUtil.showSecBaseIfMatched("grey");//二级板块显示
        }
    }
}
