/*
 * Shows a confirm-or-cancel prompt offering to import portfolio holdings. Back and outside taps
 * are disabled. Confirm dismisses the dialog and then calls ImportTipListener.onConfirm if a
 * listener is set. Cancel only dismisses it.
 */
package com.talrotia.library.marketdata.watchlist;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;

public class ImportTipDialog extends Dialog
{
    private ImportTipListener listener;

    public ImportTipDialog(Context context)
    {
        super(context);
        setupViews();
    }

    public interface ImportTipListener
    {
        void onConfirm();
    }

    private void setupViews()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(LayoutRes.com_talrotia_import_watchlist_tip_pop);
        Window window = getWindow();
        if (window != null)
        {
            // This is three fifths of the screen width after integer division by 5, so 1080 gives
            // 648.
            int width = (AppJumpUtil.screenValue / 5) * 3;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = width;
            params.dimAmount = 0f;
            window.setAttributes(params);
        }
        View btnConfirm = findViewById(ViewIds.btn_confirm);
        View btnCancel = findViewById(ViewIds.btn_cancel);
        btnConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
                if (listener != null)
                {
                    listener.onConfirm();
                }
            }
        });
        // Cancel notifies no listener, so the caller cannot tell a cancel from a dialog that was
        // never answered.
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }

    public void setListener(ImportTipListener listener)
    {
        this.listener = listener;
    }
}
