/*
 * Drives a dark-themed 4x3 home-screen widget that shows a watchlist quote list and one news
 * headline. onUpdate, a refresh tap, or the first boot or network event binds click handlers to
 * one shared RemoteViews and queues a job on MyJobIntentService. The job carries a selector URL
 * built from the cached watchlist codes and a news URL. Results come back as an
 * updateRefreshAction broadcast. Its selector lines are parsed by WidgetListener into static
 * fields that MyWidget4x3ServiceDark's list reads, and the first news row is put into the views.
 * Static flags coordinate the refresh spinner, its timeout and boot-time network handling.
 */
package com.talrotia.library.android.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.futures.watchlist.FutureUtil;
import app.news.NewsJsonParser;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class Widget4x3ProviderDark extends AppWidgetProvider {

    // Static widget list tracker for service API
    public static List widgetList = new ArrayList<>();
    
    // Intent action constants
    private final String actionRecentListItem = "com.talrotia.library.android.widget.click.recent.list.item.4x3";
    /**
     * These strings are the actions of the PendingIntents built in bindClickHandlers, and
     * onReceive compares each incoming action against them to route the tap.
     */
    private final String actionRefresh = "com.talrotia.library.android.widget.click.refresh.4x3";
    private final String actionListItem = "com.talrotia.library.android.widget.click.list.item.4x3";
    private final String actionNews = "com.talrotia.library.android.widget.click.news.4x3";
    private final String actionEdit = "com.talrotia.library.android.widget.click.edit.4x3";
    /**
     * Read only when cachedViews is created, so it picks the layout of every views instance this
     * provider pushes.
     */
    private int layoutId = LayoutRes.com_talrotia_widget_4x3_ly_dark;

    /**
     * Shared from a request's broadcast to its result's, so the click handlers and text set for
     * the request survive into the result's update; it is built anew once a result is pushed, as
     * views collect every action set on them.
     */
    private static RemoteViews cachedViews;

    /**
     * Both onReceive and onUpdate get their views here, so within one broadcast every branch edits
     * the same instance that bindClickHandlers just configured.
     */
    private RemoteViews buildViews(Context context){
        if (cachedViews == null){
            cachedViews = new RemoteViews(context.getPackageName(), layoutId);
            // Set only on a new build, because later calls reuse the same views and the colour
            // stays applied.
            cachedViews.setTextColor(ViewIds.refresh_time,WidgetUtil.getColorValue(context, ColorRes.com_talrotia_widget_refresh_time_dark));
        }
        cachedViews.setTextViewText(ViewIds.app_name,WidgetUtil.getStringRes(context, StringRes2.com_talrotia_app_name));
        return cachedViews;
    }

    // Loads the watchlist and queues the selector and news requests on MyJobIntentService.
    private void requestWidgetData(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, RemoteViews rv){
        // With no placed widgets nothing is queued and the views stay untouched.
        if (appWidgetIds == null || appWidgetIds.length == 0) return;
        // Called before WidgetUtil.cachedCodes is read, both for the URL and for the
        // empty-watchlist check below.
        WidgetUtil.loadWatchlist(context);
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(WidgetUtil.getStringRes(context, StringRes2.com_talrotia_widget_4x2));
        urlBuilder.append("?");
        // With cached codes X and Y, the selector URL ends in "?rtcode=X,Y".
        String rtCode = QuoteHelper.joinWithComma(WidgetUtil.cachedCodes);
        urlBuilder.append("rtcode=");
        urlBuilder.append(rtCode);
        String url = urlBuilder.toString();
        List codes = WidgetUtil.cachedCodes;
        // An empty watchlist shows the no_data overlay with its add prompt, but both requests are
        // still queued below.
        if (codes == null || codes.size() == 0) {
            rv.setViewVisibility(ViewIds.no_data, View.VISIBLE);
            rv.setTextViewText(ViewIds.no_watchlist_data, WidgetUtil.getStringRes(context, StringRes2.com_talrotia_widget_no_watchlist));
            rv.setTextColor(ViewIds.add_watchlist, WidgetUtil.getColorValue(context, ColorRes.com_talrotia_white));
            rv.setTextColor(ViewIds.no_watchlist_data, WidgetUtil.getColorValue(context, ColorRes.com_talrotia_white));
            // Wrapping the label in <u> and passing it through Html.fromHtml makes the edit prompt
            // render underlined.
            rv.setTextViewText(ViewIds.click_edit, Html.fromHtml("<u>" + WidgetUtil.getStringRes(context, StringRes2.com_talrotia_widget_click) + "</u>"));
            // Only English gets a leading space before the add label.
            if(!"eng".equals(SettingHelper.getLang())){
                rv.setTextViewText(ViewIds.add_watchlist,WidgetUtil.getStringRes(context,StringRes2.com_talrotia_widget_add));
            }else{
                rv.setTextViewText(ViewIds.add_watchlist," "+WidgetUtil.getStringRes(context,StringRes2.com_talrotia_widget_add));
            }
        } else {
            rv.setViewVisibility(ViewIds.no_data, View.GONE);
        }
        // checkLan(TC) selects TC and checkLan(SC) selects SC; anything else falls back to EN.
        String lang = SettingHelper.checkLan(SettingHelper.TC) ? "TC" : SettingHelper.checkLan(SettingHelper.SC) ? "SC" : "EN";
        String newsurl = AppJumpUtil.getResString(StringRes2.com_talrotia_news_url);
        // For Traditional Chinese this yields
        // "?lang=TC&section=REALTIME&packagecd=IQ&limitno=1&isrestricted=" plus the category, then
        // "&newsver=3". Only the first parsed row is ever shown, in loadNewsHeadline.
        String queryUrl = new StringBuilder().append("?lang=").append(lang)
                .append("&section=REALTIME&packagecd=IQ&limitno=1&isrestricted=")
                .append(AppJumpUtil.getCategory()).append("&newsver=3").toString();
        rv.setTextViewText(ViewIds.news_title,WidgetUtil.getStringRes(context,StringRes2.com_talrotia_widget_rt_news));

        // The job gets this provider's class name and both URLs. Nothing comes back through this
        // call; results arrive later as an updateRefreshAction broadcast.
        Intent jobIntent = new Intent(context, MyJobIntentService.class);
        jobIntent.putExtra(WidgetKey.widgetNameKey, getClass().getName());
        jobIntent.putExtra(WidgetKey.widgetSelectorUrlKey, url);
        jobIntent.putExtra(WidgetKey.widgetNewsUrlKey, newsurl + queryUrl);
        MyJobIntentService.enqueue(context, jobIntent);
    }

    // Callback invoked from MyJobIntentService when selector rt data arrives.
    private void loadSelectorList(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, RemoteViews rv,List res){
        // The listener is called synchronously below, so parsing and every view change happen on
        // the thread delivering the result broadcast.
        WidgetListener listener = new WidgetListener() {
            @Override
            public void onParsed(List codes, Map quotes, String refreshTime) {
                // HSIS.AOI and HSI stay in quotes but are taken out of the code list so they don't
                // become list rows. HSI's field "292" sets FutureUtil.swipeDirection.
                if(quotes.containsKey("HSIS.AOI")){
                    codes.remove("HSIS.AOI");
                }
                if(quotes.containsKey("HSI")){
                    FutureUtil.swipeDirection = StringUtil.parseIntSafe((String) ((Map)quotes.get("HSI")).get("292"));
                    codes.remove("HSI");
                }
                List widgetData;
                // If no codes remain, the list falls back to FHSI1 followed by the cached
                // watchlist, the same list showDefaultData builds.
                if (codes == null || codes.size() <= 0) {
                    widgetData = new ArrayList<>();
                    widgetData.add("FHSI1");
                    widgetData.addAll(WidgetUtil.cachedCodes);
                } else {
                    // The first remaining code is dropped before filtering. For example, [P, Q, R]
                    // becomes [Q, R].
                    codes.remove(0);
                    widgetData = WidgetUtil.filterCodes(codes);
                }

                // The list service class gets its data through these static fields; the intent
                // below carries only the widget ids.
                MyWidget4x3ServiceDark.refreshTime = refreshTime;
                MyWidget4x3ServiceDark.codes = widgetData;
                widgetList = widgetData;
                MyWidget4x3ServiceDark.quotes = quotes;
                Intent intent = new Intent(context, MyWidget4x3ServiceDark.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds);
                rv.setRemoteAdapter(ViewIds.recent_search_list, intent);
                rv.setEmptyView(ViewIds.recent_search_list, ViewIds.empty_view);
                // Makes the list re-query its rows from the adapter, which now sees the new static
                // fields.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, ViewIds.recent_search_list);
                WidgetUtil.showRefreshing(appWidgetManager, appWidgetIds, rv);
                // Clearing the flag lets the next refresh tap through the guard in onReceive.
                Widget4x3ProviderDark.setRefreshing(false);
            }

            @Override
            public void onEmpty() {
                Widget4x3ProviderDark.showDefaultDataFor(Widget4x3ProviderDark.this, context, appWidgetManager, appWidgetIds, rv);
            }
        };
        listener.onResponse(res);
    }



    // Callback invoked from MyJobIntentService when news headline arrives.
    private void loadNewsHeadline(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, RemoteViews rv,String res){
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Only the first parsed row is used. With no rows, the headline and time keep
                // whatever text the views already hold.
                ArrayList newsList = NewsJsonParser.parseDatedNewsRows(s);
                if(newsList.size() > 0){
                    HashMap topNews = (HashMap) newsList.get(0);
                    rv.setTextViewText(ViewIds.news_headline,(String) topNews.get("headline"));
                    rv.setTextViewText(ViewIds.news_time, (String) topNews.get("newsdate"));
                }
                // Pushes even without news rows, so the selector changes made on the same rv just
                // before also reach the widget.
                appWidgetManager.updateAppWidget(appWidgetIds,rv);
            }
        };
        listener.onResponse(res);
    }


    /**
     * A connectivity broadcast triggers a request only when bootCompleted is set and
     * networkRestored is not. That makes it at most once per boot.
     */
    private static boolean networkRestored = false;
    private static boolean bootCompleted = false;
    /**
     * Set when a refresh tap is accepted. It is cleared by onParsed, showDefaultData or the
     * refresh timeout.
     */
    private static boolean isRefreshing  = false;
    // Bumped on the main thread for every refresh so an older timeout can tell it is stale.
    private static volatile int refreshGeneration = 0;

    /**
     * Used when the result broadcast has no selector lines. It lists FHSI1 plus the watchlist with
     * an empty quote map, and the refresh label with no time appended.
     */
    private void showDefaultData(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, RemoteViews rv){
        List widgetData = new ArrayList();
        widgetData.add("FHSI1");
        widgetData.addAll(WidgetUtil.cachedCodes);
        MyWidget4x3ServiceDark.refreshTime = AppJumpUtil.getResString(StringRes2.com_talrotia_widget_refresh);
        MyWidget4x3ServiceDark.codes = widgetData;
        widgetList = widgetData;
        MyWidget4x3ServiceDark.quotes = new HashMap();
        Intent intent = new Intent(context, MyWidget4x3ServiceDark.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds);
        rv.setRemoteAdapter(ViewIds.recent_search_list, intent);
        rv.setEmptyView(ViewIds.recent_search_list, ViewIds.empty_view);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, ViewIds.recent_search_list);
        WidgetUtil.showRefreshing(appWidgetManager,appWidgetIds,rv);
        isRefreshing = false;
    }

    /**
     * Runs the refresh at once; the boot delay comes from the postDelayed call in onReceive.
     */
    private void delayedRefresh(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, RemoteViews rv) {
        refreshWidgetData(context, appWidgetManager, appWidgetIds, rv);
    }



    /**
     * Runs on a worker thread and captures the generation before sleeping. After
     * WidgetUtil.refreshDelay it ends the loading state only if nothing else has, and no newer
     * refresh has started. For example, refresh A takes generation 1 and refresh B takes 2 before
     * A's sleep ends; A's posted check sees 1 != 2 and does nothing.
     */
    private static void finishRefreshAfterDelay(AppWidgetManager appWidgetManager, int[] appWidgetIds, RemoteViews rv) {
        final int generation = refreshGeneration;
        try {
            Thread.sleep(WidgetUtil.refreshDelay);
        } catch (InterruptedException e) {
            // An interrupt ends the worker with this exception, and nothing is posted.
            throw new RuntimeException(e);
        }
        // The check runs on the main thread, where broadcasts also read the flag and the views.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isRefreshing && generation == refreshGeneration) {
                WidgetUtil.showRefreshing(appWidgetManager, appWidgetIds, rv);
                isRefreshing = false;
            }
        });
    }

    /**
     * The generation is bumped before the timer thread starts, so that thread captures the new
     * value and older timers become stale.
     */
    private void refreshWidgetData(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, RemoteViews rv) {
        if (appWidgetIds == null || appWidgetIds.length == 0) return;
        WidgetUtil.showLoading(appWidgetManager, appWidgetIds, rv);
        refreshGeneration++;
        new Thread(() -> finishRefreshAfterDelay(appWidgetManager, appWidgetIds, rv)).start();
        requestWidgetData(context, appWidgetManager, appWidgetIds, rv);
    }

    private void bindClickHandlers(Context context, RemoteViews rv, int[] appWidgetIds) {
        if (appWidgetIds == null || appWidgetIds.length == 0) return;
        // Before Marshmallow, taps go to WidgetService, which rebroadcasts them. On later versions
        // they go straight to this provider.
        boolean older = WidgetUtil.isPreMarshmallow();
        Class target =  (older) ?  WidgetService.class : Widget4x3ProviderDark.class;
        rv.setOnClickPendingIntent(ViewIds.refreshing_ly, WidgetUtil.createPendingIntent(context, target, actionRefresh, older));
        rv.setOnClickPendingIntent(ViewIds.click_edit, WidgetUtil.createPendingIntent(context, target, actionEdit, older));
        Intent intent = new Intent(context, MyWidget4x3ServiceDark.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds);
        // Intent.filterEquals ignores extras but compares data. The URI from the class name and
        // first id keeps this adapter intent apart from intents that differ only in extras.
        intent.setData(WidgetUtil.buildWidgetUri(getClass().getName(), appWidgetIds[0]));
        rv.setRemoteAdapter(ViewIds.recent_search_list, intent);
        rv.setEmptyView(ViewIds.recent_search_list, ViewIds.empty_view);
        // List row taps fill in this template. They arrive with actionRecentListItem, and
        // onReceive reads the tapped code from the extra "code".
        rv.setPendingIntentTemplate(ViewIds.recent_search_list, WidgetUtil.createPendingIntent(context, target, actionRecentListItem, older));
        rv.setOnClickPendingIntent(ViewIds.news_ly, WidgetUtil.createPendingIntent(context, target, actionNews, older));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WidgetUtil.init(context);
        // AppWidgetProvider.onReceive dispatches standard widget broadcasts such as
        // APPWIDGET_UPDATE to onUpdate, which therefore runs before the branches below.
        super.onReceive(context, intent);
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        // Every branch acts on all placed instances of this provider at once.
        int[] ids = mgr.getAppWidgetIds(new ComponentName(context,
                Widget4x3ProviderDark.class));
        RemoteViews rv = buildViews(context);
        // Handlers are bound before any branch pushes the views, so every update carries them,
        // also from views built anew.
        bindClickHandlers(context, rv, ids);

        // Handle incoming intents (boot, broadcast refresh, item taps, connectivity).
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Makes the first connected-network broadcast after boot request data.
            bootCompleted = true;
            if (ids != null && ids.length > 0) {
                // Delay the first refresh after boot.
                new Handler(Looper.getMainLooper()).postDelayed(() ->
                        delayedRefresh(context, mgr, ids, rv), WidgetUtil.retryDelay);
            }
        }
        if (intent.getAction().equals(WidgetKey.updateRefreshAction)) {
            // A missing extra gives null, which WidgetListener routes to onEmpty and so to the
            // default list.
            List selectorList = intent.getStringArrayListExtra(WidgetKey.selectorDataKey);
            loadSelectorList(context,mgr,ids,rv,selectorList);
            String newsHeadline = intent.getStringExtra(WidgetKey.newsDataKey);
            loadNewsHeadline(context,mgr,ids,rv,newsHeadline);
            // Reset only after both loaders have used rv and pushed it.
            cachedViews = null;
        }
        else if (intent.getAction().equals(actionRefresh) && !isRefreshing) {
            isRefreshing = true;
            AppJumpUtil.logEvent("Widget","Widget_Refresh_4x3");
            refreshWidgetData(context, mgr, ids, rv);
        }
        else if(intent.getAction().equals(actionRecentListItem)){
            String code = intent.getStringExtra("code");
            WidgetUtil.launchAppForCode(context, code);
        }
        else if(intent.getAction().equals(actionNews)){
            WidgetUtil.launchAppForCode(context, "news");
        }
        else if(intent.getAction().equals(actionEdit)){
            WidgetUtil.launchAppForCode(context, "edit");
        }
        else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                // After the one request, bootCompleted is cleared. A later disconnect resets
                // networkRestored, but reconnects request nothing until the next boot.
                if (!networkRestored && bootCompleted) {
                    networkRestored = true;
                    bootCompleted = false;
                    // Unlike refreshWidgetData, this shows no loading state and starts no timeout.
                    requestWidgetData(context, mgr, ids, rv);
                }
            } else {
                networkRestored = false;
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager mgr, int[] ids) {
        super.onUpdate(context, mgr, ids);
        RemoteViews rv = buildViews(context);
        bindClickHandlers(context, rv, ids);
        requestWidgetData(context, mgr, ids, rv);
        // Pushes handlers and the no-data state right away; quotes and news fill in when the
        // result broadcast arrives.
        mgr.updateAppWidget(ids, rv);
    }

    // Accessor used from the anonymous selector listener
    static void showDefaultDataFor(Widget4x3ProviderDark provider, Context context,
                                           AppWidgetManager appWidgetManager, int[] appWidgetIds,
                                           RemoteViews rv) {
        // Lets the anonymous listener reach the instance method through an explicit provider
        // reference.
        provider.showDefaultData(context, appWidgetManager, appWidgetIds, rv);
    }

    // Accessor used from the anonymous selector listener
    static void setRefreshing(boolean refreshing) {
        // Writes the same flag that the refresh guard in onReceive reads.
        isRefreshing = refreshing;
    }
}
