/*
 * Shows the futures watchlist. refreshWatchlist turns each saved code into a contract symbol plus
 * an underlying code, builds a FutureQuote for each, and groups them by chart code in codeGroups.
 * The request hooks send quote requests for those codes, for the grouped chart codes and for
 * "HSI". isUnderlyQuote copies incoming values for fields "34" and "49" into every FutureQuote of
 * the matching group. structList must run before onPullRefresh or removeRequest, because both read
 * codeGroups, which stays null until refreshWatchlist builds it. View changes are posted to
 * mHandler after the lists are rebuilt.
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
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.marketdata.MarketDataCache;
import quote.QuoteItem;
import app.res.LayoutRes;
import app.res.ViewIds;

/**
 * 期貨自選列表
 */
public class FutureWatchlistFragment2 extends OrderRatioData {
    private TransTextView noWatchlistView;
    /**
     * Copy of FutureUtil.futureWatchlist, refilled on each refresh; when it is empty, the refresh
     * shows the no-watchlist view instead of the list.
     */
    public List watchlistCodes = new ArrayList();
    /**
     * Maps a chart code to the list of FutureQuote items that share it; null until
     * refreshWatchlist first runs, and quotes with an empty chart code never enter it.
     */
    public Map codeGroups;
    private List priceFields;
    private List depthFields;
    private List indexFields;
    /**
     * initFieldLists turns these id arrays into lists: priceFields are requested for codes,
     * depthFields for the codeGroups keys, and indexFields for "HSI".
     */
    private String[] priceFieldIds = {"34", "40", "36", "41", "42", "54", "49", "38", "39", "123", "126", "125", "120", "409", "422", "53", "52", "119"};
    /**
     * These are the same two field ids that isUnderlyQuote reads back from incoming quotes.
     */
    private String[] depthFieldIds = {"34", "49"};
    private String[] indexFieldIds = {"292"};

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; initViews must come after this because it looks up
        // noWatchlistView inside contentView.
        contentView = inflater.inflate(LayoutRes.com_talrotia_future_watchlist_bmp, null);

        code108 = new String[]{"37", "39", "41", "future_json2"};
        initViews();
        return createView(contentView);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        AppJumpUtil.getOrientationEventListener().disable();
        super.onResume();
        AppJumpUtil.logScreen("Futures_Watchlist");
    }

    @Override
    public void removeRequest() {
        // Sends the same code and field pairs as the Tcp requests in onDataLoaded, onPullRefresh
        // and sendRequest, but through the non-Tcp RequestCommand calls, plus chart requests for
        // primaryQuote and secondaryQuote; these pairs must be kept in step.
        super.removeRequest();
        RequestCommand.sendQuoteLists(codes, priceFields);
        // Only devices for which LoginManager.isSupportedDevice is false get depth fields here,
        // matching the else branch in onPullRefresh.
        if (!LoginManager.isSupportedDevice())
            RequestCommand.sendQuoteLists(new ArrayList(codeGroups.keySet()), depthFields);
        RequestCommand.sendQuoteCodes("HSI", indexFields);
        FutureUtil.sendChartRequest(primaryQuote);
        FutureUtil.sendChartRequest(secondaryQuote);
    }

    @Override
    public void sendRequest() {
        super.sendRequest();
        // firstLoad is set before the HSI index request goes out.
        firstLoad = true;
        RequestCommand.sendQuoteTcp("HSI", indexFields, commandType);
    }

    @Override
    public void structList() {
        super.structList();
        // The lists are rebuilt after the base structure exists; the cast below requires
        // listAdapter to be a FutureWatchlistAdapter2.
        refreshWatchlist();
        ((FutureWatchlistAdapter2) listAdapter).setDisplayOptions(true, FutureUtil.getCodeNameMap());
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        RequestCommand.sendQuoteListsTcp(codes, priceFields, commandType);
    }

    @Override
    public void onPullRefresh() {
        super.onPullRefresh();
        // Supported devices fetch time data for all chart codes in one comma-joined string
        // answered through mHandler; other devices request the two depth fields over TCP.
        if (LoginManager.isSupportedDevice()) {
            String codeStr = QuoteHelper.joinWithComma(new ArrayList(codeGroups.keySet()));
            RequestCommand.requestTimeData(title, codeStr, mHandler, null, true);
        } else {
            RequestCommand.sendQuoteListsTcp(new ArrayList(codeGroups.keySet()), depthFields, commandType);
        }
    }

    @Override
    public boolean isUnderlyQuote(QuoteItem quote) {
        // A quote whose code is not a codeGroups key is ignored, and so is every quote while
        // codeGroups is still null before the first refresh.
        if (!TextUtils.isEmpty(quote.getCode()) && codeGroups != null && codeGroups.containsKey(quote.getCode())) {
            Map fields = quote.getFields();
            List list = (List) codeGroups.get(quote.getCode());
            // Field "34" becomes the live value of every quote in the group, but only while codes
            // is non-null; field "49" below becomes the close value regardless.
            if (fields.containsKey("34")) {
                Double lastPrice = (Double) fields.get("34");
                if (codes != null) {
                    for (int i = 0; i < list.size(); i++) {
                        FutureQuote quoteItem = (FutureQuote) list.get(i);
                        if (quoteItem != null) {
                            quoteItem.setLiveValue(lastPrice);
                            isNeedRefresh = true;
                        }
                    }
                }
            }
            if (fields.containsKey("49")) {
                Double closingPrice = (Double) fields.get("49");
                for (int i = 0; i < list.size(); i++) {
                    FutureQuote quoteItem = (FutureQuote) list.get(i);
                    if (quoteItem != null) {
                        quoteItem.setCloseValue(closingPrice);
                        isNeedRefresh = true;
                    }
                }
            }
        }
        // Returns the shared isNeedRefresh flag, which this method sets but never clears, so a
        // true from an earlier quote carries over.
        return isNeedRefresh;
    }

    @Override
    public void initViews() {
        super.initViews();
        noWatchlistView = (TransTextView) contentView.findViewById(ViewIds.no_watchlist);
        initFieldLists();
    }


    private void initFieldLists() {
        // The field lists exist only after initViews has run from onCreateView.
        priceFields = QuoteHelper.toList(priceFieldIds);
        depthFields = QuoteHelper.toList(depthFieldIds);
        indexFields = QuoteHelper.toList(indexFieldIds);
    }

    /**
     * 更新自選代码組,準備数据
     */
    public void refreshWatchlist() {
        // All shared lists are emptied first, so that codes, symbols and underlyCodes are rebuilt
        // from scratch on each refresh.
        symbols.clear();
        underlyCodes.clear();
        codes.clear();

        needsReset = true;
        selectedStates.clear();
        watchlistCodes.clear();
        watchlistCodes.addAll(FutureUtil.futureWatchlist);

        for (int i = 0; i < watchlistCodes.size(); i++) {
            String code = (String) watchlistCodes.get(i);
            if (!TextUtils.isEmpty(code)) {
                // The last character picks the contract. The rest of the code is the base, and idx
                // is one less than FutureUtil.digitValue of that character: a character mapped to
                // 2 gives idx 1, which selects the second entry of the code list.
                String baseCode = code.substring(0, code.length() - 1);
                int idx = FutureUtil.digitValue(code.charAt(code.length() - 1)) - 1;
                String underlyCode = MarketDataCache.getTagByCode(baseCode);

                // underlyCodes gets exactly one entry per non-empty watchlist code. The entry is
                // null when the base has no tag, or when the tag's list has idx entries or fewer.
                if (!TextUtils.isEmpty(underlyCode)) {
                    List codeList = FutureUtil
                            .getCodeList(underlyCode);
                    // If the underlying has fewer contracts than idx, a null placeholder is added,
                    // so underlyCodes stays aligned with symbols.
                    if (codeList != null && codeList.size() > idx) {
                        String str = underlyCode + "."
                                + (String) codeList.get(idx);
                        underlyCodes.add(str);
                    } else {
                        underlyCodes.add(null);
                    }
                } else {
                    underlyCodes.add(null);
                }
                List codeList = FutureUtil.getCodeList(baseCode);
                // symbols gains an entry only when the base code's own list is longer than idx, so
                // a short list leaves the code out of symbols while underlyCodes still holds its
                // entry.
                if (codeList != null && codeList.size() > idx) {
                    String str = baseCode + "."
                            + (String) codeList.get(idx);
                    symbols.add(str);
                }
            }
        }
        // codes holds the symbols followed by the underlying codes, null entries included.
        codes.addAll(symbols);
        codes.addAll(underlyCodes);

        quoteMap.clear();
        codeGroups = new HashMap();
        for (int i = 0; i < codes.size(); i++) {
            String code = codes.get(i);
            // The first constructor flag is false only for index codes.
            FutureQuote quoteItem = new FutureQuote(FutureUtil.isIndexCode(code) ? false : true, code);
            String indexCode = FutureUtil.getChartCode(code);
            quoteItem.setIndexCode(indexCode);

            // The secondary code is the text before the first dot, so "X.Y" gives "X". For index
            // codes, that prefix is replaced by the tag MarketDataCache returns for it.
            if (!TextUtils.isEmpty(code) && code.contains(".")) {
                String underlyingCode = code.substring(0, code.indexOf("."));
                if (FutureUtil.isIndexCode(code))
                    underlyingCode = MarketDataCache.getTagByCode(underlyingCode);
                quoteItem.setSecondaryCode(underlyingCode);
            }
            quoteMap.put(code, quoteItem);

            // Quotes with the same chart code share one list, so a single incoming quote for that
            // chart code updates all of them; a list created for an empty chart code is never
            // stored.
            List list = (List) codeGroups.get(indexCode);
            if (list != null) {
                list.add(quoteItem);
            } else {
                List itemList = new ArrayList();
                itemList.add(quoteItem);
                if (!TextUtils.isEmpty(indexCode))
                    codeGroups.put(indexCode, itemList);
            }
        }
        // The view and adapter updates are posted to mHandler, so they run after this method has
        // returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (watchlistCodes == null || watchlistCodes.size() == 0) {
                    getNoWatchlistView(FutureWatchlistFragment2.this).setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    getNoWatchlistView(FutureWatchlistFragment2.this).setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }

                if (codes.size() == 0) setLoadingVisibility(false);

                if (symbols != null && symbols.size() > 0) {
                    // The first row is selected unless the first symbol's quote reports a position
                    // above 1, in which case no row is selected.
                    if (quoteMap.get(symbols.get(0)) != null && ((FutureQuote) quoteMap.get(symbols.get(0))).getPosition() > 1) {
                        listAdapter.setSelectedIndex(-1);
                    } else {
                        listAdapter.setSelectedIndex(0);
                    }
                }
                if (listAdapter != null) listAdapter.setFirstBind(true);
                // The adapter receives symbols and underlyCodes as two separate lists.
                listAdapter.setData(symbols, underlyCodes);
            }
        });
    }

    /**
     * Lets the anonymous Runnable in refreshWatchlist reach the private view.
     */
    static TransTextView getNoWatchlistView(FutureWatchlistFragment2 instance) {
        return instance.noWatchlistView;
    }
}
