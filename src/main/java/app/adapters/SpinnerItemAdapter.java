/*
 * Supplies the rows of a CustomSpinner: each row shows an icon and a label taken from the same
 * position in two parallel arrays. The row at the inherited selectedPosition is drawn bold with
 * the selected background. When showTick is true the selected row also shows a tick and
 * reselection is turned off; without the tick, reselecting is allowed. Background colours and the
 * last row's drawables are read from the theme once, in the constructor.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.res.AttrRes;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

public class SpinnerItemAdapter extends CustomSpinner.BaseSpinnerAdapter {
	/**
	 * Parallel to labels, but only labels set the row count; a missing icon index throws inside
	 * getView's try block and the row still gets its label.
	 */
	private int[] iconIds;
	private String[] labels;
	private boolean showTick;

	private int selectedBgColor, unselectedBgColor;
	private Drawable lastSelectedBg, lastUnselectedBg;

	public SpinnerItemAdapter(int[] iconIds, String[] labels, boolean showTick) {
		this.iconIds = iconIds;
		this.labels = labels;
		this.showTick = showTick;
		setAllowReselect(!showTick);
		loadStyles();
	}

	private void loadStyles() {
		android.content.res.TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
				AttrRes.com_talrotia_spinner_bg_selected,
				AttrRes.com_talrotia_spinner_bg_unselected,
				AttrRes.com_talrotia_spinner_last_bg_selected,
				AttrRes.com_talrotia_spinner_last_bg_unselected
		});
		int sc = ta.getColor(0, Color.WHITE);
		int uc = ta.getColor(1, Color.WHITE);
		// getDrawable gives null when an attribute is unset, so the last row then gets no
		// background drawable.
		Drawable sd = ta.getDrawable(2);
		Drawable ud = ta.getDrawable(3);
		ta.recycle();
		selectedBgColor = sc;
		unselectedBgColor = uc;
		lastSelectedBg = sd;
		lastUnselectedBg = ud;
	}

	@Override
	public String getItem(int position) {
		return labels[position];
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so nothing from a
		// previous bind carries over.
		View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.com_talrotia_watchlist_spinneritem, parent, false);

		ViewGroup.LayoutParams params = v.getLayoutParams();
		// Height in pixels is 40 × scale factor × density; e.g. a factor of 1 at density 2 gives
		// 80 px. The same height is set again before returning.
		params.height = (int) (40f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
		v.setLayoutParams(params);
		ImageView iv = (ImageView) v.findViewById(ViewIds.icon);
		TransTextView tv = (TransTextView) v.findViewById(ViewIds.title);
		LinearLayout selectedLayout = (LinearLayout) v.findViewById(ViewIds.selected);
		ImageView tick = (ImageView) v.findViewById(ViewIds.tick);

		AppJumpUtil.setViewSize(iv, 25, 25);
		AppJumpUtil.setViewSize(tick, 15, 15);

		try {
			iv.setImageResource(iconIds[position]);
			int icon_resource;

			android.content.res.TypedArray tick_ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
					AttrRes.com_talrotia_txt01
			});
			icon_resource = tick_ta.getColor(0, 0);
			// The tick is tinted with the themed txt01 colour, white when unset.
			tick.setColorFilter(tick_ta.getColor(0, Color.WHITE));
			tick_ta.recycle();

		} catch (Exception e) {
			e.printStackTrace();
		}
		tv.setText(labels[position]);
		tv.setTextColor(AuxiliaryUtil.getColor(ColorRes.com_talrotia_white));
		if (showTick) {
			selectedLayout.setVisibility((position == selectedPosition) ? View.VISIBLE : View.GONE);
		} else {
			selectedLayout.setVisibility(View.GONE);
		}

		// The last row uses the themed drawables as background, every other row the plain colours.
		if (selectedPosition == position){
			tv.setFakeBoldText(true);

			if (position == labels.length - 1) {
				v.setBackground(lastSelectedBg);
			} else {
				v.setBackgroundColor(selectedBgColor);
			}
		}
		else {
			tv.setFakeBoldText(false);
			v.setBackgroundColor(unselectedBgColor);
			if (position == labels.length - 1) {
				v.setBackground(lastUnselectedBg);
			} else {
				v.setBackgroundColor(unselectedBgColor);
			}
		}

		v.getLayoutParams().height  = (int) (40f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);

		return v;
	}
}
