/*
 * Loads and shows a paged, sortable list of ETFs related to the current stock. loadEtfList
 * requests one page of 20 rows with the active sort key and order, then appends the parsed rows to
 * etfItems. It sends message 1 to handler, which updates the no-data view, the update time, the
 * adapter and the load-more button. A reload bumps requestSeq so that responses to earlier
 * requests are dropped; load-more requests keep the sequence and append. Three header views map to
 * sort keys, and clicking one switches or flips the sort and reloads.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.guide.GuideManager;
import app.res.AttrRes;
import app.res.StringRes2;
import app.res.ViewIds;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class RelatedEtfView {
    protected final String ascCode = "A", descCode = "D";

    /**
     * Shared by every instance. The first handled result clears it, unfocuses the list and scrolls
     * the host to the top.
     */
    public static boolean firstLoad = true;
    /**
     * Lists of header ids for the active and previous sort groups, taken from sortGroups. The
     * click handler compares them by identity.
     */
    protected ArrayList currentSortList, previousSortList;

    protected int normalTextColor;
    protected Drawable normalArrow;
    /**
     * sortKeys is indexed like headerIds, so name uses 3_, assets uses 6_ and held_date uses 4_.
     * The default 6_ therefore sorts by the assets column.
     */
    public String sortKey = "6_", previousSortKey = "6_";
    protected String[] sortKeys = new String[]{"3_", "6_", "4_"};
    public String sortOrder = descCode;
    private int highlightTextColor;
    private Drawable ascArrow, descArrow;
    /**
     * Maps a header id to its sort key, filled in bindHeaders.
     */
    protected SparseArray keyMap;
    protected SparseArray headerViews;
    /**
     * Maps a sort key to the list of header ids sharing it, so one key can highlight several
     * headers.
     */
    protected Map sortGroups;
    private List etfItems;
    /**
     * Maps a header id to the order last used for it, so switching back to a column restores that
     * order.
     */
    private SparseArray orderMap = new SparseArray();
    private int[] headerIds = new int[]{ViewIds.name, ViewIds.assets, ViewIds.held_date};


    private View rootView;
    /**
     * The next page to request, starting at 1. handler increments it only when more rows remain.
     */
    private int page = 1;
    /**
     * The total row count reported by the server. It is 0 after a reload and -1 after reset, and
     * any value of 0 or less shows the no-data view.
     */
    private int totalCount = 0;
    /**
     * Incremented by each reload. A response whose captured value differs is ignored.
     */
    private int requestSeq = 0;
    private String cacheTime;
    private EtfListAdapter adapter;
    private View loadMoreProgress;
    private RelativeLayout loadMoreLayout;
    private LinearLayout loadMoreParent;
    private UsQuoteFragment host;
    public MyListView listView;
    private TransTextView updateTimeText;
    private View noDataView;
    private View loadingView;
    public ImageView etfGuideImage;
    private LinearLayout sortTitleLayout;
    private View listLine;
    private FrameLayout listContainer;
    private GuideRelativeLayout guideLayout;

    /**
     * The collections are created before initViews because bindHeaders fills headerViews,
     * sortGroups and keyMap, and the adapter is built around etfItems.
     */
    public RelatedEtfView(View rootView, UsQuoteFragment host) {
        keyMap = new SparseArray();
        etfItems = new Vector();
        headerViews = new SparseArray();
        sortGroups = new HashMap();
        this.rootView = rootView;
        this.host = host;
        initViews();
    }
    /**
     * Handles only message 1, sent after a response is parsed, so all view updates for a result
     * happen here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (totalCount <= 0) {
                        noDataView.setVisibility(View.VISIBLE);
                        updateTimeText.setVisibility(View.GONE);
                        setContentVisibility(View.GONE);
                        if (etfItems != null && etfItems.size() != 0)
                            etfItems.clear();
                    } else {
                        setContentVisibility(View.VISIBLE);
                        updateTimeText.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                        // cacheTime is converted from yyyy/MM/dd HH:mm to dd/MM/yyyy HH:mm and
                        // written back. Text that does not parse leaves the update time unchanged.
                        if (updateTimeText != null && !TextUtils.isEmpty(cacheTime)) {
                            DateFormat sdfB = StringUtil.getSimpleDateFormat("yyyy/MM/dd HH:mm");
                            DateFormat sdfA = StringUtil.getSimpleDateFormat("dd/MM/yyyy HH:mm");
                            try {
                                Date date = sdfB.parse(cacheTime);
                                cacheTime = sdfA.format(date);
                                updateTimeText.setText(AppGlobals.getResString(StringRes2.com_talrotia_quote_us_etf_related_etf_update_time, cacheTime));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        if (adapter != null) {
                            adapter.setItems3(etfItems);
                            adapter.notifyDataSetChanged();
                        }
                        // 20 matches the request limit. With totalCount 45: after page 1, 20 < 45
                        // shows load-more and page becomes 2; after page 2, 40 < 45 gives page 3;
                        // after page 3, 60 is not below 45, so the button hides. This runs after
                        // setContentVisibility, so it decides the final load-more state.
                        if (page * 20 < totalCount) {
                            loadMoreParent.setVisibility(View.VISIBLE);
                            loadMoreLayout.setVisibility(View.VISIBLE);
                            page++;
                        } else {
                            loadMoreParent.setVisibility(View.GONE);
                            loadMoreLayout.setVisibility(View.GONE);

                        }

                        loadMoreProgress.setVisibility(View.GONE);
                    }
                    if (firstLoad) {
                        firstLoad = false;
                        listView.setFocusable(false);
                        if (host != null && host.scrollView != null) {
                            host.scrollView.smoothScrollTo(0, 0);
                        }
                    }
                    showLoadingDelayed(false);
                default:
                    break;
            }
        }

        ;
    };
    /**
     * A fallback that hides the loading view, scheduled 20 seconds after each showLoadingDelayed
     * call.
     */
    private Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            if (loadingView.getVisibility() != View.GONE) {
                loadingView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Does nothing unless all four views were found. The guide image appears only with visible
     * content while guide 23 is unseen, and is hidden otherwise.
     */
    private void setContentVisibility(int v) {
        if (sortTitleLayout != null && listLine != null && listContainer != null
                && loadMoreParent != null) {
            sortTitleLayout.setVisibility(v);
            listLine.setVisibility(v);
            listContainer.setVisibility(v);
            loadMoreParent.setVisibility(v);
            if (v == View.VISIBLE) {
				if (GuideManager.isGuideUnseen(23)) {
                    etfGuideImage.setVisibility(View.VISIBLE);
                } else if (etfGuideImage.getVisibility() == View.VISIBLE) {
                    etfGuideImage.setVisibility(View.GONE);
                }
            }else{
                if (etfGuideImage.getVisibility() == View.VISIBLE) {
                    etfGuideImage.setVisibility(View.GONE);
                }
            }

        }
    }
    /**
     * Applies the change through handler.post, not after a delay. A show is skipped unless the
     * host's loading view exists and is not visible. Every call then replaces any pending
     * hideLoadingTask with one due in 20000 ms, and exceptions are swallowed.
     */
    private void showLoadingDelayed(final boolean show) {
        try {
            if (loadingView == null || handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        if (loadingView.getVisibility() != View.VISIBLE) {
                            if (host.getLoading() != null && host.getLoading().getVisibility() != View.VISIBLE) {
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
            handler.removeCallbacks(hideLoadingTask);
            handler.postDelayed(hideLoadingTask, 20000);
        } catch (Exception e) {
        }
    }
    /**
     * With reload true the arrow follows the order: A gives ascArrow, and D or any other code
     * gives descArrow. With reload false, both give normalArrow.
     */
    private Drawable getArrowDrawable(String currentKey, boolean reload) {
        return ascCode.equals(currentKey) ? (reload ? ascArrow : normalArrow) : (reload ? descArrow : normalArrow);
    }

    private void initViews() {


        // Runs first so the arrows, colors, header views and default sort group exist before the
        // list is set up.
        bindHeaders(rootView);
        guideLayout = (GuideRelativeLayout) rootView.findViewById(ViewIds.us_related_etf_layout);
        // While the guide image is visible, touches on the layout are intercepted, and the first
        // one marks guide 23 seen and hides the image. The callback reads etfGuideImage at touch
        // time, after it is assigned below.
        guideLayout.setCallBack(new GuideRelativeLayout.TouchCallback() {
            @Override
            public boolean shouldIntercept() {
                return etfGuideImage != null && etfGuideImage.getVisibility() == View.VISIBLE;
            }
            @Override
            public void onIntercepted() {
                if (etfGuideImage != null && etfGuideImage.getVisibility() == View.VISIBLE) {
                    // mark the guide as seen so it is not shown again
					GuideManager.markGuideSeen(23);
                    etfGuideImage.setVisibility(View.GONE);
                }
            }
        });


        guideLayout.setVisibility(View.VISIBLE);
        etfGuideImage = (ImageView) rootView.findViewById(ViewIds.etf_item_guide);
        sortTitleLayout = (LinearLayout) rootView.findViewById(ViewIds.us_etf_content_sort_title);
        listLine = rootView.findViewById(ViewIds.us_list_line);
        listContainer = (FrameLayout) rootView.findViewById(ViewIds.list_layout);
        noDataView = rootView.findViewById(ViewIds.us_etf_nodata);
        updateTimeText = (TransTextView) rootView.findViewById(ViewIds.etf_update_time);

        updateTimeText.setText(AppGlobals.getResString(StringRes2.com_talrotia_quote_us_etf_related_etf_update_time, ""));

        listView = (MyListView) rootView.findViewById(ViewIds.list);
        listView.setFocusable(false);
        loadMoreParent = (LinearLayout) rootView.findViewById(ViewIds.etf_load_more_parent_layout);
        AppGlobals.setViewSize(loadMoreParent, FrameLayout.LayoutParams.MATCH_PARENT, 40);
        loadMoreLayout = (RelativeLayout) rootView.findViewById(ViewIds.etf_load_more_layout);
        AppGlobals.setViewSize(loadMoreLayout, FrameLayout.LayoutParams.MATCH_PARENT, 35);
        // Requests the page number already advanced by handler and appends to the current rows.
        // The button stays hidden and the progress shows until the result is handled.
        loadMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreLayout.setVisibility(View.GONE);
                loadMoreProgress.setVisibility(View.VISIBLE);
                loadEtfList(true);
            }
        });
        loadMoreProgress = rootView.findViewById(ViewIds.load_more_progress);
        loadMoreProgress.setVisibility(View.GONE);
        adapter = new EtfListAdapter(etfItems);
        listView.setAdapter(adapter);
        loadingView = rootView.findViewById(ViewIds.us_etf_loading);
        showLoadingDelayed(false);
    }

    /**
     * Resets the previous group's headers to the plain arrow and color, then highlights the
     * current group with the arrow for sortOrder. When both lists are the same group, the second
     * loop wins, so flipping the order keeps that header highlighted.
     */
    public void updateSortArrows(List current, List previous) {
        int id;
        TitleArrowTextView header;
        if (previous != null) {
            for (Iterator iterator = previous.iterator(); iterator.hasNext(); ) {
                id = ((Integer) iterator.next());
                header = (TitleArrowTextView) headerViews.get(id);
                if (header != null) {
                    header.setArrow(normalArrow, "right");
                    header.setTextColor(normalTextColor);
                }
            }
        }
        if (current != null) {
            for (Iterator iterator = current.iterator(); iterator.hasNext(); ) {
                id = (Integer) iterator.next();
                header = (TitleArrowTextView) headerViews.get(id);
                if (header != null) {
                    header.setArrow(getArrowDrawable(sortOrder, true), "right");
                    header.setTextColor(highlightTextColor);
                }
            }

        }
    }

    public void reset() {
        page = 1;
        totalCount = -1;
        cacheTime = null;
        if (etfItems != null)
            etfItems.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads five theme attributes in order: the ascending, descending and plain arrows, then the
     * normal and highlight text colors, which default to white. The TypedArray is recycled once
     * read, and the plain arrow is tinted by multiplying it by the normal color.
     */
    public void bindHeaders(View header) {
        TypedArray a = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_asc, AttrRes.com_talrotia_desc, AttrRes.com_talrotia_sorting_normal,
                AttrRes.com_talrotia_field_header_txt, AttrRes.com_talrotia_field_header_hl});
        ascArrow = a.getDrawable(0);
        descArrow = a.getDrawable(1);
        normalArrow = a.getDrawable(2);
        normalTextColor = a.getColor(3, Color.WHITE);
        highlightTextColor = a.getColor(4, Color.WHITE);
        a.recycle();
        normalArrow.setColorFilter(new LightingColorFilter(normalTextColor, 0));
        // For index i, the header headerIds[i] joins the group for sortKeys[i]. A header already
        // in currentSortList keeps the active key and order and stays highlighted; any other
        // starts at order D with its own key.
        for (int i = 0, size = headerIds.length; i < size; ++i) {
            int id = headerIds[i];
            TitleArrowTextView arrowTextView = (TitleArrowTextView) header.findViewById(id);
            arrowTextView.setOnClickListener(new SortHeaderClickListener(id));
            headerViews.put(id, arrowTextView);
            if (sortGroups.get(sortKeys[i]) == null) {
                sortGroups.put(sortKeys[i], new ArrayList());
            }
            ((List) sortGroups.get(sortKeys[i])).add(id);
            if (currentSortList != null && currentSortList.contains(id)) {
                orderMap.put(id, sortOrder);
                keyMap.put(id, sortKey);
                arrowTextView.setArrow(getArrowDrawable(sortOrder, true), "right");
                arrowTextView.setTextColor(highlightTextColor);
                continue;

            }
            orderMap.put(id, "D");
            keyMap.put(id, sortKeys[i]);
            arrowTextView.setArrow(normalArrow, "right");
            arrowTextView.setTextColor(normalTextColor);
        }

        // With no prior sort, the assets group 6_ sorted D becomes active, matching the field
        // defaults.
        if (currentSortList == null) {
            sortKey = "6_";
            sortOrder = "D";
            currentSortList = ((ArrayList) sortGroups.get("6_"));
        }
        updateSortArrows(currentSortList, previousSortList);
    }


    protected void reload() {
        loadEtfList(false);

    }

    /**
     * A reload (loadMore false) bumps requestSeq, returns to page 1, zeroes totalCount and clears
     * the rows. A load-more keeps them and asks for the current page.
     */
    public void loadEtfList(boolean loadMore) {
        if (!loadMore) {
            requestSeq++;
            page = 1;
            totalCount = 0;
            cacheTime = null;
            if (etfItems != null) {
                etfItems.clear();
            }
        }
        String url = AppGlobals.getResString(StringRes2.com_talrotia_us_stock_etf_ownership);
        // With sortKey 6_, order D and page 1, the query carries sort=6_D, page=1 and limit=20,
        // alongside the language settings and stock code.
        String params = "lang=" + SettingHelper.getLang() + "&stockLang=" + SettingHelper.getUSLang() + "&sort=" + sortKey + sortOrder + "&page=" + page + "&limit=" + 20 + "&code=" + AppGlobals.getStockCode();
        // seq and isLoadMore are captured for the callbacks. A later reload changes requestSeq, so
        // this response is then dropped.
        final int seq = requestSeq;
        final boolean isLoadMore = loadMore;
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (seq != requestSeq) {
                    return;
                }
                try {
                    Map<String, Object> responseMap = QuoteHelper.parseShareholding(response);
                    if (responseMap.containsKey("totalResultNum")) {
                        String totalResultNum = (String) responseMap.get("totalResultNum");
                        // The total arrives as text and is read with the safe integer parser.
                        // totalCount keeps its previous value when the key is absent.
                        totalCount = StringUtil.parseIntSafe(totalResultNum);
                    }
                    if (responseMap.containsKey("cacheTime")) {
                        cacheTime = (String) responseMap.get("cacheTime");
                    }
                    if (responseMap.containsKey("content")) {
                        List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) responseMap.get("content");
                        if (list != null && list.size() > 0) {
                            // Items are appended; responses from before the latest reload are
                            // dropped above.
                            etfItems.addAll(list);
                        }
                    }
                    // Sent only after parsing succeeds. On an exception the loading view is hidden
                    // and, for a load-more, the button comes back so it can be tapped again.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    showLoadingDelayed(false);
                    if (isLoadMore) {
                        loadMoreProgress.setVisibility(View.GONE);
                        loadMoreLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new AppGlobals.RefreshErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a request error the section switches to the no-data view and drops any loaded
                // rows, whichever request failed.
                showLoadingDelayed(false);

                noDataView.setVisibility(View.VISIBLE);
                updateTimeText.setVisibility(View.GONE);
                setContentVisibility(View.GONE);
                if (etfItems == null || etfItems.size() == 0)
                    return;
                etfItems.clear();
            }
        }, url, params);
    }



    /**
     * Binds one sort header by id. Clicking a header in a different group adopts that header's
     * stored key and order; clicking the active group again flips the order and stores it for this
     * header. For example, from 6_D, tapping assets gives 6_A, then tapping name gives 3_D the
     * first time.
     */
    class SortHeaderClickListener implements View.OnClickListener {
        private int headerId;

        public SortHeaderClickListener(int id) {
            this.headerId = id;
        }

        @Override
        public void onClick(View v) {
            previousSortList = currentSortList;
            // There is one shared list object per key, so the != below tests whether the click
            // changed groups.
            currentSortList = ((ArrayList) sortGroups.get(keyMap.get(headerId)));
            previousSortKey = sortKey;
            if (currentSortList != previousSortList) {
                sortKey = ((String) keyMap.get(headerId));
                sortOrder = ((String) orderMap.get(headerId));
            } else {
                sortOrder = sortOrder.equals(ascCode) ? descCode : ascCode;
                orderMap.put(headerId, sortOrder);
            }
            updateSortArrows(currentSortList, previousSortList);
            reload();
            QuoteTabFragment.showFullAd();
        }
    }
}
