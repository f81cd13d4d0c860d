package com.talrotia.library.components;

import android.app.Dialog;
import android.content.Context;

/** The sort options pop-up of the top-20 ranking (MarketRankFragment shows it from its rank bar). */
public class Top20SortPopupWindow extends Dialog {

    public Top20SortPopupWindow(Context context) {
        super(context);
    }
}
