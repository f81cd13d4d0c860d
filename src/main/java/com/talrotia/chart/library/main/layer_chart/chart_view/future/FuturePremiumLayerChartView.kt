package com.talrotia.chart.library.main.layer_chart.chart_view.future

import android.content.Context
import android.util.AttributeSet
import com.talrotia.chart.library.main.layer_chart.chart_view.ChartController
import com.talrotia.chart.library.main.layer_chart.layers.DrawerLayer
import com.talrotia.chart.library.main.layer_chart.layers.future.FutureLabelLayer
import com.talrotia.chart.library.main.layer_chart.layers.future.FutureValuesLayer
import crossvalue.CrossValueLayer
import indicator.IndicatorState
import app.chart.layout.ChartLayoutConfig
import app.chart.model.SingletonTypes

/**
 * The premium chart under the futures board's price chart (they share one data adapter and one
 * x range): the contract's premium over its index as bars, with the chart's title.
 */
class FuturePremiumLayerChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ChartController(context, attrs, defStyleAttr) {

    private val valuesLayer = FutureValuesLayer(context).apply {
        chartLayerInfoRetriever = this@FuturePremiumLayerChartView
    }

    private val labelLayer = FutureLabelLayer(context).apply {
        chartLayerInfoRetriever = this@FuturePremiumLayerChartView
    }

    override val crossValueLayer = CrossValueLayer(context).apply {
        chartLayerInfoRetriever = this@FuturePremiumLayerChartView
        crossValueLayerDrawerListener = this@FuturePremiumLayerChartView
    }

    init {
        addView(backgroundLayer)
        addView(gridLineLayer)
        addView(valuesLayer)
        addView(axisLayer)
        addView(labelLayer)
        addView(crossValueLayer)
        addView(borderLayer)
    }

    fun setTitle(title: String) {
        labelLayer.chartName = title
    }

    // The y range runs from the lowest to the highest premium of the visible bars, and through 0.
    override fun onLayersUpdated() {
        val xRange = chartMapper.xMapper.valueRange
        val premiums = premiums().filterIndexed { i, _ -> i >= xRange.minValue.toDouble() && i <= xRange.maxValue.toDouble() }
        val min = minOf(0.0, premiums.minOrNull() ?: 0.0)
        val max = maxOf(0.0, premiums.maxOrNull() ?: 0.0)
        chartMapper.yMapper.setValueRange(min, max)
        updateYAxis(listOf(min, max))
    }

    /** The contract's close less its index's close, bar by bar of the contract's display data. */
    private fun premiums(): List<Double> {
        val container = chartLayerData.dataContainer ?: return emptyList()
        val futures = container.getDataPair("default")?.displayChartData?.chartDataMap ?: return emptyList()
        val index = container.getDataPair("index")?.displayChartData?.chartDataMap ?: return emptyList()
        return futures.map { (time, values) -> values.close - (index[time]?.close ?: Double.NaN) }
            .filterNot { it.isNaN() }
    }

    override val allLayers: List<DrawerLayer>
        get() = listOf(
            SingletonTypes.Background,
            SingletonTypes.GridLine,
            SingletonTypes.Bar,
            SingletonTypes.Axis,
            SingletonTypes.CrossValue,
        ).flatMap { computeLayerValues(it) }

    override val tiStates: List<IndicatorState>
        get() = emptyList()

    override fun computeLayerValues(type: SingletonTypes): List<DrawerLayer> {
        return when (type) {
            SingletonTypes.Background -> listOf(backgroundLayer, borderLayer)
            SingletonTypes.GridLine -> listOf(gridLineLayer)
            SingletonTypes.Bar -> listOf(valuesLayer)
            SingletonTypes.Axis -> listOf(axisLayer, labelLayer)
            SingletonTypes.CrossValue -> listOf(crossValueLayer)
            else -> emptyList()
        }
    }

    override fun measureLayoutOffset(config: ChartLayoutConfig): Float = 0f
}
