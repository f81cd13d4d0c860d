/*
 * Wraps ReferenceLineLayer so it contributes nothing while enabled is false: computeExtent returns
 * a default Extent() and draw does nothing. Style changes always run the parent handler first,
 * then override the line color with the second moving-average color when one is present.
 */
package chart

import android.content.Context
import android.graphics.Canvas
import app.chart.style.ChartStyle
import app.chart.layer2.ReferenceLineLayer
import app.chart.layout.ChartLayoutManager
import app.chart.range.AxisMapper
import app.chart.range.ChartMapper
import app.chart.range.Extent

/** 可开关折线图，扩展 ReferenceLineLayer。 */
class ToggleableChart(context: Context) : ReferenceLineLayer(context) {
    /**
     * Starts false, so the layer stays hidden until it is turned on.
     */
    var enabled = false
    override fun computeExtent(xMapper: AxisMapper): Extent =
            if (enabled) super.computeExtent(xMapper) else Extent()

    override fun draw(
            canvas: Canvas,
            layoutModel: ChartLayoutManager,
            mappers: ChartMapper
    ) {
        if (enabled) super.draw(canvas, layoutModel, mappers)
    }

    override fun onStyleChanged(chartStyle: ChartStyle) {
        super.onStyleChanged(chartStyle)
        chartStyle.maColors?.let { segments -> linePaint.color = segments.secondColor }
    }
}
