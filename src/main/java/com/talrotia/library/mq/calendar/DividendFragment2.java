/*
 * Shows a stock's dividend history as a list inside the quote screen and reports the date of the
 * first returned dividend row to a shared tab-indicator listener. sendRequest builds a
 * market-specific URL from tabType and marketType and sends it from a background thread. On
 * success it keeps the third element of the parsed result as the list and posts message 0, so
 * _refreshUI switches between the empty text and the list on the UI thread. The static
 * requestDividendData probes any code without a fragment and calls the listener's onChange, while
 * a full load calls onChangeAll. An optional banner ad is built on the handler and handed to the
 * adapter only once it has loaded.
 */
package com.talrotia.library.mq.calendar;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.marketdata.MarketDataCache;
import app.news.ListJsonParser;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.market.quote.PlaceholderFragment;
import com.talrotia.library.market.quote.QuoteContainerFragment;
import com.talrotia.library.market.quote.QuoteTabIndicatorUtil;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.mq.dashboard.ItemDividerDecoration;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.talrotia.android.iq.R;

public class DividendFragment2 extends PlaceholderFragment {
    private RecyclerView recyclerView;
    private DividendListAdapter adapter;
    /**
     * Raw list of HashMap rows. sendRequest clears it, and a successful parse replaces the whole
     * object.
     */
    private ArrayList dividendList = new ArrayList();

    private AdManagerAdView adView;
    /**
     * Decided once in onCreateView and read by loadAd.
     */
    private boolean showAd = false;
    private View rootView;
    /**
     * Static, so the listener registered through any instance's setCallback also receives the
     * static requestDividendData results.
     */
    private static QuoteContainerFragment.QuoteIndicatorListener dividendCallback; //quote tab red point
    private ImageView skeletonView;

    /**
     * 0, 3 or any other value selects the URL, the parser and the date field. It is set in
     * onCreate and passed to the adapter in initViews, so it must be known before onCreateView.
     */
    private int marketType;
    private TransTextView noDataText;
    private QuoteContainerFragment parentFragment;

    /**
     * 第一条数据的日期（毫秒），没有数据时返回 -1
     */
    private static long parseDateMillis(ArrayList data, int marketType) {
        // Only row 0 is read, so the reported date depends on the order in which the server
        // returns rows.
        if (data != null && data.size() > 0) {
            HashMap date = (HashMap) data.get(0);
            if (date != null) {
                if (marketType == 0) {
                    return QuoteTabIndicatorUtil.parseDateToMillis((String) date.get("releasedate"), QuoteTabIndicatorUtil.getDatePattern(QuoteTabIndicatorUtil.IndicatorType.DIVIDED));
                } else if (marketType == 3) {
                    return QuoteTabIndicatorUtil.parseDateToMillis((String) date.get("anndate"), "yyyy/MM/dd");
                }
                return QuoteTabIndicatorUtil.parseDateToMillis((String) date.get("anndate"), QuoteTabIndicatorUtil.getDatePattern(QuoteTabIndicatorUtil.IndicatorType.DIVIDED));
            }
        }
        // A null or empty list or a null first row gives -1. Callers notify only when the value is
        // positive.
        return -1;
    }

    /**
     * Does nothing until a callback is registered. write picks onChangeAll, used after a full list
     * load, over onChange, used after the static probe.
     */
    private static void notifyCallback(String code, long dateMillis, boolean write) {
        if (dividendCallback != null) {
            if (write) {
                dividendCallback.onChangeAll(code, dateMillis, QuoteTabIndicatorUtil.IndicatorType.DIVIDED);
            } else {
                dividendCallback.onChange(code, dateMillis, QuoteTabIndicatorUtil.IndicatorType.DIVIDED);
            }
        }
    }

    /**
     * 请求最新一条派息数据并通知其日期
     */
    public static void requestDividendData(String code, int marketType) {
        // URL is a resource base plus the code plus language parameters, with the language
        // uppercased. US codes use the cached display name with spaces as %20, so "ABC Corp"
        // becomes "ABC%20Corp". Other non-HK codes drop the "SZ." or "SH." prefix, so "SH.600000"
        // becomes "600000". limitno=1 is added for US and A-share only.
        StringBuilder request = new StringBuilder();
        if (marketType == 0) {
            request.append(AppJumpUtil.getResString(R.string.com_talrotia_dividend_personal)).append(code).append("&lang=").append(SettingHelper.getLang().toUpperCase());
        } else if (marketType == 3) {
            request.append(AppJumpUtil.getResString(R.string.com_talrotia_dividend_us_personal)).append(MarketDataCache.getDisplayName(code).replaceAll(" ", "%20")).append("&lang=").append(SettingHelper.getLang().toUpperCase()).append("&stockLang=").append(SettingHelper.getUSLang().toUpperCase()).append("&limitno=1");
        } else {
            request.append(AppJumpUtil.getResString(R.string.com_talrotia_dividend_ashare_personal)).append(code.replace("SZ.", "").replace("SH.", "")).append("&lang=").append(SettingHelper.getLang().toUpperCase()).append("&limitno=1");
        }
        RequestCommand.send4StringData(new Response.Listener<String>() {

            public void onResponse(String response) {
                ListJsonParser dividendParser = new ListJsonParser();
                ArrayList result;
                if (marketType == 0) {
                    result = dividendParser.parseLocalizedResult(response);
                } else {
                    result = dividendParser.parseCodeNameResult(response);
                }
                // The rows sit at index 2, and a result with fewer than three entries is ignored
                // without any notification.
                if (result.size() >= 3) {
                    long abc = parseDateMillis((ArrayList) result.get(2), marketType);
                    if (abc > 0) {
                        notifyCallback(code, abc, false);//读取最新数据
                    }
                }

            }
        }, null, request.toString(), "");
    }

    public void setCallback(QuoteContainerFragment.QuoteIndicatorListener callback) {
        dividendCallback = callback;
    }

    /**
     * Null-checked because it may be called before onCreateView has found the view.
     */
    public void setSkeletonVisibility(int visibility) {
        if (skeletonView != null) {
            skeletonView.setVisibility(visibility);
        }
    }

    /**
     * Pushed code updates are ignored; the list changes only through sendRequest.
     */
    @Override
    public void _refresh(List modifiedCodeList) {
    }


    @Override
    public void _refreshUI(Message msg) {
        // Message 0 is posted after both success and error, so the loading state is cleared either
        // way.
        switch ((msg.what)) {
            case 0:
                setLoadingVisibility(false);
                if (dividendList != null) {
                    // An empty list shows noDataText and hides the list; a non-empty one does the
                    // reverse.
                    noDataText.setVisibility(dividendList.size() == 0 ? View.VISIBLE : View.GONE);
                    recyclerView.setVisibility(dividendList.size() != 0 ? View.VISIBLE : View.GONE);
                    adapter.setItems(dividendList);
                    recyclerView.scrollBy(0, 1);
                }
                break;

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The code argument is only read when swipe-back is enabled; otherwise tabType and
        // marketType keep their previous values.
        if (RevampUtils.swipeBackEnabled && getArguments() != null) {
            // tabType holds the quote code, and marketType is derived from it.
            tabType = getArguments().getString("key_quote_code");
            marketType = AppJumpUtil.getStockType(tabType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_dividend_personal_content_revamp, null, false);
        initViews();
        // The ad is enabled only when appsFlyerEnabled is false and the chart mode is 2.
        showAd = !(AppJumpUtil.appsFlyerEnabled) && LoginState.getChartMode() == 2;
        return createView(rootView);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // parentFragment stays null under any other parent, which setUserVisibleHint checks.
        if (getParentFragment() instanceof QuoteContainerFragment) {
            parentFragment = (QuoteContainerFragment) getParentFragment();
        }
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed and the reference dropped before the fragment's own teardown.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false before the view exists. Otherwise it scrolls to the top, asks for a reload
        // and returns true.
        if (recyclerView != null) {
            recyclerView.scrollTo(0, 0);
            performRequest();
            return true;
        }
        return false;
    }

    /**
     * Gates sendRequest. The first call clears it, so later calls only hide the loading state. The
     * error listener sets it back so the next call retries, while a success leaves it false.
     */
    public boolean requestPending = true;

    @Override
    public void sendRequest() {
        if (requestPending) {
            requestPending = false;
            // Cleared on the calling thread before the worker starts, so a response that lacks
            // index 2 leaves the list empty.
            dividendList.clear();
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    StringBuilder request = new StringBuilder();
                    // Same URL scheme as requestDividendData but without limitno, so the full list
                    // is requested.
                    if (marketType == 0) {//hk stock
                        request.append(AppJumpUtil.getResString(R.string.com_talrotia_dividend_personal)).append(tabType).append("&lang=").append(SettingHelper.getLang().toUpperCase());
                    } else if (marketType == 3) {//us stock
                        request.append(AppJumpUtil.getResString(R.string.com_talrotia_dividend_us_personal)).append(MarketDataCache.getDisplayName(tabType).replaceAll(" ", "%20")).append("&lang=").append(SettingHelper.getLang().toUpperCase()).append("&stockLang=").append(SettingHelper.getUSLang().toUpperCase());
                    } else {//a stock
                        request.append(AppJumpUtil.getResString(R.string.com_talrotia_dividend_ashare_personal)).append(tabType.replace("SZ.", "").replace("SH.", "")).append("&lang=").append(SettingHelper.getLang().toUpperCase());
                    }
                    RequestCommand.send4StringData(new Response.Listener<String>() {

                        public void onResponse(String response) {
                            ListJsonParser dividendParser = new ListJsonParser();
                            ArrayList result;
                            if (marketType == 0) {
                                result = dividendParser.parseLocalizedResult(response);
                            } else {
                                result = dividendParser.parseCodeNameResult(response);
                            }
                            if (result.size() >= 3) {
                                // dividendList now refers to the parsed list, which both the
                                // adapter and _refreshUI use.
                                dividendList = (ArrayList) result.get(2);
                                long abc = parseDateMillis(dividendList, marketType);
                                if (abc > 0) {
                                    notifyCallback(tabType, abc, true);//保存最新数据
                                }
                            }
                            adapter.setItems(dividendList);
                            mHandler.sendEmptyMessage(0);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            requestPending = true;
                            mHandler.sendEmptyMessage(0);
                        }
                    }, request.toString(), "");
                }
            }.start();
            // The ad starts loading alongside the request, not after it.
            loadAd();

        } else {
            // A repeated call with no pending request only clears the loading indicator.
            setLoadingVisibility(false);
        }
    }

    private void initViews() {
        skeletonView = rootView.findViewById(R.id.dividend_drag_skeleton);
        noDataText = rootView.findViewById(R.id.nodata);
        recyclerView = rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ItemDividerDecoration(getContext(), LinearLayoutManager.VERTICAL));
        // The adapter receives the marketType that is current at view creation.
        adapter = new DividendListAdapter(marketType);
        recyclerView.setAdapter(adapter);
    }

    private void loadAd() {
        if (showAd) {
            // Runs on the handler. Any previous banner is detached from the adapter and destroyed
            // before a new one is created, so repeated loads do not stack banners.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adView != null) {
                        adapter.setAdView(null);
                        adView.destroy();
                    }
                    adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "", "MarketCal", new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            adapter.setAdView(null);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // The adapter shows the banner only after it loads; a failed load
                            // detaches it.
                            adapter.setAdView(adView);
                        }
                    });
                }
            });


        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Screens are logged only when the parent's sheetState is 3, and marketType 0 logs
            // nothing.
            if (parentFragment != null && parentFragment.sheetState == 3) {
                switch (marketType) {
                    case 0:
                        break;
                    case 3:
                        AppJumpUtil.logScreen(RevampUtils.versionTag + "Quote_compInfo_dividend_US");
                        break;
                    default:
                        AppJumpUtil.logScreen(RevampUtils.versionTag + "Quote_compInfo_dividend_A-shares");
                        break;
                }
            }
        }
    }
}
