/*
 * Centered alert dialog with a message and a confirm button, which is its only way to close.
 */
package com.talrotia.library.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrotia.library.android.util.AppGlobals;

import app.res.LayoutRes;
import app.res.ViewIds;

public class TradeAlertDialog extends Dialog {
    public TradeAlertDialog(Context context) {
        super(context);
        setupViews();
    }

    private View contentView;

    private void setupViews() {
        contentView = LayoutInflater.from(AppGlobals.currentActivity)
                .inflate(LayoutRes.com_talrotia_trade_alert_msg_pop, null);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        // Integer division truncates before the multiplication: 1080 gives 216 × 4 = 864, and 1079
        // gives 215 × 4 = 860.
        lp.width = AppGlobals.screenValue / 5 * 4;
        lp.height =  ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        getWindow().setBackgroundDrawable(new ColorDrawable());
        setCanceledOnTouchOutside(false);
        // With both outside taps and cancel turned off, neither the back key nor a touch outside
        // closes the dialog.
        setCancelable(false);

        TextView messageView = (TextView)contentView.findViewById(ViewIds.alert_msg);
        TransTextView confirmView = (TransTextView)contentView.findViewById(ViewIds.confirm);

        AppGlobals.setScaledTextSize(messageView, 18);

        AppGlobals.setViewSize(confirmView, 60, 30);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() fires any cancel listener and then dismisses the dialog.
                cancel();
            }
        });
    }
}
