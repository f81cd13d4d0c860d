/*
 * Builds a title-less dialog holding a plain list of five rows, each the portfolio label followed
 * by its number 1 to 5. A tap closes the dialog and passes the tapped row's number to the listener
 * set with setOnPortfolioSelectedListener. The listener can be set after construction, because it
 * is read only when a row is tapped.
 */
package com.talrotia.library.components;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talrotia.library.android.util.AppJumpUtil;

import java.util.ArrayList;
import java.util.List;

import app.res.StringRes2;

/**
 * Lists the numbered HK portfolios, 1 to 5, and reports the one tapped; the A-share portfolio is
 * not offered here.
 */
public class PortfolioPickerDialog extends Dialog {
    private static final int PORTFOLIO_COUNT = 5;
    private OnPortfolioSelectedListener listener;

    public PortfolioPickerDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= PORTFOLIO_COUNT; i++) {
            // Row i shows the label from StringRes2.com_talrotia_portfolio, a space and i, for
            // example the label then " 3" for the third row.
            names.add(AppJumpUtil.getResString(StringRes2.com_talrotia_portfolio) + " " + i);
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            if (listener != null) {
                // List positions start at 0, so the first row reports portfolio 1 and the last
                // reports 5.
                listener.onPortfolioSelected(position + 1);
            }
        });
        setContentView(listView);
    }

    public void setOnPortfolioSelectedListener(OnPortfolioSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnPortfolioSelectedListener {
        void onPortfolioSelected(int portfolioId);
    }
}
