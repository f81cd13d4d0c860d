/*
 * Builds Bollinger bands from highs, lows and closes. TechnicalIndicators.bollingerBands fills
 * lower, upper and middle lists from the state's period and standard-deviation setting, and each
 * list becomes one band line keyed by BollingerBandsLineKey.
 */
package indicator2.overlay;

import app.indicator.BBTiData;
import app.indicator.TiData;
import app.ixdelix.IxdeLix;
import chart.data.ChartData;
import chart.indicator.TechnicalIndicators;
import indicator.BBState;
import indicator.series.BollingerBandsLineKey;
import indicator2.ResultBuilder;

import java.util.ArrayList;
import java.util.List;

/** Bollinger bands as TechnicalIndicators.bollingerBands works them out. */
public class BBCalculator extends ResultBuilder {
  private final BBState state;

  public BBCalculator(ChartData chartData, BBState state) {
    super(chartData);
    this.state = state;
  }

  @Override
  public TiData build() {
    final List<Double> lower = new ArrayList<>(), upper = new ArrayList<>(), middle = new ArrayList<>();
    // The output lists go in the order lower, upper, two unused extras, then middle. Swapping any
    // of them would draw a band under the wrong key. A false return gives null.
    if (!TechnicalIndicators.bollingerBands(highValues(), lowValues(), closeValues(), state.getTimePeriod(),
        state.getStandardDeviation(), lower, upper, new ArrayList<Double>(), new ArrayList<Double>(), middle)) return null;
    final List<Double> x = xValues();
    return new BBTiData(
        new IxdeLix(BollingerBandsLineKey.Upper.INSTANCE, build(x, upper)),
        new IxdeLix(BollingerBandsLineKey.Middle.INSTANCE, build(x, middle)),
        new IxdeLix(BollingerBandsLineKey.Lower.INSTANCE, build(x, lower)));
  }
}
