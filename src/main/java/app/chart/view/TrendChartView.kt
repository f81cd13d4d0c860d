/*
 * Shows a SARState through a ChartView drawer, passing each newly assigned state on to it.
 */
package app.chart.view

import android.content.Context
import android.util.AttributeSet
import app.chart3.ChartView
import indicator.SARState

class TrendChartView constructor(context: Context, set: AttributeSet? = null, i: Int = 0) :
        SingleStateChartView<SARState>(context, set, i) {
    override var state: SARState = SARState.create()
    	set(value) {
    		field = value
    		(drawer as ChartView).state = value
    	}

    /**
     * This block reads the default state from the initializer above, which did not run the setter.
     */
    init {
        drawer = ChartView(context, state)
    }

}
