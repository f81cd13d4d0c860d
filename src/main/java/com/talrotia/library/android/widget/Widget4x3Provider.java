/*
 * Hands the light 4x3 widget's rows, quotes and refresh time to its list service.
 */
package com.talrotia.library.android.widget;

import java.util.List;
import java.util.Map;

import app.res.LayoutRes;

/** The light 4x3 home-screen widget (WidgetProvider): its rows go to MyWidget4x3Service. */
public class Widget4x3Provider extends WidgetProvider {

    public Widget4x3Provider() {
        // Uses the list layout and watchlist mode of the 4x2 providers. Only the size string and
        // the service class differ.
        super("4x3", LayoutRes.com_talrotia_widget_list_ly, MyWidget4x3Service.class, true);
    }

    @Override
    void setRows(List codes, Map quotes, String refreshTime) {
        MyWidget4x3Service.codes = codes;
        MyWidget4x3Service.quotes = quotes;
        MyWidget4x3Service.refreshTime = refreshTime;
    }
}
