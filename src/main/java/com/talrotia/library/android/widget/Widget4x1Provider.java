/*
 * Passes the light 4x1 widget's rows, refresh time and a turnover value to its list service's
 * static fields.
 */
package com.talrotia.library.android.widget;

import java.util.List;
import java.util.Map;

import app.res.LayoutRes;

/** The light 4x1 home-screen widget (WidgetProvider): its rows go to MyWidget4x1Service. */
public class Widget4x1Provider extends WidgetProvider {

    public Widget4x1Provider() {
        super("4x1", LayoutRes.com_talrotia_widget_small_ly, MyWidget4x1Service.class, false);
    }

    @Override
    void setRows(List codes, Map quotes, String refreshTime) {
        MyWidget4x1Service.codes = codes;
        MyWidget4x1Service.quotesByCode = quotes;
        MyWidget4x1Service.refreshTime = refreshTime;
        // HSIS.AOI stays in quotes, though onParsed drops it from codes. Without it, as with the
        // empty map onEmpty sends, turnover is an empty string.
        MyWidget4x1Service.turnover = quotes.get("HSIS.AOI") == null ? "" : (String) ((Map) quotes.get("HSIS.AOI")).get("37");
    }
}
