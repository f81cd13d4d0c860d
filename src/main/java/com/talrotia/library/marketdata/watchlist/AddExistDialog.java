/*
 * Shows a pop-up for a stock that is already in a portfolio, with its portfolio label, stock code
 * and name, and lets the user accumulate, overwrite or cancel. The constructor builds the window
 * and wires all three buttons to one click listener. bind fills in the text for one stock, and
 * setListener registers who receives the choice. Every button press forwards the choice to the
 * listener, if one is set, and then closes the dialog.
 */
package com.talrotia.library.marketdata.watchlist;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

public class AddExistDialog extends Dialog
{
    private TransTextView titleView;
    private TransTextView codeView;
    private TransTextView nameView;
    private TransTextView accumulateButton;
    private TransTextView overwriteButton;
    private TransTextView cancelButton;
    private AddExistListener listener;
    /**
     * One listener serves all three buttons and tells them apart by view id; each path calls the
     * listener first and dismisses afterwards, so the dialog closes even when no listener was set.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if (id == ViewIds.accumulate)
            {
                if (listener != null)
                {
                    listener.onAccumulate();
                }
            }
            else if (id == ViewIds.overwrite)
            {
                if (listener != null)
                {
                    listener.onOverwrite();
                }
            }
            else if (id == ViewIds.cancel)
            {
                if (listener != null)
                {
                    listener.onCancel();
                }
            }
            dismiss();
        }
    };

    public AddExistDialog()
    {
        // The context is AppJumpUtil.currentActivity, so the dialog must be created while an
        // activity is registered there.
        super(AppJumpUtil.currentActivity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.com_talrotia_addexistdialog);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The width is 70% of AppJumpUtil.screenValue, truncated to int; for example, 1080 gives
        // 756.
        layoutParams.width = (int) (AppJumpUtil.screenValue * 0.70);
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new BitmapDrawable(AppJumpUtil.appResources));
        // A dim amount of zero leaves the screen behind the dialog undarkened.
        getWindow().setDimAmount(0f);
        titleView = ((TransTextView) findViewById(ViewIds.whichPor));
        codeView = (TransTextView) findViewById(ViewIds.code);
        nameView = (TransTextView) findViewById(ViewIds.name);
        accumulateButton = (TransTextView) findViewById(ViewIds.accumulate);
        overwriteButton = (TransTextView) findViewById(ViewIds.overwrite);
        cancelButton = (TransTextView) findViewById(ViewIds.cancel);
        accumulateButton.setOnClickListener(clickListener);
        overwriteButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    /**
     * Positions below 6 show the portfolio label with the number appended, so position 3 reads as
     * the label, a space and "3". Position 6 and above shows the separate A-share portfolio label
     * with no number. The code is formatted by StringUtil.formatStockCode with 5 as its second
     * argument.
     */
    public void bind(int position, String code, String name)
    {
        if (position < 6)
        {
            titleView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_portfolio) + " " + position);
        }
        else
        {
            titleView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_portfolio));
        }
        codeView.setText(StringUtil.formatStockCode(code, 5));
        nameView.setText(name);
    }

    public interface AddExistListener
    {
        void onCancel();

        void onAccumulate();

        void onOverwrite();
    }

    public void setListener(AddExistListener listener)
    {
        this.listener = listener;
    }
}
