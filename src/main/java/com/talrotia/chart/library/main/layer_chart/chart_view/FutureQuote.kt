/*
 * Concrete chart that shows one technical indicator. Assigning state builds the indicator's view
 * through StateViewFactory, places it in tiLayerContainer and gives the state to the info and
 * cross-value layers. The y range then comes from the indicator's extent over the current x range,
 * and RSI uses fixed ticks. The axis values are shifted by the vertical offsets and by the info
 * layer's scale.
 */
package com.talrotia.chart.library.main.layer_chart.chart_view

import android.content.Context
import android.util.AttributeSet
import com.talrotia.chart.library.main.layer_chart.layers.DrawerLayer
import crossvalue.CrossValueLayer
import host.TiChartHost
import indicator.IndicatorState
import indicator.MACDState
import indicator.OBVState
import indicator.RSIState
import indicator.VOLState
import app.chart.view.StateChartView
import app.chart.layout.ChartLayoutConfig
import app.chart.model.SingletonTypes
import app.chart.range.Extent
import app.chart.range.StateViewFactory
import app.chart.range.ChartDrawer.dpToPx

class FutureQuote @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ChartController(context, attrs, defStyleAttr), TiChartHost {

    override var verticalOffset = 0f
    /**
     * When this is non-zero, this fraction of the content height replaces verticalOffset.
     */
    override var verticalOffsetPercentage = 0f

    private var tiLayer: StateChartView<*>? = null

    override val crossValueLayer = CrossValueLayer(context).apply {
        chartLayerInfoRetriever = this@FutureQuote
        crossValueLayerDrawerListener = this@FutureQuote
    }

    /**
     * Children draw in the order they are added, so the cross-value and border layers sit above
     * the indicator.
     */
    init {
        addView(backgroundLayer)
        addView(highlightLayer)
        addView(gridLineLayer)
        addView(tiLayerContainer)
        addView(scrollingIndicatorLayer)
        addView(axisLayer)
        addView(tiInfoLayer)
        addView(crossValueLayer)
        addView(borderLayer)
    }

    /**
     * createTiLayer must run before updateTiLayer so the container receives the new view. Setting
     * null empties the state lists but keeps the previous indicator view.
     */
    var state: IndicatorState? = null
        set(value) {
            field = value
            val tiStates = listOfNotNull(value)
            createTiLayer(tiStates)
            updateTiLayer()
            tiInfoLayer.states = tiStates
            setChartLayoutConfig(chartLayoutModel.config)
            val isVolOrObv = (value is VOLState) || (value is OBVState)
            chartLayoutModel.axis.useKBMFormat = isVolOrObv
            crossValueLayer.setUseKBMFormat(isVolOrObv)
            if (value is MACDState) {
                // This call goes through the override below, which forces the same pattern while
                // MACD is set.
                setNumberFormat("#,##0.00000", true)
            }
            crossValueLayer.setStates(tiStates)
            setVisible(false, false)
        }

    override fun setNumberFormat(numberFormat: String, refresh: Boolean) {
        // While MACD is active, every requested format is replaced by the five-decimal one.
        val format = if (state is MACDState) "#,##0.00000" else numberFormat
        super.setNumberFormat(format, refresh)
    }

    override fun onLayersUpdated() {
        val visibleRange = this.visibleRange
        chartMapper.yMapper.setValueRange(visibleRange.minValue.toDouble(), visibleRange.maxValue.toDouble())
        // RSI always gets the ticks 0, 30, 50, 70 and 100. Other indicators get the extent ends,
        // so a min of -2 and a max of 5 become [-2.0, 5.0].
        updateYAxis((if (state is RSIState) listOf(100.0, 70.0, 50.0, 30.0, 0.0) else listOf(visibleRange.minValue.toDouble(), visibleRange.maxValue.toDouble())).sorted())
    }

    protected fun updateTiLayer() {
        // The container is cleared first, so it holds at most one indicator view.
        tiLayerContainer.removeAllViews()
        tiLayer?.let {
            tiLayerContainer.addView(it)
        }
    }

    val visibleRange: Extent
        get() = tiLayer?.computeExtent(chartLayoutManager.xRange) ?: Extent()

    // An empty state list keeps the current TI layer.
    protected fun createTiLayer(tiStates: List<IndicatorState>) {
        tiStates.firstOrNull()?.let {
            tiLayer = StateViewFactory.createView(context, it).apply {
                chartLayerInfoRetriever = this@FutureQuote
                applyChartStyle(chartLayerData.chartStyle)
            }
        }
    }

    /**
     * Ti drops out of this list while no indicator view exists. Background and GridLine each add
     * two layers.
     */
    override val allLayers: List<DrawerLayer>
        get() = listOf(
            SingletonTypes.Background,
            SingletonTypes.Highlight,
            SingletonTypes.GridLine,
            SingletonTypes.Bar,
            SingletonTypes.Ti,
            SingletonTypes.Axis,
            SingletonTypes.TiInfo,
            SingletonTypes.CrossValue,
        ).flatMap { computeLayerValues(it) }

    override val tiStates: List<IndicatorState>
        get() = listOfNotNull(state)

    override fun computeLayerValues(type: SingletonTypes): List<DrawerLayer> {
        return when (type) {
            SingletonTypes.Background -> listOf(backgroundLayer, borderLayer)
            SingletonTypes.Highlight -> listOf(highlightLayer)
            SingletonTypes.GridLine -> listOf(gridLineLayer, scrollingIndicatorLayer)
            SingletonTypes.Bar -> listOf(barLayer)
            SingletonTypes.Ti -> listOfNotNull(tiLayer)
            SingletonTypes.Axis -> listOf(axisLayer)
            SingletonTypes.TiInfo -> listOf(tiInfoLayer)
            SingletonTypes.CrossValue -> listOf(crossValueLayer)
            else -> emptyList()
        }
    }

    /**
     * For example, a percentage of 0.1 with a content height of 400 gives 40. A percentage of 0
     * uses verticalOffset unchanged.
     */
    val yAxisValuesOffset: Float
        get() = if (verticalOffsetPercentage == 0f) verticalOffset else chartLayoutModel.chartContentModel
            .height * verticalOffsetPercentage

    override fun filterYAxisValues(yAxisValues: MutableList<Double>) {
        chartLayoutModel.axis.filter(yAxisValues, chartLayoutModel.config.isShowOnlyMinMaxValueOnYAxis, {
            // The predicate accepts every value, except for RSI, where only 0.0 and 100.0 pass.
            state !is RSIState || it == 0.0 || it == 100.0
        })
    }

    override fun measureLayoutOffset(chartLayoutConfig: ChartLayoutConfig): Float {
        // Space is reserved only when the info is drawn outside the chart and a state is set. The
        // amount is 12 dp converted to pixels, plus 5.
        return if (!chartLayoutConfig.isShowTiInfoInsideChart && state != null) {
            dpToPx(12f, context) + 5
        } else 0f
    }

    override fun adjustYAxisValues(yAxisValues: List<Double>): List<Double> {
        var values = yAxisValues

        // For RSI, or when there is no indicator view, the values are returned unchanged.
        if (state !is RSIState && tiLayer != null) {

            val offset = yAxisValuesOffset
            var tiInfoOffset = 0f

            if (chartLayoutModel.config.isShowTiInfoInsideChart) {
                // The info layer's scale is added to the first offset only when the info is drawn
                // inside the chart and the scale is positive.
                tiInfoLayer.getScale().takeIf { it > 0 }?.let { tiInfoOffset = it }
            }

            // VOL passes 0 as the second offset, so only the first offset applies.
            values = computeYAxisValues(tiInfoOffset + offset, if (state is VOLState) 0f else offset, yAxisValues)
        }

        return values
    }
}
