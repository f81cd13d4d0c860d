/*
 * Plain JUnit tests of ChartTimeUtil's static helpers (interval codes, per-market trading dates,
 * bar keys, the timestamp shift and forex code classes) and of LongParser on an IntervalList
 * reply. The date-pattern test writes ChartTimeUtil's static fields directly, and they keep those
 * values for any later read in the same JVM.
 */
package chart.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrotia.chart.library.data.config.Interval;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import app.model.ChartRecord;
import app.model.IntervalList;
import app.quote.parse.LongParser;
import chart.time.TimeZoneType;
import org.junit.Test;

public class ChartTimeUtilTest {

    @Test
    public void parserKeepsEveryBarForDayWeekMonthAndTheLastGoodItemOtherwise() {
        IntervalList reply = new IntervalList();
        reply.addEntry(new ChartRecord("a", "12", false));
        reply.addEntry(new ChartRecord("b", " ", false));
        reply.addEntry(new ChartRecord("c", "7.9", false));
        // For the day code "I100" a list comes back, with the blank entry dropped and "7.9" cut to
        // 7.
        assertEquals(Arrays.asList(12L, 7L), LongParser.getInstance().parse("00700", "I100", reply));
        // For a minute code a single Long comes back: the last entry that parses, here 7.
        assertEquals(7L, LongParser.getInstance().parse("00700", "I5", reply));
    }

    @Test
    public void periodKeysAndFieldCodes() {
        assertEquals(15, ChartTimeUtil.getMinuteInterval("I15A"));
        // A day code carries no minute count, so the result is 0.
        assertEquals(0, ChartTimeUtil.getMinuteInterval("I100"));
        // The suffix follows the code's market: "US" for US., "A" for SH., and none for 00700. Day
        // and week codes ("I100", "I101") take no suffix.
        assertEquals("I5US", ChartTimeUtil.getIntervalCode("US.AAPL", Interval.MIN_5));
        assertEquals("I5A", ChartTimeUtil.getIntervalCode("SH.600000", Interval.MIN_5));
        assertEquals("I100", ChartTimeUtil.getIntervalCode("SH.600000", Interval.DAY));
        assertEquals("I101", ChartTimeUtil.getIntervalCode("00700", Interval.WEEK));
    }

    @Test
    public void tradingDayPerMarketAndNextCalendarDay() {
        ChartTimeUtil.datePatternDefault = "20261211";
        ChartTimeUtil.datePatternA = "20261210";
        ChartTimeUtil.datePatternB = "20261209";
        ChartTimeUtil.datePatternUs = "20261208";
        List<String> days = Arrays.asList(ChartTimeUtil.getDatePatternFor("00700"),
                ChartTimeUtil.getDatePatternFor("SH.600000"), ChartTimeUtil.getDatePatternFor("SZ.000001"),
                ChartTimeUtil.getDatePatternFor("US.AAPL"));
        assertEquals(Arrays.asList("20261211", "20261210", "20261209", "20261208"), days);
        assertEquals("20270101", ChartTimeUtil.getNextDate("20261231"));
        // An unparseable date gives null rather than an exception.
        assertNull(ChartTimeUtil.getNextDate("x"));
    }

    @Test
    public void barBucketsAndOvernightShift() {
        // A 15-minute bar is keyed by its end: 09:31 falls in the bar ending 09:45, and 09:45
        // itself stays in that bar.
        assertEquals("202612110945", ChartTimeUtil.buildQuoteKey("00700", "202612110931", "I15"));
        assertEquals("202612110945", ChartTimeUtil.buildQuoteKey("00700", "202612110945", "I15"));
        assertEquals("202612112359", ChartTimeUtil.buildQuoteKey("00700", "202612112359", "I60"));
        SimpleDateFormat format = TimeZoneType.DEFAULT.createDateFormat("yyyyMMddHHmm");
        // 01:30 on 1 January moves back to the same time on 31 December, while 06:00 keeps its
        // date.
        assertEquals("202612310130", ChartTimeUtil.shiftTimestamp(format, "202701010130"));
        assertEquals("202701010600", ChartTimeUtil.shiftTimestamp(format, "202701010600"));
    }

    @Test
    public void forexCodesSplitIntoCurrenciesMetalsAndCoins() {
        assertTrue(ChartTimeUtil.isCommodityCode("FOREX.XAUUSD"));
        assertFalse(ChartTimeUtil.isCommodityCode("FOREX.USDHKD"));
        assertTrue(ChartTimeUtil.isCryptoCode("FOREX.BTCUSD"));
        assertFalse(ChartTimeUtil.isCryptoCode("FOREX.USDHKD"));
        assertFalse(ChartTimeUtil.isCryptoCode("FOREX.XAUUSD"));
        assertFalse(ChartTimeUtil.isCryptoCode("HK.700"));
    }
}
