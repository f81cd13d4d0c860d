/*
 * Shows a detailed quote page for a US stock: header prices, a collapsible panel of financial
 * fields, company info, a dividend list and a small intraday chart, all filled from pushed quote
 * data and a few HTTP requests. Pushed lists reach _refresh, where QuoteDataTask filters them on
 * AppGlobals.executor and formats the current stock's fields through copyFields. The task then
 * posts the formatted map to mHandler as message 102, and applyQuote writes each present field
 * into its view. A request cycle starts with message 10001, which clears the caches and calls
 * requestData for the server time, dividends, the pre/post panel, related ETFs and events. The
 * "US" market entry sets marketStatus, which chooses the chart period and, through message 103,
 * the trading-status text in the remark line.
 */
package com.talrotia.library.market.quote;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.ExpandCollapseAnimation;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.DataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.chart.TradePeriod;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.marketdata.MarketDataCache;
import app.news.ListJsonParser;
import quote.QuoteBatch;
import quote.QuoteItem;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.syrimex.SyriMexHelper;

/**
 * Uses the inherited mHandler, swipe, child, isRefreshing and isVisible members. The message codes
 * sent through mHandler in this class (101, 102, 103, 106, 10001) are the cases handled in
 * _refreshUI.
 */
public class UsQuoteFragment extends RefreshContentFragment {

    private LinearLayout fin_ll; //fin
    private LinearLayout monthly_high_ll; //MonthlyHigh
    private LinearLayout c_ll;//dividend
    private LinearLayout other_field;//Others
    /**
     * Made visible only when AppGlobals.setFinStatusView returns non-empty text for the exchange's
     * status field.
     */
    private LinearLayout finStatusLayout;
    private TransTextView nominal; //market price
    private TransTextView change;
    private TransTextView changePreText;
    private ImageView arrow;
    private ImageView expand;
    private LinearLayout expand_ll;
    private TransTextView currency;
    private TransTextView mthHigh_t; //Monthly high
    private TransTextView w52high_t;  //52-week high
    private TransTextView month_low_T; //Monthly low
    //Financial
    private TransTextView mkcap, peratio, eps_est, cash_flow, total_rev, operating_rev;
    private TransTextView exchange, w52low, eps, sma_10, sma_20, sma_50, volume_t, turnover, highText, lowText, close_text, yield, book_vlaue;
    private TransTextView close, bid, ask;
    private TextView remark;
    private TextView finStatus;
    private TextView info;
    private ImageView arrow_image, dividendArrow;
    private LinearLayout m_dividend_main;
    private TransTextView dividend_nodata;
    private RelativeLayout m_info;
    private View other_view;
    private TransTextView suspend, reminder, open, high, low;
    private TransTextView markt;
    private TransTextView dl_bid_text;
    private TransTextView dl_ask_text;
    private LinearLayout topLL;
    /**
     * Rows for the dividend list, taken from the third entry of the parsed dividend response. A
     * successful parse with at least three entries replaces this reference with that parsed list.
     */
    private ArrayList<String> dividend = new ArrayList<>();
    /**
     * Gates the dividend row click. Set by requestDividend's callbacks: true only when rows
     * arrived, false on an empty list or an error.
     */
    private boolean hasDividend = false;
    /**
     * Written on the executor thread by QuoteDataTask from field "302" of the "US" entry, and read
     * by message 103 and prePostPanel. resetViews sets it to empty, and 103 then shows the UNKNOWN
     * status text.
     */
    private String marketStatus = "";
    /**
     * Second code from the time callback in requestData. Message 103 splits it on spaces to build
     * the remark line.
     */
    private String serverTime = "";
    /**
     * Set by QuoteDataTask when the collected map holds at least one field, and set back to false
     * right after message 102 is posted.
     */
    private boolean hasData;
    public MyScrollView scrollView;
    /**
     * Copy of serverTime handed out by fillSnapshot as its remark. resetViews does not clear it.
     */
    private String m_displayTime;
    private QuoteSmallChartStruct smallChartStruct;
    private PrePostPanel prePostPanel;
    private RelatedEtfView relatedEtfView;
    private UsEventBanner eventBanner;
    /**
     * Monthly and 52-week high/low strings, set in copyFields from fields 9 to 12 and kept between
     * pushes. applyQuote compares the day high and low against them, so a later push carrying only
     * field 41 is still judged against the last range values received.
     */
    String m_high_t,m_low_t,w_high_t,w_low_t;
    /**
     * Array from AppGlobals.getPriceDisplayStyle: index 0 is the text color as an Integer, index 1
     * the arrow Drawable, index 2 the arrow visibility as an Integer. It is null after message
     * 10001 until a field "40" arrives.
     */
    private Object[] cacheDisplayStyle;
    /**
     * Created fresh by message 10001. applyQuote stores the H_EVENT, SUSPEND and HIGH_LOW entries
     * in it, and fillSnapshot hands it out as tags.
     */
    private Map cacheQuote;
    /**
     * Blocks a second toggleExpand until the current icon rotation ends.
     */
    private boolean isAnimating;
    /**
     * Tracks whether scrollView sits at offset zero, so the scroll listener posts to the bus only
     * when this state changes.
     */
    public boolean isAtTop = true;

    /**
     * Picks the chart's trading period from the market status and re-requests the chart for the
     * current stock at the current time. "O" gives CORE and "R" gives PRE_MARKET; any other value,
     * such as "C", keeps ALL. An empty status returns before anything is requested. It is called
     * from QuoteDataTask.run, off the UI thread.
     */
    private void updateSmallChart(String vendorCode) {
        if (TextUtils.isEmpty(vendorCode)) {
            return;
        }
        if (smallChartStruct != null) {
            TradePeriod period = TradePeriod.ALL;
            switch (vendorCode) {
                case "O":
                    period = TradePeriod.CORE;
                    break;
                case "R":
                    period = TradePeriod.PRE_MARKET;
                    break;
            }
            smallChartStruct.requestChart(AppGlobals.getStockCode(), System.currentTimeMillis(), period);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disabled on every pause. onResume enables the listener again only when the page is
        // visible, and setUserVisibleHint toggles it when the tab changes.
        AppGlobals.getOrientationEventListener().disable();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (isVisible) {
            AppGlobals.getOrientationEventListener().enable();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts are inflated without a parent. other_view holds the financial rows, which
        // bindFinancialViews moves into other_field.
        View v = inflater.inflate(LayoutRes.com_talrotia_quote_us_main, null);
        other_view = inflater.inflate(LayoutRes.com_talrotia_quote_us_stock_field, null);
        // The panels are built before bindViews runs. relatedEtfView stays null when marketType is
        // 15, and each later use checks for null.
        prePostPanel = new PrePostPanel(v, this);
        if (QuoteTabFragment.marketType != 15) {
            relatedEtfView = new RelatedEtfView(v, this);
        }
        eventBanner = new UsEventBanner(v);
        bindViews(v);
        // After 500 ms, scrolls back to the top through refreshChildAndScrollTop. This needs
        // scrollView, which bindViews has bound by then.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshChildAndScrollTop();
            }
        }, 500);

        return createView(v);
    }

    private int mTextColor = 0, mTextColorValue = 0;

    private void bindViews(View main_view) {
        // Reads two theme colors, both defaulting to black: index 0 becomes the label color
        // mTextColor and index 1 the value color mTextColorValue. recycle must follow the reads.
        TypedArray attrs = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_quote_data_text, AttrRes.com_talrotia_quote_data});
        mTextColor = attrs.getColor(0, Color.BLACK);
        mTextColorValue = attrs.getColor(1, Color.BLACK);
        attrs.recycle();

        scrollView = (MyScrollView) main_view.findViewById(ViewIds.scrollView);
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int l) {
                // Posts only on transitions. For example, scrolling from 0 to 30 posts false once,
                // scrolling on to 60 posts nothing, and coming back to 0 posts true.
                if (l == 0 && !UsQuoteFragment.this.isAtTop) {
                    UsQuoteFragment.this.isAtTop = true;
                    LiveDataBus.getInstance().with("quote_panel_change").setValue(UsQuoteFragment.this.isAtTop);
                } else if (l > 0 && UsQuoteFragment.this.isAtTop) {
                    UsQuoteFragment.this.isAtTop = false;
                    LiveDataBus.getInstance().with("quote_panel_change").setValue(UsQuoteFragment.this.isAtTop);
                }
            }
        });

        swipe = (PullToRefreshLayout) main_view.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting isRefreshing makes message 102 call swipe.refreshFinish once data
                // arrives. The refresh itself is delegated to AppGlobals.currentFragment, not to
                // this fragment.
                isRefreshing = true;
                AppGlobals.currentFragment.refresh();
            }
        });
        scrollView.setSwipe(swipe);
        //Header
        suspend = (TransTextView) main_view.findViewById(ViewIds.suspend);
        reminder = (TransTextView) main_view.findViewById(ViewIds.reminder);
        fin_ll = (LinearLayout) main_view.findViewById(ViewIds.fin_ll);
        markt = (TransTextView) main_view.findViewById(ViewIds.mark_t);
        dl_bid_text = (TransTextView) main_view.findViewById(ViewIds.dl_bid_text);
        dl_ask_text = (TransTextView) main_view.findViewById(ViewIds.dl_ask_text);

        // Forced visible here. fillSnapshot records their visibility in its index and size fields.
        dl_bid_text.setVisibility(View.VISIBLE);
        dl_ask_text.setVisibility(View.VISIBLE);

        // Trade buttons are set up in two containers, and the second call passes an extra argument
        // of 0.
        QuoteHelper.setupBocTradeButtons(this, main_view.findViewById(ViewIds.bid_ask_ll));
        QuoteHelper.setupBocTradeButtons(this, main_view.findViewById(ViewIds.boc_external), 0);
        monthly_high_ll = (LinearLayout) main_view.findViewById(ViewIds.month_high);
        nominal = (TransTextView) main_view.findViewById(ViewIds.nominal);
        change = (TransTextView) main_view.findViewById(ViewIds.change);
        changePreText = (TransTextView) main_view.findViewById(ViewIds.changepre);
        arrow = (ImageView) main_view.findViewById(ViewIds.arrow);
        high = (TransTextView) main_view.findViewById(ViewIds.high);
        low = (TransTextView) main_view.findViewById(ViewIds.low);
        highText = (TransTextView) main_view.findViewById(ViewIds.high_text);
        lowText = (TransTextView) main_view.findViewById(ViewIds.low_text);

        open = (TransTextView) main_view.findViewById(ViewIds.open);
        close = (TransTextView) main_view.findViewById(ViewIds.close);
        close_text = (TransTextView) main_view.findViewById(ViewIds.close_text);
        bid = (TransTextView) main_view.findViewById(ViewIds.bid);
        ask = (TransTextView) main_view.findViewById(ViewIds.ask);
        remark = (TextView) main_view.findViewById(ViewIds.remark);
        AppGlobals.setScaledTextSize(remark, 13);
        topLL = (LinearLayout) main_view.findViewById(ViewIds.top_ll);
        other_field = (LinearLayout) main_view.findViewById(ViewIds.other_field);

        expand = (ImageView) main_view.findViewById(ViewIds.expand);
        AppGlobals.setViewSize(expand, 26, 16);
        // Three density-scaled units. For example, density 2 and scale factor 1 give 6 px on every
        // side.
        int padding = (int) (AppGlobals.density * 3 * AppGlobals.getScaleFactor());
        expand.setPadding(padding, padding, padding, padding);
        expand_ll = (LinearLayout) main_view.findViewById(ViewIds.expand_ll);

        expand_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppGlobals.logEvent("Quote", "Quote_Quote_ClickHideExpand");
                // Passes flag 1 when QuoteHelper.hasLoaded is true (the panel is shown) and 0
                // otherwise. hasLoaded itself flips only when the rotation ends in toggleExpand.
                int height = 0;
                if (QuoteHelper.hasLoaded) {
                    height = 1;
                }
                toggleExpand(height);
            }
        });

        turnover = (TransTextView) main_view.findViewById(ViewIds.turnover);
        volume_t = (TransTextView) main_view.findViewById(ViewIds.volume);
        currency = (TransTextView) main_view.findViewById(ViewIds.currency);
        monthly_high_ll = (LinearLayout) main_view.findViewById(ViewIds.month_high);
        mthHigh_t = (TransTextView) main_view.findViewById(ViewIds.mth_high);
        w52high_t = (TransTextView) main_view.findViewById(ViewIds.w52high);
        exchange = (TransTextView) main_view.findViewById(ViewIds.exchange);

        // Must run after other_field and expand are bound, because bindFinancialViews uses both.
        bindFinancialViews(other_view);
        finStatusLayout = (LinearLayout) main_view.findViewById(ViewIds.fin_status_ll);
        finStatus = (TextView) main_view.findViewById(ViewIds.fin_status_txt);
        AppGlobals.setScaledTextSize(finStatus, 15);
        info = (TextView) main_view.findViewById(ViewIds.info_txt);
        AppGlobals.setScaledTextSize(info, 15);
        dividendArrow = (ImageView) main_view.findViewById(ViewIds.dividend_arrow);
        AppGlobals.setViewSize(dividendArrow, ViewGroup.LayoutParams.WRAP_CONTENT, 18);
        arrow_image = (ImageView) main_view.findViewById(ViewIds.companyinfo_arrow);
        AppGlobals.setViewSize(arrow_image, ViewGroup.LayoutParams.WRAP_CONTENT, 18);

        m_info = (RelativeLayout) main_view.findViewById(ViewIds.companyinfo_main_ll);
        // The company info row is tappable only when marketType is not 15. A tap opens tab type 7
        // on whichever of the two main fragment classes is current; any other current fragment
        // ignores the tap.
        if (QuoteTabFragment.marketType != 15) {
            arrow_image.setVisibility(View.VISIBLE);
            m_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppGlobals.currentFragment instanceof QuoteMainFragment2) {
                        ((QuoteMainFragment2) AppGlobals.currentFragment).quoteFragment.selectTabForType(7, 0);
                    } else if (AppGlobals.currentFragment instanceof QuoteMainFragment) {
                        ((QuoteMainFragment) AppGlobals.currentFragment).quoteFragment.selectTabForType(7, 0);
                    }
                }
            });
        } else {
            arrow_image.setVisibility(View.GONE);
            m_info.setOnClickListener(null);
        }

        m_dividend_main = (LinearLayout) main_view.findViewById(ViewIds.dividend_main_ll);
        // Does nothing until requestDividend has found rows. The QuoteMainFragment2 path takes the
        // code from AppGlobals.getStockCode, while the QuoteMainFragment path uses
        // QuoteTabFragment.stockCode.
        m_dividend_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasDividend) {
                    AppGlobals.logEvent("Quote", "Quote_Quote_ClickDividend");
                    if (AppGlobals.currentFragment instanceof QuoteMainFragment2) {
                        QuoteMainFragment2 fragment = ((QuoteMainFragment2) AppGlobals.currentFragment);
                        fragment.calendarFragment.stockCode =
                                AppGlobals.getStockCode();
                        fragment.showCalendarFragment();
                    } else if (AppGlobals.currentFragment instanceof QuoteMainFragment) {
                        QuoteMainFragment mainFragment =
                                (QuoteMainFragment) AppGlobals.currentFragment;
                        mainFragment.calendarFragment.stockCode = QuoteTabFragment.stockCode;
                        mainFragment.showCalendar();
                    }
                }
            }
        });
        dividend_nodata = (TransTextView) main_view.findViewById(ViewIds.dividend_nodata);
        c_ll = (LinearLayout) main_view.findViewById(ViewIds.dividend_ll);

        // Wraps the layer chart. updateSmallChart requests its data, applyQuote sets its previous
        // close, and resetViews clears it.
        smallChartStruct = new QuoteSmallChartStruct((LayerChartView) main_view.findViewById(ViewIds.layer_chart), "I5US", QuoteSmallChartStruct.SmallChartType.US,false);
    }

    /**
     * Looks up the financial fields in the detached view v, then makes v the only child of
     * other_field. When QuoteHelper.hasLoaded is false, the panel starts collapsed: it is hidden,
     * and the expand icon is turned 180 degrees with zero duration so its direction matches the
     * later toggles.
     */
    private void bindFinancialViews(View v) {
        mkcap = (TransTextView) v.findViewById(ViewIds.mkcap);
        peratio = (TransTextView) v.findViewById(ViewIds.peratio);
        month_low_T = (TransTextView) v.findViewById(ViewIds.mth_low);
        w52low = (TransTextView) v.findViewById(ViewIds.w52low);
        sma_10 = (TransTextView) v.findViewById(ViewIds.sma_10);
        sma_20 = (TransTextView) v.findViewById(ViewIds.sma_20);
        sma_50 = (TransTextView) v.findViewById(ViewIds.sma_50);
        yield = (TransTextView) v.findViewById(ViewIds.yield);
        eps = (TransTextView) v.findViewById(ViewIds.eps);
        eps_est = (TransTextView) v.findViewById(ViewIds.eps_est);
        cash_flow = (TransTextView) v.findViewById(ViewIds.cash_flow);
        total_rev = (TransTextView) v.findViewById(ViewIds.total_rev);
        operating_rev = (TransTextView) v.findViewById(ViewIds.operating_rev);
        book_vlaue = (TransTextView) v.findViewById(ViewIds.book_vlaue);
        other_field.removeAllViews();
        other_field.addView(v);
        if (!QuoteHelper.hasLoaded) {
            other_field.setVisibility(View.GONE);
            ViewCompat.animate(expand).rotationBy(180).setDuration(0).start();
        }
    }

    /**
     * Copies the currently displayed texts, two text colors, two label visibilities, the cached
     * style, the display time, the cached quote map and the chart snapshot into a QuoteInfo, in
     * the fixed field order below. A null argument gets a new QuoteInfo, and the filled object is
     * returned.
     */
    public QuoteInfo fillSnapshot(QuoteInfo qinfo) {
        if (qinfo == null) {
            qinfo = new QuoteInfo();
        }
        qinfo.status = currency.getText();
        qinfo.time = nominal.getText();
        qinfo.date = change.getText();
        qinfo.high = changePreText.getText();
        qinfo.low = high.getText();
        qinfo.flag = high.getTextColor();
        qinfo.open = low.getText();
        qinfo.count = low.getTextColor();
        qinfo.close = open.getText();
        qinfo.prevClose = close.getText();
        qinfo.turnover = close_text.getText();
        qinfo.bid = bid.getText();
        qinfo.ask = ask.getText();
        qinfo.index = dl_bid_text.getVisibility();
        qinfo.size = dl_ask_text.getVisibility();
        qinfo.values = cacheDisplayStyle;
        qinfo.remark = m_displayTime;
        qinfo.tags = cacheQuote;
        if (smallChartStruct != null) {
            qinfo.range = smallChartStruct.getSnapshot();
        }
        return qinfo;
    }


    /**
     * Returns the page to an empty state before a new stock or request. It hides the status views,
     * blanks every listed text, removes the children of the range layout and the top row, and
     * clears the chart, the panels and the status strings. Null checks allow it to run before all
     * views are bound.
     */
    private void resetViews() {
        if (smallChartStruct != null) {
            smallChartStruct.clear();
        }
        View[] lls = {arrow, suspend, reminder, fin_ll, monthly_high_ll};
        for (View v : lls) {
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
        TransTextView[] tvs = {suspend, reminder, nominal, change, changePreText, high, low,
                open, close, bid, ask, turnover, volume_t, mkcap, peratio, mthHigh_t, month_low_T,
                w52high_t, w52low, currency, sma_10, sma_20, sma_50, yield, exchange,
                eps, eps_est, cash_flow, total_rev, operating_rev, book_vlaue};
        for (TransTextView tv : tvs) {
            if (tv != null) {
                tv.setText("");
            }
        }
        LinearLayout[] pl = {monthly_high_ll, topLL};
        for (LinearLayout v : pl) {
            if (v != null) {
                v.removeAllViews();
            }
        }
        // The labels are restored with the default label color because applyHighLowColor can
        // recolor them.
        AppGlobals.setTextWithColor(highText, StringRes2.com_talrotia_fid_high_short,
                mTextColor);
        AppGlobals.setTextWithColor(lowText, StringRes2.com_talrotia_fid_low_short,
                mTextColor);
        serverTime = "";
        marketStatus = "";
        // isAtTop is reset without posting to LiveDataBus, so listeners learn of the change only
        // through the next scroll.
        isAtTop = true;
        if (prePostPanel != null) {
            prePostPanel.clearViews();
        }
        if (relatedEtfView != null) {
            relatedEtfView.reset();
        }
        if (eventBanner != null) {
            eventBanner.clearViews();
        }
    }

    private void requestData() {
        // The time request URL key depends on LoginState.isChartOne, and the stock is sent as
        // "US," followed by the current code. onTimeUpdate ignores the update; only onCodesUpdate
        // stores anything.
        RequestCommand.requestTimeCallback(new TimeCallBack() {

            @Override
            public void onTimeUpdate() {

            }

            @Override
            public void onCodesUpdate(String[] codes) {
                // Needs at least two codes. For example, a result of length 1 leaves serverTime
                // unchanged, and so the remark keeps its previous time.
                if (codes != null && codes.length > 1) {
                    serverTime = codes[1];
                    m_displayTime = serverTime;
                }
            }
        }
                , AppGlobals.getResString(StringRes2.com_talrotia_quote_us_url, LoginState.isChartOne() ? RequestCommand.contentKey : RequestCommand.contentDlKey),
                "US," + AppGlobals.getStockCode(), "");
        // These requests start right away and do not wait for the time callback.
        requestDividend();
        if (prePostPanel != null) {
            prePostPanel.cancelReminder();
        }
        if (relatedEtfView != null) {
            relatedEtfView.loadEtfList(false);
        }
        if (eventBanner != null) {
            eventBanner.requestEvents();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppGlobals.getOrientationEventListener().enable();
            AppGlobals.logScreen("Quote_Quote");
            // Message 106 resets the views and asks the child to request again whenever the page
            // becomes visible.
            mHandler.sendEmptyMessage(106);
        } else {
            AppGlobals.getOrientationEventListener().disable();
        }
    }


    @Override
    public void _refresh(List dataList) {
        // A new task is made for each push. setSource copies the list, so the executor thread
        // works on its own list even if the caller reuses its list.
        QuoteDataTask task = new QuoteDataTask();
        task.setSource(dataList);
        AppGlobals.executor.execute(task);
        // The child receives the same uncopied list right away on this thread.
        if (child != null) {
            child._refresh(dataList);
        }
    }

    @Override
    public void sendRequest() {
        // Posts 10001 instead of calling requestData directly, so the caches are cleared and the
        // requests start on the handler thread.
        mHandler.sendEmptyMessage(10001);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false when already at the top, and true after starting a smooth scroll there.
        if (scrollView.getScrollY() == 0) {
            return false;
        } else {
            scrollView.smoothScrollTo(0, 0);
            return true;
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Clears the page and jumps to the top without animation.
            case 101:
                resetViews();
                scrollView.scrollTo(0, 0);
                break;
            // Clears the page, then lets the child fetch its own data again.
            case 106:
                resetViews();
                if (child != null) {
                    child.performRequest();
                }
                break;
            case 102:
                // Hides the loading view, ends a pending pull-to-refresh, then applies the
                // formatted map built by QuoteDataTask.
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                applyQuote((HashMap) msg.obj);
                break;
            case 10001:
                // A new cacheQuote is needed before any 102 arrives, since applyQuote writes into
                // it.
                cacheQuote = new HashMap();
                cacheDisplayStyle = null;
                requestData();
                break;
            case 103:
                // Returning here also skips prePostPanel.setStatus when remark is not bound.
                if (remark == null) {
                    return;
                }
                // Starts as the UNKNOWN text. An empty status or a code outside C, O, R, P and N
                // keeps it.
                String tradeStatus = AppGlobals.getResString(StringRes2.com_talrotia_tip_trade_status_UNKNOWN);
                if (!TextUtils.isEmpty(marketStatus)) {
                    switch (marketStatus) {
                        case "C":
                            tradeStatus = AppGlobals.getResString(StringRes2.com_talrotia_tip_trade_status_C);
                            break;
                        case "O":
                            tradeStatus = AppGlobals.getResString(StringRes2.com_talrotia_tip_trade_status_O);
                            break;
                        case "R":
                            tradeStatus = AppGlobals.getResString(StringRes2.com_talrotia_tip_trade_status_R);
                            break;
                        case "P":
                            tradeStatus = AppGlobals.getResString(StringRes2.com_talrotia_tip_trade_status_P);
                            break;
                        case "N":
                            tradeStatus = AppGlobals.getResString(StringRes2.com_talrotia_tip_trade_status_N);
                            break;
                        default:
                            break;
                    }
                }
                String rem = AppGlobals.getResString(StringRes2.com_talrotia_us_remark) + "\n";

                // The timezone is the third space-separated token of serverTime. For example, a
                // value with three tokens "x y z" gives "z", and a value with fewer than three
                // tokens gives an empty timezone.
                String timezone = "";
                String[] tarray = serverTime.split(" ");
                if (tarray.length > 2) {
                    timezone = serverTime.split(" ")[2];
                }
                // The time part comes from SyriMexHelper.formatDateTime applied to the whole
                // serverTime string, followed by the timezone and the status in parentheses.
                rem += AppGlobals.getResString(StringRes2.com_talrotia_tip_us_time) + ": " + SyriMexHelper.formatDateTime(serverTime) + " " + timezone + "(" + tradeStatus + ")";
                remark.setText(rem);
                if (prePostPanel != null) {
                    // The panel receives the raw status code, not the localized text.
                    prePostPanel.setStatus(marketStatus);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Collects the pushed quote fields on a background executor and posts them to the UI handler.
     */
    class QuoteDataTask implements Runnable {
        /**
         * Shallow copy of the pushed list, made in setSource before the task is queued.
         */
        private List items;

        private void setSource(List dataStructs) {
            copyItems(dataStructs);
        }

        private void copyItems(List dataStructs) {
            items = new ArrayList(dataStructs);
        }

        /**
         * Gathers the current stock's formatted fields from every non-empty QuoteBatch into one
         * map and handles the "US" market status entry. Fields from several items for the same
         * code are merged into cu, and a later key overwrites an earlier one. Other entry types
         * are ignored.
         */
        @Override
        public void run() {
            String stockcode;
            Map cu = new HashMap();
            for (DataStruct dataStruct : (List<DataStruct>) items) {
                if (dataStruct instanceof QuoteBatch) {
                    QuoteBatch group = (QuoteBatch) dataStruct;
                    if (group.getSize() > 0) {
                        List<QuoteItem> items = group.getItems();
                        for (QuoteItem item : items) {
                            stockcode = item.getCode();
                            // An entry with an empty code is skipped, and the rest of the batch
                            // is still processed and posted.
                            if (TextUtils.isEmpty(stockcode)) continue;
                            Map fieldData = item.getFieldMap();

                            // Only the stock currently shown is formatted. hasData stays true once
                            // cu holds any field, even if a later item for the same code adds
                            // nothing.
                            if (stockcode.equals(AppGlobals.getStockCode())) {
                                copyFields(fieldData, cu);
                                hasData = cu.size() > 0;
                            } else if (("US").equals(stockcode)) {
                                // Only field "302" of the "US" entry is used. It also goes to
                                // SyriMexHelper.tradeStatus and to the chart period, and each such
                                // entry posts its own 103 message.
                                if (fieldData.containsKey("302")) {
                                    marketStatus = QuoteHelper.getMapValue(fieldData, "302");
                                    SyriMexHelper.tradeStatus = marketStatus;
                                    updateSmallChart(marketStatus);

                                    mHandler.sendEmptyMessage(103);
                                }
                            }
                        }
                    }
                }
            }
            // Nothing is posted when no field for the current stock arrived, so the page keeps its
            // previous values.
            if (hasData) {
                Message msg = Message.obtain();
                msg.what = 102;
                msg.obj = cu;
                mHandler.sendMessage(msg);
                hasData = false;
            }
        }
    }

    private void copyFields(Map fromSource, Map toDestination) {
        // Copies only the keys present in the source, formatting most of them. An exception stops
        // the copy at that key: keys already put stay in the destination, and the partial map is
        // still posted.
        try {
            if (fromSource.containsKey("223"))
                toDestination.put("223", QuoteHelper.getMapValue(fromSource, "223"));
            if (fromSource.containsKey("286"))
                toDestination.put("286", QuoteHelper.getMapValue(fromSource, "286"));
            if (fromSource.containsKey("466"))
                toDestination.put("466", QuoteHelper.getMapValue(fromSource, "466"));
            if (fromSource.containsKey("451"))
                toDestination.put("451", QuoteHelper.getMapValue(fromSource, "451"));
            if (fromSource.containsKey("470"))
                toDestination.put("470", QuoteHelper.getMapValue(fromSource, "470"));
            if (fromSource.containsKey("471"))
                toDestination.put("471", QuoteHelper.getMapValue(fromSource, "471"));
            if (fromSource.containsKey("85"))
                toDestination.put("85", QuoteHelper.getMapString(fromSource, "85"));
            // Nominal
            if (fromSource.containsKey("34"))
                toDestination.put("34", QuoteHelper.formatDecimalString(fromSource.get("34")));
            if (fromSource.containsKey("40"))
                toDestination.put("40", QuoteHelper.formatSignedValue(fromSource.get("40")));
            if (fromSource.containsKey("36"))
                toDestination.put("36", StringUtil.formatPercent(fromSource.get("36"), 2, true));
            if (fromSource.containsKey("41"))
                toDestination.put("41", QuoteHelper.formatDecimalString(fromSource.get("41")));
            if (fromSource.containsKey("42"))
                toDestination.put("42", QuoteHelper.formatDecimalString(fromSource.get("42")));
            if (fromSource.containsKey("54"))
                toDestination.put("54", QuoteHelper.formatDecimalString(fromSource.get("54")));
            if (fromSource.containsKey("49"))
                toDestination.put("49", QuoteHelper.formatDecimalString(fromSource.get("49")));
            // Fields 9 to 12 are also kept in m_high_t, m_low_t, w_high_t and w_low_t for the
            // high/low comparison in applyQuote.
            if (fromSource.containsKey("9"))
                toDestination.put("9", m_high_t = QuoteHelper.formatDecimalString(fromSource.get("9")));
            if (fromSource.containsKey("10"))
                toDestination.put("10", m_low_t = QuoteHelper.formatDecimalString(fromSource.get("10")));
            if (fromSource.containsKey("11"))
                toDestination.put("11", w_high_t = QuoteHelper.formatDecimalString(fromSource.get("11")));
            if (fromSource.containsKey("12"))
                toDestination.put("12", w_low_t = QuoteHelper.formatDecimalString(fromSource.get("12")));
            if (fromSource.containsKey("53"))
                toDestination.put("53", QuoteHelper.formatSmallOrLarge(fromSource.get("53")));
            if (fromSource.containsKey("52"))
                toDestination.put("52", QuoteHelper.formatSmallOrLarge(fromSource.get("52")));
            // A null source value becomes "" here. Keys formatted without this check pass their
            // raw value to the formatter.
            if (fromSource.containsKey("37"))
                toDestination.put("37", fromSource.get("37") == null ? "" : StringUtil.formatEnUnits(StringUtil.toDoubleOrNull(fromSource.get("37")), 2));
            if (fromSource.containsKey("38"))
                toDestination.put("38", StringUtil.formatCompact(StringUtil.toDoubleOrNull(fromSource.get("38")), 2));
            if (fromSource.containsKey("43"))
                toDestination.put("43", fromSource.get("43") == null ? "" : StringUtil.formatDecimal(fromSource.get("43"), 2, false));
            if (fromSource.containsKey("55"))
                toDestination.put("55", fromSource.get("55") == null ? "" : StringUtil.formatDecimal(fromSource.get("55"), 2, false));
            if (fromSource.containsKey("5"))
                toDestination.put("5", QuoteHelper.formatSmallOrLarge(fromSource.get("5")));
            if (fromSource.containsKey("6"))
                toDestination.put("6", QuoteHelper.formatSmallOrLarge(fromSource.get("6")));
            if (fromSource.containsKey("7"))
                toDestination.put("7", QuoteHelper.formatSmallOrLarge(fromSource.get("7")));
            if (fromSource.containsKey("18"))
                toDestination.put("18", fromSource.get("18") == null ? "" : StringUtil.formatEnUnits(StringUtil.toDoubleOrNull(fromSource.get("18")), 2));
            if (fromSource.containsKey("461"))
                toDestination.put("461", fromSource.get("461") == null ? "" : StringUtil.formatDecimal(fromSource.get("461"), 2, false));
            if (fromSource.containsKey("459"))
                toDestination.put("459", QuoteHelper.formatSmallOrLarge(fromSource.get("459")));
            if (fromSource.containsKey("462"))
                toDestination.put("462", fromSource.get("462") == null ? "" : StringUtil.formatEnUnits(StringUtil.toDoubleOrNull(fromSource.get("462")), 2));
            if (fromSource.containsKey("463"))
                toDestination.put("463", fromSource.get("463") == null ? "" : StringUtil.formatEnUnits(StringUtil.toDoubleOrNull(fromSource.get("463")), 2));
            if (fromSource.containsKey("460"))
                toDestination.put("460", QuoteHelper.formatSmallOrLarge(fromSource.get("460")));
            if (fromSource.containsKey("45"))
                toDestination.put("45", QuoteHelper.formatSmallOrLarge(fromSource.get("45")));
            if (fromSource.containsKey("465"))
                toDestination.put("465", QuoteHelper.formatSmallOrLarge(fromSource.get("465")));

            // The first field "320" after QuoteTabFragment.isPendingAd was set shows the
            // full-screen ad, but only while AppGlobals.appsFlyerEnabled is false. Clearing the
            // flag first keeps later pushes from showing it again.
            if (fromSource.containsKey("320")) {
                toDestination.put("320", QuoteHelper.getMapValue(fromSource, "320"));
                if (!AppGlobals.appsFlyerEnabled){
                    if(QuoteTabFragment.isPendingAd){
                        QuoteTabFragment.isPendingAd = false;
                        QuoteTabFragment.showFullAd();
                    }
                }
            }

            if (prePostPanel != null) {
                // The panel adds its own formatted fields to the same destination map.
                prePostPanel.copyFormattedQuote(fromSource, toDestination);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void applyQuote(HashMap quoteData) {
        String text;
        // Each key is handled independently, but an exception ends the method, and the keys after
        // it are not shown for this push.
        try {
            if (quoteData.containsKey("223")) {
                text = QuoteHelper.getMapValue(quoteData, "223");
                cacheQuote.put("H_EVENT", text);
                if (AppGlobals.setTextTag(true, text, reminder, false)) {
                    // the tag is clickable but has no action attached
                    reminder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                } else {
                    reminder.setOnClickListener(null);
                }
            }
            if (quoteData.containsKey("286")) {
                text = QuoteHelper.getMapValue(quoteData, "286");
                cacheQuote.put("SUSPEND", text);
                AppGlobals.setSuspendTag(text, suspend);
            }
            // An empty info text is replaced by the centered no-data string with 6 px padding.
            // Real text is left-aligned with no padding.
            if (quoteData.containsKey("466")) {
                text = QuoteHelper.getMapValue(quoteData, "466");
                if (TextUtils.isEmpty(text)) {
                    info.setGravity(Gravity.CENTER_HORIZONTAL);
                    info.setPadding(6, 6, 6, 6);
                    info.setText(AppGlobals.getResString(StringRes2.com_talrotia_nodata));
                } else {
                    info.setGravity(Gravity.START);
                    info.setPadding(0, 0, 0, 0);
                    info.setText(text);
                }
            }
            if (quoteData.containsKey("451")) {
                text = QuoteHelper.getMapValue(quoteData, "451");
                exchange.setText(text);
                // The status value is read from "470" when the exchange text is exactly "NASDAQ"
                // and from "471" otherwise. An empty result hides the status layout and sets the
                // no-data text.
                String statusText = AppGlobals.setFinStatusView(fin_ll, quoteData.get("NASDAQ".equals(text) ? "470" : "471"), true);
                // fin status, info
                if (TextUtils.isEmpty(statusText)) {
                    finStatusLayout.setVisibility(View.GONE);
                    finStatus.setGravity(Gravity.CENTER_HORIZONTAL);
                    finStatus.setText(AppGlobals.getResString(StringRes2.com_talrotia_nodata));
                } else {
                    finStatusLayout.setVisibility(View.VISIBLE);
                    finStatus.setGravity(Gravity.START);
                    finStatus.setText(statusText);
                }
            }
            if (quoteData.containsKey("34")) {
                text = QuoteHelper.getMapValue(quoteData, "34");
                nominal.setText(text);
            }
            if (quoteData.containsKey("40")) {
                text = QuoteHelper.getMapValue(quoteData, "40");
                change.setText(text);
                //arrow
                cacheDisplayStyle = AppGlobals.getPriceDisplayStyle(AppGlobals.appContext, text);
                nominal.setTextColor((Integer) cacheDisplayStyle[0]);
                change.setTextColor((Integer) cacheDisplayStyle[0]);
                changePreText.setTextColor((Integer) cacheDisplayStyle[0]);

                AppGlobals.setViewSize(arrow, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
                arrow.setImageDrawable((Drawable) cacheDisplayStyle[1]);
                arrow.setVisibility((Integer) cacheDisplayStyle[2]);
            }
            if (quoteData.containsKey("36")) {
                text = QuoteHelper.getMapValue(quoteData, "36");
                changePreText.setText(text);
            }
            if (quoteData.containsKey("54")) {
                text = QuoteHelper.getMapValue(quoteData, "54");
                open.setText(text);
            }
            if (quoteData.containsKey("41")) {
                text = QuoteHelper.getMapValue(quoteData, "41");
                high.setText(text);
                // Colors the day high by comparing it with the stored 52-week and monthly highs.
                // The low uses the matching low values just below.
                AppGlobals.applyHighLowColor(true, highText, high, text, w_high_t, m_high_t, mTextColor, mTextColorValue);
            }
            if (quoteData.containsKey("42")) {
                text = QuoteHelper.getMapValue(quoteData, "42");
                low.setText(text);
                AppGlobals.applyHighLowColor(false, lowText, low, text, w_low_t, m_low_t, mTextColor, mTextColorValue);
            }
            if (quoteData.containsKey("41") || quoteData.containsKey("42")) {
                // day high, low against monthly and 52-week range
                cacheQuote.put("HIGH_LOW", new Object[]{quoteData.get("41"), quoteData.get("42"), w_high_t, w_low_t, m_high_t, m_low_t});
                AppGlobals.fillPorLayout(quoteData.get("41"), quoteData.get("42"), w_high_t, w_low_t, m_high_t, m_low_t, monthly_high_ll);
            }
            if (quoteData.containsKey("49")) {
                close.setText(QuoteHelper.getMapValue(quoteData, "49"));
                if (smallChartStruct != null) {
                    // The chart gets the same previous-close text shown in close.
                    smallChartStruct.setPrevClose(QuoteHelper.getMapValue(quoteData, "49"));
                }
            }
            if (quoteData.containsKey("9")) {
                mthHigh_t.setText(QuoteHelper.getMapValue(quoteData, "9"));
            }
            if (quoteData.containsKey("10")) {
                month_low_T.setText(QuoteHelper.getMapValue(quoteData, "10"));
            }
            if (quoteData.containsKey("11")) {
                w52high_t.setText(QuoteHelper.getMapValue(quoteData, "11"));
            }
            if (quoteData.containsKey("12")) {
                w52low.setText(QuoteHelper.getMapValue(quoteData, "12"));
            }
            if (quoteData.containsKey("53")) {
                bid.setText(QuoteHelper.getMapValue(quoteData, "53"));
            }
            if (quoteData.containsKey("52")) {
                ask.setText(QuoteHelper.getMapValue(quoteData, "52"));
            }
            if (quoteData.containsKey("37")) {
                turnover.setText(QuoteHelper.getMapValue(quoteData, "37"));
            }
            if (quoteData.containsKey("38")) {
                volume_t.setText(QuoteHelper.getMapValue(quoteData, "38"));
            }
            if (quoteData.containsKey("43")) {
                peratio.setText(QuoteHelper.getMapValue(quoteData, "43"));
            }
            if (quoteData.containsKey("55")) {
                yield.setText(QuoteHelper.getMapValue(quoteData, "55"));
            }
            if (quoteData.containsKey("85")) {
                // The currency text is shown in two places.
                currency.setText(QuoteHelper.getMapValue(quoteData, "85"));
                markt.setText(QuoteHelper.getMapValue(quoteData, "85"));
            }
            if (quoteData.containsKey("5")) {
                sma_10.setText(QuoteHelper.getMapValue(quoteData, "5"));
            }
            if (quoteData.containsKey("6")) {
                sma_20.setText(QuoteHelper.getMapValue(quoteData, "6"));
            }
            if (quoteData.containsKey("7")) {
                sma_50.setText(QuoteHelper.getMapValue(quoteData, "7"));
            }
            if (quoteData.containsKey("18")) {
                mkcap.setText(QuoteHelper.getMapValue(quoteData, "18"));
            }
            if (quoteData.containsKey("45")) {
                eps.setText(QuoteHelper.getMapValue(quoteData, "45"));
            }
            if (quoteData.containsKey("465")) {
                eps_est.setText(QuoteHelper.getMapValue(quoteData, "465"));
            }
            if (quoteData.containsKey("461")) {
                cash_flow.setText(QuoteHelper.getMapValue(quoteData, "461"));
            }
            if (quoteData.containsKey("463")) {
                total_rev.setText(QuoteHelper.getMapValue(quoteData, "463"));
            }
            if (quoteData.containsKey("459")) {
                operating_rev.setText(QuoteHelper.getMapValue(quoteData, "459"));
            }
            if (quoteData.containsKey("460")) {
                book_vlaue.setText(QuoteHelper.getMapValue(quoteData, "460"));
            }
            if (prePostPanel != null) {
                // The pre/post panel reads the whole map after the main fields are set.
                prePostPanel.updateQuote(quoteData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the dividend list for the current stock. The URL adds the display name, with spaces
     * replaced by %20, and the current language. On success the rows are filled and the row
     * becomes tappable; an empty result or an error shows the no-data text and hides the arrow and
     * the list.
     */
    private void requestDividend() {
        String url = AppGlobals.getResString(StringRes2.com_talrotia_dividend_us_personal) +
                MarketDataCache.getDisplayName(AppGlobals.getStockCode()).replaceAll(" ", "%20")
                + "&lang=" + SettingHelper.getLang();
        RequestCommand.send4StringData(new Response.Listener<String>() {
                                           @Override
                                           public void onResponse(String response) {
                                               ListJsonParser parser = new ListJsonParser();
                                               ArrayList list = parser.parseCodeNameResult(response);
                                               dividend.clear();
                                               // The rows are the third element of the parsed
                                               // result. A result with fewer than three entries
                                               // leaves the just-cleared list empty, which shows
                                               // the no-data state.
                                               if (list.size() >= 3) {
                                                   dividend = (ArrayList) list.get(2);
                                               }
                                               if (dividend.size() != 0) {
                                                   hasDividend = true;
                                                   dividend_nodata.setVisibility(View.GONE);
                                                   c_ll.setVisibility(View.VISIBLE);
                                                   dividendArrow.setVisibility(View.VISIBLE);
                                                   QuoteHelper.fillDividendRows(c_ll, dividend, true);
                                               } else {
                                                   hasDividend = false;
                                                   dividend_nodata.setVisibility(View.VISIBLE);
                                                   dividendArrow.setVisibility(View.GONE);
                                                   c_ll.setVisibility(View.GONE);
                                               }
                                           }
                                       }, new AppGlobals.RefreshErrorListener() {
                                           @Override
                                           public void onErrorResponse(VolleyError error) {
                                               hasDividend = false;
                                               dividend_nodata.setVisibility(View.VISIBLE);
                                               dividendArrow.setVisibility(View.GONE);
                                               c_ll.setVisibility(View.GONE);
                                           }
                                       }
                , url, null);
    }

    /**
     * Animates other_field open or closed over 400 ms and turns the expand icon by 180 degrees
     * over the same time. Calls made while an animation runs are ignored.
     */
    private void toggleExpand(int chartflag) {
        if (!isAnimating) {
            isAnimating = true;
            Animation animation = new ExpandCollapseAnimation(other_field, chartflag);

            animation.setDuration(400);
            other_field.startAnimation(animation);
            ViewCompat.animate(expand).rotationBy(180).setDuration(400).setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                }

                @Override
                public void onAnimationEnd(View view) {
                    isAnimating = false;
                    // Flips the expanded flag only when the rotation ends, so the next click's
                    // flag reflects the finished state. SettingHelper.changeQuoteHideExpand is
                    // called right after.
                    QuoteHelper.hasLoaded ^= true;
                    SettingHelper.changeQuoteHideExpand();
                }

                @Override
                public void onAnimationCancel(View view) {
                }
            }).start();

        }
    }


}
