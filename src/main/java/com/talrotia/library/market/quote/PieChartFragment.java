/*
 * Shows a capital-flow chart for one quote inside a timed-refresh fragment, with all data work
 * done by a CapitalFlowView controller. onCreate reads the quote key, and onCreateView inflates
 * the layout, wires pull-to-refresh and builds the controller, whose callback ends the loading and
 * refresh states. Inherited hooks forward requests, responses and UI messages to the controller.
 * The login state decides between a repeating timer and a single request.
 */
package com.talrotia.library.market.quote;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;

import java.util.HashMap;

import app.market.CapitalFlowView;
import app.res.LayoutRes;
import app.res.ViewIds;
import quote.QuoteItem;

public class PieChartFragment extends TimedRefreshFragment {

    private View rootView, chartLayout;
    public CapitalFlowView pieController;

    private String quoteKey, requestUrl;

    /**
     * Needs rootView inflated first. Users not in status three get the delayed query flag;
     * pull-to-refresh is off only when in status three with a non-zero update type.
     */
    private void initViews() {
        requestUrl = AppJumpUtil.getAuthQuery();
        if (!LoginState.isStatusThree()) {
            requestUrl += "&isDelay=y";
        }
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
        if (LoginState.isStatusThree() && SettingHelper.updateType != 0) {
            swipe.setPullable(false);
        } else {
            swipe.setOnRefreshListener(() -> {
                refreshData();
            });
        }
        chartLayout = rootView.findViewById(ViewIds.single_donut_chart_layout);
    }

    private void refreshData() {
        // Marking the refresh as user-started lets onRefreshComplete close the pull gesture later.
        isRefreshing = true;
        AppJumpUtil.currentFragment.refresh();
    }

    private void onRefreshComplete() {
        setLoadingVisibility(false);
        if (isRefreshing) {
            compeleteRefresh();
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            // Stops current requests (only done in status three), resets the controller's stock
            // code, then requests again.
            case 106:
                removeRequest();
                if (pieController != null) {
                    pieController.setStockCode(quoteKey, 1, true);
                }
                performRequest();
                break;
            case 101:
                if (pieController != null) {
                    pieController.uiHandler.sendEmptyMessage(1001);
                }
                break;
        }
    }

    @Override
    public void handleQuoteStruct(QuoteItem item, HashMap dataMap) {
        if (pieController != null) {
            pieController.collectResponse(item, dataMap);
        }
        // Flagged after every response, whether or not a controller exists.
        isNeedRefresh = true;
    }

    @Override
    public void handleUI(HashMap dataMap) {
        if (pieController != null) {
            pieController.updateData(dataMap);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        quoteKey = RevampUtils.getQuoteCodeArgument(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_quote_trans_pie_layout_revamp, null);
        code108 = new String[]{"17", "65", "75"};
        // initViews must run before the controller is built, since it looks up the chartLayout
        // that the controller draws into.
        initViews();
        RevampUtils.adjustQuoteBottomBlank(rootView);
        pieController = new CapitalFlowView(inflater, chartLayout, 1);
        // The controller's callback ends the loading view and, for user pulls, the refresh
        // animation.
        pieController.setCallback(() -> onRefreshComplete());
        if (chartLayout != null) {
            chartLayout.setVisibility(View.VISIBLE);
        }
        if (pieController != null) {
            pieController.selectPage(0, quoteKey);
        }
        return createView(rootView);
    }

    @Override
    public void removeRequest() {
        if (LoginState.isStatusThree()) {
            if (pieController != null) pieController.stopRequests();
        }
    }

    @Override
    public void sendRequest() {
        if (pieController != null) {
            pieController.startRequests(commandType);
        }
    }

    @Override
    public void sendRequestIsSSForHttp() {
        // Refresh states are closed at once here, before the controller is given the analysis type
        // and stock code.
        setLoadingVisibility(false);
        compeleteRefresh();
        if (pieController != null) {
            pieController.setAnalysisType(commandType);
            pieController.setStockCode(quoteKey, 1);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //event logging
            AppJumpUtil.logScreen(RevampUtils.versionTag + "Quote_CapFlow_CapFlow");
        }
    }

    @Override
    public void startMyTimer() {
        // Status three gets the inherited repeating timer; anyone else gets one request only.
        if (LoginState.isStatusThree()) {
            super.startMyTimer();
        } else {
            sendRequest();
        }
    }


}
