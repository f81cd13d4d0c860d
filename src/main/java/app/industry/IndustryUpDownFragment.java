/*
 * Shows four short industry lists (sh up, sh down, sz up and sz down), each holding at most
 * sortCount codes ranked by field 153. sendRequest picks one of two paths for each market. On the
 * first path, fetchIntResultSync returns a sort id, and the matching result comes back through
 * handleSortStruct, refreshTopList and requestQuotes. On the second, requestSortedData calls back
 * into updateQuotes with codes and field values. Both paths fill the same four list fields, which
 * the adapters read along with the shared resultMap, so those lists are only ever cleared and
 * refilled in place. Pushed field updates arrive through applyQuoteStruct and handleUI.
 */
package app.industry;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewAlmost;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.StockListFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.adapters.IndustryStockAdapter;
import quote.QuoteItem;
import quote.SortResult;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * A股-行业涨跌
 */
public class IndustryUpDownFragment extends StockListFragment {
    // 上证上涨、下跌  深证上涨、下跌
    private TransTextView shUpTitle, shDownTitle, szUpTitle, szDownTitle;
    /**
     * Each list view shows its empty view whenever its adapter has no rows.
     */
    private TransTextView shUpEmptyView, shDownEmptyView, szUpEmptyView, szDownEmptyView;
    private TransTextView shRemarkText, szRemarkText;  //描述 上证 深证
    /**
     * Each adapter is built over one of the list fields below and over resultMap, so any code that
     * reassigns these lists instead of mutating them would detach the adapter from the data.
     */
    private IndustryStockAdapter shUpAdapter, shDownAdapter, szUpAdapter, szDownAdapter; //上证上涨、下跌 深证上涨、下跌适配器
    /**
     * Codes currently shown; refreshTopList and updateQuotes clear and refill these, and
     * removeRequest empties them.
     */
    private List<String> shUpList = new ArrayList<String>(), shDownList = new ArrayList<String>(); //上证上涨、下跌
    private List<String> szUpList = new ArrayList<String>(), szDownList = new ArrayList<String>(); //深证上涨、下跌
    private MyListViewAlmost shUpListView, shDownListView, szUpListView, szDownListView; //上证上涨、下跌 深证上涨、下跌ListView
    /**
     * Copy of each list taken just before refreshTopList clears it, handed with the new list to
     * checkCodes in requestQuotes.
     */
    private List<String> shUpPrevList = new ArrayList<>(), shDownPrevList = new ArrayList<>(), szUpPrevList = new ArrayList<>(), szDownPrevList = new ArrayList<>(); //上证上涨、下跌 深证上涨、下跌 上次的列表
    private View shUpView, shDownView, szUpView, szDownView, shRemarkView, szRemarkView;  //上证上涨、下跌 深证上涨、下跌 上证描述区域，深证描述区域
    private String shLabel, szLabel, industryUpLabel, industryDownLabel; //上证 深证 行业上涨 行业下跌
    private MyScrollView scrollView;
    private View rootView;
    /**
     * Row cap for every list, also sent as the row count of every sort request; e.g. 8 sorted
     * codes yield 5 rows, 3 codes yield 3.
     */
    private int sortCount = 5; // 显示排序条数 5 条
    // 排序请求的 sortId
    private int shUpSortId = -1, szUpSortId = -1, shDownSortId = -1, szDownSortId = -1;
    /**
     * Appended to fieldList in onCreateView; keys 2, 3 and 4 feed pickLocalizedText and key 153 is
     * the ranked value formatted as a percentage.
     */
    private String[] fieldNames = new String[]{"1", "4", "3", "2", "153"};


    /**
     * Inflates without a parent and must set rootView before initViews, which looks up every child
     * view from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_ashare_industry_updown, null);
        initViews();
        // fieldList comes from the superclass and is sent with every quote request made by
        // requestQuotes and removeRequest.
        fieldList.addAll(Arrays.asList(fieldNames));
        return createView(rootView);
    }

    /**
     * 初始化View 获取上证 深证 行业上涨 行业下跌等信息
     */
    private void initViews() {
        // Labels are loaded first because the four titles below are built by joining a market
        // label with an up or down label.
        shLabel = AppJumpUtil.getResString(StringRes2.com_talrotia_sh);
        szLabel = AppJumpUtil.getResString(StringRes2.com_talrotia_sz);
        industryUpLabel = AppJumpUtil.getResString(StringRes2.com_talrotia_industry_up);
        industryDownLabel = AppJumpUtil.getResString(StringRes2.com_talrotia_industry_down);
        //去掉广告区域
        rootView.findViewById(ViewIds.advertising_ly).setVisibility(View.GONE);
        // Kept so refreshChildAndScrollTop can read and reset the scroll position.
        scrollView = (MyScrollView) rootView.findViewById(ViewIds.scrollView);
        // 获取上证上涨区域、下跌区域
        shUpView = rootView.findViewById(ViewIds.sh_industry_up);
        shUpTitle = (TransTextView) shUpView.findViewById(ViewIds.industry_up_str);
        shUpTitle.setText(shLabel + industryUpLabel);
        shUpListView = (MyListViewAlmost) shUpView.findViewById(ViewIds.industry_up);
        shUpEmptyView = (TransTextView) shUpView.findViewById(ViewIds.empty_tv);
        // The two booleans follow the pattern used for the four regions: true,true here, then
        // true,false, false,true and false,false.
        shUpAdapter = new IndustryStockAdapter(shUpList, resultMap, true, true);
        shUpListView.setEmptyView(shUpEmptyView);
        shUpListView.setAdapter(shUpAdapter);
        // Keeps the nested list from taking focus inside the scroll view.
        shUpListView.setFocusable(false);

        shDownView = rootView.findViewById(ViewIds.sh_industry_down);
        shDownTitle = (TransTextView) shDownView.findViewById(ViewIds.industry_down_str);
        shDownTitle.setText(shLabel + industryDownLabel);
        shDownListView = (MyListViewAlmost) shDownView.findViewById(ViewIds.industry_down);
        shDownEmptyView = (TransTextView) shDownView.findViewById(ViewIds.empty_tv);
        shDownAdapter = new IndustryStockAdapter(shDownList, resultMap, true, false);
        shDownListView.setEmptyView(shDownEmptyView);
        shDownListView.setAdapter(shDownAdapter);
        shDownListView.setFocusable(false);

        // 获取深证上涨区域、下跌区域
        szUpView = rootView.findViewById(ViewIds.sz_industry_up);
        szUpTitle = (TransTextView) szUpView.findViewById(ViewIds.industry_up_str);
        szUpTitle.setText(szLabel + industryUpLabel);
        szUpListView = (MyListViewAlmost) szUpView.findViewById(ViewIds.industry_up);
        szUpEmptyView = (TransTextView) szUpView.findViewById(ViewIds.empty_tv);
        szUpAdapter = new IndustryStockAdapter(szUpList, resultMap, false, true);
        szUpListView.setEmptyView(szUpEmptyView);
        szUpListView.setAdapter(szUpAdapter);
        szUpListView.setFocusable(false);

        szDownView = rootView.findViewById(ViewIds.sz_industry_down);
        szDownTitle = (TransTextView) szDownView.findViewById(ViewIds.industry_down_str);
        szDownTitle.setText(szLabel + industryDownLabel);
        szDownListView = (MyListViewAlmost) szDownView.findViewById(ViewIds.industry_down);
        szDownEmptyView = (TransTextView) szDownView.findViewById(ViewIds.empty_tv);
        szDownAdapter = new IndustryStockAdapter(szDownList, resultMap, false, false);
        szDownListView.setEmptyView(szDownEmptyView);
        szDownListView.setAdapter(szDownAdapter);
        szDownListView.setFocusable(false);

        // Must run before the next line, which reads the swipe field that this call sets up.
        initPullToRefresh(rootView);
        // The scroll view is given the swipe only when pull-to-refresh is enabled.
        if (swipe.getPullable())
            scrollView.setSwipe(swipe);

        shRemarkView = rootView.findViewById(ViewIds.ashare_remark);
        szRemarkView = rootView.findViewById(ViewIds.sz_remark);
        shRemarkText = (TransTextView) shRemarkView.findViewById(ViewIds.time);
        szRemarkText = (TransTextView) szRemarkView.findViewById(ViewIds.time);

        // Both remark areas stay hidden until updateQuotes fills one with a time.
        shRemarkView.setVisibility(View.GONE);
        szRemarkView.setVisibility(View.GONE);

    }

    /**
     * sort set 设置上证&深证 上涨&下跌
     *
     * @param quoteList
     * @param isSH
     * @param isUp
     */
    private void refreshTopList(List<String> quoteList, boolean isSH, boolean isUp) {
        // Copying first keeps the codes even if quoteList is the same list that is cleared below.
        List<String> tempList = new ArrayList<>(quoteList);
        int size = tempList.size();
        List<String> tempPrevList, sortList;
        // An empty sort result leaves the shown list, its snapshot and its quote requests
        // unchanged.
        if (size > 0) {
            if (isSH) {
                if (isUp) {
                    // The old list is saved before it is cleared so requestQuotes can compare old
                    // and new codes.
                    shUpPrevList.clear();
                    shUpPrevList.addAll(shUpList);
                    tempPrevList = shUpPrevList;
                    shUpList.clear();
                    sortList = shUpList;
                } else {
                    shDownPrevList.clear();
                    shDownPrevList.addAll(shDownList);
                    tempPrevList = shDownPrevList;
                    shDownList.clear();
                    sortList = shDownList;
                }
            } else {
                if (isUp) {
                    szUpPrevList.clear();
                    szUpPrevList.addAll(szUpList);
                    tempPrevList = szUpPrevList;
                    szUpList.clear();
                    sortList = szUpList;
                } else {
                    szDownPrevList.clear();
                    szDownPrevList.addAll(szDownList);
                    tempPrevList = szDownPrevList;
                    szDownList.clear();
                    sortList = szDownList;
                }
            }
            // Keeps only the top rows: with sortCount 5 and 8 codes, indices 0 to 4 are copied.
            for (int i = 0; i < sortCount && i < size; i++) {
                sortList.add(tempList.get(i));
            }
            // Receives the list field itself, not a copy, so the adapter sees the same codes that
            // are requested.
            requestQuotes(sortList, tempPrevList);
        }
    }

    /**
     * dispatch the mqs quotes to there tag
     *
     * @param quoteList
     * @param orignalMap
     * @param quotes
     * @param quoteAdapter
     * @param isSH
     * @param isUp
     */
    private void updateQuotes(List<String> quoteList, HashMap orignalMap, List<String> quotes, IndustryStockAdapter quoteAdapter, boolean isSH, boolean isUp) {
        // Handles one sorted response: it replaces the shown codes, writes the text and value into
        // each code's struct, redraws, then shows the market's remark with the response time.
        HashMap<String, String> mapChild;
        // The list is refilled in place because the adapter holds this exact reference.
        quotes.clear();
        quotes.addAll(quoteList);
        // Creates any missing struct first so the lookup in the loop finds one for every code.
        resetResultMap(quotes);
        for (String code : quotes) {
            PorDataStruct porStruct = (PorDataStruct) resultMap.get(code);
            mapChild = (HashMap<String, String>) orignalMap.get(code);
            if (mapChild.containsKey("2") || mapChild.containsKey("3") || mapChild.containsKey("4")) {
                porStruct.setIep(AppJumpUtil.pickLocalizedText(mapChild.get("2"), mapChild.get("3"), mapChild.get("4")));
            }
            if (mapChild.containsKey("153")) {
                // A null value becomes an empty string; otherwise it gets two decimals and a
                // percent sign. Here only the exact string 0.00% is replaced, by +0.01% in up
                // lists and -0.01% in down lists.
                String nominal = mapChild.get("153") == null ? "" : StringUtil.formatDecimal(mapChild.get("153"), 2, true) + "%";
                if ("0.00%".equals(nominal)) {
                    nominal = isUp ? "+0.01%" : "-0.01%";
                }
                porStruct.setIev(nominal);
            }
        }
        quoteAdapter.notifyDataSetChanged();
        // The time comes from the response map under the key time and is appended to the remark
        // text.
        String time = (String) orignalMap.get("time");
        if (isSH) {
            // 上证
            String realTimeQuote = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_sh_rt);
            // The sh remark uses the com_talrotia_ashare_sh_rt string and the sz remark uses
            // com_talrotia_ashare_sz_dl.
            shRemarkText.setText(realTimeQuote + time);
            shRemarkView.setVisibility(View.VISIBLE);
        } else {
            // 深证
            String delayedQuote = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_sz_dl);
            szRemarkText.setText(delayedQuote + time);
            szRemarkView.setVisibility(View.VISIBLE);
        }
        // Message 2 is handled in _refreshUI, which ends a pending pull refresh and notifies the
        // adapters.
        mHandler.sendEmptyMessage(2);
    }

    /**
     * Registers the codes and creates the missing structs in resultMap
     *
     * @param quotes
     */
    @Override
    public void resetResultMap(List quoteList) {
        // The raw list is cast to strings without a check, so every element must be a String.
        List<String> quotes = quoteList;
        // A null or empty list does nothing.
        if (quotes != null && quotes.size() != 0) {
            for (String code : quotes) {
                // codes receives each code only once, however many lists hold it.
                if (!codes.contains(code)) {
                    codes.add(code);
                }
            }
            for (int i = 0; i < quotes.size(); i++) {
                String code = quotes.get(i);
                // An existing struct is kept, so values already shown for a code survive a list
                // refresh.
                if (!resultMap.containsKey(code)) {
                    PorDataStruct pds = new PorDataStruct(code);
                    resultMap.put(code, pds);
                }
            }
        }
    }

    /**
     * cancel the sort requests
     */
    private void cancelSortRequests() {
        // -1 means no sort id has been assigned. The ids are not reset here; sendRequest passes
        // each current id back into fetchIntResultSync and stores the id it returns.
        if (shUpSortId != -1) {
            RequestCommand.sendQuoteIndex("6", shUpSortId, "153");
        }
        if (szUpSortId != -1) {
            RequestCommand.sendQuoteIndex("6", szUpSortId, "153");
        }
        if (shDownSortId != -1) {
            RequestCommand.sendQuoteIndex("6", shDownSortId, "153");
        }
        if (szDownSortId != -1) {
            RequestCommand.sendQuoteIndex("6", szDownSortId, "153");
        }
    }

    /**
     * request
     *
     * @param quoteList
     * @param prevList
     */
    private void requestQuotes(List<String> quoteList, List<String> prevList) {
        // With commandType 2, checkCodes splits the new list against the previous one. subLists[1]
        // goes to sendQuoteLists, the call removeRequest uses on lists it clears, and subLists[0]
        // goes to the TCP request.
        if (commandType.equals("2")) {
            List<String>[] subLists = checkCodes(quoteList, prevList);
            // Structs are created before either request is sent so incoming data has a place to
            // land.
            resetResultMap(quoteList);
            RequestCommand.sendQuoteLists(subLists[1], fieldList);
            RequestCommand.sendQuoteListsTcp(subLists[0], fieldList, commandType);
        } else {
            resetResultMap(quoteList);
            RequestCommand.sendQuoteListsTcp(quoteList, fieldList, commandType);
        }
    }

    /**
     * Issues the same HTTP sorted requests as the non-subscription branches of sendRequest, for
     * each market whose login check fails. Market 10 uses contentKey and market 12 uses
     * contentDlKey. Up lists sort D with filter 153>0 and down lists sort A with filter 153<0,
     * starting at 0 for sortCount rows with fields 2,3,4,153.
     */
    public void requestSortLists() {
        if (!LoginState.isGroupTwo()) {
            RequestCommand.requestSortedData(new RequestCommand.SortDataCallBack() {
                // An error leaves the list unchanged and sends no message 2, so a pending pull
                // refresh is not finished here.
                @Override
                public void onError() {
                }

                @Override
                public void onData(List quotes, HashMap quoteMap) {
                    updateQuotes(quotes, quoteMap, shUpList, shUpAdapter, true, true);
                }
            },AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentKey), "6", "10", "153", "D", 0, sortCount, "2,3,4,153", "153>0", true);
            RequestCommand.requestSortedData(new RequestCommand.SortDataCallBack() {
                @Override
                public void onError() {

                }

                @Override
                public void onData(List quotes, HashMap quoteMap) {
                    updateQuotes(quotes, quoteMap, shDownList, shDownAdapter, true, false);
                }
            },AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentKey), "6", "10", "153", "A", 0, sortCount, "2,3,4,153", "153<0", true);
        }
        if (!LoginState.isTradeTwo()) {
            RequestCommand.requestSortedData(new RequestCommand.SortDataCallBack() {
                @Override
                public void onError() {
                }

                @Override
                public void onData(List quotes, HashMap quoteMap) {
                    updateQuotes(quotes, quoteMap, szUpList, szUpAdapter, false, true);
                }
            },AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentDlKey), "6", "12", "153", "D", 0, sortCount, "2,3,4,153", "153>0", true);
            RequestCommand.requestSortedData(new RequestCommand.SortDataCallBack() {
                @Override
                public void onError() {
                }

                @Override
                public void onData(List quotes, HashMap quoteMap) {
                    updateQuotes(quotes, quoteMap, szDownList, szDownAdapter, false, false);
                }
            },AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentDlKey), "6", "12", "153", "A", 0, sortCount, "2,3,4,153", "153<0", true);

        }
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void _refresh(List codeList) {
        super._refresh(codeList);
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Sent by updateQuotes after each HTTP response.
            case 2:
                // Ends the pull-to-refresh spinner once and clears the flag so later messages skip
                // it.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                // Only markets served over HTTP are redrawn here; subscribed markets are redrawn
                // through handleUI.
                if (!LoginState.isGroupTwo()) {
                    shUpAdapter.notifyDataSetChanged();
                    shDownAdapter.notifyDataSetChanged();
                }
                if (!LoginState.isTradeTwo()) {
                    szUpAdapter.notifyDataSetChanged();
                    szDownAdapter.notifyDataSetChanged();
                }
                break;
            // Reissues every sort request through sendRequest.
            case 201:
                sendRequest();
                break;
            // Hides the shared tab controls held in static fields of TabbedFragment; firstLayout
            // is null-checked, but refreshButton and sortSpinner are not.
            case UIREADY:
                if (TabbedFragment.firstLayout != null)
                    TabbedFragment.firstLayout.setVisibility(View.GONE);
                TabbedFragment.refreshButton.setVisibility(View.GONE);
                TabbedFragment.sortSpinner.setVisibility(View.GONE);
                BaseFragment fragment = (BaseFragment) getParentFragment();
                if (fragment != null) {
                    // The parent's refresh button is hidden only when updateType is nonzero and
                    // both markets use the subscription path in sendRequest.
                    if (SettingHelper.updateType != 0 && LoginState.isGroupTwo() && LoginState.isTradeTwo()) {
                        fragment.refresh.setVisibility(View.GONE);
                    } else {
                        fragment.refresh.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * After the superclass handles the quote, the code is put into quoteMap as a key, and handleUI
     * decides which lists to redraw from the keys of the map it receives.
     */
    @Override
    public void handleQuoteStruct(QuoteItem quote, HashMap quoteMap) {
        super.handleQuoteStruct(quote, quoteMap);
        quoteMap.put(quote.getCode(), quote.getCode());
    }

    /**
     * The checks are independent ifs, not else-if, so a request id equal to several stored ids
     * refreshes each of those lists.
     */
    @Override
    public void handleSortStruct(SortResult sort, HashMap quoteMap) {
        if (sort.getRequestId() == shUpSortId) {
            refreshTopList(sort.getCodes(), true, true);
        }
        if (sort.getRequestId() == szUpSortId) {
            refreshTopList(sort.getCodes(), false, true);
        }
        if (sort.getRequestId() == shDownSortId) {
            refreshTopList(sort.getCodes(), true, false);
        }
        if (sort.getRequestId() == szDownSortId) {
            refreshTopList(sort.getCodes(), false, false);
        }
    }

    /**
     * Collects one flag per list so that each adapter is notified at most once per batch, however
     * many of its codes changed.
     */
    @Override
    public void handleUI(HashMap quoteMap) {
        boolean refreshSHU = false, refreshSHD = false, refreshSZU = false, refreshSZD = false;
        Set<String> keys = quoteMap.keySet();
        // Because of continue, a key sets only the first matching flag, tested in the order sh up,
        // sz up, sh down, sz down.
        for (String key : keys) {
            if (shUpList.contains(key)) {
                refreshSHU = true;
                continue;
            }
            if (szUpList.contains(key)) {
                refreshSZU = true;
                continue;
            }
            if (shDownList.contains(key)) {
                refreshSHD = true;
                continue;
            }
            if (szDownList.contains(key)) {
                refreshSZD = true;
            }
        }
        if (refreshSHU) {
            shUpAdapter.notifyDataSetChanged();
        }
        if (refreshSHD) {
            shDownAdapter.notifyDataSetChanged();
        }
        if (refreshSZU) {
            szUpAdapter.notifyDataSetChanged();
        }
        if (refreshSZD) {
            szDownAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Logs the screen name each time the fragment becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppJumpUtil.logScreen("AShare_Industry_ADU");
        }
    }

    /**
     * Applies a pushed field map to one code's struct: text from fields 2 to 4, and the field 153
     * value with the zero rule that depends on which list holds the code.
     */
    @Override
    public void applyQuoteStruct(String code, PorDataStruct porDataStruct, Map fieldMap) {
        Map<String, String> map = fieldMap;
        // The text is updated only when at least one of the three text fields is present, so other
        // updates keep the earlier text.
        if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
            porDataStruct.setIep(AppJumpUtil.pickLocalizedText(map.get("2"), map.get("3"), map.get("4")));
        }
        if (map.containsKey("153")) {
            // For example, a value that formats to -0.00% in a down list is shown as -0.01%, and
            // in an up list as +0.01%.
            String str = map.get("153") == null ? "" : StringUtil.formatDecimal(map.get("153"), 2, true) + "%";
            if (shUpList.contains(code) || szUpList.contains(code)) {
                // Same rounding rule as in updateQuotes, applied to pushed updates. A code found
                // in neither an up nor a down list keeps the plain formatted value, 0.00%
                // included. The test matches only a zero value, with or without a sign, so a
                // value such as 10.00% is kept.
                if (str.matches("[+-]?0\\.00%")) {
                    str = "+0.01%";
                }
            } else if (shDownList.contains(code) || szDownList.contains(code)) {
                if (str.matches("[+-]?0\\.00%")) {
                    str = "-0.01%";
                }
            }
            porDataStruct.setIev(str);
        }
    }

    /**
     * Returns false when already at the top. Otherwise it scrolls to the top and returns true, and
     * when updateType is 1 it also drops the current requests.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        if (scrollView.getScrollY() == 0) return false;
        scrollView.smoothScrollTo(0, 0);
        if (SettingHelper.updateType == 1) {
            removeRequest();
        }
        return true;
    }

    /**
     * stop request
     */
    @Override
    public void removeRequest() {
        // The superclass runs first, then the sort subscriptions are cancelled and the code lists
        // are sent and emptied.
        super.removeRequest();
        cancelSortRequests();
        if (shUpList.size() > 0) {
            // The list is sent with fieldList before clearing, because once cleared the codes are
            // gone; clearing also empties that adapter's rows.
            RequestCommand.sendQuoteLists(shUpList, fieldList);
            shUpList.clear();
        }
        if (shDownList.size() > 0) {
            RequestCommand.sendQuoteLists(shDownList, fieldList);
            shDownList.clear();
        }
        if (szUpList.size() > 0) {
            RequestCommand.sendQuoteLists(szUpList, fieldList);
            szUpList.clear();
        }
        if (szDownList.size() > 0) {
            RequestCommand.sendQuoteLists(szDownList, fieldList);
            szDownList.clear();
        }
    }

    @Override
    public void sendRequest() {
        // Previous sort requests are cancelled first so new results do not mix with old ones.
        cancelSortRequests();
        // isGroupTwo picks the subscription path for sh, with results arriving in handleSortStruct
        // under the stored id. Otherwise sh is fetched over HTTP and arrives in updateQuotes.
        if (LoginState.isGroupTwo()) {
            // The old id is passed in and replaced by the returned id. Market 10 is sorted D with
            // filter 153>0 for up and A with filter 153<0 for down, for sortCount rows.
            shUpSortId = RequestCommand.fetchIntResultSync("6", shUpSortId, commandType, "10", "153", "D", 0, sortCount, "", "153>0", "");
            shDownSortId = RequestCommand.fetchIntResultSync("6", shDownSortId, commandType, "10", "153", "A", 0, sortCount, "", "153<0", "");
        } else {
            RequestCommand.requestSortedData(new RequestCommand.SortDataCallBack() {
                @Override
                public void onError() {
                }

                @Override
                public void onData(List quotes, HashMap quoteMap) {
                    updateQuotes(quotes, quoteMap, shUpList, shUpAdapter, true, true);
                }
            }, AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentKey), "6", "10", "153", "D", 0, sortCount, "2,3,4,153", "153>0", true);
            RequestCommand.requestSortedData(new RequestCommand.SortDataCallBack() {
                @Override
                public void onError() {
                }

                @Override
                public void onData(List quotes, HashMap quoteMap) {
                    updateQuotes(quotes, quoteMap, shDownList, shDownAdapter, true, false);
                }
            }, AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentKey), "6", "10", "153", "A", 0, sortCount, "2,3,4,153", "153<0", true);
        }
        // isTradeTwo makes the same choice for sz, using market 12 and contentDlKey on the HTTP
        // path.
        if (LoginState.isTradeTwo()) {
            szUpSortId = RequestCommand.fetchIntResultSync("6", szUpSortId, commandType, "12", "153", "D", 0, sortCount, "", "153>0", "");
            szDownSortId = RequestCommand.fetchIntResultSync("6", szDownSortId, commandType, "12", "153", "A", 0, sortCount, "", "153<0", "");
        } else {
            RequestCommand.requestSortedData(new RequestCommand.SortDataCallBack() {
                @Override
                public void onError() {
                }

                @Override
                public void onData(List quotes, HashMap quoteMap) {
                    updateQuotes(quotes, quoteMap, szUpList, szUpAdapter, false, true);
                }
            }, AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentDlKey), "6", "12", "153", "D", 0, sortCount, "2,3,4,153", "153>0", true);
            RequestCommand.requestSortedData(new RequestCommand.SortDataCallBack() {
                @Override
                public void onError() {
                }

                @Override
                public void onData(List quotes, HashMap quoteMap) {
                    updateQuotes(quotes, quoteMap, szDownList, szDownAdapter, false, false);
                }
            }, AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentDlKey), "6", "12", "153", "A", 0, sortCount, "2,3,4,153", "153<0", true);

        }
    }
}
