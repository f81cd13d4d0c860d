/*
 * Shows a sortable list of US stock codes for one category. onCreateView picks the ad and
 * pull-refresh modes, then initViews sets up the sort columns, the swipe layout, the list and the
 * adapter. sendRequest may rebuild a banner, then loadSortedCodes fetches the sorted code list.
 * Its callback refills codes, queues a first slice in pendingCodes, resets resultMap and starts
 * quote loading. handleUI then ends the loading indicator and the refresh animation. The inherited
 * fields codes, resultMap, pendingCodes, dataHandler and swipe are shared with the base class, so
 * initViews must run before any request.
 */
package app.syrimex;

import com.talrotia.library.android.util.QuoteHelper;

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

public class USConstituentFragment extends SortableListFragment {
    /**
     * Filled from the "category_type" argument in onCreate and passed to the sort request and to
     * openSectorList; it stays empty if there are no arguments, and is null if the bundle lacks
     * the key.
     */
    public String categoryType = "";
    private View rootView;
    /**
     * Recomputed on each onCreateView: true only when appsFlyerEnabled is false and the chart mode
     * is 2.
     */
    private boolean adEnabled;

    private AdManagerAdView adView;

    /**
     * Storing the value in the arguments bundle, rather than in a field, lets onCreate read it
     * back even when the framework re-creates the fragment.
     */
    public static final USConstituentFragment newInstance(String categoryType) {
        USConstituentFragment messageFragment = new USConstituentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category_type", categoryType);
        messageFragment.setArguments(bundle);
        return messageFragment;
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // After the base handling, UIREADY redraws the change arrows by comparing currentIds with
        // previousIds, and 11113 refreshes the status view for the current pull-refresh mode.
        switch (msg.what) {
            case UIREADY:
                resetArrows();
                updateArrows(currentIds, previousIds);
                break;
            case 11113:
                SyriMexHelper.updateStatusView(usePullRefresh);
                break;
        }

    }

    private void initViews() {
        // sortViewIds and sortFieldCodes are parallel arrays, so the header at index i sorts by
        // the code at index i; for example, ViewIds.change sorts by "40". sortNames adds three
        // codes beyond sortFieldCodes.
        sortViewIds = new int[]{ViewIds.code, ViewIds.name, ViewIds.nominal, ViewIds.change, ViewIds.changePer};
        sortFieldCodes = new String[]{"1", "4", "34", "40", "36",};
        sortNames = new String[]{"1", "4", "34", "40", "36", "37", "38", "43"};
        initNominalSortViews(rootView, "37", true, "D");
        // Every base-class request gets the group-id parameter with the value "dl" appended.
        this.requestSuffix = RequestCommand.groupIdParam + "=dl";
        swipe = ((PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout));
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag is set before the request so that handleUI knows it must stop the swipe
                // animation.
                isRefreshing = true;
                performRequest();
                MainHelper.delayRequestFullAd("");
            }
        });
        listView = rootView.findViewById(ViewIds.list);
        // The adapter is built from the codes list and resultMap that the request callbacks later
        // refill and hand back through setItems.
        dataHandler = new PortfolioListAdapter(codes, resultMap);
        listView.setAdapter(dataHandler);
        ((MyListViewItemNoMove) listView).setSwipe(swipe);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onQuoteUpdate(String code, PorDataStruct msg, Map value) {
        SyriMexHelper.populatePorData(code, msg, value);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            categoryType = args.getString("category_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_market_constituent, null);
        // Ads are shown only when appsFlyerEnabled is off and the chart mode is 2.
        adEnabled = !AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2;
        setUsePullRefresh(LoginState.isChartTwo());
        // Set after setUsePullRefresh so that startMyTimer alone decides whether repeated loading
        // happens.
        autoRefresh = false;
        initViews();
        return createView(rootView);
    }

    @Override
    public void sendRequest() {
        if (adEnabled) {
            // The banner work is posted to mHandler. The old banner is destroyed before a new one
            // is made, and a failed load removes the ad from the adapter.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adView != null) {
                        adView.destroy();
                    }
                    adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "", "usshares", new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            super.onAdFailedToLoad(error);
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
        // The code list loads whether or not ads are enabled.
        loadSortedCodes();
    }

    public void loadSortedCodes() {
        RequestCommand.requestSortedCodes(new RefreshContentFragment.SortCodesCallBack() {
            @Override
            public String getSortKey(String msg) {
                // The callback receives a comma-separated list. For example, "A,B" replaces codes
                // with two entries. The callback always returns null.
                codes.clear();
                codes.addAll(QuoteHelper.splitToList(msg, ","));
                // The slice that sliceVisibleItems returns for the list, with the limit 50,
                // becomes the queue of codes to quote first.
                List loadedAllFirstQuoteCodes = QuoteHelper.sliceVisibleItems(listView, codes, 50);
                pendingCodes.clear();
                pendingCodes.addAll(loadedAllFirstQuoteCodes);
                dataHandler.setItems(codes);
                // On an empty result only the loading indicator is hidden. handleUI is not
                // reached, so isRefreshing stays true and a running swipe animation is not
                // finished here.
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                } else {
                    resetResultMap(codes);
                    reloadFirstPage();
                    new RefreshThread().start();
                    // Called directly with null; handleUI never reads childData.
                    handleUI(null);
                }
                return null;
            }

            @Override
            public void onSortComplete() {
            }
        }, AppJumpUtil.getResString(StringRes2.com_talrotia_sort_us_url, RequestCommand.contentKey), "23", categoryType, currentField, currentOrder
                , 0, 3000, "", SyriMexHelper.buildExchangeFilter(), true);
    }

    @Override
    public void handleUI(HashMap childData) {
        setLoadingVisibility(false);
        // Clearing the flag makes refreshFinish run once, and only for a load started by a pull.
        if (isRefreshing) {
            isRefreshing = false;
            swipe.refreshFinish(0);
        }

        dataHandler.setItems(codes);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, openSectorList is posted to the handler with this
        // page's categoryType.
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SyriMexHelper.openSectorList(categoryType);
                }
            });
        }
    }

    @Override
    public void startMyTimer() {
        // In chart-two mode the base timer runs. Otherwise sendRequest runs once with no timer.
        if (LoginState.isChartTwo()) {
            super.startMyTimer();
        } else {
            sendRequest();
        }
    }

    @Override
    public void onCodesAdded(List newCodes) {
        // Only without pull refresh: trade status is requested, and the new codes are registered
        // with the list URL. The key is contentKey in chart-one mode and contentDlKey otherwise.
        // ",US" is appended, so ["A","B"] becomes "A,B,US".
        if (!usePullRefresh) {
            SyriMexHelper.requestTradeStatus(mHandler);
            RequestCommand.requestTimeCallback(null, AppJumpUtil.getResString(StringRes2.com_talrotia_us_list_url, LoginState.isChartOne() ? RequestCommand.contentKey : RequestCommand.contentDlKey),
                    QuoteHelper.joinWithComma(newCodes) + ",US", "");
        }
    }
}
