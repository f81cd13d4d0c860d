/*
 * Base class for every calculator. Subclasses supply compute, series names and a parameter object.
 * buildResult turns the computed lists into a QuoteLookup keyed by series name. input must be set
 * through setInput before buildResult, which reads its times list.
 */
package chart.indicator;

import com.talrotia.library.chart.ui.ti.TiParameter;
import app.quote.QuoteLookup;
import app.quote.QuoteRegistry;
import app.price.PriceEntry;

import java.util.List;

public abstract class TechnicalIndicator{
	public IndicatorData input = null;
	private boolean visible = true;
	
	private static void fillSeries(List values, List times,QuoteLookup us,String key, boolean vis) {
		
		QuoteRegistry sds = new QuoteRegistry();

        // The two lists are paired from their ends. With 5 times and 3 values, values 2, 1 and 0
        // pair with times 4, 3 and 2, and the first two times get no point. If values is longer
        // than times, its oldest items are dropped. Each value must be a Double and each time a
        // String.
        int startRange = times!=null ? times.size() - 1 : -1;
        int quoteIndex = startRange > -1 && values != null ? values.size() - 1 : -1;

        // walk both lists backwards so the newest values line up with the newest times
        while (quoteIndex >= 0 && startRange >= 0) {
        	Double val = (Double)values.get(quoteIndex);
			PriceEntry qe = new PriceEntry();
			qe.setValue(val);
			sds.getEntries().put((String)times.get(startRange), qe);
        	quoteIndex--;
        	startRange--;
        }
        // A series with no points, including one whose values list is null, still gets its name in
        // the primary map with a null value.
        if(sds.getEntries().size()>=1){
        	us.getPrimary().put(key, sds);
        }else{
        	us.getPrimary().put(key, null);
        }
        	
        if(values!=null){
        	us.getSecondary().put(key, values);
        }
        
        
	}
	
	public QuoteLookup buildResult() {
		
		List[] val = compute();
		TiParameter par = getParameter();
		int num = val !=null?val.length:0;
		String[] subTit = getSeriesNames();
		if(subTit!=null){
			// The series count is the smaller of the output length and the name count. For
			// example, two outputs with one custom name build only the first series, and null
			// names build none.
			num = num>subTit.length?subTit.length:num;
		}else{
			num= 0;
		}
		QuoteLookup us = new QuoteLookup();
		List times = input.getTimes();
		for (int i = 0; i < num; i++) {
			fillSeries(val[i],times,us,subTit[i],visible);
		}
		return us;
	}

	public void setInput(IndicatorData input) {
		this.input = input;
	}

	public abstract List[] compute();
	public abstract String[] getSeriesNames();
	public abstract TiParameter getParameter();
}
