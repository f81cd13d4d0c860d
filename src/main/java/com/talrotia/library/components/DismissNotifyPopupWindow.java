/*
 * PopupWindow whose dismiss requests, including the framework's own on outside taps, reach a
 * listener instead of closing the window; closing is left to dismissWithoutCallback.
 */
package com.talrotia.library.components;

import android.view.View;
import android.widget.PopupWindow;

// dismiss() only notifies the listener; dismissWithoutCallback() actually closes the window.
public class DismissNotifyPopupWindow extends PopupWindow
{
    public interface OnDismissListener {
        void onDismiss();
    }

    private OnDismissListener listener;

    public DismissNotifyPopupWindow(View contentView, int width, int height, boolean focusable)
    {
        super(contentView, width, height, focusable);
    }
    
    /**
     * Goes straight to PopupWindow's dismiss, so the window closes without firing the listener.
     */
    public void dismissWithoutCallback(){
    	 super.dismiss();
    }

    public void setDismissListener(OnDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // With no listener set, this does nothing and the popup stays open.
        if (listener != null) listener.onDismiss();
    }
}
