/*
 * Computes MACD, its signal line and the histogram from the series under getLows. It labels them
 * with the two average lengths, so 12 and 26 give "12-26 MACD:". Only that list is checked before
 * the library call.
 */
package chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.MacdParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * MACD line, its signal line and their difference, in that order.
 */
public class MacdIndicator extends TechnicalIndicator {
	public MacdParameter parameter;
	private ArrayList[] outputs = new ArrayList[3];
	private String[] seriesNames = {"MACD","Signal","Hist"};
	public MacdIndicator(MacdParameter p){
		this.parameter = p;
	}
	@Override
	public List[] compute() {
		if(parameter==null || input==null)return null;
		if(input.getLows() == null)return null;
		parameter.RemovePara("MACD");
		parameter.setPara("MACD", parameter.getMacd1()+"-"+parameter.getMacd2()+" MACD:", "MACD");
		parameter.setPara("MACD", parameter.getDiff()+" Signal:", "Signal");
		parameter.setPara("MACD", "Hist:", "Hist");
		ArrayList macd = new ArrayList();
		ArrayList signal = new ArrayList();
		ArrayList histogram = new ArrayList();
		// The fourth list the routine fills is not used. The other three fill outputs in the order
		// of the series names.
		if(!TechnicalIndicators.macd(input.getLows(), macd, signal, histogram, new ArrayList(), parameter.getMacd1(), parameter.getMacd2(), parameter.getDiff())) return null;
		outputs[0] = macd;
		outputs[1] = signal;
		outputs[2] = histogram;
		return outputs;
	}
	@Override
	public TiParameter getParameter() {
		return parameter;
	}
	@Override
	public String[] getSeriesNames() {
		// Non-empty custom names overwrite the defaults for good.
		String[] custom = parameter.getSubTiName();
		if(custom!=null && custom.length>0){
			seriesNames = custom;
		}
		return seriesNames;
	}
}
