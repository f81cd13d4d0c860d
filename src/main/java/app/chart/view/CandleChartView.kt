/*
 * Shows an EMAState through an EmaLinesRenderer, passing each assigned state on to that drawer.
 */
package app.chart.view

import android.content.Context
import android.util.AttributeSet
import app.chart2.EmaLinesRenderer
import indicator.EMAState

class CandleChartView constructor(context: Context, set: AttributeSet? = null, i: Int = 0) :
        SingleStateChartView<EMAState>(context, set, i) {

    override var state: EMAState = EMAState.create()
    	set(value) {
    		// The cast throws a ClassCastException if drawer has been replaced by anything other
    		// than an EmaLinesRenderer.
    		field = value
    		(drawer as EmaLinesRenderer).state = value
    	}

    init {
        drawer = EmaLinesRenderer(context, state)
    }

}
