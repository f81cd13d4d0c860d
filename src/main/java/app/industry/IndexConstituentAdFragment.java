/*
 * Lists the constituent stocks of one index in sorted order, optionally with a banner ad carried
 * by the list adapter. A request runs in two steps. First, sendRequest calls
 * requestConstituentData, which asks for the sorted code list. Then the 8575494 message replaces
 * codes and posts requestConstituents to fetch quotes for the visible part, and message 2 ends the
 * loading and pull states. Shanghai or Shenzhen handling, chosen from the index code, sets the
 * content key, type suffix, request code and header texts, while EventQuoteHelper.downColor
 * chooses between two request URLs.
 */
package app.industry;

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
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.QuoteListFragment;
import com.talrotia.library.mq.basefragments.SortableFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.Map;

import app.adapters.StockListAdapter;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class IndexConstituentAdFragment extends SortableFragment {

    private String indexCode = "";
    private StockListAdapter constituentAdapter;
    private AdManagerAdView adView;
    private View rootView;
    private String sortUrl;
    private boolean useAdView;

    public static IndexConstituentAdFragment newInstance(String indexCode) {
        IndexConstituentAdFragment fragment = new IndexConstituentAdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", indexCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();
        if (args != null) {
            indexCode = args.getString("type");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_market_constituent, null);
        // Decided once per view creation: the in-list ad is used only when appsFlyerEnabled is
        // false and the chart mode is 2.
        useAdView = !AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2;
        initViews();
        return createView(rootView);
    }

    private void initViews() {
        super.sortViewIds = new int[]{ViewIds.code, ViewIds.name, ViewIds.nominal, ViewIds.change, ViewIds.changePer};
        super.sortNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "43"};
        initSortViews(rootView);
        // These Shanghai-style suffix and sort URL values are only starting values;
        // requestConstituentData sets both again for the index on every request.
        requestSuffix = "&type=csistock" + RequestCommand.groupIdParam + "=rt";
        sortUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url,RequestCommand.contentKey);
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
        // A pull sets isRefreshing, so the end of that load, either message 2 or an empty code
        // list, calls refreshFinish and clears the flag.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
                MainHelper.delayRequestFullAd("");
            }
        });
        listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.list);
        constituentAdapter = new StockListAdapter(codes, resultMap, bitmapCache);
        listView.setAdapter(constituentAdapter);
        listView.setSwipe(swipe);
        listView.setOnScrollListener(this);
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 2:
                // Quotes have been applied here: loading hides, any pending pull-to-refresh
                // finishes, and the adapter gets the current codes.
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                constituentAdapter.setItems(codes);
                break;
            case 7859631: // update time of the quotes
                // Shows the time row and puts a tip before the market code picked from the result
                // array. Shanghai indexes get the realtime tip with the SH entry; every other code
                // gets com_talrotia_tip_dl15 with the SZ entry.
                TabbedFragment.firstLayout.setVisibility(View.VISIBLE);
                String[] result = (String[]) msg.obj;
                String type;
                if (isShanghaiIndex()) {
                    type = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_realtime)
                            + QuoteHelper.pickMarketCode(result, "SH");
                } else {
                    type = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15)
                            + QuoteHelper.pickMarketCode(result, "SZ");
                }
                TabbedFragment.firstLabel.setText(type);
                break;
            case UIREADY:
                // The remark label and third row depend on the market, and a code in neither list
                // leaves both untouched. Unlike the other constituent list, this always shows the
                // parent's refresh control.
                if (TabbedFragment.secondLabel != null) {
                    TabbedFragment.secondLabel.setVisibility(View.GONE);
                }
                TabbedFragment.refreshButton.setVisibility(View.VISIBLE);
                TabbedFragment.sortSpinner.setVisibility(View.VISIBLE);
                TabbedFragment.secondLayout.setVisibility(View.VISIBLE);
                if (isShanghaiIndex()) {
                    TabbedFragment.priceLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_sh));
                    TabbedFragment.thirdLayout.setVisibility(View.GONE);
                } else if (isShenzhenIndex()) {
                    TabbedFragment.priceLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_sz));
                    TabbedFragment.thirdLayout.setVisibility(View.VISIBLE);
                }
                BaseFragment parent = (BaseFragment) getParentFragment();
                if (parent != null) {
                    parent.refresh.setVisibility(View.VISIBLE);
                }
                break;
            case 8575494: // sorted, comma separated code list
             String sortedCode = (String) msg.obj;
                // The comma list replaces codes entirely. An empty result ends loading at once
                // because no quote request follows. Otherwise the result map is set up for the
                // codes, and the quote fetch is posted to run after this message.
                codes.clear();
                    codes.addAll(QuoteHelper.splitToList(sortedCode, ","));
                    constituentAdapter.setItems(codes);
                    if (codes.size() == 0) {
                        setLoadingVisibility(false);
                        if (isRefreshing) {
                            isRefreshing = false;
                            swipe.refreshFinish(0);
                        }
                    } else {
                        initResultMap(codes);
                        mHandler.post(this::requestConstituents);
                    }
                break;
        }
    }

    /**
     * Shanghai and Shenzhen are checked separately, so a code in neither list is sent the Shenzhen
     * way by requestConstituentData but gets no remark in UIREADY.
     */
    private boolean isShenzhenIndex() {
        return indexCode.equals("SZSE.399004") || indexCode.equals("SZSE.399015") || indexCode.equals("SZSE.399001");
    }

    private boolean isShanghaiIndex() {
        return indexCode.equals("CSI.000010") || indexCode.equals("CSI.000009") || indexCode.equals("CSI.000002");
    }
    /**
     * Both branches set requestCode, requestSuffix and sortUrl for the later quote requests, then
     * ask for the sorted code list with mHandler passed along. Shanghai uses contentKey, csistock
     * with rt and request code 14; every other code uses contentDlKey, szstock with dl and 16.
     * Mode 0 picks the unexpand URL and any other value picks the full one; for example, mode 1 on
     * CSI.000009 gives ashare_stock_url with contentKey.
     */
    public void requestConstituentData() {
        if (isShanghaiIndex()) {
            if (EventQuoteHelper.downColor == 0) {
                requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_stock_unexpand_url, RequestCommand.contentKey);
            } else {
                requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_stock_url, RequestCommand.contentKey);
            }
            requestSuffix = "&type=csistock" + RequestCommand.groupIdParam + "=rt";
            sortUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentKey);
            RequestCommand.requestSortedList(mHandler, sortUrl, "14", indexCode, currentField,
                    currentOrder, 0, requestTimeout, "", "");
        } else {
            if (EventQuoteHelper.downColor == 0) {
                requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_stock_unexpand_url,RequestCommand.contentDlKey);
            } else {
                requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_stock_url, RequestCommand.contentDlKey);
            }
            requestSuffix = "&type=szstock" + RequestCommand.groupIdParam + "=dl";
            sortUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentDlKey);
            RequestCommand.requestSortedList(mHandler, sortUrl, "16", indexCode, currentField,
                    currentOrder, 0, requestTimeout, "", "");
        }

    }


    /**
     * Passed as the timeout to both sorted-list requests.
     */
    private final int requestTimeout = 2000;

    private void requestConstituents() {

        // Quotes are requested only for what QuoteHelper.sliceVisibleItems returns from the list
        // view and codes with a limit of 50, through a QuoteRequestThread started here.
        QuoteListFragment.QuoteRequestThread thread = new QuoteListFragment.QuoteRequestThread(QuoteHelper.sliceVisibleItems(listView, codes, 50));
        thread.start();
    }





    @Override
    public void updateQuote(String symbol, PorDataStruct item, Map quoteMap) {
        EventQuoteHelper.fillAShareQuote(symbol, item, quoteMap);
    }

    @Override
    public void sendRequest() {
        if (useAdView) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adView != null) {
                        constituentAdapter.setAdView(null);
                        adView.destroy();
                    }
                    adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "", "Ashares", new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            constituentAdapter.setAdView(null);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            constituentAdapter.setAdView(adView);
                        }
                    });
                }
            });
        }
        requestConstituentData();
    }

    @Override
    public void onDestroyView() {
        // Clearing the field after destroy means a later sendRequest builds a fresh banner and
        // does not destroy this one a second time.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The comparisons start from the literal, so a null index code logs nothing instead of
        // throwing.
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if ("CSI.000010".equals(indexCode)) {//SH180
                        AppJumpUtil.logScreen("AShare_Index_SH180");
                    }
                    if ("CSI.000009".equals(indexCode)) {//SH380
                        AppJumpUtil.logScreen("AShare_Index_SH380");
                    }
                    if ("CSI.000002".equals(indexCode)) {//SHA
                        AppJumpUtil.logScreen("AShare_Index_SHA");
                    }
                    if ("SZSE.399004".equals(indexCode)) {//SZ100
                        AppJumpUtil.logScreen("AShare_Index_SZ100");
                    }
                    if ("SZSE.399001".equals(indexCode)) {//SZComp
                        AppJumpUtil.logScreen("AShare_Index_SZComp");
                    }
                    if ("SZSE.399015".equals(indexCode)) {//SZSCI
                        AppJumpUtil.logScreen("AShare_Index_SZSCI");
                    }
                }
            });
        }
    }
}
