/*
 * Shows the stocks of one industry picked from a spinner, plus a bar of aggregate counts for that
 * industry. structList fills industryCodes and the spinner labels and settles selectedIndex and
 * selectedCode. Picking an item calls removeRequest for the old industry, switches the code, then
 * calls performRequest. sendRequest subscribes to field "160" for the industry and asks for one
 * sorted page of its stocks. handleQuoteStruct keeps that field as adData and posts message 1003,
 * which shows the bar in _refreshUI. A one-shot jump stored in QuoteHelper can override the
 * selection when the list is rebuilt or the page becomes visible.
 */
package app.market;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.QuoteADUIBar;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.BaseSortFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;

import app.adapters.WatchlistAdapter2;
import app.marketdata.MarketDataCache;
import app.model.CountTotals;
import app.res.LayoutRes;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quote.QuoteItem;

public class IndustryOverviewFragment2 extends BaseSortFragment {
    private QuoteADUIBar adBar;
    /**
     * Field ids subscribed for the selected industry code itself. initViews adds only "160", which
     * is the field handleQuoteStruct reads into adData.
     */
    private List requestCodes = new ArrayList();
    private int selectedIndex;
    private CountTotals adData;
    private List spinnerItems = new ArrayList();

    /**
     * Static accessors used by the anonymous spinner listener in initViews.
     */
    static String getSelectedCode(IndustryOverviewFragment2 fragment) { return fragment.selectedCode; }

    private CustomSpinner spinner;
    private String selectedCode;
    private List industryCodes = new ArrayList();
    private View rootView;
    static QuoteADUIBar getAdBar(IndustryOverviewFragment2 fragment) { return fragment.adBar; }

    /**
     * Number of rows requested per page. sendRequest passes it as the length, starting from offset
     * 0.
     */
    private int pageSize = 2000;
    /**
     * Converted to fieldList in initViews. removeRequest uses fieldList to drop the list
     * subscriptions.
     */
    private String[] fieldIds = new String[]{
            "49", "1", "2", "3","4", "9",  "10", "11", "12", "34", "41", "42", "40", "36", "37" , "38", "43", "55", "223", "286","422", "217","546"};

    /**
     * Set in onCreateView. onDestroyView clears it only if it still points at this instance, so
     * tearing down an older fragment cannot wipe a newer one's reference.
     */
    public static IndustryOverviewFragment2 current;

    /**
     * Consumes the pending jump and sets selectedCode to jumpCode even when that code is absent.
     * Returns true only when the code is found in industryCodes, with selectedIndex set to its
     * position. A match returns before the sort step, so the jump sort is applied only when the
     * code is not in the list.
     */
    private boolean applyPendingSelection() {
        if (QuoteHelper.pendingJump) {
            // The flag is cleared first, so a jump is applied at most once whether or not its code
            // is found.
            QuoteHelper.pendingJump = false;
            selectedCode = QuoteHelper.jumpCode;
            for (int index = 0; index < industryCodes.size(); index++) {
                if (((String) industryCodes.get(index)).equals(selectedCode)) {
                    selectedIndex = index;
                    return true;
                }
            }
            if (!StringUtil.isBlank(QuoteHelper.jumpSortField) && !StringUtil.isBlank(QuoteHelper.jumpSortOrder)) {
                setCurrentSort(QuoteHelper.jumpSortField, QuoteHelper.jumpSortOrder);
                QuoteHelper.jumpSortField = null;
                QuoteHelper.jumpSortOrder = null;
            }
        }
        return false;
    }

    private void initViews() {
        typeParam = RequestCommand.groupIdParam + "=" + "rt";
        viewIds = new int[]{ViewIds.code, ViewIds.name, ViewIds.nominal,
                ViewIds.change, ViewIds.changePer};
        // Sortable columns; each of these ids also appears in fieldIds.
        sortFields = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};

        bindSortViews(rootView);
        initPullToRefresh(rootView);

        listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.list);

        summaryAdapter = new WatchlistAdapter2(codes, resultMap, iconDrawables);
        listView.setAdapter(summaryAdapter);

        // The list is tied to the pull-to-refresh layout only when that layout allows pulling.
        if (this.swipe.getPullable())
            listView.setSwipe(swipe);
        listView.setOnScrollListener(this);

        spinner = (CustomSpinner) rootView.findViewById(ViewIds.spinner);
        spinner.setBaseDropDownMenu(false);
        spinner.setPopupWidth(AppGlobals.screenValue);
        CustomSpinner customSpinner = spinner;
        customSpinner.setListViewPadding2(CustomSpinner.listPadding, CustomSpinner.listPadding, CustomSpinner.listPadding, CustomSpinner.listPadding);

        spinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                // Order matters here. removeRequest runs before selectedCode changes, so it
                // unsubscribes the old industry. Only then do the bar, the request and the scroll
                // position move to the new code.
                IndustryOverviewFragment2.this.selectedIndex = position;
                IndustryOverviewFragment2.this.removeRequest();
                IndustryOverviewFragment2.this.selectedCode = (String) IndustryOverviewFragment2.this.industryCodes.get(position);
                getAdBar(IndustryOverviewFragment2.this).setCode(getSelectedCode(IndustryOverviewFragment2.this));
                IndustryOverviewFragment2.this.performRequest();
                IndustryOverviewFragment2.this.listView.setSelection(0);
            }
        });

        this.fieldList = QuoteHelper.toList(this.fieldIds);
        // "160" is the only id here, so sendRequest subscribes to just that field for the selected
        // industry.
        this.requestCodes.add("160");
        this.adBar = (QuoteADUIBar) rootView.findViewById(ViewIds.bar_ll);
    }

    /**
     * selectedCode is set before structList so the rebuild can find its index and keep it
     * selected.
     */
    public void selectCode(String code) {
        selectedCode = code;
        structList();
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 2:
                summaryAdapter.notifyDataSetChanged();
                break;

            // Maps sortCode to its arrow index through fieldIdByCode, falling back to 0 when the
            // code has no entry. It also keeps the previous index so refreshArrows can reset the
            // old arrow.
            case UIREADY:
                TabbedFragment.refreshButton.setVisibility(View.VISIBLE);
                TabbedFragment.sortSpinner.setVisibility(View.VISIBLE);
                resetArrows();
                prevSortIndex = sortIndex;
                if (fieldIdByCode.get(sortCode)!=null)
                    sortIndex = (Integer) fieldIdByCode.get(sortCode);
                else
                    sortIndex = 0;
                refreshArrows(sortIndex, prevSortIndex);
                sortPopup.setSortFieldOrder(sortCode, sortOrder);
                break;

            // Posted by handleQuoteStruct. The bar stays hidden until counts have arrived at least
            // once.
            case 1003:
                if (adData != null) {
                    adBar.setVisibility(View.VISIBLE);
                    adBar.setData(adData);
                }
                break;
        }
    }

    @Override
    public void handleQuoteStruct(QuoteItem quoteItem, HashMap unpubMap) {
        super.handleQuoteStruct(quoteItem, unpubMap);
        String code = quoteItem.getCode();
        if (TextUtils.isEmpty(code)) return;
        Map fields = quoteItem.getFields();
        // Only counts for the industry now selected are kept; updates for any other code are
        // ignored here.
        if (code.equals(selectedCode)) {
            if (fields.containsKey("160")) {
                adData = (CountTotals) fields.get("160");
                mHandler.sendEmptyMessage(1003);
            }
        }
    }

    @Override
    public void handleUI(HashMap unpubQuoteStruct) {
        summaryAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(LayoutRes.com_talrotia_market_industryoverview, null);
        this.code108 = new String[]{"77"};
        initViews();
        current = this;
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        if (current == this) {
            current = null;
        }
        super.onDestroyView();
    }

    @Override
    public void removeRequest() {

        // Uses selectedCode as it is at call time, which is why the spinner listener calls this
        // before changing the code.
        RequestCommand.sendQuoteCodes(selectedCode, requestCodes);
        RequestCommand.sendQuoteIndex("2", requestId, sortCode);
        // Resetting to -1 stops sendRequest from sending a "6" index message for a request that
        // has already been ended here.
        requestId = -1;
        RequestCommand.sendQuoteLists(lastRequestedCodes, fieldList);
        // Cleared after unsubscribing, so a second removeRequest sends an empty list.
        lastRequestedCodes.clear();
    }

    @Override
    public void sendRequest() {
        // An index request that is still open is closed with "6" and the previous sort code before
        // a new one starts.
        if (requestId != -1) RequestCommand.sendQuoteIndex("6", requestId, prevSortCode);

        // With no industry chosen yet, the loading indicator is hidden and nothing is sent.
        if (TextUtils.isEmpty(selectedCode)) {
            setLoadingVisibility(false);
            return;
        }
        RequestCommand.sendQuoteTcp(selectedCode, requestCodes, commandType);
        requestQuote("2", selectedCode, sortCode, sortOrder, 0, pageSize, "", "", "");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            AppGlobals.logScreen("HKStock_Industry");
            if (applyPendingSelection()) {
                spinner.setSelection(selectedIndex);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void structList() {
        super.structList();
        // selectedIndex is reset to 0 and then moved to the position of selectedCode if that code
        // is still in the rebuilt list.
        StockDataFiller.fillSortedCodes(industryCodes, 0);
        spinnerItems.clear();
        selectedIndex = 0;
        for (int index = 0; index < industryCodes.size(); index++) {
            String code = (String) industryCodes.get(index);
            spinnerItems.add(MarketDataCache.getValueByType(0, code, SettingHelper.globalLan));

            // Keep the currently selected industry
            if (code.equals(selectedCode)) {
                selectedIndex = index;
            }
        }
        applyPendingSelection();
        // Index 0 covers both a match on the first entry and no match at all. For example, if
        // selectedCode "X" is missing, the index stays 0 and selectedCode becomes
        // industryCodes[0]. On an empty list selectedCode is left unchanged.
        if (selectedIndex == 0) {
            if (industryCodes.size() > selectedIndex) {
                selectedCode = (String) industryCodes.get(selectedIndex);
            }
        }
        // The adapter and selection are applied through mHandler, using the spinnerItems list
        // built above.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                spinner.setAdapter(new CustomSpinner.StringSpinnerAdapter(spinnerItems));
                spinner.setSelection(selectedIndex);
            }
        });
    }

    @Override
    public void applyQuoteStruct(String code, PorDataStruct porResultStruct, Map fields) {
        StockDataFiller.fillQuoteData(code, porResultStruct, fields);
        StockDataFiller.fillPeYield(code, porResultStruct, fields);
    }
}
