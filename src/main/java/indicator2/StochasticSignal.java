/*
 * Builds the slow stochastic on top of Stochastic.calculate: the fast %D values become this
 * result's K line, and a further MovingAverage.fillAverage pass over them with period_EMA becomes
 * the D line. period_EMA serves both as the fast %D period and as this second smoothing period.
 */
package indicator2;

import app.indicator.STCSlowTiData;
import app.indicator.TiData;
import indicator.series.StochasticSeries;
import indicator.series.StochasticSignalSeries;
import app.ixdelix.IxdeLix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class StochasticSignal {
  public static STCSlowTiData calculate(final List<Double> xValues, final List<Double> closeValues, final List<Double> highValues, final List<Double> lowValues, final int period, final int period_EMA) {
    final int itemCount = closeValues.size();

    Double[] smoothData = new Double[itemCount];
    Double[] data = new Double[itemCount];

    TiData stochasticFast = Stochastic.calculate(xValues, closeValues, highValues, lowValues, period, period_EMA);
    if(stochasticFast == null) return null;
    IxdeLix stochasticFastD = stochasticFast.getLine(StochasticSeries.D.INSTANCE);
    if(stochasticFastD == null) return null;

    List<Double> stochD = stochasticFastD.getValues();

    // Smoothing starts at the first %D value that is neither null nor NaN; with none, or when any
    // earlier step fails, the call returns null.
    int firstValueIndex = -1;
    for(int i = 0; i < itemCount; i++) if(stochD.get(i) != null && !Double.isNaN(stochD.get(i))) {
      firstValueIndex = i;
      break;
    }

    if(firstValueIndex == -1) return null;

    for(int i = 0; i < stochD.size(); i++) data[i] = stochD.get(i);

    if(!MovingAverage.fillAverage(data, smoothData, itemCount, firstValueIndex, period_EMA)) return null;

    List<Double> valuesK = new ArrayList<Double>(Arrays.asList(smoothData));

    return new STCSlowTiData(
        new IxdeLix(
            StochasticSignalSeries.K.INSTANCE,
            ResultBuilder.build(xValues, stochD)
        ),
        new IxdeLix(
            StochasticSignalSeries.D.INSTANCE,
            ResultBuilder.build(xValues, valuesK)
        )
    );
  }
}
