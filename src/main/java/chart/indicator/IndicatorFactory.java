/*
 * Turns a map of indicator keys and raw parameter arrays into computed chart series stored on a
 * quote cache. updateStudies first flattens the quote store into six parallel lists inside one
 * IndicatorData. For each key it then looks up or builds a calculator through createCalculator,
 * points that calculator at the data, and stores the resulting QuoteLookup under the same key.
 * Calculators live in a static map keyed by the full key string and shared by every caller.
 * updateStudies is synchronized on the class, so only one pass at a time sets calculator inputs
 * and reads their results.
 */
package chart.indicator;

import com.talrotia.library.chart.ui.ti.parameter.BBollParameter;
import com.talrotia.library.chart.ui.ti.parameter.BWParameter;
import com.talrotia.library.chart.ui.ti.parameter.DmiParameter;
import com.talrotia.library.chart.ui.ti.parameter.EnvParameter;
import com.talrotia.library.chart.ui.ti.parameter.MaParameter;
import com.talrotia.library.chart.ui.ti.parameter.MacdParameter;
import com.talrotia.library.chart.ui.ti.parameter.MomParameter;
import com.talrotia.library.chart.ui.ti.parameter.ObvParameter;
import com.talrotia.library.chart.ui.ti.parameter.PBParameter;
import com.talrotia.library.chart.ui.ti.parameter.RocParameter;
import com.talrotia.library.chart.ui.ti.parameter.SarParameter;
import com.talrotia.library.chart.ui.ti.parameter.SriParameter;
import com.talrotia.library.chart.ui.ti.parameter.StcParameter;
import com.talrotia.library.chart.ui.ti.parameter.VolParameter;
import com.talrotia.library.chart.ui.ti.parameter.WillianParameter;
import app.quote.QuoteCache;
import app.quote.QuoteEntry;
import app.quote.QuoteLookup;
import app.quote.SortedQuoteStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class IndicatorFactory {
    /**
     * Holds one CacheEntry per full key string. An entry is built the first time its key appears
     * and is reused after that, so later parameter arrays sent for the same key are never read.
     */
    private static Map cache = new ConcurrentHashMap();
    private static long cacheVersion = 0;
    
	/**
	 * Chooses the calculator from the text before the first underscore, matched without regard to
	 * case; for example, key "rsi_main" selects the RSI branch. The params array must hold at
	 * least as many items as that branch reads, in the order shown. A type matching no branch
	 * returns null.
	 */
	private static CacheEntry createCalculator(String key,Object[] params){
		String type = key.split("_")[0];
		CacheEntry ce = null;
		if(type.equalsIgnoreCase("MACD")){
			int p1 = toInt(params[0]);
			int p2 = toInt(params[1]);
			int p3 = toInt(params[2]);
			TechnicalIndicator calc = new MacdIndicator( new MacdParameter(p1,p2,p3));
			ce = new CacheEntry(11, key, calc);
			
		}else if(type.equalsIgnoreCase("SMA")){
			int p1 = toInt(params[0]);
			int p2 = toInt(params[1]);
			int p3 = toInt(params[2]);
			int p4 = toInt(params[3]);
			int p5 = toInt(params[4]);
			int p6 = toInt(params[5]);
			boolean b1 = toBoolean(params[6]);
			boolean b2 = toBoolean(params[7]);
			boolean b3 = toBoolean(params[8]);
			boolean b4 = toBoolean(params[9]);
			boolean b5 = toBoolean(params[10]);
			// The first five values are the day lengths and the sixth the type, followed by five
			// flags, in MaParameter's constructor order.
			TechnicalIndicator calc = new MovingAverageCalculator( new MaParameter(p1,p2,p3,p4,p5,p6,b1,b2,b3,b4,b5));
			ce = new CacheEntry(2, key, calc);
			
		}else if(type.equalsIgnoreCase("SAR")){
			// SAR takes two decimal values, which are passed to SarParameter in this order.
			double p1 = toDouble(params[0]);
			double p2 = toDouble(params[1]);
			TechnicalIndicator calc = new SarCalculator( new SarParameter(p1,p2));
			ce = new CacheEntry(1, key, calc);
			
		}else if(type.equalsIgnoreCase("RSI")){
			int p1 = toInt(params[0]);
			boolean b1 = toBoolean(params[1]);
			int p2 = toInt(params[2]);
			TechnicalIndicator calc = new RsiCalculator( new SriParameter(p1,b1,p2));
			ce = new CacheEntry(3, key, calc);
			
		}else if(type.equalsIgnoreCase("BB")){
			int p1 = toInt(params[0]);
			double p2 = toDouble(params[1]);
			TechnicalIndicator calc = new BollingerBandsIndicator( new BBollParameter(p1,p2));
			ce = new CacheEntry(4, key, calc);
			
		}else if(type.equalsIgnoreCase("VOL")){
			int p1 = toInt(params[0]);
			boolean b1 = toBoolean(params[1]);
			int p2 = toInt(params[2]);
			TechnicalIndicator calc = new VolumeCalculator( new VolParameter(p1,b1,p2));
			ce = new CacheEntry(5, key, calc);
			
		}else if(type.equalsIgnoreCase("OBV")){
			boolean b1 = toBoolean(params[0]);
			TechnicalIndicator calc = new ObvIndicator( new ObvParameter(b1));
			ce = new CacheEntry(6, key, calc);
			
		}else if(type.equalsIgnoreCase("ROC")){
			int p1 = toInt(params[0]);
			TechnicalIndicator calc = new RocCalculator( new RocParameter(p1));
			ce = new CacheEntry(7, key, calc);
			
		}else if(type.equalsIgnoreCase("MOM")){
			int p1 = toInt(params[0]);
			TechnicalIndicator calc = new MomentumIndicator( new MomParameter(p1));
			ce = new CacheEntry(8, key, calc);
			
		}else if(type.equalsIgnoreCase("DMI")){
			int p1 = toInt(params[0]);
			boolean b1 = toBoolean(params[1]);
			TechnicalIndicator calc = new DmiIndicator( new DmiParameter(p1,b1));
			ce = new CacheEntry(9, key, calc);
			
		}else if(type.equalsIgnoreCase("STC")){
			int p1 = toInt(params[0]);
			int p2 = toInt(params[1]);
			int p3 = toInt(params[2]);
			int p4 = toInt(params[3]);
			int p5 = toInt(params[4]);
			TechnicalIndicator calc = new StochasticCalculator( new StcParameter(p1,p2,p3,p4,p5));
			ce = new CacheEntry(10, key, calc);
			
		}else if(type.equalsIgnoreCase("ENV")){

			int p1 = toInt(params[0]);
			double p2 = toDouble(params[1]);
			TechnicalIndicator calc = new EnvelopeIndicator( new EnvParameter(p1,p2));
			ce = new CacheEntry(12, key, calc);
			
		}else if(type.equalsIgnoreCase("BW")){
			int p1 = toInt(params[0]);
			double p2 = toDouble(params[1]);
			TechnicalIndicator calc = new BandWidthIndicator( new BWParameter(p1,p2));
			ce = new CacheEntry(13, key, calc);
			
		}else if(type.equalsIgnoreCase("PB")){
			int p1 = toInt(params[0]);
			double p2 = toDouble(params[1]);
			TechnicalIndicator calc = new PercentBCalculator( new PBParameter(p1,p2));
			ce = new CacheEntry(14, key, calc);
			
		}else if(type.equalsIgnoreCase("WILL")){
			// WILL reads two whole numbers and then one flag.
			int p1 = toInt(params[0]);
			int p2 = toInt(params[1]);
			boolean b1 = toBoolean(params[2]);
			TechnicalIndicator calc = new WilliamsRCalculator( new WillianParameter(p1,p2,b1));
			ce = new CacheEntry(14, key, calc);
			
		}
		return ce;
	}
	/**
	 * Boolean.parseBoolean gives true only for text equal to "true" ignoring case, so null, "yes"
	 * or "1" all give false.
	 */
	private static boolean toBoolean(Object o){
		if(o==null)return false;
		try{
			return Boolean.parseBoolean(o.toString());
		}catch(Exception e){
		}
		return false;
	}
	private static double toDouble(Object o){
		if(o==null)return 0;
		try{
			return Double.parseDouble(o.toString());
		}catch(Exception e){
		}
		return 0;
	}
	private static int toInt(Object o){
		if(o==null)return 0;
		try{
			return Integer.parseInt(o.toString());
		}catch(Exception e){
		}
		return 0;
	}
	/**
	 * Expects non-null cached and indicatorData. Each value in indicatorData is an Object[] that
	 * is read only when its key first enters the static cache.
	 */
	public static synchronized void updateStudies(boolean clear,QuoteCache cached, Map indicatorData/*
																							 * String
																							 * key
																							 * ,
																							 * Object
																							 * [
																							 * ]
																							 * params
																							 */) {
		try {
			
			SortedQuoteStore quoteCache = cached.getStore();
			// One IndicatorData instance is shared by every calculator in this pass. The empty
			// lists are attached first and filled afterwards, and those filled lists are what the
			// calculators read.
			IndicatorData us = new IndicatorData();
			List times = new ArrayList();
			List highs = new ArrayList();
			List opens = new ArrayList();
			List closes = new ArrayList();
			List lows = new ArrayList();
			List vol = new ArrayList();
			us.setCloses(closes);
			us.setHighs(highs);
			us.setOpens(opens);
			us.setLows(lows);
			us.setVolumes(vol);
			us.setTimes(times);
			
			Iterator ks = quoteCache.getEntries().keySet().iterator();
			// Walks the store's entries in the order of its key set. An entry is kept only if all
			// five checked fields are non-zero, so the six lists always grow together and index i
			// in each list refers to the same entry.
			while(ks.hasNext()){
				String key = (String)ks.next();
				QuoteEntry item = (QuoteEntry)quoteCache.getEntries().get(key);
				
				if (item.getHigh().doubleValue() != 0.00
						&& item.getPrevClose().doubleValue() != 0.00
						&& item.getLow().doubleValue() != 0.00
						&& item.getLast().doubleValue() != 0.00
						&& item.getTimestamp().longValue() != 0.00) {
					times.add(key);
					closes.add(item.getHigh());
					highs.add(item.getPrevClose());
					opens.add(item.getLow());
					lows.add(item.getLast());
					vol.add(item.getTimestamp());
				}
			}

			Map result = cached.getEntries();
			// Without clear, keys from earlier passes that are no longer in indicatorData stay in
			// the result map, while keys present now are overwritten.
			if(clear)result.clear();
			Iterator it1 = indicatorData.keySet().iterator();

			while(it1.hasNext()){
				String sk = (String)it1.next();
				
				boolean visible = true;
				CacheEntry ce = (CacheEntry)cache.get(sk);
				
				if(ce==null){
					// A null entry from an unknown type is not cached, so that key is parsed again
					// on every pass and adds nothing to the result.
					ce = IndicatorFactory.createCalculator(sk,(Object[])indicatorData.get(sk));
					if(ce!=null){
						cache.put(sk, ce);
					}
				}
				if(ce!=null){
					TechnicalIndicator calc = ce.calculator;
					// setInput must come before buildResult, because buildResult calls compute on
					// this data and reads its times list.
					calc.setInput(us);
					QuoteLookup qu = calc.buildResult();
					qu.setEnabled(visible);
					result.put(sk, qu);
				}
				
			}
		} catch (Exception e1) {
		}
	}

    /**
     * Pairs a calculator with the numeric type code and key assigned in createCalculator.
     */
    private static class CacheEntry {
    	public int type;
    	public String key;
    	public TechnicalIndicator calculator;
        public CacheEntry(int type,String key, TechnicalIndicator calc) {
        	this.type=type;
        	this.key=key;
        	this.calculator=calc;
        }
    }
}
