/*
 * Shows a paged list of stock holdings fetched as text rows, with a floating copy of the current
 * section header, period tags, sortable columns and pull-to-refresh. A period tap, sort change or
 * pull clears state with resetLists(false) and starts the inherited performRequest. Reaching the
 * list end after a full page asks for the next page with resetLists(true). sendRequest builds the
 * query from the period, sort and page held in VelbenixUiHelper, parses each reply line by its
 * leading type field into summary and holding maps, and posts refreshMsgWhat so _refreshUI pushes
 * everything into the adapter. canRequest lets one request through at a time, and
 * requestGeneration lets a reply from before a full reset be dropped.
 */
package app.velbenix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.FlowLabelAdapter;
import app.res.AnimRes;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TitleArrowTextView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderAdapter;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.broker.BrokerStockFlowLayout;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * swipe, isRefreshing, mHandler and code108 are used here but not declared in this class, so they
 * come from RefreshContentFragment or its ancestors.
 */
public class VelbenixHoldingFragment extends RefreshContentFragment {
    private LinearLayout headerLayout;
    private VelbenixHoldingAdapter holdingAdapter;

    private BrokerStockFlowLayout tagLayout;
    private FlowLabelAdapter tagAdapter;

    /**
     * Message codes for the inherited handler; _refreshUI reacts only to refreshMsgWhat.
     */
    private final int initialMsgWhat = 10000;
    private final int refreshMsgWhat = 10001;
    /**
     * Summary rows of types 3, 4 and 0 from the latest reply; they are cleared before every
     * request, paging or not, so they only ever hold the newest response.
     */
    private ArrayList list3Items = new ArrayList();
    private ArrayList list4Items = new ArrayList();
    /**
     * Holding rows from every page loaded since the last full reset; percentValues grows alongside
     * with the absolute iSCPct of each row and is handed to the adapter's setMaxPercent.
     */
    private ArrayList holdingItems = new ArrayList();
    private ArrayList list0Items = new ArrayList();
    private List percentValues = new ArrayList();

    /**
     * Latest holdingDate seen, compared as plain strings, so the order is chronological only for
     * fixed-width, year-first date text.
     */
    private String lastHoldingDate = "";
    private AppBarLayout appBarLayout;
    /**
     * atTop tracks a fully expanded app bar and firstVisiblePosition the first completely visible
     * row; pull-to-refresh is enabled only when both allow it.
     */
    boolean atTop = false;
    private int firstVisiblePosition = 0;
    /**
     * scrollPending is true while a next-page load is outstanding; canRequest gates sendRequest so
     * only one request runs at a time.
     */
    private boolean scrollPending = false;
    private boolean canRequest = true;
    /**
     * hasLoaded is false between sending a request and parsing its reply and is passed to
     * setSummaryData. loadedCount counts holding rows in the last reply; another page is asked for
     * only when it equals 500, the page size in the URL. E.g. pages of 500 then 320 rows stop
     * paging after page 2.
     */
    private boolean hasLoaded = false;
    private int loadedCount = 500;

    private TextView refreshText;
    private View refreshingIcon;
    private SharedPreferences optionalPrefs;
    private RotateAnimation rotateAnimation;
    private LayoutInflater inflater;
    /**
     * pageNumber is the 1-based page sent in the URL; requestGeneration is bumped on every full
     * reset so replies started before it are ignored.
     */
    private int pageNumber = 1;
    private int requestGeneration = 0;

    public VelbenixHoldingFragment() {
    }

    /**
     * With paging false this starts over: new generation, page 1, holding rows and percentages
     * dropped. With paging true those accumulate and only the per-reply summary lists are cleared.
     * canRequest is reopened in both cases, even while an older request is pending, and before the
     * adapter exists only the flag and generation change.
     */
    private void resetLists(boolean paging) {
        try {
            canRequest = true;
            if (!paging) requestGeneration++;
            if (holdingAdapter == null) {
                return;
            }
            if (!paging) {
                pageNumber = 1;
                if (percentValues != null) percentValues.clear();
                if (holdingItems != null) holdingItems.clear();
            }

            if (list0Items != null) list0Items.clear();
            if (list3Items != null) list3Items.clear();
            if (list4Items != null) list4Items.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateAdapter() {
        try {
            if (holdingAdapter == null) return;

            holdingAdapter.setMaxPercent(percentValues);
            holdingAdapter.setSummaryData(list3Items, list4Items, list0Items, hasLoaded);
            holdingAdapter.setDataList(holdingItems);

            // after loading another page, bring the first new row into view
            if (scrollPending) {
                // Any refresh that arrives during a page load ends it, including the one posted by
                // the error listener, so the footer spinner is hidden on failure too.
                setLoadingIndicator(false);
                // prevItemCount is the holding count taken when the request went out; e.g. 500
                // rows before page 2 means a scroll to position 501, done only when the adapter
                // really grew past that.
                if (holdingAdapter.getItemCount() > prevItemCount + 1 && pinnedHeaderRecyclerView != null) {
                    pinnedHeaderRecyclerView.smoothScrollToPosition(prevItemCount + 1);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private TransTextView titleText;
    private PinnedHeaderRecyclerView pinnedHeaderRecyclerView;
    private View rootView;
    private int selectPosition = -1;
    private RelativeLayout loadingLayout;
    private RelativeLayout ivBottom;

    private void initViews() {
        try {
            // Theme values are read by index in this array's order: 0 is the text colour and 1 the
            // background. The array is recycled right after the two reads.
            TypedArray attributes = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                    AttrRes.com_talrotia_txt01,
                    AttrRes.com_talrotia_remark_bg,
                    AttrRes.com_talrotia_broker_levy_ad_broker_bg,
                    AttrRes.com_talrotia_borker_country_icon_buy,
                    AttrRes.com_talrotia_borker_country_icon_sell
            });

            titleText = new TransTextView(AppJumpUtil.appContext, null);
            titleText.setBackgroundColor(attributes.getColor(1, Color.WHITE));
            titleText.setTextColor(attributes.getColor(0, Color.WHITE));
            titleText.setTextSize(14);
            attributes.recycle();

            // fixHead hosts the floating section header; giving it a click listener, even an empty
            // one, makes it consume taps instead of passing them to the views beneath.
            headerLayout = rootView.findViewById(ViewIds.fixHead);
            if (headerLayout != null) {
                headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            pinnedHeaderRecyclerView = rootView.findViewById(ViewIds.broker_recycler);
            pinnedHeaderRecyclerView.setLayoutManager(new LinearLayoutManager(AppJumpUtil.appContext));

            swipe = rootView.findViewById(ViewIds.refresh_layout);

            tagLayout = rootView.findViewById(ViewIds.taglayout);

            tagAdapter = new FlowLabelAdapter(AppJumpUtil.currentActivity, VelbenixUiHelper.getPeriodLabels());
            // Restores the period chosen earlier, since scrollOffset is shared through
            // VelbenixUiHelper rather than kept in this fragment.
            tagLayout.setSelecPos(VelbenixUiHelper.scrollOffset);
            tagLayout.setAdapter(tagAdapter);
            tagLayout.setTagClickListener(new BrokerStockFlowLayout.TagClickListener() {
                @Override
                public void onSelectionChanged(int selectedPosition, int s) {
                    // Ignores no-selection and a tap on the already active period, so only a real
                    // change logs the event and reloads.
                    if (selectedPosition == -1) return;
                    if (VelbenixUiHelper.scrollOffset == selectedPosition) return;
                    AppJumpUtil.logEvent("Click", "VELBENIX_Stock_HoldingList_ClickRange");

                    VelbenixUiHelper.scrollOffset = selectedPosition;
                    // selectPosition is not -1 while a floating header is shown for the top row;
                    // then resetAndReload also scrolls to the top and expands the app bar,
                    // otherwise a plain reset and request are enough.
                    if (VelbenixHoldingFragment.this.selectPosition != -1) {
                        VelbenixHoldingFragment.this.resetAndReload();

                    } else {
                        VelbenixHoldingFragment.this.resetLists(false);
                        VelbenixHoldingFragment.this.performRequest();
                        MainHelper.delayRequestFullAd("", "D", new Bundle[0]);

                    }
                }
            });
            bindViewRefs(rootView);
            if (swipe != null) {
                swipe.setProgressViewOffset(false, -40,
                        100);
            }

            appBarLayout = rootView.findViewById(ViewIds.appBar);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

                    try {
                        // An offset of 0 means the app bar is fully expanded; any negative offset,
                        // or a list not at its first row, disables pull-to-refresh. Both listeners
                        // recompute this because either state can change on its own.
                        if (i >= 0) {
                            atTop = true;
                        } else {
                            atTop = false;
                        }
                        if (VelbenixHoldingFragment.this.swipe != null) {
                            if (atTop && firstVisiblePosition == 0) {
                                VelbenixHoldingFragment.this.swipe.setEnabled(true);
                            } else {
                                VelbenixHoldingFragment.this.swipe.setEnabled(false);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
            pinnedHeaderRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Cache of the floating header view and the section position it was bound for,
                // kept for the life of this listener.
                View view = null;
                int selectedPosition = -1;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Runs on every scroll-state change at the list end and asks for the next page
                    // only if the last reply was a full 500-row page, rows exist and no page load
                    // is pending; resetLists(true) keeps the rows already shown.
                    if (VelbenixUiHelper.isListAtEnd(recyclerView)) {
                        if (loadedCount > 0 && loadedCount == 500 && holdingItems != null
                                && holdingItems.size() > 0 && !scrollPending) {
                            pageNumber++;
                            setLoadingIndicator(true);
                            resetLists(true);
                            performRequest();
                            MainHelper.delayRequestFullAd("", "D", new Bundle[0]);
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    try {
                        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

                        // This call gives -1 when no item fits fully; an empty list is forced to 0
                        // so pull-to-refresh still works on it.
                        int firstVisibleItemPosition = manager.findFirstCompletelyVisibleItemPosition();
                        int childCount = recyclerView.getChildCount();
                        if (childCount == 0) {
                            firstVisibleItemPosition = 0;
                        }
                        firstVisiblePosition = firstVisibleItemPosition;
                        if (VelbenixHoldingFragment.this.swipe != null) {

                            if (atTop && firstVisiblePosition == 0) {
                                VelbenixHoldingFragment.this.swipe.setEnabled(true);
                            } else {
                                VelbenixHoldingFragment.this.swipe.setEnabled(false);
                            }
                        }
                    } catch (Exception e) {
                    }

                    int marginTop = 0;
                    try {
                        if (!(recyclerView.getAdapter() instanceof PinnedHeaderAdapter) || recyclerView.getChildCount() <= 0) {
                            return;
                        }
                        PinnedHeaderAdapter adapter = (PinnedHeaderAdapter) recyclerView.getAdapter();
                        View topView = recyclerView.getChildAt(0);
                        int adapterPosition = recyclerView.getChildAdapterPosition(topView);
                        // The section whose header should float is derived from the adapter
                        // position of the topmost child; -1 means none and hides the floating
                        // header.
                        VelbenixHoldingFragment.this.selectPosition = VelbenixUiHelper.findPinnedHeaderPosition(adapterPosition, adapter);

                        if (VelbenixHoldingFragment.this.selectPosition == -1) {
                            VelbenixHoldingFragment.this.headerLayout.setVisibility(View.GONE);
                            return;
                        }
                        RecyclerView.ViewHolder viewHolder;
                        // The header view is created and bound only when the section changes, then
                        // reused while scrolling within that section.
                        if (selectedPosition != selectPosition || view == null) {
                            viewHolder = adapter.onCreateViewHolder(recyclerView, adapter.getItemViewType(selectPosition));
                            adapter.onBindViewHolder(viewHolder, selectPosition);
                            view = viewHolder.itemView;
                            selectedPosition = selectPosition;
                        }
                        VelbenixUiHelper.layoutPinnedHeader(view, recyclerView);

                        // When the next section's header row has its top inside the floating
                        // header's height, the floating copy gets a negative margin. E.g. a
                        // 40-pixel header with a row top at 25 gives marginTop -15, sliding the
                        // old header out as the new one arrives.
                        for (int i = 0; i < recyclerView.getChildCount(); i++) {
                            View childAt = recyclerView.getChildAt(i);
                            int adapterPos = recyclerView.getChildAdapterPosition(childAt);
                            if (adapter.isPinnedPosition(adapterPos)) {
                                int top = recyclerView.getChildAt(i).getTop();
                                int h = view.getHeight();
                                if (top < h && top > 0) {
                                    marginTop = top - h;
                                }
                            }
                        }

                        if (headerLayout == null) {
                            return;
                        } else if (view == null) {
                            return;
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }

                    try {
                        // The cached view may still be attached from the previous pass, and a view
                        // can have only one parent, so it is detached before being added again.
                        if (view.getParent() != null) ((ViewGroup) view.getParent()).
                                removeAllViews();
                        headerLayout.removeAllViews();
                        headerLayout.addView(view);
                        headerLayout.setVisibility(View.VISIBLE);

                        // The cast means fixHead must sit in a FrameLayout; otherwise the
                        // exception is swallowed and the margin and height are not applied.
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) headerLayout.getLayoutParams();
                        lp.topMargin = marginTop;
                        lp.height = view.getHeight();
                        headerLayout.setLayoutParams(lp);
                    } catch (Exception e) {
                    }
                }
            });

            // A pull marks isRefreshing so the reply handler finishes the swipe animation, then
            // reloads from page 1 and asks the main fragment to recheck access.
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefreshing = true;

                    resetLists(false);
                    performRequest();
                    MainHelper.delayRequestFullAd("", "D", new Bundle[0]);
                    VelbenixMainFragment velbenixHolder = VelbenixMainFragment.instance;
                    if (velbenixHolder != null) velbenixHolder.checkVelbenixAccess();
                }
            });
            // The adapter takes the inflater from onCreateView and the preferences opened in
            // onAttach, so both must be set before initViews runs.
            holdingAdapter = new VelbenixHoldingAdapter(inflater, optionalPrefs);
            holdingAdapter.setViewMode(1);

            pinnedHeaderRecyclerView.setAdapter(holdingAdapter);

            holdingAdapter.setCallback(new VelbenixHoldingAdapter.HoldingCallback() {
                @Override
                public void onItemClick(int position) {
                    // The defaults stay when position is out of range or a cast fails; the detail
                    // screen opens only when the current fragment is VelbenixMainFragment, with a
                    // display name resolved from the English name, Chinese name and pid.
                    String pid = VelbenixUiHelper.defaultFlagOff;
                    String velbenixId = "";
                    String nameChi = "";
                    String nameEng = "";
                    try {
                        if (holdingItems != null && holdingItems.size() > position && holdingItems.get(position) != null) {
                            pid = (String) ((Map) holdingItems.get(position)).get("pid");
                            velbenixId = (String) ((Map) holdingItems.get(position)).get("velbenixId");
                            nameChi = (String) ((Map) holdingItems.get(position)).get("nameChi");
                            nameEng = (String) ((Map) holdingItems.get(position)).get("nameEng");
                        }
                    } catch (Exception e) { pid = VelbenixUiHelper.defaultFlagOff; e.printStackTrace(); }
                    BaseFragment currentFragment = AppJumpUtil.currentFragment;
                    if (currentFragment != null && (currentFragment instanceof VelbenixMainFragment)) {
                        ((VelbenixMainFragment) currentFragment).showHoldingDetail(VelbenixUiHelper.defaultFlagOn, pid, null, velbenixId, VelbenixUiHelper.resolveDisplayName(nameEng, nameChi, pid));
                    }
                }
                @Override
                public void onSortChanged(String sort, String order) {
                    try {
                        VelbenixUiHelper.defaultSortColumn = sort;
                        VelbenixUiHelper.defaultPeriodType = order;
                        // A sort change reloads from page 1 with the new column and order stored
                        // in VelbenixUiHelper.
                        if (VelbenixHoldingFragment.this.selectPosition != -1) {
                            VelbenixHoldingFragment.this.resetAndReload();
                        } else {
                            VelbenixHoldingFragment.this.resetLists(false);
                            VelbenixHoldingFragment.this.performRequest();
                            MainHelper.delayRequestFullAd("", "D", new Bundle[0]);
                        }
                    } catch (Exception ignored) {}
                }
                @Override
                public void onColumnsChanged(boolean showChange, boolean showPrevPos) {
                    try {
                        // The floating header is a separately bound copy, not a row the adapter
                        // redraws, so column visibility changes are applied to it directly;
                        // nothing happens while no header floats.
                        if (headerLayout == null || headerLayout.getChildAt(0) == null || selectPosition == -1) return;
                        View headerView = headerLayout.getChildAt(0);
                        TitleArrowTextView txtChange = headerView.findViewById(ViewIds.change_rank);
                        TitleArrowTextView txtPrevPos = headerView.findViewById(ViewIds.prev_hold_rank);
                        txtChange.setVisibility(showChange ? View.VISIBLE : View.GONE);
                        txtPrevPos.setVisibility(showPrevPos ? View.VISIBLE : View.GONE);
                        if (headerView.getParent() != null) ((ViewGroup) headerView.getParent()).removeAllViews();
                        AppJumpUtil.setScaledTextSize(txtPrevPos, 13.0f);
                        AppJumpUtil.setScaledTextSize(txtChange, 13.0f);
                        if (headerLayout != null) { headerLayout.removeAllViews(); headerLayout.addView(headerView); }
                    } catch (Exception ignored) {}
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the footer loading views, sizes them and loads the rotation animation with a linear
     * interpolator so the spin runs at constant speed.
     */
    public void bindViewRefs(View view) {
        try {
            refreshingIcon = view.findViewById(ViewIds.refreshing_icon);
            refreshText = view.findViewById(ViewIds.tv);
            AppJumpUtil.setScaledTextSize(refreshText, 16.0f);
            AppJumpUtil.setViewSize(refreshingIcon, 12, 12);

            loadingLayout = view.findViewById(ViewIds.relativelayout);
            AppJumpUtil.setViewSize(loadingLayout, ViewGroup.LayoutParams.MATCH_PARENT, 20);
            ivBottom = view.findViewById(ViewIds.ic_footer);

            // Animations
            rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(AppJumpUtil.currentActivity, AnimRes.rotating);
            LinearInterpolator interpolator = new LinearInterpolator();
            rotateAnimation.setInterpolator(interpolator);
        } catch (Exception ignored) {
        }
    }

    /**
     * Full reload used while a floating header shows: page 1, list scrolled to the top and app bar
     * expanded so the new data is seen from its start.
     */
    public void resetAndReload() {
        try {
            resetLists(false);
            refreshChildAndScrollTop();
            if (appBarLayout != null) appBarLayout.setExpanded(true);
            performRequest();
            MainHelper.delayRequestFullAd("", "D", new Bundle[0]);
        } catch (Exception e) {
        }
    }
    /**
     * prevItemCount is captured in sendRequest for the post-page scroll; isLoading records whether
     * the footer spinner is showing and is changed only inside the posted runnables.
     */
    private int prevItemCount;
    private boolean isLoading;

    /**
     * scrollPending is set at once so the paging check in the scroll listener sees it immediately,
     * while view changes are posted to run on the UI thread. Nothing is shown or hidden if the
     * icon or text view was not found.
     */
    public void setLoadingIndicator(final boolean loading) {
        scrollPending = loading;
        if (refreshingIcon != null && refreshText != null) {
            try {
                refreshingIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loading) {
                            // Repeated calls with true do not restart the spin or reset the text.
                            if (!isLoading) {
                                refreshText.setText(StringRes2.com_talrotia_dividend_loading);
                                loadingLayout.setVisibility(View.VISIBLE);
                                refreshingIcon.setVisibility(View.VISIBLE);
                                ivBottom.setVisibility(View.VISIBLE);
                                refreshingIcon.startAnimation(rotateAnimation);
                                isLoading = true;
                            }
                        } else {
                            refreshText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_finish));
                            refreshingIcon.clearAnimation();
                            refreshingIcon.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                            ivBottom.setVisibility(View.GONE);
                            isLoading = false;
                        }
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void _refreshUI(Message message) {
        // The footer shows the latest holding date formatted as day and month, or an empty string
        // when the formatter returns blank, before the lists go to the adapter.
        if (message.what == refreshMsgWhat && holdingAdapter != null) {
            String displayDate = VelbenixUiHelper.formatIsoDateAsDayMonth(lastHoldingDate);
            holdingAdapter.setFooter(false, StringUtil.isBlank(displayDate) ? "" : displayDate);
            updateAdapter();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // These preferences reach the adapter in initViews, which runs later from onCreateView.
        optionalPrefs =
                AppJumpUtil.appContext.getSharedPreferences("velbenixOptional", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        code108 = new String[]{"velbenix_participant_codes"};
        // The fragment instance can outlive its view, so flags left from an earlier view are
        // reset; a gate left closed would block the first load. initViews relies on rootView being
        // set first.
        canRequest = true;
        scrollPending = false;
        rootView = inflater.inflate(LayoutRes.com_talrotia_velbenix_stock, null);
        initViews();

        return createView(rootView);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reopens the request gate, clears any pending page load and closes adapter popups so none
        // outlive the view.
        canRequest = true;
        scrollPending = false;
        if (holdingAdapter != null) {
            holdingAdapter.dismissPopups();
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns true only when a scroll was done; a missing list or an empty adapter gives
        // false.
        if (pinnedHeaderRecyclerView != null && holdingAdapter.getItemCount() > 0) {
            pinnedHeaderRecyclerView.scrollToPosition(0);
            return true;
        }
        return false;
    }

    @Override
    public void sendRequest() {
        try {
            // While a request is running this call only hides the loading view.
            if (!canRequest) {
                setLoadingVisibility(false);
                return;
            }
            canRequest = false;
            // Row count before this request, used by updateAdapter to scroll to the first new row
            // after a page load.
            if (holdingItems != null) prevItemCount = holdingItems.size();
            hasLoaded = false;
            // Captured now and compared when the reply arrives, so a reply from before a full
            // reset is dropped without touching the lists.
            final int requestGen = requestGeneration;

            // Arguments: the selected period index, a flag, the sort column, the stored order
            // value, "all", the page and a page size of 500, matching the full-page test in the
            // scroll listener.
            String url = VelbenixUiHelper.buildStockHoldingUrl(
                    VelbenixUiHelper.scrollOffset, VelbenixUiHelper.defaultFlagOn, VelbenixUiHelper.defaultSortColumn,
                    VelbenixUiHelper.defaultPeriodType, "all", pageNumber, 500);
            RequestCommand.send4StringData(new Response.Listener() {

                public void parseResponse(String item) {
                    // A dropped reply also posts no refresh message.
                    if (requestGen != requestGeneration) return;
                    try {
                        hasLoaded = true;
                        // Each line is a CSV row whose first field gives its type: 0, 3 and 4 feed
                        // the summary lists and 1 is a holding row. Rows too short for their type
                        // and unknown types are skipped.
                        loadedCount = 0;
                        for (String s : item.split("\\n")) {
                            String[] itemIndivi = StringUtil.splitCsv(s);
                            // Type 0 needs at least 12 fields although only fields 4 and 7 are
                            // kept.
                            if ("0".equalsIgnoreCase(itemIndivi[0]) && itemIndivi.length > 11) {
                                Map hashMap0 = new HashMap();
                                hashMap0.put("iSCPct", itemIndivi[4]);
                                hashMap0.put("nDayPctChg", itemIndivi[7]);
                                if (list0Items != null) list0Items.add(hashMap0);
                            }
                            if ("3".equalsIgnoreCase(itemIndivi[0]) && itemIndivi.length > 3) {
                                Map hashMap3 = new HashMap();
                                hashMap3.put("iSCPct", itemIndivi[2]);
                                if (list3Items != null) list3Items.add(hashMap3);
                            }

                            if ("4".equalsIgnoreCase(itemIndivi[0]) && itemIndivi.length > 3) {
                                Map hashMap4 = new HashMap();
                                hashMap4.put("nDayPctChg", itemIndivi[2]);
                                if (list4Items != null) list4Items.add(hashMap4);
                            }

                            // A holding row maps its first 12 fields to named keys in order,
                            // ignoring any extra fields; loadedCount counts only these rows.
                            if ("1".equalsIgnoreCase(itemIndivi[0]) && itemIndivi.length > 11) {
                                Map hashMap = new HashMap();
                                hashMap.put("part", itemIndivi[0]);
                                hashMap.put("pid", itemIndivi[1]);
                                hashMap.put("velbenixId", itemIndivi[2]);
                                hashMap.put("holding", itemIndivi[3]);
                                hashMap.put("iSCPct", itemIndivi[4]);
                                hashMap.put("holdingDate", itemIndivi[5]);
                                hashMap.put("n_day_holding_change", itemIndivi[6]);
                                hashMap.put("nDayPctChg", itemIndivi[7]);
                                hashMap.put("n_day_holding", itemIndivi[8]);
                                hashMap.put("nDayISCPct", itemIndivi[9]);
                                hashMap.put("nameEng", itemIndivi[10]);
                                hashMap.put("nameChi", itemIndivi[11]);
                                if (!StringUtil.isBlank((String) hashMap.get("holdingDate"))
                                        && ((String) hashMap.get("holdingDate")).compareTo(lastHoldingDate) > 0) {
                                    lastHoldingDate = (String) hashMap.get("holdingDate");
                                }

                                try {
                                    // The percentage is stored as an absolute value, with 0f
                                    // passed as the parse default, so negative figures count by
                                    // their size.
                                    if (!StringUtil.isBlank((String) hashMap.get("iSCPct")) && percentValues != null) {
                                        if (percentValues != null)
                                            percentValues.add(Math.abs(StringUtil.parseFloatWithDefault(((String) hashMap.get("iSCPct")).trim(), 0f)));
                                    }
                                } catch (Exception ignored) {
                                }

                                if (holdingItems != null) holdingItems.add(hashMap);
                                loadedCount++;
                            }
                        }
                        // On success the loading view is hidden and a pull started by onRefresh is
                        // finished; a failure while parsing ends the swipe with a different status
                        // value and also hides the loading view.
                        setLoadingVisibility(false);
                        if (isRefreshing) {
                            isRefreshing = false;
                            if (swipe != null) swipe.refreshFinish(0);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (swipe != null) swipe.refreshFinish(1);
                        setLoadingVisibility(false);
                    }
                    // Sent after success or a parse failure, so _refreshUI redraws whatever rows
                    // were parsed before any failure.
                    if (mHandler != null) mHandler.sendEmptyMessage(refreshMsgWhat);
                }

                @Override
                public void onResponse(Object obj) {
                    parseResponse((String) obj);
                }
            },
                    new RequestErrorListener(), url, "");
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && VelbenixUiHelper.pageStart == 1) {
            AppJumpUtil.logScreen("VELBENIX_Stock_HoldingList");
            VelbenixMainFragment velbenixHolder = VelbenixMainFragment.instance;
            if (velbenixHolder != null) velbenixHolder.checkVelbenixAccess();
            MainHelper.delayRequestFullAd("", "D", new Bundle[0]);

        }
    }

    /**
     * Handles request failures after the shared error handling in the superclass.
     */
    private class RequestErrorListener extends AppJumpUtil.RefreshErrorListener {
        private RequestErrorListener() {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            try {
                // Reopens the gate, and for a failed page load steps pageNumber back so the next
                // end-of-list scroll asks for the same page again. The posted refresh runs
                // updateAdapter, which clears scrollPending and hides the footer spinner.
                canRequest = true;
                if (scrollPending && pageNumber > 1) pageNumber--;
                if (mHandler != null) mHandler.sendEmptyMessage(refreshMsgWhat);
                if (swipe != null) swipe.refreshFinish(1);
                setLoadingVisibility(false);
            } catch (Exception e) {
            }
        }
    }
}
