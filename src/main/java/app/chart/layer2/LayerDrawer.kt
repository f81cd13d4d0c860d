/*
 * Provides the base for chart layers: subclasses implement draw and use helpers that limit
 * painting to the inside or outside of the chart content rectangle. Both helpers save the canvas,
 * apply the clip, run the block, log any thrown error and restore to the saved count. Because of
 * this, a failing block never leaves its clip on the canvas for later layers. Assigning a style
 * calls onStyleChanged, which subclasses override to rebuild paints.
 */
package app.chart.layer2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Region
import android.os.Build
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartMapper
import app.resources.LogManager
import app.chart.style.ChartStyle

abstract class LayerDrawer(context: Context) {
    var chartStyle: ChartStyle? = null
        set(value) {
            field = value
            // Assigning null stores null but skips the callback, so existing paints keep the
            // previous style.
            value?.let { onStyleChanged(it) }

        }

    private val logger = LogManager.LogBuilder("LayerDrawer")

    abstract fun draw(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper)
    protected fun drawClipped(canvas: Canvas, layoutModel: ChartLayoutManager, block: (() -> Unit)?) {
        with(canvas) {
            val checkpoint = save()
            clipRect(layoutModel.chartContentModel.toRect())
            try {
                block?.invoke()
            } catch (err: Throwable) {
                logger.tag("clipChart_exception").error(err.localizedMessage ?: "UnknownError")
            }
            restoreToCount(checkpoint)
        }
    }

    protected fun drawClippedOut(canvas: Canvas, layoutModel: ChartLayoutManager, block: (() -> Unit)?) {
        with(canvas) {
            val checkpoint = save()
            // clipOutRect is available from API 26; older versions get the same exclusion through
            // the DIFFERENCE region op.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) clipOutRect(layoutModel.chartContentModel.toRect())
            else clipRect(layoutModel.chartContentModel.toRect(), Region.Op.DIFFERENCE)
            try {
                block?.invoke()
            } catch (err: Throwable) {
                logger.tag("clipOutChart_exception").error(err.localizedMessage ?: "UnknownError")
            }
            restoreToCount(checkpoint)
        }
    }

    protected open fun onStyleChanged(chartStyle: ChartStyle) {

    }

}
