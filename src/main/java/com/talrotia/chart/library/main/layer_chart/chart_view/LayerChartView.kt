/*
 * Lays out a stack of chart layers and works out the vertical value range and axis ticks for them.
 * Setting states rebuilds the indicator layers, puts them into their container and passes the
 * states to the info and cross-value layers. onLayersUpdated takes the range from explicit values,
 * from the merged layer extents or from raw data, and builds ticks with niceTicks or linearTicks.
 * onLayoutApplied then turns pixel margins into value units and widens the y range. The step,
 * minimum-range and mode setters store a setting, reload every LoadCallback layer and refresh.
 */
package com.talrotia.chart.library.main.layer_chart.chart_view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import app.chart.layer2.MarkerLayer
import app.chart.model.SingletonTypes
import app.chart.range.Extent
import app.chart.range.StateViewFactory
import app.chart.view.SingleStateChartView
import app.chart.layout.ChartLayoutConfig
import com.talrotia.chart.library.data.OriginalChartValues
import com.talrotia.chart.library.data.config.Shape
import com.talrotia.chart.library.main.layer_chart.layers.AxisLayer
import com.talrotia.chart.library.main.layer_chart.layers.DrawerLayer
import com.talrotia.chart.library.main.layer_chart.layers.EventLayer
import com.talrotia.chart.library.main.layer_chart.layers.LoadCallback
import com.talrotia.chart.library.main.layer_chart.layers.OhlcLayer
import crossvalue.CrossValueLayer
import indicator.HashableState
import indicator.IndicatorState
import com.talrotia.chart.library.main.layer_chart.layers.ShapeMapper
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Acts as the chart-layer info source for each layer it creates, and as the listener for the event
 * and cross-value layers.
 */
internal class LayerChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ChartController(context, attrs, defStyleAttr), MarkerLayer.Listener {
    private val overlayLayer: AxisLayer = AxisLayer(context).apply {
        chartLayerInfoRetriever = this@LayerChartView
    }

    private val highLowLayer: OhlcLayer = OhlcLayer(context).apply {
        chartLayerInfoRetriever = this@LayerChartView
    }

    private val eventLayer: EventLayer = EventLayer(context).apply {
        chartLayerInfoRetriever = this@LayerChartView
        setEventLayerDrawerListener(this@LayerChartView)
    }

    override val crossValueLayer: CrossValueLayer = CrossValueLayer(context).apply {
        chartLayerInfoRetriever = this@LayerChartView
        crossValueLayerDrawerListener = this@LayerChartView
    }

    /**
     * Rebuilt by addTiLayers on each states change and returned for SingletonTypes.Ti, so
     * allLayers and combineLayerValues always see the current indicator views.
     */
    private val tiLayers = ArrayList<SingleStateChartView<*>>()

    /**
     * addTiLayers must run before refreshTiLayers, because the refresh re-adds whatever tiLayers
     * holds at that moment.
     */
    var states: List<HashableState> = ArrayList()
        set(value) {
            field = value
            addTiLayers(value)
            refreshTiLayers()
            tiInfoLayer.states = value
            setChartLayoutConfig(chartLayoutModel.config)
            crossValueLayer.setStates(value)
            setVisible(false, false)
        }

    /**
     * false selects niceTicks, which snaps to priceStep; true selects linearTicks, which uses
     * minRange and a fixed 10% margin.
     */
    private var fixedStepMode: Boolean = false
    private var priceStep: Double = 0.01
    private var minRange: Double = 0.001
    private var rowSize: Int = 5
    /**
     * When non-empty, its min and max become the range and its entries become the ticks, skipping
     * any tick computation.
     */
    private var values = emptyList<Double>()
    private var padding: Float

    /**
     * Children draw in the order they are added, so the cross-value and border layers end up on
     * top and the background and highlight underneath.
     */
    init {
        addView(backgroundLayer)
        addView(highlightLayer)
        addView(gridLineLayer)

        addView(barLayer)

        addView(tiLayerContainer)

        addView(overlayLayer)

        addView(scrollingIndicatorLayer)

        addView(axisLayer)

        addView(tiInfoLayer)
        addView(eventLayer)

        addView(highLowLayer)
        addView(crossValueLayer)
        addView(borderLayer)

        // Held in pixels and added above and below the plot in onLayoutApplied.
        padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            5f,
            context.resources.displayMetrics
        )  // convert to pixels
    }

    /**
     * Adds a 10% margin on each side and splits the span into rowSize equal rows, giving rowSize +
     * 1 ticks. For example, min 10, max 20 and rowSize 5 give range 9..21 and ticks 9, 11.4, 13.8,
     * 16.2, 18.6, 21.
     */
    private fun linearTicks(
        minVal: Double, maxVal: Double, noChartValueMinVal: Double
    ): Triple<Double, Double, List<Double>> {

        var min = minVal
        var max = maxVal

        // Handle no data cases
        if (noChartValueMinVal.isNaN()) {
            min = 0.0
            max = 1.0
        } else {
            val buffer = minRange.takeIf { !it.isNaN() } ?: 0.001
            // A flat or near-flat span is widened by the buffer on both sides. For example, min =
            // max = 5 with minRange 0.001 gives 4.999..5.001, so step is never zero.
            if (max - min < buffer) {
                min -= buffer
                max += buffer
            }
        }

        val rawNiceMin = min - (0.1 * (max - min))
        val rawNiceMax = rawNiceMin + (1.2 * (max - min))
        val niceMin = rawNiceMin
        val niceMax = rawNiceMax

        // Generate evenly spaced ticks
        val step = (niceMax - niceMin) / rowSize
        val ticks = mutableListOf<Double>()
        for (i in 0..rowSize) {
            val tick = niceMin + step * i
            // Caps floating-point drift so the last tick does not pass niceMax.
            ticks.add(tick.coerceAtMost(niceMax))
        }
        return Triple(niceMin, niceMax, ticks)
    }

    /**
     * Snaps the bounds outward to multiples of priceStep, then groups steps so at most rowSize
     * rows are used. For example, 3.2..10.5 with step 1 and 5 rows gives aligned 3..11 and 8
     * divisions. That is 2 steps per row over 10 steps, with one extra step below, so the result
     * is range 2..12 with ticks 2, 4, 6, 8, 10, 12.
     */
    private fun niceTicks(
        minVal: Double, maxVal: Double, priceStep: Double
    ): Triple<Double, Double, List<Double>> {

        val roundToStep: (Double, Double, Boolean) -> Double = { value: Double, step: Double, up: Boolean ->
            runCatching {
                val ratio = value / step
                if (up) ceil(ratio) * step else floor(ratio) * step
            }.getOrElse { Double.NaN }
        }
        val floorToStep: (Double, Double) -> Double = { v, s -> roundToStep(v, s, false) }
        val ceilToStep: (Double, Double) -> Double = { v, s -> roundToStep(v, s, true) }
        var rowCount = rowSize
        var alignedMin: Double
        var currentMax: Double
        var actualPriceStep = priceStep

        // Handle NaN completely
        if (minVal.isNaN() && maxVal.isNaN()) {
            currentMax = rowCount * priceStep
            alignedMin = 0.0
        } else {
            // If only one bound is NaN, the other is used for both, which then takes the
            // zero-division path below.
            val currentMin = if (minVal.isNaN()) maxVal else minVal
            currentMax = if (maxVal.isNaN()) minVal else maxVal

            // Align bounds to nice steps
            alignedMin = floorToStep(currentMin, priceStep)
            val alignedMax = ceilToStep(currentMax, priceStep)

            // Number of divisions in current range
            var divisions = ((alignedMax - alignedMin) / priceStep + 0.5f).toInt()

            // Edge case: no divisions (min == max)
            if (divisions == 0) {
                alignedMin -= 2 * priceStep
                divisions = ((alignedMax - alignedMin) / priceStep + 0.5f).toInt()
            }

            // Never use more rows than there are divisions
            if (divisions < rowCount) {
                rowCount = divisions
            }

            val stepsPerRow = ceil(divisions / rowCount.toDouble()).toInt()

            val totalSteps = rowCount * stepsPerRow
            // Spread the extra steps evenly below and above the range
            if (totalSteps > divisions) {
                alignedMin -= ceil((totalSteps - divisions) / 2.0).toInt() * priceStep
            }

            currentMax = totalSteps * priceStep + alignedMin
            actualPriceStep = priceStep * stepsPerRow
        }

        // Generate ticks
        val ticks = mutableListOf<Double>()
        for (i in 0..rowCount) {
            val tick = alignedMin + i * actualPriceStep
            ticks.add(tick.coerceAtMost(currentMax))
        }

        // Return adjusted min/max and ticks
        return Triple(alignedMin, currentMax, ticks)
    }

    private fun setRowSize(rows: Int) {
        // Any count below 1 falls back to 5 rows.
        this.rowSize = if (rows < 1) 5 else rows
    }

    /**
     * The range comes from explicit values if any are set. Otherwise it comes from the merged
     * layer extents, and only when those are empty from the raw min and max of the default data
     * series, ignoring NaN entries.
     */
    override fun onLayersUpdated() {
        val (calculatedMin, calculatedMax, ticks) = if (values.isEmpty()) {
            val combinedLayerValues = combineLayerValues()
            val minVal: Double
            val maxVal: Double
            if (combinedLayerValues.isEmpty()) {
                val originalValues = chartLayerData.dataContainer?.defaultDataPair?.chartData?.chartDataMap?.values
                minVal = originalValues?.map { it.min }?.filterNot { it.isNaN() }?.minOrNull() ?: Double.NaN
                maxVal = originalValues?.map { it.max }?.filterNot { it.isNaN() }?.maxOrNull() ?: Double.NaN
            } else {
                minVal = combinedLayerValues.minValue.toDouble()
                maxVal = combinedLayerValues.maxValue.toDouble()
            }

            if (!fixedStepMode) {
                niceTicks(
                    minVal, maxVal, priceStep = priceStep
                )
            } else {
                linearTicks(
                    minVal, maxVal, noChartValueMinVal = combinedLayerValues.minValue.toDouble()
                )
            }
        } else {
            val minVal = values.minOrNull() ?: Double.NaN
            val maxVal = values.maxOrNull() ?: Double.NaN
            Triple(minVal, maxVal, values)
        }


        // onLayoutApplied later widens this range again in pixel terms.
        chartMapper.yMapper.setValueRange(calculatedMin, calculatedMax)
        updateYAxis(ticks)
    }

    override fun onChanged(items: List<*>?) {}

    override val tiStates: List<IndicatorState>
        get() = states

    /**
     * Clears the container before re-adding, so indicators removed from states no longer draw.
     */
    protected fun refreshTiLayers() {
        tiLayerContainer.removeAllViews()
        tiLayers.forEach {
            tiLayerContainer.addView(it)
        }
    }

    /**
     * Starts from the bar layer's extent, or a NaN extent if it has none. It merges in the overlay
     * extent and each indicator extent that is not null, all measured with the current x mapping.
     */
    fun combineLayerValues(): Extent {
        val xMapper = chartMapper.xMapper
        val barLayerValues = barLayer.computeExtent(xMapper) ?: Extent(Double.NaN, Double.NaN)

        /**
         * Merge the ranges of the overlay and indicator layers into the bar range
         */
        val rangeData = listOfNotNull(overlayLayer.computeExtent(xMapper)).toMutableList()
        tiLayers.forEach {
            it.computeExtent(xMapper)?.let { extent -> rangeData.add(extent) }
        }
        barLayerValues.includeAll(*rangeData.toTypedArray())
        return barLayerValues
    }

    /**
     * States that are not HashableState, views the factory cannot create, and views that are not
     * SingleStateChartView are all dropped. Only the kept views are wired to this chart and loaded
     * with the current chart data.
     */
    protected fun addTiLayers(list: List<IndicatorState>) {
        tiLayers.clear()
        val addValues =
            list.filterIsInstance<HashableState>().mapNotNull { cv -> StateViewFactory.createView(context, cv)?.apply { if (this is SingleStateChartView<*>) {
                    chartLayerInfoRetriever = this@LayerChartView
                    load(chartLayerData, null)
                }
            } }

        tiLayers.addAll(addValues.filterIsInstance<SingleStateChartView<*>>())
    }

    /** --------------------- Public Methods --------------------- **/

    fun setHighLowVisible(visible: Boolean, refresh: Boolean = true) {
        highLowLayer.setDrawHighLowValues(visible)
        if (refresh) refresh()
    }

    fun setFixedStepMode(fixedStepMode: Boolean, refresh: Boolean = true) {
        this.fixedStepMode = fixedStepMode

        if (refresh) {
            setVisible(false, false)

            // Every layer that loads data is reloaded, so data derived under the old mode is
            // rebuilt before the refresh.
            allLayers.filterIsInstance<LoadCallback>().forEach {
                it.load(chartLayerData, postRefreshDataCallback)
            }

            refresh()
        }
    }

    fun setRowCount(rowCount: Int, refresh: Boolean = true) {
        setRowSize(rowCount)

        if (refresh) {
            refresh()
        }
    }

    fun setPriceStep(priceStep: Double, refresh: Boolean = true) {
        // NaN and negative steps are ignored, while zero is accepted.
        if (priceStep.isNaN() || priceStep < 0) return
        this.priceStep = priceStep
        if (refresh) {
            setVisible(false, false)

            allLayers.filterIsInstance<LoadCallback>().forEach {
                it.load(chartLayerData, postRefreshDataCallback)
            }

            refresh()
        }
    }

    fun setMinRange(minRange: Double, refresh: Boolean = true) {
        // Only NaN is rejected, and the value is used as the buffer that linearTicks widens flat
        // spans by.
        if (minRange.isNaN()) return
        this.minRange = minRange
        if (refresh) {
            setVisible(false, false)

            allLayers.filterIsInstance<LoadCallback>().forEach {
                it.load(chartLayerData, postRefreshDataCallback)
            }

            refresh()
        }
    }

    fun setChartEventSelectedListener(chartEventSelectedListener: ChartEventSelectedListener) {
    }

    /** --------------------- Listeners --------------------- **/
    override fun notifyCrossValueSelected(
        x: Int, timestamp: Long?, current: OriginalChartValues
    ) {
        // The event layer gets the selected timestamp before the base class passes the selection
        // on.
        eventLayer.setKey(timestamp)
        super.notifyCrossValueSelected(x, timestamp, current)
    }

    override fun onChartViewChanged() {
        chartCrossValueSelectedListener = chartLayoutManager.crossValueSelectedListener
    }

    /**
     * Flattens computeLayerValues over a fixed type order, so setShape and the reload setters
     * reach every layer, including all current indicator views.
     */
    override val allLayers: List<DrawerLayer>
        get() = listOf(
            SingletonTypes.Background,
            SingletonTypes.Highlight,
            SingletonTypes.GridLine,
            SingletonTypes.Bar,
            SingletonTypes.Overlay,
            SingletonTypes.Ti,
            SingletonTypes.Axis,
            SingletonTypes.TiInfo,
            SingletonTypes.Event,
            SingletonTypes.CrossValue,
        ).flatMap {
            computeLayerValues(it)
        }

    override fun computeLayerValues(layer: SingletonTypes): List<DrawerLayer> {
        return when (layer) {
            // The border layer belongs to the background group, and the scrolling indicator and
            // high-low layers belong to the bar group.
            SingletonTypes.Background -> listOf(
                backgroundLayer,
                borderLayer,
            )

            SingletonTypes.Highlight -> listOf(
                highlightLayer,
            )

            SingletonTypes.GridLine -> listOf(
                gridLineLayer,
            )

            SingletonTypes.Bar -> listOf(
                barLayer,
                scrollingIndicatorLayer,
                highLowLayer,
            )

            SingletonTypes.Overlay -> listOf(overlayLayer)

            SingletonTypes.Ti -> tiLayers

            SingletonTypes.Axis -> listOf(axisLayer)

            SingletonTypes.TiInfo -> listOf(tiInfoLayer)

            SingletonTypes.Event -> listOf(eventLayer)

            SingletonTypes.CrossValue -> listOf(crossValueLayer)

            else -> emptyList()
        }
    }

    override fun measureLayoutOffset(chartLayoutConfig: ChartLayoutConfig): Float {
        // Info drawn inside the chart takes no outside offset, while outside info reserves its
        // scaled height.
        return if (chartLayoutConfig.isShowTiInfoInsideChart) {
            0f
        } else {
            tiInfoLayer.getScale()
        }
    }

    fun setShape(shape: Shape) {
        allLayers.filterIsInstance<ShapeMapper>().forEach {
            it.setShape(shape)
        }

        refresh()
    }

    override fun onLayoutApplied() {
        /**
         * Considering tiInfoLayer and OhlcLayer are inside
         * After tiInfoLayer bottom, padding, above xAxisLayer top, padding
         */
        val chartLayoutModel = chartLayoutModel
        // The configured high-low text size is used unless it is NaN or zero, in which case it is
        // one fifteenth of the content height.
        val ohlcCoordY =
            chartLayoutModel.config.highLowTextSize.takeUnless { it.isNaN() || it == 0f }
                ?: (chartLayoutModel.chartContentModel.height / 15f)
        // Three text heights are kept clear above and below the plot.
        val bufferSpace = highLowLayer.measureTextHeight(ohlcCoordY) * 3f
        val tiInfoLayerPadding = (if (chartLayoutModel.config.isShowTiInfoInsideChart) {
            tiInfoLayer.getScale().takeIf { it > 0f }
        } else null) ?: 0f

        val eventHeight = eventLayer.getEventHeight()
        val paddingTop = padding
        val calculatedTop = (bufferSpace + tiInfoLayerPadding + paddingTop)
        val calculatedBottom = bufferSpace + eventHeight + paddingTop
        // Pixels beyond the plot edges are turned into values, so the range grows to leave that
        // space empty. For example, with pixels 0..500, a top reserve of 40 and a bottom reserve
        // of 30, the value at pixel −40 becomes the maximum and the value at 530 the minimum.
        chartMapper.yMapper.apply {
            val bottomY = pixelToValue(pixelRange.minValue.toFloat() - calculatedTop).toDouble()
            setValueRange(
                minValue = pixelToValue(pixelRange.maxValue.toFloat() + calculatedBottom).toDouble(),
                maxValue = bottomY
            )
        }
    }

    companion object {
    }
}
