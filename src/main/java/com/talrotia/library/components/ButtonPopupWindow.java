/*
 * Popup with a message and two buttons, shown centered over a given view. A click on either button
 * calls the matching ButtonPopupListener method, if one is set, and then closes the popup. Because
 * it is focusable, has a background and is touchable outside, an outside tap or a back press also
 * closes it, and then no listener method runs.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talrotia.library.android.util.AppGlobals;

import app.res.LayoutRes;
import app.res.ViewIds;

public class ButtonPopupWindow extends PopupWindow {
    private View contentView;
    private TransTextView messageView;
    private TransTextView firstButton;
    private TransTextView secondButton;

    private ButtonPopupListener listener;

    public void setListener(ButtonPopupListener listener) {
        this.listener = listener;
    }

    public ButtonPopupWindow(Context context, String message, String buttonText1, String buttonText2) {
        super(context);

        contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_btn_popup, null);
        setContentView(contentView);

        setFocusable(true);
        // A background drawable is what lets PopupWindow handle outside touches and the back key.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        // Measure size based on screen
        setWidth((int) (0.7 * AppGlobals.screenValue));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        messageView = contentView.findViewById(ViewIds.text);
        firstButton = contentView.findViewById(ViewIds.btn1);
        secondButton = contentView.findViewById(ViewIds.btn2);

        messageView.setText(message);
        firstButton.setText(buttonText1);
        secondButton.setText(buttonText2);

        // Field initializers run before the rest of the constructor body, so clickListener is
        // already set here.
        firstButton.setOnClickListener(clickListener);
        secondButton.setOnClickListener(clickListener);
    }

    public void showAtCenter(View root) {
        // A null anchor shows nothing.
        if (root == null) return;
        showAtLocation(root, Gravity.CENTER, 0, 0);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() ==  ViewIds.btn1) {
                if (listener != null) listener.onPrimaryClick();
            } else if (v.getId() ==  ViewIds.btn2) {
                if (listener != null) listener.onSecondaryClick();
            }
            // The popup closes on any click on either button, whether or not a listener is set.
            dismiss();
        }
    };

    public interface ButtonPopupListener {
        void onPrimaryClick();
        void onSecondaryClick();
    }
}
