/*
 * Draws per-bar values as a volume chart, taken from models that are ChartValueModel instances.
 * Its load does not call the base load, so it never reports a range or clears the refresh flag.
 */
package com.talrotia.chart.library.main.layer_chart.layers.future

import android.content.Context
import android.util.AttributeSet
import chart.VolumeChart
import com.talrotia.chart.library.main.layer_chart.layers.data_layer.BaseDataLayer
import com.talrotia.chart.library.main.layer_chart.layers.LoadCallback
import app.chart.model.ChartDataModel
import model.ChartValueModel

class FutureValuesLayer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : BaseDataLayer(context, attrs, defStyle) {

    init {
        drawer = VolumeChart(context)
    }

    override fun load(data: ChartDataModel, callback: LoadCallback.Callback?) {
        (drawer as VolumeChart).apply {
            // Any other model type gives an empty list.
            this.values = (data as? ChartValueModel)?.values ?: emptyList()
        }
        requestRedraw()
    }
}
