/*
 * Turns a list of whole-number values into a plotted line of doubles and, on request, adds a
 * simple moving average of that series as a second line built with
 * SimpleMovingAverages.fillSimpleAverage; an empty list gives null.
 */
package indicator2;

import app.indicator.VOLTiData;
import indicator.series.MomentumSeries;
import app.ixdelix.IxdeLix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Momentum {

  public static VOLTiData calculate(final List<Double> xValues, final List<Long> values, final boolean isMomentumMa, final int momentumMaPeriod, final int momentumMaBackshift) {
    final int itemCount = values.size();
    if(itemCount <= 0) return null;
    final List<Double> momentumValues = new ArrayList<>();
    // Each Long goes through its decimal text to a Double, so every slot is non-null and the
    // search for the first value below stops at index 0.
    for(int i = 0; i < itemCount; i++) momentumValues.add(i, Double.parseDouble(values.get(i).toString()));

    IxdeLix volumeLine = new IxdeLix(MomentumSeries.VolLine.INSTANCE, ResultBuilder.build(xValues, momentumValues));

    IxdeLix momLine = null;
    if(isMomentumMa) {
      final Double[] momMAData = new Double[itemCount];
      final Double[] momData = new Double[itemCount];
      for(int i = 0; i < itemCount; i++) {
        momData[i] = momentumValues.get(i);
      }

      int firstValueIndex = -1;
      for(int i = 0; i < itemCount; i++) if(momData[i] != null) {
        firstValueIndex = i;
        break;
      }

      // When the window does not fit, fillSimpleAverage returns false and momMAData stays all
      // null, yet the average line is still built from it.
      if(firstValueIndex != -1) SimpleMovingAverages.fillSimpleAverage(momData, momMAData, itemCount, firstValueIndex, momentumMaBackshift);

      momLine = new IxdeLix(MomentumSeries.SmaLine.INSTANCE, ResultBuilder.build(xValues, new ArrayList<Double>(Arrays.asList(momMAData))));
    }

    return new VOLTiData(
        volumeLine,
        momLine
    );
  }

}
