/*
 * Presents a numeric keypad in a bottom PopupWindow that edits a given EditText in place of the
 * soft keyboard. Digit keys insert at the cursor with a nine-digit cap, the "." key adds a single
 * decimal point, and the back key deletes; after each change formatInput rewrites the integer part
 * with thousands separators and the cursor is moved by how much the text length changed. A
 * TextWatcher limits decimals to two places in the fourth-tab mode, the search key hands the raw
 * text to the listener, and dismiss overwrites the field with a value stored by another fragment,
 * chosen by the mode.
 */
package com.talrotia.library.marketquote.forex;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.RefreshContentFragment;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class KeyboardPopup extends PopupWindow{

	private View contentView;
	/**
	 * key00 is relabelled "." in the constructor and acts as the decimal point key.
	 */
	Button key1,key2,key3,key4,key5,key6,key7,key8,key9,key0,key00;
	public EditText inputField;
	private OnSearchListener listener;
    /**
     * Tab mode chosen by the caller; it selects the two-decimal limit and the value restored on
     * dismiss.
     */
    private int mode;
    LinearLayout keypadLayout,addLayout;
    

    public interface OnSearchListener{
		 void onSearch(String text);
	 }
    
    LinearLayout backButton;
    Button searchButton;
    
    private KeyboardCallback callback;
    
    public interface KeyboardCallback{
    	
    }

	@SuppressLint("InflateParams") 
	public KeyboardPopup(RefreshContentFragment parent, EditText editText, int mode, KeyboardCallback callback) {
		
		this.inputField = editText;
		this.callback = callback;
		this.mode = mode;
		
		contentView = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_porfolio_keyboard, null);
		setContentView(contentView);
		// The system keyboard is hidden because this popup replaces it for the field.
		AppGlobals.hideSoftKeyboardInput(inputField);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);

		addLayout = (LinearLayout)contentView.findViewById(ViewIds.add2por);
		keypadLayout = (LinearLayout)contentView.findViewById(ViewIds.keypad);
		// Keypad height is a third of AppGlobals.baseSize.
		keypadLayout.getLayoutParams().height = AppGlobals.baseSize/3;
		key1 = (Button)contentView.findViewById(ViewIds.keyboard_1);
		key2 = (Button)contentView.findViewById(ViewIds.keyboard_2);
		key3 = (Button)contentView.findViewById(ViewIds.keyboard_3);
		key4 = (Button)contentView.findViewById(ViewIds.keyboard_4);
		key5 = (Button)contentView.findViewById(ViewIds.keyboard_5);
		key6 = (Button)contentView.findViewById(ViewIds.keyboard_6);
		key7 = (Button)contentView.findViewById(ViewIds.keyboard_7);
		key8 = (Button)contentView.findViewById(ViewIds.keyboard_8);
		key9 = (Button)contentView.findViewById(ViewIds.keyboard_9);
		key0 = (Button)contentView.findViewById(ViewIds.keyboard_0);
		key00 = (Button)contentView.findViewById(ViewIds.keyboard_00);
		AppGlobals.setScaledTextSize(key1, 18);
		AppGlobals.setScaledTextSize(key2, 18);
		AppGlobals.setScaledTextSize(key3, 18);
		AppGlobals.setScaledTextSize(key4, 18);
		AppGlobals.setScaledTextSize(key5, 18);
		AppGlobals.setScaledTextSize(key6, 18);
		AppGlobals.setScaledTextSize(key7, 18);
		AppGlobals.setScaledTextSize(key8, 18);
		AppGlobals.setScaledTextSize(key9, 18);
		AppGlobals.setScaledTextSize(key0, 18);
		AppGlobals.setScaledTextSize(key00, 18);
		key00.setText(".");
		backButton = (LinearLayout)contentView.findViewById(ViewIds.keyboard_back);
		searchButton = (Button)contentView.findViewById(ViewIds.keyboard_search);
		AppGlobals.setScaledTextSize(searchButton, 20);
		// Ordered so that index i is the key for digit i, which each listener inserts.
		Button[] numKeys = {key0, key1, key2, key3, key4, key5, key6, key7, key8, key9};
		
		for(int i=0; i<numKeys.length; i++){
			final int num = i;
			numKeys[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (inputField != null) {
						Editable editable = inputField.getText();

						// at most 9 digits
						if (editable.toString().replace(",", "").replace(".", "").length() == 9) {
							return;
						}
						// The length before and after formatting gives the cursor shift: "1,234"
						// with the cursor at 5 plus "5" becomes "12,345", length 6, so the cursor
						// goes to min(5 + 1, 6) = 6.
						int originalLength = editable.toString().length();
						int posStart = inputField.getSelectionStart();
						editable.insert(posStart, String.valueOf(num));
						formatInput(inputField);

						int modifiedLength = inputField.getText().toString().length();
						int length = modifiedLength - originalLength;

						int newPos = Math.min(posStart + length, modifiedLength);

						inputField.setSelection(newPos);

						// Focus is requested so the cursor stays visible in the field.
						if (!inputField.hasFocus())
							inputField.requestFocus();
					}

				}
			});
		}
		
		key00.setOnClickListener(keyClickListener);
		backButton.setOnClickListener(keyClickListener);
		searchButton.setOnClickListener(keyClickListener);
		searchButton.setText(AppGlobals.getResString(StringRes2.com_talrotia_keyboard_search));
		addLayout.setVisibility(View.GONE);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // keep at most two decimal places
                    if (mode == ForexHelper.fourthTab) {
                        String str = editable.toString();
                        if (StringUtil.isBlank(str)) {
                            return;
                        }
                        int strLen = str.length();
                        int pointIndex = str.indexOf(".");
                        if (pointIndex == -1) {
                            return;
                        }
                        // Counts digits after the point; "12.345" gives 3, so the last character
                        // is deleted to give "12.34", and that deletion triggers this check once
                        // more.
                        int pointLen = strLen - pointIndex - 1;
                        if(pointLen >2){
                            editable.delete(strLen-1,strLen);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
	}
	
	/**
	 * Shared handler for the search, back and "." keys, told apart by view id.
	 */
	View.OnClickListener keyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == ViewIds.keyboard_search) {
				if (listener != null) {
					// The search listener receives the formatted text, commas included.
					listener.onSearch(inputField.getText().toString());
				}
			}else if(viewId == ViewIds.keyboard_back){
				if(inputField == null){
					return;
				}
				// Length before deletion, used with the formatted length to place the cursor
				// afterwards.
				int count = inputField.getText().toString().length();

				int selectionStart = inputField.getSelectionStart();
				int selectionEnd = inputField.getSelectionEnd();
				if (selectionStart == selectionEnd) {
					if (selectionStart > 0) {
						Editable selectableText = inputField.getText();
						String beforeStr = String.valueOf(selectableText.charAt(selectionStart - 1));
						// a thousands separator is deleted together with the digit before it
						if (beforeStr != null && !beforeStr.equals("") && beforeStr.equals(",")) {
							// With the cursor just after a comma, the comma and the digit before
							// it go together: "1,234" with the cursor at 2 leaves "234".
							inputField.getText().delete(selectionStart - 2, selectionEnd);
						} else {
							inputField.getText().delete(selectionStart  -1, selectionEnd);
						}
					}
				} else {
					// A selection is deleted whole, whichever end the cursor is on.
					inputField.getText().delete(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd));
				}
				formatInput(inputField);

				// "1,234" with the cursor at 5 loses "4" and reformats to "123", a change of -2,
				// so the cursor goes to 3; the result is clamped at 0.
				int countDiff = inputField.getText().toString().length() - count;
				int newPosition = Math.max(0, selectionStart + countDiff);
				inputField.setSelection(newPosition);
			}else if(viewId == ViewIds.keyboard_00){
				String point = key00.getText().toString();
				
				if(".".equals(point)){
					String old = inputField.getText().toString();
					// Only one decimal point is allowed; an empty field gets "0." instead of ".".
					if(old.contains(".")){
						return;
					}
					if(TextUtils.isEmpty(old)){
						point = "0" + point;
					}
					
					if(inputField != null){
						// The point is appended at the end, not at the cursor, and the cursor
						// moves to the end.
						inputField.append(point);
						inputField.setSelection(inputField.getText().length());
						if(!inputField.hasFocus()){
							inputField.requestFocus();
						}
					}
				}
			}
		}
	};

	// adds thousands separators to the integer part
	private void formatInput(EditText field) {
		if (field == null){
			return;
		}
		// Nothing happens for an empty field.
		String value = field.getText().toString();
		if (!TextUtils.isEmpty(value)) {
			// A leading point gets a zero, so ".5" becomes "0.5".
			if (value.startsWith(".")) {
				value = "0" + value;
			}
			// A limit of -1 keeps a trailing empty part, so "12." splits into "12" and "" and the
			// point survives reformatting.
			String[] values = value.split("\\.", -1);
			if (values != null && values.length >= 1) {
				value = values[0];
			}
			if (!TextUtils.isEmpty(value)){
				// Commas are removed and the integer part goes through a double into a long, so
				// "007" becomes 7.
				value = StringUtil.formatLong((long) StringUtil.parseDoubleSafe(value.replace(",", "")));
			}
			if (values.length > 1) {
				value = value + "." + values[1];
			}
			// setText also triggers the TextWatcher added in the constructor.
			field.setText(value);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The first-tab mode restores ForexComparisonFragment.changeNum and other modes
		// ForexDepositFragment.amountInput, replacing whatever was typed.
		inputField.setText(mode== ForexHelper.firstTab?ForexComparisonFragment.changeNum:ForexDepositFragment.amountInput);
        inputField.setSelection(inputField.getText().length());
		inputField.setCursorVisible(false);
	}

	public void setListener(OnSearchListener listener) {
		this.listener = listener;
	}

	public void show(View anchor){
		// Shown at the bottom of the window that holds the anchor view.
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}
    
}
