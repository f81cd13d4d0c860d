/*
 * Shows a fixed three-tile index grid whose quotes come either from a realtime TCP stream or from
 * a periodic HTTP request, chosen by the login state and a flag. onCreateView reads the login
 * state into realtime, then initViews builds the URL, the field list, the per-code WatchlistItem
 * map and the adapter, in that order. Incoming QuoteItem data passes through handleQuoteStruct
 * into updateItem and applyQuoteFields, which change the shared itemMap entries in place. handleUI
 * then redraws the adapter, which reads those same objects by code.
 */
package com.talrotia.library.mq.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyGridView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.AdCapableAdapter;
import quote.fields.WatchlistItem;
import app.model.CountTotals;
import quote.QuoteItem;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class IndexFragment extends TimedRefreshFragment {
	private MyGridView gridView;
	private IndexAdapter indexAdapter;
	/**
	 * Keyed by index code. Each value is the WatchlistItem that the adapter displays and that
	 * quote updates change in place, so the adapter sees new values without being handed new data.
	 */
	private HashMap itemMap = new HashMap();
	private String indexUrl;
	/**
	 * The field codes sent with the TCP subscription and with removeRequest through fieldList.
	 * applyQuoteFields also handles other keys, but those are set only when a response happens to
	 * include them.
	 */
	private String[] fieldCodes = new String[]{"40", "36", "34"};
	private boolean realtime;
	private View rootView;

	/**
	 * Rebuilds the code list from scratch and pairs each code with the name at the same index of
	 * nameList, so both lists must keep the same length and order. The three entries also match
	 * the adapter's fixed count of 3.
	 */
	private void initIndexItems() {
		codes.clear();
		codes.add("SZSE.399001");
		codes.add("CSI.000300");
		codes.add("CSI.000001");
		List<String> nameList = new ArrayList<>();
		nameList.add(AppJumpUtil.getResString(StringRes2.com_talrotia_szse_399001));
		nameList.add(AppJumpUtil.getResString(StringRes2.com_talrotia_CSI_000300));
		nameList.add(AppJumpUtil.getResString(StringRes2.com_talrotia_hsi_000001));
		for (int i = 0; i < codes.size(); i++) {
			WatchlistItem item = new WatchlistItem();
			item.setPrevClose(codes.get(i));
			item.setName(nameList.get(i));
			itemMap.put(codes.get(i), item);
		}
	}

	/**
	 * Copies only the keys present in the map, so a partial update leaves earlier values
	 * untouched. For 34, 41, 42, 37 and 49, a key that is present with a null value sets the text
	 * to "". The detail under 92 is kept only when it is a CountTotals; otherwise it is set to
	 * null.
	 */
	private void applyQuoteFields(WatchlistItem item, Map fields) {
		if (fields.containsKey("40")) {
			item.setLastPrice(StringUtil.formatNumber(fields.get("40"), 2, true));
		}
		if (fields.containsKey("36")) {
			item.setTime(StringUtil.formatPercentWrapped(fields.get("36"), 2, true, true));
		}
		if (fields.containsKey("92")) {
			item.setDetail(fields.get("92") != null &&
					fields.get("92") instanceof CountTotals ?
					(CountTotals) fields.get("92") : null);
		}
		if (fields.containsKey("34")) {
			item.setHigh(fields.get("34") == null ? "" : StringUtil.formatDecimal(fields.get("34"), 2, false));
		}
		if (fields.containsKey("41")) {
			item.setVolumeText(fields.get("41") == null ? "" : StringUtil.formatDecimal(fields.get("41"), 2, false));
		}
		if (fields.containsKey("42")) {
			item.setAmount(fields.get("42") == null ? "" : StringUtil.formatDecimal(fields.get("42"), 2, false));
		}
		if (fields.containsKey("37")) {
			item.setChange(
					fields.get("37") == null ? "" : StringUtil
							.formatByLanguage(StringUtil.toLongOrNull( fields.get("37")), 2));
		}
		if (fields.containsKey("49")) {
			item.setChangeRate(fields.get("49") == null ? "" : StringUtil.formatDecimal(fields.get("49"), 2, false));
		}
	}

	@Override
	public void handleQuoteStruct(QuoteItem quoteStruct, HashMap updateTimeMap) {
		String code = quoteStruct.getCode();
		Map fields = quoteStruct.getFieldMap();
		if (code == null || "".equals(code) || !codes.contains(code)) {
			return;
		}
		updateItem(code, fields);
		isNeedRefresh = true;
	}

	@Override
	public void handleUI(HashMap map) {
		indexAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutRes.com_talrotia_dashboard_ashare_index, null);
		// Read once here, so a later login change does not switch between the TCP and HTTP paths
		// until the view is created again.
		realtime = LoginState.isStatusThree();
		initViews();
		return createView(rootView);
	}

	@Override
	public void removeRequest() {
		// Acts only under the same flag-and-realtime condition that made sendRequest use the TCP
		// path, and passes the same codes and fieldList.
		if (!AppJumpUtil.isFlagO() || !realtime) {
			return;
		}
		RequestCommand.sendQuoteLists(codes, fieldList);
	}

	/**
	 * Each row looks up the code at its position in items, so it shows whatever the shared itemMap
	 * currently holds for that code.
	 */
	public class IndexAdapter extends AdCapableAdapter {
		int redBg = AuxiliaryUtil.getColor(ColorRes.hk_index_red_bg);
		int greenBg = AuxiliaryUtil.getColor(ColorRes.hk_index_green_bg);
		int unchangeBg = AuxiliaryUtil.getColor(ColorRes.hk_index_unchange_bg);
		private Context context;
		private HashMap dataMap;

		public IndexAdapter(Context context, HashMap dataMap, List codes) {
			this.context = context;
			this.dataMap = dataMap;
			items = new ArrayList(codes);
		}

		@Override
		public int getCount() {
			// Fixed at three to match initIndexItems. A position with no matching code still
			// inflates a row but leaves its text unset.
			return 3;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled view already carries its IndexHolder as its tag, so findViewById runs
			// only once per inflated row.
			final IndexHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(LayoutRes.com_talrotia_dashboard_index_item,
						parent, false);
				holder = new IndexHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (IndexHolder) convertView.getTag();
			}
			WatchlistItem entity = null;
			if (this.items != null && this.items.size() > position) {
				entity = (WatchlistItem) this.dataMap.get(this.items.get(position));
			}
			if (entity != null) {
				holder.textName.setText(entity.getName());
				holder.textNominal.setText(entity.getHigh());
				// The nominal text shows getHigh (field 34), but its colour comes from the first
				// element of the style array computed from the last price. textChange shows the
				// last price and textChangePer shows the percent-formatted field 36.
				Object[] value = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, entity.getLastPrice());
				holder.textNominal.setTextColor((Integer) value[0]);
				holder.textChange.setText(entity.getLastPrice());
				holder.textChangePer.setText(entity.getTime());
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the first tile sets ipoType to 4 before switching to menu 92, child 1.
					// The other tiles switch without touching ipoType.
					if (position == 0) {
						AppJumpUtil.ipoType = 4;
					}
					ModuleManager.changeMainMenuByChild(92, 1);
				}
			});
			return convertView;
		}
	}

	class IndexHolder {
		TransTextView textName;
		TransTextView textNominal;
		TransTextView textChange;
		TransTextView textChangePer;

		IndexHolder(View view) {
			this.textName = view.findViewById(ViewIds.name);
			this.textNominal = view.findViewById(ViewIds.nominal);
			this.textChange = view.findViewById(ViewIds.chg);
			this.textChangePer = view.findViewById(ViewIds.chg_per);
		}
	}

	public void initViews() {
		// Passes contentKey to the URL resource when isStatusTwo holds, else contentDlKey. Only
		// the HTTP path in sendRequest uses this URL.
		indexUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_market_index_unexpand_url,
				LoginState.isStatusTwo() ? RequestCommand.contentKey : RequestCommand.contentDlKey);

		fieldList = QuoteHelper.toList(fieldCodes);
		gridView = rootView.findViewById(ViewIds.gridview);
		// Must run before the adapter is built, because the adapter constructor copies codes into
		// its items list.
		initIndexItems();
		indexAdapter = new IndexAdapter(AppJumpUtil.currentActivity, itemMap, codes);
		gridView.setAdapter(indexAdapter);
		indexAdapter.setItems(codes);
	}

	@Override
	public void sendRequest() {
		// Uses a TCP subscription with fieldList when the flag is on and realtime was true at
		// creation. Otherwise it makes one HTTP call with the codes joined by commas, e.g.
		// "SZSE.399001,CSI.000300,CSI.000001".
		if (AppJumpUtil.isFlagO() && realtime) {
			RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType);
		} else {
			RequestCommand.requestTimeCallback(null, indexUrl, QuoteHelper.joinWithComma(codes), "");
		}

	}

	@Override
	public void startMyTimer() {
		// Only status three uses the base class timer. Otherwise each call fetches the data once.
		if (LoginState.isStatusThree()){
			super.startMyTimer();
		}else{
			sendRequest();
		}
	}

	public void updateItem(String code, Map valuesMap) {
		// Empty or unknown codes are ignored. Any exception while formatting is printed and
		// swallowed, so one bad quote does not stop the caller.
		try {
			if (TextUtils.isEmpty(code) || !itemMap.containsKey(code)) {
				return;
			}

			WatchlistItem item = (WatchlistItem) itemMap.get(code);
			applyQuoteFields(item, valuesMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
