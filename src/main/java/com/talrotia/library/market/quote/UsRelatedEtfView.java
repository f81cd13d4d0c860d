/*
 * Shows a paged, sortable list of ETFs related to one US stock code inside a quote screen. The
 * constructor finds the views and builds the three sort headers, but it requests nothing; a caller
 * must invoke loadData. loadData posts the current sort, page and code; the response listener
 * appends rows to dataList and sends message 1 to uiHandler. The handler then chooses between the
 * no-data view and the content, formats the update time, refreshes the adapter and decides whether
 * to offer "load more". A header click changes sortCode or sortOrder and reloads from page one,
 * and requestSeq makes the listener drop responses from superseded fresh loads.
 */
package com.talrotia.library.market.quote;

import com.talrotia.library.android.util.QuoteHelper;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.TitleArrowTextView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.guide.GuideRelativeLayout;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.guide.GuideManager;
import app.res.AttrRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class UsRelatedEtfView {

    /** First load flag - used to auto-scroll to top on first data load */
    public static boolean firstLoad = true;

    private View rootView;
    private UsQuoteFragment2 presenter;
    private String code;
    private LinearLayout sortTitleLayout;
    private FrameLayout listLayout;
    private View listLine;
    private View noDataView;
    public ImageView etfItemGuide;
    private TransTextView updateTimeView;
    public MyListView listView;
    private LinearLayout loadMoreParent;
    private RelativeLayout loadMoreLayout;
    private View loadMoreProgress;
    private EtfListAdapter adapter;
    private View loadingView;
    private GuideRelativeLayout guideLayout;

    // Data
    private List dataList = new Vector<>();
    /**
     * Holds the raw cache time from the response until the handler parses it and overwrites it
     * with the display-formatted text.
     */
    private String updateTime;
    /**
     * One-based page to request next; the handler advances it only after a successful result shows
     * that more rows remain.
     */
    private int page = 1;
    /**
     * Parsed from totalResultNum; any value of zero or less makes the handler show the no-data
     * view, and reset sets it to -1 for that reason.
     */
    private int totalCount = 0;

    // Arrow drawables
    private Drawable ascArrow, descArrow, defaultArrow;

    // Color resources
    private int activeSortColor;

    // Sort management
    protected ArrayList sortList;
    protected ArrayList previousSortList;
    /**
     * Group key of the active sort; the request's sort parameter is this key followed by
     * sortOrder, for example "6_" plus "D" gives "6_D".
     */
    public String sortCode = "6_";
    /**
     * Receives the previous sortCode at the start of every header click.
     */
    public String lastSortCode = "6_";
    /**
     * Parallel to sortGroupKeys by index: name maps to "3_", assets to "6_" and held_date to "4_",
     * so the default "6_" selects the assets column.
     */
    private int[] sortColumnIds = {ViewIds.name, ViewIds.assets, ViewIds.held_date};
    /**
     * "6_" is the group that initSortHeaders selects when no sort is set yet.
     */
    protected String[] sortGroupKeys = {"3_", "6_", "4_"};
    /**
     * The one-letter suffixes appended to the sort code; getArrowDrawable treats any value other
     * than "A" as descending.
     */
    protected final String ascKey = "A", descKey = "D";
    public String sortOrder = descKey;
    /**
     * Per header id, the order used when that header's group becomes active; starts as descending
     * and is updated only when an active header is toggled.
     */
    private SparseArray sortOrders = new SparseArray<>();
    /**
     * Per header id, the group key that header sorts by.
     */
    protected SparseArray sortCodes = new SparseArray<>();
    /**
     * Per header id, the TitleArrowTextView whose arrow and color show the sort state.
     */
    protected SparseArray sortViews = new SparseArray<>();
    /**
     * Group key to list of header ids; sortList and previousSortList point at these same list
     * objects, which lets the click listener compare them by reference.
     */
    protected Map sortGroupMap = new HashMap();
    protected int inactiveSortColor;

    /**
     * Does nothing unless all four content views were found. On show, it makes guide 23's image
     * visible while that guide is unseen and hides it once seen; on hide, the guide always goes
     * with the content. etfItemGuide is used without a null check.
     */
    private void applyContentVisibility(int visibility) {
        if (sortTitleLayout != null && listLine != null && listLayout != null && loadMoreParent != null) {
            sortTitleLayout.setVisibility(visibility);
            listLine.setVisibility(visibility);
            listLayout.setVisibility(visibility);
            loadMoreParent.setVisibility(visibility);

            if (visibility == View.VISIBLE) {
                // guide 23 is the one shown over the ETF items
                if (GuideManager.isGuideUnseen(23)) {
                    etfItemGuide.setVisibility(View.VISIBLE);
                } else if (etfItemGuide.getVisibility() == View.VISIBLE) {
                    etfItemGuide.setVisibility(View.GONE);
                }
            } else if (etfItemGuide.getVisibility() == View.VISIBLE) {
                etfItemGuide.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts the change to uiHandler so it can be called from a response callback. It shows the
     * overlay only when the presenter's own loading view exists and is not visible, so two
     * spinners do not appear together. Every call, showing or hiding, restarts the 20-second
     * timeout, and any exception is swallowed.
     */
    private void updateLoadingState(final boolean loading) {
        try {
            if (loadingView != null && uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loading) {
                            if (loadingView.getVisibility() != View.VISIBLE) {
                                // only show while the presenter's loading view exists and is not visible
                                if (presenter.getLoading() != null && presenter.getLoading().getVisibility() != View.VISIBLE) {
                                    loadingView.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            if (loadingView.getVisibility() != View.GONE) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    }
                });

                // Removing first keeps at most one pending timeout, so the 20 s always counts from
                // the latest call.
                uiHandler.removeCallbacks(loadTimeoutTask);
                uiHandler.postDelayed(loadTimeoutTask, 20000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides this view's loading overlay if no result has hidden it within 20000 ms of the last
     * loading-state change.
     */
    private Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (loadingView.getVisibility() != View.GONE) {
                loadingView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * An inactive header always gets the neutral arrow, whatever its order.
     */
    private Drawable getArrowDrawable(String order, boolean isActive) {
        if (ascKey.equals(order)) {
            return isActive ? ascArrow : defaultArrow;
        } else {
            return isActive ? descArrow : defaultArrow;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object.
     * Message 1 is the only code handled, and it is sent for both successful and failed parses.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Covers the -1 left by reset and the 0 left by loadData when a response has no
                // total.
                if (totalCount <= 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    updateTimeView.setVisibility(View.GONE);
                    applyContentVisibility(View.GONE);
                    if (dataList != null && dataList.size() != 0) {
                        dataList.clear();
                    }
                } else {
                    applyContentVisibility(View.VISIBLE);
                    updateTimeView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);

                    // Reorders the year-first "yyyy/MM/dd HH:mm" server time into day-first
                    // "dd/MM/yyyy HH:mm". On a parse failure, the label keeps its previous text.
                    if (updateTimeView != null && !TextUtils.isEmpty(updateTime)) {
                        DateFormat dateFormat = StringUtil.getSimpleDateFormat("yyyy/MM/dd HH:mm");
                        DateFormat displayFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy HH:mm");
                        try {
                            Date date = dateFormat.parse(updateTime);
                            updateTime = displayFormat.format(date);
                            updateTimeView.setText(AppGlobals.getResString(StringRes2.com_talrotia_quote_us_etf_related_etf_update_time, updateTime));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    if (adapter != null) {
                        // The adapter receives the same list object that parseResponse appends to,
                        // so it sees every accumulated page.
                        adapter.setItems3(dataList);
                        adapter.notifyDataSetChanged();
                    }

                    // Each page holds 20 rows, matching limit=20 in the request. With 45 results:
                    // after page 1, 20 < 45 shows load more and page becomes 2; after page 2, 40 <
                    // 45 makes it 3; after page 3, 60 ≥ 45 hides the button.
                    if (page * 20 < totalCount) {
                        loadMoreParent.setVisibility(View.VISIBLE);
                        loadMoreLayout.setVisibility(View.VISIBLE);
                        page++;
                    } else {
                        loadMoreParent.setVisibility(View.GONE);
                        loadMoreLayout.setVisibility(View.GONE);
                    }
                    // The spinner is hidden on both branches, ending any load-more in progress.
                    loadMoreProgress.setVisibility(View.GONE);
                }

                // First result: drop the list's focus and scroll the page back to the top
                if (firstLoad) {
                    firstLoad = false;
                    listView.setFocusable(false);
                    if (presenter != null && presenter.BasicScrollView != null) {
                        presenter.BasicScrollView.smoothScrollTo(0, 0);
                    }
                }

                // Hides the overlay and restarts the timeout.
                updateLoadingState(false);
            }
        }
    };

    /**
     * Sort headers are built first so the arrow drawables and colors exist before any data
     * arrives. The guide layout intercepts touches while the guide image is visible; the first
     * touch marks guide 23 seen and hides the image.
     */
    private void initViews() {
        initSortHeaders(rootView);

        guideLayout = (GuideRelativeLayout) rootView.findViewById(ViewIds.us_related_etf_layout);
        guideLayout.setCallBack(new GuideRelativeLayout.TouchCallback() {
            @Override
            public boolean shouldIntercept() {
                return etfItemGuide != null && etfItemGuide.getVisibility() == View.VISIBLE;
            }

            @Override
            public void onIntercepted() {
                if (etfItemGuide != null && etfItemGuide.getVisibility() == View.VISIBLE) {
                    GuideManager.markGuideSeen(23);
                    etfItemGuide.setVisibility(View.GONE);
                }
            }
        });
        guideLayout.setVisibility(View.VISIBLE);
        etfItemGuide = (ImageView) rootView.findViewById(ViewIds.etf_item_guide);
        sortTitleLayout = (LinearLayout) rootView.findViewById(ViewIds.us_etf_content_sort_title);
        listLine = rootView.findViewById(ViewIds.us_list_line);
        listLayout = (FrameLayout) rootView.findViewById(ViewIds.list_layout);

        noDataView = rootView.findViewById(ViewIds.us_etf_nodata);
        updateTimeView = (TransTextView) rootView.findViewById(ViewIds.etf_update_time);
        // Shows the update-time label with an empty time until a response fills it.
        updateTimeView.setText(AppGlobals.getResString(StringRes2.com_talrotia_quote_us_etf_related_etf_update_time, ""));

        listView = (MyListView) rootView.findViewById(ViewIds.list);
        listView.setFocusable(false);

        loadMoreParent = (LinearLayout) rootView.findViewById(ViewIds.etf_load_more_parent_layout);
        AppGlobals.setViewSize(loadMoreParent, ViewGroup.LayoutParams.MATCH_PARENT, 40);

        loadMoreLayout = (RelativeLayout) rootView.findViewById(ViewIds.etf_load_more_layout);
        AppGlobals.setViewSize(loadMoreLayout, ViewGroup.LayoutParams.MATCH_PARENT, 35);
        // Load more keeps the rows already loaded and requests the current value of page, which
        // the handler has already advanced. loadMoreProgress is assigned below, but the listener
        // reads it only when clicked.
        loadMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreLayout.setVisibility(View.GONE);
                loadMoreProgress.setVisibility(View.VISIBLE);
                loadData(true);
            }
        });

        loadMoreProgress = rootView.findViewById(ViewIds.load_more_progress);
        loadMoreProgress.setVisibility(View.GONE);

        // The adapter and this class share dataList, so appended rows appear after
        // notifyDataSetChanged.
        adapter = new EtfListAdapter(dataList);
        listView.setAdapter(adapter);

        loadingView = rootView.findViewById(ViewIds.us_etf_loading);
        // Starts with the overlay hidden; this also arms the timeout once.
        updateLoadingState(false);
    }

    /**
     * Builds and wires the views immediately but does not request data.
     */
    public UsRelatedEtfView(View rootView, UsQuoteFragment2 presenter, String code) {
        this.rootView = rootView;
        this.presenter = presenter;
        this.code = code;
        initViews();
    }

    /**
     * Resets the previous group's headers to the neutral arrow and inactive color, then highlights
     * the current group. When both lists are the same, as when the active header is re-clicked,
     * the second loop runs last and leaves it highlighted with the new order's arrow.
     */
    public void updateSortArrows(List sortDown, List sortUp) {
        if (sortUp != null) {
            for (Integer sortId : (List<Integer>) sortUp) {
                TitleArrowTextView textView = (TitleArrowTextView) sortViews.get(sortId);
                if (textView != null) {
                    textView.setArrow(defaultArrow, "right");
                    textView.setTextColor(inactiveSortColor);
                }
            }
        }
        if (sortDown != null) {
            for (Integer sortId : (List<Integer>) sortDown) {
                TitleArrowTextView textView = (TitleArrowTextView) sortViews.get(sortId);
                if (textView != null) {
                    textView.setArrow(getArrowDrawable(sortOrder, true), "right");
                    textView.setTextColor(activeSortColor);
                }
            }
        }
    }

    /**
     * Clears the rows and refreshes the adapter. Setting totalCount to -1 makes the next handler
     * message show the no-data view. requestSeq is not changed, so a request already in flight can
     * still deliver.
     */
    public void reset() {
        page = 1;
        totalCount = -1;
        updateTime = null;
        if (dataList != null) {
            dataList.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the two arrows, the neutral arrow and the inactive and active header colors from the
     * current activity's theme, with white as the fallback color. The neutral arrow is tinted by
     * multiplying its channels by the inactive color with nothing added. A header whose id is
     * already in sortList keeps the current code and order; every other header starts descending
     * in its own group. With no sortList, the assets group ("6_") becomes active descending.
     */
    public void initSortHeaders(View rootArg) {
        TypedArray sortArray = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_asc,
                AttrRes.com_talrotia_desc,
                AttrRes.com_talrotia_sorting_normal,
                AttrRes.com_talrotia_field_header_txt,
                AttrRes.com_talrotia_field_header_hl});
        ascArrow = sortArray.getDrawable(0);
        descArrow = sortArray.getDrawable(1);
        defaultArrow = sortArray.getDrawable(2);
        inactiveSortColor = sortArray.getColor(3, Color.WHITE);
        activeSortColor = sortArray.getColor(4, Color.WHITE);
        sortArray.recycle();
        defaultArrow.setColorFilter(new LightingColorFilter(inactiveSortColor, 0x00000000));
        TitleArrowTextView titleTextView;
        for (int i = 0, l = sortColumnIds.length; i < l; i++) {
            int resId = sortColumnIds[i];
            titleTextView = (TitleArrowTextView) rootArg.findViewById(resId);
            titleTextView.setOnClickListener(new SortClickListener(resId));
            sortViews.put(resId, titleTextView);
            if (sortGroupMap.get(sortGroupKeys[i]) == null) {
                sortGroupMap.put(sortGroupKeys[i], new ArrayList<Integer>());
            }
            ((ArrayList<Integer>) sortGroupMap.get(sortGroupKeys[i])).add(resId);
            if (sortList != null && sortList.contains(resId)) {
                sortOrders.put(resId, sortOrder);
                sortCodes.put(resId, sortCode);
                titleTextView.setArrow(getArrowDrawable(sortOrder, true), "right");
                titleTextView.setTextColor(activeSortColor);
            } else {
                sortOrders.put(resId, descKey);
                sortCodes.put(resId, sortGroupKeys[i]);
                titleTextView.setArrow(defaultArrow, "right");
                titleTextView.setTextColor(inactiveSortColor);
            }
        }
        if (sortList == null) {
            sortCode = "6_";
            sortOrder = descKey;
            sortList = (ArrayList) sortGroupMap.get(sortCode);
        }
        updateSortArrows(sortList, previousSortList);
    }

    /**
     * Incremented only by fresh loads. A load-more request shares the current value, so its
     * response is dropped if a fresh load starts before it returns.
     */
    private int requestSeq = 0;

    /**
     * A fresh load, with isLoadMore false, shows the overlay and resets paging, the total, the
     * time and the rows before requesting page 1. A load-more request keeps everything and
     * appends.
     */
    public void loadData(final boolean isLoadMore) {
        if (!isLoadMore) {
            updateLoadingState(true);
        }

        if (!isLoadMore) {
            requestSeq++;
            page = 1;
            totalCount = 0;
            updateTime = null;
            if (dataList != null) {
                dataList.clear();
            }
        }

        String url = AppGlobals.getResString(StringRes2.com_talrotia_us_stock_etf_ownership);
        // For example, the default sort with the first page sends sort=6_D and page=1, always with
        // limit=20 and this view's stock code.
        String postData = "lang=" + SettingHelper.getLang() + "&stockLang=" + SettingHelper.getUSLang() +
                "&sort=" + sortCode + sortOrder +
                "&page=" + page + "&limit=20&code=" + code;
        final int seq = requestSeq;

        RequestCommand.send4StringData(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // A response from an older fresh load is ignored, so a quick re-sort cannot mix
                // rows from two orders.
                if (seq != requestSeq) {
                    return;
                }
                parseResponse((String) response);
            }

            // Missing keys leave totalCount, updateTime and dataList as they were, so a load-more
            // response without a total keeps the earlier total.
            public void parseResponse(String result) {
                try {
                    Map usData = QuoteHelper.parseShareholding(result);

                    if (usData.containsKey("totalResultNum")) {
                        String totalStr = (String) usData.get("totalResultNum");
                        totalCount = StringUtil.parseIntSafe(totalStr);
                    }

                    if (usData.containsKey("cacheTime")) {
                        updateTime = (String) usData.get("cacheTime");
                    }

                    if (usData.containsKey("content")) {
                        List contentList = (List) usData.get("content");
                        if (contentList != null && contentList.size() > 0) {
                            // Appends rather than replaces; fresh loads emptied the list
                            // beforehand.
                            dataList.addAll(contentList);
                        }
                    }

                    uiHandler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isLoadMore) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreProgress.setVisibility(View.GONE);
                                loadMoreLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        uiHandler.sendEmptyMessage(1);
                    }
                }
            }

        }, new AppGlobals.RefreshErrorListener() {
            // Has no sequence check, so an error from any request switches the view to no-data and
            // clears the rows.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                updateLoadingState(false);
                noDataView.setVisibility(View.VISIBLE);
                updateTimeView.setVisibility(View.GONE);
                applyContentVisibility(View.GONE);
                if (dataList != null && dataList.size() != 0) {
                    dataList.clear();
                }
            }
        }, url, postData);
    }

    /**
     * Re-requests from page one with the current sort.
     */
    protected void reload() {
        loadData(false);
    }

    /**
     * Clicking a header in the active group flips the order and stores it for that header.
     * Clicking another group adopts that header's stored code and order. Starting from assets
     * "6_D": tapping assets gives "6_A", tapping name gives "3_D", and tapping assets again gives
     * "6_A" because its toggled order was stored.
     */
    class SortClickListener implements View.OnClickListener {
        private int sortId;

        public SortClickListener(int id) {
            sortId = id;
        }

        @Override
        public void onClick(View v) {
            previousSortList = sortList;
            sortList = (ArrayList) sortGroupMap.get(sortCodes.get(sortId));
            lastSortCode = sortCode;
            // Compares by reference; both lists come from sortGroupMap, so equal groups are the
            // same object.
            if (sortList != previousSortList) {
                sortCode = (String) sortCodes.get(sortId);
                sortOrder = (String) sortOrders.get(sortId);
            } else {
                sortOrder = sortOrder.equals(ascKey) ? descKey : ascKey;
                sortOrders.put(sortId, sortOrder);
            }
            updateSortArrows(sortList, previousSortList);
            reload();

            // After each re-sort, asks the parent container for a full-screen ad when the
            // presenter sits inside a QuoteContainerFragment.
            if (presenter != null && presenter.getParentFragment() instanceof QuoteContainerFragment) {
                QuoteContainerFragment parent = (QuoteContainerFragment) presenter.getParentFragment();
                parent.requestFullAd();
            }
        }
    }
}
