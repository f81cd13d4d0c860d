/*
 * Draws the closes of the "default" data pair as a line, using the shared future loading.
 */
package com.talrotia.chart.library.main.layer_chart.layers.future

import android.content.Context
import android.util.AttributeSet
import chart.LineChart

class FutureDefaultLayer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FutureDataLayer(context, attrs, defStyle) {
    override val refreshDataKey: String = "default"

    init {
        drawer = LineChart(context)
    }
}
