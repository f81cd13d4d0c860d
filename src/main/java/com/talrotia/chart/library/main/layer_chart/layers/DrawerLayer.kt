package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import app.chart.layer2.LayerDrawer
import app.chart.style.ChartStyle

/**
 * One layer of a chart view: a view that hands its canvas to its drawer, with the layout and the
 * value-to-pixel mappers of the chart it belongs to. Without a drawer or a chart it draws nothing.
 */
open class DrawerLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var drawer: LayerDrawer? = null

    /** The chart whose layout and mappers this layer draws with. */
    var chartLayerInfoRetriever: ChartLayerInfoRetriever? = null

    /** Hands the chart's style to the drawer and redraws; null keeps the drawer's paints. */
    fun applyChartStyle(style: ChartStyle?) {
        drawer?.chartStyle = style
        requestRedraw()
    }

    /** Redraws on the next frame; may be called from any thread. */
    fun requestRedraw() {
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val retriever = chartLayerInfoRetriever ?: return
        drawer?.draw(canvas, retriever.chartLayoutModel, retriever.chartMapper)
    }
}
