package com.talrotia.library.marketdata.watchlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import app.res.LayoutRes;
import app.res.ViewIds;

/**
 * The watchlist title bar's "more" menu: sort, edit, font size and the quick-trade toggle; each
 * row reports to the host's Callback, which dismisses the popup.
 */
public class MorePopup extends PopupWindow {

    public interface Callback {
        void onSortSelected();

        void onEditSelected();

        boolean isOrderEnabled();

        void onOrderChanged(boolean modeOn);

        void onFontSizeSelected();
    }

    private final Callback callback;
    private final View editRow;
    private final View fontSizeRow;
    private final CheckBox orderBox;

    public MorePopup(Context context, Callback callback) {
        this.callback = callback;
        View contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_watchlist_more_pop, null);
        editRow = contentView.findViewById(ViewIds.more_edit);
        fontSizeRow = contentView.findViewById(ViewIds.more_font_size);
        orderBox = contentView.findViewById(ViewIds.more_order);
        contentView.findViewById(ViewIds.more_sort).setOnClickListener(v -> callback.onSortSelected());
        editRow.setOnClickListener(v -> callback.onEditSelected());
        fontSizeRow.setOnClickListener(v -> callback.onFontSizeSelected());
        orderBox.setOnClickListener(v -> callback.onOrderChanged(orderBox.isChecked()));
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * Shows the menu under anchor: the edit row on the watchlist tab, the font-size row in a list
     * view mode, and the quick-trade toggle (checked as the host reports) when orderVisible.
     */
    public void show(View anchor, boolean editVisible, boolean fontSizeVisible, boolean orderVisible) {
        editRow.setVisibility(editVisible ? View.VISIBLE : View.GONE);
        fontSizeRow.setVisibility(fontSizeVisible ? View.VISIBLE : View.GONE);
        orderBox.setVisibility(orderVisible ? View.VISIBLE : View.GONE);
        orderBox.setChecked(callback.isOrderEnabled());
        showAsDropDown(anchor);
    }
}
