package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.model.CountTotals;
import app.res.AttrRes;

import com.talrotia.library.external.utils.SettingHelper;

/**
 * The advance/decline bar of the industry screens: one segment each for the up, unchanged, down
 * and no-turnover counts of the selected industry, as wide as its count; a tap opens
 * QuoteIndustryPopup with the same counts.
 */
public class QuoteADUIBar extends LinearLayout {
    private final TransTextView[] segments = new TransTextView[4];
    private CountTotals totals;
    private String code;

    public QuoteADUIBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Same colours as QuoteIndustryPopup: upDownColor 0 swaps the up and down attributes.
        TypedArray a = context.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_up_txt,
                AttrRes.com_talrotia_unchange_txt,
                AttrRes.com_talrotia_down_txt,
                AttrRes.com_talrotia_notrv_txt,
                AttrRes.com_talrotia_page_bg});
        boolean swap = SettingHelper.upDownColor == SettingHelper.RED_UP;
        int[] colors = {a.getColor(swap ? 2 : 0, 0xFFFFFFFF), a.getColor(1, 0xFFFFFFFF),
                a.getColor(swap ? 0 : 2, 0xFFFFFFFF), a.getColor(3, 0xFFFFFFFF)};
        int words = a.getColor(4, 0xFFFFFFFF);   // the page's ground, as words on rise and fall grounds take it
        a.recycle();
        for (int i = 0; i < segments.length; i++) {
            segments[i] = new TransTextView(context, null);
            segments[i].alignCenter();
            segments[i].setBackgroundColor(colors[i]);
            segments[i].setTextColor(words);
            addView(segments[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0));
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (totals != null) {
                    QuoteIndustryPopup popup = new QuoteIndustryPopup(getContext());
                    popup.setData(totals);
                    popup.show();
                }
            }
        });
    }

    /** Another industry: the counts of the previous one are cleared until its own arrive. */
    public void setCode(String code) {
        if (code == null || !code.equals(this.code)) {
            setData(null);
        }
        this.code = code;
    }

    /** Null counts empty the bar; a count of 0 hides its segment. */
    public void setData(CountTotals totals) {
        this.totals = totals;
        Long[] counts = totals == null ? new Long[4]
                : new Long[]{totals.getUp(), totals.getNo(), totals.getDown(), totals.getNoTrv()};
        for (int i = 0; i < segments.length; i++) {
            long count = counts[i] == null ? 0 : counts[i];
            segments[i].setText(String.valueOf(count));
            segments[i].setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            ((LayoutParams) segments[i].getLayoutParams()).weight = count;
        }
        requestLayout();
    }
}
