/*
 * Builds the dark-styled rows of a larger collection widget from static codes, quotes and
 * refreshTime fields that other code fills. The system binds the service, gets a
 * ListRemoteViewsFactory and calls getCount, then getViewAt per position. Position 0 uses the same
 * dark header layout as the 4x2 dark widget, but the future cell gets a click only once its quote
 * exists. Every later position is a stock row whose code, name and high_low colors are set to dark
 * values before its quote fields fill the text. Missing positions or failures fall back to
 * WidgetUtil.newFutureItemView.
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

public class MyWidget4x3ServiceDark extends RemoteViewsService {
	/**
	 * Static map shared by all factories; each value is a map of string keys whose values are cast
	 * to CharSequence or String.
	 */
	public static Map quotes = new HashMap();
	/**
	 * Row order: entry 0 drives the header, entry n drives list row n.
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
		// deliver the last intent again.
		return RemoteViewsService.START_REDELIVER_INTENT;
	}

	/**
	 * Inner class that reads the outer static fields; only the context is kept from the
	 * constructor.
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
			// With data present the header is already one of the codes entries, so nothing is
			// added.
			if (codes != null && codes.size() != 0) {
				return codes.size();
			}
			// 列表为空时按自选股数量（最多20）加首行计算
			WidgetUtil.init(context);
			// Example: 3 watchlist entries give 4 rows; 25 entries are capped at 20 and give 21.
			return (WatchlistStore.getList().size() <= 20 ? WatchlistStore.getList().size() : 20) + 1;
		}

		@Override
		public RemoteViews getViewAt(int position) {
			RemoteViews rv = null;
			try {
				// Positions outside codes leave rv null and are served by the placeholder below.
				if ((codes != null && codes.size() > position)) {
					if (position == 0) {
						rv = new RemoteViews(this.context.getPackageName(), LayoutRes.com_talrotia_widget_first_item_dark);
						String code = (String) codes.get(position);
						// The future cell's fill-in intent is set only when a quote exists;
						// declaring intentItem inside this block lets it be declared again after.
						if(quotes.get(code)!=null) {
							Intent intentItem = new Intent();
							intentItem.putExtra("code", code);
							rv.setOnClickFillInIntent(ViewIds.future_item, intentItem);
						}
						// Both dark services pass true as the last argument here; the light 4x3
						// service passes false.
						WidgetUtil.updateFutureRow(context,code, (Map) quotes.get(code),rv,true);

						Intent intentItem = new Intent();
						intentItem.putExtra("code", "HSIS.HSI");
						rv.setOnClickFillInIntent(ViewIds.index_item, intentItem);
						WidgetUtil.updateIndexRow(context,"HSIS.HSI", (Map) quotes.get("HSIS.HSI"),rv,true);

						intentItem = new Intent();
						intentItem.putExtra("code", "HSIS.AOI");
						rv.setOnClickFillInIntent(ViewIds.mt_item, intentItem);
						rv.setTextViewText(ViewIds.mt_name, WidgetUtil.getIndexName(context,"HSIS.AOI"));
						// The value cell shows the "HSIS.AOI" quote's "37" entry, or "" while no
						// quote exists.
						if (quotes.get("HSIS.AOI") != null)
							rv.setTextViewText(ViewIds.mt_turnover, (CharSequence) ((Map) quotes.get("HSIS.AOI")).get("37"));
						else
							rv.setTextViewText(ViewIds.mt_turnover, "");

						rv.setTextViewText(ViewIds.refresh_time, refreshTime);
						rv.setTextViewText(ViewIds.recent_title, WidgetUtil.getStringRes(context,StringRes2.com_talrotia_widget_recent_title));
					} else {
						rv = new RemoteViews(this.context.getPackageName(), LayoutRes.com_talrotia_widget_stock_item);
						// The local context holds the same object as the field; these colors are
						// set because the stock-row layout is shared with the light service.
						Context context = this.context;
						int com_talrotia_white = ColorRes.com_talrotia_white;
						rv.setTextColor(ViewIds.code, WidgetUtil.getColorValue(context, com_talrotia_white));
						int color = ColorRes.com_talrotia_widget_recent_list_high_dark;
						rv.setTextColor(ViewIds.name, WidgetUtil.getColorValue(context, color));
						rv.setTextColor(ViewIds.high_low, WidgetUtil.getColorValue(context, color));

						String code = (String) codes.get(position);
						// quote stays null until data arrives; every text then falls back to "".
						Map quote = (Map) quotes.get(code);
						rv.setTextViewText(ViewIds.code, StringUtil.formatStockCode(code,5));
						rv.setTextViewText(ViewIds.name, quote == null ? "" : WidgetUtil.getQuoteSummary(quote));
						rv.setTextViewText(ViewIds.nominal, quote == null ? "" : (CharSequence) quote.get("34"));
						rv.setTextViewText(ViewIds.chg, quote == null ? "" : (CharSequence) quote.get("40"));
						rv.setTextViewText(ViewIds.chg_per, quote == null ? "" : (CharSequence) quote.get("36"));
						rv.setTextViewText(ViewIds.high_low, AppJumpUtil.formatPairText(quote == null ? "" : (String) quote.get("42"),quote == null ? "" : (String) quote.get("41")));

						// White is the base color; the result is read as [text color, arrow
						// drawable, arrow visibility].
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
			} catch (Exception e) {
				// Printed and swallowed; a partly built rv is still returned.
				e.printStackTrace();
			}
			if (rv == null){
				rv = WidgetUtil.newFutureItemView(context);
			}
			return rv;
		}

		@Override
		public RemoteViews getLoadingView() {
			// Null means the host shows its default loading view.
			return null;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public long getItemId(int position) {
			// Ids equal positions, matching hasStableIds returning true.
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}
}
