/*
 * Shows a WmaState through a WmaRenderer, passing every newly assigned state on to that drawer.
 */
package app.chart.view

import android.content.Context
import android.util.AttributeSet
import chart.wma.WmaRenderer
import indicator.WmaState

class KdjChartView constructor(context: Context, set: AttributeSet? = null, i: Int = 0) :
        SingleStateChartView<WmaState>(context, set, i) {
    override var state: WmaState = WmaState.create()
    	set(value) {
    		// The field is set before the renderer, so state and drawer agree once the setter
    		// returns.
    		field = value
    		(drawer as WmaRenderer).state = value
    	}

    init {
        drawer = WmaRenderer(context, state )
    }

}
