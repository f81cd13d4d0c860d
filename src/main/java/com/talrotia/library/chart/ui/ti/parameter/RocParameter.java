/*
 * Carries one day-interval setting, default 10, alongside the series and line-name maps inherited
 * from TiParameter.
 */
package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

public class RocParameter extends TiParameter {
	int dayInterval = 10;
	public RocParameter( )
	{
		
	}
	/**
	 * @return the dayInterval
	 */
	public int getDayInterval() {
		return dayInterval;
	}
	/**
	 * @param dayInterval the dayInterval to set
	 **/
	public void setDayInterval(int dayInterval) {
		this.dayInterval = dayInterval;
	}
	/**
	 * Assigns the field directly with no range check, so zero or negative intervals are kept.
	 */
	public RocParameter( int iDayInterval )
	{
		this.dayInterval = iDayInterval;
	}

}
