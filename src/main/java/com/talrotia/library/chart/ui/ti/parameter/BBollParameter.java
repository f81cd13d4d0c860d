package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

public class BBollParameter extends TiParameter {
	/**
	 * Defaults are a 20-day period and a band width of 2 standard deviations; neither setter
	 * checks its range.
	 */
	int bollDays = 20;
	double noStdDev = 2;
	public BBollParameter( )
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
	 * Goes through the setters, so any check later added there also applies here.
	 */
	public BBollParameter( int days, double stdDev )
	{
		this.setBollDays(days);
		this.setNoStdDev(stdDev);
	}

}
