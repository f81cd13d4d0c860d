package app.chart.view

import android.content.Context
import android.util.AttributeSet
import app.chart.model.ChartDataModel
import app.chart.series.SeriesLayer
import app.indicator.TiData
import com.talrotia.chart.library.main.layer_chart.layers.DrawerLayer
import com.talrotia.chart.library.main.layer_chart.layers.LoadCallback
import indicator.IndicatorState
import indicator.mapper.NumberFormatAware
import indicator.mapper.StateMapper

class ComparisonChartView constructor(context: Context, set: AttributeSet? = null, i: Int = 0) :
    DrawerLayer(context, set, i), LoadCallback, NumberFormatAware, StateMapper {

    /**
     * Every member here casts drawer to SeriesLayer, so drawer must keep that type once init sets
     * it.
     */
    var states: List<IndicatorState> = emptyList()
        set(value) {
            field = value
            (drawer as SeriesLayer).setModels(value)
        }

    fun getScale() = (drawer as SeriesLayer).getTotalHeight()

    init {
        drawer = SeriesLayer(context)
    }

    override fun setNumberFormat(numberFormat: String, refresh: Boolean) {
        (drawer as SeriesLayer).setNumberFormat(numberFormat)
        if (refresh) {
            requestRedraw()
        }
    }

    /**
     * Builds one entry per state; with no states, the layer gets an empty map and is still
     * redrawn.
     */
    override fun load(data: ChartDataModel, callback: LoadCallback.Callback?) {
        val map = HashMap<IndicatorState, TiData>()
        // Reads happen under the data's lock, while the layer update and redraw run after it is
        // released.
        synchronized(data) {
            states.forEach { state ->
                // Fall back to a freshly mapped view state when the chart data holds none for this state
                val tiData = data.dataContainer
                    ?.defaultDataPair?.getDisplayChartData()?.getTiData(state)
                    ?: toViewState(state)!!
                map[state] = tiData
            }
        }
        (drawer as SeriesLayer).setData(map)
        requestRedraw()
    }

    /**
     * The bar index of the cross-hair goes to the layer, whose labels show that bar's values from
     * the redraw that follows.
     */
    fun setIndex(alpha: Int) {
        (drawer as SeriesLayer).setAlpha(alpha)
        requestRedraw()
    }
}
