/*
 * Parses comma-separated daily quote rows into a TreeQuoteCache of QuoteData keyed by formatted
 * date. Each row's second field is read as epoch milliseconds and becomes the yyyyMMdd name used
 * as the cache key, and the first row's code becomes the cache key. A market cap is derived from
 * shares less volume and turnover, and when the trade count rises from the previous row those
 * figures are moved into spare fields. parseItem is not supported and returns null.
 */
package chart.data2;

import com.talrotia.library.android.util.StringUtil;

import java.util.Date;
import java.util.List;

import app.quote.QuoteData;
import app.quote.TreeQuoteCache;
import app.quote.parse.BaseParser;

public class PriceRecordProcessor extends BaseParser {
    private static PriceRecordProcessor instance;

    private PriceRecordProcessor() {
    }

    public static PriceRecordProcessor getInstance() {
        if (instance == null) {
            instance = new PriceRecordProcessor();
        }

        return instance;
    }

    @Override
    public synchronized Object parseList(List data) {
        //code,name,yc,volume,high,turnover,lot_size,eps,shares,trades,bid,ask,open,low,last,ptd
        if (null == data) {
            return null;
        }

        TreeQuoteCache quoteCache = new TreeQuoteCache();
        Long lastTradeCount = null;
        String key = null;
        int size = data.size();
        for (int i = 0; i < size; i++) {
            QuoteData quoteData = new QuoteData();
            String[] dataArr = ((String) data.get(i)).split(",");
            if (dataArr != null && dataArr.length > 1) {
                String code = dataArr[0];
                if (!"".equals(code)) {
                    quoteData.setCode(code);
                } else {
                    return null;
                }

                if (null == key) {
                    key = quoteData.getCode();
                }

                quoteData.setName(dataArr[1]);
                // The name set just above is replaced by this field read as epoch milliseconds and
                // formatted yyyyMMdd.
                String timestamp = dataArr[1];
                Date tmp = new Date(Long.parseLong(timestamp));
                quoteData.setName(StringUtil.getSimpleDateFormat("yyyyMMdd").format(tmp));
                quoteData.setPrevClose(Double.valueOf(dataArr[2]));
                quoteData.setVolume(Long.valueOf(dataArr[3]));
                quoteData.setHigh(Double.valueOf(dataArr[4]));
                quoteData.setTurnover(Long.valueOf(dataArr[5]));
                quoteData.setLotSize(Long.valueOf(dataArr[6]));
                quoteData.setRatio(Double.valueOf(dataArr[7]));
                quoteData.setShares(Long.valueOf(dataArr[8]));
                quoteData.setTrades(Long.valueOf(dataArr[9]));
                quoteData.setBid(Double.valueOf(dataArr[10]));
                quoteData.setAsk(Double.valueOf(dataArr[11]));
                quoteData.setOpen(Double.valueOf(dataArr[12]));
                quoteData.setLow(Double.valueOf(dataArr[13]));
                quoteData.setLast(Double.valueOf(dataArr[14]));
                quoteData.setChange(Double.valueOf(dataArr[15])); // ptd

                Long tradeCount = quoteData.getTrades();
                Long totalStockCut = null;
                Long totalAmount = quoteData.getVolume();
                Long totalMoneyCut = quoteData.getTurnover();
                Long marketCap = quoteData.getShares();
                quoteData.setEnabled(true);
                // With volume and turnover present, market cap is shares minus both; for example
                // 1000 shares, 300 volume and 200 turnover give 500, and a negative result
                // disables the quote.
                if (null != totalAmount && null != totalMoneyCut) {
                    totalStockCut = (marketCap - totalAmount - totalMoneyCut);
                    quoteData.setMarketCap(totalStockCut);
                } else {
                    totalStockCut = marketCap;
                }

                if (totalStockCut < 0) {
                    quoteData.setEnabled(false);
                }

                // When trades rose by at least one since the previous row, turnover, volume and
                // market cap move into spare2, spare1 and count, and the originals are cleared.
                if (null != lastTradeCount && null != tradeCount && (tradeCount - lastTradeCount >= 1)) {
                    quoteData.setSpare2(quoteData.getTurnover());
                    quoteData.setSpare1(quoteData.getVolume());
                    quoteData.setCount(quoteData.getMarketCap());
                    quoteData.setTurnover(null);
                    quoteData.setVolume(null);
                    quoteData.setMarketCap(null);
                }

                // Only rows with positive shares are stored, but lastTradeCount still advances for
                // skipped rows.
                if (marketCap > 0) {
                    quoteCache.putQuote(quoteData.getName(), quoteData);
                }
                lastTradeCount = tradeCount;
            } else {
                return null;
            }
        }
        quoteCache.setKey(key);
        return quoteCache;
    }

    @Override
    public synchronized Object parseItem(String data) {
        return null;
    }

}
