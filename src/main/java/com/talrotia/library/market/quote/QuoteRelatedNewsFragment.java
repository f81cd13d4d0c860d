/*
 * Shows the related-news list for one quote code in a pinned-header RecyclerView, in one of two
 * modes chosen by tabType2: paged news (tab 0) or a single unpaged page of company announcements
 * (tab 1). A refresh runs sendRequest, then doRefresh, which stamps a new requestId and fires the
 * list request, plus the feature (hot topics) request when loadFeatureList is set. Responses fill
 * the shared codeList, newsByCode and dateInfoList, hand them to the adapter and post a message
 * code to mHandler, which _refreshUI turns into UI updates. Scrolling to the last row fetches the
 * next page using the newsDate/newsId cursor. Static helpers fetch only the newest item for a code
 * and report its date through the shared static callback.
 */
package com.talrotia.library.market.quote;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderItemDecoration;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.news.NewsContentStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.adapters.QuoteNewsAdapter;
import app.news2.BaseResponseListener;
import app.news2.NewsHelper;
import app.news.NewsJsonParser;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新闻
 */
public class QuoteRelatedNewsFragment extends PlaceholderFragment {
	private View rootView;
	private QuoteContainerFragment parentTabFragment;
	private PinnedHeaderRecyclerView recyclerView;
	private QuoteNewsAdapter adapter;
	private TransTextView emptyView;
	private ImageView skeletonView;

	/**
	 * Title used when an announcement file is opened as a web page; set from the parent quote
	 * title just before loadNewsFile.
	 */
	private String newsTitle;
	/**
	 * Announcement file address filled by loadNewsFile's response; it is reset to empty before
	 * each lookup, so message 4 sees an empty value when parsing fails.
	 */
	private String fileUrl;
	/**
	 * Paging cursor for the next news page: loadMoreNews sends it as the URL-encoded date, an
	 * underscore, then the id. It is written from outside through the static setters.
	 */
	private String newsDate = "", newsId = "";
	/**
	 * Date of the first group in the latest response; message 2 converts it to millis for the
	 * parent indicator and skips that step when it is blank.
	 */
	private String latestNewsDate = "";
	/**
	 * Gate for doRefresh: a refresh only sends requests when this is true, and doRefresh clears
	 * it, so each request for data needs it set again.
	 */
	public boolean refreshPending = false;

	private int pageIndex = 0;
	/**
	 * Group data shared with the adapter: codeList keeps group keys in first-seen order,
	 * newsByCode maps each key to its rows, dateInfoList holds the date header rows. Each response
	 * clears and refills them.
	 */
	Map newsByCode = new HashMap<>();
	ArrayList dateInfoList = new ArrayList<>();
	List codeList = new ArrayList<>();
	/**
	 * Feature (hot topics) rows shown in the header; final so the list handed to the inner topics
	 * adapter remains the same object across refreshes.
	 */
	final ArrayList relatedNewsList = new ArrayList<>();
	/**
	 * Static, so every instance and the static parse methods report to whichever listener was set
	 * last.
	 */
	private static QuoteContainerFragment.QuoteIndicatorListener callback;

	/**
	 * Set in onCreate only when the stock type is 0 and the tab is the news tab.
	 */
	private boolean loadFeatureList = false; // 是否加载热点
	private boolean scrollToTop = false;
	private int tabType2 = 0; // 0 是 tabs新闻， 1 是tabs公司新闻

	/**
	 * Guards against starting a second page request while one is in flight; set by the scroll
	 * listener and cleared when message 2 is handled.
	 */
	private boolean loadingMore = false;
	private boolean hasMore = true;
	/**
	 * Timestamp string made on each refresh; response listeners built with it compare their
	 * requestTag against the current value and ignore the data when they differ.
	 */
	private String requestId;

	public void scrollTo(int position) {
		if (adapter != null) {
			adapter.setShowIcon(position);
		}
	}

	public void setListener(QuoteContainerFragment.QuoteIndicatorListener l) {
		callback = l;
	}

	public void setTabType(int type) {
		tabType2 = type;
	}

	@Override
	public void _refreshUI(Message msg) {
		try {
			switch (msg.what) {
				case 201:
					performRequest();
					break;
				case 101:
					if (recyclerView != null && adapter != null) {
						recyclerView.setAdapter(adapter);
					}
					break;
				case 2:// 获取新闻列表
					if (!StringUtil.isBlank(latestNewsDate)) {
						long timestamp = 0L;
						// The two tabs use different date patterns; the indicator type passed to
						// the parent matches the pattern used to parse the date.
						if (tabType2 == 0){
							timestamp = QuoteTabIndicatorUtil.parseDateToMillis(latestNewsDate, QuoteTabIndicatorUtil.getDatePattern(QuoteTabIndicatorUtil.IndicatorType.NEWS));
						}else {
							timestamp = QuoteTabIndicatorUtil.parseDateToMillis(latestNewsDate, QuoteTabIndicatorUtil.getDatePattern(QuoteTabIndicatorUtil.IndicatorType.CROP));
						}
						if (callback != null){
							QuoteTabIndicatorUtil.IndicatorType type = tabType2 == 0 ? QuoteTabIndicatorUtil.IndicatorType.NEWS : QuoteTabIndicatorUtil.IndicatorType.CROP;
							callback.onChangeAll(tabType, timestamp, type);
						}
					}
					// Clearing this here lets the scroll listener request the next page again.
					loadingMore = false;
					if (recyclerView != null && adapter != null && adapter.adList != null) {
						adapter.setFooterLoading(false);
						adapter.notifyDataSetChanged();
						// A fresh refresh returns to the top; after an appended page a one-pixel
						// scroll is used instead, so the current position is kept.
						if (scrollToTop) {
							scrollToTop = false;
							recyclerView.scrollToPosition(0);
						} else {
							recyclerView.scrollBy(0, 1);
						}

						if (adapter.adList.size() > 0) {
							emptyView.setVisibility(View.GONE);
						} else {
							emptyView.setVisibility(View.VISIBLE);
						}

						setLoadingVisibility(false);
					}
					break;
				case 3: // 获取新闻tab热点
					if (adapter != null) {
						if (adapter.relatedTopicsAdapter != null) {
							adapter.relatedTopicsAdapter.setNewsList(relatedNewsList);
						}
						adapter.notifyInnerAdapterChanged();
						adapter.notifyDataSetChanged();
						recyclerView.scrollBy(0, 1);
					}
					setLoadingVisibility(false);
					break;
				case 4: // 请求公司新闻内容
					try {
						String newsurl = fileUrl.trim();
						// Spreadsheets are handed to an external viewer with ACTION_VIEW; PDF and
						// HTML files go to the in-app web page. Any other extension blanks fileUrl
						// before openWebPage is called.
						if (newsurl.toUpperCase().endsWith(".XLS") || newsurl.toUpperCase().endsWith(".XLSX")) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(fileUrl));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							AppJumpUtil.currentActivity.startActivity(intent);
						} else {
							if (!(newsurl.toUpperCase().endsWith(".PDF") || newsurl.toUpperCase().endsWith(".HTM") ||
									newsurl.toUpperCase().endsWith(".HTML"))) {
								fileUrl = "";
							}

							RevampUtils.openWebPage(fileUrl, newsTitle);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					setLoadingVisibility(false);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSkeletonVisibility(int visibility) {
		if (skeletonView != null) {
			skeletonView.setVisibility(visibility);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads the quote code into the inherited tabType and the tab mode from the arguments;
		// without arguments both keep their defaults.
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			tabType =  bundle.getString("key_quote_code");
			tabType2 =  bundle.getInt("curTabType");
			int stockType = AppJumpUtil.getStockType(tabType);
			if (stockType == 0 && tabType2 == 0) {
				loadFeatureList = true;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment keeps the inflated layout in rootView and returns what createView builds
		// around it.
		rootView = inflater.inflate(LayoutRes.com_talrotia_calendar_ipo_new_revamp, container, false);
		initViews(rootView);
		return createView(rootView);
	}

	private void initViews(View v){
		// Reads the two skeleton drawables from the current activity's theme and recycles the
		// TypedArray at once; the first-tab image is used for the news tab, the other for
		// announcements.
		try {
			TypedArray a = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{AttrRes.com_talrotia_guide_revamp_quote_panel_first_bg, AttrRes.com_talrotia_revamp_quote_panel_skeleton});
			Drawable firstTabDraw = a.getDrawable(0);
			Drawable drawable = a.getDrawable(1);
			a.recycle();

			skeletonView = v.findViewById(ViewIds.news_drag_skeleton);
			skeletonView.setVisibility(View.VISIBLE);
			if (tabType2 == 0) {
				skeletonView.setImageDrawable(firstTabDraw);
			} else {
				skeletonView.setImageDrawable(drawable);
			}

			recyclerView = v.findViewById(ViewIds.list);
			recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
			recyclerView.addItemDecoration(new PinnedHeaderItemDecoration());
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
				}

				@Override
				public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					// Corp tabs set hasMore false on refresh, so they never page; the news tab
					// stops paging once hasMore is cleared.
					if (!hasMore) {
						return;
					}
					LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
					int totalItemCount = layoutManager.getItemCount();
					int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
					// When the only items are header and footer there are no news rows yet, so
					// there is no cursor to page from.
					if (totalItemCount == adapter.headerOffset + adapter.footerOffset) {
						return;
					}
					// Fires when the last visible position is the last item, e.g. 21 items with
					// position 20 visible, and only if no page request is running.
					if (!loadingMore && (totalItemCount == (lastVisibleItemPosition + 1))) {
						loadingMore = true;
						adapter.setFooterLoading(true);
						loadMoreNews(); // 加载更多新闻
					}
				}
			});

			adapter = new QuoteNewsAdapter(tabType);
			adapter.setShowTopic(true);
			adapter.setDefaultMoreText();
			adapter.setItemClickListener(new QuoteNewsAdapter.ItemClickListener(){
				@Override
				public void onItemClick(int parentPosition, int childPosition, int position) {
					// News rows open the common activity with the whole adList and the tapped
					// position; announcement rows first look up the file address by the row's
					// newsid.
					if (tabType2 == 0) { // 动态新闻
						NewsContentStruct newsContent = new NewsContentStruct(adapter.adList, position, false, RevampUtils.versionTag + "Quote_CorpNews_RelNews_NewsContent");
						Bundle bundle = new Bundle();
						bundle.putSerializable("key_bundle_news_content", newsContent);
						RevampUtils.startCommonActivity(1, bundle);
					} else {
						// 求公告内容
						if (adapter.adList != null && (position < adapter.adList.size())) {
							String curNewsId = "" + ((HashMap) adapter.adList.get(position)).get("newsid");
							newsTitle = RevampUtils.getParentQuoteTitle(QuoteRelatedNewsFragment.this);
							loadNewsFile(curNewsId, newsTitle);
						}
					}
				}
			});

			emptyView = v.findViewById(ViewIds.empty_tv);
			emptyView.setTextSize(18);
			recyclerView.setAdapter(adapter);

			View tipsHkex = rootView.findViewById(ViewIds.tips_hkex);
			// The notice is hidden when isFlagO is true or the quote code contains a dot.
			tipsHkex.setVisibility(AppJumpUtil.isFlagO() || tabType.contains(".")? View.GONE : View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getParentFragment() instanceof QuoteContainerFragment){
			parentTabFragment = (QuoteContainerFragment) getParentFragment();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The screen is logged only when the tab becomes visible while the parent bottom sheet is
		// expanded.
		if (isVisibleToUser) {
			if (parentTabFragment != null && parentTabFragment.sheetState == BottomSheetBehavior.STATE_EXPANDED) {
				if (tabType2 == 0) {
					AppJumpUtil.logScreen(RevampUtils.versionTag + "Quote_CorpNews_RelNews");
				} else if (tabType2 == 1) {
					AppJumpUtil.logScreen(RevampUtils.versionTag + "Quote_CorpNews_CorpAnn");
				}
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public boolean refreshChildAndScrollTop() {
		if (recyclerView != null) {
			recyclerView.scrollToPosition(0);
			performRequest();
			return true;
		}
		return false;
	}

	@Override
	public void sendRequest() {
		// In login state one, a missing user name stops the request and hides the loading
		// indicator.
		if (LoginState.isStatusOne()) {
			String username = QuoteHelper.getInstance().getUserName();
			if (TextUtils.isEmpty(username)) {
				setLoadingVisibility(false);
				return;
			}
		}
		setLoadingVisibility(true);
		doRefresh();
	}

	private void doRefresh() {
		if (refreshPending) {
			refreshPending = false;
			scrollToTop = true;
			// Resets paging for a new first page; only the news tab may page further.
			pageIndex = 0;
			if (tabType2 == 0) {
				hasMore = true;
			} else {
				hasMore = false;
			}
			// A new id makes responses from earlier refreshes stale.
			requestId = "" + System.currentTimeMillis();
			if (tabType2 == 0) {
				String params = buildNewsParams(tabType);
				requestNewsList(params, false);
			} else {
				requestCorpNews();
			}
			if (loadFeatureList) { // 热点
				requestFeatureList();
			}
		} else {
			setLoadingVisibility(false);
		}
	}

	/**
	 * 公司新闻
	 */
	private void requestCorpNews() {
		// Posts the company announcements request; the corp tab has no load-more, so one response
		// replaces all group data.
		String params = buildCorpParams(tabType);
		String url = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_related_corp);
		RequestCommand.send4StringData(new BaseResponseListener(requestId) {
			public void handleResponse(String s) {
				new Thread() {
					@Override
					public void run() {
						try {
							// Stale responses are ignored, but the finally block still pushes the
							// current lists to the adapter and posts message 2.
							if (QuoteRelatedNewsFragment.this.requestId.equals(requestTag)) {
								List codelist = new ArrayList();
								Map newslist = new HashMap();
								ArrayList dateTitleList = new ArrayList();
								NewsJsonParser.parseNewsContent(s, codelist, newslist, dateTitleList);
								if (dateTitleList.size() > 0) {
									HashMap dateInfo = (HashMap) dateTitleList.get(0);
									latestNewsDate = QuoteHelper.getMapValue(dateInfo, "newsdate2");
								}
								if (codeList != null) {
									codeList.clear();
								}
								if (newsByCode != null) {
									newsByCode.clear();
								}
								if (dateInfoList != null) {
									dateInfoList.clear();
								}
								// Duplicate keys within one response are merged: the first
								// occurrence adds the key and its list, later ones append their
								// rows to that list, e.g. keys A, B, A give groups A and B with A
								// holding both A lists.
								for (int nG = 0; nG < codelist.size(); ++nG) {
									if (!codeList.contains(codelist.get(nG))) {
										codeList.add((String) codelist.get(nG));
										newsByCode.put((String) codelist.get(nG), (ArrayList) newslist.get(codelist.get(nG)));
									} else {
										((ArrayList) newsByCode.get(codelist.get(nG))).addAll((ArrayList) newslist.get(codelist.get(nG)));
										newsByCode.put((String) codelist.get(nG), (ArrayList) newsByCode.get(codelist.get(nG)));
									}
								}
								dateInfoList.addAll(dateTitleList);
								// There is no next page for announcements, so the footer is
								// removed.
								adapter.setHasFooter(false);
							}
						} catch (Exception e) {
							if (codeList != null) {
								codeList.clear();
							}
							if (newsByCode != null) {
								newsByCode.clear();
							}
							if (dateInfoList != null) {
								dateInfoList.clear();
							}
							e.printStackTrace();
						} finally {
							adapter.setData(codeList, newsByCode, dateInfoList);
							mHandler.sendEmptyMessage(2);
						}
					}

				}.run();
			}

			@Override
			public void onResponse(Object o) {
				handleResponse((String) o);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// On a network error the lists are emptied, so message 2 shows the empty view.
				if (codeList != null) {
					codeList.clear();
				}
				if (newsByCode != null) {
					newsByCode.clear();
				}
				if (dateInfoList != null) {
					dateInfoList.clear();
				}
				adapter.setData(codeList, newsByCode, dateInfoList);
				mHandler.sendEmptyMessage(2);
			}
		}, url, params);
	}

	/**
	 * 公司新闻
	 */
	private static void parseCorpNews(String code, String result) {
		// Parses a one-item announcement response and reports the date of its first group to the
		// static callback for the given code; nothing is reported when there are no date groups.
		try {
			List codelist = new ArrayList();
			Map newslist = new HashMap();
			ArrayList dateTitleList = new ArrayList();
			NewsJsonParser.parseNewsContent(result, codelist, newslist, dateTitleList);
			String newsDate = "";
			if (dateTitleList.size() > 0) {
				HashMap dateInfo = (HashMap) dateTitleList.get(0);
				newsDate = QuoteHelper.getMapValue(dateInfo, "newsdate2");
				if (callback != null) {
					QuoteTabIndicatorUtil.IndicatorType type = QuoteTabIndicatorUtil.IndicatorType.CROP;
					long millis = QuoteTabIndicatorUtil.parseDateToMillis(newsDate, QuoteTabIndicatorUtil.getDatePattern(type));
					callback.onChange(code, millis, type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载公司新闻文件地址
	 */
	private void loadNewsFile(String newsId, String title) {
		// A blank id returns before any request, so no loading indicator is shown.
		if (StringUtil.isBlank(newsId)) {
			return;
		}
		String params = "newsid=" + newsId;
		String url = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_related_corp_web_url);
		setLoadingVisibility(true);
		fileUrl = "";
		RequestCommand.send4StringData(new Response.Listener() {
			public void handleResponse(String s) {
				// Parsing runs on a new thread; the file address is read from content.fileURL only
				// when content is a JSON object, and message 4 is always posted afterwards.
				new Thread() {
					@Override
					public void run() {
						try {
							if (!StringUtil.isBlank(s)) {
								JSONObject json = new JSONObject(s);
								if (json.opt("content") instanceof JSONObject) {
									String content = json.getString("content");
									JSONObject contentObj = new JSONObject(content);
									fileUrl = contentObj.getString("fileURL");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							mHandler.sendEmptyMessage(4);
						}
					}

				}.start();
			}

			@Override
			public void onResponse(Object o) {
				handleResponse((String) o);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A failed lookup still posts message 4 so the loading indicator is cleared.
				mHandler.sendEmptyMessage(4);
			}
		}, url, params);
	}

	/**
	 * 动态新闻
	 */
	private void requestNewsList(String params, final boolean loadMore) {
		String url = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_relatednews);

		// Success is handled by NewsResponseListener, which receives this fragment, the current
		// requestId and whether this is a load-more page.
		RequestCommand.send4StringData(new NewsResponseListener(this, requestId, loadMore),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A failed first page empties the groups and stops paging; a failed
						// load-more keeps the rows already shown. Both paths post message 2, which
						// clears loadingMore and the footer spinner.
						if (!loadMore) {
							if (codeList != null) {
								codeList.clear();
							}
							if (newsByCode != null) {
								newsByCode.clear();
							}
							if (dateInfoList != null) {
								dateInfoList.clear();
							}

							if (hasMore) {
								adapter.setHasFooter(false);// 隐藏FooterView
								hasMore = false;
							}
						}
						adapter.setData(codeList, newsByCode, dateInfoList);
						mHandler.sendEmptyMessage(2);
					}
				}, url, params);
	}

	/**
	 * 动态新闻
	 */
	private static void parseNewsList(String code, String result) {
		// Same as parseCorpNews but uses the grouped rows parser and reports with the news
		// indicator type.
		try {
			List codelist = new ArrayList();
			Map newslist = new HashMap();
			ArrayList dateTitleList = new ArrayList();
			NewsJsonParser.parseNewsRowsGrouped(result, codelist, newslist, dateTitleList);
			String newsDate = "";
			if (dateTitleList.size() > 0) {
				HashMap dateInfo = (HashMap) dateTitleList.get(0);
				newsDate = QuoteHelper.getMapValue(dateInfo, "newsdate2");
				if (callback != null) {
					QuoteTabIndicatorUtil.IndicatorType type = QuoteTabIndicatorUtil.IndicatorType.NEWS;
					long millis = QuoteTabIndicatorUtil.parseDateToMillis(newsDate, QuoteTabIndicatorUtil.getDatePattern(type));
					callback.onChange(code, millis, type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the news query; the related code is the text after the first dot, e.g. "X.123" gives
	 * relatedcode=123, and a code with no dot is sent whole because indexOf returns -1 and the
	 * substring starts at 0. Returns an empty string on any exception, including a null code.
	 */
	private static String buildNewsParams(String code) {
		try {
			String lang;
			if (SettingHelper.checkLan(SettingHelper.ENG)) {
				lang = "EN";
			} else if (SettingHelper.checkLan(SettingHelper.SC)) { //sc
				lang = "SC";
			} else { //tc
				lang = "TC";
			}

			StringBuffer buffer = new StringBuffer();
			buffer.append("lang=").append(lang);
			buffer.append("&section=RELATED");
			buffer.append("&packagecd=IQ");
			buffer.append("&relatedcode=").append(code.substring(code.indexOf(".") + 1));
			buffer.append("&isrestricted=").append(AppJumpUtil.getCategory());
			buffer.append("&newsver=3");
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static void requestRelatedNews(final String quoteCode) {
		String url = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_relatednews);
		String params = buildNewsParams(quoteCode);
		// Asks for a single item, since only the newest date is needed; no error listener is
		// passed.
		params = params + "&limitno=" + 1;

		RequestCommand.send4StringData(new Response.Listener() {
			@Override
			public void onResponse(Object s) {
				parseNewsList(quoteCode, (String) s);
			}
		}, null, url, params);
	}

	public static void requestRelatedCorp(final String quoteCode) {
		String params = buildCorpParams(quoteCode);
		params = params + "&limitno=" + 1;
		String url = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_related_corp);
		RequestCommand.send4StringData(new Response.Listener() {
			@Override
			public void onResponse(Object s) {
				parseCorpNews(quoteCode, (String) s);
			}
		}, null, url, params);
	}

	/**
	 * Builds the announcement query. Languages are lowercased here, so English is sent as "eng",
	 * unlike "EN" in buildNewsParams. The code is trimmed at the first dot as in buildNewsParams.
	 */
	private static String buildCorpParams(String code) {
		try {
			String lg;
			if (SettingHelper.checkLan(SettingHelper.ENG)) {
				lg = "ENG"; // 英语
			} else if (SettingHelper.checkLan(SettingHelper.SC)) { //sc
				lg = "SC"; // 简体
			} else {
				lg = "TC";
			}

			StringBuffer buffer = new StringBuffer();
			buffer.append("lang=").append(lg.toLowerCase());
			buffer.append("&code=").append(code.substring(code.indexOf(".") + 1));
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private void requestFeatureList() {
		String FEATURE_URL = AppJumpUtil.appResources.getString(StringRes2.com_talrotia_quote_news_feature_list);
		// The parameters are appended to the URL, and the body argument is an empty string.
		String params = "type=stockcode_related_content&product=mq&limit=10&code=" + tabType;
		RequestCommand.send4StringData(new BaseResponseListener(requestId) {
			public void handleResponse(String result) {
				new Thread() {
					@Override
					public void run() {
						try {
							// Empty or stale responses return without touching the header or
							// posting message 3.
							if (TextUtils.isEmpty(result) || !QuoteRelatedNewsFragment.this.requestId.equals(requestTag))
								return;
							ArrayList quoteRelateCodeList = new ArrayList();
							HashMap relatedMap = new HashMap();
							ArrayList relatedList = new ArrayList();
							NewsJsonParser.parseStockRelatedNews(result, quoteRelateCodeList, relatedMap,
									relatedList);
							relatedNewsList.clear();
							relatedNewsList.addAll(relatedList);

							// The header is shown only when topics were returned and this fragment
							// loads features.
							if (relatedNewsList != null && relatedNewsList.size() > 0 && loadFeatureList) {
								adapter.setHasHeader(true);
								adapter.setRelatedTopics(relatedNewsList);
							} else {
								adapter.setHasHeader(false);
							}
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									adapter.notifyDataSetChanged();
								}
							});

							mHandler.sendEmptyMessage(3);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}.run();
			}

			@Override
			public void onResponse(Object o) {
				handleResponse((String) o);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// On error the topics are dropped and the header hidden, then message 3 hides the
				// loading indicator.
				relatedNewsList.clear();
				adapter.setHasHeader(false);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
				mHandler.sendEmptyMessage(3);
			}
		}, FEATURE_URL + "?" + params, "");
	}

	private void loadMoreNews() {
		// Continues the news list after the last row seen, e.g. date D and id 42 send
		// newsdate_newsid_to=<encoded D>_42. The parent fragment is also asked to request its full
		// ad.
		String params = buildNewsParams(tabType);
		params = params + "&newsdate_newsid_to=" + NewsHelper.urlEncode(newsDate) + ("_" + newsId);
		requestNewsList(params, true);
		if (parentTabFragment != null) {
			parentTabFragment.requestFullAd();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Static accessors give other classes in this package, such as NewsResponseListener, access to
	 * the fragment's private state.
	 */
	static QuoteNewsAdapter getAdapter(QuoteRelatedNewsFragment fragment) {
		return fragment.adapter;
	}

	static void setHasMore(QuoteRelatedNewsFragment fragment, boolean hasMore) {
		fragment.hasMore = hasMore;
	}

	static void setNewsTitle(QuoteRelatedNewsFragment fragment, String newsTitle) {
		fragment.newsTitle = newsTitle;
	}

	static void setFileUrl(QuoteRelatedNewsFragment fragment, String fileUrl) {
		fragment.fileUrl = fileUrl;
	}

	static void setLoadingMore(QuoteRelatedNewsFragment fragment, boolean loadingMore) {
		fragment.loadingMore = loadingMore;
	}

	static void setPageIndex(QuoteRelatedNewsFragment fragment, int pageIndex) {
		fragment.pageIndex = pageIndex;
	}

	static void setLatestNewsDate(QuoteRelatedNewsFragment fragment, String latestNewsDate) {
		fragment.latestNewsDate = latestNewsDate;
	}

	static void setNewsId(QuoteRelatedNewsFragment fragment, String newsId) {
		fragment.newsId = newsId;
	}

	static void setNewsDate(QuoteRelatedNewsFragment fragment, String newsDate) {
		fragment.newsDate = newsDate;
	}

	static void accessLoadNewsFile(QuoteRelatedNewsFragment fragment, String newsId, String title) {
		fragment.loadNewsFile(newsId, title);
	}

	static void accessLoadMoreNews(QuoteRelatedNewsFragment fragment) {
		fragment.loadMoreNews();
	}

	static boolean getHasMore(QuoteRelatedNewsFragment fragment) {
		return fragment.hasMore;
	}

	static String getNewsTitle(QuoteRelatedNewsFragment fragment) {
		return fragment.newsTitle;
	}

	/**
	 * Returns tabType2, the news or announcement mode, not the inherited tabType quote code.
	 */
	static int getTabType(QuoteRelatedNewsFragment fragment) {
		return fragment.tabType2;
	}

	static String getRequestId(QuoteRelatedNewsFragment fragment) {
		return fragment.requestId;
	}

	static boolean isLoadingMore(QuoteRelatedNewsFragment fragment) {
		return fragment.loadingMore;
	}

	static boolean isLoadFeatureList(QuoteRelatedNewsFragment fragment) {
		return fragment.loadFeatureList;
	}

	static int getPageIndex(QuoteRelatedNewsFragment fragment) {
		return fragment.pageIndex;
	}
}
