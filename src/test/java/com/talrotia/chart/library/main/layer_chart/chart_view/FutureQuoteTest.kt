/*
 * Feeds bars through a ChartDataAdapter into a FutureQuote view set to an RSI or volume indicator
 * state, then checks the visible value range, the y axis marks and their labels, and the answers
 * to zoom requests. Every test builds the view first, with its size, adapter and state, and only
 * then pushes a ChartDataContainer with updateData. The bars in that container already carry
 * indicator data that TiDataFactory computed for the same state. After each update or zoom, the
 * axis is read from chartLayoutModel and the horizontal range from the x mapper of chartMapper.
 */
package com.talrotia.chart.library.main.layer_chart.chart_view

import android.app.Application
import android.view.View
import app.chart.layer.ChartDataAdapter
import app.indicator.TiDataFactory
import chart.data.ChartData
import chart.data.ChartDataContainer
import chart.time.TimeZoneType
import com.talrotia.chart.library.data.OriginalChartValues
import com.talrotia.chart.library.data.config.Interval
import indicator.IndicatorState
import indicator.RSIState
import indicator.VOLState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The indicator chart view: bars in through its data adapter, the axis and the line range out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FutureQuoteTest {

    /**
     * Bars are keyed and timed at 1000, 2000 and so on, and open, high, low and close all equal
     * the close, with a volume of 10. Indicator values for the single given state are computed and
     * attached to the ChartData before it goes under the "default" key.
     */
    private fun container(closes: List<Double>, state: IndicatorState) = runBlocking {
        val map = LinkedHashMap<Long, OriginalChartValues>()
        closes.forEachIndexed { i, c -> map[1000L * (i + 1)] = OriginalChartValues(1000L * (i + 1), c, c, c, c, 10) }
        val data = ChartData(map).apply { setTiData(TiDataFactory.calculateAll(this, listOf(state))) }
        ChartDataContainer("00005", Interval.DAY, TimeZoneType.DEFAULT).apply { putDataPair("default", data) }
    }

    /**
     * Sizes the view to exactly 400 by 400 pixels and lays it out, then attaches a new adapter and
     * sets the state. Each call returns a separate view, so a test that builds two views does not
     * share an adapter between them.
     */
    private fun view(state: IndicatorState) = FutureQuote(RuntimeEnvironment.getApplication()).apply {
        val exactly = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY)
        measure(exactly, exactly)
        layout(0, 0, 400, 400)
        chartDataAdapter = ChartDataAdapter()
        this.state = state
    }

    @Test
    fun rsiBarsReachTheLayerAndTheAxisKeepsItsFixedMarks() {
        val rsi = RSIState(isActive = true, timePeriod = 2, isShowSMA = false)
        val view = view(rsi)

        // Closes change by +1, -1, +1, +1. Averaging over 2 bars, where the old average and the
        // new change each weigh half, the average gains and losses go 0.5/0.5, 0.75/0.25 and
        // 0.875/0.125, which gives the three RSI values.
        view.chartDataAdapter.updateData(container(listOf(1.0, 2.0, 1.0, 2.0, 3.0), rsi), true, true)

        // RSI over 2 bars is 50, 75, 87.5 on the last three bars; all five bars are in view.
        assertEquals(50.0, view.visibleRange.minValue.toDouble(), 1e-9)
        assertEquals(87.5, view.visibleRange.maxValue.toDouble(), 1e-9)
        // The marks stay at 0, 30, 50, 70 and 100 although the line only spans 50 to 87.5, so for
        // RSI the marks do not follow the data range.
        assertEquals(listOf(0.0, 30.0, 50.0, 70.0, 100.0), view.chartLayoutModel.axis.values.map { it.value })
    }

    @Test
    fun volumeAxisIsLabelledInKmbAndOthersInTheNumberFormat() {
        val vol = VOLState(isActive = true, timePeriod = 2, isShowSMA = false)
        val volView = view(vol)
        val closes = listOf(1.0, 2.0, 1.0, 2.0, 3.0)
        val map = LinkedHashMap<Long, OriginalChartValues>()
        // Volumes rise by 2,000,000 per bar, from 2M to 10M, so the top marks fall in the millions
        // and their labels take the M suffix.
        closes.forEachIndexed { i, c -> map[1000L * (i + 1)] = OriginalChartValues(1000L * (i + 1), c, c, c, c, 2_000_000L * (i + 1)) }
        val data = runBlocking { ChartData(map).apply { setTiData(TiDataFactory.calculateAll(this, listOf(vol))) } }
        volView.chartDataAdapter.updateData(
            ChartDataContainer("00005", Interval.DAY, TimeZoneType.DEFAULT).apply { putDataPair("default", data) }, true, true
        )
        val volLabels = volView.chartLayoutModel.axis.values.map { it.label }
        // The label list is the failure message. isNotEmpty is checked first, so last() cannot
        // throw on an empty axis.
        assertTrue(volLabels.toString(), volLabels.isNotEmpty() && volLabels.last().endsWith("M"))

        val rsi = RSIState(isActive = true, timePeriod = 2, isShowSMA = false)
        val rsiView = view(rsi)
        rsiView.chartDataAdapter.updateData(container(closes, rsi), true, true)
        // The same fixed RSI marks are labelled here in the plain number format, with three
        // decimals.
        assertEquals(listOf("0.000", "30.000", "50.000", "70.000", "100.000"), rsiView.chartLayoutModel.axis.values.map { it.label })
    }

    @Test
    fun zoomMovesTheRangeOnlyWithinTheBarsAndTheAxisFollows() {
        val vol = VOLState(isActive = true, timePeriod = 2, isShowSMA = false)
        val view = view(vol)
        val map = LinkedHashMap<Long, OriginalChartValues>()
        (1..60).forEach { i -> map[1000L * i] = OriginalChartValues(1000L * i, 1.0, 1.0, 1.0, 1.0, 1000L * i) }
        val data = runBlocking { ChartData(map).apply { setTiData(TiDataFactory.calculateAll(this, listOf(vol))) } }
        view.chartDataAdapter.updateData(
            ChartDataContainer("00005", Interval.DAY, TimeZoneType.DEFAULT).apply { putDataPair("default", data) }, true, true
        )
        // The last 50 of 60 bars are shown: 9.5 to 60, volumes 11K to 60K.
        assertEquals("60K", view.chartLayoutModel.axis.values.last().label)

        // Collects only the third callback argument, whether the request was granted, in call
        // order.
        val granted = mutableListOf<Boolean>()
        view.zoomIn(1) { _, _, ok -> granted.add(ok) }
        view.zoomOut(1) { _, _, ok -> granted.add(ok) }
        // Past the last bar is refused; one bar back is taken, and the axis follows to 59K.
        assertEquals(listOf(false, true), granted)
        // The left edge moves back by one bar's width, from 9.5 to 8.5.
        assertEquals(8.5, view.chartMapper.xMapper.valueRange.minValue.toDouble(), 1e-9)
        assertEquals("59K", view.chartLayoutModel.axis.values.last().label)
    }
}
