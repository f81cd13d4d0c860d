/*
 * Shows the coins of ForexHelper.cachedList as a pull-refresh list quoted over HTTP. structList
 * rebuilds resultMap and codes from the cached beans, with one named PorDataStruct per fxcode. It
 * then posts to mHandler to give the beans to the adapter and to check for a pending push route.
 * Quote requests go to the commodity URL with the codes joined by commas. onQuoteUpdate fills each
 * struct in place, and handleUI hides the loading view and redraws the adapter. sendRequest and
 * removeRequest are overridden to do nothing.
 */
package com.talrotia.library.marketquote.forex;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.dynamic.bank.ForexCryptoCurrencyBean;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.PullRefreshListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.ForexCryptoAdapter;
import app.market.StockDataFiller;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * The cryptocurrency list: the coins of ForexHelper.cachedList (loaded at start from the crypto
 * JSON), quoted by fxcode like the commodities beside it; a row opens the coin's chart.
 */
public class ForexCryptocurrencyFragment extends PullRefreshListFragment {

    private View rootView;
    private ForexCryptoAdapter cryptoAdapter;
    /**
     * A fresh copy of the cached list is made on every structList. Changes to
     * ForexHelper.cachedList only show up at the next rebuild.
     */
    private List beans = new ArrayList();
    private String quoteUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation. The crypto codes are requested from this same URL.
        quoteUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_market_commodity_url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_forex_cryptocurrency, container, false);
        RecyclerView recyclerView = rootView.findViewById(ViewIds.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter shares the resultMap that structList fills and onQuoteUpdate updates. This
        // is why notifyDataSetChanged alone is enough to show new quotes.
        cryptoAdapter = new ForexCryptoAdapter((Map) resultMap, false);
        cryptoAdapter.loadRemarkColor();
        recyclerView.setAdapter(cryptoAdapter);
        return createView(rootView);
    }

    /** One named row per coin, keyed by its fxcode. */
    @Override
    public void structList() {
        super.structList();
        // Both are cleared first, so a coin dropped from the cache leaves the list. If two beans
        // share an fxcode, the map keeps the later struct while codes lists the code twice.
        resultMap.clear();
        codes.clear();
        beans = new ArrayList(ForexHelper.cachedList);
        for (Object item : beans) {
            ForexCryptoCurrencyBean bean = (ForexCryptoCurrencyBean) item;
            PorDataStruct struct = new PorDataStruct(bean.getFxcode());
            struct.setName(bean.getName());
            resultMap.put(bean.getFxcode(), struct);
            codes.add(bean.getFxcode());
        }
        // Posted only after the map and codes are complete. handlePushParams runs after setItems,
        // so the route is matched against the new beans.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cryptoAdapter.setItems(beans);
                handlePushParams();
            }
        });
    }

    @Override
    public void sendRequestIsSSForHttp() {
        // For example, with codes ["X1","X2"] the request carries "X1,X2".
        RequestCommand.requestTimeData(quoteUrl, QuoteHelper.joinWithComma(codes), mHandler, "", true);
    }

    @Override
    public void sendRequest() {
    }

    @Override
    public void removeRequest() {
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
    }

    @Override
    public void handleUI(HashMap map) {
        // The loading view is hidden once data arrives, and the whole list is redrawn.
        setLoadingVisibility(false);
        cryptoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onQuoteUpdate(String code, PorDataStruct struct, Map map) {
        // The struct handed in is the one held in resultMap, so the adapter sees the filled
        // values.
        StockDataFiller.fillQuoteData(code, struct, map);
    }

    /**
     * Opens the chart that a pushed "crypto|coin" route asks for (the coin by fxcode or abbreviation),
     * once the coin is listed, and clears the route so it opens once.
     */
    public void handlePushParams() {
        String param = AppGlobals.menuParam;
        // Only a route with a separator goes on. "crypto|BTC" splits into ["crypto","BTC"], and
        // "BTC" is then matched against each bean's fxcode or abbreviation. "crypto|" splits into
        // just ["crypto"], which fails the length check.
        if (TextUtils.isEmpty(param) || !param.contains("|")) {
            return;
        }
        String[] parts = param.split("\\|");
        if (!"crypto".equals(parts[0]) || parts.length < 2) {
            return;
        }
        // If no listed coin matches, the route is left in place, so the next structList tries
        // again.
        for (Object item : beans) {
            ForexCryptoCurrencyBean bean = (ForexCryptoCurrencyBean) item;
            if (parts[1].equals(bean.getFxcode()) || parts[1].equals(bean.getAbbr())) {
                // The route is cleared before the chart opens, so a later rebuild cannot open it a
                // second time.
                AppGlobals.menuParam = null;
                AppGlobals.openChart(AppGlobals.currentActivity, bean.getFxcode(), "I5");
                return;
            }
        }
    }
}
