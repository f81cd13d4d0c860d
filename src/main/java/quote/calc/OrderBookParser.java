/*
 * Lazily created singleton parser that turns a "#"-separated list of "|"-separated order records
 * into StockQuote entries and merges them by index into a RatioCalculator cached per code under
 * this.key. Each call recalculates the ratio and returns the calculator itself, so state from
 * earlier calls for the same code stays in play.
 */
package quote.calc;

import java.util.List;

import app.model.IndexedQuotes;
import app.model.RatioCalculator;
import app.model.StockQuote;
import app.quote.cache.CacheHolder;
import app.quote.parse.BaseParser;

public class OrderBookParser extends BaseParser {

	private static OrderBookParser instance;

	private OrderBookParser() {
		
	}
	
	public static OrderBookParser getInstance() {
		
		if (instance == null) {
			instance = new OrderBookParser();
		}
		
		return instance;
	}
	
	@Override
	public Object parseItem(String v) {

		RatioCalculator calculator = (RatioCalculator) CacheHolder.getInstance(this.key).getCache().get(code);
		
		if (calculator == null) {
			// Created once per code with argument 5 and reused by later calls.
			calculator = new RatioCalculator(5);
			calculator.setQuotes(new IndexedQuotes());
			CacheHolder.getInstance(this.key).getCache().put(code,calculator);
		}
		
		// For "x|9.5|B|0|200#x|9.6|A|0|150", the B record sets low 9.5 and askPrice 200, and the A
		// record sets open 9.6 and high 150. Both are merged at index 0, and field 0 is never
		// read.
		String[] recSplits = v.split("#");
		
		for (int i=0;i<recSplits.length;i++) {
			
			String[] indexData = recSplits[i].split("\\|");
			
			// Records without exactly five fields are skipped.
			if (indexData.length == 5) {
				
				StockQuote quote = new StockQuote();
				
				String indexStr = indexData[3];
				
				// Blank indexes are skipped, but the index is parsed untrimmed below, so spaces
				// around its digits make parseInt throw NumberFormatException.
				if (indexStr != null && !indexStr.trim().equals("")) {
					String value1 = indexData[1];	// 第二個欄位的值
					String orderSide = indexData[2].trim();		// 委買賣方向
					String value2 = indexData[4];
					
					// A side other than B or A still merges a quote that carries only its index.
					if (orderSide.equals("B")) {//委買
						quote.setLow(value1);
						quote.setAskPrice(value2);
					} else if (orderSide.equals("A")) {//委賣
						quote.setOpen(value1);
						quote.setHigh(value2);
					}
					
					Integer index = Integer.parseInt(indexData[3]);
					quote.setIndex(index);
					
					calculator.getQuotes().mergeQuote(index, quote);
				}
			}
		}
		
		calculator.calculateRatio();
		
		return calculator;
	}

	@Override
	public Object parseList(List v) {
		return null;
	}

	
}
