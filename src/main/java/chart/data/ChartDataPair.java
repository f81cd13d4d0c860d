package chart.data;

import app.indicator.TiData;
import chart.time.TimeZoneType;
import com.talrotia.chart.library.data.OriginalChartValues;
import indicator.IndicatorState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * A chart's full data and the part of it on display: the bars at the display times, with the
 * indicator lines aligned to those times.
 */
public class ChartDataPair {
  private final ChartData chartData;
  private ChartData displayChartData;

  public ChartDataPair(ChartData chartData) {
    this.chartData = chartData;
    this.displayChartData = chartData;
  }

  public ChartData getChartData() { return chartData; }
  public ChartData getDisplayChartData() { return displayChartData; }

  public ChartDataPair copy() {
    final ChartDataPair pair = new ChartDataPair(chartData.copy());
    pair.displayChartData = displayChartData == chartData ? pair.chartData : displayChartData.copy();
    return pair;
  }

  /** The days the bars fall on, each as the time of its midnight in the zone, in order. */
  public List<Long> getDistinctDays(TimeZoneType timeZoneType) {
    final SimpleDateFormat format = timeZoneType.createDateFormat("yyyyMMdd");
    final LinkedHashSet<Long> days = new LinkedHashSet<>();
    for (Long time : chartData.getTimeList()) {
      try {
        days.add(format.parse(format.format(new Date(time))).getTime());
      } catch (java.text.ParseException ignored) {
        // A pattern made here always parses what it formats.
      }
    }
    return new ArrayList<>(days);
  }

  /** Shows the bars at the given times; the indicator lines are resampled to the same times. */
  public void updateDisplayData(List<Long> displayTimeList) {
    final LinkedHashMap<Long, OriginalChartValues> map = new LinkedHashMap<>();
    for (Long time : displayTimeList) {
      final OriginalChartValues values = chartData.getChartValues(time);
      if (values != null) map.put(time, values);
    }
    final ChartData display = new ChartData(map);
    display.setAnchorTime(chartData.getAnchorTime());
    final Map<IndicatorState, TiData> tiData = new HashMap<>();
    for (Map.Entry<IndicatorState, TiData> e : chartData.getTiDataMap().entrySet()) {
      tiData.put(e.getKey(), e.getValue().resample(displayTimeList));
    }
    display.setTiData(tiData);
    displayChartData = display;
  }
}
