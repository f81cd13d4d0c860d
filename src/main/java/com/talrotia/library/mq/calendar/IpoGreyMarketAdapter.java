/*
 * Shows a RecyclerView list of grey-market IPO rows, where each row combines per-vendor quote
 * data, the IPO listing details and the trade, open-account, pre-IPO and news actions. The adapter
 * keeps three inputs: the vendorData map handed in at construction, the ipoList set through
 * setIpoList, and the bank quotes read once in the constructor. bindDataHolder looks up the row's
 * stock code in vendorData, picks the vendor to show from the static selectedVendors map or the
 * default index, and then calls the holder's bindVendors and bind. Vendor clicks write into
 * selectedVendors and admission clicks toggle expandedCodes. Both then call notifyDataSetChanged,
 * so every visible row is bound again from the shared state.
 */
package com.talrotia.library.mq.calendar;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AdAwareAdapter;
import app.model.StockQuote;
import app.model.TickRecord;
import app.news.NewsJsonParser;
import app.res.AttrRes;
import app.res.ViewIds;
import app.res.LayoutRes;
import app.res.StringRes2;

import com.talrotia.library.android.dynamic.bank.ListingIPOBean;
import com.talrotia.library.android.dynamic.bank.ListingIPONewsBean;
import com.talrotia.library.android.dynamic.bank.QuoteBean;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.BankRepository;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.BankDisclaimerDialog;
import com.talrotia.library.components.LoginPopup;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.StepView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.GreyMarketDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.dashboard.ItemDividerDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Row positions come from the items list of AdAwareAdapter, and each item is a stock code string.
 * Theme colours and drawables are read once in the constructor and shared by all holders.
 */
public class IpoGreyMarketAdapter extends AdAwareAdapter {
    /**
     * Position in this array is the vendor index used everywhere else. Index 0 and 1 match the two
     * clickable vendor views and getVendorName, and index 2 is used only for the third vendor's
     * data lookup.
     */
    private String[] vendorKeys = {"brightsmart", "phillip", "futu"};
    private Fragment fragment;
    /**
     * A raw list of ListingIPOBean. Each bind and each details click scans it linearly for the
     * bean whose numeric code matches the row.
     */
    private ArrayList ipoList = new ArrayList();
    /**
     * Maps a stock code to an inner map from a vendorKeys entry to its GreyMarketDataStruct. Any
     * level may be missing, and bindDataHolder handles each case.
     */
    private Map vendorData;
    /**
     * Maps a bank ID to its linkable QuoteBean. A selected vendor whose bank ID is present here
     * shows the open-account button, and the first link bean's landing is used when that button is
     * clicked.
     */
    private Map quoteBeans = new HashMap();

    /**
     * Static, so a vendor chosen for a code stays in effect for every instance of this adapter and
     * after the adapter is recreated. Values are vendor indices and are written only by
     * VendorClickListener.
     */
    public static Map<String, Integer> selectedVendors = new HashMap<>();

    /**
     * Used for codes that have no entry in selectedVendors, and as the vendor whose quote decides
     * showQuote when no vendor has data. It is used as an index into vendorKeys, so it must be 0,
     * 1 or 2.
     */
    private int defaultVendorIndex = 0;

    /**
     * Holds adapter positions (boxed Integers), not stock codes, of rows whose subscription-fee
     * table is open. The admission click adds or removes a position, and bind removes it when the
     * row has no IPO bean.
     */
    private Set expandedCodes = new HashSet();

    private VendorSelectListener listener;
    /**
     * Created lazily on the first trade or open-account click and then shared by all rows. The
     * isShowing check keeps a second tap from opening it again.
     */
    BankDisclaimerDialog tradeDialog;
    LoginPopup preIpoDialog;
    Drawable vendorBgDrawable;
    Drawable vendorBsBgDrawable;

    int openAcctBgColor;
    int openAcctTextColor;
    int tradeBgColor;
    int tradeTextColor;
    int disabledBgColor;
    int disabledTextColor;
    boolean tradeEnabled;
    private Drawable subscriptionFeeOffDrawable;
    private Drawable subscriptionFeeOnDrawable;

    /**
     * The vendors map is stored as given. The constructor also builds quoteBeans and fixes
     * tradeEnabled, so holders created later all see the same trade-button setting.
     */
    public IpoGreyMarketAdapter(Fragment fragment, View headerView, Map vendors, VendorSelectListener listener) {
        super(headerView);
        this.fragment = fragment;
        this.vendorData = vendors;
        this.listener = listener;

        // Null entries are skipped. If two quotes share a bank ID, the later one replaces the
        // earlier in quoteBeans.
        List<QuoteBean> linkableQuotes = (List<QuoteBean>) IpoUtils.getLinkableQuotes(4);

        for (QuoteBean linkableQuote : linkableQuotes) {
            if (linkableQuote == null) continue;
            quoteBeans.put(linkableQuote.getBankID(), linkableQuote);
        }

        // Read once here. Holders use it when they are created to choose the trade and pre-IPO
        // visibility and the name width, so a later change in the bank list takes effect only with
        // a new adapter.
        tradeEnabled = !BankRepository.getQuotesByType(4).isEmpty() && !AppJumpUtil.appsFlyerEnabled;
        // The attribute order in this array sets the indices read below: drawables at 0 to 3 and
        // colours at 4 to 9. Inserting or reordering an attribute means shifting every index after
        // it.
        TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_greymarket_vendors_bg,
                AttrRes.com_talrotia_greymarket_vendors_bsbg,
                AttrRes.com_talrotia_ipolisting_subscription_fee_table_off,
                AttrRes.com_talrotia_ipolisting_subscription_fee_table_on,
                AttrRes.com_talrotia_greymarket_trade_bg_color,
                AttrRes.com_talrotia_greymarket_trade_txt_color,
                AttrRes.com_talrotia_ipolisting_status_open_acct_bg,
                AttrRes.com_talrotia_ipolisting_status_open_acct_txt,
                AttrRes.com_talrotia_greymarket_trade_bg_color_disable,
                AttrRes.com_talrotia_greymarket_trade_txt_color_disable
        });
        vendorBgDrawable = a.getDrawable(0);
        vendorBsBgDrawable = a.getDrawable(1);
        subscriptionFeeOffDrawable = a.getDrawable(2);
        subscriptionFeeOnDrawable = a.getDrawable(3);
        // Each colour falls back to black when the theme does not define the attribute.
        tradeBgColor = a.getColor(4, Color.BLACK);
        tradeTextColor = a.getColor(5, Color.BLACK);
        openAcctBgColor = a.getColor(6, Color.BLACK);
        openAcctTextColor = a.getColor(7, Color.BLACK);
        disabledBgColor = a.getColor(8, Color.BLACK);
        disabledTextColor = a.getColor(9, Color.BLACK);
        // The TypedArray must be recycled after all values are read, and no value may be read from
        // it after this call.
        a.recycle();
    }

    /**
     * Turns a vendor index into a bank ID for bank lookups and event names. Index 0 and 1 map to
     * two bank IDs, and any other index, including 2, gives null.
     */
    private String getVendorName(int index) {
        if (index == 0) {
            return BankRepository.bankIdBsmrt;
        } else if (index == 1) {
            return BankRepository.bankIdPhill;
        }
        return null;
    }

    /**
     * Example: with no entry for code "700" and defaultVendorIndex 1, the result is 1. After the
     * user taps vendor 0 on that row, it is 0 for every later bind.
     */
    private int getSelectedIndex(String code) {
        if (selectedVendors.containsKey(code)) {
            return (int) selectedVendors.get(code);
        }
        return defaultVendorIndex;
    }

    /**
     * Does not notify the list. The new default shows only when rows are next bound.
     */
    public void setDefaultVendorIndex(int idx) {
        this.defaultVendorIndex = idx;
    }

    /**
     * A null list is ignored and the old contents stay. Otherwise the list is replaced in place
     * and every row is bound again.
     */
    public void setIpoList(List list) {
        if (list != null) {
            ipoList.clear();
            ipoList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getDataCount() {
        return getCountWithAd(2);
    }

    /**
     * Binding runs in three steps: the vendor strip, then the selected vendor's quote panel and
     * buttons, then the IPO details from ipoList.
     */
    @Override
    public void bindDataHolder(RecyclerView.ViewHolder holder, int position) {
        IpoViewHolder vhHolder = (IpoViewHolder) holder;
        String code = (String) items.get(position);
        vhHolder.codeView.setText(StringUtil.padLeftZeros(code, 5));
        vhHolder.code = code;
        // A code with no entry in vendorData yet shows as one whose vendors all lack data, so a
        // recycled holder keeps nothing of a previous row.
        if (vendorData != null && vendorData.get(code) != null) {
            GreyMarketDataStruct bsData = (GreyMarketDataStruct) ((Map) vendorData.get(code)).get(vendorKeys[0]);
            GreyMarketDataStruct philData = (GreyMarketDataStruct) ((Map) vendorData.get(code)).get(vendorKeys[1]);
            GreyMarketDataStruct futuData = (GreyMarketDataStruct) ((Map) vendorData.get(code)).get(vendorKeys[2]);
            // Stays true whenever any vendor has data. It becomes false only in the no-data
            // branch, when the default vendor's struct is missing or its quote is empty.
            boolean showQuote = true;
            // If any one of the three vendors has data, all three get bindData, a missing one as an
            // empty struct that shows no data. Only when all three lack data are they switched to
            // the no-data state.
            if (bsData != null && !bsData.isNoData() ||
                    futuData != null && !futuData.isNoData() ||
                    philData != null && !philData.isNoData()) {

                vhHolder.bsVendor.bindData(bsData != null ? bsData : new GreyMarketDataStruct(code));
                vhHolder.futuVendor.bindData(futuData != null ? futuData : new GreyMarketDataStruct(code));
                vhHolder.philipVendor.bindData(philData != null ? philData : new GreyMarketDataStruct(code));
            } else {
                vhHolder.bsVendor.showNoData();
                vhHolder.futuVendor.showNoData();
                vhHolder.philipVendor.showNoData();
                // Reads the default vendor, not the row's selected one, to decide whether the
                // quote panel is shown.
                GreyMarketDataStruct tempStruct = (GreyMarketDataStruct) ((Map) vendorData.get(code)).get(vendorKeys[defaultVendorIndex]);
                if (tempStruct == null || tempStruct.isQuoteEmpty()) {
                    showQuote = false;
                }

            }

            int index = getSelectedIndex(code);
            // The local name vendorData hides the field from here to the end of the block, which
            // is why the field is reached through this.vendorData. The length check sends an index
            // past the array to null data.
            GreyMarketDataStruct vendorData = this.vendorData.get(code) != null && vendorKeys.length > index ? (GreyMarketDataStruct) ((Map) this.vendorData.get(code)).get(vendorKeys[index]) : null;
            // highlights the selected vendor and updates trade/openAccount visibility; a selected
            // vendor without data shows an empty quote, not the figures of an earlier bind
            vhHolder.bindVendors(vendorData != null ? vendorData : new GreyMarketDataStruct(code), showQuote, index);
        } else {
            vhHolder.bsVendor.showNoData();
            vhHolder.futuVendor.showNoData();
            vhHolder.philipVendor.showNoData();
            // A null struct makes bindVendors treat the quote as empty, so both buttons are drawn
            // disabled and not clickable, and the quote values are left as they are.
            vhHolder.bindVendors(null, false, getSelectedIndex(code));
        }

        // Stored for the click listeners and the expandedCodes lookups in bind. It must be set
        // before bind runs.
        vhHolder.position = position;

        ListingIPOBean ipoBean = null;
        // Both sides are compared as integers, so "00700" and "700" match. The defaults differ (-1
        // for the bean, 0 for the row), so two unparseable codes never match each other. If
        // several beans match, the last one in the list wins.
        for (Object obj : ipoList) {
            if (obj == null) continue;
            ListingIPOBean tmp = (ListingIPOBean) obj;
            if (StringUtil.parseIntWithDefault(tmp.getCode(), -1) ==
                    StringUtil.parseIntWithDefault(code, 0)) {
                ipoBean = tmp;
            }
        }
        // A null bean resets the details to dashes and collapses the fee table for this position.
        vhHolder.bind(ipoBean);
    }

    @Override
    public RecyclerView.ViewHolder createDataHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout attributes on the item layout's root are not applied
        // against the RecyclerView.
        View v = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_calendar_ipo_greymarket_item, null);
        return new IpoViewHolder(v);
    }

    /**
     * Each holder finds its views and attaches its click listeners once, in the constructor. The
     * listeners read the holder's current code and position when clicked, so they stay correct
     * after the holder is recycled for another row.
     */
    class IpoViewHolder extends RecyclerView.ViewHolder {
        private VendorsView bsVendor;
        private VendorsView futuVendor;
        private VendorsView philipVendor;

        private View bsQuoteLayout;
        private View vendorsLayout;
        private VendorsView[] vendors;

        private ImageView tradeIcon;
        private ImageView acctIcon;
        private TextView tradeTextView;
        private TextView acctTextView;

        // bs-private data
        private View tradeLayout;
        private View openAcctLayout;
        private TransTextView remarkView;
        private TransTextView openView;
        private TransTextView highView;
        private TransTextView lowView;
        private TransTextView closeView;
        private TransTextView turnoverView;
        private MyListView bidAskList;
        private TransTextView lastTranView;
        private TransTextView lastTranPrice;
        private TransTextView lastTranVolume;
        private GreyMarketBidAskAdapter bidAskAdapter;

        // ipo listing data

        private StepView stepView;
        private RecyclerView feeRecycler;
        private IpoListingAdapter.SubscriptionFeeAdapter feeAdapter;
        private TransTextView codeView;
        private TextView nameView;
        private TextView industryView;

        private View appCallLayout;
        private TransTextView priceNameView;
        private TransTextView priceView;

        private TransTextView oversubscriptionView;
        private TransTextView guaranteedView;
        private TransTextView admissionView;
        private TransTextView oneLotSuccessView;
        private ImageView admissionIcon;

        private View admissionClickLayout;

        private View newsLayout;
        private TextView newsTitleView;
        private TextView newsDateView;

        private String code;
        private ListingIPONewsBean newsBean;
        private int position;

        IpoViewHolder(View v) {
            super(v);
            // The holder is stored as the item view's tag, so code that has only the view can
            // reach it.
            v.setTag(this);

            bsVendor = v.findViewById(ViewIds.bsVendor);
            futuVendor = v.findViewById(ViewIds.futuVendor);
            philipVendor = v.findViewById(ViewIds.philipVendor);

            bsQuoteLayout = v.findViewById(ViewIds.bs_quotell);
            vendorsLayout = v.findViewById(ViewIds.vendors_ll);

            // Only two vendor views go in this array, and slot i matches vendor index i in
            // getVendorName and vendorKeys. The third vendor view gets no click listener here and
            // is not restyled by bindVendors.
            vendors = new VendorsView[2];
            vendors[0] = v.findViewById(ViewIds.bsVendor);
            vendors[1] = v.findViewById(ViewIds.philipVendor);

            for (int i = 0; i < vendors.length; i++) {
                vendors[i].setOnClickListener(new VendorClickListener(i));
            }
            remarkView = v.findViewById(ViewIds.remark);
            highView = v.findViewById(ViewIds.high);
            lowView = v.findViewById(ViewIds.low);
            openView = v.findViewById(ViewIds.open);
            closeView = v.findViewById(ViewIds.close);
            turnoverView = v.findViewById(ViewIds.turnover);
            tradeTextView = v.findViewById(ViewIds.trade_text);
            tradeIcon = v.findViewById(ViewIds.trade_icon);
            acctTextView = v.findViewById(ViewIds.acct_text);
            // Text in the trade and open-account buttons shrinks to fit the fixed height. The
            // open-account label uses a maximum of 9dp instead of 14dp when checkLan(ENG) holds.
            AppJumpUtil.setViewSize(tradeTextView, 0, 30);
            AppJumpUtil.setViewSize(acctTextView, 0, 30);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(tradeTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tradeTextView, 1, 14, 1, TypedValue.COMPLEX_UNIT_DIP);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(acctTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(acctTextView, 1, SettingHelper.checkLan(SettingHelper.ENG) ? 9 : 14, 1, TypedValue.COMPLEX_UNIT_DIP);
            acctIcon = v.findViewById(ViewIds.acct_icon);
            tradeLayout = v.findViewById(ViewIds.trade_ll);
            // INVISIBLE keeps the button's space in the layout when trading is off. The pre-IPO
            // button below uses GONE, which frees its space.
            tradeLayout.setVisibility(tradeEnabled ? View.VISIBLE : View.INVISIBLE);
            tradeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click resolves the bank from the row's selected vendor. If the bank is
                    // unknown, for example when index 2 gives a null ID, it returns without
                    // logging or showing anything.
                    if (tradeDialog == null) {
                        tradeDialog = new BankDisclaimerDialog(0);
                    }
                    if (!tradeDialog.isShowing()) {
                        IpoViewHolder holder = IpoViewHolder.this;
                        int sel = holder.getOuterAdapter().getSelectedIndex(holder.code);
                        String bankId = getVendorName(sel);
                        if(BankRepository.getBank(bankId) == null) return;
                        AppJumpUtil.logEvent("Click", "IPO_PreIPO_ClickTrade_" + bankId);
                        tradeDialog.setBank(BankRepository.getBank(bankId));
                        // This is the same tradeDialog field reached through the outer adapter.
                        // The tracking parameters must be set before show.
                        holder.getOuterAdapter().tradeDialog.setTrackingParams("IPO_PreIPO", "preIPOTrade", IpoViewHolder.this.code, "", "");
                        tradeDialog.show();
                    }
                }
            });
            openAcctLayout = v.findViewById(ViewIds.open_acct_ll);
            openAcctLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IpoViewHolder holder = IpoViewHolder.this;
                    int sel = holder.getOuterAdapter().getSelectedIndex(holder.code);
                    String bankId = getVendorName(sel);
                    // Opening an account needs the bank's first link bean with a landing value.
                    // Without one the click does nothing, and the landing is passed as a tracking
                    // parameter in place of the fixed "preIPOTrade".
                    QuoteBean linkBean = (QuoteBean) quoteBeans.get(bankId);
                    String landing;
                    if (linkBean != null && linkBean.getLinkBeanList() != null && linkBean.getLinkBeanList().size() != 0 && linkBean.getLinkBeanList().get(0) != null) {
                        landing = linkBean.getLinkBeanList().get(0).getLanding();
                    } else {
                        return;
                    }

                    if (tradeDialog == null) {
                        tradeDialog = new BankDisclaimerDialog(0);
                    }
                    if (!tradeDialog.isShowing()) {
                        AppJumpUtil.logEvent("Click", "IPO_PreIPO_ClickOpenAcct_" + bankId);
                        tradeDialog.setBank(BankRepository.getBank(bankId));
                        holder.getOuterAdapter().tradeDialog.setTrackingParams("IPO_PreIPO", landing, IpoViewHolder.this.code, "", "");
                        tradeDialog.show();
                    }
                }
            });

            // bid-ask
            bidAskList = v.findViewById(ViewIds.bidask_listview);
            lastTranView = v.findViewById(ViewIds.lasttran_tv);
            lastTranView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_greymarket_lasttrans));
            lastTranPrice = v.findViewById(ViewIds.lasttran_price);
            lastTranVolume = v.findViewById(ViewIds.lasttran_volume);
            // Created once per holder. bindVendors only replaces its data, so the list keeps the
            // same adapter across binds.
            bidAskAdapter = new GreyMarketBidAskAdapter(bidAskList, 5);
            bidAskList.setAdapter(bidAskAdapter);

            stepView = v.findViewById(ViewIds.timeLineView);
            // Step labels are set up once here, and the dates are filled per row in bind through
            // IpoUtils.updateStepView.
            IpoUtils.setupStepLabels(stepView);

            codeView = itemView.findViewById(ViewIds.code);
            nameView = itemView.findViewById(ViewIds.name);
            industryView = itemView.findViewById(ViewIds.industry);
            // The name field gets twice the width when the trade button is hidden, because that
            // space is free. For example, 5 ems becomes 10 when checkLan(ENG) holds.
            int maxEms = SettingHelper.checkLan(SettingHelper.ENG) ? 5 : 6;
            if(!tradeEnabled) maxEms *= 2;
            nameView.setMaxEms(maxEms);

            appCallLayout = itemView.findViewById(ViewIds.app_call_app_ly);
            appCallLayout.setVisibility(tradeEnabled ? View.VISIBLE : View.GONE);
            appCallLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The pre-IPO popup is created once, with the hosting fragment, and shared by
                    // all rows. A tap while it is showing is ignored.
                    if (preIpoDialog == null) {
                        preIpoDialog = new LoginPopup(fragment);
                    }
                    if (!preIpoDialog.isShowing()) {
                        AppJumpUtil.logEvent("Click", "IPO_PreIPO_ClickPreIPO");
                        preIpoDialog.showFor("IPO_PreIPO", "preIPOTrade", IpoViewHolder.this.code, "", "");
                        preIpoDialog.show();
                    }
                }
            });
            priceNameView = itemView.findViewById(ViewIds.price_name);
            priceNameView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ipo_listing_price));
            priceView = itemView.findViewById(ViewIds.price);
            // A placeholder until bind sets the listing price, or resets it to "--" when there is
            // no bean.
            priceView.setText("--");

            oversubscriptionView = itemView.findViewById(ViewIds.oversubscribtionrate);
            guaranteedView = itemView.findViewById(ViewIds.guaranteed);
            admissionView = itemView.findViewById(ViewIds.admission);
            oneLotSuccessView = itemView.findViewById(ViewIds.onelotsuccessrate);

            // When checkLan(ENG) holds, the admission field gets width 0 and weight 1, and each
            // value view gets weight 1, so the columns share the row width evenly.
            if (SettingHelper.checkLan(SettingHelper.ENG)) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemView.findViewById(ViewIds.admission_field).getLayoutParams();
                lp.width = 0;
                lp.weight = 1.0f;

                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) priceView.getLayoutParams();
                lp1.weight = 1.0f;

                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) oversubscriptionView.getLayoutParams();
                lp2.weight = 1.0f;

                LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) guaranteedView.getLayoutParams();
                lp3.weight = 1.0f;

                LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) admissionView.getLayoutParams();
                lp4.weight = 1.0f;

                LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) oneLotSuccessView.getLayoutParams();
                lp5.weight = 1.0f;

            }

            admissionIcon = itemView.findViewById(ViewIds.admissionIcon);

            admissionClickLayout = itemView.findViewById(ViewIds.admission_click_ly);
            // Toggles this row's position in expandedCodes, then rebinds every row. bind then
            // shows or hides the fee table and swaps the icon to match.
            admissionClickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (expandedCodes.contains(position)) {
                        expandedCodes.remove(position);
                    } else {
                        expandedCodes.add(position);
                    }
                    IpoGreyMarketAdapter.this.notifyDataSetChanged();
                }
            });
            // Hidden until bind finds at least one fee row for this IPO.
            admissionClickLayout.setVisibility(View.GONE);
            admissionIcon.setVisibility(View.GONE);


            itemView.findViewById(ViewIds.redirect_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Same code match as in bindDataHolder. It runs again at click time, so a list
                    // replaced through setIpoList is taken into account.
                    ListingIPOBean ipoBean = null;
                    for (Object obj : ipoList) {
                        if (obj == null) continue;
                        ListingIPOBean tmp = (ListingIPOBean) obj;
                        if (StringUtil.parseIntWithDefault(tmp.getCode(), -1) ==
                                StringUtil.parseIntWithDefault(code, 0)) {
                            ipoBean = tmp;
                        }
                    }

                    // An unknown code shows a toast. A known code opens the details only when a
                    // menu callback exists and the code is not empty, and with flag S on the
                    // current view is hidden before the new one is shown.
                    if (ipoBean == null) {
                        AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.com_talrotia_Invalid_stockcode));
                    } else if (AppJumpUtil.getMenuCallback() != null && !TextUtils.isEmpty(code)) {
                        AppJumpUtil.logEvent("Click", "IPO_PreIPO_ClickIPODetails");
                        if (AppJumpUtil.isFlagS()) {
                            AppJumpUtil.getMenuCallback().hideSecBase(false);
                            AppJumpUtil.getMenuCallback().showSecBase(code, false);
                        } else {
                            AppJumpUtil.getMenuCallback().showSecBase(code, true);
                        }
                    }

                }
            });
            stepView = itemView.findViewById(ViewIds.timeLineView);

            feeRecycler = itemView.findViewById(ViewIds.subscriptionfeeRecyclerView);
            // Nested scrolling is turned off below so the fee rows do not scroll on their own
            // inside the outer list.
            feeRecycler.setLayoutManager(new LinearLayoutManager(AppJumpUtil.appContext));
            feeRecycler.addItemDecoration(new ItemDividerDecoration(AppJumpUtil.currentActivity, 1, AttrRes.com_talrotia_ipolisting_subscriptionfee_border_color));
            feeRecycler.setNestedScrollingEnabled(false);

            newsLayout = itemView.findViewById(ViewIds.newsLL);
            newsTitleView = itemView.findViewById(ViewIds.newstitle);
            newsDateView = itemView.findViewById(ViewIds.newsdate);
            // Both news lines use the same scaled size of 14.
            AppJumpUtil.setScaledTextSize(newsTitleView, 14.0f);
            AppJumpUtil.setScaledTextSize(newsDateView, 14.0f);
            // Builds a one-item news list from the row's first related news and opens it at index
            // 0. The third flag is true only when appsFlyer is off and the chart mode is 2. This
            // needs IpoCalendarFragment.instance and its newsContentFragment to be set when the
            // click happens.
            newsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (newsBean != null) {
                        Map map = new HashMap();
                        map.put("topic", newsBean.getTopic());
                        map.put("headline", newsBean.getHeadline());
                        map.put("refid", newsBean.getRefID());
                        map.put("language", newsBean.getLanguage());
                        map.put("newsdate", NewsJsonParser.formatMinuteTime(newsBean.getNewsDate()));
                        ArrayList news = new ArrayList();
                        news.add(map);
                        IpoCalendarFragment.instance.newsContentFragment.showNewsList(news, 0, (!AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2), "Calendar_IPO_NewsContent");
                        IpoCalendarFragment.instance.showChart();
                    }
                }
            });
        }

        /**
         * Draws a solid background with 8 px corners. Type 0 rounds all corners. The radii array
         * lists top-left, top-right, bottom-right and bottom-left as x and y pairs, so type 1
         * rounds the left side and type 2 the right side. Any other type gives square corners.
         * Used with types 1 and 2, the trade and open-account buttons join into one shape.
         */
        private void setCornerBackground(View v, int color, int type) {
            if (v == null) return;

            float cornerRadius = 8; // in px
            GradientDrawable shape = new GradientDrawable();
            if (type == 0) {
                shape.setCornerRadius(8);
            } else if (type == 1) {
                shape.setCornerRadii(new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius});
            } else if (type == 2) {
                shape.setCornerRadii(new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0});
            }

            shape.setColor(color);
            // GradientDrawable.setPadding exists only from API 29, so older versions keep the
            // drawable's default padding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                shape.setPadding(0, 0, 0, 0);
            }

            v.setBackground(shape);
        }

        /**
         * A null view is ignored. The tint colours the icon to match the button text.
         */
        private void setIconTint(ImageView v, int color) {
            if (v == null) return;
            v.setImageTintList(ColorStateList.valueOf(color));
        }

        public void bind(ListingIPOBean ipo) {
            if (ipo != null) {
                // The English or the Chinese name is shown depending on checkLan(ENG), and a null
                // name shows as a dash.
                nameView.setText(StringUtil.nullToDash(SettingHelper.checkLan(SettingHelper.ENG) ? ipo.getNameeng() : ipo.getNamechi()));
                industryView.setText(ipo.getIndustry());
                priceView.setText(StringUtil.nullToDash(ipo.getListprice()));
                admissionView.setText(StringUtil.nullToDash(ipo.getAdmissionfee()));
                oversubscriptionView.setText(StringUtil.nullToDash(ipo.getOversubscribtionrate()));
                // Any "%" is removed and one is added at the end, so "12.5" and "12.5%" both show
                // "12.5%". A blank value shows "--".
                oneLotSuccessView.setText(!StringUtil.isBlank(ipo.getOnelotsuccessrate()) ? ipo.getOnelotsuccessrate().replace("%", "") + "%" : "--");
                guaranteedView.setText(StringUtil.nullToDash(ipo.getGuaranteeonelotsize()));
                IpoUtils.updateStepView(ipo, stepView);
                // When the bean has no fee data, an adapter created for an earlier row is cleared.
                if (ipo.getSubscriptionfee() != null) {
                    if (feeAdapter == null) {
                        feeAdapter = new IpoListingAdapter.SubscriptionFeeAdapter();
                        feeRecycler.setAdapter(feeAdapter);
                    }
                    feeAdapter.setFeeData(ipo.getSubscriptionfee());
                } else if (feeAdapter != null) {
                    feeAdapter.setFeeData(null);
                }

                // The expand control is offered only when the fee adapter holds at least one row.
                // A row whose bean has no fee data, after the adapter was cleared above, hides it.
                if (feeAdapter != null && feeAdapter.getItemCount() > 0) {
                    admissionClickLayout.setVisibility(View.VISIBLE);
                    admissionIcon.setVisibility(View.VISIBLE);
                } else {
                    admissionClickLayout.setVisibility(View.GONE);
                    admissionIcon.setVisibility(View.GONE);
                }

                // Decided by this holder's position, so an expanded state belongs to a list
                // position, not to a stock code.
                if (expandedCodes.contains(position)) {
                    feeRecycler.setVisibility(View.VISIBLE);
                    admissionIcon.setImageDrawable(subscriptionFeeOffDrawable);
                } else {
                    feeRecycler.setVisibility(View.GONE);
                    admissionIcon.setImageDrawable(subscriptionFeeOnDrawable);
                }

                // Only the first related news item is shown, and it is kept in newsBean for the
                // news click.
                if (ipo.getRelatednews() != null && ipo.getRelatednews().size() > 0) {
                    newsLayout.setVisibility(View.VISIBLE);
                    ListingIPONewsBean tempNews = ipo.getRelatednews().get(0);
                    if (tempNews != null) {
                        newsBean = tempNews;
                        newsTitleView.setText(tempNews.getTopic() + " " + tempNews.getHeadline());
                        newsDateView.setText(NewsJsonParser.formatMinuteTime(tempNews.getNewsDate()));
                    }
                } else {
                    newsLayout.setVisibility(View.GONE);
                }
            } else {
                nameView.setText("");
                industryView.setText("");
                priceView.setText("--");
                admissionView.setText("--");
                oversubscriptionView.setText("--");
                oneLotSuccessView.setText("--");
                guaranteedView.setText("--");
                stepView.setDates(null, null);
                feeRecycler.setVisibility(View.GONE);
                // Removing the position means the row starts collapsed if a bean appears for it
                // later.
                expandedCodes.remove(position);
                feeRecycler.setVisibility(View.GONE);
                admissionIcon.setVisibility(View.GONE);
                newsLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Sets up the vendor strip, the trade and open-account buttons and the quote panel for the
         * vendor at index. data may be null, and then the quote counts as empty.
         */
        public void bindVendors(GreyMarketDataStruct data, boolean
                showQuote, int index) {
            if (showQuote) {
                bsQuoteLayout.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) vendorsLayout.getLayoutParams()).setMargins(0, 0, 0, (int) (AppJumpUtil.density * -1.0f));
                for (int i = 0; i < vendors.length; i++) {
                    // The selected vendor gets background style 2 and its line, the others get
                    // style 1, and all can be clicked to change the selection.
                    if (index == i) {
                        vendors[i].setLineView(true);
                        vendors[i].setVendorBg(2);
                    } else {
                        vendors[i].setVendorBg(1);
                        vendors[i].setLineView(false);
                    }
                    vendors[i].setClickable(true);
                }
            } else {
                bsQuoteLayout.setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) vendorsLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
                // With no quote panel, every vendor shows background style 0 and cannot be
                // clicked, so the selection cannot change until data arrives.
                for (VendorsView vendor : vendors) {
                    vendor.setLineView(false);
                    vendor.setVendorBg(0);
                    vendor.setClickable(false);
                }
            }
            String bankId = getVendorName(index);
            // Example: index 1 whose bank ID is a key in quoteBeans, with appsFlyer off, shows the
            // open-account button. The trade button then uses corner type 1 so the two join.
            // Otherwise the trade button is fully rounded.
            boolean tradeBankSelected = quoteBeans.containsKey(bankId) && !AppJumpUtil.appsFlyerEnabled;
            boolean emptyQuote;
            if (data == null) emptyQuote = true;
            else {
                emptyQuote = data.isQuoteEmpty();
            }
            openAcctLayout.setVisibility(tradeBankSelected ? View.VISIBLE : View.GONE);
            if (tradeBankSelected) {
                if (emptyQuote) {
                    setCornerBackground(openAcctLayout, disabledBgColor, 2);
                    setIconTint(acctIcon, disabledTextColor);
                    acctTextView.setTextColor(disabledTextColor);
                } else {
                    setCornerBackground(openAcctLayout, openAcctBgColor, 2);
                    setIconTint(acctIcon, openAcctTextColor);
                    acctTextView.setTextColor(openAcctTextColor);
                }
            }
            // The trade button's colours are set even when tradeEnabled has hidden it, so it is
            // ready if it becomes visible.
            if (emptyQuote) {
                setCornerBackground(tradeLayout, disabledBgColor, tradeBankSelected ? 1 : 0); // disabled
                setIconTint(tradeIcon, disabledTextColor);
                tradeTextView.setTextColor(disabledTextColor);
            } else {
                setCornerBackground(tradeLayout, tradeBgColor, tradeBankSelected ? 1 : 0);
                setIconTint(tradeIcon, tradeTextColor);
                tradeTextView.setTextColor(tradeTextColor);
            }
            // Both buttons take taps only when the selected vendor has quote data. This matches
            // the disabled colours chosen above.
            openAcctLayout.setClickable(!emptyQuote);
            tradeLayout.setClickable(!emptyQuote);

            // Update data value
            remarkView.setText(AppJumpUtil.getResString(index == 0 ? StringRes2.com_talrotia_greymarket_bs_remark : StringRes2.com_talrotia_greymarket_phillip_remark));

            // Quote values, bid/ask rows and last trade are written only when data is given.
            if (data != null) {
                highView.setText(data.getHigh());
                openView.setText(data.getOpen());
                lowView.setText(data.getLow());
                closeView.setText(data.getPrvClose());
                turnoverView.setText(data.getTurnover());

                Map<Integer, StockQuote> bidAsk = null;
                // With no bid/ask data, the adapter gets null and is told to show empty rows as
                // blank.
                if (data.isBidAskEmpty()) {
                    bidAskAdapter.setEmptyAsBlank(true);
                } else {
                    bidAskAdapter.setEmptyAsBlank(false);

                    if (data.hasSingleBidAsk()) {
                        // The quote map is copied into a new HashMap, or a new map is created when
                        // there is none. Entry 0 is created if missing, and then receives the bid
                        // in setAskPrice and the ask in setHigh.
                        bidAsk = data.getQuoteMap() != null ? new HashMap<Integer, StockQuote>(data.getQuoteMap()) : new HashMap<Integer, StockQuote>();
                        StockQuote oldQuote = bidAsk.get(0);
                        if (oldQuote == null) {
                            oldQuote = new StockQuote();
                            bidAsk.put(0, oldQuote);
                        }
                        oldQuote.setAskPrice(data.getBid());
                        oldQuote.setHigh(data.getAsk());
                    } else {
                        // A copy of the struct's bid/ask map is handed to the adapter.
                        bidAsk = new HashMap<Integer, StockQuote>(data.getBidAskMap());
                    }
                }
                bidAskAdapter.setBidAskData(bidAsk);
                // A row rebound after notifyDataSetChanged is detached from the window, where the
                // list misses the adapter's change; it lays out its rows again when reattached.
                bidAskList.requestLayout();

                if (data.getTicks() != null && data.getTicks().size() > 0) {
                    // Only the first tick is shown. Its label goes in the price view, and its end
                    // time goes in the volume view.
                    TickRecord lastTrans = (TickRecord) data.getTicks().get(0);
                    if (lastTrans.getLabel() != null) {
                        lastTranPrice.setText(lastTrans.getLabel());
                    }
                    String endTime = lastTrans.getEndTime();
                    if (endTime != null) {
                        // A value that parseDoubleSafe reports as -1 is shown as it is. Any other
                        // value is formatted with formatFixed and 3 as its second argument.
                        if (StringUtil.parseDoubleSafe(endTime) == -1) {
                            lastTranVolume.setText(endTime);
                        } else {
                            lastTranVolume.setText(StringUtil.formatFixed(endTime, 3));
                        }
                    }
                } else {
                    lastTranPrice.setText("");
                    lastTranVolume.setText("");
                }

            }
        }

        /**
         * Holds the vendor index (0 or 1) of the view it is attached to.
         */
        class VendorClickListener implements View.OnClickListener {
            int vendorIndex;

            public VendorClickListener(int vendorIndex) {
                this.vendorIndex = vendorIndex;
            }

            @Override
            public void onClick(View view) {
                // Ignores a click when the holder's stored position is past the end of items, for
                // example after the list has shrunk.
                if (items == null || items.size() <= IpoViewHolder.this.position)
                    return;
                // The selection is stored only when a listener exists. The listener is told first,
                // then the choice goes into the static map and all rows are bound again.
                if (listener != null) {
                    String code = (String) getOuterAdapter().items.get(IpoViewHolder.this.position);
                    listener.onVendorSelected(code, vendorIndex);
                    selectedVendors.put(code, vendorIndex);
                    IpoGreyMarketAdapter.this.notifyDataSetChanged();
                }
            }
        }

        /**
         * Gives nested listeners the enclosing adapter for getSelectedIndex and the shared
         * tradeDialog.
         */
        final IpoGreyMarketAdapter getOuterAdapter() {
            return IpoGreyMarketAdapter.this;
        }

    }

    /**
     * Called with the row's stock code and the tapped vendor index, before that choice is stored
     * in selectedVendors.
     */
    public interface VendorSelectListener {
        void onVendorSelected(String code, int index);
    }
}
