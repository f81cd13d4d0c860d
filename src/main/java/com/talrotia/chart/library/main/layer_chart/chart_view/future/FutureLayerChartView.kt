package com.talrotia.chart.library.main.layer_chart.chart_view.future

import android.content.Context
import android.util.AttributeSet
import app.chart.layout.ChartLayoutConfig
import app.chart.model.SingletonTypes
import app.chart.range.ChartDrawer.dpToPx
import app.chart.range.Extent
import com.talrotia.chart.library.main.layer_chart.chart_view.ChartController
import com.talrotia.chart.library.main.layer_chart.layers.DrawerLayer
import com.talrotia.chart.library.main.layer_chart.layers.future.FutureDefaultLayer
import com.talrotia.chart.library.main.layer_chart.layers.future.FutureIndexLayer
import com.talrotia.chart.library.main.layer_chart.layers.future.FutureLabelLayer
import com.talrotia.chart.library.main.layer_chart.layers.future.FutureToggleLayer
import crossvalue.CrossValueLayer
import indicator.IndicatorState
import indicator.mapper.ExtentProvider

/**
 * The price chart of a futures watchlist row: the future's closes as a line over the index as an
 * area, the previous close as a line while the data switches it on, and a title with the two
 * codes in a band above the chart.
 */
class FutureLayerChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ChartController(context, attrs, defStyleAttr) {

    private val indexLayer = FutureIndexLayer(context).apply { chartLayerInfoRetriever = this@FutureLayerChartView }
    private val defaultLayer = FutureDefaultLayer(context).apply { chartLayerInfoRetriever = this@FutureLayerChartView }
    private val prevCloseLayer = FutureToggleLayer(context).apply { chartLayerInfoRetriever = this@FutureLayerChartView }
    private val labelLayer = FutureLabelLayer(context).apply { chartLayerInfoRetriever = this@FutureLayerChartView }

    override val crossValueLayer = CrossValueLayer(context).apply {
        chartLayerInfoRetriever = this@FutureLayerChartView
        crossValueLayerDrawerListener = this@FutureLayerChartView
    }

    private var drawGridLine = false

    init {
        addView(backgroundLayer)
        addView(gridLineLayer)
        addView(indexLayer)
        addView(defaultLayer)
        addView(prevCloseLayer)
        addView(axisLayer)
        addView(labelLayer)
        addView(crossValueLayer)
        addView(borderLayer)
    }

    override val tiStates: List<IndicatorState> = emptyList()

    override val allLayers: List<DrawerLayer>
        get() = listOf(
            SingletonTypes.Background, SingletonTypes.GridLine, SingletonTypes.Bar, SingletonTypes.Overlay,
            SingletonTypes.Axis, SingletonTypes.TiInfo, SingletonTypes.CrossValue
        ).flatMap { computeLayerValues(it) }

    override fun computeLayerValues(type: SingletonTypes): List<DrawerLayer> = when (type) {
        SingletonTypes.Background -> listOf(backgroundLayer, borderLayer)
        SingletonTypes.GridLine -> if (drawGridLine) listOf(gridLineLayer) else emptyList()
        SingletonTypes.Bar -> listOf(indexLayer, defaultLayer)
        SingletonTypes.Overlay -> listOf(prevCloseLayer)
        SingletonTypes.Axis -> listOf(axisLayer)
        SingletonTypes.TiInfo -> listOf(labelLayer)
        SingletonTypes.CrossValue -> listOf(crossValueLayer)
        else -> emptyList()
    }

    /** Horizontal grid lines at the y ticks; off until asked for. */
    fun setDrawDefaultHorizontalGridLine(draw: Boolean) {
        drawGridLine = draw
        gridLineLayer.visibility = if (draw) VISIBLE else GONE
    }

    fun setTitle(title: String) {
        labelLayer.chartName = title
    }

    /** The future's code and the index's code, shown in the colours of their lines. */
    fun setCodeLabels(code: String, indexCode: String?) {
        labelLayer.labels = code to indexCode.orEmpty()
    }

    /** The y axis spans the future, the index and the previous close in view, with ticks at both ends. */
    override fun onLayersUpdated() {
        val xMapper = chartMapper.xMapper
        val range = Extent(Double.NaN, Double.NaN)
        computeLayerValues(SingletonTypes.Bar).plus(prevCloseLayer).filterIsInstance<ExtentProvider>()
            .mapNotNull { it.computeExtent(xMapper) }.forEach { range.include(it) }
        if (range.isEmpty()) return
        chartMapper.yMapper.setValueRange(range.minValue.toDouble(), range.maxValue.toDouble())
        updateYAxis(listOf(range.minValue.toDouble(), range.maxValue.toDouble()))
    }

    /** The band above the chart that holds the title and the codes. */
    override fun measureLayoutOffset(config: ChartLayoutConfig): Float = dpToPx(config.futureLabelSize, context)
}
