package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

public class SarParameter extends TiParameter {
	/**
	 * These are float literals widened to double, so the stored values are not exactly 0.2 and
	 * 0.02.
	 */
	double maxSpeed = 0.2f;
	double minSpeed = 0.02f;
	public SarParameter( )
	{
		
	}
	/**
	 * @return the maxSpeed
	 */
	public double getMaxSpeed() {
		return maxSpeed;
	}
	/**
	 * @return the minSpeed
	 */
	public double getMinSpeed() {
		return minSpeed;
	}
	/**
	 * @param maxSpeed the maxSpeed to set
	 */
	public void setMaxSpeed(double maxSpeed) {
		this.maxSpeed = maxSpeed;
	}
	/**
	 * @param minSpeed the minSpeed to set
	 */
	public void setMinSpeed(double minSpeed) {
		this.minSpeed = minSpeed;
	}
	/**
	 * The maximum comes first in the arguments, and nothing checks that it is at least the
	 * minimum.
	 */
	public SarParameter(double maxSpeed, double minSpeed)
	{
		this.setMaxSpeed(maxSpeed);
		this.setMinSpeed(minSpeed);
	}

}
