/*
 * Builds slow stochastic %K and %D by passing bar times, closes, highs and lows with the state's K
 * and D periods to StochasticSignal.calculate, returning its result unchanged.
 */
package indicator2.oscillator;

import app.indicator.TiData;
import chart.data.ChartData;
import indicator.STCSlowState;
import indicator2.ResultBuilder;
import indicator2.StochasticSignal;

public class STCSlowCalculator extends ResultBuilder {
  private final STCSlowState state;

  public STCSlowCalculator(ChartData chartData, STCSlowState state) {
    super(chartData);
    this.state = state;
  }

  @Override
  public TiData build() {
    return StochasticSignal.calculate(xValues(), closeValues(), highValues(), lowValues(),
        state.getTimePeriodK(), state.getTimePeriodD());
  }
}
