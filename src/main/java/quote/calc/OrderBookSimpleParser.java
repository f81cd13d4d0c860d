/*
 * Lazily created singleton parser for "#"-separated records of three "|"-separated fields: a
 * combined value, an order side and an index. The first field is split into its last three
 * characters and the rest, stored on a StockQuote by side, and merged by index into a
 * RatioCalculator cached per code under this.key. After each call the ratio is recalculated, and
 * only the ratio is returned.
 */
package quote.calc;

import java.util.List;

import app.model.IndexedQuotes;
import app.model.RatioCalculator;
import app.model.StockQuote;
import app.quote.cache.CacheHolder;
import app.quote.parse.BaseParser;

public class OrderBookSimpleParser extends BaseParser {

	private static OrderBookSimpleParser instance;

	private OrderBookSimpleParser() {
		
	}
	
	public static OrderBookSimpleParser getInstance() {
		
		if (instance == null) {
			instance = new OrderBookSimpleParser();
		}
		
		return instance;
	}
	
	@Override
	public Object parseItem(String v) {

		RatioCalculator calculator = (RatioCalculator) CacheHolder.getInstance(this.key).getCache().get(code);
		
		if (calculator == null) {
			// Unlike OrderBookParser, this one is built with the no-argument constructor.
			calculator = new RatioCalculator();
			calculator.setQuotes(new IndexedQuotes());
			CacheHolder.getInstance(this.key).getCache().put(code,calculator);
		}
		
		String[] recSplits = v.split("#");

		for (int i=0;i<recSplits.length;i++) {
			
			String[] indexData = recSplits[i].split("\\|");
			
			// Records without exactly three fields are skipped.
			if (indexData.length == 3) {
				
				StockQuote quote = new StockQuote();
				
				String indexStr = indexData[2];
				
				if (indexStr != null) {
					indexStr = indexStr.trim();
					// The trimmed index decides whether the record is skipped, but parseInt below
					// reads the untrimmed field, so padding around the digits throws
					// NumberFormatException.
					if (!indexStr.equals("")) {
						
						String v1 = indexData[0];
						String v2 = "";
						
						if (v1 != null && !v1.trim().equals("")) {
							// For "12345", v2 becomes "345" and v1 becomes "12". A non-blank value
							// shorter than three characters gives a negative index and throws
							// StringIndexOutOfBoundsException, while a blank value leaves both
							// empty.
							v2 = v1.substring((v1.length()-3));//後3
							v1 = v1.substring(0, (v1.length()-3));
						} else {
							v1 = "";
						}
						
						String orderSide = indexData[1].trim();
						
						// B stores the last three characters as bidPrice and the rest as low, and
						// A stores them as last and open. Any other side merges a quote with only
						// its index.
						if (orderSide.equals("B")) {//委買
							quote.setBidPrice(v2);
							quote.setLow(v1);
						} else if (orderSide.equals("A")) {//委賣
							quote.setLast(v2);
							quote.setOpen(v1);
						}
						
						Integer index = Integer.parseInt(indexData[2]);
						quote.setIndex(index);
						
						calculator.getQuotes().mergeQuote(index, quote);
					}
				}
				

			}
		}

		calculator.calculateRatio();
		return calculator.getRatio();
	}

	@Override
	public Object parseList(List v) {
		return null;
	}

	
}
