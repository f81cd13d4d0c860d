/*
 * Shows the top rising and falling US industries in two grids, each with its leading stock, and
 * runs in one of two modes chosen by `LoginState.isChartTwo()`. In pull-refresh mode,
 * `sendRequest` registers two sort requests; `handleSortStruct` routes their results to
 * `updateSortList`, and pushed quotes reach `onQuoteUpdate`. Otherwise each `sendRequest` fires
 * one sorted HTTP request per list. The code lists, lead-stock lists and the base class's
 * `resultMap` and `codes` are shared between these paths and both adapters. `handleQuoteStruct`
 * tags each update as "up" or "down", and `handleUI` then refreshes only the grid named by that
 * tag.
 */
package com.talrotia.library.mq.dashboard;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.SortableListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.marketdata.MarketDataCache;
import app.syrimex.SyriMexHelper;
import quote.QuoteItem;
import quote.SortResult;

public class DashBoardUsIndustryFragment extends SortableListFragment {
	private View rootView;
	private LinearLayout industryLayout;
	private View divView;
	private DashBoardMyGridView upGridView,downGridView;
	private HkIndustryAdapter upAdapter,downAdapter;
	private TransTextView upNoDataView,downNoDataView;
	private TransTextView remarkView2,remarkView;
	/**
	 * The up and down industry codes in rank order; in the other mode the adapters read these
	 * lists directly.
	 */
	private List upCodes = new ArrayList<>(),downCodes = new ArrayList<>();
	/**
	 * Lead-stock codes taken from fields "901" (up) and "902" (down) of each industry's data.
	 */
	private List upLimitList = new ArrayList<>(),downLimitList = new ArrayList<>();
	/**
	 * Only the HTTP sort uses this count; the pull-refresh requests in `sendRequest` ask for 5.
	 */
	private int maxRankCount = 3;
	/**
	 * Stays -1 until `fetchIntResultSync` returns an id; the up list uses the base class's
	 * `requestId`.
	 */
	private int downRequestId = -1;
	private List usRequestCodes = new ArrayList<>();
	private List nameFields = new ArrayList<>();
	/**
	 * Fields asked for each industry code; `nameFieldIds` are the fields asked for each lead
	 * stock.
	 */
	private String [] priceFields = new String[]{
			"153",
			"901",
			"902"
	};
	private String [] nameFieldIds = new String[]{
			"3",
			"2",
			"4",
			"36"
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutRes.com_talrotia_dashboard_us_industry, null);
		// Pull refresh is chosen once, at view creation, and that choice decides which branch
		// `sendRequest`, `removeRequest` and `updateSortList` take.
		setUsePullRefresh(LoginState.isChartTwo());
		autoRefresh=false;
		initViews();
		return createView(rootView);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initViews(){
		remarkView2 = rootView.findViewById(ViewIds.dl_remark2);
		if(!usePullRefresh){
			remarkView2.setVisibility(View.VISIBLE);
			remarkView2.setText(AppJumpUtil.getResString(LoginState.isChartOne()? StringRes2.com_talrotia_realtime:StringRes2.com_talrotia_us_remark));
		}else
			remarkView2.setVisibility(View.GONE);

		remarkView = rootView.findViewById(ViewIds.dl_remark);
		remarkView.setText("");
		remarkView.setVisibility(View.GONE);

		industryLayout = rootView.findViewById(ViewIds.industry_ll);
		AppJumpUtil.setViewSize(industryLayout,0,201);

		divView = rootView.findViewById(ViewIds.div_view);
		AppJumpUtil.setViewSize(divView,0,1);

		upGridView = rootView.findViewById(ViewIds.gridview_up);
		downGridView = rootView.findViewById(ViewIds.gridview_down);
		upNoDataView = rootView.findViewById(ViewIds.industry_up_nodata);
		downNoDataView = rootView.findViewById(ViewIds.industry_down_nodata);

		AppJumpUtil.setViewSize(upNoDataView,0,100);
		AppJumpUtil.setViewSize(downNoDataView,0,100);
		AppJumpUtil.setViewSize(upGridView,0,100);
		AppJumpUtil.setViewSize(downGridView,0,100);

		// Both adapters share `resultMap`, so a struct updated for one code shows up in whichever
		// grid holds that code.
		upAdapter = new HkIndustryAdapter(upCodes, resultMap);
		downAdapter = new HkIndustryAdapter(downCodes, resultMap);
		upAdapter.setMode(3);
		downAdapter.setMode(3);
		upGridView.setAdapter(upAdapter);
		downGridView.setAdapter(downAdapter);

		fieldList = QuoteHelper.toList(priceFields);
		nameFields = QuoteHelper.toList(nameFieldIds);
	}

	/**
	 * Selects the list, lead list, empty view, adapter and grid for one side, so the same code
	 * serves both grids.
	 */
	private void updateSortList(final boolean isUp, List codeList){
		final List targetCodes = isUp?upCodes:downCodes;
		final List limitList = isUp?upLimitList:downLimitList;
		final View noDataView = isUp?upNoDataView:downNoDataView;
		final HkIndustryAdapter industryAdapter = isUp?upAdapter:downAdapter;
		final DashBoardMyGridView gridView = isUp?upGridView:downGridView;
		if(usePullRefresh){
			// Keeps the previous codes so `checkCodes` can compare them with the new ones.
			List oldCodes = new ArrayList(targetCodes);
			targetCodes.clear();
			targetCodes.addAll(codeList);
			for(Object code:targetCodes){
				addCode((String) code);
			}
			// The view changes are posted to the handler because this method also runs from sort
			// results, and views may only be touched on the UI thread. The adapter gets its own
			// copy, which this thread never refills.
			final List shownCodes = new ArrayList(targetCodes);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						setLoadingVisibility(false);
						if(industryAdapter!=null)
							industryAdapter.setItems(shownCodes);
						if(shownCodes.size()==0){
							gridView.setVisibility(View.GONE);
							noDataView.setVisibility(View.VISIBLE);
						} else {
							gridView.setVisibility(View.VISIBLE);
							noDataView.setVisibility(View.GONE);
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
			// For command type "2", the codes in `result[1]` lose their lead stock from
			// `limitList` and their struct from `resultMap`. Those codes go to `sendQuoteLists`,
			// and the codes in `result[0]` go to `sendQuoteListsTcp`.
			if(commandType.equals("2")){
				List[] result = checkCodes(targetCodes,oldCodes);
				PorDataStruct struct;
				for(Object code :result[1]){
					if(resultMap.get(code)!=null&&resultMap.get(code) instanceof PorDataStruct){
						struct = (PorDataStruct) resultMap.get(code);
					}else struct = null;
					if(struct!=null){
						String oldUp = struct.getLimit_up();
						// A lead stock is passed to `sendQuoteCodes` only if it is still in the
						// list, so one already replaced is not sent twice.
						if(limitList.contains(oldUp)) {
							limitList.remove(oldUp);
							RequestCommand.sendQuoteCodes(oldUp,nameFields);
						}
					}
					resultMap.remove(code);
				}
				RequestCommand.sendQuoteLists(result[1],fieldList);
				RequestCommand.sendQuoteListsTcp(result[0],fieldList,commandType);
			}else
				RequestCommand.sendQuoteListsTcp(targetCodes,fieldList,commandType);
		}else {
			// Up asks for descending order with filter "153>0", down for ascending with "153<0";
			// each returns at most `maxRankCount` codes.
			RequestCommand.requestSortedData(new RequestCommand.SortDataCallBack() {
				@Override
				public void onError() {

				}

				@Override
				public void onData(List codeList, HashMap extraData) {
					try {
						targetCodes.clear();
						targetCodes.addAll(codeList);
						// Rebuilt from scratch on each response; an industry whose data lacks its
						// limit field adds an empty string here.
						limitList.clear();
						PorDataStruct struct;
						for(Object code : targetCodes) {
							addCode((String) code);
							if(resultMap.get(code) != null && resultMap.get(code) instanceof PorDataStruct) {
								struct = (PorDataStruct) resultMap.get(code);
							} else struct = null;

							if(struct != null) {
								Map data = (Map) extraData.get(code);
								struct.setIep(MarketDataCache.getItemValue(struct.getCode()));
								if(data != null && data.containsKey("153")) {
									// Formats field "153" with two decimals and a sign, then
									// appends "%"; a null value gives an empty string.
									String iev = data.get("153") == null ? "" : (StringUtil.formatDecimal(data.get("153"), 2, true) + "%");
									// a zero change is shown as the smallest move in the list's direction
									if(iev.matches("[+-]?0\\.00%")) {
										iev = isUp ? "+0.01%" : "-0.01%";
									}
									struct.setIev(iev);
									String limitField = isUp?"901":"902";
									String limitCode = "";
									if(data.containsKey(limitField))
										limitCode = QuoteHelper.getMapValue(data,limitField);
									limitList.add(limitCode);
									if(!TextUtils.isEmpty(limitCode)) {
										struct.setLimit_up(limitCode);
										addCode(limitCode);
									}
								}
							}
						}
						setLoadingVisibility(false);
						if(industryAdapter!=null)
							industryAdapter.notifyDataSetChanged();
						// `requestLeadStocks` runs only when at least one entry was added, even if
						// that entry is empty.
						if(targetCodes!=null&&targetCodes.size()>0){
							gridView.setVisibility(View.VISIBLE);
							noDataView.setVisibility(View.GONE);
							if(limitList.size()>0)
								requestLeadStocks(limitList);
						} else {
							gridView.setVisibility(View.GONE);
							noDataView.setVisibility(View.VISIBLE);
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			},AppJumpUtil.getResString(StringRes2.com_talrotia_us_industry_sort_url,RequestCommand.contentDlKey),
					"6",
					"18",
					"153", isUp?"D" : "A",0,maxRankCount,"", SyriMexHelper.buildExchangeFilter(isUp? "153>0":"153<0"),true);
		}
	}

	/**
	 * One struct field, `limit_up`, holds the lead stock for both up and down industries. This
	 * swaps the old lead for the new one in `limitList`, registers the new code and sends its name
	 * fields over TCP.
	 */
	private void updateLimitUp(String code, String newLimit, List limitList){
		PorDataStruct struct;
			if(resultMap.get(code)!=null && resultMap.get(code) instanceof PorDataStruct){
				struct = (PorDataStruct) resultMap.get(code);
			}else struct = null;
			if(struct!=null){
				String oldUp = struct.getLimit_up();
				if(limitList!=null){
					// `remove` drops a single matching entry, so a lead shared by two industries
					// stays in the list once.
					if(limitList.contains(oldUp)) {
						limitList.remove(oldUp);
						if(commandType.equals("2"))
							RequestCommand.sendQuoteCodes(oldUp,nameFields);
					}
					limitList.add(newLimit);
				}
				struct.setLimit_up(newLimit);
				addCode(newLimit);
				RequestCommand.sendQuoteTcp(newLimit,nameFields,commandType);
			}
	}

	private void requestLeadStocks(List limitList){
		String url= AppJumpUtil.getResString(StringRes2.com_talrotia_us_lead_stock_url,LoginState.isChartOne()?RequestCommand.contentKey:RequestCommand.contentDlKey);
		// The lead codes are joined by commas and ",US" is appended as the last item.
		RequestCommand.requestTimeCallback(null,url, QuoteHelper.joinWithComma(limitList)+",US","");
		SyriMexHelper.requestTradeStatus(mHandler);
	}

	/**
	 * Ignores empty codes and never adds twice, so calling it again for a known code keeps its
	 * existing struct and data.
	 */
	private void addCode(String code){
		if(TextUtils.isEmpty(code))
			return;
		if(!codes.contains(code))
			codes.add(code);
		if(!resultMap.containsKey(code))
			resultMap.put(code,new PorDataStruct(code));
	}

	@Override
	public void removeRequest() {
		// Only pull-refresh mode has anything to release; clearing the lists afterwards lets the
		// next sort result refill them from empty.
		if(usePullRefresh){
			RequestCommand.sendQuoteIndex("6",requestId, "153");
			RequestCommand.sendQuoteIndex("6",downRequestId, "153");
			RequestCommand.sendQuoteLists(upCodes, fieldList);
			RequestCommand.sendQuoteLists(downCodes, fieldList);
			RequestCommand.sendQuoteLists(upLimitList, nameFields);
			RequestCommand.sendQuoteLists(downLimitList, nameFields);
			RequestCommand.sendQuoteCodes("US", usRequestCodes);
			upCodes.clear();
			downCodes.clear();
			upLimitList.clear();
			downLimitList.clear();
		}
	}

	@Override
	public void sendRequest() {
		if(usePullRefresh){
			RequestCommand.sendQuoteTcp("US",usRequestCodes,commandType);
			// The up request goes through the base `requestData`; the down id is kept so
			// `handleSortStruct` can tell the two results apart.
			super.requestData("6", "18",
					"153", "D",0,5,"", "153>0","");
			downRequestId = RequestCommand.fetchIntResultSync("6", downRequestId, commandType, "18",
					"153", "A",0,5,"", "153<0","");

		}else{
			// The HTTP branch of `updateSortList` ignores its list argument, so null is passed.
			codes.clear();
			updateSortList(true,null);
			updateSortList(false,null);
		}
	}

	@Override
	public void onQuoteUpdate(String code, PorDataStruct struct, Map data) {
		try{
			if(upCodes.contains(code)||downCodes.contains(code)){
				struct.setIep(MarketDataCache.getValueByType(0,struct.getCode(), SettingHelper.globalLan));
				if(data.containsKey("153")){
					String newIef ;
					if(data.get("153")==null)
						newIef = "";
					else
						newIef = StringUtil.formatDecimal(data.get("153"),2,true)+"%";
					String newLimit = null;
					List limitList = null;
					if(upCodes.contains(code)){
						// A zero percent becomes "+0.01%" for risers and "-0.01%" for fallers, as
						// in the HTTP path.
						if(newIef.matches("[+-]?0\\.00%"))
							newIef="+0.01%";
						if(data.containsKey("901")){
							newLimit = QuoteHelper.getMapValue(data,"901");
							limitList = upLimitList;
						}
					}else if(downCodes.contains(code)){
						if(newIef.matches("[+-]?0\\.00%"))
							newIef="-0.01%";
						if(data.containsKey("902")){
							newLimit = QuoteHelper.getMapValue(data,"902");
							limitList = downLimitList;
						}
					}
					struct.setIev(newIef);
					// A lead stock is replaced only when the pushed limit field is present and not
					// empty.
					if(!TextUtils.isEmpty(newLimit))
						updateLimitUp(code, newLimit, limitList);
				}
			}else if(upLimitList.contains(code)||downLimitList.contains(code)){
				if(data.containsKey("4"))
					struct.setName_en(QuoteHelper.getMapValue(data,"4"));
				if(data.containsKey("3"))
					struct.setName_sc(QuoteHelper.getMapValue(data,"3"));
				if(data.containsKey("2"))
					struct.setName_tc(QuoteHelper.getMapValue(data,"2"));
				// Names missing from this update keep their earlier values before the localized
				// name is picked.
				struct.setName(AppJumpUtil.pickLocalizedText(struct.getName_tc(), struct.getName_sc(), struct.getName_en()));
				if(data.containsKey("36"))
					struct.setChgPercent(StringUtil.formatPercentWrapped(data.get("36"),2,true,false));
				// Field "40" is not among `nameFieldIds`, so this applies only when a push carries
				// it anyway.
				if(data.containsKey("40"))
					struct.setChg(StringUtil.formatNumber(data.get("40"),3,true));

			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void _refreshUI(Message message) {
		super._refreshUI(message);
		switch (message.what) {
			// Pull-refresh mode shows only the trade status; the other mode puts the US time label
			// and update time before it.
			case 11113:
				if(remarkView==null)
					break;
				remarkView.setVisibility(View.VISIBLE);
				if(usePullRefresh)
					remarkView.setText(SyriMexHelper.getTradeStatusText(SyriMexHelper.tradeStatus));
				else {
					String usTime = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_us_time) + ":";
					usTime += SyriMexHelper.usUpdateTime + SyriMexHelper.getTradeStatusText(SyriMexHelper.tradeStatus);
					remarkView.setText(usTime);
				}
				break;
		}
	}

	@Override
	public void handleQuoteStruct(QuoteItem entity, HashMap real) {
		super.handleQuoteStruct(entity,real);
		String code = entity.getCode();
		// Up is checked first, so a code found in both up and down lists refreshes only the up
		// grid. `handleUI` checks only the keys, so a null value is enough.
		if(upCodes.contains(code) ||
				upLimitList.contains(code)
				){
			real.put("up",null);
		}else if(downCodes.contains(code)||downLimitList.contains(code)){
			real.put("down",null);
		}
	}

	@Override
	public void handleUI(HashMap real) {
		if(real.containsKey("up")){
			if(upAdapter!=null)
				upAdapter.notifyDataSetChanged();
		}
		if(real.containsKey("down")){
			if(downAdapter!=null)
				downAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void handleSortStruct(SortResult sortResult, HashMap real) {
		try {
			// Both ids are checked separately, so one result can refresh both lists if the two ids
			// match.
			if(requestId==sortResult.getRequestId()){
				updateSortList(true,sortResult.getCodes());
			}
			if(downRequestId==sortResult.getRequestId()){
				updateSortList(false,sortResult.getCodes());
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void startMyTimer() {
		// Only chart-two mode uses the base timer; the other mode sends one request per call.
		if(LoginState.isChartTwo())
			super.startMyTimer();
		else
			sendRequest();
	}
}
