package app.chart.model

import app.chart.layer.MarkerState
import app.chart.layout.HighlightValue
import app.chart.style.ChartStyle
import chart.data.ChartDataContainer
import model.ChartValueModel

/**
 * What the layers of one chart draw: the data, the fixed time axis (display times), the highlight
 * selection, the markers, the scale and whether the chart is shown. Layers lock on the model
 * while they read it.
 */
class ChartDataModel(private val listener: Listener? = null) : ChartValueModel {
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

    /** The previous close, drawn as a line while [isPrevCloseEnabled]; NaN while unknown. */
    var prevClose: Double = Double.NaN
        private set

    var isPrevCloseEnabled: Boolean = false

    /** Series that a screen hands beside the main data (a reference series, a second series). */
    var referenceData: ChartDataContainer? = null
    var secondaryData: ChartDataContainer? = null

    /**
     * The premium of each bar on display: its close less the index close at the same time (the
     * "index" pair); NaN where the index has no bar.
     */
    override val values: List<Number>
        get() {
            val index = dataContainer?.getDataPair("index")?.displayChartData
            return dataContainer?.defaultDataPair?.displayChartData?.chartDataMap?.values
                ?.map { it.close - (index?.getChartValues(it.time)?.close ?: Double.NaN) }.orEmpty()
        }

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

    fun setPrevClose(value: Double, notify: Boolean) {
        prevClose = value
        if (notify) listener?.setAllVisible(isVisible)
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
