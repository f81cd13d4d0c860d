/*
 * Shows a capital-flow chart for the current stock inside a pull-to-refresh screen, driven by the
 * timed-refresh base class. onCreateView builds the views and a CapitalFlowView presenter, and the
 * base class's request hooks (sendRequest, removeRequest and the timer) start and stop the
 * presenter's requests. Incoming quote data goes to the presenter, and the presenter's callback
 * ends the loading and pull-refresh state. Login state decides whether updates come from the timer
 * or from a single request, and whether a pull can start one.
 */
package com.talrotia.library.market.quote;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.market.CapitalFlowView;
import quote.QuoteItem;
import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;

import java.util.HashMap;

public class CapFlowFragment extends TimedRefreshFragment {
    private View rootView;
    public CapitalFlowView chartPresenter;

    private View chartLayout;
    private String baseUrl;

    private void initViews() {
        // Login status three gets the plain auth query; every other login state gets the delayed
        // variant with &isDelay=y.
        baseUrl = AppGlobals.getAuthQuery();
        if (!LoginState.isStatusThree()) {
            baseUrl += "&isDelay=y";
        }
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
        // Pull-to-refresh is turned off only when status three is combined with a non-zero
        // SettingHelper.updateType; otherwise a pull goes through requestRefresh.
        if (LoginState.isStatusThree() && SettingHelper.updateType != 0) {
            swipe.setPullable(false);
        } else {
            swipe.setOnRefreshListener(() -> requestRefresh());
        }
        chartLayout = rootView.findViewById(ViewIds.single_donut_chart_layout);

    }

    private void requestRefresh() {
        // Set before refreshing so finishRefresh knows it must also close the pull animation when
        // the presenter reports back.
        isRefreshing = true;
        // The refresh goes through the globally current fragment, not through this instance
        // directly.
        AppGlobals.currentFragment.refresh();
    }


    private void finishRefresh() {
        // Runs from the presenter's callback; the loading indicator is always hidden, but
        // compeleteRefresh is only called when a pull started the load.
        setLoadingVisibility(false);
        if (isRefreshing)
            compeleteRefresh();
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // Messages other than 106 and 101 only get the base handling above.
        switch (msg.what) {
            case 106: {
                // Outstanding requests are stopped before the stock code is reset, so the request
                // started by performRequest runs for the new code.
                removeRequest();
                if (chartPresenter != null)
                    chartPresenter.setStockCode(AppGlobals.getStockCode(), 1, true);
                performRequest();
                break;
            }
            case 101: {
                if (chartPresenter != null) {
                    // Message 101 is relayed to the presenter's own handler as message 1001.
                    chartPresenter.uiHandler.sendEmptyMessage(1001);

                }
                break;
            }

        }
    }


    @Override
    public void handleQuoteStruct(QuoteItem item, HashMap changedMap) {
        if (chartPresenter != null)
            chartPresenter.collectResponse(item, changedMap);
        isNeedRefresh = true;
    }

    @Override
    public void handleUI(HashMap m) {
        if (chartPresenter != null)
            chartPresenter.updateData(m);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView must be inflated before initViews, which looks up the refresh and chart layouts
        // inside it.
        rootView = inflater.inflate(LayoutRes.com_talrotia_quote_trans_pie_layout, null);
        code108 = new String[]{"17", "65", "75",};
        initViews();
        // Built after initViews because it needs chartLayout; the callback set next is how the
        // presenter ends the loading state.
        chartPresenter = new CapitalFlowView(inflater, chartLayout, 1);
        chartPresenter.setCallback(() -> {
            finishRefresh();
        });
        if (chartLayout != null) {
            chartLayout.setVisibility(View.VISIBLE);
        }
        if (chartPresenter != null) {
            chartPresenter.selectPage(0, AppGlobals.getStockCode());
        }
        return createView(rootView);
    }

    @Override
    public void removeRequest() {
        // Requests are stopped only in login status three; in other states this does nothing.
        if (LoginState.isStatusThree())
            if (chartPresenter != null)
                chartPresenter.stopRequests();

    }

    @Override
    public void sendRequest() {
        if (chartPresenter != null) {
            chartPresenter.startRequests(commandType);
        }

    }

    @Override
    public void sendRequestIsSSForHttp() {
        // Ends the loading and pull state first, then gives the presenter the analysis type and
        // stock code without calling startRequests.
        setLoadingVisibility(false);
        compeleteRefresh();
        if (chartPresenter != null) {
            chartPresenter.setAnalysisType(commandType);
            chartPresenter.setStockCode(AppGlobals.getStockCode(), 1);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppGlobals.logScreen("Quote_CapFlow_CapFlow");
        }

    }

    @Override
    public void startMyTimer() {
        // In status three the base class's timer handles updates; otherwise the base timer is
        // skipped and sendRequest is called once.
        if (LoginState.isStatusThree()) {
            super.startMyTimer();
        } else {
            sendRequest();
        }
    }

}
