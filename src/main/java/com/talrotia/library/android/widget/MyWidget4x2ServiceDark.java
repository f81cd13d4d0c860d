/*
 * Builds the dark-styled rows of a home-screen collection widget from three static fields that
 * other code fills: codes gives the row order, quotes maps each code to a map of display values,
 * and refreshTime is shown in the first row. The system binds the service, gets a
 * ListRemoteViewsFactory through onGetViewFactory, then asks it for getCount and getViewAt per
 * position. Position 0 builds a header layout with a future cell, a "HSIS.HSI" cell, a "HSIS.AOI"
 * cell and the refresh time; every later position builds one stock row. When codes is empty or
 * building a row throws, getViewAt returns the placeholder from WidgetUtil.newFutureItemView.
 */
package com.talrotia.library.android.widget;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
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

public class MyWidget4x2ServiceDark extends RemoteViewsService {
	/**
	 * Static, so every factory reads the same map; each value is itself a Map whose string keys
	 * are read straight into text views, so its values must be CharSequence or String or the casts
	 * below throw.
	 */
	public static Map quotes = new HashMap();
	/**
	 * Index 0 feeds the header row and index n feeds list row n; while this is null or empty,
	 * getCount falls back to the watchlist size.
	 */
	public static List codes = new ArrayList();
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
		// deliver the last intent again; super.onStartCommand is not called.
		return RemoteViewsService.START_REDELIVER_INTENT;
	}

	/**
	 * Inner class, so it reads the outer class's static codes, quotes and refreshTime directly;
	 * the intent argument is ignored and only the context is kept.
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
			// With data loaded the count is exactly codes.size(), and the header row is one of
			// those entries.
			if (codes != null && codes.size() != 0) {
				return codes.size();
			}
			// 列表为空时按自选股数量（最多20）加首行计算
			WidgetUtil.init(context);
			// Example: 7 watchlist entries give 8 rows; 35 entries are capped at 20 and give 21.
			return (WatchlistStore.getList().size() <= 20 ? WatchlistStore.getList().size() : 20) + 1;
		}

		@Override
		public RemoteViews getViewAt(int position) {
			RemoteViews rv = null;

			try {
				// Any position at or past codes.size(), including every position while codes is
				// empty, leaves rv null and gets the placeholder below.
				if ((codes != null && codes.size() > position)) {
					if (position == 0) {
						rv = new RemoteViews(this.context.getPackageName(), LayoutRes.com_talrotia_widget_first_item_dark);
						// Each fill-in intent carries only a "code" extra, so the three header
						// cells differ only by that value when clicked.
						String code = (String) codes.get(position);
						Intent intentItem = new Intent();
						intentItem.putExtra("code", code);
						rv.setOnClickFillInIntent(ViewIds.future_item, intentItem);

						intentItem = new Intent();
						intentItem.putExtra("code", "HSIS.HSI");
						rv.setOnClickFillInIntent(ViewIds.index_item, intentItem);

						intentItem = new Intent();
						intentItem.putExtra("code", "HSIS.AOI");
						rv.setOnClickFillInIntent(ViewIds.mt_item, intentItem);
						// Both dark services pass true as the last argument to these WidgetUtil
						// row helpers and the light 4x3 service passes false.
						WidgetUtil.updateFutureRow(context, code, (Map) quotes.get(code), rv,true);
						WidgetUtil.updateIndexRow(context, "HSIS.HSI", (Map) quotes.get("HSIS.HSI"), rv,true);
						rv.setTextViewText(ViewIds.mt_name, WidgetUtil.getIndexName(context,"HSIS.AOI"));
						// The "HSIS.AOI" cell shows only its name and the quote's "37" value; with
						// no quote yet the value is set to "" instead of keeping old text.
						if (quotes.get("HSIS.AOI") != null)
							rv.setTextViewText(ViewIds.mt_turnover, (CharSequence) ((Map) quotes.get("HSIS.AOI")).get("37"));
						else
							rv.setTextViewText(ViewIds.mt_turnover, "");
						rv.setTextViewText(ViewIds.refresh_time, refreshTime);

						rv.setTextViewText(ViewIds.recent_title, WidgetUtil.getStringRes(context,StringRes2.com_talrotia_widget_recent_title));
					} else {
						rv = new RemoteViews(this.context.getPackageName(), LayoutRes.com_talrotia_widget_stock_item);
                        // The local context holds the same object as the field; code, name and
                        // high_low get their colors here because this stock-row layout is shared
                        // with the light service, which leaves them at the layout's own colors.
                        Context context = this.context;
                        int com_talrotia_white = ColorRes.com_talrotia_white;
                        rv.setTextColor(ViewIds.code, WidgetUtil.getColorValue(context, com_talrotia_white));
                        int color = ColorRes.com_talrotia_widget_recent_list_high_dark;
                        rv.setTextColor(ViewIds.name, WidgetUtil.getColorValue(context, color));
                        rv.setTextColor(ViewIds.high_low, WidgetUtil.getColorValue(context, color));
						String code = (String) codes.get(position);
						// quote is null until data for this code arrives; each text then falls
						// back to "" rather than throwing.
						Map quote = (Map) quotes.get(code);
						rv.setTextViewText(ViewIds.code, StringUtil.formatStockCode(code,5));
						rv.setTextViewText(ViewIds.name, quote == null ? "" : WidgetUtil.getQuoteSummary(quote));
						rv.setTextViewText(ViewIds.nominal, quote == null ? "" : (CharSequence) quote.get("34"));
						rv.setTextViewText(ViewIds.chg, quote == null ? "" : (CharSequence) quote.get("40"));
						rv.setTextViewText(ViewIds.chg_per, quote == null ? "" : (CharSequence) quote.get("36"));
						// The pair text is built from key "42" first and key "41" second.
						rv.setTextViewText(ViewIds.high_low, AppJumpUtil.formatPairText(quote == null ? "" : (String) quote.get("42"),quote == null ? "" : (String) quote.get("41")));
						// The result is read as [text color, arrow drawable, arrow visibility],
						// derived from the "40" value with white as the base color.
						int[] rst = WidgetUtil.getChangeColors(context, quote != null ? (String) quote.get("40") : "", com_talrotia_white, true);
						if (rst != null) {
							rv.setTextColor(ViewIds.nominal, rst[0]);
							rv.setTextColor(ViewIds.chg, rst[0]);
							rv.setTextColor(ViewIds.chg_per, rst[0]);
							rv.setImageViewResource(ViewIds.arrow, rst[1]);
							rv.setViewVisibility(ViewIds.arrow, rst[2]);
						} else {
							rv.setTextColor(ViewIds.nominal, WidgetUtil.getColorValue(context, com_talrotia_white));
							rv.setTextColor(ViewIds.chg, WidgetUtil.getColorValue(context, color));
							rv.setTextColor(ViewIds.chg_per, WidgetUtil.getColorValue(context, color));
							rv.setViewVisibility(ViewIds.arrow,View.GONE);
						}
						// 设置点击intent
						Intent intentItem = new Intent();
						intentItem.putExtra("code", (String) codes.get(position));// 每个item的点击的区别通过情景值来传递
						rv.setOnClickFillInIntent(ViewIds.list_item, intentItem);
					}
				}
			}catch (Exception e){
				// The exception is printed and swallowed, so a failing row still returns rv with
				// whatever was set before the failure, or the placeholder if it was never created.
				e.printStackTrace();
			}

			if (rv == null){
				rv = WidgetUtil.newFutureItemView(context);
			}
			return rv;
		}

		@Override
		public RemoteViews getLoadingView() {
			// Returning null makes the host use its default loading view.
			return null;
		}

		@Override
		public int getViewTypeCount() {
			// Covers the header layout used at position 0 and the stock-row layout used at every
			// other position.
			return 2;
		}

		@Override
		public long getItemId(int position) {
			// The position is the id, and with stable ids the host treats the same position as the
			// same item even after codes changes order.
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}
}
