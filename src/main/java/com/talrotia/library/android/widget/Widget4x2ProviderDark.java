/*
 * Hands the dark 4x2 widget's rows and refresh time to its list service. The quotes go into that
 * service's quotes field.
 */
package com.talrotia.library.android.widget;

import java.util.List;
import java.util.Map;

import app.res.LayoutRes;

/** The dark 4x2 home-screen widget (WidgetProvider): its rows go to MyWidget4x2ServiceDark. */
public class Widget4x2ProviderDark extends WidgetProvider {

    public Widget4x2ProviderDark() {
        // The size "4x2" goes into each click action's name, the same names the light 4x2 builds.
        super("4x2", LayoutRes.com_talrotia_widget_list_ly, MyWidget4x2ServiceDark.class, true);
    }

    @Override
    void setRows(List codes, Map quotes, String refreshTime) {
        MyWidget4x2ServiceDark.codes = codes;
        MyWidget4x2ServiceDark.quotes = quotes;
        MyWidget4x2ServiceDark.refreshTime = refreshTime;
    }
}
