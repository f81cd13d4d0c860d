/*
 * Shows a list of forex commentary rows fetched from a news service, mixing in advertisement rows
 * and an author avatar for each row. onCreateView builds a memory bitmap cache and a disk cache,
 * then the list and its adapter. sendRequest fills the adapter's list from the parsed response,
 * and fills the fragment's own items list with the same rows before any ads are added. Avatars are
 * looked up in memory, then on disk, then over the network, and the ImageView tag is compared
 * before a loaded avatar is set, so a recycled row only shows its own author. A LiveData notice
 * redraws the list while the fragment is visible; the disk cache is flushed on pause and closed on
 * destroy.
 */
package com.talrotia.library.marketquote.forex;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.RequestUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.contants.LiveDataBusKeys;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.news.NewsJsonParser;
import app.news2.AdAdapter;
import app.news2.NewsHelper;
import app.news2.NewsItem;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import com.jakewharton.disklrucache.DiskLruCache;

public class ForexCommentaryFragment extends RefreshContentFragment {

	/**
	 * News rows without ad rows, copied from the adapter list in sendRequest and handed to the
	 * chart detail screen when a row is clicked.
	 */
	public ArrayList items = new ArrayList();
	/**
	 * In-memory avatar cache keyed by the row's topic tag; its limit is in bytes because sizeOf
	 * returns each bitmap's byte count.
	 */
	private LruCache bitmapCache;
	private Bitmap avatarBitmap;//头像
	/**
	 * Disk avatar cache keyed by the md5 of the same topic tag; stays null if opening fails, which
	 * sends loadImage down the direct network path.
	 */
	private DiskLruCache mCache;
	private ListView listView;
	private CommentaryAdapter mAdapter;
	private View contentView;
	String title;
	/**
	 * Kept in step by setUserVisibleHint so author-info notices only redraw the list while this
	 * page is shown.
	 */
	private boolean isVisibleToUser = false;

	/**
	 * Query defaults; setupList overwrites both from the global language setting.
	 */
	private String langCode = "TC";
	private String categoryCode = "_Z20TC_";

	@Override
	public void _refreshUI(Message msg) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(LayoutRes.com_talrotia_forex_commentary, null);
		AppGlobals.logScreen("Forex_ForexCommentary");
		// Caches are built before initViews because the adapter created in setupList reads them as
		// soon as rows are bound.
		initCache();
		initViews();
		// Bound to this fragment's lifecycle, so notices stop arriving once it is destroyed.
		LiveDataBus.getInstance().with(LiveDataBusKeys.notifyAuthorInfoKey).observe(this, noticeObserver);
		return createView(contentView);
	}

	/**
	 * Kept in a field so the same observer instance is registered with the LiveData bus.
	 */
	private Observer noticeObserver = o -> onNoticeChanged(o);

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The disk cache is closed only here; pausing just flushes it, so it stays usable across
		// pause and resume.
		if (mCache != null && !mCache.isClosed()) {
			try {
				mCache.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropped with the view; initViews loads the default avatar again on the next
		// onCreateView.
		avatarBitmap = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Flushing writes the cache journal so committed avatar entries are recorded even if the
		// process is killed while paused.
		if (mCache != null && !mCache.isClosed()) {
			try {
				mCache.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void initCache() {
		// One eighth of the heap limit, e.g. a 256 MB limit gives 268435456 / 8 = 33554432 bytes
		// for bitmaps.
		int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
		bitmapCache = new LruCache(cacheSize) {
			@Override
			protected int sizeOf(Object key, Object value) {
				return bitmapSize((String) key, (Bitmap) value);
			}

			protected int bitmapSize(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		// The memory cache is rebuilt on every onCreateView, but an open disk cache is reused
		// rather than opened twice.
		if (mCache != null && !mCache.isClosed()) {
			return;
		}
		try {
			File cacheFile = NewsHelper.getCacheFile(AppGlobals.appContext, "author");
			if (!cacheFile.exists()) {
				cacheFile.mkdirs();
			}
			// Passing the app version code makes DiskLruCache discard entries written by another
			// version; one value per entry matches the single stream index 0 used in loadImage,
			// capped at 10 MB.
			mCache = DiskLruCache.open(cacheFile, NewsHelper.getVersionCode(AppGlobals.appContext), 1, 10 * 1024 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void refreshList() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}


	private void initViews() {
		// Skipped when inflation produced no view; otherwise it sets the request URL prefix later
		// joined with the query in sendRequest and the fallback avatar bitmap.
		if (contentView != null) {
			// request url of the commentary list
			title = AppGlobals.getResString(StringRes2.com_talrotia_news_comment_list);

			// default author avatar
			avatarBitmap = ((BitmapDrawable) AppGlobals.getDrawableSafe(DrawableRes.com_talrotia_commentary_avator)).getBitmap();

			setupList();
		}
	}

	/**
	 * Adapter over its own list, which after sendRequest holds the news rows plus any inserted ad
	 * rows, so its positions can differ from the fragment's items list.
	 */
	class CommentaryAdapter extends AdAdapter {
		public ArrayList items = new ArrayList();

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns null for an index past the end instead of throwing.
			if ((items != null) && (items.size() > i))
				return items.get(i);
			else
				return null;
		}

		@Override
		public long getItemId(int i) {
			// The id is the position, which setupList passes to onItemSelected as the row index.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Rows are HashMaps; a missing AD key gives the string "null", and a failed cast
			// leaves "", both treated as news rows.
			String ad = "";
			try {
				HashMap newsRow = (HashMap) items.get(i);
				ad = newsRow.get("AD") + "";
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Ad rows skip the view holder and return the matching ad container instead.
			if ("AD1".equals(ad)) {
				topAdContainer = NewsHelper.inflateAdLayout(topAdView, viewGroup);
				return topAdContainer;
			} else if ("AD2".equals(ad)) {
				midAdContainer = NewsHelper.inflateAdLayoutChecked(midAdView, viewGroup);
				return midAdContainer;
			} else if ("AD3".equals(ad)) {
				bottomAdContainer = NewsHelper.inflateAdLayoutDefault(bottomAdView, viewGroup);
				return bottomAdContainer;
			}

			NewsViewHolder newsViewHolder;
			// Reuses a view only if it carries a holder tag; ad views returned above are
			// re-inflated as news rows here.
			if (view == null || view.getTag() == null) {
				newsViewHolder = new NewsViewHolder();
				LayoutInflater inflater = LayoutInflater.from(AppGlobals.currentActivity);
				view = inflater.inflate(LayoutRes.com_talrotia_news_commentary_lasted_item, null);
				newsViewHolder.header = (TextView) view.findViewById(ViewIds.header);
				newsViewHolder.topic = (TextView) view.findViewById(ViewIds.topic);
				newsViewHolder.time = (TransTextView) view.findViewById(ViewIds.time);
				newsViewHolder.author = (ImageView) view.findViewById(ViewIds.author);
				view.setTag(newsViewHolder);
			} else
				newsViewHolder = (NewsViewHolder) view.getTag();

			// Text sizes and avatar width are reapplied on every bind.
			AppGlobals.setScaledTextSize(newsViewHolder.topic, 16);
			AppGlobals.setScaledTextSize(newsViewHolder.header, 16);
			AppGlobals.setViewSize(newsViewHolder.author, 0, 75);
			if ((items != null) && (items.size() > i)) {
				HashMap commentary = (HashMap) items.get(i);
				if (commentary != null) {
					try {
						newsViewHolder.header.setText(StringUtil.toFullWidth("" + commentary.get("headline")));
						newsViewHolder.time.setText("" + commentary.get("newsdate"));
						newsViewHolder.topic.setVisibility(View.VISIBLE);
						// The book-title brackets are removed so the text matches the keys of the
						// author map.
						String topic = (commentary.get("topic") + "").
								replaceAll("《", "").
								replaceAll("》", "");
						String[] topicAndAuthor = topic.split(NewsHelper.separator);

						// The topic text holds two parts joined by NewsHelper.separator; they are
						// shown in reverse order with two spaces between, and the topic view keeps
						// its old text when there is no separator.
						if (topicAndAuthor != null && topicAndAuthor.length > 1) {
							newsViewHolder.topic.setText(topicAndAuthor[1] + "  " + topicAndAuthor[0]);
						}
						// The default avatar is shown first so a recycled row does not keep
						// another author's picture while the real one loads.
						newsViewHolder.author.setImageBitmap(avatarBitmap);

						// The author map is chosen by the current language and keyed by the
						// stripped topic.
						Map<String, NewsItem> mAuthors = NewsHelper.getAuthorsByLanguage(SettingHelper.globalLan);
						NewsItem author = mAuthors.get(topic);
						String itemTag = topic;
						// The tag marks which topic this ImageView now belongs to; image callbacks
						// compare it before setting a bitmap.
						newsViewHolder.author.setTag(itemTag);
						// With no author entry the URL is null, so a cache miss falls back to the
						// default avatar in loadImage.
						if (author == null) {
							showAuthorImage(newsViewHolder.author, itemTag, null);
							NewsItem tempNew = new NewsItem(topicAndAuthor[1], topicAndAuthor[0], null, null, topic, "");
						} else {
							// The author entry's getDate value is used as the avatar image URL.
							String imgUrl = author.getDate();
							showAuthorImage(newsViewHolder.author, itemTag, imgUrl);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			return view;
		}

		private class NewsViewHolder {
			TextView header;
			TextView topic;
			TransTextView time;
			ImageView author;
		}
	}

	/**
	 * Looks in memory, then on disk by md5 of the tag, promoting a disk hit into memory, and only
	 * requests the network when both miss.
	 */
	private void showAuthorImage(final ImageView imageView, final String itemTag, String imgUrl) {
		Bitmap bitmap = getCachedBitmap(itemTag);
		if (bitmap == null) {
			bitmap = NewsHelper.readBitmapFromCache(mCache, NewsHelper.md5(itemTag));
			if (bitmap != null) {
				cacheBitmap(itemTag, bitmap);
			}
		}
		if (bitmap == null) {
			loadImage(mCache, itemTag, imgUrl, imageView);
		} else {
			// The tag check stops a bitmap for one topic landing on a view already rebound to
			// another row.
			if (itemTag.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Does nothing if the view has been rebound to another topic; an empty URL shows the default
	 * avatar.
	 */
	private void loadImage(final DiskLruCache cache, final String itemTag, String imgUrl, final ImageView imageView) {
		if (itemTag.equals(imageView.getTag())) {
			if (TextUtils.isEmpty(imgUrl)) {
				imageView.setImageBitmap(avatarBitmap);
				return;
			} else if (cache == null)
				RequestUtils.loadImageWithListener(imgUrl, new com.android.volley.Response.Listener() {
					@Override
					public void onResponse(Object response) {
						handleBitmap((Bitmap) response);
					}

					public void handleBitmap(Bitmap bitmap) {
						if (bitmap != null)
							cacheBitmap(itemTag, bitmap);
						if (itemTag.equals(imageView.getTag()))
							imageView.setImageBitmap(bitmap);
					}
				}, imageView.getWidth(), imageView.getHeight(), new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						imageView.setImageBitmap(avatarBitmap);
					}
				});
			else {
				// Disk entries use the md5 of the topic as the key.
				final String key = NewsHelper.md5(itemTag);
				try {
					// DiskLruCache returns a null editor while another edit on the same key is
					// open, in which case no request is made.
					final DiskLruCache.Editor editor = cache.edit(key);
					if (editor != null) {
						RequestCommand.requestString(imgUrl, new Response.Listener() {
							@Override
							public void onResponse(Object response) {
								handleBytes((byte[]) response);
							}

							public void handleBytes(byte[] bytes) {
								try {
									// The downloaded bytes are written to stream 0 and committed,
									// then read back as a bitmap; any failure aborts the edit so
									// the key can be edited again.
									OutputStream os = editor.newOutputStream(0);
									NewsHelper.writeBytes(bytes, os);
									editor.commit();
									Bitmap bitmap = NewsHelper.readBitmapFromCache(cache, key);
									if (bitmap != null)
										cacheBitmap(itemTag, bitmap);
									if (itemTag.equals(imageView.getTag())) {
										imageView.setImageBitmap(bitmap);
									}
								} catch (Exception e) {
									e.printStackTrace();
									try {
										editor.abort();
									} catch (Exception ignored) {
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// A failed download aborts the edit and shows the default avatar.
								try {
									editor.abort();
									imageView.setImageBitmap(avatarBitmap);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						});

					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * An existing entry for the key is kept and the new bitmap is not stored.
	 */
	public void cacheBitmap(String key, Bitmap bitmap) {
		if (getCachedBitmap(key) == null) {
			bitmapCache.put(key, bitmap);
		}
	}

	/**
	 * A miss returns null, which showAuthorImage treats as a signal to read the disk cache.
	 */
	public Bitmap getCachedBitmap(String key) {
		return (Bitmap) bitmapCache.get(key);
	}

	/**
	 * Creates the adapter, wires row clicks and picks the language and category codes used by
	 * sendRequest.
	 */
	private void setupList() {
		listView = (ListView) contentView.findViewById(ViewIds.pinnedHeaderListView1);
		mAdapter = new CommentaryAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapterView, View view, int i, long id) {
				// openChart is true only when the AppsFlyer flag is off, the same condition under
				// which ads are inserted.
				onItemSelected(items, id, !AppGlobals.appsFlyerEnabled);
			}
		});

		// English uses the same codes as TC; any other language keeps the previous values.
		switch (SettingHelper.globalLan) {
			case SettingHelper.TC:
				langCode = "TC";
				categoryCode = "_Z20TC_";
				break;
			case SettingHelper.SC:
				langCode = "SC";
				categoryCode = "_Z20SC_";
				break;
			case SettingHelper.ENG:
				langCode = "TC";
				categoryCode = "_Z20TC_";
				break;
		}
	}

	@Override
	public void sendRequest() {
		setLoadingVisibility(true);
		// Ad loading is started alongside the commentary request and given the handler and
		// adapter.
		NewsHelper.loadCommentaryAds(mHandler, mAdapter, "Forex");

		// Query string appended to the URL prefix held in title.
		String params = "?lang=" + langCode + "&section=COM_EACH&packagecd=IQ&pseudocategory=" + categoryCode +
				"&isrestricted=" + AppGlobals.getCategory() + "&newsver=3";
		RequestCommand.send4StringData(new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				handleResponse((String) response);
			}

			public void handleResponse(String response) {
				try {
					// The adapter list is refilled from the parsed response; the fragment list
					// takes a copy before ad rows are inserted, so it holds news rows only.
					mAdapter.items.clear();
					NewsJsonParser.parseNewsRowsGrouped(response, new ArrayList(), new HashMap(), mAdapter.items);
					items.clear();
					items.addAll(mAdapter.items);
					if (!AppGlobals.appsFlyerEnabled) {
						NewsHelper.insertAdsIntoList(mAdapter.items);
					}
					// The loading indicator and list refresh run through mHandler after parsing.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							setLoadingVisibility(false);
							mAdapter.notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}, new AppGlobals.RefreshErrorListener(), title + params, null);
	}

	private void onItemSelected(ArrayList mhashmaps, long index, boolean openChart) {
		// Chart opening needs both a non-zero chart mode and the openChart flag; clicks on ad
		// positions are ignored only when opening a chart.
		boolean open = LoginState.getChartMode() != 0 && openChart;
		if (open && NewsHelper.isAdPosition(index))
			return;
		BaseFragment currentFragment = AppGlobals.currentFragment;
		// Detail is shown only when the current fragment is a ForexMainFragment, passing the row
		// list and the clicked index.
		if (currentFragment != null && currentFragment instanceof ForexMainFragment) {
			if (mhashmaps == null) return;
			((ForexMainFragment) currentFragment).showChartDetail(mhashmaps, (int) index, open, 2);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
	}

	private void onNoticeChanged(Object value) {
		// Notices arriving while the page is hidden are dropped, not queued.
		if (!isVisibleToUser) return;
		refreshList();
	}
}
