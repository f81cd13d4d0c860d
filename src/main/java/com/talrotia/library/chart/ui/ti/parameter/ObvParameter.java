/*
 * Holds one boolean flag, true unless set otherwise, beside the inherited series and line-name
 * maps.
 */
package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

public class ObvParameter extends TiParameter {
	boolean bWc = true;
	public ObvParameter( )
	{
		
	}
	public boolean getbWc( )
	{
		return bWc;
	}
	public void setbWc( boolean bWc )
	{
		this.bWc = bWc;
	}
	public ObvParameter( boolean bWc )
	{
		this.setbWc(bWc);
	}

}
