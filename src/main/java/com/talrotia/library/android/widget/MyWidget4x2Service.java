/*
 * Feeds a list widget whose first row is a header and whose later rows are stock rows, all drawn
 * from the static codes list, the quotesByCode map and refreshTime. The header combines a future
 * row for the first code, an index row for HSIS.HSI, a turnover figure for HSIS.AOI and the
 * refresh time; each later position shows the quote for its own code. getCount falls back to the
 * watchlist size while codes is empty, but getViewAt only draws rows that codes actually holds.
 */
package com.talrotia.library.android.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import com.talrotia.android.iq.R;

public class MyWidget4x2Service extends RemoteViewsService {
	public static Map quotesByCode = new HashMap();
	public static List codes = new ArrayList();
	public static String refreshTime;
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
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
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new ListRemoteViewsFactory(this.getApplicationContext(),
					intent);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_REDELIVER_INTENT asks the system to restart the service and hand back the last
		// intent if its process is killed.
		return Service.START_REDELIVER_INTENT;
	}


	class ListRemoteViewsFactory implements RemoteViewsFactory {
		private Context context;

		public ListRemoteViewsFactory(Context context, Intent intent) {
			this.context = context;
		}

		@Override
		public int getCount() {
			int count = 0;
			// With no codes yet, the count comes from WatchlistStore after WidgetUtil.init; for
			// example 25 watchlist codes give 20 + 1 = 21 rows, and 3 give 4.
			if(codes == null || codes.size() == 0){
				WidgetUtil.init(context);
				// at most 20 watchlist rows plus the header row
				count = (WatchlistStore.getCodes().size()<=20?WatchlistStore.getCodes().size():20)+1;
			}else{
				// Otherwise the count equals codes.size(), so the first code is itself the
				// header's future code rather than an extra row.
				count = codes.size();
			}
			return count;
		}

		@Override
		public RemoteViews getViewAt(int position) {
			RemoteViews remoteViews = null;
			try {
               // While codes is empty every position fails this check and gets the fallback view,
               // even though getCount reported watchlist rows.
               if(codes!=null&&codes.size()>position){
				   if (position == 0) {
					   remoteViews = new RemoteViews(context.getPackageName(),
							   LayoutRes.com_talrotia_widget_first_item);
					   String code = (String) codes.get(position);
					   // Three fill-in intents give the future, index and turnover areas of the
					   // header their own code extra, merged into the list's click template.
					   Intent intentFuture = new Intent();
					   intentFuture.putExtra("code", code);
					   remoteViews.setOnClickFillInIntent(ViewIds.future_item,
							   intentFuture);
					   Intent intentIdx = new Intent();
					   intentIdx.putExtra("code", "HSIS.HSI");
					   remoteViews.setOnClickFillInIntent(ViewIds.index_item,
							   intentIdx);
					   Intent intentMt = new Intent();
					   intentMt.putExtra("code", "HSIS.AOI");
					   remoteViews.setOnClickFillInIntent(ViewIds.mt_item,
							   intentMt);
					   WidgetUtil.updateFutureRow(context, code, (Map)quotesByCode.get(code), remoteViews,false);//R.id.future_item
					   WidgetUtil.updateIndexRow(context, "HSIS.HSI",(Map)quotesByCode.get("HSIS.HSI"), remoteViews,false);//R.id.index_item
					   remoteViews.setTextViewText(ViewIds.mt_name, WidgetUtil.getIndexName(context, "HSIS.AOI"));
					   if(quotesByCode.get("HSIS.AOI")!=null){
						   // The turnover text is the value under key 37 of the HSIS.AOI quote,
						   // cast to CharSequence; a non-text value throws, is printed, and the
						   // partly filled header is returned.
						   remoteViews.setTextViewText(ViewIds.mt_turnover, (CharSequence) ((Map)quotesByCode.get("HSIS.AOI")).get("37"));
					   }else{
						   remoteViews.setTextViewText(ViewIds.mt_turnover, "");
					   }
					   remoteViews.setTextViewText(ViewIds.refresh_time, refreshTime);
					   remoteViews.setTextViewText(ViewIds.recent_title, WidgetUtil.getStringRes(context, StringRes2.com_talrotia_widget_recent_title));
				   } else {
					   remoteViews = new RemoteViews(context.getPackageName(),
							   LayoutRes.com_talrotia_widget_stock_item);
					   String code = (String) codes.get(position);
					   Map quoteMap = (Map)quotesByCode.get(code);
					   remoteViews.setTextViewText(ViewIds.code,
							   StringUtil.padLeftZeros(code, 5));
					   // With no quote map for this code, each text field is set to empty text.
					   remoteViews.setTextViewText(ViewIds.name, quoteMap == null? "": WidgetUtil.getQuoteSummary(quoteMap));
					   remoteViews.setTextViewText(ViewIds.nominal, quoteMap == null? "": (CharSequence) quoteMap.get("34"));//nominal
					   remoteViews.setTextViewText(ViewIds.chg, quoteMap == null? "": (CharSequence) quoteMap.get("40"));//chg
					   remoteViews.setTextViewText(ViewIds.chg_per, quoteMap == null? "": (CharSequence) quoteMap.get("36"));
					   remoteViews.setTextViewText(ViewIds.high_low,AppGlobals.formatPairText(quoteMap==null ? "" :(String)quoteMap.get("42"),quoteMap== null?"":(String)quoteMap.get("41")));

					   // getChangeColors gets the value under key 40; its result supplies the text
					   // colour at index 0, the arrow image at index 1 and the arrow visibility at
					   // index 2.
					   int[] array=WidgetUtil.getChangeColors(context, quoteMap== null?"":(String)quoteMap.get("40"), ColorRes.com_talrotia_black,false);

					   if(array!=null){
						   remoteViews.setTextColor(ViewIds.nominal,array[0]);
						   remoteViews.setTextColor(ViewIds.chg,array[0]);//chg
						   remoteViews.setTextColor(ViewIds.chg_per,array[0]);
						   remoteViews.setImageViewResource(ViewIds.arrow,array[1]);
						   remoteViews.setViewVisibility(ViewIds.arrow,array[2]);
					   }else{
						   // A null result falls back to fixed colours and hides the arrow.
						   remoteViews.setTextColor(ViewIds.nominal,WidgetUtil.getColorValue(context,ColorRes.com_talrotia_black));
						   remoteViews.setTextColor(ViewIds.chg,WidgetUtil.getColorValue(context,ColorRes.com_talrotia_widget_recent_list_high));//chg
						   remoteViews.setTextColor(ViewIds.chg_per,WidgetUtil.getColorValue(context,ColorRes.com_talrotia_widget_recent_list_high));
						   remoteViews.setViewVisibility(ViewIds.arrow,View.GONE);
					   }

					   // Each stock row's tap carries its own code through the list_item fill-in
					   // intent.
					   Intent intent = new Intent();
					   intent.putExtra("code", (String) codes.get(position));
					   remoteViews.setOnClickFillInIntent(ViewIds.list_item,
							   intent);
				   }
			   }
			} catch (Exception error) {
				error.printStackTrace();
			}

			// Only a position that produced no view gets the fallback future item; an exception
			// keeps the partly built view.
			return remoteViews == null?WidgetUtil.newFutureItemView(context):remoteViews;
		}

		@Override
		public RemoteViews getLoadingView() {
			return null;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types are counted: the header layout and the stock row layout.
			return 2;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are the positions themselves, so a row's id follows its index, not its code,
			// when codes changes order.
			return true;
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
	}
}
