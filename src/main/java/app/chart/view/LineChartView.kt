/*
 * Shows a KDJState through a StochasticRenderer, passing each newly assigned state on to that
 * drawer.
 */
package app.chart.view

import android.content.Context
import android.util.AttributeSet
import indicator.KDJState
import stochastic.StochasticRenderer

class LineChartView constructor(context: Context, set: AttributeSet? = null, i: Int = 0) :
        MultiStateChartView<KDJState>(context, set, i) {

    override var state: KDJState = KDJState.create()
    	set(value) {
    		field = value
    		(drawer as StochasticRenderer).state = value
    	}

    /**
     * Declaration order matters: this block reads state, which the initializer above has already
     * filled in.
     */
    init {
        drawer = StochasticRenderer(context, state)
    }

}
