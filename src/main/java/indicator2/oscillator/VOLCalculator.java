package indicator2.oscillator;

import app.indicator.TiData;
import chart.data.ChartData;
import indicator.VOLState;
import indicator2.Momentum;
import indicator2.ResultBuilder;

public class VOLCalculator extends ResultBuilder {
  private final VOLState state;

  public VOLCalculator(ChartData chartData, VOLState state) {
    super(chartData);
    this.state = state;
  }

  @Override
  public TiData build() {
    // Momentum averages over its last argument; the volume line itself takes no period.
    return Momentum.calculate(xValues(), volumeValues(), state.isShowSMA(),
        state.getTimePeriod(), state.getTimePeriodSMA());
  }
}
