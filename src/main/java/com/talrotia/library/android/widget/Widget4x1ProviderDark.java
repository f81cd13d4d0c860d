/*
 * Feeds the dark 4x1 widget's list service through its static fields, with the refresh time and a
 * turnover taken from the quotes.
 */
package com.talrotia.library.android.widget;

import java.util.List;
import java.util.Map;

import app.res.LayoutRes;

/** The dark 4x1 home-screen widget (WidgetProvider): its rows go to MyWidget4x1ServiceDark. */
public class Widget4x1ProviderDark extends WidgetProvider {

    public Widget4x1ProviderDark() {
        super("4x1", LayoutRes.com_talrotia_widget_small_ly, MyWidget4x1ServiceDark.class, false);
    }

    @Override
    void setRows(List codes, Map quotes, String refreshTime) {
        MyWidget4x1ServiceDark.codes = codes;
        MyWidget4x1ServiceDark.quotesByCode = quotes;
        MyWidget4x1ServiceDark.refreshTime = refreshTime;
        // Reads field "37" of the HSIS.AOI quote, which is still in quotes after the code is
        // dropped from the rows. The empty map from onEmpty gives an empty turnover.
        MyWidget4x1ServiceDark.turnover = quotes.get("HSIS.AOI") == null ? "" : (String) ((Map) quotes.get("HSIS.AOI")).get("37");
    }
}
