/*
 * Hands the light 4x2 widget's watchlist rows, their quotes and the refresh time to its list
 * service.
 */
package com.talrotia.library.android.widget;

import java.util.List;
import java.util.Map;

import app.res.LayoutRes;

/** The light 4x2 home-screen widget (WidgetProvider): its rows go to MyWidget4x2Service. */
public class Widget4x2Provider extends WidgetProvider {

    public Widget4x2Provider() {
        // The true flag makes buildViews load the watchlist and makes onParsed drop the first
        // parsed code.
        super("4x2", LayoutRes.com_talrotia_widget_list_ly, MyWidget4x2Service.class, true);
    }

    @Override
    void setRows(List codes, Map quotes, String refreshTime) {
        MyWidget4x2Service.codes = codes;
        MyWidget4x2Service.quotesByCode = quotes;
        MyWidget4x2Service.refreshTime = refreshTime;
    }
}
