/*
 * Shows a price-depth list for one futures product picked from a spinner, with a header for its
 * underlying index. structList reads the product list from MarketDataCache, builds futureNames,
 * futureCodes and shortNames, then posts setupSpinner, which selects position 0. Each selection
 * sends a request for the current codes, rebuilds codes, symbols, underlyCodes and quoteMap in
 * loadFuture, and resets the list adapter. Quotes whose code equals sortKey pass through
 * isUnderlyQuote, which writes live and close values into every FutureQuote and stores the header
 * texts that handleUI draws on an "underly" refresh. Requests are sent in sendRequest,
 * onDataLoaded and onPullRefresh and removed in removeRequest.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.marketdata.MarketDataCache;

import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.ViewIds;

import quote.QuoteItem;
import quote.fields.ProductNameInfo;

public class FuturesDepthFragment extends OrderRatioData {
    /**
     * Last values of fields "34" and "49" for sortKey; both stay null until such a quote arrives,
     * and a null underlyingPrice shows as an empty nominal.
     */
    public Double underlyingPrice, premiumRate;
    private CustomSpinner futureSpinner;
    private String[] futureNames;
    /**
     * Appended to in structList in the same order as futureNames, so a spinner position indexes
     * both; it is cleared only in onDestroyView.
     */
    private List futureCodes = new ArrayList();
    /**
     * Maps a product code to its getHsisCode result, holding only codes whose result was
     * non-empty.
     */
    private Map shortNames;
    private List<String> fullCodes, depthCodes, indexCodes;
    private String changeText;
    private String perchangeText;

    /**
     * Field id lists sent with requests: fullCodeIds for the list codes, depthCodeIds for sortKey,
     * indexCodeIds for the "HSI" index.
     */
    private String[] fullCodeIds = new String[]{"34", "40", "36", "41", "42", "54", "49", "38", "39", "123", "126", "125", "120", "409", "422"};
    private String[] depthCodeIds = new String[]{"34", "40", "36", "49"};
    private String[] indexCodeIds = new String[]{"292"};

    TransTextView indexTitleView;
    TransTextView nominalView;
    TransTextView changeView;
    TransTextView perchangeView;

    /**
     * Called from the Runnable posted at the end of structList.
     */
    private void startSpinnerSetup() {
        setupSpinner();
    }

    /**
     * Order matters: unsubscribeQuotes must run before loadFuture, because loadFuture clears codes
     * and sortKey, which the unsubscribe reads. reloadSelected runs only when reloadSelected
     * is false, so the initial call from setupSpinner skips it.
     */
    private void selectFuture(int position, boolean reloadSelected) {
        // The header is blanked so the previous index values are not shown until a quote for the
        // new sortKey arrives.
        clearIndexViews();
        unsubscribeQuotes();
        loadFuture(position);
        // Row selection goes back to the first row for every newly chosen product.
        listAdapter.setSelectedIndex(0);
        if (!reloadSelected) {
            reloadSelected();
        }
    }

    private void clearIndexViews() {
        indexTitleView.setText("");
        nominalView.setText("");
        changeView.setText("");
        perchangeView.setText("");
    }

    /**
     * An out-of-range position or an empty list leaves code null, so sortKey becomes whatever
     * shortNames maps null to, and codes, symbols and underlyCodes stay empty.
     */
    private void loadFuture(int position) {
        String code = null;
        primaryQuote = null;
        secondaryQuote = null;
        if (futureCodes != null && position >= 0 && futureCodes.size() > position) {
            code =(String) futureCodes.get(position);
        }
        // shortNames only holds codes whose getHsisCode result was non-empty, so sortKey can
        // be null even for a valid position.
        sortKey = (String) shortNames.get(code);
        codes.clear();
        symbols.clear();
        underlyCodes.clear();
        selectedStates.clear();
        // Everything above runs even when the position is invalid, so a bad position leaves empty
        // lists and null quotes.
        needsReset = true;
        if (futureCodes != null && position >= 0 && futureCodes.size() > position) {
            code = (String) futureCodes.get(position);
            AppJumpUtil.logScreen("Futures_PriceDepth_F" + code);
            String underCode = MarketDataCache.getTagByCode(code);
            if (!TextUtils.isEmpty(underCode)) {
                // The underlying's sub codes are added only when MarketDataCache has a tag for the
                // code; codes then lists the product symbols before the underlying codes.
                FutureUtil.addSubCodes(underlyCodes, underCode);
            }
            FutureUtil.addSubCodes(symbols, code);
            codes.addAll(symbols);
            codes.addAll(underlyCodes);
        }
        // buildItems always runs, so an empty codes list still clears quoteMap.
        buildItems(codes, code);
        // Posted to mHandler so the adapter and header updates run after the lists have been
        // rebuilt.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listAdapter != null) {
                    listAdapter.setFirstBind(true);
                }
                if (codes.isEmpty() && listAdapter != null) {
                    // With no codes built, the adapter is given the empty symbol and underlying
                    // lists, so rows of the previous product are not kept.
                    listAdapter.setData(symbols, underlyCodes);
                }
                // Without a sortKey the title stays blank as set by clearIndexViews.
                if (sortKey != null) {
                    indexTitleView.setText(FutureUtil.getFutureIndexName(sortKey));
                }
            }
        });
    }

    private void initPriceCodes() {
        fullCodes = QuoteHelper.toList(fullCodeIds);
        depthCodes = QuoteHelper.toList(depthCodeIds);
        indexCodes = QuoteHelper.toList(indexCodeIds);

    }

    private void bindIndexViews(View view) {
        if (view == null) {
            return;
        }
        indexTitleView = (TransTextView) view.findViewById(ViewIds.index_hsi_title);
        nominalView = (TransTextView) view.findViewById(ViewIds.nominal);
        changeView = (TransTextView) view.findViewById(ViewIds.change);
        perchangeView = (TransTextView) view.findViewById(ViewIds.perchange);
    }

    private void setupSpinner() {
        // futureNames is null when structList returned early, and in that case the spinner is
        // never set up.
        if (futureNames == null) {
            return;
        }
        futureSpinner = (CustomSpinner) contentView.findViewById(ViewIds.future_spinner);
        futureSpinner.setBaseDropDownMenu(false);
        futureSpinner.setPopupWidth(AppJumpUtil.screenValue);
        futureSpinner.setIconVisibility(false);
        futureSpinner.setAdapter(new CustomSpinner.StringSpinnerAdapter(futureNames));
        futureSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                // A user pick passes false so reloadSelected runs, then the list scrolls back to
                // the top.
                FuturesDepthFragment.this.selectFuture(position, false);
                recyclerView.scrollToPosition(0);
            }
        });
        // The first selection passes true, which skips reloadSelected.
        selectFuture(0, true);
    }

    private void unsubscribeQuotes() {
        List<String> currentCodes = codes;
        RequestCommand.sendQuoteLists(currentCodes, fullCodes);

        // The depth field request for sortKey goes out only on devices where isSupportedDevice is
        // false, the same split onPullRefresh uses.
        if (!LoginManager.isSupportedDevice()) {
            RequestCommand.sendQuoteCodes(sortKey, depthCodes);
        }

        // Chart requests go out for the current primary and secondary quotes, which loadFuture
        // sets to null right afterwards.
        FutureUtil.sendChartRequest(primaryQuote);
        FutureUtil.sendChartRequest(secondaryQuote);
    }

    private void buildItems(List list, String secondaryCode) {
        quoteMap.clear();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            // The first argument is true for every code that FutureUtil does not count as an index
            // code. Each quote carries the current sortKey, so sortKey must be assigned before
            // this runs, as loadFuture does.
            FutureQuote quoteItem = new FutureQuote(!FutureUtil.isIndexCode(str), str);
            quoteItem.setIndexCode(sortKey);
            quoteItem.setSecondaryCode(secondaryCode);
            // A code listed twice keeps only the last FutureQuote built for it.
            quoteMap.put(str, quoteItem);
        }
    }

    @Override
    public void handleUI(HashMap refreshKeys) {
        super.handleUI(refreshKeys);
        // The header is redrawn only when the refresh keys contain "underly". The colour comes
        // from changeText with white as the fallback, and only the nominal view is recoloured.
        if (refreshKeys.containsKey("underly")) {
            nominalView.setText(underlyingPrice == null ? "" : StringUtil.formatFixed(underlyingPrice, 2));
            changeView.setText(changeText);
            Object[] arrayOfObject = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, changeText, ColorRes.com_talrotia_white);
            nominalView.setTextColor((Integer) arrayOfObject[0]);
            perchangeView.setText(perchangeText);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        if (contentView != null) {
            initPriceCodes();
            bindIndexViews(contentView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(LayoutRes.com_talrotia_future_depth, null);
        // code108 is assigned before initViews so the parent setup sees it.
        code108 = new String[]{"37", "41", "future_json2"};
        initViews();
        return createView(contentView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing futureCodes lets a later structList start from an empty list instead of
        // appending to the old one; the spinner listener is removed as well.
        futureCodes.clear();
        if (futureSpinner != null) {
            futureSpinner.setOnItemClickListener(null);
        }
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
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        // The "HSI" index request with indexCodes is removed alongside the product requests.
        RequestCommand.sendQuoteCodes("HSI", indexCodes);
        unsubscribeQuotes();
    }

    @Override
    public void sendRequest() {
        super.sendRequest();
        firstLoad = true;
        // The "HSI" index request uses indexCodes and is sent again on every sendRequest, after
        // firstLoad is set.
        RequestCommand.sendQuoteTcp("HSI", indexCodes, commandType);
    }

    @Override
    public void structList() {
        super.structList();
        List<ProductNameInfo> tmpNames = MarketDataCache.getFuturesDepth();
        // A null product list returns without posting setup, so futureNames stays null and the
        // spinner is never built.
        if (tmpNames == null) {
            return;
        }
        int size = tmpNames.size();
        shortNames = new HashMap();
        List<ProductNameInfo> filteredInfoList = new ArrayList();
        for (int i = 0; i < size; i++) {
            ProductNameInfo info = tmpNames.get(i);
            // Null entries are dropped before futureNames is sized, so it has no gaps: 5 entries
            // with one null give 4 names at positions 0 to 3.
            if (info != null) {
                filteredInfoList.add(info);
            }
        }
        futureNames = new String[filteredInfoList.size()];
        for (int index = 0; index < filteredInfoList.size(); index++) {
            ProductNameInfo info = filteredInfoList.get(index);
            if (info != null) {
                String code = info.getCode();
                futureCodes.add(code);
                futureNames[index] = info.getLocalizedName();
                String shortName = FutureUtil.getHsisCode(code);
                if (!TextUtils.isEmpty(shortName)) {
                    shortNames.put(code, shortName);
                }
            }
        }
        // Spinner setup is posted to mHandler so it runs after these lists are complete.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                startSpinnerSetup();
            }
        });
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        // Once data is loaded, the current codes are requested with the full field list.
        RequestCommand.sendQuoteListsTcp(codes, fullCodes, commandType);
    }

    @Override
    public void onPullRefresh() {
        super.onPullRefresh();
        if (LoginManager.isSupportedDevice()) {
            // Supported devices fetch time data for sortKey; all others request the depth fields
            // over TCP.
            RequestCommand.requestTimeData(title, sortKey, mHandler, null, true);
        } else {
            RequestCommand.sendQuoteTcp(sortKey, depthCodes, commandType);
        }
    }

    /**
     * Only quotes for sortKey are used. Field "34" becomes the live value and "49" the close
     * value on every row, while "36" and "40" become the header texts. Returns true and marks a
     * refresh if anything changed.
     */
    @Override
    public boolean isUnderlyQuote(QuoteItem quoteData) {
        boolean status = false;
        // Quotes for any other code return false and change no state.
        if (quoteData.getCode().equals(sortKey)) {
            Map dataMaps = quoteData.getFields();
            boolean containsKey = dataMaps.containsKey("34");
            if (containsKey) {
                underlyingPrice = (Double) dataMaps.get("34");
                if (codes != null) {
                    for (int i = 0; i < codes.size(); i++) {
                        FutureQuote quoteItems = (FutureQuote) quoteMap.get(codes.get(i));
                        if (quoteItems != null) {
                            quoteItems.setLiveValue(underlyingPrice);
                            status = true;
                        }
                    }
                }
            }
            containsKey = dataMaps.containsKey("49");
            if (containsKey) {
                premiumRate = (Double) dataMaps.get("49");
                for (int i = 0; i < codes.size(); i++) {
                    FutureQuote quoteItems = (FutureQuote) quoteMap.get(codes.get(i));
                    if (quoteItems != null) {
                        quoteItems.setCloseValue(premiumRate);
                        status = true;
                    }
                }
            }
            if (dataMaps.containsKey("36")) {
                // Percent and change are formatted to 2 places with the flag set to true; status
                // turns true even when the text is unchanged.
                perchangeText = StringUtil.formatPercent(dataMaps.get("36"), 2, true);
                status = true;
            }
            if (dataMaps.containsKey("40")) {
                changeText = StringUtil.formatNumber(dataMaps.get("40"), 2, true);
                status = true;
            }
        }
        if (status) {
            // isNeedRefresh is only ever set here, never cleared, so a false result leaves any
            // earlier request for a refresh in place.
            isNeedRefresh = true;
        }
        return status;
    }
}
