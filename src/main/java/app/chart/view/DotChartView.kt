/*
 * Shows an RSIState through an RsiRenderer, passing each newly assigned state on to it.
 */
package app.chart.view

import android.content.Context
import android.util.AttributeSet
import chart.rsi.RsiRenderer
import indicator.RSIState

class DotChartView constructor(context: Context, set: AttributeSet? = null, i: Int = 0) :
        MultiStateChartView<RSIState>(context, set, i) {
    /**
     * The default is stored directly without the setter; the drawer is only created in init.
     */
    override var state: RSIState = RSIState.create()
    	set(value) {
    		field = value
    		(drawer as RsiRenderer).state = value
    	}

    init {
        drawer = RsiRenderer(context,state)
    }

}
