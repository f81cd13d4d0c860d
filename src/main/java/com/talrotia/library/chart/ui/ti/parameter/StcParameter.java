package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

public class StcParameter extends TiParameter {
	/**
	 * Both the plain and the p-prefixed pairs default to 18 and 5 and are set on their own, so
	 * changing one pair leaves the other as it was.
	 */
	int kDay = 18;
	int dDay = 5;
	int type = 0;
	int pKDay = 18;
	int pDDay = 5;
	public StcParameter( )
	{
		
	}
	/**
	 * @return the dDay
	 */
	public int getDDay() {
		return dDay;
	}
	/**
	 * @return the kDay
	 */
	public int getKDay() {
		return kDay;
	}
	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}
	
	public int getpDDay() {
		return pDDay;
	}
	public int getpKDay() {
		return pKDay;
	}
	/**
	 * @param dDay the dDay to set
	 */
	public void setDDay(int dDay) {
		this.dDay = dDay;
	}
	/**
	 * @param kDay the kDay to set
	 */
	public void setKDay(int kDay) {
		this.kDay = kDay;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	public void setpDDay(int pDDay) {
		this.pDDay = pDDay;
	}
	public void setpKDay(int pKDay) {
		this.pKDay = pKDay;
	}
	/**
	 * The first two arguments are the plain pair and the last two the p-prefixed pair; swapping
	 * them goes unnoticed because all are int.
	 */
	public StcParameter( int KDay, int DDay, int iType, int pKDay, int pDDay )
	{
		this.kDay = KDay;
		this.dDay = DDay;
		this.type = iType;
		this.pKDay = pKDay;
		this.pDDay = pDDay;
	}

}
