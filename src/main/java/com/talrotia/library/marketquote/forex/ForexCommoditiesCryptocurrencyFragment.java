/*
 * Hosts two child lists, the commodity quotes and the cryptocurrency list, each placed into its
 * own container of the inflated layout. The host drives the page through refresh, request and
 * visibility calls, and the page passes each of them on to both children. Refresh, performRequest
 * and the visibility hint reach the base class first, but sendRequest does not. The children exist
 * only once onCreateView has run, so calls made before that reach this page alone.
 */
package com.talrotia.library.marketquote.forex;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.DataStruct;
import com.talrotia.library.mq.dashboard.DashboardForexFragment;

import java.util.List;

import app.res.LayoutRes;
import app.res.ViewIds;

/**
 * The commodities and cryptocurrency page: the commodity quotes (DashboardForexFragment type 1)
 * above the cryptocurrency list. The page type names its host: 0 the global dashboard, 1 the
 * cryptocurrency menu, 2 the forex page's tab, where the commodity block takes the remark colour
 * and opens a pushed commodity chart.
 */
public class ForexCommoditiesCryptocurrencyFragment extends RefreshContentFragment {

    private View rootView;
    private int pageType;
    private RefreshContentFragment commoditiesFragment;
    private RefreshContentFragment cryptoFragment;

    public static ForexCommoditiesCryptocurrencyFragment newInstance(int pageType) {
        ForexCommoditiesCryptocurrencyFragment fragment = new ForexCommoditiesCryptocurrencyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pageType", pageType);
        fragment.setArguments(bundle);
        // The field is set as well as the argument, so getPageType gives the value before onCreate
        // runs.
        fragment.pageType = pageType;
        return fragment;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public RefreshContentFragment getCommoditiesFragment() {
        return commoditiesFragment;
    }

    public RefreshContentFragment getCryptoFragment() {
        return cryptoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The arguments survive when the fragment is recreated. If the key is missing, the
            // current field value is kept.
            pageType = getArguments().getInt("pageType", pageType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_forex_commodities_cryptocurrency, null);
        // Both children are built again each time the view is created. So the getters return the
        // lists of the current view, not of an earlier one.
        commoditiesFragment = DashboardForexFragment.newInstance(1);
        cryptoFragment = new ForexCryptocurrencyFragment();
        // Each child goes into its container id through AppJumpUtil.replaceChildFragment, with
        // this page as the parent.
        AppJumpUtil.replaceChildFragment(this, ViewIds.commodities_content, commoditiesFragment);
        AppJumpUtil.replaceChildFragment(this, ViewIds.cryptocurrency_content, cryptoFragment);
        return rootView;
    }

    @Override
    public void _refresh(List<DataStruct> dataList) {
        super._refresh(dataList);
        // Null before the first onCreateView, in which case only the base class sees the data.
        if (commoditiesFragment != null) {
            commoditiesFragment._refresh(dataList);
        }
        if (cryptoFragment != null) {
            cryptoFragment._refresh(dataList);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void performRequest() {
        // The base request runs first, and then each child's request, commodities before
        // cryptocurrency.
        super.performRequest();
        if (commoditiesFragment != null) {
            commoditiesFragment.performRequest();
        }
        if (cryptoFragment != null) {
            cryptoFragment.performRequest();
        }
    }

    /** Only the two lists send requests. */
    @Override
    public void sendRequest() {
        if (commoditiesFragment != null) {
            commoditiesFragment.sendRequest();
        }
        if (cryptoFragment != null) {
            cryptoFragment.sendRequest();
        }
    }

    /** The hosts show and hide this page as one tab, so both lists follow it. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This page's own hint is set before the children are told, so its state is current when
        // theirs changes.
        super.setUserVisibleHint(isVisibleToUser);
        if (commoditiesFragment != null) {
            commoditiesFragment.setUserVisibleHint(isVisibleToUser);
        }
        if (cryptoFragment != null) {
            cryptoFragment.setUserVisibleHint(isVisibleToUser);
        }
    }
}
