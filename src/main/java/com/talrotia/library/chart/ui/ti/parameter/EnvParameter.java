package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

public class EnvParameter extends TiParameter {
	/**
	 * Defaults to a 20-period EMA with a band 5 away; no range is checked.
	 */
	int ema = 20;
	double env = 5;
	public EnvParameter( )
	{
		
	}
	/**
	 * @return the ema
	 */
	public int getEma() {
		return ema;
	}
	/**
	 * @return the env
	 */
	public double getEnv() {
		return env;
	}
	/**
	 * @param ema the ema to set
	 */
	public void setEma(int ema) {
		this.ema = ema;
	}
	/**
	 * @param env the env to set
	 */
	public void setEnv(double env) {
		this.env = env;
	}
	/**
	 * Assigns the fields directly and does not go through the setters.
	 */
	public EnvParameter( int iEma, double iEnv )
	{
		this.ema = iEma;
		this.env = iEnv;
	}
	
}
