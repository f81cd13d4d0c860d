/*
 * Shows a BBState through a BandPainter, passing each newly assigned state on to it.
 */
package app.chart.view

import android.content.Context
import android.util.AttributeSet
import app.chart.BandPainter
import indicator.BBState

class AreaChartView constructor(context: Context, set: AttributeSet? = null, i: Int = 0) :
        SingleStateChartView<BBState>(context, set, i) {

    /**
     * The initializer sets the field without running the setter, and the init block below builds
     * the drawer from this default.
     */
    override var state: BBState = BBState.create()
    	set(value) {
    		field = value
    		(drawer as BandPainter).state = value
    	}

    init {
        drawer = BandPainter(context, state)
    }

}
