/*
 * Shows a confirmation dialog for deleting one alert record. setAlert must be called before the
 * delete button is pressed, because the click handler reads the stored record and index; with no
 * record stored, the press does nothing and the dialog stays open. On delete, the dialog passes
 * the record's id, the stored index, the alert type and the callback to
 * PriceAlertHelper.deleteAlert, then closes.
 */
package com.talrotia.library.mq.pricealert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.TransTextView;

public class DeleteAlertDialog extends Dialog {
	private alert.AlertRecord alertItem;
	private int alertIndex;
	private AlertListView callback;
	protected int alertType;
	private TransTextView cancelButton;
	private TransTextView deleteButton;

	public DeleteAlertDialog(Context context, AlertListView callbacl, int alertType) {
		super(context);
		this.callback = callbacl;
		this.alertType = alertType;
		//layout
		View view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_alert_delete_pop, null);
		setContentView(view);
		// The dialog is four fifths of the screen wide, and the division rounds down first: a 1080
		// px screen gives 216 * 4 = 864 px.
		final int width = (AppJumpUtil.screenWidth / 5) * 4;
		Window dialogWindow = getWindow();
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = width;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		dialogWindow.setAttributes(lp);
		setCanceledOnTouchOutside(false);

		// Consumes the first back-key event so that back does not close the dialog. Touches
		// outside are also ignored, so the two buttons are the way out.
		setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					return true;
				} else {
					return false;
				}
			}
		});

		cancelButton = view.findViewById(ViewIds.cancel);
		deleteButton = view.findViewById(ViewIds.delete);
		// Both buttons share this listener, which branches on the clicked view's id.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == ViewIds.cancel) {
					dismiss();
				} else if (v.getId() == ViewIds.delete) {
					alert.AlertRecord item= alertItem;
					if(alertItem==null)
                        return;
					String code=item.getAid();
					int index=alertIndex;
					// The callback goes along so the helper can report the deletion's result to
					// the list that opened the dialog.
					PriceAlertHelper.deleteAlert(code, index, alertType, callback);
					dismiss();
				}
			}
		};

		cancelButton.setOnClickListener(onClickListener);
		deleteButton.setOnClickListener(onClickListener);
	}

	public void setAlert(alert.AlertRecord alert,int index){
		alertItem = alert;
		alertIndex =index;
	}
}
