/*
 * Shows a stock's transactions as a list of price rows, each with two horizontal bars sized by the
 * amounts in the third and fourth fields of a record, and highlights the row whose price equals
 * the latest nominal price. sendRequest fetches the rows over HTTP as comma-separated lines, finds
 * the largest combined amount and sends message 102; on that message _refreshUI hands the list to
 * TransactionAdapter for scaling. The nominal price, field "34", comes either from a TCP quote
 * subscription for users with status three, refreshed by the inherited timer, or from a one-off
 * quote callback for everyone else. handleQuoteStruct formats that price and handleUI repaints the
 * list. Login state therefore decides the URL, the footer, pull-to-refresh and whether a timer
 * runs.
 */
package com.talrotia.library.market.quote;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import quote.QuoteBatch;
import quote.QuoteItem;
import app.res.AttrRes;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransactionChartFragment extends TimedRefreshFragment {


    /**
     * The message id that the HTTP parser sends when rows are ready; it matches the update case in
     * _refreshUI.
     */
    public TransactionChartFragment() {
        refreshWhat = 102;
    }
    private View rootView;
    /**
     * Theme colors read in initViews; the active variants mark the row holding the single largest
     * amount on each side.
     */
    private int colorAms, colorNonAms, colorActiveAms, colorActiveNonAms, colorNominalBg, colorPrice;
    private String baseUrl;
    private List<String[]> transactions = new ArrayList();
    /**
     * Largest sum of the third and fourth fields over the last response; it is the divisor that
     * sets the bar scale.
     */
    private double maxAmount;
    /**
     * Field "34" formatted to three decimals; getView highlights rows whose formatted price equals
     * it.
     */
    private String highlightValue;
    private TransactionAdapter adapter;
    private final int refreshWhat;

    private void initViews() {
        TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_quote_ams,
                AttrRes.com_talrotia_quote_non_ams,
                AttrRes.com_talrotia_quote_active_ams,
                AttrRes.com_talrotia_quote_active_non_ams,
                AttrRes.com_talrotia_quote_trans_nominal_bg,
                AttrRes.com_talrotia_quote_trans_price
        });
        // Missing theme attributes fall back to black, the active colors fall back to their plain
        // counterparts, and the nominal background falls back to transparent.
        colorAms = ta.getColor(0, Color.BLACK);
        colorNonAms = ta.getColor(1, Color.BLACK);
        colorActiveAms = ta.getColor(2, colorAms);
        colorActiveNonAms = ta.getColor(3, colorNonAms);
        colorNominalBg = ta.getColor(4, Color.TRANSPARENT);
        colorPrice = ta.getColor(5, Color.BLACK);
        ta.recycle();
        int colorLine = AppJumpUtil.getColorCompat(ColorRes.com_talrotia_quote_line);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(1, colorLine);
        gradientDrawable.setColor(colorNominalBg);
        AppJumpUtil.setBackgroundSafe(rootView.findViewById(ViewIds.view5), gradientDrawable);
        // Every request asks for up to 1000 records; sendRequest prepends the endpoint and stock
        // code.
        baseUrl = AppJumpUtil.getAuthQuery() + "&limit=1000";
        MyListViewItemNoMove lv = (MyListViewItemNoMove) rootView.findViewById(ViewIds.list);
        // The footer is added unless the flag is on and the user has status three. Its time tip
        // shows only without status three, and the remark shows only without the flag.
        if (!AppJumpUtil.isFlagO() || !LoginState.isStatusThree()) {
            View footerView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_support_remark, null);
            ((TransTextView) footerView.findViewById(ViewIds.time)).setText(AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dashboard_hk_stock));
            ((TransTextView) footerView.findViewById(ViewIds.time)).setVisibility(LoginState.isStatusThree() ? View.GONE : View.VISIBLE);
            footerView.findViewById(ViewIds.support_remark).setVisibility(AppJumpUtil.isFlagO() ? View.GONE : View.VISIBLE);
            lv.addFooterView(footerView);
            // Users without status three request delayed data.
            if (!LoginState.isStatusThree())
                baseUrl += "&isDelay=y";
        }
        lv.setAdapter(this.adapter = new TransactionAdapter());
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
        // Pull-to-refresh is offered unless the user has status three and updateType is nonzero. A
        // pull sets isRefreshing so that message 102 can finish the pull layout.
        if (!LoginState.isStatusThree() || SettingHelper.updateType == 0) {
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefreshing = true;
                    // The refresh goes to whatever fragment AppJumpUtil reports as current.
                    AppJumpUtil.currentFragment.refresh();
                }
            });
            lv.setSwipe(swipe);
        } else {
            swipe.setPullable(false);
        }
    }

    @Override
    public void startMyTimer() {
        if (LoginState.isStatusThree()) {
            super.startMyTimer();
        } else {
            sendRequest();
        }
    }

    @Override
    public void _refresh(List codes) {
        if (LoginState.isStatusThree()) {
            super._refresh(codes);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // 101 empties the list, 102 shows the parsed rows scaled by maxAmount, and 106 re-issues
        // the request by removing it and then performing it.
        switch (msg.what) {
            case 101://no data
                transactions.clear();
                adapter.setData(transactions, 0);
                break;
            case 102://update data
                setLoadingVisibility(false);
                // Only a refresh started by a pull is finished here, so timed updates never touch
                // the pull layout.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                adapter.setData(transactions, maxAmount);
                break;
            case 106:
                removeRequest();
                performRequest();
                break;
        }
    }

    @Override
    public void handleQuoteStruct(QuoteItem quoteData, HashMap containerChanged) {
        // Quotes for any code other than the current stock are ignored.
        String code = quoteData.getCode();
        if (!AppJumpUtil.getStockCode().equals(code))
            return;
        Map data = quoteData.getFields();
        if (data.containsKey("34")) {
            // A null nominal is stored as an empty string; otherwise it is formatted to three
            // decimals, the precision getView uses for prices, so the two strings can be compared
            // directly.
            containerChanged.put("34", data.get("34") == null ? "" : StringUtil.formatFixed(data.get("34"), 3));
        }
        // isNeedRefresh tells the quote callback whether handleUI must run; containerChanged may
        // already hold entries from earlier items of the same batch.
        isNeedRefresh = containerChanged.size() > 0;
    }

    @Override
    public void handleUI(HashMap containerChanged) {
        // Only the highlight changes, so rows are redrawn without recomputing the scale.
        if (containerChanged.containsKey("34")) {//nominal
            highlightValue = containerChanged.get("34").toString();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews reads rootView, so it runs after inflation and before the base class wraps the
        // view.
        rootView = inflater.inflate(LayoutRes.com_talrotia_quote_trans_chart, container, false);
        initViews();
        return createView(rootView);
    }

    @Override
    public void sendRequest() {
        // The URL is the endpoint string, then the stock code, then the auth query and options
        // from baseUrl.
        String url = AppJumpUtil.getResString(StringRes2.com_talrotia_dual_trans) + AppJumpUtil.getStockCode() + baseUrl;
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String result) {
                // Rows are cleared on every response; an empty or null body yields an empty list
                // and keeps the previous maxAmount.
                transactions.clear();
                if (result != null && result.length() > 0) {
                    maxAmount = 0;
                    // Worked example: the line "x,12.5,300,200" gives a combined amount of 500; if
                    // that is the largest, maxAmount becomes 500 and this row gets the widest pair
                    // of bars.
                    String[] resultList = result.split("\\n");
                    if (resultList.length > 0) {
                        for (String str : resultList) {
                            String[] record = str.split("\\,");
                            try {
                                // Lines with fewer than four fields still join the list but never
                                // change maxAmount; getView shows them blank.
                                if (record.length > 3 && StringUtil.parseDoubleSafe(record[2]) + StringUtil.parseDoubleSafe(record[3]) > maxAmount) {
                                    maxAmount = StringUtil.parseDoubleSafe(record[2]) + StringUtil.parseDoubleSafe(record[3]);
                                }
                                transactions.add(record);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Message 102 is sent even for an empty response, so the loading view is still
                // hidden.
                mHandler.sendEmptyMessage(refreshWhat);
            }
        }, new AppJumpUtil.RefreshErrorListener(), url, null);
        // Status-three users subscribe over TCP to field "34" for this stock only, replacing any
        // earlier codes and fields.
        if (LoginState.isStatusThree()) {
            codes.clear();
            codes.add(AppJumpUtil.getStockCode());
            fieldList.clear();
            fieldList.add("34");//nominal
            RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType);
        } else {
            // Other users get the nominal once through a callback. Each item runs through
            // handleQuoteStruct, and if anything changed, handleUI is posted to mHandler's thread.
            RequestCommand.requestQuoteCallback(new RefreshContentFragment.QuoteDataCallBack() {
                @Override
                public void onQuoteStart() {

                }

                @Override
                public void onCodesReceived(String[] codes) {

                }

                @Override
                public void onQuoteReceived(QuoteBatch quoteData) {
                    final HashMap containerChanged = new HashMap();
                    if (quoteData.getSize() > 0) {
                        for (QuoteItem quoteItem : quoteData.getItems())
                            handleQuoteStruct(quoteItem, containerChanged);
                    }
                    if (isNeedRefresh) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleUI(containerChanged);
                            }
                        });
                    }
                }
            }, AppJumpUtil.getResString(StringRes2.com_talrotia_quote_trans_chart_nominal, RequestCommand.contentDlKey), AppJumpUtil.getStockCode(), "");
        }
    }

    @Override
    public void removeRequest() {
        if (LoginState.isStatusThree()) {
            RequestCommand.sendQuoteLists(codes, fieldList);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppJumpUtil.logScreen("Quote_CapFlow_TransChart");
        }
    }

    /**
     * Draws one row per record and holds the scale and the largest-amount indexes computed in
     * setData.
     */
    private class TransactionAdapter extends BaseAdapter {
        List<String[]> items = new ArrayList();
        private int maxBuyIndex, maxSellIndex;
        private boolean buyHighlight, sellHighlight;
        private double amountScale;
        /**
         * When true, each row shows the second bar and prices use three decimals; when false,
         * prices use two decimals and there is one bar.
         */
        private boolean showNonAms = true;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Enforces a minimum bar of screenWidth/200 using integer division: on a 1080-wide screen
         * a computed 2.4 becomes 5, since 1080/2.4 = 450 exceeds 200. Zero or negative widths pass
         * through and are cast to int.
         */
        private int toBarWidth(double w1) {
            if (w1 > 0 && getScreenWidth() / w1 > 200) {
                w1 = getScreenWidth() / 200;
            }
            return (int) w1;
        }

        private int getScreenWidth() {
            return AppJumpUtil.screenValue;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_quote_transactions_listitem, parent, false);
                // Each newly inflated row gets height 28; recycled views keep it.
                AppJumpUtil.setViewSize(view, 0, 28);
                view.requestLayout();
                holder = new ViewHolder();
                holder.changeView = (TransTextView) view.findViewById(ViewIds.remark_change);
                holder.amsColorView = (TransTextView) view.findViewById(ViewIds.ams_color);
                holder.amsView = (TransTextView) view.findViewById(ViewIds.AMS);
                if (showNonAms) {
                    holder.nonAmsColorView = (TransTextView) view.findViewById(ViewIds.nonams_color);
                    holder.nonAmsView = (TransTextView) view.findViewById(ViewIds.Non_AMS);
                }
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Rows are filled only once setData has produced a nonzero scale.
            if (amountScale != 0) {
                String[] data = items.get(position);
                // Records with fewer than four fields show blank text and hidden bars.
                if (data.length < 4) {
                    holder.changeView.setText("");
                    holder.amsView.setText("");
                    holder.amsColorView.resizeOrHide(0, 0);
                    if (showNonAms) {
                        holder.nonAmsView.setText("");
                        holder.nonAmsColorView.resizeOrHide(0, 0);
                    }
                } else {
                    String change = StringUtil.formatFixed(data[1], showNonAms ? 3 : 2);
                    holder.changeView.setText(change);
                    // The matching row gets the nominal background and black bold text; other rows
                    // are reset explicitly because a recycled view may still carry the highlight.
                    if (change.equals(highlightValue)) {
                        holder.changeView.setBackgroundColor(colorNominalBg);
                        holder.changeView.setTextColor(Color.BLACK);
                        holder.changeView.setFakeBoldText(true);
                    } else {
                        holder.changeView.setBackgroundColor(Color.TRANSPARENT);
                        holder.changeView.setTextColor(colorPrice);
                        holder.changeView.setFakeBoldText(false);
                    }
                    holder.amsView.setText(data[2] == null ? "" : StringUtil.formatLong(StringUtil.parseLongSafe(data[2])));
                    // Bar width is amount times amountScale: with a 1080 screen and maxAmount 500,
                    // amountScale is 0.972, so 300 gives 291 and 200 gives 194, together about 45%
                    // of the width.
                    double width = amountScale * StringUtil.parseDoubleWithDefault(data[2], 0);
                    holder.amsColorView.resizeOrHide(toBarWidth(width), -1);
                    AppJumpUtil.setViewSize(holder.amsColorView, 0, 17);
                    if (showNonAms) {
                        holder.nonAmsView.setText(data[3] == null ? "" : StringUtil.formatLong(StringUtil.parseLongSafe(data[3])));
                        double width2 = amountScale * StringUtil.parseDoubleWithDefault(data[3], 0);
                        holder.nonAmsColorView.resizeOrHide(toBarWidth(width2), -1);
                        AppJumpUtil.setViewSize(holder.nonAmsColorView, 0, 17);
                        // The active color applies only to the row holding the unique largest
                        // amount on its side.
                        holder.amsColorView.setBackgroundColor(buyHighlight && maxBuyIndex == position ? colorActiveAms : colorAms);
                        holder.nonAmsColorView.setBackgroundColor(sellHighlight && maxSellIndex == position ? colorActiveNonAms : colorNonAms);
                    }
                }
            }
            return view;
        }

        public void setData(List<String[]> data, double maxAmount) {
            // The row with the largest combined amount spans 45% of the screen across its two
            // bars.
            amountScale = getScreenWidth() * 0.45 / maxAmount;//use 45% screen width for buy amount and sell amount
            items.clear();
            // Indexes reset to -1 so that no row matches when no positive amount is found.
            maxSellIndex = -1;
            maxBuyIndex = -1;
            if (data != null) {
                items.addAll(data);
                long buyAmount = 0l;
                long sellAmount = 0l;
                for (int i = 0; i < data.size(); i++) {
                    String[] da = data.get(i);
                    if (da.length > 2) {
                        long buy = StringUtil.parseLongSafe(da[2]);
                        // The flag ends true only when the largest amount is positive and occurs
                        // once: a later tie clears it and a later larger value sets it again. For
                        // 5, 7, 5 it stays on at index 1; for 7, 5, 7 it turns off.
                        if (buy > buyAmount) {
                            buyHighlight = true;
                            maxBuyIndex = i;
                            buyAmount = buy;
                        } else if (buy == buyAmount) {
                            buyHighlight = false;
                        }
                    }
                    // The same unique-maximum rule applies to the fourth field, which drives the
                    // second bar.
                    if (da.length > 3) {
                        long sell = StringUtil.parseLongSafe(da[3]);
                        if (sell > sellAmount) {
                            sellHighlight = true;
                            maxSellIndex = i;
                            sellAmount = sell;
                        } else if (sell == sellAmount) {
                            sellHighlight = false;
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }

        class ViewHolder {
            TransTextView amsView, amsColorView, nonAmsView, nonAmsColorView, changeView;
        }
    }
}
