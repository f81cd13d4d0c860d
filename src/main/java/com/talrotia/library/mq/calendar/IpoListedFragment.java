/*
 * Shows listed IPOs as a paged list loaded over HTTP and, when LoginState.isStatusThree() holds,
 * keeps their prices current from TCP quote pushes. requestPage fetches one page. parseListing
 * turns its JSON into IpoStockStruct rows kept in the shared resultMap and codes collections, then
 * posts message 6666 so _refreshUI hands the codes to the adapter on the UI thread. A page with
 * fewer than 20 rows counts as the last one: it removes the load-more footer and blocks further
 * page requests until resetData. needsLoad gates full reloads from page 1: refreshes, visibility
 * and request errors set it, and sendRequestIsSSForHttp clears it when it starts the reload.
 */
package com.talrotia.library.mq.calendar;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.text.AdRefreshCallback;
import app.market.StockDataFiller;
import quote.QuoteItem;
import com.talrotia.android.iq.R;

public class IpoListedFragment extends TimedRefreshFragment {
    private MyListViewItemNoMove listView;
    private View rootView;
    private AdManagerAdView adView;
    private boolean adEnabled=false;
    private String remark="";
    /**
     * Quote field ids used for TCP subscriptions in status three; onCreateView turns them into
     * fieldList, and updateQuote reads ids 34, 36 and 546 from the pushed maps.
     */
    private String[] fieldIds={"34","36","40","41","42","11","12","9","10","286","223","217","546"};
    /**
     * page is the last page requested. pageSize holds the row count of the last parsed page, so a
     * value below 20 marks the end of the list and stops requestPage; resetData restores both.
     */
    private int page=1;
    private int pageSize=20;
    /**
     * When true, the next sendRequestIsSSForHttp call clears all rows and reloads from page 1; it
     * is cleared as soon as that reload starts.
     */
    public boolean needsLoad = true;
    private IpoListAdapter adapter;


    /**
     * Fetches one page of listed IPOs: the response goes to parseListing and failures to
     * IpoListedErrorListener. Does nothing once the last parsed page was short (pageSize below
     * 20). When ads are enabled, each request also replaces the banner.
     */
    private void requestPage(int page) {
         if(pageSize<20){
            return;
        }
        String requestUrl = AppJumpUtil.getResString(R.string.com_talrotia_listipo_rt)
                + "&lang=" + SettingHelper.getLang()
                + "&page=" + page;
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseListing(response);
            }
        },new IpoListedErrorListener(),requestUrl ,"");
        if(adEnabled){
            loadAd();
        }
    }

    /**
     * Clears rows and codes and returns paging to page 1; pageSize goes back to 20 so a short
     * final page from the previous load does not block requestPage.
     */
    private void resetData() {
        if (resultMap != null) {
            resultMap.clear();
        }
        if (codes != null) {
            codes.clear();
        }
        pageSize=20;
        page = 1;
    }

    /**
     * Builds a new banner on the handler thread, destroying any earlier one first; the adapter
     * gets it only after onAdLoaded and drops it on failure. The callbacks read the adView field,
     * so they see the banner created here.
     */
    private void loadAd() {
        if(adEnabled){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adView != null) {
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

    /**
     * Merges a pushed quote into the row for code; a null row, meaning the code has no parsed row,
     * is ignored. Field 36 becomes the change percentage with 2 decimals, field 34 the nominal
     * price with 3 decimals, and field 546 the cornerstone value.
     */
    private void updateQuote(String code, IpoStockStruct t, Map<String, Object> contentMap){
        if (t == null) {
            return;
        }
        StockDataFiller.fillQuoteData(code, t, contentMap);
        if (contentMap.containsKey("36")) {
            t.setChgPercent(StringUtil.formatPercentWrapped(contentMap.get("36"),2,true, false));
        }
        if (contentMap.containsKey("34")) {
            String valNominal = StringUtil.formatPrice(contentMap.get("34"),3);
            t.setNominal(valNominal);
            // The value stored through setLotSize is the listing price from parseListing, and the
            // gain since listing goes into sector. For example, listing price 10 and nominal 12.5
            // give (12.5 - 10) / 10 * 100 = 25, shown with 2 decimals and a % sign. A blank price
            // or a zero listing price leaves sector empty.
            double openPrice= StringUtil.parseDoubleWithDefault(t.getLotSize(), 0);
            double curPrice=StringUtil.parseDoubleWithDefault(valNominal, 0);
            if (!valNominal.equals("") && openPrice!=0) {
                double val = (curPrice-openPrice)/openPrice*100;
                t.setSector(StringUtil.formatDecimal(val, 2, true)+"%");
            } else {
                t.setSector("");
            }
        }
        if (contentMap.containsKey("36")) {
            t.setChgPercent(StringUtil.formatPercentWrapped(contentMap.get("36"),2,true, false));
        }


        if (contentMap.containsKey("546")) {

            String cornerStoneNum = "";
            // A null field value gives an empty string rather than the text null.
            if (contentMap.get("546") != null) {
                cornerStoneNum = cornerStoneNum + contentMap.get("546");
            }
            t.setCornerstone(cornerStoneNum);
        }
    }

    /**
     * When status three comes with a nonzero updateType, pull-to-refresh is disabled and the list
     * is not linked to the swipe layout. Otherwise a pull sets needsLoad before performRequest, so
     * the HTTP load starts again from page 1. The adapter reads rows from the same resultMap that
     * parseListing fills.
     */
    private void initViews() {
        listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
        listView.setDividerHeight(0);
        swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        if (LoginState.isStatusThree() && SettingHelper.updateType != 0) {
            swipe.setPullable(false);
        } else {
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    MainHelper.delayRequestFullAd("");
                    isRefreshing = true;
                    needsLoad = true;
                    performRequest();
                }
            });
        }
        if (swipe.getPullable()) {
            listView.setSwipe(swipe);
        }
        adapter=new IpoListAdapter(resultMap);
        listView.setAdapter(adapter);
        setupLoadMore();
    }

    /**
     * Each load-more bumps page and disables the list until message 6666 or the error listener
     * re-enables it, so one scroll cannot fire overlapping page requests.
     */
    private void setupLoadMore() {
        listView.setLoadMoreCallback(new AdRefreshCallback() {
            @Override
            public void onLoadMore() {
                page += 1;
                listView.setEnabled(false);
                requestPage(page);
                MainHelper.delayRequestFullAd("");
            }
        });
        listView.setLoadMoreFooter(16, AppJumpUtil.getResString(R.string.com_talrotia_dividend_loading));
    }

    /**
     * Appends one page: each entry of the listed array becomes a row in resultMap keyed by its
     * code, and the code is appended to codes. Integer.valueOf drops leading zeros, so "00700"
     * becomes "700". A non-numeric code throws, and the catch skips the rest of the page, but
     * message 6666 is still sent.
     */
    protected void parseListing(String response){
        try {
            JSONObject jObj=new JSONObject(response);
            JSONArray jsonArray=jObj.getJSONArray("listed");
            remark=jObj.getString("remark");
            if(jsonArray!=null){
               // The page's row count drives end-of-list detection: fewer than 20 rows removes the
               // footer in _refreshUI and stops further requestPage calls.
               pageSize= jsonArray.length();
            }
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jObject=jsonArray.optJSONObject(i);
                String code=String.valueOf(Integer.valueOf(jObject.optString("code")));
                codes.add(code);
                IpoStockStruct struct=new IpoStockStruct();
                struct.setCode(code);
                // Picks the name for the current language and falls back to the other language
                // when it is blank.
                if("eng".equals(SettingHelper.getLang())){
                    struct.setName(StringUtil.isBlank(jObject.optString("nameeng"))? jObject.optString("namechi"):jObject.optString("nameeng"));
                }else{
                    struct.setName(StringUtil.isBlank(jObject.optString("namechi"))? jObject.optString("nameeng"):jObject.optString("namechi"));
                }
                struct.setDate(jObject.optString("listdate"));
                // These setters store other JSON fields than their names say: lotSize receives the
                // listing price, which updateQuote later reads back as the base for the gain since
                // listing.
                struct.setLotSize(jObject.optString("listprice"));
                struct.setOfferPrice(jObject.optString("openlistdate"));
                struct.setMaxPrice(jObject.optString("oversubscribtionrate"));
                struct.setAllotmentRate(jObject.optString("liststatus"));
                // The percent sign is stripped and re-added, so the value ends with exactly one:
                // both "50%" and "50" give "50%". A null or empty field gives an empty string.
                struct.setOversubscription((!jObject.isNull("onelotsuccessrate") && !AuxiliaryUtil.isObjEmpty(jObject.optString("onelotsuccessrate")))? jObject.optString("onelotsuccessrate").replace("%","")+"%" : "");
                struct.setMinPrice((!jObject.isNull("guaranteeonelotsize") && !AuxiliaryUtil.isObjEmpty(jObject.optString("guaranteeonelotsize"))) ? jObject.optString("guaranteeonelotsize") : "");
                // Outside status three the JSON supplies the price fields; in status three
                // updateQuote fills them later from TCP quotes.
                if(!LoginState.isStatusThree()){
                    struct.setNominal(jObject.optString("nominal"));
                    struct.setSector(StringUtil.formatDecimal(jObject.optString("accchg").replace("%",""),2,true)+ (jObject.optString("accchg").isEmpty() ? "":"%"));
                    struct.setHk_ip_date(formatDate(jObject.optString("listdate")));
                    // When resolveIpoDate maps the converted listing date to IPO_MARKET_CODE, the
                    // change and change-percent columns stay empty.
                    boolean change = QuoteHelper.IPO_MARKET_CODE.equals(QuoteHelper.resolveIpoDate("", struct.getHk_ip_date()));
                    struct.setChg(change ? "" : StringUtil.formatNumber(jObject.optString("change"), 3, true) );
                    struct.setChgPercent(change? "" : StringUtil.formatDecimal(jObject.optString("changepct").replace("%",""),2,true) + (jObject.optString("changepct").isEmpty() ? "":"%"));
                    struct.setHigh(jObject.optString("high"));
                    struct.setLow(jObject.optString("low"));
                    struct.setWkHigh52(jObject.optString("52wkhigh"));
                    struct.setWkLow52(jObject.optString("52wklow"));
                    struct.setMthHigh(jObject.optString("1mhigh"));
                    struct.setMthLow(jObject.optString("1mlow"));
                    struct.setSuspend(jObject.optString("suspend"));
                    struct.setEvent(jObject.optString("eventremindar"));

                    struct.setCornerstone(jObject.optString("lockUpPeriod"));

                }
                resultMap.put(code,struct);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent even after a parse failure, so _refreshUI still clears the loading state. In status
        // three, the codes collected so far across all pages are then subscribed for quotes.
        mHandler.sendEmptyMessage(6666);
        if(LoginState.isStatusThree()){
            RequestCommand.sendQuoteListsTcp(codes,fieldList,commandType);
        }
    }

    /**
     * Converts yyyy/MM/dd text to MM/dd/yyyy. Null or empty input is returned unchanged, and text
     * that fails to parse yields an empty string.
     */
    public String formatDate(String inputDate){
        String result=inputDate;
        if (!TextUtils.isEmpty(inputDate)) {
            SimpleDateFormat formatter = StringUtil.getSimpleDateFormat("yyyy/MM/dd");
            try {
                Date date=formatter.parse(inputDate);
                formatter.applyPattern("MM/dd/yyyy");
                result=formatter.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                result="";
            }
        }
        return result;
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case UIREADY:
                // Hides the parent calendar's refresh control in the same state where initViews
                // disables pull-to-refresh.
                if (LoginState.isStatusThree() && SettingHelper.updateType != 0) {
                    IpoCalendarFragment.instance.refresh.setVisibility(View.GONE);
                }
                TabbedFragment.secondLabel.setVisibility(LoginState.isStatusThree() ? View.GONE : View.VISIBLE);
                break;
            // Posted by parseListing after each page, whether or not parsing succeeded.
            case 6666:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                if (codes != null && adapter != null) {
                    // A short page means the end of the list, so the footer is removed; after a
                    // reset, the footer is added back if it was removed earlier.
                    if(pageSize<20){
                        listView.removeLoadMoreFooter();
                    }else{
                        if(listView.getFooterViewsCount()==0){
                            setupLoadMore();
                        }
                    }
                    listView.setLoadingView(false);
                    listView.setEnabled(true);
                    // The adapter receives every code accumulated so far and looks its rows up in
                    // resultMap.
                    adapter.setItems(codes);
                }
                // remark comes from the most recently parsed response.
                TabbedFragment.secondLabel.setText(AppJumpUtil.getResString(R.string.com_talrotia_tip_dl15)+ remark);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleQuoteStruct(QuoteItem obj, HashMap tempSummaryMap) {
        String code = obj.getCode();
        Map<String, Object> contentMap = obj.getFieldMap();
        if (code != null && !"".equals(code) && codes.contains(code)) {
            IpoStockStruct t = (IpoStockStruct) resultMap.get(code);
            updateQuote(code, t, contentMap);
            isNeedRefresh = true;
        }
    }

    @Override
    public void handleUI(HashMap tempSummaryMap) {
        adapter.notifyDataSetChanged();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_calendar_ipo_main, null);
        // Ads are shown only when appsFlyerEnabled is off and chart mode is 2; fieldList is built
        // only for status-three TCP subscriptions.
        adEnabled=!AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode()==2;
        if(LoginState.isStatusThree()){
            fieldList= QuoteHelper.toList(fieldIds);
        }
        initViews();
        return createView(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Ignored while a load-more is in progress; otherwise scrolls to the top and sets
        // needsLoad so the request starts again from page 1.
        if(listView!=null && !listView.isLoading()) {
            listView.setSelection(0);
            needsLoad = true;
            performRequest();
            return true;
        }
        return false;
    }

    @Override
    public void removeRequest() {
        if(LoginState.isStatusThree()) {
            RequestCommand.sendQuoteLists(codes,fieldList);
        }
        super.removeRequest();
    }

    @Override
    public void sendRequest() {
        if(LoginState.isStatusThree()){
            RequestCommand.sendQuoteListsTcp(codes,fieldList,commandType);
        }
    }

    @Override
    public void sendRequestIsSSForHttp() {
        // Starts a full reload only when needsLoad is set, and clears the flag at once so repeated
        // timer or visibility calls do not restart it.
        if(needsLoad){
            resetData();
            requestPage(page);
            needsLoad = false;
        }else{
            // 无新请求时，确保 loading 状态恢复
            setLoadingVisibility(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible sets needsLoad so the next request reloads from page 1; becoming hidden
        // clears it. Set before super, whose thread sends that request.
        needsLoad = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppJumpUtil.logScreen("Calendar_IPO_Listed");
            AppJumpUtil.showSecBaseIfMatched("listed");
        }
    }

    @Override
    public void startMyTimer() {
        // Status three uses the base timer; otherwise the list is fetched once over HTTP, subject
        // to needsLoad.
        if(LoginState.isStatusThree()) {
            super.startMyTimer();
        }else{
            sendRequestIsSSForHttp();
        }
    }

    /**
     * Returns paging to a state from which the failed page can be requested again: page steps back
     * so the next load-more asks for it once more, and the list is re-enabled.
     */
    private class IpoListedErrorListener extends AppJumpUtil.RefreshErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            needsLoad = true;  // 失败后允许重新请求
            // page never goes below 1, so a failed first page is retried as page 1.
            if (page > 1) {
                page -= 1;
            }
            setLoadingVisibility(false);
            if (listView != null) {
                listView.setLoadingView(false);
                listView.setEnabled(true);
            }
        }
    }

}
