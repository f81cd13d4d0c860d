/*
 * Fetches transaction rows for a stock code and shows them in views found inside a given root
 * view. A constructor runs initViews to find the child views and create the adapter. requestData
 * sends the query with parseData and onError as callbacks. parseData fills rows and maxValue,
 * passes them to the adapter and posts the visibility update to the Handler made when the panel
 * was built; onError posts showEmpty the same way. hasData decides which of list, arrow and empty
 * text is shown, and whether a tap reaches clickListener.
 */
package com.talrotia.library.market.quote;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.adapters.TransactionsAdapter;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.TransTextView;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class Top5Panel {
    public interface Top5ClickListener {
        void onTop5Click();
    }

    private View rootView;
    public TransTextView titleView;
    public MyListView listView;
    public TransTextView emptyView;
    public LinearLayout top5Layout;
    private ImageView arrowView;
    public TransactionsAdapter adapter;
    public List rows;
    /**
     * Becomes true once a response splits into at least one row.
     */
    public boolean hasData;
    /**
     * Largest sum of the third and fourth columns over the parsed rows; passed to the adapter with
     * the rows.
     */
    public double maxValue;
    /**
     * new Handler() binds to the constructing thread's Looper, so construct the panel on a thread
     * that has one.
     */
    public Handler handler;
    /**
     * When true, no tap listener is set and the arrow stays hidden.
     */
    public boolean compact;
    /**
     * When blank, requestData uses AppJumpUtil.getStockCode() instead.
     */
    public String code;
    public Top5ClickListener clickListener;

    /**
     * Only the first compact argument is read; passing none leaves compact false.
     */
    public Top5Panel(String stockCode, View view, Top5ClickListener clickListener, boolean... compact) {
        this.rows = new ArrayList();
        this.hasData = false;
        this.handler = new Handler();
        this.compact = false;
        this.code = stockCode;
        this.rootView = view;
        this.clickListener = clickListener;
        if (compact != null && compact.length > 0) {
            this.compact = compact[0];
        }
        this.initViews();
    }

    /**
     * Leaves code null.
     */
    public Top5Panel(View view, Top5ClickListener clickListener, boolean... compact) {
        this.rows = new ArrayList();
        this.hasData = false;
        this.handler = new Handler();
        this.compact = false;
        this.rootView = view;
        this.clickListener = clickListener;
        if (compact != null && compact.length > 0) {
            this.compact = compact[0];
        }
        this.initViews();
    }

    private void updateVisibility() {
        this.listView.setVisibility(this.hasData ? View.VISIBLE : View.GONE);
        // The arrow needs both data and non-compact mode.
        this.arrowView.setVisibility((this.hasData && !this.compact) ? View.VISIBLE : View.GONE);
        this.emptyView.setVisibility(!this.hasData ? View.VISIBLE : View.GONE);
    }

    /*
     * Parses the comma-separated rows of the response and tracks the largest
     * sum of the third and fourth columns for the adapter.
     */
    private void parseData(String response) {
        this.rows.clear();
        this.hasData = false;
        if (response != null && response.length() > 0) {
            this.maxValue = 0.0d;
            String[] rows = response.split("\\n");
            if (rows != null && rows.length > 0) {
                // A response made only of newlines splits into an empty array, so hasData stays
                // false.
                this.hasData = true;
                for (int i = 0; i < rows.length; i++) {
                    try {
                        String[] x = rows[i].toString().split("\\,");
                        // Rows with four or more columns and numeric third and fourth values count
                        // toward the maximum; other rows are still added. For example, "a,b,3,4" gives 7.
                        Double third = x.length > 3 ? StringUtil.toDoubleOrNull(x[2]) : null;
                        Double fourth = x.length > 3 ? StringUtil.toDoubleOrNull(x[3]) : null;
                        if (third != null && fourth != null && third + fourth > this.maxValue) {
                            this.maxValue = third + fourth;
                        }
                        this.rows.add(x);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The adapter update runs on the callback's thread, while the visibility change goes
        // through the handler.
        this.adapter.setData(this.rows, this.maxValue);
        this.handler.post(() -> {
            this.updateVisibility();
        });
    }

    private void showEmpty() {
        this.listView.setVisibility(View.GONE);
        this.arrowView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.VISIBLE);
    }

    private void onError(VolleyError volleyError) {
        // Rows already held are kept; only the views switch to the empty state.
        this.hasData = false;
        this.handler.post(() -> {this.showEmpty(); });
    }

    /**
     * Empties the adapter but leaves visibility unchanged until the next parse or error.
     */
    public void clear() {
        this.rows.clear();
        this.adapter.setData(this.rows, 0.0d);
        this.hasData = false;
    }

    /**
     * The URL is the resource base, then code, then the auth query, then "&limit=5", plus
     * "&isDelay=y" when appsFlyerEnabled is false. For code "X" that gives base + "X" + auth +
     * "&limit=5&isDelay=y".
     */
    public void requestData() {
        String s1 = AppJumpUtil.getAuthQuery();
        s1 = s1 + "&limit=5" ;
        if (!AppJumpUtil.appsFlyerEnabled) {
            s1 = s1 + "&isDelay=y";
        }
        String url = AppJumpUtil.getResString(StringRes2.com_talrotia_dual_trans)
                + (StringUtil.isBlank(this.code) ? AppJumpUtil.getStockCode() : this.code)
                + s1;

        RequestCommand.send4StringData((res)->{this.parseData(res);},(err)-> {this.onError(err);},url, null);
    }

    public void initViews() {
        this.top5Layout = (LinearLayout) this.rootView.findViewById(ViewIds.top5_ll);
        if (!this.compact) {
            // The listener checks hasData at tap time, so taps before data arrives are ignored.
            this.top5Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Top5Panel.this.hasData && Top5Panel.this.clickListener != null) {
                        Top5Panel.this.clickListener.onTop5Click();
                    }
                }
            });
        }

        this.titleView = (TransTextView) this.rootView.findViewById(ViewIds.top5_title);
        this.arrowView = (ImageView) this.rootView.findViewById(ViewIds.top5_arrow);
        this.listView = (MyListView) this.rootView.findViewById(ViewIds.trans_listview);
        this.emptyView = (TransTextView) this.rootView.findViewById(ViewIds.top5_empty_tv);
        // The empty text fills the width at a height of 120.
        AppJumpUtil.setViewSize(this.emptyView, ViewGroup.LayoutParams.MATCH_PARENT, 120);
        TransactionsAdapter adapter = new TransactionsAdapter();
        this.adapter = adapter;
        this.listView.setAdapter(adapter);
        this.listView.setFocusable(false);
    }
}
