/*
 * Builds up to four simple moving averages of the closes through SimpleMovingAverages.calculate.
 * That call takes the four periods first and then the four show flags, each in line order 1 to 4,
 * and its result is returned unchanged.
 */
package indicator2.overlay;

import app.indicator.TiData;
import chart.data.ChartData;
import indicator.SMAState;
import indicator2.ResultBuilder;
import indicator2.SimpleMovingAverages;

public class SMACalculator extends ResultBuilder {
  private final SMAState state;

  public SMACalculator(ChartData chartData, SMAState state) {
    super(chartData);
    this.state = state;
  }

  @Override
  public TiData build() {
    return SimpleMovingAverages.calculate(xValues(), closeValues(),
        state.getTimePeriod1(), state.getTimePeriod2(), state.getTimePeriod3(), state.getTimePeriod4(),
        state.isShowLine1(), state.isShowLine2(), state.isShowLine3(), state.isShowLine4());
  }
}
