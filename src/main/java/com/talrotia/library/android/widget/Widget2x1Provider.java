package com.talrotia.library.android.widget;

import java.util.List;
import java.util.Map;

import app.res.LayoutRes;

/** The light 2x1 home-screen widget (WidgetProvider): its rows go to MyWidget2x1Service. */
public class Widget2x1Provider extends WidgetProvider {

    public Widget2x1Provider() {
        super("2x1", LayoutRes.com_talrotia_widget_small_ly, MyWidget2x1Service.class, false);
    }

    @Override
    void setRows(List codes, Map quotes, String refreshTime) {
        MyWidget2x1Service.codes = codes;
        MyWidget2x1Service.quotesByCode = quotes;
    }
}
