/*
 * Computes a volume series and an optional moving average from the volumes list using
 * TechnicalIndicators.smaOfLongs.
 */
package chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.VolParameter;

import java.util.ArrayList;
import java.util.List;

public class VolumeCalculator extends TechnicalIndicator {
	public VolParameter parameter;
	private ArrayList[] outputs = new ArrayList[2];
	private String[] seriesNames = {"Vol","VAvg"};
	public VolumeCalculator(VolParameter p){
		this.parameter = p;
	}
	@Override
	public List[] compute() {
		if(parameter==null || input==null)return null;
		if(input.getVolumes() == null)return null;
		parameter.RemovePara("Vol");
		int over = parameter.getDay();
		boolean showSma = parameter.getShowSma();
		int moveSma =  parameter.getSmaDay();
		
		parameter.setPara("Vol", "Vol:","Vol");
		// A smaDay of 5, for example, gives the label "5-SMA".
		parameter.setPara("Vol",moveSma + "-SMA","VAvg");
		List vol = input.getVolumes();
        ArrayList volume = new ArrayList();
        ArrayList vm = new ArrayList();
        // When the helper returns false only outputs[0] is replaced, so outputs[1] keeps the
        // previous average list, or null the first time.
        if(TechnicalIndicators.smaOfLongs(vol, volume, vm, showSma, over, moveSma)){
        	 outputs[0] = volume;
        	 outputs[1] = vm;
        }else{
        	 outputs[0] = volume;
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
