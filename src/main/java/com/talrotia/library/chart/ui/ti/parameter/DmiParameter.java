package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

public class DmiParameter extends TiParameter {
	/**
	 * Defaults to a 14-day period with the ADXR line hidden; the interval is not checked.
	 */
	int dayInterval = 14;
	boolean showADXR = false;
	public DmiParameter( )
	{
		
	}
	/**
	 * @return the dayInterval
	 */
	public int getDayInterval() {
		return dayInterval;
	}
	/**
	 * @return the showADXR
	 */
	public boolean getShowADXR() {
		return showADXR;
	}
	/**
	 * @param dayInterval the dayInterval to set
	 */
	public void setDayInterval(int dayInterval) {
		this.dayInterval = dayInterval;
	}
	/**
	 * @param showADXR the showADXR to set
	 */
	public void setShowADXR(boolean showADXR) {
		this.showADXR = showADXR;
	}
	/**
	 * Goes through the setters, so the two constructors stay consistent with them.
	 */
	public DmiParameter(int daysInterval, boolean isShowADXR)
	{
		this.setDayInterval(daysInterval);
		this.setShowADXR(isShowADXR);
	}

}
