/*
 * Carries the bar series the indicators read. Each setter stores the very list it is given, and
 * each getter returns it, with no copy. Lengths are not kept equal here, so indicators check the
 * sizes they need.
 */
package chart.indicator;

import java.util.List;

/**
 * The input series of the indicators, index by index: bar times and their prices and volumes.
 */
public class IndicatorData {
	private List times;
	private List opens;
	private List highs;
	private List lows;
	private List closes;
	private List volumes;

	public List getTimes() { return times; }
	public void setTimes(List times) { this.times = times; }
	/**
	 * Counts only the times, and is 0 before any are set.
	 */
	public int getTimeCount() { return times == null ? 0 : times.size(); }
	public List getOpens() { return opens; }
	public void setOpens(List opens) { this.opens = opens; }
	public List getHighs() { return highs; }
	public void setHighs(List highs) { this.highs = highs; }
	public List getLows() { return lows; }
	public void setLows(List lows) { this.lows = lows; }
	public List getCloses() { return closes; }
	public void setCloses(List closes) { this.closes = closes; }
	public List getVolumes() { return volumes; }
	public void setVolumes(List volumes) { this.volumes = volumes; }
}
