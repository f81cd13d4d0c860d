package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import app.chart.layer2.LayerDrawer
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartMapper
import app.chart.range.PaintFactory

/**
 * The chart's background: the whole view in the style's background colour, the chart area in its
 * own colour, and the watermark centred in the chart area while the layout shows it.
 */
class BackgroundLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : DrawerLayer(context, attrs, defStyle) {

    init {
        drawer = BackgroundDrawer(context)
    }

    private class BackgroundDrawer(context: Context) : LayerDrawer(context) {
        private val paint = PaintFactory.createFillPaint(0)

        override fun draw(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
            val base = chartStyle?.baseStyle ?: return
            paint.color = base.backgroundColor
            canvas.drawRect(layoutModel.layerModel.toRectF(), paint)
            val area = layoutModel.chartContentModel.toRect()
            paint.color = base.chartAreaBackgroundColor
            canvas.drawRect(area, paint)
            val mark = base.watermarkDrawable ?: return
            if (!layoutModel.config.isShowWatermark) return
            val w = minOf(mark.intrinsicWidth, area.width())
            val h = minOf(mark.intrinsicHeight, area.height())
            mark.setBounds(area.centerX() - w / 2, area.centerY() - h / 2, area.centerX() + w / 2, area.centerY() + h / 2)
            mark.draw(canvas)
        }
    }
}
