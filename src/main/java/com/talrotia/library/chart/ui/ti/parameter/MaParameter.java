package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

public class MaParameter extends TiParameter {
	/**
	 * The five periods default to 10, 20, 50, 100 and 250, and nothing keeps them in order or
	 * positive.
	 */
	int day1 = 10;
	int day2 = 20;
	int day3 = 50;
	int day4 = 100;
	int day5 = 250;
	/**
	 * The meaning of each type value is left to the caller; no value is rejected.
	 */
	int type = 0;
	
	/**
	 * Each flag pairs with the period of the same number; by default only the fifth, 250, is
	 * hidden.
	 */
	boolean sma1 = true;
	boolean sma2 = true;
	boolean sma3 = true;
	boolean sma4 = true;
	boolean sma5 = false;
	public MaParameter( )
	{
		
	}
	/**
	 * @return the day1
	 */
	public int getDay1() {
		return day1;
	}
	/**
	 * @return the day2
	 */
	public int getDay2() {
		return day2;
	}
	/**
	 * @return the day3
	 */
	public int getDay3() {
		return day3;
	}
	/**
	 * @return the day4
	 */
	public int getDay4() {
		return day4;
	}
	/**
	 * @return the day5
	 */
	public int getDay5() {
		return day5;
	}
	/**
	 * @return the sma1
	 */
	public boolean getSma1() {
		return sma1;
	}
	/**
	 * @return the sma2
	 */
	public boolean getSma2() {
		return sma2;
	}
	/**
	 * @return the sma3
	 */
	public boolean getSma3() {
		return sma3;
	}
	/**
	 * @return the sma4
	 */
	public boolean getSma4() {
		return sma4;
	}
	/**
	 * @return the sma5
	 */
	public boolean getSma5() {
		return sma5;
	}
	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}
	/**
	 * @param day1 the day1 to set
	 */
	public void setDay1(int day1) {
		this.day1 = day1;
	}
	/**
	 * @param day2 the day2 to set
	 */
	public void setDay2(int day2) {
		this.day2 = day2;
	}
	/**
	 * @param day3 the day3 to set
	 */
	public void setDay3(int day3) {
		this.day3 = day3;
	}
	/**
	 * @param day4 the day4 to set
	 */
	public void setDay4(int day4) {
		this.day4 = day4;
	}
	/**
	 * @param day5 the day5 to set
	 */
	public void setDay5(int day5) {
		this.day5 = day5;
	}
	/**
	 * @param sma1 the sma1 to set
	 */
	public void setSma1(boolean sma1) {
		this.sma1 = sma1;
	}
	/**
	 * @param sma2 the sma2 to set
	 */
	public void setSma2(boolean sma2) {
		this.sma2 = sma2;
	}
	/**
	 * @param sma3 the sma3 to set
	 */
	public void setSma3(boolean sma3) {
		this.sma3 = sma3;
	}
	/**
	 * @param sma4 the sma4 to set
	 */
	public void setSma4(boolean sma4) {
		this.sma4 = sma4;
	}
	/**
	 * @param sma5 the sma5 to set
	 */
	public void setSma5(boolean sma5) {
		this.sma5 = sma5;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * Goes through the setters so that each period is stored next to its own flag; passing the
	 * arguments in a different order would pair a period with the wrong flag.
	 */
	public MaParameter( int day1, int day2, int day3, int day4, int day5, int type,
			 boolean showSma1, boolean showSma2, boolean showSma3, boolean showSma4, boolean showSma5)
	{
		this.setDay1(day1);
		this.setDay2(day2);
		this.setDay3(day3);
		this.setDay4(day4);
		this.setDay5(day5);
		
		this.setType(type);
		
		this.setSma1(showSma1);
		this.setSma2(showSma2);
		this.setSma3(showSma3);
		this.setSma4(showSma4);
		this.setSma5(showSma5);
	}
}
