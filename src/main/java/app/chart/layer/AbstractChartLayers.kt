/*
 * Keeps a list of chart layers alongside one ChartDataModel that holds the shared view state, and
 * passes this object to the model as its listener. Most setters write into viewState and then call
 * refresh on every layer. setScale instead calls updateScale, and only when updateRanges is true.
 * setPrevCloseEnabled reaches no layer, and setReferenceData and setSecondaryData refresh layers
 * only when notify is true. applyDataUpdate hands a copy of the current data to a provider and
 * stores the provider's answer only when its hash code differs.
 */
package app.chart.layer

import app.chart.layout.HighlightValue
import app.chart.model.ChartDataModel
import app.resources.LogManager.LogBuilder
import chart.data.ChartDataContainer

abstract class AbstractChartLayers : ObserverRegistry<AbstractChartLayers.ChartLayer>(), ChartDataModel.Listener {
    private val notifier = LogBuilder(this)
    private val layers = arrayListOf<ChartLayer>()

    /**
     * Returns the layers list itself, so the registry and the loops here work on the same list.
     */
    override val observers: ArrayList<ChartLayer> get() = layers

    open val viewState = ChartDataModel(listener = this)

    /**
     * Releases each layer but leaves it in the list.
     */
    override fun release() {
        observers.forEach { it.release() }
    }

    override fun setAllVisible(visible: Boolean) {
        observers.forEach {
            it.setVisible(visible, true)
        }
    }

    /**
     * Data is set to null first without notify, then times, scale and selection follow; setScale
     * with NaN calls updateScale on each layer, and notifyLayers then refreshes each layer once
     * more.
     */
    open fun reset() {
        viewState.setData(null, notify = false, invalidate = false)
        viewState.setDisplayTimes(emptyList(), true)
        setScale(Double.NaN, true)
        viewState.setSelection(null, true)
        notifyLayers()
    }

    fun notifyLayers() {
        observers.forEach { it.refresh() }
    }

    fun updateData(data: ChartDataContainer?, visible: Boolean, invalidate: Boolean) {
        viewState.setVisible(visible)
        viewState.setData(data, notify = false, invalidate = invalidate)
        notifyLayers()
    }

    fun setDisplayTimes(displayTimeList: List<Long>, validateData: Boolean) {
        viewState.setVisible(true)
        viewState.setDisplayTimes(displayTimeList, validateData)
        notifyLayers()
    }

    /**
     * Layers are refreshed whether notify is true or false; notify is only passed on to the model.
     */
    fun setSelection(value: HighlightValue?, notify: Boolean) {
        viewState.setSelection(value, notify)
        notifyLayers()
    }

    fun setPrevCloseEnabled(enabled: Boolean) {
        viewState.isPrevCloseEnabled = enabled
    }

    fun setPrevClose(value: Double, notify: Boolean) {
        viewState.setPrevClose(value, notify)
        notifyLayers()
    }

    fun setReferenceData(data: ChartDataContainer?, notify: Boolean) {
        viewState.referenceData = data
        if (notify) notifyLayers()
    }

    fun setSecondaryData(data: ChartDataContainer?, notify: Boolean) {
        viewState.secondaryData = data
        if (notify) notifyLayers()
    }

    fun setScale(value: Double, updateRanges: Boolean) {
        viewState.setScale(value)
        if (updateRanges) {
            observers.forEach { it.updateScale() }
        }
    }

    /**
     * As in setSelection, every layer is refreshed regardless of notify.
     */
    fun setStates(states: List<MarkerState>, notify: Boolean) {
        viewState.setStates(states, notify)
        observers.forEach { it.refresh() }
    }

    fun applyDataUpdate(listener: DataUpdateProvider) {
        // The provider gets viewState.dataContainer?.copy() rather than the held instance, and null when
        // there is no data.
        val result = listener.computeUpdate(viewState.dataContainer?.copy())
        notifier.tag("update_data").log("data comparison: ${viewState.dataContainer?.hashCode() ?: 0} -> ${result.first?.hashCode() ?: 0}")
        // Null counts as hash 0 on both sides, so an old null and a null result give 0 == 0 and
        // nothing is set. A result with a different hash is stored with notify true and
        // result.second as invalidate.
        if ((viewState.dataContainer?.hashCode() ?: 0) != (result.first?.hashCode() ?: 0)) {
            viewState.setData(result.first, notify = true, invalidate = result.second)
        }
    }

    interface DataUpdateProvider {
        fun computeUpdate(data: ChartDataContainer?): Pair<ChartDataContainer?, Boolean>
    }

    interface ChartLayer : Observer2 {
        fun refresh()
        fun updateScale()
        fun release()
        fun setVisible(visible: Boolean, parentVisible: Boolean)
    }
}
