/*
 * Runs a futures quote screen on top of OrderRatioData: a spinner picks a contract from contracts,
 * and loadContracts rebuilds codes, symbols, underlyCodes and one FutureQuote per code in
 * quoteMap. Requests use three field lists: realtimeFields for every code, delayedFields for
 * sortKey only when LoginManager.isSupportedDevice() is false, and underlyFields for "HSI".
 * sendRequest, onPullRefresh and onDataLoaded send them with the Tcp calls and commandType, while
 * removeRequest and refreshRequests send them through sendQuoteLists and sendQuoteCodes.
 * isUnderlyQuote takes quotes whose code equals sortKey, stores their values and sets
 * isNeedRefresh; handleUI then fills the header when its map has "underly". Selections passed in
 * through AppJumpUtil.menuParam, AppJumpUtil.pendingIndex or IndexBarBmpFM.fromIndexBar are
 * consumed once, as in the sibling screen.
 */
package app.futures.watchlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.IndexBarBmpFM;

import app.marketdata.MarketDataCache;
import quote.QuoteItem;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FutureQuoteSsFragment extends OrderRatioData {
    private List contracts = new ArrayList();
    private String[] dropdownItems;
    private String amountText;
    private String rangeText;
    public CustomSpinner futureSpinner;
    TransTextView nominalText, index_hsi_title, changeText, perChangeText;
    /**
     * Field keys requested for every code of the selected contract.
     */
    private String[] realtimeFields = {"34", "40", "36", "41", "42", "54", "49", "38", "39", "123",
            "126", "125", "120", "409", "422", "53", "52", "119"};
    /**
     * Field keys requested for sortKey only when the device check fails.
     */
    private String[] delayedFields = {"34", "40", "36", "49"};
    private String[] underlyFields = {"292"};
    /**
     * Built in buildFieldLists, which runs only from initViews when contentView is set; until then
     * these lists are null.
     */
    private List realtimeCodes, delayedCodes, underlyCodes2;


    private void buildFieldLists() {
        realtimeCodes = QuoteHelper.toList(realtimeFields);
        delayedCodes = QuoteHelper.toList(delayedFields);
        underlyCodes2 = QuoteHelper.toList(underlyFields);
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        RequestCommand.sendQuoteCodes("HSI", underlyCodes2);
        RequestCommand.sendQuoteLists(codes, realtimeCodes);
        // The same device check as in onDataLoaded decides whether sortKey's delayed fields are
        // sent.
        if (!LoginManager.isSupportedDevice()) {
            RequestCommand.sendQuoteCodes(sortKey, delayedCodes);
        }
        FutureUtil.sendChartRequest(primaryQuote);
        FutureUtil.sendChartRequest(secondaryQuote);
    }

    @Override
    public void sendRequest() {
        super.sendRequest();
        // Resets firstLoad before the underlying "HSI" fields are requested.
        firstLoad = true;
        RequestCommand.sendQuoteTcp("HSI", underlyCodes2, commandType);
    }


    @Override
    public void structList() {
        super.structList();
        dropdownItems = FutureUtil.getCodeNames(contracts);
        // Posted every time; setupSpinner returns early when no names were built.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setupSpinner();
            }
        });
    }

    @Override
    public void onPullRefresh() {
        super.onPullRefresh();
        RequestCommand.sendQuoteListsTcp(codes, realtimeCodes, commandType);
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        // Supported devices get time data for title and sortKey; others get the delayed fields for
        // sortKey over TCP.
        if (LoginManager.isSupportedDevice()) {
            RequestCommand.requestTimeData(title, sortKey, mHandler, null, true);
        } else {
            RequestCommand.sendQuoteTcp(sortKey, delayedCodes, commandType);
        }
    }

    private void bindViews(View view) {
        if (view != null) {
            index_hsi_title = (TransTextView) view.findViewById(ViewIds.index_hsi_title);
            nominalText = (TransTextView) view.findViewById(ViewIds.nominal);
            changeText = (TransTextView) view.findViewById(ViewIds.change);
            perChangeText = (TransTextView) view.findViewById(ViewIds.perchange);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // contentView is inflated in onCreateView before initViews, so the field lists exist
        // before any request is built.
        if (contentView != null) {
            buildFieldLists();
            bindViews(contentView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(LayoutRes.com_talrotia_future_quote_ss, null);
        code108 = new String[]{"37", "39", "41", "future_json2"};
        initViews();
        return createView(contentView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contracts.clear();
        // Detaches the click listener so a click after the view is destroyed cannot reach
        // selectContract.
        if (futureSpinner != null) futureSpinner.setOnItemClickListener(null);
        codes.clear();
        underlyCodes.clear();
        symbols.clear();
        codes.clear();
        quoteMap.clear();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applyPendingSelection();
    }

    private void setupSpinner() {
        if (dropdownItems == null) {
            return;
        }
        futureSpinner = (CustomSpinner) contentView.findViewById(ViewIds.future_spinner);
        futureSpinner.setBaseDropDownMenu(false);
        futureSpinner.setPopupWidth(AppJumpUtil.screenValue);
        futureSpinner.setIconVisibility(false);
        futureSpinner.setAdapter(new CustomSpinner.StringSpinnerAdapter(dropdownItems));
        futureSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int i) {
                selectContract(i, false);
                recyclerView.scrollToPosition(0);
            }
        });
        if (IndexBarBmpFM.fromIndexBar) {
            IndexBarBmpFM.fromIndexBar = false;
            futureSpinner.setSelection(2);
            // loadContracts checks bounds, so with fewer than three contracts this gives empty
            // lists rather than an exception.
            selectContract(2, true);
        } else {
            int i = findPendingIndex();
            futureSpinner.setSelection(i);
            selectContract(i, true);
        }
        // Runs last, so a pending index overrides the initial choice and also reloads.
        applyPendingSelection();
    }

    @Override
    public void handleUI(HashMap map) {
        super.handleUI(map);
        // Only an update flagged "underly" rewrites the header, using the values isUnderlyQuote
        // stored.
        if (map.containsKey("underly")) {
            nominalText.setText(changePrice == null ? "" : StringUtil.formatFixed(changePrice, 2));
            changeText.setText(amountText);
            Object[] colorArray = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, amountText, ColorRes.com_talrotia_white);
            nominalText.setTextColor((Integer) colorArray[0]);
            perChangeText.setText(rangeText);
        }
    }

    private void applyPendingSelection() {
        // -1 means no index is pending; it is reset after use so the selection runs once.
        if (futureSpinner != null && AppJumpUtil.pendingIndex != -1) {
            futureSpinner.setSelection(AppJumpUtil.pendingIndex);
            selectContract(AppJumpUtil.pendingIndex, false);
            AppJumpUtil.pendingIndex = -1;
        }
    }

    private void selectContract(int index, boolean isMsg) {
        clearPriceViews();
        // Runs before loadContracts because it reads codes, primaryQuote and secondaryQuote of the
        // old contract, which loadContracts clears.
        refreshRequests();
        loadContracts(index);
        listAdapter.setSelectedIndex(0);
        // isMsg true, used by setupSpinner for the initial pick, skips reloadSelected.
        if (!isMsg) reloadSelected();
    }

    // Drops the quote subscriptions of the previously selected contract
    private void refreshRequests() {
        RequestCommand.sendQuoteLists(codes, realtimeCodes);
        if (!LoginManager.isSupportedDevice()) {
            RequestCommand.sendQuoteCodes(sortKey, delayedCodes);
        }
        FutureUtil.sendChartRequest(primaryQuote);
        FutureUtil.sendChartRequest(secondaryQuote);
    }

    private void updateTitle() {
        // sortKey is null until a contract with at least one code has been loaded.
        if (sortKey != null) {
            index_hsi_title.setText(FutureUtil.getFutureIndexName(sortKey));
        }
    }

    private int findPendingIndex() {
        if (TextUtils.isEmpty(AppJumpUtil.menuParam)) {
            return 0;
        }
        String code = AppJumpUtil.menuParam;
        if (MarketDataCache.hasCategory(code)) {
            // A category code is mapped to its tag code before the lookup; an unknown code falls
            // back to 0.
            code = MarketDataCache.getTagByCode(code);
        }
        int index = contracts.indexOf(code);
        if (index < 0) {
            index = 0;
        }
        // Cleared so the passed-in code is applied only once.
        AppJumpUtil.menuParam = null;
        return index;
    }

    public void syncSelectionFromPending() {
        if (TextUtils.isEmpty(AppJumpUtil.menuParam)) {
            return;
        }
        int index = findPendingIndex();
        // Reloads even when the index equals the current one; futureSpinner must already be set
        // up.
        futureSpinner.setSelection(index);
        selectContract(index, false);
    }

    private void clearPriceViews() {
        index_hsi_title.setText("");
        nominalText.setText("");
        changeText.setText("");
        perChangeText.setText("");
    }

    // Rebuilds the code lists and quote items for the contract at the given position
    private void loadContracts(int index) {
        primaryQuote = null;
        secondaryQuote = null;
        underlyCodes.clear();
        symbols.clear();
        codes.clear();
        selectedStates.clear();
        needsReset = true;
        String str = null;
        // An index outside contracts leaves all lists empty and sortKey unchanged, so no
        // FutureQuote is created.
        if (contracts != null && index >= 0 && contracts.size() > index) {
            str = (String) contracts.get(index);
            AppJumpUtil.logScreen("Futures_Quote_F" + str);
            String tagCode = MarketDataCache.getTagByCode(str);
            if (!TextUtils.isEmpty(tagCode)) {
                FutureUtil.addSubCodes(underlyCodes, tagCode);
            }
            FutureUtil.addSubCodes(symbols, str);
            // Symbols come first, so codes.get(0) is the contract's own first code and sortKey is
            // its chart code.
            this.codes.addAll(symbols);
            this.codes.addAll(underlyCodes);
            if (codes != null && codes.size() > 0) {
                String c = FutureUtil.getChartCode(this.codes.get(0));
                sortKey = c;
            }
        }
        quoteMap.clear();
        for (String itemCode : codes) {
            FutureQuote item = new FutureQuote(!FutureUtil.isIndexCode(itemCode), itemCode);
            item.setIndexCode(sortKey);
            item.setSecondaryCode(str);
            // Keyed by code; a repeated code replaces the earlier item.
            quoteMap.put(itemCode, item);
        }
        if (listAdapter != null) {
            listAdapter.setFirstBind(true);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateTitle();
                // Only an empty load hands the emptied lists to the adapter from here, so stale
                // rows are dropped.
                if (codes.isEmpty() && listAdapter != null) {
                    listAdapter.setData(symbols, underlyCodes);
                }
            }
        });
    }

    @Override
    public boolean isUnderlyQuote(QuoteItem item) {
        boolean flag = false;
        // The local quoteMap is the item's field map; this.quoteMap is the FutureQuote table.
        if (item.getCode().equals(sortKey)) {
            Map quoteMap = item.getFieldMap();
            if (quoteMap.containsKey("34")) {
                changePrice = ((Double) quoteMap.get("34"));
                if (codes != null) {
                    for (int i = 0; i < codes.size(); i++) {
                        FutureQuote quickItem = (FutureQuote) this.quoteMap.get(codes.get(i));
                        if (quickItem == null) continue;
                        quickItem.setLiveValue(changePrice);
                        // The flag rises only when at least one FutureQuote exists, while the "36"
                        // and "40" texts raise it on their own.
                        flag = true;
                    }
                }
            }
            if (quoteMap.containsKey("49")) {
                // The value under "49" is cast to Double without a guard.
                changeRate = ((Double) quoteMap.get("49"));
                for (int i = 0; i < codes.size(); i++) {
                    FutureQuote quickItem = (FutureQuote) this.quoteMap.get(codes.get(i));
                    if (quickItem == null) continue;
                    quickItem.setCloseValue(changeRate);
                    flag = true;
                }
            }

            if (quoteMap.containsKey("36")) {
                rangeText = StringUtil.formatPercent(quoteMap.get("36"), 2, true);
                flag = true;
            }
            if (quoteMap.containsKey("40")) {
                amountText = StringUtil.formatNumber(quoteMap.get("40"), 2, true);
                flag = true;
            }
        }
        // A true result also marks isNeedRefresh; false leaves it as it was.
        if (flag) {
            isNeedRefresh = true;
        }
        return flag;
    }

    /**
     * Read by handleUI to fill the nominal text.
     */
    public Double changePrice, changeRate;
}
