/*
 * Lists a stock's trades grouped by price as rows of horizontal bars, one bar for the AMS volume
 * and one for the non-AMS volume, and highlights the row whose price matches the latest quoted
 * price. sendRequest fetches rows over HTTP as newline-separated, comma-separated text, parses
 * them into transactions while tracking maxVolume, and posts message 102 so _refreshUI hands them
 * to TransactionAdapter. The same call gets field 34 for stockCode, either through a TCP request
 * or a one-off quote callback depending on LoginState.isStatusThree(), and handleQuoteStruct then
 * handleUI store it in highlightPrice. Bar and price colors come from theme attributes read in
 * initViews.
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

import quote.QuoteBatch;
import quote.QuoteItem;
import app.res.AttrRes;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * 交易统计图
 */
public class TransChartFragment extends TimedRefreshFragment{
    private View rootView;
    private String stockCode;
    private TransactionAdapter adapter;
    /**
     * Largest sum of columns 2 and 3 over all parsed rows; the bar scale is derived from it.
     */
    private double maxVolume;
    /**
     * Field 34 formatted to three decimals; getView compares it by string equality with each row's
     * formatted price.
     */
    private String highlightPrice;
    /**
     * Message sent once a response is parsed; _refreshUI matches it to push rows into the adapter.
     */
    private final int messageWhat = 102;
    /**
     * Holds String[] rows. The response callback clears and refills it, and setTransactions copies
     * the row references into the adapter's own list.
     */
    private List transactions = new ArrayList<String[]>();
    /**
     * Query suffix appended after the stock code in sendRequest; initViews builds it once.
     */
    private String requestUrl;
    /*AMS background color*/
    private int amsColor;
    /*AMS background color(active)*/
    private int activeAmsColor;
    /*Non AMS background*/
    private int nonAmsColor;
    /*Non AMS background color(active)*/
    private int activeNonAmsColor;
    /*nominal text background*/
    private int nominalBgColor;
    /*nominal price*/
    private int priceColor;

    /**
     * Draws one row per transaction. The price comes from column 1, the AMS volume from column 2
     * and the non-AMS volume from column 3, and each volume bar's length is scaled by scale.
     */
    private class TransactionAdapter extends BaseAdapter {
        /**
         * Pixels per unit of volume, set by setTransactions so the largest combined row spans 45%
         * of the bar width.
         */
        private double scale;//比例

        List items = new ArrayList<String[]>();
        private boolean amsHighlighted;
        private boolean nonAmsHighlighted;

        private int getBarWidth() {
            return AppJumpUtil.screenValue;
        }

        /**
         * Raises positive lengths below a floor of barWidth/200 up to that floor. Example: with a
         * bar width of 1080 and a length of 3.0, 1080/3 = 360 > 200, so the result is 1080/200 =
         * 5. Zero and negative values pass through truncated.
         */
        private int toBarLength(double width) {
            int result = (int) width;
            if (width > 0 && getBarWidth() / width > 200) {
                result = getBarWidth() / 200;
            }
            return result;
        }

        /**
         * Example: a bar width of 1080 and maxVolume 2000 give scale 0.243, so 1000 units draw
         * about 243 px. The loop also records the row holding the strictly largest AMS and non-AMS
         * values, each with a highlight flag.
         */
        public void setTransactions(List transactions, double maxVolume) {
            this.scale = getBarWidth() * 0.45 / maxVolume;
            items.clear();
            maxNonAmsIndex = -1;
            maxAmsIndex = -1;
            if (transactions != null) {
                items.addAll(transactions);
                long amsMax = 0;
                long nonAmsMax = 0;
                for (int i = 0; i < transactions.size(); i++) {
                    String[] transItem = (String[]) transactions.get(i);
                    // Rows with no column 2 are skipped when finding the AMS maximum, but they
                    // stay in items.
                    if (transItem.length > 2) {
                        long amsCurrent = StringUtil.parseLongSafe(transItem[2]);
                        if (amsCurrent > amsMax) {
                            amsMax = amsCurrent;
                            maxAmsIndex = i;
                            amsHighlighted = true;
                        } else if (amsCurrent == amsMax) {
                            amsHighlighted = false;
                        }
                    }
                    if (transItem.length > 3) {
                        long nonAmsCurrent = StringUtil.parseLongSafe(transItem[3]);
                        if (nonAmsCurrent > nonAmsMax) {
                            nonAmsMax = nonAmsCurrent;
                            maxNonAmsIndex = i;
                            nonAmsHighlighted = true;
                        } else if (nonAmsCurrent == nonAmsMax) {
                            nonAmsHighlighted = false;
                        }
                    }
                }
            }
            // Redraws the list with the new rows and the new scale.
            notifyDataSetChanged();
        }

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
         * Never reassigned in the shown code, so the non-AMS column and three-decimal prices are
         * always used.
         */
        private boolean showNonAms = true;
        /*AMS transaction highlight*/
        private int maxAmsIndex;
        /*Non-AMS transaction highlight*/
        private int maxNonAmsIndex;
        /**
         * Views are reused through the ViewHolder tag, so every branch below has to reset any text
         * or color it may have set on an earlier row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_quote_transactions_listitem, parent, false);
                // The row height is fixed at 28 through setViewSize, and requestLayout applies it.
                AppJumpUtil.setViewSize(convertView, 0, 28);
                convertView.requestLayout();

                viewHolder = new ViewHolder();
                viewHolder.changeView = (TransTextView) convertView.findViewById(ViewIds.remark_change);
                viewHolder.amsColorView = (TransTextView) convertView.findViewById(ViewIds.ams_color);
                viewHolder.amsView = (TransTextView) convertView.findViewById(ViewIds.AMS);
                if (showNonAms) {
                    viewHolder.nonAmsColorView = (TransTextView) convertView.findViewById(ViewIds.nonams_color);
                    viewHolder.nonAmsView = (TransTextView) convertView.findViewById(ViewIds.Non_AMS);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // When scale is 0 the view is returned unfilled, so a recycled row keeps its old
            // content.
            if (scale == 0) {
                return convertView;
            }
            String[] transaction = (String[]) items.get(position);
            // Rows with fewer than four columns are shown blank with zero-size bars instead of
            // being dropped.
            if (transaction.length < 4) {
                viewHolder.changeView.setText("");
                viewHolder.amsView.setText("");
                viewHolder.amsColorView.resizeOrHide(0, 0);
                if (showNonAms) {
                    viewHolder.nonAmsView.setText("");
                    viewHolder.nonAmsColorView.resizeOrHide(0, 0);
                }
                return convertView;
            }
            // Three decimals, the same as field 34 in handleQuoteStruct, so the equality test
            // below can match.
            String priceStr = StringUtil.formatFixed(transaction[1], showNonAms ? 3 : 2);
            viewHolder.changeView.setText(priceStr);
            // Only the row equal to the latest price gets the highlight style; the others are
            // reset explicitly because views are reused.
            if(priceStr.equals(highlightPrice)){
                viewHolder.changeView.setBackgroundColor(nominalBgColor);
                viewHolder.changeView.setTextColor(Color.BLACK);
                viewHolder.changeView.setFakeBoldText(true);
            }else{
                viewHolder.changeView.setBackgroundColor(Color.TRANSPARENT);
                viewHolder.changeView.setTextColor(priceColor);
                viewHolder.changeView.setFakeBoldText(false);
            }

            // A null volume shows "", and otherwise the parsed value is reformatted by
            // StringUtil.formatLong.
            viewHolder.amsView.setText(transaction[2] == null ? "" : StringUtil.formatLong(StringUtil.parseLongSafe(transaction[2])));

            double value = StringUtil.parseDoubleWithDefault(transaction[2], 0);
            // Example: with scale 0.243 and 1000 in column 2, the bar is toBarLength(243.0) = 243
            // px.
            viewHolder.amsColorView.resizeOrHide(toBarLength(scale * value), -1);
            AppJumpUtil.setViewSize(viewHolder.amsColorView, 0, 17);

            if (showNonAms) {
                // This column uses the same safe parse as the AMS column above.
                viewHolder.nonAmsView.setText(transaction[3] == null ? "" : StringUtil.formatLong(StringUtil.parseLongSafe(transaction[3])));

                double value1 = StringUtil.parseDoubleWithDefault(transaction[3], 0);
                viewHolder.nonAmsColorView.resizeOrHide(toBarLength(scale * value1), -1);
                AppJumpUtil.setViewSize(viewHolder.nonAmsColorView, 0, 17);

                // The highlight colors are set only inside this branch, and only for the row at
                // the recorded maximum index while its flag is true.
                viewHolder.amsColorView.setBackgroundColor((amsHighlighted && maxAmsIndex == position) ? activeAmsColor : amsColor);
                viewHolder.nonAmsColorView.setBackgroundColor((nonAmsHighlighted && maxNonAmsIndex == position) ? activeNonAmsColor : nonAmsColor);
            }

            return convertView;
        }

        class ViewHolder {
            TransTextView changeView;
            TransTextView amsColorView;
            TransTextView amsView;
            TransTextView nonAmsColorView;
            TransTextView nonAmsView;
        }
    }

    /**
     * Reads the six theme colors by array index. The active colors default to the plain ones when
     * the attribute is absent, and the price background defaults to transparent.
     */
    private void initViews(){
        TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
            AttrRes.com_talrotia_quote_ams,
            AttrRes.com_talrotia_quote_non_ams,
            AttrRes.com_talrotia_quote_active_ams,
            AttrRes.com_talrotia_quote_active_non_ams,
            AttrRes.com_talrotia_quote_trans_nominal_bg,
            AttrRes.com_talrotia_quote_trans_price});
        amsColor = ta.getColor(0, Color.BLACK);
        nonAmsColor = ta.getColor(1, Color.BLACK);
        activeAmsColor = ta.getColor(2, amsColor);
        activeNonAmsColor = ta.getColor(3, nonAmsColor);
        nominalBgColor = ta.getColor(4, Color.TRANSPARENT);
        priceColor = ta.getColor(5, Color.BLACK);
        // The TypedArray must be recycled once the colors have been read out of it.
        ta.recycle();

        int lineColor = AppJumpUtil.getColorCompat(ColorRes.com_talrotia_quote_line);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(1, lineColor);
        gradientDrawable.setColor(nominalBgColor);
        // view5 gets a 1 px line-colored border filled with the same background as the highlighted
        // price cell.
        View highlightRow = rootView.findViewById(ViewIds.view5);
        AppJumpUtil.setBackgroundSafe(highlightRow, gradientDrawable);

        // Up to 1000 rows are requested, and the text is appended after the stock code in
        // sendRequest.
        requestUrl = AppJumpUtil.getAuthQuery() + "&limit=1000";
        MyListViewItemNoMove list = (MyListViewItemNoMove) rootView.findViewById(ViewIds.list);
        // The remark footer is added when either condition fails. Its time text is shown only when
        // not isStatusThree, and its remark only when isFlagO is false.
        if (!AppJumpUtil.isFlagO() || !LoginState.isStatusThree()) {
            View view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_support_remark, null);
            TransTextView timeTextView = (TransTextView) view.findViewById(ViewIds.time);
            timeTextView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dashboard_hk_stock));
            timeTextView.setVisibility(LoginState.isStatusThree() ? View.GONE : View.VISIBLE);
            view.findViewById(ViewIds.support_remark).setVisibility(AppJumpUtil.isFlagO() ? View.GONE : View.VISIBLE);
            list.addFooterView(view);
            // Without isStatusThree the request also gets isDelay=y.
            if (!LoginState.isStatusThree()) {
                requestUrl = requestUrl + "&isDelay=y";
            }
        }

        adapter = new TransactionAdapter();
        list.setAdapter(adapter);
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
        // With isStatusThree and a non-zero updateType, pulling is disabled; otherwise a pull
        // marks isRefreshing and refreshes the current fragment.
        if (LoginState.isStatusThree() && SettingHelper.updateType != 0) {
            swipe.setPullable(false);
        } else {
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The flag is set so that message 102 knows to finish the pull animation.
                    isRefreshing = true;
                    AppJumpUtil.currentFragment.refresh();
                }
            });
            list.setSwipe(swipe);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The code is read before onCreateView, which needs it for requests and for matching quote
        // items.
        stockCode = RevampUtils.getQuoteCodeArgument(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_quote_trans_chart, container, false);
        // initViews needs rootView, so it runs after the inflate.
        initViews();
        RevampUtils.adjustQuoteBottomBlank(rootView, 8);
        return createView(rootView);
    }

    @Override
    public void _refresh(List codelist) {
        // Timed refresh is only passed to the base class when isStatusThree.
        if (LoginState.isStatusThree()) {
            super._refresh(codelist);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // 101 empties the list, 102 applies a parsed response, and 106 sends the requests again.
        switch (msg.what) {
            case 101:
                transactions.clear();
                // Passing 0 as maxVolume only affects scale; the list itself is emptied.
                adapter.setTransactions(transactions, 0);
                break;
            case messageWhat:
                setLoadingVisibility(false);
                // The pull indicator is finished only for refreshes started by a pull.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                adapter.setTransactions(transactions, maxVolume);
                break;
            // Calls removeRequest before performRequest, so the old request goes out again before
            // the new one.
            case 106:
                removeRequest();
                performRequest();
        }
    }

    @Override
    public void handleQuoteStruct(QuoteItem quoteItem, HashMap map) {
        // Items for any other code are ignored, and a blank stockCode matches nothing.
        String code = quoteItem.getCode();
        if (!StringUtil.isBlank(stockCode) && stockCode.equals(code)) {
            Map quoteMap = quoteItem.getFields();
            if (quoteMap.containsKey("34")) {
                // A present but null price becomes "", and otherwise it is formatted to three
                // decimals to match the row prices.
                map.put("34", quoteMap.get("34") == null ? "" : StringUtil.formatFixed(quoteMap.get("34"), 3));
            }
            // The map passed in onQuoteReceived is shared across all items, so once it holds a
            // value this stays true for later matches.
            isNeedRefresh = map.size() > 0;
        }
    }

    @Override
    public void handleUI(HashMap map) {
        // Only field 34 is handled. The adapter is notified so every visible row compares its
        // price again.
        if (map.containsKey("34")) {
            //price
            highlightPrice = map.get("34").toString();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void removeRequest() {
        if (LoginState.isStatusThree()) {
            RequestCommand.sendQuoteLists(codes, fieldList);
        }
    }

    @Override
    public void sendRequest() {
        // The URL is the resource string, then the stock code, then the query suffix built in
        // initViews.
        StringBuilder url = new StringBuilder(AppJumpUtil.getResString(StringRes2.com_talrotia_dual_trans)).append(stockCode).append(requestUrl);
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                transactions.clear();
                // An empty or null response still sends message 102, so the list is emptied; in
                // that case maxVolume keeps its previous value.
                if (response != null && response.length() > 0) {
                    maxVolume = 0;
                    String[] responseArray = response.split("\\n");
                    if (responseArray.length > 0) {
                        for (String transaction : responseArray) {
                            String[] transArray = transaction.split("\\,");
                            try {
                                // Example: a row with 200 and 300 in columns 2 and 3 raises
                                // maxVolume to 500 if it was lower. Rows with fewer than four
                                // columns are still added but do not affect the maximum.
                                if (transArray.length > 3 && StringUtil.parseDoubleSafe(transArray[2]) + StringUtil.parseDoubleSafe(transArray[3]) > maxVolume) {
                                    maxVolume = StringUtil.parseDoubleSafe(transArray[2]) + StringUtil.parseDoubleSafe(transArray[3]);
                                }
                                transactions.add(transArray);
                            } catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                // The rows are applied in _refreshUI through the handler rather than here.
                mHandler.sendEmptyMessage(messageWhat);
            }
        }, new AppJumpUtil.RefreshErrorListener(), url.toString(), null);

        // With isStatusThree, field 34 for this code is requested over TCP; otherwise one callback
        // request delivers the price.
        if (LoginState.isStatusThree()) {
            codes.clear();
            if (!StringUtil.isBlank(stockCode)) {
                codes.add(stockCode);
            }
            fieldList.clear();
            fieldList.add("34");
            RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType);
        } else {
            // Each item is passed through handleQuoteStruct into one shared map. handleUI is
            // posted to mHandler only if isNeedRefresh was set.
            RequestCommand.requestQuoteCallback(new RefreshContentFragment.QuoteDataCallBack() {
                @Override
                public void onQuoteStart() {

                }

                @Override
                public void onCodesReceived(String[] strings) {

                }

                @Override
                public void onQuoteReceived(QuoteBatch quoteBatch) {
                    final HashMap updateMap = new HashMap();
                    if (quoteBatch.getCount() > 0) {
                        List<QuoteItem> stocks = quoteBatch.getItems();
                        for (QuoteItem stockQuote : stocks) {
                            handleQuoteStruct(stockQuote, updateMap);
                        }
                    }
                    if (isNeedRefresh) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleUI(updateMap);
                            }
                        });
                    }
                }
            }, AppJumpUtil.getResString(StringRes2.com_talrotia_quote_trans_chart_nominal, RequestCommand.contentDlKey), stockCode, "");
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The screen is logged each time the fragment becomes visible, with RevampUtils.versionTag
        // as a prefix.
        if (isVisibleToUser) {
            AppJumpUtil.logScreen(RevampUtils.versionTag+"Quote_CapFlow_TransChart");
        }
    }
}
