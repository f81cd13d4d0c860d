/*
 * Shows a VOLState through a VolRenderer, passing every newly assigned state on to that drawer.
 */
package app.chart.view

import android.content.Context
import android.util.AttributeSet
import chart.vol.VolRenderer
import indicator.VOLState

class BollChartView constructor(context: Context, set: AttributeSet? = null, i: Int = 0) :
        MultiStateChartView<VOLState>(context, set, i) {
    override var state: VOLState = VOLState.create()
    	set(value) {
    		field = value
    		(drawer as VolRenderer).state = value
    	}

    /**
     * This block must stay below the state declaration, because it reads the default state created
     * there.
     */
    init {
        drawer = VolRenderer(context, state)
    }

}
