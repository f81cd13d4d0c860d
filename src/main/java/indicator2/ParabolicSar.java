package indicator2;

import app.indicator.SARTiData;
import indicator.series.ParabolicSarSeries;
import app.ixdelix.IxdeLix;

import java.util.ArrayList;
import java.util.List;

/** Parabolic SAR **/
public abstract class ParabolicSar {
  public static SARTiData calculate(final List<Double> xValues, final List<Double> highValues, final List<Double> lowValues, final double _maxAcceleration, final double _initialAcceleration) {
    final int itemCount = highValues.size();
    double[] sar = new double[itemCount];
    double[][] data = new double[itemCount][2];
    for(int i = 0; i < itemCount; i++) {
      data[i][0] = (double) highValues.get(i);
      data[i][1] = (double) lowValues.get(i);
    }
    fillSar( _maxAcceleration, _initialAcceleration, data, sar, itemCount);

    List<Double> values = new ArrayList<Double>();
    for(int i = 0; i < itemCount; i++) values.add(sar[i]);

    return new SARTiData(
        new IxdeLix(
            ParabolicSarSeries.SarKey.INSTANCE,
            ResultBuilder.build(xValues, values)
        )
    );
  }

  /**
   * Writes SAR values into dataSar in place. Fewer than two bars leaves them all at 0.
   */
  private static void fillSar(double _maxAcc, double _initAcc, double[][] dataHighLow, double[] dataSar, int _totalLength) {
    int i = 0;
    int length = 0;
    int orInitialTest = 0;
    double reverse = 0.;
    double extreme = 0.;
    double accNext = 0.;
    double[] last = null;
    double[] lastEx = null;
    double maxAcc = _maxAcc;
    double initialAcc = _initAcc;

    if(_totalLength < 2) return;
    length = _totalLength;
    last = dataHighLow[0];

    // Find the first two bars whose highs differ to pick the starting trend.
    while(orInitialTest == 0) {
      ++i;
      // The scan stops two bars before the end, so a short or flat series leaves every SAR at 0.
      if(i >= length - 2) break;
      final double[] current = dataHighLow[i];

      orInitialTest = ((current[0] - last[0]) > 0.000001 ? 1 : ((current[0] - last[0]) < -0.000001 ? -1 : 0));

      lastEx = last;
      last = current;
    }

    // Unable to find the starting point -> SAR=(Undefined)
    if(i == length - 2) {
      return;
    }

    if(lastEx == null) {
      return;
    }

    // A short start puts the SAR at the higher high and the extreme at the lower low; a long start
    // swaps them.
    reverse = MathUtil.max(last[0], lastEx[0]);
    extreme = MathUtil.min(last[1], lastEx[1]);

    // OrInitialTest > 0 means start long trade, negative means start short trade
    if(orInitialTest > 0) {
      final double swap = reverse;
      reverse = extreme;
      extreme = swap;
    }

    dataSar[i] = reverse;
    accNext = initialAcc;

    // SAR for first bar calculated.
    while(++i < length) {
      final double[] current = dataHighLow[i];
      // The next SAR moves toward the extreme by the acceleration factor: reverse 10, extreme 12,
      // acc 0.02 gives 10.04.
      final double next = reverse + (extreme - reverse) * accNext;
      final double[] previous;

      if(orInitialTest < 0) {
        final double high = current[0];
        if(next < high) {
          // Switch to long
          accNext = initialAcc;
          previous = last;
          orInitialTest = -orInitialTest;
          reverse = extreme;
          extreme = high;
        } else {
          if(last == null || lastEx == null) return;
          reverse = MathUtil.max3(next, last[0], lastEx[0]);
          previous = last;

          // Any update on the min. low?
          final double newExtreme = MathUtil.min(extreme, current[1]);
          // The step is fixed at 0.02 whatever the initial acceleration, and it grows only when a
          // new extreme is set.
          if(!MathUtil.isEqual(newExtreme, extreme)) accNext += 0.02;

          // If required, cut back to the max allowed acc. factor
          if(accNext > maxAcc) accNext = maxAcc;
          extreme = newExtreme;
        }
      } else {
        previous = last;
        final double low = current[1];
        if(next > low) {
          // Switch to short.
          accNext = initialAcc;
          orInitialTest = -orInitialTest;
          reverse = extreme;
          extreme = low;
        } else {
          // In a long trend the SAR may not go above the lows of the last two bars.
          reverse = MathUtil.min3(next, previous[1], lastEx[1]);

          // Any update on the max. high?
          final double newExtreme = MathUtil.max(extreme, current[0]);
          if(!MathUtil.isEqual(newExtreme, extreme)) accNext += 0.02;

          // If required, cut back to the max allowed acc. factor
          if(accNext > maxAcc) accNext = maxAcc;
          extreme = newExtreme;
        }
      }

      dataSar[i] = reverse;
      last = current;
      lastEx = previous;
    }

    // This code sets the SAR of the first bars to the very first good value.
    int firstIndex = 0;
    // Leading bars still at 0 copy the first non-zero SAR. This treats a real SAR of 0 as unset.
    while(MathUtil.isEqual(dataSar[firstIndex], 0.0)) {
      firstIndex++;
    }

    for(int j = 0; j < firstIndex; j++) dataSar[j] = dataSar[firstIndex];
  }
}
