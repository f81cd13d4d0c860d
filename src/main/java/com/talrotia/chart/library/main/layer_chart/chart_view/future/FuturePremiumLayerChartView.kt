package com.talrotia.chart.library.main.layer_chart.chart_view.future

import android.content.Context
import android.util.AttributeSet
import app.chart.layout.ChartLayoutConfig
import app.chart.model.SingletonTypes
import app.chart.range.ChartDrawer.dpToPx
import com.talrotia.chart.library.main.layer_chart.chart_view.ChartController
import com.talrotia.chart.library.main.layer_chart.layers.DrawerLayer
import com.talrotia.chart.library.main.layer_chart.layers.future.FutureLabelLayer
import com.talrotia.chart.library.main.layer_chart.layers.future.FutureValuesLayer
import crossvalue.CrossValueLayer
import indicator.IndicatorState

/**
 * The premium chart under a futures price chart: each bar's premium over the index as a bar up
 * or down from a middle line, with its title in a band above.
 */
class FuturePremiumLayerChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ChartController(context, attrs, defStyleAttr) {

    private val valuesLayer = FutureValuesLayer(context).apply { chartLayerInfoRetriever = this@FuturePremiumLayerChartView }
    private val labelLayer = FutureLabelLayer(context).apply { chartLayerInfoRetriever = this@FuturePremiumLayerChartView }

    override val crossValueLayer = CrossValueLayer(context).apply {
        chartLayerInfoRetriever = this@FuturePremiumLayerChartView
        crossValueLayerDrawerListener = this@FuturePremiumLayerChartView
    }

    init {
        addView(backgroundLayer)
        addView(valuesLayer)
        addView(axisLayer)
        addView(labelLayer)
        addView(crossValueLayer)
        addView(borderLayer)
    }

    override val tiStates: List<IndicatorState> = emptyList()

    override val allLayers: List<DrawerLayer>
        get() = listOf(
            SingletonTypes.Background, SingletonTypes.Bar, SingletonTypes.Axis, SingletonTypes.TiInfo, SingletonTypes.CrossValue
        ).flatMap { computeLayerValues(it) }

    override fun computeLayerValues(type: SingletonTypes): List<DrawerLayer> = when (type) {
        SingletonTypes.Background -> listOf(backgroundLayer, borderLayer)
        SingletonTypes.Bar -> listOf(valuesLayer)
        SingletonTypes.Axis -> listOf(axisLayer)
        SingletonTypes.TiInfo -> listOf(labelLayer)
        SingletonTypes.CrossValue -> listOf(crossValueLayer)
        else -> emptyList()
    }

    fun setTitle(title: String) {
        labelLayer.chartName = title
    }

    /** The y axis is even about zero, from the largest premium in view down to its negative. */
    override fun onLayersUpdated() {
        val range = valuesLayer.computeExtent(chartMapper.xMapper) ?: return
        if (range.isEmpty()) return
        chartMapper.yMapper.setValueRange(range.minValue.toDouble(), range.maxValue.toDouble())
        updateYAxis(listOf(range.minValue.toDouble(), range.maxValue.toDouble()))
    }

    /** The band above the chart that holds the title. */
    override fun measureLayoutOffset(config: ChartLayoutConfig): Float = dpToPx(config.futureLabelSize, context)
}
