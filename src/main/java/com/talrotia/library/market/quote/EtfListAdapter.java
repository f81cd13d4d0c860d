/*
 * Binds a list of EtfItem rows to recycled item views and opens a security view when a row is
 * tapped. getView caches a ViewHolder in each row's tag, fills it from the item and stores the
 * code to open. The shared click listener reads that holder back from the clicked view. The item
 * list is inherited from AdCapableAdapter, with ads turned off.
 */
package com.talrotia.library.market.quote;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.TransTextView;

import java.util.List;

import app.adapters.AdCapableAdapter;
import app.marketdata.MarketDataCache;
import app.broker.BrokerUtils;
import app.res.LayoutRes;
import app.res.ViewIds;

public class EtfListAdapter extends AdCapableAdapter {

	/**
	 * Copies the given list into the inherited items; entries must be EtfItem or null, since
	 * getView casts each one.
	 */
	public EtfListAdapter(List items) {
		setAdEnabled(false);
		this.items.clear();
		this.items.addAll(items);
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			if (AppJumpUtil.getMenuCallback() != null
					&&!TextUtils.isEmpty(holder.stockCode)) {
				// With the flag set, the current security view is hidden before the new one is
				// shown, both with false; otherwise it is shown with true.
				if (AppJumpUtil.isFlagS()) {
					AppJumpUtil.getMenuCallback().hideSecBase(false);
					AppJumpUtil.getMenuCallback().showSecBase(holder.stockCode, false);
				} else {
					AppJumpUtil.getMenuCallback().showSecBase(holder.stockCode, true);
				}
			}
		}
	};

	public interface SelectionCallback{

    }

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view without a holder tag is inflated anew, so the click listener's cast of the tag
		// always finds a holder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(AppJumpUtil.currentActivity)
					.inflate(LayoutRes.com_talrotia_quote_us_etf_item, parent, false);

			holder = new ViewHolder();
			holder.codeView = convertView.findViewById(ViewIds.item_code);
			holder.nameView = convertView.findViewById(ViewIds.item_name);
			holder.assetsView = convertView.findViewById(ViewIds.item_assets);
			holder.heldDateView = convertView.findViewById(ViewIds.item_held_date);
			AppJumpUtil.setScaledTextSize(holder.codeView,11);
			AppJumpUtil.setScaledTextSize(holder.nameView,13);
			AppJumpUtil.setScaledTextSize(holder.assetsView, 14);
			AppJumpUtil.setScaledTextSize(holder.heldDateView, 14);
			convertView.setOnClickListener(itemClickListener);
			convertView.setTag(holder);
        } else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppJumpUtil.setViewSize(convertView, ViewGroup.LayoutParams.MATCH_PARENT, 40);
		EtfItem item = (EtfItem)items.get(position);
		if(item != null) {
			// A non-empty reverse key from MarketDataCache wins; only when it is empty or missing
			// does the row fall back to secBaseCode.
			if(!TextUtils.isEmpty(MarketDataCache.getReverseKey(item.code)))
				holder.stockCode = MarketDataCache.getReverseKey(item.code);
			else
				holder.stockCode = item.secBaseCode;
			holder.codeView.setText(item.code);
			holder.nameView.setText(item.name);
			holder.assetsView.setText(item.assets);
			holder.heldDateView.setText(BrokerUtils.formatDate(item.heldDate));
		}
		return convertView;
	}

	public void setItems3(List list){
		items.clear();
		items.addAll(list);
	}

	class ViewHolder {
		TextView codeView, nameView, heldDateView;
		TransTextView assetsView;
		String stockCode;
	}
}
