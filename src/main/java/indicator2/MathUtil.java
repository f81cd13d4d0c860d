/*
 * Numeric helpers the indicator calculations share: two- and three-way maximum and minimum,
 * equality within a tolerance, and the highest or lowest value of a list, as the windowed lookups
 * of the oscillators use.
 */
package indicator2;

import java.util.List;

/** Small numeric helpers of the indicator calculations. */
public final class MathUtil {
  private MathUtil() {}

  public static double max(double a, double b) { return Math.max(a, b); }
  public static double min(double a, double b) { return Math.min(a, b); }
  public static double max3(double a, double b, double c) { return Math.max(a, Math.max(b, c)); }
  public static double min3(double a, double b, double c) { return Math.min(a, Math.min(b, c)); }

  /** Equal within the 0.000001 the SAR's trend test uses. */
  public static boolean isEqual(double a, double b) { return Math.abs(a - b) < 0.000001; }

  /**
   * The scan starts from the first element, so an empty list throws. A NaN after the first element
   * is never picked, because every comparison with NaN is false.
   */
  public static double highest(List<Double> values) {
    double highest = values.get(0);
    for (Double v : values) if (v > highest) highest = v;
    return highest;
  }

  /**
   * Same scan as highest, with the comparison reversed.
   */
  public static double lowest(List<Double> values) {
    double lowest = values.get(0);
    for (Double v : values) if (v < lowest) lowest = v;
    return lowest;
  }
}
