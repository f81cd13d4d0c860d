/*
 * Computes on-balance volume from the price series and volumes of the indicator input. It checks
 * that all four lists are set, though not that their lengths agree. The one series is labelled
 * "OBV:" and returned in the shared outputs array, which is refilled on each call.
 */
package chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.ObvParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * On-balance volume, on weighted closing prices when the parameter says so.
 */
public class ObvIndicator extends TechnicalIndicator {
	public ObvParameter parameter;
	private ArrayList[] outputs = new ArrayList[1];
	private String[] seriesNames = {"OBV"};
	public ObvIndicator(ObvParameter p){
		this.parameter = p;
	}
	@Override
	public List[] compute() {
		if(parameter==null || input==null)return null;
		if(input.getCloses()==null|| input.getHighs() == null || input.getLows() == null || input.getVolumes() == null)return null;
		parameter.RemovePara("OBV");
		parameter.setPara("OBV", "OBV:", "OBV");
		ArrayList obv = new ArrayList();
		// Closes are under "lows", highs under "closes" and lows under "highs" (IndicatorFactory).
		if(!TechnicalIndicators.onBalanceVolume(input.getLows(), input.getCloses(), input.getHighs(), input.getVolumes(), obv, parameter.getbWc())) return null;
		outputs[0] = obv;
		return outputs;
	}
	@Override
	public TiParameter getParameter() {
		return parameter;
	}
	@Override
	public String[] getSeriesNames() {
		String[] custom = parameter.getSubTiName();
		if(custom!=null && custom.length>0){
			seriesNames = custom;
		}
		return seriesNames;
	}
}
