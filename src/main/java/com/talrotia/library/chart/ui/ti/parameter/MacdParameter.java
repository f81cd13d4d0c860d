package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

public class MacdParameter extends TiParameter {
	/**
	 * Defaults are 12 and 26 with 9 for the difference line; nothing requires the first to be
	 * smaller than the second.
	 */
	private int iMacd1 = 12;
	private int iMacd2 = 26;
	private int iDiff = 9;
	

	public MacdParameter( )
	{
		
	}
	/**
	 * @return the iDiff
	 */
	public int getDiff() {
		return iDiff;
	}
	/**
	 * @return the iMacd1
	 */
	public int getMacd1() {
		return iMacd1;
	}
	/**
	 * @return the iMacd2
	 */
	public int getMacd2() {
		return iMacd2;
	}
	/**
	 * @param idiff the idiff to set
	 */
	public void setDiff(int idiff) {
		this.iDiff = idiff;
	}
	/**
	 * @param macd1 the macd1 to set
	 */
	public void setMacd1(int macd1) {
		this.iMacd1 = macd1;
	}
	/**
	 * @param macd2 the macd2 to set
	 */
	public void setMacd2(int macd2) {
		this.iMacd2 = macd2;
	}
	/**
	 * Assigns the fields directly and does not go through the setters.
	 */
	public MacdParameter( int macd1, int macd2, int diff )
	{
		this.iMacd1 = macd1;
		this.iMacd2 = macd2;
		this.iDiff = diff;
	}

}
