/*
 * Builds a widget list from its own static state: the first two entries of codes become future
 * rows drawn from quotesByCode, with true as the last argument to updateFutureRow, followed by a
 * turnover row using the dark turnover layout and a row showing refreshTime. Each getViewAt call
 * rebuilds its row from these fields, and a slot with no view gets WidgetUtil's fallback future
 * item.
 */
package com.talrotia.library.android.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.res.LayoutRes;
import app.res.ViewIds;

public class MyWidget4x1ServiceDark extends RemoteViewsService {
	public static List codes = new ArrayList();
	public static Map quotesByCode = new HashMap();
	public static String refreshTime;
	public static String turnover;
	public class WidgetFactory implements RemoteViewsFactory {
		private Context context;

		public WidgetFactory(Context context, Intent intent) {
			this.context = context;
		}

		public void onCreate() {
		}

		public void onDataSetChanged() {
		}

		public void onDestroy() {
		}

		@Override
		public int getCount() {
			// Always four slots: two future rows, the turnover row and the refresh-time row.
			return 4;
		}

		@Override
		public RemoteViews getViewAt(int position) {
			RemoteViews remoteViews = null;
			try {
				// Example: with codes holding one entry, position 0 is drawn from it, while
				// position 1 leaves remoteViews null and falls through to the fallback at the
				// return.
				if(position < 2){
					if(codes != null && codes.size() > position){
						remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.com_talrotia_widget_future_item);
						String code = (String) codes.get(position);
						Map quoteMap = (Map)quotesByCode.get(code);
						WidgetUtil.updateFutureRow(context, code, quoteMap,remoteViews,true);
						Intent fillInIntent = new Intent();
						fillInIntent.putExtra("code", code);
						remoteViews.setOnClickFillInIntent(ViewIds.future_item, fillInIntent);
					}
				}else if(position == 2){
					remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.com_talrotia_widget_mt_item_dark);
					// The row's name is the index name for HSIS.AOI, while its figure is the
					// static turnover string, which may still be null.
					remoteViews.setTextViewText(ViewIds.mt_name, WidgetUtil.getIndexName(context, "HSIS.AOI"));
					remoteViews.setTextViewText(ViewIds.mt_turnover, turnover);
				}else if(position == 3){
					remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.com_talrotia_widget_refresh_time);
					remoteViews.setTextViewText(ViewIds.refresh_time, refreshTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An exception keeps whatever view was already built; only a slot with no view at all
			// gets the fallback, so null is not returned from here.
			return remoteViews == null?WidgetUtil.newFutureItemView(context):remoteViews;
		}

		@Override
		public RemoteViews getLoadingView() {
			return null;
		}

		@Override
		public int getViewTypeCount() {
			// Three layouts appear: the future item, the dark turnover item and the refresh-time
			// item.
			return 3;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}
	}

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new WidgetFactory(getApplicationContext(), intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_REDELIVER_INTENT;
	}
}
