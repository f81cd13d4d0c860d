package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

public class BWParameter extends TiParameter {
	/**
	 * Same defaults as the Bollinger parameters, a 20-day period and 2 standard deviations, and
	 * nothing checks their range.
	 */
	int bollDays = 20;
	double noStdDev = 2;
	public BWParameter( )
	{
		
	}
	/**
	 * @return the bollDays
	 */
	public int getBollDays() {
		return bollDays;
	}
	/**
	 * @return the noStdDev
	 */
	public double getNoStdDev() {
		return noStdDev;
	}
	/**
	 * @param bollDays the bollDays to set
	 */
	public void setBollDays(int bollDays) {
		this.bollDays = bollDays;
	}
	/**
	 * @param noStdDev the noStdDev to set
	 */
	public void setNoStdDev(double noStdDev) {
		this.noStdDev = noStdDev;
	}
	/**
	 * Assigns the fields directly, so changes to the setters do not reach this constructor.
	 */
	public BWParameter( int days, double stdDev )
	{
		this.bollDays = days;
		this.noStdDev = stdDev;
	}

}
