/*
 * Builds a modal, non-cancelable trade message dialog in one of two layouts: a loading popup for
 * LOADING, or a message with a confirm button and, except for NOLY_CONFIRM_BTN, a cancel button.
 * The constructor inflates the views and sizes the window, and then showMsg or Loading sets the
 * text and shows the dialog again. A static shared dialog shows the session-expired message, and
 * its confirm logs out. The two-argument constructor records an error code in the shared
 * AppGlobals.recentStockList, which blocks later dialogs with that code until the recording
 * dialog's dismiss removes it.
 */
package com.talrotia.library.external;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.market.quote.RevampUtils;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

@Keep
public class TradeMsgDialog extends Dialog {
	/**
	 * The shared expired-session dialog, set back to null by its confirm so the next call builds a
	 * fresh one.
	 */
	private static TradeMsgDialog expiredDialog;
	public static final int NOLY_CONFIRM_BTN = 0;
	public static final int BOTH_BTN = 1;
	public static final int LOADING = 2;
	private View mView;
	int type;
	public CancleListener cancleListener;
	public ConfirmListener confirmListener;
	TextView info;
	TextView title;
	TransTextView loading, confirm, cancel;
	String recordedErrorCode = "";

	boolean canShow = true;

	public TradeMsgDialog(int type) {
		// While RevampUtils.isRestarting is set, the main activity owns the window; otherwise the
		// current activity does.
		super(RevampUtils.isRestarting?AppGlobals.mainActivity:AppGlobals.currentActivity) ;
		this.type = type;
		initViews(type);
	}
	
	static void setExpiredDialog(TradeMsgDialog dialogExpired) {
		expiredDialog = dialogExpired;
	}

	public static void showExpiredMsg() {
		// Returns early while the dialog is visible, so repeated expiry calls never stack dialogs.
		if (expiredDialog!=null && expiredDialog.isShowing()) return;
		if (expiredDialog==null) expiredDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
		// With appsFlyerEnabled false, the dialog is created but never shown.
		if (!expiredDialog.isShowing()&&AppGlobals.appsFlyerEnabled) {
			expiredDialog.showMsg(AuxiliaryUtil.getString(StringRes2.com_talrotia_RTN00003));
			expiredDialog.setConfirmListener(new ConfirmListener() {
				@Override
				public void doConfirm() {
					LoginManager.logout();
					setExpiredDialog(null);
				}
			});
		}
	}
	
	/**
	 * Needs a dialog built with LOADING, since only that layout assigns loading.
	 */
	public void Loading(String msg){
		loading.setText(msg);
		if(isShowing()){
			dismiss();
		}
		show();
	}
	
	@Override
	public void dismiss() {
		// Frees the code this dialog recorded, so a later dialog with the same code can show
		// again.
		if(!TextUtils.isEmpty(recordedErrorCode)){
			AppGlobals.recentStockList.remove(recordedErrorCode);
		}
		super.dismiss();
	}

	public void initViews(int type) {
		this.type = type;
		if(type == LOADING){
			// Inflated with the application context rather than the owning activity.
			mView = LayoutInflater.from(AppGlobals.appContext).inflate(LayoutRes.com_talrotia_login_loading_pop, null);
			loading = (TransTextView) mView.findViewById(ViewIds.loading);
		}else{
			mView = LayoutInflater.from(AppGlobals.appContext).inflate(LayoutRes.com_talrotia_trade_msgdialog, null);
			title = (TextView) mView.findViewById(ViewIds.title);
			// Stays hidden until setTitle is called.
			title.setVisibility(View.GONE);
			
			AuxiliaryUtil.setTextSize(title, 18);
			info = (TextView) mView.findViewById(ViewIds.info);
			AuxiliaryUtil.setTextSize(info, 18);
			confirm = (TransTextView) mView.findViewById(ViewIds.confirm);
			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (confirmListener != null) {
						confirmListener.doConfirm();
					}
					TradeMsgDialog.this.dismiss();

				}
			});

			cancel = (TransTextView) mView.findViewById(ViewIds.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (cancleListener != null) {
						cancleListener.doCancle();
					}
					TradeMsgDialog.this.dismiss();

				}
			});

			// Any type other than NOLY_CONFIRM_BTN, including BOTH_BTN, shows cancel and its
			// divider.
			if (type == NOLY_CONFIRM_BTN) {
				cancel.setVisibility(View.GONE);
				mView.findViewById(ViewIds.line).setVisibility(View.GONE);
			} else {
				cancel.setVisibility(View.VISIBLE);
				mView.findViewById(ViewIds.line).setVisibility(View.VISIBLE);
			}
		}

		setContentView(mView);
		int winWidth = AppGlobals.screenValue;
		// Dividing before multiplying truncates: 1080 gives 216*3=648, and 1003 gives 200*3=600.
		int dlga_winWidth = winWidth / 5 * 3;
		Window dialogWindow = getWindow();
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = dlga_winWidth;
		p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		p.dimAmount = 0.6f;
		dialogWindow.setAttributes(p);
		// Back and outside taps do nothing, so only the buttons or code can close it.
		setCanceledOnTouchOutside(false);
		setCancelable(false);

	}

	public void setBothBtnText(String confirmTxt, String cancelTxt) {
		// Both buttons are null in the loading layout, so nothing changes there.
		if (confirm != null) {
			confirm.setText(confirmTxt);
		}
		if (cancel != null) {
			cancel.setText(cancelTxt);
		}
	}

	public void setCancleListener(CancleListener cancleListener) {
		this.cancleListener = cancleListener;
	}

	public void setConfirmListener(ConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public void setTitle(String str) {
		// Needs a non-LOADING dialog, because title is only set in the message layout.
		title.setText(str);
		title.setVisibility(View.VISIBLE);
	}

	public void showMsg(String str) {
		info.setText(str);
		if (isShowing()) {
			dismiss();
		}
		// canShow is false when this dialog's error code was already recorded at construction.
		if(canShow){
			show();
		}
	}

	@Keep
	public interface CancleListener {
		public void doCancle();
	}

	@Keep
	public interface ConfirmListener {
		public void doConfirm();
	}
	
	public TradeMsgDialog(int type, String errorCode) {
		super(RevampUtils.isRestarting?AppGlobals.mainActivity:AppGlobals.currentActivity);
		this.type = type;
		// an error code that is already being shown is not shown a second time
		if(AppGlobals.recentStockList.contains(errorCode)){
			canShow = false;
		}else{
			canShow = true;
		}
		// Only new codes starting with "RTN", other than "RTN00000", are recorded: "RTN00003" is
		// tracked, while "RTN00000" or "E100" is shown but not tracked.
		if(!AppGlobals.recentStockList.contains(errorCode)&&errorCode.startsWith("RTN")&&!errorCode.equals("RTN00000")){
			AppGlobals.recentStockList.add(errorCode);
			recordedErrorCode = errorCode;
		}
		initViews(type);
	}
}
