package com.talrotia.chart.library.data;

/**
 * One bar of a chart as parsed from the server's rows: its time, open, high, low, close and
 * volume. Prices a row lacks are NaN.
 */
public class OriginalChartValues {
  private long time;
  private double open;
  private double high;
  private double low;
  private double close;
  private long volume;

  public OriginalChartValues(long time, double open, double high, double low, double close, long volume) {
    this.time = time;
    this.open = open;
    this.high = high;
    this.low = low;
    this.close = close;
    this.volume = volume;
  }

  public long getTime() { return time; }
  public void setTime(long time) { this.time = time; }
  public double getOpen() { return open; }
  public double getHigh() { return high; }
  public void setHigh(double high) { this.high = high; }
  public double getLow() { return low; }
  public void setLow(double low) { this.low = low; }
  public double getClose() { return close; }
  public void setClose(double close) { this.close = close; }
  public long getVolume() { return volume; }
  public void setVolume(long volume) { this.volume = volume; }

  /** Highest of the bar's prices that are set; NaN when none is. */
  public double getMax() {
    double max = Double.NaN;
    for (double v : new double[]{open, high, low, close}) if (!Double.isNaN(v) && (Double.isNaN(max) || v > max)) max = v;
    return max;
  }

  /** Lowest of the bar's prices that are set; NaN when none is. */
  public double getMin() {
    double min = Double.NaN;
    for (double v : new double[]{open, high, low, close}) if (!Double.isNaN(v) && (Double.isNaN(min) || v < min)) min = v;
    return min;
  }

  public OriginalChartValues copy() {
    return new OriginalChartValues(time, open, high, low, close, volume);
  }
}
