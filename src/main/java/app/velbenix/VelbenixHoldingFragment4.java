/*
 * Shows holding changes for a chosen period as two sections in a list, with a sticky header for
 * the current section. The rows come as CSV text from a URL built from the selected period tab.
 * sendRequest clears every list and total, then requestData parses each row into a map, sorts it
 * into section 0 or 1, and adds up the absolute changes. Success and failure both post msgRefresh.
 * _refreshUI then hands the date footer, the totals and both sections to the adapter.
 * Pull-to-refresh is allowed only while the app bar is fully expanded and the first row is fully
 * visible. A scroll listener copies the current section header into a fixed container above the
 * list.
 */
package app.velbenix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.BrokerUtils;
import app.broker.FlowLabelAdapter;
import app.guide.GuideManager;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderAdapter;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.broker.BrokerStockFlowLayout;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds on RefreshContentFragment and uses its swipe, isRefreshing, mHandler and performRequest
 * members. Its own loaded data lives in the fields below and in the static lists of
 * VelbenixUiHelper.
 */
public class VelbenixHoldingFragment4 extends RefreshContentFragment {

    private LayoutInflater inflater;
    /**
     * True while the app bar offset is 0 or more, meaning it is fully expanded. It is combined
     * with firstVisiblePos to decide whether pull-to-refresh is enabled.
     */
    boolean atTop;
    private PinnedHeaderRecyclerView recycler;
    private VelbenixSummaryAdapter adapter;
    private AppBarLayout appBar;
    /**
     * Adapter position of the first completely visible row, set on every scroll. It is forced to 0
     * when the list has no children.
     */
    private int firstVisiblePos = 0;
    private View rootView;
    private BrokerStockFlowLayout tagLayout;
    private FlowLabelAdapter tagAdapter;
    private SharedPreferences prefs;
    /**
     * Adapter position of the section header now pinned, or -1 when none is. The scroll listener
     * writes it and onFilterChanged reads it to choose which column settings to apply.
     */
    private int pinnedPos = -1;
    /**
     * These three resource ids come from the theme attributes in initViews and are -1 when an
     * attribute is not set.
     */
    private int buyIconId;
    private int sellIconId;
    private int adStockBgId;
    private final int msgLoad = 10000;
    private final int msgRefresh = 10001;
    private LinearLayout mainContent;
    private LinearLayout stickyHeader;
    /**
     * Rows whose part field is "0". sectionLists holds this same list instance at index 0, so rows
     * appended here show up in the adapter's data.
     */
    private ArrayList<Map<String, String>> zeroPartList = new ArrayList<Map<String, String>>();
    /**
     * Rows with any other non-null part value. sectionLists holds this list at index 1.
     */
    private ArrayList<Map<String, String>> onePartList = new ArrayList<Map<String, String>>();
    /**
     * Stays empty until clearData puts exactly two entries in it. refreshSections does nothing
     * while it has one entry or fewer.
     */
    private List<ArrayList<Map<String, String>>> sectionLists = new ArrayList<ArrayList<Map<String, String>>>();
    /**
     * Latest holding date seen in the current response, compared as a string. It is reset to ""
     * before each request, so any non-blank value replaces it.
     */
    private String holdingDate = "";
    /**
     * The chained assignment first sets zeroChangeSum to ZERO and then oneChangeSum, so both
     * totals start at zero.
     */
    private BigDecimal zeroChangeSum, oneChangeSum = zeroChangeSum = BigDecimal.ZERO;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Runs in onAttach, which comes before onCreateView, so prefs is already set when
        // initViews passes it to the adapter.
        prefs = AppJumpUtil.appContext.getSharedPreferences("velbenixOptional", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = mInflater;
        code108 = new String[]{"velbenix_participant_codes"};
        // Inflated with no parent, so the root's layout params are not taken from the container.
        // The root is then passed to createView.
        this.rootView = mInflater.inflate(LayoutRes.com_talrotia_velbenix_stock, null);
        initViews();
        return createView(rootView);
    }

    private void initViews() {
        try {
            // The three attributes are read from the current activity's theme. Indexes 0, 1 and 2
            // of the result match the order of this array. The array is recycled once the ids are
            // copied out.
            TypedArray array = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{AttrRes.com_talrotia_borker_country_icon_buy, AttrRes.com_talrotia_borker_country_icon_sell, AttrRes.com_talrotia_broker_levy_ad_stock_bg});
            this.buyIconId = array.getResourceId(0, -1);
            this.sellIconId = array.getResourceId(1, -1);
            this.adStockBgId = array.getResourceId(2, -1);
            array.recycle();

            this.stickyHeader = rootView.findViewById(ViewIds.fixHead);
            if (stickyHeader != null) {
                // The empty listener makes the header clickable, so taps on it are consumed and do
                // not reach the rows drawn beneath it.
                this.stickyHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            recycler = rootView.findViewById(ViewIds.broker_recycler);
            // Must be a LinearLayoutManager, because the scroll listener casts to that type to
            // find the first completely visible row.
            recycler.setLayoutManager(new LinearLayoutManager(AppJumpUtil.appContext));
            mainContent = rootView.findViewById(ViewIds.main_content);
            PullToRefreshLayout mSwipeRefreshLayout = rootView.findViewById(ViewIds.refresh_layout);
            swipe = mSwipeRefreshLayout;
            if (swipe != null) {
                // Moves the refresh spinner's start and end offsets. It is skipped when the layout
                // has no refresh view.
                mSwipeRefreshLayout.setProgressViewOffset(false, -40, 100);
            }
            appBar = rootView.findViewById(ViewIds.appBar);
            appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    try {
                        // The app bar reports 0 when fully expanded and a negative offset as it
                        // collapses.
                        if (verticalOffset >= 0) {
                            atTop = true;
                        } else {
                            atTop = false;
                        }
                        if (swipe != null) {
                            // The pull gesture is enabled only when nothing above or inside the
                            // list is scrolled. Otherwise a downward drag would start a refresh
                            // instead of scrolling back.
                            swipe.setEnabled(atTop && firstVisiblePos == 0);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // These cache the last built header copy and its adapter position, so a new view
                // holder is made only when the pinned section changes.
                int pinnedIndex = -1;
                View pinnedView;

                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    super.onScrolled(rv, dx, dy);
                    try {
                        RecyclerView.LayoutManager lm = rv.getLayoutManager();
                        int firstCompleteVisibleItemPosition = ((LinearLayoutManager) lm).findFirstCompletelyVisibleItemPosition();
                        // With no children, findFirstCompletelyVisibleItemPosition returns -1.
                        // Mapping that to 0 still lets an empty list be pulled to refresh.
                        firstVisiblePos = rv.getChildCount() == 0 ? 0 : firstCompleteVisibleItemPosition;
                        if (swipe != null) {
                            swipe.setEnabled(atTop && firstVisiblePos == 0);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        // 將目前分組的標題固定顯示於列表頂端
                        if (rv.getAdapter() instanceof PinnedHeaderAdapter) {
                            PinnedHeaderAdapter adapter = (PinnedHeaderAdapter) rv.getAdapter();
                            if (rv.getChildCount() > 0) {
                                View firstVisibleView = rv.getChildAt(0);
                                int firstPosition = rv.getChildAdapterPosition(firstVisibleView);
                                // A result of -1 is treated as no header to pin, and the sticky
                                // container is hidden.
                                pinnedPos = VelbenixUiHelper.findPinnedHeaderPosition(firstPosition, adapter);

                                if (pinnedPos != -1) {
                                    if (pinnedIndex != pinnedPos || pinnedView == null) {
                                        // The holder is created and bound directly, outside
                                        // RecyclerView's recycling. pinnedView is therefore a
                                        // separate copy of the header row and is not rebound when
                                        // the adapter changes its data.
                                        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(rv, adapter.getItemViewType(pinnedPos));
                                        adapter.onBindViewHolder(holder, pinnedPos);
                                        pinnedView = holder.itemView;
                                        pinnedIndex = pinnedPos;
                                    }
                                    VelbenixUiHelper.layoutPinnedHeader(pinnedView, rv);
                                    // Produces the push-up effect when the next header reaches the
                                    // sticky one. For example, with a pinned height of 60 and an
                                    // incoming header whose top is at 20, topMarginValue is 20 -
                                    // 60 = -40. The sticky copy moves up 40 pixels and its bottom
                                    // meets the incoming header. A header at top 0 or lower, or at
                                    // 60 or more, leaves the margin at 0.
                                    int topMarginValue = 0;
                                    for (int i = 0; i < rv.getChildCount(); i++) {
                                        View child = rv.getChildAt(i);
                                        int adapterPosition = rv.getChildAdapterPosition(child);
                                        if (adapter.isPinnedPosition(adapterPosition)) {
                                            int childTop = child.getTop();
                                            if (childTop < pinnedView.getHeight() && childTop > 0) {
                                                topMarginValue = childTop - pinnedView.getHeight();
                                            }
                                        }
                                    }
                                    if (stickyHeader != null) {
                                        if (pinnedView != null) {
                                            // A view can have only one parent, and addView throws
                                            // if it already has one. The copy is detached from its
                                            // current parent before being re-added.
                                            if (pinnedView.getParent() != null) {
                                                ((ViewGroup) pinnedView.getParent()).removeAllViews();
                                            }
                                            stickyHeader.removeAllViews();
                                            stickyHeader.addView(pinnedView);
                                            stickyHeader.setVisibility(View.VISIBLE);
                                            // The cast requires stickyHeader to sit inside a
                                            // FrameLayout. Setting the height to the copy's height
                                            // keeps the container the same size as the header it
                                            // shows.
                                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) stickyHeader.getLayoutParams();
                                            layoutParams.topMargin = topMarginValue;
                                            layoutParams.height = pinnedView.getHeight();
                                            stickyHeader.setLayoutParams(layoutParams);
                                        }
                                    }
                                } else {
                                    if (stickyHeader != null) {
                                        stickyHeader.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                }
            });
            tagLayout = rootView.findViewById(ViewIds.taglayout);
            tagLayout.setTagClickListener(new BrokerStockFlowLayout.TagClickListener() {
                @Override
                public void onSelectionChanged(int position, int resId) {
                    // -1 means no tab is selected. Tapping the tab that is already selected is
                    // also ignored, so neither case triggers a reload.
                    switch (position) {
                        case -1:
                            return;
                        default:
                            if (VelbenixUiHelper.selectedTab == position) {
                                return;
                            }
                            AppJumpUtil.logEvent("Click", "VELBENIX_Stock_ChangeInHolding_ClickRange");
                            // selectedTab is a static field in VelbenixUiHelper, so the chosen range
                            // is shared with other pages that read it. It also survives this view
                            // being recreated, which is why it is applied to tagLayout on
                            // creation.
                            VelbenixUiHelper.selectedTab = position;
                            reloadFromTop();
                            break;
                    }
                }

            });
            // Labels come from VelbenixUiHelper. The stored period is selected before the adapter
            // fills the layout.
            tagAdapter = new FlowLabelAdapter(AppJumpUtil.currentActivity, VelbenixUiHelper.getPeriodLabels());
            tagLayout.setSelecPos(VelbenixUiHelper.selectedTab);
            tagLayout.setAdapter(tagAdapter);
            if (swipe != null) {
                swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Marks this load as user-started, so the response handler stops the
                        // spinner and clears the flag.
                        isRefreshing = true;
                        performRequest();
                        MainHelper.delayRequestFullAd("", "D");
                        VelbenixMainFragment instance = VelbenixMainFragment.instance;
                        if (instance != null) {
                            // A swipe also asks the parent page, when it exists, to recheck
                            // access.
                            instance.checkVelbenixAccess();
                        }
                    }
                });
            }
            // The adapter holds the sectionLists reference. Its footer starts with the no-data
            // text until _refreshUI replaces it with the formatted holding date.
            adapter = new VelbenixSummaryAdapter(sectionLists, inflater, prefs);
            adapter.setFooter(false, AppJumpUtil.getResString(StringRes2.com_talrotia_nodata));
            adapter.setPinnedSection(0);
            recycler.setAdapter(adapter);
            adapter.setListener(new VelbenixSummaryAdapter.OnSummaryActionListener() {
                @Override
                public void onStockClicked(int part, int position) {
                    // These defaults are used when the part or position does not match a loaded
                    // row.
                    String pID = VelbenixUiHelper.defaultFlagOff;
                    String velbenixID = "";
                    String nameChi = "";
                    String nameEng = "";
                    try {
                        switch (part) {
                            case 0: {
                                // The size check makes an out-of-range position keep the defaults
                                // instead of throwing. Part values other than 0 and 1 also keep
                                // the defaults.
                                if (zeroPartList != null && zeroPartList.size() > position && zeroPartList.get(position) != null) {
                                    pID = zeroPartList.get(position).get("pid");
                                    velbenixID = zeroPartList.get(position).get("velbenixId");
                                    nameChi = zeroPartList.get(position).get("nameChi");
                                    nameEng = zeroPartList.get(position).get("nameEng");
                                }
                                break;
                            }
                            case 1: {
                                if (onePartList != null && onePartList.size() > position && onePartList.get(position) != null) {
                                    pID = onePartList.get(position).get("pid");
                                    velbenixID = onePartList.get(position).get("velbenixId");
                                    nameChi = onePartList.get(position).get("nameChi");
                                    nameEng = onePartList.get(position).get("nameEng");
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // On an exception only pID is reset. Names already read from the row are
                        // kept.
                        pID = VelbenixUiHelper.defaultFlagOff;
                        e.printStackTrace();
                    }
                    BaseFragment fragment = AppJumpUtil.currentFragment;
                    // The detail page opens only while the current fragment is the main Velbenix
                    // page. Otherwise the click has no effect.
                    if (fragment != null && (fragment instanceof VelbenixMainFragment)) {
                        VelbenixMainFragment parent = (VelbenixMainFragment) fragment;
                        parent.showHoldingDetail(VelbenixUiHelper.defaultFlagOn, pID, null, velbenixID, VelbenixUiHelper.resolveDisplayName(nameEng, nameChi, pID));
                    }
                }

                @Override
                public void onFilterChanged(int part, boolean chgSelected, boolean prevSelected, boolean totalSelected,
                                            boolean chgSelected2, boolean prevSelected2, boolean totalSelected2) {
                    try {
                        if (stickyHeader != null) {
                            ViewGroup header = stickyHeader;
                            // Only the sticky copy is changed here, because it is not rebound by
                            // the adapter. If no header is pinned there is nothing to update.
                            if (header.getChildAt(0) != null && pinnedPos != -1) {
                                View child = stickyHeader.getChildAt(0);
                                TransTextView changeView = child.findViewById(ViewIds.change);
                                TransTextView prevHoldView = child.findViewById(ViewIds.prev_hold);
                                TransTextView totalHoldView = child.findViewById(ViewIds.total_hold);
                                LinearLayout prevLayout = child.findViewById(ViewIds.prev_ll);
                                LinearLayout totalLayout = child.findViewById(ViewIds.total_ll);
                                LinearLayout chgInHoldLayout = totalLayout.findViewById(ViewIds.chg_in_hold_layout);
                                // 依所屬分組套用欄位顯示設定
                                if (part == 0 && pinnedPos == 1) {
                                    changeView.setVisibility(chgSelected ? View.VISIBLE : View.GONE);
                                    prevHoldView.setVisibility(prevSelected ? View.VISIBLE : View.GONE);
                                    totalHoldView.setVisibility(totalSelected ? View.VISIBLE : View.GONE);
                                    prevLayout.setVisibility(prevSelected ? View.VISIBLE : View.GONE);
                                    totalLayout.setVisibility(totalSelected ? View.VISIBLE : View.GONE);
                                } else if (part == 1 && pinnedPos != 1) {
                                    changeView.setVisibility(chgSelected2 ? View.VISIBLE : View.GONE);
                                    prevHoldView.setVisibility(prevSelected2 ? View.VISIBLE : View.GONE);
                                    totalHoldView.setVisibility(totalSelected2 ? View.VISIBLE : View.GONE);
                                    prevLayout.setVisibility(prevSelected2 ? View.VISIBLE : View.GONE);
                                    totalLayout.setVisibility(totalSelected2 ? View.VISIBLE : View.GONE);
                                }
                                // The child's parent is stickyHeader itself. It is removed here
                                // and added back below, after its text sizes are reset to 13.
                                if (child.getParent() != null) {
                                    ((ViewGroup) child.getParent()).removeAllViews();
                                }
                                AppJumpUtil.setScaledTextSize(changeView, 13);
                                AppJumpUtil.setScaledTextSize(prevHoldView, 13);
                                AppJumpUtil.setScaledTextSize(totalHoldView, 13);
                                if (stickyHeader != null) {
                                    stickyHeader.removeAllViews();
                                    stickyHeader.addView(child);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onSpinnerSelected(int position) {
                    // A spinner change reloads the data without scrolling to the top or expanding
                    // the app bar, unlike a tab change.
                    performRequest();
                    MainHelper.delayRequestFullAd("", "D");
                }
            });
            BrokerUtils.initIcons(rootView, buyIconId, sellIconId);
        } catch (Exception e) {
        }
    }

    /**
     * 以最新的分組資料刷新列表
     */
    private void refreshSections() {
        try {
            if (adapter == null) return;
            // Requires the two entries that clearData adds. Before the first clear, or without an
            // adapter, nothing is pushed.
            if (sectionLists == null || sectionLists.size() <= 1) return;
            sectionLists.set(0, zeroPartList);
            sectionLists.set(1, onePartList);
            // The static lists hold the absolute changes of each section, collected in
            // requestData, and are passed in before the rows.
            adapter.setMaxRatios(VelbenixUiHelper.participantList, VelbenixUiHelper.stockList);
            adapter.setData(sectionLists);
        } catch (Exception ex) {
        }
    }

    /**
     * clearData：清除持股變動分頁資料
     */
    private void clearData() {
        try {
            // Each clear first tries to show guide page 46. The tip appears only under the
            // conditions checked in showGuideTip.
            showGuideTip(46);
            holdingDate = "";
            if (null != zeroChangeSum) {
                zeroChangeSum = BigDecimal.ZERO;
            }
            if (null != oneChangeSum) {
                oneChangeSum = BigDecimal.ZERO;
            }
            // These static lists are cleared on every request, so other pages that read them see
            // them empty until the new response has been parsed.
            if (null != VelbenixUiHelper.participantList) VelbenixUiHelper.participantList.clear();
            if (null != VelbenixUiHelper.stockList) VelbenixUiHelper.stockList.clear();
            if (null != adapter) {
                if (null != zeroPartList) zeroPartList.clear();
                if (null != onePartList) onePartList.clear();
                // sectionLists is rebuilt only when the adapter exists, so a clear before
                // initViews leaves it empty.
                if (null != sectionLists) {
                    sectionLists.clear();
                    sectionLists.add(0, zeroPartList);
                    sectionLists.add(1, onePartList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestData() {
        try {
            // The URL depends on the selected period tab together with a fixed flag and span count
            // from VelbenixUiHelper.
            String url = VelbenixUiHelper.buildStockChangeUrl(VelbenixUiHelper.selectedTab, VelbenixUiHelper.defaultFlagOn, VelbenixUiHelper.defaultSpanCount);
            RequestCommand.send4StringData(new Response.Listener<String>() {
                public void handleResponse(String dResponse) {
                    try {
                        // The sums are reset here as well as in clearData, so a response always
                        // starts counting from zero.
                        if (null != zeroChangeSum) {
                            zeroChangeSum = BigDecimal.ZERO;
                        }
                        if (null != oneChangeSum) {
                            oneChangeSum = BigDecimal.ZERO;
                        }
                        // Each line is one CSV record. Fields 0 to 9 are stored under fixed keys,
                        // and any fields after the tenth are ignored.
                        String[] rows = dResponse.split("\\n");
                        for (String row : rows) {
                            String[] items = StringUtil.splitCsv(row);
                            // A row with fewer than ten fields is skipped, and parsing goes on
                            // with the next row. A trailing empty line after the last "\n" is
                            // skipped the same way.
                            if (items.length < 10) {
                                continue;
                            }
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("part", items[0]);
                            map.put("holdingDate", items[1]);
                            map.put("pid", items[2]);
                            map.put("velbenixId", items[3]);
                            map.put("nDayChg", items[4]);
                            map.put("nDayPctChg", items[5]);
                            map.put("iSCPct", items[6]);
                            map.put("nDayISCPct", items[7]);
                            map.put("nameEng", items[8]);
                            map.put("nameChi", items[9]);
                            // Keeps the largest date as a string comparison. For same-format
                            // yyyy-MM-dd strings, the larger string is the later day.
                            if (!StringUtil.isBlank(map.get("holdingDate")) && map.get("holdingDate").compareTo(holdingDate) > 0) {
                                holdingDate = map.get("holdingDate");
                            }
                            if (items[0] != null) {
                                // Only "0" goes to section 0. Any other non-null part value, such
                                // as "1" or "2", goes to section 1.
                                if (items[0].equalsIgnoreCase("0")) {
                                    try {
                                        if (null != zeroPartList) zeroPartList.add(map);
                                        if (!StringUtil.isBlank(map.get("nDayChg"))) {
                                            if (null != zeroChangeSum) {
                                                // A value that cannot be parsed counts as 0. Going
                                                // through Double.toString keeps the decimal form, so
                                                // 0.1 adds exactly 0.1 rather than the longer exact
                                                // binary value of the double. For example, rows with
                                                // -1500 and 300 give a sum of 1800.0.
                                                zeroChangeSum = zeroChangeSum.add(new BigDecimal(Double.toString(Math.abs(StringUtil.parseDoubleWithDefault(map.get("nDayChg").trim(), 0)))));
                                            }
                                        }
                                        if (!StringUtil.isBlank(map.get("nDayChg"))) {
                                            // The same absolute change, as a float, is stored for
                                            // the adapter's ratio scaling in section 0.
                                            if (null != VelbenixUiHelper.participantList) VelbenixUiHelper.participantList.add(Math.abs(StringUtil.parseFloatWithDefault(map.get("nDayChg").trim(), 0.0f)));
                                        }
                                    } catch (Exception e) {
                                    }
                                } else {
                                    try {
                                        if (null != onePartList) onePartList.add(map);
                                        if (!StringUtil.isBlank(map.get("nDayChg"))) {
                                            if (null != oneChangeSum) {
                                                oneChangeSum = oneChangeSum.add(new BigDecimal(Double.toString(Math.abs(StringUtil.parseDoubleWithDefault(map.get("nDayChg").trim(), 0)))));
                                            }
                                        }
                                        if (!StringUtil.isBlank(map.get("nDayChg"))) {
                                            // The section 1 counterpart, stored in stockList.
                                            if (null != VelbenixUiHelper.stockList) VelbenixUiHelper.stockList.add(Math.abs(StringUtil.parseFloatWithDefault(map.get("nDayChg").trim(), 0.0f)));
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                        // Only a load started by a swipe stops the spinner with 0 here. The
                        // exception path below passes 1 whether or not a swipe started it.
                        if (isRefreshing) {
                            isRefreshing = false;
                            PullToRefreshLayout mSwipeRefreshLayout = swipe;
                            if (mSwipeRefreshLayout != null) {
                                mSwipeRefreshLayout.refreshFinish(0);
                            }
                        }
                        VelbenixHoldingFragment4.this.setLoadingVisibility(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PullToRefreshLayout mSwipeRefreshLayout2 = swipe;
                        if (mSwipeRefreshLayout2 != null) {
                            mSwipeRefreshLayout2.refreshFinish(1);
                        }
                        VelbenixHoldingFragment4.this.setLoadingVisibility(false);
                    }
                    Handler myHandler = mHandler;
                    if (myHandler != null) {
                        // The message is posted on both the success and exception paths, so the
                        // list is always redrawn from whatever was parsed.
                        myHandler.sendEmptyMessage(msgRefresh);
                    }
                }

                @Override
                public void onResponse(String s) {
                    // Volley calls onResponse, which hands the body straight to handleResponse.
                    handleResponse(s);
                }
            }, new AppJumpUtil.RefreshErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    try {
                        VelbenixHoldingFragment4.this.setLoadingVisibility(false);
                        if (mHandler != null) {
                            // After a network error the same msgRefresh is posted. The emptied
                            // lists and zero totals set by clearData are then shown.
                            mHandler.sendEmptyMessage(msgRefresh);
                        }
                        if (swipe != null) {
                            swipe.refreshFinish(1);
                        }
                    } catch (Exception ex) {
                    }
                }
            }, url, "");
        } catch (Exception e) {
            // When building or sending the request throws, only the refresh indicator is stopped.
            // The loading view is not touched here.
            if (swipe != null) {
                swipe.refreshFinish(1);
            }
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false and does not scroll when there is no list or it has no rows.
        if (recycler == null || adapter.getItemCount() <= 0) {
            return false;
        }
        recycler.scrollToPosition(0);
        return true;
    }

    public void reloadFromTop() {
        refreshChildAndScrollTop();
        if (appBar != null) {
            // Expanding the app bar and scrolling to row 0 restore both conditions the swipe gate
            // needs, so pull-to-refresh is allowed again after the reload.
            appBar.setExpanded(true);
        }
        performRequest();
        MainHelper.delayRequestFullAd("", "D");
    }

    @Override
    public void _refreshUI(Message msg) {
        if (msg.what == msgRefresh && adapter != null) {
            try {
                // A blank or unformattable date gives an empty footer instead of the initial
                // no-data text.
                String stockType = VelbenixUiHelper.formatIsoDateAsDayMonth(holdingDate);
                adapter.setFooter(false, StringUtil.isBlank(stockType) ? "" : stockType);
                // Totals are set before the rows are pushed by refreshSections.
                adapter.setTotals(zeroChangeSum, oneChangeSum);
                refreshSections();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VelbenixSummaryAdapter summaryAdapter = adapter;
        if (summaryAdapter != null) {
            // Popups opened by the adapter are dismissed when this fragment's view is destroyed.
            summaryAdapter.dismissPopups();
        }
    }

    @Override
    public void sendRequest() {
        // The clear must come first. requestData only appends to the lists, so without it each
        // load would add its rows to the previous ones.
        clearData();
        requestData();
    }

    // 若無其他導覽提示待顯示，於主內容位置顯示指定頁面的導覽提示
    public void showGuideTip(final int page) {
        try {
            // A tip is shown only if guide 43 has been seen and is not currently on screen, and
            // the requested page has not been seen yet.
            if (!GuideManager.isGuideUnseen(43) && (!GuideManager.isShowingGuide(43) || !GuideManager.currentGuide.isShowing())) {
                if (GuideManager.isGuideUnseen(page)) {
                    if (mainContent != null && mainContent.getVisibility() == View.VISIBLE) {
                        // Posting waits until the content has been laid out, so the screen
                        // position is valid. The array receives the x value at index 0 and the y
                        // value at index 1.
                        mainContent.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int[] aHeight = new int[2];
                                    mainContent.getLocationOnScreen(aHeight);
                                    GuideManager.showGuideForIds(page, aHeight);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean visibility) {
        super.setUserVisibleHint(visibility);
        // Screen logging, the access check and the ad delay run only when the page becomes visible
        // and VelbenixUiHelper.pageStart is 0.
        if (visibility && (VelbenixUiHelper.pageStart == 0)) {
            AppJumpUtil.logScreen("VELBENIX_Stock_ChangeInHolding");
            VelbenixMainFragment instance = VelbenixMainFragment.instance;
            if (instance != null) {
                instance.checkVelbenixAccess();
            }
            MainHelper.delayRequestFullAd("", "D");
        }
    }
}
