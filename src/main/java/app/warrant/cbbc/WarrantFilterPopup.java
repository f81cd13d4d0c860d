/*
 * Builds a drop-down filter panel for a warrant and CBBC list with four tabs (type, issuer, last
 * trade day and more) and turns the user's choices into one filter string for a FilterCallback.
 * Tab taps go through onFilterButtonClick and changeFilterState, which show one panel at a time.
 * The type buttons choose, through sectionIndex and currentSection, which of three FilterSection
 * subclasses backs the More tab. Range inputs are typed on an in-popup keypad that edits whichever
 * EditText focusedEdit holds, while FilterTextWatcher and the focus listener normalise the text.
 * Confirm joins type, label and range filters with separator; on success saveState snapshots every
 * control into view tags so resetFilters can restore the last confirmed state, and on a bad number
 * valid is cleared and the More tab reopens instead.
 */
package app.warrant.cbbc;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.DataPreloader;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.components.LabelsView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.market.warrant.LandActvity;

import java.util.ArrayList;
import java.util.List;

import app.marketdata.MarketDataCache;
import app.res.ArrayIds;
import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class WarrantFilterPopup extends PopupWindow {

    private static final int TAG_KEY_POSITION = ViewIds.tag_key_position;
    private View contentView;
    /**
     * Receives tab changes, tab filter states and the final filter string; it may be null, and
     * every call site checks it first.
     */
    private FilterCallback filterCallback;
    private LifecycleOwner lifecycleOwner;
    /**
     * Preset call-price range written into the locked CBBC call-price inputs in preset mode;
     * resetAll selects bull or bear only when both are non-empty and "all warrants" otherwise.
     */
    private String primaryFilter, secondaryFilter;
    /**
     * Cleared by buildEditFilter when a range input cannot be parsed. The confirm handler sets it
     * to true before building and reads it afterwards, and FilterSection.buildFilterString stops
     * at the first pair after it turns false.
     */
    private boolean valid = true;
    /**
     * Chooses type button 5 (bull) over 6 (bear) in preset mode, both at start-up and on reset.
     */
    private boolean bullPreferred = false;
    /**
     * Set only by the four-argument constructor before initViews runs, because the CbbcMoreSection
     * constructor and buildEditFilter read it to decide whether the call-price pair is locked.
     */
    private boolean initialFilterMode = false;
    /**
     * Runs each time the preloaded data changes. It rebuilds the issuer labels from
     * createFilterOptions(TAB_ISSUER) and reselects position 0 ("all"), so any issuer selection
     * made before the change is dropped. It uses issuerLabels, so it is registered in initViews
     * only after that field is assigned.
     */
    private DataPreloader.DataObserver filterDataListener = new DataPreloader.DataObserver() {
        @Override
        public void onChanged(Object value) {
            issuerLabels.setLabels(createFilterOptions(1), labelFormatter);
            issuerLabels.setSelects(0);
        }
    };

    /**
     * Plain mode: no preset call-price range, the type tab stays visible and "all warrants" starts
     * selected.
     */
    public WarrantFilterPopup(LifecycleOwner lifecycleOwnerTemp) {
        super();
        contentView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_warrant_filetr_pop, null);
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(0);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x0000000));
        lifecycleOwner = lifecycleOwnerTemp;
        initViews(false, null, null);
    }

    /**
     * Preset mode. The fields are assigned before initViews because the sections built there lock
     * the call-price inputs using primaryFilter, secondaryFilter and initialFilterMode, and
     * bullPreferred picks the starting type button.
     */
    public WarrantFilterPopup(LifecycleOwner lifecycleOwner, String callFilter, String putFilter, boolean bull) {
        super();
        contentView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_warrant_filetr_pop, null);
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x0000000));
        setAnimationStyle(0);
        this.secondaryFilter = putFilter;
        this.primaryFilter = callFilter;
        this.bullPreferred = bull;
        this.lifecycleOwner = lifecycleOwner;
        this.initialFilterMode = true;
        initViews(true, callFilter, putFilter);
    }

    /**
     * Field initializers run in textual order before the constructor body, so this is set before
     * groupFilterValues below concatenates it; placing it after that array would splice the text
     * "null" into those filter values. trimSeparators strips exactly one character, which matches
     * both possible values.
     */
    private String separator = LoginState.isStatusThree() ? "&" : ",";

    /*
     * 筛选条件：类型、发行人、最后交易日、更多
     * */
    private int filterState = -1;
    /**
     * Which More section is in use: 0 warrant, 1 inline warrant, 2 CBBC. It is compared against
     * the TAB_ constants elsewhere, so TAB_ISSUER there stands for 1 (inline) and TAB_LAST_TRADE
     * for 2 (CBBC).
     */
    private int sectionIndex = 0;
    /**
     * Tab indexes match the order of tabViews and of the boolean array sent to onTabStates;
     * filterState holds one of them, or -1 when no tab panel is open.
     */
    private final int TAB_TYPE = 0;
    private final int TAB_ISSUER = 1;
    private final int TAB_LAST_TRADE = 2;
    private final int TAB_MORE = 3;
    private final int TAB_RESERVED_4 = 4;
    private final int TAB_RESERVED_5 = 5;
    private TransTextView resetView;//重置
    private TransTextView confirmView;
    private View scrollView;
    private TypeFilterGroup typeGroup;
    private View typeAllLayout;
    private LabelsView issuerLabels;
    private LabelsView lastTradeLabels;
    private View moreLayoutView;
    private TextView[] tabViews;
    private int unselectedColor;
    private int selectedColor;
    private Drawable unselectedUpIcon;
    private Drawable unselectedDownIcon;
    private Drawable selectedUpIcon;
    private Drawable selectedDownIcon;
    private Drawable editBackground;
    private Drawable disabledBackground;
    private int disabledTextColor;
    private View keypadView;
    private Button negativeButton;
    private EditText focusedEdit;
    /**
     * Label rows for the More-section label groups; a section's labelTypes entry picks the row,
     * and row 5 reuses the same strings as row 1.
     */
    private String[][] groupLabels = new String[][]{
            AppJumpUtil.getStringArray(ArrayIds.com_talrotia_warrant_moneyness),
            AppJumpUtil.getStringArray(ArrayIds.com_talrotia_warrant_g_ratio),
            AppJumpUtil.getStringArray(ArrayIds.com_talrotia_warrant_qty),
            AppJumpUtil.getStringArray(ArrayIds.com_talrotia_warrant_range),
            AppJumpUtil.getStringArray(ArrayIds.com_talrotia_warrant_to_strike),
            AppJumpUtil.getStringArray(ArrayIds.com_talrotia_warrant_g_ratio)};
    /**
     * Filter codes parallel to groupLabels. Each row starts with "" so that position 0, which
     * clearSection selects, adds no condition. A row must have at least as many entries as its
     * string array, because setupLabels indexes both with the same position.
     */
    private String[][] groupFilterValues = new String[][]{
            {"", "200>=0", "200<0"},
            {"", "68<30", "68>=30" + separator + "68<=70", "68>70"},
            {"", "76<30", "76>=30" + separator + "76<=50", "76>50" + separator + "76<=70", "76>70"},
            {"", "504=Y", "504=N"},
            {"", "503<1", "503>=1" + separator + "503<=3", "503>3" + separator + "503<=5", "503>5"},
            {"", "67<30", "67>=30" + separator + "67<=70", "67>70"}};
    private FilterSection warrantSection;
    private FilterSection cbbcSection;
    private FilterSection inlineSection;
    /**
     * The section whose inputs confirm reads and whose editsById the keypad's next button
     * searches; set by applyTypeSelection and by initViews.
     */
    private FilterSection currentSection;
    /**
     * View tag key under which saveEditText stores an input's confirmed text for restoreEditText.
     */
    private final int TAG_KEY_EDIT_TEXT = ViewIds.tag_key_edit_data;
    /**
     * Shows each label using its FilterOption's display text; every list passed to setLabels here
     * holds FilterOption objects, which the cast requires.
     */
    private LabelsView.TextProvider labelFormatter = new LabelsView.TextProvider() {

        @Override
        public CharSequence getLabelText(TextView label, int position, Object data) {
            return labelText(label, position, (FilterOption) data);
        }

        public CharSequence labelText(TextView label, int position, FilterOption option) {
            return option.getLabel();
        }
    };
    /**
     * On gaining focus it shows the keypad, shows the minus key only for the premium pair and
     * records the input as focusedEdit. On losing focus it cleans up the text and keeps each
     * min/max pair ordered.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText edit = (EditText) v;
            int id = edit.getId();
            if (hasFocus) {
                keypadView.setVisibility(View.VISIBLE);
                if (id == ViewIds.prem_min || id == ViewIds.prem_max) {// 溢价，可输入负号，其他组合控件不可输入负号
                    negativeButton.setVisibility(View.VISIBLE);
                } else {
                    negativeButton.setVisibility(View.GONE);
                }
                focusedEdit = edit;
            } else {
                // when lose focus, check the input
                String editing = edit.getText().toString();
                // A bare trailing dot such as "12." becomes "12" so it parses as a whole number
                // later.
                if (editing.endsWith(".")) {
                    edit.setText(editing.substring(0, editing.length() - 1));
                }
                // Only range inputs carry a RangeTag; bound names the role of pairEdit, so the
                // tagged input takes the other role.
                if (edit.getTag() != null) { // it is a Min or Max input
                    // get paired Min and Max EditText, if both has values, correct their position
                    RangeTag tag = (RangeTag) edit.getTag();
                    EditText min = null;
                    EditText max = null;
                    if (tag.bound.equals("min")) {
                        min = tag.pairEdit;
                        max = edit;
                    } else {
                        min = edit;
                        max = tag.pairEdit;
                    }
                    String minStr = min.getText().toString();
                    String maxStr = max.getText().toString();
                    double minDouble = StringUtil.parseDoubleWithDefault(minStr, Double.NaN);
                    double maxDouble = StringUtil.parseDoubleWithDefault(maxStr, Double.NaN);
                    // Example: min "5" and max "3" become min "3" and max "5". If either side
                    // yields NaN, the default passed above, no swap happens, so a one-sided range
                    // is left alone.
                    if (!Double.isNaN(minDouble) && !Double.isNaN(maxDouble) && minDouble > maxDouble) {
                        // swap min/max
                        max.setText(minStr);
                        min.setText(maxStr);
                    }
                }
            }
        }
    };

    /**
     * One per tab header; the fixed position is routed to onFilterButtonClick.
     */
    private class TypeClickListener implements View.OnClickListener {

        int position;

        public TypeClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            LogUtil.i("chart", "v:" + v.getId() + "  " + filterState);
            onFilterButtonClick(position);
        }
    }

    /**
     * Clicks on a range input, which may already hold focus, so no focus change fires. The keypad
     * state is therefore repeated here and focusedEdit is set again.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.isEnabled()) {
                v.requestFocus(); // this listener will trigger onFocusChange() listener as well
                int id = v.getId();
                keypadView.setVisibility(View.VISIBLE);
                if (id == ViewIds.prem_min || id == ViewIds.prem_max) {// 溢价，可输入负号，其他组合控件不可输入负号
                    negativeButton.setVisibility(View.VISIBLE);
                } else {
                    negativeButton.setVisibility(View.GONE);
                }
                focusedEdit = (EditText) v; // need to set again because focus may not be lost, therefore onFocusChanged maybe not triggered
            }
        }
    };

    // touching outside the inputs hides the keypad
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (keypadView != null) {
                keypadView.setVisibility(View.GONE);
            }
            // Returns false so the touch still reaches the view's normal handling; this only hides
            // the keypad.
            return false;
        }
    };

    /**
     * Called after every text change through FilterTextWatcher, and only the first matching rule
     * applies. Each setText here fires the watcher again, so a rewrite must yield text that the
     * rules then leave alone. Example: "1.25" becomes "1.2", "123456" becomes "12345" and "3-"
     * becomes "3".
     */
    private void formatInput(Editable s, EditText edit) {
        // no more than one digit after the dot
        String input = s.toString();
        // "00" and longer inputs starting with "00" collapse to "0"; the rest of the text is
        // dropped.
        if (input.startsWith("00")) {
            edit.setText("0");
            edit.setSelection(1);
        } else if (input.startsWith(".")) {   //首位字符是点换为零点
            edit.setText("0.");
            edit.setSelection(2);
        } else if (input.startsWith("-.")) {   //首位字符是负点换为负零点
            edit.setText("-0.");
            edit.setSelection(3);
        } else if (input.startsWith("0") && input.length() >= 2 && !input.startsWith("0.")) {
            //0无法开头，下面截取使光标移动至前一个下标
            String s1 = input.substring(1, input.length());
            edit.setText(s1);
            edit.setSelection(s1.length()); //光标移动至前一个下标
        } else if (input.lastIndexOf("-") > 0) { // - 不在开头
            String s1 = input.substring(0, input.lastIndexOf("-"));
            edit.setText(s1);
            edit.setSelection(s1.length()); //光标移动至前一个下标
        } else if (input.indexOf(".") != input.lastIndexOf(".")) { // more than one dot
            String s1 = input.substring(0, input.lastIndexOf("."));
            edit.setText(s1);
            edit.setSelection(s1.length()); //光标移动至前一个下标
        } else {
            int index = input.indexOf(".");
            // Disabled inputs, such as the locked call prices, skip the one-decimal trim so their
            // preset text stays as given.
            if (index != -1 && edit.isEnabled()) { // more than one decimal place
                String s1 = input.substring(index, input.length());
                if (s1.length() > 2) {
                    s1 = input.substring(0, index + 2);
                    edit.setText(s1);
                    edit.setSelection(s1.length());//光标移动至前一个下标
                }
            } else { // more than five characters
                if (input.length() > 5) {
                    String s1 = input.substring(0, 5);
                    edit.setText(s1);
                    edit.setSelection(s1.length()); //光标移动至前一个下标
                }
            }
        }


    }

    /**
     * The Boolean tag on each tab, set by setTabStates, marks a confirmed filter on it. An
     * unfiltered tab takes the selected colour and up icon only while open and the plain colour
     * and down icon otherwise. A filtered tab always takes the selected colour, with the up icon
     * when open and the down icon when not.
     */
    private void refreshTabStyles() {
        if (tabViews != null) {
            for (int i = 0; i < tabViews.length; i++) {
                boolean unfiltered = true;
                if (tabViews[i].getTag() != null) {
                    unfiltered = !(boolean) tabViews[i].getTag(); // 类型状态判断
                }
                int color;
                Drawable icon;
                if (unfiltered) {
                    if (filterState == i) {
                        color = selectedColor;
                        icon = selectedUpIcon;
                    } else {
                        color = unselectedColor;
                        icon = unselectedDownIcon;
                    }
                } else {
                    color = selectedColor;
                    icon = filterState == i ? selectedUpIcon : selectedDownIcon;
                }
                tabViews[i].setTextColor(color);
                tabViews[i].setCompoundDrawables(null, null, icon, null);
            }
        }
    }

    /**
     * Removes at most one separator at each end; example with ",": ",a,b," becomes "a,b". Empty or
     * null input is returned unchanged.
     */
    private String trimSeparators(String input) {
        LogUtil.i("chart", "checkFilterResult:" + input);
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        String result = input;
        if (result.startsWith(separator)) {
            result = result.substring(1);
        }
        if (result.endsWith(separator)) {
            result = result.substring(0, result.length() - 1);
        }
        LogUtil.e("chart", "checkFilterResult:" + result);
        return result;
    }

    /**
     * Turns one min/max input pair into a condition on key and returns "" for an empty pair or a
     * parse failure. A failure also shows a toast, gives the failing input the error background
     * and clears valid, which only the caller resets.
     */
    private String buildEditFilter(EditText edit1, EditText edit2, String key) {
        if (edit1 == null || edit2 == null) {
            return "";
        }
        // Resets the error background first, but in preset mode the locked call-price pair keeps
        // its disabled background.
        if (!initialFilterMode || (edit1.getId() != ViewIds.call_price_min && edit2.getId() != ViewIds.call_price_max)) {
            AppJumpUtil.setBackgroundSafe(edit2, editBackground);
            AppJumpUtil.setBackgroundSafe(edit1, editBackground);
        }
        String filter = null;
        if (TextUtils.isEmpty(edit1.getText()) && TextUtils.isEmpty(edit2.getText())) {
            return "";
        } else if (TextUtils.isEmpty(edit1.getText())) { // 为空时或输入格式有问题
            double doubleMax = StringUtil.parseDoubleWithDefault(edit2.getText().toString(), Double.NaN);
            if (!Double.isNaN(doubleMax)) {
                filter = key + "<" + doubleMax;
            } else {
                CustomToast.makeText(AppJumpUtil.appContext, AppJumpUtil.getResString(StringRes2.com_talrotia_warrant_toast_max), 0L).show();
                AppJumpUtil.setBackgroundSafe(edit2, AuxiliaryUtil.getDrawable(DrawableRes.warrant_filter_border_error_bg));// 输入格式有问题
                valid = false;
                return "";
            }
        } else if (TextUtils.isEmpty(edit2.getText())) {
            double doubleMin = StringUtil.parseDoubleWithDefault(edit1.getText().toString(), Double.NaN);
            if (!Double.isNaN(doubleMin)) {
                filter = key + ">=" + doubleMin;
            } else {
                CustomToast.makeText(AppJumpUtil.appContext, AppJumpUtil.getResString(StringRes2.com_talrotia_warrant_toast_max), 0L).show();
                AppJumpUtil.setBackgroundSafe(edit1, AuxiliaryUtil.getDrawable(DrawableRes.warrant_filter_border_error_bg));
                valid = false;
                return "";
            }
        } else {
            String strMin = edit1.getText().toString();
            String strMax = edit2.getText().toString();
            double doubleMin = StringUtil.parseDoubleWithDefault(strMin, Double.NaN);
            double doubleMax = StringUtil.parseDoubleWithDefault(strMax, Double.NaN);
            // Both sides are checked before returning, so each bad input gets its own error
            // background.
            if (Double.isNaN(doubleMin)) {
                valid = false;
                AppJumpUtil.setBackgroundSafe(edit1, AuxiliaryUtil.getDrawable(DrawableRes.warrant_filter_border_error_bg));
            }
            if (Double.isNaN(doubleMax)) {
                valid = false;
                AppJumpUtil.setBackgroundSafe(edit2, AuxiliaryUtil.getDrawable(DrawableRes.warrant_filter_border_error_bg));
            }
            if (!valid) {
                CustomToast.makeText(AppJumpUtil.appContext, AppJumpUtil.getResString(StringRes2.com_talrotia_warrant_toast_max), 0L).show();
                return "";
            }
            // Example: key "20", min "1.5", max "3" and separator "," give "20>=1.5,20<=3.0",
            // because a double always prints with a decimal point.
            filter = key + ">=" + doubleMin + separator + key + "<=" + doubleMax;
            LogUtil.i("chart", "getEditFilter:" + filter);
        }


        return filter;
    }

    /**
     * Joins the codes of the selected labels with "|" and wraps the result in parentheses when
     * more than one code remains. Example: codes "x" and "y" give "(x|y)". An "all" option with
     * code "" alone gives "", so no condition.
     */
    private String buildLabelsFilter(LabelsView labelsView) {
        if (labelsView == null) return "";
        String filterStr = "";
        for (Object data : labelsView.getSelectLabelDatas()) {
            filterStr = filterStr + ((FilterOption) data).getCode() + "|";
        }
        if (filterStr.endsWith("|")) {
            filterStr = filterStr.substring(0, filterStr.length() - 1);
        }
        if (filterStr.contains("|")) {
            filterStr = "(" + filterStr + ")";
        }
        return filterStr;
    }

    class RangeTag {
        EditText pairEdit; // the other edit of the same min/max pair
        String bound; // role of the paired edit: "min" or "max"
    }

    /**
     * Seven type buttons with parallel label and filterValues arrays; the selected button decides
     * both the type condition and the More section.
     */
    class TypeFilterGroup {
        private TextView[] buttons; // 权证类型筛选
        private String[] labels;
        private String[] filterValues;

        public TypeFilterGroup(View parentView) {
            labels = new String[]{
                    AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_filter_all_warrant),
                    AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_filter_call),
                    AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_filter_put),
                    AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_filter_inline_warrant),
                    AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_filter_all_cbbc),
                    AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_filter_bull),
                    AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_filter_bear),

            };
            // Index 4 ("all CBBC") maps to "" and adds no type condition. Index 0 becomes
            // "(16=CALL|16=PUT)" after getFilterString wraps it, the exact text the confirm
            // handler compares against.
            filterValues = new String[]{"16=CALL|16=PUT", "16=CALL", "16=PUT", "16=WAR_INL", "", "16=BULL", "16=BEAR"};
            int[] typeTemp = {ViewIds.warrant_all,
                    ViewIds.warrant_call,
                    ViewIds.warrant_put,
                    ViewIds.inline_warrant,
                    ViewIds.cbbc_all,
                    ViewIds.cbbc_bull,
                    ViewIds.cbbc_bear};
            buttons = new TextView[typeTemp.length];
            for (int i = 0; i < typeTemp.length; i++) {
                buttons[i] = parentView.findViewById(typeTemp[i]);
                buttons[i].setTextSize(14);
                buttons[i].setOnClickListener(new TypeButtonClickListener(i));
                buttons[i].setText(labels[i]);
            }
        }

        class TypeButtonClickListener implements View.OnClickListener {
            private int index;

            public TypeButtonClickListener(int index) {
                this.index = index;
            }

            /**
             * deselectAll has just cleared v, so the toggle always selects it: exactly one button
             * is selected after any click, and its section is applied.
             */
            @Override
            public void onClick(View v) {
                deselectAll();
                v.setSelected(!v.isSelected());
                if (v.isSelected()) applyTypeSelection(index);
            }
        }

        private void deselectAll() {
            int length = buttons.length;
            for (int i = 0; i < length; i++) {
                if (buttons[i].isSelected()) {
                    buttons[i].setSelected(false);
                }
            }
        }

        /*
         * 选中按钮后，切换“更多”筛选所用的分区
         *
         * */
        private void applyTypeSelection(int index) {
            // Button indexes 0 to 2 use the warrant section, 3 the inline section and anything
            // higher the CBBC section. Until initViews creates the sections the fields read here
            // are still null.
            switch (index) {
                case 0:
                case 1:
                case 2:
                    sectionIndex = 0;
                    currentSection = warrantSection;
                    break;
                case 3: // inline warrant
                    sectionIndex = 1;
                    currentSection = inlineSection;
                    break;
                default: // CBBC clicked
                    sectionIndex = 2;
                    currentSection = cbbcSection;
                    break;
            }
        }

        /**
         * With single selection this returns one value, wrapped in parentheses when it contains
         * "|"; with no button selected it returns "".
         */
        public String getFilterString() {
            if (buttons == null) return "";
            String filterStr = "";
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i].isSelected()) {
                    filterStr += filterValues[i] + "|";
                }
            }
            if (filterStr.endsWith("|")) {
                filterStr = filterStr.substring(0, filterStr.length() - 1);
            }
            if (filterStr.contains("|")) {
                filterStr = "(" + filterStr + ")";
            }
            return filterStr;
        }

        /**
         * Reapplies the Boolean selection that saveState stored in each button's tag and switches
         * the section to match. Buttons without a tag, because saveState has not run yet, are left
         * as they are.
         */
        public void restoreState() {
            if (buttons != null) {
                for (int i = 0; i < buttons.length; i++) {
                    if (buttons[i].getTag() != null) {
                        boolean selected = (boolean) buttons[i].getTag();
                        buttons[i].setSelected(selected);
                        if (selected) applyTypeSelection(i);
                    }
                }
            }
        }

        /**
         * Records each button's current selection in its tag as the confirmed state.
         */
        public void saveState() {
            if (buttons != null) {
                for (int i = 0; i < buttons.length; i++) {
                    buttons[i].setTag(buttons[i].isSelected());
                }
            }
        }

        /**
         * Click one of the buttons programmatically; indexes past the end are ignored
         */
        void clickIndex(int index) {
            if (buttons != null && index < buttons.length) {
                buttons[index].performClick();
            }
        }
    }

    /**
     * Routes every completed text change to formatInput for its own input.
     */
    class FilterTextWatcher implements TextWatcher {

        private EditText edit;

        public FilterTextWatcher(EditText edit) {
            this.edit = edit;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {
            formatInput(s, edit);
        }
    }

    // filter section base
    private abstract class FilterSection {
        /**
         * Subclasses fill these in their constructors. edits holds min/max pairs in order, and
         * editKeys holds one key per pair, so editKeys is half as long as edits.
         */
        View container;
        LabelsView[] labels;
        int[] labelTypes;
        EditText[] edits;
        String[] editKeys;
        /**
         * Maps view id to input so the keypad's next button can follow nextFocusDownId within the
         * current section.
         */
        SparseArray editsById = new SparseArray();

        /**
         * Label conditions come first, then range conditions, each followed by separator, and the
         * final trimSeparators drops the trailing one. An invalid pair stops the loop, so later
         * pairs are not checked and get no error mark.
         */
        String buildFilterString() {
            String filterStr = "";
            if (labels != null) {
                for (LabelsView labelsView : labels) {
                    String s = buildLabelsFilter(labelsView);
                    if (!TextUtils.isEmpty(s)) {
                        filterStr = filterStr + s + separator;
                    }
                }
            }
            LogUtil.i("chart", "lables  filterStr:" + filterStr);
            if (edits != null) {
                // Pair i and i+1 use editKeys[i / 2]; for example i = 4 uses the third key.
                for (int i = 0; i < edits.length; i+=2) { // edits come in min/max pairs
                    if (!valid) break;
                    String s = buildEditFilter(edits[i], edits[i + 1], editKeys[i / 2]);
                    if (!TextUtils.isEmpty(s)) {
                        filterStr = filterStr + s + separator;
                    }
                    LogUtil.i("chart", "i:"+i+"   filterStr:" + filterStr);
                }
            }
            LogUtil.i("chart", "getMoreFilterString:" + filterStr);
            return trimSeparators(filterStr);
        }

        void setSectionVisibility(int visibility) {
            if (container != null) container.setVisibility(visibility);
        }

        /**
         * Stores selected label positions under labels_selected_tag and each input's text under
         * TAG_KEY_EDIT_TEXT, read back by restoreSection.
         */
        void saveSection() {
            if (labels != null) {
                for (LabelsView label : labels) {
                    label.setTag(ViewIds.labels_selected_tag, new ArrayList(label.getSelectLabels()));
                }
            }
            if (edits != null) {
                for (EditText edit : edits) {
                    saveEditText(edit);
                }
            }
        }

        /**
         * Brings back the snapshot from saveSection and then returns focus to the last edited
         * input, if any.
         */
        void restoreSection() {
            if (labels != null) {
                for (LabelsView label : labels) {
                    restoreLabels(label);
                }
            }
            if (edits != null) {
                for (EditText edit : edits) {
                    restoreEditText(edit);
                }
            }

            // The restored focus goes through focusListener, which shows the keypad again.
            if (focusedEdit != null) {
                focusedEdit.requestFocus();
            }
        }

        /**
         * Selects position 0 (the "" condition) in every label group, empties every input,
         * restores the normal background and drops focusedEdit; the call-price preset is cleared
         * too, which is why callers relock it afterwards.
         */
        void clearSection(boolean... excludeLocked) {
            if (labels != null) {
                for (LabelsView label : labels) {
                    label.setSelects(0);
                }
            }
            if (edits != null) {
                for (TextView edit : edits) {
                    edit.setText("");
                    AppJumpUtil.setBackgroundSafe(edit, editBackground);
                }
            }
            if (focusedEdit != null) {
                focusedEdit.clearFocus();
                focusedEdit = null;
            }
        }
    }

    // 窝轮的更多筛选
    private class WarrantMoreSection extends FilterSection {
        /**
         * More-section inputs for warrants: three label groups and four range pairs.
         */
        LabelsView moneynessLabels, gRatioLabels, qtyLabels;
        EditText exePriceMin, exePriceMax;
        EditText ivMin, ivMax;
        EditText premMin, premMax;
        EditText entileMin, entileMax;

        public WarrantMoreSection(View parentView) {
            super();
            container = parentView;
            moneynessLabels = parentView.findViewById(ViewIds.moneyness_lables);
            gRatioLabels = parentView.findViewById(ViewIds.g_ratiolables);
            qtyLabels = parentView.findViewById(ViewIds.qty_lables);
            labels = new LabelsView[]{moneynessLabels, gRatioLabels, qtyLabels,};
            // Row indexes into groupLabels and groupFilterValues.
            labelTypes = new int[]{0, 1, 2};
            for (int i = 0; i < labels.length; i++) {
                setupLabels(labels[i], labelTypes[i]);
            }
            // One key per range pair, in the same order as edits below.
            editKeys = new String[]{"20", "64", "79", "22"};
            exePriceMin = parentView.findViewById(ViewIds.exe_price_min);
            exePriceMax = parentView.findViewById(ViewIds.exe_price_max);
            ivMin = parentView.findViewById(ViewIds.iv_min);
            ivMax = parentView.findViewById(ViewIds.iv_max);
            premMin = parentView.findViewById(ViewIds.prem_min);
            premMax = parentView.findViewById(ViewIds.prem_max);
            entileMin = parentView.findViewById(ViewIds.entile_min);
            entileMax = parentView.findViewById(ViewIds.entile_max);
            edits = new EditText[]{exePriceMin, exePriceMax, ivMin, ivMax, premMin, premMax, entileMin, entileMax};
            for (int i = 0; i < edits.length; i++) {
                EditText editText = edits[i];
                RangeTag tag = new RangeTag();
                // Odd indexes are max inputs paired with the min before them; even indexes are min
                // inputs paired with the max after them.
                if (i % 2 != 0) {
                    tag.pairEdit = edits[i - 1];
                    tag.bound = "min";
                } else {
                    tag.pairEdit = edits[i + 1];
                    tag.bound = "max";
                }
                editText.setTag(tag);
                AuxiliaryUtil.setTextSize(editText, 14);
                // Input comes from the in-popup keypad instead of the system keyboard.
                AppJumpUtil.hideSoftKeyboardInput(editText);
                editText.setOnFocusChangeListener(focusListener);
                editText.addTextChangedListener(new FilterTextWatcher(editText));
                editText.setOnClickListener(clickListener);
                editsById.put(editText.getId(), editText);
            }
        }
    }

    // 牛熊证的更多筛选
    private class CbbcMoreSection extends FilterSection {
        LabelsView gRatioLabels, qtyLabels;
        EditText callPriceMin, callPriceMax;
        EditText exePriceMin, exePriceMax;
        EditText premMin, premMax;
        EditText entileMin, entileMax;

        public CbbcMoreSection(View parentView) {
            super();
            container = parentView;
            gRatioLabels = parentView.findViewById(ViewIds.g_ratiolables);
            qtyLabels = parentView.findViewById(ViewIds.qty_lables);
            labels = new LabelsView[]{gRatioLabels, qtyLabels,};
            labelTypes = new int[]{5, 2};
            for (int i = 0; i < labels.length; i++) {
                setupLabels(labels[i], labelTypes[i]);
            }
            editKeys = new String[]{"28", "20", "79", "22"};
            callPriceMin = parentView.findViewById(ViewIds.call_price_min);
            callPriceMax = parentView.findViewById(ViewIds.call_price_max);
            exePriceMin = parentView.findViewById(ViewIds.exe_price_min);
            exePriceMax = parentView.findViewById(ViewIds.exe_price_max);
            premMin = parentView.findViewById(ViewIds.prem_min);
            premMax = parentView.findViewById(ViewIds.prem_max);
            entileMin = parentView.findViewById(ViewIds.entile_min);
            entileMax = parentView.findViewById(ViewIds.entile_max);
            // The call-price pair comes first, which is why the watcher check below tests indexes
            // 0 and 1.
            edits = new EditText[]{callPriceMin, callPriceMax, exePriceMin, exePriceMax, premMin, premMax, entileMin, entileMax};
            for (int i = 0; i < edits.length; i++) {
                EditText editText = edits[i];
                RangeTag tag = new RangeTag();
                if (i % 2 != 0) {
                    tag.pairEdit = edits[i - 1];
                    tag.bound = "min";
                } else {
                    tag.pairEdit = edits[i + 1];
                    tag.bound = "max";
                }
                editText.setTag(tag);
                AuxiliaryUtil.setTextSize(editText, 14);
                AppJumpUtil.hideSoftKeyboardInput(editText);
                editText.setOnFocusChangeListener(focusListener);
                // In preset mode the call-price pair gets no FilterTextWatcher, so formatInput
                // never rewrites the preset text written into it.
                if (!initialFilterMode || (i != 0 && i != 1)) {
                    editText.addTextChangedListener(new FilterTextWatcher(editText));
                }
                editText.setOnClickListener(clickListener);
                editsById.put(editText.getId(), editText);
            }
            // Runs after the loop so the locked inputs already carry their tags and listeners;
            // disabledBackground and disabledTextColor are loaded earlier by loadStyleAttributes.
            if (initialFilterMode) lockCallPrices();
        }

        /**
         * Fills the call-price pair with the preset values and disables it; it must be called
         * again after any clearSection, which empties the pair.
         */
        public void lockCallPrices() {
            // fill in the fixed call price range and lock it
            callPriceMin.setText(primaryFilter);
            callPriceMin.setEnabled(false);
            AppJumpUtil.setBackgroundSafe(callPriceMin, disabledBackground);
            callPriceMin.setTextColor(disabledTextColor);
            callPriceMax.setText(secondaryFilter);
            callPriceMax.setEnabled(false);
            AppJumpUtil.setBackgroundSafe(callPriceMax, disabledBackground);
            callPriceMax.setTextColor(disabledTextColor);
        }
    }

    // 界内证的更多筛选
    private class InlineMoreSection extends FilterSection {
        LabelsView rangeLabels, strikeLabels, qtyLabels;
        EditText upStrikeMin, upStrikeMax;
        EditText lowStrikeMin, lowStrikeMax;
        EditText entileMin, entileMax;

        public InlineMoreSection(View parentView) {
            super();
            container = parentView;
            rangeLabels = parentView.findViewById(ViewIds.range_lables);
            strikeLabels = parentView.findViewById(ViewIds.strike_lables);
            qtyLabels = parentView.findViewById(ViewIds.qty_lables);
            labels = new LabelsView[]{rangeLabels, strikeLabels, qtyLabels,};
            // Range, to-strike and quantity rows of groupLabels.
            labelTypes = new int[]{3, 4, 2};
            for (int i = 0; i < labels.length; i++) {
                setupLabels(labels[i], labelTypes[i]);
            }
            // Three keys for the three range pairs below.
            editKeys = new String[]{"495", "494", "22"};
            upStrikeMin = parentView.findViewById(ViewIds.up_strike_min);
            upStrikeMax = parentView.findViewById(ViewIds.up_strike_max);
            lowStrikeMin = parentView.findViewById(ViewIds.low_strike_min);
            lowStrikeMax = parentView.findViewById(ViewIds.low_strike_max);
            entileMin = parentView.findViewById(ViewIds.entile_min);
            entileMax = parentView.findViewById(ViewIds.entile_max);
            edits = new EditText[]{upStrikeMin, upStrikeMax, lowStrikeMin, lowStrikeMax, entileMin, entileMax};
            for (int i = 0; i < edits.length; i++) {
                EditText editText = edits[i];
                RangeTag tag = new RangeTag();
                if (i % 2 != 0) {
                    tag.pairEdit = edits[i - 1];
                    tag.bound = "min";
                } else {
                    tag.pairEdit = edits[i + 1];
                    tag.bound = "max";
                }
                editText.setTag(tag);
                AuxiliaryUtil.setTextSize(editText, 14);
                AppJumpUtil.hideSoftKeyboardInput(editText);
                editText.setOnFocusChangeListener(focusListener);
                editText.setOnClickListener(clickListener);
                editText.addTextChangedListener(new FilterTextWatcher(editText));
                editsById.put(editText.getId(), editText);
            }
        }

    }

    /**
     * Tapping the tab that is already open closes the popup; any other tab switches panels and is
     * reported through onTabChanged.
     */
    private void onFilterButtonClick(int index) {
        LogUtil.i("chart", "onFilterBtnClick  " + index + "   " + filterState);
        if (filterState == index) {
            dismiss();
            return;
        }
        changeFilterState(index);
        if (filterCallback != null) filterCallback.onTabChanged(index);
    }

    /**
     * Returns every control to its default: the "all warrants" button (index 0, the same value as
     * TAB_TYPE) or, with a preset range, bull or bear; "all" for issuer and last trade; empty
     * sections, with the call price relocked in preset mode.
     */
    private void resetAll() {
        if (TextUtils.isEmpty(secondaryFilter) || TextUtils.isEmpty(primaryFilter)) {
            typeGroup.clickIndex(TAB_TYPE); // select "All warrants"
        } else {
            typeGroup.clickIndex(bullPreferred ? 5 : 6);
        }
        issuerLabels.setSelects(0);
        lastTradeLabels.setSelects(0);
        warrantSection.clearSection();
        cbbcSection.clearSection();
        inlineSection.clearSection();
        if (initialFilterMode) {
            ((CbbcMoreSection)cbbcSection).lockCallPrices();
        }
    }

    interface FilterCallback {

        /**
         * filters is the joined condition string; option is sectionIndex at confirm time.
         */
        void onFilterResult(String filters, int option);

        /**
         * One flag per tab, in TAB_ order, telling whether that tab contributed a condition.
         */
        void onTabStates(boolean[] states);

        void onTabChanged(int index);
    }

    /**
     * Sizes the popup and keypad before each show so an orientation change is taken into account.
     */
    private void updatePopupSize() {
        // update popup size
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // On Android 15 and later a LandActvity gets an explicit screen-width width; otherwise
            // MATCH_PARENT is used.
            if (AppJumpUtil.currentActivity instanceof LandActvity) {
                setWidth(AppJumpUtil.screenWidth);
            } else {
                setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
        //更新键盘高度
        if (keypadView != null) {
            ViewGroup.LayoutParams layoutParams = keypadView.getLayoutParams();
            if (layoutParams != null) {
                // A LandActvity gets screenValue divided by 2.5 as keypad height, other activities
                // a third of baseSize.
                layoutParams.height = AppJumpUtil.currentActivity instanceof LandActvity ? (int) (AppJumpUtil.screenValue / 2.5f) : AppJumpUtil.baseSize / 3;
            }
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        updatePopupSize();
        super.showAtLocation(parent, gravity, x, y);
        WindowManager.LayoutParams attributes = AppJumpUtil.currentActivity.getWindow().getAttributes();
        // Sets the activity window's alpha to 0.2 and adds FLAG_DIM_BEHIND to it while the popup
        // shows.
        attributes.alpha = 0.2f;
        AppJumpUtil.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        AppJumpUtil.currentActivity.getWindow().setAttributes(attributes);
    }

    @Override
    public void showAsDropDown(View parent) {
        updatePopupSize();
        super.showAsDropDown(parent);
    }

    @Override
    public void showAsDropDown(View view, int xOff, int yOff, int gravity) {
        //更新键盘高度屏幕方向发生改变时
        updatePopupSize();

        // On Android 7.0 the popup is placed through showAtLocation just below the anchor, using
        // its on-screen y plus its height, instead of the drop-down call; xOff and gravity are not
        // used on that path.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            showAtLocation(view, Gravity.NO_GRAVITY, 0, location[1] + view.getHeight());
        } else {
            super.showAsDropDown(view, xOff, yOff, gravity);
        }
        WindowManager.LayoutParams attributes = AppJumpUtil.currentActivity.getWindow().getAttributes();
        attributes.alpha = 0.2f;
        AppJumpUtil.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        AppJumpUtil.currentActivity.getWindow().setAttributes(attributes);
    }

    public void setFilterCallback(FilterCallback callback) {
        this.filterCallback = callback;
    }

    /**
     * Builds the options of one tab. Issuer: "all" followed by one option per issuer name from the
     * cache, with code "231=" plus the code at the same index. Last trade: fixed day buckets.
     * Type: the seven type values. Any other index gives an empty list.
     */
    private List createFilterOptions(int index) {
        List<FilterOption> filterOptions = new ArrayList<>();
        switch (index) {
            case TAB_ISSUER:
                filterOptions.add(new FilterOption(AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_filter_all), 0, ""));
                List issuerNames = new ArrayList();
                List issuerCodes = new ArrayList();
                // Codes are added only when names exist, and names beyond the end of the code list
                // are skipped in the loop below, so each option always has a code.
                if (MarketDataCache.getVectorA(SettingHelper.globalLan) != null) {
                    issuerNames.addAll(MarketDataCache.getVectorA(SettingHelper.globalLan));
                    issuerCodes.addAll(MarketDataCache.getVectorA(2));
                }
                for (int i = 0; i < issuerNames.size(); i++) {
                    String name = (String) issuerNames.get(i);
                    if (i < issuerCodes.size()) {
                        filterOptions.add(new FilterOption(name, i + 1, "231=" + (String) issuerCodes.get(i)));
                    }
                }
                break;
            case TAB_LAST_TRADE:
                filterOptions.add(new FilterOption(AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_filter_all), 0, ""));
                filterOptions.add(new FilterOption(AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_filter_1mth), 0, "80<=30"));
                filterOptions.add(new FilterOption(AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_filter_3mth), 0, "80>30" + separator + "80<=90"));
                filterOptions.add(new FilterOption(AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_filter_3_6mth), 2, "80>90" + separator + "80<=180"));
                filterOptions.add(new FilterOption(AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_filter_6_12mth), 3, "80>180" + separator + "80<=365"));
                filterOptions.add(new FilterOption(AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_filter_12mth), 4, "80>365"));
                break;
            case TAB_TYPE:
                filterOptions.add(new FilterOption(AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_filter_all_warrant), 0, "16=CALL|16=PUT"));
                filterOptions.add(new FilterOption(AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_filter_call), 1, "16=CALL"));
                filterOptions.add(new FilterOption(AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_filter_put), 2, "16=PUT"));
                filterOptions.add(new FilterOption(AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_filter_inline_warrant), 3, "16=WAR_INL"));
                filterOptions.add(new FilterOption(AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_filter_all_cbbc), 4, ""));
                filterOptions.add(new FilterOption(AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_filter_bull), 5, "16=BULL"));
                filterOptions.add(new FilterOption(AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_filter_bear), 6, "16=BEAR"));
        }
        return filterOptions;
    }

    /**
     * Stores a Boolean on each tab for refreshTabStyles; tabs beyond the end of states are marked
     * unfiltered.
     */
    private void setTabStates(boolean[] states) {
        if (tabViews != null && states != null) {
            for (int i = 0; i < tabViews.length; i++) {
                boolean hasFilter = states.length > i ? states[i] : false;
                tabViews[i].setTag(hasFilter);
            }
        }
    }

    /**
     * Reselects the positions saved under labels_selected_tag. Nothing changes when no snapshot
     * exists or it is empty.
     */
    private void restoreLabels(LabelsView labelsView) {
        List<Integer> lastSelectedPos = (List<Integer>) labelsView.getTag(ViewIds.labels_selected_tag);
        LogUtil.e("chart", "restoreStatus selectedPos：" + lastSelectedPos);
        if (lastSelectedPos != null && lastSelectedPos.size() > 0) {
            labelsView.clearAllSelect();
            labelsView.setSelects(lastSelectedPos);
        }
    }

    /**
     * Restores the text saved by saveEditText and clears any error background; inputs never saved
     * are left untouched.
     */
    private void restoreEditText(EditText edit) {
        if (edit != null && edit.getTag(TAG_KEY_EDIT_TEXT) != null) {
            edit.setText((String) edit.getTag(TAG_KEY_EDIT_TEXT));
            AppJumpUtil.setBackgroundSafe(edit, editBackground);
        }
    }

    /**
     * Saves the current text, even an empty one, so a later restore can empty the input again.
     */
    private void saveEditText(EditText edit) {
        if (edit == null) return;
        edit.setTag(TAG_KEY_EDIT_TEXT, edit.getText().toString());
    }

    /**
     * Fills a label group from row type of groupLabels and groupFilterValues, so each option's
     * code is the value at the same position; the group allows exactly one selection.
     */
    private void setupLabels(LabelsView labelsView, int type) {
        labelsView.setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY);
        List<FilterOption> filterOptions = new ArrayList<>();
        String[] labels = groupLabels[type];
        String[] values = groupFilterValues[type];
        for (int i = 0; i < labels.length; i++) {
            filterOptions.add(new FilterOption(labels[i], i, values[i]));
        }
        labelsView.setLabels(filterOptions, labelFormatter);
    }

    /**
     * Reads theme colours and drawables by position in the array below, with fallback colours.
     * Bounds are set afterwards because setCompoundDrawables draws a drawable within its bounds,
     * which would otherwise be empty.
     */
    private void loadStyleAttributes() {
        TypedArray typedArray = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{

                AttrRes.com_talrotia_warrant_filter_unselected_txt,// 0
                AttrRes.com_talrotia_warrant_filter_selected_txt,//1
                AttrRes.com_talrotia_warrant_filter_selected_up_icon, //2
                AttrRes.com_talrotia_warrant_filter_selected_down_icon,//3
                AttrRes.com_talrotia_warrant_filter_unselected_up_icon,//4
                AttrRes.com_talrotia_warrant_filter_unselected_down_icon,//5
                AttrRes.com_talrotia_warrant_filter_edit_bg,//6
                AttrRes.com_talrotia_warrant_filter_edit_disable_bg,//7
                AttrRes.com_talrotia_warrant_filter_edit_disable_txt//8

        });
        unselectedColor = typedArray.getColor(0, Color.WHITE);
        selectedColor = typedArray.getColor(1, Color.BLUE);
        selectedUpIcon = typedArray.getDrawable(2);
        selectedDownIcon = typedArray.getDrawable(3);
        unselectedUpIcon = typedArray.getDrawable(4);
        unselectedDownIcon = typedArray.getDrawable(5);
        editBackground = typedArray.getDrawable(6);
        disabledBackground = typedArray.getDrawable(7);
        disabledTextColor = typedArray.getColor(8, Color.GRAY);
        typedArray.recycle();
        selectedUpIcon.setBounds(0, 0, selectedUpIcon.getMinimumWidth(), selectedUpIcon.getMinimumHeight());
        selectedDownIcon.setBounds(0, 0, selectedDownIcon.getMinimumWidth(), selectedDownIcon.getMinimumHeight());
        unselectedUpIcon.setBounds(0, 0, unselectedUpIcon.getMinimumWidth(), unselectedUpIcon.getMinimumHeight());
        unselectedDownIcon.setBounds(0, 0, unselectedDownIcon.getMinimumWidth(), unselectedDownIcon.getMinimumHeight());
    }

    /**
     * Wires every view in an order that matters. Styles load first; the type group and label
     * groups come next; the keypad and More stubs are inflated before anything calls
     * changeFilterState; the sections are built before currentSection is chosen; and the first
     * snapshot is taken once all of these exist.
     */
    private void initViews(boolean initFilters, String call, String put) {
        loadStyleAttributes();
        tabViews = new TextView[]{contentView.findViewById(ViewIds.type),
                contentView.findViewById(ViewIds.issuer),
                contentView.findViewById(ViewIds.last_tr_day),
                contentView.findViewById(ViewIds.more)};
        View[] tabLayouts = new View[]{contentView.findViewById(ViewIds.type_ly),
                contentView.findViewById(ViewIds.issuer_ly),
                contentView.findViewById(ViewIds.last_tr_day_ly),
                contentView.findViewById(ViewIds.more_ly)};
        int[] tabPositions = new int[]{TAB_TYPE, TAB_ISSUER, TAB_LAST_TRADE, TAB_MORE};
        int len = tabViews.length;
        // Each tab header is clicked through its surrounding layout, not the text view itself.
        for (int i = 0; i < len; i++) {
            AuxiliaryUtil.setTextSize(tabViews[i], 14);
            tabLayouts[i].setOnClickListener(new TypeClickListener(tabPositions[i]));
        }
        scrollView = contentView.findViewById(ViewIds.scroll_view_nomal);

        // 权证类型筛选
        typeAllLayout = contentView.findViewById(ViewIds.type_all_layout);
        typeGroup = new TypeFilterGroup(typeAllLayout);
        // Selecting "all warrants" sets sectionIndex to 0 through applyTypeSelection.
        typeGroup.clickIndex(0); // select "All warrants"

        issuerLabels = contentView.findViewById(ViewIds.issuer_labels);
        issuerLabels.setSelectType(LabelsView.SelectType.MULTI);
        issuerLabels.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                // "all" (position 0) and the single issuers exclude each other
                if (issuerLabels.getSelectLabels().isEmpty() && !label.isSelected()) {
                    issuerLabels.setSelects(position);
                }
                // Choosing "all" clears every issuer and reselects only "all"; choosing an issuer
                // deselects "all".
                if (position == 0) {
                    if (label.isSelected()) {
                        issuerLabels.clearAllSelect(); // deselect items selected already
                        issuerLabels.setSelects(0);
                    }
                } else {
                    if (label.isSelected()) {
                        issuerLabels.setUnselected(0);
                    }
                }
            }

        });
        // Loads data for the key "29" tied to lifecycleOwner; filterDataListener fills the issuer
        // labels when it arrives or changes.
        DataPreloader.loadAndObserve(lifecycleOwner, new String[]{"29"}, filterDataListener);

        lastTradeLabels = contentView.findViewById(ViewIds.last_labels);
        lastTradeLabels.setLabels(createFilterOptions(TAB_LAST_TRADE), labelFormatter);
        lastTradeLabels.setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY);
        lastTradeLabels.setSelects(0); // select "all"
        // Preset mode hides the type tab and the view named a, and starts with bull or bear
        // selected. The sections do not exist yet, so currentSection is chosen again further down.
        if (initFilters) {
            tabLayouts[0].setVisibility(View.GONE);
            contentView.findViewById(ViewIds.a).setVisibility(View.GONE);
            typeGroup.clickIndex(bullPreferred ? 5 : 6); // select bull (5) or bear (6)
            sectionIndex = 2;
        }

        // keypadView must exist before changeFilterState below, which always sets its visibility.
        keypadView = ((ViewStub) contentView.findViewById(ViewIds.keypad)).inflate();
        keypadView.setVisibility(View.GONE);// gone, show on click
        moreLayoutView = ((ViewStub) contentView.findViewById(ViewIds.more_layout)).inflate();
        moreLayoutView.setOnTouchListener(touchListener);
        contentView.findViewById(ViewIds.btn_ly).setOnTouchListener(touchListener);

        // 窝轮的更多
        warrantSection = new WarrantMoreSection(contentView.findViewById(ViewIds.more_warrant_ly));
        // 牛熊证的更多
        cbbcSection = new CbbcMoreSection(contentView.findViewById(ViewIds.more_cbbc_ly));
        // 界内证的更多
        inlineSection = new InlineMoreSection(contentView.findViewById(ViewIds.more_inline_warrant_ly));

        // With sectionIndex 2 (CBBC) the call-price inputs receive the preset values again, the
        // same text lockCallPrices already wrote.
        if (sectionIndex == TAB_LAST_TRADE) {
            currentSection = cbbcSection;
            if (initFilters) {
                ((CbbcMoreSection) currentSection).callPriceMin.setText(call);
                ((CbbcMoreSection) currentSection).callPriceMax.setText(put);
            }
        } else if (sectionIndex == TAB_ISSUER) {
            currentSection = inlineSection;
        } else {
            currentSection = warrantSection;
        }


        // First snapshot, so resetFilters before any confirm returns to these defaults; in preset
        // mode this also clears the unused sections and relocks the call prices.
        saveState();
        // filterState is still -1 here, so this takes the unchanged path: it only hides the keypad
        // and opens no tab.
        changeFilterState(filterState);

        Button button1 = contentView.findViewById(ViewIds.keyboard_1);
        Button button2 = contentView.findViewById(ViewIds.keyboard_2);
        Button button3 = contentView.findViewById(ViewIds.keyboard_3);
        Button button4 = contentView.findViewById(ViewIds.keyboard_4);
        Button button5 = contentView.findViewById(ViewIds.keyboard_5);
        Button button6 = contentView.findViewById(ViewIds.keyboard_6);
        Button button7 = contentView.findViewById(ViewIds.keyboard_7);
        Button button8 = contentView.findViewById(ViewIds.keyboard_8);
        Button button9 = contentView.findViewById(ViewIds.keyboard_9);
        Button button0 = contentView.findViewById(ViewIds.keyboard_0);
        Button button00 = contentView.findViewById(ViewIds.keyboard_00);
        negativeButton = contentView.findViewById(ViewIds.keyboard_negative);
        LinearLayout buttonBack = (LinearLayout) contentView.findViewById(ViewIds.keyboard_back);
        ImageView imgBack = (ImageView) contentView.findViewById(ViewIds.keyboard_back_iv);
        Button buttonDone = contentView.findViewById(ViewIds.keyboard_search);
        //设置大小为31 21
        AppJumpUtil.setViewSize(imgBack, 31, 21);
        AppJumpUtil.setScaledTextSize(buttonDone, 14);
        AppJumpUtil.setScaledTextSize(button00, 14);
        button00.setText(".");
        buttonDone.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_next));
        Button[] keyboardButtons = {button0, button1, button2, button3, button4, button5, button6, button7, button8, button9};
        int buttonCount = keyboardButtons.length;

        // Digit keys replace any selection in focusedEdit and insert at the start of the
        // selection; focusedEdit is set by clicking or focusing a range input.
        for (int i = 0; i < buttonCount; i++) {
            keyboardButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = (String) ((Button) v).getText();
                    int selectionStart = focusedEdit.getSelectionStart();//选择的开始位置
                    int selectionEnd = focusedEdit.getSelectionEnd();//选择的结束位置

                    if (selectionEnd != selectionStart) {
                        focusedEdit.getText().delete(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd));
                    }

                    focusedEdit.getText().insert(Math.min(selectionStart, selectionEnd), text);
                }
            });
            AppJumpUtil.setScaledTextSize(keyboardButtons[i], 14);
        }
        // The key labelled "." inserts one dot at the cursor and does nothing if the text already
        // has one.
        button00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (focusedEdit != null) {

                    Editable text = focusedEdit.getText();
                    if (text.toString().contains(".")) {
                        return;
                    }

                    // Lengths are measured before and after the insert because the watcher may
                    // rewrite the text. Example: empty text with cursor 0 becomes ".", formatInput
                    // turns it into "0.", the length grows from 0 to 2, and the cursor goes to
                    // min(0 + 2, 2) = 2.
                    int beforeLen = text.toString().length();
                    int selectionStart = focusedEdit.getSelectionStart();//选择的开始位置
                    text.insert(selectionStart, ".");
                    int afterLen = focusedEdit.getText().toString().length();
                    int index = Math.min(selectionStart + (afterLen - beforeLen), afterLen);
                    index = Math.max(0, index);
                    focusedEdit.setSelection(index);
                }
            }
        });

        // Backspace deletes the selection, or the character before the cursor; at position 0 with
        // no selection nothing happens.
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int selectionStart = focusedEdit.getSelectionStart();//选择的开始位置
                int selectionEnd = focusedEdit.getSelectionEnd();//选择的结束位置

                if (selectionStart == selectionEnd) {
                    if ((selectionStart > 0)) {//删除一位
                        focusedEdit.getText().delete(selectionStart - 1, selectionEnd);
                    }
                } else {
                    focusedEdit.getText().delete(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd));
                }
            }
        });

        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the input named by nextFocusDownId only if it belongs to the current
                // section; otherwise focus stays put.
                EditText next = (EditText) currentSection.editsById.get(focusedEdit.getNextFocusDownId());
                if (next != null) {
                    focusedEdit = next;
                    focusedEdit.requestFocus();
                }
            }
        });

        // Adds a minus sign only to empty text, so it can only lead the number.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(focusedEdit.getText().toString())) {
                    focusedEdit.append("-");
                }
            }
        });

        resetView = contentView.findViewById(ViewIds.reset);
        confirmView = contentView.findViewById(ViewIds.confirm);
        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetAll sets the type selection; the tab opened next is issuer in preset mode,
                // where the type tab is hidden, and type otherwise.
                resetAll();
                if (initFilters) {
                    sectionIndex = TAB_LAST_TRADE;
                } else {
                    sectionIndex = TAB_TYPE;
                }
                int position = initFilters ? TAB_ISSUER : TAB_TYPE;
                changeFilterState(position);
                if (filterCallback != null) {
                    filterCallback.onTabChanged(position);
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus first runs the blur handling in focusListener, which strips a
                // trailing dot and orders the min/max pair, before the inputs are read.
                if (focusedEdit != null) {
                    focusedEdit.clearFocus();
                }
                // Reset here because only the builders below clear it.
                valid = true;
                String issuerFilterStr = buildLabelsFilter(issuerLabels);
                String lastTradeFilterStr = buildLabelsFilter(lastTradeLabels);
                // Only the section in use contributes range and label conditions; the other
                // sections are ignored.
                String moreFilterStr = currentSection.buildFilterString();
                if (valid) {
                    saveState();
                    String staus = typeGroup.getFilterString();
                    // Joined in type, issuer, last trade, more order with separator. Example with
                    // ",": "(16=CALL|16=PUT)", "" , "80<=30" and "" give
                    // "(16=CALL|16=PUT),80<=30".
                    String fullfilter = "" + (TextUtils.isEmpty(staus) ? "" : staus);
                    fullfilter = fullfilter + (TextUtils.isEmpty(issuerFilterStr) ? "" : separator + issuerFilterStr);
                    fullfilter = fullfilter + (TextUtils.isEmpty(lastTradeFilterStr) ? "" : separator + lastTradeFilterStr);
                    fullfilter = fullfilter + (TextUtils.isEmpty(moreFilterStr) ? "" : separator + moreFilterStr);
                    if (filterCallback != null) {
                        // The type tab counts as filtered whenever the choice is anything but "all
                        // warrants".
                        boolean[] states = new boolean[]{
                                !staus.equals("(16=CALL|16=PUT)"),
                                !TextUtils.isEmpty(issuerFilterStr),
                                !TextUtils.isEmpty(lastTradeFilterStr),
                                !TextUtils.isEmpty(moreFilterStr)};
                        filterCallback.onTabStates(states);
                        setTabStates(states);
                        // Reset so that the next time the popup opens no tab is marked open and
                        // any tab tap switches panels.
                        filterState = -1;
                        filterCallback.onFilterResult(trimSeparators(fullfilter), sectionIndex);
                    }
                    dismiss();

                } else {
                    // On a parse failure the popup stays open on the More tab, where the error
                    // backgrounds show.
                    changeFilterState(TAB_MORE);
                    if (filterCallback != null) filterCallback.onTabChanged(TAB_MORE);
                }
            }
        });
    }

    /**
     * Discards unconfirmed changes by restoring the snapshot from the last saveState into the type
     * buttons, label groups and all three sections. It then closes any open tab and relocks the
     * preset call prices.
     */
    public void resetFilters() {
        typeGroup.restoreState();
        restoreLabels(issuerLabels);
        restoreLabels(lastTradeLabels);
        warrantSection.restoreSection();
        cbbcSection.restoreSection();
        inlineSection.restoreSection();
        filterState = -1;
        refreshTabStyles();
        if (initialFilterMode) {
            ((CbbcMoreSection)cbbcSection).lockCallPrices();
        }
    }

    /**
     * Shows the panel for state and refreshes the tab styles. A value matching no case updates
     * filterState and the styles but leaves every panel as it was.
     */
    public void changeFilterState(int state) {
        LogUtil.e("index", "这里changeFilterState " + state + "  " + filterState);
        boolean hasChanged = (state != filterState); // unchanged: only hide the keypad outside the More tab
        if (!hasChanged) {
            if (state != TAB_MORE) keypadView.setVisibility(View.GONE);
            return;
        }
        filterState = state;
        refreshTabStyles();
        // Each case hides the keypad; it reappears only when a range input is focused or clicked.
        switch (state) {
            case TAB_TYPE:
                scrollView.setVisibility(View.VISIBLE);
                typeAllLayout.setVisibility(View.VISIBLE);
                issuerLabels.setVisibility(View.GONE);
                lastTradeLabels.setVisibility(View.GONE);
                moreLayoutView.setVisibility(View.GONE);
                keypadView.setVisibility(View.GONE);
                break;
            case TAB_ISSUER:
                scrollView.setVisibility(View.VISIBLE);
                typeAllLayout.setVisibility(View.GONE);
                issuerLabels.setVisibility(View.VISIBLE);
                lastTradeLabels.setVisibility(View.GONE);
                moreLayoutView.setVisibility(View.GONE);
                keypadView.setVisibility(View.GONE);
                break;
            case TAB_LAST_TRADE:
                scrollView.setVisibility(View.VISIBLE);
                typeAllLayout.setVisibility(View.GONE);
                issuerLabels.setVisibility(View.GONE);
                lastTradeLabels.setVisibility(View.VISIBLE);
                moreLayoutView.setVisibility(View.GONE);
                keypadView.setVisibility(View.GONE);
                break;
            // The More tab hides the scroll area and shows the section chosen by sectionIndex.
            case TAB_MORE:
                scrollView.setVisibility(View.GONE);
                typeAllLayout.setVisibility(View.GONE);
                issuerLabels.setVisibility(View.GONE);
                lastTradeLabels.setVisibility(View.GONE);
                moreLayoutView.setVisibility(View.VISIBLE);
                keypadView.setVisibility(View.GONE);
                showSectionForIndex();
                break;
        }
    }

    /**
     * Any sectionIndex other than 0 or 1 shows the CBBC section.
     */
    private void showSectionForIndex() {
        if (sectionIndex == 0) {
            warrantSection.setSectionVisibility(View.VISIBLE);
            inlineSection.setSectionVisibility(View.GONE);
            cbbcSection.setSectionVisibility(View.GONE);
        } else if (sectionIndex == 1) {
            warrantSection.setSectionVisibility(View.GONE);
            inlineSection.setSectionVisibility(View.VISIBLE);
            cbbcSection.setSectionVisibility(View.GONE);
        } else {
            warrantSection.setSectionVisibility(View.GONE);
            inlineSection.setSectionVisibility(View.GONE);
            cbbcSection.setSectionVisibility(View.VISIBLE);
        }
    }

    /**
     * Snapshots the type buttons and label groups. Sections that do not match sectionIndex are
     * emptied first so that a later restore does not bring back hidden values; the call prices are
     * relocked in preset mode, then all three sections are saved.
     */
    private void saveState() {
        typeGroup.saveState();
        issuerLabels.setTag(ViewIds.labels_selected_tag, new ArrayList(issuerLabels.getSelectLabels()));
        lastTradeLabels.setTag(ViewIds.labels_selected_tag, new ArrayList(lastTradeLabels.getSelectLabels()));
        // clear the sections that are not in use
        if (sectionIndex == TAB_TYPE) { // 窝轮
            inlineSection.clearSection();
            cbbcSection.clearSection();
        } else if (sectionIndex == TAB_ISSUER) { // 界内证
            warrantSection.clearSection();
            cbbcSection.clearSection();
        } else {
            inlineSection.clearSection();
            warrantSection.clearSection();
        }
        if (initialFilterMode) {
            ((CbbcMoreSection)cbbcSection).lockCallPrices();
        }
        // All three sections are saved, the cleared ones included, so their empty state is what a
        // later restore brings back.
        warrantSection.saveSection();
        inlineSection.saveSection();
        cbbcSection.saveSection();
    }
}
