/*
 * Runs bars through TiDataFactory.calculateAll, which maps each indicator state to its TiData. It
 * also runs them through ChartDataContainer.updateDisplayTimes, which builds the displayed bars
 * with each indicator line aligned to a list of times. The states are the result map's keys, so
 * each result is looked up by the state that was passed in.
 */
package indicator2

import app.indicator.RSITiData
import app.indicator.SMATiData
import app.indicator.TiDataFactory
import chart.data.ChartData
import chart.data.ChartDataContainer
import chart.time.TimeZoneType
import com.talrotia.chart.library.data.config.Interval
import com.talrotia.chart.library.data.OriginalChartValues
import indicator.RSIState
import indicator.SMAState
import indicator.series.MovingAverageSeries
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The chart's bars go through TiDataFactory, which draws one TiData per indicator. */
class ChartIndicatorPathTest {

    @Test
    fun barsBecomeIndicatorLinesKeyedByTime() = runBlocking {
        val closes = listOf(1.0, 2.0, 1.0, 2.0, 3.0)
        val map = LinkedHashMap<Long, OriginalChartValues>()
        // All four prices of each bar equal its close, and the times run from 1000 to 5000.
        closes.forEachIndexed { i, c -> map[1000L * (i + 1)] = OriginalChartValues(1000L * (i + 1), c, c, c, c, 10) }
        val sma = SMAState(isActive = true, timePeriod1 = 3, isShowLine2 = false, isShowLine3 = false, isShowLine4 = false)
        val rsi = RSIState(isActive = true, timePeriod = 2, isShowSMA = false)

        val result = TiDataFactory.calculateAll(ChartData(map), listOf(sma, rsi))

        // Period 3 leaves the first two points NaN. From the third bar on, the SMA averages
        // (1+2+1)/3, (2+1+2)/3 and (1+2+3)/3.
        val smaLine = (result[sma] as SMATiData).getLine(MovingAverageSeries.Line1)!!
        assertEquals(listOf(1000L, 2000L, 3000L, 4000L, 5000L), smaLine.dataList.map { it.time })
        assertTrue(smaLine.values[1].isNaN())
        assertEquals(listOf(4.0 / 3, 5.0 / 3, 2.0), smaLine.values.drop(2).map { it })
        assertEquals(null, (result[sma] as SMATiData).line2)
        // RSI over 2 bars: seed 1 up, 1 down gives 50; Wilder smoothing then gives 75 and 87.5.
        val rsiValues = (result[rsi] as RSITiData).rsiLine!!.values
        assertEquals(listOf(50.0, 75.0, 87.5), rsiValues.drop(2))
        assertEquals(4, smaLine.lastValidIndex())
    }

    @Test
    fun theDisplayedWindowCarriesItsBarsAndTheLinesAlignedToThem() = runBlocking {
        val map = LinkedHashMap<Long, OriginalChartValues>()
        (1..4).forEach { i -> map[i * 1000L] = OriginalChartValues(i * 1000L, i.toDouble(), i.toDouble(), i.toDouble(), i.toDouble(), 1) }
        val data = ChartData(map)
        val sma = SMAState(isActive = true, timePeriod1 = 2, isShowLine2 = false, isShowLine3 = false, isShowLine4 = false)
        data.setTiData(TiDataFactory.calculateAll(data, listOf(sma)))
        val container = ChartDataContainer("00005", Interval.DAY, TimeZoneType.DEFAULT).apply { putDataPair("default", data) }

        // 5000 has no bar, so the displayed bars keep only 3000 and 4000, yet the lines keep a
        // slot for all three times.
        container.updateDisplayTimes(listOf(3000L, 4000L, 5000L))

        val shown = container.defaultDataPair!!.displayChartData
        assertEquals(listOf(3000L, 4000L), shown.timeList)
        // A display time without a bar gets NaN on every line.
        val line = (shown.getTiData(sma) as SMATiData).getLine(MovingAverageSeries.Line1)!!
        // Period 2 averages the closes 2 and 3, then 3 and 4.
        assertEquals(listOf(2.5, 3.5), line.values.take(2))
        assertTrue(line.values[2].isNaN())
    }

    @Test
    fun noBarsGiveNoIndicators() = runBlocking {
        // Null data and data without bars both give an empty map, not TiData full of NaN.
        val result = TiDataFactory.calculateAll(null, listOf(SMAState.create()))
        assertTrue(result.isEmpty())
        val empty = TiDataFactory.calculateAll(ChartData(LinkedHashMap()), listOf(SMAState.create(), RSIState.create()))
        assertTrue(empty.isEmpty())
    }
}
