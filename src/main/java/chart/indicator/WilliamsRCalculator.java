/*
 * Computes a Williams %R series from closes, highs and lows over getN_diff days. When showSma is
 * set, it also computes an average over getSmaDay days.
 */
package chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.WillianParameter;

import java.util.ArrayList;
import java.util.List;

public class WilliamsRCalculator extends TechnicalIndicator {
	public WillianParameter parameter;
	private ArrayList[] outputs = new ArrayList[2];
	private String[] seriesNames = {"Will","WSma"};
	public WilliamsRCalculator(WillianParameter p){
		this.parameter = p;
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
	@Override
	public ArrayList[] compute() {
		if(parameter==null || input==null)return null;
		// Closes and highs must exist and match in size. Lows is not checked.
		if( input.getCloses()==null|| input.getHighs() == null || input.getCloses().size()!= input.getHighs().size())return null;
		
		int over = parameter.getN_diff();
		int moveSma =  parameter.getSmaDay();;
		boolean showSma = parameter.getShowSma();
		parameter.RemovePara("Will");
		parameter.setPara("Will", parameter.getN_diff()+" Williams' %R:","Will");
		parameter.setPara("Will", moveSma+"-SMA:","WSma");
		
		List closes = input.getCloses();
		List highs =  input.getHighs();
		List lows =  input.getLows();
		
		ArrayList will = new ArrayList();
		ArrayList sma = new ArrayList();
		
		// On false, both slots keep their previous contents.
		if(TechnicalIndicators.williamsRSeries(closes, highs, lows,will,sma, over, moveSma, showSma)){
			outputs[0] = will;
			// With the average hidden, outputs[1] is set to null, so buildResult still records the
			// second name, with a null series.
			if(parameter.getShowSma()){
				outputs[1] = sma;
			}else{
				outputs[1] = null;
			}
		}
		return outputs;
	}


}
