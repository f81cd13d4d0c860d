/*
 * Base for views that draw one indicator state with a series layer held in drawer. Subclasses
 * assign drawer in init and supply state. load reads that state's data and the chart items from
 * the model while holding its lock, then requests a redraw.
 */
package app.chart.view

import android.content.Context
import android.util.AttributeSet
import app.chart.model.ChartDataModel
import app.chart.range.AxisMapper
import app.chart.range.Extent
import app.chart.series.BaseSeriesLayer
import app.indicator.TiData
import com.talrotia.chart.library.main.layer_chart.layers.DrawerLayer
import com.talrotia.chart.library.main.layer_chart.layers.LoadCallback
import indicator.IndicatorState
import indicator.mapper.ExtentProvider
import indicator.mapper.ScaleHolder
import indicator.mapper.StateMapper

sealed class StateChartView<T : IndicatorState> constructor(context: Context, set: AttributeSet?, i: Int) :
    DrawerLayer(context, set, i), ExtentProvider, LoadCallback, ScaleHolder, StateMapper {

    /**
     * Overrides pass each new value to the drawer in their setters.
     */
    abstract var state: T

    /**
     * This cast and the one in load throw a ClassCastException unless drawer is a BaseSeriesLayer.
     */
    override fun computeExtent(xMapper: AxisMapper): Extent? {
        return (drawer as BaseSeriesLayer<*>).computeExtent(xMapper)
    }

    override fun load(data: ChartDataModel, callback: LoadCallback.Callback?) {
        // The model's monitor is held for both reads, and the redraw request comes only after it
        // is released.
        synchronized(data) {
            (drawer as BaseSeriesLayer<*>).let { layer ->
                // Fall back to a freshly mapped view state when the chart data holds none for this state
                val tiData = data.dataContainer
                    ?.defaultDataPair?.getDisplayChartData()?.getTiData(state) as? TiData
                    ?: toViewState(state)!!
                // When toViewState is used and returns null, the !! above throws a
                // NullPointerException before this line is reached.
                layer.updateData(tiData)
                // The items are the map's values in its iteration order, or an empty list when any
                // link is null.
                layer.setItems(
                    data.dataContainer?.defaultDataPair?.getDisplayChartData()?.getChartDataMap()?.values?.toList() ?: listOf()
                )
            }
        }
        requestRedraw()
    }

}
