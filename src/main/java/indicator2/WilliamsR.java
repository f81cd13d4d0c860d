/*
 * Computes Williams %R for each bar from the highest high and lowest low of the period bars ending
 * at it, then on request a simple average of %R through SimpleMovingAverages.fillSimpleAverage.
 * Slots before the first full window stay null.
 */
package indicator2;

import app.indicator.WILLPRTiData;
import indicator.series.ValueKey;
import app.ixdelix.IxdeLix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Williams %R **/
public abstract class WilliamsR {
  public static WILLPRTiData calculate(final List<Double> xValues, final List<Double> highValues, final List<Double> lowValues, final List<Double> closeValues, final int period, final int sma_period, final boolean isSMA) {
    final int itemCount = closeValues.size();
    if(itemCount <= 0) return null;

    final Double[] indicatorData = new Double[itemCount];
    final Double[] smaData = new Double[itemCount];


    // subList excludes i, so the window for output index i - 1 covers bars i - period through i -
    // 1.
    for(int i = period; i < highValues.size()+1; i++){

      final List<Double> periodHighs = highValues.subList(i-period, i);
      final List<Double> periodLows = lowValues.subList(i-period, i);
      final double l = MathUtil.highest(periodHighs);
      final double s = MathUtil.lowest(periodLows);

      int index = i - 1;
      // A flat window has no range; the close sits at the highest high, so %R is 0.
      indicatorData[index] = percentR(l, s, closeValues.get(index));
    }

    IxdeLix willLine = new IxdeLix(
        ValueKey.Will.INSTANCE,
        ResultBuilder.build(xValues, new ArrayList<>(Arrays.asList(indicatorData)))
    );

    IxdeLix smaLine = null;
    if(isSMA) {
      int firstValueIndex = -1;
      for(int i = 0; i < itemCount; i++) if(indicatorData[i] != null) {
        firstValueIndex = i;
        break;
      }

      if(firstValueIndex != -1) {
        // Here a failed average makes the whole call return null.
        if(!SimpleMovingAverages.fillSimpleAverage(indicatorData, smaData, itemCount, firstValueIndex,  sma_period)) return null;
      }

      smaLine = new IxdeLix(
          ValueKey.Sma.INSTANCE,
          ResultBuilder.build(xValues, new ArrayList<>(Arrays.asList(smaData)))
      );
    }

    return new WILLPRTiData(
        willLine,
        smaLine
    );
  }

  /**
   * rs is the highest high, re the lowest low and ra the close: high 20, low 10, close 12 gives
   * (20 - 12) / 10 * -100 = -80, so a close inside the range maps into -100..0.
   */
  private static double percentR(final double rs, final double re, final double ra) {
    if (rs == re) return 0;
    return (rs - ra) / (rs - re) * -100;
  }
}
