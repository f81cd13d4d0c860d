/*
 * Shows two small grids of market industries, one for the largest rises and one for the largest
 * falls by field 153, each asking for three rows, for the market chosen in newInstance. In push
 * mode (enabled), sendRequest opens two sort subscriptions. Their replies reach handleSortStruct
 * and refill a grid through updateSortedList, while pushed quotes go through handleQuoteStruct and
 * applyQuoteStruct and are drawn by handleUI. Otherwise loadSortedList makes one sorted request
 * per grid, then requestIndustryQuotes fetches the linked codes once. Both paths write into the
 * dataStructs map, keyed by code, which both adapters read; onCreate must precede onCreateView,
 * and initMarketConfig must precede initViews.
 */
package com.talrotia.library.mq.dashboard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import quote.QuoteBatch;
import quote.QuoteItem;
import quote.SortResult;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.BaseSortFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DashBoardIndustryFragment extends BaseSortFragment {
    private HkIndustryAdapter upAdapter, downAdapter;
    private DashBoardMyGridView upGridView, downGridView;
    /**
     * Industry codes now in the rise grid; applyQuoteStruct and handleQuoteStruct test membership
     * here to decide which grid a quote belongs to.
     */
    private List upCodes = new ArrayList<String>();
    private List downCodes = new ArrayList<String>();
    private TransTextView remarkView, upNoDataView, downNoDataView;
    private View remarkDivider;

    /**
     * Id of the rise grid's sort subscription, -1 until sendRequest gets one back;
     * handleSortStruct matches replies against it.
     */
    public int upRequestId = -1;
    public int downRequestId = -1;
    /**
     * Row count passed in each sort request for either grid.
     */
    private int pageSize = 3;
    /**
     * Stays an empty list unless initMarketConfig's LoginState check passes; it is then passed
     * with each quote list subscription.
     */
    protected List quoteFields = new ArrayList();
    /**
     * Like quoteFields, empty unless the LoginState check passes; it is passed with linked-code
     * subscriptions and removals.
     */
    protected List sortFields2 = new ArrayList();
    private String[] quoteFieldIds = {"1", "4", "3", "2", "153", "901", "902"};//用于额外请求的quoteFields
    private String[] sortFieldIds = {"2", "3", "4", "40", "36"};//用于额外请求的sortFields
    private boolean enabled;// true: push-based sort subscription, false: one-off sort request
    /**
     * Set by initMarketConfig; onCodesReceived appends a market code to the shown text, and each
     * sort reply resets it to this value.
     */
    private String remarkMessage = "";
    private String marketType;
    private String marketCode = "";
    /**
     * upLimitCodes and downLimitCodes hold each shown industry's linked code, read from field 901
     * for rises and 902 for falls; allCodes gathers every code registerCode has seen and is only
     * added to here.
     */
    private List upLimitCodes = new ArrayList(), downLimitCodes = new ArrayList(), allCodes = new ArrayList();
    private LinearLayout industryLayout;
    private View divider;
    private String sortUrl;
    private View rootView;
    /**
     * Holds entries for industry codes and linked codes alike; registerCode creates them and only
     * updateSortedList removes them.
     */
    private Map dataStructs = new HashMap<String, PorDataStruct>();
    /**
     * true for newInstance type 0; selects code SH, the realtime remark, the contentKey URL key,
     * market type 10 and code108 78.
     */
    private boolean isShanghai;


    private void initViews() {
        remarkView = (TransTextView) rootView.findViewById(ViewIds.dl_remark);
        remarkDivider = rootView.findViewById(ViewIds.remark_div);
        // In push mode the remark line is hidden, though its text is still set below.
        if (enabled) {
            remarkView.setVisibility(View.GONE);
            remarkDivider.setVisibility(View.GONE);
        }
        remarkView.setText(remarkMessage);

        industryLayout = (LinearLayout) rootView.findViewById(ViewIds.industry_ll);
        AppJumpUtil.setViewSize(industryLayout, 0, 201);

        divider = rootView.findViewById(ViewIds.div_view);
        AppJumpUtil.setViewSize(divider, 0, 1);

        upGridView = (DashBoardMyGridView) rootView.findViewById(ViewIds.gridview_up);
        downGridView = (DashBoardMyGridView) rootView.findViewById(ViewIds.gridview_down);
        upNoDataView = (TransTextView) rootView.findViewById(ViewIds.industry_up_nodata);
        downNoDataView = (TransTextView) rootView.findViewById(ViewIds.industry_down_nodata);
        AppJumpUtil.setViewSize(upGridView, 0, 100);
        AppJumpUtil.setViewSize(downGridView, 0, 100);
        AppJumpUtil.setViewSize(upNoDataView, 0, 100);
        AppJumpUtil.setViewSize(downNoDataView, 0, 100);

        // Both adapters start with the live upCodes and downCodes lists and the shared map. Code lists
        // are cleared and refilled in place, never replaced. Each sort update then hands its adapter
        // a separate copy.
        upAdapter = new HkIndustryAdapter(upCodes, dataStructs);
        downAdapter = new HkIndustryAdapter(downCodes, dataStructs);
        // Mode 1 for Shanghai and 2 otherwise, passed straight to both adapters.
        upAdapter.setMode(isShanghai ? 1 : 2);
        downAdapter.setMode(isShanghai ? 1 : 2);
        upGridView.setAdapter(upAdapter);
        downGridView.setAdapter(downAdapter);

    }

    private void initMarketConfig() {
        // The branches differ only in which LoginState check applies, the market code and the
        // remark; if the check fails, quoteFields and sortFields2 stay empty lists.
        if (isShanghai) {
            if (LoginState.isGroupTwo()) {
                quoteFields = Arrays.asList(quoteFieldIds);
                sortFields2 = Arrays.asList(sortFieldIds);
            }
            marketCode = "SH";
            remarkMessage = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_realtime);
        } else {
            if (LoginState.isTradeTwo()) {
                quoteFields = Arrays.asList(quoteFieldIds);
                sortFields2 = Arrays.asList(sortFieldIds);
            }
            marketCode = "SZ";
            remarkMessage = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15);
        }
    }

    public static DashBoardIndustryFragment newInstance(int type) {
        // type 0 is sh ,type 1 is sz
        DashBoardIndustryFragment dashBoardSZIndustryFragment = new DashBoardIndustryFragment();
        Bundle bundle = new Bundle();
        // onCreate reads this flag as isShanghai, so any type other than 0 stores false.
        bundle.putBoolean("type", type == 0);
        dashBoardSZIndustryFragment.setArguments(bundle);
        return dashBoardSZIndustryFragment;
    }

    private void requestIndustryQuotes(List codes) {
        // One-off quote fetch for the linked codes gathered by loadSortedList, sent comma-joined
        // to the industry stock URL formatted with the market's content key.
        RequestCommand.requestQuoteCallback(new RefreshContentFragment.QuoteDataCallBack() {
            @Override
            public void onQuoteStart() {

            }

            @Override
            public void onCodesReceived(String[] codes) {
                // The remark gets the code QuoteHelper picks from the reply for marketCode
                // appended; the next sort reply resets it to remarkMessage alone.
                remarkView.setText(remarkMessage + QuoteHelper.pickMarketCode(codes, marketCode));
            }

            @Override
            public void onQuoteReceived(QuoteBatch quoteData) {
                // Repeats handleQuoteStruct's per-item update, because this reply arrives through
                // the callback and not through handleQuoteStruct.
                if (quoteData.getCount() > 0) {
                    List<QuoteItem> quoteItems = quoteData.getItems();
                    final HashMap changedTypes = new HashMap();
                    for (QuoteItem item : quoteItems) {
                        String code = item.getCode();
                        Map quoteMap = item.getFieldMap();
                        // Codes without an entry in dataStructs are ignored, so only registered
                        // industry or linked codes update.
                        if (code != null && dataStructs.containsKey(code)) {
                            PorDataStruct data = (PorDataStruct) (dataStructs.get(code) != null && dataStructs.get(code) instanceof PorDataStruct ? dataStructs
                                    .get(code) : null);
                            if (data != null) {
                                applyQuoteStruct(code, data, quoteMap);
                                // changedTypes only records which grid to redraw; a linked code
                                // marks its industry's grid.
                                if (upCodes.contains(code) || upLimitCodes.contains(code))
                                    changedTypes.put("industryup", "");
                                if (downCodes.contains(code) || downLimitCodes.contains(code))
                                    changedTypes.put("industrydown", "");
                                isNeedRefresh = true;
                            }
                        }
                    }
                    // The loading flag and adapter notifications are posted through mHandler, so
                    // the view work runs on that handler's thread rather than inside the callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setLoadingVisibility(false);
                            if (changedTypes.containsKey("industryup"))
                                upAdapter.notifyDataSetChanged();
                            if (changedTypes.containsKey("industrydown"))
                                downAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }, String.format(AppJumpUtil
                .getResString(StringRes2.com_talrotia_market_industry_stock_url), isShanghai ? RequestCommand.contentKey : RequestCommand.contentDlKey), QuoteHelper.joinWithComma(codes), "");
    }

    private void updateLimitUp(String limitCode, String newlimitCode, List limitList) {
        // Replaces industry limitCode's linked code with newlimitCode: the old one leaves
        // limitList and, for command type 2, goes to sendQuoteCodes with sortFields2; the new one
        // is appended, registered and sent through sendQuoteTcp. An unchanged code passes through
        // the same steps, so it is removed, appended again and sent again. An industry with no
        // entry changes nothing.
        if (dataStructs.containsKey(limitCode)) {
            PorDataStruct data = (PorDataStruct) (dataStructs.get(limitCode) != null && dataStructs.get(limitCode) instanceof PorDataStruct ? dataStructs
                    .get(limitCode) : null);
            if (data != null) {
                String limit_up = data.getLimit_up();
                if (limitList != null) {
                    if (limitList.contains(limit_up)) {
                        limitList.remove(limit_up);
                        if (commandType.equals("2"))
                            RequestCommand.sendQuoteCodes(limit_up, sortFields2);
                    }
                    limitList.add(newlimitCode);
                }
                data.setLimit_up(newlimitCode);
                registerCode(newlimitCode);
                RequestCommand.sendQuoteTcp(newlimitCode, sortFields2, commandType);
            }
        }
    }

    private void registerCode(String limitCode) {
        // Null or empty codes are skipped; otherwise the code is added once to allCodes and given
        // a fresh PorDataStruct only if it has none, so repeated calls change nothing.
        if (TextUtils.isEmpty(limitCode)) return;
        if (!allCodes.contains(limitCode))
            allCodes.add(limitCode);
        if (!dataStructs.containsKey(limitCode)) {
            PorDataStruct upLimitData = new PorDataStruct(limitCode);
            dataStructs.put(limitCode, upLimitData);
        }
    }

    @Override
    public void _refresh(List list) {
        // Base refreshes only apply in push mode; one-off grids change only through
        // loadSortedList.
        if (!enabled) return;
        super._refresh(list);
    }

    @Override
    public void removeRequest() {
        // Both the index subscriptions and the quote subscriptions for the linked codes, the
        // industry codes and codes are dropped. The request ids are kept, so the next sendRequest
        // can pass them back. The industry and linked code lists are cleared, so the next sort
        // reply subscribes every listed industry again.
        if (enabled) {
            RequestCommand.sendQuoteIndex("6", upRequestId, "153");
            RequestCommand.sendQuoteIndex("6", downRequestId, "153");
            RequestCommand.sendQuoteLists(upLimitCodes, quoteFields);
            RequestCommand.sendQuoteLists(downLimitCodes, quoteFields);
            RequestCommand.sendQuoteLists(upCodes, quoteFields);
            RequestCommand.sendQuoteLists(downCodes, quoteFields);
            // requestId, sortCode and codes belong to the base fragment's own sort and are dropped
            // here along with the grids'.
            RequestCommand.sendQuoteIndex("6", requestId, sortCode);
            RequestCommand.sendQuoteLists(codes, quoteFields);
            // Only the code lists are cleared; dataStructs and allCodes keep their entries, and
            // registerCode reuses them on the next sort reply.
            upCodes.clear();
            downCodes.clear();
            upLimitCodes.clear();
            downLimitCodes.clear();
        }
    }

    @Override
    public void sendRequest() {
        if (enabled) {
            // Each call passes the old id and stores the returned one. Rises sort descending with
            // filter 153>=0, falls ascending with 153<0, pageSize rows each, for market
            // marketType.
            upRequestId = RequestCommand.fetchIntResultSync("6", upRequestId, commandType, marketType, "153", "D", 0, pageSize, "", "153>=0", "");
            downRequestId = RequestCommand.fetchIntResultSync("6", downRequestId, commandType, marketType, "153", "A", 0, pageSize, "", "153<0", "");
        } else {
            // Each grid is fetched once. The one-off rise filter is 153>0, so an industry at
            // exactly zero appears in neither one-off grid, while the push filter puts it in the
            // rise grid.
            loadSortedList(true);
            loadSortedList(false);
        }
    }

    public void loadSortedList(final boolean isUp) {
        sortUrl = AppJumpUtil
                .getResString(StringRes2.com_talrotia_sort_url, isShanghai ? RequestCommand.contentKey : RequestCommand.contentDlKey);
        final List targetCodes = isUp ? upCodes : downCodes;
        final List limitCodes = isUp ? upLimitCodes : downLimitCodes;
        final TransTextView noDataView = isUp ? upNoDataView : downNoDataView;
        final HkIndustryAdapter adapter = isUp ? upAdapter : downAdapter;
        final DashBoardMyGridView gridView = isUp ? upGridView : downGridView;
        // Fields requested are names 2, 3 and 4, change 153, and the linked-code field: 901 for
        // rises, 902 for falls.
        String filterValue = isUp ? "153>0" : "153<0";
        String fields = isUp ? "2,3,4,153,901" : "2,3,4,153,902";
        RequestCommand.requestSortedData(new RequestCommand.SortDataCallBack() {
            @Override
            public void onError() {

            }

            @Override
            public void onData(List codesTemp, HashMap detailMap) {
                setLoadingVisibility(false);
                remarkView.setText(remarkMessage);
                // The grid's codes are refilled in place, and its linked-code list is emptied
                // before being rebuilt from this reply.
                targetCodes.clear();
                targetCodes.addAll(codesTemp);
                limitCodes.clear();
                for (Object targetCode : targetCodes) {
                    String code = (String) targetCode;
                    // Registering first means data is non-null below even for a code seen for the
                    // first time, unless the code is empty.
                    registerCode(code);
                    PorDataStruct data = (PorDataStruct) (dataStructs.get(code) != null && dataStructs.get(code) instanceof PorDataStruct ? dataStructs
                            .get(code) : null);
                    HashMap stringStringHashMap = (HashMap) detailMap.get(code);
                    if (data != null && stringStringHashMap != null) {
                        if (stringStringHashMap.containsKey("2") || stringStringHashMap.containsKey("3") || stringStringHashMap.containsKey("4"))
                            data.setIep(AppJumpUtil.pickLocalizedText(stringStringHashMap.get("2"), stringStringHashMap.get("3"),
                                    stringStringHashMap.get("4")));
                        if (stringStringHashMap.containsKey("153")) {
                            // Change is formatted to two decimals with a percent sign; a null
                            // value gives an empty string.
                            String change = stringStringHashMap.get("153") == null ? "" : StringUtil
                                    .formatDecimal(stringStringHashMap.get("153"), 2, true) + "%";
                            // A change that formats as 0.00% or +0.00% shows as the smallest step
                            // in the grid's direction: +0.01% in the rise grid, -0.01% in the fall
                            // grid.
                            if (change.matches("[+-]?0\\.00%")) change = isUp ? "+0.01%" : "-0.01%";
                            data.setIev(change);
                            //setLimit up
                            String lCode = null;
                            // Only one of 901 and 902 is requested per grid; if both came back,
                            // 902 would win. lCode is appended even when empty, one entry per
                            // industry that has field 153.
                            if (stringStringHashMap.containsKey("901"))
                                lCode = QuoteHelper.getMapValue(stringStringHashMap, "901");
                            if (stringStringHashMap.containsKey("902"))
                                lCode = QuoteHelper.getMapValue(stringStringHashMap, "902");
                            limitCodes.add(lCode);
                            if (!TextUtils.isEmpty(lCode)) {
                                data.setLimit_up(lCode);
                                registerCode(lCode);
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                if (targetCodes.size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    // Linked-code quotes are fetched only when the grid has industries and at
                    // least one linked entry was collected.
                    if (limitCodes.size() > 0) requestIndustryQuotes(limitCodes);
                } else {
                    gridView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
            }
        }, sortUrl, "6", marketType, "153", isUp ? "D" : "A", 0, pageSize, fields, filterValue, true);
    }

    public void updateSortedList(final boolean isUp, final List newCodes) {
        final List targetCodes = isUp ? upCodes : downCodes;
        final List limitCodes = isUp ? upLimitCodes : downLimitCodes;
        final TransTextView noDataView = isUp ? upNoDataView : downNoDataView;
        final HkIndustryAdapter adapter = isUp ? upAdapter : downAdapter;
        final DashBoardMyGridView gridView = isUp ? upGridView : downGridView;

        // oldCodes keeps the previous list so checkCodes can compare it with the new one after
        // targetCodes is refilled in place.
        List oldCodes = new ArrayList();
        oldCodes.addAll(targetCodes);
        targetCodes.clear();
        targetCodes.addAll(newCodes);
        final List shownCodes = new ArrayList(newCodes);
        // New codes are registered so incoming quote pushes find a struct.
        for (Object targetCode : targetCodes) {
            String code = (String) targetCode;
            registerCode(code);
        }
        //update UI
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setLoadingVisibility(false);
                // The adapter is given its own copy, which the background thread never refills.
                adapter.setItems(shownCodes);
                noDataView.setVisibility(View.GONE);
                if (shownCodes.size() == 0) {
                    gridView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    gridView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                }
            }
        });

        // With command type 2 only the difference is sent: result[1] is handled as codes leaving
        // the grid, and result[0] goes to sendQuoteListsTcp. Any other command type sends the
        // whole list again.
        if (commandType.equals("2")) {
            List[] result = checkCodes(targetCodes, oldCodes);
            // A code that crossed zero is kept, with its entry and subscription, while the other
            // grid still lists it.
            List otherCodes = isUp ? downCodes : upCodes;
            //update Limit up
            for (Object newCode : result[1]) {
                String code = (String) newCode;
                // A leaving industry's linked code is taken out of limitCodes and passed to
                // sendQuoteCodes; a code without a struct skips this but is still checked for
                // removal.
                PorDataStruct data = (PorDataStruct) dataStructs.get(code);
                if (data != null) {
                    String limitCode = data.getLimit_up();
                    if (limitCodes.contains(limitCode)) {
                        limitCodes.remove(limitCode);
                        RequestCommand.sendQuoteCodes(limitCode, sortFields2);
                    }
                }
                if (!otherCodes.contains(code)) dataStructs.remove(code);
            }
            // droppedCodes is result[1] minus codes the other grid shows, so sendQuoteLists leaves
            // a shared code's subscription in place.
            List droppedCodes = new ArrayList(result[1]);
            droppedCodes.removeAll(otherCodes);
            RequestCommand.sendQuoteLists(droppedCodes, quoteFields);
            RequestCommand.sendQuoteListsTcp(result[0], quoteFields, commandType);
        } else {
            RequestCommand.sendQuoteListsTcp(targetCodes, quoteFields, commandType);
        }
    }


    @Override
    public void startMyTimer() {
        // Same test onCreate uses for enabled: if it passes, the base timer runs; otherwise
        // sendRequest is called once and takes the one-off path.
        if ((LoginState.isGroupTwo() && isShanghai) || (LoginState.isTradeTwo() && !isShanghai))
            super.startMyTimer();
        else
            sendRequest();
    }

    @Override
    public void handleQuoteStruct(QuoteItem item, HashMap changedTypes) {
        // Called for each pushed quote item; it updates the code's struct and marks grids to
        // redraw in changedTypes, which handleUI reads. isNeedRefresh is set for each applied
        // item.
        String code = item.getCode();
        Map quoteMap = item.getFieldMap();
        if (code != null && dataStructs.containsKey(code)) {
            PorDataStruct data = (PorDataStruct) (dataStructs.get(code) != null && dataStructs.get(code) instanceof PorDataStruct ? dataStructs
                    .get(code) : null);
            if (data != null) {
                applyQuoteStruct(code, data, quoteMap);
                if (upCodes.contains(code) || upLimitCodes.contains(code))
                    changedTypes.put("industryup", "");
                if (downCodes.contains(code) || downLimitCodes.contains(code))
                    changedTypes.put("industrydown", "");
                isNeedRefresh = true;
            }
        }
    }


    @Override
    public void handleSortStruct(SortResult result, HashMap map) {
        // A reply matching neither id is ignored; both tests run, so equal ids would update both
        // grids.
        if (result.getRequestId() == upRequestId) updateSortedList(true, result.getCodes());
        if (result.getRequestId() == downRequestId) updateSortedList(false, result.getCodes());
    }

    @Override
    public void handleUI(HashMap changedTypes) {
        // Only the adapters named in changedTypes are notified.
        setLoadingVisibility(false);
        if (changedTypes.containsKey("industryup"))
            upAdapter.notifyDataSetChanged();
        if (changedTypes.containsKey("industrydown"))
            downAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        // Without arguments, isShanghai and enabled stay false and marketType stays null.
        if (arg != null) {
            isShanghai = arg.getBoolean("type");
            // True only when the chosen market's LoginState check passes: isGroupTwo for Shanghai,
            // isTradeTwo otherwise.
            enabled = (isShanghai && LoginState.isGroupTwo()) || (!isShanghai && LoginState.isTradeTwo());
            marketType = isShanghai ? "10" : "12";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; it is passed to the base fragment's createView, whose result
        // is returned.
        rootView = inflater.inflate(LayoutRes.com_talrotia_dashboard_hk_industry, null);
        // code108 and realtimeEnabled are set before createView, which belongs to the base fragment and
        // may read them.
        if (isShanghai) code108 = new String[]{"78"};
        else code108 = new String[]{"79"};
        realtimeEnabled = false;
        // initMarketConfig must run first because initViews sets remarkMessage as the remark text.
        initMarketConfig();
        initViews();
        return createView(rootView);
    }

    @Override
    public void applyQuoteStruct(String code, PorDataStruct data,
                                 Map quoteMap) {
        // A code can take both branches below. As a shown industry it updates iep, iev and its
        // linked code; as a linked code it updates name, change percent (field 36) and change
        // (field 40).
        try {
            if (upCodes.contains(code) || downCodes.contains(code)) {
                if (quoteMap.containsKey("2") || quoteMap.containsKey("3") || quoteMap.containsKey("4"))
                    data.setIep(AppJumpUtil.pickLocalizedText(quoteMap.get("2"), quoteMap.get("3"), quoteMap.get("4")));
                if (quoteMap.containsKey("153")) {
                    String change = quoteMap.get("153") == null ? "" : StringUtil
                            .formatDecimal(quoteMap.get("153"), 2, true)
                            + "%";
                    List list = null;
                    String lCode = null;
                    // The rise grid is checked first, so a code listed in both grids is treated as
                    // a rise.
                    if (upCodes.contains(code)) {
                        list = upLimitCodes;
                        if (change.matches("[+-]?0\\.00%")) change = "+0.01%";
                        // The linked code comes from 901 for rises and 902 for falls, matching
                        // loadSortedList; a missing or empty value leaves the current link
                        // untouched.
                        if (quoteMap.containsKey("901")) lCode = QuoteHelper.getMapValue(quoteMap, "901");
                    } else if (downCodes.contains(code)) {
                        list = downLimitCodes;
                        if (change.matches("[+-]?0\\.00%")) change = "-0.01%";
                        if (quoteMap.containsKey("902")) lCode = QuoteHelper.getMapValue(quoteMap, "902");
                    }
                    data.setIev(change);
                    //setLimit up
                    if (!TextUtils.isEmpty(lCode)) {
                        updateLimitUp(code, lCode, list);
                    }
                }
            }
            if (upLimitCodes.contains(code) || downLimitCodes.contains(code)) {
                if (quoteMap.containsKey("2") || quoteMap.containsKey("3") || quoteMap.containsKey("4"))
                    data.setName(AppJumpUtil.pickLocalizedText(quoteMap.get("2"), quoteMap.get("3"), quoteMap.get("4")));
                if (quoteMap.containsKey("36")) {
                    // Change percent keeps two decimals, while change keeps three.
                    data.setChgPercent(StringUtil.formatPercentWrapped(quoteMap.get("36"), 2, true, false));
                }
                if (quoteMap.containsKey("40"))
                    data.setChg(StringUtil.formatNumber(quoteMap.get("40"), 3, true));
            }
        } catch (Exception e) {
            // A failure partway leaves fields already set on data in place; the exception is only
            // printed, never rethrown.
            e.printStackTrace();
        }
    }

}
