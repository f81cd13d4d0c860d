package parser;

import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.RefreshContentFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.model.ChartRecord;
import app.model.IntervalList;
import app.quote.parse.DecimalRecordParser;
import app.quote.parse.DepthParser;
import app.quote.parse.EntryListParser;
import app.quote.parse.IndexedEntryParser;
import app.quote.parse.KeyedEntryParser;
import app.quote.parse.PriceSeriesParser;
import app.quote.parse.QueueCacheParser;
import app.quote.parse.QuadRatioParser;
import app.quote.parse.SegmentStatsParser;
import app.quote.parse.SideFlagParser;
import app.quote.parse.StringEntryParser;
import app.quote.parse.StringPairParser;
import app.quote.parse.TotalsParser;
import app.quote.parse.TurnoverParser;
import app.quote.parse.BaseParser;
import quote.QuoteBatch;
import quote.QuoteItem;
import quote.calc.OrderBookParser;
import quote.calc.VolumeTurnoverSource;

/**
 * Parses a quote packet body: line 0 is the packet header ("1,1,1" for HTTP replies), line 1 the
 * CSV field ids and each later line one row. The column whose id is "1" holds the code; a row
 * without a code is skipped, and a short row gives only the fields it has. Fields that the
 * readers take as numbers (turnover, volume... as Long; prices as Double) are parsed as such,
 * and the market figures its readers take as objects by their parsers (160 and 92 CountTotals, 534 CountStats, 455
 * PriceMetrics, 538/540 the capital flow's MarketSnapshot, 482/483 the CBBC distribution's TradeSummary,
 * 82S1 the last trades' QuoteHistory, 241 the bid/ask queue's and 318 the five priced levels' IndexedQuotes; a future's 422 IntervalSeries, 119 ExtraInfo and 120 KeyedItems;
 * 535 the side flags' LabelPair; an empty 535 or Cap_flow_RT, the capital flow's pushed ticks, is null: no value).
 * A special field that a page asked in place of its source fields (specialfield.properties, mapped per code in
 * RefreshContentFragment.codeFieldMapping) is computed from them: 324S1 the turnover rate's PriceBar, OrderRatioAH the
 * order ratio's RatioCalculator.
 */
public class QuoteBatchParser {
    private static final List<String> LONG_FIELDS = Arrays.asList("37", "38", "75", "78", "84", "401", "402", "420", "428");
    private static final List<String> DOUBLE_FIELDS = Arrays.asList("18", "34", "43", "49", "107", "499", "501", "503");

    public QuoteBatch parse(Vector<String> lines) {
        List<QuoteItem> items = new ArrayList<>();
        if (lines == null || lines.size() < 2) {
            return new QuoteBatch(items);
        }
        String[] ids = StringUtil.splitCsv(lines.get(1).trim());
        int codeColumn = -1;
        for (int i = 0; i < ids.length; i++) {
            if ("1".equals(ids[i].trim())) {
                codeColumn = i;
                break;
            }
        }
        for (int row = 2; row < lines.size(); row++) {
            String line = lines.get(row);
            if (line == null || line.trim().isEmpty()) {
                continue;
            }
            String[] values = StringUtil.splitCsv(line.trim());
            if (codeColumn < 0 || codeColumn >= values.length) {
                continue;
            }
            Map<String, Object> fields = new LinkedHashMap<>();
            Map<String, List<String>> specials = RefreshContentFragment.codeFieldMapping.get(values[codeColumn]);
            for (int i = 0; i < ids.length && i < values.length; i++) {
                fields.put(ids[i].trim(), typed(ids[i].trim(), values[i], values[codeColumn]));
                List<String> asked = specials == null ? null : specials.get(ids[i].trim());
                for (String special : asked == null ? Collections.<String>emptyList() : asked) {
                    BaseParser parser = "324S1".equals(special) ? VolumeTurnoverSource.getInstance() : "OrderRatioAH".equals(special) ? OrderBookParser.getInstance() : null;
                    if (parser == null) continue;
                    IntervalList source = new IntervalList();
                    source.addEntry(new ChartRecord(ids[i].trim(), values[i], false));
                    fields.put(special, parser.parse(special, values[codeColumn], source));
                }
            }
            items.add(new QuoteItem(values[codeColumn], fields));
        }
        return new QuoteBatch(items);
    }

    private static Object typed(String id, String value, String code) {
        try {
            if ("82S1".equals(id) || "83".equals(id)) {   // the last trades and the broker queue, kept per code by their parsers
                IntervalList trades = new IntervalList();
                trades.addEntry(new ChartRecord(id, value, false));
                return "83".equals(id) ? IndexedEntryParser.getInstance().parse(id + code, code, trades)
                        : QueueCacheParser.getInstance().parse(id, code, trades);
            }
            if (LONG_FIELDS.contains(id)) {
                return value.trim().isEmpty() ? null : (long) Double.parseDouble(value);
            }
            if (DOUBLE_FIELDS.contains(id)) {
                return value.trim().isEmpty() ? null : Double.valueOf(value);
            }
            if ("241".equals(id)) {   // the ten levels' queue, in the four-field form EntryListParser reads for 241
                return value.trim().isEmpty() ? null : EntryListParser.getInstance().parseDirect(value);
            }
            if ("318".equals(id)) {   // the five best levels with prices, in the five-field form StringEntryParser reads
                return value.trim().isEmpty() ? null : StringEntryParser.getInstance().parseItem(value);
            }
            if ("538".equals(id) || "540".equals(id)) {
                return value.trim().isEmpty() ? null : DepthParser.getInstance().parseItem(value);
            }
            if ("482".equals(id) || "483".equals(id)) {
                return value.trim().isEmpty() ? null : PriceSeriesParser.getInstance().parseItem(value);
            }
            if ("160".equals(id) || "92".equals(id)) {   // an industry's up|unchanged|down|untraded counts, an index's constituents' up|unchanged|down
                return value.trim().isEmpty() ? null : ("160".equals(id) ? TurnoverParser.getInstance() : TotalsParser.getInstance()).parseItem(value);
            }
            if ("534".equals(id) || "455".equals(id)) {
                return value.trim().isEmpty() ? null : ("534".equals(id) ? SegmentStatsParser.getInstance()
                        : QuadRatioParser.getInstance()).parseItem(value);
            }
            if ("535".equals(id) || "Cap_flow_RT".equals(id)) {   // 535 the side flags' LabelPair; the capital flow's pushed ticks, none when empty
                return value.trim().isEmpty() ? null : "535".equals(id) ? SideFlagParser.getInstance().parseItem(value) : value;
            }
            if ("422".equals(id) || "119".equals(id) || "120".equals(id)) {
                return value.trim().isEmpty() ? null : ("422".equals(id) ? DecimalRecordParser.getInstance()
                        : "119".equals(id) ? StringPairParser.getInstance() : KeyedEntryParser.getInstance()).parseItem(value);
            }
        } catch (NumberFormatException e) {
            // a text such as "--" stays as it came
        }
        return value;
    }
}
