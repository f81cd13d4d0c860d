package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

public class SriParameter extends TiParameter {
	/**
	 * Defaults to a 14-day period with a 5-day SMA shown.
	 */
	int day = 14;
	boolean showSma = true;
	int smaDay = 5;
	public SriParameter( )
	{
		
	}
	/**
	 * @return the day
	 */
	public int getDay() {
		return day;
	}
	/**
	 * @return the showSma
	 */
	public boolean getShowSma() {
		return showSma;
	}
	/**
	 * @return the smaDay
	 */
	public int getSmaDay() {
		return smaDay;
	}
	/**
	 * @param day the day to set
	 */
	public void setDay(int day) {
		this.day = day;
	}
	/**
	 * @param showSma the showSma to set
	 */
	public void setShowSma(boolean showSma) {
		this.showSma = showSma;
	}
	/**
	 * @param smaDay the smaDay to set
	 */
	public void setSmaDay(int smaDay) {
		this.smaDay = smaDay;
	}
	/**
	 * Goes through the setters, so each argument ends up in the field of the same order.
	 */
	public SriParameter( int daysInterval, boolean isShowSma, int iSmaDay )
	{
		this.setDay(daysInterval);
		this.setShowSma(isShowSma);
		this.setSmaDay(iSmaDay);
	}
}
