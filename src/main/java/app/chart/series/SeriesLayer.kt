/*
 * Draws the stacked label rows for a list of indicator states. setModels and setData each rebuild
 * the renderer list, creating one renderer per state in models order and binding that state's
 * TiData when its type matches. draw then aligns every renderer to a shared base top and stacks
 * them downward. Number format and style are kept in fields so each rebuild reapplies them, while
 * setAlpha reaches only the renderers that exist when it is called.
 */
package app.chart.series

import android.content.Context
import android.graphics.Canvas
import app.chart.layer2.ChartLayerBase
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartMapper
import app.chart.style.ChartStyle
import app.chart2.EmaLegendLayer
import app.chart3.SarIndicatorRenderer
import app.chart.LineLabelRenderer
import app.indicator.BBTiData
import app.indicator.DMITiData
import app.indicator.EMATiData
import app.indicator.KDJTiData
import app.indicator.MACDTiData
import app.indicator.OBVTiData
import app.indicator.ROCTiData
import app.indicator.RSITiData
import app.indicator.STCFastTiData
import app.indicator.STCSlowTiData
import app.indicator.SARTiData
import app.indicator.SMATiData
import app.indicator.TiData
import app.indicator.VOLTiData
import app.indicator.WILLPRTiData
import app.indicator.WMATiData
import adx.AdxLayer
import macd.MacdLabelLayout
import chart.obv.ObvLayer
import chart.roc.RocLayer
import chart.rsi.RsiLayer
import chart.sma.SmaLabelRenderer
import chart.stcfast.StcFastLayer
import chart.stcslow.StcSlowLayer
import stochastic.StochasticLayer
import chart.vol.VolLayer
import app.chart.renderer.LineLabelRenderer as WillPrLayer
import chart.wma.WmaLayer
import indicator.BBState
import indicator.DMIState
import indicator.EMAState
import indicator.IndicatorState
import indicator.KDJState
import indicator.MACDState
import indicator.OBVState
import indicator.ROCState
import indicator.RSIState
import indicator.SARState
import indicator.SMAState
import indicator.STCFastState
import indicator.STCSlowState
import indicator.VOLState
import indicator.WillPrState
import indicator.WmaState

class SeriesLayer(private val context: Context) : ChartLayerBase(context) {
    /**
     * Order here is the top-to-bottom drawing order, and rebuildElements makes one renderer per
     * entry.
     */
    private var models: List<IndicatorState> = emptyList()
    /**
     * This format goes to every renderer except MacdLabelLayout, ObvLayer and VolLayer, both on
     * rebuild and through setNumberFormat.
     */
    private var numberFormat: String = "#,##0.000"
    private val elements = arrayListOf<BaseLabelRenderer<*>>()
    /**
     * Keyed by the state objects, so lookups in rebuildElements depend on the states' equals and
     * hashCode. get exposes this live map.
     */
    private val dataMap = hashMapOf<IndicatorState, TiData>()

    override fun get(): Any = dataMap

    /**
     * A state with no entry in dataMap, or with data of another TiData type, still gets a
     * renderer, just without bound data.
     */
    private fun rebuildElements() {
        elements.clear()
        models.forEach { model ->
            val drawer: BaseLabelRenderer<*> = when (model) {
                is BBState -> LineLabelRenderer(context, model).apply {
                    (dataMap[model] as? BBTiData)?.let { data ->
                        bindData(data)
                    }
                }
                is EMAState -> EmaLegendLayer(context, model).apply {
                    (dataMap[model] as? EMATiData)?.let { data -> bindData(data) }
                }
                is SARState -> SarIndicatorRenderer(context, model).apply {
                    (dataMap[model] as? SARTiData)?.let { data -> bindData(data) }
                }
                is SMAState -> SmaLabelRenderer(context, model).apply {
                    (dataMap[model] as? SMATiData)?.let { data -> bindData(data) }
                }
                is WmaState -> WmaLayer(context, model).apply {
                    (dataMap[model] as? WMATiData)?.let { data -> bindData(data) }
                }
                is DMIState -> AdxLayer(context, model).apply {
                    (dataMap[model] as? DMITiData)?.let { data ->
                        bindData(data)
                    }
                }
                is KDJState -> StochasticLayer(context, model).apply {
                    (dataMap[model] as? KDJTiData)?.let { data ->
                        bindData(data)
                    }
                }
                is MACDState -> MacdLabelLayout(context, model).apply {
                    (dataMap[model] as? MACDTiData)?.let { data -> bindData(data) }
                }
                is OBVState -> ObvLayer(context, model).apply {
                    (dataMap[model] as? OBVTiData)?.let { data ->
                        bindData(data)
                    }
                }
                is ROCState -> RocLayer(context, model).apply {
                    (dataMap[model] as? ROCTiData)?.let { data -> bindData(data) }
                }
                is RSIState -> RsiLayer(context, model).apply {
                    (dataMap[model] as? RSITiData)?.let { data -> bindData(data) }
                }
                is STCFastState -> StcFastLayer(context, model).apply {
                    (dataMap[model] as? STCFastTiData)?.let { data -> bindData(data) }
                }
                is STCSlowState -> StcSlowLayer(context, model).apply {
                    (dataMap[model] as? STCSlowTiData)?.let { data -> bindData(data) }
                }
                is VOLState -> VolLayer(context, model).apply {
                    (dataMap[model] as? VOLTiData)?.let { data -> bindData(data) }
                }
                is WillPrState -> WillPrLayer(context, model).apply {
                    (dataMap[model] as? WILLPRTiData)?.let { data ->
                        bindData(data)
                    }
                }
            }
            // Each new renderer takes this layer's current style, so a rebuild after
            // onStyleChanged keeps the new style.
            drawer.chartStyle = chartStyle
            // These three renderer types keep their own format and never receive numberFormat.
            if (drawer is MacdLabelLayout) {
                // do nothing
            } else if (drawer is ObvLayer) {
                // do nothing
            } else if (drawer is VolLayer) {
                // do nothing
            } else {
                drawer.format = numberFormat
            }

            elements.add(drawer)
        }
    }

    override fun draw(
        canvas: Canvas,
        layoutModel: ChartLayoutManager,
        mappers: ChartMapper
    ) {
        synchronized(elements.toList()) {
            // Every renderer gets the smallest measureTop among them as its baseTop. With no
            // renderers, minOfOrNull is null and nothing is assigned.
            val minTop = elements.minOfOrNull { it.measureTop(layoutModel) }
            if (minTop != null) {
                elements.forEach { e ->
                    e.baseTop = minTop
                }
            }
            // 根據反轉狀態決定從哪裡開始繪製
            var top = if (layoutModel.config.isShowTiInfoInsideChart) {
                // Stacking starts at the chart content's top when info is shown inside the chart,
                // and otherwise at the layer's top.
                layoutModel.chartContentModel.top
            } else {
                layoutModel.layerModel.top
            }
            // Each drawAt returns the height it used, which pushes the next renderer down. Heights
            // 20 and 30 from a top of 100 put the second renderer at 120 and leave top at 150.
            elements.forEach { e ->
                val h = e.drawAt(canvas, layoutModel, top)
                top += h
            }
        }
    }

    override fun onStyleChanged(chartStyle: ChartStyle) {
        super.onStyleChanged(chartStyle)
        // Forwards the style to the current renderers, and later rebuilds copy chartStyle
        // themselves.
        elements.forEach { it.chartStyle = chartStyle }
    }

    fun getTotalHeight(): Float {
        // Sums in Double and then narrows to Float, giving 0 when there are no renderers.
        return elements.sumOf { it.height.toDouble() }.toFloat()
    }

    /**
     * Copies the entries, so later changes to the caller's map are not seen until setData runs
     * again. The whole renderer list is then rebuilt.
     */
    fun setData(data: Map<IndicatorState, TiData>) {
        dataMap.clear()
        dataMap.putAll(data)
        rebuildElements()
    }

    fun setAlpha(alpha: Int) {
        // rebuildElements does not reapply alpha, so renderers created by a later setData or
        // setModels start without it.
        elements.forEach { it.setAlpha(alpha) }
    }

    fun setNumberFormat(value: String) {
        // Stored so that renderers from later rebuilds get the same format.
        numberFormat = value
        elements.filter { it !is MacdLabelLayout && it !is ObvLayer && it !is VolLayer }
            .forEach { it.format = value }
    }

    fun setModels(value: List<IndicatorState>) {
        // Rebuilds against the current dataMap, so once both are set, the order of calls to
        // setModels and setData does not change the result.
        models = value
        rebuildElements()
    }

}
