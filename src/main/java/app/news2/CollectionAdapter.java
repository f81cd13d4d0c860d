/*
 * Renders the bookmark list rows, mixing news rows with up to three kinds of ad rows. getView
 * first checks the item map's "AD" value and returns the matching ad container held in AdAdapter.
 * Any other item is bound as a news row: headline, date, and a coloured pill label. The label says
 * whether the bookmarked content is still coming or was updated recently. The "recently" label
 * uses serverDate, which BookmarkFragment resets to -1 before each request and sets when the
 * response reports the server time. Theme colours for the two label styles are read once in the
 * constructor.
 */
package app.news2;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.talrotia.library.android.util.AppJumpUtil;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * Adapter for the Bookmarks/Favorite list.
 * Supports advertisements embedded in the list (items marked by their "AD" value).
 */
class CollectionAdapter extends AdAdapter {
	/**
	 * setItems stores the given list by reference, so later changes the caller makes to that list
	 * show up here after notifyDataSetChanged.
	 */
	private List items; // Contains news item maps and ad placeholders (HashMap with an "AD" entry)
	/**
	 * These four colours come from theme attributes and fall back to black when an attribute does
	 * not resolve to a colour.
	 */
	private int availableTextColor;
	private int availableBgColor;
	private int comingTextColor;
	private int comingBgColor;

	CollectionAdapter(List items) {
		if (items == null) {
			this.items = new ArrayList();
		}
		this.items = items;
		
		// Cache style attributes
		TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
				AttrRes.com_talrotia_news_content_empty_content_available_txt,
				AttrRes.com_talrotia_news_content_empty_content_available_bg,
				AttrRes.com_talrotia_news_content_empty_content_coming_txt,
				AttrRes.com_talrotia_news_content_empty_content_coming_bg
		});

		// The indices 0 to 3 follow the order of the attribute array above.
		availableTextColor = ta.getColor(0, Color.BLACK);
		availableBgColor = ta.getColor(1, Color.BLACK);
		comingTextColor = ta.getColor(2, Color.BLACK);
		comingBgColor = ta.getColor(3, Color.BLACK);
		
		// The TypedArray is released once the colours are copied into fields.
		ta.recycle();
	}

	public void setItems(List items) {
		// A null argument empties the current list in place instead of dropping it.
		if (items == null) {
			if (this.items != null)
				this.items.clear();

		} else {
			this.items = items;
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		// Positions past the end return null instead of throwing.
		if (items != null && items.size() > position) {
			return items.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		// The fragment's click handler relies on id equal to position when it tests for ad rows.
		return position;
	}
	
	/**
	 * -1 means no server date is known for the current data; getView then hides the update-time
	 * label.
	 */
	private long serverDate = -1;
	
	public void setServerDate(long date){
		this.serverDate = date;
	}

	public View getView(int position, View contentView, ViewGroup parent) {
		try {
			// Handle Advertisement Rendering
			if (items != null && items.size() > position && items.get(position) != null) {
				Object item = items.get(position);
				String adType = "" + ((HashMap) item).get("AD");
					
				// "AD1", "AD2" and "AD3" select the top, middle and bottom ad views; each returned
				// container is also stored in its field. Other values fall through to a normal
				// news row.
				if (adType != null && !adType.isEmpty()) {
					if ("AD1".equals(adType)) {
						topAdContainer = NewsHelper.inflateAdLayout(topAdView, parent);
						return topAdContainer;
					} else if ("AD2".equals(adType)) {
						midAdContainer = NewsHelper.inflateAdLayoutChecked(midAdView, parent);
						return midAdContainer;
					} else if ("AD3".equals(adType)) {
						bottomAdContainer = NewsHelper.inflateAdLayoutDefault(bottomAdView, parent);
						return bottomAdContainer;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ViewHolder holder;

		// A recycled view is reused only if it carries a ViewHolder tag; otherwise a new row is
		// inflated and tagged.
		if (contentView == null || contentView.getTag() == null) {
			holder = new ViewHolder();
			contentView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_news_collection_item, null);
			holder.headline = (TextView) contentView.findViewById(ViewIds.collection_item_headline);
			holder.time = (TextView) contentView.findViewById(ViewIds.collection_item_time);
			holder.remark = (TextView) contentView.findViewById(ViewIds.collection_remark);

			AppJumpUtil.setScaledTextSize(holder.headline, 18F);
			AppJumpUtil.setScaledTextSize(holder.time, 14F);
			AppJumpUtil.setScaledTextSize(holder.remark, 10F);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		// Bind Data
		try {
			if (items != null && items.size() > position) {
				Map itemData = (Map) items.get(position);
				if (itemData != null) {
					
					holder.headline.setText(Html.fromHtml(itemData.get("topic") + "" + itemData.get("headline")));
					holder.time.setText(itemData.get("newsdate") + "");

					// Check if this bookmarked item is still "Favorite"
					// Format: refid_language|
					String key = itemData.get("refid") + "_" + itemData.get("language") + "|";
					if (NewsHelper.isCollected(key)) {
						holder.remark.setVisibility(View.VISIBLE);
						
						int tColor = availableTextColor;
						int bgColor = availableBgColor;
						
						// Logic for "Content Updated" vs "Coming Soon" tags
						if ("Y".equals(itemData.get("contentready"))) {
							// This resolves to the map key "contentupdon".
							String updateKey = "contentUpdOn".toLowerCase();
							if (itemData.get(updateKey) != null && serverDate != -1) {
								long updateTime = NewsHelper.parseTimestamp(itemData.get(updateKey) + "");
								long diff = serverDate - updateTime;
								// Example: a difference of 450000 ms gives 7 minutes and the
								// "minutes ago" text with 7. Below 60000 ms, including a negative
								// difference, shows the "just updated" text. 1800000 ms or more
								// hides the label.
								int diffMinutes = (int) (diff / (60 * 1000));
								
								if (diff < 1 * 60 * 1000) {
									// Less than 1 minute
									holder.remark.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_news_content_update_just));
								} else if (diff < 30 * 60 * 1000) {
									// Less than 30 minutes
									holder.remark.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_news_content_update_min_ago, diffMinutes));
								} else {
									// Old update, hide tag
									holder.remark.setVisibility(View.GONE);
								}
							} else {
								// The label is also hidden when the update time is missing or the
								// server date is still -1.
								holder.remark.setVisibility(View.GONE);
							}
						} else {
							// Not ready yet
							tColor = comingTextColor;
							// Any contentready value other than "Y", including a missing one,
							// shows the "coming" label in the coming colours.
							bgColor = comingBgColor;
							holder.remark.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_news_content_coming));
						}
						
						// Apply Pill Background
						float radius = 5 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density;
						GradientDrawable tagBg = new GradientDrawable();
						tagBg.setCornerRadius(radius);
						tagBg.setColor(bgColor);
						AppJumpUtil.setBackgroundSafe(holder.remark, tagBg);
						holder.remark.setTextColor(tColor);
						
					} else {
						// Not favorited
						holder.remark.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {
			// A failure during binding is printed and the row is still returned with whatever was
			// set before the failure.
			e.printStackTrace();
		}

		return contentView;
	}

	/**
	 * Caches the row's three text views so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		TextView headline;
		TextView time;
		TextView remark;
	}
}
