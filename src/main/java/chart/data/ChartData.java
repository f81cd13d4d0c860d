package chart.data;

import app.indicator.TiData;
import com.talrotia.chart.library.data.OriginalChartValues;
import indicator.IndicatorState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The bars of one chart in time order, keyed by their time, with the indicator data worked out
 * from them.
 */
public class ChartData {
  private final LinkedHashMap<Long, OriginalChartValues> chartDataMap;
  private final HashMap<IndicatorState, TiData> tiDataMap = new HashMap<>();
  private Long anchorTime;

  public ChartData(LinkedHashMap<Long, OriginalChartValues> chartDataMap) {
    this.chartDataMap = chartDataMap;
  }

  public LinkedHashMap<Long, OriginalChartValues> getChartDataMap() { return chartDataMap; }

  /** Time of the last row parsed, or null when it was never set. */
  public Long getAnchorTime() { return anchorTime; }
  public void setAnchorTime(Long anchorTime) { this.anchorTime = anchorTime; }

  public List<Long> getTimeList() { return new ArrayList<>(chartDataMap.keySet()); }
  public List<Long> getTimeKeys() { return getTimeList(); }
  public int getCount() { return chartDataMap.size(); }

  /** The number of bars that hold a price; rows whose prices are all NaN only keep a time slot. */
  public int countNonPlaceholder() {
    int count = 0;
    for (OriginalChartValues v : chartDataMap.values()) if (!Double.isNaN(v.getMax())) count++;
    return count;
  }

  public OriginalChartValues getChartValues(Long time) { return chartDataMap.get(time); }

  /** The bar at position index in time order, or null when the index is outside the data. */
  public OriginalChartValues getValueAtIndex(int index) {
    if (index < 0 || index >= chartDataMap.size()) return null;
    int i = 0;
    for (OriginalChartValues v : chartDataMap.values()) if (i++ == index) return v;
    return null;
  }

  public TiData getTiData(IndicatorState state) { return tiDataMap.get(state); }

  public Map<IndicatorState, TiData> getTiDataMap() { return tiDataMap; }

  public void setTiData(Map<IndicatorState, TiData> data) {
    tiDataMap.clear();
    tiDataMap.putAll(data);
  }

  /** A copy whose bars can change without touching this one. */
  public ChartData copy() {
    LinkedHashMap<Long, OriginalChartValues> map = new LinkedHashMap<>();
    for (Map.Entry<Long, OriginalChartValues> e : chartDataMap.entrySet()) map.put(e.getKey(), e.getValue().copy());
    ChartData data = new ChartData(map);
    data.anchorTime = anchorTime;
    data.tiDataMap.putAll(tiDataMap);
    return data;
  }
}
