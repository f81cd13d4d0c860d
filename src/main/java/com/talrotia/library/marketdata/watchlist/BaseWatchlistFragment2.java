/*
 * Keeps a two-section quote watchlist (section 0 holds firstCodes, section 1 holds secondCodes)
 * fed with data for the codes near the visible rows. When a list stops scrolling with both
 * sections ready and more than 20 codes, filterVisibleCodes picks a window of codes with a
 * prefetch margin. A FetchRunnable on the thread pool then splits that window into per-section
 * pending lists and diffs them against the previous lists through checkCodes, sending new and
 * dropped codes over two request calls. A section that is not ready instead requests a timing
 * callback. In polling mode a Timer then starts FetchThreads every 120 seconds, which fetch one
 * chart bitmap per code into bitmapCache. Incoming structs reach _refresh and handleQuoteStruct,
 * which update the PorDataStruct entries and post handler messages; scrolling, pausing and hiding
 * cancel the timer task.
 */
package com.talrotia.library.marketdata.watchlist;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.StringRes2;
import app.res.ViewIds;
import app.res.TimingResIds;
import chart.ChartRefresher;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.components.pinnedheader.recyclerview.WatchlistAdapter;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.DataStruct;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import quote.QuoteBatch;
import quote.QuoteItem;
import quote.SortResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseWatchlistFragment2 extends TimedRefreshFragment implements AbsListView.OnScrollListener {
	/**
	 * Lists for section 0 and section 1. FetchRunnable puts each visible code in whichever list
	 * contains it, checking the first list first. Both are synchronized because pool threads and
	 * timer threads read them.
	 */
	public List firstCodes = Collections.synchronizedList(new ArrayList());
	public List secondCodes = Collections.synchronizedList(new ArrayList());
	public int smallPageSize = 20;
	public int largePageSize = 30;
	protected String sortKey = "";
	protected String lastSortKey = "";
	protected String urlTemplate = "";
	protected String[] codeCache = new String[2];
	protected String[] fieldValues = new String[2];
	protected String[] dataTypes = new String[2];
	/**
	 * Indexed by section (0 or 1). When true, FetchRunnable diffs and subscribes codes; when
	 * false, it requests a timing callback. For stock type 2, this flag also chooses "rt" over
	 * "dl" in setRequestCommand.
	 */
	protected boolean[] listReady = new boolean[2];

	/**
	 * Maps a code to its chart BitmapDrawable, or to null after a failed fetch; Volley callbacks
	 * write it.
	 */
	Map bitmapCache = new HashMap();
	protected String quoteUrlFirst = "";
	protected String quoteUrlSecond = "";
	/**
	 * Comma-joined codes for each section, rebuilt by FetchRunnable.run and by FetchThread.run.
	 */
	protected String firstVisibleRange;
	protected String secondVisibleRange;
	/**
	 * Set while structs are processed and consumed at the end of _refresh, so a whole batch sends
	 * at most one 100003 (sort flag) or one 100004 (pending flag) message.
	 */
	protected boolean hasSortUpdate;
	private boolean hasPendingUpdate;

	/**
	 * Written by setRequestCommand for each code and read right after it by the FetchThread of the
	 * same section.
	 */
	protected String requestCommandFirst = "";
	protected String requestCommandSecond = "";
	private String chartTitle = AppJumpUtil.getResString(StringRes2.com_talrotia_static_chart);

	// 预取范围参数
	private static int prefetchCount = 2;
	/**
	 * visibleCount, together with prefetchCount just above, is static, so setMode changes them for
	 * every instance. visibleCount is the window size used when scroll positions cannot be used.
	 */
	private static int visibleCount = 15;
	/**
	 * Replaced by the FetchRunnable constructor and cleared and refilled by both scroll listeners.
	 */
	protected List visibleCodes = new ArrayList();

	protected String[] sectionTitles;
	protected String[] stockFields;
	protected String usNominal = "";
	Timer refreshTimer;
	TimerTask refreshTask;
	/**
	 * Stops startRefreshTasks from scheduling a second task. cancelRefreshTask and onDestroy reset
	 * it.
	 */
	boolean refreshScheduled = false;
	// 定时刷新控制
	private static boolean pollingMode = false; // 轮询模式标志

	protected WatchlistAdapter headerAdapter;
	protected PinnedHeaderRecyclerView recyclerView;

	private List pendingStructs = new ArrayList();

	// previousFirstCodes/previousSecondCodes：上一批 codes；pendingXxxCodes：当前要请求的 codes
	// checkCodes() 通过 (新list - 旧list) → 需要订阅
	// checkCodes() 通过 (旧list - 新list) → 需要取消订阅
	protected List previousFirstCodes = Collections.synchronizedList(new ArrayList());
	protected List previousSecondCodes = Collections.synchronizedList(new ArrayList());
	protected List pendingFirstCodes = Collections.synchronizedList(new ArrayList());
	protected List pendingSecondCodes = Collections.synchronizedList(new ArrayList());
	/**
	 * Processes each struct in turn. Every item of a non-empty QuoteBatch goes through
	 * handleQuoteStruct; an item with code "US" that carries field "302" also stores usNominal and
	 * sends 11113. A SortResult sets hasSortUpdate. AppJumpUtil.isLoaded stays true while the
	 * batch is processed. When a sort update exists, the reset is posted to the handler so it runs
	 * after the 100003 message queued just before it.
	 */
	@Override
	public void _refresh(List structs) {
		AppJumpUtil.isLoaded = true;
		HashMap<String, Object> infoMap = new HashMap<>();
		for (DataStruct dataStruct : (List<DataStruct>) structs) {
			if (dataStruct instanceof QuoteBatch) {
				QuoteBatch quote = (QuoteBatch) dataStruct;
				if (quote.getCount() > 0) {
					for (QuoteItem quoteStruct : quote.getItems()) {
						handleQuoteStruct(quoteStruct, infoMap);
						if ("US".equals(quoteStruct.getCode())) {
							if (quoteStruct.getFields().containsKey("302")) {
								usNominal = QuoteHelper.getMapValue(quoteStruct.getFields(), "302");
								mHandler.sendEmptyMessage(11113);
							}
						}
					}

				}
			} else if (dataStruct instanceof SortResult) {
				hasSortUpdate = true;
				handleSortStruct((SortResult) dataStruct, infoMap);
			}
		}
		if (hasPendingUpdate) {
			hasPendingUpdate = false;
			mHandler.sendEmptyMessage(100004);
		}
		if (hasSortUpdate) {
			hasSortUpdate = false;
			mHandler.sendEmptyMessage(100003);
			setLoadingVisibility(false);
			// 排队在 100003 之后，在 UI 线程解除标志
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					AppJumpUtil.isLoaded = false;
					ChartRefresher.refresh();
				}
			});
		} else {
			AppJumpUtil.isLoaded = false;
			ChartRefresher.refresh();
		}
	}

	/**
	 * Builds the query suffix from the stock type of the code. Type 0 gives "=rt", type 1 gives
	 * "=rt&type=csistock", type 2 gives "=rt&type=szstock" when the section is ready and
	 * "=dl&type=szstock" when it is not, and any other type gives "". Example: a type 2 code with
	 * type 1 and listReady[1] false sets requestCommandSecond to groupIdParam +
	 * "=dl&type=szstock".
	 */
	private void setRequestCommand(String code, int type) {
		String command;
		switch (AppJumpUtil.getStockType(code)) {
			case 0:
				command = RequestCommand.groupIdParam + "=rt";
				break;
			case 1:
				command = RequestCommand.groupIdParam + "=rt&type=csistock";
				break;
			case 2:
				if (listReady[type]) {
					command = RequestCommand.groupIdParam + "=rt&type=szstock";
				} else {
					command = RequestCommand.groupIdParam + "=dl&type=szstock";
				}
				break;
			default:
				command = "";
				break;
		}
		if (type == 0) {
			requestCommandFirst = command;
		} else {
			requestCommandSecond = command;
		}
	}

	/**
	 * Index 2 turns polling on. Index 0 widens the window to 10 prefetch rows and 20 visible rows;
	 * every other index uses 2 and 15.
	 */
	public static void setMode(int topRightIndex) {
		pollingMode = (topRightIndex == 2);
		if (topRightIndex == 0) {
			prefetchCount = 10;
			visibleCount = 20;
		} else {
			prefetchCount = 2;
			visibleCount = 15;
		}
	}

	static boolean isPollingMode() {
		return pollingMode;
	}

	/**
	 * Cancels only the task; the Timer stays for reuse. refreshScheduled is reset only when a task
	 * existed.
	 */
	protected void cancelRefreshTask() {
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshScheduled = false;
		}
	}

	/**
	 * When the update type is not HAND, schedules a new task that runs at once and then every
	 * 120000 ms. Each run starts one FetchThread per section from the current pending lists. In
	 * HAND mode it fetches once and leaves refreshScheduled false, so every call fetches again.
	 */
	private void startRefreshTasks() {
		if (refreshScheduled)
			return;
		if (SettingHelper.updateType != SettingHelper.HAND) {
			refreshTask = new TimerTask() {
				@Override
				public void run() {
					new FetchThread(pendingFirstCodes, 0).start();
					new FetchThread(pendingSecondCodes, 1).start();
				}
			};
			if (refreshTimer == null)
				refreshTimer = new Timer();
			refreshTimer.schedule(refreshTask, 0, 120 * 1000);
			refreshScheduled = true;
		} else {
			new FetchThread(pendingFirstCodes, 0).start();
			new FetchThread(pendingSecondCodes, 1).start();
		}
	}

	/**
	 * The constructor runs on the calling thread before the pool runs the task. For update type 1
	 * it saves the old pending lists as the baseline for diffing. Otherwise it empties the
	 * baseline, so checkCodes treats every pending code as new. A code found in neither section is
	 * left out of the pending lists but stays in visibleCodes.
	 */
	class FetchRunnable implements Runnable {
		FetchRunnable(List codes) {
			if (SettingHelper.updateType == 1) {
				previousFirstCodes = new ArrayList(pendingFirstCodes);
				previousSecondCodes = new ArrayList(pendingSecondCodes);
			} else {
				previousFirstCodes.clear();
				previousSecondCodes.clear();
			}

			pendingFirstCodes.clear();
			pendingSecondCodes.clear();
			for (String code : (List<String>) codes) {
				if (firstCodes.contains(code)) {
					pendingFirstCodes.add(code);
				} else if (secondCodes.contains(code)) {
					pendingSecondCodes.add(code);
				}
			}

			// An empty section keeps its baseline, so its previously subscribed codes are sent
			// for cancellation.

			visibleCodes = new ArrayList(codes);
		}

		/**
		 * The first and last visible codes decide the ranges. Example: firstCodes [A,B,C],
		 * secondCodes [D,E,F] and visible [B,C,D,E] give firstVisibleRange "B,C," and
		 * secondVisibleRange "D,E,". When both ends lie in one section, that section's pending
		 * list is joined instead; a last code found in neither list leaves both ranges empty.
		 */
		@Override
		public void run() {
			try {
				firstVisibleRange = "";
				secondVisibleRange = "";
				// This local shadows the static visibleCount and only holds the window size.
				int visibleCount = visibleCodes.size();
				if (visibleCount != 0) {
					int firstCount = firstCodes.size();
					int secondCount = secondCodes.size();
					String first = (String) visibleCodes.get(0);
					String last = (String) visibleCodes.get(visibleCount - 1);

					if (firstCodes.contains(first)) {
						int firstIndex = firstCodes.indexOf(first);
						if (firstCodes.contains(last)) {
							firstVisibleRange = QuoteHelper.joinWithComma(pendingFirstCodes);
						} else if (secondCodes.contains(last)) {
							for (int i = firstIndex; i < firstCount; i++) {
								firstVisibleRange += firstCodes.get(i) + ",";
							}
							for (int i = 0; i < secondCount; i++) {
								String second2 = (String) secondCodes.get(i);
								secondVisibleRange += second2 + ",";
								if (second2.equals(last)) {
									break;
								}
							}
						}
					} else if (secondCodes.contains(first)) {
						secondVisibleRange = QuoteHelper.joinWithComma(pendingSecondCodes);
					}
					// For a ready section, index 1 of the diff (codes that left) goes to
					// sendQuoteLists and index 0 (codes that entered) goes to sendQuoteListsTcp;
					// with nothing new, the loading indicator is hidden. For a section that is not
					// ready, the URL is built by replacing undefinedValue in urlTemplate, and its
					// callback messages are 100001/-1 (the second section uses 100002/-2).
					if (listReady[0]) {
						List[] firstArray = checkCodes(pendingFirstCodes, previousFirstCodes);
						if (firstArray[1].size() > 0)
							RequestCommand.sendQuoteLists(firstArray[1], fieldList);
						if (firstArray[0].size() > 0) {
							RequestCommand.sendQuoteListsTcp(firstArray[0], fieldList, commandType);
						} else {
							setLoadingVisibility(false);
						}
					} else if (firstCodes.size() > 0) {
						RefreshTimeCallback firstTiming = new RefreshTimeCallback(100001, -1);
						RequestCommand.requestTimeCallback(firstTiming, urlTemplate.replace(RequestCommand.undefinedValue, quoteUrlFirst), firstVisibleRange, "");
					}

					if (listReady[1]) {
						List[] secondArray = checkCodes(pendingSecondCodes, previousSecondCodes);
						if (secondArray[1].size() > 0)
							RequestCommand.sendQuoteLists(secondArray[1], fieldList);
						if (secondArray[0].size() > 0) {
							RequestCommand.sendQuoteListsTcp(secondArray[0], fieldList, commandType);
						} else {
							setLoadingVisibility(false);
						}
					} else if (secondCodes.size() > 0) {
						RefreshTimeCallback secondTiming = new RefreshTimeCallback(100002, -2);
						RequestCommand.requestTimeCallback(secondTiming, urlTemplate.replace(RequestCommand.undefinedValue, quoteUrlSecond), secondVisibleRange, "");
					}
					// 可视范围刷新完成后，再启动定时刷新
					if (isPollingMode()) {
						startRefreshTasks();
					}
				} else {
					// With an empty window nothing is requested; the pull-to-refresh is finished
					// on the UI thread if it is running.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (isRefreshing) {
								compeleteRefresh();
							}
						}
					});
					setLoadingVisibility(false);
				}
			} catch (Exception e) {
				// Exceptions are printed and swallowed, so a failure partway through skips the
				// rest of the requests for this run.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 过滤显示相关的codes
	 */
	public List filterVisibleCodes(View view, final List codes) {
		// Returns an empty list when codes or view is null. Codes are narrowed only when both
		// sections are ready and there are more than 20; otherwise all codes are returned. Adapter
		// positions are used directly as indices into codes. GridLayoutManager extends
		// LinearLayoutManager, so for a grid both branches run and read the same positions.
		List visRange = new ArrayList();
		if (codes == null) return visRange;
		if (view == null) return visRange;
		if (listReady[0] && listReady[1] && codes.size() > 20) {
			int firstVisiblePosition = -1;
			int lastVisiblePosition = -1;

			// 处理两种视图类型
			if (view instanceof AbsListView) {
				// 传统 AbsListView（ListView/GridView）
				AbsListView listView = (AbsListView) view;
				firstVisiblePosition = listView.getFirstVisiblePosition();
				lastVisiblePosition = listView.getLastVisiblePosition();
			} else if (view instanceof RecyclerView) {
				// RecyclerView
				RecyclerView recyclerView = (RecyclerView) view;
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

				if (layoutManager != null) {
					if (layoutManager instanceof GridLayoutManager) {
						// GridLayoutManager
						GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
						firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
						lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();

					}
					if (layoutManager instanceof LinearLayoutManager) {
						// LinearLayoutManager
						LinearLayoutManager gridLayoutManager = (LinearLayoutManager) layoutManager;
						firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
						lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();

					}
				}
			}
			// Unknown positions (-1), a single visible row or a list at the top fall back to the
			// first visibleCount codes. Example: 40 codes, visibleCount 15, first position 0 give
			// codes 0 to 14.
			if (lastVisiblePosition == -1 || (firstVisiblePosition == lastVisiblePosition) || (firstVisiblePosition == 0)) {
				if (codes.size() > visibleCount) {
					visRange.addAll(codes.subList(0, visibleCount));
				} else {
					visRange.addAll(codes.subList(0, codes.size()));
				}
			} else {
				int gridEndIndex = codes.size() - 1;
				// The window is widened by prefetchCount on each side and clamped to the range 0
				// to size-1. Example: 50 codes, positions 10 to 18, prefetch 2 give start 8 and
				// end 20, so subList(8, 21) returns 13 codes.
				int prefetchStartPosition = firstVisiblePosition - prefetchCount > 0 ? firstVisiblePosition - prefetchCount : 0;
				int prefetchEndPosition = (lastVisiblePosition + prefetchCount) < gridEndIndex ? (lastVisiblePosition + prefetchCount) : gridEndIndex;
				if (codes.size() > prefetchEndPosition && prefetchStartPosition < prefetchEndPosition) {
					visRange.addAll(codes.subList(prefetchStartPosition, prefetchEndPosition + 1));
				} else if (codes.size() <= prefetchEndPosition && prefetchStartPosition < codes.size()) {
					visRange.addAll(codes.subList(prefetchStartPosition, codes.size()));
				}
			}

		} else {
			visRange.addAll(codes);
		}
		return visRange;
	}

	/**
	 * handleQuoteStruct also calls this with a null struct for items carrying field "106".
	 */
	public abstract void updateStruct(String s, PorDataStruct porDataStruct, Map fieldMap);

	/**
	 * Integer math divides before multiplying. Example: screenValue 1080 gives 360, then 360 / 5 *
	 * 3 = 216. Both widths are passed to requestPagedCodes.
	 */
	protected int sectionWidth = AppJumpUtil.screenValue / 3;
	protected int itemWidth = sectionWidth / 5 * 3;

	public void collapseHeader() {
		if (headerAdapter != null && headerAdapter.isEditing()) {
			headerAdapter.exitEditMode();
		}
	}

	/**
	 * Applies the list title size resource, scaled, to the six header columns; each id must exist
	 * in v.
	 */
	protected void setHeaderTextSize(View v) {
		int textSize = AppJumpUtil.appResources.getInteger(TimingResIds.com_talrotia_listview_title);
		TextView code = v.findViewById(ViewIds.code);
		TextView name = v.findViewById(ViewIds.name);
		TextView nominal = v.findViewById(ViewIds.nominal);
		TextView highLow = v.findViewById(ViewIds.high_low);
		TextView change = v.findViewById(ViewIds.change);
		TextView changePer = v.findViewById(ViewIds.changePer);
		AppJumpUtil.setScaledTextSize(code, textSize);
		AppJumpUtil.setScaledTextSize(name, textSize);
		AppJumpUtil.setScaledTextSize(nominal, textSize);
		AppJumpUtil.setScaledTextSize(highLow, textSize);
		AppJumpUtil.setScaledTextSize(change, textSize);
		AppJumpUtil.setScaledTextSize(changePer, textSize);
	}

	/**
	 * Modes 0 and 1 stop the timer task. Edit mode is closed before the view mode changes.
	 */
	public void setHeaderMode(int printRemove) {
		if (printRemove == 1 || printRemove == 0) {
			cancelRefreshTask();
		}
		if (headerAdapter != null) {
			if (headerAdapter.isEditing()) {
				headerAdapter.exitEditMode();
			}
			headerAdapter.setViewMode(printRemove);
		}
	}

	/**
	 * Null or empty input keeps the old maps. Otherwise both maps are rebuilt. Example: codes
	 * [A,B,C] with firstSize 2 put A and B in section 0 and C in section 1. Every code gets the
	 * same fieldList.
	 */
	public void initResultMaps(List codes, int firstSize) {
		if (codes == null || codes.size() == 0) return;
		if (resultMap != null) resultMap.clear();
		if (codeFields != null) codeFields.clear();
		for (int i = 0; i < codes.size(); i++) {
			String code = (String) codes.get(i);
			PorDataStruct r = new PorDataStruct(code);
			if (i < firstSize) {
				r.setSection(0);
			} else {
				r.setSection(1);
			}
			codeFields.put(code, fieldList);
			resultMap.put(code, r);
		}
	}

	protected abstract void onDataReady();

	public abstract void reloadData();


	/**
	 * debugMode is true while the list moves; on idle it turns false and the chart refreshes. On
	 * idle with enough codes, the window is recomputed and fetched on the pool. Any other state
	 * cancels the timer task, so no timed fetch runs during a scroll; polling restarts after the
	 * next fetch.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				AppJumpUtil.debugMode = false;
				ChartRefresher.refresh();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				AppJumpUtil.debugMode = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				AppJumpUtil.debugMode = true;
				break;
		}
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (listReady[0] && listReady[1] && codes.size() > 20) {
				visibleCodes.clear();
				visibleCodes.addAll(filterVisibleCodes(view, codes));
				cancelRefreshTask();
				AppJumpUtil.threadPool.execute(new FetchRunnable(visibleCodes));
			}
		} else {
			cancelRefreshTask();
		}
	}

	/**
	 * Same logic as the AbsListView listener, using the RecyclerView scroll states.
	 */
	public RecyclerView.OnScrollListener recyclerScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			switch (newState) {
				case RecyclerView.SCROLL_STATE_IDLE:
					AppJumpUtil.debugMode = false;
					ChartRefresher.refresh();
					break;
				case RecyclerView.SCROLL_STATE_DRAGGING:
					AppJumpUtil.debugMode = true;
					break;
				case RecyclerView.SCROLL_STATE_SETTLING:
					AppJumpUtil.debugMode = true;
					break;
			}
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				if (listReady[0] && listReady[1] && codes.size() > 20) {
					visibleCodes.clear();
					visibleCodes.addAll(filterVisibleCodes(recyclerView, codes));
					cancelRefreshTask();
					AppJumpUtil.threadPool.execute(new FetchRunnable(visibleCodes));
				}
			} else {
				cancelRefreshTask();
			}
		}
	};

	/**
	 * Left empty; positions are read only once scrolling is idle.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public boolean refreshChildAndScrollTop() {
		super.refreshChildAndScrollTop();
		// This returns true only when the list was scrolled down and is reset here.
		if (null != recyclerView && recyclerView.canScrollVertically(-1)) {
			recyclerView.scrollToPosition(0);
			return true;
		}
		return false;
	}

	/**
	 * Returns [codes only in newList, codes only in oldList], computed on copies so the caller's
	 * lists may change meanwhile. Example: new [A,B,C] and old [B,D] give [[A,C],[D]]. Duplicates
	 * are kept.
	 */
	@Override
	public List[] checkCodes(List newList, List oldList) {
		List newsubCodes = new ArrayList();
		List oldsubCodes = new ArrayList();
		newsubCodes.addAll(newList);
		oldsubCodes.addAll(oldList);
		List goSubCodes = new ArrayList();
		List goCancelSubCodes = new ArrayList();
		//新旧差异
		for (String code : (List<String>) newsubCodes) {
			if (!oldsubCodes.contains(code)) goSubCodes.add(code);
		}
		//旧新差异
		for (String code : (List<String>) oldsubCodes) {
			if (!newsubCodes.contains(code)) goCancelSubCodes.add(code);
		}
		return new ArrayList[]{new ArrayList(goSubCodes), new ArrayList(goCancelSubCodes)};
	}

	/**
	 * Known codes with an entry in resultMap are updated and mark a sort update, plus a pending
	 * update when the current child fragment is a PortfolioFragment. Separately, any non-empty
	 * code whose fields hold "106" is passed with a null struct on that portfolio screen, so one
	 * item can trigger both calls.
	 */
	@Override
	public void handleQuoteStruct(QuoteItem quoteItem, HashMap infoMap) {
		String code = quoteItem.getCode();
		Map fieldMap = quoteItem.getFields();
		if (!TextUtils.isEmpty(code) && codes.contains(code)) {
			PorDataStruct porDataStruct = (PorDataStruct) resultMap.get(code);
			if (porDataStruct != null) {
				updateStruct(code, porDataStruct, fieldMap);
				hasSortUpdate = true;
				if (AppJumpUtil.currentFragment.childFM.child instanceof PortfolioFragment) {
					hasPendingUpdate = true;
				}
			}
		}
		if (quoteItem.getFields().containsKey("106")) {
			if (!TextUtils.isEmpty(code)) {
				if (AppJumpUtil.currentFragment.childFM.child instanceof PortfolioFragment) {
					updateStruct(code, null, fieldMap);
					hasPendingUpdate = true;
				}
			}
		}
	}

	/**
	 * Left empty; UI updates go through handler messages instead.
	 */
	@Override
	public void handleUI(HashMap infoMap) {

	}

	/**
	 * Copies the codes when constructed, so later changes to the pending lists do not affect a
	 * running fetch. Each code gets its own request command and one bitmap request sized by
	 * sectionWidth and itemWidth.
	 */
	class FetchThread extends Thread {
		List codes;
		int type;

		FetchThread(List codes, int type) {
			this.codes = new ArrayList(codes);
			this.type = type;
		}

		@Override
		public void run() {
			super.run();
			if (type == 0) {
				firstVisibleRange = QuoteHelper.joinWithComma(codes);
				List codeList = QuoteHelper.splitToList(firstVisibleRange, ",");
				for (int i = 0; i < codeList.size(); i++) {
					String code = (String) codeList.get(i);
					setRequestCommand(code, type);
					Response.Listener callback = new BitmapCallback(code);
					Response.ErrorListener errorCallback = new ErrorCallback(code);
					RequestCommand.requestPagedCodes(callback, errorCallback, chartTitle, code, requestCommandFirst, sectionWidth, itemWidth);
				}
			} else {
				secondVisibleRange = QuoteHelper.joinWithComma(codes);
				List codeList = QuoteHelper.splitToList(secondVisibleRange, ",");
				for (int i = 0; i < codeList.size(); i++) {
					String code = (String) codeList.get(i);
					setRequestCommand(code, type);
					Response.Listener callback = new BitmapCallback(code);
					Response.ErrorListener errorCallback = new ErrorCallback(code);
					RequestCommand.requestPagedCodes(callback, errorCallback, chartTitle, code, requestCommandSecond, sectionWidth, itemWidth);
				}
			}
		}
	}

	/**
	 * onTimeUpdate sends arg (-1 or -2); onCodesUpdate sends what (100001 or 100002) with the code
	 * array as obj.
	 */
	private class RefreshTimeCallback implements RefreshContentFragment.TimeCallBack {
		private int what;
		private int arg;

		RefreshTimeCallback(int what, int arg) {
			this.what = what;
			this.arg = arg;
		}

		@Override
		public void onTimeUpdate() {
			mHandler.sendEmptyMessage(arg);
		}

		@Override
		public void onCodesUpdate(String[] codes) {
			Message message = Message.obtain();
			message.what = what;
			message.obj = codes;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Expects a Bitmap response, stores it under the code and sends 100003; an empty code stores
	 * nothing.
	 */
	class BitmapCallback implements Response.Listener {
		private String code;

		BitmapCallback(String code) {
			this.code = code;
		}

		public void cacheBitmap(Bitmap bitmap) {
			if (!TextUtils.isEmpty(code)) {
				bitmapCache.put(code, new BitmapDrawable(bitmap));
				mHandler.sendEmptyMessage(100003);
			}
		}

		@Override
		public void onResponse(Object response) {
			cacheBitmap((Bitmap) response);
		}
	}

	/**
	 * Stores null, so the code has an entry with no image, then sends 100003.
	 */
	class ErrorCallback implements Response.ErrorListener {
		String code;

		public ErrorCallback(String code) {
			this.code = code;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if (!TextUtils.isEmpty(code)) {
				bitmapCache.put(code, null);
				mHandler.sendEmptyMessage(100003);
			}
		}
	}


	/**
	 * Clears the flag and ends the swipe refresh with refreshFinish(0).
	 */
	@Override
	protected void compeleteRefresh() {
		isRefreshing = false;
		swipe.refreshFinish(0);
	}

	/**
	 * Stops timed fetches while paused; the Timer itself is kept.
	 */
	@Override
	public void onPause() {
		super.onPause();
		cancelRefreshTask();
	}

	/**
	 * Also closes header edit mode whenever the page becomes hidden.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 不可见时，取消定时刷新
		if (!isVisibleToUser) {
			cancelRefreshTask();
			collapseHeader();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	/**
	 * Cancels the Timer, which ends every task on it, and drops it, so the next startRefreshTasks
	 * creates a new one.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		refreshScheduled = false;
	}
}
