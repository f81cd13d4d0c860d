/*
 * Builds the RemoteViews of each home-screen widget and runs its refresh cycle. onUpdate and the
 * refresh click build the views and queue a data request to MyJobIntentService. A broadcast with
 * WidgetKey.updateRefreshAction brings the selector rows and news back into onReceive. There an
 * anonymous WidgetListener trims the rows and passes them to the subclass's setRows, which stores
 * them in the list service's static fields, and the first news row fills the headline.
 * WidgetUtil.cachedCodes is shared state: buildViews loads it before requestWidgetData reads it,
 * so buildViews must run first.
 */
package com.talrotia.library.android.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.futures.watchlist.FutureUtil;
import app.news.NewsJsonParser;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * The home-screen widgets besides the dark 4x3 one (Widget4x3ProviderDark), one provider per size
 * and theme. Each asks its rows through MyJobIntentService as the dark 4x3 does and hands them to
 * its list service: the 2x1 and 4x1 show the index and the HSI future; the 4x2 and 4x3 show the
 * future's head row, then the watchlist, with the latest story.
 */
public abstract class WidgetProvider extends AppWidgetProvider {

    /**
     * Part of every click action's name, so each size answers only its own actions.
     */
    private final String size;
    private final int layoutId;
    /**
     * The RemoteViewsService that fills the list. It is bound only when at least one widget id
     * exists.
     */
    private final Class<?> service;
    /**
     * True for the list widgets. They load the watchlist, send its codes with a news request, and
     * drop the first parsed code.
     */
    private final boolean watchlist;

    WidgetProvider(String size, int layoutId, Class<?> service, boolean watchlist) {
        this.size = size;
        this.layoutId = layoutId;
        this.service = service;
        this.watchlist = watchlist;
    }

    /** Hands the rows to the list service: the codes in row order, their quotes and the refresh time. */
    abstract void setRows(List codes, Map quotes, String refreshTime);

    /**
     * For example, name "refresh" on a 4x2 gives
     * com.talrotia.library.android.widget.click.refresh.4x2. onReceive compares incoming actions
     * against these names.
     */
    private String action(String name) {
        return "com.talrotia.library.android.widget.click." + name + "." + size;
    }

    private RemoteViews buildViews(Context context, int[] ids) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), layoutId);
        rv.setTextViewText(ViewIds.app_name, WidgetUtil.getStringRes(context, StringRes2.com_talrotia_app_name));
        // Reloads WidgetUtil.cachedCodes. Both the no-data view here and requestWidgetData read
        // it.
        if (watchlist) {
            WidgetUtil.loadWatchlist(context);
            rv.setViewVisibility(ViewIds.no_data, WidgetUtil.cachedCodes.isEmpty() ? View.VISIBLE : View.GONE);
            rv.setTextViewText(ViewIds.no_watchlist_data, WidgetUtil.getStringRes(context, StringRes2.com_talrotia_widget_no_watchlist));
            rv.setTextViewText(ViewIds.click_edit, WidgetUtil.getStringRes(context, StringRes2.com_talrotia_widget_click));
            // English gets a leading space, as with the dark 4x3
            rv.setTextViewText(ViewIds.add_watchlist, ("eng".equals(SettingHelper.getLang()) ? " " : "")
                    + WidgetUtil.getStringRes(context, StringRes2.com_talrotia_widget_add));
            rv.setTextViewText(ViewIds.news_title, WidgetUtil.getStringRes(context, StringRes2.com_talrotia_widget_rt_news));
        }
        boolean older = WidgetUtil.isPreMarshmallow();
        // Before Marshmallow, clicks go to WidgetService. Otherwise they come back to this
        // provider's class, whose onReceive matches the action.
        Class<?> target = older ? WidgetService.class : getClass();
        rv.setOnClickPendingIntent(ViewIds.refreshing_ly, WidgetUtil.createPendingIntent(context, target, action("refresh"), older));
        rv.setOnClickPendingIntent(ViewIds.click_edit, WidgetUtil.createPendingIntent(context, target, action("edit"), older));
        rv.setOnClickPendingIntent(ViewIds.news_ly, WidgetUtil.createPendingIntent(context, target, action("news"), older));
        // With no ids there is no list to bind, so the adapter, empty view and item template are
        // skipped.
        if (ids.length > 0) {
            Intent intent = new Intent(context, service);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids);
            // Intent matching compares data but not extras, so this URI, built from the provider
            // class and the first id, sets this list intent apart.
            intent.setData(WidgetUtil.buildWidgetUri(getClass().getName(), ids[0]));
            rv.setRemoteAdapter(ViewIds.recent_search_list, intent);
            rv.setEmptyView(ViewIds.recent_search_list, ViewIds.empty_view);
            // The row that is clicked fills in this template. onReceive reads its "code" extra.
            rv.setPendingIntentTemplate(ViewIds.recent_search_list,
                    WidgetUtil.createPendingIntent(context, target, action("recent.list.item"), older));
        }
        return rv;
    }

    /** Queues the rows' request (with the watchlist's codes, loaded by buildViews) and the list widgets' latest story. */
    private void requestWidgetData(Context context) {
        String url = WidgetUtil.getStringRes(context, StringRes2.com_talrotia_widget_4x2) + "?rtcode=";
        Intent jobIntent = new Intent(context, MyJobIntentService.class);
        if (watchlist) {
            // Needs buildViews to have loaded cachedCodes just before. The 2x1 and 4x1 send the
            // rtcode parameter empty.
            url += QuoteHelper.joinWithComma(WidgetUtil.cachedCodes);
            // TC is checked before SC, and any other setting asks for EN.
            String lang = SettingHelper.checkLan(SettingHelper.TC) ? "TC" : SettingHelper.checkLan(SettingHelper.SC) ? "SC" : "EN";
            jobIntent.putExtra(WidgetKey.widgetNewsUrlKey, AppJumpUtil.getResString(StringRes2.com_talrotia_news_url)
                    + "?lang=" + lang + "&section=REALTIME&packagecd=IQ&limitno=1&isrestricted="
                    + AppJumpUtil.getCategory() + "&newsver=3");
        }
        jobIntent.putExtra(WidgetKey.widgetNameKey, getClass().getName());
        jobIntent.putExtra(WidgetKey.widgetSelectorUrlKey, url);
        MyJobIntentService.enqueue(context, jobIntent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager mgr, int[] ids) {
        // The views are built before the request because buildViews loads the watchlist codes that
        // requestWidgetData sends.
        super.onUpdate(context, mgr, ids);
        RemoteViews rv = buildViews(context, ids);
        requestWidgetData(context);
        mgr.updateAppWidget(ids, rv);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs before the superclass dispatch, so WidgetUtil is ready when onUpdate is called from
        // it.
        WidgetUtil.init(context);
        super.onReceive(context, intent);
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        // Every placed instance of this provider class; the array may be empty.
        int[] ids = mgr.getAppWidgetIds(new ComponentName(context, getClass()));
        String action = intent.getAction();
        if (WidgetKey.updateRefreshAction.equals(action)) {
            // A fresh RemoteViews is built, so its news views stay unset unless a story is parsed
            // below.
            RemoteViews rv = buildViews(context, ids);
            new WidgetListener() {
                @Override
                public void onParsed(List codes, Map quotes, String refreshTime) {
                    // as the dark 4x3: turnover and HSI are side data; the list widgets' head row is the future
                    codes.remove("HSIS.AOI");
                    if (quotes.containsKey("HSI")) {
                        // Field "292" of the HSI quote goes into FutureUtil.swipeDirection, read
                        // through parseIntSafe, before HSI leaves the rows.
                        FutureUtil.swipeDirection = StringUtil.parseIntSafe((String) ((Map) quotes.get("HSI")).get("292"));
                        codes.remove("HSI");
                    }
                    // For example, [HSIS.AOI, HSI, X, Y, Z] is [X, Y, Z] after the two removals,
                    // then [Y, Z] here; the 2x1 and 4x1 keep X. Removing an absent code changes
                    // nothing.
                    if (watchlist && !codes.isEmpty()) codes.remove(0);
                    setRows(WidgetUtil.filterCodes(codes), quotes, refreshTime);
                }

                @Override
                public void onEmpty() {
                    // With no data, the rows are FHSI1 plus, for list widgets, the cached
                    // watchlist codes, with an empty quote map and the refresh text in place of a
                    // time.
                    List codes = new ArrayList();
                    codes.add("FHSI1");
                    if (watchlist) codes.addAll(WidgetUtil.cachedCodes);
                    setRows(codes, new HashMap(), AppJumpUtil.getResString(StringRes2.com_talrotia_widget_refresh));
                }
            }.onResponse(intent.getStringArrayListExtra(WidgetKey.selectorDataKey));
            // Only the newest story is shown. With no rows, the headline and time stay unset.
            ArrayList news = NewsJsonParser.parseDatedNewsRows(intent.getStringExtra(WidgetKey.newsDataKey));
            if (news.size() > 0) {
                rv.setTextViewText(ViewIds.news_headline, (String) ((HashMap) news.get(0)).get("headline"));
                rv.setTextViewText(ViewIds.news_time, (String) ((HashMap) news.get(0)).get("newsdate"));
            }
            // Tells every list to reload now that setRows has stored the new rows.
            mgr.notifyAppWidgetViewDataChanged(ids, ViewIds.recent_search_list);
            WidgetUtil.showRefreshing(mgr, ids, rv);
        } else if (action("refresh").equals(action) && ids.length > 0) {
            // A refresh click with widgets placed rebuilds the views, queues a new request and
            // shows the loading state until the response broadcast arrives.
            RemoteViews rv = buildViews(context, ids);
            requestWidgetData(context);
            WidgetUtil.showLoading(mgr, ids, rv);
        } else if (action("recent.list.item").equals(action)) {
            // Hands the clicked row's code to launchAppForCode; the news and edit clicks pass
            // fixed names instead.
            WidgetUtil.launchAppForCode(context, intent.getStringExtra("code"));
        } else if (action("news").equals(action)) {
            WidgetUtil.launchAppForCode(context, "news");
        } else if (action("edit").equals(action)) {
            WidgetUtil.launchAppForCode(context, "edit");
        }
    }
}
