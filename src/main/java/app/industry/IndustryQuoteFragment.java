/*
 * Shows stocks for one industry picked from a spinner, in one of two markets chosen by the "type"
 * argument, and keeps a quote bar for the chosen industry. Here names holds the industry codes and
 * displayNames holds their spinner labels, both filled in structList along with the spinner
 * adapter. sendRequest sends the bar field request for the selected code and stores the id
 * returned for the sorted list, and removeRequest sends the matching calls with that id and the
 * visible codes before resetting them. handleQuoteStruct takes field 160 of the selected code into
 * quoteData and sends message 1003, so the bar is updated from _refreshUI.
 */
package app.industry;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapters.StockListAdapter;
import app.marketdata.MarketDataCache;
import app.model.CountTotals;
import quote.QuoteItem;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.QuoteADUIBar;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabbedFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndustryQuoteFragment extends com.talrotia.library.mq.basefragments.BaseSortFragment {
    /**
     * These 23 field ids are appended to fieldList in onCreateView, and removeRequest sends that
     * list with the visible codes.
     */
    private String[] quoteFields = {"1", "2", "3", "4", "34", "40", "36", "37", "38", "43", "41", "42", "319", "18", "9", "10", "11", "12", "315",
            "327", "286", "422", "438"};
    private int type;

    private CustomSpinner spinner;
    private CustomSpinner.StringSpinnerAdapter spinnerAdapter;

    /**
     * Holds "160" once initViews has run, and is sent with the selected code in every bar call.
     */
    private List barFields = new ArrayList();
    private List names = new ArrayList();
    private List displayNames = new ArrayList();

    /**
     * Index into names. It can become -1 for an unknown code, and UIREADY clamps it to 0 before
     * selecting.
     */
    private int selectedIndex = 0;
    private String selectedCode;
    private String marketId;
    private View rootView;

    private int refreshInterval = 2000;
    private CountTotals quoteData;
    private QuoteADUIBar quoteBar;


    /**
     * Unlike the sister screen, selectedCode takes the jump code even when it is not in names. In
     * that case selectedIndex keeps its old value and the jump sort, when both parts are
     * non-blank, is applied. A found code returns true before the sort block. The pending flag is
     * cleared in every case, so a jump is used once.
     */
    private boolean consumePendingSelection() {
        if (QuoteHelper.pendingJump) {
            QuoteHelper.pendingJump = false;
            selectedCode = QuoteHelper.jumpCode;
            for (int k = 0; k < names.size(); k++) {
                if (((String) names.get(k)).equals(selectedCode)) {
                    selectedIndex = k;
                    return true;
                }
            }
            if (!StringUtil.isBlank(QuoteHelper.jumpSortField)&&!StringUtil.isBlank(QuoteHelper.jumpSortOrder)) {
                setCurrentSort(QuoteHelper.jumpSortField,QuoteHelper.jumpSortOrder);
                QuoteHelper.jumpSortField=null;
                QuoteHelper.jumpSortOrder=null;
            }
        }
        return false;
    }

    public static IndustryQuoteFragment newInstance(int type) {
        IndustryQuoteFragment fragment = new IndustryQuoteFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When a request id is held, the previous one is first sent with prevSortCode. The bar fields
     * for the selected code follow. The id returned by fetchIntResultSync replaces requestId, so
     * removeRequest and the next call can pass it.
     */
    private void startQuoteRequest() {
        if (this.requestId != -1) {
            RequestCommand.sendQuoteIndex(marketId, this.requestId, this.prevSortCode);
        }
        RequestCommand.sendQuoteTcp(this.selectedCode, barFields, this.commandType);
        this.requestId = RequestCommand.fetchIntResultSync(marketId, this.requestId, commandType, this.selectedCode,
                this.sortCode, this.sortOrder, 0, this.refreshInterval, "", "", "");
    }

    /**
     * The swipe view is attached to the list only when it is pullable.
     */
    private void initViews() {
        listView =  rootView.findViewById(ViewIds.list);
        summaryAdapter = new StockListAdapter(codes, resultMap, iconDrawables);
        listView.setAdapter(summaryAdapter);

        initPullToRefresh( rootView);
        if (swipe.getPullable()) {
            listView.setSwipe(swipe);
        }

        listView.setOnScrollListener(this);

        this.viewIds = new int[]{ViewIds.code, ViewIds.name, ViewIds.nominal, ViewIds.change, ViewIds.changePer};
        this.sortFields = new String[]{"1", "2", "34", "40", "36", "37", "38", "43"};
        bindSortViews( rootView);
        spinner =  rootView.findViewById(ViewIds.spinner);
        this.spinner.setBaseDropDownMenu(false);
        this.spinner.setPopupWidth(AppJumpUtil.screenValue);
        this.spinner.setListViewPadding2(CustomSpinner.listPadding, CustomSpinner.listPadding, CustomSpinner.listPadding,
                CustomSpinner.listPadding);
        // sendQuoteCodes gets the code selected before the click, because setSelectedCode replaces
        // it only afterwards. The bar and performRequest then use the new code.
        this.spinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            public void onItemClick(int position) {
                IndustryQuoteFragment.this.selectedIndex = position;
                RequestCommand.sendQuoteCodes(IndustryQuoteFragment.this.selectedCode, IndustryQuoteFragment.this.barFields);
                IndustryQuoteFragment.this.setSelectedCode((String) IndustryQuoteFragment.this.names.get(position));
                IndustryQuoteFragment.this.quoteBar.setCode(IndustryQuoteFragment.this.selectedCode);
                IndustryQuoteFragment.this.performRequest();
                IndustryQuoteFragment.this.listView.setSelection(0);

            }
        });
        barFields.add("160");
        quoteBar =  rootView.findViewById(ViewIds.bar_ll);

    }

    /**
     * An empty code falls back to the first entry of names, when there is one. An unknown
     * code gives -1.
     */
    public void setSelectedCode(String code) {
        selectedCode = code;
        if (TextUtils.isEmpty(code)) {
            selectedIndex = 0;
            if (this.names.size() > 0) {
                selectedCode = (String) this.names.get(0);
            }
        } else {
            selectedIndex = this.names.indexOf(selectedCode);
        }
    }

    /**
     * The base class handles each message first. Case 2 and handleUI only redraw the rows.
     */
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 2:
                this.summaryAdapter.notifyDataSetChanged();
                break;
            // The spinner adapter built in structList must exist before this runs. The index is
            // recomputed as in setSelectedCode, and -1 is clamped to 0 for the spinner.
            case UIREADY:
                if (TabbedFragment.firstLayout != null) {
                    TabbedFragment.firstLayout.setVisibility(View.GONE);
                }
                TabbedFragment.refreshButton.setVisibility(View.VISIBLE);
                TabbedFragment.sortSpinner.setVisibility(View.VISIBLE);
                TabbedFragment.firstLayout.setVisibility(View.VISIBLE);
                TabbedFragment.secondLayout.setVisibility(View.VISIBLE);
                TabbedFragment.firstLabel.setVisibility(View.GONE);

                resetArrows();
                prevSortIndex = sortIndex;
                if (fieldIdByCode.get(sortCode) != null) {
                    sortIndex = (Integer) fieldIdByCode.get(sortCode);
                } else {
                    sortIndex = 0;
                }
                refreshArrows(sortIndex, prevSortIndex);
                sortPopup.setSortFieldOrder(sortCode, sortOrder);

                if (TextUtils.isEmpty(this.selectedCode)) {
                    this.selectedIndex = 0;
                    if (this.names.size() > 0) {
                        this.selectedCode = ((String) this.names.get(this.selectedIndex));
                    }
                } else {
                    this.selectedIndex = this.names.indexOf(this.selectedCode);
                }
                this.spinner.setAdapter(this.spinnerAdapter);
                this.spinner.setSelection(this.selectedIndex < 0 ? 0 : this.selectedIndex);

                // The parent's refresh button is hidden unless updates are set to HAND.
                if (SettingHelper.updateType != SettingHelper.HAND) {
                    BaseFragment parentFragment = (BaseFragment)getParentFragment();
                    if (parentFragment != null) {
                        parentFragment.refresh.setVisibility(View.GONE);
                    }
                }
                switch (this.type) {
                    case 0:
                        TabbedFragment.thirdLayout.setVisibility(View.GONE);
                        TabbedFragment.priceLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_sh));
                        break;
                    case 1:
                        TabbedFragment.thirdLayout.setVisibility(View.VISIBLE);
                        TabbedFragment.priceLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_sz));
                }
                break;
            // Message 201 starts a new request round.
            case 201:
                sendRequest();
                break;
            // The bar is shown only after handleQuoteStruct has stored a value for the selected
            // code.
            case 1003:
                if (quoteData!=null){
                    quoteBar.setVisibility(View.VISIBLE);
                    quoteBar.setData(quoteData);
                }

                break;
        }
    }

    /**
     * Quotes for other codes, or without field 160, only go through the base handling. The bar
     * change is done through message 1003.
     */
    @Override
    public void handleQuoteStruct(QuoteItem quote, HashMap fields) {
        super.handleQuoteStruct(quote, fields);
        String code = quote.getCode();
        if (TextUtils.isEmpty(code)) {
            return;
        }
        Map values = quote.getFields();
        if (code.equals(selectedCode) && values.containsKey("160")) {
            quoteData= (CountTotals) values.get("160");
            mHandler.sendEmptyMessage(1003);
        }
    }

    public void handleUI(HashMap datas) {
        this.summaryAdapter.notifyDataSetChanged();
    }

    /**
     * Both types use the "=rt" suffix. Type 0 takes market "15" and code108 {"78"}; any other type
     * takes "17" and {"79"}.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            this.type = b.getInt("type");
            if (this.type == 0) {
                typeParam = "&type=csistock" + RequestCommand.groupIdParam + "=rt";
                marketId = "15";
                code108 = new String[]{"78"};
            } else {
                typeParam = "&type=szstock" + RequestCommand.groupIdParam + "=rt";
                marketId = "17";
                code108 = new String[]{"79"};
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_market_industryoverview, null);
        initViews();

        // Appended on each view creation, after initViews.
        this.fieldList.addAll(Arrays.asList(this.quoteFields));
        return createView(this.rootView);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uses sortCode here, while startQuoteRequest uses prevSortCode. requestId returns to -1, so
     * the next startQuoteRequest skips its own index call. The visible-code lists are cleared only
     * after they have been sent.
     */
    public void removeRequest() {
        super.removeRequest();
        if (this.requestId != -1) {
            RequestCommand.sendQuoteIndex(marketId, this.requestId, this.sortCode);
            this.requestId = -1;
        }
        RequestCommand.sendQuoteCodes(this.selectedCode, this.barFields);
        if (this.visibleCodes.size() > 0) {
            RequestCommand.sendQuoteLists(this.visibleCodes, this.fieldList);
            this.lastRequestedCodes.clear();
            this.visibleCodes.clear();
        }
    }

    public void sendRequest() {
        startQuoteRequest();
    }

    /**
     * A pending jump to a known code is selected in the spinner as soon as the page becomes
     * visible, and the screen name for the market type is logged through the handler.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if ((isVisibleToUser) && consumePendingSelection()) {
            spinner.setSelection(selectedIndex);
        }
        if (isVisibleToUser) {
            this.mHandler.post(new Runnable() {
                public void run() {
                    switch (type) {
                        case 0:
                            AppJumpUtil.logScreen("AShare_Industry_SH");
                            break;
                        case 1:
                            AppJumpUtil.logScreen("AShare_Industry_SZ");
                            break;
                    }

                }
            });
        }
    }

    /**
     * Type 0 reads list type 1 and type 1 reads list type 2. setSelectedCode runs before
     * consumePendingSelection, so a found jump code sets the final index, while an unknown one is
     * left for UIREADY to resolve with indexOf.
     */
    public void structList() {
        super.structList();
        this.names.clear();
        this.displayNames.clear();
        switch (this.type) {
            case 0:
                names.addAll(MarketDataCache.getListByType(1));
                for (String code : (List<String>) names) {
                    displayNames.add(MarketDataCache.getValueByType(1, code, SettingHelper.globalLan));
                }
                break;
            case 1:
                names.addAll(MarketDataCache.getListByType(2));
                for (String code : (List<String>) names) {
                    displayNames.add(MarketDataCache.getValueByType(2, code, SettingHelper.globalLan));
                }
                break;
        }

        String[] nameArray = new String[displayNames.size()];
        this.spinnerAdapter = new CustomSpinner.StringSpinnerAdapter((String[]) this.displayNames.toArray(nameArray));

        setSelectedCode(this.selectedCode);
        consumePendingSelection();
    }

    @Override
    public void applyQuoteStruct(String code, PorDataStruct quoteStruct, Map fields) {
        EventQuoteHelper.fillAShareQuote(code, quoteStruct, fields);
    }

}
