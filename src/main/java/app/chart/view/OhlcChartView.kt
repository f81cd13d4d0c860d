/*
 * Shows a MACDState through a HistogramLayout, passing each newly assigned state on to that
 * drawer.
 */
package app.chart.view

import android.content.Context
import android.util.AttributeSet
import macd.HistogramLayout
import indicator.MACDState

class OhlcChartView constructor(context: Context, set: AttributeSet? = null, i: Int = 0) :
        MultiStateChartView<MACDState>(context, set, i) {
    override var state: MACDState = MACDState.create()
    	set(value) {
    		field = value
    		(drawer as HistogramLayout).state = value
    	}

    /**
     * This runs after the state initializer, which bypasses the setter, so the layout receives the
     * default here.
     */
    init {
        drawer = HistogramLayout(context,state)

    }

}
