/*
 * Computes a smoothed relative strength index from closes and, on request, a simple moving average
 * of it. The first loop seeds the average gain and loss from the first count-bar window that
 * contains a loss. The second loop then smooths them bar by bar, and the finished RSI array feeds
 * SimpleMovingAverages.fillSimpleAverage for the second line. A null close met on the way makes
 * the whole call return null.
 */
package indicator2;

import app.indicator.RSITiData;
import indicator.series.RsiSeries;
import app.ixdelix.IxdeLix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Relative Strength Index
 * Simple Moving Average of RSI
 */
public abstract class RelativeStrengthIndex {
  public static RSITiData calculate(
      final List<Double> xValues,
      final List<Double> closeValues,
      final boolean isSma,
      final int count,
      final int smaPeriod
  ) {
    final int itemCount = closeValues.size();
    // At least count + 1 closes are needed to measure count changes.
    if(itemCount < count + 1) return null;
    final Double[] rsiValues = new Double[itemCount];
    final Double[] smaValues = new Double[itemCount];

    final int checkRangeEnd = itemCount-count;

    double gain = 0;
    double loss = 0;
    Double previousClosePrice = null;

    int i = 0;
    // Gain restarts with each window; loss is still 0 whenever the loop goes on.
    for(; i < checkRangeEnd; i++) {
      if(closeValues.get(i) == null) return null;
      previousClosePrice = closeValues.get(i);
      gain = 0;
      for(int j = 1; j <= count; j++) {
        if(closeValues.get(i+j) == null) return null;
        final Double closePrice = closeValues.get(i+j);
        if(closePrice >= previousClosePrice) gain += closePrice-previousClosePrice;
        else loss += previousClosePrice-closePrice;

        previousClosePrice = closePrice;
      }

      // Example with count 2 and closes 10, 11, 12, 11: the window from index 0 has only gains,
      // the one from index 1 has gain 1 and loss 1, so seeding stops at i = 1 and the first RSI,
      // at index 3, is 50.
      if(loss != 0) break;
    }
    if(i >= checkRangeEnd) return null;

    int startIndex = i+count;
    final double firstNumberWeight = ((double)(count - 1));
    double avgGain = gain / count;
    double avgLoss = loss / count;
    double rs = avgGain / avgLoss;
    rsiValues[startIndex] = 100 - (100 / (1 + rs));


    int indexEnd = itemCount-1;
    // previousClosePrice still holds the close at startIndex from the seeding loop, so the first
    // step measures the change into startIndex + 1.
    for(i = startIndex+1; i <= indexEnd; i++) {
      if(closeValues.get(i) == null) return null;
      final Double closePrice = closeValues.get(i);
      // Each step keeps count - 1 parts of the old average and adds the new change: with count 14,
      // avgGain 1 and a rise of 2, the new avgGain is (13 + 2) / 14, about 1.07.
      gain = avgGain * firstNumberWeight;
      loss = avgLoss * firstNumberWeight;
      if(closePrice >= previousClosePrice) gain += closePrice - previousClosePrice;
      else loss += previousClosePrice - closePrice;
      avgGain = gain / count;
      avgLoss = loss / count;
      // Whenever either average is zero the slot gets 0.0 instead of a ratio.
      if(avgGain != 0 && avgLoss != 0) {
        rs = avgGain / avgLoss;
        rsiValues[i] = 100 - (100 / (1 + rs));
      } else rsiValues[i] = 0.0;
      previousClosePrice = closePrice;
    }

    IxdeLix rsiLine = new IxdeLix(RsiSeries.Rsi.INSTANCE, ResultBuilder.build(xValues, new ArrayList<>(Arrays.asList(rsiValues).subList(0, itemCount))));

    IxdeLix smaLine = null;
    if(isSma) {
      int firstRsiIndex = -1;
      for(int j = 0; j < itemCount; j++) {
        if(rsiValues[j] != null) {
          firstRsiIndex = j;
          break;
        }
      }
      if(firstRsiIndex != -1) SimpleMovingAverages.fillSimpleAverage(rsiValues, smaValues, itemCount, firstRsiIndex,  smaPeriod);

      smaLine = new IxdeLix(RsiSeries.Sma.INSTANCE, ResultBuilder.build(xValues, new ArrayList<>(Arrays.asList(smaValues).subList(0, itemCount))));
    }

    return new RSITiData(
        rsiLine,
        smaLine
    );
  }
}
