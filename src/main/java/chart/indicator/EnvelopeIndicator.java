/*
 * Computes a percent envelope around a moving average of the series under getLows, the same series
 * MacdIndicator reads. Only that list is checked. The labels carry the average length, so 10 gives
 * "10 Env Upper:".
 */
package chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.EnvParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Percent envelope around the moving average: upper, middle and lower.
 */
public class EnvelopeIndicator extends TechnicalIndicator {
	public EnvParameter parameter;
	private ArrayList[] outputs = new ArrayList[3];
	private String[] seriesNames = {"EUpper","EMid","ELower"};
	public EnvelopeIndicator(EnvParameter p){
		this.parameter = p;
	}
	@Override
	public List[] compute() {
		if(parameter==null || input==null)return null;
		if(input.getLows() == null)return null;
		// The labels are rebuilt before the computation, so they are set even when it fails and
		// null is returned.
		parameter.RemovePara("Env");
		parameter.setPara("Env", parameter.getEma()+" Env Upper:", "EUpper");
		parameter.setPara("Env", parameter.getEma()+" Env Mid:", "EMid");
		parameter.setPara("Env", parameter.getEma()+" Env Lower:", "ELower");
		ArrayList upper = new ArrayList();
		ArrayList middle = new ArrayList();
		ArrayList lower = new ArrayList();
		// The average length and the envelope percent are passed in that order, after the three
		// output lists.
		if(!TechnicalIndicators.percentEnvelope(input.getLows(), upper, middle, lower, parameter.getEma(), parameter.getEnv())) return null;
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
		String[] custom = parameter.getSubTiName();
		if(custom!=null && custom.length>0){
			seriesNames = custom;
		}
		return seriesNames;
	}
}
