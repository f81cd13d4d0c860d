package indicator2;

import chart.indicator.TechnicalIndicators;

/**
 * The stochastics' smoothing: an exponential moving average seeded with the value at start, as
 * in TechnicalIndicators.stochasticK.
 */
public final class MovingAverage {
  private MovingAverage() {}

  public static boolean fillAverage(Double[] dataIn, Double[] dataOut, int itemCount, int start, int period) {
    return TechnicalIndicators.exponentialMovingAverage(dataIn, dataOut, itemCount, start, period);
  }
}
