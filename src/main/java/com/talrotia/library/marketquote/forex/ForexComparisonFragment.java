/*
 * Shows a table of bank foreign-exchange quotes for one chosen currency, and lets the user pick
 * the currency, the amount, the quote direction and the sort column. Each such change goes through
 * requestQuotes, which builds a query string and fetches a ranked list. The response is joined
 * with locally stored bank data into bankList, and a handler message then drives _refreshUI to
 * compute the best rates and redraw the list. Sort state, quote direction, amount and column
 * expansion live in static fields, and the chosen code, direction and amount are also saved in the
 * "currencyChoice" shared preferences. preferences must be set in onAttach before onCreateView
 * runs initViews.
 */
package com.talrotia.library.marketquote.forex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.dynamic.bank.BankBean;
import com.talrotia.library.android.dynamic.bank.ForexBean;
import com.talrotia.library.android.dynamic.bank.ForexBankBean;
import com.talrotia.library.android.dynamic.bank.ForexRankBean;
import com.talrotia.library.android.dynamic.bank.QuoteBean;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.BankRepository;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinnerForex;
import com.talrotia.library.components.ForexChartDialog;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.android.volley.Response;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapters.CurrencyChoiceAdapter;
import app.adapters.ForexComparisonAdapter;
import app.guide.GuideManager;
import com.talrotia.android.iq.R;

public class ForexComparisonFragment extends RefreshContentFragment implements View.OnClickListener {
    /**
     * Static, so this field and the other static sort and display fields below outlive any single
     * fragment instance and stay shared within the process. It is read from preferences under
     * "spinner_select" and reset to 1 by resetFilters.
     */
    private static int spinnerSelection=1;
    /**
     * Server-side sort key sent as sortField; %2F is the URL-encoded slash, so the server receives
     * data.T/T.offerRate. It is kept in step with sortType: sort1 and sort2 map to the T/T bid and
     * offer fields, sort3 and sort4 to the Notes ones.
     */
    private static String sortField = "data.T%2FT.offerRate";
    /**
     * true sends order=A in the query, false sends order=D.
     */
    private static boolean sortAscending=true;
    /**
     * Persisted under "direct_quote"; it sets the order of the two names in the exchange label and
     * is sent to the server as directQuote.
     */
    public static boolean directQuote=true;
    /**
     * Active column, one of "sort1" to "sort4"; toggleSortColumn compares it with the clicked
     * column to decide whether to flip the direction.
     */
    private static String sortType="sort2";
    /**
     * true while the default sort is in force, in which case resetSortArrows shows column 2's up
     * arrow lit. Any explicit sort click clears it, and the expand toggle sets it again.
     */
    private static boolean sortDefault = true;
    private LayoutInflater layoutInflater;
    /**
     * When true, the two note columns (sort views 3 and 4) are hidden; see toggleExpanded.
     */
    public static boolean listExpanded=true;
    private List<QuoteBean> rankList;//用嚟取銀行名稱，圖片等固定資訊用

    /**
     * Amount as text, persisted under "changeNum"; convertAmount multiplies every rate by it.
     * Example: "100" turns a rate of 7.8 into about 780, which is then rounded to 2 decimals.
     */
    public static String changeNum ="1";
    protected CustomSpinnerForex currencySpinner;
    private RelativeLayout spinnerLayout;
    protected MyListViewItemNoMove listView;
    private EditText amountEdit;
    private ImageView clearIcon;
    private TransTextView exchangeText, sortTitle1, sortTitle2, sortTitle3,sortTitle4,sortSubtitle1, sortSubtitle2,sortSubtitle3,sortSubtitle4;
    private ImageView currencyChoiceIcon, expandIcon, arrowUp1, arrowUp2, arrowUp3,arrowUp4, arrowDown1, arrowDown2,arrowDown3,arrowDown4;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog currencyDialog;
    private LinearLayout headerLayout;
    public String currencyName,currencyCode;
    private CurrencyChoiceAdapter currencyAdapter;
    private ForexChartDialog chartDialog;
    /**
     * Filled in loadPreferences from BankRepository; its order defines the indexes used by
     * currencyAdapter, findCurrencyIndex and the dialog's item clicks.
     */
    private List currencyList;//ForexBean
    /**
     * Non-blank codes of currencyList, rebuilt by both updateCurrencyList and hasSelectedCurrency
     * before each membership check.
     */
    private List currencyCodes = new ArrayList();
    /**
     * Fallback code used when preferences hold none; it is replaced by the first eligible code
     * when it is not listed, or by a pending code from AdUtil.lastCode.
     */
    public String selectedCode = "GBP";
    private String bankSortName;
    private View rootView;
    /**
     * Query appended to bankSortName, e.g.
     * ?oapicurrency=GBP&sortField=data.T%2FT.offerRate&directQuote=true&order=A.
     */
    private String requestParams;
    private TextView footerText;

    /**
     * Loaded from theme attributes in loadPreferences; the light variants mark the active sort
     * arrow.
     */
    private Drawable arrowLightDown, arrowDown, arrowLightUp, arrowUp, expandDrawable, collapseDrawable;
    private View sortView1, sortView2, sortView3, sortView4;
    /**
     * Holds the bank found for the latest match inside fetchForexRank.
     */
    private BankBean selectedBank;
    private KeyboardPopup amountPopup;
    /**
     * One ForexBankBean per matched bank in the last response, in response order; it is passed to
     * forexAdapter at construction and afterwards only cleared and refilled in place.
     */
    private List bankList = new ArrayList();
    /**
     * Four best rates in fixed order: highest T/T bid, lowest T/T offer, highest note bid, lowest
     * note offer, each -1 when no bank quotes it. Like bankList, it is only cleared and refilled
     * in place.
     */
    private List rateSummary = new ArrayList();
    private SharedPreferences preferences;
    private ForexComparisonAdapter forexAdapter;
    private ForexColumnistFragment columnistFragment;
    /**
     * Scratch lists rebuilt by computeRateSummary on each call, holding only rates that are not
     * -1.
     */
    private List bidRates, offerRates, noteBidRates, noteOfferRates;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflated without a parent; initViews reads every child view from rootView, so it has to
        // be set first.
        rootView = inflater.inflate(R.layout.com_talrotia_forex_comparison, null);
        layoutInflater=inflater;
        initViews();
        return createView(rootView);
    }

    protected void initViews(){
        // swipe and isRefreshing come from the parent class; a pull sets isRefreshing so that
        // _refreshUI ends the refresh animation once data arrives.
        swipe = rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MainHelper.delayRequestFullAd("");
                isRefreshing = true;
                performRequest();
            }
        });

        currencySpinner = rootView.findViewById(R.id.mSpinner);
        // Taps are taken by spinnerLayout (tag 14), which opens the currency dialog instead.
        currencySpinner.setClickable(false);
        spinnerLayout = rootView.findViewById(R.id.rl_spinner);
        amountEdit = rootView.findViewById(R.id.et_input);

        clearIcon = rootView.findViewById(R.id.iv_clean);
        exchangeText = rootView.findViewById(R.id.tv_exchangeCurrency);
        currencyChoiceIcon = rootView.findViewById(R.id.iv_currencyChoice);

        listView = rootView.findViewById(R.id.listView);
        listView.setSwipe(swipe);
        expandIcon = rootView.findViewById(R.id.iv_linkList);
        sortView1 = rootView.findViewById(R.id.sort1);
        sortView2 = rootView.findViewById(R.id.sort2);
        sortView3 = rootView.findViewById(R.id.sort3);
        sortView4 = rootView.findViewById(R.id.sort4);
        // All four sort headers use one layout, so the same ids are looked up under each of
        // sortView1 to sortView4.
        sortTitle1 = sortView1.findViewById(R.id.tv_sortType_title);
        sortTitle2 = sortView2.findViewById(R.id.tv_sortType_title);
        sortTitle3 = sortView3.findViewById(R.id.tv_sortType_title);
        sortTitle4 = sortView4.findViewById(R.id.tv_sortType_title);
        sortSubtitle1 = sortView1.findViewById(R.id.tv_sortType_child);
        sortSubtitle2 = sortView2.findViewById(R.id.tv_sortType_child);
        sortSubtitle3 = sortView3.findViewById(R.id.tv_sortType_child);
        sortSubtitle4 = sortView4.findViewById(R.id.tv_sortType_child);
        arrowUp1 = sortView1.findViewById(R.id.iv_arrow_up);
        arrowUp2 = sortView2.findViewById(R.id.iv_arrow_up);
        arrowUp3 = sortView3.findViewById(R.id.iv_arrow_up);
        arrowUp4 = sortView4.findViewById(R.id.iv_arrow_up);
        arrowDown1 = sortView1.findViewById(R.id.iv_arrow_down);
        arrowDown2 = sortView2.findViewById(R.id.iv_arrow_down);
        arrowDown3 = sortView3.findViewById(R.id.iv_arrow_down);
        arrowDown4 = sortView4.findViewById(R.id.iv_arrow_down);

        View headerView = layoutInflater.inflate(R.layout.com_talrotia_forex_comparison_item_head, null);
        View footerView = (LinearLayout) layoutInflater.inflate(R.layout.com_talrotia_forex_list_footer, null);
        headerLayout=headerView.findViewById(R.id.ll_talrotia);
        footerText=footerView.findViewById(R.id.footer);

        // Tags route every click through onClick's switch: 1-4 are the up arrows, 5-8 the down
        // arrows, and 9-12 the column headers, where title and subtitle share a tag so both behave
        // alike; 13-18 are the other controls.
        arrowUp1.setTag(1);
        arrowUp2.setTag(2);
        arrowUp3.setTag(3);
        arrowUp4.setTag(4);
        arrowDown1.setTag(5);
        arrowDown2.setTag(6);
        arrowDown3.setTag(7);
        arrowDown4.setTag(8);
        sortTitle1.setTag(9);
        sortTitle2.setTag(10);
        sortTitle3.setTag(11);
        sortTitle4.setTag(12);
        sortSubtitle1.setTag(9);
        sortSubtitle2.setTag(10);
        sortSubtitle3.setTag(11);
        sortSubtitle4.setTag(12);
        currencyChoiceIcon.setTag(13);
        spinnerLayout.setTag(14);
        amountEdit.setTag(15);
        expandIcon.setTag(16);
        headerLayout.setTag(17);
        clearIcon.setTag(18);

        arrowUp1.setOnClickListener(this);
        arrowUp2.setOnClickListener(this);
        arrowUp3.setOnClickListener(this);
        arrowUp4.setOnClickListener(this);
        arrowDown1.setOnClickListener(this);
        arrowDown2.setOnClickListener(this);
        arrowDown3.setOnClickListener(this);
        arrowDown4.setOnClickListener(this);
        sortTitle1.setOnClickListener(this);
        sortTitle2.setOnClickListener(this);
        sortTitle3.setOnClickListener(this);
        sortTitle4.setOnClickListener(this);
        sortSubtitle1.setOnClickListener(this);
        sortSubtitle2.setOnClickListener(this);
        sortSubtitle3.setOnClickListener(this);
        sortSubtitle4.setOnClickListener(this);
        expandIcon.setOnClickListener(this);
        headerLayout.setOnClickListener(this);
        currencyChoiceIcon.setOnClickListener(this);
        spinnerLayout.setOnClickListener(this);
        amountEdit.setOnClickListener(this);
        clearIcon.setOnClickListener(this);

        AppJumpUtil.setScaledTextSize(amountEdit, 14f);
        AppJumpUtil.setViewSize(rootView.findViewById(R.id.spinner_parent_ly), 0, 32);

        // forexAdapter must exist before loadPreferences, whose updateCurrencySelection hands it
        // the currency code, and before toggleExpanded, which calls notifyDataSetChanged on it.
        forexAdapter = new ForexComparisonAdapter(AuxiliaryUtil.getCurActivity(), bankList, rateSummary);
        // loadPreferences fills currencyList and the arrow drawables, so it has to run before the
        // currency adapter is built and before toggleExpanded and highlightSortArrow set icons.
        loadPreferences();
        currencyAdapter = new CurrencyChoiceAdapter(AuxiliaryUtil.getCurActivity(), currencyList);
        // Preselects the saved code, or index 0 when that code is missing or unknown.
        currencyAdapter.setSelectedIndex(findCurrencyIndex(preferences.getString("code", selectedCode)));
        // toggleExpanded clears all arrows, then highlightSortArrow relights the one that matches
        // the static sort state kept from earlier use.
        toggleExpanded();
        highlightSortArrow();
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setAdapter(forexAdapter);

        // The columnist fragment sits inside the list footer and is refreshed together with the
        // quotes in sendRequest.
        columnistFragment = ForexColumnistFragment.newInstance(0);
        AppJumpUtil.replaceChildFragment(this, footerView.findViewById(R.id.columnistPanel_fm).getId(), columnistFragment);

        // The EditText keeps its cursor hidden and takes input through KeyboardPopup; the cursor
        // shows only while the popup is opened from onClick cases 15 and 18.
        amountEdit.setCursorVisible(false);
        amountPopup = new KeyboardPopup(this, amountEdit, ForexHelper.firstTab,new KeyboardPopup.KeyboardCallback() { });
        amountPopup.inputField.requestFocus();
        amountPopup.setOutsideTouchable(true);
        amountPopup.setTouchable(true);

        amountPopup.setListener(new KeyboardPopup.OnSearchListener() {
            @Override
            public void onSearch(String input) {
                amountEdit.setCursorVisible(false);
                // Commas are stripped before parsing; an empty, zero or unparseable entry gives 0
                // and resets the amount to "1". Otherwise a trailing dot is cut at the first dot,
                // so "25." becomes "25", and changeNum is read back from the EditText.
                double rate = StringUtil.parseDoubleWithDefault(input.replace(",", ""), 0);
                if (rate==0){
                    changeNum ="1";
                    amountEdit.setText("1");
                    amountEdit.setSelection(amountEdit.getText().length());
                }else {
                    if (input.endsWith(".")){
                        amountEdit.setText(input.substring(0, input.indexOf(".")));
                        amountEdit.setSelection(amountEdit.getText().length());
                    }
                    changeNum = amountEdit.getText().toString();
                }
                // Saved before the refetch so the amount survives recreation; the refetch is
                // needed because convertAmount applies changeNum while the response is parsed.
                preferences.edit().putString("changeNum", changeNum).apply();
                dismissAmountPopup();
                requestQuotes();
                MainHelper.delayRequestFullAd("");
            }
        });
        setupSpinnerPosition();
    }

    /**
     * Sets every arrow to its unlit drawable, except that column 2's up arrow stays lit while
     * sortDefault is true; callers then light the active arrow themselves.
     */
    private void resetSortArrows() {
        arrowUp1.setImageDrawable(arrowUp);
        arrowUp2.setImageDrawable(sortDefault?arrowLightUp:arrowUp);
        arrowUp3.setImageDrawable(arrowUp);
        arrowUp4.setImageDrawable(arrowUp);
        arrowDown1.setImageDrawable(arrowDown);
        arrowDown2.setImageDrawable(arrowDown);
        arrowDown3.setImageDrawable(arrowDown);
        arrowDown4.setImageDrawable(arrowDown);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Opened here, before onCreateView, because initViews reads it through loadPreferences;
        // the keys used are code, direct_quote, spinner_select and changeNum.
        preferences = AppJumpUtil.appContext.getSharedPreferences("currencyChoice", Context.MODE_PRIVATE);
    }

    /**
     * Runs after a new code has been saved to preferences: it reloads name and code from there,
     * moves the dialog's selection, sets the direction back to direct and refetches. The sort
     * column is left as it was.
     */
    private void resetFilters() {
        updateCurrencySelection();
        currencyAdapter.setSelectedIndex(findCurrencyIndex(currencyCode));
        currencyAdapter.notifyDataSetChanged();
        spinnerSelection = 1;
        directQuote = true;
        preferences.edit().putBoolean("direct_quote", directQuote).apply();
        updateExchangeLabel();
        currencySpinner.setSpinnerText(currencyName);
        requestQuotes();
        MainHelper.delayRequestFullAd("");
    }

    private void loadPreferences() {
        directQuote = preferences.getBoolean("direct_quote", true);
        spinnerSelection = preferences.getInt("spinner_select", spinnerSelection);
        changeNum = preferences.getString("changeNum", changeNum);
        // Strips trailing zeros and then a trailing dot, but only when a dot appears after the
        // first character: "1.500" becomes "1.5" and "2.0" becomes "2", while "100" has no dot, so
        // its zeros stay.
        if (changeNum.indexOf(".") >0) {
            changeNum = changeNum.replaceAll("0+?$", "").replaceAll("[.]$", "");
        }
        amountEdit.setText(changeNum);

        sortTitle1.setText(AppJumpUtil.getResString(R.string.com_talrotia_forex_tt_title));
        sortTitle2.setText(AppJumpUtil.getResString(R.string.com_talrotia_forex_tt_title));
        sortTitle3.setText(AppJumpUtil.getResString(R.string.com_talrotia_forex_banknote_title));
        sortTitle4.setText(AppJumpUtil.getResString(R.string.com_talrotia_forex_banknote_title));
        sortSubtitle1.setText(AppJumpUtil.getResString(R.string.com_talrotia_forex_tt_bank_buy));
        sortSubtitle2.setText(AppJumpUtil.getResString(R.string.com_talrotia_forex_tt_bank_sell));
        sortSubtitle3.setText(AppJumpUtil.getResString(R.string.com_talrotia_forex_banknote_bank_buy));
        sortSubtitle4.setText(AppJumpUtil.getResString(R.string.com_talrotia_forex_banknote_bank_sell));

        // Order matters: applyPendingCurrency may save a code from another screen,
        // updateCurrencyList then checks the saved code against this list, and
        // updateCurrencySelection reads the result.
        currencyList = BankRepository.getEligibleCurrencies();
        applyPendingCurrency(false);
        updateCurrencyList(currencyList);

        updateCurrencySelection();
        updateExchangeLabel();

        // Drawables come from theme attributes, so they follow the current activity's theme; the
        // getDrawable indexes below follow the order of this array.
        TypedArray iconArray = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_forex_comparison_arrow_up,//0
                R.attr.com_talrotia_forex_comparison_arrow_light_down,//1
                R.attr.com_talrotia_forex_comparison_arrow_down,
                R.attr.com_talrotia_forex_comparison_arrow_light_up,
                R.attr.com_talrotia_forex_list_expand,
                R.attr.com_talrotia_forex_list_collaspe,
                R.attr.com_talrotia_txt01});
        arrowUp = iconArray.getDrawable(0);
        arrowLightDown = iconArray.getDrawable(1);
        arrowDown = iconArray.getDrawable(2);
        arrowLightUp = iconArray.getDrawable(3);
        expandDrawable = iconArray.getDrawable(4);
        collapseDrawable = iconArray.getDrawable(5);

        // Recycled once the drawables have been taken out.
        iconArray.recycle();
    }

    /**
     * Shows the loading state and starts a fetch for the current currency, sort and direction;
     * _refreshUI clears the loading state.
     */
    private void requestQuotes() {
        setLoadingVisibility(true);
        buildRequest(currencyCode, sortField, directQuote, sortAscending);
    }

    /**
     * Stores the endpoint string resource in bankSortName and the query in requestParams, then
     * fetches. No encoding happens here, so sortField values must already be URL-encoded.
     */
    private void buildRequest(String currencyCode, String sortField, boolean isDirectQuote, boolean sortAsc) {
        bankSortName = AppJumpUtil.appResources.getString(R.string.com_talrotia_forex_comparison_bank_sort);
        requestParams = "?oapicurrency=" + currencyCode
                + "&sortField=" + sortField
                + "&directQuote=" + isDirectQuote
                + "&order=" + (sortAsc ? "A" : "D");
        fetchForexRank();
    }

    /**
     * Fetches the ranked list as a string and rebuilds bankList in the response callback, then
     * posts the message so the UI work runs through the handler; network errors go to
     * RefreshErrorListener instead.
     */
    private void fetchForexRank() {
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // rankList is reread on every response: it supplies bank names, icons and
                    // links, while the response supplies the rates.
                    List list = ForexHelper.parseRankList(response);
                    rankList = BankRepository.getForexComparisonQuotes();
                    // Cleared before the merge, so a response that parses to null leaves the table
                    // empty.
                    bankList.clear();
                    if (list != null) {
                        for (ForexRankBean item : (List<ForexRankBean>) list) {
                            if (item == null) continue;
                            // Each entry is matched to stored quote data by comparing its src with
                            // getServerShortForm, ignoring case; the first match wins.
                            String bankShortName = item.getSrc();
                            ForexBankBean forexBankBean = new ForexBankBean();
                            if (rankList !=null) {
                                for (QuoteBean rankItem : rankList) {
                                    if (AuxiliaryUtil.isObjEmpty(rankItem)) continue;
                                    if(bankShortName!=null && bankShortName.equalsIgnoreCase(rankItem.getServerShortForm())) {
                                        selectedBank = BankRepository.getBank(rankItem.getBankID());
                                        // A match whose bank id has no stored bank ends the search
                                        // with the bean still empty, so the short-name check below
                                        // drops that entry.
                                        if (AuxiliaryUtil.isObjEmpty(selectedBank)) break;
                                        forexBankBean.setLinksBean(rankItem.getLinkBeanList());//LINK
                                        forexBankBean.setName(selectedBank.getName());
                                        forexBankBean.setShortName(selectedBank.getShortName());
                                        forexBankBean.setBankID(selectedBank.getBankID());
                                        forexBankBean.setListIcon(selectedBank.getListIcon());
                                        forexBankBean.setDisplayTime(item.getDisplayTime());
                                        forexBankBean.setLinkable(rankItem.isLinkable());
                                        // Skipped when getData() is null, like the legs below.
                                        if (item.getData() != null) forexBankBean.setExchangecode(item.getData().getExchangecode());

                                        if (item.getData() != null && item.getData().getT_T() != null) {
                                            forexBankBean.setLastupdatetime(item.getData().getT_T().getLastupdatetime());
                                            // Rates pass through convertAmount, which scales them
                                            // by changeNum and rounds them; a missing leg is
                                            // stored as -1, the value computeRateSummary skips.
                                            forexBankBean.settBidRate(convertAmount(item.getData().getT_T().getBidRate()));//TT買入
                                            forexBankBean.settOfferRate(convertAmount(item.getData().getT_T().getOfferRate()));//TT賣出
                                        }else {
                                            forexBankBean.settBidRate(-1d);
                                            forexBankBean.settOfferRate(-1d);
                                        }

                                        if (item.getData() != null && item.getData().getNotes() != null) {
                                            forexBankBean.setnBidRate(convertAmount(item.getData().getNotes().getBidRate()));//現鈔買入
                                            forexBankBean.setnOfferRate(convertAmount(item.getData().getNotes().getOfferRate()));//現鈔賣出
                                        }else {
                                            forexBankBean.setnBidRate(-1d);
                                            forexBankBean.setnOfferRate(-1d);
                                        }
                                        break;
                                    }
                                }
                            }
                            // Only beans that received a bank short name are kept, so unmatched
                            // entries vanish, and the list keeps the server's sort order.
                            if (!AuxiliaryUtil.isEmpty(forexBankBean.getShortName())) {
                                bankList.add(forexBankBean);
                            }
                        }
                    }
                    // Message 7859631 hands the UI update to _refreshUI on the handler. Parse
                    // errors are printed, and the UI is still refreshed with the list as it was
                    // cleared or partly filled.
                    if (forexAdapter!=null) mHandler.sendEmptyMessage(7859631);
                }catch (Exception e) {
                    e.printStackTrace();
                    if (forexAdapter!=null) mHandler.sendEmptyMessage(7859631);
                }
            }
        }, new AppJumpUtil.RefreshErrorListener(), bankSortName + requestParams, "");
    }

    /**
     * Linear search of currencyList that ignores case. It returns 0 for an empty code, an unknown
     * code or any exception, so callers fall back to the first currency.
     */
    private int findCurrencyIndex(String code) {
        if (TextUtils.isEmpty(code)) return 0;
        try {
            if (currencyList !=null) {
                for (int i = 0; i < currencyList.size(); i++) {
                    if(currencyList.get(i)==null) continue;
                    if(code.equalsIgnoreCase(((ForexBean) currencyList.get(i)).getCode())) {
                        return i;
                    }
                }
            }
        }catch (Exception e) {
        }
        return 0;
    }

    /**
     * Returns -1 for null or -1. Otherwise it multiplies by changeNum (1 if that is unparseable)
     * and rounds by size: below 100 to 4 decimals, or 5 when currencyCode is JPY and the value is
     * below 10; between 100 and 10000 to 2; otherwise to 0. Example: a rate of 9.2 times 1000
     * gives 9200, rounded to 2 decimals.
     */
    private double convertAmount(Double originPrice) {
        if (AuxiliaryUtil.isObjEmpty(originPrice) || originPrice== -1) return -1;
        try{
            double effectivePrice = originPrice * StringUtil.parseDoubleWithDefault(changeNum.replace(",", ""), 1);
            double roundedPrice=0, price = effectivePrice;
            int step=4;
            int scale=4;
            if (price <100){//<100
                if (!"JPY".equals(currencyCode)||(price>=10)) {//不為日圓  or 日圓大於等於10
                    scale=4;
                }else {//日圓<10
                    scale=5;
                }
            }else if(100 < price & price < 10000){//100-10000
                scale=2;
            }else {
                scale=0;
            }
            // Rounding is delegated to StringUtil.formatWithRounding, and its string is parsed
            // back to a double; a NumberFormatException yields -1.
            roundedPrice = Double.parseDouble(StringUtil.formatWithRounding(price,scale,step,false));//四捨五入返回string轉double
            return roundedPrice;
        }catch (NumberFormatException e){ return -1; }
    }

    /**
     * Picks selectedCode from the list. With no saved code, selectedCode is kept if it is listed;
     * with a saved code, that code is used if it is listed; otherwise the first code is taken.
     * Unless the list is empty, the result is written back to preferences.
     */
    private void updateCurrencyList(List list) {
        if (AuxiliaryUtil.isObjEmpty(list)) return;
        currencyCodes.clear();
        for(ForexBean item : (List<ForexBean>)list) {
            if (StringUtil.isBlank(item.getCode())) continue;
            currencyCodes.add(item.getCode());
        }
        if (currencyCodes!=null && currencyCodes.size() > 0) {
            if (AuxiliaryUtil.isObjEmpty(preferences.getString("code", ""))){
                if (!currencyCodes.contains(selectedCode)) {
                    selectedCode = (String) currencyCodes.get(0);
                }
            }else {
                if (!currencyCodes.contains(preferences.getString("code", ""))) {
                    selectedCode = (String) currencyCodes.get(0);
                }else {
                    selectedCode = preferences.getString("code", selectedCode);
                }
            }
        }
        preferences.edit().putString("code", selectedCode).apply();
    }

    /**
     * Handles an arrow tap: it sets that column and the given direction outright, lights the
     * tapped arrow and refetches.
     */
    private void sortColumn(ImageView activeIcon, ImageView inactiveIcon, String column, String direction) {
        sortDefault = false;
        resetSortArrows();
        sortType = column;
        switch (column) {
            case "sort1":
                sortField = "data.T%2FT.bidRate";
                break;
            case "sort2":
                sortField = "data.T%2FT.offerRate";
                break;
            case "sort3":
                sortField = "data.Notes.bidRate";
                break;
            case "sort4":
                sortField = "data.Notes.offerRate";
                break;
        }
        // "asc".endsWith("asc") is true and "asc".endsWith("desc") is false, so only "asc" sorts
        // ascending.
        sortAscending = "asc".endsWith(direction);

        activeIcon.setImageDrawable(sortAscending ? arrowLightUp : arrowLightDown);

        requestQuotes();
        MainHelper.delayRequestFullAd("");
    }

    /**
     * Handles a header tap: the same column flips direction, while a new column starts in the
     * given direction; onClick wires columns 1 and 3 to start descending and columns 2 and 4
     * ascending.
     */
    private void toggleSortColumn(ImageView activeIcon, ImageView inactiveIcon, String column, String direction) {
        sortDefault = false;
        resetSortArrows();
        // sortType still names the previous column here, because it is updated only after this
        // check. Example: with sort2 ascending, tapping header 2 again gives descending; tapping
        // header 1 instead starts it descending.
        if (column.endsWith(sortType)) {
            sortAscending = !sortAscending;
        } else if ("asc".equalsIgnoreCase(direction)) {
            sortAscending = true;
        } else {
            sortAscending = false;
        }

        // Ascending lights activeIcon (the up arrow); descending lights inactiveIcon (the down
        // arrow) of the clicked column.
        if (sortAscending) {
            activeIcon.setImageDrawable(arrowLightUp);
        } else {
            inactiveIcon.setImageDrawable(arrowLightDown);
        }

        sortType = column;
        switch (column) {
            case "sort1":
                sortField = "data.T%2FT.bidRate";
                break;
            case "sort2":
                sortField = "data.T%2FT.offerRate";
                break;
            case "sort3":
                sortField = "data.Notes.bidRate";
                break;
            case "sort4":
                sortField = "data.Notes.offerRate";
                break;
        }

        requestQuotes();
        MainHelper.delayRequestFullAd("");
    }

    /**
     * directQuote puts currencyName first; the other direction puts it last.
     */
    private void updateExchangeLabel() {
        String label = directQuote ?
                currencyName + " " + AppJumpUtil.getResString(R.string.com_talrotia_forex_exchange2) + " " + AppJumpUtil.getResString(R.string.com_talrotia_forex_hkd)
                :
                AppJumpUtil.getResString(R.string.com_talrotia_forex_hkd) + " " + AppJumpUtil.getResString(R.string.com_talrotia_forex_exchange2) + " " + currencyName;

        exchangeText.setText(label);
    }

    /**
     * Reads the saved code and falls back to index 0 when it is not found, then fills currencyName
     * and currencyCode; if the index is out of range they keep their old values. It then notifies
     * ForexMainFragment when that is the current fragment, and hands the code to the adapter and
     * the spinner.
     */
    private void updateCurrencySelection() {
        int index = findCurrencyIndex(preferences.getString("code", selectedCode));
        if (currencyList!=null && currencyList.size() > index && currencyList.get(index)!=null) {
            currencyName = ((ForexBean) currencyList.get(index)).getName();//名稱_短
            currencyCode = ((ForexBean) currencyList.get(index)).getCode();//貨幣
        }
        BaseFragment fragment = AppJumpUtil.currentFragment;
        if (fragment!=null && fragment instanceof ForexMainFragment) {
            ((ForexMainFragment) fragment).onFxCodesChanged();
        }
        if (forexAdapter!=null) forexAdapter.setCurrency(currencyCode);
        currencySpinner.setSpinnerText(currencyName);
    }

    /**
     * The chart dialog is created once and rebound on each call; the click event is logged only
     * when the dialog was not already open.
     */
    private void showChart(String quoteCode, String quoteName) {
        try {
            if (chartDialog == null) {
                chartDialog = new ForexChartDialog(AppJumpUtil.currentActivity);
            }
            chartDialog.bindForex(quoteCode, quoteName, true);
            if (!chartDialog.isShowing()) {
                chartDialog.show();
                AppJumpUtil.logEvent("Click", "Forex_Chart");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built on first use and reused afterwards; the list view is wired only in that first pass, so
     * later calls show the same dialog with currencyAdapter's current selection.
     */
    private void showCurrencyDialog() {
        if (currencyDialog == null) {
            View dialogLayout = layoutInflater.inflate(R.layout.com_talrotia_forex_comparison_currency_choice_pop, null);
            ListView currencyListView = (ListView) dialogLayout.findViewById(R.id.lv_dialogList);
            dialogBuilder = new AlertDialog.Builder(AppJumpUtil.currentActivity).setView(dialogLayout);
            currencyDialog = dialogBuilder.show();
            currencyListView.setAdapter(currencyAdapter);
            currencyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The position indexes currencyList directly, matching the adapter's order; a
                    // valid tap saves the code first, because resetFilters reads it back from
                    // preferences.
                    if (currencyList !=null && currencyList.size() > i && ((ForexBean) currencyList.get(i)).getCode()!=null) {
                        preferences.edit().putString("code", ((ForexBean) currencyList.get(i)).getCode()).apply();
                        currencyDialog.dismiss();
                        resetFilters();
                    }
                }
            });
        } else {
            currencyDialog.show();
        }
    }

    /**
     * Applies a currency code left in AdUtil.lastCode by another screen. It does nothing unless
     * that code is in the eligible list. The code is consumed, so it is applied only once.
     */
    public void applyPendingCurrency(boolean sendRequest) {
        String prefilledCode = AdUtil.lastCode;
        // hasSelectedCurrency calls toUpperCase on AdUtil.lastCode, so it is reached only after
        // the blank check.
        if (StringUtil.isBlank(prefilledCode) ||!hasSelectedCurrency()) return;

        // Uppercased to match the check in hasSelectedCurrency and saved so that
        // updateCurrencyList or resetFilters picks it up. With sendRequest true, the open dialog
        // and popup are closed before the full reset and refetch.
        selectedCode = prefilledCode.toUpperCase();
        AdUtil.lastCode = null;
        preferences.edit().putString("code", selectedCode).apply();
        if (sendRequest) {
            if (currencyDialog != null && currencyDialog.isShowing()) {
                currencyDialog.dismiss();
            }
            if (amountPopup != null && amountPopup.isShowing()) {
                amountPopup.dismiss();
            }
            resetFilters();
        }
    }

    /**
     * True only when currencyList holds a non-blank code exactly equal to AdUtil.lastCode in upper
     * case; it also rebuilds currencyCodes as a side effect.
     */
    private boolean hasSelectedCurrency() {
        if (AuxiliaryUtil.isObjEmpty(currencyList)) return false;
        currencyCodes.clear();
        for (ForexBean item : (List<ForexBean>) currencyList) {
            if (StringUtil.isBlank(item.getCode())) continue;
            currencyCodes.add(item.getCode());
        }
        return currencyCodes.contains(AdUtil.lastCode.toUpperCase());
    }

    @Override
    public void _refresh(List list) {
        super._refresh(list);
    }

    @Override
    public void _refreshUI(Message msg) {
        // Runs on the handler after fetchForexRank. It ends a pull-to-refresh if one started the
        // fetch, recomputes the best rates before notifying the adapter so rows and summary agree,
        // and rebuilds the footer with the latest bank time.
        if (msg.what == 7859631) {
            if (isRefreshing) {
                compeleteRefresh();
            }
            setLoadingVisibility(false);
            computeRateSummary(bankList);
            forexAdapter.notifyDataSetChanged();
            footerText.setText(AppJumpUtil.getResString(R.string.com_talrotia_dashboard_forex_remark) + getLastUpdateTime()+AppJumpUtil.getResString(R.string.com_talrotia_forex_comparison_remarks));
            ForexHelper.showSwipeGuide(AppJumpUtil.currentFragment.view);
        }
    }

    /**
     * A null or empty list changes nothing, so rateSummary keeps its previous values. Example: T/T
     * bids of 7.80, 7.82 and -1 give a best of 7.82, and if no bank has a note offer the fourth
     * value is -1.
     */
    private void computeRateSummary(List list) {
        if (list != null && !list.isEmpty()) {
            bidRates = new ArrayList();
            offerRates = new ArrayList();
            noteBidRates = new ArrayList();
            noteOfferRates = new ArrayList();
            rateSummary.clear();

            double maxTTBuy = -1d;
            double minTTSell = -1d;
            double maxNoteBuy = -1d;
            double minNoteSell = -1d;

            try {

                for (ForexBankBean item : (List<ForexBankBean>) list) {
                    if (item == null) continue;

                    if (item.gettBidRate() != -1) {
                        bidRates.add(item.gettBidRate());
                    }
                    if (item.gettOfferRate() != -1) {
                        offerRates.add(item.gettOfferRate());
                    }
                    if (item.getnBidRate() != -1) {
                        noteBidRates.add(item.getnBidRate());
                    }
                    if (item.getnOfferRate() != -1) {
                        noteOfferRates.add(item.getnOfferRate());
                    }
                }

                maxTTBuy = !AuxiliaryUtil.isObjEmpty(bidRates) ? (double) Collections.max(bidRates) : -1d;
                minTTSell = !AuxiliaryUtil.isObjEmpty(offerRates) ? (double) Collections.min(offerRates) :-1d;
                maxNoteBuy = !AuxiliaryUtil.isObjEmpty(noteBidRates) ? (double) Collections.max(noteBidRates) : -1d;
                minNoteSell = !AuxiliaryUtil.isObjEmpty(noteOfferRates) ? (double) Collections.min(noteOfferRates) : -1d;
            } catch (Exception ignored) {}

            // If an exception occurred above, the values not yet computed stay -1, and all four
            // are still added.
            rateSummary.add(maxTTBuy);
            rateSummary.add(minTTSell);
            rateSummary.add(maxNoteBuy);
            rateSummary.add(minNoteSell);
        }
    }

    private void dismissAmountPopup() {
        if (amountPopup.isShowing()) amountPopup.dismiss();
    }

    /**
     * Parses each bank's display time with yyyy/MM/dd HH:mm:ss, takes the largest and formats it.
     * It returns an empty string when no bank has a time, and any parse failure ends the scan with
     * an empty result.
     */
    public String getLastUpdateTime() {
        String maxTimestamp = "";
        List times = new ArrayList();
        DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            for (ForexBankBean item : (List<ForexBankBean>) bankList) {
                if (item == null) continue;
                String time = item.getDisplayTime() ;
                if (!StringUtil.isBlank(time)) {
                    long t = sdf.parse(time).getTime();
                    times.add(String.valueOf(t));
                }
            }
            if (!AuxiliaryUtil.isObjEmpty(times)) {
                // The times are held as strings of epoch milliseconds and compared as strings;
                // parseLongSafe turns the winner back into a number.
                maxTimestamp = StringUtil.formatDateTime(StringUtil.parseLongSafe((String) Collections.max(times)));
            }

        } catch (ParseException e) {}
        return maxTimestamp;
    }

    public String getCurrencyCode() {return currencyCode;}

    /**
     * Registers a one-shot layout listener, since the spinner's window position is known only
     * after layout. It stores a point 5% into the spinner's width and height in
     * ForexHelper.columnIds and, depending on GuideManager.isGuideUnseen(9), shows guide 35 at
     * that point.
     */
    public void setupSpinnerPosition() {
        if (currencySpinner!=null) {
            currencySpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ForexHelper.columnIds = new int[2];
                    currencySpinner.getLocationInWindow(ForexHelper.columnIds);
                    // Example: a spinner at x=40 that is 200 wide gives x = 40 + 10 = 50.
                    ForexHelper.columnIds[0] = (int) (ForexHelper.columnIds[0] + (currencySpinner.getWidth() * 0.05));//指向spinner的x位置
                    ForexHelper.columnIds[1] = (int) (ForexHelper.columnIds[1] + (currencySpinner.getHeight() * 0.05));//指向spinner的y位置
                    if (!GuideManager.isGuideUnseen(9)){
                        GuideManager.showGuideForIds(35,ForexHelper.columnIds);
                    }
                    // Removed after the first pass so that later layouts neither move the point
                    // nor show the guide again.
                    currencySpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * The orientation listener runs only while this page is visible to the user; onPause also
     * disables it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppJumpUtil.getOrientationEventListener().enable();
        }else{
            AppJumpUtil.getOrientationEventListener().disable();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the host ForexMainFragment, when it is the current fragment, to position its
        // refresh popup.
        BaseFragment fragment = AppJumpUtil.currentFragment;
        if (fragment!=null && fragment instanceof ForexMainFragment) {
            ((ForexMainFragment) fragment).positionRefreshPopup();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppJumpUtil.getOrientationEventListener().disable();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the currency dialog and the amount popup so they do not outlive the view.
        if (currencyDialog != null && currencyDialog.isShowing()) {
            currencyDialog.dismiss();
            currencyDialog = null;
        }
        if (amountPopup!=null && amountPopup.isShowing()) amountPopup.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back first closes the amount popup and consumes the press; otherwise the parent class
     * decides.
     */
    @Override
    public boolean onBackPressed() {
        if (amountPopup != null && amountPopup.isShowing()) {
            amountPopup.dismiss();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppJumpUtil.logScreen("Forex_ForexComparison");
    }


    /**
     * Lights the arrow for the stored column and direction: ascending lights the up arrow,
     * descending the down one. Any other sortType leaves the arrows untouched.
     */
    private void highlightSortArrow(){
        switch (sortType) {
            case "sort1":
                arrowUp1.setImageDrawable(sortAscending?arrowLightUp:arrowUp);
                arrowDown1.setImageDrawable(sortAscending?arrowDown:arrowLightDown);
                break;
            case "sort2":
                arrowUp2.setImageDrawable(sortAscending?arrowLightUp:arrowUp);
                arrowDown2.setImageDrawable(sortAscending?arrowDown:arrowLightDown);
                break;
            case "sort3":
                arrowUp3.setImageDrawable(sortAscending?arrowLightUp:arrowUp);
                arrowDown3.setImageDrawable(sortAscending?arrowDown:arrowLightDown);
                break;
            case "sort4":
                arrowUp4.setImageDrawable(sortAscending?arrowLightUp:arrowUp);
                arrowDown4.setImageDrawable(sortAscending?arrowDown:arrowLightDown);
                break;
        }
    }

    /**
     * Applies the current listExpanded value rather than flipping it; onClick case 16 flips the
     * flag first. It clears the arrows, switches the note columns, and then has the adapter
     * redraw.
     */
    private void toggleExpanded() {
        resetSortArrows();
        if (listExpanded) {
            sortView3.setVisibility(View.GONE);
            sortView4.setVisibility(View.GONE);
            expandIcon.setImageDrawable(expandDrawable);
        } else {
            sortView3.setVisibility(View.VISIBLE);
            sortView4.setVisibility(View.VISIBLE);
            expandIcon.setImageDrawable(collapseDrawable);
        }
        forexAdapter.notifyDataSetChanged();
    }

    /**
     * Called by the parent class to reload; it refreshes both the quote table and the columnist
     * fragment in the footer.
     */
    @Override
    public void sendRequest() {
        requestQuotes();
        if (columnistFragment != null) {
            columnistFragment.dispatchRequest();
        }
    }

    @Override
    public void onClick(View v) {
        // Every listener registered in initViews carries an Integer tag, which this switch maps to
        // an action.
        switch ((int) v.getTag()) {
            case 1:
                sortColumn(arrowUp1, arrowDown1, "sort1", "asc"); break;
            case 2:
                sortColumn(arrowUp2, arrowDown2, "sort2", "asc"); break;
            case 3:
                sortColumn(arrowUp3, arrowDown3, "sort3", "asc"); break;
            case 4:
                sortColumn(arrowUp4, arrowDown4, "sort4", "asc"); break;
            case 5:
                sortColumn(arrowDown1, arrowUp1, "sort1", "desc"); break;
            case 6:
                sortColumn(arrowDown2, arrowUp2, "sort2", "desc"); break;
            case 7:
                sortColumn(arrowDown3, arrowUp3, "sort3", "desc"); break;
            case 8:
                sortColumn(arrowDown4, arrowUp4, "sort4", "desc"); break;
            case 9: toggleSortColumn(arrowUp1, arrowDown1, "sort1", "desc"); break;
            case 10: toggleSortColumn(arrowUp2, arrowDown2, "sort2", "asc"); break;
            case 11: toggleSortColumn(arrowUp3, arrowDown3, "sort3", "desc"); break;
            case 12: toggleSortColumn(arrowUp4, arrowDown4, "sort4", "asc"); break;
            case 13:
                // Direction flips only when a connection is available, so here the label and the
                // refetch change together.
                if (AuxiliaryUtil.isConn(getContext())){
                    directQuote = !directQuote;
                    preferences.edit().putBoolean("direct_quote", directQuote).apply();
                    updateExchangeLabel();
                    requestQuotes();
                    MainHelper.delayRequestFullAd("");
                }
                break;
            case 14:
                AppJumpUtil.logEvent("Click","Forex_Comparison_ClickCurrency");
                showCurrencyDialog();
                break;
            case 15:
                amountEdit.setCursorVisible(true);
                amountPopup.show(getView());
                break;
            case 16:
                // Expanding or collapsing also resets sorting to the default of column 2
                // ascending.
                listExpanded = !listExpanded;
                sortDefault = true;
                sortType = "sort2";
                sortAscending = true;
                sortField = "data.T%2FT.offerRate";
                toggleExpanded();
                requestQuotes();
                MainHelper.delayRequestFullAd("");
                break;
            case 17:
                // The header row opens the chart for the fixed quote code FOREX.USD/CNY.
                showChart("FOREX.USD/CNY", "人民币");
                break;
            case 18:
                // Clears the field and opens the keypad; changeNum stays unchanged until the
                // popup's onSearch runs.
                amountEdit.setText("");amountEdit.setCursorVisible(true);amountPopup.show(getView());
                break;
        }
    }

}
