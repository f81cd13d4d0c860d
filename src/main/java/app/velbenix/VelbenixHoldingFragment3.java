/*
 * Shows a paged list of stock holdings, with top-N and industry summary rows, in a RecyclerView
 * whose section header stays pinned at the top while scrolling. Tag taps, sort changes, search and
 * pull-to-refresh reset the shared paging state through clearData or refreshAll and start a new
 * fetch. Reaching the list end requests the next page. sendRequest builds the URL from static
 * fields in VelbenixUiHelper, parses the CSV reply into topNList, industryList, stockList and
 * pctList, and posts refreshMessage. _refreshUI then pushes those lists into the adapter.
 * needReload, requestGeneration, pageNo and refreshing together decide when a fetch may start and
 * whether its reply is kept.
 */
package app.velbenix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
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

import app.broker.BrokerUtils;
import app.broker.FlowLabelAdapter;
import app.res.AnimRes;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.DataPreloader;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PullToRefreshLayout;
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

public class VelbenixHoldingFragment3 extends RefreshContentFragment {
    /**
     * refreshMessage is the what value posted to mHandler after every handled response or error,
     * and it is the only value _refreshUI acts on.
     */
    private final int startMessage = 10000, refreshMessage = 10001;
    /**
     * pageNo is the 1-based page to request. pageSize starts at 500 and is recounted on each reply
     * as the number of stock rows parsed, so load-more only fires after a full 500-row page.
     * selectedPosition is the adapter position of the currently pinned header, or -1 when none is
     * shown.
     */
    private int pageSize = 500, pageNo = 1, selectedPosition = -1;
    /**
     * topNList and industryList are rebuilt from record types 1 and 2 on every reply, while
     * stockList keeps adding type 0 rows across pages until clearData(false) empties it.
     */
    private ArrayList topNList = new ArrayList();
    private ArrayList industryList = new ArrayList();
    private ArrayList stockList = new ArrayList();
    private VelbenixHoldingAdapter2 holdingAdapter;
    private int buyIconResId, sellIconResId, adBgResId;
    private String sortKey = "";
    /**
     * Absolute iSCPct values of every loaded stock row, handed to the adapter as setMaxChangePct
     * and cleared together with stockList.
     */
    private List pctList = new ArrayList();
    private BrokerStockFlowLayout tagLayout;
    private FlowLabelAdapter tagAdapter;
    private SharedPreferences prefs;
    private TransTextView titleView;
    private LayoutInflater inflater;
    private PinnedHeaderRecyclerView pinnedRecycler;
    private LinearLayout fixHeadLayout;
    /**
     * atTop is true while the app bar is fully expanded, and firstVisiblePos is the first
     * completely visible list item. Pull-to-refresh is enabled only when atTop is true and
     * firstVisiblePos is 0.
     */
    boolean atTop = false;
    private int firstVisiblePos = 0;
    /**
     * Greatest holdingDate seen, compared as strings. It is never reset by clearData, so it only
     * moves forward while the fragment lives.
     */
    private String latestDate = "";
    /**
     * Starts true so that the first sendRequest actually fetches.
     */
    private boolean needReload = true;
    private RotateAnimation rotateAnimation;
    private View refreshingIcon;
    private TextView refreshText;
    private RelativeLayout loadingLayout;
    private RelativeLayout footerLayout;
    private View rootView;
    /**
     * True while a next-page load is running, as set by setLoading2. It blocks another load-more,
     * makes updateAdapter hide the footer and scroll to the new rows, and tells ErrorListener to
     * roll pageNo back. A pull-to-refresh does not set it.
     */
    private boolean refreshing = false;
    private AppBarLayout appBarLayout;
    /**
     * Size of stockList when the last request was sent, which is the number of rows before the new
     * page arrives.
     */
    private int loadedCount;
    /**
     * Keeps repeated setLoading2(true) calls from restarting the footer animation.
     */
    private boolean footerShown = false;
    /**
     * Bumped by clearData(false). Each reply compares it with the value captured at send time and
     * is dropped on mismatch. Example: a request sent at 3, then a tag tap raises it to 4, so the
     * late reply sees 3 != 4 and returns without touching the fresh lists.
     */
    private int requestGeneration = 0;
    /**
     * Registered with DataPreloader in onCreateView. On a change it clears the adapter's industry
     * chart data, but only once the adapter and chart exist.
     */
    private DataPreloader.DataObserver dataObserver = new DataPreloader.DataObserver() {
        @Override
        public void onChanged(Object data) {
            if (holdingAdapter != null && holdingAdapter.industryChart != null)
                holdingAdapter.industryChart.clearData();
        }
    };

    /**
     * With clearAll false this is the full reset for a new query: new generation, page 1, and
     * stock rows and percentages dropped along with the summaries. With clearAll true only the
     * summaries go and the generation stays. Both forms set needReload. The lists are cleared only
     * after initViews has created the adapter.
     */
    private void clearData(boolean clearAll) {
        // Bumped before the lists are emptied, so an in-flight reply can no longer append to them.
        if (!clearAll) requestGeneration++;
        try {
            needReload = true;
            if (holdingAdapter != null) {
                if (!clearAll) {
                    pageNo = 1;
                    if (pctList != null) pctList.clear();
                    if (stockList != null) stockList.clear();
                }
                if (topNList != null) topNList.clear();
                if (industryList != null) industryList.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On refreshMessage, sets the footer to latestDate formatted as day and month, or to empty
     * text when that is blank, with the error flag off. It then copies the current lists into the
     * adapter. Exceptions are swallowed.
     */
    @Override
    public void _refreshUI(Message msg) {
        if (msg.what == refreshMessage) {
            try {
                if (holdingAdapter != null) {
                    String endMessage = VelbenixUiHelper.formatIsoDateAsDayMonth(latestDate);
                    boolean showError = false;
                    holdingAdapter.setFooter(showError, StringUtil.isBlank(endMessage) ? "" : endMessage);
                    updateAdapter();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Pushes percentages, stock rows and summaries into the adapter. If a next-page load was
     * running, it hides the footer, which also clears refreshing, and smoothly scrolls to
     * loadedCount + 1. Example: 500 rows before, 1003 items now, so it scrolls to 501. The guard
     * skips the scroll when that position does not exist.
     */
    private void updateAdapter() {
        try {
            holdingAdapter.setMaxChangePct(pctList);
            holdingAdapter.setHoldingData(stockList);
            holdingAdapter.setSummaryData(topNList, industryList);
            if (refreshing) {
                setLoading2(false);
                int lastPosition = holdingAdapter.getItemCount();
                if (lastPosition > loadedCount + 1) pinnedRecycler.smoothScrollToPosition(loadedCount + 1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Needs rootView, inflater and prefs already set, because the views are looked up in rootView
     * and the adapter takes inflater and prefs. The whole body sits in one try, so an exception
     * leaves every later view and listener unset.
     */
    private void initViews() {
        try {
            // Indexes in the getColor and getResourceId calls follow this array: 0 is text colour,
            // 1 background, 2 ad background, 3 buy icon, 4 sell icon. -1 is the fallback, and the
            // array is recycled once read.
            TypedArray typedArray = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_txt01, AttrRes.com_talrotia_remark_bg, AttrRes.com_talrotia_broker_levy_ad_broker_bg, AttrRes.com_talrotia_borker_country_icon_buy, AttrRes.com_talrotia_borker_country_icon_sell});
            titleView = new TransTextView(AppJumpUtil.appContext, null);
            titleView.setBackgroundColor(typedArray.getColor(1, -1));
            titleView.setTextColor(typedArray.getColor(0, -1));
            titleView.setTextSize(14);

            adBgResId = typedArray.getResourceId(2, -1);
            buyIconResId = typedArray.getResourceId(3, -1);
            sellIconResId = typedArray.getResourceId(4, -1);
            typedArray.recycle();

            fixHeadLayout = (LinearLayout) rootView.findViewById(ViewIds.fixHead);
            if (fixHeadLayout != null) fixHeadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Consumes clicks on the pinned header.
                }
            });
            pinnedRecycler = (PinnedHeaderRecyclerView) rootView.findViewById(ViewIds.broker_recycler);
            pinnedRecycler.setLayoutManager(new LinearLayoutManager(AppJumpUtil.appContext));
            swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
            tagLayout = (BrokerStockFlowLayout) rootView.findViewById(ViewIds.taglayout);
            tagAdapter = new FlowLabelAdapter(AppJumpUtil.currentActivity,
                    VelbenixUiHelper.getPeriodLabels());
            // The tag preselection comes from VelbenixUiHelper.sortColumn, the same static value
            // later passed to the URL builder.
            tagLayout.setSelecPos(VelbenixUiHelper.sortColumn);
            tagLayout.setAdapter(tagAdapter);
            tagLayout.setTagClickListener(new BrokerStockFlowLayout.TagClickListener() {

                @Override
                public void onSelectionChanged(int count, int position) {
                    // A count of -1, or a tap on the tag already selected, is ignored, so no
                    // refetch happens.
                    if (count == -1) {
                        return;
                    }
                    if (VelbenixUiHelper.sortColumn == count) {
                        return;
                    }
                    AppJumpUtil.logEvent("Click", "VELBENIX_Participant_HoldingList_ClickRange");

                    VelbenixUiHelper.sortColumn = count;
                    // When a header is pinned the list is scrolled down, so refreshAll also
                    // scrolls to the top and expands the app bar. Otherwise a reset and fetch are
                    // enough.
                    if (selectedPosition != -1) {
                        refreshAll();
                    } else {
                        clearData(false);
                        performRequest();
                        MainHelper.delayRequestFullAd("", "D");
                    }

                }
            });

            if (swipe != null)
                swipe.setProgressViewOffset(false, -40, 100);
            appBarLayout = (AppBarLayout) rootView.findViewById(ViewIds.appBar);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                    try {
                        // The offset is 0 when the app bar is fully expanded and negative while it
                        // is collapsed.
                        if (i >= 0) {
                            atTop = true;
                        } else {
                            atTop = false;
                        }
                        // The same condition is checked in onScrolled, so whichever of the two
                        // events fires last decides the swipe state.
                        if (swipe != null)
                            swipe.setEnabled(atTop && firstVisiblePos == 0);
                    } catch (Exception e) {
                    }
                }
            });
            pinnedRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Overlay copy of the pinned header and the adapter position it was bound to. It
                // is rebuilt only when that position changes.
                View mFixedHeader;
                int mFixedHeaderPosition = -1;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                    // Load-more needs the list at its end, a last reply of exactly 500 stock rows,
                    // loaded rows present and no load already running. Example: page 1 returns 500
                    // rows, so page 2 is requested. Page 2 returns 137, so pageSize becomes 137
                    // and loading stops.
                    if (VelbenixUiHelper.isListAtEnd(recyclerView)
                            && pageSize > 0 && pageSize == 500 && stockList != null && stockList.size() > 0 && !refreshing) {
                        // pageNo is advanced before the request, and ErrorListener moves it back
                        // if that page fails.
                        pageNo++;
                        setLoading2(true);
                        // Keep already requested rows while the next page is loading.
                        needReload = true;
                        performRequest();
                        MainHelper.delayRequestFullAd("", "D");
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    try {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                        int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                        // findFirstCompletelyVisibleItemPosition gives -1 when no item is fully
                        // visible, which disables pull-to-refresh. An empty list counts as
                        // position 0 and allows it.
                        firstVisiblePos = (recyclerView.getChildCount() == 0 ? 0 : firstVisibleItem);
                        if (swipe != null)
                            swipe.setEnabled(atTop && firstVisiblePos == 0);
                    } catch (Exception e) {
                    }

                    try {
                        if (recyclerView.getAdapter() instanceof PinnedHeaderAdapter && recyclerView.getChildCount() > 0) {
                            PinnedHeaderAdapter adapter = (PinnedHeaderAdapter) recyclerView.getAdapter();
                            int firstVisible = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
                            // Finds the header position for the first visible child. With -1 the
                            // overlay is hidden and no further layout is done.
                            selectedPosition = VelbenixUiHelper.findPinnedHeaderPosition(firstVisible, adapter);
                            if (selectedPosition == -1) {
                                fixHeadLayout.setVisibility(View.GONE);
                                return;
                            }

                            if (mFixedHeaderPosition != selectedPosition || mFixedHeader == null) {
                                // Builds a separate holder bound to the header position, so the
                                // overlay does not share a view with recycled rows.
                                RecyclerView.ViewHolder viewHolder = adapter.onCreateViewHolder(recyclerView, adapter.getItemViewType(selectedPosition));
                                adapter.onBindViewHolder(viewHolder, selectedPosition);
                                mFixedHeader = viewHolder.itemView;
                                mFixedHeaderPosition = selectedPosition;
                            }

                            VelbenixUiHelper.layoutPinnedHeader(mFixedHeader, recyclerView);

                            // Push-up effect: when a pinned row's top lies between 0 and the
                            // overlay height, the overlay is shifted up by the difference.
                            // Example: height 60 and next header top 25 give a top margin of -35.
                            // If several rows match, the last one wins.
                            int mHeaderOffset = 0;
                            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                                View view = recyclerView.getChildAt(i);
                                int currentItemPosition = recyclerView.getChildAdapterPosition(view);
                                if (adapter.isPinnedPosition(currentItemPosition)) {
                                    int headertTop = recyclerView.getChildAt(i).getTop();
                                    int mPinnedHeaderHeight = mFixedHeader.getHeight();
                                    if (headertTop < mPinnedHeaderHeight && headertTop > 0) {
                                        mHeaderOffset = headertTop - mFixedHeader.getHeight();
                                    }
                                }
                            }
                            if (fixHeadLayout == null) return;
                            if (mFixedHeader == null) return;
                            try {
                                // A view can have only one parent, and Android throws when it is
                                // added to a second one, so the header is detached first.
                                if (mFixedHeader.getParent() != null) ((ViewGroup) mFixedHeader.getParent()).removeAllViews();
                                TitleArrowTextView holdingValuePercent = (TitleArrowTextView) mFixedHeader.findViewById(ViewIds.holding_value_perce_rank);
                                TitleArrowTextView changePercent = (TitleArrowTextView) mFixedHeader.findViewById(ViewIds.change_rank);
                                TitleArrowTextView holdingValue = (TitleArrowTextView) mFixedHeader.findViewById(ViewIds.holding_value_rank);
                                TitleArrowTextView holdingTotal = (TitleArrowTextView) mFixedHeader.findViewById(ViewIds.total_hold_rank);
                                AppJumpUtil.setScaledTextSize(holdingValue, 13.0f);
                                AppJumpUtil.setScaledTextSize(holdingTotal, 13.0f);
                                AppJumpUtil.setScaledTextSize(changePercent, 13.0f);
                                AppJumpUtil.setScaledTextSize(holdingValuePercent, 13.0f);
                                fixHeadLayout.removeAllViews();
                                fixHeadLayout.addView(mFixedHeader);
                                fixHeadLayout.setVisibility(View.VISIBLE);
                                // The cast requires fixHeadLayout to sit inside a FrameLayout. The
                                // height is matched to the overlay so the shifted copy is not
                                // clipped to a stale size.
                                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) fixHeadLayout.getLayoutParams();
                                param.topMargin = mHeaderOffset;
                                param.height = mFixedHeader.getHeight();
                                fixHeadLayout.setLayoutParams(param);
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        // Unlike the swallowed inner failures, errors in this outer block are
                        // rethrown unchecked and end the scroll callback with a crash.
                        throw new RuntimeException(e);
                    }
                }
            });


            // Binds the loading footer views after the list is set up, because setLoading2 needs
            // them.
            bindViews(rootView);

            if (swipe != null)
                swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // isRefreshing marks this reload as a pull. The success path clears it and
                        // calls refreshFinish(0).
                        isRefreshing = true;
                        clearData(false);
                        performRequest();
                        MainHelper.delayRequestFullAd("", "D");
                        // Each pull also asks the main fragment, if one is set, to recheck access.
                        VelbenixMainFragment c = VelbenixMainFragment.instance;
                        if (c != null) c.checkVelbenixAccess();
                    }
                });
            // Uses the inflater from onCreateView and the prefs opened in onAttach.
            holdingAdapter = new VelbenixHoldingAdapter2(inflater, prefs);
            pinnedRecycler.setAdapter(holdingAdapter);
            holdingAdapter.setListener(new VelbenixHoldingAdapter2.VelbenixListener() {
                @Override
                public void onDisplaySettingsChanged(boolean showPercentText, boolean showArrows) {
                    try {
                        if (fixHeadLayout != null && fixHeadLayout.getChildAt(0) != null && selectedPosition != -1) {
                            View mFixedHeader = fixHeadLayout.getChildAt(0);
                            TitleArrowTextView holdingValuePercent = (TitleArrowTextView) mFixedHeader.findViewById(ViewIds.holding_value_perce_rank);
                            TitleArrowTextView changePercent = (TitleArrowTextView) mFixedHeader.findViewById(ViewIds.change_rank);
                            TitleArrowTextView holdingValue = (TitleArrowTextView) mFixedHeader.findViewById(ViewIds.holding_value_rank);
                            TitleArrowTextView holdingTotal = (TitleArrowTextView) mFixedHeader.findViewById(ViewIds.total_hold_rank);
                            changePercent.setVisibility(showPercentText ? View.VISIBLE : View.GONE);
                            holdingValuePercent.setVisibility(showArrows ? View.VISIBLE : View.GONE);
                            AppJumpUtil.setScaledTextSize(holdingValue, 13.0f);
                            AppJumpUtil.setScaledTextSize(holdingTotal, 13.0f);
                            AppJumpUtil.setScaledTextSize(changePercent, 13.0f);
                            AppJumpUtil.setScaledTextSize(holdingValuePercent, 13.0f);
                            if (mFixedHeader.getParent() != null) ((ViewGroup) mFixedHeader.getParent()).removeAllViews();
                            if (fixHeadLayout != null) {
                                fixHeadLayout.removeAllViews();
                                fixHeadLayout.addView(mFixedHeader);
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onSortChanged(String sortField, String sortOrder) {
                    try {
                        VelbenixUiHelper.defaultPeriodValue=sortField;
                        VelbenixUiHelper.defaultPeriodUnit=sortOrder;
                        if (selectedPosition != -1) {
                            refreshAll();
                        } else {
                            clearData(false);
                            performRequest();
                            MainHelper.delayRequestFullAd("", "D");
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onSelectionChanged(String query) {
                    // Reset to the first page when the keyword changes.
                    VelbenixUiHelper.searchKeyword = query;
                    refreshAll();
                }

                @Override
                public void onItemClick(int pos) {
                    String bcode = VelbenixUiHelper.defaultFlagOn;
                    String bname = "";
                    try {
                        if (stockList != null && stockList.size() > pos && stockList.get(pos) != null) {
                            bcode = (String) ((Map) stockList.get(pos)).get("stockCode");
                            bname = BrokerUtils.getLocalized((String) ((Map) stockList.get(pos)).get("nameEng"), (String) ((Map) stockList.get(pos)).get("nameChi"));
                        }
                    } catch (Exception e) {
                        bcode = VelbenixUiHelper.defaultFlagOn;
                        e.printStackTrace();
                    }
                    BaseFragment frag = AppJumpUtil.currentFragment;
                    if (frag != null && frag instanceof VelbenixMainFragment) {
                        ((VelbenixMainFragment) frag).showHoldingDetail(bcode, VelbenixUiHelper.defaultFlagOff, bname);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Sizes the footer label, icon and loading bar with the app's scaling helpers. The rotation
     * gets a linear interpolator so it spins at constant speed, and the cast requires
     * AnimRes.rotating to load as a RotateAnimation.
     */
    public void bindViews(View view) {
        refreshingIcon = view.findViewById(ViewIds.refreshing_icon);
        refreshText = (TextView) view.findViewById(ViewIds.tv);
        AppJumpUtil.setScaledTextSize(refreshText, 16.0f);
        AppJumpUtil.setViewSize(refreshingIcon, 12, 12);
        loadingLayout = (RelativeLayout) view.findViewById(ViewIds.relativelayout);
        AppJumpUtil.setViewSize(loadingLayout, ViewGroup.LayoutParams.MATCH_PARENT, 20);
        footerLayout = (RelativeLayout) view.findViewById(ViewIds.ic_footer);
        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(AppJumpUtil.currentActivity, AnimRes.rotating);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);
    }

    /**
     * Order matters here: clearData first starts a new generation at page 1 and arms needReload,
     * then the list scrolls to the top, the app bar expands and the fetch starts.
     */
    public void refreshAll() {
        try {
            clearData(false);
            refreshChildAndScrollTop();
            if (appBarLayout != null) appBarLayout.setExpanded(true);
            performRequest();
            MainHelper.delayRequestFullAd("", "D");
        } catch (Exception e) {
        }
    }

    /**
     * refreshing is set at once on the calling thread, while the view changes are posted to
     * refreshingIcon so they run on its UI thread. Showing is skipped when footerShown is already
     * true, and hiding always runs.
     */
    public void setLoading2(final boolean show) {
        refreshing = show;
        try {
            if (refreshingIcon != null && refreshText != null) {
                refreshingIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        if (show) {
                            if (!footerShown) {
                                refreshText.setText(StringRes2.com_talrotia_dividend_loading);
                                loadingLayout.setVisibility(View.VISIBLE);
                                refreshingIcon.setVisibility(View.VISIBLE);
                                footerLayout.setVisibility(View.VISIBLE);
                                refreshingIcon.startAnimation(rotateAnimation);
                                footerShown = true;
                            }
                        } else {
                            refreshText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_finish));
                            refreshingIcon.clearAnimation();
                            refreshingIcon.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                            footerLayout.setVisibility(View.GONE);
                            footerShown = false;
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public VelbenixHoldingFragment3() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Opened from the application context in private mode and passed to the adapter in
        // initViews.
        prefs = AppJumpUtil.appContext.getSharedPreferences("velbenixOptional", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        code108 = new String[]{"velbenix_participant_codes"};
        // The observer is registered before the views are built, so the adapter check inside
        // onChanged guards the early case.
        DataPreloader.loadAndObserve(this, new String[]{"77"}, dataObserver);
        rootView = inflater.inflate(LayoutRes.com_talrotia_velbenix_stock, null);
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            needReload = true;
            refreshing = false;
            if (holdingAdapter != null) holdingAdapter.dismissPopups();
            if (holdingAdapter != null && holdingAdapter.industryChart != null)
                holdingAdapter.industryChart.dismissPopup();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns true only when the list has items and was scrolled to position 0.
        if (pinnedRecycler != null && holdingAdapter.getItemCount() > 0) {
            pinnedRecycler.scrollToPosition(0);
            return true;
        }
        return false;
    }

    @Override
    public void sendRequest() {
        try {
            // needReload guards against sending a duplicate request. It is cleared here and set
            // again by clearData, by the next-page scroll, by onDestroyView and by a failed
            // request, so only those paths allow a new fetch.
            if (!needReload) {
                // A skipped request still hides the loading indicator.
                setLoadingVisibility(false);
                return;
            }
            needReload = false;
            // Snapshot taken before the reply appends, so updateAdapter can scroll to the first
            // new row.
            if (stockList != null) loadedCount = stockList.size();
            // The URL is built entirely from shared static state plus pageNo. The page size of 500
            // here matches the load-more test.
            String url = VelbenixUiHelper.buildParticipantHoldingUrl(VelbenixUiHelper.sortColumn, VelbenixUiHelper.defaultFlagOff, VelbenixUiHelper.defaultPeriodValue, VelbenixUiHelper.defaultPeriodUnit, "all", pageNo, 500, VelbenixUiHelper.searchKeyword);
            String postData = "";
            // Generation captured at send time and checked when the reply arrives.
            final int requestGen = requestGeneration;
            RequestCommand.send4StringData(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (requestGen != requestGeneration) return;
                    try {
                        // pageSize is recounted for this reply, while the summaries are replaced
                        // and stock rows appended.
                        pageSize = 0;
                        if (topNList != null) topNList.clear();
                        if (industryList != null) industryList.clear();

                        // Each line is split as CSV and its first field names the record type: 1
                        // is top-N and 2 is industry, both needing at least 5 fields, and 0 is a
                        // stock row needing at least 10. Other lines are ignored.
                        String[] split = response.split("\\n");
                        for (String string : split) {
                            String[] values = StringUtil.splitCsv(string);

                            if ("1".equalsIgnoreCase(values[0]) && values.length > 4) {
                                HashMap<String, String> topNMap = new HashMap<String, String>();
                                topNMap.put("holdingDate", values[1]);
                                topNMap.put("topN", values[2]);
                                topNMap.put("marketCapValue", values[3]);
                                topNMap.put("marketCapPct", values[4]);
                                if (topNList != null) topNList.add(topNMap);
                            }
                            if ("2".equalsIgnoreCase(values[0]) && values.length > 4) {
                                HashMap<String, String> indMap = new HashMap<String, String>();
                                indMap.put("holdingDate", values[1]);
                                indMap.put("industryCode", values[2]);
                                indMap.put("marketCapValue", values[3]);
                                indMap.put("marketCapPct", values[4]);
                                if (industryList != null) industryList.add(indMap);
                            }
                            if ("0".equalsIgnoreCase(values[0]) && values.length > 9) {
                                HashMap<String, String> partMap = new HashMap<String, String>();
                                partMap.put("part", values[0]);
                                partMap.put("holdingDate", values[1]);
                                partMap.put("stockCode", values[2]);
                                partMap.put("marketCapValue", values[3]);
                                partMap.put("marketCapPct", values[4]);
                                partMap.put("heavyWeighted", values[5]);
                                partMap.put("iSCPct", values[6]);
                                partMap.put("nDayPctChg", values[7]);
                                partMap.put("nameEng", values[8]);
                                // An empty Chinese name falls back to the English one.
                                partMap.put("nameChi", StringUtil.isBlank(values[9]) ? values[8] : values[9]);
                                if (!StringUtil.isBlank(partMap.get("holdingDate")) && partMap.get("holdingDate").compareTo(latestDate) > 0)
                                    latestDate = partMap.get("holdingDate");
                                try {

                                    if (!StringUtil.isBlank(partMap.get("iSCPct")) && pctList != null) {
                                        // Takes the absolute value and defaults to 0 when it
                                        // cannot be parsed. Example: " -3.2 " becomes 3.2.
                                        pctList.add(Math.abs(StringUtil.parseFloatWithDefault(partMap.get("iSCPct").trim(), 0f)));
                                    }
                                } catch (Exception e) {
                                }
                                if (stockList != null) stockList.add(partMap);
                                pageSize++;
                            }
                        }

                        // On success a pull is finished with code 0, and a parse failure finishes
                        // it with 1. Either way refreshMessage is posted afterwards.
                        setLoadingVisibility(false);
                        if (isRefreshing) {
                            isRefreshing = false;
                            if (swipe != null) swipe.refreshFinish(0);
                        }
                    } catch (Exception e) {
                        if (swipe != null) swipe.refreshFinish(1);
                        setLoadingVisibility(false);
                    }
                    if (mHandler != null)
                        mHandler.sendEmptyMessage(refreshMessage);
                }

            }, new ErrorListener(), url, postData);
        } catch (Exception e) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && VelbenixUiHelper.pageCount == 1) {
            AppJumpUtil.logScreen("VELBENIX_Participant_HoldingList");
            VelbenixMainFragment c = VelbenixMainFragment.instance;
            if (c != null) c.checkVelbenixAccess();
            MainHelper.delayRequestFullAd("", "D");
        }
    }

    /**
     * Runs the base error handling first, then re-arms needReload, rolls back a failed next page,
     * finishes the pull with code 1 and posts refreshMessage so the footer and list are redrawn.
     */
    private class ErrorListener extends AppJumpUtil.RefreshErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            try {
                // After a failure needReload is set again so the next sendRequest retries the same
                // page. A failed next page also rolls pageNo back.
                needReload = true;
                // Only a next-page load has refreshing set, so a failed page 3 goes back to 2 and
                // the next scroll to the end asks for 3 again.
                if (refreshing && pageNo > 1) pageNo--;
                if (swipe != null) swipe.refreshFinish(1);
                if (mHandler != null)
                    mHandler.sendEmptyMessage(refreshMessage);
                setLoadingVisibility(false);
            } catch (Exception e) {
            }
        }
    }
}
