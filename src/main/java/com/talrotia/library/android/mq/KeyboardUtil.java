/*
 * Keeps a most-recent-first list of search keywords in SharedPreferences, turns news search JSON
 * responses into lists of string-keyed maps, highlights or tests keyword matches in both
 * Simplified and Traditional Chinese forms, and opens a chosen result. History is only read from
 * or written to storage after init has set the static prefs. formatNewsList and
 * formatterNewsSearchResponse both convert non-English publish times through formatterSearchTime
 * into the "yyyy-MM-dd HH:mm" form. sortResulByLatest then parses that same form to order results
 * newest first. openNewsDetail wraps one result in a new list and shows it either through a
 * separate activity or through NewsMainFragment after a delayed post.
 */
package com.talrotia.library.android.mq;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.mq.news.NewsContentStruct;
import com.talrotia.library.market.quote.RevampUtils;
import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.res.AttrRes;

import app.news2.NewsHelper;
import w3.NewsContentFragment;
import app.news2.BookmarkFragment;
import app.news2.NewsMainFragment;

/**
 * Global news search implementation
 */
public class KeyboardUtil {

	/**
	 * Highlight colour read lazily from the theme; a value of 0 or black makes highlightMatch read
	 * the attribute again on its next call.
	 */
	public static int linkColor = 0;

	/** Search keypad state; a theme change resets it to 0. */
	public static int keyboardState = 0;

	/**
	 * Set only by init; while it is null, loadHistory returns without touching the list.
	 */
	private static SharedPreferences prefs;

	/**
	 * Keyword strings, newest first; addToHistory trims the list to 12 entries.
	 */
	private static List history = new ArrayList();

	/**
	 * Preference key under which the history is stored as a JSON array string.
	 */
	private static final String HISTORY_KEY_NEWS = "keyboard_history_news";

	/**
	 * Loads the search history from the preferences
	 */
	public static void init() {
		// The preferences handle is created once, but every init call still reloads the list from
		// storage.
		if (prefs == null) {
			prefs = AppJumpUtil.appContext.getSharedPreferences("PrefGlobalSearch", Context.MODE_PRIVATE);
		}
		loadHistory();
	}

	public static List getHistory() {
		if (history == null) {
			loadHistory();
		}
		return history;
	}

	/**
	 * A repeated keyword moves to the front instead of appearing twice; with history [a, b],
	 * adding "b" gives [b, a]. Blank keywords are ignored.
	 */
	public static void addToHistory(String keyword) {
		try {
			if (StringUtil.isBlank(keyword)) {
				return;
			}
			if (history == null) {
				loadHistory();
			}
			history.remove(keyword); // remove existing occurrence of the keyword
			history.add(0, keyword); // top

			// history must not over 12 records
			if (history.size() > 12) {
				// Clearing the tail view trims the same list in place, so later remove and add
				// calls keep working on it.
				history.subList(12, history.size()).clear();
			}

			// Each change rewrites the whole list as one JSON string.
			saveHistory();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores an empty array only when a list exists.
	 */
	public static void clearHistory() {
		if (history != null) {
			history.clear();
			saveHistory();
		}
	}


	private static void loadHistory() {
		if (prefs == null) {
			return;
		}

		// Refills the same list instance, so a list already returned by getHistory sees the
		// reloaded contents.
		if (history != null) {
			history.clear();
		} else {
			history = new ArrayList();
		}

		// The "[]" default yields an empty history when nothing has been saved; stored text that
		// does not parse leaves the list empty, because the JSONArray constructor throws before
		// any add.
		String historyData = prefs.getString(HISTORY_KEY_NEWS, "[]");

		try {
			JSONArray jsonArray = new JSONArray(historyData);
			for (int i = 0; i < jsonArray.length(); i++) {
				history.add(jsonArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void saveHistory() {
		try {
			if (history == null) {
				return;
			}
			JSONArray jsonArray = new JSONArray();
			for (Object s : history) {
				jsonArray.put(s);
			}
			String json = jsonArray.toString();

			// apply queues the write and returns without waiting for it to reach storage.
			prefs.edit().putString(HISTORY_KEY_NEWS, json).apply();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Groups items by day. datesList gains each new day in the order first seen, mapNewsData maps
	 * each day to its items, and newsList gains every item that has a date. The result is the last
	 * item added, or an empty map. Items with a blank newsID are skipped. A missing newsID or a
	 * non-object element throws; the exception is caught, which ends the loop and keeps the items
	 * already added.
	 */
	@Keep
	public static HashMap<String, Object> formatNewsList(String response, List<String> datesList, Map<String, ArrayList<HashMap<String, Object>>> mapNewsData, List<HashMap<String, Object>> newsList, boolean english) {
		HashMap<String, Object> newestNews = new HashMap<String, Object>();
		if (TextUtils.isEmpty(response)) {
			return newestNews;
		}
		try {
			JSONObject jsonObj = new JSONObject(response);
			if (jsonObj.opt("message") instanceof JSONArray) {
				JSONArray responseArray = (JSONArray) jsonObj.opt("message");
				int responseLength = responseArray.length();
				ArrayList<HashMap<String, Object>> unreadnewsList = new ArrayList<HashMap<String, Object>>();
				// Records whether the current item's day was already in datesList; it is only
				// updated when a publishDate key is present.
				boolean contain = false;
				for (int i = 0; i < responseLength; i++) {

					HashMap<String, Object> newsDetail = new HashMap<String, Object>();

					JSONObject jObjResponsElement = (JSONObject) responseArray.get(i);

					String newsID = jObjResponsElement.getString("newsID");

					if (StringUtil.isBlank(newsID)) {
						continue;
					}

					// Each key is copied to a lower-case map key, and nested objects are
					// flattened: only thumbnailFullSize, the first relatedTopic, refID and
					// oldNewsID are kept from them.
					Iterator items = jObjResponsElement.keys();

					String date = null;
					while (items.hasNext()) {
						String key = (String) items.next();
						if ("newsID".equals(key)) {
							newsDetail.put("newsid", jObjResponsElement.get(key));
						}

						if ("headline".equals(key)) {
							newsDetail.put("headline", jObjResponsElement.get(key));
						}

						if ("publishDate".equals(key)) {
							String time = jObjResponsElement.get(key) + "";
							if (!english) {
								time = formatterSearchTime(time);
							}
							// Takes the text before the first space, or the "T" of the raw UTC
							// time that English keeps, as the day key; with "2024-01-05 09:30" or
							// "2024-01-05T01:30:00.000Z" the key is "2024-01-05".
							date = time.split("[ T]")[0];

							newsDetail.put("newsdate", time);

							if (!datesList.contains(date)) {
								datesList.add(date);
								contain = false;
							} else {
								contain = true;
							}
						}

						if ("contentMetadata".equals(key)) {
							JSONObject jObjContent = jObjResponsElement.getJSONObject(key);
							if (jObjContent.has("thumbnailFullSize")) {
								newsDetail.put("images", jObjContent.getString("thumbnailFullSize"));
							}

							if (jObjContent.has("relatedTopic")) {
								JSONArray jsonArrTopic = jObjContent.getJSONArray("relatedTopic");
								if (jsonArrTopic.length() > 0) {
									newsDetail.put("topic", jsonArrTopic.get(0).toString());
								}
							}
						}

						if ("language".equals(key)) {
							newsDetail.put("language", jObjResponsElement.getString(key).toUpperCase());
						}

						if ("properties".equals(key)) {
							JSONObject jObjProperties = jObjResponsElement.getJSONObject(key);
							if (jObjProperties.has("refID")) {
								newsDetail.put("refid", jObjProperties.getString("refID"));
							}

							if (jObjProperties.has("oldNewsID")) {
								newsDetail.put("oldnewsid", jObjProperties.getString("oldNewsID"));
							}
						}

					}

					// A new day starts a fresh list. A day already seen reuses the list stored in
					// mapNewsData, so that map must already hold a list for every day already in
					// datesList. Example: two items dated 2024-01-05 give [A] and then [A, B]
					// under the same key.
					if (!contain) {
						unreadnewsList = new ArrayList<HashMap<String, Object>>();
					} else {
						unreadnewsList = mapNewsData.get(date);
					}

					// Items without a publishDate leave date null and are dropped from both
					// mapNewsData and newsList.
					if (date != null) {
						unreadnewsList.add(newsDetail);
						mapNewsData.put(date, unreadnewsList);

						newsList.add(newsDetail);
					}
				}
				if (newsList.size() > 0) {
					// Returns the last item in newsList, which is the one added most recently.
					newestNews = newsList.get(newsList.size() - 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return newestNews;
	}

	/**
	 * Format response from search news
	 *
	 * @return list of news items
	 */
	@Keep
	public static ArrayList<HashMap<String, Object>> formatterNewsSearchResponse(String response, boolean english) {

		ArrayList<HashMap<String, Object>> newslist = new ArrayList<HashMap<String, Object>>();
		if (StringUtil.isBlank(response)) {
			return newslist;
		}
		// A response without "message" yields an empty list; a failing element ends parsing but
		// keeps the items already built.
		try {
			JSONObject jData = new JSONObject(response);

			if (jData.has("message")) {
				JSONArray jsonArrMsg = jData.getJSONArray("message");

				List<JSONObject> jsonList = new ArrayList<JSONObject>();
				for (int i = 0; i < jsonArrMsg.length(); i++) {
					jsonList.add(jsonArrMsg.getJSONObject(i));
				}

				int limit = 20; // non-English results show at most 20 entries
				// English results are unlimited; otherwise the loop stops at index 20, so 35
				// entries give 20 items.
				for (int i = 0; i < jsonList.size() && (english || i < limit); i++) {

					// Fields absent from the JSON are absent from the map. Unlike formatNewsList,
					// items without a newsID or date are kept.
					HashMap<String, Object> hmitems = new HashMap<String, Object>();
					JSONObject jsonObj = jsonList.get(i);

					if (jsonObj.has("newsID")) {
						hmitems.put("newsid", jsonObj.getString("newsID"));
					}

					if (jsonObj.has("headline")) {
						hmitems.put("headline", jsonObj.getString("headline"));
					}

					if (jsonObj.has("publishDate")) {
						String time = jsonObj.getString("publishDate");
						if (!english) {
							time = formatterSearchTime(time);
						}
						hmitems.put("newsdate", time);
					}

					if (jsonObj.has("contentMetadata")) {
						JSONObject jsonObjMetaData = jsonObj.getJSONObject("contentMetadata");
						if (jsonObjMetaData.has("thumbnailFullSize")) {

							hmitems.put("images", jsonObjMetaData.getString("thumbnailFullSize"));
						}

						if (jsonObjMetaData.has("relatedTopic")) {
							JSONArray jsonArrTopic = jsonObjMetaData.getJSONArray("relatedTopic");
							if (jsonArrTopic.length() > 0) {
								hmitems.put("topic", jsonArrTopic.get(0).toString());
							}
						}
					}

					if (jsonObj.has("language")) {
						hmitems.put("language", jsonObj.getString("language").toUpperCase());
					}

					if (jsonObj.has("properties")) {
						JSONObject jsonObjMetaData = jsonObj.getJSONObject("properties");
						if (jsonObjMetaData.has("refID")) {
							hmitems.put("refid", jsonObjMetaData.getString("refID"));
						}

						if (jsonObjMetaData.has("oldNewsID")) {
							hmitems.put("oldnewsid", jsonObjMetaData.getString("oldNewsID"));
						}
					}

					newslist.add(hmitems);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newslist;
	}

	/**
	 * Shared by the output of formatterSearchTime and by the parsing in sortResulByLatest, so the
	 * two must stay in step.
	 */
	@Keep
	private static final String SEARCH_RESULT_FORMAT = "yyyy-MM-dd HH:mm";

	/**
	 * UTC time to HKT
	 *
	 * @param time UTC time in date string format
	 * @return News Date in String
	 */
	@Keep
	public static String formatterSearchTime(String time) {
		// Accepts only the full UTC form with milliseconds and a trailing Z;
		// "2024-01-05T01:30:00.000Z" becomes "2024-01-05 09:30". Input that does not parse is
		// returned unchanged.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			Date date = sdf.parse(time);
			// A second formatter is needed because the output pattern and time zone differ from
			// the input.
			sdf = new SimpleDateFormat(SEARCH_RESULT_FORMAT);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			time = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	public static SpannableString highlightMatch(final String fullMessage, final String key, final int... colors) {
		// Reading the theme attribute goes through AppJumpUtil.currentActivity, so that activity
		// must be set the first time this runs.
		if (linkColor == 0 || linkColor == Color.BLACK) { //lazy
			TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[] { AttrRes.com_talrotia_global_search_link_color });
			linkColor = a.getColor(0, Color.BLACK);
			a.recycle();
		}
		// The string is built before the blank checks, so blank or too-short inputs still return
		// unstyled text.
		SpannableString st = new SpannableString(fullMessage);

		if (StringUtil.isBlank(fullMessage) || StringUtil.isBlank(key)) {
			return st;
		}

		if (key.length() > fullMessage.length()) {
			return st;
		}

		int sta = -1;

		int color = linkColor;

		String fullm = fullMessage.toLowerCase(Locale.getDefault());
		String keys[] = { key.toLowerCase(Locale.getDefault()) };
		// Searches for the Simplified form and then the Traditional form of the lower-cased key.
		// The first form found wins, and only its first occurrence is coloured.
		keys = new String[] { ZhConverterUtil.toSimple(keys[0]), ZhConverterUtil.toTraditional(keys[0]) };
		for (int i = 0; i < keys.length; i++) {

			sta = fullm.indexOf(keys[i]);
			if (sta != -1) {
				// The span length comes from the lower-cased key rather than from the converted
				// form that matched.
				int end = sta + key.toLowerCase(Locale.getDefault()).length();
				if ((colors != null) && (colors.length > 0)) {
					// Only the first extra colour is used, and it replaces linkColor.
					color = colors[0];
				}
				ForegroundColorSpan s = new ForegroundColorSpan(color);
				st.setSpan(s, sta, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				return st;
			}
		}

		return st;
	}

	/**
	 * Uses the same case-insensitive, Simplified-or-Traditional search as highlightMatch, but
	 * applies no span.
	 */
	public static boolean containsMatch(final String fullMessage, final String key) {
		int sta = -1;
		if (StringUtil.isBlank(fullMessage) || StringUtil.isBlank(key)) {
			return false;
		}

		if (key.length() > fullMessage.length()) {
			return false;
		}

		String fullm = fullMessage.toLowerCase(Locale.getDefault());
		String keys[] = { key.toLowerCase(Locale.getDefault()) };
		keys = new String[] { ZhConverterUtil.toSimple(keys[0]), ZhConverterUtil.toTraditional(keys[0]) };
		for (int i = 0; i < keys.length; i++) {

			sta = fullm.indexOf(keys[i]);
			if (sta != -1) {
				return true;
			}
		}

		// Reached only when neither form was found, so this is false.
		return (sta != -1);
	}

	/**
	 * Opens the news item at the given index of the search results
	 */
	public static void openNewsDetail(ArrayList l, int index) {
		int type = 1;
		ArrayList newsList = new ArrayList(); // always build a new list rather than pass the old one
		// A null list or an index past the end leaves newsList empty with type 1, and navigation
		// still proceeds.
		if ((l == null) || (index >= l.size())) {
		} else {
			final HashMap<String, Object> detail = (HashMap<String, Object>) l.get(index);

			// Results with a non-blank refid pass through unchanged as type 1. Others are rebuilt
			// as a type 7 map keyed hl, newsid and timestamp.
			if (detail.containsKey("refid") && !StringUtil.isBlank(detail.get("refid").toString())) {
				newsList.add(detail);
			} else {// change search result format
				type = 7;
				HashMap<String, Object> temp = new HashMap<String, Object>();
				temp.put("hl", QuoteHelper.getMapValue(detail, "headline"));
				temp.put("newsid", QuoteHelper.getMapValue(detail, "newsid"));
				temp.put("timestamp", QuoteHelper.getMapValue(detail, "newsdate"));
				newsList.add(temp);
			}
		}

		// This path carries the list inside a serialized NewsContentStruct in a Bundle and starts
		// a separate screen.
		if (RevampUtils.swipeBackEnabled) {
			NewsContentStruct str = new NewsContentStruct(newsList, 0, false, "News_NewsContent_latest", type);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("key_bundle_news_content", str);
			RevampUtils.startCommonActivity(1, mBundle);

		} else {

			final int menuIndex = NewsHelper.tabAll;

			if (null != AppJumpUtil.currentFragment && AppJumpUtil.currentFragment instanceof NewsMainFragment) {
				final NewsMainFragment mainFragment = (NewsMainFragment) AppJumpUtil.currentFragment;

				// If an article is already open, the news list is shown first.
				if (AppJumpUtil.currentFragment.childFM instanceof NewsContentFragment) { //clear modal
					mainFragment.showNewsList();
				}

				if (AppJumpUtil.currentFragment.childFM instanceof BookmarkFragment) { // from bookmark -> news all
					mainFragment.showNewsDetail(newsList, 0, false, "News_NewsContent_latest", type);
					NewsHelper.refreshing = false;
				} else {
					// Switches to the all-news tab, then posts the detail display 1000 ms later on
					// a Handler for the current thread.
					mainFragment.changeMenu(menuIndex);
					final int finalType = type;
					new Handler().postDelayed(() -> showNewsContent(mainFragment, newsList, finalType), 1000);
				}

				if (null != mainFragment.keyboard && mainFragment.keyboard.isShowing()) {
					mainFragment.keyboard.dismiss();
				}
			} else {// from other region
				// Outside the news screen, the code switches the main menu and then, 1000 ms
				// later, shows the detail only if the current fragment has become a
				// NewsMainFragment.
				AppJumpUtil.hasNewsSync = true;
				ModuleManager.changeMainMenuByChild(70, menuIndex);
				final int finalType1 = type;
				new Handler().postDelayed(() -> showNewsContentOnMain(newsList, finalType1), 1000);
			}
		}

	}

	private static void showNewsContent(NewsMainFragment mainFragment, final ArrayList newsList, final int finalType) {
		mainFragment.showNewsDetail(newsList, 0, false, "News_NewsContent_latest", finalType);
		NewsHelper.refreshing = false;
	}

	private static void showNewsContentOnMain(final ArrayList newsList, final int finalType1) {
		// If navigation has not reached a NewsMainFragment by then, nothing is shown.
		if (AppJumpUtil.currentFragment instanceof NewsMainFragment) {
			NewsMainFragment mainFragment = (NewsMainFragment) AppJumpUtil.currentFragment;
			mainFragment.showNewsDetail(newsList, 0, false, "News_NewsContent_latest", finalType1);
			NewsHelper.refreshing = false;
		}
	}

	/**
	 * Orders results newest first, with missing or unparsable dates last; Collections.sort is
	 * stable, so ties keep their earlier order.
	 */
	@Keep
	public static void sortResulByLatest(ArrayList<HashMap<String, Object>> result, String keyDate) {
		// Values must be in SEARCH_RESULT_FORMAT. Raw UTC strings kept for English results do not
		// parse, so those items sort to the end.
		SimpleDateFormat sdf = new SimpleDateFormat(SEARCH_RESULT_FORMAT);
		ArrayList<SortEntry> sortedList = new ArrayList<>();
		for (HashMap<String, Object> item : result) {
			Date date = parseDate(item.get(keyDate), sdf);
			sortedList.add(new SortEntry(item, date));
		}

		Collections.sort(sortedList, (e1, e2) -> compareByDate(e1, e2));

		result.clear();
		for (SortEntry entry : sortedList) {
			result.add((HashMap<String, Object>) entry.item);
		}
	}

	/**
	 * Null dates compare after any real date. Comparing date2 to date1 reverses the natural order,
	 * so 09:30 comes before 08:00.
	 */
	private static int compareByDate(SortEntry e1, SortEntry e2) {
		Date date1 = (Date) e1.date;
		Date date2 = (Date) e2.date;

		if (date1 == null && date2 == null) {
			return 0;
		} else if (date1 == null) {
			return 1;
		} else if (date2 == null) {
			return -1;
		} else {
			return date2.compareTo(date1);
		}
	}

	/**
	 * Uses toString on the stored value and maps any parse failure to null.
	 */
	private static Date parseDate(Object obj, SimpleDateFormat sdf) {
		if (obj == null) {
			return null;
		}
		try {
			return sdf.parse(obj.toString());
		} catch (ParseException ignore) {
		}

		return null;
	}

	/**
	 * Pairs each item with its date, so every date is parsed once rather than on each comparison.
	 */
	private static class SortEntry {
		Object item;
		Object date;

		SortEntry(Object item, Object date) {
			this.item = item;
			this.date = date;
		}
	}
}
