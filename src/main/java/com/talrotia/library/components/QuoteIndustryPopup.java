/*
 * Shows a centered, untitled dialog with four bars and percentages describing how a CountTotals
 * total splits into up, down, unchanged and no-trade counts. The constructor sizes the window and
 * binds the views once; bindViews also colors the up and down views from the theme, swapping the
 * two when the red-up setting is active. setData may then be called repeatedly, each time
 * recomputing every percentage and bar size from the new totals.
 */
package com.talrotia.library.components;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.model.CountTotals;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;

public class QuoteIndustryPopup extends Dialog {
    private View upBar, downBar, unchangedBar, noTradeBar;
    private TransTextView upPercent,downPercent,unchangedPercent,noTradePercent;
    private final float twoDp;

    public QuoteIndustryPopup(Context context) {
        super(context);
        twoDp = 2 * AppGlobals.getScaleFactor()
                * AppGlobals.density;
        // The title feature has to be requested before setContentView, since window features can't
        // be changed once content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.com_talrotia_quote_industry_adui_pop);
        // 设置window属性
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
        // The window is 290 by 210 units times the app scale factor and screen density; e.g. scale
        // 1 and density 2 give 580 by 420 px.
        lp.width = (int) (290 * AppGlobals.getScaleFactor() * AppGlobals.density);
        lp.height = (int) (210 * AppGlobals.getScaleFactor() * AppGlobals.density);
        window.setAttributes(lp);
        // An empty BitmapDrawable replaces the window's default dialog background.
        window.setBackgroundDrawable(new BitmapDrawable());
        bindViews();
    }

    private void bindViews() {
        TransTextView upBarTv = (TransTextView) this.findViewById(ViewIds.up_bar);
        TransTextView downBarTv = (TransTextView) this.findViewById(ViewIds.down_bar);
        TransTextView unchangedBarTv = (TransTextView) this.findViewById(ViewIds.nochg_bar);
        TransTextView noTradeBarTv = (TransTextView) this.findViewById(ViewIds.no_trv_bar);
        upPercent = (TransTextView) this.findViewById(ViewIds.up_p);
        downPercent = (TransTextView) this.findViewById(ViewIds.down_p);
        unchangedPercent  = (TransTextView) this.findViewById(ViewIds.nochg_p);
        noTradePercent = (TransTextView) this.findViewById(ViewIds.no_trv_p);
        upBar = this.findViewById(ViewIds.up_per);
        downBar = this.findViewById(ViewIds.down_per);
        unchangedBar= this.findViewById(ViewIds.nochg_per);
        noTradeBar = this.findViewById(ViewIds.no_trv_per);

        ImageView closeBtn = (ImageView) this.findViewById(ViewIds.explain_close);
        AppGlobals.setViewSize(closeBtn, 25, 25);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        int upColor;
        int downColor;
        int noChangeColor;
        int notRv;
        // Attribute order sets the indices read below: 0 up, 1 unchanged, 2 down, 3 no-trade.
        TypedArray a = AppGlobals.currentActivity.obtainStyledAttributes(new int[] {
                AttrRes.com_talrotia_up_txt,//up
                AttrRes.com_talrotia_unchange_txt,//no
                AttrRes.com_talrotia_down_txt,//down
                AttrRes.com_talrotia_notrv_txt});//notrv
        // With the red-up setting the up views take the down attribute and the down views the up
        // one, so the two theme colors trade places.
        if (SettingHelper.upDownColor == SettingHelper.RED_UP) {
            upColor = a.getColor(2, 0xFFFFFFFF);
            noChangeColor = a.getColor(1, 0xFFFFFFFF);
            downColor = a.getColor(0, 0xFFFFFFFF);
            notRv = a.getColor(3, 0xFFFFFFFF);
        } else {
            upColor = a.getColor(0, 0xFFFFFFFF);
            noChangeColor= a.getColor(1, 0xFFFFFFFF);
            downColor = a.getColor(2, 0xFFFFFFFF);
            notRv = a.getColor( 3, 0xFFFFFFFF);
        }
        a.recycle();
        upBarTv.setTextColor(upColor);
        downBarTv.setTextColor(downColor);
        upPercent.setTextColor(upColor);
        downPercent.setTextColor(downColor);
        upBar.setBackgroundColor(upColor);
        downBar.setBackgroundColor(downColor);


    }
    /**
     * A null totals returns before any view is touched, so the previous figures stay shown.
     */
    public void setData(CountTotals totals){
        if(totals == null){
            return;
        }
        long up = totals.getUp();
        long down = totals.getDown();
        long no = totals.getNo();
        long noTrv = totals.getNoTrv();
        // Each division below sits in the branch for a nonzero count, so total is then at least 1;
        // when all four counts are 0 every bar is hidden and every label reads 0.0%.
        long total = up+down+no+noTrv;
        if (up == 0) {
            upBar.setVisibility(View.GONE);
            upPercent.setText("0.0%");
        } else {
            upBar.setVisibility(View.VISIBLE);
            // The label uses floating-point division formatted to one decimal place; e.g. up 3 of
            // total 7 gives 42.857..., shown as 42.9%.
            upPercent.setText(StringUtil.formatFixed((double) up*100 / total, 1) + "%");
            // The bar size uses integer division, so 3 of 7 gives 300 / 7 = 42, while 1 of 200
            // gives 0 and is raised to 1 so a nonzero share never gets size 0.
            int imageWidthUp = (int) (100 * up / total);
            if (imageWidthUp == 0) {
                AppGlobals.setViewSize(upBar, 0, 1);
            } else {
                AppGlobals.setViewSize(upBar, 0, imageWidthUp);
            }
        }
        // The down, unchanged and no-trade rows repeat the up row's computation with their own
        // counts.
        if (down == 0) {
            downBar.setVisibility(View.GONE);
            downPercent.setText("0.0%");
        } else {
            downBar.setVisibility(View.VISIBLE);
            downPercent.setText(StringUtil.formatFixed((double) down*100 / total, 1) + "%");
            int imageWidthDown = (int) (100 * down / total);
            if (imageWidthDown == 0) {
                AppGlobals.setViewSize(downBar, 0, 1);
            } else {
                AppGlobals.setViewSize(downBar, 0, imageWidthDown);
            }
        }
        if (no == 0) {
            unchangedBar.setVisibility(View.GONE);
            unchangedPercent.setText("0.0%");
        } else {
            unchangedBar.setVisibility(View.VISIBLE);
            unchangedPercent.setText(StringUtil.formatFixed((double) no*100 / total, 1) + "%");
            int imageWidthNo = (int) (100 * no / total);
            if (imageWidthNo == 0) {
                AppGlobals.setViewSize(unchangedBar, 0, 1);
            } else {
                AppGlobals.setViewSize(unchangedBar, 0, imageWidthNo);
            }
        }
        if (noTrv == 0) {
            noTradeBar.setVisibility(View.GONE);
            noTradePercent.setText("0.0%");
        } else {
            noTradeBar.setVisibility(View.VISIBLE);
            noTradePercent.setText(StringUtil.formatFixed((double) noTrv*100 / total, 1) + "%");
            int imageWidthNoTrv = (int) (100 * noTrv / total);
            if (imageWidthNoTrv == 0) {
                AppGlobals.setViewSize(noTradeBar, 0, 1);
            } else {
                AppGlobals.setViewSize(noTradeBar, 0, imageWidthNoTrv);
            }
        }
    }
}
