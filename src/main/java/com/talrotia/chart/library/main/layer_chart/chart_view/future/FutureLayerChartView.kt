package com.talrotia.chart.library.main.layer_chart.chart_view.future

import android.content.Context
import android.util.AttributeSet
import com.talrotia.chart.library.main.layer_chart.chart_view.ChartController
import com.talrotia.chart.library.main.layer_chart.layers.DrawerLayer
import com.talrotia.chart.library.main.layer_chart.layers.future.FutureDefaultLayer
import com.talrotia.chart.library.main.layer_chart.layers.future.FutureIndexLayer
import com.talrotia.chart.library.main.layer_chart.layers.future.FutureLabelLayer
import crossvalue.CrossValueLayer
import indicator.IndicatorState
import app.chart.layout.ChartLayoutConfig
import app.chart.model.SingletonTypes
import app.chart.range.Extent

/**
 * The price chart of the futures board: the contract's closes ("default" data) as a line over its
 * index's closes ("index" data) as an area, with the chart's title and the two codes as labels.
 */
class FutureLayerChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ChartController(context, attrs, defStyleAttr) {

    private val defaultLayer = FutureDefaultLayer(context).apply {
        chartLayerInfoRetriever = this@FutureLayerChartView
    }

    private val indexLayer = FutureIndexLayer(context).apply {
        chartLayerInfoRetriever = this@FutureLayerChartView
    }

    private val labelLayer = FutureLabelLayer(context).apply {
        chartLayerInfoRetriever = this@FutureLayerChartView
    }

    override val crossValueLayer = CrossValueLayer(context).apply {
        chartLayerInfoRetriever = this@FutureLayerChartView
        crossValueLayerDrawerListener = this@FutureLayerChartView
    }

    // The add order is the drawing order: the contract line above the index area, labels and the
    // cross value above both.
    init {
        addView(backgroundLayer)
        addView(gridLineLayer)
        addView(indexLayer)
        addView(defaultLayer)
        addView(axisLayer)
        addView(labelLayer)
        addView(crossValueLayer)
        addView(borderLayer)
    }

    fun setDrawDefaultHorizontalGridLine(draw: Boolean) {
        gridLineLayer.visibility = if (draw) VISIBLE else GONE
    }

    fun setTitle(title: String) {
        labelLayer.chartName = title
    }

    /** The contract's label and its index's (none when the contract has no index). */
    fun setCodeLabels(futureLabel: String, indexLabel: String?) {
        labelLayer.labels = futureLabel to (indexLabel ?: "")
    }

    // The y range spans both lines in the visible bars.
    override fun onLayersUpdated() {
        val xMapper = chartMapper.xMapper
        val extent = defaultLayer.computeExtent(xMapper) ?: Extent(Double.NaN, Double.NaN)
        indexLayer.computeExtent(xMapper)?.let { extent.includeAll(it) }
        chartMapper.yMapper.setValueRange(extent.minValue.toDouble(), extent.maxValue.toDouble())
        updateYAxis(listOf(extent.minValue.toDouble(), extent.maxValue.toDouble()))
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
            SingletonTypes.Bar -> listOf(indexLayer, defaultLayer)
            SingletonTypes.Axis -> listOf(axisLayer, labelLayer)
            SingletonTypes.CrossValue -> listOf(crossValueLayer)
            else -> emptyList()
        }
    }

    override fun measureLayoutOffset(config: ChartLayoutConfig): Float = 0f
}
