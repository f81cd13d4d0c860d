/*
 * Checks how a futures price chart and a premium chart size their y axes from a single update
 * carrying two series. The two charts share one XRangeController and one ChartDataAdapter. The
 * future's bars arrive under "default" and an index's bars under "index". The price axis spans the
 * futures, the index and the previous close, while the premium axis is centred on zero.
 */
package com.talrotia.chart.library.main.layer_chart.chart_view.future

import android.app.Application
import android.view.View
import app.chart.layer.ChartDataAdapter
import app.chart.layer.XRangeController
import chart.data.ChartData
import chart.data.ChartDataContainer
import chart.time.TimeZoneType
import com.talrotia.chart.library.data.OriginalChartValues
import com.talrotia.chart.library.data.config.Interval
import com.talrotia.chart.library.main.layer_chart.chart_view.ChartController
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A futures watchlist row: future and index bars in, the price and premium charts' axes out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FutureLayerChartViewTest {

    /**
     * Each bar has key and time 1, 2, 3, and open, high, low and close equal to the close, with
     * volume 1, so a series spans exactly its closes.
     */
    private fun data(vararg closes: Double) = ChartData(LinkedHashMap<Long, OriginalChartValues>().apply {
        closes.forEachIndexed { i, c -> put(i + 1L, OriginalChartValues(i + 1L, c, c, c, c, 1)) }
    })

    /**
     * Works on either chart type through ChartController, sizing it to 400 by 400 and attaching
     * the given manager and adapter. apply returns the same view, so the call can end a
     * constructor chain.
     */
    private fun <T : ChartController> T.placed(manager: XRangeController, adapter: ChartDataAdapter) = apply {
        val exactly = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY)
        measure(exactly, exactly)
        layout(0, 0, 400, 400)
        chartLayoutManager = manager
        chartDataAdapter = adapter
    }

    @Test
    fun pricesIndexAndPreviousCloseSpanThePriceAxisAndThePremiumIsEvenAboutZero() {
        val app = RuntimeEnvironment.getApplication()
        val manager = XRangeController()
        val adapter = ChartDataAdapter()
        // Both charts share one manager and one adapter, so the single updateData below feeds both
        // of them.
        val price = FutureLayerChartView(app).placed(manager, adapter)
        val premium = FuturePremiumLayerChartView(app).placed(manager, adapter)

        // The previous close is enabled and set before the data arrives, with no update of its
        // own.
        adapter.setPrevCloseEnabled(true)
        adapter.setPrevClose(98.0, false)
        adapter.updateData(ChartDataContainer("HSIF", Interval.MIN_5, TimeZoneType.DEFAULT).apply {
            putDataPair("default", data(100.0, 102.0, 101.0))
            // The future's closes stay within 100 to 102. The bottom of the price axis therefore
            // comes from the previous close of 98, which is below the index low of 99, and its top
            // comes from the index high of 103.
            putDataPair("index", data(99.0, 100.0, 103.0))
        }, true, true)

        // The index reaches 103 and the previous close 98; the premiums 1, 2 and -2 give ±2.
        assertEquals(listOf(98.0, 103.0), price.chartLayoutModel.axis.values.map { it.value })
        assertEquals(listOf(-2.0, 2.0), premium.chartLayoutModel.axis.values.map { it.value })
    }
}
