/*
 * Builds fast stochastic %K and %D by passing bar times, closes, highs and lows with the state's K
 * and D periods to Stochastic.calculate, returning its result unchanged.
 */
package indicator2.oscillator;

import app.indicator.TiData;
import chart.data.ChartData;
import indicator.STCFastState;
import indicator2.ResultBuilder;
import indicator2.Stochastic;

public class STCFastCalculator extends ResultBuilder {
  private final STCFastState state;

  public STCFastCalculator(ChartData chartData, STCFastState state) {
    super(chartData);
    this.state = state;
  }

  @Override
  public TiData build() {
    return Stochastic.calculate(xValues(), closeValues(), highValues(), lowValues(),
        state.getTimePeriodK(), state.getTimePeriodD());
  }
}
