/*
 * Shows an STCFastState through an StcFastRenderer, passing each newly assigned state on to that
 * drawer.
 */
package app.chart.view

import android.content.Context
import android.util.AttributeSet
import chart.stcfast.StcFastRenderer
import indicator.STCFastState

class WaveChartView constructor(context: Context, set: AttributeSet? = null, i: Int = 0) :
        MultiStateChartView<STCFastState>(context, set, i) {
    override var state: STCFastState = STCFastState.create()
    	set(value) {
    		// The field is stored first and then the renderer gets the same value, so the view and
    		// drawer share one state.
    		field = value
    		(drawer as StcFastRenderer).state = value
    	}

    init {

        drawer = StcFastRenderer(context,state)

    }

}
