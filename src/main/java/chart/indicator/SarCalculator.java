/*
 * Computes a single parabolic SAR series from closes and highs, using acceleration limits from
 * SarParameter, and stores it as the only output.
 */
package chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.SarParameter;

import java.util.ArrayList;
import java.util.List;

public class SarCalculator extends TechnicalIndicator {
	public SarParameter parameter;
	private ArrayList[] outputs = new ArrayList[1];
	private String[] seriesNames = {"Sar"};
	public SarCalculator(SarParameter p){
		this.parameter = p;
	}
	@Override
	public List[] compute() {
		if(parameter==null || input==null)return null;
		
		// The helper is given closes.size() as the point count, so closes and highs must match in
		// length or nothing is computed.
		if( input.getCloses()==null|| input.getHighs() == null || input.getCloses().size()!= input.getHighs().size())return null;
		parameter.RemovePara("Sar");
		parameter.setPara("Sar", "SAR:","Sar");
		
		double in = parameter.getMaxSpeed();
		double dragp = parameter.getMinSpeed();
		List dragClose = input.getCloses();
        List dragHigh = input.getHighs();
        ArrayList dragSer = new ArrayList();
        
        // Argument order matters here: getMaxSpeed goes first and getMinSpeed second.
        TechnicalIndicators.parabolicSar(in, dragp, dragClose, dragHigh, dragSer, dragClose.size());
        
        outputs[0]=dragSer;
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
