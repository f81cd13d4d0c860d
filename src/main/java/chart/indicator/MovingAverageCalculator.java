/*
 * Computes up to five moving averages over the list IndicatorData returns from getLows. The day
 * counts, average type and five flags come from MaParameter. compute rebuilds the display labels
 * first, then has TechnicalIndicators.movingAverages fill five lists and publishes them through a
 * reused outputs array. buildResult in TechnicalIndicator then pairs those lists with the names
 * from getSeriesNames.
 */
package chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.MaParameter;

import java.util.ArrayList;
import java.util.List;

public class MovingAverageCalculator extends TechnicalIndicator {
	public MaParameter parameter;
	/**
	 * The same array is reused across calls. When movingAverages returns false, the array keeps
	 * what the previous call stored, or nulls on the first call.
	 */
	private List[] outputs = new ArrayList[5];
	private String[] seriesNames = {"Sma1","Sma2","Sma3","Sma4","Sma5"};
	public MovingAverageCalculator(MaParameter p){
		this.parameter = p;
	}

	@Override
	public List[] compute() {
		if(parameter==null || input==null)return null;
		
		if( input.getLows() ==null)return null;
		parameter.RemovePara("Sma");
		// Type 0 produces labels of the form "<day>-SMA", type 1 "-EMA" and type 2 "-WMA"; for
		// example, day1 of 20 with type 1 gives "20-EMA". Any other type leaves the group with no
		// labels set here.
		if(parameter.getType()==0){
			parameter.setPara("Sma", parameter.getDay1()+"-SMA", "Sma1");
			parameter.setPara("Sma", parameter.getDay2()+"-SMA", "Sma2");
			parameter.setPara("Sma", parameter.getDay3()+"-SMA", "Sma3");
			parameter.setPara("Sma", parameter.getDay4()+"-SMA", "Sma4");
			parameter.setPara("Sma", parameter.getDay5()+"-SMA", "Sma5");
		}else if(parameter.getType()==1){
			parameter.setPara("Sma", parameter.getDay1()+"-EMA", "Sma1");
			parameter.setPara("Sma", parameter.getDay2()+"-EMA", "Sma2");
			parameter.setPara("Sma", parameter.getDay3()+"-EMA", "Sma3");
			parameter.setPara("Sma", parameter.getDay4()+"-EMA", "Sma4");
			parameter.setPara("Sma", parameter.getDay5()+"-EMA", "Sma5");
		}else if(parameter.getType()==2){
			parameter.setPara("Sma", parameter.getDay1()+"-WMA", "Sma1");
			parameter.setPara("Sma", parameter.getDay2()+"-WMA", "Sma2");
			parameter.setPara("Sma", parameter.getDay3()+"-WMA", "Sma3");
			parameter.setPara("Sma", parameter.getDay4()+"-WMA", "Sma4");
			parameter.setPara("Sma", parameter.getDay5()+"-WMA", "Sma5");
		}
		
		List lows = input.getLows();
        
        ArrayList sma1 =new ArrayList();
        ArrayList sma2 =new ArrayList();
        ArrayList sma3 =new ArrayList();
        ArrayList sma4 =new ArrayList();
        ArrayList sma5 =new ArrayList();
        
        if(TechnicalIndicators.movingAverages(lows, sma1, sma2, sma3, sma4, sma5, 
        		parameter.getDay1(), parameter.getDay2(), parameter.getDay3(), parameter.getDay4(), parameter.getDay5(), parameter.getType(),
        		parameter.getSma1(),parameter.getSma2(),parameter.getSma3(),parameter.getSma4(),parameter.getSma5())){
        	
        	outputs[0] = sma1;
        	outputs[1] = sma2;
        	outputs[2] = sma3;
        	outputs[3] = sma4;
        	outputs[4] = sma5;
        }
        
		return outputs;
	}
	@Override
	public TiParameter getParameter() {
		return parameter;
	}
	@Override
	public String[] getSeriesNames() {
		// A non-empty custom name array replaces the defaults in the field. It stays in place even
		// if later calls return an empty array.
		String[] custom = parameter.getSubTiName();
		if(custom!=null && custom.length>0){
			seriesNames = custom;
		}
		return seriesNames;
	}
}
