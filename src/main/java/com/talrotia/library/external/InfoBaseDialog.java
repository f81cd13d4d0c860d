/*
 * Wraps a caller's layout inside a shared dialog frame with a title, a close icon and an OK
 * button, of which only one button is shown. The constructor inflates the caller's layout,
 * setAttributes nests it in the frame and sizes the window, and initViews then binds the frame's
 * views; the order matters because initViews reads mView, which setAttributes creates.
 */
package com.talrotia.library.external;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.components.TransTextView;

import app.res.LayoutRes;
import app.res.ViewIds;

public class InfoBaseDialog extends Dialog {

	/**
	 * Button styles for btnType; any value other than TYPE_CLOSE_RIGHT_TOP shows the OK button.
	 */
	public static int TYPE_CLOSE_RIGHT_TOP = 1, TYPE_OK_BUTTON = 2;

	private Context context;

	protected ImageView closeIcon;

	public Button buttonOk;

	protected TransTextView titleTrans;

	private View mView;

	private View contentView;

	private int btnType;

	public InfoBaseDialog(Context context, int layout, int btnType) {
		super(context);
		this.context = context;
		this.btnType = btnType;
		contentView = LayoutInflater.from(context).inflate(layout, null);
		setAttributes(contentView);
		initViews(mView);
	}

	private void onCloseClick(View v) {
		dismiss();
	}

	private void onOkClick(View v) {
		dismiss();
	}

	/**
	 * Finds views in the frame, not in the caller's layout; both button choices only dismiss the
	 * dialog.
	 */
	public void initViews(View mView) {
		closeIcon = (ImageView) mView.findViewById(ViewIds.close);
		buttonOk = (Button) mView.findViewById(ViewIds.btn_ok);
		titleTrans = (TransTextView) mView.findViewById(ViewIds.title);
		if (btnType == TYPE_CLOSE_RIGHT_TOP) {
			AppGlobals.setViewSize(closeIcon, 25, 25);
			closeIcon.setOnClickListener(v -> onCloseClick(v));
			closeIcon.setVisibility(View.VISIBLE);
			buttonOk.setVisibility(View.GONE);
		} else {
			AppGlobals.setScaledTextSize(buttonOk, 16.0f);
			buttonOk.setOnClickListener(v -> onOkClick(v));
			closeIcon.setVisibility(View.GONE);
			buttonOk.setVisibility(View.VISIBLE);
		}

	}

	public void setAttributes(View contentView) {
		mView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_info_dialog_base_ly, null);
		LinearLayout rl = (LinearLayout) mView.findViewById(ViewIds.content_view);
		// A null layout leaves the frame's content area empty.
		if (contentView != null)
			rl.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(mView);

		// Width is 300 scaled units: for example a scale factor of 1 and density 2 give 600
		// pixels; the height wraps the content.
		int windowWidth = (int) (AppGlobals.getScaleFactor() * AppGlobals.density * 300.0f);
		Window win = getWindow();
		// A transparent window background leaves only the frame's own drawing visible, dimmed
		// behind by 0.66.
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams params = win.getAttributes();
		params.width = windowWidth;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.dimAmount = 0.66f;
		win.setAttributes(params);

		this.setCanceledOnTouchOutside(true);
	}
}
