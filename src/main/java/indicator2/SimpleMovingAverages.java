/*
 * Provides the sliding-window simple average used by the other indicators, and a calculate method
 * that applies it to closes for up to four separately enabled periods. fillSimpleAverage writes
 * into a caller-supplied array and leaves slots before the first full window untouched, so fresh
 * Double arrays keep null there.
 */
package indicator2;

import app.indicator.SMATiData;
import indicator.series.MovingAverageSeries;
import app.ixdelix.IxdeLix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class SimpleMovingAverages {
  /**
   * Returns false with no writes when the window does not fit between start and itemCount, or
   * false part-way on a null input after some outputs may already be written. The first average
   * lands at start + period - 1.
   */
  public static boolean fillSimpleAverage(
      final Double[] dataIn,
      final Double[] dataOut,
      final int itemCount,
      final int start,
      final int period
  ) {
    if(itemCount < period) return false;
    if(start < 0) return false;
    if(itemCount - start < period) return false;

    double periodTotal = 0;
    int trailingIdx = start;
    int lookbackTotal = period;
    int lookbackSMATotal = lookbackTotal - 1;
    int nbElement = period;
    int today = trailingIdx;
    int outIdx = start + lookbackTotal - 1;

    while (today < trailingIdx + nbElement){
      if(dataIn[today] == null) return false;
      periodTotal += dataIn[today++];
    }

    dataOut[outIdx++] = periodTotal / period / 1;

    // Slide the window one bar at a time: drop the oldest value, add the next one.
    today = trailingIdx + 1;
    // Runs while today + period - 1, the index of the value being added, is inside the data.
    // Example, period 3 on 1, 2, 3, 4: the first window gives 6 / 3 = 2 at index 2, then dropping
    // 1 and adding 4 gives 9 / 3 = 3 at index 3.
    while (itemCount - 1 - today >= lookbackSMATotal){
      if(dataIn[today - 1] == null) return false;
      periodTotal -= dataIn[today - 1];

      if(dataIn[today + lookbackSMATotal] == null) return false;
      periodTotal += dataIn[today + lookbackSMATotal];

      today++;
      dataOut[outIdx++] = periodTotal / period / 1;
    }

    return true;
  }

  public static SMATiData calculate(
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

    // A disabled average never counts as failed, so null comes back only when all four are enabled
    // and all four fail.
    final boolean maFailed = isMa && !SimpleMovingAverages.fillSimpleAverage(closeData, maData, itemCount, 0, maPeriod);
    final boolean ma2Failed = isMa2 && !SimpleMovingAverages.fillSimpleAverage(closeData, maData2, itemCount, 0, maPeriod2);
    final boolean ma3Failed = isMa3 && !SimpleMovingAverages.fillSimpleAverage(closeData, maData3, itemCount, 0, maPeriod3);
    final boolean ma4Failed = isMa4 && !SimpleMovingAverages.fillSimpleAverage(closeData, maData4, itemCount, 0, maPeriod4);
    // Only give up when every average failed.
    if(maFailed && ma2Failed && ma3Failed && ma4Failed) return null;

    IxdeLix ma = null;
    IxdeLix ma2 = null;
    IxdeLix ma3 = null;
    IxdeLix ma4 = null;

    // An enabled average that failed still gets a line, built from whatever its array holds.
    if(isMa) ma = new IxdeLix(
        MovingAverageSeries.Line1.INSTANCE,
        ResultBuilder.build(xValues, new ArrayList<>(Arrays.asList(maData).subList(0, itemCount)))
    );

    if(isMa2) ma2 = new IxdeLix(
        MovingAverageSeries.Line2.INSTANCE,
        ResultBuilder.build(xValues, new ArrayList<>(Arrays.asList(maData2).subList(0, itemCount)))
    );

    if(isMa3) ma3 = new IxdeLix(
        MovingAverageSeries.Line3.INSTANCE,
        ResultBuilder.build(xValues, new ArrayList<>(Arrays.asList(maData3).subList(0, itemCount)))
    );

    if(isMa4) ma4 = new IxdeLix(
        MovingAverageSeries.Line4.INSTANCE,
        ResultBuilder.build(xValues, new ArrayList<>(Arrays.asList(maData4).subList(0, itemCount)))
    );


    return new SMATiData(
        ma,
        ma2,
        ma3,
        ma4
    );
  }
}
