/*
 * Builds the MACD lines from the closes. TechnicalIndicators.macd fills the MACD line, its signal
 * and their difference from the state's two periods and its getDiff value. Each list is then
 * paired with the bar times by ResultBuilder.build.
 */
package indicator2.oscillator;

import app.indicator.MACDTiData;
import app.indicator.TiData;
import app.ixdelix.IxdeLix;
import chart.data.ChartData;
import chart.indicator.TechnicalIndicators;
import indicator.MACDState;
import indicator.series.IndicatorKey;
import indicator2.ResultBuilder;

import java.util.ArrayList;
import java.util.List;

/** MACD line (fast EMA less slow EMA), its signal EMA, and their difference. */
public class MACDCalculator extends ResultBuilder {
  private final MACDState state;

  public MACDCalculator(ChartData chartData, MACDState state) {
    super(chartData);
    this.state = state;
  }

  @Override
  public TiData build() {
    final ArrayList<Double> macd = new ArrayList<>(), signal = new ArrayList<>(), histogram = new ArrayList<>();
    // The fifth list is an extra output that macd fills but no line here uses. A false return
    // makes build give null, which the base class documents as too few bars.
    if (!TechnicalIndicators.macd(closeValues(), macd, signal, histogram, new ArrayList<Double>(),
        state.getTimePeriod1(), state.getTimePeriod2(), state.getDiff())) return null;
    final List<Double> x = xValues();
    // A list shorter than the times gets NaN for its missing tail through ResultBuilder.build.
    return new MACDTiData(
        new IxdeLix(IndicatorKey.MacdLine1.INSTANCE, build(x, macd)),
        new IxdeLix(IndicatorKey.MacdLine2.INSTANCE, build(x, signal)),
        new IxdeLix(IndicatorKey.Diff.INSTANCE, build(x, histogram)));
  }
}
