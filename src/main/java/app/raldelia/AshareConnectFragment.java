/*
 * Shows a sortable stock list for one of four connect types, chosen by the "type" argument, with a
 * quota balance line and an optional industry filter. onCreate reads the type into connectType.
 * onCreateView then runs initViews followed by configureRequest, which picks the request group,
 * list type, quota codes and field list for that type. sendRequest subscribes the quota codes and
 * then asks for the sorted code list; removeRequest drops both and the visible-row subscriptions.
 * handleQuoteStruct turns field 37 of a quota code into balance text and posts it to _refreshUI as
 * message 1. Spinner item 0 toggles the shared ecMode filter and the industry dialog changes
 * selectedIndustry; each then calls performRequest.
 */
package app.raldelia;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;

import app.adapters.SpinnerItemAdapter;
import app.adapters.StockListAdapter;
import app.industry.EventQuoteHelper;
import app.market.StockDataFiller;
import app.marketdata.MarketDataCache;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.BaseSortFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;

import quote.QuoteItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * 陸港通 個股（滬股通 深股通 北向資金 南向資金）
 */
public class AshareConnectFragment extends BaseSortFragment {

    /**
     * Inflated in onCreateView before initViews runs, because initViews and initIndustryDropdown
     * look up every widget through it.
     */
    private View rootView;

    /**
     * Shows "--" after initViews and changes only through message 1 of _refreshUI.
     */
    private TransTextView balanceText;// 餘額
    /**
     * Holds 1 to 4, read from the "type" argument. Types 1 and 2 use shFields and the A-share fill
     * path; types 3 and 4 use hkFields and the HK fill path. Any other value (0 when there are no
     * arguments) matches no switch case, so typeParam, requestType and quotaCodes stay unset.
     */
    private int connectType;          // 類型

    /**
     * Dismissed and set to null by both the confirm and close handlers, so each showIndustryPicker
     * call builds a fresh dialog.
     */
    private AlertDialog industryDialog;
    /**
     * Set to "9", "11" or "1" by configureRequest. Passed as the group argument of the mode "6"
     * request in requestQuote when no industry is selected.
     */
    private String requestType;
    private RelativeLayout industryLayout;
    private TransTextView industryText;
    /**
     * The quota codes already sent over TCP. updateSubscriptions replaces it with quotaCodes after
     * a send, and removeRequest clears it so the next send subscribes again.
     */
    private List subscribedCodes = new ArrayList();
    /**
     * Two codes per connect type, filled by configureRequest. handleQuoteStruct reads a balance
     * only from the first code of each pair.
     */
    private List quotaCodes = new ArrayList();
    /**
     * Fields asked for the quota codes, filled in configureRequest. removeRequest passes the same
     * list when it drops the quota codes.
     */
    private List requestParams = new ArrayList();
    /**
     * Copied into fieldList for types 3 and 4.
     */
    private String[] hkFields = new String[]{"1", "2", "3", "4", "34", "40", "36", "37", "38", "43", "41", "42", "55", "319", "55", "9", "10", "11", "12", "223", "286", "422", "437", "49", "217", "546"};
    /**
     * Copied into fieldList for types 1 and 2.
     */
    private String[] shFields = new String[]{"1", "2", "3", "4", "34", "40", "36", "37", "38", "43", "41", "42", "319", "18", "9", "10", "11", "12", "315", "327", "286", "422", "438"};
    /**
     * Industry keys from StockDataFiller. The key at index i belongs to the label at index i+1 of
     * industryItems, because slot 0 there holds the "all industries" label.
     */
    private List industryNames = new ArrayList();
    /**
     * Display labels for the picker. Slot 0 is "all industries", and the rest follow industryNames
     * in order.
     */
    private List industryItems = new ArrayList();
    /**
     * Indexes industryItems. For example, picking the key at industryNames index 2 gives
     * selectedIndex 3.
     */
    private int selectedIndex = 0;// 已選產業 預設:所有產業
    /**
     * Empty means no industry filter, and requestQuote then uses mode "6" with requestType.
     */
    private String selectedIndustry = "";// 已選產業名稱
    /**
     * Kept so the old QuoteIndex request is removed with the same mode it was made with, in both
     * requestQuote and removeRequest.
     */
    private String lastRequestMode = "6";// 上一次請求的類型

    /**
     * Static, so the C-only filter state is shared by every instance of this fragment. The label
     * and filterExpr of a new instance follow it, because configureRequest sets filterExpr from it.
     */
    private static boolean ecMode;// true: 只過濾 C 類, false: C 或 E 類
    /**
     * configureRequest rebuilds it from ecMode and connectType, and so does each spinner toggle.
     * Type 4 filters on field 437; all other types filter on 319.
     */
    public String filterExpr = "(319=C|319=E)"; // 預設過濾條件 港股通是"(437=C|437=E)"

    private final int initialMode = 1;

    /**
     * 獲取instance<br></br>  （構造函數）
     * @return 創建的Fragment
     */
    public static AshareConnectFragment newInstance(int requestType) {
        // The value goes under "type", the key that onCreate reads back into connectType. Because
        // fragment arguments survive recreation, the type is kept.
        AshareConnectFragment fragment = new AshareConnectFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", requestType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 初始化元件
     */
    private void initIndustryDropdown(View rootView) {
        // Runs inside initViews, after onCreate has set connectType. It also restores the label of
        // a previously selected industry.
        industryText = (TransTextView) rootView.findViewById(ViewIds.tv_dropdown_Industry);
        AppJumpUtil.setScaledTextSize(industryText, 16.0F);
        industryLayout = (RelativeLayout) rootView.findViewById(ViewIds.ll_Industry);
        industryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIndustryPicker();
            }
        });
        // Cleared first so a second call does not stack labels. Slot 0 is then always the "all
        // industries" label.
        industryItems.clear();
        industryItems.add(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_conn_pop_all_industry));
        // Maps type 1 to 1 and type 2 to 2, and leaves 0 for types 3 and 4. The same index drives
        // both the key fill and the label lookup.
        int connectIndex = 0;
        switch (connectType){
            case 1:
                connectIndex = 1;
                break;
            case 2:
                connectIndex = 2;
                break;
        }
        StockDataFiller.fillSortedCodes(industryNames, connectIndex);
        for (int i = 0; i < industryNames.size(); i++) {
            String industry = (String) industryNames.get(i);
            industryItems.add(MarketDataCache.getValueByType(connectIndex, industry, SettingHelper.globalLan));
            // Restores the selection by key. If selectedIndustry equals the key at index i,
            // selectedIndex becomes i+1 to skip the "all" slot. If no key matches, selectedIndex
            // keeps its previous value.
            if (industry.equals(selectedIndustry)) {
                selectedIndex = i+1;
            }
        }
        // Leaves the dropdown text unchanged when selectedIndex points past the last label.
        if (industryItems != null && industryItems.size() > selectedIndex) {
            industryText.setText((String) industryItems.get(selectedIndex));
        }
    }

    // 設置更多鈕標題
    private void updateMoreLabel() {
        // Sets sortLabels[0] to the filter label that matches the type and ecMode; types 3 and 4
        // share the HK strings. It needs sortLabels allocated, which initViews does first, and it
        // finishes with updateSortLabel.
        switch (connectType) {
            case 1:      //滬股通
                sortLabels[0] = ecMode ? AppJumpUtil.appContext.getString(StringRes2.com_talrotia_ashare_connect_more_ec_sh) : AppJumpUtil.appContext.getString(StringRes2.com_talrotia_ashare_connect_more_sh);
                break;
            case 2:      //深股通
                sortLabels[0] = ecMode ? AppJumpUtil.appContext.getString(StringRes2.com_talrotia_ashare_connect_more_ec_sz) : AppJumpUtil.appContext.getString(StringRes2.com_talrotia_ashare_connect_more_sz);
                break;
            case 3:      //港股通(滬)
                sortLabels[0] = ecMode ? AppJumpUtil.appContext.getString(StringRes2.com_talrotia_ashare_connect_more_ec_hk) : AppJumpUtil.appContext.getString(StringRes2.com_talrotia_ashare_connect_more_hk);
                break;
            case 4:      //港股通(深)
                sortLabels[0] = ecMode ? AppJumpUtil.appContext.getString(StringRes2.com_talrotia_ashare_connect_more_ec_hk) : AppJumpUtil.appContext.getString(StringRes2.com_talrotia_ashare_connect_more_hk);
                break;
        }
        updateSortLabel();
    }

    /**
     * 建立request要request的codes和fields
     */
    private void configureRequest() {
        // Both lists are cleared so a rerun does not stack codes or fields. The casts of
        // summaryAdapter below need the adapter made in initViews, which is why onCreateView calls
        // initViews first.
        fieldList.clear();
        quotaCodes.clear();
        switch (connectType) {
            case 1:      //滬股通
                typeParam = RequestCommand.groupIdParam + "=rt&type=csistock";
                requestType = "9";
                ((StockListAdapter)summaryAdapter).setListType(0);
                quotaCodes.add("GLOBAL.SDQ");
                quotaCodes.add("GLOBAL.SDL");
                fieldList.addAll(Arrays.asList(shFields));
                break;
            case 2:      //深股通
                typeParam = RequestCommand.groupIdParam + "=rt&type=szstock";
                requestType = "11";
                ((StockListAdapter)summaryAdapter).setListType(3);
                quotaCodes.add("GLOBAL.ZDQ");
                quotaCodes.add("GLOBAL.ZDL");
                fieldList.addAll(Arrays.asList(shFields));
                break;
            case 3:      //港股通(滬)
                typeParam = RequestCommand.groupIdParam + "=rt";
                requestType = "1";
                ((StockListAdapter)summaryAdapter).setListType(1);
                quotaCodes.add("GLOBAL.HDQ");
                quotaCodes.add("GLOBAL.HDL");
                fieldList.addAll(Arrays.asList(hkFields));
                break;
            case 4:      //港股通(深)
                typeParam = RequestCommand.groupIdParam + "=rt";
                requestType = "1";
                ((StockListAdapter)summaryAdapter).setListType(2);
                quotaCodes.add("GLOBAL.KDQ");
                quotaCodes.add("GLOBAL.KDL");
                fieldList.addAll(Arrays.asList(hkFields));
                filterExpr = "(437=C|437=E)" ;
                break;
        }
        // The final filter comes from ecMode and the type. For example, ecMode false with type 4
        // gives "(437=C|437=E)", and ecMode true with type 1 gives "319=C".
        filterExpr = ecMode ? (connectType==4? "437=C" : "319=C") : (connectType==4? "(437=C|437=E)" : "(319=C|319=E)");
        // Defaults to field "1" in order "A" only when no sort is set yet, so an existing sort
        // choice survives a rerun.
        if (sortCode == null) {sortCode = "1";}
        if (sortOrder == null) {sortOrder = "A";}
        // requestParams asks the quota codes for fields 1 and 37. Field 37 is the balance read in
        // handleQuoteStruct. The list is cleared first, so a second run adds no duplicates.
        requestParams.clear();
        requestParams.add("1");
        requestParams.add("37");
    }

    /**
     * checkCodes splits quotaCodes against subscribedCodes into two lists. List 0 is sent with
     * sendQuoteListsTcp and commandType, after which subscribedCodes mirrors quotaCodes. List 1
     * goes through sendQuoteLists, the same call removeRequest uses to drop the quota codes.
     */
    private void updateSubscriptions() {
        List[] codeLists = checkCodes(quotaCodes, subscribedCodes);
        if (codeLists[0].size() > 0) {
            RequestCommand.sendQuoteListsTcp(codeLists[0], requestParams, this.commandType);
            subscribedCodes.clear();
            subscribedCodes.addAll(quotaCodes);
        }
        if (codeLists[1].size() > 0) {
            RequestCommand.sendQuoteLists(codeLists[1], requestParams);
        }
    }

    /**
     * init views
     */
    private void initViews() {
        // Two slots match the two spinner items handled in _refreshUI: item 0 toggles the filter
        // and item 1 opens the sort popup.
        sortLabels = new String[2];

        sortIcons = new int[]{DrawableRes.com_talrotia_icon_connect, DrawableRes.com_talrotia_desc};

        viewIds = new int[]{ViewIds.code, ViewIds.name, ViewIds.nominal, ViewIds.change, ViewIds.changePer};

        // Types 3 and 4 can also sort on field "55".
        if (connectType == 3 || connectType == 4) {
            sortFields = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};
        } else {
            sortFields = new String[]{"1", "2", "34", "40", "36", "37", "38", "43"};
        }

        bindSortViews(rootView);
        updateMoreLabel();

        listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.list);
        // The adapter shares codes, resultMap and iconDrawables with the base class. Refreshing
        // the list therefore only needs notifyDataSetChanged, as in handleUI and message 2.
        summaryAdapter = new StockListAdapter(codes, resultMap, iconDrawables);
        listView.setAdapter((StockListAdapter)summaryAdapter);
        initPullToRefresh(rootView);
        // The swipe view is attached to the list only when pull-to-refresh is enabled.
        if (swipe.getPullable()) {
            listView.setSwipe(swipe);
        }
        listView.setOnScrollListener(this);

        //初始化產業下拉選單
        initIndustryDropdown(rootView);

        // 表頭
        TransTextView tv_title = (TransTextView) rootView.findViewById(ViewIds.title);

        // 餘額
        balanceText = (TransTextView) rootView.findViewById(ViewIds.title1);
        balanceText.setText("--");// 默认值是--

        // Replaces the sortIcons set above, so the spinner icon matches the connect type.
        switch (connectType) {
            case 1:      //滬股通
                sortIcons = new int[]{DrawableRes.com_talrotia_connect_hk_sh_revamp, DrawableRes.com_talrotia_desc};
                tv_title.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_sh_north) + ":");
                break;
            case 2:      //深股通
                sortIcons = new int[]{DrawableRes.com_talrotia_connect_hk_sz_revamp, DrawableRes.com_talrotia_desc};
                tv_title.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_sz_north) + ":");
                break;
            case 3:      //港股通(滬)
                sortIcons = new int[]{DrawableRes.com_talrotia_icon_connect, DrawableRes.com_talrotia_desc};
                tv_title.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_hk_sh_south) + ":");
                break;
            case 4:      //港股通(深)
                sortIcons = new int[]{DrawableRes.com_talrotia_icon_connect, DrawableRes.com_talrotia_desc};
                tv_title.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_hk_sz_south) + ":");
                break;
        }
    }

    /**
     * Handle the UI.
     *
     * @param msg
     */
    @Override
    public void _refreshUI(Message msg) {
        // Message 1 carries balance text from handleQuoteStruct, 2 refreshes the list, and 201
        // sends both requests. UIREADY sets up the host's spinner, refresh button and hint text
        // for this type.
        switch (msg.what) {
            case 1:
                String s = (String) msg.obj;
                balanceText.setText(s);
                break;
            case 2:
                summaryAdapter.notifyDataSetChanged();
                break;
            case 201:
                sendRequest();
                break;
            case UIREADY:
                // Refreshes the filter label before the adapter copies sortLabels, so the spinner
                // shows the current ecMode.
                updateMoreLabel();

                SpinnerItemAdapter adapter = new SpinnerItemAdapter(sortIcons, sortLabels, false);

                // Only two hosts are handled: a TabbedFragment or a DashBoardMianFM as the current
                // fragment. Each branch works on that host's static views, and any other host gets
                // no setup.
                if (null != AppJumpUtil.currentFragment && AppJumpUtil.currentFragment instanceof TabbedFragment) {
                    if (null != TabbedFragment.firstLayout) {
                        TabbedFragment.firstLayout.setVisibility(View.VISIBLE);
                    }
                    View firstLabel = TabbedFragment.firstLabel;
                    if (firstLabel != null) {
                        firstLabel.setVisibility(View.GONE);
                    }

                    if (null != TabbedFragment.filterSpinner) {
                        TabbedFragment.filterSpinner.setAdapter(adapter);
                        TabbedFragment.filterSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
                            @Override
                            public void onItemClick(int item) {
                                switch (item) {
                                case 0:
                                    // Flips the static ecMode and rebuilds filterExpr by the same
                                    // rule as configureRequest. The label is updated and the list
                                    // requested again.
                                    ecMode = !ecMode;
                                    if (ecMode) {
                                        filterExpr =  connectType==4? "437=C" : "319=C";
                                    } else {
                                        filterExpr =  connectType==4? "(437=C|437=E)" : "(319=C|319=E)";
                                    }
                                    updateMoreLabel();
                                    performRequest();
                                    break;
                                case 1:
                                    sortPopup.show();
                                    break;
                                }
                            }
                        });
                    }

                    // The parent's refresh button is visible only in hand update mode.
                    BaseFragment parentFragment = (BaseFragment) getParentFragment();
                    if (null != parentFragment) {
                        ImageView refresh = parentFragment.refresh;
                        if (refresh != null) {
                            if (SettingHelper.updateType == SettingHelper.HAND) {
                                refresh.setVisibility(View.VISIBLE);
                            } else {
                                refresh.setVisibility(View.GONE);
                            }
                        }
                    }

                    if (null != TabbedFragment.secondLayout) {
                        TabbedFragment.secondLayout.setVisibility(View.VISIBLE);
                    }

                    // thirdLayout is hidden for every type and shown again only for type 2.
                    // priceLabel gets a remark string for each of the four types.
                    if (null != TabbedFragment.thirdLayout && null != TabbedFragment.priceLabel) {
                        TabbedFragment.thirdLayout.setVisibility(View.GONE);
                        switch (connectType) {
                            case 1:
                                TabbedFragment.priceLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_sh));
                                break;
                            case 2:
                                TabbedFragment.priceLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_sz));
                                TabbedFragment.thirdLayout.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                TabbedFragment.priceLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_hk));
                                break;
                            case 4:
                                TabbedFragment.priceLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_hk));
                                break;
                        }
                    }

                } else if (null != AppJumpUtil.currentFragment && AppJumpUtil.currentFragment instanceof DashBoardMianFM) {
                    DashBoardMianFM dashBoardMianFM = (DashBoardMianFM) AppJumpUtil.currentFragment;
                    if (null == dashBoardMianFM)
                        break;

                    if (null != DashBoardMianFM.timeLayout) {
                        DashBoardMianFM.timeLayout.setVisibility(View.VISIBLE);
                    }

                    if (null != DashBoardMianFM.timeText) {
                        DashBoardMianFM.timeText.setVisibility(View.GONE);
                    }

                    if (null != DashBoardMianFM.filterSpinner) {
                        DashBoardMianFM.filterSpinner.setAdapter(adapter);
                        // Same toggle and popup behaviour as the tabbed host's listener above.
                        DashBoardMianFM.filterSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
                            @Override
                            public void onItemClick(int item) {
                                switch (item) {
                                case 0:
                                    ecMode = !ecMode;
                                    if (ecMode) {
                                        filterExpr =  connectType==4? "437=C" : "319=C";
                                    } else {
                                        filterExpr =  connectType==4? "(437=C|437=E)" : "(319=C|319=E)";
                                    }
                                    updateMoreLabel();
                                    performRequest();
                                    break;
                                case 1:
                                    sortPopup.show();
                                    break;
                                }
                            }
                        });
                    }

                    // In this host the refresh button is only ever hidden, outside hand mode;
                    // otherwise its visibility is left as it was.
                    if (SettingHelper.updateType != SettingHelper.HAND) {
                        if (null != dashBoardMianFM.refresh) {
                            dashBoardMianFM.refresh.setVisibility(View.GONE);
                        }
                    }

                    if (null != DashBoardMianFM.ashareHintLayout) {
                        DashBoardMianFM.ashareHintLayout.setVisibility(View.VISIBLE);
                    }

                    // Mirrors the tabbed host: the second hint layout is shown only for type 2,
                    // and the hint text is set for each type.
                    if (null != DashBoardMianFM.ashareSzHintLayout && null != DashBoardMianFM.ashareHintText) {
                        DashBoardMianFM.ashareSzHintLayout.setVisibility(View.GONE);
                        switch (connectType) {
                            case 1:
                                DashBoardMianFM.ashareHintText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_sh));
                                break;
                            case 2:
                                DashBoardMianFM.ashareHintText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_sz));
                                DashBoardMianFM.ashareSzHintLayout.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                DashBoardMianFM.ashareHintText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_hk));
                                break;
                            case 4:
                                DashBoardMianFM.ashareHintText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_hk));
                                break;
                        }
                    }

                }
                break;
        }
    }

    /**
     * request the sorted stock list (QuoteIndex)
     */
    public void requestQuote() {
        // A previous index request (requestId not -1) is removed first, using the mode it was made
        // with and prevSortCode.
        if (requestId != -1) {    //remove QuoteIndex
            RequestCommand.sendQuoteIndex(lastRequestMode, requestId, prevSortCode);
        }

        // 請求QuoteIndex
        if (!StringUtil.isBlank(selectedIndustry)) {
            // With an industry selected, the mode is "15" for type 1, "17" for type 2 and "2"
            // otherwise, and selectedIndustry is sent as the group. Without one, mode "6" is sent
            // with requestType. Both requests carry sortCode, sortOrder and filterExpr.
            String mode;
            switch (connectType){
                case 1:
                    mode = "15";
                    break;
                case 2:
                    mode = "17";
                    break;
                default:
                    mode = "2";
                    break;
            }
            // Stored before the request so the next removal, here or in removeRequest, uses this
            // mode.
            lastRequestMode = mode;
            // The returned id is kept in requestId so the next call or removeRequest can remove
            // this request.
            requestId = RequestCommand.fetchIntResultSync(mode, requestId, commandType, selectedIndustry, sortCode, sortOrder, 0, 3000, "", filterExpr, "");
        } else {
            //重新request index
            lastRequestMode = "6";
            requestId = RequestCommand.fetchIntResultSync("6", requestId, commandType, requestType, sortCode, sortOrder, 0, 3000, "", filterExpr, "");
        }
    }

    /**
     * 顯示產業下拉選單
     */
    public void showIndustryPicker() {
        // Builds a new dialog on every call. Any exception while building it is swallowed, and no
        // picker is shown.
        try {
            View layout = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_connect_top10_struct_spinner_pop, null);
            Button confirm = (Button) layout.findViewById(ViewIds.but_confirm);
            ImageView close = (ImageView) layout.findViewById(ViewIds.img_close);
            TextView title = (TextView) layout.findViewById(ViewIds.title);
            NestedScrollView nestedScrollView = (NestedScrollView) layout.findViewById(ViewIds.scrollView);
            MyListView myListView = (MyListView) layout.findViewById(ViewIds.myListView);
            industryDialog = new AlertDialog.Builder(AppJumpUtil.currentActivity).setView(layout).create();
            industryDialog.show();
            // Final so the confirm handler can read the row the user ticked. setItems seeds it
            // with selectedIndex.
            final IndustryAdapter adapter = new IndustryAdapter();
            myListView.setAdapter(adapter);
            Display dm = AppJumpUtil.currentActivity.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            dm.getSize(point);
            int width = point.x;
            WindowManager.LayoutParams p = industryDialog.getWindow().getAttributes();
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The dialog is 70 percent of the screen width; for example, a width of 1080 gives
            // 756.
            p.width = (int) (width * 0.7);
            industryDialog.getWindow().setAttributes(p);
            industryDialog.setCanceledOnTouchOutside(true);
            industryDialog.getWindow().setBackgroundDrawable(null);
            industryDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            // The list height is 350 times density times the scale factor; for example, density 3
            // and scale 1 give 1050.
            nestedScrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  (int)(AppJumpUtil.density * 350.0F * AppJumpUtil.getScaleFactor())));
            title.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_conn_industry_pop_title));
            if (industryItems != null) {
                adapter.setItems(industryItems, selectedIndex);
            }
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (industryDialog != null) {
                            industryDialog.dismiss();
                            industryDialog = null;
                        }
                        // Acts only when the ticked row differs from selectedIndex. Row 0 clears
                        // selectedIndustry, and row n above 0 takes industryNames at n-1, so row 3
                        // gives industryNames.get(2). The label is then updated and performRequest
                        // runs.
                        if (industryItems != null && adapter.selectedPosition != -1) {
                            if (selectedIndex != adapter.selectedPosition) {
                                selectedIndex = adapter.selectedPosition;
                                if (selectedIndex == 0) {
                                    selectedIndustry = "";
                                }
                                if (industryNames != null && industryNames.size() > selectedIndex - 1 && selectedIndex != 0) {
                                    selectedIndustry = (String) industryNames.get(selectedIndex - 1);
                                }
                                if (industryItems != null && industryItems.size() > selectedIndex) {
                                    industryText.setText((String) industryItems.get(selectedIndex));
                                }
                                performRequest();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Closing keeps selectedIndex and selectedIndustry; the row ticked in the dialog is
            // dropped with it.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (industryDialog != null && industryDialog.isShowing()) {
                        industryDialog.dismiss();
                        industryDialog = null;
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * industry更多的adapter
     */
    class IndustryAdapter extends BaseAdapter {
        /**
         * -1 means no row is ticked. The row that starts ticked comes from setItems, and taps move
         * it.
         */
        public int selectedPosition = -1;
        private List items = new ArrayList();

        /**
         * Copies the labels into the adapter's own list, so clearing industryItems later does not
         * empty a dialog that is open.
         */
        public void setItems(List items, int selectedId) {
            selectedPosition = selectedId;
            if (items == null || this.items == null)
                return;
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }
        @Override
        public Object getItem(int pos) {
            if (items == null || pos >= items.size())
                return null;
            return items.get(pos);
        }
        @Override
        public long getItemId(int pos) {
            return pos;
        }
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View layout = convertView;
            if (layout == null)
                layout = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_connect_top10_struct_spinner_pop_item, parent, false);
            LinearLayout rl = (LinearLayout) layout.findViewById(ViewIds.rl_check);
            TextView time = (AppCompatTextView) layout.findViewById(ViewIds.time);
            CheckBox checkBox = (CheckBox) layout.findViewById(ViewIds.checkbox);
            // Set on every bind because recycled row views keep their last checkbox state.
            if (pos == selectedPosition) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            if (items != null && pos < items.size() && items.get(pos) != null) {
                time.setText((String) items.get(pos));
            }
            // The tag carries the row position to the click handler. A tap only moves the tick,
            // and the choice is committed by the confirm button.
            rl.setTag(pos);
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
             AppJumpUtil.setViewSize(rl, ViewGroup.LayoutParams.MATCH_PARENT, 30);
            return layout;
        }
    }

    /**
     * 連結到個股的推送資訊
     *
     * @param struct
     */
    @Override
    public void handleQuoteStruct(QuoteItem struct, HashMap changedCodes) {
        // The base class handles the pushed quote first; only the balance line is handled below.
        super.handleQuoteStruct(struct,changedCodes);
        String code = struct.getCode();
        Map fields = struct.getFields();
        if (code == null || "".equals(code))
            return;

        // 額度餘額 (field 37)
        if (quotaCodes.contains(code) && (code.equals("GLOBAL.SDQ") || code.equals("GLOBAL.HDQ") || code.equals("GLOBAL.ZDQ") || code.equals("GLOBAL.KDQ"))) {
            // Field 37 gives the balance text. A non-numeric value leaves "--". Exactly -1 shows
            // the "available" string. Any other value starting with "-" keeps "--". Anything else
            // is formatted to 2 decimals, so "12345.678" goes through formatNumber(12345.678, 2,
            // false).
            if (fields.containsKey("37")) {
                String balanceSt = "--";
                Double balance = StringUtil.toDoubleOrNull(fields.get("37"));
                if (balance != null) {
                    if (((double)-1) == StringUtil.parseDoubleWithDefault(""+fields.get("37") , 0.0)) {
                        balanceSt = AppJumpUtil.getResString(StringRes2.com_talrotia_connect_quota_balance_southbound_available);
                    } else if (!(StringUtil.isBlank("" + fields.get("37"))) && (("" + fields.get("37")).startsWith("-"))) {
                        // 無變化
                    } else {
                        balanceSt = StringUtil.formatNumber(StringUtil.toDoubleOrNull(fields.get("37")), 2, false);
                    }
                }
                // Posted through mHandler even when the text is still "--"; _refreshUI case 1
                // writes it into balanceText.
                Message msg = Message.obtain();
                msg.obj = balanceSt;
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * update ui, update the table, price and change number
     *
     * @param tempResults
     */
    @Override
    public void handleUI(HashMap tempResults) {
        // tempResults is not read, because the adapter already reads the shared resultMap.
        summaryAdapter.notifyDataSetChanged();
    }

    /**
     * connectType stays 0 when the fragment has no arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            connectType = bundle.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before configureRequest, which casts summaryAdapter, the adapter
        // initViews creates.
        rootView = inflater.inflate(LayoutRes.com_talrotia_ashare_northbound, null);

        initViews();// 北上南下初始化
        configureRequest();// 北上南下 建立request要request的codes和fields

        return createView(rootView);
    }

    @Override
    public void removeRequest() {
        // Drops three subscriptions: the QuoteIndex request, the quota codes and the visible-row
        // codes.
        super.removeRequest();

        if (requestId != -1) {    //remove QuoteIndex
            RequestCommand.sendQuoteIndex(lastRequestMode, requestId, sortCode);
            // Reset so the next requestQuote does not try to remove the request again.
            requestId = -1;
        }
        // remove TCP request for quota balance
        if(quotaCodes.size() > 0){
            RequestCommand.sendQuoteLists(quotaCodes, requestParams);
            // Cleared so the next updateSubscriptions subscribes the quota codes again.
            subscribedCodes.clear();
        }

        // The visible-row codes are removed with fieldList, the list they were asked with, and
        // both code lists are cleared.
        if (visibleCodes.size() > 0) {
            RequestCommand.sendQuoteLists(visibleCodes, fieldList);
            visibleCodes.clear();
            lastRequestedCodes.clear();
        }
    }

    /**
     * The quota subscription goes first, then the sorted list request; message 201 in _refreshUI
     * calls this.
     */
    @Override
    public void sendRequest() {
        // send TCP request for quota or balance
        updateSubscriptions();
        // send QuotaIndex TP request for the code list
        requestQuote();
    }

    /**
     * fragment is visible
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void applyQuoteStruct(String code, PorDataStruct porData, Map fields) {
        // Types 3 and 4 fill through the HK path; every other value, including 0, uses the A-share
        // path.
        if(connectType == 3 || connectType == 4){
            EventQuoteHelper.fillHkQuote(code,porData,fields);
        }else{
            EventQuoteHelper.fillAShareQuote(code,porData,fields);
        }
    }
}
