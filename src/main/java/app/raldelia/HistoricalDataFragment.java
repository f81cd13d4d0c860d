/*
 * Shows one tab of daily and monthly turnover history in a pinned-header list, with
 * swipe-to-refresh and an optional banner ad. The tab number arrives in the arguments bundle and
 * is read in onCreate. It then picks the requested columns and sets the adapter's quota type. Each
 * sendRequest fires two independent requests, a daily one and a monthly one. Each response refills
 * only its own list but hands both lists to the adapter, so the screen shows whichever half has
 * already arrived. The ad is rebuilt on every sendRequest and is given to the adapter only once it
 * loads.
 */
package app.raldelia;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.CornerstoneDetail;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderItemDecoration;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.android.volley.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class HistoricalDataFragment extends RefreshContentFragment {
    private CornerstoneDetail adapter;
    private LayoutInflater layoutInflater;
    /**
     * Column names that close a column list. Every daily list ends with one, and so do the monthly
     * lists of tabs 2 and 3. Tabs 0 and 1 both use the HK one.
     */
    private final String hkTurnoverColumn = "HKTURNOVER";
    private final String shTurnoverColumn = "SHTURNOVER";
    private final String szTurnoverColumn = "SZTURNOVER";

    //sh item
    private final String shDailyQuota = "SDQ|";
    /**
     * Each item token, here and in the groups below, ends in a pipe, so plain concatenation yields
     * a pipe-separated column list with no separator logic.
     */
    private final String shDailyLimit = "SDL|";
    private final String shBuyTurnover = "SBT|";
    private final String shSaleTurnover = "SST|";
    private final String shTotalTurnover = "STT|";
    private final String shAccBuyTurnover = "SABT|";
    private final String shAccSaleTurnover = "SAST|";
    private final String shAccTotalTurnover = "SATT|";

    //hk item
    private final String hkDailyQuota = "HDQ|";
    private final String hkDailyLimit = "HDL|";
    private final String hkBuyTurnover = "HBT|";
    private final String hkSaleTurnover = "HST|";
    private final String hkTotalTurnover = "HTT|";
    private final String hkAccBuyTurnover = "HABT|";
    private final String hkAccSaleTurnover = "HAST|";
    private final String hkAccTotalTurnover = "HATT|";

    //sz item
    private final String szDailyQuota = "ZDQ|";
    private final String szDailyLimit = "ZDL|";
    private final String szBuyTurnover = "ZBT|";
    private final String szSaleTurnover = "ZST|";
    private final String szTotalTurnover = "ZTT|";
    private final String szAccBuyTurnover = "ZABT|";
    private final String szAccSaleTurnover = "ZAST|";
    private final String szAccTotalTurnover = "ZATT|";

    //k item
    private final String kDailyQuota = "KDQ|";
    /**
     * The k tokens are mixed into tabs 0 and 1: each of those tabs asks for both the hk and the k
     * buy and sale turnover.
     */
    private final String kDailyLimit = "KDL|";
    private final String kBuyTurnover = "KBT|";
    private final String kSaleTurnover = "KST|";
    private final String kTotalTurnover = "KTT|";
    private final String kAccBuyTurnover = "KABT|";
    private final String kAccSaleTurnover = "KAST|";
    private final String kAccTotalTurnover = "KATT|";

    /**
     * Tab number read from the arguments. It selects the token group in requestHistoricalData: 0
     * hk, 1 k, 2 sh, 3 sz.
     */
    private int dataType;
    /**
     * Resource string placed in front of each request's query. It is read once, when the fragment
     * object is constructed.
     */
    private final String tradeDayParam = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_quota_tradeday);
    /**
     * Daily records. This list is cleared and refilled by each daily response; the list below does
     * the same for monthly responses.
     */
    private List primaryItems = new ArrayList();
    private List secondaryItems = new ArrayList();
    private PinnedHeaderRecyclerView recyclerView;
    private AdManagerAdView adView;

    /**
     * Kept public and empty so the framework can re-create the fragment; the tab travels in the
     * arguments instead.
     */
    public HistoricalDataFragment() {
    }

    /**
     * Stores the tab under the key "type", which onCreate reads back. Because it sits in the
     * arguments bundle, the value survives re-creation by the framework.
     */
    public static HistoricalDataFragment newInstance(int type) {
        HistoricalDataFragment historicalFragment = new HistoricalDataFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        historicalFragment.setArguments(args);

        return historicalFragment;
    }

    /**
     * Needs layoutInflater and dataType to be set already, which onCreateView and onCreate do
     * before this runs. A pull to refresh calls MainHelper.delayRequestFullAd and then
     * performRequest.
     */
    private void setupViews(View view) {
        recyclerView = view.findViewById(ViewIds.historical_recycler);
        adapter = new CornerstoneDetail(layoutInflater);
        recyclerView.setLayoutManager(new LinearLayoutManager(AppJumpUtil.appContext));
        recyclerView.addItemDecoration(new PinnedHeaderItemDecoration());
        // Sets the quota type before any data arrives; each response sets it again to the
        // requested tab.
        adapter.setQuotaType(dataType);
        recyclerView.setAdapter(adapter);
        swipe = view.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MainHelper.delayRequestFullAd("RaldeLia");
                performRequest();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, dataType keeps its default of 0, so the fragment acts as the first
        // tab.
        Bundle argument = getArguments();
        if (argument != null) {
            dataType = argument.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before setupViews because the adapter is built from it.
        layoutInflater = inflater;
        View view = inflater.inflate(LayoutRes.com_talrotia_raldelia_historical_data_revamp, null);
        setupViews(view);
        return createView(view);
    }

    @Override
    public void _refreshUI(Message msg) {
        int what = msg.what;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner is destroyed together with the view, and the field is nulled so loadAd has
        // nothing stale to detach.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        // dataType is cleared here and is read from the arguments again only in onCreate.
        dataType = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        performRequest();
        if (recyclerView != null && adapter != null && adapter.getItemCount() > 0)
            recyclerView.scrollToPosition(0);
        return true;
    }

    private void loadAd() {
        // Ads load only when the appsFlyerEnabled flag is off, the chart mode is non-zero and the
        // adapter exists. The banner work is posted to mHandler, not run inline.
        if (!AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() != 0 && adapter != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The old banner is detached from the adapter before it is destroyed, so the
                    // list never shows a destroyed view.
                    if (adView != null) {
                        adapter.setAdView(null);
                        adView.destroy();
                    }
                    adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "",
                            "RaldeLia", new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError i) {
                                    super.onAdFailedToLoad(i);
                                    // A failed load removes the ad slot from the list.
                                    adapter.setAdView(null);
                                }

                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                    // Only a banner that has loaded is handed to the adapter.
                                    adapter.setAdView(adView);
                                }
                            });
                }
            });
        }
    }

    /**
     * Builds the daily and monthly column lists for the tab, URL-encodes them and fires both
     * requests at once; neither waits for the other. Example for tab 2: the daily list is
     * SDQ|SDL|SBT|SST|STT|ZTT|SHTURNOVER, which encodes to
     * SDQ%7CSDL%7CSBT%7CSST%7CSTT%7CZTT%7CSHTURNOVER.
     */
    private void requestHistoricalData(final int tabIndex) {
        String daily = "";
        String monthly = "";
        switch (tabIndex) {
            case 2:
                daily = shDailyQuota + shDailyLimit + shBuyTurnover + shSaleTurnover + shTotalTurnover + szTotalTurnover + shTurnoverColumn;
                monthly = shBuyTurnover + shAccBuyTurnover + shSaleTurnover + shAccSaleTurnover + shTotalTurnover + szTotalTurnover + shAccTotalTurnover + shTurnoverColumn;
                break;
            case 3:
                daily = szDailyQuota + szDailyLimit + szBuyTurnover + szSaleTurnover + szTotalTurnover + shTotalTurnover + szTurnoverColumn;
                monthly = szBuyTurnover + szAccBuyTurnover + szSaleTurnover + szAccSaleTurnover + szTotalTurnover + shTotalTurnover + szAccTotalTurnover + szTurnoverColumn;
                break;
            case 0:
                daily = hkDailyQuota + hkDailyLimit + hkBuyTurnover + hkSaleTurnover + kBuyTurnover + kSaleTurnover + hkTotalTurnover + hkTurnoverColumn;
                monthly = hkBuyTurnover + hkSaleTurnover + kBuyTurnover + kSaleTurnover + hkAccBuyTurnover + hkAccSaleTurnover + hkTotalTurnover + hkAccTotalTurnover + "";
                break;
            case 1:
                daily = kDailyQuota + kDailyLimit + kBuyTurnover + kSaleTurnover + hkBuyTurnover + hkSaleTurnover + kTotalTurnover + hkTurnoverColumn;
                monthly = kBuyTurnover + kSaleTurnover + hkBuyTurnover + hkSaleTurnover + kAccBuyTurnover + kAccSaleTurnover + kTotalTurnover + kAccTotalTurnover + "";
                break;
            default:
                break;
        }
        // The daily query uses minType 100 with limit 31, and the monthly one uses minType 102
        // with limit 12. Each query ends with the auth query from AppJumpUtil and is prefixed with
        // tradeDayParam.
        String strDaily = "?minType=100&limit=31&col=" + URLEncoder.encode(daily) +
                AppJumpUtil.getAuthQuery();
        String strMonthly = "?minType=102&limit=12&col=" + URLEncoder.encode(monthly) + AppJumpUtil.getAuthQuery();
        RequestCommand.requestWithData(new Response.Listener<List<String>>() {
            public void handleResponse(List results) {
                // Only the daily list is rebuilt here. The monthly list goes to the adapter as it
                // stands, possibly still empty or from the previous refresh.
                if (primaryItems == null) return;
                primaryItems.clear();
                SouthboundUtils.fillDailyRecords(results, primaryItems, tabIndex);

                // Errors thrown by the adapter are swallowed, so the refresh and loading
                // indicators below are still cleared.
                try {
                    adapter.setData(primaryItems, secondaryItems);
                    adapter.setQuotaType(tabIndex);
                } catch (Exception e) {
                    //
                }
                // Both handlers end the refresh and hide the loading view, so whichever response
                // returns first does it.
                if (swipe != null) swipe.refreshFinish(0);

                setLoadingVisibility(false);
            }

            @Override
            public void onResponse(List<String> response) {
                handleResponse(response);

            }


        }, new AppJumpUtil.RefreshErrorListener(true), tradeDayParam + strDaily, "");
        RequestCommand.requestWithData(new Response.Listener<List<String>>() {
            public void handleResponse(List results) {
                if (secondaryItems == null) return;
                secondaryItems.clear();
                // Mirror of the daily handler. It rebuilds only the monthly list and passes the
                // current daily list alongside.
                SouthboundUtils.fillMonthlyRecords(results, secondaryItems, tabIndex);
                try {
                    adapter.setData(primaryItems, secondaryItems);
                    adapter.setQuotaType(tabIndex);
                } catch (Exception e) {
                    //
                }
                if (swipe != null) swipe.refreshFinish(0);
                setLoadingVisibility(false);
            }

            @Override
            public void onResponse(List<String> response) {
                handleResponse(response);

            }
        }, new AppJumpUtil.RefreshErrorListener(true), tradeDayParam + strMonthly, "");

    }

    @Override
    public void sendRequest() {
        // Every call re-requests both series for the stored tab and replaces the banner.
        requestHistoricalData(dataType);
        loadAd();
    }
}
