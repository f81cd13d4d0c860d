/*
 * Shows a sortable list of the constituent stocks of one category, which is passed in through the
 * fragment arguments, with an optional banner ad placed through the list adapter. sendRequest asks
 * for a sorted code list for that category. The codes come back as message 8575494 in _refreshUI,
 * which replaces the shared codes list, resets resultMap and reloads the first page. When pull
 * refresh is off, onCodesAdded then requests trade status and quotes for the page's codes.
 * onQuoteUpdate copies each incoming quote into its PorDataStruct, and handleUI ends loading and
 * hands codes to the adapter.
 */
package app.syrimex;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.SortableListFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class ConstituentFragment extends SortableListFragment {
    private View rootView;
    private String category = "";
    private AdManagerAdView adView;
    private String sortUrl;
    private boolean showAd;
    /**
     * Passed as the interval argument of requestSortedList; nothing in this class changes it.
     */
    private int refreshInterval = 5000;

    /**
     * The "category" key must match the one onCreate reads back.
     */
    public static final ConstituentFragment newInstance(String category) {
        ConstituentFragment fragment = new ConstituentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, category keeps its empty default and matches none of the screen names
        // logged in setUserVisibleHint.
        if (bundle != null)
            category = bundle.getString("category");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_market_constituent, null);
        // Computed on each view creation: true only when appsFlyerEnabled is false and the chart
        // mode is 2. sendRequest checks it before building a banner.
        showAd = !AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2;
        setUsePullRefresh(LoginState.isChartTwo());
        autoRefresh = false;
        initViews();
        return createView(rootView);
    }

    private void initViews() {
        // sortViewIds and sortFieldCodes are parallel, so the header view at index i sorts by the
        // code at index i; for example, ViewIds.nominal sorts by "34".
        sortViewIds = new int[]{ViewIds.code, ViewIds.name, ViewIds.nominal, ViewIds.change, ViewIds.changePer};
        sortFieldCodes = new String[]{"1", "4", "34", "40", "36"};
        sortNames = new String[]{"1", "4", "34", "40", "36", "37", "38", "43"};
        // Starts sorted on field "1" with order "A", the same order letters ("A" or "D") that are
        // sent in requests.
        initNominalSortViews(rootView, "1", true, "A");

        requestSuffix = RequestCommand.groupIdParam + "=dl";
        // The URL is chosen once here; isStatusOne selects which content key is filled into the
        // resource string.
        sortUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_us_url, LoginState.isStatusOne() ? RequestCommand.contentKey : RequestCommand.contentDlKey);

        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting isRefreshing lets handleUI call refreshFinish once this pull's response
                // arrives.
                isRefreshing = true;
                performRequest();
                MainHelper.delayRequestFullAd("");
            }
        });

        listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.list);
        // The adapter receives the fragment's own codes and resultMap, so changes made to them
        // here show once setItems runs.
        dataHandler = new PortfolioListAdapter(codes, resultMap);
        listView.setAdapter((PortfolioListAdapter) dataHandler);
        ((MyListViewItemNoMove) listView).setSwipe(swipe);
        listView.setOnScrollListener(this);
    }

    @Override
    public void sendRequest() {
        requestConstituents();
        if (showAd) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The old banner is destroyed before a new one replaces it, so repeated
                    // requests leave only one live banner.
                    if (adView != null)
                        adView.destroy();
                    adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "", "usshares", new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // A failed load hands the adapter null, so no ad slot is shown; a
                            // successful load hands it the current adView.
                            dataHandler.setAdView(null);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            dataHandler.setAdView(adView);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // The banner is released and its reference cleared before the base class tears down the
        // fragment.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The screen name depends on the category; any other category logs nothing.
                    if ("US.NDI3K".equals(category))
                        AppJumpUtil.logScreen("USStock_Constituent_NASDAQ");
                    else if ("US.DJI30".equals(category))
                        AppJumpUtil.logScreen("USStock_Constituent_DowJones");
                    else if ("US.SPI500".equals(category))
                        AppJumpUtil.logScreen("USStock_Constituent_S&P");
                }
            });
        }
    }

    @Override
    public void startMyTimer() {
        // In chart-two mode the base timer drives requests; otherwise a single request is sent at
        // once.
        if (LoginState.isChartTwo())
            super.startMyTimer();
        else
            sendRequest();
    }

    @Override
    public void handleUI(HashMap result) {
        setLoadingVisibility(false);
        if (isRefreshing) {
            // The flag is cleared first, so a later response that was not pulled does not finish
            // the refresh again.
            isRefreshing = false;
            swipe.refreshFinish(0);
        }
        dataHandler.setItems(codes);
    }

    @Override
    public void onQuoteUpdate(String code, PorDataStruct obj, Map values) {
        SyriMexHelper.populatePorData(code, obj, values);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 11113:
                SyriMexHelper.updateStatusView(usePullRefresh);
                break;
            case UIREADY:
                resetArrows();
                updateArrows(currentIds, previousIds);
                break;
            // msg.obj holds comma-separated codes; "A,B" becomes codes [A, B]. If the split yields
            // no codes, loading is hidden and no page reload is made.
            case 8575494:
                codes.clear();
                List codeList = QuoteHelper.splitToList((String) msg.obj, ",");
                codes.addAll(codeList);
                dataHandler.setItems(codes);
                if (codes.size() <= 0) {
                    setLoadingVisibility(false);
                } else {
                    resetResultMap(codes);
                    reloadFirstPage();
                }
                break;
        }
    }

    public void requestConstituents() {
        // Uses the current sort field and order, so calling this after a header sort change
        // re-requests the list in the new order.
        RequestCommand.requestSortedList(mHandler, sortUrl, "20", category, currentField, currentOrder, 0, refreshInterval, "", SyriMexHelper.buildExchangeFilter());
    }

    @Override
    public void onCodesAdded(List subCodes) {
        // Only runs when pull refresh is off. The joined codes get ",US" appended, so [A, B] is
        // sent as "A,B,US".
        if (!usePullRefresh) {
            SyriMexHelper.requestTradeStatus(mHandler);
            RequestCommand.requestTimeCallback(null, AppJumpUtil.getResString(StringRes2.com_talrotia_us_list_url, LoginState.isChartOne() ? RequestCommand.contentKey : RequestCommand.contentDlKey), QuoteHelper.joinWithComma(subCodes) + ",US", "");
        }
    }
}
