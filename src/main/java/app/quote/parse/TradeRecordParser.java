/*
 * Turns broker trade records into a TradeResult for each stock, holding the parsed records, the
 * filtered summaries and aggregate statistics. parse accepts either an IntervalList, whose first
 * entry holds '#'-separated '|' records that parseItem rewrites as comma strings, or a ready List
 * of comma strings. Both paths go through getResult. getResult fetches or creates the stock's
 * TradeResult in resultCache, parses the strings with parseRecord, and runs buildTradeList over
 * the stored trades. The shared fields stockCode, filter and result change on each call, which is
 * why parse and getResult are synchronized and why buildTradeList needs result to be set by
 * getResult first.
 */
package app.quote.parse;

import app.marketdata.MarketDataCache;
import app.model.IntervalList;
import app.model.PriceMetrics;
import com.talrotia.library.android.util.AppJumpUtil;
import q4.TradeBucket;
import q4.TradeFilter;
import q4.TradeRecord;
import q4.TradeResult;
import q4.TradeStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TradeRecordParser extends BaseParser {

    private static TradeRecordParser instance = null;

    private TradeRecordParser() {

    }

    public static TradeRecordParser getInstance() {
        if (instance == null)
            instance = new TradeRecordParser();

        return instance;
    }

    String code2;

    @Override
    public synchronized Object parse(String code, String code2, Object obj) {
        this.code2 = code2;
        if (obj instanceof IntervalList) {
            this.stockCode = code;
            IntervalList intervalList = (IntervalList) obj;
            List list = new ArrayList();
            // Only entry 0 of the IntervalList is read. parseItem puts stockCode at the front of
            // each string, so stockCode is set just above.
            List tradeList = parseItem(intervalList.getEntry(0).getData());
            if (tradeList != null && !tradeList.equals("")) {
                list.addAll(tradeList);
            }
            return (getResult(list, filter, true));
        } else if (obj instanceof List) {
            this.stockCode = code;
            return getResult(obj, filter, false);
        } else {
            return null;
        }
    }

    /**
     * Replaced by the filter passed to getResult on every call; isTimeInRange and matchesSide read
     * it.
     */
    TradeFilter filter = new TradeFilter();
    /**
     * Key into resultCache. parse sets it before getResult looks up the result, and parseRecord
     * then overwrites it with each record's own stock field.
     */
    String stockCode = "";

    String[] sideOptions = new String[]{"All", "A", "B"};
    /**
     * The TradeResult picked by getResult; buildTradeList writes all totals and statistics into
     * it.
     */
    TradeResult result;

    protected List buildTradeList(List list) {
        List set = new ArrayList();
        Map buckets = new TreeMap();

        TradeStats stats;
        // When the list is as long as the stored records, statistics start from a new TradeStats
        // and the total volume and amount are reset. Otherwise they accumulate into the stats that
        // result already holds.
        if (list.size() == result.getRecords().size()) {
            stats = new TradeStats();

            result.setTotalVolume(0l);
            result.setTotalAmount(0l);
        } else {
            stats = result.getStats();
        }

        long minAmount = filter.getMinAmount();
        long minVolume = filter.getMinVolume();
        long vol1 = 0;
        long type = 0;
        // cutoff is expected to be four characters long and is parsed to an integer for each
        // record. Any other length only prints a warning, and processing continues.
        String cutoff = AppJumpUtil.refreshInterval;
        if (cutoff.length() != 4) {
            System.err.println("cutoff format is changed, need to chang code logic");
        }

        for (int i = 0; i < list.size(); i++) {
            TradeRecord rec = (TradeRecord) list.get(i);
            // Records without a broker number or volume are skipped before any total changes.
            if (rec.getBrokerNo() == null || rec.getVolume() == null)
                continue;
            int brokerNo = rec.getBrokerNo();
            // Volume and amount totals grow for every record that has a broker number and a
            // volume, even one skipped below for a bad time format.
            result.addVolume(rec.getVolume());

            // The amount is volume times broker number. Example: volume 2000 and broker number 15
            // give amount 30000.
            rec.setAmount(rec.getVolume() * brokerNo);
            result.addAmount(rec.getAmount());

            int cut = Integer.parseInt(cutoff);

            // time as a number: HHmmss, or HHmm scaled up to HHmm00
            int time;
            // Example: "09:31:05" (length 8) gives 93105, and "09:31" (length 5) gives 93100. Any
            // other length skips the record.
            if (rec.getTime().length() == 8) {
                String str = rec.getTime().replaceAll(":", "");
                time = Integer.parseInt(str);
            } else if (rec.getTime().length() == 5) {
                String str = rec.getTime().replaceAll(":", "");
                time = Integer.parseInt(str) * 100;
            } else {
                continue;
            }

            // type counts records with a usable time, and vol1 counts those kept in set. When the
            // two are equal, meaning every such record passed the filter, allMatched is set to
            // true below.
            type++;

            if (filter.isEnabled()) {
                if (rec.getVolume() >= minVolume && rec.getAmount() >= minAmount
                        && isTimeInRange(time) && matchesSide(rec.getFlag())) {
                    set.add(rec);
                    vol1++;
                }
            } else {
                set.add(rec);
                vol1++;
            }


            // Only records whose amount reaches MarketDataCache.lastUpdate * 1000 feed the buckets
            // keyed by broker number and the stats, whether or not they passed the filter.
            if (rec.getAmount() >= MarketDataCache.lastUpdate * 1000L) {
                TradeBucket bucket = (TradeBucket) buckets.get(brokerNo);
                if (bucket == null) {
                    bucket = new TradeBucket();
                    bucket.setKey(brokerNo);
                }
                bucket.addVolume(rec.getVolume());
                stats.addVolume(rec.getVolume());
                stats.addAmount(rec.getAmount());


                // Side "A" amounts go to the buy totals and side "B" amounts to the sell totals,
                // split by whether time is at or before cut. A record with side "-" adds only to
                // the volume and amount stats.
                if (rec.getSide().equals("A")) {
                    if (time <= cut) {
                        stats.addBeforeCutoffBuy(rec.getVolume() * brokerNo);
                    } else if (time > cut) {
                        stats.addAfterCutoffBuy(rec.getVolume() * brokerNo);
                    }
                } else if (rec.getSide().equals("B")) {
                    if (time <= cut) {
                        stats.addBeforeCutoffSell(rec.getVolume() * brokerNo);
                    } else if (time > cut) {
                        stats.addAfterCutoffSell(rec.getVolume() * brokerNo);
                    }
                }


                buckets.put(brokerNo, bucket);
            }
        }

        long vol2 = vol1;
        if (type == vol2) {
            result.setAllMatched(true);
        } else {
            result.setAllMatched(false);
        }
        if (stats != null) {
            long buyVal = stats.getBuyAmount();
            long sellVal = stats.getSellAmount();
            long buyVolume = stats.getBuyVolume();
            long sellVolume = stats.getSellVolume();

            // The buy and sell amounts and volumes from stats are passed to
            // QuadRatioParser.computeRatios, and the resulting PriceMetrics is stored on result.
            PriceMetrics v = QuadRatioParser.getInstance().computeRatios(buyVal, sellVal, buyVolume, sellVolume);
            result.setMetrics(v);


            // The average is total amount over total volume, rounded half to even by Math.rint.
            // Example: 30500 over 1000 is 30.5, which rounds to 30. Zero volume gives 0.
            int avg = 0;
            if (stats.getTotalVolume() != 0) {
                double val = (stats.getTotalAmount() / (double) stats.getTotalVolume());
                avg = (int) Math.rint(val);
            } else {
                avg = 0;
            }
            result.setAveragePrice(avg);
            result.setStats(stats);
        }
        return set;
    }

    /**
     * Delegates to buildTradeList and returns its filtered list; getResult calls this method
     * rather than buildTradeList directly.
     */
    protected List buildSummaryList(List list) {
        List set = new ArrayList();
        set = buildTradeList(list);
        return set;
    }

    /**
     * typeCodeTime is true for IntervalList input: times already contain ':', and the parsed
     * records replace the trades. It is false for List input: times are reformatted, and the
     * parsed records replace the stored records.
     */
    public synchronized Object getResult(Object obj, TradeFilter filter, boolean typeCodeTime) {
        List list = (List) obj;

        result = (TradeResult) resultCache.get(stockCode);
        if (result == null) {
            result = new TradeResult();
            resultCache.put(stockCode, result);
        }

        // With no list and no filter, it only returns the cached result, which is created empty
        // for a new stock.
        if (obj == null && filter == null) {
            return result;
        }

        if (result == null) {
            result = new TradeResult();
            resultCache.put(stockCode, result);
        }
        this.filter = filter;
        List filteredSummaries = new ArrayList();
        // parseRecords returns null for a null list. The summaries are then rebuilt from the
        // stored trades using the new filter.
        List records = parseRecords(list, typeCodeTime);
        List trades = result.getTrades();
        List records1 = result.getRecords();
        if (records != null) {
            if (typeCodeTime) {
                result.setTrades(records);
            } else {
                // This path stores the parsed strings as records, but the summary below is built
                // from getTrades, so it reflects the trades last set through the IntervalList
                // path.
                result.setRecords(records);
            }
            trades = result.getTrades();
            filteredSummaries = buildSummaryList(result.getTrades());
            result.setSummaries(filteredSummaries);
        } else if (records == null) {
            trades = result.getTrades();
            filteredSummaries = buildSummaryList(result.getTrades());
            result.setSummaries(filteredSummaries);
        }
        return result;
    }

    /**
     * Holds one TradeResult per stockCode for the parser's lifetime, so repeated calls for a stock
     * update the same object.
     */
    Map resultCache = new HashMap();

    @Override
    public Object parseList(List list) {
        return null;
    }

    protected TradeRecord parseRecord(String data, boolean typeCodeTime) {
        TradeRecord record = new TradeRecord();
        // Only lines with exactly seven comma fields are filled: stock code, time, broker number,
        // broker, side, volume and price. Other lines give a TradeRecord with no fields set.
        String[] values = data.split(",");
        if (values.length == 7) {
            if (values[0] != null && !values[0].equals("")) {
                record.setStockCode(values[0]);
                stockCode = values[0];
            }
            if (values[1] != null && !values[1].equals("")) {
                if (typeCodeTime) {
                    record.setTime(values[1]);
                } else {
                    // HHmm / Hmm become HH:mm, HHmmss / Hmmss become HH:mm:ss
                    if (values[1].length() == 4 || values[1].length() == 3) {
                        if (values[1].length() == 3) {
                            // Example: "931" becomes "09:31" and "93105" becomes "09:31:05". Other
                            // lengths print a warning and leave the time unset.
                            record.setTime("0" + values[1].substring(0, 1) + ":" + values[1].substring(1, 3));

                        } else {
                            record.setTime(values[1].substring(0, 2) + ":" + values[1].substring(2, 4));
                        }

                    } else if (values[1].length() == 6 || values[1].length() == 5) {
                        if (values[1].length() == 5) {
                            record.setTime("0" + values[1].substring(0, 1) + ":" + values[1].substring(1, 3) + ":" + values[1].substring(3, 5));
                        } else {
                            record.setTime(values[1].substring(0, 2) + ":" + values[1].substring(2, 4) + ":" + values[1].substring(4, 6));
                        }

                    } else {
                        System.err.println("format time fail in formatRecord method, need change code logic");
                    }
                }
            }
            if (values[2] != null && !values[2].equals("")) {
                record.setBrokerNo(Integer.parseInt(values[2]));
            }
            if (values[3] != null && !values[3].equals("")) {
                record.setBroker(values[3]);
            }
            // Any side other than "A" or "B" is stored as "-".
            if (values[4] != null && (values[4].equals("A") || values[4].equals("B"))) {
                record.setSide(values[4]);
            } else {
                record.setSide("-");
            }
            if (values[5] != null && !values[5].equals("")) {
                record.setVolume(Long.parseLong(values[5]));
            }
            if (values[6] != null && !values[6].equals("")) {
                // The price is kept in thousandths, rounded by Math.rint. Example: "12.5" gives
                // 12500.
                double val = (Double.parseDouble(values[6]) * 1000);
                record.setPriceMilli((int) Math.rint(val));
            }
        }

        return record;
    }

    protected List parseRecords(List list, boolean typeCode) {
        List set = null;

        if (list != null) {
            set = new ArrayList();
            TradeRecord record = null;
            for (int i = 0; i < list.size(); i++) {
                String entry = (String) list.get(i);
                record = parseRecord(entry, typeCode);
                set.add(record);
            }
        }
        return set;
    }

    @Override
    public List parseItem(String data) {
        List list = new ArrayList();

        String[] items = data.split("#");

        // Only data made entirely of '#' characters yields no items here; an empty string still
        // yields one empty item.
        if (items.length == 0)
            return list;

        for (int i = 0; i < items.length; i++) {
            String[] values = items[i].split("\\|");
            StringBuilder afterParseRecord = new StringBuilder();
            // rebuild the record in the comma separated order read by parseRecord
            if (values.length == 6) {
                afterParseRecord.append(stockCode);
                afterParseRecord.append(",");
                // This check reads values[4], the same field it appends.
                if (values[4] != null && !values[4].equals("")) {
                    afterParseRecord.append(values[4]);
                    afterParseRecord.append(",");
                }
                if (values[5] != null && !values[5].equals("")) {
                    afterParseRecord.append(values[5]);
                    afterParseRecord.append(",");
                }
                if (values[2] != null && !values[2].equals("")) {
                    afterParseRecord.append(values[2]);
                    afterParseRecord.append(",");
                }
                if (values[3] != null && !values[3].equals("")) {
                    afterParseRecord.append(values[3]);
                    afterParseRecord.append(",");
                }
                if (values[1] != null && !values[1].equals("")) {
                    afterParseRecord.append(values[1]);
                    afterParseRecord.append(",");
                }
                if (values[0] != null && !values[0].equals("")) {
                    afterParseRecord.append(values[0]);
                }
            }
            // An item without six fields still adds an empty string, which parseRecord turns into
            // an unfilled record.
            list.add(afterParseRecord.toString());
        }
        return list;
    }

    /**
     * Mode 0 accepts every time. Mode 1 accepts times above 85959 up to the cutoff. Mode 2 accepts
     * times above the cutoff up to 160001. All are compared as the integers built in
     * buildTradeList.
     */
    protected boolean isTimeInRange(int time) {
        int type = filter.getTimeMode();
        int cutoff = Integer.parseInt(AppJumpUtil.refreshInterval);
        return type == 0 ||
                (type == 1 && time > 85959 && time <= cutoff) ||
                (type == 2 && time > cutoff && time <= 160001);
    }

    /**
     * Mode 0 accepts every flag, mode 1 only a space, "U" or "Y", and mode 2 every other flag.
     */
    public boolean matchesSide(String side) {
        int type = filter.getSideMode();
        return type == 0 ||
                (type == 1 && (side.equals(" ") || side.equals("U") || side.equals("Y"))) ||
                (type == 2 && !(side.equals(" ") || side.equals("U") || side.equals("Y")));
    }

}
