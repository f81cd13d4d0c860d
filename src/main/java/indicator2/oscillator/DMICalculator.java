/*
 * Builds the DMI lines from the chart's closes, highs and lows.
 * TechnicalIndicators.averageDirectionalIndex fills four lists over the state's time period, and
 * each list is paired with the bar times. A false return from that call makes build give null. The
 * ADXR list is always filled but is handed on only when the state shows it.
 */
package indicator2.oscillator;

import app.indicator.DMITiData;
import app.indicator.TiData;
import app.ixdelix.IxdeLix;
import chart.data.ChartData;
import chart.indicator.TechnicalIndicators;
import indicator.DMIState;
import indicator.series.AdxKey;
import indicator2.ResultBuilder;

import java.util.ArrayList;
import java.util.List;

/** +DI, -DI and ADX, with ADXR when the state shows it. */
public class DMICalculator extends ResultBuilder {
  private final DMIState state;

  public DMICalculator(ChartData chartData, DMIState state) {
    super(chartData);
    this.state = state;
  }

  @Override
  public TiData build() {
    final ArrayList<Double> plusDi = new ArrayList<>(), minusDi = new ArrayList<>(), adx = new ArrayList<>(), adxr = new ArrayList<>();
    // The price lists and xValues all read getChartDataMap in its iteration order, so the i-th
    // output lines up with the i-th time.
    if (!TechnicalIndicators.averageDirectionalIndex(closeValues(), highValues(), lowValues(), plusDi, minusDi, adx, adxr,
        state.getTimePeriod())) return null;
    final List<Double> x = xValues();
    return new DMITiData(
        new IxdeLix(AdxKey.PositiveDi.INSTANCE, build(x, plusDi)),
        new IxdeLix(AdxKey.NegativeDi.INSTANCE, build(x, minusDi)),
        new IxdeLix(AdxKey.Adx.INSTANCE, build(x, adx)),
        state.isShowADXR() ? new IxdeLix(AdxKey.Adxr.INSTANCE, build(x, adxr)) : null);
  }
}
