/*
 * Builds RSI by passing the bar times, the closes, the SMA flag and both periods to
 * RelativeStrengthIndex.calculate. The state is read on each build, so edits to it apply at the
 * next call.
 */
package indicator2.oscillator;

import app.indicator.TiData;
import chart.data.ChartData;
import indicator.RSIState;
import indicator2.RelativeStrengthIndex;
import indicator2.ResultBuilder;

public class RSICalculator extends ResultBuilder {
  private final RSIState state;

  public RSICalculator(ChartData chartData, RSIState state) {
    super(chartData);
    this.state = state;
  }

  @Override
  public TiData build() {
    return RelativeStrengthIndex.calculate(xValues(), closeValues(), state.isShowSMA(),
        state.getTimePeriod(), state.getTimePeriodSMA());
  }
}
