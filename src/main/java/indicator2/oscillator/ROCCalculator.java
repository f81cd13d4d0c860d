/*
 * Builds the rate-of-change line by handing the bar times and closes, with the state's period, to
 * RateOfChange.calculate; its result, null included, is returned as it is.
 */
package indicator2.oscillator;

import app.indicator.TiData;
import chart.data.ChartData;
import indicator.ROCState;
import indicator2.RateOfChange;
import indicator2.ResultBuilder;

public class ROCCalculator extends ResultBuilder {
  private final ROCState state;

  public ROCCalculator(ChartData chartData, ROCState state) {
    super(chartData);
    this.state = state;
  }

  @Override
  public TiData build() {
    return RateOfChange.calculate(xValues(), closeValues(), state.getTimePeriod());
  }
}
