package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

public class PBParameter extends TiParameter {
	/**
	 * Same defaults as the Bollinger parameters, a 20-day period and 2 standard deviations.
	 */
	int bollDays = 20;
	double noStdDev = 2;
	public PBParameter( )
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
	 * Assigns the fields directly and does not go through the setters.
	 */
	public PBParameter( int days, double stdDev )
	{
		this.bollDays = days;
		this.noStdDev = stdDev;
	}

}
