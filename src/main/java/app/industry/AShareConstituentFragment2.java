/*
 * Shows, for one of two exchanges picked by the "type" argument, the stocks that match a fixed
 * filter, plus an optional banner ad. newInstance stores the index, onCreate reads it back, and
 * onCreateView decides whether ads are allowed and fills the market code, sort URL and request
 * suffix before building the list. sendRequest asks for a sorted code list. The code-list handler
 * case replaces codes and posts startLoadingTask, which starts a QuoteRequestThread for the
 * visible rows; quotes come back through updateQuote. The other handler cases write to static
 * header views held by TabbedFragment, so the parent screen must have bound them first.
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
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.QuoteListFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.List;
import java.util.Map;

import app.adapters.StockListAdapter;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class AShareConstituentFragment2 extends QuoteListFragment {
    /**
     * Set by initParams to "9" for index 0 and "11" for index 1, and passed as the market argument
     * of requestSortedList.
     */
    private String marketCode;
    /**
     * URL template filled with the exchange's content key; it is the endpoint that
     * requestSortedList calls.
     */
    private String sortUrl;
    /**
     * Built over the same codes and resultMap that the base class fills, so notifyDataSetChanged
     * is enough to show new data.
     */
    private StockListAdapter adapter;
    /**
     * Replaced on every sendRequest while ads are enabled, and destroyed and cleared in
     * onDestroyView.
     */
    private AdManagerAdView adView;
    /**
     * 0 or 1 from the "type" argument; it stays 0 when no arguments were set.
     */
    private int exchangeIndex;
    /**
     * Fixed once per view in onCreateView; when false, sendRequest never builds a banner.
     */
    private boolean adEnabled;
    /**
     * Sent unchanged as the final filter argument of requestSortedList.
     */
    private String filterExpression = "(315=ST|315=*ST|315=S*ST|315=SST)";

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Final render: hides the loader, ends a pull-to-refresh if one is running, and
            // rebinds the adapter to the current codes.
            case 2:
                setLoadingVisibility(false);
                // isRefreshing is set only by the swipe listener, so refreshFinish runs only for a
                // refresh the user started.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                adapter.setItems(codes);
                adapter.notifyDataSetChanged();

                break;
            // Handles the code list: it replaces codes, and an empty result hides the loader and
            // ends any pull-to-refresh because no quote request follows.
            case 8575494: {
                // constituent code list received
                String panCodes = (String) msg.obj;
                codes.clear();
                codes.addAll(QuoteHelper.splitToList(panCodes, ","));
                adapter.setItems(codes);
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipe.refreshFinish(0);
                    }
                } else {
                    // Prepares resultMap for the new code set before any quote request is made for
                    // it.
                    initResultMap(codes);
                    // Posted rather than called directly, so slicing the visible items runs after
                    // this message has been handled.
                    mHandler.post(AShareConstituentFragment2.this::startLoadingTask);
                }

            }
            break;
            // msg.obj holds several market times; pickMarketCode takes the "SH" entry for index 0
            // and "SZ" otherwise, and the label prefix is the real-time tip for index 0 or the
            // other tip for index 1.
            case 7859631:
                // update time tip
                TabbedFragment.firstLayout.setVisibility(View.VISIBLE);
                String realtime = exchangeIndex == 0 ? AppJumpUtil.getResString(StringRes2.com_talrotia_tip_realtime)
                        : AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15);
                String[] times = (String[]) msg.obj;
                String time = QuoteHelper.pickMarketCode(times, exchangeIndex == 0 ? "SH" : "SZ");
                TabbedFragment.firstLabel.setText(realtime + time);
                break;
            // Shows the shared header hints; the third hint layout appears only for index 1, and
            // the remark text matches the exchange.
            case UIREADY:
                if (TabbedFragment.firstLayout != null) {
                    TabbedFragment.firstLayout.setVisibility(View.VISIBLE);
                    TabbedFragment.secondLayout.setVisibility(View.VISIBLE);
                }
                if (exchangeIndex == 0) {
                    //沪股通
                    TabbedFragment.thirdLayout.setVisibility(View.GONE);
                    TabbedFragment.priceLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_sh));
                } else {
                    TabbedFragment.thirdLayout.setVisibility(View.VISIBLE);
                    //深股通
                    TabbedFragment.priceLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_sz));
                }
                // The cast assumes the parent is a BaseFragment; its refresh control is shown for
                // this list.
                BaseFragment fragment = (BaseFragment) getParentFragment();
                if (fragment != null) {
                    fragment.refresh.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void sendRequest() {
        // The banner is rebuilt on the handler on every request, so each refresh loads a fresh ad.
        if (adEnabled) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The old banner is detached from the adapter before it is destroyed, so the
                    // list never shows a destroyed view.
                    if (adView != null) {
                        adapter.setAdView(null);
                        adView.destroy();
                    }
                    // On failure the adapter's ad slot is cleared; on success the adapter gets the
                    // field adView, so the banner shows only after it has loaded.
                    adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "", "Ashares", new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            adapter.setAdView(null);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adapter.setAdView(adView);
                        }
                    });
                }
            });

        }
        // requestCode takes one of two URL templates: the unexpand variant when downColor is 0,
        // the other one otherwise. The exchange index picks contentKey or contentDlKey.
        if (exchangeIndex == 0) {
            if (EventQuoteHelper.downColor == 0) {
                requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_stock_unexpand_url, RequestCommand.contentKey);
            } else {
                requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_stock_url, RequestCommand.contentKey);
            }
        } else {
            if (EventQuoteHelper.downColor == 0) {
                requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_stock_unexpand_url, RequestCommand.contentDlKey);
            } else {
                requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_stock_url, RequestCommand.contentDlKey);
            }
        }
        // The sorted code list comes back as a comma-separated string on mHandler and is split in
        // the code-list case of _refreshUI.
        RequestCommand.requestSortedList(mHandler, sortUrl, "6", marketCode, "1", "A", 0, 1000, "", filterExpression);
    }

    @Override
    public void onDestroyView() {
        // The ad is released before the base view teardown, and the field is nulled so that no
        // later request reuses a destroyed view.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroyView();
    }


    private void initParams() {
        // Index 0 gives market "9", contentKey and a suffix ending "=rt"; index 1 gives "11",
        // contentDlKey and "=dl". Any other value leaves these fields unchanged.
        if (exchangeIndex == 0) {
            marketCode = "9";
            sortUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url,RequestCommand.contentKey);
            requestSuffix = "&type=csistock" + RequestCommand.groupIdParam + "=rt";
        } else if (exchangeIndex == 1) {
            marketCode = "11";
            sortUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url,RequestCommand.contentDlKey);
            requestSuffix = "&type=szstock" + RequestCommand.groupIdParam + "=dl";
        }
    }

    private void initViews(View root) {
        listView = root.findViewById(ViewIds.list);
        adapter = new StockListAdapter(codes, resultMap, bitmapCache);
        adapter.setListType(0);
        listView.setAdapter(adapter);
        swipe = root.findViewById(ViewIds.refresh_layout);

        // A pull sets isRefreshing before performRequest, so whichever handler case finishes the
        // load also ends the spinner.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
                MainHelper.delayRequestFullAd("");
            }
        });

        listView.setSwipe(swipe);
        // The fragment itself gets scroll events, and these drive later visible-item quote loading
        // in the base class.
        listView.setOnScrollListener(AShareConstituentFragment2.this);
    }

    private void startLoadingTask() {
        // At most 50 codes, taken from the rows the list shows; each call starts a new thread for
        // that slice.
        List<String> quoteLists = QuoteHelper.sliceVisibleItems(listView, codes, 50);
        QuoteRequestThread thread = new QuoteRequestThread(quoteLists);
        thread.start();
    }


    @Override
    public void updateQuote(String compCode, PorDataStruct o, Map resultMap) {
        // Quote fields from each PorDataStruct are written into resultMap under compCode by the
        // shared A-share mapper.
        EventQuoteHelper.fillAShareQuote(compCode, o, resultMap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; createView then wraps the root.
        View view = inflater.inflate(LayoutRes.com_talrotia_market_constituent, null);
        // Ads are on only when appsFlyerEnabled is false and the chart mode is exactly 2.
        adEnabled = !AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2;
        // initParams runs before any request so that marketCode and sortUrl are set when
        // sendRequest uses them.
        initParams();
        initViews(view);
        return  createView(view);
    }


    /**
     * Stores the index under "type", the same key that onCreate reads.
     */
    public static AShareConstituentFragment2 newInstance(int exchangeIndex) {
        AShareConstituentFragment2 fragment = new AShareConstituentFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("type", exchangeIndex);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            exchangeIndex = args.getInt("type");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (exchangeIndex == 0) {
                        AppJumpUtil.logScreen("AShare_RiskAlert_SH");
                    }
                    if (exchangeIndex == 1) {
                        AppJumpUtil.logScreen("AShare_RiskAlert_SZ");
                    }
                }
            });

        }
    }

}
