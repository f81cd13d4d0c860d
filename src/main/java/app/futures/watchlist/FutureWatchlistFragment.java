/*
 * Builds the futures watchlist quote list from FutureUtil.futureWatchlist and keeps its quotes
 * current. rebuildItems turns each stored entry into a primary contract code and, when the month
 * key has a tag, a paired tagged code. It then creates one FutureQuote per code and groups the
 * quotes by chart code in itemsByCode. structList runs that rebuild, onListUpdated requests quotes
 * for all codes, onQuotesUpdated asks for time data for every chart code, and onQuoteReceived
 * copies incoming values onto every quote that shares the code.
 */
package app.futures.watchlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.marketdata.MarketDataCache;
import quote.QuoteItem;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class FutureWatchlistFragment extends FutureListFragment {
	//监控的codes
	public List watchlistCodes = new ArrayList();
	private TransTextView noWatchlistView;
	/**
	 * Chart code to the FutureQuote objects that share it. It stays null until the first
	 * rebuildItems, so onQuotesUpdated assumes a rebuild has already run.
	 */
	public Map itemsByCode;
	public FutureWatchlistFragment(){
	}
	
	/**
	 * Clears the shared lists and rebuilds them so that primaryCodes and loadedCodes stay
	 * index-aligned: each entry that yields a primary code gets exactly one loadedCodes slot,
	 * holding either the tagged code or null.
	 */
	public void rebuildItems(){
		//数据清空打算写到list中去
		primaryCodes.clear();
		loadedCodes.clear();
		codes.clear();
		priceFlags.clear();
		loadingMore = true;
		watchlistCodes.clear();
		//拷贝一份存下来
		watchlistCodes.addAll(FutureUtil.futureWatchlist);
		for(int i=0;i<watchlistCodes.size();i++){
			//根据储存的acroonym和index.获得完整的合约
			String stkcode = (String) watchlistCodes.get(i);
			if(TextUtils.isEmpty(stkcode)){
				continue;
			}
			// For "ABC2", acroonym is "ABC" and index is 1, meaning the second contract in the
			// list returned by FutureUtil.getCodeList.
			String acroonym = stkcode.substring(0, stkcode.length()-1);
			int index = FutureUtil.digitValue(stkcode.charAt(stkcode.length() -1))-1;
			String cornerstone =   MarketDataCache.getTagByCode(acroonym);
			List tagCode;
			if(!TextUtils.isEmpty(cornerstone)){
				tagCode = FutureUtil.getCodeList(cornerstone);
				if(tagCode != null &&  tagCode.size()>index){
					loadedCodes.add(cornerstone + "." +tagCode.get(index));
				}else{
					loadedCodes.add(null);
				}
			}else{
				// A null placeholder keeps the loadedCodes position for an entry with no tag or
				// with a tag but no matching contract.
				loadedCodes.add(null);
			}
			tagCode = FutureUtil.getCodeList(acroonym);
			if(tagCode != null && tagCode.size() > index){
				primaryCodes.add(acroonym + "." + tagCode.get(index));
			}else{
				// With no primary contract, the loadedCodes slot just added is dropped so both
				// lists keep the same length.
				loadedCodes.remove(loadedCodes.size() - 1);
			}
		}
		//合成一个集合
		codes.addAll(primaryCodes);
		codes.addAll(loadedCodes);
		quotesByCode.clear();
		itemsByCode = new HashMap();
		// A null slot still gets a FutureQuote but no secondary code, because TextUtils.isEmpty
		// treats null as empty.
		for (int i = 0; i < codes.size(); i++) {
			String code = codes.get(i);
			FutureQuote quoteItem = new FutureQuote(!FutureUtil.isIndexCode(code), code);
			String chartCode = FutureUtil.getChartCode(code);
			quoteItem.setIndexCode(chartCode);
			quotesByCode.put(code, quoteItem);
			//检测交易所
			if (!TextUtils.isEmpty(code)) {
				// The source is the text before the first dot; for index codes it is replaced by
				// the tag for that prefix.
				String source = code.substring(0, code.indexOf("."));
				if (FutureUtil.isIndexCode(code))
					source = MarketDataCache.getTagByCode(source);
				quoteItem.setSecondaryCode(source);
			}
			// Quotes with the same chart code share one list, so a single incoming quote updates
			// them all; a quote with an empty chart code is never stored.
			List codeItems = (List) itemsByCode.get(chartCode);
			if (codeItems != null) {
				codeItems.add(quoteItem);
			} else {
				List newItems = new ArrayList();
				newItems.add(quoteItem);
				if (!TextUtils.isEmpty(chartCode))
					itemsByCode.put(chartCode, newItems);
			}
		}
		// View changes are posted to mHandler. The empty-state view shows when the watchlist has
		// no entries, and no row is selected when the first primary quote's position is above 1.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (watchlistCodes != null && watchlistCodes.size() != 0) {
					noWatchlistView.setVisibility(View.GONE);
					recyclerView.setVisibility(View.VISIBLE);
				} else {
					noWatchlistView.setVisibility(View.VISIBLE);
					recyclerView.setVisibility(View.GONE);
				}
				if (primaryCodes != null && primaryCodes.size() > 0) {
					if (((FutureQuote) quotesByCode.get(primaryCodes.get(0))).getPosition() > 1) {
						adapter.setSelectedIndex(-1);
					} else {
						adapter.setSelectedIndex(0);
					}
				}
				if (adapter != null)
					adapter.setFirstBind(true);
				adapter.setData(primaryCodes, loadedCodes);
			}
		});
	}

	@Override
	public void initViews() {
		// Assigned before super.initViews, so marketCode is already set during that call.
		marketCode = AppJumpUtil.getResString(StringRes2.com_talrotia_future_remark_show_chart);
		super.initViews();
		adapter.setShowFooter(true);
		adapter.setWatchlistMode(true);
		noWatchlistView = (TransTextView) rootView.findViewById(ViewIds.no_watchlist);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutRes.com_talrotia_future_watchlist_bmp, null);
		code108 = new String[]{"37","39","41","future_json2"};
		initViews();
		return createView(rootView);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		AppJumpUtil.getOrientationEventListener().disable();
		super.onResume();
		AppJumpUtil.logScreen("Futures_Watchlist");
	}

	@Override
	public void structList() {
		super.structList();
		rebuildItems();
		adapter.setDisplayOptions(true, FutureUtil.getCodeNameMap());
	}
	
	@Override
	public void onListUpdated() {
		// With no codes, this hides the loading indicator and sends no request. Otherwise the
		// callback hides the indicator when codes arrive, stores the "HK" market code picked from
		// the reply in both pendingCodes slots, and puts it into the footer text.
		super.onListUpdated();
		this.timeRequestCodes = "";
		this.quoteRequestCodes = "";
		this.quoteRequestCodes = QuoteHelper.joinWithComma(this.codes);
		if ("".equals(this.quoteRequestCodes)) {
			this.setLoadingVisibility(false);
			return;
		}
		adapter.setData(primaryCodes, loadedCodes);
		RequestCommand.requestTimeCallback(new RefreshContentFragment.TimeCallBack() {
			@Override
			public void onTimeUpdate() {
			}

			@Override
			public void onCodesUpdate(String[] codes) {
				setLoadingVisibility(false);
				pendingCodes[0] = QuoteHelper.pickMarketCode(codes, "HK");
				pendingCodes[1] = QuoteHelper.pickMarketCode(codes,
						"HK");
				FutureWatchlistAdapter2 adapter = FutureWatchlistFragment.this.adapter;
				if (adapter != null) {
					adapter.setFooterText(AppJumpUtil.getResString(StringRes2.com_talrotia_future_rt)
							+ QuoteHelper.pickMarketCode(codes, "HK")
							+ "\n"
							+ AppJumpUtil.getResString(StringRes2.com_talrotia_future_remark_watchlist));
				}
			}}, AppJumpUtil.getResString(StringRes2.com_talrotia_future_quote, RequestCommand.contentKey), 
			this.quoteRequestCodes,
				null);
		
	}
	@Override
	public void onQuotesUpdated() {
		// Time data is requested for every chart code key in itemsByCode, joined by commas.
		super.onQuotesUpdated();
		List subTemp = new ArrayList(itemsByCode.keySet());
		String timeReq = QuoteHelper.joinWithComma(subTemp);
		RequestCommand.requestTimeData(underlyingCode, timeReq, mHandler, null,
				true);
	}
	
	@Override
	protected void onSelectionChanged(int note, FutureQuote item1,
			FutureQuote item2) {
		// Requests quotes for the first item's code, or for both codes joined by a comma when a
		// second item is given; nothing is requested when item1 is null.
		super.onSelectionChanged(note, item1, item2);

		MainHelper.delayRequestFullAd("");

		if (item1 != null) {
			String indCode = item1.getCode();
			if(item2!=null){
				indCode = indCode + "," + item2.getCode();
			}
			RequestCommand.requestTimeCallback(null, AppJumpUtil.getResString(StringRes2.com_talrotia_future_quote,RequestCommand.contentKey),
					indCode, null);
		}
	}
	
	@Override
	public void onQuoteReceived(QuoteItem receivedItem) {
		super.onQuoteReceived(receivedItem);
		if (!TextUtils.isEmpty(receivedItem.getCode())) {
			if (itemsByCode != null
					&& itemsByCode.containsKey(receivedItem.getCode())) {
				Map valueMap = receivedItem.getFields();
				FutureQuote item;
				List l = (List) itemsByCode.get(receivedItem.getCode());
				if (l != null)
					for (int i = 0; i < l.size(); i++) {
						item = (FutureQuote) l.get(i);
						if (item != null) {
							if (valueMap.containsKey("34")) {
								item.setLiveValue((Double) valueMap
										.get("34"));
							}

							if (valueMap.containsKey("49")) {
								item.setCloseValue((Double) valueMap
										.get("49"));
							}

							pendingUpdate = true;
						}
					}
			}
		}
	}

}
