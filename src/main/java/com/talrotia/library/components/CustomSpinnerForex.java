/*
 * A LinearLayout-based selector header with a TransTextView title, an icon and a detached ListView
 * styled as a drop-down list. XML attributes control the text color and size, icon visibility, a
 * list shadow and list padding. Once setOnItemClickListener wires them, row taps go to
 * onListItemClick, which closes the popup window if one exists. The title changes only through
 * setSpinnerText, which adds titlePrefix. setAdapter hands its adapter to the ListView alone.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppJumpUtil;

import app.res.LayoutRes;
import app.res.StyleableIds;
import app.res.ViewIds;

public class CustomSpinnerForex extends LinearLayout {

    /**
     * Marks the adapters that setAdapter accepts; it adds nothing to BaseAdapter.
     */
    public static abstract class ForexSpinnerAdapter extends BaseAdapter {
    }

    private Context context;

    private View rootView;
    private TransTextView titleView;
    private ListView listView;
    private PopupWindow popupWindow;
    private OnItemClickedListener itemClickListener;

    private float textSize = 18f;

    private int popupBackgroundColor = Color.WHITE;
    private Drawable popupBackground;
    /**
     * Half of AppJumpUtil.screenValue, truncated; e.g. 1080 gives 540.
     */
    private int popupWidth = (int) (AppJumpUtil.screenValue * 0.5);
    private int popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public static int listPadding = 10;
    /**
     * Ten scaled pixels; e.g. scale factor 1.0 and density 3.0 give 30.
     */
    private final int offset = (int) (10 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);

    private String titlePrefix = "";

    public ImageView iconView;

    /**
     * Use for XML
     */
    public CustomSpinnerForex(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // With a non-null root the inflater attaches the layout and returns this view, so rootView
        // is the spinner.
        rootView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_custom_spinner_trans, this);
        rootView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getAdapter(CustomSpinnerForex.this);
            }
        });
        titleView = (TransTextView) findViewById(ViewIds.title);

        // get properties from XML
        TypedArray ta = context.obtainStyledAttributes(attrs,
                StyleableIds.TestView);

        // The title is opaque white when the attribute is absent.
        int textColor = ta.getColor(StyleableIds.TestView_textColor, 0xFFFFFFFF);
        setSpinnerTextColor(textColor);
        textSize = ta.getDimension(StyleableIds.TestView_textSize, textSize);
        setSpinnerTextSize(textSize);

        // True keeps the icon visible; only an explicit false hides it.
        boolean iconGone = ta.getBoolean(StyleableIds.TestView_iconVisible, true);
        boolean needShadow = ta.getBoolean(StyleableIds.TestView_shadowVisibility, false);
        boolean needListPadding = ta.getBoolean(StyleableIds.TestView_listPadding, false);

        ta.recycle();
        iconView = (ImageView) findViewById(ViewIds.icon);
        if (!iconGone) {
            iconView.setVisibility(View.GONE);
        }
        AppJumpUtil.setViewSize(iconView, 15, 15);

        // Inflated without a parent, so it is not part of this layout; the divider is one scaled
        // pixel, truncated.
        listView = (ListView) LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_custom_spinner_listview, null);
        listView.setDividerHeight((int) (1 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density));

        // add shadow to ListView if set in XML
        if (needShadow) {
            // Adds a half-transparent black shadow, offset 5 downward with radius 10, around the
            // list.
            ShadowHelper.applyShadow(new ShadowProperty().setShadowColor(0x88000000).setShadowDy(5).setShadowRadius(10), listView, -1);
        }
        if (needListPadding) {
            // Uses the static listPadding on every side.
            setListViewPadding(true);
        }
    }

    // no adapter is kept by this spinner
    static ForexSpinnerAdapter getAdapter(CustomSpinnerForex spinner) {
        return null;
    }

    /**
     * Only closes the window; no selection or listener call happens on a row tap here.
     */
    private void onListItemClick(AdapterView<?> parent, final View view, int position, long id) {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    @Keep
    public interface OnItemClickedListener {
        void onItemClick(int position);
    }

    public void setPopupWidth(int popupWidth) {
        this.popupWidth = popupWidth;
    }

    /**
     * Notifies only when a listener is set; setSelection changes nothing in this class.
     */
    public void setOnItemClick(int position) {
        if (itemClickListener != null) {
            setSelection(position);
            itemClickListener.onItemClick(position);
        }
    }

    public void setOnItemClickListener(OnItemClickedListener listener) {
        this.itemClickListener = listener;
        // Row taps have no handler until this method is called.
        listView.setOnItemClickListener((parent, view, positoin, id) -> {
            onListItemClick(parent, view, positoin, id);
        });
    }

    public void setTextViewVisibility(boolean visible) {
        if (visible) {
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    /**
     * Applies the static listPadding to all four sides whatever the argument; the value is shared
     * by every instance.
     */
    public void setListViewPadding(boolean notUse) {
        listView.setPadding(listPadding, listPadding, listPadding, listPadding);
    }

    public void setSpinnerTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setSpinnerTextSize(float textSize) {
        this.textSize = textSize;
        // The stored size is scaled by the helper before it is applied.
        AppJumpUtil.setScaledTextSize(titleView, this.textSize);
    }

    public void setSpinnerIcon(int resId) {
        // Enlarges the icon from its initial 15 by 15 before setting the image.
        AppJumpUtil.setViewSize(iconView, 28, 28);
        iconView.setImageResource(resId);
    }

    public void setIconVisibility(boolean onOff) {
        if (onOff) {
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closing the popup on detach keeps it from outliving this view.
        super.onDetachedFromWindow();

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The title is not set from the adapter; callers set it with setSpinnerText.
     */
    public void setAdapter(ForexSpinnerAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setSelection(int position) {
    }

    public void setSpinnerText(Object x) {
        // Only String values change the text, and only while the title is visible.
        if (x instanceof String && titleView.getVisibility() == View.VISIBLE) {
            titleView.setText(titlePrefix + (String) x);
        }
    }

    public void setTitleTextPrefix(String prefix) {
        this.titlePrefix = prefix;
    }

    /**
     * The color and the drawable exclude each other: setting one resets the other.
     */
    public void setPopupBackgroundColor(int color) {
        popupBackgroundColor = color;
        popupBackground = null;
    }

    public void setPopupBackGroundDrawable(Drawable drawable) {
        popupBackground = drawable;
        popupBackgroundColor = Color.WHITE;
    }

    public void setPopupBackGroundDrawable(int drawableResId) {
        // Resolved through the context given to the constructor.
        setPopupBackGroundDrawable(context.getResources().getDrawable(drawableResId));
    }

    public void setListViewBackground(Drawable drawable) {
        AppJumpUtil.setBackgroundSafe(listView, drawable);
    }

}
