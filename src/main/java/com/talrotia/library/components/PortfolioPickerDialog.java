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
 * Dialog listing the numbered HK portfolios (1 to 5); picking one reports its number to the
 * listener and closes the dialog.
 */
public class PortfolioPickerDialog extends Dialog {

    public interface OnPortfolioSelectedListener {
        void onPortfolioSelected(int portfolioId);
    }

    private static final int FIRST = 1, LAST = 5;
    private OnPortfolioSelectedListener listener;

    public PortfolioPickerDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        List<String> names = new ArrayList<>();
        for (int i = FIRST; i <= LAST; i++) {
            names.add(AppJumpUtil.getResString(StringRes2.com_talrotia_portfolio) + " " + i);
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onPortfolioSelected(FIRST + position);
            }
            dismiss();
        });
        setContentView(listView);
    }

    public void setOnPortfolioSelectedListener(OnPortfolioSelectedListener listener) {
        this.listener = listener;
    }
}
