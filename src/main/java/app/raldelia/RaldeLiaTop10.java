/*
 * Shows a table of stock rows ranked by fund flow for one of two connect markets, with a period
 * dropdown, a date dropdown and two market tabs. loadData fetches CSV rows and groups them in
 * dataMap by formatted date and exchange, and for markets 0 and 1 it also builds a five-day
 * aggregate. buildDisplayList copies the list for the current key into stockList in descending
 * fund-flow order and then requests stock names. The reply returns through handler as msgData,
 * where handleMessage merges the names and feeds Top10Adapter. marketType, periodType and
 * selectedItem are shared by every step, and release clears queued messages.
 */
package app.raldelia;

import com.talrotia.library.android.util.QuoteHelper;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;
import com.android.volley.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import quote.QuoteBatch;
import quote.QuoteItem;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class RaldeLiaTop10{

    private Drawable selectedBackground;   // 选中背景
    private Drawable unselectedBackground; // 未选中背景
    private int selectedTextColor;         // 选中文字颜色
    private int unselectedTextColor;       // 未选中文字颜色
    /**
     * Message codes sent to handler. msgUpdate refreshes the dropdown and column labels. msgData
     * carries the list of name records, or null, to merge into stockList.
     */
    private final int msgUpdate = 10004;
    private final int msgData = 10005;
    /**
     * Values for connectType. 0 uses markets 0 and 1 and the south header. 1 uses markets 2 and 3
     * and the north header.
     */
    private final int typeHkConnect = 0;
    private final int typeNbConnect = 1;
    private MyListView listView;
    private RefreshContentFragment fragment;
    private int connectType;
    /**
     * Position last confirmed in the date dialog. It is reset to 0 when the period changes, and
     * the confirm handler compares against it to skip reloading for the same pick.
     */
    private int stockIndex = 0;
    /**
     * Index into periodList. 0 means daily rows with "dd/MM/yyyy" dates, and 1 means monthly rows
     * with "MM/yyyy" dates.
     */
    private int periodType = 0;
    /**
     * Market tab in effect: 0 or 1 when connectType is 0, and 2 or 3 when it is 1. During field
     * initialization connectType still holds its default 0, so this yields 0 until the constructor
     * assigns it.
     */
    private int marketType = connectType == typeHkConnect ? 0 : 2;
    /**
     * Formatted date labels in the order first seen in the last response, possibly followed by the
     * five-day aggregate label. The date dialog lists them as they are.
     */
    private List dateList = new ArrayList<>();
    private List periodList = new ArrayList<>();
    /**
     * Maps "formattedDate-exchange" keys, plus the aggregate label, to lists of Top10Data. It is
     * rebuilt on each non-empty response.
     */
    private HashMap dataMap = new HashMap<>();
    /**
     * Rows currently shown, in display order. Names from msgData are written into these same
     * objects.
     */
    private List stockList = new ArrayList<>();
    private TextView dropdownStyleText;
    private TextView dropdownDateText;

    /**
     * Bound to the looper of the thread that builds this object, so replies posted from request
     * callbacks run handleMessage on that thread. After super.dispatchMessage, every message is
     * passed on to the outer handleMessage.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            RaldeLiaTop10.this.handleMessage(msg);

        }
    };
    private TransTextView headerTotalText;
    private TransTextView headerStockText;
    private LinearLayout daysOnListLayout;
    private int buyBgColor;
    private int saleBgColor;
    private int headerTextColor;
    private LayoutInflater inflater;
    private Top10Adapter adapter;
    private AlertDialog dialog;
    private TransTextView daysOnListText;
    /**
     * Current date label or the aggregate label. A blank or unknown value makes updateDates fall
     * back to the first entry of dateList.
     */
    private String selectedItem;
    private boolean showAd;
    private AdManagerAdView adView;

    /**
     * Restores the previously chosen tab from SouthboundUtils, using pageIndex for connectType 0
     * and defaultTabIndex otherwise, then reads seven theme values and builds the view. Nothing is
     * fetched here; loadData or setMarketAndReload must be called to fill the table.
     */
    public RaldeLiaTop10(LayoutInflater inflater, View view, int connectType,RefreshContentFragment fragment) {
        this.inflater = inflater;
        this.fragment = fragment;
        this.connectType = connectType;
        marketType = connectType == typeHkConnect ? SouthboundUtils.pageIndex : SouthboundUtils.defaultTabIndex;
        // TypedArray indices 0 to 6 follow the order of this attribute array, so reordering it
        // changes which field receives which color or drawable. Missing colors fall back to black
        // for the section and header colors and to 0 for the tab text colors.
        TypedArray ta = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_stock_conn_top10_item_value_buy_south,
                AttrRes.com_talrotia_stock_conn_top10_item_value_sale_south,
                AttrRes.com_talrotia_stock_conn_top10_head_title_aug_txt,
                AttrRes.com_talrotia_flowlayout_select_txt,
                AttrRes.com_talrotia_flowlayout_unselect_txt,
                AttrRes.com_talrotia_label_selectbg,
                AttrRes.com_talrotia_label_unselectbg});
        buyBgColor = ta.getColor(0, Color.BLACK);
        saleBgColor = ta.getColor(1, Color.BLACK);
        headerTextColor = ta.getColor(2, Color.BLACK);
        selectedTextColor = ta.getColor(3, 0);
        unselectedTextColor = ta.getColor(4, 0);
        selectedBackground = ta.getDrawable(5);
        unselectedBackground = ta.getDrawable(6);
        ta.recycle();
        initListView(view);
    }

    /**
     * Only the given tab changes, so the click handlers set both tabs explicitly when switching.
     */
    private void setTabSelected(TransTextView tab, boolean selected) {
        if (selected) {
            // 选中状态
            tab.setBackground(selectedBackground);
            tab.setTextColor(selectedTextColor);
        } else {
            // 未选中状态
            tab.setBackground(unselectedBackground);
            tab.setTextColor(unselectedTextColor);
        }
    }

    /**
     * Parses the timestamp as epoch milliseconds through parseDoubleSafe and formats it in the
     * current locale. In monthly mode every day of a month yields the same "MM/yyyy" label, so
     * those rows share one dataMap key.
     */
    private String formatDate(String timestamp) {
        String pattern = periodType == 0 ? "dd/MM/yyyy" : "MM/yyyy";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, SettingHelper.getCurLocale());
        return formatter.format(new Date((long)StringUtil.parseDoubleSafe(timestamp)));
    }

    /**
     * Builds the dataMap lookup key. The aggregate label is used as it is. Otherwise selectedItem
     * gets "-SSE" for markets 0 and 2 or "-SZSE" for markets 1 and 3, matching the keys built in
     * loadData. Any other marketType leaves the key empty, so no list is found.
     */
    private String getDataKey() {
        String dataKey = "";
        if (isFiveDayAggregate()) {
            dataKey = selectedItem;
        } else {
            int type = marketType;
            switch (type) {
                case 0:
                    dataKey = selectedItem + "-SSE";
                    break;
                case 1:
                    dataKey = selectedItem + "-SZSE";
                    break;
                case 2:
                    dataKey = selectedItem + "-SSE";
                    break;
                case 3:
                    dataKey = selectedItem + "-SZSE";
                    break;
            }
        }
        return dataKey;
    }

    /**
     * Orders aggregate rows by fund flow, largest first: codes are grouped under their flow in an
     * ascending TreeMap, flattened, then reversed. Example: A=5, B=-2, C=5, with A met before C,
     * gives {-2:[B], 5:[A,C]}, which flattens to [B,A,C] and reverses to [C,A,B]. Ties therefore
     * come out opposite to the HashMap's iteration order.
     */
    private List sortEntries(HashMap map) {
        TreeMap codesByFlow = new TreeMap();
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry next = (Map.Entry) iterator.next();
            String code = (String) next.getKey();
            double fundFlow = ((Top10Data) next.getValue()).getFundFlow();
            if (codesByFlow.containsKey(fundFlow)) {
                if (codesByFlow.get(fundFlow) != null) {
                    ((List) codesByFlow.get(fundFlow)).add(code);
                }
            } else {
                ArrayList codes = new ArrayList();
                codes.add(code);
                codesByFlow.put(fundFlow, codes);
            }
        }
        List sorted = new ArrayList();
        for (Map.Entry entry : (Set<Map.Entry>) codesByFlow.entrySet()) {
            Iterator codeIterator = ((List) entry.getValue()).iterator();
            while (codeIterator.hasNext()) {
                sorted.add((Top10Data)map.get((String) codeIterator.next()));
            }
        }
        Collections.reverse(sorted);
        return sorted;
    }

    /**
     * Runs before initListView sets the adapter, so the header is added to the list first. Through
     * createHeaderView it also fills headerTotalText, headerStockText and daysOnListText, which
     * updateHeaders relies on later.
     */
    private void initViews(View view) {
        if (listView != null){
            listView.addHeaderView(createHeaderView());
        }
        // List positions double as periodType values (0 daily, 1 monthly), so the order of these
        // two adds matters.
        if (periodList != null) {
            periodList.clear();
            periodList.add(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_10most_actively_traded_stocks_pop_period_daily));
            periodList.add(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_10most_actively_traded_stocks_pop_period_month));
        }
        LinearLayout llDropdownStyle = view.findViewById(ViewIds.rl_dropdown_style);
        LinearLayout llDropdownDate = view.findViewById(ViewIds.rl_dropdown_date);
        dropdownStyleText = view.findViewById(ViewIds.tv_dropdown_style);
        dropdownDateText = view.findViewById(ViewIds.tv_dropdown_date);
        // Dialog type 0 edits periodType, and type 1 edits the date selection.
        llDropdownStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectionDialog(0);
            }
        });
        llDropdownDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectionDialog(1);
            }
        });
        TransTextView tv1 = view.findViewById(ViewIds.tv_hk_connect_sh);
        TransTextView tv2 = view.findViewById(ViewIds.tv_hk_connect_sz);
        tv1.setText(connectType == typeHkConnect
                ? AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_hk_connect_sh)
                : AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_nb_sh_connect));
        tv2.setText(connectType == typeHkConnect
                ? AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_hk_connect_sz)
                : AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_nb_sz_connect));
        // Highlights the first tab for markets 0 and 2 and the second tab for markets 1 and 3. The
        // other tab keeps the look it has from the layout.
        setTabSelected(marketType == 2 || marketType == 0 ? tv1 : tv2, true);

        //hk_connect_sh 或沪连
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab already in effect returns at once, so no reload happens.
                if (marketType == 0 || marketType == 2) {
                    return;
                }
                setTabSelected(tv1, true);
                setTabSelected(tv2, false);
                if (connectType == 0) {
                    // Storing the choice in SouthboundUtils lets the constructor restore this tab
                    // the next time the panel is built. The analytics event name depends on
                    // whether the current fragment is DashBoardMianFM.
                    SouthboundUtils.pageIndex = 0;
                    if (AppJumpUtil.currentFragment != null){
                        if (AppJumpUtil.currentFragment instanceof DashBoardMianFM)
                            AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_HKConnect_Top10HKSH");
                        else
                            AppJumpUtil.logEvent("Click", "SHSZHKConnect_HKConnect_Top10HKSH");
                    }
                }else{
                    SouthboundUtils.defaultTabIndex = 2;
                    if (AppJumpUtil.currentFragment != null){
                        if (AppJumpUtil.currentFragment instanceof DashBoardMianFM)
                            AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_SHSZConnect_Top10SH");
                        else
                            AppJumpUtil.logEvent("Click", "SHSZHKConnect_SHSZConnect_Top10SH");
                    }
                }

                // Passes 0 for connectType 0 and 2 otherwise. The reload refetches with the new
                // direction and key.
                setMarketAndReload(connectType == typeHkConnect ? 0 : 2);
            }
        });

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the first tab: markets 1 and 3 mean this tab is already in effect.
                if (marketType == 1 || marketType==3) {
                    return;
                }
                setTabSelected(tv2, true);
                setTabSelected(tv1, false);
                if (connectType == 0) {
                    SouthboundUtils.pageIndex = 1;
                    if (AppJumpUtil.currentFragment != null){
                        if (AppJumpUtil.currentFragment instanceof DashBoardMianFM)
                            AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_HKConnect_Top10HKSZ");
                        else
                            AppJumpUtil.logEvent("Click", "SHSZHKConnect_HKConnect_Top10HKSZ");
                    }
                }else{
                    SouthboundUtils.defaultTabIndex = 3;
                    if (AppJumpUtil.currentFragment != null){
                        if (AppJumpUtil.currentFragment instanceof DashBoardMianFM)
                            AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_SHSZConnect_Top10SZ");
                        else
                            AppJumpUtil.logEvent("Click", "SHSZHKConnect_SHSZConnect_Top10SZ");
                    }

                }
                // Passes 1 for connectType 0 and 3 otherwise.
                setMarketAndReload(connectType != typeHkConnect ? 3 : 1);
            }
        });
    }

    /**
     * Called once dateList has been rebuilt from a response. In daily mode for markets 0 and 1,
     * the aggregate label is appended as the last date choice. Then the selection is checked, and
     * the headers and the adapter's ratio flag are refreshed to match.
     */
    private void updateDates(int mode) {
        if (dateList == null) return;
        if (periodType == 0 && isAggregateType(mode)) {
            dateList.add(AppJumpUtil.getResString(StringRes2.com_talrotia_connect_top10_agg_5days));
        }
        // Example: after switching from daily to monthly, selectedItem was cleared, so the first
        // "MM/yyyy" label becomes selected. If dateList is empty, selectedItem keeps its value.
        if (StringUtil.isBlank(selectedItem) || !dateList.contains(selectedItem)) {
            if (dateList.size() > 0) {
                selectedItem = (String) dateList.get(0);
            }
        }
        updateHeaders();
        if (adapter != null) {
            adapter.setHideRatio(isFiveDayAggregate());
        }
    }

    /**
     * Inflates the panel layout into the container, replacing its previous children, then sets up
     * the header, controls and adapter. If inflater or contentView is null, nothing is built and
     * listView stays null.
     */
    private void initListView(View contentView) {
        if (inflater == null || contentView == null)
            return;
        LinearLayout container = contentView.findViewById(ViewIds.ll_10most_actively_traded);
        View view = inflater.inflate(LayoutRes.com_talrotia_connect_top10_struct_frag, null);
        if (container != null) {
            container.removeAllViews();
        }
        if (container != null) {
            container.addView(view);
        }
        AppJumpUtil.setViewSize(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listView = view.findViewById(ViewIds.ctListView);
        // Must run before setAdapter below because it adds the list header, and it needs listView
        // assigned just above.
        initViews(view);
        // The adapter starts with the constructor's marketType and gets setHideRatio(true) only
        // while the aggregate label is selected.
        adapter = new Top10Adapter();
        adapter.setShowHeader(false);
        adapter.setMode(marketType);
        adapter.setHideRatio(isFiveDayAggregate());
        listView.setAdapter(adapter);
    }

    /**
     * True only when selectedItem equals the localized aggregate label. A null or blank selection
     * gives false.
     */
    private boolean isFiveDayAggregate() {
        return AppJumpUtil.getResString(StringRes2.com_talrotia_connect_top10_agg_5days).equals(selectedItem);
    }

    /**
     * Markets 0 and 1 belong to connectType 0. They request direction "S" and are the only markets
     * that get a five-day aggregate.
     */
    private boolean isAggregateType(int type) {
        return type == 0 || type == 1;
    }

    /**
     * The aggregate layout applies only for connectType 0. The total header is cleared, the stock
     * header takes the buy/sell text, and the days-on-list column turns INVISIBLE while keeping
     * its space. Otherwise the default texts return and the column label follows periodType.
     * daysOnListLayout comes only from the south header, so for connectType 1 the column is left
     * alone.
     */
    private void updateHeaders() {
        if (connectType == 0 && isFiveDayAggregate()) {
            // 5-Day Aggregate header
            if (headerTotalText != null)
                headerTotalText.setText("");
            if (headerStockText != null)
                headerStockText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_connect_top10_header_b_s_t_o));
            if (daysOnListLayout != null)
                daysOnListLayout.setVisibility(View.INVISIBLE);
        } else {
            // Default header
            if (headerTotalText != null)
                headerTotalText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_connect_top10_header_b_s_t_o));
            if (headerStockText != null)
                headerStockText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_connect_top10_header_stock_t_o));
            if (daysOnListLayout != null) {
                daysOnListLayout.setVisibility(View.VISIBLE);
                daysOnListText.setText(periodType == 0
                        ? AppJumpUtil.getResString(StringRes2.com_talrotia_connect_top10_days_on_list)
                        : AppJumpUtil.getResString(StringRes2.com_talrotia_connect_top10_months_on_list));
            }
        }
    }

    /**
     * Logs one of eight click events, chosen by connectType, the period index and whether the
     * current fragment is DashBoardMianFM. Nothing is logged when there is no current fragment.
     */
    private void reportPeriodClick(int periodType) {
        if (connectType == 0){
            if (periodType == 0){
                if (AppJumpUtil.currentFragment != null){
                    if (AppJumpUtil.currentFragment instanceof DashBoardMianFM)
                        AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_HKConnect_Top10_Daily");
                    else
                        AppJumpUtil.logEvent("Click", "SHSZHKConnect_HKConnect_Top10_Daily");
                }
            }else {
                if (AppJumpUtil.currentFragment != null){
                    if (AppJumpUtil.currentFragment instanceof DashBoardMianFM)
                        AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_HKConnect_Top10_Monthly");
                    else
                        AppJumpUtil.logEvent("Click", "SHSZHKConnect_HKConnect_Top10_Monthly");
                }
            }
        }else{
            if (periodType == 0){
                if (AppJumpUtil.currentFragment != null){
                    if (AppJumpUtil.currentFragment instanceof DashBoardMianFM)
                        AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_SHSZConnect_Top10_Daily");
                    else
                        AppJumpUtil.logEvent("Click", "SHSZHKConnect_SHSZConnect_Top10_Daily");
                }
            }else {
                if (AppJumpUtil.currentFragment != null){
                    if (AppJumpUtil.currentFragment instanceof DashBoardMianFM)
                        AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_SHSZConnect_Top10_Monthly");
                    else
                        AppJumpUtil.logEvent("Click", "SHSZHKConnect_SHSZConnect_Top10_Monthly");
                }
            }
        }
    }

    /**
     * Sends every displayed code, normalized by SouthboundUtils, as one comma-joined request. The
     * reply comes back as msgData.
     */
    private void requestStockNames() {
        if (stockList == null) return;
        String stockCodes;
        List codeList = Collections.synchronizedList(new ArrayList());
        Iterator iterator = stockList.iterator();
        while (iterator.hasNext()) {
            codeList.add(SouthboundUtils.normalizeStockCode(((Top10Data) iterator.next()).getCode()));
        }
        stockCodes = QuoteHelper.joinWithComma(codeList);
        sendNameRequest(AppJumpUtil.getResString(StringRes2.com_talrotia_stock_name), stockCodes, msgData);
    }

    /**
     * Issues the quote request. When the reply arrives, each item becomes a PorDataStruct and the
     * whole list is posted to handler with messageType as what, which moves the merge onto the
     * handler's thread. The start and code callbacks are not needed here and do nothing.
     */
    private void sendNameRequest(String header, String codes, final int messageType) {
        RequestCommand.requestQuoteCallback(new RefreshContentFragment.QuoteDataCallBack() {
            @Override
            public void onQuoteStart() {
            }

            @Override
            public void onCodesReceived(String[] updatedCodes) {
            }

            @Override
            public void onQuoteReceived(QuoteBatch result) {
                List stockData = new ArrayList();
                // An empty batch still posts an empty list, so the msgData path runs and turns
                // loading off.
                if (result.getCount() > 0) {
                    for (QuoteItem item : result.getItems()) {
                        String stockCode = item.getCode();
                        Map quoteFields = item.getFields();

                        // Items without a code are skipped because they could not be matched to a
                        // row.
                        if (TextUtils.isEmpty(stockCode)) {
                            continue;
                        }

                        PorDataStruct stockInfo = new PorDataStruct(stockCode);

                        // Check if we have appropriate language field
                        if (quoteFields.containsKey("2") || quoteFields.containsKey("3") || quoteFields.containsKey("4")) {
                            // The fields keyed "2", "3" and "4" are handed to pickLocalizedText,
                            // which returns the name used for display.
                            String stockName = AppJumpUtil.pickLocalizedText(
                                    quoteFields.get("2"),
                                    quoteFields.get("3"),
                                    quoteFields.get("4")
                            );

                            if (!TextUtils.isEmpty(stockName)) {
                                stockInfo.setName(stockName);
                                // The market prefix is stripped only when a name was found. Items
                                // without a name keep the code as received.
                                stockInfo.setCode(QuoteHelper.stripMarketPrefix(stockCode));
                            }
                        }

                        stockData.add(stockInfo);
                    }
                }

                Message message = Message.obtain();
                message.what = messageType;
                message.obj = stockData;
                // After release the handler is null, and the reply is dropped.
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }
        }, header, codes, "");
    }

    /**
     * Only HKConnectFragment and SHSZConnectFragment hosts get the call. Any other fragment type,
     * or null, leaves loading untouched. A failure inside the call is rethrown as a
     * RuntimeException.
     */
    private void setLoadingVisibility(boolean isLoading) {
        try {
            if (fragment != null) {
                if (fragment instanceof HKConnectFragment) {
                    fragment.setLoadingVisibility(isLoading);
                } else if (fragment instanceof SHSZConnectFragment) {
                    fragment.setLoadingVisibility(isLoading);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Selects the list for getDataKey and fills stockList. The aggregate list arrives already
     * ordered by sortEntries and is copied as it is.
     */
    private void buildDisplayList() {
        // When the selected key has no data, stockList is emptied and the empty rows are pushed
        // without a name request.
        if (dataMap == null || stockList == null) return;
        
        stockList.clear();
        // An absent key sends msgData with no object. That turns loading off and gives the adapter
        // the now empty stockList.
        if (dataMap.get(getDataKey()) == null) {
            if (handler != null) {
                handler.sendEmptyMessage(msgUpdate);
                handler.sendEmptyMessage(msgData);
            }
            return;
        }

        if (isFiveDayAggregate()) {
            stockList.addAll((List) dataMap.get(getDataKey()));
        } else {
            // Daily or monthly rows are ordered by fund flow, largest first, the same way as
            // sortEntries: grouped by flow in an ascending TreeMap, flattened, then reversed.
            // Example: X=3, Y=7, Z=3 in that order gives {3:[X,Z], 7:[Y]}, then [X,Z,Y], then
            // [Y,Z,X].
            TreeMap sortedData = new TreeMap();
            Iterator iterator = ((List) dataMap.get(getDataKey())).iterator();
            while (iterator.hasNext()) {
                Top10Data data = (Top10Data) iterator.next();
                double fundFlow = data.getFundFlow();
                if (sortedData.containsKey(fundFlow)) {
                    ((List) sortedData.get(fundFlow)).add(data);
                } else {
                    ArrayList list = new ArrayList();
                    list.add(data);
                    sortedData.put(fundFlow, list);
                }
            }

            List newList = new ArrayList();
            for (Map.Entry entry : (Set<Map.Entry>) sortedData.entrySet()) {
                newList.addAll((List) entry.getValue());
            }
            Collections.reverse(newList);
            stockList.addAll(newList);
        }

        // msgUpdate is queued before the name request is sent, so the dropdown labels refresh
        // before the reply's msgData is handled.
        if (handler != null) {
            handler.sendEmptyMessage(msgUpdate);
        }
        requestStockNames();
    }

    /**
     * Runs on the handler's thread. msgData ends loading and merges names into stockList before
     * handing it to the adapter. msgUpdate refreshes the period and date dropdown texts and the
     * days or months label from periodType and selectedItem.
     */
    public void handleMessage(Message message) {
        List receivedList;
        HashMap stockMap;
        switch (message.what) {
            case msgData:
                // Loading ends on every msgData, including the null object sent when the selected
                // key has no data.
                setLoadingVisibility(false);
                if (stockList == null) {
                    return;
                }
                receivedList = new ArrayList();
                stockMap = new HashMap();
                try {
                    if (message.obj != null) {
                        receivedList.addAll((ArrayList) message.obj);
                        // Names are matched by code, ignoring case. Name records are keyed by
                        // lowercased code, then each row looks up its own lowercased code and
                        // takes the name if found. Rows without a match keep their current name.
                        if (stockList.size() > 0 && receivedList.size() > 0) {
                            Iterator nameIterator = receivedList.iterator();
                            while (nameIterator.hasNext()) {
                                PorDataStruct stockInfo = (PorDataStruct) nameIterator.next();
                                stockMap.put(stockInfo.getCode().toLowerCase(), stockInfo);
                            }
                            Iterator stockIterator = stockList.iterator();
                            while (stockIterator.hasNext()) {
                                Top10Data stockData = (Top10Data) stockIterator.next();
                                PorDataStruct matchedStock = (PorDataStruct) stockMap.get(stockData.getCode().toLowerCase());
                                if (matchedStock != null) {
                                    stockData.setName(matchedStock.getName());
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                    // Silently handle data processing errors
                }

                // Any failure during the merge, such as a bad cast or a null code, is swallowed.
                // The adapter still gets stockList with whatever names were set before the
                // failure.
                if (adapter != null) {
                    adapter.setMode(marketType);
                    adapter.setData(stockList);
                    adapter.setItems(stockList, isFiveDayAggregate());
                }
                break;

            case msgUpdate:
                try {
                    // periodType indexes periodList directly, and the size check guards an index
                    // beyond its two entries.
                    if (periodList != null && periodList.size() > periodType) {
                        if (dropdownStyleText != null) {
                            dropdownStyleText.setText((CharSequence) periodList.get(periodType));
                        }
                    }

                    if (dateList != null) {
                        // Falls back to the first date when selectedItem is blank or not in
                        // dateList. Nothing is set when dateList is empty.
                        int dateIndex = 0;
                        if (!StringUtil.isBlank(selectedItem) && dateList.contains(selectedItem)) {
                            dateIndex = dateList.indexOf(selectedItem);
                        }

                        if (dateList.size() > dateIndex) {
                            if (dropdownDateText != null) {
                                dropdownDateText.setText((CharSequence) dateList.get(dateIndex));
                            }
                        }
                    }

                    if (daysOnListText != null) {
                        daysOnListText.setText(periodType == 0
                                ? AppJumpUtil.getResString(StringRes2.com_talrotia_connect_top10_days_on_list)
                                : AppJumpUtil.getResString(StringRes2.com_talrotia_connect_top10_months_on_list));
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                break;
        }
    }

    /**
     * Inflates the south header for connectType 0 or the north header for 1, and stores its text
     * views in fields for updateHeaders. The buy and sale markers are sized 5 by 15 through
     * setViewSize and colored from the theme values read in the constructor.
     */
    public View createHeaderView() {
        View headerView = null;
        if (connectType == 0) {
            headerView = LayoutInflater.from(AppJumpUtil.currentActivity)
                    .inflate(LayoutRes.com_talrotia_connect_top10_date_aug_south_header, null);
            // Only the south header supplies daysOnListLayout. For connectType 1 it stays null,
            // and updateHeaders checks for that before touching the column.
            daysOnListLayout = headerView.findViewById(ViewIds.ll_days_on_list);
        } else if (connectType == 1) {
            headerView = LayoutInflater.from(AppJumpUtil.currentActivity)
                    .inflate(LayoutRes.com_talrotia_connect_top10_date_aug_north_header, null);
        }

        // Setup currency header
        TransTextView currencyHeader = headerView.findViewById(ViewIds.tv_currency);
        // The currency column is hidden in both header variants but still gets the header text
        // color below.
        currencyHeader.setVisibility(View.GONE);

        // Setup days/months on list header
        daysOnListText = headerView.findViewById(ViewIds.tv_days_on_list);
        if (daysOnListText != null) {
            daysOnListText.setText(periodType == 0
                    ? AppJumpUtil.getResString(StringRes2.com_talrotia_connect_top10_days_on_list)
                    : AppJumpUtil.getResString(StringRes2.com_talrotia_connect_top10_months_on_list));
        }

        // Setup buy/sale sections
        View buldView = headerView.findViewById(ViewIds.iv_buy);
        View seaView = headerView.findViewById(ViewIds.iv_sale);
        TransTextView buyText = headerView.findViewById(ViewIds.tv_section_buy);
        TransTextView saleText = headerView.findViewById(ViewIds.tv_section_sell);

        headerTotalText = headerView.findViewById(ViewIds.header_tv1);
        headerStockText = headerView.findViewById(ViewIds.header_tv2);

        if (buldView != null) {
            AppJumpUtil.setViewSize(buldView, 5, 15);
        }
        if (seaView != null) {
            AppJumpUtil.setViewSize(seaView, 5, 15);
        }

        // Set header text based on connect type
        if (connectType == 0) {
            if (headerTotalText != null) {
                headerTotalText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_connect_top10_header_b_s_t_o));
            }
            if (headerStockText != null) {
                headerStockText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_connect_top10_header_stock_t_o));
            }
        } else {
            // For connectType 1 the stock header starts hidden. When checkLan(SettingHelper.ENG)
            // holds, it is shown with its own text; otherwise both strings are joined into the
            // total header.
            if (headerStockText != null) {
                headerStockText.setVisibility(View.GONE);
            }

            if (SettingHelper.checkLan(SettingHelper.ENG)) {
                if (headerTotalText != null) {
                    headerTotalText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_connect_nb_top10_header_total_t_o));
                }
                if (headerStockText != null) {
                    headerStockText.setVisibility(View.VISIBLE);
                    headerStockText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_connect_nb_top10_header_stock_t_o));
                }
            } else {
                if (headerTotalText != null) {
                    headerTotalText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_connect_nb_top10_header_total_t_o) +
                            AppJumpUtil.getResString(StringRes2.com_talrotia_connect_nb_top10_header_stock_t_o));
                }
            }
        }

        // Apply colors
        if (buldView != null) {
            buldView.setBackgroundColor(buyBgColor);
        }
        if (seaView != null) {
            seaView.setBackgroundColor(saleBgColor);
        }
        if (buyText != null) {
            buyText.setTextColor(headerTextColor);
        }
        if (saleText != null) {
            saleText.setTextColor(headerTextColor);
        }
        currencyHeader.setTextColor(headerTextColor);

        if (headerTotalText != null) {
            headerTotalText.setTextColor(headerTextColor);
        }
        if (headerStockText != null) {
            headerStockText.setTextColor(headerTextColor);
        }

        return headerView;
    }

    /**
     * Dismisses an open dialog and drops every queued message. With handler nulled, later request
     * replies and buildDisplayList skip posting.
     */
    public void release(){
        if (dialog !=null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Stores the tab's market and reloads. The request direction, the data key and whether an
     * aggregate is built all depend on marketType.
     */
    public void setMarketAndReload(int market) {
        marketType = market;
        loadData();
        MainHelper.delayRequestFullAd("RaldeLia");

    }

    /**
     * Turns loading on, optionally rebuilds the banner, then requests rows for the current period
     * and market. The response replaces dataMap and dateList, rebuilds the aggregate and calls
     * buildDisplayList. Turning loading off is left to the msgData path.
     */
    public void loadData() {
        setLoadingVisibility(true);

        // The old banner is detached from the adapter before it is destroyed. The new one is
        // attached only after it loads and cleared again if loading fails. handler.post runs this
        // work on the handler's thread.
        if (showAd) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adView != null) {
                        adapter.setAdView(null);
                        adView.destroy();
                    }
                    adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "", "RaldeLia", new AdListener(){

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            adapter.setAdView(null);

                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adapter.setAdView(adView);
                        }
                    });
                }

            });
        }

        String fields = periodType == 0 ? "daily" : "monthly";
        String command = AppJumpUtil.getResString(StringRes2.com_talrotia_connect_top10_most_actively_traded_stocks);
        // Example: daily on market 1 gives "intervalType=daily&consecutive=1&days=5&direction=S"
        // followed by getAuthQuery's text. Monthly on market 3 gives the same with "monthly" and
        // "direction=N".
        String param = "intervalType=" + fields + "&consecutive=1&days=5&direction=" + (isAggregateType(marketType) ? "S" : "N") + AppJumpUtil.getAuthQuery();
        RequestCommand.requestWithData(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((List) response);
            }
            public void handleResponse(List dataList) {

                // A null or empty response returns before anything is cleared, so the previous
                // dataMap, dateList and table stay as they were.
                if (dataList == null || dataList.size() == 0 ||dataMap == null || dateList == null) {
                    return;
                }

                dataMap.clear();
                dateList.clear();
                // A fresh aggregate map per response keeps sums from earlier requests out of the
                // new totals.
                HashMap aggregateData = new HashMap();

                // Process each line of the response
                Iterator listIterator = dataList.iterator();
                while (listIterator.hasNext()) {
                    String line = (String) listIterator.next();
                    try {
                        Top10Data stockData = new Top10Data();
                        String[] dataFields = StringUtil.splitCsv(line);

                        // Lines with fewer than nine fields are skipped. The fields are, in order:
                        // date, code, direction, type (compared with SSE or SZSE below), buy,
                        // sale, fund flow, turnover and rank.
                        if (dataFields.length > 8) {
                            stockData.setDate(dataFields[0]);
                            stockData.setCode(dataFields[1]);
                            stockData.setDirection(dataFields[2]);
                            stockData.setType(dataFields[3]);
                            stockData.setBuy(StringUtil.parseDoubleSafe(dataFields[4]));
                            stockData.setSale(StringUtil.parseDoubleSafe(dataFields[5]));
                            stockData.setFundFlow(StringUtil.parseDoubleSafe(dataFields[6]));
                            stockData.setTurnover(StringUtil.parseDoubleSafe(dataFields[7]));
                            stockData.setRank(StringUtil.parseIntSafe(dataFields[8]));

                            String formattedDate = formatDate(dataFields[0]);
                            // The key is the formatted date joined to the type with "-", the same
                            // form getDataKey rebuilds from selectedItem and marketType.
                            String dateKey = formattedDate + "-" + dataFields[3];

                            if (dataMap.containsKey(dateKey)) {
                                List existingList = (List) dataMap.get(dateKey);
                                if (existingList != null) {
                                    existingList.add(stockData);
                                }
                            } else {
                                List newList = new ArrayList();
                                newList.add(stockData);
                                dataMap.put(dateKey, newList);

                                // A date enters dateList only when its first key is created. Dates
                                // therefore keep the order in which they first appear, and a date
                                // seen under both exchanges is listed once.
                                if (!dateList.contains(formattedDate)) {
                                    dateList.add(formattedDate);
                                }
                            }

                            // Handle aggregate data (5-Day Total)
                            if (("SSE".equals(dataFields[3]) && marketType == 0) ||
                                    ("SZSE".equals(dataFields[3]) && marketType == 1)) {

                                // Only rows of the exchange matching market 0 or 1 are summed, per
                                // exchange and code. The first row is copied through Top10Data's
                                // copy constructor, and later rows add buy, sale, fund flow and
                                // turnover. Example: fund flows 2.0 and 3.5 for one code give 5.5.
                                // Markets 2 and 3 get no aggregate rows.
                                String aggregateKey = dataFields[3] + "-" + dataFields[1];
                                Top10Data existingAggregate = (Top10Data) aggregateData.get(aggregateKey);

                                if (existingAggregate == null) {
                                    Top10Data aggregateItem = new Top10Data(stockData);
                                    aggregateData.put(aggregateKey, aggregateItem);
                                } else {
                                    existingAggregate.setBuy(existingAggregate.getBuy() + StringUtil.parseDoubleSafe(dataFields[4]));
                                    existingAggregate.setSale(existingAggregate.getSale() + StringUtil.parseDoubleSafe(dataFields[5]));
                                    existingAggregate.setFundFlow(existingAggregate.getFundFlow() + StringUtil.parseDoubleSafe(dataFields[6]));
                                    existingAggregate.setTurnover(existingAggregate.getTurnover() + StringUtil.parseDoubleSafe(dataFields[7]));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A malformed line is printed and skipped, and the remaining lines are
                        // still processed.
                        e.printStackTrace();
                    }
                }

                // Update dates and process aggregate data
                updateDates(marketType);
                // updateDates needs only dateList and the label, so it can run before the
                // aggregate is stored. buildDisplayList afterwards finds the aggregate under the
                // label key.
                List sortedEntries = sortEntries(aggregateData);
                List top10List = new ArrayList(sortedEntries);
                // Keeps at most the first ten aggregate rows by descending fund flow, copied out
                // of the subList view into a new list. Example: 14 codes keep 10, 6 codes keep all
                // 6, and none gives an empty list.
                dataMap.put(AppJumpUtil.getResString(StringRes2.com_talrotia_connect_top10_agg_5days),
                        new ArrayList(top10List.subList(0, Math.min(10, top10List.size()))));

                buildDisplayList();
            }
        }, new AppJumpUtil.RefreshErrorListener(), command, param);
    }

    /**
     * Opens a chooser dialog. Type 0 lists periodList with periodType preselected, and type 1
     * lists dateList with the current selectedItem preselected. Confirming a new choice updates
     * the state and reloads through loadData. Every exception inside is swallowed, so a failure
     * shows neither a dialog nor an error.
     */
    public void showSelectionDialog(int type) {
        try {

            View dialogView = LayoutInflater.from(AppJumpUtil.currentActivity)
                    .inflate(LayoutRes.com_talrotia_connect_top10_struct_spinner_pop, null);
            final Button confirmBtn = dialogView.findViewById(ViewIds.but_confirm);
            final ImageView closeBtn = dialogView.findViewById(ViewIds.img_close);
            final TextView dialogTitle = dialogView.findViewById(ViewIds.title);
            final MyListView popupListView = dialogView.findViewById(ViewIds.myListView);

            SpinnerPopupAdapter popupAdapter = new SpinnerPopupAdapter();
            popupListView.setAdapter(popupAdapter);

            dialog = new AlertDialog.Builder(AppJumpUtil.currentActivity).setView(dialogView).create();
            dialog.show();

            // Set dialog width to 70% of screen width
            Display display = AppJumpUtil.currentActivity.getWindowManager().getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            // Example: a screen 1080 pixels wide gives a dialog 756 pixels wide. The height wraps
            // its content.
            int maxWidth = (int) (screenSize.x * 0.7);

            WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
            dialogParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogParams.width = maxWidth;
            dialog.getWindow().setAttributes(dialogParams);
            dialog.setCanceledOnTouchOutside(true);
            // With no window background and zero decor padding, only the inflated layout is drawn.
            dialog.getWindow().setBackgroundDrawable(null);
            dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);

            // Configure dialog based on type
            if (type == 0) {
                dialogTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_10most_actively_traded_stocks_pop_period));
                if (periodList != null) {
                    popupAdapter.setItems(periodList, periodType);
                }
            } else if (type == 1) {
                if (periodType == 0) {
                    dialogTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_10most_actively_traded_stocks_pop_date));
                } else {
                    dialogTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_10most_actively_traded_stocks_pop_month));
                }
                if (dateList != null) {
                    int selectedIndex = 0;
                    if (!StringUtil.isBlank(selectedItem) && dateList.contains(selectedItem)) {
                        selectedIndex = dateList.indexOf(selectedItem);
                    }
                    popupAdapter.setItems(dateList, selectedIndex);
                }
            }

            // Event handlers
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        // -1 means the adapter holds no selection, so nothing changes, though the
                        // dialog is already dismissed.
                        int position = popupAdapter.selectedPosition;
                        if (position == -1) {
                            return;
                        }

                        // Handle period/style selection
                        if (type == 0) {
                            // Picking the current period again returns without reloading.
                            if (periodType == position) {
                                return;
                            }
                            periodType = position;
                            // Clearing the selection lets updateDates choose the first date of the
                            // new period after the reload, and stockIndex goes back to 0 to match.
                            selectedItem = ""; // Reset selected item
                            stockIndex = 0;

                            if (periodList != null && periodList.size() > position) {
                                if (dropdownStyleText != null) {
                                    dropdownStyleText.setText((CharSequence) periodList.get(position));
                                }
                            }

                            reportPeriodClick(periodType);

                        }else {
                            // stockIndex is reset when the period changes, so only picking the
                            // current index again is ignored.
                            if (dateList == null || stockIndex == position) {
                                return;
                            }
                            // For a position beyond dateList, stockIndex still changes but
                            // selectedItem keeps its value.
                            stockIndex = position;
                            if (dateList.size() > position) {
                                selectedItem = (String) dateList.get(position);
                                if (dropdownDateText != null) {
                                    dropdownDateText.setText(selectedItem);
                                }
                            }
                        }
                        // Headers update at once for the new selection, and loadData refetches all
                        // rows even when only the date changed.
                        updateHeaders();
                        setLoadingVisibility(true);
                        loadData();
                    }catch(Exception e){
                    }

                }
            });

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing leaves every selection field unchanged.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });

        } catch (Exception e) {
        }
    }

}
