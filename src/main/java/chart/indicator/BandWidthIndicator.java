/*
 * Works out the Bollinger band width series from the indicator input and names it for the chart's
 * info line. compute needs closes and highs of equal length. The shared outputs array is filled in
 * place and returned, so each call replaces the result an earlier caller was given.
 */
package chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.BWParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Bollinger band width, in percent of the middle band.
 */
public class BandWidthIndicator extends TechnicalIndicator {
	public BWParameter parameter;
	private ArrayList[] outputs = new ArrayList[1];
	private String[] seriesNames = {"BW"};
	public BandWidthIndicator(BWParameter p){
		this.parameter = p;
	}
	@Override
	public List[] compute() {
		if(parameter==null || input==null)return null;
		if(input.getCloses()==null|| input.getHighs() == null || input.getCloses().size()!= input.getHighs().size())return null;
		parameter.RemovePara("BW");
		parameter.setPara("BW", "BW:", "BW");
		ArrayList width = new ArrayList();
		// The band routine fills five lists, and only the fourth one, the width, is kept.
		if(!TechnicalIndicators.bollingerBands(input.getCloses(), input.getHighs(), input.getLows(), parameter.getBollDays(), parameter.getNoStdDev(), new ArrayList(), new ArrayList(), new ArrayList(), width, new ArrayList())) return null;
		outputs[0] = width;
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
