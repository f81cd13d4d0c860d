/*
 * Base for future series layers drawn by a SeriesChart. Loading feeds the drawer the close of each
 * entry in the pair picked by refreshDataKey. It then defers to the base load for the range, all
 * while holding the model's lock.
 */
package com.talrotia.chart.library.main.layer_chart.layers.future

import android.content.Context
import android.util.AttributeSet
import chart.SeriesChart
import com.talrotia.chart.library.main.layer_chart.layers.data_layer.BaseDataLayer
import com.talrotia.chart.library.main.layer_chart.layers.LoadCallback
import app.chart.model.ChartDataModel

abstract class FutureDataLayer(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
) : BaseDataLayer(context, attrs, defStyle) {

    override fun load(data: ChartDataModel, callback: LoadCallback.Callback?) {
        synchronized(data) {
            (drawer as SeriesChart).apply {
                // Only closing prices are kept, and missing data gives an empty series.
                this.values = data.dataContainer?.getDataPair(refreshDataKey)?.displayChartData?.chartDataMap?.values?.map { it.close }
                        ?: emptyList()
            }
            super.load(data, callback)
        }
    }
}
