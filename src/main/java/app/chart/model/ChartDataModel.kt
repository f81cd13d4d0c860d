package app.chart.model

import app.chart.layer.MarkerState
import app.chart.layout.HighlightValue
import app.chart.style.ChartStyle
import chart.data.ChartDataContainer

/**
 * What the layers of one chart draw: the data, the fixed time axis (display times), the highlight
 * selection, the markers, the scale and whether the chart is shown. Layers lock on the model
 * while they read it.
 */
class ChartDataModel(private val listener: Listener? = null) {
    var dataContainer: ChartDataContainer? = null
        private set

    /** Times of a fixed x axis; empty when the axis follows the data. */
    var displayTimes: List<Long> = emptyList()
        private set

    var selection: HighlightValue? = null
        private set

    var states: List<MarkerState> = emptyList()
        private set

    var scale: Double = Double.NaN
        private set

    var isVisible: Boolean = true
        private set

    /** The style the chart draws in; a layer made later takes it from here. */
    var chartStyle: ChartStyle? = null
        private set

    /** Set when new data asks the layers to work out the x range again; the layer clears it. */
    var isNeedRefresh: Boolean = false

    @Synchronized
    fun setData(data: ChartDataContainer?, notify: Boolean, invalidate: Boolean) {
        dataContainer = data
        if (invalidate) isNeedRefresh = true
        if (notify) listener?.setAllVisible(isVisible)
    }

    /** With [validateData] the data is cut to the new times at once. */
    @Synchronized
    fun setDisplayTimes(displayTimeList: List<Long>, validateData: Boolean) {
        displayTimes = displayTimeList.toList()
        if (validateData) dataContainer?.updateDisplayTimes(displayTimes)
    }

    fun setSelection(value: HighlightValue?, notify: Boolean) {
        selection = value
        if (notify) listener?.setAllVisible(isVisible)
    }

    fun setStates(states: List<MarkerState>, notify: Boolean) {
        this.states = states.toList()
        if (notify) listener?.setAllVisible(isVisible)
    }

    fun setScale(value: Double) {
        scale = value
    }

    fun setVisible(visible: Boolean) {
        isVisible = visible
    }

    fun applyChartStyle(style: ChartStyle?) {
        chartStyle = style
    }

    /** The owner of the layers, told when the model asks them to show again or to let go. */
    interface Listener {
        fun setAllVisible(visible: Boolean)
        fun release()
    }
}
