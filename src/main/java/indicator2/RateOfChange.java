/*
 * Computes the percentage change of each close against the close count bars earlier and returns it
 * as one line; the first count slots stay null.
 */
package indicator2;

import app.indicator.ROCTiData;
import indicator.series.RateOfChangeSeries;
import app.ixdelix.IxdeLix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
* Rate of Change
*/
public abstract class RateOfChange {
  public static ROCTiData calculate(
      final List<Double> xValues,
      final List<Double> closeValues,
      final int count
  ) {
    final int itemCount = closeValues.size();
    if(itemCount <= 0) return null;
    if(itemCount <= count) return null;
    Double[] values = new Double[itemCount];

    int i = itemCount-1;

    for(; i > count-1 && i > -1; i--) {
      // Example: 110 against 100 gives 110 / 100 * 100 - 100 = 10; a zero earlier close gives
      // infinity, which is stored as NaN.
      double value = (double) closeValues.get(i) / (double) closeValues.get(i-count) * 100 - 100;

      if(Double.isInfinite(value)) value = Double.NaN;
      values[i] = value;
    }

    List<Double> valuesList = new ArrayList<Double>(Arrays.asList(values));

    return new ROCTiData(
        new IxdeLix(
            RateOfChangeSeries.Line.INSTANCE,
            ResultBuilder.build(xValues, valuesList)
        )
    );
  }
}
