/*
 * Shows a ranked list of US stocks, where a spinner chooses one of four orderings.
 * updateSortParams turns the spinner index into sortCode, sortOrder, filterExpression and sortUrl.
 * initViews applies it once, and each later selection applies it again and calls performRequest.
 * sendRequest asks for the sorted list through mHandler. _refreshUI takes a message carrying a
 * comma-separated code string, refills codes and reloads the first page. Message 2, sent by
 * handleUI when pull refresh is off, ends loading. A list footer shows the time remark and the
 * trade status. A rank chosen elsewhere through StockDataFiller is applied once, then cleared.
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
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.PullRefreshListFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.market.StockDataFiller;
import app.res.ArrayIds;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class USRankFragment extends PullRefreshListFragment {
    public String type;
    private View rootView;
    private CustomSpinner rankSpinner;
    private TransTextView supportRemarkView;
    private TransTextView rankFieldView, capFieldView;
    /**
     * These are spinner positions. updateSortParams, the StockDataFiller mapping and
     * rankTitles.get(selectedIndex) all assume that positions 0 to 3 follow the order of the rank
     * title array.
     */
    private final int FILTER_GAINERS = 0;
    private final int FILTER_LOSERS = 1;
    private final int FILTER_TURNOVER = 2;
    private final int FILTER_VOLUME = 3;
    private final String ORDER_ASC = "A";
    private final String ORDER_DESC = "D";
    private List rankTitles = new ArrayList();
    private String[] capTitles;
    private String requestType;
    private boolean adEnabled;
    private int selectedIndex = 0;
    /**
     * These start values are overwritten when initViews calls updateSortParams, so they only hold
     * until then.
     */
    public String sortOrder = ORDER_DESC;
    public String sortCode = "235";
    private String filterExpression = "(451=NYSE|451=NASDAQ|451=ARCA|451=NYSE-M|451=BZX|451=IEX)";
    private String sortUrl;
    private AdManagerAdView adView;
    /**
     * Never changed in this class, so the cap field always shows the first cap title.
     */
    private int rankTitleIndex = 0;

    public static final USRankFragment newInstance(String type) {
        USRankFragment rankFragment = new USRankFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        rankFragment.setArguments(bundle);
        return rankFragment;
    }

    private void initViews() {
        autoRefresh = false;
        swipe = ((PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout));
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
                MainHelper.delayRequestFullAd("");
            }
        });
        listView = rootView.findViewById(ViewIds.list);
        dataHandler = new PortfolioListAdapter(codes, resultMap);
        LayoutInflater inflater = LayoutInflater.from(AppJumpUtil.currentActivity);
        View childView = inflater.inflate(LayoutRes.com_talrotia_support_remark, null);
        TransTextView timeView = childView.findViewById(ViewIds.time);
        // Without pull refresh, the footer time shows the realtime text in chart-one mode and the
        // US remark otherwise. With pull refresh, it is hidden.
        if (!usePullRefresh) {
            timeView.setText(AppJumpUtil.getResString(LoginState.isChartOne() ? StringRes2.com_talrotia_realtime : StringRes2.com_talrotia_us_remark));
        } else {
            timeView.setVisibility(View.GONE);
        }
        // Kept hidden and empty until message 11113 fills it with the trade status.
        supportRemarkView = childView.findViewById(ViewIds.support_remark);
        supportRemarkView.setText("");
        supportRemarkView.setVisibility(View.GONE);
        ((MyListViewItemNoMove) listView).addFooterView(childView);
        listView.setAdapter(dataHandler);
        ((MyListViewItemNoMove) listView).setSwipe(swipe);
        listView.setOnScrollListener(this);
        rankSpinner = rootView.findViewById(ViewIds.spinner);
        rankSpinner.setBaseDropDownMenu(false);
        rankSpinner.setPopupWidth(AppJumpUtil.screenValue);
        rankSpinner.setAdapter(new CustomSpinner.StringSpinnerAdapter(rankTitles));
        rankSpinner.setListViewPadding2(CustomSpinner.listPadding, CustomSpinner.listPadding, CustomSpinner.listPadding, CustomSpinner.listPadding);
        // apply a rank selection requested from elsewhere, then clear it
        if (StockDataFiller.netflowReady) {
            // rowCount values 0 to 3 map to the same spinner index. Any other value leaves
            // selectedIndex as it was, which is 0 on first use. Both static fields are then reset,
            // so the request applies only once.
            int index = StockDataFiller.rowCount;
            if (index == 0) {
                selectedIndex = FILTER_GAINERS;
            } else if (index == 1) {
                selectedIndex = FILTER_LOSERS;
            } else if (index == 2) {
                selectedIndex = FILTER_TURNOVER;
            } else if (index == 3) {
                selectedIndex = FILTER_VOLUME;
            }
            StockDataFiller.rowCount = 0;
            StockDataFiller.netflowReady = false;
        }
        // The starting selection and sort parameters are set before the click listener is
        // attached. No request is made here; loading starts later through startMyTimer.
        rankSpinner.setSelection(selectedIndex);
        updateSortParams(selectedIndex);
        rankSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                // Each pick updates the sort parameters, requests again, scrolls the list back to
                // the top and schedules the full-screen ad.
                selectedIndex = position;
                updateSortParams(selectedIndex);
                performRequest();
                listView.setSelection(0);
                MainHelper.delayRequestFullAd("");
            }
        });
        capTitles = AppJumpUtil.getStringArray(ArrayIds.com_talrotia_market_rank_makcap_title_array);
        capFieldView = rootView.findViewById(ViewIds.cap_filed);
        rankFieldView = rootView.findViewById(ViewIds.rank_filed);
        // rankTitles must have more than selectedIndex entries, and capTitles at least one.
        capFieldView.setText(capTitles[rankTitleIndex]);
        rankFieldView.setText((String) rankTitles.get(selectedIndex));
    }

    @Override
    public void onQuoteUpdate(String code, PorDataStruct msg, Map value) {
        SyriMexHelper.populatePorData(code, msg, value);
    }

    /**
     * Example: index 1 gives sortCode "36", order "A" and the filter buildExchangeFilter("36<0").
     * Gainers differ from losers only in the order and in the sign of the condition, and indexes 2
     * and 3 use the plain exchange filter. For an index outside 0 to 3, the old sort fields stay,
     * but requestType and sortUrl are still rebuilt. The parameter shadows the field of the same
     * name.
     */
    private void updateSortParams(int selectedIndex) {
        boolean chartOne = LoginState.isChartOne();
        switch (selectedIndex) {
            case FILTER_GAINERS:
                sortCode = "36";
                sortOrder = ORDER_DESC;
                filterExpression = SyriMexHelper.buildExchangeFilter("36>0");
                break;
            case FILTER_LOSERS:
                sortCode = "36";
                sortOrder = ORDER_ASC;
                filterExpression = SyriMexHelper.buildExchangeFilter("36<0");
                break;
            case FILTER_TURNOVER:
                sortCode = "37";
                sortOrder = ORDER_DESC;
                filterExpression = SyriMexHelper.buildExchangeFilter();
                break;
            case FILTER_VOLUME:
                sortCode = "38";
                sortOrder = ORDER_DESC;
                filterExpression = SyriMexHelper.buildExchangeFilter();
                break;
        }
        // The URL key is chosen again on every call: contentKey in chart-one mode, contentDlKey
        // otherwise.
        requestType = chartOne ? RequestCommand.contentKey : RequestCommand.contentDlKey;
        sortUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_us_url, requestType);
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 8575494:
                // msg.obj must be a comma-separated String. When the split yields no codes, only
                // the loading indicator is hidden and the method returns, so resultMap and the
                // swipe state are left untouched.
                String codeString = (String) msg.obj;
                codes.clear();
                codes.addAll(QuoteHelper.splitToList(codeString, ","));
                dataHandler.setItems(codes);
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                    return;
                }
                resetResultMap(codes);
                reloadFirstPage();
                break;
            case 11113:
                // The message can arrive before initViews has created the footer, so it is ignored
                // until then.
                if (supportRemarkView == null) return;
                supportRemarkView.setVisibility(View.VISIBLE);
                // Pull-refresh mode shows only the trade status text. Otherwise the text is the US
                // time tip, then ":", then usUpdateTime, then the status.
                if (usePullRefresh) {
                    supportRemarkView.setText(SyriMexHelper.getTradeStatusText(SyriMexHelper.tradeStatus));
                } else {
                    String remark = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_us_time) + ":";
                    supportRemarkView.setText(remark + SyriMexHelper.usUpdateTime + SyriMexHelper.getTradeStatusText(SyriMexHelper.tradeStatus));

                }
                break;
            // Sent by handleUI. It ends the loading indicator, finishes a pull refresh if one is
            // active, and refreshes the adapter.
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                dataHandler.setItems(codes);
                break;

        }
    }

    @Override
    public void handleUI(HashMap childData) {
        // In pull-refresh mode nothing is sent, so this path never ends loading or the swipe
        // animation.
        if (!usePullRefresh)
            mHandler.sendEmptyMessage(2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            type = args.getString("type");
            // rankTitles is loaded only when arguments exist; otherwise it stays the empty list
            // that initViews indexes.
            rankTitles = Arrays.asList(AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_marketus_rank_title_array));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_market_rank, null);
        // Same rule as the other list page: ads appear only when appsFlyerEnabled is off and the
        // chart mode is 2.
        adEnabled = !AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2;
        setUsePullRefresh(LoginState.isChartTwo());
        initViews();
        return createView(rootView);
    }

    @Override
    public void sendRequest() {
        // Type "16", the page logged as the ALL screen, sends "6" and no filter. Every other type
        // sends "22" and the current filterExpression.
        RequestCommand.requestSortedList(mHandler, sortUrl, "16".equals(type) ? "6" : "22",
                type, sortCode, sortOrder, 0, 20, "", "16".equals(type) ? "" : filterExpression);
        if (adEnabled) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A new banner is created on every request; the previous one is destroyed and
                    // the adView reference replaced.
                    if (adView != null) {
                        adView.destroy();
                    }
                    // The one-element array lets the listener hand the adapter the banner it was
                    // created with, even after adView points to a newer one.
                    final AdManagerAdView[] banner = new AdManagerAdView[1];
                    banner[0] = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "", "usshares", new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            super.onAdFailedToLoad(error);
                            dataHandler.setAdView(null);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            dataHandler.setAdView(banner[0]);
                        }
                    });
                    // Storing the banner here lets the next request destroy it.
                    adView = banner[0];
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Each known type logs its own screen name; any other type logs nothing.
                    if ("16".equals(type)) {
                        AppJumpUtil.logScreen("USStock_Index_ALL");
                    } else if ("US.NASDAQ".equals(type)) {
                        AppJumpUtil.logScreen("USStock_Index_NASDAQ");
                    } else if ("US.NYSE".equals(type)) {
                        AppJumpUtil.logScreen("USStock_Index_NYSC");
                    } else if ("US.NYSE-M".equals(type)) {
                        AppJumpUtil.logScreen("USStock_Index_NYSEMKT");
                    } else if ("US.ARCA".equals(type)) {
                        AppJumpUtil.logScreen("USStock_Index_ARCA");

                    }
                }
            });
        }
    }

    @Override
    public void startMyTimer() {
        // In chart-two mode the base timer runs. Otherwise sendRequest runs once.
        if (LoginState.isChartTwo()) {
            super.startMyTimer();
        } else {
            sendRequest();
        }
    }

    @Override
    public void onCodesAdded(List newCodes) {
        // Trade status is requested only without pull refresh. The new codes are always registered
        // with the list URL, joined by commas with no suffix.
        if (!usePullRefresh) {
            SyriMexHelper.requestTradeStatus(mHandler);
        }
        RequestCommand.requestTimeCallback(null, AppJumpUtil.getResString(StringRes2.com_talrotia_us_list_url, LoginState.isChartOne() ? RequestCommand.contentKey : RequestCommand.contentDlKey),
                QuoteHelper.joinWithComma(newCodes), "");
    }


}
