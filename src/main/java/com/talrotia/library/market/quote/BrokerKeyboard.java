/*
 * A popup anchored to the bottom of the screen where the user types a numeric broker code on an
 * on-screen keypad, picks one of two setup modes and one of two highlight modes, and saves these
 * choices to the app's general preferences. The constructor inflates and styles the layout and
 * wires every listener. loadSettings copies the saved modes and code back into the views each time
 * showAt runs. Keypad presses build a code of up to four characters, and a text watcher shows the
 * broker's name once the field holds exactly four. Confirm either clears the saved code or saves a
 * code that the cache knows, then notifies the ChangeListener and dismisses. setupType and
 * highlightType are shared by the toggle listeners, loadSettings and the confirm handler.
 */
package com.talrotia.library.market.quote;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.Map;

import app.marketdata.MarketDataCache;
import records.BrokerSearchStruct;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.broker.BrokerUtils;

public class BrokerKeyboard extends PopupWindow {

    /**
     * Called only from the confirm handler, after all three preferences have been written, so an
     * implementation can read the new values at once. Closing through the shade or the close
     * button never calls it.
     */
    public interface ChangeListener {
        void onChange();
    }

    /**
     * Both hold 1 or 2 as set by the toggle listeners and are only kept in memory until confirm
     * saves them. loadSettings overwrites them from preferences on every showAt, so a toggle the
     * user did not confirm is lost when the popup opens again.
     */
    private int setupType = 1, highlightType = 1;
    private View popupView;
    private ChangeListener callback;
    private TextView title;
    private TransTextView digitTitle, digitError, setupCodeVw, setupDealerVw, brkVw, dlrVw;
    private ImageView closeBtn;
    private LinearLayout shadeWall;
    /**
     * The two active drawables both come from attribute index 0 and the two inactive ones from
     * index 1, so setup and highlight toggles look the same.
     */
    private Drawable actSetupBtn, actBrkBtn, inactSetupBtn, inactBrkBtn;
    private int actTextColor, inactTextColor;
    private ClearEditText digitField;

    /**
     * Shared by both setup views; the clicked view's id decides which becomes active. Both views
     * are restyled on every click, so exactly one shows the active color and background.
     */
    private View.OnClickListener setupClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == ViewIds.broker_setup_code_and_name_txt) {
                setupType = 1;
                setupCodeVw.setTextColor(actTextColor);
                setupDealerVw.setTextColor(inactTextColor);
                AppJumpUtil.setBackgroundSafe(setupCodeVw, actSetupBtn);
                AppJumpUtil.setBackgroundSafe(setupDealerVw, inactSetupBtn);
            } else if (v.getId() == ViewIds.broker_setup_code_txt) {
                setupType = 2;
                setupDealerVw.setTextColor(actTextColor);
                setupCodeVw.setTextColor(inactTextColor);
                AppJumpUtil.setBackgroundSafe(setupDealerVw, actSetupBtn);
                AppJumpUtil.setBackgroundSafe(setupCodeVw, inactSetupBtn);
            }
        }
    };
    /**
     * Works like setupClickListener but for the broker/related-dealer highlight pair, and it
     * writes highlightType.
     */
    private View.OnClickListener markClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == ViewIds.broker_mark_broker_txt) {
                highlightType = 1;
                brkVw.setTextColor(actTextColor);
                dlrVw.setTextColor(inactTextColor);
                AppJumpUtil.setBackgroundSafe(brkVw, actBrkBtn);
                AppJumpUtil.setBackgroundSafe(dlrVw, inactBrkBtn);
            } else if (v.getId() == ViewIds.broker_mark_related_dealer_txt) {
                highlightType = 2;
                dlrVw.setTextColor(actTextColor);
                brkVw.setTextColor(inactTextColor);
                AppJumpUtil.setBackgroundSafe(dlrVw, actBrkBtn);
                AppJumpUtil.setBackgroundSafe(brkVw, inactBrkBtn);
            }
        }
    };
    /**
     * Label under the code field that shows the broker name resolved from the typed code.
     */
    private TransTextView digitField2;

    public BrokerKeyboard(ChangeListener listener) {
        // The popup, its inflater and its styled attributes all come from
        // AppJumpUtil.currentActivity, so that field must hold a live activity before this
        // constructor runs.
        super(AppJumpUtil.currentActivity);
        callback = listener;
        popupView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_broker_keyboard, null);
        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A default ColorDrawable is transparent, so the popup window itself draws no background
        // of its own.
        setBackgroundDrawable(new ColorDrawable());

        TypedArray array = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_broker_mark_selected_bg,
                AttrRes.com_talrotia_broker_mark_unselected_bg,
                AttrRes.com_talrotia_broker_mark_selected_txt,
                AttrRes.com_talrotia_broker_mark_unselected_txt});
        // each view gets its own drawable instance
        actBrkBtn = array.getDrawable(0);
        actSetupBtn = array.getDrawable(0);
        inactBrkBtn = array.getDrawable(1);
        inactSetupBtn = array.getDrawable(1);
        // Both text colors fall back to white when the theme does not resolve the attribute.
        actTextColor = array.getColor(2, Color.WHITE);
        inactTextColor = array.getColor(3, Color.WHITE);
        // The TypedArray is recycled right after the six reads and must not be touched after this
        // line.
        array.recycle();

        title = (TextView) popupView.findViewById(ViewIds.top_title);
        digitTitle = (TransTextView) popupView.findViewById(ViewIds.broker_code_txt);
        closeBtn = (ImageView) popupView.findViewById(ViewIds.close);
        digitField = (ClearEditText) popupView.findViewById(ViewIds.code_edittext);
        digitError = (TransTextView) popupView.findViewById(ViewIds.code_error);

        shadeWall = (LinearLayout) popupView.findViewById(ViewIds.broker_keyboard_shade);
        // ARGB 0x50000000 is black at alpha 0x50 (80 of 255, about 31%), which dims the content
        // behind the panel.
        AppJumpUtil.setBackgroundSafe(shadeWall, new ColorDrawable(0x50000000));

        setupCodeVw = (TransTextView) popupView.findViewById(ViewIds.broker_setup_code_and_name_txt);
        setupDealerVw = (TransTextView) popupView.findViewById(ViewIds.broker_setup_code_txt);
        AppJumpUtil.setScaledTextSize(title, 18f);
        AppJumpUtil.setScaledTextSize(setupCodeVw, 16f);
        AppJumpUtil.setScaledTextSize(setupDealerVw, 16f);
        AppJumpUtil.setScaledTextSize(digitTitle, 16f);
        AppJumpUtil.setScaledTextSize(digitField, 18f);
        AppJumpUtil.setScaledTextSize(digitError, 14f);

        int size = 40;
        AppJumpUtil.setViewSize(closeBtn, size, size);

        brkVw = (TransTextView) popupView.findViewById(ViewIds.broker_mark_broker_txt);
        dlrVw = (TransTextView) popupView.findViewById(ViewIds.broker_mark_related_dealer_txt);
        AppJumpUtil.setViewSize(digitField, 85, ViewGroup.LayoutParams.WRAP_CONTENT);
        AppJumpUtil.setScaledTextSize(brkVw, 16f);
        AppJumpUtil.setScaledTextSize(dlrVw, 16f);

        digitField2 = (TransTextView) popupView.findViewById(ViewIds.broker_code_name);
        AppJumpUtil.setScaledTextSize(digitField2, 14f);
        keypadLayout = (LinearLayout) popupView.findViewById(ViewIds.keypad);
        ViewGroup.LayoutParams keypadParams = keypadLayout.getLayoutParams();
        // The keypad height is set to one third of AppJumpUtil.baseSize, for example 1080 gives
        // 360.
        keypadParams.height = AppJumpUtil.baseSize / 3;

        keyboard1 = (Button) popupView.findViewById(ViewIds.keyboard_1);
        keyboard2 = (Button) popupView.findViewById(ViewIds.keyboard_2);
        keyboard3 = (Button) popupView.findViewById(ViewIds.keyboard_3);
        keyboard4 = (Button) popupView.findViewById(ViewIds.keyboard_4);
        keyboard5 = (Button) popupView.findViewById(ViewIds.keyboard_5);
        keyboard6 = (Button) popupView.findViewById(ViewIds.keyboard_6);
        keyboard7 = (Button) popupView.findViewById(ViewIds.keyboard_7);
        keyboard8 = (Button) popupView.findViewById(ViewIds.keyboard_8);
        keyboard9 = (Button) popupView.findViewById(ViewIds.keyboard_9);
        keyboard0 = (Button) popupView.findViewById(ViewIds.keyboard_0);
        keyboard00 = (Button) popupView.findViewById(ViewIds.keyboard_00);
        AppJumpUtil.setScaledTextSize(keyboard1, 18f);
        AppJumpUtil.setScaledTextSize(keyboard2, 18f);
        AppJumpUtil.setScaledTextSize(keyboard3, 18f);
        AppJumpUtil.setScaledTextSize(keyboard4, 18f);
        AppJumpUtil.setScaledTextSize(keyboard5, 18f);
        AppJumpUtil.setScaledTextSize(keyboard6, 18f);
        AppJumpUtil.setScaledTextSize(keyboard7, 18f);
        AppJumpUtil.setScaledTextSize(keyboard8, 18f);
        AppJumpUtil.setScaledTextSize(keyboard9, 18f);
        AppJumpUtil.setScaledTextSize(keyboard0, 18f);
        AppJumpUtil.setScaledTextSize(keyboard00, 18f);
        AppJumpUtil.hideSoftKeyboardInput(digitField);
        keyboardBack = (LinearLayout) popupView.findViewById(ViewIds.keyboard_back);
        keyboardSearch = (Button) popupView.findViewById(ViewIds.keyboard_search);
        AppJumpUtil.setScaledTextSize(keyboardSearch, 20f);
        keyboardSearch.setText(StringRes2.com_talrotia_broker_keyboard_confirm);

        // The array index equals the digit each button types, so keyboards[7] is keyboard7 and
        // appends "7".
        Button[] keyboards = new Button[]{keyboard0, keyboard1, keyboard2, keyboard3, keyboard4, keyboard5, keyboard6,
                keyboard7, keyboard8, keyboard9};
        for (int i = 0; i < 10; i++) {
            final int digit = i;
            keyboards[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keypad stops at four characters. With "123" one more digit is accepted;
                    // with "1234" the press is ignored.
                    if (digitField.getText().length() >= 4) {
                        return;
                    }
                    digitField.append(String.valueOf(digit));
                }
            });
        }

        keyboard00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "00" adds two characters, so it needs room for two. A field of length 3 is
                // rejected here, keeping four as the limit.
                if (digitField.getText().length() >= 3) {
                    return;
                }
                digitField.append("00");
            }
        });

        keyboardBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection, the character before the cursor is deleted, and a cursor at
                // position 0 deletes nothing. With a selection, the whole selected range is
                // removed.
                int start = digitField.getSelectionStart(),
                        end = digitField.getSelectionEnd();
                if (start == end) {
                    if (start > 0)
                        digitField.getText().delete(start - 1, end);
                } else {
                    digitField.getText().delete(start, end);
                }
                // Any edit clears the error line, even when nothing was deleted.
                digitError.setVisibility(View.GONE);
            }
        });

        keyboardSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field means "no code": the code preference is written as null, the two
                // modes are still saved, and the popup closes. A non-empty field is padded and
                // looked up. If the lookup fails, the error line is shown, nothing is saved, and
                // the popup stays open.
                if (digitField == null) return;
                String typedCode, paddedCode;
                if (digitField.length() == 0) {
                    digitError.setVisibility(View.GONE);
                    // Each preference is written by its own edit() and apply() pair.
                    AppJumpUtil.getGeneralPreferences().edit().putString("broker_highlight_code", null).apply();
                    AppJumpUtil.getGeneralPreferences().edit().putInt("broker_highlight_type", highlightType).apply();
                    AppJumpUtil.getGeneralPreferences().edit().putInt("broker_setup_type", setupType).apply();
                    callback.onChange();
                    dismiss();
                } else {
                    typedCode = digitField.getText().toString();
                    // The padded form is both what isCodeValid looks up and what gets stored, so
                    // loadSettings later puts the padded text back into the field.
                    paddedCode = BrokerUtils.padCode(typedCode);
                    if (isCodeValid(paddedCode)) {
                        digitError.setVisibility(View.GONE);
                        AppJumpUtil.getGeneralPreferences().edit().putString("broker_highlight_code", paddedCode).apply();
                        AppJumpUtil.getGeneralPreferences().edit().putInt("broker_highlight_type", highlightType).apply();
                        AppJumpUtil.getGeneralPreferences().edit().putInt("broker_setup_type", setupType).apply();
                        callback.onChange();
                        dismiss();
                    } else {
                        digitError.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        // Clearing through the field's own clear control hides a stale error message.
        digitField.setClearCallBack(new ClearEditText.ClearCallBack() {
            @Override
            public void onClear() {
                // Clear event callback from the EditText control
                if (digitError != null) {
                    digitError.setVisibility(View.GONE);
                }
            }
        });
        digitField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (digitField2 == null) return;
                String str = s.toString();
                // The name is looked up only when the text is exactly four characters long; any
                // other length leaves the label blank. For example, "12" shows nothing, and "1234"
                // looks up BrokerUtils.padCode("1234").
                if (TextUtils.isEmpty(str) || str.length() != 4) {
                    if (!TextUtils.isEmpty(digitField2.toString())) {
                        digitField2.setText("");
                    }
                } else {
                    digitField2.setText(resolveName(BrokerUtils.padCode(digitField.getText().toString())));
                }
            }
        });

        // The shade and the close button only dismiss. Neither saves the toggles or the code, nor
        // calls the listener.
        shadeWall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setupCodeVw.setOnClickListener(setupClickListener);
        setupDealerVw.setOnClickListener(setupClickListener);

        brkVw.setOnClickListener(markClickListener);
        dlrVw.setOnClickListener(markClickListener);

        loadSettings();
    }

    /**
     * The lookup has two steps. MarketDataCache.getStockInfo(code, false) is tried first, and if
     * it returns null, MarketDataCache.brokerInfoMap is checked. The code is valid when either
     * step gives a non-null entry. A map key whose value is null still counts as invalid.
     */
    private boolean isCodeValid(String code) {
        BrokerSearchStruct info = MarketDataCache.getStockInfo(code, false);
        if (info == null) {
            Map stockMap = MarketDataCache.brokerInfoMap;
            if (stockMap != null && stockMap.containsKey(code)) {
                info = (BrokerSearchStruct) MarketDataCache.brokerInfoMap.get(code);
            }
        }
        {
            if (info != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * This uses the same two-step lookup as isCodeValid and returns "" for an unknown code. When
     * both Chinese names are empty, it falls back to the English name whatever the language
     * setting is. Otherwise checkLan(SC) picks the simplified name, checkLan(TC) picks the
     * traditional name, and any other setting picks English.
     */
    private String resolveName(String code) {
        BrokerSearchStruct info = MarketDataCache.getStockInfo(code, false);
        if (info == null) {
            Map stockMap = MarketDataCache.brokerInfoMap;
            if (stockMap != null && stockMap.containsKey(code)) {
                info = (BrokerSearchStruct) MarketDataCache.brokerInfoMap.get(code);
            }
        }
        {
            if (info != null) {
                return TextUtils.isEmpty(info.getScName()) && TextUtils.isEmpty(info.getTcName())
                        ? info.getEngName() : (SettingHelper.checkLan(SettingHelper.SC))
                        ? info.getScName() : (SettingHelper.checkLan(SettingHelper.TC))
                        ? info.getTcName() : info.getEngName();
            }
        }
        return "";
    }

    private void loadSettings() {
        // Missing preferences default to mode 1, so the first showing marks the first view of each
        // pair as active.
        setupType = AppJumpUtil.getGeneralPreferences().getInt("broker_setup_type", 1);
        setupCodeVw.setTextColor(setupType == 1 ? actTextColor : inactTextColor);
        setupDealerVw.setTextColor(setupType == 2 ? actTextColor : inactTextColor);
        AppJumpUtil.setBackgroundSafe(setupCodeVw, setupType == 1 ? actSetupBtn : inactSetupBtn);
        AppJumpUtil.setBackgroundSafe(setupDealerVw, setupType == 1 ? inactSetupBtn : actSetupBtn);

        highlightType = AppJumpUtil.getGeneralPreferences().getInt("broker_highlight_type", 1);
        brkVw.setTextColor(highlightType == 1 ? actTextColor : inactTextColor);
        dlrVw.setTextColor(highlightType == 2 ? actTextColor : inactTextColor);
        AppJumpUtil.setBackgroundSafe(brkVw, highlightType == 1 ? actBrkBtn : inactBrkBtn);
        AppJumpUtil.setBackgroundSafe(dlrVw, highlightType == 1 ? inactBrkBtn : actBrkBtn);

        // The field is blanked before the saved code is set, and both writes fire the text
        // watcher. The name label is then set directly, so its final text comes from the saved
        // code rather than from the watcher.
        digitField.setText("");
        String highlightCode = AppJumpUtil.getGeneralPreferences().getString("broker_highlight_code", null);
        digitField.setText(TextUtils.isEmpty(highlightCode) ? "" : highlightCode);
        // Unlike the watcher, this resolves the name for a saved code of any length.
        digitField2.setText(TextUtils.isEmpty(highlightCode) ? "" : resolveName(highlightCode));
        // The cursor is placed at the end so that keypad appends and backspace act on the last
        // character.
        digitField.setSelection(digitField.getText().toString().length());
        digitError.setVisibility(View.GONE);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        InputMethodManager imm
                = (InputMethodManager) AppJumpUtil.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(digitField.getWindowToken(), 0);
        }
    }

    /**
     * Settings are reloaded before showing, so the popup always reflects the saved state rather
     * than any unconfirmed edits from a previous opening. It then opens at the bottom of the
     * parent's window with zero offsets and gives the code field focus.
     */
    public void showAt(View parent) {
        loadSettings();
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        if (digitField != null && !digitField.hasFocus()) {
            digitField.requestFocus();
        }
    }

    /**
     * These package-private keypad fields are assigned once in the constructor and read by its
     * listeners.
     */
    Button keyboard1, keyboard2, keyboard3, keyboard4, keyboard5, keyboard6, keyboard7, keyboard8, keyboard9,
            keyboard0, keyboard00, keyboardSearch;
    LinearLayout keyboardBack, keypadLayout;
}
