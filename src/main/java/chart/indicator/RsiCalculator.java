/*
 * Computes an RSI series and an optional moving average of it from the getLows list. The two lists
 * are published only when TechnicalIndicators.relativeStrengthIndex reports success.
 */
package chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.SriParameter;

import java.util.ArrayList;
import java.util.List;

public class RsiCalculator extends TechnicalIndicator {
	public SriParameter parameter;
	private ArrayList[] outputs = new ArrayList[2];
	private String[] seriesNames = {"Rsi","RSma"};
	public RsiCalculator(SriParameter p){
		this.parameter = p;
	}
	@Override
	public List[] compute() {
		if(parameter==null || input==null)return null;
		// The opens list must be non-empty, even though only lows feed the calculation.
		if(input.getLows() == null || input.getOpens() == null || input.getOpens().size() <1)return null;
		int period = parameter.getDay();
		boolean showSma = parameter.getShowSma();
		int sma =  parameter.getSmaDay();

		parameter.RemovePara("Rsi");
		parameter.setPara("Rsi",parameter.getDay()+" RSI",  "Rsi");
		// The average's label is set even when showSma is false.
		parameter.setPara("Rsi",sma + "-SMA",  "RSma");
		List prices = input.getLows();
        ArrayList rsi = new ArrayList();
        ArrayList rsim = new ArrayList();
        // On false, outputs keeps the previous call's lists, or nulls the first time.
        if(TechnicalIndicators.relativeStrengthIndex(prices, rsi, rsim, showSma, period, sma )){
        	outputs[0] = rsi;
        	outputs[1] = rsim;
        }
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
