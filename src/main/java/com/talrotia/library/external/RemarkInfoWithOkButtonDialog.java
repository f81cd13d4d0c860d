/*
 * Dialog with an OK button that also shows a remark text; each setter stores its value and writes
 * it to the matching view only if that view already exists, and initViews finds the remark view
 * and scales its text to 14.
 */
package com.talrotia.library.external;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.TransTextView;

public class RemarkInfoWithOkButtonDialog extends InfoBaseDialog {
    private TextView remarkView;
    private String remark;
    private String okButtonText;
    private String title;

    /**
     * @param context
     * @param theme
     */
    public RemarkInfoWithOkButtonDialog(Context context, int theme) {
        super(context, theme, TYPE_OK_BUTTON);
    }

    public void setRemark(String remark) {
        this.remark = remark;
        if (remarkView != null)
            remarkView.setText(remark);
    }

    public void setOkButtonText(String okButtonText) {
        this.okButtonText = okButtonText;
        if (buttonOk != null)
            buttonOk.setText(okButtonText);
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleTrans != null)
            titleTrans.setText(title);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // remarkView stays null until this runs, so setRemark calls made earlier only keep the
        // string in the field and do not reach the screen.
        remarkView = (TextView) view.findViewById(ViewIds.remark);
        AppJumpUtil.setScaledTextSize(remarkView, 14.0F);
    }


}
