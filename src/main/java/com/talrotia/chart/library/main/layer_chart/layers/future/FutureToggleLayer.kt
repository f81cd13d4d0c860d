/*
 * Draws a line at the previous close that can be switched on and off. Load copies both the on/off
 * flag and the value from the model, then redraws once.
 */
package com.talrotia.chart.library.main.layer_chart.layers.future

import android.content.Context
import android.util.AttributeSet
import chart.ToggleableChart
import app.chart.model.ChartDataModel
import com.talrotia.chart.library.main.layer_chart.layers.AxisLayer
import com.talrotia.chart.library.main.layer_chart.layers.LoadCallback
import com.talrotia.chart.library.main.layer_chart.layers.Toggleable

class FutureToggleLayer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : AxisLayer(context, attrs, defStyle), Toggleable {

    init {
        drawer = ToggleableChart(context)
    }

    /** The line stands at the model's previous close while the model switches it on. */
    override fun load(data: ChartDataModel, callback: LoadCallback.Callback?) {
        setToggleEnabled(data.isPrevCloseEnabled)
        (drawer as? ToggleableChart)?.value = data.prevClose
        requestRedraw()
    }

    /**
     * Does not redraw by itself; load calls requestRedraw after it. If the drawer is not a
     * ToggleableChart, the call does nothing.
     */
    override fun setToggleEnabled(enabled: Boolean) {
        (drawer as? ToggleableChart)?.apply { this.enabled = enabled }
    }
}
