package com.talrotia.library.android.widget;

import java.util.List;
import java.util.Map;

import app.res.LayoutRes;

/** The dark 2x1 home-screen widget (WidgetProvider): its rows go to MyWidget2x1ServiceDark. */
public class Widget2x1ProviderDark extends WidgetProvider {

    public Widget2x1ProviderDark() {
        super("2x1", LayoutRes.com_talrotia_widget_small_ly, MyWidget2x1ServiceDark.class, false);
    }

    @Override
    void setRows(List codes, Map quotes, String refreshTime) {
        MyWidget2x1ServiceDark.codes = codes;
        MyWidget2x1ServiceDark.quotesByCode = quotes;
    }
}
