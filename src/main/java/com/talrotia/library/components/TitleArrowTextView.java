package com.talrotia.library.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A column title of a sortable list: its text with the sort arrow beside it.
 */
public class TitleArrowTextView extends AppCompatTextView {

    public TitleArrowTextView(Context context) {
        super(context);
    }

    public TitleArrowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The arrow on the given side ("left" or "right"); null takes it away. */
    public void setArrow(Drawable arrow, String side) {
        if (arrow != null) {
            arrow.setBounds(0, 0, arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight());
        }
        if ("left".equals(side)) {
            setCompoundDrawables(arrow, null, null, null);
        } else {
            setCompoundDrawables(null, null, arrow, null);
        }
    }

    /** Aligns the title "left", "center" or "right". */
    public void setLocation(String location) {
        int horizontal = "right".equals(location) ? Gravity.END
                : "center".equals(location) ? Gravity.CENTER_HORIZONTAL : Gravity.START;
        setGravity(horizontal | Gravity.CENTER_VERTICAL);
    }

    /** A title on two lines. */
    public void setTitles(String first, String second) {
        setText(first + "\n" + second);
    }
}
