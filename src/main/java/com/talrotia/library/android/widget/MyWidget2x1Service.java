/*
 * Supplies a three-row collection widget from two static fields: codes gives the code for each row
 * and quotesByCode maps each code to its quote map. Every getViewAt call reads those fields again,
 * so a row shows whatever they hold when it is drawn, and a row with no code is cleared instead of
 * drawn.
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

public class MyWidget2x1Service extends RemoteViewsService {
	public static List codes = new ArrayList();
	public static Map quotesByCode = new HashMap();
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

		public int getCount() {
			// Fixed at three whatever codes holds; a position past the end of codes is cleared in
			// getViewAt.
			return 3;
		}

		@Override
		public RemoteViews getViewAt(int position) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.com_talrotia_widget_future_item);;

			try {
				// Any exception in this block is printed and the view is returned as built so far,
				// so a failing row is never dropped.
				if(codes != null && codes.size() > position){
					String code = (String) codes.get(position);
					Map quoteMap = (Map)quotesByCode.get(code);
					WidgetUtil.updateFutureRow(context, code, quoteMap,remoteViews,false);
					Intent fillInIntent = new Intent();
					// The code extra is merged into the collection's click template, so a tap on
					// this row carries that row's own code.
					fillInIntent.putExtra("code", code);
					remoteViews.setOnClickFillInIntent(ViewIds.future_item, fillInIntent);
				}else{
					WidgetUtil.clearViews(remoteViews);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return remoteViews;
		}

		@Override
		public RemoteViews getLoadingView() {
			return null;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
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
