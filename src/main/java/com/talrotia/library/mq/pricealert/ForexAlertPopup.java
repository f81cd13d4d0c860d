/*
 * Drives a form that creates or edits a price alert on a currency-to-HKD rate: the user picks a
 * currency, a bank or an all-banks entry, a sell or buy side, and a target price. The constructor
 * looks up the views, then initState fills the currency labels, rebuilds the bank list for that
 * currency and applies the trade type. Picking a currency reruns loadBanks, which may call
 * requestForexData to put the current rate in the price hint. The fields currencyCode, bankId and
 * transType are shared state that submitAlert reads to build a quote code before adding or
 * modifying an alert through PriceAlertHelper. bindItem refills the form from an AlertRecord and
 * relies on the adapters and views the constructor set up.
 */
package com.talrotia.library.mq.pricealert;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talrotia.library.android.dynamic.bank.BankBean;
import com.talrotia.library.android.dynamic.bank.ForexBean;
import com.talrotia.library.android.dynamic.bank.ForexDataBean;
import com.talrotia.library.android.dynamic.bank.QuoteBean;
import com.talrotia.library.android.dynamic.bank.adapter.ArraySecurityAdapter;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.BankRepository;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import alert.AlertRecord;
import app.adapters.CurrencyChoiceAdapter;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.StyleIds;
import app.res.ViewIds;

public class ForexAlertPopup extends AlertController {

    private View rootView;
    /**
     * showCurrencyDialog builds a new currencyDialog on every call, while bankDialog is built once
     * and reused; dismissDialogs clears both references, so the bank dialog is rebuilt on its next
     * use.
     */
    private AlertDialog currencyDialog, bankDialog;
    private TransTextView currencyTitle,targetCurrencyText,bankText,currencyText,currencyName,addButton;
    private TextView sellTrans, buyTrans;
    private ImageView buyImage,sellImage;
    private LinearLayout sellLayout,buyLayout;
    private LinearLayout bankSpinner,currencySpinner;
    private EditText priceEdit;
    /**
     * May be null; the price field's touch handler then does nothing and no custom keyboard
     * appears.
     */
    private NumberKeyboardPopup panel;
    private BankChoiceAdapter bankAdapter;

    /**
     * Replaced by a non-empty parent argument, a currency dialog pick or bindItem; it drives the
     * decimal digits, the request parameters and the quote code.
     */
    private String currencyCode = "GBP";
    private String quoteCode;
    /**
     * Read only once, in initViews while the constructor runs: 0 hides the currency spinner and
     * shows fixed text, and any other value shows the spinner.
     */
    public int displayMode = 1;


    /**
     * The custom keyboard's confirm key submits straight from the field. Its decimal limit follows
     * the current currency, so it moves from 4 to 5 digits when JPY is picked.
     */
    private NumberKeyboardPopup.KeyboardCallback inputListener = new NumberKeyboardPopup.KeyboardCallback() {
        @Override
        public void onInput(EditText editText) {
            submitAlert(editText);
        }
        @Override
        public int getDecimalLimit() {
            return getDecimalDigits();
        }

        @Override
        public void onSearch() {
            // ForexAlertPopup does not need to search
        }
    };

    private List<ForexBean> currencies;
    /**
     * These lists run in parallel. banknames and bankShortNames start with an all-banks entry but
     * banks does not, so the bank shown at list position p is banks.get(p - 1).
     */
    private List banks = new ArrayList<>(), banknames = new ArrayList(), bankShortNames = new ArrayList<>();
    private int currencyIndex;

    private String bankId, requestCurrency;
    /**
     * "52" is the sell side, which uses the bid rate, and "53" is the buy side, which uses the
     * offer rate; the form starts on buy.
     */
    private String transType = "53";
    /**
     * Comparison quotes are loaded lazily from BankRepository on first use and shared by both bank
     * lookups.
     */
    List quotes;
    //数据
    private ForexDataBean forexData = null;
    private CurrencyChoiceAdapter currencyAdapter;

    /**
     * 新增点击事件
     */
    View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.add) {
                submitAlert(priceEdit);
            }
        }
    };

    /**
     * index 1 puts the form in modify mode: no rate is requested, the button reads as save, and
     * submitAlert modifies alertItem. bankId starts null, which loadBanks resolves to the
     * all-banks entry.
     */
    public ForexAlertPopup(View rootView, NumberKeyboardPopup popupWindow) {
        this.rootView = rootView;
        this.panel = popupWindow;
        index = 1;
        // initViews must run first, because initState reads currencies and writes to the views it
        // looks up.
        initViews();
        initState();
    }

    /**
     * 新增
     * @param rootView
     * @param popupWindow
     * @param parentCurrencyCode 父级参数，货币值
     * @param parentBankId  父级参数，银行值
     */
    public ForexAlertPopup(View rootView,NumberKeyboardPopup popupWindow , String parentCurrencyCode, String parentBankId) {
        this.rootView = rootView;
        this.panel = popupWindow;
        // index 0 puts the form in add mode; a parent value replaces a default only when it is
        // non-empty.
        index = 0;
        //获取父级参数
        if(! TextUtils.isEmpty(parentCurrencyCode)) {
            currencyCode = parentCurrencyCode;
        }
        if(! TextUtils.isEmpty(parentBankId)) {
            bankId = parentBankId;
        }
        initViews();
        initState();
    }

    //设置交易类型，更新UI
    private void selectTransType(String transType) {
        // Both branches hide the two tick images, so only the selected state of the layouts and
        // labels differs between sell and buy.
        this.transType = transType;
        if (transType.equals("52")) {
            sellImage.setVisibility(View.GONE);
            buyImage.setVisibility(View.GONE);
            sellLayout.setSelected(true);
            buyLayout.setSelected(false);
            sellTrans.setSelected(true);
            buyTrans.setSelected(false);
        } else {
            sellLayout.setSelected(false);
            buyLayout.setSelected(true);
            sellTrans.setSelected(false);
            buyTrans.setSelected(true);
            sellImage.setVisibility(View.GONE);
            buyImage.setVisibility(View.GONE);
        }
    }

    //货币选项变更时，切换货币加载银行选项
    private void loadBanks() {
        // Rebuilds the bank choices from scratch for the current currency, keeps bankId if it is
        // still offered and otherwise falls back to all banks. If currencyCode matches nothing,
        // findCurrencyIndex returns 0 and the first currency's banks are used.
        currencyIndex = findCurrencyIndex(currencyCode);
        List<String> banklist = currencies.get(currencyIndex).getBanklist();
        List tmpbankIds = new ArrayList<>();
        List<BankBean> currentBanks = new ArrayList<>();
        banknames.clear();
        bankShortNames.clear();
        banks.clear();
        // The all-banks label serves as both the display text and a sentinel id in tmpbankIds;
        // submitAlert compares bankId with this same string.
        banknames.add(AppJumpUtil.getResString(StringRes2.com_talrotia_forexAlertPop_allbank));
        bankShortNames.add(AppJumpUtil.getResString(StringRes2.com_talrotia_forexAlertPop_allbank));
        tmpbankIds.add(AppJumpUtil.getResString(StringRes2.com_talrotia_forexAlertPop_allbank));
        if (banklist != null) {
            for (String bankId : banklist) {
                BankBean bank = BankRepository.getBank(bankId);
                QuoteBean curbank = findQuoteByBankId(bankId);
                // A bank is listed only when the repository knows it and a comparison quote
                // carries its id.
                if (bank != null && curbank != null) {//如果包含当前货币对的行情，加入当前银行列表
                    currentBanks.add(bank);
                }
            }
        }
        // Sorting by English name keeps the same order whatever the display language; the display
        // and short names are added in that sorted order.
        sortBanksByName(currentBanks);
        for (BankBean item : currentBanks) {
            banks.add(item);
            banknames.add(item.getName());
            bankShortNames.add(item.getShortName());
            tmpbankIds.add(item.getBankID());
        }
        // With tmpbankIds [ALL, b1, b2], a bankId of b2 gives index 2, while a null or unknown
        // bankId gives -1, which becomes 0 (all banks).
        int bankIndex = tmpbankIds.indexOf(bankId);
        bankIndex = Math.max(bankIndex, 0);
        bankSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBankDialog();
            }
        });
        // One adapter is kept; banknames is the same list object cleared and refilled above, so
        // setNames only triggers a refresh.
        if (bankAdapter == null)
            bankAdapter = new BankChoiceAdapter(AuxiliaryUtil.getCurActivity(), banknames);
        bankAdapter.setSelectedIndex(bankIndex);
        bankAdapter.setNames(banknames);
        bankText.setText((String) bankShortNames.get(bankIndex));
        bankId = (String) tmpbankIds.get(bankIndex);
        // The rate is fetched only when at least one real bank exists. The local bankIndex is
        // moved off the all-banks slot just for the repository check; bankId has already been set
        // above.
        if (tmpbankIds.size() > 1) {//如果不只有all bank 才拉取FX_alert行情；
        	if (bankIndex == 0) bankIndex ++;
        	BankBean bean = BankRepository.getBank((String)tmpbankIds.get(bankIndex));
        	if (bean != null) {
        		requestForexData(currencyCode);
        	}
        }
    }

    private void initCurrencyViews() {
        // A fresh adapter is built on each call; the currency dialog and bindItem both use this
        // instance.
        currencyAdapter = new CurrencyChoiceAdapter(AuxiliaryUtil.getCurActivity(), currencies);
        currencyIndex = findCurrencyIndex(currencyCode);
        currencyAdapter.setSelectedIndex(currencyIndex);
        currencyAdapter.notifyDataSetChanged();
        currencySpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCurrencyDialog();
            }
        });
        // currencyText adds a to-HKD suffix and is the label visible in displayMode 0.
        currencyText.setText(currencies.get(currencyIndex).getName() + AppJumpUtil.getResString(StringRes2.com_talrotia_forexAlertPop_curtohkd));
        currencyName.setText(currencies.get(currencyIndex).getName());
        targetCurrencyText.setText(currencies.get(currencyIndex).getName() + AppJumpUtil.getResString(StringRes2.com_talrotia_forexAlertPop_cur));
    }

    //更新当前货币对请求行情
    private void requestForexData(String currencyCode) {
        if(index == 1)   return; //修改模式不请求行情
        // The requested currency is stored so that a response arriving after the user has switched
        // currency is discarded.
        requestCurrency = currencyCode;
        // The trade type is captured at send time so that a response arriving after a sell/buy
        // switch is ignored.
        final String requestTransType = transType;
        forexData = null;
        // The query asks for this currency with directQuote true. Sell sorts by bidRate in order D
        // and buy sorts by offerRate in order A; only the first element of the reply is used.
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String responseStr) {
                // Gson gets ArraySecurityAdapter for every List type before parsing; any parse
                // error is caught and printed, which leaves forexData null.
                Gson gson = new GsonBuilder()
                        .registerTypeHierarchyAdapter(List.class, new ArraySecurityAdapter())
                        .create();
                try {
                    List<ForexDataBean> forexDataList = gson.fromJson(responseStr, new TypeToken<List<ForexDataBean>>() {
                    }.getType());
                    if (forexDataList != null && forexDataList.size() > 0) {
                        ForexDataBean forexDataBean = forexDataList.get(0);
                        ForexDataBean.DataBean data = forexDataBean.getData();
                        if (data != null && data.getFromCurrencyCode().equals(requestCurrency)
                                && requestTransType.equals(transType)) {
                            forexData = forexDataBean;
                            // Sell shows the unit bid rate and buy shows the unit offer rate,
                            // fixed to 4 places, or to 5 places for JPY.
                            float price = transType.equals("52") ? data.getUnitBidRate() : data.getUnitOfferRate();
                            priceEdit.setHint(StringUtil.formatFixed(price, getDecimalDigits()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored, so the hint stays empty and forexData stays null.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, AppJumpUtil.getResString(StringRes2.com_talrotia_forex_alertpop),
                "&oapicurrency=" + currencyCode + "&sortField=data." + (transType.equals("52") ? "bidRate" : "offerRate") + "&directQuote=true&order=" + (transType.equals("52") ? "D" : "A"));
    }

    /**
     * 初始化状态 （UI ，交易类型，交易银行，行情数据）
     */
    private void initState() {
        // Currency views come first so that currencyIndex and currencyAdapter exist. loadBanks may
        // then send a request using the current transType, and the trade-type UI is applied last.
        initCurrencyViews();
        loadBanks();
        selectTransType(transType);

    }

    /**
     * 初始化数据
     */
    private void initViews() {
        // Loaded even when rootView is null; the code that follows reads entries from this list by
        // index.
        currencies = BankRepository.getEligibleCurrencies();
        if (rootView != null) {
            currencyTitle = rootView.findViewById(ViewIds.currency_title);
            currencyText = rootView.findViewById(ViewIds.currencytv);
            currencySpinner = rootView.findViewById(ViewIds.currencySpinner);
            currencyName = rootView.findViewById(ViewIds.currency);
            bankSpinner = rootView.findViewById(ViewIds.bankSpinner);
            bankText = rootView.findViewById(ViewIds.bank);

            sellImage = rootView.findViewById(ViewIds.user_sell_img);
            buyImage = rootView.findViewById(ViewIds.user_buy_img);
            sellLayout = rootView.findViewById(ViewIds.ll_user_sell);
            buyLayout = rootView.findViewById(ViewIds.ll_user_buy);
            buyTrans = rootView.findViewById(ViewIds.buyTrans);
            sellTrans = rootView.findViewById(ViewIds.sellTrans);
            AppJumpUtil.setScaledTextSize(buyTrans, 16f);
            AppJumpUtil.setScaledTextSize(sellTrans, 16f);
            targetCurrencyText = rootView.findViewById(ViewIds.Target_cur);

            addButton = rootView.findViewById(ViewIds.add);
            addButton.setOnClickListener(addClickListener);
            priceEdit = rootView.findViewById(ViewIds.addedit);
            // On ACTION_DOWN the field is attached to the custom keyboard, which opens above the
            // root's parent. Returning false lets the EditText still handle the touch as usual.
            priceEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (panel != null) {
                            priceEdit.setCursorVisible(true);
                            panel.setInput((EditText) v, index);
                            if (!panel.isShowing()) {
                                panel.showWithScroll((View) rootView.getParent(), inputListener);
                            }
                        }
                    }
                    return false;
                }
            });
            priceEdit.addTextChangedListener(new AmountTextWatcher(priceEdit));
            AppJumpUtil.setViewSize(buyImage, 20, 20);
            AppJumpUtil.setViewSize(sellImage, 20, 20);

            //卖出按钮点击事件
            sellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old rate hint is cleared before the switch so it does not show under the
                    // other side while the new request is pending.
                    priceEdit.setHint("");
                    selectTransType("52");
                    requestForexData(currencyCode);
                }
            });
            //买入按钮点击事件
            buyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    priceEdit.setHint("");
                    selectTransType("53");
                    requestForexData(currencyCode);
                }
            });
            // The system keyboard is hidden because input comes from the custom keyboard panel.
            AppJumpUtil.hideSoftKeyboardInput(priceEdit);
            if (displayMode == 0) { //滚动忽略货币
                currencySpinner.setVisibility(View.GONE);
                currencyText.setVisibility(View.VISIBLE);
                if(currencyTitle != null) {
                    currencyTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_forexAlertPop_FX_Alert));
                }
            } else { //全景 可选货币
                currencySpinner.setVisibility(View.VISIBLE);
                currencyText.setVisibility(View.GONE);
                if(currencyTitle != null) {
                    currencyTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_forexAlertPop_exCur));
                }
            }
            updateAddButtonText();
        }
    }

    /**
     * 点击提交按钮
     * @param editText 输入editText
     */
    private void submitAlert(EditText editText) {
        // The all-banks sentinel gives the suffix BO, and any other bank uses its short form; for
        // example, gbp with all banks gives FX_GBP/HKD_T/T_BO.
        if (bankId.equals(AppJumpUtil.getResString(StringRes2.com_talrotia_forexAlertPop_allbank))) {
            quoteCode = "FX_" + currencyCode.toUpperCase() + "/HKD_T/T_BO";
        } else {
            quoteCode = "FX_" + currencyCode.toUpperCase() + "/HKD_T/T_" + PriceAlertHelper.getBankShortForm(bankId);
        }
        // The price is fixed to the currency's decimal count and accepted only if it is not blank
        // and parses above zero.
        String price = StringUtil.formatFixed(editText.getText().toString(), getDecimalDigits());
        // Any trade type other than "53" is submitted as "52".
        String transType  = this.transType.equals("53") ? "53" + "" : "52" + "";
        if (!StringUtil.isBlank(price) && StringUtil.parseFloatSafe(price) > 0) {
            if (index == 0) {
                // Add mode checks the limit first: with a maximum of 10 and 10 existing alerts, 11
                // > 10 shows the limit toast and nothing is added.
                int count = PriceAlertHelper.getAlertCount(1);
                if (count + 1 > PriceAlertHelper.getMaxAlerts(1)) {
                    showMessage(AppJumpUtil.getResString(StringRes2.com_talrotia_forex_alert_msg_limitnum));
                } else {
                    PriceAlertHelper.addAlert(quoteCode, transType, price, 1, callback);
                    // Only add mode clears the field after submitting; modify mode keeps the
                    // entered value.
                    editText.setText("");
                    if(panel != null && panel.isShowing()){
                        panel.dismiss();
                    }
                }
            } else {
                PriceAlertHelper.modifyAlert(alertItem, quoteCode, transType, price, 1, callback);
                if(panel!=null && panel.isShowing()){
                    panel.dismiss();
                }
            }
        } else {
            showMessage(AppJumpUtil.getResString(StringRes2.com_talrotia_forex_price_valid_value));
        }
    }

    /**
     * 监听输入金额：最多输入3位的整数
     * @param editable 输入信息
     * @param amountEdit editText
     */
    private void filterAmountInput(Editable editable, EditText amountEdit) {
        String str = editable.toString();
        // Every "00" in the text is replaced and setText runs this watcher again, so "005" becomes
        // "05" and the second pass leaves it unchanged.
        if (str.startsWith("00")) {    // 将00替换为0
            amountEdit.setText(str.replace("00", "0"));
            return;
        }
        // Without a decimal point the integer part is capped at 3 digits: "1234" becomes "123"
        // with the cursor at the end, and the re-entrant call then stops at length 3.
        if (str.indexOf(".") == -1 && str.length() > 3) {
            //判断小数点是否存在
            String subStr = str.substring(0, 3);
            amountEdit.setText(subStr);
            amountEdit.setSelection(subStr.length());
        }
    }

    /**
     * 更新按钮文本
     */
    private void updateAddButtonText() {
        if (index == 0) {
            addButton.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_add));
        } else {
            addButton.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_price_save));
        }
    }

    /**
     * @return 小数位数，JPY 5位，其他4位
     */
    private int getDecimalDigits() {
        // The same count feeds the keyboard limit, the hint format and the submitted price, so all
        // three agree.
        return "JPY".equals(currencyCode) ? 5 : 4;
    }

    /**
     * 输入文本监听器
     */
    class AmountTextWatcher implements TextWatcher {
        /**
         * Only afterTextChanged acts, so filtering runs on the final text of each edit.
         */
        EditText amountEdit;

        public AmountTextWatcher(EditText editText) {
            amountEdit = editText;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            filterAmountInput(s, amountEdit);
        }
    }

    public void dismissDialogs() {
        if (currencyDialog != null && currencyDialog.isShowing()) {
            currencyDialog.dismiss();
            currencyDialog = null;
        }
        if (bankDialog != null && bankDialog.isShowing()) {
            bankDialog.dismiss();
            bankDialog = null;
        }
    }

    public String getBankId() {
        return bankId;
    }
    public String getCurrencyCodeValue() {
        return currencyCode;
    }
    /**
     * Scans the quotes for the first one whose server short form matches and whose bank the
     * repository knows. It returns null when none matches, and loadBanks then falls back to all
     * banks.
     */
    private String findBankIdByShortForm(String shortForm) {
        if (quotes == null) {
            quotes = BankRepository.getForexComparisonQuotes();
        }
        String stringBank = null;
        if (quotes != null) {
            for (QuoteBean quote : (List<QuoteBean>) quotes) {
                if (quote.getServerShortForm().equals(shortForm)) {
                    BankBean bank = BankRepository.getBank(quote.getBankID());
                    if (bank != null) {
                        stringBank = bank.getBankID();
                        break;
                    }
                }
            }
        }
        return stringBank;
    }

    /**
     * Returns the first quote carrying this bank id, or null.
     */
    private QuoteBean findQuoteByBankId(String bankId) {
        if (quotes == null) {
            quotes = BankRepository.getForexComparisonQuotes();
        }
        for (QuoteBean quote : (List<QuoteBean>) quotes) {
            if (bankId.equals(quote.getBankID())) {
                return quote;
            }
        }
        return null;
    }

    private void sortBanksByName(List<BankBean> banks) {
        Collections.sort(banks, new Comparator<BankBean>() {
            @Override
            public int compare(BankBean object1, BankBean object2) {
                // Compares English names with String.compareTo, which is case-sensitive.
                return object1.getNameEng().compareTo(object2.getNameEng());
            }
        });
    }
    //更新修改模式内容：货币，交易类型，交易银行，输入框输入数值；
    @Override
    public void bindItem(AlertRecord item) {
        alertItem = item;
        if (item != null) {
            // "FX_GBP/HKD_T/T_BO" splits into FX, GBP/HKD, T/T and BO, giving currency GBP and
            // bank short form BO. With fewer than 3 parts both stay empty and the first currency
            // is used.
            String[] aucode = item.getCode().split("_");
            String currencyCode = "", bankId = "";
            if (aucode.length >= 3) {
                currencyCode = aucode[1].split("/")[0];
                bankId = aucode[aucode.length - 1];
            }
            this.currencyCode = currencyCode;
            currencyIndex = findCurrencyIndex(currencyCode);
            currencyAdapter.setSelectedIndex(currencyIndex);
            ForexBean bean = currencies.get(currencyIndex);
            // The code is taken from the matched list entry, so a case difference or the index-0
            // fallback still leaves a real currency code.
            this.currencyCode = bean.getCode();
            currencyName.setText(bean.getName());
            targetCurrencyText.setText(bean.getName() + AppJumpUtil.getResString(StringRes2.com_talrotia_forexAlertPop_cur));
            // The short form becomes a bank id before loadBanks runs, so the right bank is
            // preselected; if nothing resolves, all banks is shown.
            this.bankId = findBankIdByShortForm(bankId);
            loadBanks();
            // The stored alert type becomes the trade type, and any value other than "52" shows
            // the buy side.
            selectTransType(item.getAlertType());
            String price = item.getValue();
            priceEdit.setText(price);
            if(index == 0) {//新增模式下聚焦输入框并将光标移到末尾
                priceEdit.requestFocus();
                priceEdit.setCursorVisible(true);
                priceEdit.setSelection(priceEdit.getText().length());
            }
        }
    }
    //适配器
    static class BankChoiceAdapter extends BaseAdapter {
        /**
         * Shows a name per row and a tick on selectedIndex; names is the outer banknames list,
         * all-banks entry included.
         */
        private List items;
        private int selectedIndex;
        private Context context;
        private List names;

        public BankChoiceAdapter(Context context, List names) {
            this.context = context;
            this.names = names;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setNames(List names) {
            this.names = names;
            notifyDataSetChanged();
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The count follows names, so the all-banks row is counted.
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder caches the row's child views in the view tag, so recycled rows skip
            // findViewById.
            class ViewHolder {
                private TextView nameView;
                private ImageView tickView;
            }
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_forex_alertpop_bank_choice_item, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(ViewIds.tv_currencyName);
                holder.tickView = (ImageView) convertView.findViewById(ViewIds.iv_tick);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText((CharSequence) names.get(position));
            if (position == getSelectedIndex()) {
                holder.tickView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the tick's space, so the names stay aligned.
                holder.tickView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    private int findCurrencyIndex(String code) {
        // Matching ignores case; when nothing matches, 0 is returned, so callers fall back to the
        // first currency.
        int index = 0;
        for (int i = 0; i < currencies.size(); i++) {
            if (code.equalsIgnoreCase(currencies.get(i).getCode())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 货币选择点击事件
     */
    private void showCurrencyDialog() {
        View view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_forex_comparison_currency_choice_pop, null);
        ListView listView = view.findViewById(ViewIds.lv_dialogList);
        currencyDialog = new AlertDialog.Builder(AuxiliaryUtil.getCurActivity(), StyleIds.Theme_AppCompat_Light_Dialog)
                .setView(view)
                .show();
        listView.setAdapter(currencyAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After the pick, the labels update and add mode clears the price and hint.
                // loadBanks then keeps bankId if this currency offers that bank, and otherwise
                // resets it to all banks.
                currencyAdapter.setSelectedIndex(position);
                currencyAdapter.notifyDataSetChanged();
                currencyDialog.dismiss();
                ForexBean bean = currencies.get(position);
                currencyCode = bean.getCode();
                currencyName.setText(bean.getName());
                targetCurrencyText.setText(bean.getName() + AppJumpUtil.getResString(StringRes2.com_talrotia_forexAlertPop_cur));
                if (index == 0) { //如果新增，则清空输入框，否则不清空；
                    priceEdit.setText("");
                    priceEdit.setHint("");
                }
                loadBanks();
            }
        });
        currencyDialog.show();
    }

    /**
     * 银行选择点击事件
     */
    private void showBankDialog() {
        // Built only on first use or after dismissDialogs; bankAdapter is refreshed in place by
        // loadBanks, so a reused dialog shows the current banks.
        if (bankDialog == null) {
            View view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_forex_comparison_currency_choice_pop, null);
            TransTextView titleTextView = view.findViewById(ViewIds.title);
            titleTextView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_forexAlertPop_dialog_title));
            ListView listView = view.findViewById(ViewIds.lv_dialogList);
            bankDialog = new AlertDialog.Builder(AuxiliaryUtil.getCurActivity(), StyleIds.Theme_AppCompat_Light_Dialog)
                    .setView(view)
                    .show();
            listView.setAdapter(bankAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    bankAdapter.setSelectedIndex(position);
                    bankDialog.dismiss();
                    bankText.setText((String) bankShortNames.get(position));
                    // With no real banks only the all-banks row exists, and bankId keeps the
                    // all-banks value loadBanks set.
                    if (banks.isEmpty()) return;
                    // Position 0 is the all-banks sentinel, and other rows are offset by one:
                    // position 2 maps to banks.get(1).
                    if (position == 0) {
                        BankBean bean = (BankBean) banks.get(0);
                        bankId = AppJumpUtil.getResString(StringRes2.com_talrotia_forexAlertPop_allbank);
                    } else {
                        BankBean bean = (BankBean) banks.get(position - 1);
                        bankId = bean.getBankID();
                    }
                    //更新输入控制的hint
                    if(forexData != null) {
                        // The hint is refreshed from the cached rate without a new request, and
                        // only while it matches requestCurrency; the chosen bank does not change
                        // the rate shown.
                        ForexDataBean.DataBean data = forexData.getData();
                        if (data != null && data.getFromCurrencyCode().equals(requestCurrency)) {
                            float price = transType.equals("52") ? data.getUnitBidRate() : data.getUnitOfferRate();
                            priceEdit.setHint(StringUtil.formatFixed(price, getDecimalDigits()));
                        }
                    }
                }
            });
        }
        if (!bankDialog.isShowing()) {
            bankDialog.show();
        }

    }

    /**
     * Messages are shown as toasts.
     */
    private void showMessage(String message) {
        AppJumpUtil.showToast(message);
    }

}
