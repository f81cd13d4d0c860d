/*
 * Runs a futures quote screen where a spinner picks one contract from contractList, and each pick
 * rebuilds the code lists and FutureQuote items through loadContracts. onListUpdated splits the
 * codes into two time requests: one for the selected row's primary and loaded codes, one for every
 * other code. Their callbacks write per-row labels into valueLabels, which the adapter shows as
 * remarks. onQuoteReceived handles only quotes whose code equals currentCode, pushes their values
 * into every FutureQuote and posts the header texts to mHandler. Selections passed in through
 * AppJumpUtil.menuParam, AppJumpUtil.pendingIndex or IndexBarBmpFM.fromIndexBar are each consumed
 * once and then reset.
 */
package app.futures.watchlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.IndexBarBmpFM;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;

import app.marketdata.MarketDataCache;
import quote.QuoteItem;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FutureQuoteBmpFragment extends FutureListFragment {
    TransTextView nominalText, indexTitleText, changeText, perChangeText;
    public CustomSpinner futureSpinner;
    private Bundle extras = null;
    private List contractList = new ArrayList();
    private String[] contractNames;
    public Double lastPrice, lastChange;
    private String rangeText, amountText;
    /**
     * Position in contractList of the contract on screen; getIndexCode and
     * syncSelectionFromPending read it, selectContract writes it.
     */
    private int selectedIndex;
    /**
     * Chart code derived from the first entry of codes in loadContracts; onQuoteReceived only
     * handles quotes whose code equals it.
     */
    public String currentCode;
    /**
     * Entry 0 prefixes the label of the selected (realtime) row, entry 1 the labels of all other
     * (delayed) rows.
     */
    private String[] tabTitles = {AppJumpUtil.getResString(StringRes2.com_talrotia_future_rt), AppJumpUtil.getResString(StringRes2.com_talrotia_future_dl)};
    boolean needUpdate = false;
    /**
     * Maps an adapter row position to its label text; the time callbacks overwrite entries by
     * position and then notify the adapter.
     */
    private SparseArray valueLabels = new SparseArray();

    @Override
    public void initViews() {
        marketCode = AppJumpUtil.getResString(StringRes2.com_talrotia_future_remark_show_rt_quote);
        super.initViews();
        adapter.setShowTimeLabel(true);
        adapter.setEnabled(true);
        adapter.setRemarks(valueLabels);
        // rootView is inflated in onCreateView before initViews is called, so the header views are
        // bound on that path; with a null rootView they stay unbound.
        if (rootView != null) {
            bindViews(rootView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_future_quote_bmp, null);
        code108 = new String[]{"37", "39", "41", "future_json2"};
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contractList.clear();
        contractNames = null;
        // Detaches the click listener so a spinner click after the view is destroyed cannot reach
        // selectContract.
        if (futureSpinner != null) futureSpinner.setOnItemClickListener(null);
        codes.clear();
        loadedCodes.clear();
        primaryCodes.clear();
        codes.clear();
        quotesByCode.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a selection index left in AppJumpUtil.pendingIndex, once the spinner exists.
        applyPendingSelection();
    }

    private void bindViews(View view) {
        if (view != null) {
            indexTitleText = (TransTextView) view.findViewById(ViewIds.index_hsi_title);
            nominalText = (TransTextView) view.findViewById(ViewIds.nominal);
            changeText = (TransTextView) view.findViewById(ViewIds.change);
            perChangeText = (TransTextView) view.findViewById(ViewIds.perchange);
        }
    }

    @Override
    public void structList() {
        super.structList();
        // Names are rebuilt on each call; if selectedIndex is outside contractList, nothing is
        // loaded and the spinner is not set up.
        contractNames = FutureUtil.getCodeNames(contractList);
        if (contractList != null && contractList.size() > selectedIndex) {
            loadContracts((String) contractList.get(selectedIndex));
            // Spinner setup is posted to mHandler, so it runs on the handler's thread after the
            // contract is already loaded.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setupSpinner();
                }
            });
        }
    }

    private void setupSpinner() {
        // Without contract names there is nothing to show, so the spinner stays unconfigured.
        if (contractNames == null) {
            return;
        }
        futureSpinner = (CustomSpinner) rootView.findViewById(ViewIds.future_spinner);
        futureSpinner.setBaseDropDownMenu(false);
        futureSpinner.setPopupWidth(AppJumpUtil.screenValue);
        futureSpinner.setIconVisibility(false);
        futureSpinner.setAdapter(new CustomSpinner.StringSpinnerAdapter(contractNames));
        futureSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int i) {
                selectContract(i, false);
                // A new contract rebuilds the rows, so the list is scrolled back to its first row.
                recyclerView.scrollToPosition(0);
            }
        });
        if (IndexBarBmpFM.fromIndexBar) {
            // The flag is cleared first so later setups take the normal path.
            IndexBarBmpFM.fromIndexBar = false;
            futureSpinner.setSelection(2);
           // Assumes contractList has at least three entries, because selectContract reads
           // contractList.get(index) with no bounds check; isMsg true skips performRequest for
           // this initial pick.
           selectContract(2,true);
        } else {
            int i = findPendingIndex();
            futureSpinner.setSelection(i);
            selectContract(i,true);
        }
        // Runs last, so a pending index overrides the initial choice above, and it does send a
        // request.
        applyPendingSelection();
    }

    @Override
    public void onListUpdated() {
        super.onListUpdated();
        String str = "";
        String key = "";
        quoteRequestCodes = "";
        timeRequestCodes = "";
        // Example: selected row 1, primaryCodes [A,B], loadedCodes [X,Y], codes [A,B,X,Y] give
        // quoteRequestCodes "Y,B" and timeRequestCodes "A,X," with a trailing comma.
        int i = adapter.getSelectedIndex();
        if (primaryCodes.size() > i) {
            str = (String) primaryCodes.get(i);
        }
        if (loadedCodes.size() > i) {
            key = (String) loadedCodes.get(i);
        }
        if (!TextUtils.isEmpty(str)) quoteRequestCodes = str;
        // The loaded code goes first; with an empty primary code the result is just the loaded
        // code followed by a comma.
        if (!TextUtils.isEmpty(key)) quoteRequestCodes = key + "," + quoteRequestCodes;
        for (String code : codes) {
            // Leaves out the selected row's two codes and empty entries, so each code lands in at
            // most one of the two request strings.
            if (!code.equals(str) && !code.equals(key) && !TextUtils.isEmpty(code)) {
                timeRequestCodes = timeRequestCodes + code + ",";
            }
        }
        adapter.setData(primaryCodes, loadedCodes);
        // With no codes, the loading indicator is hidden and the list refreshed through the
        // handler.
        if (codes.isEmpty()) {
            mHandler.post(() -> refreshAdapter());
        }
        // The selected row is labelled as realtime, all other rows as delayed
        RequestCommand.requestTimeCallback(new RefreshContentFragment.TimeCallBack() {
            @Override
            public void onTimeUpdate() {
            }

            @Override
            public void onCodesUpdate(String[] strings) {
                setLoadingVisibility(false);
                pendingCodes[0] = QuoteHelper.pickMarketCode(strings, "HK");
                // The captured i is the row that was selected when the request was built, not when
                // the response arrives.
                valueLabels.put(i, tabTitles[0] + pendingCodes[0]);
                adapter.notifyDataSetChanged();
            }
        }, AppJumpUtil.getResString(StringRes2.com_talrotia_future_quote, RequestCommand.contentKey), quoteRequestCodes, null);

        RequestCommand.requestTimeCallback(new RefreshContentFragment.TimeCallBack() {
            @Override
            public void onTimeUpdate() {
            }

            @Override
            public void onCodesUpdate(String[] strings) {
                setLoadingVisibility(false);
                pendingCodes[1] = QuoteHelper.pickMarketCode(strings, "HK");
                // Rows are counted by primaryCodes, and row i is skipped so its realtime label
                // stays.
                for(int index=0;index<primaryCodes.size();index++) {
                    if(index!=i){
                        valueLabels.put(index,tabTitles[1]+pendingCodes[1]);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }, AppJumpUtil.getResString(StringRes2.com_talrotia_future_quote, RequestCommand.contentDlKey), timeRequestCodes, null);
    }

    @Override
    public void onCodeChanged(String code) {
        // One Bundle is reused across calls and cleared, so only the "index" entry is ever sent.
        if (extras == null) extras = new Bundle();
        else extras.clear();
        extras.putString("index", getIndexCode());
        MainHelper.delayRequestFullAd(code, extras);
    }

    @Override
    protected String getIndexCode() {
        String code = "";
        try {
            // An index outside contractList is caught here and yields the empty string.
            code = (String) contractList.get(selectedIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    private void refreshAdapter() {
        setLoadingVisibility(false);
        adapter.notifyDataSetChanged();
    }

    private int findPendingIndex() {
        if (TextUtils.isEmpty(AppJumpUtil.menuParam)) {
            return 0;
        }
        String code = AppJumpUtil.menuParam;
        // A category code is mapped to its tag code before the lookup in contractList.
        if (MarketDataCache.hasCategory(code)) {
            code = MarketDataCache.getTagByCode(code);
        }

        int index = contractList.indexOf(code);
        // An unknown code falls back to the first contract.
        if (index < 0) {
            index = 0;
        }
        // Cleared so the passed-in code is applied only once.
        AppJumpUtil.menuParam = null;
        return index;
    }

    private void applyPendingSelection() {
        // -1 marks that no index is pending; it is reset after use so the selection runs once.
        if (futureSpinner != null && AppJumpUtil.pendingIndex != -1) {
            futureSpinner.setSelection(AppJumpUtil.pendingIndex);
            selectContract(AppJumpUtil.pendingIndex,false);
            AppJumpUtil.pendingIndex = -1;
        }
    }

    public void syncSelectionFromPending() {
        if (TextUtils.isEmpty(AppJumpUtil.menuParam)) {
            return;
        }
        // findPendingIndex clears menuParam before the comparison, so even when the contract is
        // already shown the code is consumed.
        int index = findPendingIndex();
        if (index == selectedIndex) {
            return;
        }
        // Calls futureSpinner without a null check, so setupSpinner must have run first.
        futureSpinner.setSelection(index);
        selectContract(index,false);
    }

    private void selectContract(int index,boolean isMsg) {
        clearPriceViews();
        // Both quotes are dropped before the rebuild so no values from the previous contract
        // remain.
        primaryQuote = null;
        secondaryQuote = null;
        selectedIndex = index;
        String contractCode = (String) contractList.get(index);
        AppJumpUtil.logScreen("Futures_Quote_F" + contractCode);
        loadContracts(contractCode);
        // Rows are rebuilt for the new contract, so the adapter selection goes back to the first
        // row.
        adapter.setSelectedIndex(0);
        // isMsg is true only for the initial pick in setupSpinner, which skips performRequest.
        if(!isMsg) performRequest();
        onCodeChanged("");
    }

    private void clearPriceViews() {
        indexTitleText.setText("");
        nominalText.setText("");
        changeText.setText("");
        perChangeText.setText("");
    }

    @Override
    protected void onSelectionChanged(int position, FutureQuote primary, FutureQuote secondary) {
        super.onSelectionChanged(position, primary, secondary);
        onCodeChanged("");
        int i = adapter.getSelectedIndex();
        // Both requests label rows by position: the first labels row i as delayed, the second
        // labels position as realtime; when they are the same row, whichever callback runs later
        // decides the label.
        if (i < primaryCodes.size()) {
            String market = (String) primaryCodes.get(i);
            if (loadedCodes.size() > i) {
                market += "," + loadedCodes.get(i);
            }
            RequestCommand.requestTimeCallback(new RefreshContentFragment.TimeCallBack() {
                @Override
                public void onTimeUpdate() {
                }

                @Override
                public void onCodesUpdate(String[] strings) {
                    valueLabels.put(i, tabTitles[1] + QuoteHelper.pickMarketCode(strings, "HK"));
                    adapter.notifyDataSetChanged();
                }
            }, AppJumpUtil.getResString(StringRes2.com_talrotia_future_quote, RequestCommand.contentDlKey), market, null);
        }
        // The realtime request covers the primary quote's code, followed by the secondary's code
        // when there is one.
        if (primary != null) {
            String primaryCode = primary.getCode();
            if (secondary != null) {
                primaryCode = primaryCode + "," + secondary.getCode();
            }
            RequestCommand.requestTimeCallback(new RefreshContentFragment.TimeCallBack() {
                @Override
                public void onTimeUpdate() {
                }

                @Override
                public void onCodesUpdate(String[] strings) {
                    valueLabels.put(position, tabTitles[0] + QuoteHelper.pickMarketCode(strings, "HK"));
                    adapter.notifyDataSetChanged();
                }
            }, AppJumpUtil.getResString(StringRes2.com_talrotia_future_quote, RequestCommand.contentKey), primaryCode, null);
        }
    }

    // Rebuilds the code lists and quote items for the given contract and its underlying
    private void loadContracts(String contractCode) {
        loadedCodes.clear();
        primaryCodes.clear();
        this.codes.clear();
        priceFlags.clear();
        loadingMore = true;
        // The tag code of the contract fills loadedCodes; an empty tag leaves loadedCodes empty.
        String underlyCode = MarketDataCache.getTagByCode(contractCode);
        if (!TextUtils.isEmpty(underlyCode)) {
            FutureUtil.addSubCodes(loadedCodes, underlyCode);
        }
        FutureUtil.addSubCodes(primaryCodes, contractCode);
        // Primary codes come first, so codes.get(0) is the contract's own first code and
        // currentCode is derived from it; with no codes, currentCode keeps its previous value.
        this.codes.addAll(primaryCodes);
        this.codes.addAll(loadedCodes);
        if (codes != null && codes.size() > 0) {
            String c = FutureUtil.getChartCode(this.codes.get(0));
            currentCode = c;
        }
        // The runnable reads currentCode when it runs, not when it is posted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currentCode != null) {
                    indexTitleText.setText(FutureUtil.getFutureIndexName(currentCode));
                }
            }
        });
        quotesByCode.clear();
        // One FutureQuote per code, keyed by code; a repeated code replaces the earlier item.
        for (String itemCode : codes) {
            FutureQuote item = new FutureQuote(!FutureUtil.isIndexCode(itemCode), itemCode);
            item.setIndexCode(currentCode);
            item.setSecondaryCode(contractCode);
            quotesByCode.put(itemCode, item);
        }
        if (adapter != null) {
            adapter.setFirstBind(true);
        }
    }

    @Override
    public void onQuotesUpdated() {
        super.onQuotesUpdated();
        // After each quote update, time data for underlyingCode and currentCode is requested
        // through mHandler.
        RequestCommand.requestTimeData(underlyingCode, currentCode, mHandler, null, true);
    }

    @Override
    public void onQuoteReceived(QuoteItem item) {
        if (item.getCode().equals(currentCode)) {
            Map quoteMap = item.getFieldMap();
            if (quoteMap.containsKey("34")) {
                // The value under "34" is cast to Double without a guard, while the cast under
                // "49" below is caught and leaves lastChange unchanged.
                lastPrice = (Double) quoteMap.get("34");
                if (codes != null) {
                    for (int i = 0; i < codes.size(); i++) {
                        FutureQuote quickItem = (FutureQuote) quotesByCode.get(codes.get(i));
                        if (quickItem == null) continue;
                        // Every FutureQuote gets the same value; pendingUpdate is raised when at
                        // least one item exists.
                        quickItem.setLiveValue(lastPrice);
                        pendingUpdate = true;
                    }
                }
            }
            if (quoteMap.containsKey("49")) {
                try {
                    lastChange = ((Double) quoteMap.get("49"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (int i = 0; i < codes.size(); i++) {
                    FutureQuote quickItem = (FutureQuote) quotesByCode.get(codes.get(i));
                    if (quickItem == null) continue;
                    quickItem.setCloseValue(lastChange);
                    pendingUpdate = true;
                }
            }
            if (quoteMap.containsKey("36")) {
                // The formatted texts are kept in fields, so an update without "36" or "40" shows
                // the previous text.
                rangeText = StringUtil.formatPercent(quoteMap.get("36"), 2, true);
            }

            if (quoteMap.containsKey("40")) {
                amountText = StringUtil.formatNumber(quoteMap.get("40"), 2, true);
            }
            needUpdate = true;
        }
        if (needUpdate) {
            needUpdate = false;
            // View writes are posted to mHandler; the nominal text colour is the first element
            // returned for amountText.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    nominalText.setText(lastPrice == null ? "" : StringUtil.formatFixed(lastPrice, 2));
                    changeText.setText(amountText);
                    Object[] colorArray = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, amountText, ColorRes.com_talrotia_white);
                    nominalText.setTextColor((Integer) colorArray[0]);
                    perChangeText.setText(rangeText);
                }
            });
        }
    }
}
