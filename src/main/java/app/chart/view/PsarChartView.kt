/*
 * Shows a ROCState through a RocRenderer, passing each newly assigned state on to that drawer.
 */
package app.chart.view

import android.content.Context
import android.util.AttributeSet
import chart.roc.RocRenderer
import indicator.ROCState

class PsarChartView constructor(context: Context, set: AttributeSet? = null, i: Int = 0) :
        MultiStateChartView<ROCState>(context, set, i) {
    override var state: ROCState = ROCState.create()
    	set(value) {
    		// The field is stored first and then the renderer gets the same value, keeping the
    		// view and drawer in step.
    		field = value
    		(drawer as RocRenderer).state = value
    	}

    init {

        drawer = RocRenderer(context, state)

    }

}
