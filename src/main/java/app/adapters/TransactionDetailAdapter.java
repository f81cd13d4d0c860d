/*
 * Lists trade ticks as rows of time, flag, volume, price, turnover and type, with the last item of
 * the list at the top. setItems copies the given list and refreshes. getView maps each position to
 * the reversed index and colours the row by its flag text. It marks rows with a turnover of at
 * least 1,000,000 and stripes the background in bands of five rows. Themed colours are read once
 * in the constructor, which needs AppJumpUtil.currentActivity to be set.
 */
package app.adapters;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.ViewIds;
import app.text.VolumeFormatter;
import app.model.TickRecord;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.List;

public class TransactionDetailAdapter extends BaseAdapter {
	/**
	 * Kept in arrival order; getView reads it from the end.
	 */
	private List items = new ArrayList();
	private LayoutInflater inflater;
	/**
	 * Applied to the height of each newly inflated row.
	 */
	private int rowHeight;
	private double minTurnover;

	private int textColor, bgColor;
	private int buyTextColor;
	private int sellTextColor;

	private boolean flagEnabled;

	/**
	 * A null inflater is allowed; getView then inflates from AppJumpUtil.currentActivity.
	 */
	public TransactionDetailAdapter(LayoutInflater inflater, int rowHeight, boolean flagEnabled) {
		this.inflater = inflater;
		this.rowHeight = rowHeight;
		this.flagEnabled = flagEnabled;

		android.content.res.TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
				AttrRes.com_talrotia_txt01,
				AttrRes.com_talrotia_list_bg,
				AttrRes.com_talrotia_quote_buy_text,
				AttrRes.com_talrotia_quote_sell_text
		});
		textColor = ta.getColor(0, Color.WHITE);
		bgColor = ta.getColor(1, Color.WHITE);
		buyTextColor = ta.getColor(2, Color.WHITE);
		sellTextColor = ta.getColor(3, Color.WHITE);
		ta.recycle();
	}

	public void setItems(List items) {
		// A copy is stored, so later changes to the caller's list do not reach the adapter until
		// setItems is called again.
		this.items = new ArrayList(items);
		notifyDataSetChanged();
	}

	public void setMinTurnover(double minTurnover) {
		this.minTurnover = minTurnover;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		if (items != null && items.size() > position) return items.get(position);
		else return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder = null;
		try {
			if (convertView == null) {
				holder = new RowHolder();
				if (inflater == null) {
					convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_quote_trans_dets_list_item, parent, false);
				} else {
					convertView = inflater.inflate(LayoutRes.com_talrotia_quote_trans_dets_list_item, parent, false);
				}

				ViewGroup.LayoutParams params = convertView.getLayoutParams();
				params.height = rowHeight;
				convertView.setLayoutParams(params);

				holder.time = (TransTextView) convertView.findViewById(ViewIds.time);
				holder.flag = (TransTextView) convertView.findViewById(ViewIds.flag);
				holder.volume = (TransTextView) convertView.findViewById(ViewIds.volume);
				holder.price = (TransTextView) convertView.findViewById(ViewIds.price);
				holder.turnover = (TransTextView) convertView.findViewById(ViewIds.turnover);
				holder.type = (TransTextView) convertView.findViewById(ViewIds.type);
				holder.block = convertView.findViewById(ViewIds.block);

				convertView.setTag(holder);
			} else {
				holder = (RowHolder) convertView.getTag();
			}

			TickRecord record = null;

			// Newest record first
			if (items != null && items.size() > (items.size() - 1 - position)) record = (TickRecord) items.get(items.size() - 1 - position);

			int color = textColor;
			if (record != null) {
				holder.time.setText(record.getSeqNo());
				holder.flag.setText(TextUtils.isEmpty(record.getStartTime()) ? "-" : record.getStartTime());
				holder.type.setText(record.getLowPrice());
				if (record.getCount() == null || record.getCount().equals(""))
					holder.volume.setText("");
				else
					holder.volume.setText(VolumeFormatter.formatAmount(record.getCount().longValue()));
				if (record.getRefPrice() != null)
					holder.price.setText(StringUtil.formatFixed(record.getRefPrice(), 3));
				else
					holder.price.setText("");

				// The flag text picks the colour: "A" gives the buy colour, "B" the sell colour,
				// and anything else the default text colour.
				if ("A".equals(record.getStartTime())) {
					color = buyTextColor;
				} else if ("B".equals(record.getStartTime())) {
					color = sellTextColor;
				}
				holder.time.setTextColor(color);
				holder.flag.setTextColor(color);
				holder.volume.setTextColor(color);
				holder.type.setTextColor(color);

				// Turnover is price × count, or 0 when either is missing; e.g. 2.5 × 400,000 =
				// 1,000,000 reaches the threshold and shows the block marker.
				double turnover = 0;
				if (record.getRefPrice() != null && record.getCount() != null)
					turnover = (record.getRefPrice() * record.getCount());
				if (turnover >= 1000000) {
					holder.block.setVisibility(View.VISIBLE);
				} else {
					holder.block.setVisibility(View.INVISIBLE);
				}

				// The turnover of the row at the top is drawn red; other rows use the row colour.
				holder.turnover.setTextColor(position == 0 ? Color.RED : color);
				holder.turnover.setText(StringUtil.formatEnUnits(turnover, 2, false));
				holder.price.setTextColor(color);
			} else {
				holder.time.setText("");
				holder.flag.setText("");
				holder.volume.setText("");
				holder.price.setText("");
				holder.turnover.setText("");
			}

			// Rows alternate in bands of five: positions 0–4 and 10–14 get the themed background,
			// while 5–9 have it cleared.
			if (position / 5 % 2 == 0) {
				convertView.setBackgroundColor(bgColor);
			} else {
				AppJumpUtil.setBackgroundSafe(convertView, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the texts are blanked, so a recycled row does not keep values from an
			// earlier tick.
			if (holder != null) {
				if (holder.time != null) holder.time.setText("");
				if (holder.flag != null) holder.flag.setText("");
				if (holder.volume != null) holder.volume.setText("");
				if (holder.price != null) holder.price.setText("");
				if (holder.turnover != null) holder.turnover.setText("");
			}
		}

		return convertView;
	}

	/**
	 * Kept in each row's tag; block is the marker shown for large turnovers.
	 */
	class RowHolder {
		TransTextView time, flag, volume, price, turnover, type;
		View block;
	}
}
