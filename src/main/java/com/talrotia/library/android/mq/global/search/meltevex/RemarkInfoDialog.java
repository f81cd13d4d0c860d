/*
 * Shows a remark text in an info dialog whose close button sits at the top right, on top of
 * InfoBaseDialog. Once initViews has run, the remark view has a scaled 14 text size and the title
 * holds a fixed reminder string. After that, setRemark and setTitle update the view directly.
 * Before that, setTitle is ignored and setRemark only stores the text in the field.
 */
package com.talrotia.library.android.mq.global.search.meltevex;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.InfoBaseDialog;

import app.res.StringRes2;
import app.res.ViewIds;

/**添加重要说明Dialog**/
@Keep
public class RemarkInfoDialog extends InfoBaseDialog {
    private String remark;
    private TextView remarkTextView;

    public RemarkInfoDialog(Context act, int Wscale) {
        super(act, Wscale, InfoBaseDialog.TYPE_CLOSE_RIGHT_TOP);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        remarkTextView = (TextView) view.findViewById(ViewIds.remark);
        AppGlobals.setScaledTextSize(remarkTextView, 14.0F);
        // The fixed title is set on every initViews call, so a title passed to setTitle beforehand
        // is replaced here.
        titleTrans.setText(AppGlobals.getResString(StringRes2.com_talrotia_dashboard_raldelia_southbound_ranking_pop_reminder));
    }


    public void setRemark(String remark) {
        this.remark = remark;
        if (remarkTextView != null) {
            remarkTextView.setText(remark);
        }
    }

    public void setTitle(String title) {
        if (titleTrans != null) {
            titleTrans.setText(title);
        }
    }
}
