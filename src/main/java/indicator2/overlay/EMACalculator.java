/*
 * Builds up to four exponential moving averages of the closes, one per period in the state. Each
 * shown line runs TechnicalIndicators.exponentialMovingAverage over the whole close array from
 * index 0. A hidden line is passed to EMATiData as null.
 */
package indicator2.overlay;

import app.indicator.EMATiData;
import app.indicator.TiData;
import app.ixdelix.IxdeLix;
import chart.data.ChartData;
import chart.indicator.TechnicalIndicators;
import indicator.EMAState;
import indicator.series.EmaLineKey;
import indicator.series.LineKey;
import indicator2.ResultBuilder;

import java.util.Arrays;
import java.util.List;

/** Four exponential moving averages of the closes, each seeded with the first close. */
public class EMACalculator extends ResultBuilder {
  private final EMAState state;

  public EMACalculator(ChartData chartData, EMAState state) {
    super(chartData);
    this.state = state;
  }

  @Override
  public TiData build() {
    final List<Double> closes = closeValues();
    // An empty chart gives null rather than four empty lines.
    if (closes.isEmpty()) return null;
    return new EMATiData(
        line(closes, EmaLineKey.Line1.INSTANCE, state.isShowLine1(), state.getTimePeriod1()),
        line(closes, EmaLineKey.Line2.INSTANCE, state.isShowLine2(), state.getTimePeriod2()),
        line(closes, EmaLineKey.Line3.INSTANCE, state.isShowLine3(), state.getTimePeriod3()),
        line(closes, EmaLineKey.Line4.INSTANCE, state.isShowLine4(), state.getTimePeriod4()));
  }

  private IxdeLix line(List<Double> closes, LineKey key, boolean shown, int period) {
    if (!shown) return null;
    final int count = closes.size();
    final Double[] out = new Double[count];
    // The boolean result is ignored. Wherever out is left null, ResultBuilder.build pairs that
    // time with NaN.
    TechnicalIndicators.exponentialMovingAverage(closes.toArray(new Double[0]), out, count, 0, period);
    // xValues is rebuilt for each shown line, so each line makes its own pass over the chart map.
    return new IxdeLix(key, build(xValues(), Arrays.asList(out)));
  }
}
