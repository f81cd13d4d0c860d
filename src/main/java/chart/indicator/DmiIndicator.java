package chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.DmiParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * +DI, -DI, ADX and, when the parameter shows it, ADXR.
 */
public class DmiIndicator extends TechnicalIndicator {
	public DmiParameter parameter;
	private ArrayList[] outputs = new ArrayList[4];
	private String[] seriesNames = {"+DI","-DI","ADX","ADXR"};
	public DmiIndicator(DmiParameter p){
		this.parameter = p;
	}
	@Override
	public List[] compute() {
		if(parameter==null || input==null)return null;
		if(input.getCloses()==null|| input.getHighs() == null || input.getCloses().size()!= input.getHighs().size())return null;
		parameter.RemovePara("DMI");
		parameter.setPara("DMI", parameter.getDayInterval()+" +DI:", "+DI");
		parameter.setPara("DMI", parameter.getDayInterval()+" -DI:", "-DI");
		parameter.setPara("DMI", "ADX:", "ADX");
		if(parameter.getShowADXR()) parameter.setPara("DMI", "ADXR:", "ADXR");
		ArrayList plus = new ArrayList();
		ArrayList minus = new ArrayList();
		ArrayList adx = new ArrayList();
		ArrayList adxr = new ArrayList();
		// The input lists hold highs under "closes", lows under "highs" and closes under "lows"
		// (see IndicatorFactory.updateStudies), as StochasticCalculator reads them.
		if(!TechnicalIndicators.averageDirectionalIndex(input.getLows(), input.getCloses(), input.getHighs(), plus, minus, adx, adxr, parameter.getDayInterval())) return null;
		outputs[0] = plus;
		outputs[1] = minus;
		outputs[2] = adx;
		// Without ADXR the fourth series stays empty.
		outputs[3] = parameter.getShowADXR() ? adxr : new ArrayList();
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
