/*
 * Draws a capital-flow trend panel with two tabs: an intraday chart of cumulative net flow per
 * order-size bucket, and a daily chart of net flow per trading day. load stores the code and
 * market type, then starts minute and daily requests. Minute rows are parsed into a CapFlowData
 * table keyed by yyyyMMddHHmm. Live tick maps are folded into that table: through fillCapFlowData,
 * or replayed from pendingRtMaps once the history has arrived. applyPushData then redraws the
 * charts. When the nominal flag is set, close-price series from ChartCommand are overlaid on both
 * charts. Network callbacks and the refresh timer post their work back through the Handler.
 */
package com.talrotia.library.market.quote;

import com.talrotia.library.android.util.QuoteHelper;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotia.chart.library.data.OriginalChartValues;
import com.talrotia.chart.library.data.config.Interval;
import com.talrotia.chart.library.test.formatters.RawDataFormatter;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.DataListUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.chart.ChartCommand;
import com.talrotia.library.mq.chart.ChartRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import chart.data.ChartData;
import chart.data.ChartDataContainer;
import app.chart.parse.RawDataParser;
import chart.indicator.ChartTimeUtil;
import chart.util.ChartDataUtil;
import app.futures.watchlist.FutureUtil;
import app.guide.GuideManager;
import app.marketdata.ChartConfig;
import app.marketdata.MarketDataCache;
import app.model.MarketSnapshot;
import app.model.PriceDetail;
import app.model.PriceMetrics;
import quote.QuoteBatch;
import quote.QuoteItem;
import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.chart5.CapitalFlowTrendDrawable;
import app.chart5.ChartUtils;
import app.chart5.NetFlowChartDrawable;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wraps an already inflated page layout rather than being a View itself; all widgets are looked up
 * by id in initViews, so the layout must contain every id used there.
 */
public class CapFlowTrendView {
	View rtTabView;
	CapitalFlowTrendDrawable rtChartView;
	NetFlowChartDrawable dailyChartView;
	ImageView guideTrendImage;
	ImageView guideLegendImage;
	private TextView rtRemarkText;
	private TextView dailyRemarkText;
	private View rtLegendView;
	/**
	 * The four legend arrays are indexed alike: 0 is the overall series, 1 to 5 the amount
	 * buckets, and 6 the nominal price line; legendSelected is handed straight to the real-time
	 * chart as its series visibility mask.
	 */
	private View[] legendLayouts;
	private boolean[] legendSelected;
	private View[] legendMarkers;
	private TransTextView[] legendTexts;
	View rtChartLayout;
	View dailyChartLayout;
	/**
	 * 0 selects the real-time tab and 1 the daily tab; it decides both which layout is visible and
	 * which request a tab click issues.
	 */
	private int tabIndex = 0;
	private Handler handler = new Handler();
	/**
	 * Guide id passed to GuideManager; the constructor switches it between two values by the
	 * nominal flag, so each mode tracks its own "seen" state.
	 */
	private int guideType = 31;
	private boolean showNominal;
	View dailyRemarkView;
	int selectedTextColor;
	int unselectedTextColor;
	Drawable selectedBg;
	Drawable unselectedBg;
	Drawable legendSelectedBg;
	Drawable legendUnselectedBg;
	Drawable nominalLegendDrawable;
	int hideTextColor;
	int showTextColor;

	/**
	 * Sets showNominal and guideType before initViews, because initViews reads both to choose
	 * guide images and nominal legend visibility.
	 */
	public CapFlowTrendView(final View pageLayout, boolean isNominalVisible) {
		showNominal = isNominalVisible;
		pageLayout.findViewById(ViewIds.capflow_trend_ly).setVisibility(View.VISIBLE);
		guideType = showNominal ? 31 : 36;
		initViews(pageLayout);
	}

	/**
	 * Produces twelve-digit minute keys, so comparing two keys as longs orders them in time.
	 */
	private SimpleDateFormat minuteFormat = StringUtil.getSimpleDateFormat("yyyyMMddHHmm");
    /**
     * Holds live tick maps that arrive before the minute history exists; parseCapFlowData replays
     * them once the table is built.
     */
    private ArrayList pendingRtMaps = new ArrayList();
	/**
	 * Null until the first minute response is parsed; fillCapFlowData uses that null to decide
	 * between queueing and merging.
	 */
	private CapFlowData capFlowData = null;

	/**
	 * Builds the intraday table from CSV rows. Each row needs at least six fields: field 1 is an
	 * epoch time, field 2 a bucket code, field 3 the value, and field 5 a time used to track the
	 * newest update. A row that fails to parse is logged and skipped, so one bad line does not
	 * drop the rest.
	 */
	private void parseCapFlowData(final String prefix, final List list) {
		Map parsedMap = new LinkedHashMap();
		long latestTime = -1;
		if (list != null) {
			for (int i=0;i< list.size();i++) {
				try {
					String[] parts = StringUtil.splitCsv((String) list.get(i));
					if (parts.length >= 6) {
						// Rows whose formatted key does not start with the requested date prefix
						// are discarded, so only one trading day enters the table.
						String key = minuteFormat.format(new Date(StringUtil.parseLongSafe(parts[1])));
						if (key.indexOf(prefix) != 0) {
							continue;
						}
						String type = parts[2];
						String rawValue = parts[3];
						// Several rows can share one minute key, one row per bucket code; they
						// fill the same six-slot row, and column 0 stays null here because the
						// total is summed later in updateCapFlowChart.
						Double[] current = (Double[]) parsedMap.get(key);
						if (!TextUtils.isEmpty(parts[5])) {
							long parsed = StringUtil.parseLongSafe(parts[5]);
							if (parsed > latestTime) {
								latestTime = parsed;
							}
						}
						if (current == null) {
							current = new Double[6];
						}
						// A value that cannot be parsed becomes NaN rather than aborting the row,
						// and the chart code treats NaN like a gap.
						double val = StringUtil.parseDoubleWithDefault(rawValue, Double.NaN);
						// An unknown bucket code leaves the row unchanged, but the key is still
						// stored, so the minute appears on the grid with empty values.
						switch (type) {
						case "G":
							current[1] = val;
							break;
						case "X":
							current[2] = val;
							break;
						case "L":
							current[3] = val;
							break;
						case "M":
							current[4] = val;
							break;
						case "S":
							current[5] = val;
							break;
						default:
							break;
						}
						parsedMap.put(key, current);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// LinkedHashMap keeps arrival order, so the keys are copied out and sorted numerically;
		// mergeCapFlowMap later binary-searches this vector.
		Vector sortedKeys = new Vector(parsedMap.keySet());
		sortTimeKeys(sortedKeys);
		capFlowData = new CapFlowData(parsedMap, sortedKeys);
		// latestTime stays -1 when no row had a field 5, and latestDate then stays null, which
		// later lets the first merged tick set it.
		if (latestTime != -1) {
			capFlowData.latestDate = minuteFormat.format(new Date(latestTime));
		}
		// Ticks queued before the history arrived are replayed with isMinuteUpdate true.
		// lastUpdateDate is set first so ticks stamped with the same date as the history, at
		// minutes already present, are skipped instead of being counted twice.
		if (!pendingRtMaps.isEmpty()) {
			CapFlowData.lastUpdateDate = capFlowData.latestDate;
			for (int i = 0; i < pendingRtMaps.size(); i++) {
				mergeCapFlowMap((Map) pendingRtMaps.get(i), "Cap_flow_RT", capFlowData, true);
			}
			pendingRtMaps.clear();
		}
		// Redraws with the current minute close data; minChartData may still be null, and the
		// chart then has no price line.
		updateCapFlowChart(capFlowData, minChartData);
	}

	/**
	 * Strips slashes and compares as integers in reverse, so sorting gives newest first; for
	 * example yyyy/MM/dd keys become yyyyMMdd numbers. If either side is empty the result is 0,
	 * and those pairs are treated as equal.
	 */
	private static int compareDateStrings(final String date1,
			final String date2) {
		if (!TextUtils.isEmpty(date1) && !TextUtils.isEmpty(date2)) {
			String normalized1 = date1.replace("/", "");
			String normalized2 = date2.replace("/", "");
			int value1 = StringUtil.parseIntSafe(normalized1);
			int value2 = StringUtil.parseIntSafe(normalized2);
			return value2 - value1;
		}
		return 0;
	}

	/**
	 * Reads the theme attributes, then builds the seven legend toggles, the two tab buttons, the
	 * daily nominal legend, the guide overlay and both chart drawables, and finally applies the
	 * initial tab and the guide state.
	 */
	private void initViews(final View pageLayout) {

		// getColor and getDrawable below read by position, so the order of this attribute array
		// must stay in step with indexes 0 to 16.
		TypedArray attrArray = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{
				AttrRes.com_talrotia_flowlayout_select_txt,
				AttrRes.com_talrotia_flowlayout_unselect_txt,
				AttrRes.com_talrotia_label_selectbg,
				AttrRes.com_talrotia_label_unselectbg,
				AttrRes.com_talrotia_trend_chart_nominal_leged_selected_bg,
				AttrRes.com_talrotia_trend_chart_nominal_leged_unselected_bg,
				AttrRes.com_talrotia_trend_chart_overall,
				AttrRes.com_talrotia_trend_chart_xxl,
				AttrRes.com_talrotia_trend_chart_xl,
				AttrRes.com_talrotia_trend_chart_l,
				AttrRes.com_talrotia_trend_chart_m,
				AttrRes.com_talrotia_trend_chart_s,
				AttrRes.com_talrotia_trend_chart_nominal_leged,
				AttrRes.com_talrotia_trend_chart_hide_txt_color,
				AttrRes.com_talrotia_trend_chart_show_txt_color,
				AttrRes.com_talrotia_trend_chart_legend_guide,
				AttrRes.com_talrotia_trend_chart_legend_guide_market});
		selectedTextColor = attrArray.getColor(0, 0);
		unselectedTextColor = attrArray.getColor(1, 0);
		selectedBg = attrArray.getDrawable(2);
		unselectedBg = attrArray.getDrawable(3);
		legendSelectedBg = attrArray.getDrawable(4);
		legendUnselectedBg = attrArray.getDrawable(5);
		// Attribute indexes 6 to 11 give one colour per flow series in legend order; the same
		// array colours both the legend markers and the real-time chart series.
		final int seriesColors[] = new int[]{
				attrArray.getColor(6, 0),
				attrArray.getColor(7, 0),
				attrArray.getColor(8, 0),
				attrArray.getColor(9, 0),
				attrArray.getColor(10, 0),
				attrArray.getColor(11, 0)
		};
		nominalLegendDrawable = attrArray.getDrawable(12);
		hideTextColor = attrArray.getColor(13, 0);
		showTextColor = attrArray.getColor(14, 0);
		Drawable guideLegendDrawable = attrArray.getDrawable(15);
		Drawable marketLegendDrawable = attrArray.getDrawable(16);
		attrArray.recycle();

		// Seven legend entries; the loop below assumes all seven ids exist in the layout.
		final int legendViewIds[] = {ViewIds.legend_ly0, ViewIds.legend_ly1, ViewIds.legend_ly2, ViewIds.legend_ly3, ViewIds.legend_ly4, ViewIds.legend_ly5, ViewIds.legend_ly6};
		legendSelected = new boolean[7];
		legendMarkers = new View[7];
		legendTexts = new TransTextView[7];
		legendLayouts = new View[7];
		String legendLabels[] = new String[]{
				AppGlobals.getResString(StringRes2.com_talrotia_trendchart_overall),
				AppGlobals.getResString(StringRes2.com_talrotia_piechart_XXL),
				AppGlobals.getResString(StringRes2.com_talrotia_piechart_XL),
				AppGlobals.getResString(StringRes2.com_talrotia_piechart_L),
				AppGlobals.getResString(StringRes2.com_talrotia_piechart_M),
				AppGlobals.getResString(StringRes2.com_talrotia_piechart_S),
				AppGlobals.getResString(StringRes2.com_talrotia_fid_nominal)
		};
		for (int i = 0;i< 7;i++) {
			View legendLayout = pageLayout.findViewById(legendViewIds[i]);
			legendLayouts[i] = legendLayout;
			legendLayout.setTag(i);
			// The tag carries the legend index, so one listener class serves all entries; any
			// click also dismisses the guide overlay.
			legendLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View clickedView) {
                    hideGuide();
                    final int legendIndex = (Integer) clickedView.getTag();
					// A selected entry dims to 0.4 alpha and switches to the hide colour and
					// background; an unselected one is restored.
					if (legendSelected[legendIndex]) {
						// the last entry (nominal) does not count: at least one flow series stays visible
						boolean allOthersHidden = true;
						for (int j = 0;j< legendSelected.length - 1;j++) {
							if (j != legendIndex && legendSelected[j]) {
								allOthersHidden = false;
							}
						}
						if (allOthersHidden) {
							return;
						}
						legendSelected[legendIndex] = false;
						legendMarkers[legendIndex].setAlpha(0.4f);
						legendTexts[legendIndex].setTextColor(hideTextColor);
						AppGlobals.setBackgroundSafe(legendLayouts[legendIndex], legendUnselectedBg);
					}
					else {
						legendSelected[legendIndex] = true;
						legendMarkers[legendIndex].setAlpha(1f);
						legendTexts[legendIndex].setTextColor(showTextColor);
						AppGlobals.setBackgroundSafe(legendLayouts[legendIndex], legendSelectedBg);
					}
					// The chart receives the whole mask after every change rather than a single
					// index.
					if (rtChartView != null) {
						rtChartView.setSeriesVisible(legendSelected);
					}
				}
			});
			legendMarkers[i] = legendLayout.findViewById(ViewIds.legend);
			// The nominal entry is INVISIBLE rather than GONE when unused, so the remaining legend
			// entries keep their positions; its selected flag follows showNominal, so the price
			// line starts hidden in that mode.
			if (i == 6) {
				legendLayout.setVisibility(showNominal ? View.VISIBLE : View.INVISIBLE);
				legendSelected[i] = showNominal;
			}
			else {
				legendSelected[i] = true;
			}

			// The nominal marker uses the themed drawable at 11 by 11; the flow markers get a
			// rounded rectangle filled with their series colour.
			if (i == 6) {
				AppGlobals.setViewSize(legendMarkers[i], 11, 11);
				AppGlobals.setBackgroundSafe(legendMarkers[i], nominalLegendDrawable);
			}
			else {
				GradientDrawable markerDrawable = new GradientDrawable();
				markerDrawable.setCornerRadius(3f);
				markerDrawable.setColor(seriesColors[i]);
				legendMarkers[i].setBackground(markerDrawable);
			}
			legendTexts[i] = legendLayout.findViewById(ViewIds.legend_txt);
			legendTexts[i].setText(legendLabels[i]);
			legendTexts[i].setTextColor(showTextColor);
			AppGlobals.setViewSize(legendLayouts[i], 75, 0);
			AppGlobals.setBackgroundSafe(legendLayouts[i], legendSelectedBg);
		}

		// Two tab buttons; index 0 is the real-time tab and index 1 the daily tab.
		final int buttonViewIds[] = {ViewIds.btn_rt, ViewIds.btn_daily};
		TransTextView[] buttonTexts = new TransTextView[2];
		for (int i = 0;i< 2;i++) {
			final TransTextView buttonText = pageLayout.findViewById(buttonViewIds[i]);
			buttonTexts[i] = buttonText;
			// Outside login status three, the first tab is relabelled with the five-minute string,
			// since that mode uses the five-minute request instead of live pushes.
			if (i == 0 && !LoginState.isStatusThree()) {
				buttonText.setText(AppGlobals.getResString(StringRes2.com_talrotia_trendchart_5minte));
			}
			AppGlobals.setViewSize(buttonText, 50, 0);
			setLegendStyle(buttonText, i == tabIndex);
			buttonText.setTag(i);
			buttonText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					int clickedTab = (Integer) v.getTag();
					// A click on the tab that is already active does nothing, which avoids
					// restarting the timer and re-requesting data.
					if (tabIndex == clickedTab) {
						return;
					}
					// The timer is stopped while tabIndex still names the old tab, then restarted
					// only if the new tab qualifies for real-time refresh; swapping these steps
					// would leave a timer running on the daily tab.
					if (shouldUseRealTime()) {
						stopTimer();
					}
					if (RevampUtils.swipeBackEnabled && marketType == 1) {
						AppGlobals.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_CapFlow_ClickRTCapFlowRange");
					}
					else {
						AppGlobals.logEvent("Quote", "Quote_Quote_CapFlow_ClickRTCapFlowRange");
					}
					tabIndex = clickedTab;
					if (shouldUseRealTime()) {
						startTimer();
					}
					for (int i = 0;i< buttonTexts.length;i++) {
						TransTextView tabText = buttonTexts[i];
						setLegendStyle(tabText, i == tabIndex);
					}
					updateTabVisibility(tabIndex);
					hideGuide();
					// Under login status three no request is made here; on the real-time tab the
					// timer started above does the fetching when shouldUseRealTime allows it.
					if (LoginState.isStatusThree()) {
						return;
					}
					if (tabIndex == 0) {
						requestMinuteData(stockCode, marketType);
					}
					else {
						requestDailyData(stockCode, marketType);
					}
				}
			});
		}

		// The daily chart's nominal legend is a single entry with no toggle; it is sized and
		// filled only when nominal data will be drawn.
		AppGlobals.setViewSize(pageLayout.findViewById(ViewIds.daily_buy_sell_legend), 14, 14);
		View nominalLegend = pageLayout.findViewById(ViewIds.daily_nominal_legend);
		if (showNominal) {
			nominalLegend.setVisibility(View.VISIBLE);
			AppGlobals.setViewSize(nominalLegend, 75, 0);
			View markerView = nominalLegend.findViewById(ViewIds.legend);
			TransTextView labelText = nominalLegend.findViewById(ViewIds.legend_txt);
			AppGlobals.setViewSize(markerView, 14, 14);
			AppGlobals.setBackgroundSafe(markerView, nominalLegendDrawable);
			labelText.setText(AppGlobals.getResString(StringRes2.com_talrotia_fid_nominal));
		}
		else {
			nominalLegend.setVisibility(View.GONE);
		}

		guideTrendImage = pageLayout.findViewById(ViewIds.guide_capital_flow_trend);
		guideLegendImage = pageLayout.findViewById(ViewIds.guide_legend);
		rtLegendView = pageLayout.findViewById(ViewIds.rt_legend_view);
		// The guide images differ by mode, so the nominal and market variants each show the legend
		// set they actually draw.
		if (showNominal) {
			guideTrendImage.setImageResource(DrawableRes.com_talrotia_guide_capital_flow_trend);
			guideLegendImage.setImageDrawable(guideLegendDrawable);
		}
		else {
			guideTrendImage.setImageResource(DrawableRes.com_talrotia_guide_capital_flow_trend_market);
			guideLegendImage.setImageDrawable(marketLegendDrawable);
		}

		rtChartLayout = pageLayout.findViewById(ViewIds.trend_rt_view_ly);
		dailyChartLayout = pageLayout.findViewById(ViewIds.trend_daily_view_ly);
		dailyRemarkView = pageLayout.findViewById(ViewIds.daily_remark_legend_view);
		// The chart calls back when its legend changes, and that only dismisses the guide; series
		// visibility is pushed to it separately through setSeriesVisible.
		rtChartView = new CapitalFlowTrendDrawable(rtChartLayout, new LegendChangeListener() {
			@Override
			public void onChanged() {
				hideGuide();
			}
		}, seriesColors);
		rtChartView.setSeriesVisible(legendSelected);
		// The drawable is installed as the layout's background, so redrawing is triggered by
		// invalidating the layout, as the update methods do.
		AppGlobals.setBackgroundSafe(rtChartLayout, (Drawable) rtChartView);
		AppGlobals.setViewSize(rtChartLayout, 0, 200);

		// The daily chart receives the nominal flag so it knows whether to draw a close-price
		// series alongside the daily flows.
		dailyChartView = new NetFlowChartDrawable(1, dailyChartLayout, showNominal);
		AppGlobals.setBackgroundSafe(dailyChartLayout, (Drawable) dailyChartView);
		AppGlobals.setViewSize(dailyChartLayout, 0, 200);

		rtTabView = pageLayout.findViewById(ViewIds.trend_rt_ly);
		rtTabView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRtClick(v);
			}
		});

		// Applies the starting tab before the guide check, so the guide overlay is laid over the
		// real-time tab.
		updateTabVisibility(tabIndex);
		// While the guide is unseen its images cover the chart and the real-time legend is hidden;
		// hideGuide undoes this on the first interaction.
		if (GuideManager.isGuideUnseen(guideType)) {
			guideTrendImage.setVisibility(View.VISIBLE);
			guideLegendImage.setVisibility(View.VISIBLE);
			rtLegendView.setVisibility(View.INVISIBLE);
		}
		rtRemarkText = pageLayout.findViewById(ViewIds.remark);
		dailyRemarkText = pageLayout.findViewById(ViewIds.remark_daily);
		// The remark lines showing the last update time are made visible only outside login status
		// three.
		if (!LoginState.isStatusThree()) {
			rtRemarkText.setVisibility(View.VISIBLE);
			AppGlobals.setScaledTextSize(rtRemarkText, 13f);
			dailyRemarkText.setVisibility(View.VISIBLE);
			AppGlobals.setScaledTextSize(dailyRemarkText, 13f);
		}

	}

	/**
	 * Acts only while the overlay is visible, so repeated calls from clicks are cheap and mark the
	 * guide as seen only once.
	 */
	private void hideGuide() {
		if (guideTrendImage != null && guideTrendImage.getVisibility() == View.VISIBLE) {
			guideTrendImage.setVisibility(View.GONE);
			guideLegendImage.setVisibility(View.GONE);
			rtLegendView.setVisibility(View.VISIBLE);
			rtLegendView.setBackground(null);
			GuideManager.markGuideSeen(guideType);
		}
	}

	private void onRtClick(final View view) {
		hideGuide();
	}

	/**
	 * Trading-session times in HHMM form, replaced by setStockInfo; buildTimeKeys uses the lunch
	 * break pair to leave a gap in the minute grid.
	 */
	private Timer refreshTimer;
	private int openTime = 930;
	private int lunchStartTime = 1200;
	private int lunchEndTime = 1300;
	private int closeTime = 1600;
	private String stockCode;
	private int marketType;
	/**
	 * yyyyMMdd prefix that buildTimeKeys puts in front of each HHMM, so grid keys match the
	 * twelve-digit keys of minuteFormat.
	 */
	private String datePrefix;
	/**
	 * Interval code of the live minute-close field that fillCapFlowData looks for in push maps.
	 */
	private String intervalKey = "I5";
	/**
	 * Close price per yyyy/MM/dd date for the daily nominal line; the current date's entry comes
	 * from field "34" when it has been received.
	 */
	private Map closeByDate = new HashMap();
	/**
	 * Latest value of field "34"; it overrides the chart close for the current date when the daily
	 * close list is built.
	 */
	private Double previousClose = null;
	/**
	 * Interval code for the daily close chart request.
	 */
	private String dailyInterval = "I100";
	/**
	 * Net flow per yyyy/MM/dd date as plain decimal strings; it is written from the network
	 * callback path, so a concurrent map is used.
	 */
	private ConcurrentHashMap dayChangeMap = new ConcurrentHashMap();
	private Vector rtSnapshots = new Vector();
	private Vector dailySnapshots = new Vector();
	private SimpleDateFormat dateFormat = StringUtil.getSimpleDateFormat("yyyy/MM/dd");
	private String currentDate = "";
	/**
	 * 1e300 is the "no live value yet" sentinel; parseDayChangeData and reset compare against it
	 * exactly.
	 */
	private double dayChange = 1e300;
	private PriceMetrics quoteInfo;
	private ChartConfig stockInfo;
	private ChartDataContainer minChartData;
	/**
	 * Minute-close push maps that arrive before the minute chart response; they are merged once it
	 * arrives.
	 */
	private ArrayList pendingMinMaps = new ArrayList();
	private ChartDataContainer dailyChartData;
	/**
	 * Called on the main thread with a map already filled by fillCapFlowData.
	 */
	private void applyDayChart(final HashMap maps) {
		applyPushData(maps);
	}

	/**
	 * Clears all per-instrument state and blanks both charts before another code is loaded.
	 * Nulling stockInfo forces the next minute request to fetch trading hours again, and the
	 * legends go back to their defaults.
	 */
	public void reset() {
		dayChange = 1e300;
		currentDate = "";
		quoteInfo = null;
		dayChangeMap.clear();
		rtSnapshots.clear();
		dailySnapshots.clear();
		dailyChartView.setData(new ArrayList(), new ArrayList(), new ArrayList());
		dailyChartLayout.invalidate();
		capFlowData = null;
		stockInfo = null;
		previousClose = null;
		pendingRtMaps.clear();
		closeByDate.clear();
		rtChartView.setTimeSettings(null, null);
		rtChartView.setData(null, null, null, null);
		resetLegends();
		rtChartLayout.invalidate();
	}

	/**
	 * Expands a sorted list of yyyyMMddHHmm keys into a five-minute grid from its first to its
	 * last time of day. For example, with 0930 and 1600 and lunch 1200 to 1300, keys 0930 to 1200
	 * (31) and 1305 to 1600 (36) are produced, 67 in all. Keys use datePrefix rather than the
	 * input's own date digits.
	 */
	public List buildTimeKeys(final List list) {
		List times = new ArrayList();
        if (list != null && !list.isEmpty()) {
            // Only the last four characters, the HHMM part, of the first and last entries are
            // used; a list with a single key, or keys at the same time, is returned unchanged.
            String firstHhmm = ((String) list.get(0)).substring(((String) list.get(0)).length() - 4);
            int firstTime = StringUtil.parseIntWithDefault(firstHhmm, 0);
            String lastHhmm = ((String) list.get(list.size() - 1)).substring(((String) list.get(list.size() - 1)).length() - 4);
            int lastTime = StringUtil.parseIntWithDefault(lastHhmm, 0);
            if (firstTime == lastTime) {
                return list;
            }
            int startMinutes = ChartUtils.TimeSegments.toMinutes(firstTime);
            int lunchStartMinutes = ChartUtils.TimeSegments.toMinutes(lunchStartTime);
            int lunchEndMinutes = ChartUtils.TimeSegments.toMinutes(lunchEndTime);
            int endMinutes = ChartUtils.TimeSegments.toMinutes(lastTime);
            // one key every 5 minutes, skipping the lunch break
            for (int currentMinutes = startMinutes; currentMinutes <= endMinutes; currentMinutes += 5) {
                if (isInTradingRange(currentMinutes, startMinutes, lunchStartMinutes, lunchEndMinutes, endMinutes)) {
                    // Turns a minute count back into HHMM, for example 545 → 905, which the loop
                    // below pads to "0905" so every key keeps twelve digits.
                    String hhmm = "" + (currentMinutes / 60 * 100 + currentMinutes % 60);
                    int length = hhmm.length();
                    if (length < 4) {
                        for (int i = 0; i < 4 - length; ++i) {
                            hhmm = "0" + hhmm;
                        }
                    }

                    times.add(datePrefix + hhmm);
                }
            }
        }
        return times;
    }

	/**
	 * Includes the lunch start and excludes the lunch end; when the two session times are equal,
	 * for example both -1 from a config without a break, the whole range counts.
	 */
	private boolean isInTradingRange(final int minutes, final int start,
			final int lunchStartMinutes, final int lunchEndMinutes, final int end) {
		if (lunchStartTime == lunchEndTime) {
			return minutes >= start && minutes <= end;
		}
		else {
			return (minutes >= start && minutes <= lunchStartMinutes) || (minutes > lunchEndMinutes && minutes <= end);
		}
	}

	/**
	 * Real-time refresh needs all four: a market type other than 1, the real-time tab, login
	 * status three, and update type 1 in the settings.
	 */
	public boolean shouldUseRealTime() {
		return marketType != 1 && tabIndex == 0 && LoginState.isStatusThree() && SettingHelper.updateType == 1;
	}

	/**
	 * Stores the code and type first, because the timer task and tab clicks read these fields
	 * later instead of taking parameters.
	 */
	public void load(final String code, final int type) {
		stockCode = code;
		marketType = type;
		if (shouldUseRealTime()) {
			startTimer();
		}
		else {
			requestMinuteData(code, type);
		}
		requestDailyData(code, type);
	}

	/**
	 * Sorts in place by numeric value. The comparator turns the difference of the two parsed longs
	 * back into an int through its decimal string.
	 */
	public void sortTimeKeys(final List list) {
		Collections.sort(list, new Comparator() {
			@Override
			public int compare(final Object o1, final Object o2) {
				return compareStrings((String) o1, (String) o2);
			}

			public int compareStrings(final String string1,
					final String string2) {
				long v1 = StringUtil.parseLongSafe(string1);
				long v2 = StringUtil.parseLongSafe(string2);
				return StringUtil.parseIntWithDefault(v1 - v2 + "", 0);
			}
		});
	}

	/**
	 * Live pushes are folded in only under login status three; dispatchQuoteData calls
	 * fillCapFlowData directly for the quote-callback path.
	 */
	public void fillRealTimeData(final Map receivedData, final Map responseData) {
		 if (LoginState.isStatusThree()) {
			fillCapFlowData(receivedData, responseData);
		}
	}

	/**
	 * Reads the snapshot stored under the market-type key and records its turnover minus low as
	 * the current day's net value. Then it redraws whichever charts the map marks as changed:
	 * "dayChart" for the daily chart and "Cap_flow_RT" for the intraday chart.
	 */
	public void applyPushData(final HashMap pushMap) {
		if (pushMap.get(getDataKey()) != null && (pushMap.get(getDataKey()) instanceof MarketSnapshot)) {
			MarketSnapshot snapshot = (MarketSnapshot) pushMap.get(getDataKey());
			if (TextUtils.isEmpty(currentDate)) {
				parseCurrentDate(AppGlobals.getStockCode());
			}
			if (snapshot.getSelected() != null) {
				PriceDetail detail = snapshot.getSelected();
				dayChange = detail.getTurnover() - detail.getLow();
				if (TextUtils.isEmpty(currentDate)) {
					parseCurrentDate(stockCode);
				}
				dayChangeMap.put(currentDate, formatNumber(dayChange));
				// The key is inserted with a null value only as a marker; containsKey below sees
				// it.
				pushMap.put("dayChart", null);
			}
		}

		if (pushMap.containsKey("dayChart")) {
			updateChangeChart();
		}
		if (pushMap.containsKey("Cap_flow_RT")) {
			updateCapFlowChart(capFlowData, minChartData);
		}
	}

	/**
	 * Intraday table: seriesByTime maps a minute key to a six-slot row, and dates holds the same
	 * keys in ascending order. Bucket values are cumulative net flows, so each row carries the
	 * previous totals plus that minute's ticks.
	 */
	public static class CapFlowData {
		/**
		 * Static, so it is shared by every instance. parseCapFlowData sets it before replaying
		 * queued ticks, and mergeCapFlowMap compares tick dates against it.
		 */
		public static String lastUpdateDate;
		String latestDate;
		public Map seriesByTime;
		public Vector dates;
		// column 0 is the total, columns 1-5 are the amount buckets
		private int columnCount = 6;
		private final int totalSeriesIndex = 0;
		private final int giantSeriesIndex = 1;
		private final int extraLargeSeriesIndex = 2;
		private final int largeSeriesIndex = 3;
		private final int mediumSeriesIndex = 4;
		private final int smallSeriesIndex = 5;

		/**
		 * Takes the map and vector without copying them; parseCapFlowData hands over the
		 * structures it built.
		 */
		public CapFlowData(final Map seriesMap, final Vector timeKeys) {
			seriesByTime = seriesMap;
			dates = timeKeys;
		}

		static int getSeriesCount(final CapFlowData data) {
			return data.columnCount;
		}

		/**
		 * Writes a new row for timeKey. The row starts as a copy of the latest known bucket values
		 * and applies one tick to seriesIndex. For an insert the base is the row before timeIndex,
		 * otherwise the row at timeIndex itself, so a tick at an existing minute accumulates onto
		 * it.
		 */
		private void putRow(final int seriesIndex, final int timeIndex,
				final String timeKey, final double volume, final float direction,
							final boolean insert) {
			if (this.seriesByTime == null) {
				return;
			}

			Double[] newTimePoint = new Double[columnCount];
			Double[] sourcePoint = null;

			if (insert) {
				int prevTimeIndex = timeIndex - 1;
				if (prevTimeIndex >= 0) {
					sourcePoint = getPreviousRow(prevTimeIndex);
				}
			}
			else {
				sourcePoint = getPreviousRow(timeIndex);
			}

			// With no earlier row, every bucket starts at 0.0 rather than null, so the first tick
			// is added to or subtracted from zero.
			if (sourcePoint == null) {
				sourcePoint = new Double[columnCount];
				for (int col = 0; col < columnCount; col++) {
					sourcePoint[col] = 0.0;
				}
			}

			// Column 0, the total, is never written here; it is rebuilt when the chart data is
			// assembled.
			for (int col = 1; col < columnCount; col++) {
				if (col == seriesIndex) {
					Double existingValue = sourcePoint[col];
					if (existingValue == null || Double.isNaN(existingValue)) {
						// An empty or NaN bucket starts at volume times direction; otherwise the
						// volume is added for direction A or subtracted for B. For example,
						// 1,000,000 followed by a B tick of 2,100,000 gives -1,100,000.
						if (!Double.isNaN(volume) && !Double.isNaN(direction)) {
							existingValue = StringUtil.multiply2(volume, direction);
						}
					}
					else if (direction > 0) {
						existingValue = StringUtil.add2(existingValue, volume);
					}
					else {
						existingValue = StringUtil.subtract2(existingValue, volume);
					}
					newTimePoint[col] = existingValue;
				}
				else {
					newTimePoint[col] = sourcePoint[col];
				}
			}

			this.seriesByTime.put(timeKey, newTimePoint);
			// The key goes into dates at the binary-search insertion point, so the vector stays
			// sorted for later searches.
			if (insert) {
				dates.add(timeIndex, timeKey);
			}
		}

		/**
		 * Builds a row in which each column takes the nearest non-null value at or before index,
		 * searched separately per column; returns null when index is past the end of dates.
		 */
		private Double[] getPreviousRow(final int index) {
			if (dates != null && dates.size() > index) {
				Double[] prevRow = new Double[columnCount];
				for (int col = 1; col < columnCount; col++) {
					for (int i = index; i >= 0; i--) {
						Double[] dataRow = (Double[]) seriesByTime.get(dates.get(i));
						if (dataRow != null) {
							Double cellValue = dataRow[col];
							if (cellValue != null) {
								prevRow[col] = cellValue;
								break;
							}
						}
					}
				}
				return prevRow;
			}
			return null;
		}

		/**
		 * timeIndex is a position in dates, normally an insertion point from a binary search; an
		 * insert happens when it is at the end or holds a different key.
		 */
		public void updateValue(final int seriesIndex, final int timeIndex,
				final String timeKey, final double volume, final float direction) {
			if (seriesByTime == null) {
				return;
			}
			boolean insert = dates.size() == timeIndex ||
							!((String) dates.get(timeIndex)).equals(timeKey);
			putRow(seriesIndex, timeIndex, timeKey, volume, direction, insert);
		}

		/**
		 * Maps a trade amount to a bucket column: 1 for at least 10,000,000, 2 for 5,000,000 up to
		 * that, 3 for 2,000,000 up to 5,000,000, 4 for 1,000,000 up to 2,000,000, and 5 below. For
		 * example, 3,000,000 → 3.
		 */
		public int getAmountBucket(final double amount) {
			if (amount >= 10000000) {
				return 1;
			}
			else if (amount >= 5000000 && amount < 10000000) {
				return 2;
			}
			else if (amount >= 2000000 && amount < 5000000) {
				return 3;
			}
			else if (amount >= 1000000 && amount < 2000000) {
				return 4;
			}
			return 5;
		}
	}

	/**
	 * Copies recognised fields of a push into responseData and merges ticks into the intraday
	 * table. Each key it puts there tells applyPushData which chart to redraw.
	 */
	public void fillCapFlowData(final Map receivedData, final Map responseData) {
		if (receivedData.containsKey(getDataKey())) {
			responseData.put(getDataKey(), receivedData.get(getDataKey()));
		}
		if (receivedData.containsKey("Cap_flow_RT")) {
			try {
				if (receivedData.get("Cap_flow_RT") != null) {
					// Before the history arrives, the whole push map is queued and merged later by
					// parseCapFlowData.
					if (capFlowData == null) {
						pendingRtMaps.add(receivedData);
					}
					else {
						// Merges while holding the table's monitor, because this may run off the
						// main thread while the table is also read for drawing.
						synchronized (capFlowData) {
							mergeCapFlowMap(receivedData, "Cap_flow_RT", capFlowData, false);
							responseData.put("Cap_flow_RT", capFlowData);
						}
					}
				}
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
		}

		// Field "34" is kept only in nominal mode as the current date's close; it marks the daily
		// chart for redraw.
		if (this.showNominal && receivedData.containsKey("34") && closeByDate != null) {
			previousClose = (receivedData.get("34") == null ? null : (Double) receivedData.get("34"));
			if (TextUtils.isEmpty(currentDate)) {
				parseCurrentDate(stockCode);
			}
			closeByDate.put(currentDate, previousClose);
			responseData.put("dayChart", null);
		}

		// A live minute-close update is merged only once the minute chart exists; the
		// "Cap_flow_RT" marker makes applyPushData redraw the intraday chart with the new prices.
		if (this.showNominal && receivedData.containsKey(intervalKey)) {
			try {
				if (receivedData.get(intervalKey) != null) {
					if (minChartData == null) {
						pendingMinMaps.add(receivedData);
					}
					else {
						minChartData = ChartDataUtil.mergeUpdate(minChartData, "default", minChartData.getCode(),
								intervalKey, receivedData, false);
						responseData.put("Cap_flow_RT", null);
					}
				}
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Requests minute data immediately and then every 60 seconds, posted from a timer thread to
	 * the handler; any earlier timer is cancelled first.
	 */
	private void startTimer() {
		stopTimer();
		refreshTimer = new Timer();
		refreshTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				handler.post(() -> requestMinuteData(stockCode, marketType));
			}
		}, 0, 60000);
	}

	/**
	 * Does nothing when no timer exists; after a call refreshTimer is null, so startTimer can
	 * create a new one.
	 */
	public void stopTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	/**
	 * key becomes datePrefix for the minute grid; without a config the session falls back to
	 * 0930–1200 and 1300–1600.
	 */
	public void setStockInfo(final ChartConfig chartConfig, final String key) {
		datePrefix = key;
		if (chartConfig != null) {
			openTime = FutureUtil.toIntOrMinusOne(chartConfig.getOpenTime());
			lunchStartTime = FutureUtil.toIntOrMinusOne(chartConfig.getMorningCloseTime());
			lunchEndTime = FutureUtil.toIntOrMinusOne(chartConfig.getAfternoonOpenTime());
			closeTime = FutureUtil.toIntOrMinusOne(chartConfig.getCloseTime());
		}
		else {
			openTime = 930;
			lunchStartTime = 1200;
			lunchEndTime = 1300;
			closeTime = 1600;
		}
	}

	/**
	 * Starts up to three requests for the daily tab. The daily flow list always goes out. Outside
	 * login status three, quote-callback requests also go out: for nominal data when enabled, and
	 * for the turnover summary. In nominal mode a daily close chart is requested too.
	 */
	private void requestDailyData(final String code, final int type) {
		if (TextUtils.isEmpty(currentDate)) {
			parseCurrentDate(code);
		}
		// Takes up to 21 past dates; the last one is sent as from_date and the one at position 1
		// as date. With fewer than two dates both remain null.
		List pastDates = DataListUtil.getPastDates(ChartTimeUtil.getDatePatternFor(code),
				new ArrayList<>(MarketDataCache.dateSet), 21);

		String start_date = null;
		String date = null;
		if (pastDates != null && pastDates.size() > 1) {
			start_date = (String) pastDates.get(pastDates.size() - 1);
			date = (String) pastDates.get(1);
		}
		String param = "&from_date=" + start_date + "&date=" + date + "&dataType=" + getDataTypeName(type) + AppGlobals.getAuthQuery();
		RequestCommand.requestWithData(new Response.Listener<List<String>>() {
			@Override
			public void onResponse(final List<String> list) {
				parseDayChangeData(list);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {
			}
		}, AppGlobals.getResString(StringRes2.com_talrotia_market_full_turnover_summary_servlet_url) + urlEncode(code)
				+ param, null);

		// These callbacks route fields through dispatchQuoteData, which fills the same maps that
		// live pushes use.
		if (!LoginState.isStatusThree()) {
			if (showNominal) {
				RequestCommand.requestQuoteCallback(new RefreshContentFragment.QuoteDataCallBack() {
					@Override
					public void onQuoteStart() {
					}

					@Override
					public void onCodesReceived(String[] codes) {
					}

					@Override
					public void onQuoteReceived(final QuoteBatch group) {
						dispatchQuoteData(group, code);
					}
				}, AppGlobals.getResString(StringRes2.com_talrotia_quote_trans_chart_nominal, RequestCommand.contentKey),
						code, null);
			}

			final String apiKey;
			if (type == 1) {
				apiKey = AppGlobals.getResString(StringRes2.com_talrotia_quote_turnover_summary, RequestCommand.contentKey);
			}
			else {
				apiKey = AppGlobals.getResString(StringRes2.com_talrotia_market_trans_turnover_summary, RequestCommand.contentKey);
			}
			RequestCommand.requestQuoteCallback(new RefreshContentFragment.QuoteDataCallBack() {
				@Override
				public void onQuoteStart() {
				}

				@Override
				public void onCodesReceived(final String[] codes) {
					// The remark is the remark text followed by the code that pickMarketCode
					// selects from the received codes.
					dailyRemarkText.setText(AppGlobals.getResString(StringRes2.com_talrotia_trendchart_remark)
							+ QuoteHelper.pickMarketCode(codes, "HK"));
				}

				@Override
				public void onQuoteReceived(final QuoteBatch group) {
					dispatchQuoteData(group, code);
				}
			}, apiKey, code, null);
		}

		// Clears earlier closes before the request so stale dates do not mix with the new
		// instrument's series.
		if (showNominal) {
			closeByDate.clear();
			dailyChartData = null;
			final Interval interval = Interval.getInterval(dailyInterval);
            ChartRequest chartRequest = new ChartRequest(code) {
				@Override
				public void handleResponse(final Object value) {
					handleChartList((List) value);
				}

				public void handleChartList(final List list) {
                    String requestCode = this.code;
                    // ignore responses for a code that is no longer requested
                    if (null == requestCode || requestCode != key) {
                        return;
                    }
                    List chartColumnList = new ArrayList();
                    chartColumnList.add(RawDataFormatter.Column.CLOSE);

					// Only the CLOSE column is parsed from the response.
					ChartDataContainer container = RawDataParser.parseChartData(this.code, interval, list, chartColumnList);

					dailyChartData = container;
					if (dailyChartData != null) {
						if (dailyChartData.getDefaultDataPair() != null) {
							ChartData chartData = dailyChartData.getDefaultDataPair()
									.getChartData();
							if (chartData != null) {
								List dates = chartData.getTimeList();
								for (int i = 0; i < dates.size(); i++) {
									Long time = (Long) dates.get(i);
									OriginalChartValues values = chartData.getChartValues(time);
									if (values != null) {
										String dateStr = dateFormat.format(time);
										if (!TextUtils.isEmpty(dateStr)) {
											// For the current date the live field "34" value is
											// preferred over the chart's close; every other date
											// uses the chart close, keyed as yyyy/MM/dd to match
											// dayChangeMap.
											if (dateStr.equals(currentDate) && previousClose != null) {
												closeByDate.put(dateStr, previousClose);
											}
											else {
												closeByDate.put(dateStr, values.getClose());
											}
										}
									}
								}
							}
						}
						updateChangeChart();
					}
				}
			};
			ChartCommand.requestChart(chartRequest, null, code, dailyInterval, "CLOSE", type == 1 ?
					ChartCommand.ReqTypeOfChart.Stock : ChartCommand.ReqTypeOfChart.Index, false, 30, null);
		}
	}

	/**
	 * Requests the five-minute flow rows and, in nominal mode, the five-minute close chart. Before
	 * that it drops queued ticks, loads trading hours once per reset, and configures the chart's
	 * time axis with the instrument's date pattern.
	 */
	private void requestMinuteData(final String code, final int type) {
		final String datePattern = ChartTimeUtil.getDatePatternFor(code);
		pendingRtMaps.clear();
		if (stockInfo == null) {
			stockInfo = ChartTimeUtil.getQuoteInfo(code);
		}
		setStockInfo(stockInfo, datePattern);
		rtChartView.setTimeSettings(stockInfo, datePattern);
		rtChartView.setMode(0);
		String param = "code=" + urlEncode(code) + "&minType=5&dataType=" + getDataTypeName(type) + AppGlobals.getAuthQuery();
		// The date pattern is captured, so the response is filtered to that day even if the fields
		// change before it arrives.
		RequestCommand.requestWithData((Response.Listener<List<String>>) list -> parseCapFlowData(datePattern, list), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {
			}
		}, AppGlobals.getResString(StringRes2.com_talrotia_quote_capflow_trend_turnover_mins), param);
		// Both the chart data and its queue are cleared, so pushes arriving before the response
		// are queued again rather than merged into old data.
		if (showNominal) {
			minChartData = null;
			pendingMinMaps.clear();
			ChartRequest chartRequest = new ChartRequest(code) {
				@Override
				public void handleResponse(final Object result) {
					handleMinList((List) result);
				}

				public void handleMinList(final List list) {
                    String requestCode = this.code;
                    // ignore responses for a code that is no longer requested
                    if (null == requestCode || requestCode != key) {
                        return;
                    }
					List chartColumnList = new ArrayList();
					chartColumnList.add(RawDataFormatter.Column.CLOSE);
					ChartDataContainer container = RawDataParser
                            .parseChartData(this.code, Interval.MIN_5, list, chartColumnList);
					minChartData = container;
					if (minChartData != null) {
						// Queued pushes are replayed with the base time of the freshly parsed
						// chart, then the queue is emptied.
						if (!pendingMinMaps.isEmpty()) {
							long baseTime = ChartDataUtil.getBaseTime(minChartData, "default");
							for (int i = 0; i < pendingMinMaps.size(); i++) {
								minChartData = ChartDataUtil.mergeUpdate(minChartData, "default", this.code, "I5",
										(Map) pendingMinMaps.get(i), true, baseTime);
							}
							pendingMinMaps.clear();
						}
					}
					if (minChartData != null) {
						updateCapFlowChart(capFlowData, minChartData);
					}
				}
			};
			ChartCommand.requestChart(chartRequest, null, code, "I5", "CLOSE", type == 1 ?
					ChartCommand.ReqTypeOfChart.Stock : ChartCommand.ReqTypeOfChart.Index, true, 200, null);
		}

	}

	/**
	 * Folds each tick in a push list into the table. Each list entry holds at least one map entry;
	 * only the first is read, and its value is a string array. Index 4 must be "time|date", and
	 * index 3 must be A (+1) or B (-1); any other side is skipped. The amount is index 0 times
	 * index 1. The return value is always false.
	 */
	private boolean mergeCapFlowMap(final Map record, final String field,
			final CapFlowData capFlowData, final boolean isMinuteUpdate) {
		List updateList = (List) record.get(field);
		if (updateList.size() > 0) {
			Vector timePoints = capFlowData.dates;
			for (int i = 0; i < updateList.size(); i++) {
				Map update = (HashMap) updateList.get(i);
				Iterator tickIterator = update.entrySet().iterator();
				if (tickIterator.hasNext()) {
					Map.Entry entry = (Map.Entry) tickIterator.next();
					String[] tickInfo = (String[]) entry.getValue();
					// Ticks whose field 4 does not split into exactly two parts are ignored.
					String[] timeParts = tickInfo[4].split("\\|");
					if (timeParts.length == 2) {
						String fullDate = timeParts[1];
						String timePoint = timeParts[0];
						// A tick dated earlier than the newest date already applied is dropped, by
						// string comparison; with no date yet, the first tick sets it.
						if (capFlowData.latestDate != null) {
							if (fullDate.compareTo(capFlowData.latestDate) < 0) {
								continue;
							}
						}
						else {
							capFlowData.latestDate = fullDate;
						}
						// binarySearch compares strings, which matches the numeric sort of dates
						// only while keys have the same length.
						int timeIndex = Collections.binarySearch(timePoints, timePoint);
						float direction = 1.0f;
						if ("A".equals(tickInfo[3])) {
							direction = 1.0f;
						}
						else if ("B".equals(tickInfo[3])) {
							direction = -1.0f;
						}
						else {
							continue;
						}
						try {
							capFlowData.latestDate = fullDate;
							// BigDecimal multiplies the two text fields exactly before converting
							// to double; for example "10.5" × "200000" = 2,100,000, which lands in
							// bucket 3.
							double volume = new BigDecimal(tickInfo[0])
									.multiply(new BigDecimal(tickInfo[1])).doubleValue();
							int seriesIndex = capFlowData.getAmountBucket(volume);
							// A negative search result becomes its insertion point, so a new
							// minute is inserted. A minute that already exists is skipped during
							// replay when the tick's date equals lastUpdateDate.
							if (timeIndex < 0) {
								timeIndex =-timeIndex - 1;
							}
							else if (isMinuteUpdate) {
								if (CapFlowData.lastUpdateDate != null
										&& fullDate.compareTo(CapFlowData.lastUpdateDate) == 0) {
									continue;
								}
							}
							capFlowData.updateValue(seriesIndex, timeIndex, timePoint, volume, direction);
						}
						catch (final Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Turns the yyyyMMdd date pattern of the code into yyyy/MM/dd; if parsing fails, currentDate
	 * keeps its old value.
	 */
	private void parseCurrentDate(final String code) {
		try {
			DateFormat selectedDate = StringUtil.getSimpleDateFormat("yyyyMMdd");
			String datePattern = ChartTimeUtil.getDatePatternFor(code);
			if (!TextUtils.isEmpty(datePattern)) {
				currentDate = dateFormat.format(selectedDate.parse(datePattern));
			}
		}
		catch (final ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds dayChangeMap from CSV rows: only rows with "A" in field 2 count, keyed by the date
	 * of field 1 and valued as field 6 minus field 4. For example, 120.5 and 80 give "-40.5". A
	 * live day value, if one exists, then overwrites the current date.
	 */
	private void parseDayChangeData(final List changeList) {
		dayChangeMap.clear();
		if (changeList != null) {
			for (String change : (List<String>) changeList) {
				try {
					String[] parts = StringUtil.splitCsv(change);
					if ("A".equals(parts[2])) {
						String formattedDate = dateFormat.format(new Date(Long.parseLong(parts[1])));
						BigDecimal openValue = new BigDecimal(parts[4]);
						BigDecimal closeValue = new BigDecimal(parts[6]);
						BigDecimal difference = closeValue.subtract(openValue);
						dayChangeMap.put(formattedDate, difference.toPlainString());
					}
				}
				catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (dayChange != 1e300) {
			dayChangeMap.put(currentDate, dayChange != 1e300 ? formatNumber(dayChange) : null);
		}
		updateChangeChart();
	}

	/**
	 * Sorts the daily keys newest first and keeps at most 21. Each label gets its net value, and
	 * in nominal mode its close, so the three lists passed to the chart stay aligned.
	 */
	private void updateChangeChart() {
		if (dayChangeMap != null) {
			List labels = new Vector();
			List actualData = new Vector();
			Vector timeKeys = new Vector(dayChangeMap.keySet());
			List previousDayClose = new Vector();
            Collections.sort(timeKeys, (o1, o2) -> compareDateStrings((String) o1, (String) o2));
			for (int i = 0; i < timeKeys.size(); i++) {
				if (i == 21) {
					break;
				}
				String label = (String) timeKeys.get(i);
				labels.add(label);
				actualData.add(StringUtil.parseDoubleWithDefault((String) dayChangeMap.get(label), Double.NaN));
				// A date without a close adds null, which keeps positions aligned; when no closes
				// exist at all the list stays empty.
				if (closeByDate != null && !closeByDate.isEmpty()) {
					previousDayClose.add((Double) closeByDate.get(label));
				}
			}

			dailyChartView.setData(actualData, previousDayClose, labels);
			dailyChartLayout.invalidate();
		}
	}

	/**
	 * Builds the intraday series on a shared five-minute grid. The grid spans the earliest to
	 * latest time found in either the flow table or the minute close chart. Bucket columns are
	 * filled with carried-forward values, column 0 holds their sum, and a close-price list is
	 * aligned to the same keys.
	 */
	private void updateCapFlowChart(final CapFlowTrendView.CapFlowData capFlowData, final ChartDataContainer minuteData) {
		List labelList = new ArrayList();
		List[] valueList = null;
		String lastUpdateTime = null;
		long leadingZeroCount = -1;
		long trailingDigit = -1;
		// leadingZeroCount and trailingDigit hold the parsed first and last flow keys; outside
		// that span the flow series are left as null.
		if (capFlowData != null && capFlowData.dates != null && !capFlowData.dates.isEmpty()) {
			leadingZeroCount = StringUtil.parseLongSafe((String) capFlowData.dates.get(0));
			trailingDigit = StringUtil.parseLongSafe((String) capFlowData.dates.get(capFlowData.dates.size() - 1));
			if (leadingZeroCount != -1) {
				labelList.add("" + leadingZeroCount);
			}
			if (trailingDigit != -1) {
				labelList.add("" + trailingDigit);
			}
			// One list per table column, six in all, with index 0 reserved for the total.
			valueList = new List[CapFlowData.getSeriesCount(capFlowData)];
			for (int i = 0; i < CapFlowData.getSeriesCount(capFlowData); i++) {
				valueList[i] = new ArrayList();
			}
			lastUpdateTime = capFlowData.latestDate;
		}
		Map capFlowMap = null;
		ChartData minuteChartData = null;
		if (minuteData != null && minuteData.getDefaultDataPair() != null) {
			minuteChartData = minuteData.getDefaultDataPair().getChartData();
			if (minuteChartData != null) {
				String anchorTime = null;
				if (minuteChartData.getAnchorTime() != null) {
					anchorTime = minuteFormat.format(new Date(minuteChartData.getAnchorTime()));
				}
				// The anchor time is compared with the update time; lastUpdateTime is cleared
				// only if it parses lower.
				if (StringUtil.parseLongSafe(anchorTime) > StringUtil.parseLongSafe(lastUpdateTime)) {
					lastUpdateTime = null;
				}
				// Close prices are keyed by the same twelve-digit minute format, so they can be
				// looked up by grid key.
				capFlowMap = new HashMap();
				List timeList = minuteChartData.getTimeList();
				if (timeList != null && !timeList.isEmpty()) {
					for (Long aLong : (List<Long>) timeList) {
						long time = aLong;
						if (minuteChartData.getChartValues(time) == null) {
							continue;
						}
						String formatted = minuteFormat.format(new Date(time));
						capFlowMap.put(formatted, minuteChartData.getChartValues(time).getClose());
					}
					long firstMin = StringUtil.parseLongSafe(minuteFormat
                            .format(new Date(((Long) timeList.get(0)).longValue())));
					long lastMin = StringUtil.parseLongSafe(minuteFormat
                            .format(new Date(((Long) timeList.get(timeList.size() - 1)).longValue())));
					if (firstMin != -1) {
						labelList.add("" + firstMin);
					}
					if (lastMin != -1) {
						labelList.add("" + lastMin);
					}
				}
			}
		}
		// The labels hold up to four endpoints; after sorting, buildTimeKeys uses only the first
		// and last to span both sources.
		sortTimeKeys(labelList);
		List sortedTimeKeys = buildTimeKeys(labelList);
		List closePriceList = null;
		for (int i = 0; i < sortedTimeKeys.size(); i++) {
			String timestamp = (String) sortedTimeKeys.get(i);
			if (capFlowData != null && capFlowData.seriesByTime != null && valueList != null) {
				long time = StringUtil.parseLongSafe(timestamp);
				Double[] values = (Double[]) capFlowData.seriesByTime.get(timestamp);
				if (values == null) {
					values = new Double[CapFlowData.getSeriesCount(capFlowData)];
				}
				if (values.length >= CapFlowData.getSeriesCount(capFlowData)) {
					Double total = null;
					for (int j = 1; j < CapFlowData.getSeriesCount(capFlowData); j++) {
						// Bucket columns start at 1; column 0 receives the sum after the loop.
						if (time < leadingZeroCount || time > trailingDigit) {
							valueList[j].add(null);
						}
						else {
							// a missing value carries the previous point forward
							Double prev;
							if (values[j] != null && !Double.isNaN(values[j])) {
								prev = values[j];
							}
							else if (i > 0) {
								prev = (Double) valueList[j].get(i - 1);
							}
							else {
								prev = null;
							}
							// values is the row array stored in seriesByTime, or a fresh one, so a
							// carried-forward value is also written into the stored row.
							values[j] = prev;
							valueList[j].add(values[j]);
							// The total counts only buckets with a number; it stays null when all
							// five are empty, so the chart shows a gap.
							if (values[j] != null && !Double.isNaN(values[j])) {
								if (total == null || Double.isNaN(total)) {
									total = Double.valueOf(0);
								}
								total = StringUtil.add2(total, values[j]);
							}
						}
					}
					valueList[0].add(total);
				}
			}
			// closePriceList gets one entry per grid key, null where the minute chart has no
			// close, and stays null when there is no minute data at all.
			if (capFlowMap != null && !capFlowMap.isEmpty()) {
				if (closePriceList == null) {
					closePriceList = new ArrayList();
				}
				closePriceList.add((Double) capFlowMap.get(timestamp));
			}
		}
		rtChartView.setData(valueList, closePriceList, sortedTimeKeys, lastUpdateTime);
		rtChartLayout.invalidate();

		// The remark shows the last update time reformatted as dd/MM/yyyy HH:mm; if parsing fails,
		// only the remark text is shown.
		if (rtRemarkText != null && !TextUtils.isEmpty(lastUpdateTime)) {
			String lastUpdatedDisplay = "";
			try {
				Date time = minuteFormat.parse(lastUpdateTime);
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
				lastUpdatedDisplay = formatter.format(time);
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
			rtRemarkText.setText(AppGlobals.getResString(StringRes2.com_talrotia_trendchart_remark)
					+ lastUpdatedDisplay);
		}
	}

	/**
	 * Avoids exponent notation in stored values; for example 1.5E7 becomes "15000000".
	 */
	private String formatNumber(final Object value) {
		return new BigDecimal(value.toString()).toPlainString();
	}

	private void resetLegends() {
		for (int i = 0;i < legendSelected.length;i++) {
			// Every flow series is selected again, while the nominal entry is selected only in
			// nominal mode.
			legendSelected[i] = i != legendSelected.length - 1 || showNominal;
			legendMarkers[i].setAlpha(1f);
			legendTexts[i].setTextColor(showTextColor);
			AppGlobals.setBackgroundSafe(legendLayouts[i], legendSelectedBg);
		}
		if (rtChartView != null) {
			rtChartView.setSeriesVisible(legendSelected);
		}
	}

	/**
	 * Styles the tab buttons: the selected tab gets the selected background and text colour, the
	 * other tab gets the unselected pair.
	 */
	private void setLegendStyle(final TransTextView transTextView, boolean selected) {
		if (selected) {
			transTextView.setBackground(selectedBg);
			transTextView.setTextColor(selectedTextColor);
		}
		else {
			transTextView.setBackground(unselectedBg);
			transTextView.setTextColor(unselectedTextColor);
		}
	}

	/**
	 * Chooses the push field that holds the snapshot for the current market type.
	 */
	private String getDataKey() {
		return marketType == 1 ? "540" : "538";
	}

	/**
	 * Value of the dataType request parameter; unknown market types send an empty string.
	 */
	private String getDataTypeName(final int marketType) {
		switch (marketType) {
		case 1:
			return "sec";
		case 2:
		case 3:
			return "index";
		case 4:
			return "industry";
		default:
			return "";
		}
	}

	/**
	 * Only the daily remark and daily chart layouts change; the real-time chart layout itself is
	 * left visible either way.
	 */
	private void updateTabVisibility(final int val) {
		if (val == 0) {
			rtTabView.setVisibility(View.VISIBLE);
			dailyRemarkView.setVisibility(View.GONE);
			dailyChartLayout.setVisibility(View.GONE);
		}
		else {
			rtTabView.setVisibility(View.GONE);
			dailyRemarkView.setVisibility(View.VISIBLE);
			dailyChartLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only items whose code equals the requested code are read, so responses for other codes are
	 * ignored. The result is applied on the handler's thread.
	 */
	private void dispatchQuoteData(final QuoteBatch quoteGroup, final String code) {
		HashMap dataMap = new HashMap();
		for (QuoteItem item: quoteGroup.getItems()) {
			String quotCode = item.getCode();
			Map quotVo = item.getFields();
			if (quotCode.equals(code)) {
				fillCapFlowData(quotVo, dataMap);
			}
		}
		if (!dataMap.isEmpty()) {
			handler.post(() -> applyDayChart(dataMap));
		}
	}

	/**
	 * Empty or null input is returned unchanged; if encoding fails, the unencoded value is
	 * returned.
	 */
	private String urlEncode(String value) {
		if (TextUtils.isEmpty(value)) {
			return value;
		}
		try {
			value = URLEncoder.encode(value, "utf-8");
		}
		catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Notified by the real-time chart when its legend changes.
	 */
	public interface LegendChangeListener {
		void onChanged();
	}
}
