/*
 * Shows one of four dual-listing sector lists (ADR, DTDC, DCM or AH), chosen by the "type"
 * argument that newInstance stores and onCreate reads. structList builds the code lists, row
 * structs and resultMap from MarketDataCache. sendRequest then asks for the CNY rate where the
 * sector uses one and subscribes codes in the current sort order. Scrolling to idle re-requests
 * quotes for the visible rows only. Incoming fields are copied into structs by applyQuoteStruct,
 * and handleUI hands the structs to the DualListingAdapter, computing the AH premium locally from
 * the stored rate.
 */
package app.market;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import app.adapters.DualListingAdapter;
import chart.ChartRefresher;
import app.guide.GuideManager;
import app.marketdata.MarketDataCache;
import quote.QuoteItem;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.subscription.SubscriptionManager;
import app.syrimex.SyriMexFragment;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.BaseSortFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketSectorFragment extends BaseSortFragment {
	private final int rowCount = 3;
	/**
	 * Every switch below compares this against "ADR", "DTDC", "DCM" or "AH"; a fragment built
	 * without arguments keeps the empty default, which matches no case.
	 */
	private String sectorType = "";
	/**
	 * Only the list for the current sector is filled; structList fills it from the matching
	 * MarketDataCache map and empties the other two.
	 */
	private List<String> dtdcCodes = new ArrayList<String>();
	private List<String> dcmCodes = new ArrayList<String>();
	private List<String> ahCodes = new ArrayList<String>();
    /**
     * One row struct per primary code; partner structs live only in resultMap, so they are never
     * rows of their own.
     */
    private List<PorDataStruct> stockStructs = new ArrayList<>();
	/**
	 * Set in subscribeQuotes from sortCode, and it picks which list is subscribed and sliced;
	 * "getS_Premium" makes requestQuotes send nothing for the non-ADR sectors.
	 */
	private String requestType = "getCode";
	/**
	 * Partner codes of the primary codes; for AH they carry the SH. or SZ. prefix added by
	 * addMarketPrefix.
	 */
	private List<String> aStockCodes = new ArrayList<String>();
	/**
	 * Set only for AH, from the first part of CNY field "106"; calcPremium multiplies the partner
	 * price by it.
	 */
	private double exchangeRate;
	//Normal CNY
	private List<String> cnyCodes = new ArrayList<String>();
	/**
	 * Fields for the "RMB" request that subscribeQuotes sends and removeRequest withdraws for AH;
	 * structList refills it from cnyField.
	 */
	private List<String> cnyFields = new ArrayList<String>();


	/**
	 * First leg of refreshRequests: hkCodes keeps the full set requested last call, and
	 * prevHkCodes is scratch space for the diff.
	 */
	private List<String> prevHkCodes = new ArrayList<String>();
	private List<String> hkCodes = new ArrayList<String>();

	/**
	 * Second leg of refreshRequests, handled the same way as hkCodes and prevHkCodes.
	 */
	private List<String> prevACodes = new ArrayList<String>();
	private List<String> aCodes = new ArrayList<String>();

	private DualListingAdapter adapter;

	/**
	 * Its value is expected as two parts joined by "|"; applyQuoteStruct reads only the first
	 * part.
	 */
	private String[] cnyField = new String[]{ "106"};
	/**
	 * Requested for DTDC, DCM and AH; applyQuoteStruct maps 2, 3 and 4 to the name, 34 to nominal,
	 * 36 to change percent, 40 to change and 49 to previous close.
	 */
	private String[] priceFields =new String[]{
			"2",
			"3",
			"4",
			"34",
			"36",
			"40",
			"49"
	};
	// A stock premium code
	private String[] cnyPremField = new String[]{
			"559"};


	// ADR fields
	private String[] adrFields = new String[]{
		"2",
		"3",
		"4",
		"34",
		"36",
		"107",
		"90",
		"91",
		"49"
	};

	/**
	 * Message 3 is sent by applyQuoteStruct after StockDataFiller.currentFilter gets a new rate,
	 * so it only rewrites the label; UIREADY sets up the shared header views and the sort popup.
	 */
	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);
		switch (msg.what) {
			case 3 -> {
				TransTextView view = TabbedFragment.thirdLabel;
				if(view != null) view.setText(AppGlobals.getResString(StringRes2.com_talrotia_tip_exchange,StockDataFiller.currentFilter));
			}
			case UIREADY -> {
				// thirdLabel is a static shared through TabbedFragment, hence the null check; it
				// is shown only when hasExchangeRate is true.
				if (TabbedFragment.thirdLabel != null) {
					if (hasExchangeRate()) {
						TabbedFragment.thirdLabel.setVisibility(View.VISIBLE);
						TabbedFragment.thirdLabel.setText(AppGlobals.getResString(StringRes2.com_talrotia_tip_exchange, StockDataFiller.currentFilter));
					} else {
						TabbedFragment.thirdLabel.setVisibility(View.GONE);
					}
				}
				TabbedFragment.secondLayout.setVisibility(View.GONE);
				switch (sectorType) {
					// Same mapping as initViews; the index chosen below reads from this array.
					case "ADR" -> sortFields = new String[]{"hkCode"};
					case "DTDC", "DCM" -> sortFields = new String[]{"hkdCode", "cnyCode"};
					case "AH" -> sortFields = new String[]{"hcode", "a_code"};
				}
				// sortFields must already be set for this sector. For ADR it has one entry, so
				// that entry is used whatever the requestType.
				if(requestType.equals("getCode") || sortFields.length < 2){
					sortCode = sortFields[0];
				}else{
					sortCode = sortFields[1];
				}
				// Syncs the popup with the chosen field and the order that initViews starts at
				// "A".
				sortPopup.setSortFieldOrder(sortCode, sortOrder);
				// Outside hand-refresh mode the parent's refresh control is hidden; the parent may
				// be null or lack that view, hence both checks.
				if (SettingHelper.updateType!=SettingHelper.HAND) {
					BaseFragment baseFragment = (BaseFragment) getParentFragment();
					if (baseFragment != null && baseFragment.refresh != null)
						baseFragment.refresh.setVisibility(View.GONE);
				}
				if (TabbedFragment.thirdLayout != null) TabbedFragment.thirdLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Writes four titles to four header ids by position, so each case must build exactly four
	 * titles.
	 */
	private void bindHeaders(View layout,String type) {
		TransTextView prem2 = layout.findViewById(ViewIds.prem2);

		int[] ids = { ViewIds.code, ViewIds.hk_nominal, ViewIds.dtdc_nominal, ViewIds.prem };
		String[] titles = {};
		switch (type) {
			case "ADR" -> titles = new String[]{
					AppGlobals.getResString(StringRes2.com_talrotia_list_code),
					AppGlobals.getResString(StringRes2.com_talrotia_market_sector_adr_hk_last),
					AppGlobals.getResString(StringRes2.com_talrotia_market_sector_adr_us_last),
					AppGlobals.getResString(StringRes2.com_talrotia_market_sector_adr_prem)
			};
			case "DTDC" -> {
				// The second premium header is made visible only for DTDC and DCM; ADR and AH keep
				// the layout's own visibility.
				prem2.setVisibility(View.VISIBLE);
				titles = new String[]{
						AppGlobals.getResString(StringRes2.com_talrotia_market_sector_dtdc_code),
						"HKD",
						"CNY",
						AppGlobals.getResString(StringRes2.com_talrotia_market_sector_dtdc_prem)
				};
			}
			case "DCM" -> {
				titles = new String[]{
						AppGlobals.getResString(StringRes2.com_talrotia_market_sector_dcm_code),
						"HKD",
						"CNY",
						AppGlobals.getResString(StringRes2.com_talrotia_market_sector_dtdc_prem)
				};
				prem2.setVisibility(View.VISIBLE);
			}
			case "AH" -> titles = new String[]{
					AppGlobals.getResString(StringRes2.com_talrotia_market_sector_ah_code),
					AppGlobals.getResString(StringRes2.com_talrotia_market_sector_h_last),
					AppGlobals.getResString(StringRes2.com_talrotia_market_sector_a_last),
					AppGlobals.getResString(StringRes2.com_talrotia_market_sector_ah_prem)
			};
		}
		for (int i = 0; i < ids.length; i++) {
			((TransTextView) layout.findViewById(ids[i])).setText(titles[i]);
		}
	}

	/**
	 * Needs sectorType already set, since the adapter and the sort fields depend on it;
	 * onCreateView calls it after onCreate has read the type.
	 */
	private void initViews(View layout){
		listView = layout.findViewById(ViewIds.list);
		adapter =new DualListingAdapter(sectorType);
		listView.setAdapter(adapter);
		initPullToRefresh(layout);

		if (swipe.getPullable())
			listView.setSwipe(swipe);
		// The fragment is its own scroll listener, so onScrollStateChanged can re-request quotes
		// when scrolling stops.
		listView.setOnScrollListener(this);
		viewIds = new int[] {};
		TransTextView prem = layout.findViewById(ViewIds.prem);
		switch (sectorType) {
			case "ADR" -> {
				sortFields = new String[]{"hkCode"};
				prem.setText(AppGlobals.getResString(StringRes2.com_talrotia_market_sector_adr_prem));
			}
			case "DTDC","DCM" -> {
				sortFields = new String[]{"hkdCode", "cnyCode"};
				prem.setText(AppGlobals.getResString(StringRes2.com_talrotia_market_sector_dtdc_prem));
			}
			case "AH" -> {
				sortFields = new String[]{"hcode", "a_code"};
				prem.setText(AppGlobals.getResString(StringRes2.com_talrotia_market_sector_ah_prem));
			}
		}
		bindHeaders(layout,sectorType);
		bindSortViews(layout);
		// This starting order goes to the sort popup in _refreshUI and to every subscribe call.
		sortOrder = "A";
	}

	/**
	 * True for every sector except ADR; it decides whether sendRequest asks for the CNY time data
	 * and whether the rate label is shown.
	 */
	private boolean hasExchangeRate(){
		return "AH".equals(sectorType) || "DCM".equals(sectorType) || "DTDC".equals(sectorType);
	}

	/**
	 * The argument stored here is the only way sectorType gets a value.
	 */
	public static MarketSectorFragment newInstance(String type) {
		MarketSectorFragment fragment = new MarketSectorFragment();
		Bundle args = new Bundle();
		args.putString("type", type);
		fragment.setArguments(args);
		return fragment;
	}

   	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			sectorType = bundle.getString("type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// code108 gets one value per sector; an unlisted type leaves it unchanged.
		View mainView = inflater.inflate(LayoutRes.com_talrotia_market_sector_main, null);
		switch (sectorType) {
			case "ADR" -> code108 = new String[]{"9"};
			case "DTDC" -> code108 = new String[]{"40"};
			case "DCM" -> code108 = new String[]{"104"};
			case "AH" -> code108 = new String[]{"4"};
        }
		realtimeEnabled = false;
		initViews(mainView);
		return createView(mainView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Guides are shown on resume only when the fragment is already visible; the ids per sector
		// match those in setUserVisibleHint.
		if (isVisible) {
			switch (sectorType) {
				case "AH" -> GuideManager.showGuideById(16);
				case "ADR" -> GuideManager.showGuideById(17);
				case "DCM" -> GuideManager.showGuideById(39);
				case "DTDC" -> GuideManager.showGuideById(18);
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Posted to mHandler, so the guide and screen log run later on the handler's thread
			// rather than inside this callback.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					switch (sectorType) {
						case "AH" -> {
							GuideManager.showGuideById(16);
							// The screen name depends on the host: AH under MarketFragment or
							// MarketMainFragment is logged as an HK sector, anywhere else as an
							// A-share screen.
							BaseFragment current = AppGlobals.currentFragment;
							if (!(current instanceof MarketFragment) && !(current instanceof MarketMainFragment)) {
								AppGlobals.logScreen("AShare_AH");
							} else {
								AppGlobals.logScreen("HKStock_Sector_AH");
							}
						}
						case "ADR" -> {
							GuideManager.showGuideById(17);
							// ADR hosted in SyriMexFragment is logged as a US screen, otherwise as
							// an HK sector.
							if (AppGlobals.currentFragment instanceof SyriMexFragment) {
								AppGlobals.logScreen("USStock_ADR");
							} else {
								AppGlobals.logScreen("HKStock_Sector_ADR");
							}
						}
						case "DCM" -> {
							GuideManager.showGuideById(39);
							AppGlobals.logScreen("HKStock_Sector_DCM");
						}
						case "DTDC" -> {
							GuideManager.showGuideById(18);
							AppGlobals.logScreen("HKStock_Sector_DTDC");
						}
					}
				}
			});
		}
	}

	// Requests quotes for the rows currently visible in the list
	private void requestQuotes(){
		List<String> needAddCodes = new ArrayList<String>();
		switch (sectorType) {
			case "DTDC":
				// Only the visible slice of the list the current sort uses is sliced, and each
				// code is paired with the code that MarketDataCache maps it to; the two lists go
				// to refreshRequests in swapped roles between "getCode" and "getAStock".
				if(requestType.equals("getCode")){
					List<String> codes = QuoteHelper.sliceVisibleItems(listView,dtdcCodes);
					for (String code : codes) {
						needAddCodes.add(MarketDataCache.getProsticksCode(code));
					}
					refreshRequests(needAddCodes, codes);
				}else if(requestType.equals("getAStock")){
					List<String> codes = QuoteHelper.sliceVisibleItems(listView,aStockCodes);
					for (String code : codes) {
						needAddCodes.add(MarketDataCache.getProsticksCode(code));
					}
					refreshRequests(codes, needAddCodes);
				}
				break;
			case "ADR":
				// ADR keeps its own visible set: the old visible codes move into
				// lastRequestedCodes, and RefreshThread is started for the new slice.
				lastRequestedCodes.addAll(visibleCodes);
				visibleCodes.clear();
				visibleCodes = QuoteHelper.sliceVisibleItems(listView,codes);
				new RefreshThread().start();
				break;

			case "DCM":
				if(requestType.equals("getCode")){
					List<String> codes = QuoteHelper.sliceVisibleItems(listView,dcmCodes);
					for (String code : codes) {
						needAddCodes.add(MarketDataCache.getSourceName(code));
					}
					refreshRequests(needAddCodes, codes);
				}else if(requestType.equals("getAStock")){
					List<String> codes = QuoteHelper.sliceVisibleItems(listView,aStockCodes);
					for (String code : codes) {
						needAddCodes.add(MarketDataCache.getSourceName(code));
					}
					refreshRequests(codes, needAddCodes);
				}
				break;
			case "AH":
				if(requestType.equals("getCode")){
					List<String> codes = QuoteHelper.sliceVisibleItems(listView,ahCodes);
					for (String code : codes) {
						// The H code's name lookup is prefixed here; for example, "600000" becomes
						// "SH.600000" when getStockType returns 1.
						needAddCodes.add(addMarketPrefix(MarketDataCache.getCodeName(code)));
					}
					refreshRequests(needAddCodes, codes);
				}else if(requestType.equals("getAStock")){
					List<String> codes = QuoteHelper.sliceVisibleItems(listView,aStockCodes);
					for (String code : codes) {
						// removePrefix turns an A code such as "SH.600000" into "A.600000" before
						// the lookup.
						needAddCodes.add(MarketDataCache.getCodeName(removePrefix(code)));
					}
					refreshRequests(codes, needAddCodes);
				}
				break;
		}
	}
	
	/**
	 * Strips every "A.", then adds "SH." when getStockType gives 1 or "SZ." when it gives 2,
	 * unless that prefix is already present. Any other type returns the input unchanged, "A."
	 * included. Example: "A.600000" with type 1 gives "SH.600000".
	 */
	private String addMarketPrefix(String code) {
    	String stripped = code.replace("A.", "");
    	int type = AppGlobals.getStockType(stripped);
    	if (type == 1) {
			code = (stripped.startsWith("SH.") ? "" : "SH.") + stripped;
		} else if (type == 2) {
			code = (stripped.startsWith("SZ.") ? "" : "SZ.") + stripped;
		}
    	return code;
    }
    
    /**
     * Removes any "SH." or "SZ." and adds "A.", so "SZ.000001" gives "A.000001"; a code with no
     * prefix still gains "A.".
     */
    private String removePrefix(String code) {
    	return "A." + code.replace("SH.", "").replace("SZ.", "");
    }

	// Drops the codes that are no longer visible and requests the newly visible ones
	private void refreshRequests(List<String> needAddRealCodes, List<String> needAddCodes) {
		// The prev lists start as copies of last call's sets and are then cut down to the codes to
		// drop.
		prevHkCodes.clear();
		prevACodes.clear();
		
		prevHkCodes.addAll(hkCodes);
		prevACodes.addAll(aCodes);

		// This local cnyCodes hides the field of the same name; it holds the new codes minus those
		// already requested.
		List<String> cnyCodes = new ArrayList<String>();
		cnyCodes.addAll(needAddRealCodes);
		ArrayList<String> cnyAddCodes = new ArrayList<String>(cnyCodes);

		// Example: last call [a,b], now [b,c]; c is added, a is dropped, and hkCodes ends as [b,c]
		// for the next diff.
		cnyCodes.removeAll(prevHkCodes);
		prevHkCodes.removeAll(cnyAddCodes);
		hkCodes.clear();
		hkCodes.addAll(cnyCodes);
		
		// Dropped codes are sent through sendQuoteLists before new ones go through
		// sendQuoteListsTcp with commandType.
		if(prevHkCodes.size()>0){
			RequestCommand.sendQuoteLists(prevHkCodes, fieldList);
		}
		if(hkCodes.size()>0){
			RequestCommand.sendQuoteListsTcp(hkCodes, fieldList,commandType);
		}
		// Stores the whole current set, not just the additions, so the next call diffs against
		// everything visible now.
		hkCodes = new ArrayList<String>(cnyAddCodes);

		List<String> monitorCodesA = new ArrayList<String>(needAddCodes);

		// The same diff for the second leg; the caller's needAddCodes list is changed in place.
		needAddCodes.removeAll(prevACodes);
		prevACodes.removeAll(monitorCodesA);
		aCodes.clear();
		aCodes.addAll(needAddCodes);
		
		if(prevACodes.size()>0){
			RequestCommand.sendQuoteLists(prevACodes, fieldList);
		}
		if(aCodes.size()>0){
			RequestCommand.sendQuoteListsTcp(aCodes, fieldList,commandType);
		}
		aCodes = new ArrayList<String>(monitorCodesA);
	}

	/**
	 * Derives requestType from sortCode and subscribes the matching list, then reorders
	 * stockStructs through SubscriptionManager. AH sends only the RMB request here; its visible
	 * quotes are requested from applyQuoteStruct once the rate arrives. The other sectors request
	 * them at once.
	 */
	private void subscribeQuotes() {
		switch (sortCode) {
			case "hkCode", "hcode", "hkdCode" -> requestType = "getCode";
			case "cnyCode", "a_code" -> requestType = "getAStock";
			case "adrPrem", "cnyPrem", "ahPrem" -> requestType = "getS_Premium";
		}
		switch (sectorType) {
			case "ADR" -> {
				SubscriptionManager.getInstance().subscribe(codes, sortOrder);
			}
			case "DTDC" -> {
				if(requestType.equals("getCode")){
					SubscriptionManager.getInstance().subscribe(dtdcCodes, sortOrder);
				}else if(requestType.equals("getAStock")){
					SubscriptionManager.getInstance().subscribe(aStockCodes, sortOrder);
				}
			}
			case "DCM" -> {
				if(requestType.equals("getCode")){
					SubscriptionManager.getInstance().subscribe(dcmCodes, sortOrder);
				}else if(requestType.equals("getAStock")){
					SubscriptionManager.getInstance().subscribe(aStockCodes, sortOrder);
				}
			}
			case "AH" -> {
				if(requestType.equals("getCode")){
					SubscriptionManager.getInstance().subscribe(ahCodes, sortOrder);
				}else if(requestType.equals("getAStock")){
					SubscriptionManager.getInstance().subscribe(aStockCodes, sortOrder);
				}
			}
		}
		SubscriptionManager.getInstance().refresh(stockStructs, requestType, sortOrder);
		if(sectorType.equals("AH")){
			RequestCommand.sendQuoteListsTcp(cnyCodes, cnyFields,commandType);
		}
		else{
			requestQuotes();
		}
	}
	/**
	 * Clears and rebuilds every list from MarketDataCache on each call, so repeated calls never
	 * duplicate entries.
	 */
	@Override
	public void structList() {
		fieldList.clear();
		cnyFields.clear();
		// "RMB" is added on every rebuild after clearing, so the list holds it once.
		cnyCodes.clear();
		cnyCodes.add("RMB");
		Collections.addAll(cnyFields,cnyField);

		stockStructs.clear();
		// resultMap and codes are inherited and are null-checked before clearing.
		if (resultMap != null) {
			resultMap.clear();
		}
		if (codes != null) {
			codes.clear();
		}
		dtdcCodes.clear();
		dcmCodes.clear();
		ahCodes.clear();
		aStockCodes.clear();
		stockStructs.clear();
		switch (sectorType) {
			case "DTDC":
				Collections.addAll(fieldList,priceFields);
				fieldList.addAll(Arrays.asList(cnyPremField));
				// Each entry pairs a primary code (key) with a partner code (value). The primary
				// gets a row struct that records its partner. The partner gets a struct only in
				// resultMap, so its quotes have a place to land.
				for (Map.Entry<Object, Object> objectObjectEntry : MarketDataCache.prosticksByCode.entrySet()) {
					String code = objectObjectEntry.getKey().toString();
					String aStockCode = objectObjectEntry.getValue().toString();
					if (code != null && !"".equals(code)) {
						dtdcCodes.add(code.trim());
						codes.add(code.trim());
						PorDataStruct struct = new PorDataStruct(code);
						if (aStockCode != null && !"".equals(aStockCode)) {
							struct.setAStock(aStockCode);
						}
						stockStructs.add(struct);
						resultMap.put(code, struct);
					}
					if (aStockCode != null && !"".equals(aStockCode)) {
						aStockCodes.add(aStockCode.trim());
						codes.add(aStockCode.trim());
						PorDataStruct struct = new PorDataStruct(aStockCode);
						resultMap.put(aStockCode, struct);
					}
				}
				// CNY gets a code and a resultMap entry for both DTDC and DCM.
				codes.add("CNY");
				resultMap.put("CNY", (new PorDataStruct("CNY")));
				break;
			case "DCM":
				Collections.addAll(fieldList,priceFields);
				fieldList.addAll(Arrays.asList(cnyPremField));
				for (Map.Entry<Object, Object> objectObjectEntry : MarketDataCache.chartCodes.entrySet()) {
					String code = objectObjectEntry.getKey().toString();
					String aStockCode = objectObjectEntry.getValue().toString();
					if (code != null && !"".equals(code)) {
						dcmCodes.add(code.trim());
						codes.add(code.trim());
						PorDataStruct struct = new PorDataStruct(code);
						if (aStockCode != null && !"".equals(aStockCode)) {
							struct.setAStock(aStockCode);
						}
						stockStructs.add(struct);
						resultMap.put(code, struct);
					}
					if (aStockCode != null && !"".equals(aStockCode)) {
						aStockCodes.add(aStockCode.trim());
						codes.add(aStockCode.trim());
						PorDataStruct struct = new PorDataStruct(aStockCode);
						resultMap.put(aStockCode, struct);
					}
				}
				codes.add("CNY");
				resultMap.put("CNY", (new PorDataStruct("CNY")));
				break;
			case "AH":
				// AH asks for no premium field, since handleUI computes the premium. A codes are
				// always stored with their market prefix, the same form handleUI uses to look them
				// up.
				Collections.addAll(fieldList,priceFields);
				for (Map.Entry<Object, Object> objectObjectEntry : MarketDataCache.codeToName.entrySet()) {
					String code = objectObjectEntry.getKey().toString().trim();
					String aStockCode = objectObjectEntry.getValue().toString().trim();
					if (!"".equals(code)) {
						codes.add(code);
						ahCodes.add(code);
						PorDataStruct struct = new PorDataStruct(code);
						stockStructs.add(struct);
						if (!"".equals(aStockCode))
							struct.setAStock(addMarketPrefix(aStockCode));
						resultMap.put(code, struct);
					}
					if (!"".equals(aStockCode)) {
						codes.add(addMarketPrefix(aStockCode));
						aStockCodes.add(addMarketPrefix(aStockCode));
						PorDataStruct struct = new PorDataStruct(addMarketPrefix(aStockCode));
						resultMap.put(addMarketPrefix(aStockCode), struct);
					}
				}
				break;
			case "ADR":
				// ADR has one code per row and its own premium field, so no partner structs are
				// made.
				Collections.addAll(fieldList,adrFields);
				for (String code : MarketDataCache.getSymbolCodes()) {
					codes.add(code);
					PorDataStruct struct = new PorDataStruct(code);
					stockStructs.add(struct);
					resultMap.put(code, struct);
				}
				break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case SCROLL_STATE_IDLE:
				AppGlobals.debugMode = false;
				ChartRefresher.refresh();
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				break;
			case SCROLL_STATE_FLING:
				AppGlobals.debugMode = true;
				break;
		}
		// Quotes are re-requested only once scrolling stops, when the visible slice is final.
		if (scrollState == SCROLL_STATE_IDLE)
			requestQuotes();
	}

	@Override
	public void removeRequest() {
		super.removeRequest();

		if (sectorType.equals("AH")) {
			RequestCommand.sendQuoteLists(cnyCodes, cnyFields);
		}
		if (sectorType.equals("ADR")) {
			if (visibleCodes.size() > 0) {
				RequestCommand.sendQuoteLists(visibleCodes, fieldList);
				visibleCodes.clear();
				lastRequestedCodes.clear();
			}
		}else {
			if (hkCodes.size() > 0) {
				RequestCommand.sendQuoteLists(hkCodes, fieldList);
				hkCodes.clear();
				prevHkCodes.clear();
			}
			if (aCodes.size() > 0) {
				RequestCommand.sendQuoteLists(aCodes, fieldList);
				aCodes.clear();
				prevACodes.clear();
			}
		}
	}

	@Override
	public void sendRequest() {
		// The rate request is handed mHandler and goes out before subscribing, which for AH waits
		// on that rate.
		if(hasExchangeRate()){
			RequestCommand.requestTimeData(AppGlobals.getResString(StringRes2.com_talrotia_market_sector_exchange_url,
							RequestCommand.contentKey),"CNY",mHandler,"",true);
		}
		subscribeQuotes();
	}

	@Override
	public void handleUI(HashMap updatedMap) {
		switch (sectorType) {
			case "DTDC":
			case "DCM":
			case "ADR":
				adapter.setStructs(resultMap);
				adapter.setItems(stockStructs);
				adapter.notifyDataSetChanged();
				break;
			case "AH":
				for (String code : ahCodes) {
					String aCode = addMarketPrefix(MarketDataCache.getCodeName(code));
					if(aCode!=null) {
						PorDataStruct h_porDataStruct = (PorDataStruct) resultMap.get(code);
						// resultMap keys A structs by the prefixed code built in structList, so
						// the same prefixing is used for the lookup.
						PorDataStruct a_porDataStruct = (PorDataStruct) resultMap.get(aCode);
						if(ahCodes.contains(code)) {
							h_porDataStruct.setS_Premium(calcPremium(h_porDataStruct, a_porDataStruct));
						}else{
							a_porDataStruct.setS_Premium(calcPremium(a_porDataStruct, h_porDataStruct));
						}
					}
				}
				SubscriptionManager.getInstance().refresh(stockStructs, requestType, sortOrder);
				adapter.setStructs(resultMap);
				adapter.setItems(stockStructs);
				adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void handleQuoteStruct(QuoteItem struct,HashMap updatedMap) {
		super.handleQuoteStruct(struct, updatedMap);
		String code = struct.getCode();
		Map quoteMap = struct.getFieldMap();
		if ((code != null) && (!"".equals(code)) ) {
			// CNY uses a throwaway struct outside resultMap, only so applyQuoteStruct can read
			// field 106 and update the rate; isNeedRefresh is then set.
			if (code.equals("CNY")) {
				PorDataStruct dynamic = new PorDataStruct("CNY");
				applyQuoteStruct(code, dynamic, quoteMap);
				this.isNeedRefresh = true;
			}
		}
	}

	/**
	 * Returns the premium of structA's nominal, converted by exchangeRate, over struct's nominal,
	 * signed, with two decimals. Example: H 10, A 12, rate 0.9 gives (12*0.9-10)/10*100 = 8, shown
	 * as "+8.00%". A null struct, a missing or zero price, or an exact zero premium yields "".
	 */
	private String calcPremium(PorDataStruct struct,PorDataStruct structA)
	{
		String premium="";
		double premDouble=0;
		double h_auqui=0,a_auqui=0;
		if(struct!=null&&structA!=null){
			try {
				if(struct.getNominal()!=null && !"".equals(struct.getNominal())){
					h_auqui = StringUtil.parseDoubleSafe(struct.getNominal());
				}else{
					h_auqui=0;
				}

				if(structA.getNominal()!=null && !"".equals(structA.getNominal())){
					a_auqui = StringUtil.parseDoubleSafe(structA.getNominal());
				}else{
					a_auqui=0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				a_auqui=0;
			}
			if(h_auqui!=0&&a_auqui!=0){
				premDouble =((a_auqui*exchangeRate)-h_auqui)/h_auqui * 100L;
				if(premDouble>0D){
					premium = "+" + StringUtil.formatFixed(premDouble,2) + "%";
				}else if(premDouble<0D){
					premium = StringUtil.formatFixed(premDouble,2) + "%";
				}else{
					premium="";
				}
			}
		}
		return premium;
	}

	/**
	 * Copies the updated quote fields into the struct
	 */
	@Override
	public void applyQuoteStruct(String code, PorDataStruct struct, Map updatedMap) {
		// Field 106 for CNY is split at the first "|", and only the part before it is used; a
		// value without "|" is ignored. Example: "0.9|x" stores 0.9 as the AH rate and shows 1/0.9
		// as "1.1111".
		if (code.equals("CNY") && updatedMap.containsKey("106")) {
			Object value = updatedMap.get("106");
			if(value!=null&&value.toString().contains("|")) {
				String[] aValue = new String[2];
				int splitIndex = value.toString().indexOf("|");
				aValue[0] = value.toString().substring(0, splitIndex);
				aValue[1] = value.toString().substring(splitIndex + 1);
				double rate = StringUtil.parseDoubleSafe(aValue[0]);
				if (code.equals("CNY") && hasExchangeRate()) {
					// currentFilter is a static shared with StockDataFiller and is read when
					// _refreshUI handles message 3.
					StockDataFiller.currentFilter = String.format("%.4f",1/StringUtil.parseDoubleSafe(aValue[0]));
					mHandler.sendEmptyMessage(3);
					if ("AH".equals(sectorType)) {
						exchangeRate = rate;
						// Only AH re-requests here, because its visible quotes wait for this rate.
						requestQuotes();
					}
				}
			}
		}
		if(sectorType.equals("AH")) {
			code.startsWith("A.");
		}

		// The name is set when any of 2, 3 or 4 arrives; the keys missing from this update are
		// passed as null.
		if(updatedMap.containsKey("2")
				||updatedMap.containsKey("3")||updatedMap.containsKey("4")){
			struct.setName(AppGlobals.pickLocalizedText(updatedMap.get("2"),
					updatedMap.get("3"), updatedMap.get("4")));
		}

		// Prices keep three decimals, while the change and change percent keep two.
		if (updatedMap.containsKey("49")) {
			struct.setPrvClose(StringUtil.formatPrice(updatedMap.get("49"),3));
		}
		if (updatedMap.containsKey("34")) {
			struct.setNominal(StringUtil.formatPrice(updatedMap.get("34"),3));
		}
		if (updatedMap.containsKey("40")) {
			struct.setChg(StringUtil.formatNumber(updatedMap.get("40"),2,true));
		}
		if (updatedMap.containsKey("36")) {
			struct.setChgPercent(StringUtil.formatPercentWrapped(updatedMap.get("36"),2, true,false));
		}

		// ADR cases
		if (updatedMap.containsKey("107")){
			// Field 107 arrives as a boxed Double (QuoteBatchParser's DOUBLE_FIELDS).
			struct.setS_Premium(updatedMap.get("107") == null ?""
					:  ((double) updatedMap.get("107") > 0.0?  "+"+ StringUtil.formatFixed(updatedMap.get("107"), 2) + "%"
					: StringUtil.formatFixed(updatedMap.get("107"), 2) + "%"));
		}
		if (updatedMap.containsKey("91")) {
			struct.setAdrChgPercent(StringUtil.formatPercentWrapped(updatedMap.get("91"),2, true,false));
		}
		// A null value sets the ADR previous close to an empty string rather than leaving the old
		// one.
		if (updatedMap.containsKey("90")) {
			struct.setAdrPrvClose(updatedMap.get("90") == null ?""
					: StringUtil.formatFixed(updatedMap.get("90"), 3));
		}

		// for sector CNY field
		if (updatedMap.containsKey("559")){
			// Same sign rule as field 107: positive values get "+" and zero or negative ones do
			// not, so 1.5 shows as "+1.50%".
			struct.setS_Premium(updatedMap.get("559") ==null ? "" : ((double) updatedMap.get("559") > 0.0 ? "+"+ StringUtil.formatFixed(updatedMap.get("559"),2)+"%" : StringUtil.formatFixed(updatedMap.get("559"),2)+"%"));
		}
	}
	
}
