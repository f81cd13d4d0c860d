/*
 * Shows the constituents of one index as a sortable list, driven by BaseSortFragment's request
 * cycle. The index is "HSIS.HSI" unless the "type" argument names another. onCreateView first
 * turns requestFields into fieldList, then binds the sort header, pull-to-refresh and list, with a
 * WatchlistAdapter2 built on codes, resultMap and iconDrawables. sendRequest opens a sorted
 * request through requestQuote, applyQuoteStruct fills each incoming quote, and _refreshUI and
 * handleUI redraw the adapter. requestId links the two ends: it is -1 while no request is open,
 * and removeRequest sets it back to -1.
 */
package app.market;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.BaseSortFragment;

import java.util.HashMap;
import java.util.Map;

import app.adapters.WatchlistAdapter2;
import app.res.LayoutRes;
import app.res.ViewIds;

public class HsiConstituentFragment extends BaseSortFragment {

    /**
     * Used when the fragment is built without arguments; a bundle without "type" sets it to null
     * instead.
     */
    public String indexCode = "HSIS.HSI";
    /**
     * Largest page asked for from offset 0, so up to 2000 constituents come in one request.
     */
    private int pageSize = 2000;
    private View rootView;
    /**
     * Twenty-three field codes that become fieldList. removeRequest hands this same list to
     * sendQuoteLists, so a field added here is part of both calls.
     */
    private String[] requestFields = {
            "49",
            "1",
            "2",
            "3",
            "4",
            "9",
            "10",
            "11",
            "12",
            "34",
            "41",
            "42",
            "40",
            "36",
            "37",
            "38",
            "43",
            "55",
            "223",
            "286",
            "422",
            "217",
            "546"};
    /**
     * Runs in onCreateView before initViews, so fieldList is set before removeRequest can read it.
     */
    private void initFieldList() {
        fieldList = QuoteHelper.toList(requestFields);
    }

    public static final HsiConstituentFragment newInstance(String indexCode) {
        HsiConstituentFragment sqConstFragment = new HsiConstituentFragment();
        Bundle extreParas = new Bundle();
        extreParas.putString("type", indexCode);
        sqConstFragment.setArguments(extreParas);
        return sqConstFragment;
    }

    private void initViews(){
        viewIds = new int[]{ViewIds.code, ViewIds.name, ViewIds.nominal, ViewIds.change, ViewIds.changePer};
        sortFields = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};
        bindSortViews(rootView);
        typeParam = RequestCommand.groupIdParam + "=rt";
        initPullToRefresh(rootView);

        listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.list);
        summaryAdapter = new WatchlistAdapter2(codes, resultMap, iconDrawables);
        listView.setAdapter(summaryAdapter);
        // The list is linked to the swipe layout only while pulling is enabled.
        if (swipe.getPullable()) {
            listView.setSwipe(swipe);
        }
        listView.setOnScrollListener(this);
    }

    public String getIndexCode() {
        return indexCode;
    }

    @Override
    public void applyQuoteStruct(String code, PorDataStruct item, Map field2Values) {
        StockDataFiller.fillQuoteData(code, item, field2Values);
        StockDataFiller.fillPeYield(code, item, field2Values);

    }

    @Override
    public void _refreshUI(Message msg) {
        // The base class handles the message first. This method then only redraws rows for message
        // 2 and, on UIREADY, redraws the sort arrows from sortIndex and prevSortIndex.
        super._refreshUI(msg);
        switch (msg.what) {
            case 2:
                summaryAdapter.notifyDataSetChanged();
                break;
            case UIREADY:
                resetArrows();
                refreshArrows(sortIndex, prevSortIndex);
                break;
        }
    }

    @Override
    public void handleUI(HashMap refreshMap) {
    	summaryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            indexCode = bundle.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_market_constituent, null);
        initFieldList();
        initViews();
        return createView(rootView);
    }

    @Override
    public void removeRequest() {
        // Sends the "3" index command for the open requestId and current sortCode, then sets
        // requestId to -1 so the next sendRequest skips its "6" call. The quote list for
        // lastRequestedCodes goes out next and those codes are cleared.
        RequestCommand.sendQuoteIndex("3", this.requestId, this.sortCode);
        requestId = -1;
        RequestCommand.sendQuoteLists(lastRequestedCodes, fieldList);
        lastRequestedCodes.clear();
    }

    @Override
    public void sendRequest() {
        // The "6" command is sent with prevSortCode only while a request is open (requestId not
        // -1). It goes out before the new request at offset 0 with the current sortCode and
        // sortOrder.
        if (requestId != -1) {
            RequestCommand.sendQuoteIndex("6", this.requestId, prevSortCode);
        }
        requestQuote("3", indexCode, this.sortCode, sortOrder, 0, this.pageSize, "","","");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    // Ten index codes log their own screen name; any other value, including a null
                    // indexCode, logs nothing.
                    if ("HSIS.HSI".equals(indexCode)) {
                        AppJumpUtil.logScreen("HKStock_Index_HSI");
                    } else if ("HSIS.CEI".equals(indexCode)) {
                        AppJumpUtil.logScreen("HKStock_Index_CEI");
                    } else if ("HSIS.CCI".equals(indexCode)) {
                        AppJumpUtil.logScreen("HKStock_Index_CCI");
                    } else if ("HSIS.TEH".equals(indexCode)) {
                        AppJumpUtil.logScreen("HKStock_Index_TEH");
                    } else if ("HSIS.ES5".equals(indexCode)) {
                        AppJumpUtil.logScreen("HKStock_Index_ES5");
                    } else if ("HSIS.C15".equals(indexCode)) {
                        AppJumpUtil.logScreen("HKStock_Index_C15");
                    } else if ("HSIS.BIO".equals(indexCode)) {
                        AppJumpUtil.logScreen("HKStock_Index_BIO");
                    } else if ("HSIS.AMI".equals(indexCode)) {
                        AppJumpUtil.logScreen("HKStock_Index_AMI");
                    } else if ("HSIS.ART".equals(indexCode)) {
                        AppJumpUtil.logScreen("HKStock_Index_ART");
                    } else if ("HSIS.MLH".equals(indexCode)) {
                        AppJumpUtil.logScreen("HKStock_Index_MLH");
                    }
                }
            });
        }
    }
}
