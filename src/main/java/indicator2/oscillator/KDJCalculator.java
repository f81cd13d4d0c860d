package indicator2.oscillator;

import app.indicator.KDJTiData;
import app.indicator.TiData;
import app.ixdelix.IxdeLix;
import chart.data.ChartData;
import indicator.KDJState;
import indicator.series.StochasticKey;
import indicator2.MathUtil;
import indicator2.ResultBuilder;

import java.util.Arrays;
import java.util.List;

/**
 * KDJ: RSV = (close - lowest low) / (highest high - lowest low) * 100 over rsvDay bars;
 * K = ((kDay-1) * previous K + RSV) / kDay and D = ((dDay-1) * previous D + K) / dDay, both
 * starting from 50; J = 3K - 2D. A flat window gives RSV 0, as the stochastics do.
 */
public class KDJCalculator extends ResultBuilder {
  private final KDJState state;

  public KDJCalculator(ChartData chartData, KDJState state) {
    super(chartData);
    this.state = state;
  }

  @Override
  public TiData build() {
    final List<Double> closes = closeValues(), highs = highValues(), lows = lowValues();
    final int count = closes.size(), period = state.getRsvDay();
    if (period <= 0 || count < period) return null;
    final Double[] k = new Double[count], d = new Double[count], j = new Double[count];
    double lastK = 50, lastD = 50;
    for (int i = period - 1; i < count; i++) {
      final double high = MathUtil.highest(highs.subList(i - period + 1, i + 1));
      final double low = MathUtil.lowest(lows.subList(i - period + 1, i + 1));
      final double rsv = high == low ? 0 : (closes.get(i) - low) * 100 / (high - low);
      lastK = ((state.getKDay() - 1) * lastK + rsv) / state.getKDay();
      lastD = ((state.getDDay() - 1) * lastD + lastK) / state.getDDay();
      k[i] = lastK;
      d[i] = lastD;
      j[i] = 3 * lastK - 2 * lastD;
    }
    final List<Double> x = xValues();
    return new KDJTiData(
        state.isShowK() ? new IxdeLix(StochasticKey.K.INSTANCE, build(x, Arrays.asList(k))) : null,
        state.isShowD() ? new IxdeLix(StochasticKey.D.INSTANCE, build(x, Arrays.asList(d))) : null,
        state.isShowJ() ? new IxdeLix(StochasticKey.J.INSTANCE, build(x, Arrays.asList(j))) : null);
  }
}
