/*
 * Owns one x-axis ViewportRange and a list of XRangeLayer observers that it pushes changes to.
 * Assigning chartView or zoomState stores the value first, then calls onChartViewChanged or
 * onZoomChanged on each layer, even when the value is unchanged. setXRange writes a new range and
 * calls refresh2 on each layer, but does neither when both bounds match the current ones. relayout
 * calls refresh2 without touching the range.
 */
package app.chart.layer

import app.chart.range.ViewportRange
import app.chart.style.ChartStyle
import app.resources.LogManager
import app.resources.LogManager.LogBuilder
import com.talrotia.chart.library.main.layer_chart.chart_view.BaseChartView
import com.talrotia.chart.library.main.layer_chart.chart_view.ChartCrossValueSelectedListener

/**
 * initialZoomState goes straight into the backing field, so no layer gets onZoomChanged at
 * construction.
 */
class XRangeController(initialZoomState: ChartStyle? = null) : ObserverRegistry<XRangeController.XRangeLayer>() {
    private val notifier = LogBuilder(this)

    private val layers = arrayListOf<XRangeLayer>()

    override val observers: ArrayList<XRangeLayer> get() = layers

    val xRange: ViewportRange = ViewportRange()

    var chartView: BaseChartView? = null
        set(value) {
            field = value
            layers.forEach { it.onChartViewChanged() }
        }

    /** Handed to each chart view that joins, to be told where its cross-hair stands. */
    var crossValueSelectedListener: ChartCrossValueSelectedListener? = null

    var zoomState: ChartStyle? = initialZoomState
        set(value) {
            field = value
            layers.forEach { it.onZoomChanged(field) }
        }

    fun relayout() {
        xRange.valueRange.let { notifier.tag("relayout").log("${it.minValue} - ${it.maxValue}") }
        layers.forEach {
            notifier.tag("relayout").log("update view ${LogManager.describe(it)}")
            it.refresh2()
        }
    }

    fun setLayersVisible(visible: Boolean) {
        layers.forEach { it.onVisibilityChanged(visible) }
    }

    /**
     * With the range at 0 to 10, setXRange(0.0, 10.0) only logs, while setXRange(0.0, 12.0) sets
     * the range and refreshes each layer.
     */
    fun setXRange(from: Double, to: Double) {
        xRange.valueRange.toPair().let { (curMin, curMax) ->
            if (from == curMin && to == curMax) {
                notifier.tag("setXRange").log("same range -> drop update $from - $to")
            } else {
                notifier.tag("setXRange").log("update Range from ($curMin -> $curMax) to ($from - $to)")
                xRange.setValueRange(from, to)
                layers.forEach { l ->
                    notifier.tag("setXRange").log("update view ${LogManager.describe(l)}")
                    l.refresh2()
                }
            }
        }
    }

    interface XRangeLayer : Observer2 {
        fun onChartViewChanged()
        fun onZoomChanged(zoom: ChartStyle?)
        fun onVisibilityChanged(visibility: Boolean)
        fun refresh2()
    }
}
