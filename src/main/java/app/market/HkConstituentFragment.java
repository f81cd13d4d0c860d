/*
 * Shows the constituent stocks of one index, chosen by the "type" argument, as a sortable list
 * with pull-to-refresh and an optional banner ad row. sendRequest asks RequestCommand for the
 * sorted code list and passes mHandler as the reply target. _refreshUI then takes a comma-joined
 * code string, replaces the shared codes list and posts fetchQuotes, which starts a
 * QuoteRequestThread for only the rows visible in listView. updateQuote fills each quote through
 * StockDataFiller, and message 2 ends the loading state and pushes codes back into the adapter.
 */
package app.market;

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
import com.talrotia.library.mq.basefragments.SortableFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.adapters.WatchlistAdapter2;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class HkConstituentFragment extends SortableFragment {

    private String sortUrl;
    /**
     * Upper bound on rows in a single sorted-list request starting at offset 0, so a list of up to
     * 2000 constituents arrives as one page.
     */
    private int pageSize = 2000;
    /**
     * Starts empty and is replaced in onCreate by the "type" argument. Bundle.getString gives null
     * when the key is absent, and the constant-first equals checks in setUserVisibleHint then
     * match nothing.
     */
    public String indexCode = "";
    private WatchlistAdapter2 adapter;

    private View constituentView;


    private AdManagerAdView adView;
    /**
     * Computed once per onCreateView; sendRequest builds a banner only when it is true.
     */
    private boolean adsEnabled;

    /**
     * Quotes are requested only for the slice of codes currently visible in listView, not for the
     * whole constituent list.
     */
    private void fetchQuotes() {
        new QuoteRequestThread(QuoteHelper.sliceVisibleItems(listView, codes)).start();
    }

    /**
     * Stores the index code under "type", the same key onCreate reads back, so it travels in the
     * fragment's arguments bundle.
     */
    public static final HkConstituentFragment newInstance(String indexCode) {
        HkConstituentFragment hkConstituentFragment = new HkConstituentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", indexCode);
        hkConstituentFragment.setArguments(bundle);
        return hkConstituentFragment;
    }

    private void initViews(){
        sortViewIds = new int[]{ViewIds.code, ViewIds.name, ViewIds.nominal, ViewIds.change, ViewIds.changePer};
        sortNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};

        initSortViews(constituentView);
        requestSuffix = RequestCommand.groupIdParam + "=dl";
        sortUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url,RequestCommand.contentDlKey);

        swipe = (PullToRefreshLayout) constituentView.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Marks this load as pull-triggered, so the message-2 branch of _refreshUI knows
                // to call swipe.refreshFinish(0) and clear the flag again.
                isRefreshing = true;
                performRequest();
                MainHelper.delayRequestFullAd("");
            }
        });


        listView = (MyListViewItemNoMove) constituentView.findViewById(ViewIds.list);
        // The adapter is built on the base fragment's codes, resultMap and bitmapCache, so
        // _refreshUI rewrites the same list the adapter renders and follows each rewrite with
        // setItems.
        adapter = new WatchlistAdapter2(codes, resultMap, bitmapCache);
        listView.setAdapter(adapter);
        listView.setSwipe(swipe);
        // The fragment itself is registered as the list's scroll listener, which the
        // SortableFragment base must implement.
        listView.setOnScrollListener(this);
    }

    public String getIndexCode() {
        return indexCode;
    }

    /**
     * Picks the header url and requests the sorted constituent list.
     */
    public void fetchRequestList() {
        // requestCode depends on StockDataFiller.pageIndex, with 0 selecting the unexpanded url.
        // The sorted list itself always uses sortUrl.
        if (StockDataFiller.pageIndex == 0) {
            requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_market_hkstock_unexpand_url,RequestCommand.contentDlKey);
        } else {
            requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_market_hkstock_url,RequestCommand.contentDlKey);
        }
        // Asks for rows starting at 0, up to pageSize rows, ordered by currentField and
        // currentOrder. indexCode selects the index, and mHandler is the handler given for the
        // result.
        RequestCommand.requestSortedList(mHandler, sortUrl, "3", indexCode,currentField, currentOrder, 0, pageSize, "", "");
    }

    @Override
    public void updateQuote(String code, PorDataStruct myQuoteData, Map map) {
        // Core quote fields are filled first, then fillPeYield adds to the same myQuoteData from
        // the same map.
        StockDataFiller.fillQuoteData(code, myQuoteData, map);
        StockDataFiller.fillPeYield(code,myQuoteData,map);
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 2:
                setLoadingVisibility(false);
                // Only a pull sets isRefreshing, so a plain load leaves the swipe indicator alone.
                if(isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                adapter.setItems(codes);
                break;
            case UIREADY:
                resetArrows();
                updateArrows(currentSortId, previousSortIndex);
                break;
            case 8575494:
                // The reply arrives as one string in msg.obj and is split with the "," separator
                // by QuoteHelper.splitToList. The result replaces codes entirely, so no
                // constituent from an earlier sort or index remains.
                String listStr = (String) msg.obj;
                codes.clear();
                List tempShareListCodes = QuoteHelper.splitToList(listStr, ",");
                codes.addAll(tempShareListCodes);
                adapter.setItems(codes);
                // With no codes there is nothing to quote, so loading is hidden here. Otherwise
                // resultMap is prepared for each code before fetchQuotes runs.
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                } else {

                    initResultMap(codes);
                    // Posted rather than called, so the visible slice is taken on a later pass of
                    // mHandler, after this message and setItems have been handled.
                    mHandler.post(()->fetchQuotes());
                }
                break;
            case 7859631:
                // Writes into TabbedFragment's static header views: the tip text followed by what
                // QuoteHelper.pickMarketCode returns for "HK" from the String[] in msg.obj.
                TabbedFragment.firstLayout.setVisibility(View.VISIBLE);
                String text = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15);
                TabbedFragment.firstLabel.setText(text + QuoteHelper.pickMarketCode((String[])msg.obj, "HK"));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            indexCode = bundle.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        constituentView = inflater.inflate(LayoutRes.com_talrotia_market_constituent, null);
        // Ads need appsFlyerEnabled to be false and account type 2; any other combination skips
        // the banner in sendRequest.
        adsEnabled = !AppJumpUtil.appsFlyerEnabled && LoginState.getAccountType() == 2;
        initViews();
        return createView(constituentView);
    }

    @Override
    public void sendRequest() {
        fetchRequestList();
        if(adsEnabled) {
            // Posted to mHandler. Each call replaces the previous banner: the old one is detached
            // from the adapter and destroyed before a new one is created, so repeated refreshes
            // keep at most one ad view.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adView != null) {
                        adapter.setAdView(null);
                        adView.destroy();
                    }
                    adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "", "Market", new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            adapter.setAdView(null);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // The adapter receives the banner only after it has loaded.
                            adapter.setAdView(adView);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // The banner is destroyed with the view and the field nulled, so the next sendRequest does
        // not destroy it a second time.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Ten known index codes each log their own screen name; any other code logs
                    // nothing.
                    if ("HSIS.HSI".equals(indexCode)) {
                        AppJumpUtil.logScreen("HKStock_Index_HSI");
                    } else if ("HSIS.CEI".equals(indexCode)) {
                        AppJumpUtil.logScreen("HKStock_Index_CEI");
                    } else if ("HSIS.CCI".equals(indexCode)) {
                        AppJumpUtil.logScreen("HKStock_Index_CCI");
                    } else if ("HSIS.TEH".equals(indexCode)) {
                        AppJumpUtil.logScreen("HKStock_Index_TEH");
                    } else if ("HSIS.ES5".equals(indexCode)) {
                        AppJumpUtil.logScreen("HKStock_Index_ES5");
                    } else if ("HSIS.C15".equals(indexCode)) {
                        AppJumpUtil.logScreen("HKStock_Index_C15");
                    } else if ("HSIS.BIO".equals(indexCode)) {
                        AppJumpUtil.logScreen("HKStock_Index_BIO");
                    } else if ("HSIS.AMI".equals(indexCode)) {
                        AppJumpUtil.logScreen("HKStock_Index_AMI");
                    } else if ("HSIS.ART".equals(indexCode)) {
                        AppJumpUtil.logScreen("HKStock_Index_ART");
                    } else if ("HSIS.MLH".equals(indexCode)) {
                        AppJumpUtil.logScreen("HKStock_Index_MLH");
                    }
                }
            });
        }
    }
}
