/*
 * Builds a transparent-backed, undimmed dialog in one of two forms chosen by type: 0 inflates a
 * loading view with a fixed string resource, and 1 inflates an error view whose text is filled in
 * later and whose close control dismisses it. Inflation uses AppJumpUtil.currentActivity and
 * sizing reads AppJumpUtil.screenValue, so both must be set before construction. showMessage and
 * showMessageWithListener write into messageText and then reshow the dialog. The close handler
 * runs the listener they stored once and then clears it.
 */
package com.talrotia.library.external;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class MsgDialog extends Dialog{
    private OnConfirmClickListener confirmClickListener;
    /**
     * Holds the last value passed to setupViews; only 0 and 1 are handled there.
     */
    int type;
    /**
     * Assigned only in the type 1 branch, so both show methods rely on the error layout.
     */
    TextView messageText;
    private View dialogView;
    public MsgDialog(Context context, int type) {
        super(context);
        this.type = type;
        setupViews(type);
    }

    /**
     * Each call inflates a fresh view and reapplies all window attributes, so it can be called
     * again to rebuild the content.
     */
    public void setupViews(int type){
        this.type = type;
        if(type==0) {
            dialogView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_login_loading_pop, null);
            TransTextView loading = (TransTextView)dialogView.findViewById(ViewIds.loading);
            loading.setText(AppJumpUtil.appContext.getString(StringRes2.com_talrotia_logining));
        }else if(type==1){
            dialogView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_login_error_pop, null);
            messageText = (TextView) dialogView.findViewById(ViewIds.error);
            AuxiliaryUtil.setTextSize(messageText,18);
            TransTextView close = (TransTextView)dialogView.findViewById(ViewIds.close);
            close.setOnClickListener(closeClickListener);
        }

        setContentView(dialogView);
        // Integer division runs first: screenValue 1080 gives 1080/5 = 216, times 3 = 648, and
        // 1083 also gives 648 because the remainder is dropped.
        int width = AppJumpUtil.screenValue / 5 * 3;
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = width;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // A dim amount of 0 leaves the screen behind the dialog undarkened.
        lp.dimAmount = 0f;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A single press has repeat count 0 on both its down and up events, so both are
                // consumed and the back key does not cancel the dialog.
                return keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0;
            }
        });
    }


    public void showMessage(String content){
        messageText.setText(content);
        if(isShowing()){
            dismiss();
        }
        show();
    }

    /**
     * Replaces any listener stored earlier.
     */
    public void showMessageWithListener(String content,OnConfirmClickListener listener){
        this.confirmClickListener = listener;
        messageText.setText(content);
        if(isShowing()){
            dismiss();
        }
        show();
    }
    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checking the id keeps clicks from any other view that shares this listener from
            // closing the dialog.
            if(v.getId() == ViewIds.close){
                if(confirmClickListener!=null){
                    confirmClickListener.onConfirmClick();
                    // Clearing the listener makes it one-shot, so a later showMessage without a
                    // listener closes with no callback.
                    confirmClickListener = null;
                }
                dismiss();
            }
        }
    };

    @Keep
    public interface OnConfirmClickListener{
        void onConfirmClick();
    }

    @Override
    public void show() {
        // Calling show on an open dialog dismisses it and shows it again, so every show path
        // restarts the dialog.
        if(isShowing()){
            dismiss();
        }
        super.show();
    }

}
