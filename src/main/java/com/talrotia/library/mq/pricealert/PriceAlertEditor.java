/*
 * Drives the form for creating or editing one stock alert: a row of type labels, a direction
 * spinner and a value field fed by a custom number keyboard popup. The selected label's code plus
 * the spinner's direction suffix form the alert code, and the typed value (negated for downward
 * change codes) goes to PriceAlertHelper to add or modify an alert, with results sent to the
 * inherited callback. The inherited index field picks the mode: the first constructor sets 0 for
 * adding, behind an optional validator gate, and the second sets 1 for saving an existing record
 * loaded through bindItem. Both constructors build the views through initViews before any other
 * method can use them.
 */
package com.talrotia.library.mq.pricealert;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.LabelsView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuFragment;

import alert.AlertRecord;
import app.warrant.cbbc.FilterOption;
import app.notification.NotificationCenterFragment;
import app.res.AttrRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PriceAlertEditor extends AlertController {
    /**
     * Record being edited, set by bindItem; the delete and save paths read its id and code, so
     * they need bindItem to have run with a non-null record.
     */
    protected  AlertRecord alertRecord;
    /**
     * Alert family: 2 and 0 get different label sets and spinner codes, and 0 also gets the
     * label-disable rule and its own limit message.
     */
    protected int alertType = 2;
    private EditText valueInput;
    private TransTextView addButton;
    private LabelsView typeLabels;
    private CustomSpinner overBelowSpinner;
    private CustomSpinner.StringSpinnerAdapter spinnerAdapter;
    private NumberKeyboardPopup popupWindow;
    private View rootView;
    private String stockCode;
    /**
     * Set only by the adding constructor; when true, the touch handler, keyboard search, keyboard
     * confirm and add button first ask the validator and stop if it refuses.
     */
    private boolean guarded  = false;
    private Validator validator;
    /**
     * Position in directionCodes of the chosen direction; the spinner listener and
     * setupDirectionSpinner keep it in step with the spinner.
     */
    private int selectedIndex=0;
    /**
     * Keyboard callbacks handed to the popup; confirming on the keyboard adds or saves the same
     * way the add button does.
     */
    private NumberKeyboardPopup.KeyboardCallback inputListener = new NumberKeyboardPopup.KeyboardCallback() {
        @Override
        public void onInput(EditText editText) {
            // Adding mode is gated by the validator; saving mode goes straight to saveAlert.
            if(index==0) {
                if(guarded) {
                    if (validator!=null&&!validator.isValid()) {
                        return;
                    }
                }
                addAlert(editText);
            }else {
                saveAlert();
            }
        }

        @Override
        public void onSearch() {
            if(guarded) {
                if (validator!=null&&!validator.isValid()) {
                    return;
                }
            }

            valueInput.setCursorVisible(true);
            if (popupWindow != null) {
                valueInput.requestFocus();
                // The last argument to setInput is 1 when the selected label code is "38" and 2
                // for every other code; the touch handler makes the same choice.
                popupWindow.setInput(valueInput, index,
                        !"38".equals(getSelectedCode())?2:1);
            }
        }

        @Override
        public int getDecimalLimit() {
            return 0;
        }
    };

    /**
     * Type label codes in display order; bindItem maps a record's first two code characters back
     * to a label position through it.
     */
    private List labelCodes=new ArrayList<String>();
    /**
     * Direction suffixes aligned with the spinner items, rebuilt by setupDirectionSpinner each
     * time the type changes.
     */
    private List directionCodes = new ArrayList<String>();
    Drawable enabledBg;
    Drawable disabledBg;
    int textColor;
    int disabledTextColor;
    /**
     * Handles the add, delete and edit buttons; the add branch follows the same mode split as the
     * keyboard confirm.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (v.getId() == ViewIds.add) {
                if (index == 0) {
                if(guarded) {
                    if (validator!=null&&!validator.isValid()) {
                        return;
                    }
                }

                addAlert(valueInput);
                } else {
                    saveAlert();
                }
            }
            if(v.getId()==ViewIds.delete){
                // Needs alertRecord from bindItem; -1 is passed to the helper as given.
                PriceAlertHelper.deleteAlert(alertRecord.getAid(), -1, alertType, callback);
            }else if(viewId == ViewIds.edit){
                // Opening the notification center clears the unread counter and stores the zero
                // under GCM_NUM before switching fragments.
                PushNotificationHelper.unreadCount = 0;
                SettingHelper.getSetupPref().edit().putInt("GCM_NUM", PushNotificationHelper.unreadCount).apply();
                // Picks the child tab: the condition is true for every type except 0, so type 2
                // gives 1 and type 0 gives 2.
                int childIndex = alertType == 2 || alertType != 0 ? 1 : 2;
                MenuFragment.resetMenuSelection();
                BaseFragment fragment = (NotificationCenterFragment) ModuleManager.getFragment(100);
                fragment.currentChildIndex = childIndex;
                AppJumpUtil.replaceFragment(AppJumpUtil.currentActivity,ViewIds.main_content,fragment);
            }
        }
    };

    /**
     * Checks the typed value, builds the alert code, enforces the per-type alert limit, then asks
     * the helper to add and resets the form. Example: change-percent label "36" with direction
     * "bf" gives "36bf", which contains "36b", so an input of 5 is sent as -5.
     */
    private void addAlert(EditText editText) {
        String editTextValue = editText.getText().toString();
        if (!TextUtils.isEmpty(editTextValue)) {
            String code = buildAlertCode();
            // Any code containing "38" accepts whole numbers only, so a value with a decimal point
            // is refused with the invalid-value toast.
            if(code.contains("38")&&editTextValue.contains(".")) {
                AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.com_talrotia_price_valid_value));
                return;
            }
            // downward change alerts are stored as negative values
            if (code.contains("36b") || code.contains("40b")) {
                editTextValue = "-" + editTextValue;
            }
            // One more alert must not exceed the maximum; with a limit of 20 and 20 stored, 21 >
            // 20, so the limit toast shows both counts instead of adding.
            if (PriceAlertHelper.getAlertCount(alertType) + 1 <= PriceAlertHelper.getMaxAlerts(alertType)) {
                PriceAlertHelper.addAlert(stockCode, code, editTextValue, alertType, callback);
                // After the add request the field is cleared and the type labels go back to the
                // first one.
                editText.setText("");
                typeLabels.setSelects(new int[] {0});
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
            } else
                AppJumpUtil.showToast(AppJumpUtil.getResString(alertType == 0 ? StringRes2.com_talrotia_alert_msg_limitnum : StringRes2.com_talrotia_notification_stock_track_msg_limit,
                        PriceAlertHelper.getAlertCount(alertType),
                        PriceAlertHelper.getMaxAlerts(alertType)));
        } else {
            AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.com_talrotia_price_valid_value));
        }
    }

    /**
     * For type 0 and a stock code the helper does not class as a currency, the last label (code
     * "202" in the type 0 set) is disabled; otherwise setDisable is called with -1 instead.
     */
    private void updateDisabledLabels(String stockCode) {
        if (typeLabels == null) return;
        if (!PriceAlertHelper.isCurrencyCode(stockCode) && alertType == 0) {
            typeLabels.setDisable(new int[]{typeLabels.getLabels().size() - 1});
        } else {
            typeLabels.setDisable(-1);
        }
    }

    private void updateButtonText() {
        // Button text follows the mode: add for index 0, save otherwise.
        if(index == 0){
            addButton.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_add));
        }else{
            addButton.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_price_save));
        }
    }

    /**
     * Joins the selected type code with the direction suffix, but only while the spinner is
     * enabled; types other than 34, 40 and 36 disable the spinner and so get no suffix. Returns an
     * empty string before the views exist.
     */
    private String buildAlertCode() {
        if (typeLabels == null || overBelowSpinner == null || directionCodes == null) return "";
        String alertCode = getSelectedCode();
        if (overBelowSpinner.isEnabled())
            alertCode += (String) directionCodes.get(selectedIndex);
        return alertCode;
    }

    /**
     * Edit-mode counterpart of addAlert: same empty check, "38" decimal check and negation, but no
     * limit check, and the record's own stock code is passed to modifyAlert.
     */
    private void saveAlert() {
        if (TextUtils.isEmpty(valueInput.getText().toString())) {
            AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.com_talrotia_price_valid_value));
            return;
        }
        String code = buildAlertCode();
        String value = valueInput.getText().toString();
        if(code.contains("38")&&value.contains(".")) {
            AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.com_talrotia_price_valid_value));
            return;
        }

        if (code.contains("36b") || code.contains("40b"))
            value = "-" + value;
        PriceAlertHelper.modifyAlert(alertRecord, alertRecord.getCode(), code, value, alertType, callback);
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    /**
     * Returns the code of the single selected label, or an empty string when none or several are
     * selected.
     */
    private String getSelectedCode() {
        if (typeLabels == null) return "";
        List selects = typeLabels.getSelectLabelDatas();
        if (selects != null && selects.size() == 1) {
            return ((FilterOption) selects.get(0)).getCode();
        }
        return "";
    }

    /**
     * Enables the spinner and loads its items and suffixes for types 34, 40 and 36, or greys it
     * out for any other type. double_code is the stored direction suffix to preselect; an empty or
     * unknown suffix falls back to position 0.
     */
    private void setupDirectionSpinner(String alertCode, String double_code) {
        String[] items = null;
        String[] codes = null;

        if (!TextUtils.isEmpty(alertCode) && (alertCode.startsWith("34") || alertCode.startsWith("40") || alertCode.startsWith("36"))) {
            AppJumpUtil.setBackgroundSafe(overBelowSpinner, enabledBg);
            overBelowSpinner.setSpinnerTextColor(textColor);
            overBelowSpinner.setEnabled(true);
            if (alertCode.startsWith("34")) {
                // Type 2 price alerts have only above and below, each suffix carrying an f; other
                // types add an equal option with an empty suffix.
                if(alertType == 2) {
                    items = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_notification_derection_above),
                            AppJumpUtil.getResString(StringRes2.com_talrotia_notification_derection_below)};
                    codes = new String[]{"af", "bf"};
                } else {
                    items = new String[]{
                            AppJumpUtil.getResString(StringRes2.com_talrotia_notification_derection_equal),
                            AppJumpUtil.getResString(StringRes2.com_talrotia_notification_derection_above),
                            AppJumpUtil.getResString(StringRes2.com_talrotia_notification_derection_below)};
                    codes = new String[]{"", "a", "b"};
                }
            } else if (alertCode.startsWith("40") || alertCode.startsWith("36")) {
                // Change alerts show +/-, + and -; for type 2 every suffix carries an f, otherwise
                // the suffixes are empty, a and b.
                items = new String[]{"+/-", "+", "-"};
                if(alertType == 2)
                    codes = new String[]{"f", "af", "bf"};
                else
                    codes = new String[]{"", "a", "b"};
            }
            directionCodes = QuoteHelper.toList(codes);
            // Example: bindItem on "36bf" under type 2 passes "bf", found at index 2 in {f, af,
            // bf}, so "-" is preselected; indexOf gives -1 for a miss and max turns it into 0.
            selectedIndex = Math.max(directionCodes.indexOf(double_code), 0);
            // The adapter and its click listener are created once; later type changes only swap
            // the item texts.
            if(spinnerAdapter == null) {
                spinnerAdapter = new CustomSpinner.StringSpinnerAdapter(items);
                spinnerAdapter.setItemTextSize(14);
                overBelowSpinner.setAdapter(spinnerAdapter);
                overBelowSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
                    @Override
                    public void onItemClick(int position) {
                        selectedIndex = position;
                    }
                });
            }else{
                spinnerAdapter.setItems(items);
                spinnerAdapter.notifyDataSetChanged();
            }
            overBelowSpinner.setSelection(selectedIndex);
        } else {
            AppJumpUtil.setBackgroundSafe(overBelowSpinner, disabledBg);
            overBelowSpinner.setSpinnerTextColor(disabledTextColor);
            overBelowSpinner.setEnabled(false);
        }
    }

    private void initViews() {
            // Theme attributes give the enabled and disabled spinner backgrounds and text colours;
            // the array is recycled once read.
            TypedArray typedArray = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[] { AttrRes.com_talrotia_quote_code_bg,  AttrRes.com_talrotia_alert_drop_disable_bg,AttrRes.com_talrotia_txt01,AttrRes.com_talrotia_warrant_filter_edit_disable_txt });
            enabledBg = typedArray.getDrawable(0);
            disabledBg = typedArray.getDrawable(1);
            textColor = typedArray.getColor(2, Color.BLACK);
            disabledTextColor=typedArray.getColor(3, Color.GRAY);
            typedArray.recycle();
            disabledTextColor=Color.rgb(204, 204, 204);

        addButton = (TransTextView) rootView.findViewById(ViewIds.add);
        valueInput = (EditText) rootView.findViewById(ViewIds.value);
        AppJumpUtil.setScaledTextSize(valueInput, 16);
        // The system soft keyboard is hidden because input comes from the custom number keyboard
        // popup.
        AppJumpUtil.hideSoftKeyboardInput(valueInput);
        // Reformats the text after each change according to the selected type.
        valueInput.addTextChangedListener(new PriceTextWatcher(valueInput));
        valueInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A refused validation returns true, consuming the touch so the field
                        // neither takes focus nor opens the keyboard.
                        if(guarded) {
                            if (validator!=null&&!validator.isValid()) {
                                return true;
                            }
                        }
                        valueInput.setCursorVisible(true);
                        if (popupWindow != null) {
                            valueInput.requestFocus();
                            popupWindow.setInput(((EditText) v), index,
                                    !"38".equals(getSelectedCode())?2:1);
                            // The popup is shown against the root view's parent only if not
                            // already open; returning false afterwards lets the EditText handle
                            // the touch as usual.
                            if (!popupWindow.isShowing()) {
                                popupWindow.showWithScroll((View) rootView.getParent(), inputListener);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        addButton.setOnClickListener(clickListener);
        typeLabels = (LabelsView) rootView.findViewById(ViewIds.type_labels);
        overBelowSpinner = (CustomSpinner) rootView.findViewById(ViewIds.over_below);
        overBelowSpinner.setBaseDropDownMenu(false);
        overBelowSpinner.setSpinnerTextSize(14);
        // Posting defers the read until the spinner has been laid out and has a width.
        overBelowSpinner.post(new Runnable() {
            @Override
            public void run() {
                overBelowSpinner.setPopupWidth(overBelowSpinner.getWidth());
            }
        });
        // Labels are built last because their setup calls setupDirectionSpinner, which needs the
        // spinner and colours set above.
        initTypeLabels();
        updateButtonText();
    }

    private void initTypeLabels() {
        // Resets the spinner to the price-type items before the labels are rebuilt.
        setupDirectionSpinner("34", "");
        String[] labels = null;
        String[] codes = null;
        // Type 2 gets three labels and type 0 seven; codes[i] pairs with labels[i], and any other
        // type leaves both arrays null so no labels are set.
        if (alertType == 2) {
            labels = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_fid_nominal), AppJumpUtil.getResString(StringRes2.com_talrotia_price_chg),AppJumpUtil.getResString(StringRes2.com_talrotia_price_chg_per)};
            codes = new String[]{"34" ,"40", "36"};
        } else if (alertType == 0) {
            labels = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_fid_nominal) , AppJumpUtil.getResString(StringRes2.com_talrotia_price_bid),AppJumpUtil.getResString(StringRes2.com_talrotia_price_ask),
                    AppJumpUtil.getResString(StringRes2.com_talrotia_price_chg),AppJumpUtil.getResString(StringRes2.com_talrotia_price_chg_per),
                    AppJumpUtil.getResString(StringRes2.com_talrotia_price_volume),AppJumpUtil.getResString(StringRes2.com_talrotia_price_to_call)};
            codes = new String[]{"34","53","52","40", "36", "38", "202"};
        }
        
        labelCodes = QuoteHelper.toList(codes);
        // Code "34" is first in both sets, so the selection starts at position 0.
        int index = labelCodes.indexOf("34");
        if (labels != null && codes != null) {
            List<FilterOption> options = new ArrayList<>();
            for (int i = 0; i < labels.length; i++)
                options.add(new FilterOption(labels[i], i, codes[i]));
            typeLabels.setLabels(options, new LabelsView.TextProvider<FilterOption>() {
                @Override
                public CharSequence getLabelText(TextView textView, int i, FilterOption option) {
                    return option.getLabel();
                }
            });
            typeLabels.setOnLabelSelectChangeListener(new LabelsView.SelectChangeListener() {
                @Override
                public void onLabelSelectChange(TextView textView, Object data, boolean isSelect, int position) {
                   // Only a newly selected label resets the spinner, with no stored direction.
                   if(isSelect){
                       String code = ((FilterOption) data).getCode();
                       setupDirectionSpinner(code,"");
                   }
                }
            });
            // Single selection that cannot be cleared, so getSelectedCode normally finds exactly
            // one code.
            typeLabels.setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY);
            typeLabels.setSelects(new int[] {index});
            updateDisabledLabels(stockCode);
        }
    }

    /**
     * Adding mode: index 0, guarded, and a stock code that setStockCode may later replace; no
     * callback is set here.
     */
    public PriceAlertEditor(int alertType, String stockCode, View view, NumberKeyboardPopup popupWindow){
        index = 0;
        this.stockCode=stockCode;
        this.rootView=view;
        this.alertType=alertType;
        this.popupWindow=popupWindow;
        guarded=true;
        initViews();
    }

    /**
     * Editing mode: index 1, unguarded, with the list view as the callback for results; the record
     * arrives later through bindItem.
     */
    public PriceAlertEditor(View view, NumberKeyboardPopup popupWindow, AlertListView callback, int alertType){
        this.rootView = view;
        this.alertType = alertType;
        this.popupWindow = popupWindow;
        this.callback = callback;
        index = 1;
        initViews();
    }

    /**
     * Only consulted when guarded is true, which the adding constructor sets.
     */
    public void setValidator(Validator validator){
        this.validator=validator;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
        updateDisabledLabels(stockCode);
    }

    @Override
    public void bindItem(AlertRecord alertRecord) {
        this.alertRecord=alertRecord;
        if (alertRecord != null) {
            this.stockCode = alertRecord.getCode();
            String alertCode = alertRecord.getAlertType();
            String alertValue = alertRecord.getValue();
            String single_code = alertCode;
            boolean isDouble = false;
            // Uses contains rather than startsWith, so any code holding 34, 40 or 36 is split
            // after its first two characters.
            if (single_code.contains("34")|| single_code.contains("40")|| single_code.contains("36")) {
                isDouble = true;
                // the first two characters hold the alert type, the rest the direction
                single_code = single_code.substring(0, 2);
                if(!TextUtils.isEmpty(alertValue)) {
                    // Every minus sign is stripped, since the direction suffix already records the
                    // downward case and saving adds it back.
                    if(alertValue.contains("-"))
                        alertValue = alertValue.replace("-", "");
                }
            }
            // An unknown type code falls back to the first label.
            int[] selects = {Math.max(labelCodes.indexOf(single_code), 0)};
            typeLabels.setSelects(selects);
            updateDisabledLabels(stockCode);
            if(isDouble){
                String double_code = alertCode.substring(2, alertCode.length());
                setupDirectionSpinner(single_code, double_code);
            }
            // Code "38" values go through parseAbbreviated, then are rewritten with up to three
            // decimals and US symbols with grouping commas removed, so a parsed 1500000 becomes
            // "1500000".
            if(single_code.equals("38"))
                alertValue = new DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(StringUtil.parseAbbreviated(alertValue)).replace(",","");

            valueInput.setText(alertValue);
            // Only adding mode puts focus and the cursor at the end of the loaded value.
            if(index == 0) {
                valueInput.requestFocus();
                valueInput.setCursorVisible(true);
                valueInput.setSelection(valueInput.getText().length());
            }

        }
    }

    /**
     * Switching type clears the value and rebuilds the labels and spinner for the new set.
     */
    public void changeType(int alertType){
        this.alertType=alertType;
        valueInput.setText("");
        initTypeLabels();
    }

    public NumberKeyboardPopup.KeyboardCallback getInputListener() {
        return inputListener;
    }

    public void clearSelection() {
        if (typeLabels == null) return;
        typeLabels.setSelects(new int[] {0});
    }

    /**
     * Gate supplied by the host; returning false blocks input and adding while guarded.
     */
    interface Validator{
        boolean isValid();
    }

    class PriceTextWatcher implements TextWatcher {
        EditText editText;

        public PriceTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Code "38" values use number formatting, all other codes price formatting.
            if("38".equals(getSelectedCode()))
                PriceAlertHelper.formatNumberInput(editable, editText);
            else
                PriceAlertHelper.formatPriceInput(editable, editText);
        }
    }
}
