/*
 * Shows triggered price alerts of one alert type in a RecyclerView with pinned section headers.
 * newInstance puts the type into the fragment arguments. onCreateView inflates the layout, and
 * initViews titles the column headers and attaches an AlertAdapter that has no re-add listener.
 * onQuoteUpdated hands the map's "data" and "sections" entries to the adapter, and onUiRefresh
 * swaps in the forex or stock name cache.
 */
package com.talrotia.library.mq.pricealert;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderItemDecoration;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AlertedListFragment extends BaseAlertFragment {

    private RecyclerView recyclerView;
    private AlertAdapter adapter;
    private View rootView;

    /**
     * Does nothing before rootView is inflated, so it must run after inflation in onCreateView.
     */
    private void initViews() {
        if (rootView == null) {
            return;
        }
        this.requestId = 0;
        // Runs before the adapter is built, since the adapter receives quoteCache as its
        // trigger-name map and timeFormat and dateFormat as they stand at that point.
        loadCache();
        initFormats();
        setupHeaders(alertType);
        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.pinnedHeaderListView1);
        recyclerView.setLayoutManager(new LinearLayoutManager(AppJumpUtil.appContext));
        recyclerView.addItemDecoration(new PinnedHeaderItemDecoration());
        adapter = new AlertAdapter(quoteCache, timeFormat, dateFormat, alertType, null);
        recyclerView.setAdapter(adapter);
    }

    private void setupHeaders(int alertType) {
        // The three header columns are titled currency, bank and type for forex (type 1), and
        // code, name and monitor type for the others.
        int[] headerIds = {ViewIds.field1, ViewIds.field2, ViewIds.field3};
        int[] titleRes;
        if (alertType == 1) {
            titleRes = new int[]{StringRes2.com_talrotia_forex_alert_currency,
                    StringRes2.com_talrotia_forex_alert_bank, StringRes2.com_talrotia_forex_alert_tt_type};
        } else {
            titleRes = new int[]{StringRes2.com_talrotia_price_alerted_code,
                    StringRes2.com_talrotia_price_alerted_name, StringRes2.com_talrotia_price_monitor_type};
        }
        for (int i = 0; i < 3; i++) {
            ((TransTextView) rootView.findViewById(headerIds[i]))
                    .setText(AppJumpUtil.getResString(titleRes[i]));
        }
        // Only type 2 shows field4 and hides field6; the other types keep the layout's defaults.
        if (alertType == 2) {
            ((TransTextView) rootView.findViewById(ViewIds.field4)).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.field6).setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Each visible tab logs its own screen name; any type other than 0 or 2 is logged as
            // the forex alerted list.
            if (alertType == 0) {
                AppJumpUtil.logScreen("PushList_PriceAlert");
            } else if (alertType == 2) {
                AppJumpUtil.logScreen("PushList_FreeAlert");
            } else {
                AppJumpUtil.logScreen("PushList_ForexAlert_Alerted");
            }
        }
    }

    public static AlertedListFragment newInstance(int alertType) {
        Bundle bundle = new Bundle();
        bundle.putInt("alertType", alertType);
        AlertedListFragment fragment = new AlertedListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void refreshOnVisibility(boolean visible) {
        // Forex (type 1) requests data when it becomes visible, and every other type requests when
        // it is hidden.
        if (visible) {
            if (alertType == 1) {
                sendRequest();
            }
        } else if (alertType != 1) {
            sendRequest();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_price_alerted, null, false);
        initViews();
        return createView(rootView);
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    protected void onQuoteUpdated(Map dataMap) {
        // The loading indicator is hidden before the adapter check, so it clears even if the views
        // were never built.
        setLoadingVisibility(false);
        if (adapter == null) {
            return;
        }
        // A null map clears the list, because an empty map with null sections gives zero rows.
        // Missing "data" or "sections" entries reach setData as nulls.
        if (dataMap != null) {
            adapter.setData((Map) dataMap.get("data"),
                    (List) dataMap.get("sections"));
        } else {
            adapter.setData(new TreeMap(), null);
        }
    }

    @Override
    protected void onUiRefresh(Map dataMap) {
        if (adapter != null) {
            // Rebinds names after the name caches change, using the forex cache for type 1 and the
            // stock cache otherwise.
            adapter.setNameMap(alertType == 1
                    ? PriceAlertHelper.fxNameCache : PriceAlertHelper.stockNameCache);
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        return false;
    }
}
