/*
 * Computes the three Bollinger bands from the indicator input and rebuilds their labels, each
 * prefixed with the band length, so 20 days gives "20 Upper:". The same outputs array is refilled
 * and returned on every call.
 */
package chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.BBollParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Upper, middle and lower Bollinger bands, in that order.
 */
public class BollingerBandsIndicator extends TechnicalIndicator {
	public BBollParameter parameter;
	private ArrayList[] outputs = new ArrayList[3];
	private String[] seriesNames = {"BUpper","BMid","BLower"};
	public BollingerBandsIndicator(BBollParameter p){
		this.parameter = p;
	}
	@Override
	public List[] compute() {
		if(parameter==null || input==null)return null;
		if(input.getCloses()==null|| input.getHighs() == null || input.getCloses().size()!= input.getHighs().size())return null;
		parameter.RemovePara("BB");
		parameter.setPara("BB", parameter.getBollDays()+" Upper:", "BUpper");
		parameter.setPara("BB", parameter.getBollDays()+" Mid:", "BMid");
		parameter.setPara("BB", parameter.getBollDays()+" Lower:", "BLower");
		ArrayList lower = new ArrayList();
		ArrayList upper = new ArrayList();
		ArrayList middle = new ArrayList();
		// Same input order as PercentBCalculator.
		if(!TechnicalIndicators.bollingerBands(input.getCloses(), input.getHighs(), input.getLows(), parameter.getBollDays(), parameter.getNoStdDev(), lower, upper, new ArrayList(), new ArrayList(), middle)) return null;
		// The routine fills the lower band, the upper band, two unused lists and then the middle
		// band. They are reordered here to match the series names, upper first.
		outputs[0] = upper;
		outputs[1] = middle;
		outputs[2] = lower;
		return outputs;
	}
	@Override
	public TiParameter getParameter() {
		return parameter;
	}
	@Override
	public String[] getSeriesNames() {
		// Once custom names are given, they replace the defaults in the field and stay even if
		// later calls return none.
		String[] custom = parameter.getSubTiName();
		if(custom!=null && custom.length>0){
			seriesNames = custom;
		}
		return seriesNames;
	}
}
