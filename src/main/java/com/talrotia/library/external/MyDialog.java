/*
 * Builds a non-cancellable, dimmed dialog on AppJumpUtil.currentActivity in one of three forms.
 * LOADING shows a loading view. Every other type shows a message view with a confirm button, and
 * every type except NOLY_CONFIRM_BTN also gets a cancel button and divider line. The text setters
 * fill the views that initViews created, and showMsg or Loading set the text and then (re)show the
 * dialog. Confirm runs confirmListener and dismisses unless aotoDismiss is false, while cancel
 * runs cancleListener and always dismisses.
 */
package com.talrotia.library.external;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * everytime an MyDialog is needed, give its type and pass in as a variable
 */

@Keep
public class MyDialog extends Dialog {
	/**
	 * These are the values accepted as the type argument.
	 */
	public static final int NOLY_CONFIRM_BTN = 0, BOTH_BTN = 1, LOADING = 2;
	private View mView;
	TextView title, info;
	/**
	 * When false, tapping confirm leaves the dialog open and the caller must dismiss it.
	 */
	private boolean aotoDismiss = true;
	TransTextView confirm, cancel, loading;
	public ConfirmListener confirmListener;
	public CancleListener cancleListener;
	int type; // current Dialog type


	/**
	 * type=0:only confirm button
	 * type=1:both of two button
	 * type=2:show loading
	 */
	public MyDialog(int type) {
		super(AppJumpUtil.currentActivity);
		this.type = type;
		this.initViews(type);
	}

	public void setConfirmListener(ConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public void setCancleListener(CancleListener cancleListener) {
		this.cancleListener = cancleListener;
	}

	public void initViews(int type) {
		this.type = type;
		if (type == LOADING) {
			// Inflation uses the application context even though the dialog window belongs to
			// currentActivity.
			mView = LayoutInflater.from(AppJumpUtil.appContext).inflate(LayoutRes.com_talrotia_login_loading_pop, null);
			loading = (TransTextView) mView.findViewById(ViewIds.loading);
			loading.setText(AppJumpUtil.appContext.getString(StringRes2.com_talrotia_logining));
		} else {
			mView = LayoutInflater.from(AppJumpUtil.appContext).inflate(LayoutRes.com_talrotia_mydialog, null);
			title = (TextView) mView.findViewById(ViewIds.title);
			// The title stays hidden until setTitle is called.
			title.setVisibility(View.GONE);
			AuxiliaryUtil.setTextSize(title, 18);
			info = (TextView) mView.findViewById(ViewIds.info);
			AuxiliaryUtil.setTextSize(info, 18);
			confirm = (TransTextView) mView.findViewById(ViewIds.confirm);
			confirm.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (confirmListener != null) {
								confirmListener.doConfirm();
							}
							if(aotoDismiss){
								dismiss();
							}
						}
					}
			);
			cancel = (TransTextView) mView.findViewById(ViewIds.cancel);
			cancel.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (cancleListener != null) {
								cancleListener.doCancle();
							}
							dismiss();
						}
					}
			);
			// The divider line is shown or hidden together with the cancel button.
			if (type == NOLY_CONFIRM_BTN) {
				cancel.setVisibility(View.GONE);
				mView.findViewById(ViewIds.line).setVisibility(View.GONE);
			} else {
				cancel.setVisibility(View.VISIBLE);
				mView.findViewById(ViewIds.line).setVisibility(View.VISIBLE);
			}

		}

		this.setContentView(mView);
		// The width is 70% of screenValue, truncated: 1080 gives 756.
		int width = (int) (0.7 * AppJumpUtil.screenValue);
		Window dialogWindow = getWindow();
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = width;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.6f;
		dialogWindow.setAttributes(lp);
		setCanceledOnTouchOutside(false);
		// Neither outside touches nor the back key close the dialog, so only the buttons or code
		// can close it.
		setCancelable(false);
	}

	/**
	 * Requires a non-LOADING dialog, because only that branch assigns title.
	 */
	public void setTitle(String text) {
		title.setText(text);
		title.setVisibility(View.VISIBLE);
	}

	/**
	 * The null check makes this a no-op on LOADING dialogs, whose buttons are never looked up.
	 */
	public void setConfirmBtnText(String confirmBtnText) {
		if (confirm != null) {
			confirm.setText(confirmBtnText);
		}
	}

	public void setCancelBtnText(String cancelBtnText) {
		if (cancel != null) {
			cancel.setText(cancelBtnText);
		}
	}

	public void setBothBtnText(String confirmBtnText, String cancelBtnText) {
		if (confirm != null) {
			confirm.setText(confirmBtnText);
		}
		if (cancel != null) {
			cancel.setText(cancelBtnText);
		}
	}

	/**
	 * info exists only for non-LOADING types, while Loading below needs a LOADING dialog because
	 * it writes to loading.
	 */
	public void showMsg(String s) {
		info.setText(s);
		if (isShowing()) {
			dismiss();
		}
		show();
	}

	public void Loading(String s) {
		loading.setText(s);
		if (isShowing()) {
			dismiss();
		}
		show();
	}

	/**
	 * Only affects the confirm button; cancel always dismisses.
	 */
	public void setAotoDismiss(boolean aotoDismiss) {
		this.aotoDismiss = aotoDismiss;
	}

	@Keep
	public interface ConfirmListener {
		void doConfirm();
	}

	@Keep
	public interface CancleListener {
		void doCancle();
	}
}
