/*
 * Shows a bottom popup with its own numeric keypad for entering a stock code and, in edit mode, a
 * holding's shares, average price, fee and date, then validates the input and submits an add or
 * update of a portfolio entry. Keypad buttons write into whichever field focusedEditText points
 * at, and focus listeners move that pointer and relabel the extra key between "00" and ".". On
 * save, a background thread waits for the name lookup, then the Handler loads and checks the
 * portfolio. It then submits directly, shows an error naming the portfolio, or asks whether to
 * replace or combine with the existing entry. The constructor runs before configureCodeInput, and
 * setPortfolio needs edit mode because it uses views bound only there.
 */
package com.talrotia.library.components;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talrotia.library.android.interfaces.PortfolioCallback;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.marketdata.watchlist.AddExistDialog;
import com.talrotia.library.marketdata.watchlist.WatchlistEditFragment;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.android.volley.Response;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class PortfolioInputPopup extends PopupWindow {

	private View contentView;
	/**
	 * Auth query read once at construction and passed to the portfolio load in the handler.
	 */
	private String userId;
	/**
	 * Set by validateCode: -1 when the code is not positive, otherwise the value of
	 * AppJumpUtil.getStockType, where 1 and 2 make the code carry the SH. and SZ. prefixes.
	 */
	public int marketType;
	/**
	 * Normalized by validateCode from the code field, so whatever was set earlier is replaced on
	 * each check.
	 */
	public String stockCode;
	/**
	 * Filled asynchronously by lookupStockName; the save thread polls it, and submit clears it
	 * after each submission.
	 */
	public String stockName;

    /**
     * These three hold the trimmed field text captured on save; submit then reparses or merges
     * them before sending.
     */
    public String holdingShares;
    public String avgPrice;
    public String fee;
	public LinearLayout portfolioSelectLayout;

	public EditText codeEditText;
	public TransTextView codeNameText, codeErrorText, hintText;
	private Button closePadButton;

    private EditText holdingSharesEdit, avgPriceEdit, feeEdit, dateEdit;
    private TransTextView portSelectText, saveText;
    private ImageView portSelectImage;

	/**
	 * The field the keypad writes to; it can point at a field that does not hold Android focus,
	 * which is why the key handlers re-request focus on the code field.
	 */
	public EditText focusedEditText;
	public String transactionDate;
	/**
	 * Set by fillFields so save sends an update at once instead of the load-and-check path;
	 * cleared on dismiss.
	 */
	private boolean modifying;
	/**
	 * True means the last code check failed: it keeps focus on the code field, makes save return
	 * early and ends the save thread's wait without a portfolio check.
	 */
	private boolean saving;
	private int portfolioIndex;
	private boolean portfolioSelectable, editMode;
	private RefreshContentFragment refreshFragment;
	
	private WatchlistStore.PortfolioUpdateListener submitCallback;

	/**
	 * The handler treats 1, 2 and 3 as checkPortfolio's result codes, forwarded unchanged, and the
	 * same values select submit's mode.
	 */
	private final int MSG_LOAD_PORTFOLIO = 10003;
	private final int MSG_ADD = 1, MSG_UPDATE = 2, MSG_SHOW_EXIST = 3;

	private AddExistDialog tradeDialog;
	private PortfolioPickerDialog portfolioPicker;
	private PortfolioDatePickerDialog datePickerDialog;

	/**
	 * In edit mode the extra fields are bound and the action key reads next; otherwise the
	 * add-to-portfolio section is hidden and the action key reads add. The keypad height is one
	 * third of AppJumpUtil.baseSize.
	 */
	public PortfolioInputPopup(RefreshContentFragment refreshFragment, boolean editMode, final OnCloseListener closeListener) {
        this.editMode = editMode;
		this.refreshFragment = refreshFragment;
		this.closeListener = closeListener;
		userId = AppJumpUtil.getAuthQuery();
        LayoutInflater inflater = LayoutInflater.from(AppJumpUtil.currentActivity);
        contentView = inflater.inflate(LayoutRes.com_talrotia_porfolio_keyboard, null);
        setContentView(contentView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        addToPortLayout = (LinearLayout) contentView.findViewById(ViewIds.add2por);
        topLayout = (LinearLayout) contentView.findViewById(ViewIds.top_ll);
        keypadLayout = (LinearLayout) contentView.findViewById(ViewIds.keypad);
		LayoutParams params1 = keypadLayout.getLayoutParams();
		params1.height = AppJumpUtil.baseSize / 3;
        keyboard1Button = (Button) contentView.findViewById(ViewIds.keyboard_1);
        keyboard2Button = (Button) contentView.findViewById(ViewIds.keyboard_2);
        keyboard3Button = (Button) contentView.findViewById(ViewIds.keyboard_3);
        keyboard4Button = (Button) contentView.findViewById(ViewIds.keyboard_4);
        keyboard5Button = (Button) contentView.findViewById(ViewIds.keyboard_5);
        keyboard6Button = (Button) contentView.findViewById(ViewIds.keyboard_6);
        keyboard7Button = (Button) contentView.findViewById(ViewIds.keyboard_7);
        keyboard8Button = (Button) contentView.findViewById(ViewIds.keyboard_8);
        keyboard9Button = (Button) contentView.findViewById(ViewIds.keyboard_9);
        keyboard0Button = (Button) contentView.findViewById(ViewIds.keyboard_0);
        keyboard00Button = (Button) contentView.findViewById(ViewIds.keyboard_00);
		AppJumpUtil.setScaledTextSize(keyboard1Button, 18);
		AppJumpUtil.setScaledTextSize(keyboard2Button, 18);
		AppJumpUtil.setScaledTextSize(keyboard3Button, 18);
		AppJumpUtil.setScaledTextSize(keyboard4Button, 18);
		AppJumpUtil.setScaledTextSize(keyboard5Button, 18);
		AppJumpUtil.setScaledTextSize(keyboard6Button, 18);
		AppJumpUtil.setScaledTextSize(keyboard7Button, 18);
		AppJumpUtil.setScaledTextSize(keyboard8Button, 18);
		AppJumpUtil.setScaledTextSize(keyboard9Button, 18);
		AppJumpUtil.setScaledTextSize(keyboard0Button, 18);
		AppJumpUtil.setScaledTextSize(keyboard00Button, 18);

        backspaceLayout = (LinearLayout) contentView.findViewById(ViewIds.keyboard_back);
        searchButton = (Button) contentView.findViewById(ViewIds.keyboard_search);
		AppJumpUtil.setScaledTextSize(searchButton, 20);

		// The array index is the digit typed, so key i appends String.valueOf(i); the order must
		// stay 0 through 9.
		Button[] keys = {keyboard0Button, keyboard1Button, keyboard2Button, keyboard3Button, keyboard4Button,
				keyboard5Button, keyboard6Button, keyboard7Button, keyboard8Button, keyboard9Button};
		for(int i = 0; i < keys.length; i ++){
			final int digit = i;
			keys[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (focusedEditText != null) {
						focusedEditText.append(String.valueOf(digit));
						// Typing into the code field after it lost focus gives focus back, so its
						// focus-loss check runs again when focus next leaves.
						if (focusedEditText == codeEditText && !focusedEditText.hasFocus()) {
							focusedEditText.requestFocus();
						}
					}
				}
			});
		}
        // The 00 key, backspace and action key share clickListener, which dispatches on the view
        // id.
        keyboard00Button.setOnClickListener(clickListener);
        backspaceLayout.setOnClickListener(clickListener);
		searchButton.setOnClickListener(clickListener);

		if(editMode){ // need to add fields
			searchButton.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_next));
			bindExtraFields(contentView);
		} else {
			searchButton.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_add));
			addToPortLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Bound to the looper of the thread that builds the popup, so portfolio checks and dialogs
	 * posted from the save thread run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ADD:
				submit(MSG_ADD);
				break;

			case MSG_UPDATE:
                // Indices below 6 get the numbered portfolio label; every other index gets the
                // single alternate label, as in setPortfolio.
                if(portfolioIndex < 6) {
                    showError(AppJumpUtil.getResString(StringRes2.com_talrotia_portfolio) + " " + portfolioIndex + AppJumpUtil.getResString(StringRes2.com_talrotia_portfolio_full));
                }
                else {
                    showError(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_portfolio) + AppJumpUtil.getResString(StringRes2.com_talrotia_portfolio_full));
                }
				break;

			case MSG_SHOW_EXIST:
				// The dialog and its listener are built once and reused; bind refreshes it with
				// the current index and stock each time.
				if(tradeDialog == null) {
					tradeDialog = new AddExistDialog();
					tradeDialog.setListener(new AddExistDialog.AddExistListener() {
						@Override
						public void onOverwrite() {
							// Replacing sends the entered values as a plain update.
							submit(MSG_UPDATE);
						}

						@Override
						public void onCancel() {

						}

						@Override
						public void onAccumulate() {
							// Combining goes through submit's MSG_SHOW_EXIST branch, which merges
							// with the stored holding and still sends an update.
							submit(MSG_SHOW_EXIST);
						}
					});
				}
				tradeDialog.bind(portfolioIndex, stockCode, stockName);
				tradeDialog.show();
				break;

			case MSG_LOAD_PORTFOLIO:
				if(refreshFragment != null) {
					refreshFragment.setLoadingVisibility(true);
				}
				// The portfolio must be loaded before checkPortfolio can compare it. Only a load
				// result of 0 continues; any other result hides the loading indicator.
				WatchlistStore.loadPortfolioIfNeeded(userId, portfolioIndex, new PortfolioCallback() {
					@Override
					public void showMessage(int message) {
						if(message == 0) {
							WatchlistStore.checkPortfolio(portfolioIndex, stockCode, new PortfolioCallback() {
								@Override
								public void showMessage(int message) {
									if(refreshFragment != null) {
										refreshFragment.setLoadingVisibility(false);
									}
									// Re-enters this handler as MSG_ADD, MSG_UPDATE or
									// MSG_SHOW_EXIST; any other value matches no case and is
									// dropped.
									handler.sendEmptyMessage(message);
								}
							});
						} else if(refreshFragment != null) {
							refreshFragment.setLoadingVisibility(false);
						}
					}
				});
				break;
			}
		}
	};
    /**
     * Mode from configureCodeInput, reused by the save path to check a disabled code field.
     */
    private int inputMode;
    LinearLayout addToPortLayout;
	/**
	 * When visible, binds the code row, limits the code to 5 characters when
	 * WatchlistEditFragment.market is 0 and 6 otherwise, and makes the popup non-focusable with no
	 * background. When hidden, it gives the popup a background and makes it focusable. Only mode 3
	 * validates the code on focus loss.
	 */
	public void configureCodeInput(boolean visible, final DragListView dragView, final int mode) {
        inputMode = mode;
		if(visible) {
            topLayout.setVisibility(View.VISIBLE);
			AppJumpUtil.setViewSize(topLayout, LayoutParams.MATCH_PARENT, 40);
            codeEditText = (EditText)contentView.findViewById(ViewIds.code_edittext);
            AppJumpUtil.hideSoftKeyboardInput(codeEditText);
			AppJumpUtil.setScaledTextSize(codeEditText, 15);
			AppJumpUtil.setViewSize(codeEditText, 90, LayoutParams.WRAP_CONTENT);
            codeNameText = (TransTextView)contentView.findViewById(ViewIds.code_name);
            codeErrorText = (TransTextView)contentView.findViewById(ViewIds.code_error);
			closePadButton = (Button)contentView.findViewById(ViewIds.close_pad);
			AppJumpUtil.setViewSize(closePadButton, 25, 25);

            int market = WatchlistEditFragment.market;
			final int maxlen = (market == 0) ? 5 : 6;
            // The code field becomes the keypad target, replacing the shares field chosen by
            // bindExtraFields.
            focusedEditText = codeEditText;
			codeEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxlen)});
			codeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						focusedEditText = codeEditText;
					} else if (mode == 3) {
						showError("");
						if (!codeEditText.isEnabled()) {
							return;
						}
						// super.dismiss runs before dismiss clears focus, so focus loss during
						// dismiss finds the popup hidden and does not check the emptied field.
						if(isShowing()) {
							String errorMsg = validateCode(mode);
							String codeError = "";
							if (errorMsg == null) {
								// A valid code starts the asynchronous name lookup, which the save
								// thread then waits on.
								lookupStockName(stockCode);
								saving = false;
							} else {
								saving = true;
								codeError = errorMsg;
							}
							// On success codeError is empty, so the name line stays blank until
							// lookupStockName fills it.
							setCodeStatus(saving, codeError);
						}
					}
				}
			});
			closePadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Because focus is cleared before dismiss, the mode 3 focus-loss check still
					// runs once while the popup is showing.
					codeEditText.clearFocus();
					dismiss();
					codeEditText.setEnabled(true);
					dragView.setLock(false);
				}
			});
            // Code entry always starts with the key reading "00".
            keyboard00Button.setText("00");
			setBackgroundDrawable(null);
			setFocusable(false);
		} else {
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
		}
	}

    public void setStock(String stockCode, String stockName) {
        this.stockCode = stockCode;
        this.stockName = stockName;
    }

    public void setFieldEnabled(EditText field, boolean enabled) {
        field.setEnabled(enabled);
        AppJumpUtil.setBackgroundSafe(field, enabled ? AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_white_edittext)
				: AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_transparent_edittext));
    }

    /**
     * Null or empty hides the hint line; before bindExtraFields has bound hintText, as outside
     * edit mode, nothing happens.
     */
    public void showError(String error) {
		if(hintText != null) {
			if (TextUtils.isEmpty(error)) {
				hintText.setVisibility(View.GONE);
			} else {
				hintText.setVisibility(View.VISIBLE);
			}
			hintText.setText(error);
		}
    }
    
    /**
     * error true shows msg in the error line and blanks the name and hint; false hides the error
     * line and shows msg as the name. Needs configureCodeInput(true) to have bound these views.
     */
    public void setCodeStatus(boolean error, String msg) {
    	if (error){
    		codeErrorText.setVisibility(View.VISIBLE);
    		codeErrorText.setText(msg);
    		showError("");
    		codeNameText.setText("");
    	}
    	else{
    		codeErrorText.setVisibility(View.GONE);
    		codeErrorText.setText("");
    		codeNameText.setText(msg);
    	}
    }
    
    public void setCallbacks(OnSearchListener searchListener, WatchlistStore.PortfolioUpdateListener submitCallback) {
        this.searchListener = searchListener;
        this.submitCallback = submitCallback;
    }
    
    /**
     * The picker row is enabled only when selectable and the index is below 6; otherwise it is
     * drawn as plain text and no click handler is attached here.
     */
    public void setPortfolio(int portfolioIndex, boolean portfolioSelectable) {
        this.portfolioIndex = portfolioIndex;
        this.portfolioSelectable = portfolioSelectable;
		if(portfolioIndex < 6) {
			portSelectText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_portfolio) + " " + this.portfolioIndex);
		} else {
			portSelectText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_portfolio));
		}
        if(this.portfolioSelectable && this.portfolioIndex < 6) {
			portSelectText.setEnabled(true);
			portSelectImage.setEnabled(true);
			AppJumpUtil.setBackgroundSafe(portfolioSelectLayout, AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_white_edittext));
			portSelectText.setOnClickListener(clickListener);
			portSelectImage.setOnClickListener(clickListener);
        }
        else {
			portSelectText.setEnabled(false);
			portSelectImage.setEnabled(false);
			AppJumpUtil.setBackgroundSafe(portfolioSelectLayout, AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_transparent_edittext));
        }
    }

    /**
     * Pre-fills an existing holding and switches save into modify mode; null or empty values
     * become empty text.
     */
    public void fillFields(String holdingShares, String avgPrice, String fee, String transactionDate) {
		holdingSharesEdit.setText(TextUtils.isEmpty(holdingShares) ? "" : holdingShares);
		avgPriceEdit.setText(TextUtils.isEmpty(avgPrice) ? "" : avgPrice);
		feeEdit.setText(TextUtils.isEmpty(fee) ? "" : fee);
		dateEdit.setText(StringUtil.isBlank(transactionDate) ? "" : transactionDate);
        modifying = true;
		saveText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_modify));
    }

    /**
     * Shows at the bottom edge and gives focus back to the keypad target; saving is reset so a
     * failed check from an earlier showing does not block save.
     */
    public void showAtLocation2(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        if(focusedEditText != null) {
            focusedEditText.requestFocus();
        }
		saving = false;
    }

	LinearLayout topLayout;
	LinearLayout keypadLayout;
	Button keyboard1Button;
    Button keyboard2Button;
	Button keyboard3Button;
	Button keyboard4Button;
	Button keyboard5Button;
	Button keyboard6Button;
	Button keyboard7Button;
    Button keyboard8Button;
    Button keyboard9Button;
    Button keyboard0Button;
    Button keyboard00Button;
    LinearLayout backspaceLayout;
    Button searchButton;
    private OnSearchListener searchListener;
    private OnCloseListener closeListener;

    public interface OnSearchListener {
        void onSearch();
    }
    
    View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == ViewIds.keyboard_00) {
				String s = keyboard00Button.getText().toString();
				// The key's label decides what it types: "00" in the code and shares fields, "."
				// in price and fee, where a second dot is refused.
				if (s.equals("00")) {
					if (focusedEditText != null) {
						focusedEditText.append(s);
						if (focusedEditText == codeEditText && !focusedEditText.hasFocus()) {
							focusedEditText.requestFocus();
						}
					}
				} else if (s.equals(".")) {
					if (!focusedEditText.getText().toString().contains(".")) {
						if (focusedEditText != null) {
							focusedEditText.append(s);
							if (focusedEditText == codeEditText && !focusedEditText.hasFocus()) {
								focusedEditText.requestFocus();
							}
						}
					}
				}
			} else if (id == ViewIds.keyboard_back) {
				if (focusedEditText == null) {
					return;
				}
				// Backspace removes the character before the cursor or the whole selection; min
				// and max order the ends because the selection start can follow its end.
				int start = focusedEditText.getSelectionStart();
				int end = focusedEditText.getSelectionEnd();
				if (start == end) { // no selection
					if (start > 0) {
						focusedEditText.getText().delete(start - 1, end);
					}
				} else {
					focusedEditText.getText().delete(Math.min(start, end), Math.max(start, end));
				}
			} else if (id == ViewIds.keyboard_search) {
				// Clearing focus first runs the code field's mode 3 check, which sets saving
				// before the test below. Focus then steps code, shares, price, fee; from fee or
				// date it stays on the same field.
				if(editMode) {
					if(focusedEditText != null) {
						focusedEditText.clearFocus();
					}
					if (focusedEditText == codeEditText) { // go to holding shares unless the code is invalid
						if(!saving) {
							focusedEditText = holdingSharesEdit;
						}
					} else if(focusedEditText == holdingSharesEdit) {
                        focusedEditText = avgPriceEdit;
					} else if(focusedEditText == avgPriceEdit) {
                        focusedEditText = feeEdit;
					}
					focusedEditText.requestFocus();
				} else {
					if (searchListener != null) {
						searchListener.onSearch();
					}
				}
			} else if (id == ViewIds.save) {
				// validate code
				if (codeEditText != null) {
					if (codeEditText.isEnabled()) {
						if (focusedEditText == codeEditText) { // currently focused
							focusedEditText.clearFocus();
						}
					} else if (validateCode(inputMode) != null) { // disabled and invalid
						saving = true;
						showError(AppJumpUtil.getResString(StringRes2.com_talrotia_invalid_cannot_add));
					}
				}
				// saving here means the code failed its check, so focus returns to the code field
				// and nothing is saved.
				if (saving) { // errors
					if (focusedEditText != codeEditText) {
						focusedEditText.clearFocus();
					}
					codeEditText.requestFocus();
					return;
				}

				// fields to save
				holdingShares = holdingSharesEdit.getText().toString().trim();
				avgPrice = avgPriceEdit.getText().toString().trim();
				fee = feeEdit.getText().toString().trim();
				transactionDate = dateEdit.getText().toString().trim();
				// validate: some but not all fields filled in
				if ((!holdingShares.equals("") || !avgPrice.equals("") || !fee.equals("")) &&
						(holdingShares.equals("") || avgPrice.equals("") || fee.equals(""))) {
					String errorMsg = "";
					if (holdingShares.equals("") && (!avgPrice.equals("") || !fee.equals(""))) { // missing hld
						holdingSharesEdit.requestFocus();
						errorMsg = AppJumpUtil.getResString(StringRes2.com_talrotia_hld_empty);
					} else if (avgPrice.equals("") && (!holdingShares.equals("") || !fee.equals(""))) {
						avgPriceEdit.requestFocus();
						errorMsg = AppJumpUtil.getResString(StringRes2.com_talrotia_avg_empty);
					} else if (feeEdit.equals("") && (!holdingShares.equals("") || !avgPrice.equals(""))) {
						errorMsg = "";
					}
					if (!errorMsg.equals("")) {
						showError(errorMsg);
						return;
					}
				}
				// With shares and price present, either being zero, price above 9999999.999, or a
				// non-empty fee above 99999999.99 stops the save with a message and focus on that
				// field.
				if (!holdingShares.equals("") && !avgPrice.equals("")) {
					String errorMsg = "";
					if (Double.valueOf(holdingShares) == 0 || Double.valueOf(avgPrice) == 0) {
                        if(Double.valueOf(holdingShares) == 0) {
                            holdingSharesEdit.requestFocus();
							errorMsg = AppJumpUtil.getResString(StringRes2.com_talrotia_hld_0);
                        }
                        else if(Double.valueOf(avgPrice) == 0) {
                            avgPriceEdit.requestFocus();
							errorMsg = AppJumpUtil.getResString(StringRes2.com_talrotia_avg_0);
                        }
					} else if (Double.valueOf(avgPrice) > 9999999.999) {
						avgPriceEdit.requestFocus();
						errorMsg = AppJumpUtil.getResString(StringRes2.com_talrotia_avg_big);
					} else if (!fee.equals("") && Double.valueOf(fee) > 99999999.99) {
						feeEdit.requestFocus();
						errorMsg = AppJumpUtil.getResString(StringRes2.com_talrotia_fee_big);
					}
					if(!errorMsg.equals("")) {
						showError(errorMsg);
						return;
					}
				}


				// Modify mode skips the name wait and the existence check.
				if (modifying) { // modify directly
					submit(MSG_UPDATE);
				} else { // add new, wait for the stock name, then check the portfolio
					// Save stays disabled while the background thread waits; it is re-enabled
					// through the handler.
					saveText.setEnabled(false);
					new Thread() {
						public void run() {
							// The name is awaited 10 s at most: a lookup that fails, never runs or
							// answers for another code gives none, and the entry is saved without it.
							int waits = 0;
							// Polls every 500 ms; a code rejected meanwhile sets saving, which
							// ends the wait and skips the portfolio check below.
							while (!saving && TextUtils.isEmpty(stockName) && waits++ < 20) {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							handler.post(new Runnable() {
								@Override
								public void run() {
                                    saveText.setEnabled(true);
								}
							});
							if (!saving) {
								// Sending through the handler moves the load and check back to the
								// handler's thread.
								handler.sendEmptyMessage(MSG_LOAD_PORTFOLIO);
							}
						}
					}.start();
				}
			} else if (id == ViewIds.date) {
                showDatePicker();
			} else if (id == ViewIds.por_text || id == ViewIds.img_select) {
                showPortfolioPicker();
			}
		}
	};

	/**
	 * Shared by shares, price and fee: moves the cursor to the end, takes the keypad target from
	 * the code field, and relabels the extra key to "00" for shares and "." for price and fee.
	 */
	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus) {
				EditText et = (EditText) v;
				et.setSelection(et.getText().length());
				// Clearing the code field's focus runs its mode 3 check before the target moves.
				if( codeEditText != null && focusedEditText == codeEditText ) {
					focusedEditText.clearFocus();
				}
				focusedEditText = et;
				if(et == holdingSharesEdit) {
					keyboard00Button.setText("00");
				}
				else if(focusedEditText == avgPriceEdit) {
					keyboard00Button.setText(".");
				}
				else if(focusedEditText == feeEdit) {
					keyboard00Button.setText(".");
				}
			}
		}
	};

	/**
	 * Holds the chosen date; the date field shows it as dd/MM/yyyy and keeps it across showings.
	 */
	private Calendar calendar = StringUtil.getCalendar();
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDateField();
		}
	};

	/**
	 * Only MSG_ADD maps to an add; update and accumulate both send an update. The task is queued
	 * on AppJumpUtil.executor, then the popup closes, closeListener is told and stockName is
	 * cleared.
	 */
	private void submit(int mode) {
		int action;
		if(mode == MSG_ADD) {
            action = WatchlistStore.ACTION_ADD;
        } else {
            action = WatchlistStore.ACTION_UPDATE;
        }
		switch(mode) {
			case MSG_ADD:
			case MSG_UPDATE:
				// Values are rewritten through parsing, so "007" shares become "7" and price "5"
				// becomes "5.0"; Long.valueOf makes whole-number shares a precondition.
				holdingShares = holdingShares.equals("") ? holdingShares : (Long.valueOf(holdingShares)).toString();
				avgPrice = avgPrice.equals("") ? avgPrice : (Double.valueOf(avgPrice)).toString();
				fee = fee.equals("") ? fee : (Double.valueOf(fee)).toString();
				break;

			case MSG_SHOW_EXIST:
				// accumulate with the existing holding
				PorDataStruct pds = (PorDataStruct) WatchlistStore.getPortfolioByType(portfolioIndex).get(stockCode);
				long hld0 = holdingShares.equals("") ? 0 : Long.valueOf(holdingShares);
				double avg0 = avgPrice.equals("") ? 0 : Double.valueOf(avgPrice);
				double fee0 = fee.equals("") ? 0 : Double.valueOf(fee);
				long hld1 = pds.getShrHld().equals("") ? 0 : Long.valueOf(pds.getShrHld());
				double avg1 = pds.getPriceAvg().equals("") ? 0 : Double.valueOf(pds.getPriceAvg());
				double fee1 = pds.getHandingfee().equals("") ? 0 : Double.valueOf(pds.getHandingfee());

				long hldTotal = hld0 + hld1;
				holdingShares = hldTotal == 0 ? "" : "" + hldTotal;

				// Average becomes the share-weighted mean. Example: 100 entered at 10 plus 300
				// held at 20 gives (1000 + 6000) / 400 = 17.5; fees add, so 5 and 15 give "20.0".
				avg1 = (hld0 * avg0 + hld1 * avg1);
				avgPrice = avg1 == 0 ? "" : "" + avg1 / hldTotal;

				fee1 = fee0 + fee1;
				fee = fee1 == 0 ? "" : "" + fee1;

				break;
		}
        if(refreshFragment != null) {
            refreshFragment.setLoadingVisibility(true);
        }
        AppJumpUtil.executor.execute(new WatchlistStore.PortfolioUpdateTask(submitCallback, portfolioIndex, stockCode, stockName,
				holdingShares, avgPrice, fee, transactionDate, action, refreshFragment));
        // The task already holds its own string arguments, so the field reset in dismiss does not
        // change what is sent.
        dismiss();
		if(closeListener != null) {
			closeListener.close();
		}
		// Cleared so the next save waits for a fresh lookup.
		stockName = null;
	}

	/**
	 * Built once; a selection updates portfolioIndex and always uses the numbered label.
	 */
	private void showPortfolioPicker() {
		if (portfolioPicker == null) {
			portfolioPicker = new PortfolioPickerDialog(AppJumpUtil.currentActivity);
			portfolioPicker.setOnPortfolioSelectedListener(new PortfolioPickerDialog.OnPortfolioSelectedListener() {
				@Override
				public void onPortfolioSelected(int selection) {
					PortfolioInputPopup.this.portfolioIndex = selection;
					portSelectText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_portfolio) + " " + portfolioIndex);
				}
			});
		}
		if (!portfolioPicker.isShowing()) {
			portfolioPicker.show();
		}
	}
	
	private void updateDateField() {
		Date date = calendar.getTime();
		DateFormat df = StringUtil.getSimpleDateFormat("dd/MM/yyyy");
		dateEdit.setText(df.format(date));
	}

	/**
	 * The dialog is built once with the calendar's date at that time; later picks update calendar
	 * through dateSetListener.
	 */
	void showDatePicker() {
		if (datePickerDialog == null) {
			datePickerDialog = new PortfolioDatePickerDialog(AppJumpUtil.currentActivity, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		}
		if (!datePickerDialog.isShowing()) {
			datePickerDialog.show();
		}
	}

	/**
	 * Resets for the next showing: the target returns to the code field and the code and status
	 * are cleared. In edit mode the date shows the last picked value, the numbers are cleared,
	 * modify mode ends and open dialogs close.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if(focusedEditText != null) {
			focusedEditText.clearFocus();
			focusedEditText = codeEditText;
		}
		if(codeEditText != null) {
			codeEditText.setText("");
			setCodeStatus(false, "");
		}

		if(editMode) {
			updateDateField();
			holdingSharesEdit.setText("");
			avgPriceEdit.setText("");
			feeEdit.setText("");
			modifying = false;
			saveText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_add));
			showError("");
			if(portfolioPicker != null && portfolioPicker.isShowing()) {
				portfolioPicker.dismiss();
			}
			if(datePickerDialog != null && datePickerDialog.isShowing()) {
				datePickerDialog.dismiss();
			}
			if(tradeDialog != null && tradeDialog.isShowing()) {
				tradeDialog.dismiss();
			}
		}
	}

	/**
	 * Binds and sizes the edit-mode fields, sends save and date taps to clickListener, and
	 * attaches watchers that limit what each numeric field can hold.
	 */
	private void bindExtraFields(View view) {
		addToPortLayout.setVisibility(View.VISIBLE);
		portfolioSelectLayout = (LinearLayout) view.findViewById(ViewIds.por_select_ll);
		portSelectText = (TransTextView) view.findViewById(ViewIds.por_text);
		portSelectImage = (ImageView) view.findViewById(ViewIds.img_select);
		holdingSharesEdit = (EditText) view.findViewById(ViewIds.holdingshares);
		avgPriceEdit = (EditText) view.findViewById(ViewIds.avgprice);
		feeEdit = (EditText) view.findViewById(ViewIds.fee);
		dateEdit = (EditText) view.findViewById(ViewIds.date);
		AppJumpUtil.setScaledTextSize(holdingSharesEdit, 16);
		AppJumpUtil.setScaledTextSize(avgPriceEdit, 16);
		AppJumpUtil.setScaledTextSize(feeEdit, 16);
		AppJumpUtil.setScaledTextSize(dateEdit, 16);
		saveText = (TransTextView) view.findViewById(ViewIds.save);
		saveText.setOnClickListener(clickListener);
		dateEdit.setOnClickListener(clickListener);
		hintText = (TransTextView) view.findViewById(ViewIds.hint);
		

		updateDateField();

		AppJumpUtil.hideSoftKeyboardInput(holdingSharesEdit);
		AppJumpUtil.hideSoftKeyboardInput(avgPriceEdit);
		AppJumpUtil.hideSoftKeyboardInput(feeEdit);

		holdingSharesEdit.setOnFocusChangeListener(focusListener);
		avgPriceEdit.setOnFocusChangeListener(focusListener);
		feeEdit.setOnFocusChangeListener(focusListener);

		// Shares is the first target in edit mode until configureCodeInput moves it to the code
		// field.
		focusedEditText = holdingSharesEdit;
		holdingSharesEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shares are cut to 10 characters; setText re-enters this watcher with 10
				// characters, which then passes.
				if(s.length() > 10) {
					holdingSharesEdit.setText(s.subSequence(0, 10));
					holdingSharesEdit.setSelection(10);
				}
			}
		});
		avgPriceEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each setText below re-enters this watcher with the corrected text. Examples:
				// "00" becomes "0", "." becomes "0.", "05" becomes "5", "1.2345" becomes "1.234".
				String src = s.toString();
				if (src.startsWith("00")) {
					avgPriceEdit.setText("0");
					avgPriceEdit.setSelection(1);
				} else if (src.startsWith(".")) {
					avgPriceEdit.setText("0.");
					avgPriceEdit.setSelection(2);
				} else if (src.startsWith("0") && src.length() >= 2 && !src.startsWith("0.")) {
					src = src.substring(1, src.length());
					avgPriceEdit.setText(src);
					avgPriceEdit.setSelection(src.length());
				} else {
					int index = src.indexOf(".");
					if (index != -1 && src.substring(index, src.length()).length() > 4) {
						src = src.substring(0, index + 4);
						avgPriceEdit.setText(src);
						avgPriceEdit.setSelection(src.length());
					}
					else{
						// Length caps: 10 characters ending in a dot drop the dot, 11 characters
						// ending in a dot or with no dot are cut to 10, and 12 characters with a
						// dot are cut to 11.
						switch (src.length()) {
							case 10:
								if (src.endsWith(".")) {
									src = s.subSequence(0, 9).toString();
									avgPriceEdit.setText(src);
									avgPriceEdit.setSelection(src.length());
								}
								break;
							case 11:
								if (src.endsWith(".") || index == -1) {
									src = s.subSequence(0, 10).toString();
									avgPriceEdit.setText(src);
									avgPriceEdit.setSelection(src.length());
								}
								break;
							case 12:
								if (index != -1) {
									src = s.subSequence(0, 11).toString();
									avgPriceEdit.setText(src);
									avgPriceEdit.setSelection(src.length());
								}
								break;
						}
					}
				}
			}
		});
		feeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same leading-zero handling as price but with two decimals; when the first two
				// decimals are 00 and more digits follow, the result ends in .01. Examples:
				// "5.001" becomes "5.01", "5.129" becomes "5.12".
				String src = s.toString();
				if (src.startsWith("00")) {
					feeEdit.setText("0");
					feeEdit.setSelection(1);
				} else if (src.startsWith(".")) {
					feeEdit.setText("0.");
					feeEdit.setSelection(2);
				} else if (src.startsWith("0") && src.length() >= 2 && !src.startsWith("0.")) {
					src = src.substring(1, src.length());
					feeEdit.setText(src);
					feeEdit.setSelection(src.length());
				} else {
					int index = src.indexOf(".");
					if (index != -1 && src.substring(index, src.length()).length() > 3) {
						if (src.substring(index, index + 3).equals(".00")) {
							src = src.substring(0, index + 2) + "1";
						} else {
							src = src.substring(0, index + 3);
						}
						feeEdit.setText(src);
						feeEdit.setSelection(src.length());
					}
					else{
						// Length caps as for price, without the 12-character case.
						switch (src.length()) {
							case 10:
								if (src.endsWith(".")) {
									src = s.subSequence(0, 9).toString();
									feeEdit.setText(src);
									feeEdit.setSelection(src.length());
								}
								break;
							case 11:
								if (src.endsWith(".") || index == -1) {
									src = s.subSequence(0, 10).toString();
									feeEdit.setText(src);
									feeEdit.setSelection(src.length());
								}
								break;
						}
					}
				}
			}
		});
	}
	
	/**
	 * Clears the name, then requests it; a response counts only as two parts split on "|" whose
	 * first part equals the current stockCode, so a late answer for another code is dropped. On a
	 * match it sets stockName, which the save thread is polling, and shows the name.
	 */
	public void lookupStockName(final String code) {
		stockName = null;
		RequestCommand.getNameData(new Response.Listener() {
			public void handleNameList(List list) {
				String response = RequestCommand.retrieveName(list);
				if (!TextUtils.isEmpty(response)) {
					String[] nameInfo = response.split("\\|");
					if (nameInfo.length == 2 && nameInfo[0].equals(stockCode)) {
                        String name = nameInfo[1];
						stockName = name;
						setCodeStatus(false, name);
					}
				}
			}

			@Override
			public void onResponse(Object response) {
				handleNameList((List) response);
			}
		}, code);
	}

	/**
	 * Normalizes the entered code into stockCode and checks it.
	 *
	 * @return the error message, or null if the code is valid
	 */
	public String validateCode(int mode) {
		stockCode = codeEditText.getText().toString().trim();
		String codeError = null;
		if(stockCode != null && stockCode.length() != 0){
			// Integer.valueOf throws on anything but an optionally signed integer; the keypad
			// supplies only digits.
			int c = Integer.valueOf(stockCode);
			if(c > 0) {
				// Example: "600" with market not 0 becomes "000600"; with market 0 it stays "600",
				// and leading zeros are dropped, so "0005" becomes "5".
				if(WatchlistEditFragment.market != 0) {
					stockCode = StringUtil.padLeftZeros(c+"", 6);
				}
				else {
					stockCode = c+"";
				}
				marketType = AppJumpUtil.getStockType(stockCode);
			}
			else {
				marketType = -1;
			}
			if(marketType == 1) {
				if(!stockCode.startsWith("SH.")) {
					stockCode = "SH." + stockCode;
				}
			}
			else if(marketType == 2) {
				if(!stockCode.startsWith("SZ.")) {
					stockCode = "SZ." + stockCode;
				}
			}
            // Mode 3 also checks the code's type against the two LoginState flags: a type 1 code
            // fails with the sz message when only isTradeTwo holds, a type 2 code with the sh
            // message when only isGroupTwo holds. Other modes only reject type -1.
            if(mode == 3) {
                if (marketType == -1) {
                    if (WatchlistEditFragment.market != 0) {
                        if (LoginState.isGroupTwo() && LoginState.isTradeTwo()) {
                            codeError = AppJumpUtil.getResString(StringRes2.com_talrotia_a_code_error);
                        } else if (LoginState.isGroupTwo()) {
                            codeError = AppJumpUtil.getResString(StringRes2.com_talrotia_sh_code_error);
                        } else if (LoginState.isTradeTwo()) {
                            codeError = AppJumpUtil.getResString(StringRes2.com_talrotia_sz_code_error);
                        } else {
                            codeError = AppJumpUtil.getResString(StringRes2.com_talrotia_a_code_error);
                        }
                    } else {
						codeError = AppJumpUtil.getResString(StringRes2.com_talrotia_hk_code_error);
                    }
                } else {
                    if (marketType == 1) { // sh
                        if (!LoginState.isGroupTwo()) {
                            if (LoginState.isTradeTwo()) {
                                codeError = AppJumpUtil.getResString(StringRes2.com_talrotia_sz_code_error);
                            }
                        }
                    } else if (marketType == 2) { // sz
                        if (LoginState.isGroupTwo() && !LoginState.isTradeTwo()) {
                            codeError = AppJumpUtil.getResString(StringRes2.com_talrotia_sh_code_error);
                        }
                    }
                }
            }
			else{
				if(marketType == -1){
					if(WatchlistEditFragment.market != 0){
						codeError = AppJumpUtil.getResString(StringRes2.com_talrotia_a_code_error);
					}
					else{
						codeError = AppJumpUtil.getResString(StringRes2.com_talrotia_hk_code_error);
					}
				}
			}
        } else {
			// An empty field gives the code-empty message and leaves marketType unchanged.
			codeError = AppJumpUtil.getResString(StringRes2.com_talrotia_code_empty);
		}
		return codeError;
	}

	public interface OnCloseListener {
		void close();
	}

	/**
	 * Passes all arguments to DatePickerDialog; its onDateChanged only calls the superclass.
	 */
	class PortfolioDatePickerDialog extends DatePickerDialog{

		public PortfolioDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
			super(context, listener, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
		}
	}
}
