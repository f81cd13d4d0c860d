/*
 * Shows an OBVState through an ObvRenderer, passing each assigned state on to that drawer.
 */
package app.chart.view

import android.content.Context
import android.util.AttributeSet
import chart.obv.ObvRenderer
import indicator.OBVState

class HollowCandleChartView constructor(context: Context, set: AttributeSet? = null, i: Int = 0) :
        MultiStateChartView<OBVState>(context, set, i) {
    override var state: OBVState = OBVState.create()
    	set(value) {
    		field = value
    		(drawer as ObvRenderer).state = value
    	}

    /**
     * This runs after the state initializer above, so the renderer starts from the default
     * OBVState.
     */
    init {
        drawer = ObvRenderer(context, state)
    }

}
