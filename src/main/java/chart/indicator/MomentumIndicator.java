package chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.MomParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Momentum: the price less the price a set number of bars earlier.
 */
public class MomentumIndicator extends TechnicalIndicator {
	public MomParameter parameter;
	private ArrayList[] outputs = new ArrayList[1];
	private String[] seriesNames = {"MOM"};
	public MomentumIndicator(MomParameter p){
		this.parameter = p;
	}
	@Override
	public List[] compute() {
		if(parameter==null || input==null)return null;
		if(input.getLows() == null)return null;
		parameter.RemovePara("MOM");
		parameter.setPara("MOM", parameter.getDayInterval()+" MOM:", "MOM");
		List price = input.getLows();
		int n = parameter.getDayInterval();
		ArrayList mom = new ArrayList();
		// Momentum is the price less the price n bars earlier; the first n bars have none.
		for(int i = 0; i < price.size(); i++) {
			Double now = (Double) price.get(i);
			Double then = i >= n ? (Double) price.get(i - n) : null;
			mom.add(now != null && then != null ? now - then : null);
		}
		outputs[0] = mom;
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
