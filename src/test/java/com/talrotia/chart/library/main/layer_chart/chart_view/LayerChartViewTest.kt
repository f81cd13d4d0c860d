/*
 * Drives a fixed-size LayerChartView through its adapter with short close series. It checks the y
 * axis ticks derived from the bars' highs and lows, with and without fixed step mode, and which
 * bar a press selects. The chart helper first sets the step mode and price step, then an
 * XRangeController whose cross-value listener records each selection into picked. Only after that
 * does it push the bars, so the ticks are computed with those settings in place.
 */
package com.talrotia.chart.library.main.layer_chart.chart_view

import android.app.Application
import android.view.MotionEvent
import android.view.View
import app.chart.layer.ChartDataAdapter
import app.chart.layer.XRangeController
import chart.data.ChartData
import chart.data.ChartDataContainer
import chart.time.TimeZoneType
import com.talrotia.chart.library.data.OriginalChartValues
import com.talrotia.chart.library.data.config.Interval
import com.talrotia.chart.library.main.model.MagnetStyle
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Bars in, the y axis ticks and the cross-hair readout that the small chart draws out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LayerChartViewTest {

    /**
     * JUnit makes a new test instance for each test, so this list holds only the current test's
     * selections. picked.single() below therefore checks that the test recorded exactly one
     * selection.
     */
    private val picked = ArrayList<Pair<Int, OriginalChartValues?>>()

    private fun chart(fixedStep: Boolean, vararg closes: Double): LayerChartView {
        val view = LayerChartView(RuntimeEnvironment.getApplication())
        view.measure(
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, 400, 300)
        view.setFixedStepMode(fixedStep, false)
        // The price step of 0.1 is the grid the non-fixed ticks align to. Fixed step mode sets its
        // own row size instead, such as 0.24 in the second test.
        view.setPriceStep(0.1, false)
        view.chartLayoutManager = XRangeController().apply {
            crossValueSelectedListener = ChartCrossValueSelectedListener { _, _, position, values, _ -> picked.add(position to values) }
        }
        val adapter = ChartDataAdapter()
        view.chartDataAdapter = adapter
        val map = LinkedHashMap<Long, OriginalChartValues>()
        closes.forEachIndexed { i, c ->
            val spread = if (closes.distinct().size == 1) 0.0 else 0.05
            map[i + 1L] = OriginalChartValues(i + 1L, c, c + spread, c - spread, c, 100)
        }
        adapter.updateData(
            ChartDataContainer("700", Interval.MIN_5, TimeZoneType.DEFAULT).apply { putDataPair("default", ChartData(map)) },
            true, true
        )
        return view
    }

    private fun ticks(view: LayerChartView) = view.chartLayoutModel.axis.values.map { it.value }.toDoubleArray()

    @Test
    fun barsBecomePriceStepTicksAndTheCrossReadsTheBarUnderTheFinger() {
        // Lows 9.95 and highs 10.95 align to 9.9..11.0, 11 steps; five rows of three steps take
        // 15, the 4 extra split two below: 9.7 up to 11.2 by 0.3.
        val view = chart(false, 10.0, 10.2, 10.5, 10.9)
        assertArrayEquals(doubleArrayOf(9.7, 10.0, 10.3, 10.6, 10.9, 11.2), ticks(view), 1e-9)
        // Tick labels carry three decimals.
        assertEquals("10.300", view.chartLayoutModel.axis.values[2].label)

        // Value 2.0 on the x axis is the third bar, key 3 with close 10.5, and the listener
        // reports it as position 2.
        val x = view.chartMapper.xMapper.valueToPixel(2.0)
        view.onPress(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 150f, 0), MagnetStyle.Default)
        assertEquals(2, picked.single().first)
        assertEquals(10.5, picked.single().second!!.close, 0.0)
    }

    /**
     * In the fixed case, lows of 9.95 and highs of 10.95 span 1.0. Padding by 0.1 on each side
     * gives 9.85 to 11.05, and dividing that 1.2 into five rows gives steps of 0.24.
     */
    @Test
    fun tickRulesForFlatDataAndFixedStepMode() {
        // A flat series still spans two steps, below its price.
        assertArrayEquals(doubleArrayOf(9.8, 9.9, 10.0), ticks(chart(false, 10.0, 10.0, 10.0)), 1e-9)
        // Fixed step mode pads the range by 10% each side and cuts it into five equal rows.
        assertArrayEquals(
            doubleArrayOf(9.85, 10.09, 10.33, 10.57, 10.81, 11.05),
            ticks(chart(true, 10.0, 10.2, 10.5, 10.9)), 1e-9
        )
    }
}
