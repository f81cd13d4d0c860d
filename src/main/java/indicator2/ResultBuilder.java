package indicator2;

import app.indicator.TiData;
import app.ixdelix.IxdeLixData;
import chart.data.ChartData;
import com.talrotia.chart.library.data.OriginalChartValues;

import java.util.ArrayList;
import java.util.List;

/**
 * Works out one indicator's lines from a chart's bars; TiDataFactory makes one per indicator.
 */
public abstract class ResultBuilder {
  protected final ChartData chartData;

  protected ResultBuilder(ChartData chartData) {
    this.chartData = chartData;
  }

  /** The indicator's lines, or null when the bars are too few for it. */
  public abstract TiData build();

  /** Pairs each value with the time at the same index; a missing value becomes NaN. */
  public static List<IxdeLixData> build(List<Double> xValues, List<Double> values) {
    final List<IxdeLixData> result = new ArrayList<>();
    for (int i = 0; i < xValues.size(); i++) {
      final Double value = i < values.size() ? values.get(i) : null;
      result.add(new IxdeLixData(xValues.get(i).longValue(), value == null ? Double.NaN : value));
    }
    return result;
  }

  protected List<Double> xValues() {
    final List<Double> list = new ArrayList<>();
    for (Long time : chartData.getChartDataMap().keySet()) list.add(time.doubleValue());
    return list;
  }

  protected List<Double> closeValues() {
    final List<Double> list = new ArrayList<>();
    for (OriginalChartValues v : chartData.getChartDataMap().values()) list.add(v.getClose());
    return list;
  }

  protected List<Double> highValues() {
    final List<Double> list = new ArrayList<>();
    for (OriginalChartValues v : chartData.getChartDataMap().values()) list.add(v.getHigh());
    return list;
  }

  protected List<Double> lowValues() {
    final List<Double> list = new ArrayList<>();
    for (OriginalChartValues v : chartData.getChartDataMap().values()) list.add(v.getLow());
    return list;
  }

  protected List<Long> volumeValues() {
    final List<Long> list = new ArrayList<>();
    for (OriginalChartValues v : chartData.getChartDataMap().values()) list.add(v.getVolume());
    return list;
  }
}
