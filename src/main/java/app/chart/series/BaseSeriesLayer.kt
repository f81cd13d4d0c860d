/*
 * Base for chart layers that each draw one indicator state. computeExtent measures the line values
 * of the data from the holder that createRenderer returns, and updateData passes new data to such
 * a holder.
 */
package app.chart.series

import android.content.Context
import app.chart.layer2.ChartLayerBase
import app.chart.range.AxisMapper
import app.chart.range.Extent
import app.chart.range.RangeCalculator
import app.indicator.TiData
import indicator.IndicatorState
import indicator.mapper.ExtentProvider

abstract class BaseSeriesLayer<S : IndicatorState>(context: Context, var state: S) :
    ChartLayerBase(context), ExtentProvider {
    protected val items: ArrayList<Any> = arrayListOf()

    override fun computeExtent(xMapper: AxisMapper): Extent {
        return RangeCalculator.calculateTiDataRange(xMapper, get().lineValues)
    }

    protected abstract fun createRenderer(): DataHolder<*>

    /** The data that the layer draws, as its holder has it. */
    override fun get(): TiData = createRenderer().get()

    fun setItems(data: List<Any>) {
        // Clear and add run under the list's own lock, so other code that locks items never sees
        // it half replaced.
        synchronized(items) {
            items.clear()
            items.addAll(data)
        }
    }

    fun updateData(data: TiData) {
        val renderer = createRenderer()
        renderer.update(data)
    }
}
