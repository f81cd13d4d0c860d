/*
 * Builds the parabolic SAR line from the highs and lows alone. It passes the state's maximum
 * acceleration factor, then its acceleration factor, to ParabolicSar.calculate and returns that
 * result.
 */
package indicator2.overlay;

import app.indicator.TiData;
import chart.data.ChartData;
import indicator.SARState;
import indicator2.ParabolicSar;
import indicator2.ResultBuilder;

public class SARCalculator extends ResultBuilder {
  private final SARState state;

  public SARCalculator(ChartData chartData, SARState state) {
    super(chartData);
    this.state = state;
  }

  @Override
  public TiData build() {
    return ParabolicSar.calculate(xValues(), highValues(), lowValues(),
        state.getMaxAccelerationFactor(), state.getAccelerationFactor());
  }
}
