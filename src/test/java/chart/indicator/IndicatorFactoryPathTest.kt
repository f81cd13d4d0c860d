package chart.indicator

import app.price.PriceEntry
import app.quote.QuoteCache
import app.quote.QuoteEntry
import app.quote.QuoteLookup
import app.quote.QuoteRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The market screens' chart: bars in the quote cache, indicator values per time label out. */
class IndicatorFactoryPathTest {

    private fun cacheOf(vararg closes: Double) = QuoteCache().apply {
        closes.forEachIndexed { i, c ->
            // The fields as DailyDataProcessor fills them from "time|open|high|low|close|volume".
            store.entries["2024010${i + 1}"] = QuoteEntry().apply {
                setLow(c); setHigh(c + 1); setPrevClose(c - 0.5); setLast(c); setTimestamp(100L * (i + 1))
            }
        }
    }

    private fun QuoteCache.values(study: String, series: String): List<Double?> {
        val registry = (entries[study] as QuoteLookup).primary[series] as QuoteRegistry
        return registry.entries.values.map { (it as PriceEntry).value }
    }

    @Test
    fun studiesAreWorkedOutOnTheClosesByTime() {
        val cache = cacheOf(1.0, 2.0, 3.0, 5.0)
        IndicatorFactory.updateStudies(true, cache, mapOf("MOM_1" to arrayOf<Any>(2), "MACD_1" to arrayOf<Any>(1, 3, 3)))

        // Momentum over 2 bars: 3-1, 5-2.
        assertEquals(listOf(null, null, 2.0, 3.0), cache.values("MOM_1", "MOM"))
        // Fast EMA(1) is the close, slow EMA(3) is 1, 1.5, 2.25, 3.625: MACD 0.5, 0.75, 1.375.
        assertEquals(listOf(null, 0.5, 0.75, 1.375), cache.values("MACD_1", "MACD"))
        assertNull(cache.values("MACD_1", "Hist")[1])
    }
}
