/*
 * Holds the intent extra keys, the result broadcast action and an interval value, shared by the
 * widget classes in this package.
 */
package com.talrotia.library.android.widget;

public final class WidgetKey {

    static String widgetNameKey = "widgetName";
    static String selectorDataKey = "selectorData" ;
    static String newsDataKey = "newsData";
    static String widgetSelectorUrlKey = "widget_selector_url";
    static String widgetNewsUrlKey = "widget_news_url";
    /**
     * Action of the broadcast that onReceive treats as a finished data request.
     */
    static String updateRefreshAction = "com.talrotia.widget.update_refresh_data";
    static int updateIntervalMs = 15000;
}
