/*
 * Backs a single-choice popup list whose rows show a string and a check box. setItems copies the
 * given list into the adapter's own list and sets the selected index. Each bound row checks its
 * box only when its position equals selectedPosition. Tapping a row's check area makes that row
 * the selection and redraws the list, so at most one box is checked.
 */
package app.raldelia;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrotia.library.android.util.AppJumpUtil;

import java.util.ArrayList;
import java.util.List;

import app.res.LayoutRes;
import app.res.ViewIds;

class SpinnerPopupAdapter extends BaseAdapter {
	public int selectedPosition = -1;//-1即未被选中
	private List items = new ArrayList();
	/**
	 * 设置列表数据及默认选中项
	 * @param array 数据
	 */
	public void setItems(List array, int defaultSelectedPosition) {
		// The selection is set even when array is null, in which case the old items stay.
		this.selectedPosition=defaultSelectedPosition;
		if (array == null || items == null)
			return;
		items.clear();
		items.addAll(array);
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		Object result = null;
		if (items != null &&(position < items.size()))
			result = items.get(position);
		return result;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_connect_top10_struct_spinner_pop_item, parent, false);
		}
		LinearLayout rl_checkbox = convertView.findViewById(ViewIds.rl_check);
		AppCompatTextView time = convertView.findViewById(ViewIds.time);
		CheckBox checkbox = convertView.findViewById(ViewIds.checkbox);
		checkbox.setChecked(position == selectedPosition);
		if (items != null &&(position < items.size())){
			if(items.get(position)!=null){
				// Items are cast to String, so the list must hold strings or nulls; a null item
				// leaves the recycled row's previous text.
				time.setText(((String)items.get(position)));
			}
		}
		// The position is re-tagged on every bind because rows are recycled, and the click handler
		// reads it back from the tag rather than the bound position.
		rl_checkbox.setTag(position);
		rl_checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPosition = (int) v.getTag();
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
