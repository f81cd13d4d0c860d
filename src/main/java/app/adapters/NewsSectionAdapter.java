/*
 * Backs a pinned-header sectioned list of news. sections is an ordered list of titles that also
 * serve as keys into itemsBySection, whose lists of item maps give each section's rows. The
 * inherited SectionedBaseAdapter calls getSectionCount, getCountForSection and the header and item
 * view methods with section and child positions, which are resolved through those two fields.
 * Callers refresh the list after setData, whereas clear2 and the ad setters call
 * notifyDataSetChanged themselves. Items whose AD value is AD1, AD2 or AD3 render as
 * NewsHelper-built containers around the matching AdManagerAdView.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.SectionedBaseAdapter;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.news2.NewsHelper;
import app.res.LayoutRes;
import app.res.ViewIds;

/**
 *@Description: <新闻分组列表适配器>
 */
public class NewsSectionAdapter extends SectionedBaseAdapter {

	private class HeaderHolder {
		TransTextView headerView;
	}
	private class NewsHolder {
		TextView headerText;
		TextView timeText;
	}
	/**
	 * Each field holds the last container built for its ad slot and is replaced every time that ad
	 * row is rendered.
	 */
	public LinearLayout ad1Container;
	public LinearLayout ad2Container;
	public LinearLayout ad3Container;

	/**
	 * Each setter triggers a refresh, so an ad row rendered before the ad view arrived is rebuilt
	 * with it.
	 */
	public AdManagerAdView ad1;
	public AdManagerAdView ad2;
	public AdManagerAdView ad3;

	public void setAd1(AdManagerAdView ad1) {
		this.ad1 = ad1;
		notifyDataSetChanged();
	}

	public void setAd2(AdManagerAdView ad2) {
		this.ad2 = ad2;
		notifyDataSetChanged();
	}

	public void setAd3(AdManagerAdView ad3) {
		this.ad3 = ad3;
		notifyDataSetChanged();
	}

	/*** 
	 * 每个分组对应的新闻列表
	 */
	public Map<Object, ArrayList<HashMap>> itemsBySection;
	/*** 
	 * 分组标题列表(同时作为itemsBySection的键)
	 */
	public List sections;
	/*** 
	 * 是否在标题前显示专题(topic)
	 */
	protected boolean showTopic = false;
	public ArrayList<HashMap> allData = new ArrayList();
	public Context context;
	/**
	 * Starts with empty collections so the count methods return 0 before setData.
	 */
	public NewsSectionAdapter() {
		sections = new ArrayList();
		itemsBySection = new HashMap();
	}
	/**
	 * @param section 分组标题
	 * @param itemsBySection 分组对应的新闻列表
	 * @param datas 全部数据
	 */
	public void setData(List section, Map itemsBySection,ArrayList datas){
		// The caller's collections are kept by reference, so later changes by the caller appear in
		// the list and clear2 empties the caller's collections too. Call notifyDataSetChanged
		// afterwards.
		this.sections = section;
		this.itemsBySection = itemsBySection;
		this.allData = datas;
	}

	/**
	 * 清除所有数据并刷新列表
	 */
	public void clear2(){
		// Null checks cover setData having stored null for any of the three.
		if ( sections != null ) {
			sections.clear();
		}
		if ( itemsBySection != null ) {
			itemsBySection.clear();
		}
		if ( allData != null )
			allData.clear();
		notifyDataSetChanged();
	}



	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		HeaderHolder h = null;
		// Only a null convertView is inflated, with a null parent, so layout params from the XML
		// root are not applied. Any other view is cast to HeaderHolder.
		if ( convertView == null ) {
			h = new HeaderHolder();
			convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_common_news_item_header, null);
			h.headerView = (TransTextView) convertView.findViewById(ViewIds.header);
			convertView.setTag(h);
		}

		h = (HeaderHolder) convertView.getTag();

		// Titles are cast to String. An out-of-range section keeps the recycled header text.
		if ( sections != null && section < sections.size() ) {
			h.headerView.setText((String) sections.get(section));
		}
		return convertView;
	}
	@Override
	public int getCountForSection(int section) {
		// An empty map gives 0 for every section even when sections is not empty, and a title with
		// no list also gives 0.
		if ( itemsBySection != null && itemsBySection.size() > 0 ) {
			if ( sections != null && sections.size() > section ) {
				ArrayList l = (ArrayList) itemsBySection.get(sections.get(section));
				return l == null ? 0 : l.size();
			}
		}
		return 0;
	}

	@Override
	public Object getItem(int groupPosition, int childPosition) {
		try {
			if ( itemsBySection != null && itemsBySection.size() > 0 ) {
				if ( sections != null && sections.size() > groupPosition ) {
					// Each level is checked, so an unknown or out-of-range position returns null.
					if ( itemsBySection.get(sections.get(groupPosition)) != null && ((ArrayList) itemsBySection.get(sections.get(groupPosition))).size() > childPosition ) {
						return ((ArrayList) itemsBySection.get(sections.get(groupPosition))).get(childPosition);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;

	}

	@Override
	public long getItemId(int groupPosition, int childPosition) {
		long id = 0;
		try {
			if ( itemsBySection != null && itemsBySection.size() > 0 ) {
				// The id is the flat row index: the counts of all earlier sections plus
				// childPosition. With sections of 3 and 5 rows, group 2 child 1 gets 3 + 5 + 1 =
				// 9. The break stops at the last existing section.
				for ( int i = 0; i < groupPosition; i++ ) {
					if ( i >= sections.size() )
						break;
					id += getCountForSection(i);
				}
				id += childPosition;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;

	}

	@Override
	public int getSectionCount() {
		return sections == null || sections.size() == 0 ? 0 : sections.size();
	}

	@Override
	public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {

		NewsHolder holder = null;
		String str = "";
		try {
			if ( itemsBySection != null && itemsBySection.size() > 0 ) {
				if ( sections != null && sections.size() > groupPosition ) {
					// A section title absent from the map makes this lookup throw. The catch
					// leaves str empty, so the row is drawn as news.
					if (((ArrayList) itemsBySection.get(sections.get(groupPosition))).size() > childPosition ) {
						str = "" + ((HashMap)((ArrayList) itemsBySection.get(sections.get(groupPosition))).get(childPosition)).get("AD");
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if("AD1".equals(str)) {
			// Use NewsHelper for ad layout
			ad1Container = NewsHelper.inflateAdLayout(ad1, parent);
			return ad1Container;
		}

		if("AD2".equals(str)) {
			ad2Container = NewsHelper.inflateAdLayoutChecked(ad2, parent);
			return ad2Container;
		}

		if("AD3".equals(str)) {
			ad3Container = NewsHelper.inflateAdLayoutDefault(ad3, parent);
			return ad3Container;
		}

		// The tag check stops a recycled view that carries no holder from being cast and reused as
		// a news row.
		if ( convertView == null || convertView.getTag() == null ) {
			holder = new NewsHolder();
			convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_common_news_item, parent, false);
			holder.headerText = (TextView) convertView.findViewById(ViewIds.header);
			holder.timeText = (TextView) convertView.findViewById(ViewIds.time);
            AppJumpUtil.setScaledTextSize(holder.headerText, 16);
            AppJumpUtil.setScaledTextSize(holder.timeText, 14);

			convertView.setTag(holder);
		} else{
			holder = (NewsHolder) convertView.getTag();
		}

		try {
			if ( itemsBySection != null && itemsBySection.size() > 0 ) {
				if ( sections != null && sections.size() > groupPosition ) {
					Map section = null;
					if ( itemsBySection.get(sections.get(groupPosition)) != null && ((ArrayList) itemsBySection.get(sections.get(groupPosition))).size() > childPosition ) {
						section = (HashMap) ((ArrayList) itemsBySection.get(sections.get(groupPosition))).get(childPosition);
					}
					// When no item map is found, the row keeps its recycled text.
					if(null != section){
						str = "";
						if ( showTopic ) {
							// Topic and headline are joined without a separator. Without
							// showTopic, a missing headline shows as "null".
							str += section.get("topic") + "";
							str += section.get("headline") + "";
						} else {
							str += section.get("headline");
						}
						holder.headerText.setText(str.trim());
						holder.timeText.setText(String.valueOf(section.get("newsdate")));
					}

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return convertView;
		}

		return convertView;

	}

	/**
	 * Takes effect on the next bind, since no refresh is triggered here.
	 */
	public void setShowTopic(boolean showTopic) {
		this.showTopic = showTopic;
	}
}
