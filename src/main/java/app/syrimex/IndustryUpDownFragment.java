/*
 * Shows two short lists of industries, one rising and one falling, with each row pairing an
 * industry with a lead stock; an optional banner sits above. usePullRefresh, set in chart-two
 * mode, picks one of two data paths. With pull refresh, sendRequest opens sorted subscriptions
 * whose results reach handleSortStruct, streamed quotes then reach onQuoteUpdate, and
 * removeRequest tears the subscriptions down. Without it, refreshSortList makes one-shot sorted
 * requests whose callback fills the lists and then asks for lead stock quotes. Both paths keep
 * codes, resultMap, the four code lists and each row's limit_up lead code in step, and
 * handleQuoteStruct marks which adapter must redraw.
 */
package app.syrimex;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewAlmost;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.PullRefreshListFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.marketdata.MarketDataCache;
import quote.QuoteItem;
import quote.SortResult;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class IndustryUpDownFragment extends PullRefreshListFragment {
    /**
     * Each adapter holds upCodes or downCodes and the shared resultMap by reference, so it shows
     * changes after notifyDataSetChanged.
     */
    private IndustryAdapter upAdapter, downAdapter;
    private List upCodes = new ArrayList();
    private List downCodes = new ArrayList();
    /**
     * upLimitCodes and downLimitCodes hold the lead stock codes of the current up and down rows.
     * handleQuoteStruct and onQuoteUpdate use membership in these lists to route quotes.
     */
    private List upLimitCodes = new ArrayList();
    private List downLimitCodes = new ArrayList();
    private List usLeadCodes = new ArrayList();
    private List leadFieldCodes = new ArrayList();
    /**
     * initViews turns fieldCodes into fieldList, used for industry rows, and leadFieldCodeNames
     * into leadFieldCodes, used for lead stock rows.
     */
    private String[] fieldCodes = {"153", "901", "902"};
    private String[] leadFieldCodeNames = {"2", "3", "4", "36"};
    /**
     * Stays -1 until the first pull-mode fetch. The base requestId tracks the up request, and
     * handleSortStruct compares results against both ids.
     */
    private int downRequestId = -1;
    private View rootView;
    private LinearLayout adParent;
    private AdManagerAdView adView;
    private boolean showAd;
    private MyScrollView scrollView;
    private LinearLayout upNoDataView;
    private LinearLayout downNoDataView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_industry_updown, container, false);
        setUsePullRefresh(LoginState.isChartTwo());
        showAd = !AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2;
        initViews();
        return createView(rootView);
    }

    private void initViews() {
        adParent = (LinearLayout) rootView.findViewById(ViewIds.adParent);
        // The ad container is hidden when no banner will be requested.
        adParent.setVisibility(showAd ? View.VISIBLE : View.GONE);

        initPullToRefresh(rootView);
        ((TransTextView) rootView.findViewById(ViewIds.industry_up_text)).setText(AppJumpUtil.getResString(StringRes2.com_talrotia_today) + AppJumpUtil.getResString(StringRes2.com_talrotia_industry_up));
        ((TransTextView) rootView.findViewById(ViewIds.industry_down_text)).setText(AppJumpUtil.getResString(StringRes2.com_talrotia_today) + AppJumpUtil.getResString(StringRes2.com_talrotia_industry_down));
        upNoDataView = (LinearLayout) rootView.findViewById(ViewIds.industry_up_nodata);
        downNoDataView = (LinearLayout) rootView.findViewById(ViewIds.industry_down_nodata);
        MyListViewAlmost upList = (MyListViewAlmost) rootView.findViewById(ViewIds.industry_up);
        upAdapter = new IndustryAdapter(upCodes, resultMap);
        upList.setAdapter(upAdapter);
        upList.setFocusable(false);
        MyListViewAlmost downList = (MyListViewAlmost) rootView.findViewById(ViewIds.industry_down);
        downAdapter = new IndustryAdapter(downCodes, resultMap);
        downList.setAdapter(downAdapter);
        downList.setFocusable(false);
        scrollView = (MyScrollView) rootView.findViewById(ViewIds.scrollView);
        // The scroll view gets the swipe layout only when it is pullable, so a non-pullable swipe
        // never takes scroll gestures.
        if (swipe.getPullable())
            scrollView.setSwipe(swipe);
        fieldList = QuoteHelper.toList(fieldCodes);
        leadFieldCodes = QuoteHelper.toList(leadFieldCodeNames);
    }

    @Override
    public void sendRequest() {
        if (usePullRefresh) {
            RequestCommand.sendQuoteTcp("US", usLeadCodes, commandType);
            // The up side asks for order "D" with filter "153>0"; the down request below uses the
            // same arguments except order "A" and filter "153<0".
            requestData("6", "18", "153", "D", 0, 5, "", "153>0", "");
            // The returned id is stored so that handleSortStruct and removeRequest can tell the
            // down request from the up one.
            downRequestId = RequestCommand.fetchIntResultSync("6", downRequestId, commandType, "18", "153", "A", 0, 5, "", "153<0", "");
        } else {
            SyriMexHelper.requestTradeStatus(mHandler);
            // codes is rebuilt by addStockCode in each callback. null is passed because the
            // non-pull branch of refreshSortList ignores rList.
            codes.clear();
            refreshSortList(true, null);
            refreshSortList(false, null);
            if (showAd) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adView != null) {
                            adView.destroy();
                        }
                        adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "", "usshares", new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                adParent.removeAllViews();
                                AdUtil.applyBannerLayout(adParent, null);
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                adParent.removeAllViews();
                                AdUtil.applyBannerLayout(adParent, adView);
                                if (adView != null)
                                    adParent.addView(adView);
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void removeRequest() {
        // Only pull mode holds subscriptions. Each code group is released with the field list it
        // was subscribed with, then the lists are cleared so the next round starts empty.
        if (usePullRefresh) {
            RequestCommand.sendQuoteIndex("6", requestId, "153");
            RequestCommand.sendQuoteIndex("6", downRequestId, "153");
            RequestCommand.sendQuoteLists(upCodes, fieldList);
            RequestCommand.sendQuoteLists(downCodes, fieldList);
            RequestCommand.sendQuoteLists(upLimitCodes, leadFieldCodes);
            RequestCommand.sendQuoteLists(downLimitCodes, leadFieldCodes);
            RequestCommand.sendQuoteCodes("US", usLeadCodes);
            upCodes.clear();
            downCodes.clear();
            upLimitCodes.clear();
            downLimitCodes.clear();
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false when already at the top so the caller can act instead; otherwise it
        // scrolls up and returns true, and with pull mode and updateType 1 it also drops the
        // subscriptions.
        if (scrollView.getScrollY() == 0) {
            return false;
        }
        scrollView.smoothScrollTo(0, 0);
        if (usePullRefresh && SettingHelper.updateType == 1) {
            removeRequest();
        }
        return true;
    }

    @Override
    public void handleUI(HashMap result) {
        // The "up" and "down" keys set in handleQuoteStruct decide which adapters redraw; both
        // redraw when both keys are present.
        if (result.containsKey("up")) {
            upAdapter.notifyDataSetChanged();
        }
        if (result.containsKey("down")) {
            downAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            // Message 2 hides loading, completes any pending pull refresh and redraws both lists.
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing)
                    compeleteRefresh();
                upAdapter.notifyDataSetChanged();
                downAdapter.notifyDataSetChanged();
                break;
            case UIREADY:
                // These are shared static views of TabbedFragment, so hiding them here affects
                // whichever tab shows them.
                TabbedFragment.refreshButton.setVisibility(View.GONE);
                TabbedFragment.sortSpinner.setVisibility(View.GONE);
                break;
            case 11113:
                SyriMexHelper.updateStatusView(usePullRefresh);
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppJumpUtil.logScreen("USStock_Industry_ADU");
        }
    }
    @Override
    public void startMyTimer() {
        if (LoginState.isChartTwo())
            super.startMyTimer();
        else
            sendRequest();
    }
    @Override
    public void handleSortStruct(SortResult obj, HashMap result) {
        // A result is routed by request id: requestId fills the up side and downRequestId fills
        // the down side.
        if (requestId == obj.getRequestId()) {
            refreshSortList(true, obj.getCodes());
        }
        if (downRequestId == obj.getRequestId()) {
            refreshSortList(false, obj.getCodes());
        }
    }

    private void refreshSortList(final boolean isUp, List rList) {
        // The side's list, lead list, empty view and adapter are picked once, so the rest of the
        // method works the same for both sides.
        final List list = isUp ? upCodes : downCodes;
        final List limitCodes = isUp ? upLimitCodes : downLimitCodes;
        final LinearLayout noDataView=isUp?upNoDataView:downNoDataView;
        final IndustryAdapter adapter = isUp ? upAdapter : downAdapter;
        if (usePullRefresh) {
            // A copy of the old codes is kept before the list is replaced, so checkCodes can
            // compare the new codes with the old ones.
            final List oldList = new ArrayList(list);
            list.clear();
            list.addAll(rList);
            for (Object code : list) {
                addStockCode((String) code);
            }
            // The empty view is toggled through mHandler: it is shown when the list has no codes
            // and hidden otherwise.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (list.size()==0){
                        setLoadingVisibility(false);
                        noDataView.setVisibility(View.VISIBLE);
                    }else
                        noDataView.setVisibility(View.GONE);
                }
            });
            adapter.notifyDataSetChanged();
            // When commandType is "2", only the difference is sent: entries in newLists[1] are
            // dropped from resultMap and unsubscribed, and newLists[0] is subscribed. With any
            // other type, the whole list is re-subscribed.
            if (commandType.equals("2")) {
                List[] newLists = checkCodes(list, oldList);
                for (Object code : newLists[1]) {
                    PorDataStruct obj = (PorDataStruct) resultMap.get(code);
                    if (obj != null) {
                        String limitUp = obj.getLimit_up();
                        // A dropped row's lead code is removed from the lead list and released
                        // with the lead field codes.
                        if (limitCodes.contains(limitUp)) {
                            limitCodes.remove(limitUp);
                            RequestCommand.sendQuoteCodes(limitUp, leadFieldCodes);
                        }
                    }
                    resultMap.remove(code);
                }
                RequestCommand.sendQuoteLists(newLists[1], fieldList);
                RequestCommand.sendQuoteListsTcp(newLists[0], fieldList, commandType);
            } else {
                RequestCommand.sendQuoteListsTcp(list, fieldList, commandType);
            }
        } else {
            RequestCommand.requestSortedData(new RequestCommand.SortDataCallBack() {
                                                 @Override
                                                 public void onData(List _codes, final HashMap result) {
                                                     // The callback replaces the side's codes and
                                                     // rebuilds its lead list from scratch on each
                                                     // response.
                                                     list.clear();
                                                     list.addAll(_codes);
                                                     limitCodes.clear();
                                                     for (Object code : list) {
                                                         addStockCode((String) code);
                                                         PorDataStruct obj = (PorDataStruct) resultMap.get(code);
                                                         HashMap data = (HashMap) result.get(code);
                                                         // iep is what the adapter shows as the row name.
                                                         obj.setIep(MarketDataCache.getItemValue(obj.getCode()));
                                                         if (data.containsKey("153")) {
                                                             // Field 153 is formatted to two decimals plus "%",
                                                             // and null gives "". A value that rounds to zero,
                                                             // such as "+0.00%", becomes "+0.01%" on the up side
                                                             // or "-0.01%" on the down side. This keeps the sign
                                                             // the list implies, which the adapter uses for
                                                             // colour and for the "D"/"A" sort direction.
                                                             String value = data.get("153") == null ? "" : (StringUtil.formatDecimal(data.get("153"), 2, true)) + "%";
                                                             if (value.matches("[+-]?0\\.00%")) {
                                                                 value = isUp ? "+0.01%" : "-0.01%";
                                                             }
                                                             obj.setIev(value);
                                                             // The lead code comes from field 901 on the up side
                                                             // and 902 on the down side. limitCodes gets one
                                                             // entry per row that has field 153, but only a
                                                             // non-empty code is stored as limit_up and
                                                             // registered.
                                                             String fid = isUp ? "901" : "902";
                                                             String leadCode = null;
                                                             if (data.containsKey(fid))
                                                                 leadCode = QuoteHelper.getMapValue(data, fid);
                                                             limitCodes.add(leadCode);
                                                             if (!TextUtils.isEmpty(leadCode)) {
                                                                 obj.setLimit_up(leadCode);
                                                                 addStockCode(leadCode);
                                                             }
                                                         }
                                                     }
                                                     // Lead stock quotes are requested only when rows
                                                     // exist and at least one lead entry was collected.
                                                     if (list.size() > 0) {
                                                         noDataView.setVisibility(View.GONE);
                                                         if (limitCodes.size() > 0)
                                                             sendLeadStockRequest(limitCodes);
                                                     } else
                                                         noDataView.setVisibility(View.VISIBLE);
                                                     adapter.notifyDataSetChanged();
                                                 }

                                                 @Override
                                                 public void onError() {
                                                 }
                                             },
                    AppJumpUtil.getResString(StringRes2.com_talrotia_us_industry_sort_url, RequestCommand.contentDlKey),
                    "6", "18", "153", isUp ? "D" : "A", 0, 5, "", SyriMexHelper.buildExchangeFilter(isUp ? "153>0" : "153<0"), true);
        }
    }

    private void sendLeadStockRequest(List stockCodes) {
        // The codes are joined with commas and ",US" is appended, so ["X", "Y"] is sent as
        // "X,Y,US".
        RequestCommand.requestTimeCallback(null,
                AppJumpUtil.getResString(StringRes2.com_talrotia_us_lead_stock_url,LoginState.isChartOne()?RequestCommand.contentKey:RequestCommand.contentDlKey),
                QuoteHelper.joinWithComma(stockCodes) + ",US", "");
    }

    private void addStockCode(String code) {
        // Empty codes are ignored and duplicates are not re-added. A PorDataStruct is created only
        // once per code, so data already received survives a list refresh.
        if (TextUtils.isEmpty(code))
            return;
        if (!codes.contains(code))
            codes.add(code);
        if (!resultMap.containsKey(code)) {
            PorDataStruct obj = new PorDataStruct(code);
            resultMap.put(code, obj);
        }
    }

    @Override
    public void handleQuoteStruct(QuoteItem obj, HashMap result) {
        super.handleQuoteStruct(obj, result);
        String code = obj.getCode();
        // Up lists are checked first, so a code present on both sides marks only "up".
        if (upCodes.contains(code) || upLimitCodes.contains(code)) {
            result.put("up", null);
        } else
        if (downCodes.contains(code) || downLimitCodes.contains(code)){
            result.put("down", null);
        }
    }

    @Override
    public void onQuoteUpdate(String code, PorDataStruct obj, Map values) {
        // Industry rows and lead stock rows update different fields. An industry row refreshes its
        // name via getValueByType and reformats field 153 with the same zero rule as the callback
        // path.
        if (upCodes.contains(code) || downCodes.contains(code)) {
            obj.setIep(MarketDataCache.getValueByType(0, obj.getCode(), SettingHelper.globalLan));
            if (values.containsKey("153")) {
                String value = values.get("153") != null ? (StringUtil.formatDecimal(values.get("153"), 2, true)) + "%" : "";
                String leadCode = null;
                List limitCodes = null;
                if (upCodes.contains(code)) {
                    if (value.matches("[+-]?0\\.00%")) {
                        value = "+0.01%";
                    }
                    if (values.containsKey("901")) {
                        leadCode = QuoteHelper.getMapValue(values, "901");
                        limitCodes = upLimitCodes;
                    }
                } else if (downCodes.contains(code)) {
                    if (value.matches("[+-]?0\\.00%")) {
                        value = "-0.01%";
                    }
                    if (values.containsKey("902")) {
                        leadCode = QuoteHelper.getMapValue(values, "902");
                        limitCodes = downLimitCodes;
                    }
                }
                obj.setIev(value);
                // A lead change is applied only when a non-empty lead code arrived. limitCodes is
                // set whenever leadCode is.
                if (!TextUtils.isEmpty(leadCode)) {
                    updateLimitUp(code, leadCode, limitCodes);
                }
            }
        } else if (upLimitCodes.contains(code) || downLimitCodes.contains(code)) {
            // For a lead stock, fields 4, 3 and 2 fill the name variants; pickLocalizedText
            // chooses the shown name, and field 36 becomes a two-decimal percent wrapped in
            // parentheses.
            if (values.containsKey("4"))
                obj.setName_en(QuoteHelper.getMapValue(values, "4"));
            if (values.containsKey("3"))
                obj.setName_sc(QuoteHelper.getMapValue(values, "3"));
            if (values.containsKey("2"))
                obj.setName_tc(QuoteHelper.getMapValue(values, "2"));
            obj.setName(AppJumpUtil.pickLocalizedText(obj.getName_tc(), obj.getName_sc(), obj.getName_en()));
            if (values.containsKey("36"))
                obj.setChgPercent(values.get("36") != null ? "(" + StringUtil.formatDecimal(values.get("36"), 2, true) + "%)" : "");
        }
    }

    /**
     * Swaps the row's old lead code for the new one in the side's lead list. The old code is
     * released only when commandType is "2", while the new one is always subscribed; if the code
     * did not change, it is removed and added back, so the list still holds it once.
     */
    private void updateLimitUp(String itemCode, String limitCode, List list) {
        PorDataStruct obj = (PorDataStruct) resultMap.get(itemCode);
        if (obj != null) {
            String limitUp = obj.getLimit_up();
            if (list != null) {
                if (list.contains(limitUp)) {
                    list.remove(limitUp);
                    if (commandType.equals("2")) {
                        RequestCommand.sendQuoteCodes(limitUp, leadFieldCodes);
                    }
                }
                list.add(limitCode);
            }
            obj.setLimit_up(limitCode);
            addStockCode(limitCode);
            RequestCommand.sendQuoteTcp(limitCode, leadFieldCodes, commandType);
        }
    }

    /**
     * Holds the caller's list and map by reference, as the constructor assigns them directly over
     * the field's initial list.
     */
    public static class IndustryAdapter extends BaseAdapter {
        private Map resultMap;
        private List stockList = new ArrayList();
        private Map checkedMap = new HashMap();

        public IndustryAdapter(List stockList, Map resultMap) {
            this.stockList = stockList;
            this.resultMap = resultMap;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows.
            return stockList == null ? 0 : stockList.size();
        }

        @Override
        public Object getItem(int position) {
            return stockList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup p) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_industry_listitem, p, false);
                // The row height is 45 scaled by the scale factor and screen density; for example,
                // factor 1 and density 2 give 90 pixels.
                convertView.getLayoutParams().height = (int) (AppJumpUtil.getScaleFactor() * 45.0F * AppJumpUtil.density);
                holder = new ViewHolder();
                holder.leftStock = (LinearLayout) convertView.findViewById(ViewIds.left_stock);
                holder.rightLead = (LinearLayout) convertView.findViewById(ViewIds.right_lead);
                holder.stockName = (TransTextView) convertView.findViewById(ViewIds.stock_name);
                holder.stockPercent = (TransTextView) convertView.findViewById(ViewIds.stock_percent);
                holder.leadName = (TransTextView) convertView.findViewById(ViewIds.lead_name);
                holder.leadPercent = (TransTextView) convertView.findViewById(ViewIds.lead_percent);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final String stockCode = (String) stockList.get(position);
            final PorDataStruct stock = (PorDataStruct) resultMap.get(stockCode);
            // A code with no entry in resultMap is returned without binding.
            if (stock == null) return convertView;
            holder.stockName.setText(stock.getIep());
            holder.stockPercent.setText(stock.getIev());
            Object[] objs = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, stock.getIev());
            holder.stockPercent.setTextColor((Integer) objs[0]);
            // A rising percent ("+...") gives order "D" and anything else gives "A". A tap opens
            // the overview fragment for this industry sorted on field "36" in that order, then
            // moves the pager to page 1.
            final String direction = stock.getIev().startsWith("+") ? "D" : "A";
            holder.leftStock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    USIndustryOverviewFragment.instance.setCurrentCodeAndReload(stockCode);
                    USIndustryOverviewFragment.instance.setDefaultSort("36", direction);
                    SyriMexFragment.instance.selectPage(1);
                    SyriMexFragment.instance.viewPager.setCurrentItem(1);
                }
            });
            final PorDataStruct leadStock = (PorDataStruct) resultMap.get(stock.getLimit_up());
            // With no lead-stock data, the right half is cleared and its tap does nothing.
            if (leadStock == null) {
                holder.leadName.setText("");
                holder.leadPercent.setText("");
                holder.rightLead.setOnClickListener(null);
                return convertView;
            }
            holder.leadName.setText(leadStock.getName());
            holder.leadPercent.setText(leadStock.getChgPercent());
            Object[] objs2 = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, leadStock.getChgPercent());
            holder.leadPercent.setTextColor((Integer) objs2[0]);
            holder.rightLead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the lead stock opens its detail through the menu callback, and does
                    // nothing when no callback is set.
                    if (AppJumpUtil.getMenuCallback() != null) {
                        AppJumpUtil.getMenuCallback().showSecBase(leadStock.getCode(), true);
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the six row views so recycled rows skip findViewById.
         */
        class ViewHolder {
            LinearLayout leftStock, rightLead;
            TransTextView stockName, stockPercent, leadName, leadPercent;
        }
    }
}
