/*
 * Shows an STCSlowState through an StcSlowRenderer, passing each newly assigned state on to that
 * drawer.
 */
package app.chart.view

import android.content.Context
import android.util.AttributeSet
import chart.stcslow.StcSlowRenderer
import indicator.STCSlowState

class RangeChartView constructor(context: Context, set: AttributeSet? = null, i: Int = 0) :
        MultiStateChartView<STCSlowState>(context, set, i) {
    override var state: STCSlowState = STCSlowState.create()
    	set(value) {
    		field = value
    		(drawer as StcSlowRenderer).state = value
    	}

    /**
     * This block must follow the state declaration, since it hands the renderer the default state
     * created there.
     */
    init {

        drawer = StcSlowRenderer(context, state)

    }

}
