/*
 * Shows rows of index quotes plus one optional ad row, built on AdCapableAdapter. items holds
 * keys, and each row reads its texts and colors from the WatchlistItem stored under its key in the
 * caller's quoteMap. getCount goes through getCountWithAd, and computeCount sets adPosition there
 * as a side effect. getView uses that value to return the shared ad container at one position and
 * to shift later positions back one item. Theme colors are read once in the constructor.
 */
package app.adapters;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;

import quote.fields.WatchlistItem;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.ViewIds;

import java.util.HashMap;
import java.util.Map;

public class MarketIndexAdapter extends AdCapableAdapter {
	/**
	 * Read from the theme once; any missing attribute falls back to opaque white.
	 */
	private int txtColor, upColor, downColor, unchangedColor;
	/**
	 * Key to WatchlistItem; the caller's map is stored by reference, so its updates appear on the
	 * next bind.
	 */
	private HashMap quoteMap = new HashMap();
	private Map infoMap = new HashMap();
	/**
	 * Result of the most recent price style lookup; the casts in getView treat index 0 as a color
	 * Integer, 1 as a Drawable and 2 as a visibility Integer.
	 */
	Object[] lastStyle = null;
	private float nameWidth = 0;
	private String indexType = "";

	public MarketIndexAdapter(String indexType, Map infoMap, HashMap quoteMap) {
		nameWidth = (float) AppJumpUtil.screenValue / 3.5f;
		this.indexType = indexType;
		this.infoMap = infoMap;
		this.quoteMap = quoteMap;
		TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_txt01,
				AttrRes.com_talrotia_price_up, AttrRes.com_talrotia_price_down, AttrRes.com_talrotia_unchange});
		txtColor = ta.getColor(0, 0xFFFFFFFF);
		upColor = ta.getColor(1, 0xFFFFFFFF);
		downColor = ta.getColor(2, 0xFFFFFFFF);
		unchangedColor = ta.getColor(3, 0xFFFFFFFF);
		ta.recycle();
	}

	@Override
	protected int getCountWithAd() {
		if (indexType.equals("LocalIndex") || indexType.equals("MSCIIndex")) {
			return items.size() >= 5 ? computeCount(5) : computeCount(items.size());
		} else {
			return computeCount(5);
		}
	}

	@Override
	public int getCount() {
		// adPosition is only as current as the last call here, so getView depends on getCount
		// having run first, as ListView does.
		return getCountWithAd();
	}

	private HashMap extraCache = new HashMap();

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		//广告
		if (adPosition == pos) {
			return createAdContainer(parent);
		}
		// Example: with adPosition 5, position 6 reads item 5 and position 4 reads item 4.
		int index = toDataIndex(pos);
		IndexHolder holder;
		// A recycled view without a holder tag, such as the ad container, which createAdContainer
		// never tags, is replaced by a newly inflated row rather than cast.
		if (convertView == null || convertView.getTag() == null) {
			holder = new IndexHolder();
			convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(
					LayoutRes.com_talrotia_market_index_item, parent, false);
			holder.nameView = convertView.findViewById(ViewIds.name);
			holder.nominal = convertView.findViewById(ViewIds.nominal);
			holder.change = convertView.findViewById(ViewIds.change);
			holder.changePer = convertView.findViewById(ViewIds.change_per);
			holder.turnover = convertView.findViewById(ViewIds.turnover);
			holder.close = convertView.findViewById(ViewIds.close);
			holder.arrowImg = convertView.findViewById(ViewIds.arrow_img);
			holder.updownBarLayout = convertView.findViewById(ViewIds.updown_bar_ly);
			holder.expandLayout = convertView.findViewById(ViewIds.expend_ly);
			holder.highLow = convertView.findViewById(ViewIds.high_low);
			holder.upText = convertView.findViewById(ViewIds.up_tv);
			holder.unchangedText = convertView.findViewById(ViewIds.nochg_tv);
			holder.downText = convertView.findViewById(ViewIds.down_tv);
			holder.upBg = convertView.findViewById(ViewIds.up_bg);
			holder.unchangedBg = convertView.findViewById(ViewIds.invariant_bg);
			holder.downBg = convertView.findViewById(ViewIds.down_bg);
			holder.chartImg = convertView.findViewById(ViewIds.chart);
			holder.progressBar = convertView.findViewById(ViewIds.progressBar1);
			holder.unchangedText.setTextColor(unchangedColor);
			// The up and down colors swap when the setting equals RED_UP. This happens only at
			// inflation, so recycled holders keep the colors from the setting at that time.
			if (SettingHelper.upDownColor == SettingHelper.RED_UP) {
				holder.upText.setTextColor(downColor);
				holder.upBg.setBackgroundColor(downColor);

				holder.downText.setTextColor(upColor);
				holder.downBg.setBackgroundColor(upColor);
			} else {
				holder.upText.setTextColor(upColor);
				holder.upBg.setBackgroundColor(upColor);

				holder.downText.setTextColor(downColor);
				holder.downBg.setBackgroundColor(downColor);
			}
			convertView.setTag(holder);
		} else {
			holder = (IndexHolder) convertView.getTag();
		}

		AppJumpUtil.setScaledTextSize(holder.nameView, 14f);
		// If no quote is stored under the key, the row keeps whatever a recycled view last showed.
		WatchlistItem item = (WatchlistItem) quoteMap.get(items.get(index));
		if (item != null) {
			holder.nameView.setText(item.getName());
			holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			holder.nominal.setText(item.getHigh());
			holder.highLow.setVisibility(View.VISIBLE);
			holder.change.setVisibility(View.VISIBLE);
			holder.changePer.setVisibility(View.VISIBLE);

			holder.change.setText(item.getLastPrice());
			holder.changePer.setText(item.getTime());

			// The high-low text is cleared only when both parts are empty; otherwise it reads
			// amount, a hyphen, then volume text.
			if (item.getVolumeText().equals("") && item.getAmount().equals("")) {
				holder.highLow.setText("");
			} else {
				holder.highLow.setText(item.getAmount() + "-" + item.getVolumeText());

			}
			// A null style leaves the text colors and arrow from the previous bind in place.
			lastStyle = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, item.getLastPrice());
			if (lastStyle != null) {
				holder.nominal.setTextColor((Integer) lastStyle[0]);

				holder.change.setTextColor((Integer) lastStyle[0]);
				holder.changePer.setTextColor((Integer) lastStyle[0]);

				holder.arrowImg.setImageDrawable((Drawable) lastStyle[1]);
				holder.arrowImg.setVisibility((Integer) lastStyle[2]);
				AppJumpUtil.setViewSize(holder.arrowImg, 15, 14);

			}
			holder.expandLayout.setVisibility(View.GONE);
		}

		return convertView;
	}


	class IndexHolder {
		TextView nameView;
		TransTextView nominal, change, highLow;
		TransTextView close, turnover;
		TransTextView changePer;
		LinearLayout updownBarLayout;
		LinearLayout expandLayout;
		ImageView chartImg, arrowImg;
		TransTextView upText, unchangedText, downText;
		TransTextView upBg, unchangedBg, downBg;
		ProgressBar progressBar;

	}

	/**
	 * The tag is cast to String, so it must be a String or null; a null or empty tag does nothing.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!TextUtils.isEmpty((String) v.getTag())) {
				AppJumpUtil.openChart(AppJumpUtil.currentActivity, v.getTag().toString(), "I5");
			}
		}
	};
}
