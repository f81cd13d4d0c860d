/*
 * Keeps the rectangles a chart is drawn in and derives the axis bands and content edges from the
 * current ChartLayoutConfig. layerModel is the whole layer. chartContentModel is the plot area:
 * applyConfig rewrites it whenever config is assigned and passes the new rect to layoutListener.
 * The derived properties are recomputed on each read, so they follow later changes to either
 * model.
 */
package app.chart.layout

import android.content.res.Resources
import android.graphics.Rect
import android.graphics.RectF
import kotlin.math.abs

class ChartLayoutManager(
    val layerModel: LayoutModel = LayoutModel(),
    val chartContentModel: LayoutModel = LayoutModel(),
    val axis: YAxisValueContainer = YAxisValueContainer(),
    private val layoutListener: ((RectF) -> Unit)? = null
) {
    /**
     * The initializer applies the default config, so chartContentModel is set from construction
     * on.
     */
    var config: ChartLayoutConfig = ChartLayoutConfig.ChartLayoutConfigBuilder()
        .build()
        .also { applyConfig(it) }
        set(config) {
            field = config
            this.applyConfig(config)
        }

    /**
     * Width of the Y label column: a 1000 px layer with widthPercent 0.88 gives 120, and a hidden
     * Y axis gives 0.
     */
    val leftAxisWidth: Float get() = if (config.isShowYAxis) (layerModel.width * (1 - config.widthPercent)) else 0f

    /**
     * Height of the time label band, never below 50: an 800 px layer at 0.95 gives 40, which is
     * raised to 50.
     */
    val rightAxisWidth: Float get() = if (config.isShowXAxis) ((layerModel.height * (1 - config.heightPercent)).coerceAtLeast(50f)) else 0f

    /**
     * With a right-side Y axis the column starts at layer right 1000 minus 120, which is 880.
     */
    val leftOffset: Float get() = if (config.isUseLeftYAxis) 0f else (layerModel.right - leftAxisWidth)

    fun getInfoWidthOffset(): Float {
        return this.config.infoWidthOffset
    }

    /**
     * Comes to 120 with a left axis, or to layerModel.right (1000) with a right axis.
     */
    val contentLeft: Float get() = leftOffset + leftAxisWidth

    /** 比例构成的内容区域的【顶部坐标】 */
    val contentTop: Float get() = (if (config.isUseTransparentAxis) chartContentModel else layerModel).top

    /** 比例构成的内容区域的【底部坐标】 */
    val contentBottom: Float get() = (if (config.isUseTransparentAxis) chartContentModel else layerModel).bottom


    /**
     * Left and right are measured from 0 using layerModel.width, not its left edge. Top and bottom
     * start from chartContentModel's current values, so the result depends on what that model held
     * before the call. For example, content height 800, top 0, heightPercent 0.95 and density 2
     * remove max(40, 50) - 2 = 48, so a bottom of 800 becomes 752, and it never falls below top.
     */
    private fun applyConfig(config: ChartLayoutConfig) {
        val density = Resources.getSystem().displayMetrics.density

        val left = if (config.isUseLeftYAxis && !config.isUseTransparentAxis && config.isShowYAxis) (layerModel.width * (1 - config.widthPercent)) else 0f

        val top = chartContentModel.top

        val right = if (!config.isUseLeftYAxis && !config.isUseTransparentAxis && config.isShowYAxis) (layerModel.width * config.widthPercent) else layerModel.width

        val bottom = (chartContentModel.bottom - (if (config.isShowXAxis) ((((chartContentModel.height - top) * (1 - config.heightPercent)).coerceAtLeast(50f)) - density) else 0f)).coerceAtLeast(top)

        RectF(left, top, right, bottom).also { rect ->
            chartContentModel.setFromRectF(rect)
            layoutListener?.invoke(rect)
        }
    }


    /** 比例构成的【内容高度】 */
    val contentExtent: Float get() = abs(contentBottom - contentTop)

    /**
     * Because this is a data class, equals and hashCode use the current edges, and set() changes
     * those edges.
     */
    data class LayoutModel(
        private var _left: Float = 0f,
        private var _top: Float = 0f,
        private var _right: Float = 0f,
        private var _bottom: Float = 0f
    ) {
        val left: Float get() = _left

        val top: Float get() = _top

        val right: Float get() = _right

        val bottom: Float get() = _bottom

        val width: Float get() = toRectF().width()

        val height: Float get() = toRectF().height()

        fun toRect(): Rect {
            val rect = Rect()
            // roundOut floors left and top and ceils right and bottom, so the integer rect covers
            // the float one.
            toRectF().roundOut(rect)
            return rect
        }

        fun toRectF() = RectF(left, top, right, bottom)

        fun set(left: Float, top: Float, right: Float, bottom: Float) {
            this._left = left
            this._top = top
            this._right = right
            this._bottom = bottom
        }

        fun setFromRectF(rect: RectF) {
            set(rect.left, rect.top, rect.right, rect.bottom)
        }
    }

}
