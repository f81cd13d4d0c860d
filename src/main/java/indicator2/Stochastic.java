/*
 * Computes the fast stochastic: %K places each close within the high-low range of the
 * percentKPeriod bars ending at it, and %D is MovingAverage.fillAverage run over %K from its first
 * filled slot. Both arrays become lines of the result, with null slots before the first full
 * window.
 */
package indicator2;

import app.indicator.STCFastTiData;
import indicator.series.StochasticSeries;
import app.ixdelix.IxdeLix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Stochastic {
  public static STCFastTiData calculate(final List<Double> xValues, final List<Double> closeValues, final List<Double> highValues, final List<Double> lowValues, final int percentKPeriod, final int movingAveragePeriod) {
    final int itemCount = closeValues.size();

    if(itemCount <= 0) return null;
    final Double[] fastStochK = new Double[itemCount];
    final Double[] fastStochD = new Double[itemCount]; // moving average of %K

    double bottom = 0;
    double top = 0;
    int periodActive = percentKPeriod;
    int stoch_index = periodActive-1;

    // If itemCount is below percentKPeriod this loop never runs, %K stays all null and no %D is
    // computed.
    for(int i = 0; i <= itemCount - percentKPeriod; i++) {
      int j = 0;
      for(; j < periodActive; j++) {
        if(closeValues.get(i+j) == null) return null;
        if(j == 0) {
          top = highValues.get(i+j);
          bottom = lowValues.get(i+j);
        } else {
          if(highValues.get(i+j) > top) top = highValues.get(i+j);
          if(bottom > lowValues.get(i+j)) bottom = lowValues.get(i+j);
        }
      }
      if(top != bottom) {
        // Example: window high 12, low 8 and close 11 give (11 - 8) * 100 / 4 = 75, stored at the
        // window's last index; a flat window or a close below the low gives 0, and the result is
        // clamped to 0..100.
        if(!(closeValues.get(j+i-1) < bottom)) fastStochK[stoch_index] = ((closeValues.get(j+i-1) - bottom) * 100 / (top - bottom));
        else fastStochK[stoch_index] = 0.0;
      } else fastStochK[stoch_index] = 0.0;
      if(fastStochK[stoch_index] > 100) fastStochK[stoch_index] = 100.0;
      if(fastStochK[stoch_index] < 0.0) fastStochK[stoch_index] = 0.0;

      stoch_index += 1;
    }

    int firstValueIndex = -1;
    for(int i = 0; i < itemCount; i++) if(fastStochK[i] != null) {
      firstValueIndex = i;
      break;
    }

    // A false result from fillAverage makes the whole call return null.
    if(firstValueIndex != -1 && !MovingAverage.fillAverage(fastStochK, fastStochD, itemCount, firstValueIndex, movingAveragePeriod)) return null;

    List<Double> valuesK = new ArrayList<Double>(Arrays.asList(fastStochK));
    List<Double> valuesD = new ArrayList<Double>(Arrays.asList(fastStochD));

    return new STCFastTiData(
        new IxdeLix(
            StochasticSeries.K.INSTANCE,
            ResultBuilder.build(xValues, valuesK)
        ),
        new IxdeLix(
            StochasticSeries.D.INSTANCE,
            ResultBuilder.build(xValues, valuesD)
        )
    );
  }
}
