/*
 * Builds Williams %R through WilliamsR.calculate, returning its result unchanged.
 */
package indicator2.oscillator;

import app.indicator.TiData;
import chart.data.ChartData;
import indicator.WillPrState;
import indicator2.ResultBuilder;
import indicator2.WilliamsR;

public class WillPRCalculator extends ResultBuilder {
  private final WillPrState state;

  public WillPRCalculator(ChartData chartData, WillPrState state) {
    super(chartData);
    this.state = state;
  }

  @Override
  public TiData build() {
    // The argument order differs from the other calculators: highs, lows, then closes, and the SMA
    // flag comes last, after both periods.
    return WilliamsR.calculate(xValues(), highValues(), lowValues(), closeValues(),
        state.getTimePeriod(), state.getTimePeriodSMA(), state.isShowSMA());
  }
}
