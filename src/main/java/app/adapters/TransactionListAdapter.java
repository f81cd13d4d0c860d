/*
 * Shows a list of TickRecord entries, one row per entry, each with four text cells. setItems
 * copies the given list and notifies the list. getView reuses a holder per row, fills the cells,
 * and colours them from three theme colours read once in the constructor. Row height starts at the
 * constructor's height; once setListView has been called, it is recomputed on each bind as a fifth
 * of that ListView's height.
 */
package app.adapters;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.model.TickRecord;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.ViewIds;
import app.text.VolumeFormatter;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.List;

public class TransactionListAdapter extends BaseAdapter
{
	/**
	 * Replaced by a copy in setItems, so later changes to the caller's list do not reach the
	 * adapter.
	 */
	private List items = new ArrayList();
	private LayoutInflater inflater;
	private int rowHeight;
	private int defaultColor;
	private int buyColor;
	private int sellColor;
	private ListView listView;
	private boolean highlight;
	
	public TransactionListAdapter(LayoutInflater inflater, int height, boolean isNeedHighLight)
	{
		this.inflater = inflater;
		this.rowHeight = height;
		this.highlight = isNeedHighLight;
		// Indexes 0, 1 and 2 of the TypedArray give the default, buy and sell colours, and each
		// falls back to white when the theme leaves it undefined.
		TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_txt01, AttrRes.com_talrotia_quote_buy_text, AttrRes.com_talrotia_quote_sell_text});
		defaultColor = ta.getColor(0, Color.WHITE);
		buyColor = ta.getColor(1, Color.WHITE);
		sellColor = ta.getColor(2, Color.WHITE);
		ta.recycle();
	}
	
	public void clear()
	{
		items.clear();
		notifyDataSetChanged();
	}
	
	public void setItems(List items)
	{
		// A null argument makes the ArrayList constructor throw NullPointerException.
		this.items =  new ArrayList(items);
		notifyDataSetChanged();
	}
	
	
	
	public void setListView(ListView listView) {
		this.listView = listView;
	}
	
	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		if(items!=null)
		{
			if(items.size()>position){
				return items.get(position);
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TransactionViewHolder pvh = null;
		if(convertView == null){
			pvh = new TransactionViewHolder();
			convertView = inflater.inflate(LayoutRes.com_talrotia_lasttrans_listitem, parent, false);
			ViewGroup.LayoutParams rowParams = convertView.getLayoutParams();
			rowParams.height = rowHeight;
			convertView.setLayoutParams(rowParams);
			pvh.time = (TransTextView) convertView.findViewById(ViewIds.time);
			pvh.flag = (TransTextView) convertView.findViewById(ViewIds.flag);
			pvh.volume = (TransTextView) convertView.findViewById(ViewIds.volume);
			pvh.price = (TransTextView) convertView.findViewById(ViewIds.price);
			convertView.setTag(pvh);
		}else
		{
			pvh = (TransactionViewHolder) convertView.getTag();
		}
		if(listView!=null) {
			ViewGroup.LayoutParams lp = convertView.getLayoutParams();
			// Overrides the constructor height on every bind; for example, a 500-pixel list gives
			// 100-pixel rows, so five rows fill it.
			lp.height = (int) (listView.getHeight() / 5f);
			convertView.setLayoutParams(lp);
		}
		TickRecord entry = null;
		// Entries are cast to TickRecord, and a position past the end yields empty cells.
		if(items!=null && items.size()>position)
			entry = (TickRecord) items.get(position);

		int nameColor = defaultColor;
		if(entry!=null)
		{	
			// The first cell joins seqNo and lowPrice with a space, so "12" and "3.5" give "12
			// 3.5". A null lowPrice is left out entirely, while a null seqNo leaves the space
			// before lowPrice.
			String s = "";
			if(entry.getSeqNo()!=null) {
				s = entry.getSeqNo();
			}
			if(entry.getLowPrice()!=null) {
				s += " "+entry.getLowPrice();
			}
			pvh.time.setText(s);
			if(entry.getStartTime()!=null) {
				pvh.flag.setText(entry.getStartTime());
			}else {
				pvh.flag.setText("");
			}
			if(entry.getCount()!=null && !entry.getCount().equals("")) {
				pvh.volume.setText(VolumeFormatter.formatVolume(entry.getCount().longValue()));
			}else {
				pvh.volume.setText("");
			}
			if(entry.getRefPrice() !=null) {
				// The price cell shows refPrice to three decimals through StringUtil.formatFixed.
				pvh.price.setText(StringUtil.formatFixed(entry.getRefPrice(),3));
			}else {
				pvh.price.setText("");
			}
			// Flag "A" picks the buy colour and "B" the sell colour. Any other flag keeps the
			// default colour for the time, flag and volume cells.
			if("A".equals(entry.getStartTime())){
				nameColor = buyColor;
			}else if("B".equals(entry.getStartTime())){
				nameColor = sellColor;
			}

			pvh.time.setTextColor(nameColor);
			pvh.flag.setTextColor(nameColor);
			pvh.volume.setTextColor(nameColor);
		}else{
			pvh.time.setText("");
			pvh.flag.setText("");
			pvh.volume.setText("");
			pvh.price.setText("");
		}
		// The first row's price is red whatever its flag. Other prices follow the row colour,
		// which is the default when the entry is missing.
		if(position == 0){
			pvh.price.setTextColor(Color.RED);
		}else{
			pvh.price.setTextColor(nameColor);
		}
		return convertView;
	}
	
	class TransactionViewHolder
	{
		TransTextView time;
		TransTextView flag;
		TransTextView volume;
		TransTextView price;
	}
}
