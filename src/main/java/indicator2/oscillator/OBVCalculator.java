/*
 * Builds the on-balance volume line. Closes, highs, lows and volumes go to
 * TechnicalIndicators.onBalanceVolume with the state's weighted-close flag, and the filled list is
 * paired with the bar times.
 */
package indicator2.oscillator;

import app.indicator.OBVTiData;
import app.indicator.TiData;
import app.ixdelix.IxdeLix;
import chart.data.ChartData;
import chart.indicator.TechnicalIndicators;
import indicator.OBVState;
import indicator.series.OnBalanceVolumeSeries;
import indicator2.ResultBuilder;

import java.util.ArrayList;

/** On-balance volume, comparing closes or, when the state says so, weighted closing prices. */
public class OBVCalculator extends ResultBuilder {
  private final OBVState state;

  public OBVCalculator(ChartData chartData, OBVState state) {
    super(chartData);
    this.state = state;
  }

  @Override
  public TiData build() {
    final ArrayList<Double> obv = new ArrayList<>();
    // Highs and lows are passed even when the flag is off. A false return gives null rather than
    // an empty line.
    if (!TechnicalIndicators.onBalanceVolume(closeValues(), highValues(), lowValues(), volumeValues(), obv,
        state.isUseWeightedClosingPrice())) return null;
    return new OBVTiData(new IxdeLix(OnBalanceVolumeSeries.Line.INSTANCE, build(xValues(), obv)));
  }
}
