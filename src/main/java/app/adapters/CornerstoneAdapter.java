/*
 * Feeds a pinned-header sectioned list with one section per IPO record and one row per cornerstone
 * entry of that IPO. setData supplies the record list, a map from each record's code to a map
 * whose "cornerstones" key holds the row maps, and the recent mode. Every count, item and view
 * method then finds its rows through that same code-to-list lookup. A header or row whose marker
 * equals "AD1" is replaced by an ad layout built around the view given to setAdView, so setAdView
 * should run before such entries are bound. The recent mode switches both headers and rows between
 * their upcoming and recent layouts.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.news2.NewsHelper;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.SectionedBaseAdapter;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.calendar.IpoCalendarFragment;
import com.talrotia.library.mq.calendar.IpoPostingRecord;
import com.talrotia.library.mq.calendar.IpoUtils;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CornerstoneAdapter extends SectionedBaseAdapter {
	/**
	 * Keyed by IpoPostingRecord code; each value is a HashMap whose "cornerstones" entry is the
	 * List of row HashMaps for that section.
	 */
	private Map cornerstoneMap = new HashMap();
	/**
	 * 0 shows the upcoming layouts in headers and rows; any other value shows the recent layouts.
	 */
	private int recentMode = 0;
	/**
	 * Rewritten by every header bind, so it holds the code of the last header bound rather than a
	 * per-section value.
	 */
	String stockCode="";
	/**
	 * One IpoPostingRecord per section, in display order; a null entry gives a section with zero
	 * rows.
	 */
	public List items = new ArrayList();
	/**
	 * Holds the ad layout most recently built for an "AD1" header or row.
	 */
	public LinearLayout adContainer;
	public AdManagerAdView adView;

	/**
	 * Theme colours read once in the constructor; -1 is the fallback when an attribute is not set.
	 */
	private int dateColor, dottedLineColor, pinnedHeaderBgColor, dividerColor, dividerWideColor;

	public CornerstoneAdapter() {
		// AppJumpUtil.currentActivity must already be set when the adapter is created, because the
		// themed attributes are resolved against it; the TypedArray is recycled once the five
		// colours are copied out.
		android.content.res.TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
				AttrRes.com_talrotia_news_us_node_date,
				AttrRes.com_talrotia_news_us_node_dotted_line,
				AttrRes.com_talrotia_news_us_pinned_header_bg,
				AttrRes.com_talrotia_ipo_cornerstone_divider_color,
				AttrRes.com_talrotia_ipo_cornerstone_divider_wide_color
		});
		dateColor = ta.getColor(0, -1);
		dottedLineColor = ta.getColor(1, -1);
		pinnedHeaderBgColor = ta.getColor(2, -1);
		dividerColor = ta.getColor(3, -1);
		dividerWideColor = ta.getColor(4, -1);
		ta.recycle();
	}


	@Override
	public int getSectionCount() {
		// A null or empty list gives no sections; otherwise there is one section per record, null
		// entries included.
		if (items == null || items.size() == 0) return 0;
		return items.size();
	}

	// Each section lists its IPO's cornerstones; the header's click opens them on their own page
	@Override
	public int getCountForSection(int section) {
		try {
			// Each guard yields 0 instead of throwing: empty map, section out of range, null
			// record, code absent from the map, or no "cornerstones" list. A value of the wrong
			// type throws ClassCastException, which is caught and also gives 0.
			if (cornerstoneMap != null && cornerstoneMap.size() > 0 && items != null && items.size() > section && items.get(section) != null) {
				HashMap existedMap = (HashMap) cornerstoneMap.get(((IpoPostingRecord) items.get(section)).getCode());
				if(existedMap==null)
					return 0;
				if(existedMap.get("cornerstones") == null) {
					return 0;
				}else {
					return ((List) existedMap.get("cornerstones")).size();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public Object getItem(int section, int row) {
		List cornerstones = null;
		try {
			// Same lookup as getCountForSection; callers are expected to pass a row below
			// getCountForSection(section).
			if(cornerstoneMap != null && cornerstoneMap.size() > 0 && items != null && items.size() > section && items.get(section) != null) {
				HashMap existedMap = (HashMap) cornerstoneMap.get(((IpoPostingRecord) items.get(section)).getCode());
				if(existedMap == null)
					return null;
				if(existedMap.get("cornerstones") == null) {
					return null;
				}
				cornerstones = (List) existedMap.get("cornerstones");
			}
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}

		return cornerstones.get(row);
	}


	@Override
	public long getItemId(int section, int row) {
		try {
			// Builds a flat id by adding the row counts of all earlier sections and then the row.
			// Example: sections of 3 and 2 rows put section 2, row 1 at 3 + 2 + 1 = 6. Null
			// records are skipped; a code missing from the map throws inside the loop and the id
			// falls back to 0.
			if (cornerstoneMap != null && cornerstoneMap.size() > 0) {
				long count = 0;
				for (int i = 0; i < section && i < items.size(); i++) {
					if(items.get(i) != null) {
						count += ((List) ((HashMap) cornerstoneMap.get(((IpoPostingRecord) items.get(i)).getCode())).get("cornerstones")).size();
					}
				}
				return count + row;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}


	@Override
	public View getItemView(int section, int row, View convertView, ViewGroup parent) {
		ItemHolder itemHolder;
		String id="";
		try{
			// This first pass only reads the row's "AD" value; concatenating onto "" turns a
			// missing value into "null", which never matches "AD1".
			if(cornerstoneMap != null && cornerstoneMap.size() >0 &&items.size() > section&& items.get(section) != null) {
				HashMap	existedMap = (HashMap) cornerstoneMap.get(((IpoPostingRecord) items.get(section)).getCode());
				List cornerstones = (List) existedMap.get("cornerstones");
				if(cornerstones !=null&&cornerstones.size()>row ) {
				id=id+((HashMap) cornerstones.get(row)).get("AD");

				}

			}

		}catch(Exception e){
			e.printStackTrace();
		}
		// Ad rows return the ad layout built around adView instead of a recycled row, and keep it
		// in adContainer.
		if("AD1".equals(id)){
			adContainer = NewsHelper.inflateAdLayout(adView, parent);
			return adContainer;
		}


			// Views without a tag are replaced by a freshly inflated row; tagged views reuse their
			// ItemHolder.
			if (convertView == null || convertView.getTag() == null)
			{
				itemHolder = new ItemHolder();
				convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_calendar_cornerstone_listitem, null);
				itemHolder.nameText = (TextView) convertView.findViewById(ViewIds.tv_name);
				itemHolder.daysToFreeText= (TransTextView) convertView.findViewById(ViewIds.tv_daysToFree);
				itemHolder.freeDateText = (TransTextView) convertView.findViewById(ViewIds.tv_freeDate);
				itemHolder.recentFreeDateText = (TransTextView) convertView.findViewById(ViewIds.tv_recentFreeDate);
				itemHolder.amountText = (TransTextView) convertView.findViewById(ViewIds.tv_amt);
				itemHolder.volumeText = (TransTextView) convertView.findViewById(ViewIds.tv_vol);
				itemHolder.line = convertView.findViewById(ViewIds.line);
				itemHolder.upcomingLayout = (LinearLayout) convertView.findViewById(ViewIds.ll_upcoming);
				itemHolder.recentLayout = (LinearLayout) convertView.findViewById(ViewIds.ll_recent);
				itemHolder.itemLayout = (LinearLayout) convertView.findViewById(ViewIds.viewItem);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ItemHolder) convertView.getTag();
			}


		try {
			// Height and both layout visibilities are reset on every bind because a recycled row
			// keeps whatever the previous row set.
			AppJumpUtil.setViewSize(itemHolder.itemLayout,ViewGroup.LayoutParams.MATCH_PARENT, 54);
			itemHolder.upcomingLayout.setVisibility(recentMode == 0 ? View.VISIBLE : View.GONE);
			itemHolder.recentLayout.setVisibility(recentMode == 0 ? View.GONE : View.VISIBLE);
			if(cornerstoneMap != null && cornerstoneMap.size() > 0 && items != null && items.size() > section) {
					HashMap existedMap = (HashMap) cornerstoneMap.get(((IpoPostingRecord) items.get(section)).getCode());
					if (existedMap == null) return convertView;
					List cornerstones = (List) existedMap.get("cornerstones");
					if(cornerstones == null || cornerstones.size() <= row) {
						return convertView;
					}

					HashMap cornerstoneRecord = (HashMap) cornerstones.get(row);
					if (cornerstoneRecord != null && cornerstoneRecord.size() >0) {

						// String.valueOf turns a missing key into the text "null", so none of
						// these strings is ever Java null.
						String free_float_date = String.valueOf(cornerstoneRecord.get("freefloatdate"));
						String between_date = String.valueOf(cornerstoneRecord.get("betweendate"));
						String investment_amt = String.valueOf(cornerstoneRecord.get("investmentamt"));
						String subscribed = String.valueOf(cornerstoneRecord.get("subscribed"));
						String percent_of_global_offering = String.valueOf(cornerstoneRecord.get("percentofglobaloffering"));
						String percent_of_complete_global_offering = String.valueOf(cornerstoneRecord.get("percentofcompleteglobaloffering"));
						// Thousands separators are stripped before parsing, and a parseDoubleSafe
						// result of -1 is treated as unparseable, so null goes to the formatter.
						// Example: "1,250,000" becomes "1250000" and is then formatted with 2
						// decimals.
						if(!StringUtil.isBlank(subscribed))
							subscribed = subscribed.replaceAll(",", "");
						String formatSubscribed = StringUtil.formatByLanguagePlain(StringUtil.parseDoubleSafe(subscribed) == -1 ? null : StringUtil.parseDoubleSafe(subscribed), 2);

						itemHolder.freeDateText.setText(StringUtil.nullToDash(IpoUtils.formatDate(free_float_date)));
						itemHolder.recentFreeDateText.setText(StringUtil.nullToDash(IpoUtils.formatDate(free_float_date)));
						// In the language checked by checkLan(ENG), a space separates the number
						// from the "days" suffix. Other languages join them directly.
						itemHolder.daysToFreeText.setText(StringUtil.isBlank(between_date) ? "--" : SettingHelper.checkLan(SettingHelper.ENG) ? between_date + " " + AppJumpUtil.getResString(StringRes2.com_talrotia_IPO_cornerstone_days) : between_date + AppJumpUtil.getResString(StringRes2.com_talrotia_IPO_cornerstone_days));
						itemHolder.nameText.setText(StringUtil.nullToDash(String.valueOf(cornerstoneRecord.get("name"))));

						// Amount shows the investment amount followed by its share of the global
						// offering in brackets, e.g. 100 and 5% read "100(5%)"; a blank amount
						// shows "--".
						itemHolder.amountText.setText(StringUtil.isBlank(investment_amt) ? "--" : investment_amt + (StringUtil.isBlank(percent_of_global_offering) ? "" : "(" + percent_of_global_offering + ")"));
						// Volume shows the formatted subscribed figure with the complete-offering
						// percentage in brackets, and "--" when the figure formats to blank.
						itemHolder.volumeText.setText(!StringUtil.isBlank(formatSubscribed) ? formatSubscribed + (!StringUtil.isBlank(percent_of_complete_global_offering) ? "(" + percent_of_complete_global_offering + ")" : "") : "--");
					}

					// The divider is first reset to the thin colour because a recycled view may
					// still carry the wide style from a section's last row. The last row of each
					// section then gets the 5-high wide divider before the next header.
					AppJumpUtil.setViewSize(itemHolder.line, ViewGroup.LayoutParams.MATCH_PARENT,1);
					itemHolder.line.setBackgroundColor(this.dividerColor);
					if(cornerstones.size()-1==row){
						AppJumpUtil.setViewSize(itemHolder.line, ViewGroup.LayoutParams.MATCH_PARENT,5);
						itemHolder.line.setBackgroundColor(this.dividerWideColor);
					}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		// A header is an ad slot when its record's remark is "AD1"; a null remark becomes "null"
		// through concatenation and does not match.
		String id="";
		try{

		if(this.items!=null&& this.items.size()>section&& (this.items).get(section)!=null) {
			IpoPostingRecord headTmp = (IpoPostingRecord) (this.items).get(section);
			if(headTmp!=null){
				id=id+headTmp.getRemark();

			}

		}
		}catch(Exception e){
			e.printStackTrace();
		}

		if("AD1".equals(id)){
			adContainer = NewsHelper.inflateAdLayout(adView, parent);
			return adContainer;
		}
		HeaderHolder holder;
		if(convertView == null || convertView.getTag() ==null) {
			holder = new HeaderHolder();
			convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_ipo_cornerstone_item_header, null);
			holder.codeText = (TransTextView) convertView.findViewById(ViewIds.tv_code);
			holder.natureText = (TransTextView) convertView.findViewById(ViewIds.tv_nature);

			holder.headView = (LinearLayout) convertView.findViewById(ViewIds.head_view);
			holder.codeLayout = (LinearLayout) convertView.findViewById(ViewIds.code_ll);
			holder.daysToFreeText = (TransTextView) convertView.findViewById(ViewIds.tv_daysToFree);
			holder.freeDateText = (TransTextView) convertView.findViewById(ViewIds.tv_freeDate);
			holder.upcomingLayout = (LinearLayout) convertView.findViewById(ViewIds.ll_upcoming);
			holder.recentLayout= (LinearLayout) convertView.findViewById(ViewIds.ll_recent);
			holder.recentFreeDateText = (TransTextView) convertView.findViewById(ViewIds.tv_recentFreeDate);
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder)convertView.getTag();
		}

		try {
			// Visibility is reset on each bind for the same recycling reason as in getItemView.
			holder.upcomingLayout.setVisibility(recentMode == 0 ? View.VISIBLE : View.GONE);
			holder.recentLayout.setVisibility(recentMode == 0 ? View.GONE : View.VISIBLE);
			if(items != null && items.size() > section) {
				String code=((IpoPostingRecord) (this.items).get(section)).getCode();
				// Click handling does not use this shared field; it reads the code from items
				// again at click time.
				stockCode = StringUtil.isBlank(code) ? "" : code;
				if(!StringUtil.isBlank(code)){
					if(code.contains("|")) {
						// The code text shows only the part before "|". If the code has no "|",
						// the whole code is shown.
						stockCode=code.substring(0, code.indexOf("|"));
					}
				}

				holder.codeText.setText(stockCode+" "+((IpoPostingRecord) (this.items).get(section)).getNameEn());
				holder.natureText.setText(((IpoPostingRecord) (this.items).get(section)).getNameZh());
				// The listing status value is formatted as a date and shown in both the upcoming
				// and the recent date field.
				String results=((IpoPostingRecord) (this.items).get(section)).getListingStatus();
				holder.freeDateText.setText(StringUtil.nullToDash(IpoUtils.formatDate(results)));
				holder.recentFreeDateText.setText(StringUtil.nullToDash(IpoUtils.formatDate(results)));

				// The posting date gets the days suffix; in the language checked by checkLan(ENG)
				// a space is added first, matching the rows. A blank date shows "--".
				String date = ((IpoPostingRecord) (this.items).get(section)).getPostingDate();
				if(SettingHelper.checkLan(SettingHelper.ENG) && !StringUtil.isBlank(date))
					date=date+" ";
				holder.daysToFreeText.setText(StringUtil.isBlank(date)?"--":date+AppJumpUtil.getResString(StringRes2.com_talrotia_IPO_cornerstone_days));

			}
			AppJumpUtil.setScaledTextSize(holder.codeText,16f);
			AppJumpUtil.setScaledTextSize(holder.natureText,16f);

			// A new listener is attached on every bind so a recycled header opens the section it
			// now shows. The items and map are read when the click happens, so data from a later
			// setData is used.
			holder.codeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(cornerstoneMap != null && items != null && items.size() > section) {
						String code = ((IpoPostingRecord) (items).get(section)).getCode();
						if(!StringUtil.isBlank(code)) {
							BaseFragment currentFragment = AppJumpUtil.currentFragment;
							// Opening only happens while the current fragment is an
							// IpoCalendarFragment. The call goes through its static instance with
							// the mode, the full code and the whole map, and
							// MainHelper.delayRequestFullAd is called after it.
							if (currentFragment != null && currentFragment instanceof IpoCalendarFragment) {
								IpoCalendarFragment.instance.showCornerstone(recentMode,code,cornerstoneMap);
								MainHelper.delayRequestFullAd("");
							}
						}
					}
				}
			});

		} catch(Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Must be set before an "AD1" header or row is bound, since that view is built around this
	 * instance.
	 */
	public void setAdView(AdManagerAdView view){
		adView=view;
	}

	/**
	 * Keeps the given references without copying, so later changes by the caller appear on the
	 * next bind; it does not call notifyDataSetChanged itself.
	 */
	public void setData(List items,Map map, int recentMode) {
		this.items = items;
		this.cornerstoneMap = map;
		this.recentMode = recentMode;
	}

	/**
	 * Kept in a header's tag so rebinding a recycled header skips the findViewById lookups.
	 */
	private class HeaderHolder {
		TransTextView codeText, natureText, daysToFreeText, freeDateText, recentFreeDateText;
		LinearLayout headView, codeLayout, upcomingLayout, recentLayout;
	}

	/**
	 * Kept in a row's tag; nameText is a plain TextView while the other texts are TransTextView.
	 */
	private class ItemHolder {
		TransTextView daysToFreeText, freeDateText, recentFreeDateText, amountText, volumeText;
		TextView nameText;
		View line;
		LinearLayout itemLayout, upcomingLayout, recentLayout;
	}



}
