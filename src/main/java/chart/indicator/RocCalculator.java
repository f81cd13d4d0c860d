/*
 * Computes a rate-of-change series and its companion average from the getLows list over the
 * parameter's day interval. Both lists are returned as outputs, in that order.
 */
package chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.RocParameter;

import java.util.ArrayList;
import java.util.List;

public class RocCalculator extends TechnicalIndicator {
	public RocParameter parameter;
	private ArrayList[] outputs = new ArrayList[2];
	private String[] seriesNames = {"Roc","RAvg"};
	public RocCalculator(RocParameter p){
		this.parameter = p;
	}
	@Override
	public List[] compute() {
		if(parameter==null || input==null)return null;
		
		if( input.getLows() ==null)return null;
		parameter.RemovePara("Roc");
		// A day interval of 12, for example, gives the label "12 ROC".
		parameter.setPara("Roc", parameter.getDayInterval()+" ROC", "Roc");
		
		List price = input.getLows();
		ArrayList rates = new ArrayList();
		ArrayList avg = new ArrayList();

		// Both output slots are replaced on every call that passes the guards, whatever
		// percentChange does.
		TechnicalIndicators.percentChange(price, rates, avg, parameter.getDayInterval());
		outputs[0]=rates;
		outputs[1]=avg;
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
