/*
 * Provides a linearly weighted moving average and a calculate method that applies it to closes for
 * up to four separately enabled periods, in the same way as SimpleMovingAverages.calculate.
 * fillWeightedAverage recomputes every window from scratch instead of keeping a running total.
 */
package indicator2;

import app.indicator.WMATiData;
import indicator.series.WeightedSeries;
import app.ixdelix.IxdeLix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class WeightedMovingAverages {
  /**
   * Writes one average per window, from index start + period - 1 through itemCount - 1, leaving
   * earlier slots untouched; returns false with no writes when the window does not fit, or
   * part-way on a null input.
   */
  public static boolean fillWeightedAverage(
      final Double[] dataIn,
      final Double[] dataOut,
      final int itemCount,
      final int start,
      final int period
  ) {
    if(itemCount < period) return false;
    if(start < 0) return false;
    if(itemCount - start < period) return false;

    int i = 1;
    int trailingIdx = start;
    // periodSum becomes 1 + 2 + ... + period, the total weight, for example 6 for period 3.
    int periodSum = 0;
    int lookbackTotal = period;
    int outIdx = start + lookbackTotal - 1;
    // itemCount - period is the last window start whose period values all lie inside the data.
    int lastValueIdx = itemCount - (lookbackTotal-1) - 1;
    int today = trailingIdx;

    while (i <= period) periodSum += i++;

    while (today <= lastValueIdx){
      double sumOfPeriod = 0;
      int weight = 0;
      // Weights run from 1 on the oldest value to period on the newest: period 3 on 1, 2, 3 gives
      // (1 + 4 + 9) / 6, about 2.33.
      while (weight++ < period) {
        if(dataIn[today + weight-1] == null) return false;
        sumOfPeriod += dataIn[today + weight-1] * weight;
      }

      dataOut[outIdx++] = (sumOfPeriod / periodSum / 1);
      today++;
    }

    return true;
  }

  public static WMATiData calculate(
      final List<Double> xValues,
      final List<Double> closeValues,
      final int maPeriod,
      final int maPeriod2,
      final int maPeriod3,
      final int maPeriod4,
      final boolean isMa,
      final boolean isMa2,
      final boolean isMa3,
      final boolean isMa4
  ) {
    final int itemCount = closeValues.size();
    if(itemCount <= 0) return null;

    final Double[] closeData = new Double[itemCount];
    final Double[] maData = new Double[itemCount];
    final Double[] maData2 = new Double[itemCount];
    final Double[] maData3 = new Double[itemCount];
    final Double[] maData4 = new Double[itemCount];

    for(int i = 0; i < itemCount; i++) closeData[i] = closeValues.get(i);

    // A disabled average never counts as failed, so null returns only when all four are enabled
    // and fail; a failed enabled one still gets a line from its unfilled array.
    final boolean maFailed = isMa && !WeightedMovingAverages.fillWeightedAverage(closeData, maData, itemCount, 0, maPeriod);
    final boolean ma2Failed = isMa2 && !WeightedMovingAverages.fillWeightedAverage(closeData, maData2, itemCount, 0, maPeriod2);
    final boolean ma3Failed = isMa3 && !WeightedMovingAverages.fillWeightedAverage(closeData, maData3, itemCount, 0, maPeriod3);
    final boolean ma4Failed = isMa4 && !WeightedMovingAverages.fillWeightedAverage(closeData, maData4, itemCount, 0, maPeriod4);
    // Only give up when every average failed.
    if(maFailed && ma2Failed && ma3Failed && ma4Failed) return null;

    IxdeLix ma = null;
    IxdeLix ma2 = null;
    IxdeLix ma3 = null;
    IxdeLix ma4 = null;

    if(isMa) ma = new IxdeLix(
        WeightedSeries.Line1.INSTANCE,
        ResultBuilder.build(xValues, new ArrayList<>(Arrays.asList(maData).subList(0, itemCount)))
    );

    if(isMa2) ma2 = new IxdeLix(
        WeightedSeries.Line2.INSTANCE,
        ResultBuilder.build(xValues, new ArrayList<>(Arrays.asList(maData2).subList(0, itemCount)))
    );

    if(isMa3) ma3 = new IxdeLix(
        WeightedSeries.Line3.INSTANCE,
        ResultBuilder.build(xValues, new ArrayList<>(Arrays.asList(maData3).subList(0, itemCount)))
    );

    if(isMa4) ma4 = new IxdeLix(
        WeightedSeries.Line4.INSTANCE,
        ResultBuilder.build(xValues, new ArrayList<>(Arrays.asList(maData4).subList(0, itemCount)))
    );


    return new WMATiData(
        ma,
        ma2,
        ma3,
        ma4
    );
  }
}
