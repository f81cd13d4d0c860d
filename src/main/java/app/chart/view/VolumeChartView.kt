/*
 * Shows an SMAState through an SmaLayer, passing each newly assigned state on to that drawer.
 */
package app.chart.view

import android.content.Context
import android.util.AttributeSet
import chart.sma.SmaLayer
import indicator.SMAState

class VolumeChartView constructor(context: Context, set: AttributeSet? = null, i: Int = 0) :
        SingleStateChartView<SMAState>(context, set, i) {
    override var state: SMAState = SMAState.create()
    	set(value) {
    		// The cast throws a ClassCastException if drawer has been swapped for anything other
    		// than an SmaLayer.
    		field = value
    		(drawer as SmaLayer).state = value
    	}

    init {
        drawer = SmaLayer(context, state)
    }

}
