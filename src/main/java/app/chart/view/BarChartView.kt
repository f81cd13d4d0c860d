/*
 * Shows a DMIState through an AdxRenderer, passing each assigned state on to that drawer.
 */
package app.chart.view

import adx.AdxRenderer
import android.content.Context
import android.util.AttributeSet
import indicator.DMIState

class BarChartView constructor(context: Context, set: AttributeSet? = null, i: Int = 0) :
        MultiStateChartView<DMIState>(context, set, i) {
    override var state: DMIState = DMIState.create()
    	set(value) {
    		// The field is stored first and the same value then goes to the drawer, so both hold
    		// one state.
    		field = value
    		(drawer as AdxRenderer).state = value
    	}

    init {
        drawer = AdxRenderer(context,state)
    }

}
