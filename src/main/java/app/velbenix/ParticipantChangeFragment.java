/*
 * Shows participants' changes in holding as two lists in a recycler with pinned section headers,
 * with a row of period tags above it. Rows whose first CSV column is "0" go to the first list and
 * all other rows to the second. sendRequest clears the shared state, then loadData fetches CSV
 * text for the selected period, parses each row into a map and collects absolute change values
 * into VelbenixUiHelper's static lists. When the request ends, whether it succeeds or fails,
 * refreshDoneMsg is posted and _refreshUI passes the lists, those values and the latest holding
 * date to VelbenixParticipantAdapter. The scroll and app bar listeners share firstVisiblePos and
 * atTop to decide when swipe-to-refresh may start.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderAdapter;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.broker.BrokerStockFlowLayout;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;

import app.broker.BrokerUtils;
import app.broker.FlowLabelAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.res.ArrayIds;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class ParticipantChangeFragment extends RefreshContentFragment{
    private int sellIconRes, buyIconRes;
    private View rootView;
    private BrokerStockFlowLayout stockFlowLayout;
    private int stockBgRes;
    /**
     * buyList and sellList are never reassigned; they are cleared and refilled in place, and
     * pageLists holds them at indexes 0 and 1 so adapter sections 0 and 1 map to them directly.
     */
    private ArrayList buyList = new ArrayList(), sellList = new ArrayList();
    /**
     * Holds [buyList, sellList] once clearData has run; refreshAdapterData writes to it only when
     * it already has at least two entries.
     */
    private List pageLists = new ArrayList();

    private FlowLabelAdapter stockFlowAdapter;

    private AppBarLayout appBar;
    private SharedPreferences preferences;
    private List spinnerItems;
    private VelbenixParticipantAdapter adapter;
    private PinnedHeaderRecyclerView brokerRecycler;
    private LinearLayout fixHead;

    /**
     * Adapter position of the section header now copied into fixHead, or -1 when the scroll
     * listener found none; onExpandSettingsChanged treats 0 as the first section's header and any
     * other index as the second's.
     */
    private int selectedIndex = -1;

    /**
     * refreshDoneMsg is the code that both the success and the error path of loadData post and
     * that _refreshUI handles.
     */
    private final int refreshStartMsg = 10000, refreshDoneMsg = 10001;

    /**
     * Latest holdingDate seen in the current response, kept as a string; while it is empty, any
     * non-blank date replaces it.
     */
    private String maxDate = "";
    private LayoutInflater inflater;
    private TransTextView participantSpinner;

    /**
     * Keeps the preferences in a field because onAttach runs before onCreateView, and initViews
     * passes them to VelbenixParticipantAdapter.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        SharedPreferences preferences = AppJumpUtil.appContext.getSharedPreferences("velbenixOptional", Context.MODE_PRIVATE);
        this.preferences = preferences;
    }

    /**
     * Inflates the layout with no parent, wires it in initViews, and returns whatever createView
     * builds from rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        code108 = new String[]{"velbenix_participant_codes"};
        rootView = inflater.inflate(LayoutRes.com_talrotia_velbenix_participant_change, null);
        initViews();
        return createView(rootView);
    }

    /**
     * Every lookup and listener registration runs inside one try, so an exception at any step,
     * such as a view id missing from the layout, leaves all later steps undone with nothing
     * reported.
     */
    private void initViews() {
        try {
            int[] attrs = new int[]{AttrRes.com_talrotia_borker_country_icon_buy,
                    AttrRes.com_talrotia_borker_country_icon_sell,
                    AttrRes.com_talrotia_broker_levy_ad_stock_bg};
            // Resolves three theme attributes against the current activity; -1 is stored for any
            // attribute the theme does not set, and the TypedArray is recycled once read.
            TypedArray array = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(attrs);
            buyIconRes = array.getResourceId(0, -1);
            sellIconRes = array.getResourceId(1, -1);
            stockBgRes = array.getResourceId(2, -1);
            array.recycle();

            spinnerItems = new ArrayList();
            spinnerItems.addAll(Arrays.asList(AppJumpUtil.getStringArray(ArrayIds.com_talrotia_velbenix_summary_spinner)));
            fixHead = rootView.findViewById(ViewIds.fixHead);
            if (fixHead != null) {
                // An empty click listener makes fixHead clickable, so taps on the pinned header
                // copy are consumed there and do not reach the list row underneath.
                fixHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
            participantSpinner = rootView.findViewById(ViewIds.tv_participant_spinner);

            brokerRecycler = rootView.findViewById(ViewIds.broker_recycler);
            brokerRecycler.setLayoutManager(new LinearLayoutManager(AppJumpUtil.appContext));

            swipe = rootView.findViewById(ViewIds.refresh_layout);
            if(swipe != null){
                swipe.setProgressViewOffset(false, -40, 100);
            }
            appBar = rootView.findViewById(ViewIds.appBar);
            // The offset is 0 when the app bar is fully expanded and negative while it collapses;
            // atTop records the fully expanded case.
            appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    try {
                        if (verticalOffset >= 0) {
                            atTop = true;
                        } else {
                            atTop = false;
                        }
                        // Refresh is allowed only when the app bar is fully expanded and the first
                        // item is completely visible; the scroll listener applies the same rule
                        // with its own latest value.
                        if (swipe != null)
                            swipe.setEnabled(atTop && firstVisiblePos == 0);
                    } catch (Exception e) {
                    }
                }
            });
            brokerRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // The header view built for the pinned copy and the adapter position it was bound
                // to; they are reused while the top section stays the same, so a new holder is
                // created only when the section changes.
                View cachedHeader;
                int cachedPosition = -1;
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    try {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        firstVisiblePos = layoutManager.findFirstCompletelyVisibleItemPosition();

                        // With no children the layout manager reports RecyclerView.NO_POSITION
                        // (-1); counting an empty list as position 0 keeps pull-to-refresh
                        // available on it.
                        firstVisiblePos = recyclerView.getChildCount() == 0 ? 0 : firstVisiblePos;
                        if (swipe != null)
                            swipe.setEnabled(atTop && firstVisiblePos == 0);
                    } catch (Exception e) {
                    }
                    // Keep a copy of the current section header pinned above the list
                     try {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter instanceof PinnedHeaderAdapter) {
                            if (recyclerView.getChildCount() > 0) {
                                PinnedHeaderAdapter pinnedAdapter = (PinnedHeaderAdapter) adapter;
                                View firstChild = recyclerView.getChildAt(0);
                                int firstChildPosition = recyclerView.getChildAdapterPosition(firstChild);
                                // The helper returns the header position that owns the first
                                // visible child, or -1 when there is none, in which case fixHead
                                // is hidden below.
                                selectedIndex = VelbenixUiHelper.findPinnedHeaderPosition(firstChildPosition, pinnedAdapter);
                                if (selectedIndex != -1) {
                                    if (cachedPosition != selectedIndex || cachedHeader == null) {
                                        // Creates and binds a header view outside the RecyclerView
                                        // by calling the adapter directly with the header's view
                                        // type and position.
                                        RecyclerView.ViewHolder holder = pinnedAdapter.onCreateViewHolder(recyclerView, pinnedAdapter.getItemViewType(selectedIndex));
                                        pinnedAdapter.onBindViewHolder(holder, selectedIndex);
                                        cachedHeader = holder.itemView;
                                        cachedPosition = selectedIndex;
                                    }
                                    VelbenixUiHelper.layoutPinnedHeader(cachedHeader, recyclerView);
                                    // contactPoint becomes a negative top margin when the next
                                    // section header scrolls into the copy's space: with a copy 40
                                    // px high and a header child whose top is 25, the margin is 25
                                    // - 40 = -15, so the copy slides up. A header at or above top
                                    // 0, or at or below the copy's height, leaves it at 0; if
                                    // several match, the last one in child order wins.
                                    int contactPoint = 0;
                                    for (int i = 0; i < recyclerView.getChildCount(); i++) {
                                        View child = recyclerView.getChildAt(i);
                                        if (pinnedAdapter.isPinnedPosition(recyclerView.getChildAdapterPosition(child))) {
                                            int childTop = recyclerView.getChildAt(i).getTop();
                                            if (childTop < cachedHeader.getHeight() && childTop > 0) {
                                                contactPoint = childTop - cachedHeader.getHeight();
                                            }
                                        }
                                    }
                                    // The header may still sit in fixHead from the previous
                                    // scroll, and a view that has a parent cannot be added to
                                    // another, so it is detached first.
                                    if (fixHead != null && cachedHeader != null) {
                                        if (cachedHeader.getParent() != null) {
                                            ((ViewGroup) cachedHeader.getParent()).removeAllViews();
                                        }
                                        fixHead.removeAllViews();
                                        fixHead.addView(cachedHeader);
                                        fixHead.setVisibility(View.VISIBLE);
                                        // The cast requires fixHead's parent to be a FrameLayout;
                                        // otherwise it throws and the catch below drops the
                                        // update.
                                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fixHead.getLayoutParams();
                                        layoutParams.topMargin = contactPoint;
                                        layoutParams.height = cachedHeader.getHeight();
                                        fixHead.setLayoutParams(layoutParams);
                                    }
                                } else {
                                    if (fixHead != null) {
                                        fixHead.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                     } catch (Exception e) {
                    }
                }
            });

            stockFlowLayout = rootView.findViewById(ViewIds.taglayout);
            stockFlowLayout.setTagClickListener(new BrokerStockFlowLayout.TagClickListener() {
                @Override
                public void onSelectionChanged(int selectedType, int selectedSubType) {
                    // -1 means no tag is selected, and a tap on the period already shown does
                    // nothing; the static pageNumber is what loadData reads to build the URL.
                    if (selectedType == -1) {
                        return;
                    }
                    if (VelbenixUiHelper.pageNumber == selectedType) {
                        return;
                    }
                    AppJumpUtil.logEvent("Click", "VELBENIX_Participant_ChangeInHolding_ClickRange");
                    VelbenixUiHelper.pageNumber = selectedType;
                    refresh4();
                }
            });
            stockFlowAdapter = new FlowLabelAdapter(AppJumpUtil.currentActivity, VelbenixUiHelper.getPeriodLabels());
            // Marks the period held in VelbenixUiHelper.pageNumber as selected, so the tags match
            // the period that loadData requests.
            stockFlowLayout.setSelecPos(VelbenixUiHelper.pageNumber);
            stockFlowLayout.setAdapter(stockFlowAdapter);
            if (swipe!=null)
                swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // isRefreshing tells handleResponse to finish the swipe animation with
                        // code 0 after a successful parse.
                        isRefreshing = true;
                        performRequest();
                        MainHelper.delayRequestFullAd("","D", new Bundle[0]);
                        VelbenixMainFragment velbenixMainFragment = VelbenixMainFragment.instance;
                        if (velbenixMainFragment != null) {
                            velbenixMainFragment.checkVelbenixAccess();
                        }
                    }
                });

            // Until a response is handled, the footer shows the no-data text; _refreshUI later
            // replaces it with the formatted holding date.
            adapter = new VelbenixParticipantAdapter(pageLists, inflater, preferences);
            adapter.setFooter(false, AppJumpUtil.getResString(StringRes2.com_talrotia_nodata));
            brokerRecycler.setAdapter(adapter);
            adapter.setListener(new VelbenixParticipantAdapter.ParticipantActionListener() {
                @Override
                public void onRowClick(int section, int row) {
                    // Falls back to defaultFlagOn and an empty name when the row is out of range
                    // or its map cannot be read. Section 0 reads buyList and section 1 reads
                    // sellList, matching pageLists order, and getLocalized picks between the
                    // English and Chinese names.
                    String stockCode = VelbenixUiHelper.defaultFlagOn;
                    String stockName = "";
                        try {
                            if (section == 0) {
                                if (buyList != null && buyList.size() > row && buyList.get(row) != null) {
                                    stockCode = (String) ((Map) buyList.get(row)).get("stockCode");
                                    stockName = BrokerUtils.getLocalized((String) ((Map) buyList.get(row)).get("nameEng"), (String) ((Map) buyList.get(row)).get("nameChi"));
                                }
                            } else if(section == 1){
                                if (sellList != null && sellList.size() > row && sellList.get(row) != null) {
                                    stockCode = (String) ((Map) sellList.get(row)).get("stockCode");
                                    stockName = BrokerUtils.getLocalized((String) ((Map) sellList.get(row)).get("nameEng"), (String) ((Map) sellList.get(row)).get("nameChi"));
                                }
                            }
                        } catch (Exception e) {
                            stockCode = VelbenixUiHelper.defaultFlagOn;
                            e.printStackTrace();
                        }

                    // The detail opens only when the main fragment is the current fragment;
                    // otherwise the click has no effect.
                    if (AppJumpUtil.currentFragment instanceof VelbenixMainFragment){
                        VelbenixMainFragment mainFragment = (VelbenixMainFragment)AppJumpUtil.currentFragment;
                        mainFragment.showHoldingDetail(stockCode, VelbenixUiHelper.defaultFlagOff, stockName);
                    }
                }

                // The copy in fixHead is a separate view from the header inside the list, so
                // visibility changes are applied to it here. Section 0 flags apply only when the
                // copy was bound at position 0, and section 1 flags only when it was bound
                // anywhere else; a copy of the other section is left unchanged.
                @Override
                public void onExpandSettingsChanged(int section, boolean showChange0, boolean showPrev0, boolean showTotal0, boolean showChange1, boolean showPrev1, boolean showTotal1) {
                    try {
                        if (fixHead != null) {
                            if (fixHead.getChildAt(0) != null) {
                                if (selectedIndex != -1) {
                                    View view = fixHead.getChildAt(0);
                                    TransTextView change = view.findViewById(ViewIds.change);
                                    TransTextView prevHold = view.findViewById(ViewIds.prev_hold);
                                    TransTextView totalHold = view.findViewById(ViewIds.total_hold);
                                    LinearLayout prevll = view.findViewById(ViewIds.prev_ll);
                                    LinearLayout totalll = view.findViewById(ViewIds.total_ll);
                                    totalll.findViewById(ViewIds.chg_in_hold_layout);

                                    ImageView totalArrow = view.findViewById(ViewIds.total_arrow);

                                    if (section == 0 && selectedIndex == 0) {
                                        change.setVisibility(showChange0 ? View.VISIBLE : View.GONE);
                                        prevHold.setVisibility(showPrev0 ? View.VISIBLE : View.GONE);
                                        totalHold.setVisibility(showTotal0 ? View.VISIBLE : View.GONE);
                                        prevll.setVisibility(showPrev0 ? View.VISIBLE : View.GONE);
                                        totalll.setVisibility(showTotal0 ? View.VISIBLE : View.GONE);

                                        // The arrow shows only when both the previous and total
                                        // columns are visible; showPrev0 true with showTotal0
                                        // false hides it.
                                        totalArrow.setVisibility((showPrev0 && showTotal0) ? View.VISIBLE: View.GONE);
                                    } else if (section == 1 && selectedIndex != 0) {
                                        change.setVisibility(showChange1 ? View.VISIBLE : View.GONE);
                                        prevHold.setVisibility(showPrev1 ? View.VISIBLE : View.GONE);
                                        totalHold.setVisibility(showTotal1 ? View.VISIBLE : View.GONE);
                                        prevll.setVisibility(showPrev1 ? View.VISIBLE : View.GONE);
                                        totalll.setVisibility(showTotal1 ? View.VISIBLE : View.GONE);

                                        totalArrow.setVisibility((showPrev1 && showTotal1) ? View.VISIBLE: View.GONE);
                                    }
                                    // addView rejects a child that still has a parent, so the
                                    // header is detached before it is added back to fixHead.
                                    if (view.getParent() != null) {
                                        ((ViewGroup) view.getParent()).removeAllViews();
                                    }
                                    AppJumpUtil.setScaledTextSize(change, 13f);
                                    AppJumpUtil.setScaledTextSize(prevHold, 13f);
                                    AppJumpUtil.setScaledTextSize(totalHold, 13f);
                                    if (fixHead != null) {
                                        fixHead.removeAllViews();
                                        fixHead.addView(view);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onCollapseToggle(int section, int position) {
                    try {
                        // Position 0 scrolls to the list's start and any other position scrolls to
                        // the last item; with 12 items that is index 11, placed at offset 0.
                        final int scrollToPosition = (position == 0) ? 0 : adapter.getItemCount() - 1;
                        if (brokerRecycler.getLayoutManager() != null && adapter.getItemCount() > scrollToPosition) {
                            ((LinearLayoutManager) brokerRecycler.getLayoutManager()).scrollToPositionWithOffset(scrollToPosition, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ((RelativeLayout) rootView.findViewById(ViewIds.velbenix_spinner)).setVisibility(View.GONE);
        }catch (Exception e){
        }
    }

    /**
     * Resets everything a new request rebuilds: the date, VelbenixUiHelper's static change-value
     * lists and both row lists. pageLists is rebuilt as [buyList, sellList] only when the adapter
     * exists, which gives refreshAdapterData the two entries it needs.
     */
    private void clearData(){
        try {
            maxDate = "";
            if (VelbenixUiHelper.participantList != null) {
                VelbenixUiHelper.participantList.clear();
            }
            if (VelbenixUiHelper.stockList != null) {
                VelbenixUiHelper.stockList.clear();
            }
            if (adapter != null) {
                if (buyList != null) buyList.clear();
                if (sellList != null) sellList.clear();
                if (pageLists != null) {
                    pageLists.clear();
                    pageLists.add(0, buyList);
                    pageLists.add(1, sellList);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The URL carries the selected period from VelbenixUiHelper.pageNumber. Both the success and
     * the error path post refreshDoneMsg, so the adapter is refreshed either way.
     */
    private void loadData(){
        try {
            String url = VelbenixUiHelper.buildParticipantChangeUrl(VelbenixUiHelper.pageNumber, VelbenixUiHelper.defaultFlagOff, VelbenixUiHelper.defaultSpanCount);

            RequestCommand.send4StringData(new Response.Listener() {
                public void handleResponse(String response) {
                    try {
                        buyList.clear();
                        sellList.clear();
                        // Each line is one row; String.split drops trailing empty strings, so a
                        // final newline adds no row. A line with fewer than nine columns throws
                        // while being indexed below, and the outer catch then stops the parse and
                        // finishes the refresh with code 1.
                        String[] lines = response.split("\\n");
                        for(String row: lines){
                            String[] columns = StringUtil.splitCsv(row);
                            // Map columns: 0 part, 1 holdingDate, 2 stockCode, 3 nDayChg, 4 nDayPctChg,
                            // 5 iSCPct, 6 nDayISCPct, 7 nameEng, 8 nameChi
                            HashMap<String, String> obj = new HashMap<String, String>();
                            obj.put("part", columns[0]);
                            obj.put("holdingDate", columns[1]);
                            obj.put("stockCode", columns[2]);
                            obj.put("nDayChg", columns[3]);
                            obj.put("nDayPctChg", columns[4]);
                            obj.put("iSCPct", columns[5]);
                            obj.put("nDayISCPct", columns[6]);
                            // English name
                            obj.put("nameEng", columns[7]);
                            // Chinese name fallback to English if blank
                            obj.put("nameChi", StringUtil.isBlank(columns[8]) ? columns[7] : columns[8]);
                            // compareTo is lexicographic, so the greatest string wins; a blank
                            // date never replaces maxDate.
                            if(!StringUtil.isBlank(obj.get("holdingDate"))) {
                                if (obj.get("holdingDate").compareTo(maxDate) > 0) {
                                    maxDate = obj.get("holdingDate");
                                }
                            }
                            // Rows whose first column is "0" go to section 0; any other value,
                            // including blank, goes to section 1.
                            boolean isBuy = columns[0].equalsIgnoreCase("0");
                            try {
                                if (isBuy) {
                                    buyList.add(obj);
                                    // The row is added even when its change is blank; a blank
                                    // change is just left out of the static list.
                                    if(!StringUtil.isBlank(obj.get("nDayChg"))
                                            && VelbenixUiHelper.participantList != null) {
                                        // Only the absolute value is stored, so -1500 and 1500
                                        // both add 1500, and an unparsable value adds 0;
                                        // refreshAdapterData later passes these lists to
                                        // setMaxValues.
                                        float nDayChg = Math.abs(StringUtil.parseFloatWithDefault(obj.get("nDayChg").trim(), 0));
                                        VelbenixUiHelper.participantList.add(nDayChg);
                                    }
                                } else {
                                    sellList.add(obj);
                                    if(!StringUtil.isBlank(obj.get("nDayChg"))
                                            && VelbenixUiHelper.stockList != null){
                                        float nDayChg = Math.abs(StringUtil.parseFloatWithDefault(obj.get("nDayChg").trim(), 0));
                                        VelbenixUiHelper.stockList.add(nDayChg);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Only a pull-to-refresh request is finished here with success code 0,
                        // while every completed parse hides the loading view.
                        if (isRefreshing) {
                            isRefreshing = false;
                            if (swipe != null) {
                                swipe.refreshFinish(0);
                            }
                        }
                        setLoadingVisibility(false);
                    } catch (Exception e) {
                        // Rows read before the failing line stay in the lists and are still shown
                        // once refreshDoneMsg is handled.
                        e.printStackTrace();
                        if (swipe != null) {
                            swipe.refreshFinish(1);
                        }
                        setLoadingVisibility(false);
                    }

                    // Posting the message makes _refreshUI copy the lists into the adapter; if
                    // mHandler is null, the adapter is not updated.
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(refreshDoneMsg);
                    }
                }

                @Override
                public void onResponse(Object response) {
                    handleResponse((String) response);
                }
            }, new AppJumpUtil.RefreshErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // After the inherited handling, a failed request closes the refresh with code
                    // 1 and still posts refreshDoneMsg, so the adapter shows the lists that
                    // clearData emptied.
                    super.onErrorResponse(error);
                    try {
                        setLoadingVisibility(false);
                        if (swipe != null) {
                            swipe.refreshFinish(1);
                        }
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(refreshDoneMsg);
                        }
                    } catch (Exception e) {
                    }
                }
            }, url, "");
        }catch (Exception e){
        }
    }

    /**
     * Puts the same list objects back at positions 0 and 1 before handing pageLists to setData,
     * then passes the buy and sell absolute-change lists, in that order, to setMaxValues.
     */
    private void refreshAdapterData(){
        try{
            if(pageLists != null && pageLists.size() > 1) {
                pageLists.set(0, buyList);
                pageLists.set(1, sellList);
                if(adapter != null) {
                    adapter.setData(pageLists);
                }
                if(adapter != null) {
                    adapter.setMaxValues(VelbenixUiHelper.participantList, VelbenixUiHelper.stockList);
                }
            }
        }catch (Exception e){}
    }

    /**
     * Only refreshDoneMsg is handled; any other code is ignored. The footer is set before the data
     * is refreshed.
     */
    @Override
    public void _refreshUI(Message msg){
        switch (msg.what){
            case refreshDoneMsg:
                try {
                    if(adapter != null) {
                        // Show latest holding date as footer
                        String footer = VelbenixUiHelper.formatIsoDateAsDayMonth(maxDate);
                        adapter.setFooter(false, StringUtil.isBlank(footer) ? "" : footer);
                        refreshAdapterData();
                    }
                } catch (Exception e) {
                }
                break;
        }

    }

    /**
     * Both listeners write these fields and read them together, so each decides swipe enabling
     * with the other's latest value.
     */
    int firstVisiblePos = 0;
    boolean atTop = false;

    /**
     * Scrolls to the first item and returns true only when the adapter has at least one item;
     * false means nothing was scrolled.
     */
    @Override
    public boolean refreshChildAndScrollTop(){
        boolean result = false;
        if (brokerRecycler != null && adapter.getItemCount() > 0) {
            brokerRecycler.scrollToPosition(0);
            result = true;
        }
        return result;
    }

    /**
     * Clearing must come first: handleResponse clears only the row lists, so without clearData the
     * static change lists and maxDate would keep values from the previous period.
     */
    @Override
    public void sendRequest(){
        clearData();
        loadData();
    }

    /**
     * Asks the adapter to dismiss its dialog once the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.dismissDialog();
        }
    }

    /**
     * When the page becomes visible while VelbenixUiHelper.pageCount is 0, logs the screen,
     * re-checks access through the main fragment if one exists and schedules the full-screen ad;
     * in any other case only the base call runs.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if(VelbenixUiHelper.pageCount == 0) {
                AppJumpUtil.logScreen("VELBENIX_Participant_ChangeInHolding");
                VelbenixMainFragment velbenixMainFragment = VelbenixMainFragment.instance;
                if (velbenixMainFragment != null) {
                    velbenixMainFragment.checkVelbenixAccess();
                }
                MainHelper.delayRequestFullAd("","D", new Bundle[0]);
            }
        }
    }

    private int lastIndex = 0;
    private String lastCode = "";
    /**
     * Runs after a new period is picked: scrolls the list to the top, fully expands the app bar,
     * starts the request and schedules the full-screen ad.
     */
    public void refresh4(){
        try {
            refreshChildAndScrollTop();
            if (appBar != null) {
                appBar.setExpanded(true);
            }
            performRequest();
            MainHelper.delayRequestFullAd("","D", new Bundle[0]);
        } catch (Exception e) {
        }
    }

}
