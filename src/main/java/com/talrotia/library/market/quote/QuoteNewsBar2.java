/*
 * Shows up to three related-news rows for the current stock, under the keys L1, L17 and
 * BlockTrade, and opens a tapped item in the chart fragment's news viewer. requestNews clears
 * newsMap and sends one request. Its callback, parseNews, fills newsMap with one field map per
 * key, then shows or hides each row and sets the dividers from the resulting visibility. The click
 * listener reads the same newsMap, so a tap only acts on a row whose data has arrived. The
 * language code is fixed at construction and reused by every later request.
 */
package com.talrotia.library.market.quote;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.SettingHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class QuoteNewsBar2 {

	/**
	 * Field initializers, including language and newsBarClickListener, run before this body, so
	 * the listener attached below is already non-null.
	 */
	public QuoteNewsBar2(View view) {
		language = detectLanguage();
		l1Layout = view.findViewById(ViewIds.quote_news_L1);
		l1Line = view.findViewById(ViewIds.quote_news_L1_line);
		l17Layout = view.findViewById(ViewIds.quote_news_L17);
		l17Line = view.findViewById(ViewIds.quote_news_L17_line);
		blockTradeLayout = view.findViewById(ViewIds.quote_news_fluctuated);

		l1Title = view.findViewById(ViewIds.news_title_L1);
		l17Title = view.findViewById(ViewIds.news_title_L17);
		blockTradeTitle = view.findViewById(ViewIds.news_title_fluctuated);
		newsLine = view.findViewById(ViewIds.quote_news_line);

		AppGlobals.setViewSize(view.findViewById(ViewIds.news_icon_L1),20,20);
		AppGlobals.setViewSize(view.findViewById(ViewIds.news_icon_L17),20,20);
		AppGlobals.setViewSize(view.findViewById(ViewIds.news_icon_fluctuated),20,20);

		l1Layout.setOnClickListener(newsBarClickListener);
		l17Layout.setOnClickListener(newsBarClickListener);
		blockTradeLayout.setOnClickListener(newsBarClickListener);
	}

	private LinearLayout l1Layout, l17Layout, blockTradeLayout;
	private View l1Line,l17Line,newsLine;
	private TextView l1Title, l17Title,blockTradeTitle;
	//L1 L17 BlockTrade
	private String language = "TC";
	private String l1NewsKey = "L1";
	private String l17NewsKey = "L17";
	private String blockTradeNewsKey = "BlockTrade";

	/**
	 * Maps a news key to that item's fields, with lower-cased names plus newsdate and newsdate2.
	 */
	private Map newsMap = new HashMap();

	/**
	 * Returns the news language code for the current setting.
	 */
	private String detectLanguage() {
		if (SettingHelper.checkLan(SettingHelper.SC)) {
			return "SC";
		} else if (SettingHelper.checkLan(SettingHelper.ENG)) {
			return "EN";
		} else {
			return "TC";
		}
	}

	/**
	 * parse news
	 */
	private void parseNews(String response) {
		// An empty response skips parsing but still runs the binding below, which hides every row
		// because newsMap was cleared when the request was sent.
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject json = new JSONObject(response);
				Map map;
				String[] keyArr = {l1NewsKey, l17NewsKey, blockTradeNewsKey};
				for (int i = 0; i < keyArr.length; i++) {
					String key = keyArr[i];
					if (json.has(key)) {
						// A value that is not a JSON object throws here, and the outer catch then
						// ends the loop, so keys after it are not read.
						JSONObject newsJson = (JSONObject) json.get(key);
						if (newsJson != null) {
							Iterator iterator = newsJson.keys();
							map = new HashMap();
							while (iterator.hasNext()) {
								String name = (String) iterator.next();
								// newsDate is stored twice: the raw text under newsdate2 and,
								// without seconds, under newsdate, so a time of 09:30:15 becomes
								// 09:30. Text that does not match the pattern stores neither key.
								if ("newsDate".equals(name)) {
									SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									String datetime = newsJson.optString(name);
									try {
										Date date = sdf.parse(datetime);
										map.put("newsdate2", datetime);
										sdf.applyPattern("yyyy-MM-dd HH:mm");
										map.put("newsdate", sdf.format(date));
									} catch (ParseException e) {
										e.printStackTrace();
									}

								} else {
									// Other names are lower-cased, e.g. Headline becomes headline,
									// the key bindNewsItem reads.
									map.put(name.toLowerCase(), newsJson.get(name));
								}
							}
							newsMap.put(key, map);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		bindNewsItem(l1NewsKey, l1Layout, l1Title);
		bindNewsItem(l17NewsKey, l17Layout, l17Title);
		bindNewsItem(blockTradeNewsKey, blockTradeLayout, blockTradeTitle);
		updateDividers();
	}
	
	private void bindNewsItem(String key, View layout, TextView titleView) {
		if (newsMap != null) {
			if (newsMap.get(key) != null) {
				layout.setVisibility(View.VISIBLE);
				Map data = (Map) newsMap.get(key);
				titleView.setText(data.get("headline") + "");
			} else {
				layout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The L1 divider needs both L1 and L17 visible, the L17 divider needs BlockTrade plus either
	 * other row, and the outer line needs any row. For example, with only L1 and BlockTrade
	 * visible, the L1 divider hides and the L17 divider shows.
	 */
	private void updateDividers() {
		if (l17Layout.getVisibility() == View.VISIBLE && l1Layout.getVisibility() == View.VISIBLE) {
			l1Line.setVisibility(View.VISIBLE);
		} else {
			l1Line.setVisibility(View.GONE);
		}

		if (blockTradeLayout.getVisibility() == View.VISIBLE && (l17Layout.getVisibility() == View.VISIBLE || l1Layout.getVisibility() == View.VISIBLE)) {
			l17Line.setVisibility(View.VISIBLE);
		} else {
			l17Line.setVisibility(View.GONE);
		}

		if (l1Layout.getVisibility() == View.VISIBLE || blockTradeLayout.getVisibility() == View.VISIBLE || l17Layout.getVisibility() == View.VISIBLE) {
			newsLine.setVisibility(View.VISIBLE);
		} else {
			newsLine.setVisibility(View.GONE);
		}
	}
	
	public Map getNewsMap() {
		return newsMap;
	}

	/**
	 * request news
	 */
	public void requestNews() {
		final String url = "?packagecd=IQ&newsver=3&lang=" + language + "&" + "relatedcode=" + AppGlobals.getStockCode();
		// Cleared before sending, so taps during the request find no data and do nothing. The rows
		// keep their old state until parseNews runs.
		newsMap.clear();
		RequestCommand.send4StringData(response -> parseNews(response), null, AppGlobals.getResString(StringRes2.com_talrotia_news_related_quote) + url, null);
	}

	private View.OnClickListener newsBarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The view id selects the key. An unknown id leaves it null, the lookup below finds no
			// map, and nothing opens.
			String newsKey = null;
			if (v.getId() == ViewIds.quote_news_L1)
				newsKey = l1NewsKey;
			else if (v.getId() == ViewIds.quote_news_L17)
				newsKey = l17NewsKey;
			else if (v.getId() == ViewIds.quote_news_fluctuated)
				newsKey = blockTradeNewsKey;
			AppGlobals.logEvent("Quote","Quote_Quote_ClickNewsBar");
			Map map = (Map) newsMap.get(newsKey);
			if(map!=null){
				// The item is wrapped in a one-element list and shown at index 0. Only the two
				// main quote fragment types are handled, each with its own call to reveal the
				// chart.
				ArrayList list = new ArrayList();
				list.add(map);
				BaseFragment fragment = AppGlobals.currentFragment;
				if(fragment instanceof QuoteMainFragment){
					((QuoteMainFragment)fragment).chartFragment.setNewsList(list,0,false, LoginState.getChartMode() == 2&&!AppGlobals.appsFlyerEnabled,"Quote_CorpNews_RelNews_NewsContent",AppGlobals.getStockCode());
					((QuoteMainFragment)fragment).showChart();
				}else if(fragment instanceof QuoteMainFragment2){
					((QuoteMainFragment2)fragment).chartFragment.setNewsList(list,0,false,LoginState.getChartMode() == 2&&!AppGlobals.appsFlyerEnabled,"Quote_CorpNews_RelNews_NewsContent",AppGlobals.getStockCode());
					((QuoteMainFragment2)fragment).showChartFragment();
				}
			}
		}
	};
}
