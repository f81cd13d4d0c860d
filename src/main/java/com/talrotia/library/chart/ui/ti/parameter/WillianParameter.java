package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

public class WillianParameter extends TiParameter {
	/**
	 * Defaults to a 14-day period with a 5-day SMA shown.
	 */
	private int n_diff = 14;
	private int smaDay = 5;
	private boolean bShowSma = true;
	public WillianParameter( )
	{
		
	}
	/**
	 * @return the n_diff
	 */
	public int getN_diff() {
		return n_diff;
	}

	/**
	 * @return the bShowSma
	 */
	public boolean getShowSma() {
		return bShowSma;
	}
	/**
	 * @return the smaDay
	 */
	public int getSmaDay() {
		return smaDay;
	}	
	/**
	 * @param n_diff the n_diff to set
	 */
	public void setN_diff(int n_diff) {
		this.n_diff = n_diff;
	}	
	/**
	 * @param bShowSma the bShowSma to set
	 */
	public void setShowSma( boolean bShowSma )
	{
		this.bShowSma = bShowSma;
	}	
	/**
	 * @param smaDay the smaDay to set
	 */
	public void setSmaDay(int smaDay) {
		this.smaDay = smaDay;
	}	
	/**
	 * The argument order here is period, SMA days, flag, which differs from Sri and Vol; mixing
	 * the two int arguments up goes unnoticed.
	 */
	public WillianParameter( int n_diff, int smaDay, boolean bShowSma )
	{
		this.n_diff = n_diff;
		this.smaDay = smaDay;
		this.bShowSma = bShowSma;
	}

}
