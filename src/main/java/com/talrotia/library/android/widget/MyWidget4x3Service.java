/*
 * Builds the light-styled rows of a home-screen collection widget from static fields that other
 * code fills: codes gives the row order, quotes maps each code to a map of display values, and
 * refreshTime goes into the first row. The system binds the service, gets a ListRemoteViewsFactory
 * through onGetViewFactory and asks it for getCount, then getViewAt for each position. Position 0
 * builds a header with a future cell, a "HSIS.HSI" cell, a "HSIS.AOI" cell and the refresh time,
 * and each later position builds one stock row. Rows past the end of codes, or rows whose building
 * throws, come back as WidgetUtil.newFutureItemView placeholders.
 */
package com.talrotia.library.android.widget;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyWidget4x3Service extends RemoteViewsService {
    /**
     * Shared static state read on every getViewAt call; values are maps whose string keys are cast
     * straight to CharSequence or String for text views.
     */
    public static Map quotes = new HashMap();
    /**
     * Position-ordered codes: entry 0 is the header's future code and entry n is list row n.
     */
    public static List codes = new ArrayList();
    /**
     * Copied as-is into the header's refresh_time view; null is passed through unchanged.
     */
    public static String refreshTime;

    @Override
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ListRemoteViewsFactory(getApplicationContext(), intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_REDELIVER_INTENT asks the system to restart the service after it is killed and
        // deliver the last intent again.
        return RemoteViewsService.START_REDELIVER_INTENT;
    }

    /**
     * Non-static inner class reading the outer static fields; the intent is not stored, only the
     * context.
     */
    class ListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
        private Context context;

        public ListRemoteViewsFactory(Context context, Intent intent) {
            this.context = context;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {

        }

        @Override
        public void onDestroy() {

        }

        @Override
        public int getCount() {
            // Once data is loaded the header is one of the codes entries, so the count is
            // codes.size() with nothing added.
            if (codes != null && codes.size() != 0) {
                return codes.size();
            }
            // 列表为空时按自选股数量（最多20）加首行计算
            WidgetUtil.init(context);
            // Example: 12 watchlist entries give 13 rows; 50 entries are capped at 20 and give 21.
            return (WatchlistStore.getList().size() <= 20 ? WatchlistStore.getList().size() : 20) + 1;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // Logs under the tag "devuser" the position and the full codes and quotes contents on
            // every row request, so log size grows with the number of quotes.
            Log.i("devuser",position+"  "+codes+"  "+ quotes);
            RemoteViews rv = null;
            try {
                // Positions at or past codes.size(), and all positions while codes is empty, skip
                // this block and end up with the placeholder view.
                if ((codes != null && codes.size() > position)) {
                    if (position == 0) {
                        rv = new RemoteViews(this.context.getPackageName(), LayoutRes.com_talrotia_widget_first_item);
                        String code = (String) codes.get(position);
                        // The future cell gets a fill-in intent only once a quote exists for its
                        // code; this intentItem lives inside the if block, which lets the next one
                        // be declared with the same name.
                        if(quotes.get(code)!=null) {
                            Intent intentItem = new Intent();
                            intentItem.putExtra("code", code);
                            rv.setOnClickFillInIntent(ViewIds.future_item, intentItem);
                        }
                        // The light service passes false as the last argument to these WidgetUtil
                        // row helpers, where both dark services pass true.
                        WidgetUtil.updateFutureRow(context,code, (Map) quotes.get(code),rv,false);

                        // The "HSIS.HSI" and "HSIS.AOI" cells always get their fill-in intents,
                        // quote or not.
                        Intent intentItem = new Intent();
                        intentItem.putExtra("code", "HSIS.HSI");
                        rv.setOnClickFillInIntent(ViewIds.index_item, intentItem);
                        WidgetUtil.updateIndexRow(context,"HSIS.HSI", (Map) quotes.get("HSIS.HSI"),rv,false);

                        intentItem = new Intent();
                        intentItem.putExtra("code", "HSIS.AOI");
                        rv.setOnClickFillInIntent(ViewIds.mt_item, intentItem);
                        rv.setTextViewText(ViewIds.mt_name, WidgetUtil.getIndexName(context,"HSIS.AOI"));
                        // With no "HSIS.AOI" quote the value cell is set to "" so stale text from
                        // a reused view does not stay.
                        if (quotes.get("HSIS.AOI") != null)
                            rv.setTextViewText(ViewIds.mt_turnover, (CharSequence) ((Map) quotes.get("HSIS.AOI")).get("37"));
                        else
                            rv.setTextViewText(ViewIds.mt_turnover, "");
                        rv.setTextViewText(ViewIds.refresh_time, refreshTime);

                        rv.setTextViewText(ViewIds.recent_title, WidgetUtil.getStringRes(context,StringRes2.com_talrotia_widget_recent_title));
                    } else {
                        // Unlike the dark services, no colors are set here for code, name and
                        // high_low, so they keep the layout's own colors.
                        rv = new RemoteViews(this.context.getPackageName(), LayoutRes.com_talrotia_widget_stock_item);

                        String code = (String) codes.get(position);
                        // quote is null until data for this code arrives; each text then falls
                        // back to "".
                        Map quote = (Map) quotes.get(code);
                        rv.setTextViewText(ViewIds.code, StringUtil.formatStockCode(code,5));
                        rv.setTextViewText(ViewIds.name, quote == null ? "" : WidgetUtil.getQuoteSummary(quote));
                        rv.setTextViewText(ViewIds.nominal, quote == null ? "" : (CharSequence) quote.get("34"));
                        rv.setTextViewText(ViewIds.chg, quote == null ? "" : (CharSequence) quote.get("40"));
                        rv.setTextViewText(ViewIds.chg_per, quote == null ? "" : (CharSequence) quote.get("36"));
                        // The pair text takes key "42" first and key "41" second.
                        rv.setTextViewText(ViewIds.high_low, AppJumpUtil.formatPairText(quote == null ? "" : (String) quote.get("42"),quote == null ? "" : (String) quote.get("41")));

                        // Black is passed as the base color; the result is read as [text color,
                        // arrow drawable, arrow visibility].
                        int[] rst = WidgetUtil.getChangeColors(context, quote != null ? (String) quote.get("40") : "", ColorRes.com_talrotia_black, false);
                        if (rst != null) {
                            rv.setTextColor(ViewIds.nominal, rst[0]);
                            rv.setTextColor(ViewIds.chg, rst[0]);
                            rv.setTextColor(ViewIds.chg_per, rst[0]);
                            rv.setImageViewResource(ViewIds.arrow, rst[1]);
                            rv.setViewVisibility(ViewIds.arrow, rst[2]);
                        } else {
                            rv.setTextColor(ViewIds.nominal, WidgetUtil.getColorValue(context, ColorRes.com_talrotia_black));
                            rv.setTextColor(ViewIds.chg, WidgetUtil.getColorValue(context, ColorRes.com_talrotia_widget_recent_list_high));
                            rv.setTextColor(ViewIds.chg_per, WidgetUtil.getColorValue(context, ColorRes.com_talrotia_widget_recent_list_high));
                            rv.setViewVisibility(ViewIds.arrow,View.GONE);
                        }
                        // 设置点击intent
                        Intent intentItem = new Intent();
                        intentItem.putExtra("code", (String) codes.get(position));// 每个item的点击的区别通过情景值来传递
                        rv.setOnClickFillInIntent(ViewIds.list_item, intentItem);
                    }
                }
            } catch (Exception e) {
                // Printed and swallowed; a row that fails partway still returns rv with whatever
                // was already set.
                e.printStackTrace();
            }
            // rv is still null here only when the position had no codes entry or the layout was
            // never created.
            if (rv == null) {
                rv = WidgetUtil.newFutureItemView(context);
            }
            return rv;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null makes the host show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Covers the header layout at position 0 and the stock-row layout at every other
            // position.
            return 2;
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, and with stable ids the host matches items by position alone.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

}
