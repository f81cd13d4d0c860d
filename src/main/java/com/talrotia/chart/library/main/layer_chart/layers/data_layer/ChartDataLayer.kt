/*
 * Draws the data pair chosen by refreshDataKey with a ChartDataDrawer, whose shape can be changed
 * at run time. Loading hands the drawer that pair's display values, then lets the base class
 * report the range, all under the model's lock.
 */
package com.talrotia.chart.library.main.layer_chart.layers.data_layer

import android.content.Context
import android.util.AttributeSet
import com.talrotia.chart.library.data.config.Shape
import com.talrotia.chart.library.main.layer_chart.layers.ShapeMapper
import com.talrotia.chart.library.main.layer_chart.layers.LoadCallback
import app.chart.layer2.ChartDataDrawer
import app.chart.model.ChartDataModel

class ChartDataLayer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : BaseDataLayer(context, attrs, defStyle), ShapeMapper {

    init {
        drawer = ChartDataDrawer(context)
    }

    override fun load(data: ChartDataModel, callback: LoadCallback.Callback?) {
        synchronized(data) {
            (drawer as ChartDataDrawer).apply {
                // A missing container, pair or map yields an empty list.
                this.dataList = data.dataContainer?.getDataPair(refreshDataKey)?.displayChartData?.chartDataMap?.values?.toList() ?: emptyList()
            }
            // Runs inside the lock, so the drawer's data and the range come from the same model
            // state.
            super.load(data, callback)
        }
    }

    override fun setShape(shape: Shape) {
        (drawer as ChartDataDrawer).apply { this.shape = shape }
        requestRedraw()
    }
}
