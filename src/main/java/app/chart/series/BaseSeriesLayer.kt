package app.chart.series

import android.content.Context
import app.chart.layer2.ChartLayerBase
import app.chart.range.AxisMapper
import app.chart.range.Extent
import app.chart.range.RangeCalculator
import app.indicator.TiData
import indicator.IndicatorState
import indicator.mapper.IndicatorMapper

abstract class BaseSeriesLayer(context: Context, var state: IndicatorState) :
    ChartLayerBase(context), IndicatorMapper {
    protected val items: ArrayList<Any> = arrayListOf()

    override fun createLayoutModel(xMapper: AxisMapper): Extent {
        // getData() must return a TiData here, or the cast throws ClassCastException.
        return RangeCalculator.calculateTiDataRange(xMapper, (getData() as TiData).getLineValues().toList())
    }

    protected abstract fun createRenderer(): DataHolder

    /**
     * The clear and addAll run under the lock on items, so a reader locking items never sees a
     * half-filled list.
     */
    fun setItems(data: List<Any>) {
        synchronized(items) {
            items.clear()
            items.addAll(data)
        }
    }

    fun updateData(data: TiData) {
        // Each call builds a new renderer and does not keep it.
        val renderer = createRenderer()
        renderer.update(data)
    }
}
