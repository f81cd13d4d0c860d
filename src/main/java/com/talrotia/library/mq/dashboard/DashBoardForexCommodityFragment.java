/*
 * Composite dashboard page that puts two DashboardForexFragment children, built with arguments 0
 * and 1, into the forex-quote and commodities containers of its layout. onCreateView has to run
 * first, because it inflates the layout and creates both children. Until then the child fields are
 * null, so refresh and request calls reach only the parent class. _refresh, performRequest and
 * sendRequest pass each call on to every child that exists, and both children get the same data
 * keys.
 */
package com.talrotia.library.mq.dashboard;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.DataStruct;

import java.util.List;

import app.res.LayoutRes;
import app.res.ViewIds;

/**
 * Dashboard page hosting the forex quote and commodities child fragments.
 */
public class DashBoardForexCommodityFragment extends RefreshContentFragment {

	private View rootView;
	private RefreshContentFragment forexFragment;
	private RefreshContentFragment commoditiesFragment;

	/**
	 * Runs from onCreateView right after inflation. Each call builds new child instances and
	 * overwrites both fields.
	 */
	private void initViews(){
		forexFragment = DashboardForexFragment.newInstance(0);
		commoditiesFragment = DashboardForexFragment.newInstance(1);
		AppJumpUtil.replaceChildFragment(this, ViewIds.dash_board_forex_quote_content, forexFragment);
		AppJumpUtil.replaceChildFragment(this, ViewIds.commodities_content, commoditiesFragment);

	}

	/**
	 * The arguments bundle is left empty, so the page takes no parameters.
	 */
	public static final DashBoardForexCommodityFragment newInstance(){
		DashBoardForexCommodityFragment fragment=new DashBoardForexCommodityFragment();
		Bundle bundle =new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}


	@Override
	public void _refresh(List<DataStruct> keys) {
		super._refresh(keys);
		if (forexFragment != null) {
			forexFragment._refresh(keys);
		}
		if (commoditiesFragment != null) {
			commoditiesFragment._refresh(keys);
		}

	}

	@Override
	public void _refreshUI(Message message) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutRes.com_talrotia_dash_board_forex_quote,null);
		initViews();
		return rootView;
	}

	@Override
	public void performRequest() {
		super.performRequest();
		if (forexFragment != null) {
			forexFragment.performRequest();
		}
		if (commoditiesFragment != null) {
			commoditiesFragment.performRequest();
		}

	}

	/**
	 * Unlike performRequest, this does not call the superclass first; it only passes the call on
	 * to the children.
	 */
	@Override
	public void sendRequest() {
		if (forexFragment != null) {
			forexFragment.sendRequest();
		}
		if (commoditiesFragment != null) {
			commoditiesFragment.sendRequest();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
}
