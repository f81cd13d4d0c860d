/*
 * Computes the %B series from closes, highs and lows, using a Bollinger day count and a
 * standard-deviation multiplier. TechnicalIndicators.bollingerBands fills five lists, but only
 * percentB is returned, as the single output.
 */
package chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.PBParameter;

import java.util.ArrayList;
import java.util.List;

public class PercentBCalculator extends TechnicalIndicator {
	public PBParameter parameter;
	private ArrayList[] outputs = new ArrayList[1];
	private String[] seriesNames = {"%B"};
	public PercentBCalculator(PBParameter p){
		this.parameter = p;
	}
	@Override
	public List[] compute() {
		if(parameter==null || input==null)return null;
		
		// Closes and highs must both exist and have the same size. Lows is passed on without a
		// check of its own.
		if(input.getCloses()==null|| input.getHighs() == null || input.getCloses().size()!= input.getHighs().size())return null;
		
		parameter.RemovePara("PB");
		parameter.setPara("PB", "%B:","%B");
		int number_of_days =parameter.getBollDays(); 
		double signal_boundaries = parameter.getNoStdDev();
		
		List closes = input.getCloses();
		List highs =  input.getHighs();
		List lows =  input.getLows();
		
		  ArrayList upper = new ArrayList();
		  ArrayList middle = new ArrayList();
		  ArrayList bandwidth = new ArrayList();
		  ArrayList bBand = new ArrayList();
		  ArrayList percentB = new ArrayList();
		
		// The upper, middle, bBand and bandwidth lists are filled only to satisfy the call and are
		// discarded when compute returns.
		TechnicalIndicators.bollingerBands(closes, highs, lows, number_of_days, signal_boundaries, upper, middle, percentB, bBand, bandwidth);
		
		outputs[0] = percentB;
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
