package com.talrotia.library.chart.ui.ti;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TiParameter implements Serializable {
	/*
	 * MA Parameter
	 */
	transient int sma[] = null;
	transient String smaName[] = null;
	/**
	 * Holds one name per sub-indicator and is transient, so it is not serialized.
	 */
	transient String subTiName[] = null; // /< for sub-indicator
											// parameter
	transient Map paraMap = new HashMap();
	transient Map lineNameMap = new HashMap();
	private String TiNmae = null;
	public List<String> preferenceLinesList = new ArrayList<String>();
	/**
	 * Removes the series and all line names registered under it.
	 * @param seriesName
	 */
	public void RemovePara( String seriesName )
	{
		// A series that was never registered has no line names to drop, so removing it only clears
		// the key.
		List tmp = (List)paraMap.get(seriesName);
		if( tmp==null )
		{
			paraMap.remove(seriesName);
			return;
		}
		
		// Line names are keyed by actual series name alone, so one shared by two series is lost
		// for both.
		for(int x=0; x<tmp.size(); x++)
		{
			lineNameMap.remove(tmp.get(x));
		}
		
		paraMap.remove(seriesName);
	}
	/**
	 * 
	 * @param seriesName
	 * @return null when error
	 */
	public String getLineName( String seriesName )
	{
		if( seriesName==null )
			return null;
		
		return (String)lineNameMap.get(seriesName);
	}
	/**
	 * @return the sma
	 */
	public int[] getSma() {
		return sma;
	}
	/**
	 * @return the smaName
	 */
	public String[] getSmaName() {
		return smaName;
	}
	/**
	 * @return the subTiName
	 */
	public String[] getSubTiName() {
		return subTiName;
	}
	/**
	 * @return the TiNmae
	 */
	public String getTiNmae() {
		return TiNmae;
	}
	/*
	 * Title Parameter
	 */
	/**
	 * 
	 * @param seriesName
	 * @return List<String>, null when error
	 */
	public List<String> getTitle( String seriesName )
	{
		if( seriesName==null )
			return null;
		
		// Returns the live list, so changes by the caller alter what RemovePara and setPara see.
		return (List<String>)paraMap.get(seriesName);
	}
	
	/**
	 * A series keeps each actual name once, compared without regard to case, but the line name is
	 * always stored under the exact spelling given, overwriting any earlier one. A null
	 * actualSeriesName throws a NullPointerException.
	 */
	public void setPara( String seriesName, String actualSeriesName, String lineName )
	{
		List tmp = (List)paraMap.get(seriesName);
		if( tmp==null )
		{
			tmp = new ArrayList();
			paraMap.put(seriesName, tmp);
		}
		boolean found = false;
		for(int x=0; x<tmp.size(); x++)
		{
			if(actualSeriesName.equalsIgnoreCase((String)tmp.get(x)))
			{
				found = true;
				break;
			}
		}
		if( !found )
		{
			tmp.add(actualSeriesName);
		}
		
		lineNameMap.put(actualSeriesName, lineName);
	}
	/**
	 * @param sma the sma to set
	 */
	public void setSma(int[] sma) {
		this.sma = sma;
	}
	
	/**
	 * @param smaName the smaName to set
	 */
	public void setSmaName(String[] smaName) {
		this.smaName = smaName;
	}
	
	/**
	 * @param subTiName the subTiName to set
	 */
	public void setSubTiName(String[] subTiName) {
		this.subTiName = subTiName;
	}
	
	/**
	 * @param TiNmae the TiNmae to set
	 */
	public void setTiNmae(String TiNmae) {
		this.TiNmae = TiNmae;
	}
}
