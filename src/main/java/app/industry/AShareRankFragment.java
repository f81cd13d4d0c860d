/*
 * Shows the same A-share ranking without ads or a time footer, built on StockListFragment, which
 * supplies the list, quote fields and pull-to-refresh. The sort is held as a request id returned
 * by fetchIntResultSync. Before opening a new id, sendRequest sends sendQuoteIndex for the old one
 * with the field it was opened under, so sortField and previousSortField must stay in step.
 * removeRequest does the same for the current id and also sends the visible codes with fieldList
 * before clearing them. Quote data arrives through applyQuoteStruct, and handleUI and message 2
 * both redraw the list.
 */
package app.industry;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.StockListFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.StockListAdapter;

import app.res.ArrayIds;
import app.res.LayoutRes;
import app.res.ViewIds;

public class AShareRankFragment extends StockListFragment {
	private final int SORT_OPTION_0 = 0, SORT_OPTION_1 = 1, SORT_OPTION_2 = 2, SORT_OPTION_3 = 3, SORT_OPTION_4 = 4, SORT_OPTION_5 = 5, SORT_OPTION_6 = 6, SORT_OPTION_7 = 7;
	private final String ascOrder = "A", descOrder = "D";
	public String sortOrder = descOrder;
	public String sortField = "37";
	/**
	 * Holds the field the current requestId was made with. Example: with an id open on "37",
	 * picking position 0 stores "37" here and sets "36", so sendRequest sends the old id with "37"
	 * and opens the new one on "36".
	 */
	private String previousSortField;
	private String marketId = "1";
	private String filterCond = "";
	private List titles = new ArrayList();
	// Fields added to the request field list of each stock
	private String[] fieldNames = new String[]{"1","2", "3", "4", "34", "40", "36", "37", "38", "43","41", "42", "319", "18", "9", "10",
			"11", "12","315","327","286", "422", "438"};
	/**
	 * Same mapping as in AShareRankAdFragment, except that the old sortField is saved first;
	 * clearing filterCond means only positions 0, 1, 6 and 7 carry a filter.
	 */
	private void setSortOption(int selectedIndex) {
		filterCond = "";
		previousSortField = sortField;
		switch (selectedIndex) {
			case SORT_OPTION_0:
				sortField = "36";
				sortOrder = descOrder;
				filterCond = "36>0";
				break;
			case SORT_OPTION_1:
				sortField = "36";
				sortOrder = ascOrder;
				filterCond = "36<0";
				break;
			case SORT_OPTION_2:
				sortField = "37";
				sortOrder = descOrder;
				break;
			case SORT_OPTION_3:
				sortField = "38";
				sortOrder = descOrder;
				break;
			case SORT_OPTION_4:
				sortField = "95";
				sortOrder = descOrder;
				break;
			case SORT_OPTION_5:
				sortField = "96";
				sortOrder = descOrder;
				break;
			case SORT_OPTION_6:
				sortField = "1";
				sortOrder = ascOrder;
				filterCond = "327=1";
				break;
			case SORT_OPTION_7:
				sortField = "1";
				sortOrder = ascOrder;
				filterCond = "327=2";
				break;
		}
	}


	private View rootView;


	public static AShareRankFragment newInstance(int type) {
		AShareRankFragment fragment = new AShareRankFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		fragment.setArguments(bundle);

		return fragment;
	}

	private CustomSpinner spinner;
	private int selectedIndex;

	private void initViews() {
		rootView.findViewById(ViewIds.rank_view).setVisibility(View.GONE);
		rootView.findViewById(ViewIds.spinner_ll).setVisibility(View.VISIBLE);
		listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.list);
		summaryAdapter = new StockListAdapter(codes, resultMap, iconDrawables);
		listView.setAdapter(summaryAdapter);
		// initPullToRefresh sets swipe, so it must run before getPullable; the list gets the swipe
		// only when it can pull.
		initPullToRefresh(rootView);
		if (swipe.getPullable()) {
			listView.setSwipe(swipe);
		}
		listView.setOnScrollListener(this);
		spinner = (CustomSpinner) rootView.findViewById(ViewIds.spinner);
		spinner.setBaseDropDownMenu(false);
		spinner.setPopupWidth(AppGlobals.screenValue);
		spinner.setAdapter(new CustomSpinner.StringSpinnerAdapter(titles));
		spinner.setListViewPadding2(CustomSpinner.listPadding, CustomSpinner.listPadding, CustomSpinner.listPadding, CustomSpinner.listPadding);
		// Take over a pending sort selection, then reset it
		if (EventQuoteHelper.isReady) {
			if(EventQuoteHelper.upColor==SORT_OPTION_0){
				selectedIndex=SORT_OPTION_0;
			}else if(EventQuoteHelper.upColor==SORT_OPTION_1){
				selectedIndex = SORT_OPTION_1;
			}else if(EventQuoteHelper.upColor==SORT_OPTION_2){
				selectedIndex = SORT_OPTION_2;
			}else if(EventQuoteHelper.upColor==SORT_OPTION_3){
				selectedIndex = SORT_OPTION_3;
			}else if(EventQuoteHelper.upColor==SORT_OPTION_4){
				selectedIndex = SORT_OPTION_4;
			}else if(EventQuoteHelper.upColor==SORT_OPTION_5){
				selectedIndex = SORT_OPTION_5;
			}else if(EventQuoteHelper.upColor==SORT_OPTION_6){
				selectedIndex = SORT_OPTION_6;
			}else if(EventQuoteHelper.upColor==SORT_OPTION_7){
				selectedIndex = SORT_OPTION_7;
			}
			EventQuoteHelper.upColor = 0;
			EventQuoteHelper.isReady = false;
		}
		// Applied before the click listener is attached, so the starting selection sends no
		// request.
		spinner.setSelection(selectedIndex);
		setSortOption(selectedIndex);
		spinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
			@Override
			public void onItemClick(int which) {
				selectedIndex = which;
				setSortOption(selectedIndex);
				performRequest();
				listView.setSelection(0);
			}
		});
	}


	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		if (arguments != null) {
			type = arguments.getInt("type");
			titles = Arrays.asList(AppGlobals.appResources.getStringArray(ArrayIds.com_talrotia_ashare_rank_title_array));
			// Type 0 uses market "9" with the csistock type, and type 1 uses "11" with szstock.
			// Other types keep marketId "1" and the inherited typeParam.
			if (type == 0) {
				marketId = "9";
				typeParam ="&type=csistock"+ RequestCommand.groupIdParam + "=rt";
			} else if (type == 1) {
				marketId = "11";
				typeParam = "&type=szstock"+RequestCommand.groupIdParam + "=rt";
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutRes.com_talrotia_market_rank, null);
		initViews();
		// fieldList gets the stock fields that removeRequest later sends with visibleCodes.
		fieldList.addAll(Arrays.asList(fieldNames));
		return createView(rootView);
	}
	@Override
	public void removeRequest() {
		super.removeRequest();
		// -1 marks that no id is open; resetting it means a later sendRequest skips the index call
		// for this id.
		if(requestId != -1){
			RequestCommand.sendQuoteIndex("6", requestId, sortField);
			requestId = -1;
		}
		// visibleCodes go out once with fieldList, then both code lists are cleared so the next
		// pass starts empty.
		if(visibleCodes.size() > 0){
			RequestCommand.sendQuoteLists(visibleCodes, fieldList);
			lastRequestedCodes.clear();
			visibleCodes.clear();
		}
	}
	@Override
	public void sendRequest(){
		if(requestId != -1){
			// Uses previousSortField rather than sortField, since setSortOption may have changed
			// sortField after this id was made.
			RequestCommand.sendQuoteIndex("6", requestId, previousSortField);
		}
		// The returned id replaces the old one, with 0 and 20 as the range arguments, and
		// previousSortField is then set to match it.
		requestId = RequestCommand.fetchIntResultSync("6", requestId, commandType, marketId, sortField, sortOrder, 0, 20, "", filterCond,"");
		previousSortField = sortField;
	}
	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
			case 2:
				summaryAdapter.notifyDataSetChanged();
				break;
			case UIREADY:
				if (TabbedFragment.firstLayout != null)
					TabbedFragment.firstLayout.setVisibility(View.GONE);
				// The parent's refresh control is hidden unless the update type is HAND.
				if (SettingHelper.updateType != SettingHelper.HAND) {
					BaseFragment baseFragment = (BaseFragment) getParentFragment();
					if (baseFragment != null) {
						baseFragment.refresh.setVisibility(View.GONE);
					}
				}
				break;
			case 201:
				// Message 201 sends the sort request again with the current settings.
				sendRequest();
				break;
		}
	}

	@Override
	public void handleUI(HashMap value) {
		// Any quote map redraws the whole list; the map itself is not read here.
		summaryAdapter.notifyDataSetChanged();
	}

	@Override
	public void applyQuoteStruct(final String symbol, final PorDataStruct resultSet, Map subList) {
		// Uses the same fill routine as updateQuote in AShareRankAdFragment.
		EventQuoteHelper.fillAShareQuote(symbol, resultSet, subList);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The screen name is logged through mHandler only when the page becomes visible; types
		// other than 0 and 1 log nothing.
		if (isVisibleToUser) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					switch (type) {
						case 0:
							AppGlobals.logScreen("AShare_Ranking_SH");
							break;
						case 1:
							AppGlobals.logScreen("AShare_Ranking_SZ");
							break;
					}
				}
			});
		}
	}
}
