/*
 * Computes a two-line stochastic oscillator from lows, closes and highs, in one of two modes
 * chosen by StcParameter's type. Type 1 calls stochasticK with getKDay and getDDay. Any other type
 * calls stochasticD with getpKDay and getpDDay. Labels are rebuilt on each call, and outputs
 * change only when the chosen helper returns true.
 */
package chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.StcParameter;

import java.util.ArrayList;
import java.util.List;

public class StochasticCalculator extends TechnicalIndicator {
	public StcParameter parameter;
	private ArrayList[] outputs = new ArrayList[2];
	private String[] seriesNames = {"%K","%D"};
	public StochasticCalculator(StcParameter p){
		this.parameter = p;
	}
	@Override
	public List[] compute() {
		if(parameter==null || input==null)return null;
		
		if(input.getCloses()==null || input.getHighs() == null || input.getLows() == null)return null;
		parameter.RemovePara("Stc");
		List atLows = input.getLows();
		List atCloses = input.getCloses();
        List atHighs = input.getHighs();
        
        ArrayList pctK = new ArrayList();
        ArrayList rtnK = new ArrayList();
        ArrayList rtnD = new ArrayList();

        if (parameter.getType() == 1){
        	parameter.setPara("Stc", parameter.getpKDay()+"%K", "%K");
        	parameter.setPara("Stc", parameter.getpDDay()+"%D", "%D");
        	// This third entry has an empty series name, unlike the two series labels before it.
        	parameter.setPara("Stc", "STC","");
        	
            if (TechnicalIndicators.stochasticK(atLows, atCloses, atHighs,pctK,rtnK,parameter.getKDay(), parameter.getDDay())) {
            	outputs[0] = pctK;
            	outputs[1] = rtnK;
            }
        }else {
        	parameter.setPara("Stc", parameter.getpKDay()+"%SK", "%K");
        	parameter.setPara("Stc", parameter.getpDDay()+"%SD", "%D");
        	parameter.setPara("Stc", "STC(Slow)","");
            // In this mode pctK is filled as well but is not returned; the outputs are rtnK and
            // rtnD.
            if(TechnicalIndicators.stochasticD(atLows, atCloses, atHighs,pctK,rtnK,rtnD, parameter.getpKDay(), parameter.getpDDay())){
            	outputs[0] = rtnK;
            	outputs[1] = rtnD;
            }
           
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
