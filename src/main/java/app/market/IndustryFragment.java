/*
 * Shows two short lists of industries: one requested with the filter "153>0", the other with
 * "153<0". Each row is paired with a lead stock whose code comes from field 901 or 902.
 * sendRequest opens both sort requests, and handleSortStruct routes each result by request id into
 * refreshList, which replaces that list's codes, registers structs in the shared resultMap and
 * subscribes their quotes. As quotes arrive, applyQuoteStruct fills industry and lead structs and
 * handleQuoteStruct tags the map with "up" or "down", so handleUI redraws only that adapter. Both
 * adapters read the same resultMap, so a struct filled once shows wherever its code is listed.
 */
package app.market;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewAlmost;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.StockListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.marketdata.MarketDataCache;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import quote.QuoteItem;
import quote.SortResult;

public class IndustryFragment extends StockListFragment {
    /**
     * Industry codes of the up list in the order of the last sort result; the adapter keeps its
     * own copy, handed over in refreshList.
     */
    private List upCodes = new ArrayList();
    private List downCodes = new ArrayList();
    /**
     * Lead-stock codes subscribed for up and down industries; updateLimitUp adds one per lead
     * change, and an entry is removed when its industry drops out or gets a new lead.
     */
    private List upLimitCodes = new ArrayList();
    private List downLimitCodes = new ArrayList();
    /**
     * Field codes requested for lead stocks, replaced in initViews by the list built from
     * limitUpFieldCodes. refreshList and updateLimitUp shadow this name with a local or parameter,
     * so they reach it as IndustryFragment.this.limitUpCodes.
     */
    private List limitUpCodes = new ArrayList();
    private IndustryAdapter upAdapter;
    private IndustryAdapter downAdapter;
    private MyListViewAlmost upList;
    private MyListViewAlmost downList;
    private LinearLayout upNoData;
    private LinearLayout downNoData;
    private MyScrollView scrollView;
    private int pageSize = 5;
    /**
     * Id of the down sort request, -1 before the first sendRequest; it is passed into each new
     * request and replaced by the id returned.
     */
    private int downCommandId = -1;
    private View rootView;
    /**
     * Industry fields: applyQuoteStruct reads 153 as the percentage, 901 as the up lead code and
     * 902 as the down lead code.
     */
    private String[] upFieldCodes = new String[]{"153", "901", "902"};
    private String[] limitUpFieldCodes = new String[]{"2", "3", "4", "36"};

    /**
     * Replaces one list's codes with a sort result and resubscribes. The old codes are copied
     * first so that, in command type "2", checkCodes can compare new and old: codes in its second
     * list lose their struct and lead subscription and are passed to sendQuoteLists, and its first
     * list is sent by TCP. Other command types send the whole new list by TCP.
     */
    private void refreshList(boolean isUp, List infos) {
        List codes = isUp ? upCodes : downCodes;
        List limitUpCodes = isUp ? upLimitCodes : downLimitCodes;
        LinearLayout noData = isUp ? upNoData : downNoData;
        IndustryAdapter adapter = isUp ? upAdapter : downAdapter;
        List list = new ArrayList();
        list.addAll(codes);
        codes.clear();
        codes.addAll(infos);
        for (Iterator iterator = codes.iterator(); iterator.hasNext(); ) {
            String code = (String) iterator.next();
            // Each code goes into the inherited codes list and gets a struct in resultMap before
            // any of its quotes is applied.
            addCode(code);
        }
        // The view update runs on mHandler; setItems gives the adapter a copy. An empty result
        // also hides the loading indicator and shows the no-data layout.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                    noData.setVisibility(View.VISIBLE);
                } else {
                    noData.setVisibility(View.GONE);
                }
                adapter.setItems(codes);
                adapter.notifyDataSetChanged();
            }
        });

        if (commandType.equals("2")) {
            List[] diffLists = checkCodes(codes, list);
            for (Iterator iterator = diffLists[1].iterator(); iterator.hasNext(); ) {
                String code = (String) iterator.next();
                PorDataStruct dataStruct = (PorDataStruct) resultMap.get(code);
                if (dataStruct != null) {
                    String limit_up = dataStruct.getLimit_up();
                    // The lead is released only while it is still listed, so a lead already
                    // removed by updateLimitUp is not released twice.
                    if (limitUpCodes.contains(limit_up)) {
                        limitUpCodes.remove(limit_up);
                        RequestCommand.sendQuoteCodes(limit_up, IndustryFragment.this.limitUpCodes);
                    }
                }
                resultMap.remove(code);
            }
            RequestCommand.sendQuoteLists(diffLists[1], fieldList);
            RequestCommand.sendQuoteListsTcp(diffLists[0], fieldList, commandType);
        } else {
            RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType);
        }
    }


    /**
     * Switches an industry's lead stock to limitUpCode. The old lead, if still listed, is removed
     * and, in command type "2", released; the new code is then listed, stored on the industry
     * struct, given a struct through addCode and subscribed with the lead fields. Example:
     * industry X with lead A receiving lead B drops A, adds B and sets X's limit_up to B;
     * receiving A again removes and re-adds A, so A stays listed once.
     */
    private void updateLimitUp(String code, String limitUpCode, List limitUpCodes) {
        PorDataStruct dataStruct = (PorDataStruct) resultMap.get(code);
        if (dataStruct != null) {
            String limitUp = dataStruct.getLimit_up();
            // applyQuoteStruct sets this list before calling, but a null list would still update
            // the struct and the subscription.
            if (limitUpCodes != null) {
                if (limitUpCodes.contains(limitUp)) {
                    limitUpCodes.remove(limitUp);
                    if (commandType.equals("2")) {
                        RequestCommand.sendQuoteCodes(limitUp, IndustryFragment.this.limitUpCodes);
                    }
                }
                limitUpCodes.add(limitUpCode);
            }
            dataStruct.setLimit_up(limitUpCode);
            addCode(limitUpCode);
            RequestCommand.sendQuoteTcp(limitUpCode, IndustryFragment.this.limitUpCodes, commandType);
        }
    }

    /**
     * Null or empty codes are ignored; a known code keeps its place in codes and its existing
     * struct, so a repeated sort result does not reset filled data.
     */
    private void addCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (!codes.contains(code)) {
            codes.add(code);
        }
        if (!resultMap.containsKey(code)) {
            resultMap.put(code, new PorDataStruct(code));
        }
    }

    /**
     * Must run after rootView is inflated and before any sort result arrives, since refreshList
     * and handleUI use the adapters and no-data layouts created here.
     */
    private void initViews() {
        rootView.findViewById(ViewIds.adParent).setVisibility(View.GONE);
        initPullToRefresh(rootView);
        ((TransTextView) rootView.findViewById(ViewIds.industry_up_text)).setText(AppJumpUtil.getResString(StringRes2.com_talrotia_today) +
                AppJumpUtil.getResString(StringRes2.com_talrotia_industry_up));
        ((TransTextView) rootView.findViewById(ViewIds.industry_down_text)).setText(AppJumpUtil.getResString(StringRes2.com_talrotia_today) +
                AppJumpUtil.getResString(StringRes2.com_talrotia_industry_down));

        upNoData = (LinearLayout) rootView.findViewById(ViewIds.industry_up_nodata);
        downNoData = (LinearLayout) rootView.findViewById(ViewIds.industry_down_nodata);
        upList = (MyListViewAlmost) rootView.findViewById(ViewIds.industry_up);
        // Both adapters hold resultMap by reference, so structs filled by applyQuoteStruct appear
        // on the next notifyDataSetChanged.
        upAdapter = new IndustryAdapter(upCodes, resultMap);
        upList.setAdapter(upAdapter);
        upList.setFocusable(false);
        downList = (MyListViewAlmost) rootView.findViewById(ViewIds.industry_down);

        downAdapter = new IndustryAdapter(downCodes, resultMap);
        downList.setAdapter(downAdapter);
        downList.setFocusable(false);
        scrollView = (MyScrollView) rootView.findViewById(ViewIds.scrollView);


        // The scroll view gets the swipe layout only when pull-to-refresh is enabled.
        if (swipe.getPullable()) {
            scrollView.setSwipe(swipe);
        }

        // fieldList is the inherited field list used for every industry subscription and release.
        fieldList = QuoteHelper.toList(this.upFieldCodes);
        limitUpCodes = QuoteHelper.toList(limitUpFieldCodes);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // On UIREADY the static tab bar's refresh button and sort spinner are hidden.
        if (msg.what == UIREADY) {
            com.talrotia.library.mq.basefragments.TabbedFragment.refreshButton.setVisibility(View.GONE);
            com.talrotia.library.mq.basefragments.TabbedFragment.sortSpinner.setVisibility(View.GONE);
        }

    }

    @Override
    public void handleQuoteStruct(QuoteItem item, HashMap map) {
        super.handleQuoteStruct(item, map);
        String code = item.getCode();
        // A code found in the up lists is marked only "up", even if a down list also holds it.
        if (upCodes.contains(code) || upLimitCodes.contains(code)) {
            map.put("up", null);
        } else if (downCodes.contains(code) || downLimitCodes.contains(code)) {
            map.put("down", null);
        }
    }

    @Override
    public void handleSortStruct(SortResult result, HashMap map) {
        // Both ids are checked separately; a result matching neither request changes nothing.
        if (requestId == result.getRequestId()) {
            refreshList(true, result.getCodes());
        }
        if (downCommandId == result.getRequestId()) {
            refreshList(false, result.getCodes());
        }

    }

    @Override
    public void handleUI(HashMap map) {
        // Only the adapters marked by handleQuoteStruct are redrawn.
        if (map.containsKey("up")) {
            upAdapter.notifyDataSetChanged();
        }
        if (map.containsKey("down")) {
            downAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_industry_updown, container, false);
        initViews();
        return createView(rootView);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false when the scroll view is already at the top; otherwise it scrolls up, drops
        // all subscriptions when the update type is 1, and returns true.
        if (scrollView.getScrollY() == 0) {
            return false;
        } else {
            scrollView.smoothScrollTo(0, 0);
            if (SettingHelper.updateType == 1) {
                removeRequest();
            }
            return true;
        }
    }

    @Override
    public void removeRequest() {
        // Releases both sort requests by id with field 153, then the industry and lead quote
        // lists, before emptying all four code lists; requestId and downCommandId keep their
        // values.
        RequestCommand.sendQuoteIndex("6", requestId, "153");
        RequestCommand.sendQuoteIndex("6", downCommandId, "153");
        RequestCommand.sendQuoteLists(upCodes, fieldList);
        RequestCommand.sendQuoteLists(downCodes, fieldList);
        RequestCommand.sendQuoteLists(upLimitCodes, limitUpCodes);
        RequestCommand.sendQuoteLists(downLimitCodes, limitUpCodes);
        upCodes.clear();
        downCodes.clear();
        upLimitCodes.clear();
        downLimitCodes.clear();
    }


    @Override
    public void sendRequest() {
        // Two requests of pageSize rows, with group 6, tag 7 and sort field 153: the up one with
        // order "D" and filter "153>0", the down one with order "A" and filter "153<0".
        // handleSortStruct matches the up result to requestId and the down result to the id
        // returned here.
        requestQuote("6", "7", "153", "D", 0, pageSize, "", "153>0", "");
        downCommandId = RequestCommand.fetchIntResultSync("6", downCommandId, commandType, "7", "153", "A", 0, pageSize, "", "153<0", "");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppJumpUtil.logScreen("HKStock_Industry_ADU");
        }
    }

    @Override
    public void applyQuoteStruct(String code, PorDataStruct struct, Map fields) {
        List codeList = null;
        if (upCodes.contains(code) || downCodes.contains(code)) {
            struct.setIep(MarketDataCache.getValueByType(0, struct.getCode(), SettingHelper.globalLan));
            if (fields.containsKey("153")) {
                String percent = fields.get("153") != null ? StringUtil.formatDecimal(fields.get("153"), 2, true) + "%" : "";
                String limitCode = null;
                if (upCodes.contains(code)) {
                    // A rounded "+0.00%" in the up list is shown as "+0.01%", and "-0.00%" in the
                    // down list as "-0.01%", so the sign matches the list. Other values, for
                    // example "10.00%", are kept.
                    if ("0.00%".equals(percent.replace("+", "").replace("-", ""))) {
                        percent = "+0.01%";
                    }
                    if (fields.containsKey("901")) {
                        limitCode = QuoteHelper.getMapValue(fields, "901");
                        codeList = upLimitCodes;
                    }
                } else if (downCodes.contains(code)) {
                    if ("0.00%".equals(percent.replace("+", "").replace("-", ""))) {
                        percent = "-0.01%";
                    }
                    if (fields.containsKey("902")) {
                        limitCode = QuoteHelper.getMapValue(fields, "902");
                        codeList = downLimitCodes;
                    }
                }
                struct.setIev(percent);

                // A missing or empty lead code keeps the current lead.
                if (!TextUtils.isEmpty(limitCode)) {
                    updateLimitUp(code, limitCode, codeList);
                }
            }
        } else if (upLimitCodes.contains(code) || downLimitCodes.contains(code)) {
            if (fields.containsKey("2") || fields.containsKey("3") || fields.containsKey("4")) {
                struct.setName(AppJumpUtil.pickLocalizedText(fields.get("2"), fields.get("3"), fields.get("4")));
            }
            if (fields.containsKey("36")) {
                String percent = fields.get("36") != null ? "(" + StringUtil.formatDecimal(fields.get("36"), 2, true) + "%)" : "";
                struct.setChgPercent(percent);
            }
        }
    }

    /**
     * Binds industry codes to rows with the industry name and percentage on the left and its lead
     * stock on the right. Items are copied in the constructor and in setItems, so changes to the
     * caller's list appear only after setItems.
     */
    public static class IndustryAdapter extends BaseAdapter {
        private List items = new ArrayList();
        private Map structMap = new HashMap();

        public IndustryAdapter(List list, Map structMap) {
            items = new ArrayList(list);
            this.structMap = structMap;
        }

        public void setItems(List infos) {
            items = new ArrayList(infos);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_industry_listitem, parent, false);
                // Row height is 45 scaled units; for example, scale factor 1 and density 3 give
                // 135 pixels.
                convertView.getLayoutParams().height = (int) (45 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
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

            String code = (String) items.get(position);
            final PorDataStruct struct = (PorDataStruct) structMap.get(code);
            // A code with no struct yet leaves the row as inflated or recycled.
            if (struct == null) {
                return convertView;
            }
            holder.stockName.setText(struct.getIep());
            holder.stockPercent.setText(struct.getIev());
            Object[] styleAndSymbol = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, struct.getIev());
            holder.stockPercent.setTextColor((Integer) styleAndSymbol[0]);

            // Default sort order on field 36 for the overview page: "D" when the percentage starts
            // with "+", otherwise "A", which includes the empty text.
            final String code37 = struct.getIev().startsWith("+") ? "D" : "A";
            // Tapping the industry hands its code and sort to the overview fragment's current
            // instance and moves the market pager to page 1.
            holder.leftStock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IndustryOverviewFragment.currentInstance.setIndustryCode(code);
                    IndustryOverviewFragment.currentInstance.setDefaultSort("36", code37);
                    MarketMainFragment.instance.selectPage(1);
                    MarketMainFragment.instance.viewPager.setCurrentItem(1);
                }
            });

            // The lead struct comes from the same map, keyed by the industry's limit_up code, and
            // is filled when the lead's quotes arrive.
            final PorDataStruct limitUpStruct = (PorDataStruct) structMap.get(struct.getLimit_up());
            // Without a lead struct, the lead views are cleared and the lead tap does nothing.
            if (limitUpStruct != null) {
                holder.leadName.setText(limitUpStruct.getName());
                holder.leadPercent.setText(limitUpStruct.getChgPercent());
                Object[] styleAndSymbolLimitUp = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, limitUpStruct.getChgPercent());
                holder.leadPercent.setTextColor((Integer) styleAndSymbolLimitUp[0]);

                holder.rightLead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The lead tap opens the security only when a menu callback is registered.
                        if (AppJumpUtil.getMenuCallback() != null) {
                            AppJumpUtil.getMenuCallback().showSecBase(limitUpStruct.getCode(), true);

                        }
                    }
                });
            } else {
                holder.leadName.setText("");
                holder.leadPercent.setText("");
                holder.rightLead.setOnClickListener(null);
            }
            return convertView;
        }

        /**
         * Holds the row's views in the row tag, so recycled rows skip findViewById.
         */
        class ViewHolder {
            LinearLayout leftStock;
            LinearLayout rightLead;
            TransTextView stockName;
            TransTextView stockPercent;
            TransTextView leadName;
            TransTextView leadPercent;
        }
    }
}
