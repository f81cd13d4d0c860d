/*
 * Turns JSON response strings from news endpoints into HashMaps, lists and model objects for news
 * screens. Most methods copy each JSON row into a HashMap with lower-cased keys and add a
 * minute-precision "newsdate". Many also group rows by day: each new day string is appended once
 * to the caller's Datelist, the rows go into a per-day list in the caller's Newslist or
 * Brokerslist, and every kept row is appended to listOfnews. These collections are passed in and
 * mutated, so repeated calls with the same ones extend earlier results. Parsing errors are caught
 * and printed, so malformed input gives empty or partial results rather than an exception.
 */
package app.news;

import android.text.TextUtils;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.news2.BrokerNews;
import app.news2.NewsHelper;
import app.news2.NewsItem;

public abstract class NewsJsonParser {

	/**
	 * Drops the seconds from a full timestamp by parsing it with the seconds pattern and
	 * formatting it with the minute pattern. A blank input gives "--", and input that does not
	 * parse is returned unchanged.
	 */
	public static String formatMinuteTime(String newsDate) {
		if (StringUtil.isBlank(newsDate)) {
			return "--";
		}

		SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(newsDate);
			sdf.applyPattern("yyyy-MM-dd HH:mm");
			return sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return newsDate;
	}

	/**
	 * Reads the "rows" array and groups its rows by day. It also collects market-prefixed stock
	 * codes from each row's "relResReport" array into stockCodes, adding each code only once. Rows
	 * without a "newsDate" key are dropped. The result is the last map in listOfnews.
	 */
	public static HashMap parseNewsRowsWithDate(String jsonData, List Datelist, Map Newslist, List listOfnews, List stockCodes) {
		HashMap dataReturn = new HashMap();
		if (TextUtils.isEmpty(jsonData)) {
			return dataReturn;
		}

		try {
			JSONObject json = new JSONObject(jsonData);

			ArrayList<HashMap> datalist1;
			// The instanceof check also covers a missing or non-array "rows" value, which returns
			// the empty map.
			if (json.opt("rows") instanceof JSONArray) {
				JSONArray jsonArray = (JSONArray) json.opt("rows");

				if (jsonArray == null) {
					return dataReturn;
				}

				boolean isrepeat = false;
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap data = new HashMap();
					JSONObject szdata = (JSONObject) jsonArray.get(i);
					Iterator keys = szdata.keys();
					String date = null;
					while (keys.hasNext()) {
						String key = (String) keys.next();
						// Raw JSON values are stored first, so "relresreport" stays a JSONArray
						// unless the block below replaces it.
						data.put(key.toLowerCase(), szdata.get(key));
						if ("relResReport".equals(key) && szdata.get(key) instanceof JSONArray) {
							ArrayList<HashMap> rels = new ArrayList<HashMap>();
							JSONArray szarray = (JSONArray) szdata.get(key);
							// An empty relResReport array is not replaced and stays stored as the
							// raw JSONArray.
							if (szarray.length() > 0) {
								for (int j = 0; j < szarray.length(); j++) {
									JSONObject inObj = szarray.getJSONObject(j);
									Iterator inKeys = inObj.keys();
									HashMap inMap = new HashMap();
									while (inKeys.hasNext()) {
										String inKey = (String) inKeys.next();
										inMap.put(inKey.toLowerCase(), inObj.getString(inKey));

										if ("code".equals(inKey)) {
											String code = inObj.getString(inKey);
											if (!StringUtil.isBlank(code) && !"0".equals(code)) {
												// prefix Shanghai / Shenzhen codes with their market
												switch (AppJumpUtil.getStockType(code)) {
													case 1:
														if (!code.startsWith("SH.")) {
															code = "SH." + code;
														}
														break;
													case 2:
														if (!code.startsWith("SZ.")) {
															code = "SZ." + code;
														}
														break;
												}
												// Only the copy added to stockCodes carries the
												// SH./SZ. prefix; inMap keeps the code as received.
												// A code that already starts with its prefix is not
												// prefixed again.
												if (!stockCodes.contains(code)) {
													stockCodes.add(code);
												}
											}
										}
									}
									rels.add(inMap);
								}
								data.put(key.toLowerCase(), rels);
							}
						}
						if ("newsDate".equals(key)) {
							// Parsing and formatting with the same pattern only normalises the
							// value. On a parse failure, the raw value stored under "newsdate"
							// above is kept.
							SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							try {
								Date d = sdf.parse(szdata.get(key).toString());
								data.put("newsdate", sdf.format(d));
							} catch (ParseException e) {
								e.printStackTrace();
							}

							date = szdata.getString(key);
							// The day key is the text before the first space. A value with no
							// space makes substring(0, -1) throw, and the outer catch then stops
							// parsing the remaining rows.
							date = date.substring(0, date.indexOf(" "));
							if (!Datelist.contains(date)) {
								Datelist.add(date);
								isrepeat = false;
							} else {
								isrepeat = true;
							}
						}
					}
					// For a day already in Datelist, the row is appended to the list stored in
					// Newslist, so a day split across pages stays one list. isrepeat changes only
					// on rows that carry newsDate. A row without it has a null date and is skipped
					// below.
					if (isrepeat) {
						datalist1 = (ArrayList<HashMap>) Newslist.get(date);
					} else {
						datalist1 = new ArrayList<>();
					}

					if (date != null) {
						datalist1.add(data);
						Newslist.put(date, datalist1);
						listOfnews.add(data);
					}
				}

				if (listOfnews.size() > 0) {
					// If this call added no rows, the map returned is the last row left by an
					// earlier call.
					dataReturn = (HashMap) listOfnews.get((listOfnews.size() - 1));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataReturn;
	}

	/**
	 * Like parseNewsRowsGrouped, but it reads the "content" array and skips rows whose "newsid" is
	 * blank. The date key here is the lower-case "newsdate".
	 */
	public static HashMap parseNewsContent(String jsonData, List Datelist, Map Newslist, List listOfnews) {
		HashMap dataReturn = new HashMap();
		if (TextUtils.isEmpty(jsonData)) {
			return dataReturn;
		}

		JSONArray jsonArray;
		try {
			JSONObject json = new JSONObject(jsonData);
			if (json.opt("content") instanceof JSONArray) {
				jsonArray = (JSONArray) json.opt("content");
			} else {
				return dataReturn;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return dataReturn;
		}

		ArrayList<HashMap> datalist1 = new ArrayList<>();
		int size = jsonArray.length();
		String date;

		boolean isrepeat = false;
		try {
			for (int i = 0; i < size; i++) {
				HashMap data = new HashMap();
				JSONObject szdata = (JSONObject) jsonArray.get(i);
				// getString throws when "newsid" is missing, and the outer catch then ends the
				// loop for all later rows.
				if (!StringUtil.isBlank(szdata.getString("newsid"))) {
					Iterator keys = szdata.keys();
					date = null;
					while (keys.hasNext()) {
						String key = (String) keys.next();
						data.put(key.toLowerCase(), szdata.get(key));
						// Runs after every key, so any "topic" value from the server is always
						// replaced by an empty string.
						data.put("topic", "");
						if ("newsdate".equals(key)) {
							SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm");
							try {
								// SimpleDateFormat.parse reads only as much text as the minute
								// pattern needs, so a value that also has seconds still parses.
								// "newsdate2" keeps the raw text.
								Date d = sdf.parse(szdata.get(key) + "");
								data.put("newsdate2", szdata.get(key) + "");
								sdf.applyPattern("yyyy-MM-dd HH:mm");
								data.put("newsdate", sdf.format(d));
							} catch (ParseException e) {
								e.printStackTrace();
							}

							date = szdata.getString(key);
							date = date.substring(0, date.indexOf(" "));
							if (!Datelist.contains(date)) {
								Datelist.add(date);
								isrepeat = false;
							} else {
								isrepeat = true;
							}
						}
					}

					if (isrepeat) {
						datalist1 = (ArrayList<HashMap>) Newslist.get(date);
					} else {
						datalist1 = new ArrayList<>();
					}
					if (date != null) {
						datalist1.add(data);
						Newslist.put(date, datalist1);
						listOfnews.add(data);
					}
				}
			}
			if (listOfnews.size() > 0) {
				dataReturn = (HashMap) listOfnews.get(listOfnews.size() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dataReturn;
	}

	/**
	 * Reads "topic_latest" or "topic_catlist", chosen by the flag, and groups rows by their full
	 * "timestamp" string. Rows are collected into a running bucket that is stored whenever the
	 * timestamp changes, so rows must arrive grouped by timestamp.
	 */
	public static void parseTopicList(String jsonData, List Datelist, Map Newslist, List listOfnews, boolean TOPIC_LATEST) {
		if (TextUtils.isEmpty(jsonData)) {
			return;
		}

		JSONArray jsonArray;
		try {
			JSONObject json = new JSONObject(jsonData);

			if (TOPIC_LATEST) {
				if (json.opt("topic_latest") instanceof JSONArray) {
					jsonArray = (JSONArray) json.opt("topic_latest");
				} else {
					return;
				}
			} else {
				if (json.opt("topic_catlist") instanceof JSONArray) {
					jsonArray = (JSONArray) json.opt("topic_catlist");
				} else {
					return;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		if (jsonArray == null) {
			return;
		}

		int size = jsonArray.length();
		ArrayList<HashMap> datalist1 = new ArrayList<>();

		boolean isrepeat = false;
		String key = null;
		String date = null;
		try {
			for (int i = 0; i < size; i++) {
				HashMap data = new HashMap();
				JSONObject szdata = (JSONObject) jsonArray.get(i);
				Iterator keys = szdata.keys();
				date = null;
				while (keys.hasNext()) {
					key = (String) keys.next();
					data.put(key.toLowerCase(), szdata.get(key));

					// The whole timestamp string is the group key; unlike the newsDate parsers, it
					// is not cut at a space.
					if ("timestamp".equals(key)) {
						date = szdata.getString(key);
						if (!Datelist.contains(date)) {
							Datelist.add(date);
							isrepeat = false;
						} else {
							isrepeat = true;
						}
					}
				}

				// On a new timestamp after the first row, the running bucket is stored under the
				// second-last Datelist entry, which is the key added just before this one. For
				// timestamps A, A, B: rows 0 and 1 fill the bucket, row 2 stores [r0, r1] under A,
				// and a new bucket starts with r2.
				if (isrepeat == false && i != 0) {
					Newslist.put(Datelist.get(Datelist.size() - 2), datalist1);
					datalist1 = new ArrayList<>();
				}
				datalist1.add(data);

				// The last bucket has no later timestamp change to store it, so the final row
				// stores it under its own date.
				if (i == size - 1) {
					Newslist.put(date, datalist1);
				}
				listOfnews.add(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects a JSON array of objects that map a key to an array of objects, each mapping a date
	 * to an array of articles. For each key it builds a map holding articles by unique id, article
	 * lists by date, and the dates in order, then stores that map in authorArticles. It returns
	 * null for empty input; otherwise it returns the same authorArticles map it was given.
	 */
	public static Map parseAuthorArticles(final Map authorArticles, final String jsonData) {

		if (TextUtils.isEmpty(jsonData)) {

			return null;
		}
		try {

			JSONArray array = new JSONArray(jsonData);
			int numAuthors = array.length();
			for (int i = 0; i < numAuthors; i++) {
				JSONObject jsonMap = array.getJSONObject(i);

				Iterator<String> keys = jsonMap.keys();
				while (keys.hasNext()) {
					String s = keys.next(); // get key
					// get the JsonArray of each date
					JSONArray jsonDateArticles = jsonMap.getJSONArray(s);
					int size = jsonDateArticles.length();
					Map authorItem = new HashMap();
					Map authorArticlesByAuthorName = new HashMap();
					Map authorArticlesByDate = new HashMap();
					List dates = new ArrayList();
					if(jsonDateArticles.length() > 0){
						for (int k = 0; k < size; k++) {
							JSONObject innerJsonMap = jsonDateArticles.getJSONObject(k);
							Iterator<String> dateKeys = innerJsonMap.keys();
							while (dateKeys.hasNext()) {
								String dateKey = dateKeys.next();
								JSONArray dateValues = innerJsonMap.getJSONArray(dateKey);
								List authorNames = new ArrayList<>();
								for (int j = 0; j < dateValues.length(); j++) {
									JSONObject journal = dateValues.getJSONObject(j);
									String authorName = journal.optString("author");
									String title = journal.optString("title");
									// The id joins title and author with NewsHelper.separator. Two
									// articles with the same title and author keep only the later
									// one in the id map, but both stay in their date list.
									String uniqueId = title + NewsHelper.separator + authorName;
									String shareUrl = journal.optString("share_url");
									NewsItem item = new NewsItem(authorName, title, journal.optString("image"), dateKey, uniqueId, shareUrl);
									authorNames.add(item);
									authorArticlesByAuthorName.put(uniqueId, item);
								}
								// A date key that occurs in more than one inner object is listed
								// twice in dates, and its list is replaced by the later one.
								dates.add(dateKey);
								authorArticlesByDate.put(dateKey, authorNames);
							}
						}

						authorItem.put(NewsHelper.allKey, authorArticlesByAuthorName);
						authorItem.put(NewsHelper.typeKey, authorArticlesByDate);
						authorItem.put(NewsHelper.keyListKey, dates);
					}
					// A key whose article array is empty still gets an entry, holding an empty
					// map.
					authorArticles.put(s, authorItem);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return authorArticles;
	}

	/**
	 * Reads the "rows" array and groups rows by the day part of "newsDate", appending to existing
	 * day lists across calls. It returns the last map in listOfnews.
	 */
	public static HashMap parseNewsRowsGrouped(String jsonData, List Datelist, Map Newslist, List listOfnews) {
		HashMap dataReturn = new HashMap();
		if (TextUtils.isEmpty(jsonData)) {
			return dataReturn;
		}

		try {
			JSONObject json = new JSONObject(jsonData);
			if (json.opt("rows") instanceof JSONArray) {
				JSONArray jsonArray = (JSONArray) json.opt("rows");
				int szsize = jsonArray.length();
				ArrayList<HashMap> datalist1 = new ArrayList<>();

				boolean isrepeat = false;
				for (int i = 0; i < szsize; i++) {
					HashMap data = new HashMap();
					JSONObject szdata = (JSONObject) jsonArray.get(i);
					Iterator keys = szdata.keys();
					String date = null;
					while (keys.hasNext()) {
						String key = (String) keys.next();
						data.put(key.toLowerCase(), szdata.get(key));
						if ("newsDate".equals(key)) {
							SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							try {
								Date d = sdf.parse(szdata.get(key).toString());
								// "newsdate2" keeps the raw server text but is set only when the
								// value parses. The lower-cased raw copy under "newsdate" is then
								// overwritten with the minute form.
								data.put("newsdate2", szdata.get(key).toString());
								sdf.applyPattern("yyyy-MM-dd HH:mm");
								data.put("newsdate", sdf.format(d));
							} catch (ParseException e) {
								e.printStackTrace();
							}

							date = szdata.getString(key);
							date = date.substring(0, date.indexOf(" "));
							if (!Datelist.contains(date)) {
								Datelist.add(date);
								isrepeat = false;
							} else {
								isrepeat = true;
							}
						}
					}

					// Uses the same append-to-existing-bucket rule as parseNewsRowsWithDate, so
					// rows for one day need not be contiguous.
					if (isrepeat) {
						datalist1 = (ArrayList<HashMap>) Newslist.get(date);
					} else {
						datalist1 = new ArrayList<>();
					}
					if (date != null) {
						datalist1.add(data);
						Newslist.put(date, datalist1);
						listOfnews.add(data);
					}
				}
				if (listOfnews.size() > 0) {
					dataReturn = (HashMap) listOfnews.get(listOfnews.size() - 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataReturn;
	}

	/**
	 * Builds a BrokerNews for each element of a top-level JSON array and groups them by the day
	 * part of "date" in Brokerslist. Rows with an empty date are not stored.
	 */
	public static void parseNewsItems(String jsonData, List Datelist, Map Brokerslist) {
		if (StringUtil.isBlank(jsonData)) {
			return;
		}
		try {
			JSONArray array = new JSONArray(jsonData);
			int size = array.length();
			String date = null;
			ArrayList brokerslist1 = new ArrayList();
			boolean isrepeat = false;
			for (int i = 0; i < size; i++) {
				BrokerNews news = new BrokerNews();
				JSONObject jsonobj = array.getJSONObject(i);

				String typeId = jsonobj.optString("typeid");
				String msg = jsonobj.optString("msg");
				String headline = jsonobj.optString("headline");
				String topic = jsonobj.optString("topic");
				String newsid = jsonobj.optString("newsid");
				String refid = jsonobj.optString("refid");

				// The JSON fields go to differently named setters: typeid to headline, msg to
				// firmName, headline to targetPrice, topic to rating, newsid to code, refid to
				// ratingValue, and date to topic.
				if (typeId != null) {
					news.setHeadline(typeId);
				}

				if (msg != null) {
					news.setFirmName(msg);
				}

				if (headline != null) {
					news.setTargetPrice(headline);
				}


				if (topic != null) {
					// Removes square and curly brackets plus the four escaped characters listed in
					// the character class.
					news.setRating(topic.replaceAll("[\\[{\u3010\u300a\u300b\u3011}\\]]", ""));
				}

				if (newsid != null) {
					news.setCode(newsid);
				}

				if (refid != null) {
					news.setRatingValue(refid);
				}

				date = jsonobj.optString("date");

				if (!TextUtils.isEmpty(date)) {
					news.setTopic(date);
					// The full date text is kept on the item; only the part before the first space
					// is used as the group key.
					date = date.substring(0, date.indexOf(" "));
					if (!Datelist.contains(date)) {
						Datelist.add(date);
						isrepeat = false;
					} else {
						isrepeat = true;
					}
				} else {
					date = null;
				}
				// A repeated day appends to the list already in Brokerslist. A new day starts a
				// fresh list that replaces any earlier entry under that key.
				if (isrepeat == false) {
					brokerslist1 = new ArrayList();
				} else {
					brokerslist1 = (ArrayList) Brokerslist.get(date);
				}
				if (!StringUtil.isBlank(date)) {
					brokerslist1.add(news);
					Brokerslist.put(date, brokerslist1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns each element of the "result" array into one flat map of strings. Missing "result" or
	 * invalid JSON gives an empty or partial list.
	 */
	public static ArrayList parseBilingualResults(String jsonData) {
		ArrayList alResultList = new ArrayList();
		if (StringUtil.isBlank(jsonData)) {
			return alResultList;
		}
		try {
			JSONObject json = new JSONObject(jsonData);
			JSONArray ja = json.getJSONArray("result");
			int length = ja.length();
			for (int i = 0; i < length; i++) {
				JSONObject listObj = ja.getJSONObject(i);
				HashMap item = new HashMap();
				for (Iterator iterator = listObj.keys(); iterator.hasNext(); ) {
					String key = (String) iterator.next();
					if ("msgSC".equalsIgnoreCase(key) || "msgTC".equalsIgnoreCase(key) || "msgEng".equalsIgnoreCase(key)) {
						// Each msgSC/msgTC/msgEng value is itself a JSON string. Its keys are
						// merged into the same map, so a key found in more than one of them keeps
						// the value read last.
						JSONObject jobj = new JSONObject(listObj.getString(key));
						for (Iterator msgKeys = jobj.keys(); msgKeys.hasNext(); ) {
							String msgKey = (String) msgKeys.next();
							item.put(msgKey.toLowerCase(), jobj.getString(msgKey));
						}
					} else {
						item.put(key.toLowerCase(), listObj.getString(key));
					}
				}
				alResultList.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return alResultList;
	}

	/**
	 * Copies each element of "rows" into a map of lower-cased keys and string values, with no
	 * grouping.
	 */
	public static ArrayList parseNewsRows(String jsonData) {
		ArrayList items = new ArrayList();
		if (StringUtil.isBlank(jsonData)) {
			return items;
		}
		try {
			JSONObject json = new JSONObject(jsonData);
			JSONArray ja = json.getJSONArray("rows");
			int length = ja.length();
			for (int i = 0; i < length; i++) {
				JSONObject jobj = ja.getJSONObject(i);
				HashMap item = new HashMap();
				for (Iterator iterator = jobj.keys(); iterator.hasNext(); ) {
					String key = (String) iterator.next();
					item.put(key.toLowerCase(), jobj.getString(key));
					if ("newsDate".equalsIgnoreCase(key)) {
						// "date" keeps the raw text, and "newsdate", first stored raw, is replaced
						// by the minute form when it parses.
						item.put("date", jobj.optString(key));
						SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							Date d = sdf.parse(jobj.optString(key));
							sdf.applyPattern("yyyy-MM-dd HH:mm");
							item.put("newsdate", sdf.format(d));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
				items.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Each row's minute-formatted date is stored as the item's news id. The object under the
	 * key `sub` becomes its extras. Like parseTopicList, rows are bucketed per day and assumed to
	 * arrive grouped by day.
	 */
	public static void parseGroupedResult(String jsonData, String sub, List Datelist, Map Newslist) {
		try {

			JSONObject json = new JSONObject(jsonData);
			JSONArray ja = json.getJSONArray("result");
			int length = ja.length();
			ArrayList datalist1 = new ArrayList();
			boolean isrepeat = false;
			for (int i = 0; i < length; i++) {
				app.notification.NewsItem item = new app.notification.NewsItem();
				// The minute-formatted date is stored as the news id, and its text before the
				// first space is the day key.
				item.setNewsId(toMinuteFormat(ja.getJSONObject(i).optString("date")));
				String date = null;
				if (!TextUtils.isEmpty(item.getNewsId())) {
					date = item.getNewsId();
					date = date.substring(0, date.indexOf(" "));
					if (!Datelist.contains(date)) {
						Datelist.add(date);
						isrepeat = false;
					} else {
						isrepeat = true;
					}
				}
				item.setCategory(ja.getJSONObject(i).optString("typeId"));
				// getJSONObject throws when a row lacks the sub object, and the catch then ends
				// parsing of the remaining rows.
				JSONObject jji = ja.getJSONObject(i).getJSONObject(sub);
				Map extra = new HashMap();

				for (Iterator iterator = jji.keys(); iterator.hasNext(); ) {
					String key = (String) iterator.next();
					extra.put(key, jji.getString(key));
				}
				item.setExtras(extra);

				if (isrepeat == false && i != 0) {
					// The size check avoids a negative index when fewer than two days are listed,
					// for example when the first row's day came from an earlier call.
					if (Datelist.size() - 2 >= 0 && Datelist.size() > Datelist.size() - 2) {
						Newslist.put(Datelist.get(Datelist.size() - 2), datalist1);
					}
					datalist1 = new ArrayList();
				}
				datalist1.add(item);
				// On the last row, a row without a date stores the bucket under the most recent
				// Datelist entry instead.
				if (i == length - 1) {
					if (date != null) {
						Newslist.put(date, datalist1);
					} else {
						if (Datelist.size() >= 1) {
							Newslist.put(Datelist.get(Datelist.size() - 1), datalist1);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like formatMinuteTime, but it returns null or empty input unchanged instead of "--". It also
	 * returns the input unchanged if parsing throws.
	 */
	private static String toMinuteFormat(String date) {
		if (TextUtils.isEmpty(date)) {
			return date;
		}
		SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			long time = sdf.parse(date).getTime();
			sdf = StringUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm");
			date = sdf.format(new Date(time));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Reads "stockcode_related_content" and groups rows by the date from NewsHelper.normalizeDate,
	 * using the flush-on-change bucketing of parseTopicList. A missing key makes get throw, which
	 * is caught.
	 */
	public static void parseStockRelatedNews(String jsonData, List Datelist, Map Newslist, List listOfnews) {
		if (TextUtils.isEmpty(jsonData)) {
			return;
		}
		try {

			JSONObject json = new JSONObject(jsonData);
			JSONArray jsonArray;
			if (json.get("stockcode_related_content") instanceof JSONArray) {
				jsonArray = (JSONArray) json.get("stockcode_related_content");
			} else {
				return;
			}
			int size = jsonArray.length();
			ArrayList<HashMap> datalist1 = new ArrayList<>();
			boolean isrepeat = false;
			String date = null;
			for (int i = 0; i < size; i++) {
				HashMap data = new HashMap();
				JSONObject szdata = (JSONObject) jsonArray.get(i);
				Iterator keys = szdata.keys();
				date = null;
				while (keys.hasNext()) {
					String key = (String) keys.next();
					data.put(key.toLowerCase(), szdata.get(key));
					if ("real_publish_up".equals(key)) {
						// The normalised value is used whole as the group key; it is not cut at a
						// space here.
						date = NewsHelper.normalizeDate(szdata.getString(key));
						if (!Datelist.contains(date)) {
							Datelist.add(date);
							isrepeat = false;
						} else {
							isrepeat = true;
						}
					}
				}

				// The bucket is stored under the second-last Datelist entry when a new date
				// appears, so rows must be contiguous per date.
				if (isrepeat == false && i != 0) {
					Newslist.put(Datelist.get(Datelist.size() - 2), datalist1);
					datalist1 = new ArrayList<>();
				}
				datalist1.add(data);

				if (i == size - 1) {
					Newslist.put(date, datalist1);
				}
				listOfnews.add(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for null input and an empty map for empty input. Otherwise it copies only the
	 * first element of "topic_detail" into a map with lower-cased keys and raw values.
	 */
	public static HashMap parseTopicDetail(String jsonData) {
		if (jsonData == null) {
			return null;
		}
		HashMap data = new HashMap();
		if (TextUtils.isEmpty(jsonData)) {
			return data;
		}
		JSONObject json = null;
		try {
			json = new JSONObject(jsonData);
			if (json.get("topic_detail") instanceof JSONArray) {
				JSONArray jsonArray = (JSONArray) json.get("topic_detail");
				if (jsonArray.length() > 0) {
					JSONObject futuresJson = jsonArray.getJSONObject(0);
					Iterator key = futuresJson.keys();
					while (key.hasNext()) {
						String k = (String) key.next();
						data.put(k.toLowerCase(), futuresJson.get(k));
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Copies each row of "rows" with lower-cased keys and raw values, replacing "newsdate" with
	 * its minute form when it parses.
	 */
	public static ArrayList parseDatedNewsRows(String jsonData) {
		ArrayList listOfItems = new ArrayList();
		if (TextUtils.isEmpty(jsonData)) {
			return listOfItems;
		}
		try {
			JSONObject jsonDatedNewsObj = new JSONObject(jsonData);
			if (jsonDatedNewsObj.get("rows") instanceof JSONArray) {
				JSONArray jsonArray = (JSONArray) jsonDatedNewsObj.get("rows");
				HashMap dataItem;
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					Iterator key = jsonObj.keys();
					dataItem = new HashMap();
					while (key.hasNext()) {
						String k = (String) key.next();
						dataItem.put(k.toLowerCase(), jsonObj.get(k));
						if ("newsDate".equals(k)) {
							SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							try {
								Date d = sdf.parse(jsonObj.get(k).toString());
								sdf.applyPattern("yyyy-MM-dd HH:mm");
								dataItem.put("newsdate", sdf.format(d));
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
					listOfItems.add(dataItem);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listOfItems;
	}

	/**
	 * Parses "rows", keeps rows that have a non-empty headline, refid and language, and returns
	 * them in the order of NewsHelper.getBookmarkIds(). Only rows whose "refid_language" key
	 * appears among those ids are returned.
	 */
	public static ArrayList parseFavoriteNews(String jsonData) {
		ArrayList listOfItems = new ArrayList();
		HashMap<String, HashMap> map = new HashMap<>();
		if (TextUtils.isEmpty(jsonData)) {
			return listOfItems;
		}
		try {
			JSONObject jsonDatedNewsObj = new JSONObject(jsonData);
			if (jsonDatedNewsObj.get("rows") instanceof JSONArray) {
				JSONArray jsonArray = (JSONArray) jsonDatedNewsObj.get("rows");
				HashMap dataItem;
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					Iterator key = jsonObj.keys();
					dataItem = null;
					while (key.hasNext()) {
						// The map is created on the first key, so a row with no keys leaves
						// dataItem null. The next get then throws, and the method returns the rows
						// collected so far in server order.
						if (dataItem == null) {
							dataItem = new HashMap();
						}

						String k = (String) key.next();
						dataItem.put(k.toLowerCase(), jsonObj.get(k));
						if ("newsDate".equals(k)) {
							SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							try {
								Date d = sdf.parse(jsonObj.get(k).toString());
								sdf.applyPattern("yyyy-MM-dd HH:mm");
								dataItem.put("newsdate", sdf.format(d));
								dataItem.put("newsdate2", jsonObj.get(k).toString());
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
					if (null != dataItem.get("headline") && !"".equals(dataItem.get("headline")) && null != dataItem.get("refid") && !"".equals(dataItem.get("refid")) && null != dataItem.get("language") && !"".equals(dataItem.get("language"))) {
						listOfItems.add(dataItem);
						// The lookup key is refid and language joined by "_"; a later row with the
						// same pair replaces the earlier one.
						map.put(dataItem.get("refid") + "_" + dataItem.get("language"), dataItem);
					}
				}

				// keep only bookmarked items, in bookmark order
				listOfItems.clear();
				// Bookmark ids are separated by "|". Empty ids are skipped, ids with no matching
				// row are dropped, and a repeated id adds the same row again.
				String[] array = NewsHelper.getBookmarkIds().split("\\|");
				for (String id : array) {
					if (id.length() <= 0) {
						continue;
					}
					if (map.containsKey(id)) {
						listOfItems.add(map.get(id));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listOfItems;
	}

	/**
	 * Converts one JSON object into a string map with lower-cased keys. Null input returns null,
	 * while invalid JSON returns the entries read before the error.
	 */
	public static HashMap parseNewsMap(String json) {
		if (json == null) {
			return null;
		}
		HashMap<String, String> data = new HashMap<>();
		try {
			JSONObject jobj = new JSONObject(json);

			Iterator keys = jobj.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				if ("newsDate".equals(key)) {
					SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Date d = sdf.parse(jobj.getString(key));
						data.put("newsdate2", jobj.getString(key));
						sdf.applyPattern("yyyy-MM-dd HH:mm");

						data.put("newsdate", sdf.format(d));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// newsDate is never stored under its own lower-cased key: a parsable value
					// gives "newsdate2" (raw) and "newsdate" (minute form), and an unparsable one
					// gives neither.
					continue;
				}
				data.put(key.toLowerCase(), jobj.getString(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Keeps the JSONObject's key iteration order. Keys that differ only by case collapse into one
	 * entry holding the later value. Null input returns null.
	 */
	public static LinkedHashMap parseLowerCaseMap(String json) {
		if (json == null) {
			return null;
		}
		LinkedHashMap<String, String> data = new LinkedHashMap();
		try {
			JSONObject jobj = new JSONObject(json);
			Iterator keys = jobj.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				data.put(key.toLowerCase(), jobj.getString(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
