package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import app.chart.overlay.AxisLabelLayer

/** The layer of the axis labels: times below the chart and values beside it. */
open class AxisLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : DrawerLayer(context, attrs, defStyle) {

    init {
        drawer = AxisLabelLayer(context)
    }
}
