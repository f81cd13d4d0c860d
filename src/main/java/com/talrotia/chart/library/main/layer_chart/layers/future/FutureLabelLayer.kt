/*
 * Shows a chart name and two series labels through a LabelLayer. Setting either property rebuilds
 * the whole label data and redraws, so each change shows at once.
 */
package com.talrotia.chart.library.main.layer_chart.layers.future

import android.content.Context
import android.util.AttributeSet
import com.talrotia.chart.library.main.layer_chart.layers.DrawerLayer
import app.chart.layer2.LabelLayer

class FutureLabelLayer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : DrawerLayer(context, attrs, defStyle) {

    init {
        drawer = LabelLayer(context)
    }

    var chartName: String = ""
        set(value) {
            field = value
            refreshDrawer()
        }

    /**
     * first names the "default" series and second names the "index" series.
     */
    var labels: Pair<String, String> = "" to ""
        set(value) {
            field = value
            refreshDrawer()
        }

    private fun refreshDrawer() {
        (drawer as LabelLayer).apply {
            // Reads both properties each time, so setting one keeps the latest value of the other.
            labelData = LabelLayer.ChartLabelData(
                    name = this@FutureLabelLayer.chartName,
                    labels = arrayListOf(
                            LabelLayer.FutureLabel(this@FutureLabelLayer.labels.first, "default"),
                            LabelLayer.FutureLabel(this@FutureLabelLayer.labels.second, "index")
                    )
            )
        }

        requestRedraw()
    }
}
