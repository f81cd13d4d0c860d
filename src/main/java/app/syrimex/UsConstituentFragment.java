/*
 * Shows a sortable quote list for one category, whose key comes in through the "category_type"
 * argument. sendRequest, which startMyTimer also calls when chart mode two is off, may rebuild a
 * banner ad and then runs loadSortedCodes. That callback replaces codes, queues the first visible
 * slice in pendingCodes, resets resultMap and loads the first page. When pull refresh is off,
 * onCodesAdded requests trade status and list data, and _refreshUI rebuilds the sortable columns
 * for pre-, post- or regular market when message 11113 arrives.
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
import com.talrotia.library.external.RefreshContentFragment;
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

public class UsConstituentFragment extends SortableListFragment {

    /**
     * Root view inflated in onCreateView; the list and the refresh layout are found inside it.
     */
    private View adView4;
    /**
     * Decided once per view creation and read by each sendRequest.
     */
    private boolean showAd;
    /**
     * Stays empty when the fragment has no arguments.
     */
    private String categoryType = "";
    /**
     * The previous ad is destroyed before a new one is created, so only one lives at a time.
     */
    private AdManagerAdView adManagerView;

    public static final UsConstituentFragment newInstance(String type) {
        UsConstituentFragment fragment = new UsConstituentFragment();
        Bundle bundle = new Bundle();
        // The key must match the one onCreate reads back.
        bundle.putString("category_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Must run after adView4 is inflated. It starts with five sortable columns and the default
     * sort field "37".
     */
    private void initViews() {
        sortViewIds = new int[] {
                ViewIds.code, ViewIds.name, ViewIds.nominal,
                ViewIds.change, ViewIds.changePer
        };
        currentField = "37";

        requestSuffix = RequestCommand.groupIdParam + "=" + "dl";

        swipe = (PullToRefreshLayout) adView4.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks the pull as in progress so handleUI knows to finish the pull animation.
                isRefreshing = true;
                performRequest();
                MainHelper.delayRequestFullAd("");
            }
        });

        listView = (MyListViewItemNoMove) adView4.findViewById(ViewIds.list);

        // The adapter is built over the same codes and resultMap that the sort callback refills.
        dataHandler = new PortfolioListAdapter(codes, resultMap, true);

        listView.setAdapter(dataHandler);
        ((MyListViewItemNoMove) listView).setSwipe(swipe);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onQuoteUpdate(String code, PorDataStruct dataStruct, Map updateField) {
        SyriMexHelper.populatePorData(code, dataStruct, updateField);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adView4 = inflater.inflate(LayoutRes.com_talrotia_market_constituent, null);
        // True only when appsFlyerEnabled is false and the chart mode is 2.
        showAd = !AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2;
        setUsePullRefresh(LoginState.isChartTwo());
        // Disables automatic refresh, so data comes from sendRequest or the timer.
        autoRefresh = false;
        initViews();

        return createView(adView4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            categoryType = args.getString("category_type");
        }
    }

    @Override
    public void sendRequest() {
        if (showAd) {
            // Posted to the handler so the ad view is created on its thread. A failed load removes
            // the ad from the list, and a successful load inserts it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adManagerView != null) {
                        adManagerView.destroy();
                    }
                    adManagerView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "", "usshares", new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            super.onAdFailedToLoad(error);
                            dataHandler.setAdView(null);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            dataHandler.setAdView(adManagerView);
                        }
                    });
                }
            });
        }
        // Runs whether or not an ad was requested.
        loadSortedCodes();
    }

    /**
     * Requests the sorted code list of this category and refreshes the list with it.
     */
    public void loadSortedCodes() {
        RequestCommand.requestSortedCodes(new RefreshContentFragment.SortCodesCallBack() {
            @Override
            public String getSortKey(String codes) {
                // The comma list replaces codes, so "A,B,C" gives the three entries A, B and C.
                UsConstituentFragment.this.codes.clear();
                UsConstituentFragment.this.codes.addAll(QuoteHelper.splitToList(codes, ","));

                // At most 50 codes around the visible rows are queued in pendingCodes for the
                // first quote request.
                List requestCodes = QuoteHelper.sliceVisibleItems(listView,
                        UsConstituentFragment.this.codes, 50);
                pendingCodes.clear();
                pendingCodes.addAll(requestCodes);
                dataHandler.setItems(UsConstituentFragment.this.codes);

                // An empty result only hides the loading indicator. Otherwise the result map is
                // rebuilt for the new codes before the first page loads.
                if (UsConstituentFragment.this.codes.size() == 0) {
                    setLoadingVisibility(false);
                } else {
                    resetResultMap(UsConstituentFragment.this.codes);
                    reloadFirstPage();
                    handleUI(null);
                }
                return null;
            }

            @Override
            public void onSortComplete() {
            }
        }, AppJumpUtil.getResString(StringRes2.com_talrotia_sort_us_url, RequestCommand.contentKey),
                "23", categoryType, currentField, currentOrder, 0, 3000, "",
                SyriMexHelper.buildExchangeFilter(), true);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            // Pre- and post-market lists drop the percentage-change column and field "40", leaving
            // four sortable columns; regular trading keeps all five.
            case 11113:
                SyriMexHelper.updateStatusView(usePullRefresh);

                SyriMexHelper.openMarketContent(SyriMexHelper.tradeStatus, QuoteHelper.joinWithComma(pendingCodes));
                if (SyriMexHelper.isPostMarket()) {
                    sortViewIds = new int[] {
                            ViewIds.code, ViewIds.name, ViewIds.nominal, ViewIds.change
                    };
                    sortFieldCodes = new String[] {
                            "1", "4", "34", "36"
                    };
                } else if (SyriMexHelper.isPreMarket()) {
                    sortViewIds = new int[] {
                            ViewIds.code, ViewIds.name, ViewIds.nominal, ViewIds.change
                    };
                    sortFieldCodes = new String[] {
                            "1", "4", "34", "36"
                    };
                } else {
                    sortViewIds = new int[] {
                            ViewIds.code, ViewIds.name, ViewIds.nominal,
                            ViewIds.change, ViewIds.changePer
                    };
                    sortFieldCodes = new String[] {
                            "1", "4", "34", "40", "36"
                    };
                }

                // The full set of field names stays fixed whichever market phase is active.
                sortNames = new String[] {
                        "1", "4", "34", "40", "36", "37", "38", "43"
                };
                initSortViewsWithTitles(adView4, "37", true, "D");
                break;
            case UIREADY:
                // Sort arrows are redrawn from the current and previous ids.
                resetArrows();
                updateArrows(currentIds, previousIds);
                break;
        }
    }

    @Override
    public void handleUI(HashMap resultMap) {
        setLoadingVisibility(false);
        if (isRefreshing) {
            isRefreshing = false;
            swipe.refreshFinish(0);
        }
        dataHandler.setItems(codes);
    }

    @Override
    public void onCodesAdded(List codes) {
        // Runs only without pull refresh. It uses the list passed in, not the codes field, and
        // chart mode one selects the content key for the URL.
        if (!usePullRefresh) {
            SyriMexHelper.requestTradeStatus(mHandler);
            RequestCommand.requestTimeCallback(null,
                    AppJumpUtil.getResString(StringRes2.com_talrotia_us_list_url,
                            LoginState.isChartOne() ? RequestCommand.contentKey : RequestCommand.contentDlKey),
                    QuoteHelper.joinWithComma(codes), "");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The screen is logged only when the page becomes visible.
        if (isVisibleToUser) {
            AppJumpUtil.logScreen("USStock_HotUSStock_USStocks");
        }
    }

    @Override
    public void startMyTimer() {
        // Chart mode two uses the base timer; otherwise a single request is sent.
        if (LoginState.isChartTwo()) {
            super.startMyTimer();
        } else {
            sendRequest();
        }
    }
}
