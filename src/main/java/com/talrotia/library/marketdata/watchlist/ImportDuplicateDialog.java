/*
 * Asks whether imported holdings should be added to the existing list or replace it. Back and
 * outside taps are disabled, so the dialog closes only through its three buttons. Accumulate and
 * replace dismiss the dialog and then call the matching DuplicateListener method if one is set.
 * Cancel only dismisses and tells no listener.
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

public class ImportDuplicateDialog extends Dialog
{
    private DuplicateListener listener;

    public ImportDuplicateDialog(Context context)
    {
        super(context);
        setupViews();
    }

    public interface DuplicateListener
    {
        void onAccumulate();

        void onReplace();
    }

    private void setupViews()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With both cancel paths off, the cancel button is the only way to leave without choosing.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(LayoutRes.com_talrotia_import_watchlist_duplicate_pop);
        Window window = getWindow();
        if (window != null)
        {
            // The division runs first on integers, so the width is three fifths of the screen
            // rounded down to a fifth; 1080 gives 216 × 3 = 648, and so does 1083.
            int width = (AppJumpUtil.screenValue / 5) * 3;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = width;
            params.dimAmount = 0f;
            window.setAttributes(params);
        }
        View accumulate = findViewById(ViewIds.btn_accumulate);
        View replace = findViewById(ViewIds.btn_replace);
        View cancel = findViewById(ViewIds.btn_cancel);
        accumulate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed before the listener runs, so work in the callback
                // happens with the pop-up already gone.
                dismiss();
                if (listener != null)
                {
                    listener.onAccumulate();
                }
            }
        });
        replace.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
                if (listener != null)
                {
                    listener.onReplace();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }

    public void setListener(DuplicateListener listener)
    {
        this.listener = listener;
    }
}
