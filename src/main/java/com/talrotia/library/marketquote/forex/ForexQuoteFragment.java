/*
 * Lists live quotes for one of three instrument sets chosen by the "type" argument: type 0 reads
 * getForexUsd, type 1 getForexHkd and type 2 the commodity list from MarketDataCache. structList
 * rebuilds codes, beanMap and resultMap from the cache. sendRequest asks RequestCommand for data
 * on those codes and, when enabled, reloads a banner ad. applyQuoteStruct writes each returned
 * record into its PorDataStruct, and handleUI hands the codes to the adapter. Types other than 2
 * also embed a ForexColumnistFragment in the footer, and sendRequest forwards to it.
 */
package com.talrotia.library.marketquote.forex;

import com.talrotia.library.android.util.QuoteHelper;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.ForexListAdapter;
import app.guide.GuideManager;
import app.marketdata.MarketDataCache;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.dynamic.bank.ForexCommodityBean;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.StockListFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ForexQuoteFragment extends StockListFragment {

    private TransTextView timeText;
    private TransTextView time2Text;
    private LinearLayout timeLayout;
    private View contentView;
    private View footView;
    private TransTextView titleView;
    private ForexListAdapter adapter;
    /**
     * Decimal places for prices: onCreate sets 2 for commodities (type 2) and 4 for the other
     * types.
     */
    private int pricePrecision = 4;
    /**
     * Quote fields requested; applyQuoteStruct maps 41 to high, 42 to low, 53 to bid and 52 to
     * ask.
     */
    private String[] fieldCodes = new String[]{"41", "42", "53", "52"};
    private AdManagerAdView adView;
    private String title;
    /**
     * Code to its cache bean; structList clears and refills this same instance, which initViews
     * passed to the adapter.
     */
    private Map beanMap = new HashMap<String, ForexCommodityBean>();
    /**
     * Banner ads are used only in chart mode 2 while the global flag is off.
     */
    private boolean showAd;
    private String tipText;
    private int type;
    private ForexColumnistFragment columnistFragment;


    /**
     * Formats a raw price to num decimals. Only FOREX.JPY/HKD is first multiplied by 100, so "0.5"
     * becomes 50.0 before formatting, and an unparseable JPY/HKD price returns an empty string.
     * Other codes go straight to StringUtil.formatFixed.
     */
    private String formatPrice(String code, String price, int num) {
        if ("FOREX.JPY/HKD".equals(code)) {
            double rate = 100;
            double newValue;
            try {
                newValue = Double.parseDouble(price);
            } catch (Exception e) {
                return "";
            }
            price = "" + (newValue * rate);
        }
        return StringUtil.formatFixed(price, num);
    }

    /**
     * Stores type in the fragment arguments, where onCreate reads it back; arguments are kept when
     * the system recreates the fragment, unlike a field set by hand.
     */
    public static final ForexQuoteFragment newInstance(int type) {
        ForexQuoteFragment f = new ForexQuoteFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        f.setArguments(bundle);
        return f;
    }

    private void initViews() {
        tipText = AppGlobals.getResString(StringRes2.com_talrotia_tip_realtime);
        timeLayout = (LinearLayout) footView.findViewById(ViewIds.time_ll);
        timeText = (TransTextView) footView.findViewById(ViewIds.time);

        time2Text = (TransTextView) footView.findViewById(ViewIds.time2);
        time2Text.setText(AppGlobals.getResString(StringRes2.com_talrotia_forex_hk_remark));
        // The tips_hkex notice is hidden when isFlagO() returns true.
        footView.findViewById(ViewIds.tips_hkex).setVisibility(AppGlobals.isFlagO() ? View.GONE : View.VISIBLE);

        titleView = (TransTextView) contentView.findViewById(ViewIds.forex_title);
        titleView.setText(title);
        listView = (MyListViewItemNoMove) contentView.findViewById(ViewIds.list);
        // The adapter gets the two maps that structList fills later, not copies made at this
        // point.
        adapter = new ForexListAdapter((Map) resultMap, beanMap, type);
        listView.setAdapter(adapter);
        listView.addFooterView(footView);
        // Commodities (type 2) get no columnist panel; the other types host one in the footer, and
        // sendRequest forwards to it.
        if (type != 2) {
            columnistFragment = ForexColumnistFragment.newInstance(1, type);
            AppGlobals.replaceChildFragment(this, footView.findViewById(ViewIds.columnistPanel_fm).getId(), columnistFragment);
        }

        swipe = (PullToRefreshLayout) contentView.findViewById(ViewIds.refresh_layout);
        swipe.setPullable(true);
        // A pull asks for a delayed full-screen ad, sets isRefreshing and resends the quote
        // request.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MainHelper.delayRequestFullAd("");
                isRefreshing = true;
                sendRequest();
            }
        });
        if (swipe.getPullable()) {
            listView.setSwipe(swipe);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The adapter converts the list position into an index in codes; any failure,
                    // such as an out-of-range index, is caught and the click does nothing.
                    String code = codes.get(adapter.toDataIndex(position));
                    AppGlobals.openChart(AppGlobals.currentActivity, code, "I5");
                    AppGlobals.logEvent("Click", "Forex_Chart");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the forex main fragment, only when it is the current one, to handle any pending
     * currency.
     */
    public void refreshParent() {
        BaseFragment fragment = AppGlobals.currentFragment;
        if (fragment != null && fragment instanceof ForexMainFragment) {
            ((ForexMainFragment) fragment).handlePendingCurrency();
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            // Market-time message: obj is a String[] from which the HK entry is picked. The second
            // remark line is shown only for type 1.
            case 7859631:
                if (type == 1) {
                    time2Text.setVisibility(View.VISIBLE);
                } else {
                    time2Text.setVisibility(View.GONE);
                }
                timeLayout.setVisibility(View.VISIBLE);
                String[] resultArray = (String[]) msg.obj;
                try {
                    String time = QuoteHelper.pickMarketCode(resultArray, "HK");
                    // The HK time is read as GMT and printed again in GMT+08:00 with the same
                    // pattern, so 03:00 becomes 11:00 and 20:00 becomes 04:00 on the next day.
                    SimpleDateFormat hkdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                    hkdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    Date hkDate = hkdf.parse(time);
                    hkdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                    String consTime = hkdf.format(hkDate);
                    timeText.setText(tipText + consTime);
                } catch (Exception e) {
                    // If parsing fails, the raw HK string is shown unchanged after the tip text.
                    timeText.setText(tipText + QuoteHelper.pickMarketCode(resultArray, "HK"));
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void handleUI(HashMap data) {
        adapter.setItems(codes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
        // showAd, pricePrecision, title and code108 all depend on type, so type must be read from
        // the arguments first.
        showAd = !AppGlobals.appsFlyerEnabled && (LoginState.getChartMode() == 2);
        pricePrecision = type == 2 ? 2 : 4;
        codes.clear();
        title = (type == 2) ? AppGlobals.getResString(StringRes2.com_talrotia_forex_commodities) : AppGlobals.getResString(StringRes2.com_talrotia_forex_str);
        if (type == 1) {
            code108 = new String[]{"FOREX_CURRENCY"};
        }
        // The requested field list is built from fieldCodes once per creation.
        fieldList = QuoteHelper.toList(fieldCodes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(LayoutRes.com_talrotia_market_forex, container, false);
        footView = inflater.inflate(LayoutRes.com_talrotia_market_forex_remark_foot, container, false);
        initViews();
        // One-shot layout listener: after the first layout it passes the list's window position to
        // GuideManager, then removes itself so later layouts don't show the guide again.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final int[] location = new int[2];
                listView.getLocationInWindow(location);
                GuideManager.showGuideForIds(5, location);
                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        return createView(contentView);
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        RequestCommand.sendQuoteLists(codes, fieldList);
        lastRequestedCodes.clear();
    }

    @Override
    public void sendRequest() {
        if (codes.size() == 0) {
            setLoadingVisibility(false);
        } else {
            RequestCommand.requestTimeDataList(AppGlobals.getResString(StringRes2.com_talrotia_market_commodity_url),
                    codes, mHandler, "", !AppGlobals.appsFlyerEnabled);
            if (showAd) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The old banner is destroyed before being replaced; the adapter receives
                        // the new view only after it loads and gets null if loading fails.
                        if (adView != null) {
                            adView.destroy();
                        }
                        adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "", "Forex",
                                new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError error) {
                                        super.onAdFailedToLoad(error);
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
        }
        if (columnistFragment != null) {
            columnistFragment.dispatchRequest();
        }
    }

    @Override
    public void setUserVisibleHint(final boolean visible) {
        super.setUserVisibleHint(visible);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    if (type == 2) {
                        AppGlobals.logScreen("Forex_ForexCommodities");
                    } else {
                        if (type == 0) {
                            AppGlobals.logScreen("Forex_ForexQuote_USD");
                        } else {
                            AppGlobals.logScreen("Forex_ForexQuote_HKD");
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshParent();
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void startMyTimer() {
        sendRequest();
    }

    @Override
    public void structList() {
        super.structList();
        if (resultMap != null) {
            resultMap.clear();
        }
        codes.clear();
        List<ForexCommodityBean> beans = null;
        if (type == 2) {
            beans = MarketDataCache.getCommodityList();
        } else if (type == 1) {
            beans = MarketDataCache.getForexHkd();
        } else if (type == 0) {
            beans = MarketDataCache.getForexUsd();
        }
        beanMap.clear();
        int len = beans == null ? 0 : beans.size();
        String code;
        for (int i = 0; i < len; i++) {
            code = beans.get(i).getFxcode();
            codes.add(code);
            PorDataStruct struct = new PorDataStruct(code);
            beanMap.put(code, beans.get(i));
            struct.setName(beans.get(i).getName());
            resultMap.put(code, struct);
        }
    }

    @Override
    public void applyQuoteStruct(String code, PorDataStruct struct, Map record) {
        if (record.containsKey("41")) {
            struct.setHigh(formatPrice(code, record.get("41") == null ? "" : record.get("41").toString(), pricePrecision));
        }
        if (record.containsKey("42")) {
            struct.setLow(formatPrice(code, record.get("42") == null ? "" : record.get("42").toString(), pricePrecision));
        }
        if (record.containsKey("53")) {
            struct.setBid(formatPrice(code, record.get("53") == null ? "" : record.get("53").toString(), pricePrecision));
        }
        if (record.containsKey("52")) {
            struct.setAsk(formatPrice(code, record.get("52") == null ? "" : record.get("52").toString(), pricePrecision));
        }

    }
}
