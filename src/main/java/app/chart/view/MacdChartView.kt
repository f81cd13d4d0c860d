/*
 * Shows a WillPrState through a LineMarkerRenderer, passing each newly assigned state on to that
 * drawer.
 */
package app.chart.view

import android.content.Context
import android.util.AttributeSet
import app.chart.renderer.LineMarkerRenderer
import indicator.WillPrState

class MacdChartView constructor(context: Context, set: AttributeSet? = null, i: Int = 0) :
        MultiStateChartView<WillPrState>(context, set, i) {
    override var state: WillPrState = WillPrState.create()
    	set(value) {
    		// The cast throws a ClassCastException if drawer no longer holds a LineMarkerRenderer
    		// when a state is assigned.
    		field = value
    		(drawer as LineMarkerRenderer).state = value
    	}

    init {
        drawer = LineMarkerRenderer(context, state)
    }

}
