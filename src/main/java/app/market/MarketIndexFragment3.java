/*
 * Shows market indexes of one group (local, China, global or MSCI, chosen by the "type" argument)
 * as a tabbed list with pinned section headers and one extra header row for the "HSIS.AOI" item.
 * onCreate reads the type, onCreateView builds the views, and sendRequest builds the tab and code
 * structure once from MarketDataCache before it starts a RefreshThread for the codes on screen.
 * Incoming quotes reach handleQuoteStruct, which fills the matching WatchlistItem. Handler
 * messages then repaint the adapter and the header row. The code list, itemMap, tabCodeLists and
 * aoiItem are shared state that reset() clears, in both structList and onDestroyView.
 */
package app.market;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.TabAutoStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.StockListFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.MarketIndexAdapter2;
import app.adapters.RowViewHolder;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import app.symbol.IndexJsonStruct;
import app.symbol.StockInfo;
import app.marketdata.MarketDataCache;
import app.model.CountTotals;
import quote.fields.WatchlistItem;
import quote.QuoteItem;
import chart.ChartRefresher;

public class MarketIndexFragment3 extends StockListFragment {

    /**
     * Quote field keys requested for each code, also passed to RequestCommand; fillItem reads each
     * of these eight keys.
     */
    private String[] fieldIds = {"40", "36", "34", "92", "41", "42", "37", "49"};
    private RowViewHolder headerHolder;
    private PinnedHeaderListView listView5;
    private MarketIndexAdapter2 adapter;
    private View rootView;
    private View listHeader;

    private LinearLayout timeLayout;
    private TransTextView time2Text;
    private TransTextView timeText;
    private View globalPopupLayout;
    private View globalPopupTextView;
    /**
     * Maps a quote code to its WatchlistItem. mergeCodes fills it and handleQuoteStruct looks
     * codes up in it. The same map is handed to the adapter when it is built.
     */
    private HashMap itemMap = new HashMap();
    private LayoutInflater inflater;
    private TabAutoStrip tabStrip;
    private int textColor;
    private String[] lastTabs;
    /**
     * Set only when the market data has a top-level item with code "HSIS.AOI". That item is shown
     * in the list header row rather than as a tab. Its code is stored through setPrevClose, and
     * handleQuoteStruct matches incoming codes against getPrevClose.
     */
    private WatchlistItem aoiItem;
    List sourceItems = new ArrayList<>();
    /**
     * One list of child codes for each top-level item other than AOI, in source order, handed to
     * the adapter as the sections behind the tabs.
     */
    private List tabCodeLists = Collections.synchronizedList(new ArrayList());
    /**
     * True until structList runs; reset() sets it back, so the next sendRequest after
     * onDestroyView rebuilds the structure.
     */
    private boolean needStructList = true;
    private String type = "";//LocalIndex ChinaIndex GlobalIndex MSCIIndex

    /**
     * Binds the row views of a list item into the holder, then trims the row: it hides the second
     * row, high/low, change percentage, arrow and change cells, colours the nominal cell with the
     * theme colour, and fixes the row at 40 in height with a 14 scaled title. Here it is used only
     * for the AOI header row, so textColor must already be read.
     */
    private void initHolder(RowViewHolder holder, View view) {
        holder.rootView =  view.findViewById(ViewIds.parent);
        holder.titleText = (TextView)view.findViewById(ViewIds.name);
        holder.textCell3 = (TransTextView)view.findViewById(ViewIds.nominal);
        holder.textCell4 = (TransTextView)view.findViewById(ViewIds.change);
        holder.textCell5 = (TransTextView)view.findViewById(ViewIds.change_per);
        holder.textCell7 = (TransTextView)view.findViewById(ViewIds.turnover);
        holder.textCell8 = (TransTextView)view.findViewById(ViewIds.close);
        holder.iconImage = (ImageView)view.findViewById(ViewIds.arrow_img);
        holder.firstRow = (LinearLayout)view.findViewById(ViewIds.updown_bar_ly);
        holder.secondRow = (LinearLayout)view.findViewById(ViewIds.expend_ly);
        holder.textCell6 = (TransTextView)view.findViewById(ViewIds.high_low);
        holder.textCell9 = (TransTextView)view.findViewById(ViewIds.up_tv);
        holder.textCell10 = (TransTextView)view.findViewById(ViewIds.nochg_tv);
        holder.textCell11 = (TransTextView)view.findViewById(ViewIds.down_tv);
        holder.textCell12 = (TransTextView)view.findViewById(ViewIds.up_bg);
        holder.textCell13 = (TransTextView)view.findViewById(ViewIds.invariant_bg);
        holder.textCell14 = (TransTextView)view.findViewById(ViewIds.down_bg);
        holder.trailIcon = (ImageView)view.findViewById(ViewIds.chart);
        holder.loadingBar = (ProgressBar)view.findViewById(ViewIds.progressBar1);
        holder.textCell3.setTextColor(textColor);
        holder.secondRow.setVisibility(View.GONE);
        holder.textCell6.setVisibility(View.GONE);
        holder.textCell5.setVisibility(View.GONE);
        holder.iconImage.setVisibility(View.GONE);
        holder.textCell4.setVisibility(View.GONE);
        AppJumpUtil.setScaledTextSize(holder.titleText, 14.0F);
        AppJumpUtil.setViewSize(view.findViewById(ViewIds.nomal_ly), ViewGroup.LayoutParams.MATCH_PARENT, 40);
    }

    /**
     * Returns false when either array is null, so the first comparison after reset (lastTabs null)
     * always counts as a change. Otherwise titles are compared in order, element by element.
     */
    private boolean isSameTabs(String[] oldTabs, String[] newTabs) {
        if(oldTabs == null || newTabs == null){
            return false;
        }
        if (oldTabs.length != newTabs.length) {
            return false;
        }
        for (int i = 0; i < oldTabs.length; i++) {
            if (!oldTabs[i].equals(newTabs[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(LayoutRes.com_talrotia_market_index_main_local, null);
        code108=new String[]{"index_json2"};
        initViews();
        typeParam = RequestCommand.groupIdParam +"=rt&type=index";
        fieldList = QuoteHelper.toList(fieldIds);
        return createView(rootView);
    }

    /**
     * Shared by every tab strip that setupTabs creates, so a rebuilt strip keeps the same
     * behaviour.
     */
    private TabAutoStrip.TabSelectedListener listener = new TabAutoStrip.TabSelectedListener() {

        @Override
        public void onTabSelected(int index) {
            selectedTabIndex = index;
            if(listView5!=null){
                // A synthetic ACTION_CANCEL ends any touch scroll in progress, so the jump below
                // is not overridden by a finger still on the list.
                listView5.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_CANCEL,
                        0,
                        0,
                        0));
                // Jumps to the list position the adapter reports for the first row of the chosen
                // section, plus one when an AOI item exists. For example, if getItemId(2,0)
                // returns 10 and AOI is present, the selection becomes 11.
                listView5.setSelection((int)adapter.getItemId(index,0)+(aoiItem!=null?1:0));
                // After the jump, reports an idle scroll state on the next frame so chart refresh
                // and the base class's visible-row handling run for the new rows, just as after a
                // real scroll.
                listView5.post(new Runnable() {
                    public void run() {

                        MarketIndexFragment3.this.onScrollStateChanged(listView5, OnScrollListener.SCROLL_STATE_IDLE);
                    }
                });
            }
        }

        @Override
        public void onTabReselected(int position) {
        }
    };

    /**
     * Looks the strip up again each time because reset() nulls tabStrip. With a single title the
     * strip wraps its width. Padding is 6 scaled by the app scale factor and screen density.
     */
    private void setupTabs(String[] tabTitles) {

        tabStrip = (TabAutoStrip)rootView.findViewById(ViewIds.id_tab);
        tabStrip.setWrapWidth(tabTitles.length == 1);
        tabStrip.setTabPadding(6 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        tabStrip.setTabs(tabTitles);
        // Fitting is posted so it runs after the strip has been laid out with the new titles and
        // has a measured width.
        tabStrip.post(new Runnable() {

            @Override
            public void run() {

                fitTabs();
            }
        });
        tabStrip.setTabSelectedListener(listener);
    }

    private void fitTabs() {

        // The null check covers a reset() that ran between posting and running.
        if (tabStrip != null) {
            tabStrip.fitTabsToWidth();
        }
    }

    private final void initViews(){
        timeLayout=(LinearLayout)rootView.findViewById(ViewIds.time_ll);
        timeText=(TransTextView)rootView.findViewById(ViewIds.time);
        time2Text=(TransTextView)rootView.findViewById(ViewIds.time2);
        // The delayed-data tip is shown only when the quotes are not real time.
        rootView.findViewById(ViewIds.tips_hkex).setVisibility(AppJumpUtil.isRealTime()?View.GONE:View.VISIBLE);
        listView5 = (PinnedHeaderListView)rootView.findViewById(ViewIds.list);
        initHeader();
        adapter = new MarketIndexAdapter2(type,itemMap,iconDrawables,inflater);
        listView5.setAdapter(adapter);
        initPullToRefresh(rootView);
        // The list takes part in pull-to-refresh only when the swipe container allows pulling.
        if(swipe.getPullable()){
            listView5.setSwipe(swipe);
        }
        listView5.setOnScrollListener(this);
        listView5.setmPinnedHeaderCallBack(new PinnedHeaderListView.PinnedHeaderCallBack() {
            @Override
            public void onHeaderChange(int index, int position) {
                // When the user is dragging or flinging into a section other than the selected
                // tab, the tab highlight is cleared rather than moved. selectedTabIndex is left
                // unchanged, so selecting the same tab again still jumps.
                if(selectedTabIndex!=position&&(scrollState==OnScrollListener.SCROLL_STATE_TOUCH_SCROLL||scrollState==OnScrollListener.SCROLL_STATE_FLING)) {
                    tabStrip.selectItem(-1,false);
                }
            }
        });
        listHeader = rootView.findViewById(ViewIds.list_header);
        globalPopupLayout =  rootView.findViewById(ViewIds.global_popup_layout);
        globalPopupTextView = rootView.findViewById(ViewIds.global_popup_textview);
        // The popup text asks for confirmation; OK opens the global index link in an outside
        // viewer through ACTION_VIEW, Cancel does nothing.
        globalPopupTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(StringRes2.com_talrotia_global_popup_msg);
                builder.setPositiveButton(StringRes2.com_talrotia_ok , new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(StringRes2.com_talrotia_global_index_link))));
                    }
                });
                builder.setNegativeButton(StringRes2.com_talrotia_cancel, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        });
    }

    @Override
    public void sendRequest() {
        // The structure is built only on the first request after creation or after reset.
        if(needStructList) {
            structList();
        }
        setLoadingVisibility(false);
        // Only LocalIndex enables realtime; the other three known types disable it, and an unknown
        // type leaves the inherited value unchanged.
        if (type.equals("LocalIndex")){
            realtimeEnabled = true;
        }else if (type.equals("ChinaIndex")){
            realtimeEnabled = false;
        }else if(type.equals("GlobalIndex")){
            realtimeEnabled = false;
        }else if(type.equals("MSCIIndex")){
            realtimeEnabled = false;
        }
        // Only the codes the list currently shows are requested. The AOI code is appended because
        // the header row is outside the sliced range. With no codes, no thread starts.
        if (codes.size() > 0) {
            visibleCodes.clear();
            visibleCodes.addAll(QuoteHelper.sliceVisibleItems(listView5, codes));
            if(aoiItem!=null ){
                visibleCodes.add("HSIS.AOI");
            }
            new RefreshThread().start();
        }
        // Message 2 is sent even when nothing was requested, so the adapter and header are redrawn
        // from the current data.
        mHandler.sendEmptyMessage(2);
    }

    /**
     * setupTabs already sets the titles; the second setTabs runs only when they differ from the
     * last ones applied. A stored selection in StockDataFiller, if not -1, is restored both on the
     * strip and in selectedTabIndex.
     */
    private void initLocalTabs(String[] tabArray) {
        setupTabs(tabArray);
        if (!isSameTabs(lastTabs, tabArray)) {
            tabStrip.setTabs(tabArray);
            lastTabs = tabArray;
        }
        if(StockDataFiller.selectedIndex!=-1){
            tabStrip.setCurrentItem(selectedTabIndex = StockDataFiller.selectedIndex);
        }
    }

    /**
     * Clears every structure that structList rebuilds, and the icons, and drops the strip
     * reference so setupTabs finds it again.
     */
    private void reset() {
        resultMap.clear();
        lastTabs =null;
        tabStrip =null;
        tabCodeLists.clear();
        sourceItems.clear();
        itemMap.clear();
        aoiItem=null;
        iconDrawables.clear();
        needStructList = true;
    }

    @Override
    public void structList() {
        super.structList();
        // reset() sets needStructList back to true, so the flag is cleared after it.
        // The clear() calls in reset still take effect here.
        reset();
        needStructList = false;
        IndexJsonStruct infoStruct = null;
        // GlobalIndex data is loaded only when quotes are real time; otherwise infoStruct stays
        // null, which gives zero tabs and no codes.
        if ("LocalIndex".equals(type)){
            infoStruct =MarketDataCache.getCommodityInfo(MarketDataCache.marketLocal);
        }else if("ChinaIndex".equals(type)){
            infoStruct = MarketDataCache.getCommodityInfo(MarketDataCache.marketChina);
        }else if("GlobalIndex".equals(type) && AppJumpUtil.isRealTime()) {
            infoStruct = MarketDataCache.getCommodityInfo(MarketDataCache.marketGlobal);
        }else if(type.equals("MSCIIndex")){
            infoStruct = MarketDataCache.getCommodityInfo(MarketDataCache.marketMsci);
        }
        int count = infoStruct!=null&&infoStruct.getItems()!=null?infoStruct.getItems().size():0;
        String[] tabArray = new String[count];
        if (infoStruct!=null&&infoStruct.getItems()!=null) {
            // Each top-level item becomes a tab title; its children's codes go both to
            // sourceItems, for the request list, and to that tab's code list.
            for (int i = 0; i < count; i++) {
                StockInfo item = (StockInfo) infoStruct.getItems().get(i);
                List<String> temp = new ArrayList<String>();
                if (item.getChildren() != null && item.getChildren().size() > 0) {
                    for (StockInfo child : (List<StockInfo>) item.getChildren()) {
                        sourceItems.add(child);
                        temp.add(child.getCode());
                    }
                }
                tabArray[i] = item.getShortName();
                // The AOI item keeps its tab title slot but gets no code list, which is why its
                // title is dropped below.
                if("HSIS.AOI".equals(item.getCode())){
                    aoiItem=new WatchlistItem();
                    aoiItem.setPrevClose(item.getCode());
                    aoiItem.setName(item.getShortName());
                }else{
                    tabCodeLists.add(temp);
                }
            }
        }
        if(sourceItems==null){
            sourceItems= new ArrayList<>();
        }
        // Codes are rebuilt in this order: AOI first, then the child codes with duplicates and
        // blanks removed. mergeCodes runs on the cleared codes before AOI is added, so the AOI
        // code is not added twice.
        codes.clear();
        List merged = mergeCodes(sourceItems);
        if(aoiItem!=null){
            codes.add("HSIS.AOI");
        }
        codes.addAll(merged);
        //GlobalIndex j level
        if("GlobalIndex".equals(type) ){
            if (LoginState.getAccountLevel() == 0) {
                codes.removeAll(Arrays.asList(StockDataFiller.globalIndexCodes));
            }
        }
        // Drops the first title when AOI is present, on the basis that AOI comes first. For
        // example, [AOI, A, B] becomes [A, B]. A lone AOI title is kept because the length must
        // exceed one.
        if(aoiItem!=null && tabArray.length>1){
            String[] temp = new String[tabArray.length-1];
            for(int i=1;i<tabArray.length;i++){
                temp[i-1]=tabArray[i];
            }
            tabArray=temp;
        }
        final String[] arraycopy = tabArray;
        // Tab and adapter updates are posted to mHandler so the views are touched from the
        // handler's thread, whatever thread calls structList.
        mHandler.post(new Runnable() {
            public void run() {
                initLocalTabs(arraycopy);
                adapter.setItems(tabCodeLists);
                adapter.setRemarks(arraycopy);
            }
        });
    }

    /**
     * Starts from a copy of the current codes, which structList has just cleared, and appends each
     * non-blank child code once, making a WatchlistItem for it in itemMap. The first occurrence
     * wins: children [A,B] and [B,C] give [A,B,C] and one itemMap entry for B, while both tab
     * lists still hold B.
     */
    private List mergeCodes(List<StockInfo> sourceItems2) {
        List dest = new ArrayList(codes);
        if (sourceItems2 == null || sourceItems2.size() < 1) {
            return dest;
        }
        for (StockInfo item : sourceItems2) {
            String temp = item.getCode();
            if (temp != null && !temp.trim().equals("")
                    && !dest.contains(temp)) {
                WatchlistItem wI = new WatchlistItem();
                wI.setPrevClose(temp);
                wI.setName(item.getShortName());
                dest.add(temp);
                itemMap.put(temp, wI);
            }
        }
        return dest;
    }

    @Override
    public void applyQuoteStruct(String code, PorDataStruct pD, Map map) {

    }

    /**
     * Only keys present in the map are written, so a partial update leaves the other fields as
     * they were. For keys 34, 41, 42, 37 and 49, a null value becomes an empty string. Key 37 must
     * hold a Long.
     */
    private void fillItem(WatchlistItem item, Map resultMap2) {
        if (resultMap2.containsKey("40")) {
            item.setLastPrice(StringUtil.formatNumber(resultMap2.get("40"),
                    2, true));
        }

        if (resultMap2.containsKey("36")) {
            item.setTime(StringUtil.formatPercent(
                    resultMap2.get("36"), 2, true));
        }
        if (resultMap2.containsKey("92")) {
            item.setDetail((CountTotals) resultMap2.get("92"));
        }
        if (resultMap2.containsKey("34")) {
            item.setHigh(resultMap2.get("34") == null ? ""
                    : StringUtil.formatDecimal(resultMap2.get("34"),
                    2, false));
        }
        if (resultMap2.containsKey("41")) {
            item.setVolumeText(resultMap2.get("41") == null ? ""
                    : StringUtil.formatDecimal(resultMap2.get("41"),
                    2, false));
        }
        if (resultMap2.containsKey("42")) {
            item.setAmount(resultMap2.get("42") == null ? ""
                    : StringUtil.formatDecimal(resultMap2.get("42"),
                    2, false));
        }
        if (resultMap2.containsKey("37")) {
            item.setChange(resultMap2.get("37") == null ? "" : StringUtil
                    .formatByLanguage((Long)resultMap2.get("37"),
                            2));
        }
        if (resultMap2.containsKey("49")) {
            item.setChangeRate(resultMap2.get("49") == null ? ""
                    : StringUtil.formatDecimal(resultMap2.get("49"),
                    2, false));
        }

    }

    @Override
    public void handleQuoteStruct(QuoteItem quoteStruct, HashMap resultMap) {
        WatchlistItem item = null;
        String code = quoteStruct.getCode();
        Map map = quoteStruct.getFieldMap();
        if (code != null && !"".equals(code)) {
            if (itemMap.containsKey(code)) {
                item = (WatchlistItem) itemMap.get(code);
            } else {
                if(aoiItem!=null && code.equals(aoiItem.getPrevClose())){
                    item = aoiItem;
                }
            }
            if (item != null) {
                fillItem(item, map);
                isNeedRefresh = true;
            }
        }
    }
    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case UIREADY:
                // UIREADY is dropped while the fragment is not visible, so a hidden page does not
                // change the controls it shares with TabbedFragment.
                if(!isVisible) {
                    return;
                }
                if(TabbedFragment.firstLayout!=null)
                    TabbedFragment.firstLayout.setVisibility(View.GONE);
                TabbedFragment.refreshButton.setVisibility(View.GONE);
                // The sort spinner is shown only for LocalIndex. Only GlobalIndex passes true,
                // which swaps the list for the popup when quotes are not real time.
                if (type.equals("LocalIndex")){
                    updateEmptyView(false);
                    TabbedFragment.sortSpinner.setVisibility(View.VISIBLE);
                }else if (type.equals("ChinaIndex")){
                    updateEmptyView(false);
                    TabbedFragment.sortSpinner.setVisibility(View.GONE);
                }else if(type.equals("GlobalIndex")){
                    updateEmptyView(true);
                    TabbedFragment.sortSpinner.setVisibility(View.GONE);
                }else if(type.equals("MSCIIndex")){
                    updateEmptyView(false);
                    TabbedFragment.sortSpinner.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                refreshAoiHeader();
                // The parent fragment's refresh button is hidden unless updates are manual.
                if(SettingHelper.updateType!=SettingHelper.HAND){
                    BaseFragment fragment= (BaseFragment) getParentFragment();
                    if(fragment!=null){
                        if(fragment.refresh!=null) {
                            fragment.refresh.setVisibility(View.GONE);
                        }
                    }
                }
                if(timeLayout!=null){
                    // In non-realtime GlobalIndex, only the text is set. Visibility stays as
                    // updateEmptyView left it, which is hidden.
                    if(type.equals("GlobalIndex")) {
                        if (AppJumpUtil.isRealTime()) {
                            timeLayout.setVisibility(View.VISIBLE);
                            timeText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_tip_market_indexes_global));
                        } else {
                            timeText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_tip_market_indexes_global_trade));
                        }
                    }else{
                        timeLayout.setVisibility(View.GONE);
                    }
                }
                if(time2Text!=null){
                    if(type.equals("GlobalIndex") && AppJumpUtil.isRealTime()){
                        time2Text.setVisibility(View.VISIBLE);
                        time2Text.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_tip_market_indexes_nasdaq));
                    }else{
                        time2Text.setVisibility(View.GONE);
                    }
                }
                break;
            // Message 2, sent by sendRequest, only redraws the list and the AOI header.
            case 2: {
                adapter.notifyDataSetChanged();
                refreshAoiHeader();
                break;
            }

        }
    }

    /**
     * The header row stays hidden until an AOI item exists. Its price cell shows the value
     * fillItem stores from key 37, and the title's compound drawables are cleared.
     */
    private void refreshAoiHeader() {
        if(aoiItem!=null){
            headerHolder.setRootVisible(true);
            headerHolder.titleText.setText(aoiItem.getName());
            headerHolder.textCell3.setText(aoiItem.getChange());
            headerHolder.titleText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        }
    }

    /**
     * Passing true hides the list only when quotes are not real time: the popup is shown, the time
     * bar is hidden and pulling is turned off. Every other case shows the list and hides the
     * popup.
     */
    private void updateEmptyView(boolean isShow) {
        if(isShow){
            if(!AppJumpUtil.isRealTime()) {
                listView5.setVisibility(View.GONE);
                listHeader.setVisibility(View.GONE);
                globalPopupLayout.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.GONE);
                swipe.setPullable(false);
            }else{
                listView5.setVisibility(View.VISIBLE);
                listHeader.setVisibility(View.VISIBLE);
                globalPopupLayout.setVisibility(View.GONE);
            }
        } else {
            listView5.setVisibility(View.VISIBLE);
            listHeader.setVisibility(View.VISIBLE);
            globalPopupLayout.setVisibility(View.GONE);
        }
    }

    private void initHeader(){
        // The header price colour comes from the current theme, with opaque white if the attribute
        // is missing.
        TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes( new int[]{AttrRes.com_talrotia_txt01});
        textColor = a.getColor(0, 0xFFFFFFFF);
        a.recycle();
        View viewHeader = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_market_index_item,null);
        headerHolder=new RowViewHolder();
        initHolder(headerHolder,viewHeader);
        headerHolder.setRootVisible(false);
        // The header is added before initViews calls setAdapter, which older ListView versions
        // require.
        listView5.addHeaderView(viewHeader);
    }

    @Override
    public void onDestroyView() {
        // Clearing the state here makes the next sendRequest rebuild tabs and codes for the new
        // view.
        super.onDestroyView();
        reset();
    }

    @Override
    public void handleUI(HashMap resultMap) {
        adapter.notifyDataSetChanged();
        refreshAoiHeader();
    }

    @Override
    public void removeRequest() {
        // After the base removal, lastRequestedCodes is sent with fieldList through sendQuoteLists
        // and then emptied, so the next removal starts from an empty list.
        super.removeRequest();
        RequestCommand.sendQuoteLists(lastRequestedCodes, fieldList);
        lastRequestedCodes.clear();
    }

    /**
     * The latest scroll state, read by the pinned-header callback to tell user scrolls from tab
     * jumps.
     */
    private int scrollState=0;
    /**
     * Index of the selected tab; -1 means none selected.
     */
    private int selectedTabIndex=-1;
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Flinging sets AppJumpUtil.debugMode; going idle clears it and refreshes charts for the
        // rows now shown. The base class is called last, with the state already stored.
        this.scrollState = scrollState;
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            AppJumpUtil.debugMode=false;
            ChartRefresher.refresh();
        } else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            AppJumpUtil.debugMode=true;
        }
        super.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            mHandler.post(new Runnable() {
                public void run() {
                    if ("LocalIndex".equals(type)) {
                        AppJumpUtil.logScreen("HKStock_Index_Local");
                    } else if ("ChinaIndex".equals(type)) {
                        AppJumpUtil.logScreen("AShare_Index_China");
                    } else if ("GlobalIndex".equals(type)) {
                        AppJumpUtil.logScreen("HKStock_Index_Global");
                    } else if ("MSCIIndex".equals(type)) {
                        AppJumpUtil.logScreen("HKStock_Index_MSCI");
                    }
                }
            });
        }else {
            if(hadInitializeLayout) {
                TabbedFragment.sortSpinner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The type string is carried in the "type" argument that onCreate reads; it should be one of
     * the four types the fragment compares against, or no branch matches.
     */
    public static final MarketIndexFragment3 newInstance(String value) {
        MarketIndexFragment3 f = new MarketIndexFragment3();
        Bundle bundle = new Bundle();
        bundle.putString("type", value);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        if(bundle != null) {
            // Without arguments, type stays empty and structList loads no data.
            type = bundle.getString("type");
        }
    }
}
