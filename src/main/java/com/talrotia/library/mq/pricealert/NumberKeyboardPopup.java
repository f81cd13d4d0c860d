/*
 * Shows a numeric keypad as a bottom-anchored popup and edits whichever EditText was last handed
 * to setInput. Digit keys either enforce a price format (mode 1: up to three integer digits and
 * the callback's decimal limit) or insert the key text over any selection. The dot, backspace and
 * action keys share one listener, and the action key reports to a KeyboardCallback. showWithScroll
 * can scroll an enclosing ScrollView so the field stays above the keypad, and dismiss scrolls it
 * back. setInput must run before showWithScroll, because that method reads inputField.
 */
package com.talrotia.library.mq.pricealert;

import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.InitUtil;
import com.talrotia.library.mq.dashboard.DashboardViewPager;

/**
 * Custom number keyboard
 */
public class NumberKeyboardPopup extends PopupWindow {
    /**
     * Value 1 selects the price-limited digit handling; any other value inserts digits freely.
     */
    protected int mode = 1;
    private Button dotButton;
    private Button actionButton;
    private EditText inputField;
    private View keyboardView;
    private KeyboardCallback callback;
    /**
     * Integer.MIN_VALUE marks that no scroll is applied; any other value is the distance scrolled,
     * which dismiss reverses.
     */
    private int scrollOffset = Integer.MIN_VALUE;
    private ScrollView scrollView;
    private RecyclerView recyclerView;
    private View fakeKeyboardView;

    public NumberKeyboardPopup(int mode) {
        this.mode = mode;
        initPopup();
    }

    private void initPopup() {
        keyboardView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_keyboard_number, null);
        setContentView(keyboardView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        initButtons();
    }

    private void initButtons() {
        dotButton = (Button) keyboardView.findViewById(ViewIds.keyboard_00);
        dotButton.setText(".");
        LinearLayout backButton = (LinearLayout) keyboardView.findViewById(ViewIds.keyboard_back);
        actionButton = (Button) keyboardView.findViewById(ViewIds.keyboard_search);
        actionButton.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_add));

        Button[] numberButtons = {
                (Button) keyboardView.findViewById(ViewIds.keyboard_0),
                (Button) keyboardView.findViewById(ViewIds.keyboard_1),
                (Button) keyboardView.findViewById(ViewIds.keyboard_2),
                (Button) keyboardView.findViewById(ViewIds.keyboard_3),
                (Button) keyboardView.findViewById(ViewIds.keyboard_4),
                (Button) keyboardView.findViewById(ViewIds.keyboard_5),
                (Button) keyboardView.findViewById(ViewIds.keyboard_6),
                (Button) keyboardView.findViewById(ViewIds.keyboard_7),
                (Button) keyboardView.findViewById(ViewIds.keyboard_8),
                (Button) keyboardView.findViewById(ViewIds.keyboard_9)
        };

        for (int i = 0; i < numberButtons.length; i++) {

            if (mode == 1) {
                // A copy is needed because the anonymous listener cannot capture the loop variable
                // i.
                final int digit = i;
                // Price input: at most 3 integer digits and the callback's number of decimals
                numberButtons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (inputField != null) {
                            Editable editable = inputField.getText();
                            String oldText = editable.toString();
                            int oldLength = editable.toString().length();
                            int cursorPos = inputField.getSelectionStart();
                            if (oldText.contains(".")) {
                                // Rejects input once the text is too long, regardless of cursor
                                // position; with a decimal limit of 2, "123.45" has length 6 > 5,
                                // so every digit is refused.
                                if (oldText.length() > 3 + callback.getDecimalLimit()) {
                                    return;
                                }
                                // split drops trailing empty strings, so "12." yields one element;
                                // that is why a one-element case is checked separately.
                                String[] array = oldText.split("\\.");
                                int dotIndex = oldText.indexOf(".");
                                // Only the integer part is limited here; a digit typed after a
                                // trailing dot is allowed.
                                if (array.length == 1 && cursorPos <= dotIndex && array[0].length() >= 3) {
                                    return;
                                }
                                // With a limit of 2, "12.34" refuses a digit after the dot but
                                // allows one before it, giving "102.34".
                                if (array.length == 2 && (cursorPos <= dotIndex && array[0].length() >= 3 || cursorPos > dotIndex && array[1].length() >= callback.getDecimalLimit())) {
                                    return;
                                }
                            } else {
                                // Without a dot, three digits is the whole allowed length.
                                if (oldText.length() >= 3) {
                                    return;
                                }
                            }
                            editable.insert(cursorPos, String.valueOf(digit));
                            String newText = inputField.getText().toString();
                            int newLength = newText.length();
                            // The cursor moves past however many characters the insert added,
                            // normally one, capped at the new text length.
                            int offset = cursorPos + (newLength - oldLength);
                            offset = Math.min(offset, newLength);
                            inputField.setSelection(Math.max(1, offset));
                        }
                    }
                });
            } else {
                // Free entry replaces any selected range with the button's own text.
                numberButtons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (inputField != null) {
                            String charStr = (String) ((Button) v).getText();
                            int start = inputField.getSelectionStart();
                            int end = inputField.getSelectionEnd();
                            if (end != start) {
                                inputField.getText().delete(start, end);
                            }
                            inputField.getText().insert(start, charStr);
                        }
                    }
                });
            }
        }

        dotButton.setOnClickListener(keyClickListener);
        backButton.setOnClickListener(keyClickListener);
        actionButton.setOnClickListener(keyClickListener);
    }


    @Override
    public void dismiss() {
        // The scroll is undone only if showWithScroll actually applied one, and the sentinel is
        // restored so a second dismiss does not scroll again.
        if (scrollOffset != Integer.MIN_VALUE && scrollView != null) {
            scrollView.smoothScrollBy(0, -scrollOffset);
            scrollOffset = Integer.MIN_VALUE;
            if (fakeKeyboardView != null) {
                fakeKeyboardView.setVisibility(View.GONE);
            }
        }
        super.dismiss();
        // In "next" mode the field loses focus after the popup closes.
        if (nextMode && inputField != null) {
            inputField.clearFocus();
        }
    }

    boolean nextMode = false;

    /**
     * The optional flag defaults to 2 and picks the dot key's label. A flag of 0 shows "00" and a
     * "next" action, 2 shows ".", and any other value shows "00". When flag is not 0, digits only
     * chooses between the add and save labels.
     */
    public void setInput(EditText inputField, int digits, int... fo) {
        nextMode = false;
        int flag = fo != null && fo.length > 0 ? fo[0] : 2;
        if (flag == 0) {
            nextMode = true;
            dotButton.setText("00");
            actionButton.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_next));
        } else {
            dotButton.setText(flag == 2 ? "." : "00");
            if (digits == 0) {
                actionButton.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_add));
            } else {
                actionButton.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_price_save));
            }
        }

        // Focus is taken from the previous field only when a different field is bound.
        if (this.inputField != null && this.inputField != inputField) {
            this.inputField.clearFocus();
        }
        this.inputField = inputField;
        inputField.requestFocus();
    }

    /**
     * Handles the dot/00 key, backspace and the action key, branching on view id.
     */
    View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ViewIds.keyboard_00) {
                String key = dotButton.getText().toString();
                // "00" is always appended at the end of the text, not at the cursor.
                if (key.equals("00")) {
                    if (inputField != null) {
                        inputField.append(key);
                    }
                } else if (key.equals(".")) {
                    if (inputField != null) {
                        Editable editable = inputField.getText();
                        // Only one decimal point is allowed; a second press does nothing.
                        if (editable.toString().contains(".")) {
                            return;
                        }
                        int oldLength = editable.toString().length();
                        int cursor = inputField.getSelectionStart();
                        editable.insert(cursor, key);
                        int newLength = inputField.getText().toString().length();
                        int newCursor = cursor + (newLength - oldLength);
                        newCursor = Math.min(newCursor, newLength);
                        inputField.setSelection(Math.max(0, newCursor));
                    }
                }
            } else if (id == ViewIds.keyboard_back) {
                if (inputField == null) {
                    return;
                }
                int start = inputField.getSelectionStart();
                int end = inputField.getSelectionEnd();
                // With no selection, backspace removes the character before the cursor, and
                // nothing at position 0; with a selection it removes the whole range.
                if (start == end) {
                    if (start > 0) {
                        Editable editable = inputField.getText();
                        editable.delete(start - 1, end);
                    }
                } else {
                    inputField.getText().delete(start, end);
                }
            } else if (id == ViewIds.keyboard_search) {
                if (callback != null) {
                    // In next mode the action key calls onSearch; otherwise it passes the current
                    // field to onInput.
                    if (nextMode) {
                        callback.onSearch();
                    } else {
                        callback.onInput(inputField);
                    }
                }
            }
        }
    };

    public void showWithScroll(View view, final KeyboardCallback callback) {
        scrollOffset = Integer.MIN_VALUE;
        int keyboardHeight = getContentView().getHeight();
        // Before the first layout the content height is 0, so the view is measured with
        // unspecified specs to get its natural height.
        if (keyboardHeight <= 0) {
            View contentView = getContentView();
            contentView.measure(0, 0);
            keyboardHeight = contentView.getMeasuredHeight();
        }
        int[] location = new int[2];
        inputField.getLocationOnScreen(location);
        int inputBottomY = location[1] + inputField.getHeight();
        int keyboardTopY = AppJumpUtil.screenWidth + InitUtil.getStatusBarHeight(AppJumpUtil.currentActivity) - keyboardHeight;
        // Scroll the enclosing ScrollView when the keyboard would cover the input field
        if (inputBottomY - keyboardTopY > 20) {
            ViewParent parent = view.getParent();
            // Walks up from the anchor view, remembering any ScrollView and taking the list and
            // fake keyboard view from the first page of a DashboardViewPager it passes.
            while (parent != null) {
                if (parent instanceof ScrollView) {
                    break;
                } else {
                    parent = parent.getParent();
                    if (parent != null && parent instanceof ScrollView) {
                        scrollView = (ScrollView) parent;
                    }

                    if (parent != null && parent instanceof DashboardViewPager) {
                        DashboardViewPager viewPager = (DashboardViewPager) parent;
                        recyclerView = (RecyclerView) viewPager.getChildAt(0).findViewById(ViewIds.listView1);
                        fakeKeyboardView = viewPager.getChildAt(0).findViewById(ViewIds.fake_keyboardview);
                    }
                }
            }
            if (scrollView != null && fakeKeyboardView != null) {
                // The scroll covers the overlap plus a 20-pixel margin; for an input bottom of
                // 1500 and a keyboard top of 1400, that is 120.
                scrollOffset = (inputBottomY - keyboardTopY) + 20;
                // The fake keyboard view is shown first, and the scroll is posted so that it runs
                // after the next layout.
                fakeKeyboardView.setVisibility(View.VISIBLE);
                fakeKeyboardView.post(new ScrollToKeyboardTask(this, inputBottomY));
            }
        }
        showPopup(view, callback);
    }

    public void showPopup(View view, KeyboardCallback callback) {
        this.callback = callback;
        // The popup is shown against the anchor's parent, at the bottom edge with no offset.
        View rootView = (View) view.getParent();
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Performs the first scroll, then schedules a check 300 ms later; targetY is the field's
     * bottom before scrolling.
     */
    static class ScrollToKeyboardTask implements Runnable {
        final NumberKeyboardPopup popup;
        final int targetY;

        ScrollToKeyboardTask(NumberKeyboardPopup popup, int targetY) {
            this.popup = popup;
            this.targetY = targetY;
        }

        @Override
        public void run() {
            popup.scrollView.smoothScrollBy(0, popup.scrollOffset);
            popup.scrollView.postDelayed(new ScrollCheckTask(this), 300);
        }

        /** Scrolls again if the input field has not moved after the first scroll. */
        static class ScrollCheckTask implements Runnable {
            final ScrollToKeyboardTask parentTask;

            ScrollCheckTask(ScrollToKeyboardTask task) {
                this.parentTask = task;
            }

            @Override
            public void run() {
                // Nothing happens once the popup has been dismissed, or, further down, once
                // dismiss has reset scrollOffset.
                if (!parentTask.popup.isShowing()) {
                    return;
                }
                int[] location = new int[2];
                parentTask.popup.inputField.getLocationOnScreen(location);
                int inputBottom = location[1] + parentTask.popup.inputField.getHeight();
                // An unchanged bottom position means the first scroll had no effect, so the same
                // offset is applied once more.
                if (inputBottom == parentTask.targetY && parentTask.popup.scrollOffset != Integer.MIN_VALUE) {
                    parentTask.popup.scrollView.smoothScrollBy(0, parentTask.popup.scrollOffset);
                }
            }
        }
    }

    /**
     * getDecimalLimit is read by mode-1 digit keys, so a callback must be set through showPopup or
     * showWithScroll before digits are typed.
     */
    interface KeyboardCallback {
        int getDecimalLimit();

        void onInput(EditText editText);

        void onSearch();
    }
}
