/*
 * Draws the closes of the "index" data pair as an area. The key override makes the shared load
 * read that pair.
 */
package com.talrotia.chart.library.main.layer_chart.layers.future

import android.content.Context
import android.util.AttributeSet
import chart.AreaChart

class FutureIndexLayer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FutureDataLayer(context, attrs, defStyle) {
    override val refreshDataKey: String = "index"

    init {
        drawer = AreaChart(context)
    }
}
