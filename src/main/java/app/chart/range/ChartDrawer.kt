package app.chart.range

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import androidx.annotation.ColorInt
import com.talrotia.chart.library.data.OriginalChartValues

/**
 * Main chart drawer
 */
object ChartDrawer {

    /*
    Drawables
     */

    /**
     * Gradient drawable
     *
     * @param colors
     * @return
     */
    @JvmStatic
    fun createGradientDrawable(colors: List<Int>): GradientDrawable = GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM,
        colors.toIntArray()
    ).apply {
        gradientType = GradientDrawable.LINEAR_GRADIENT
        shape = GradientDrawable.RECTANGLE
    }


    /*
    ChartPath
     */

    /**
     * Create horizontal line spanning across full screen width
     *
     * @param y the y of the path
     */
    @JvmStatic
    fun createHorizontalLine(mapper: ChartMapper, y: Float): ChartPath {
        return mapper.xMapper.pixelRange.let { range ->
            ChartPath().apply {
                moveTo(range.minValue.toFloat(), y)
                lineTo(range.maxValue.toFloat(), y)
            }
        }
    }

    /**
     * Build line path
     *
     * @param mapper
     * @param list
     * @return
     */
    @Suppress("MoveVariableDeclarationIntoWhen")
    private fun buildLinePath(mapper: ChartMapper, list: List<Number>): ChartPath {
        // find the first and the last value that is not NaN
        val firstValueIndex = list.indexOfFirst { !it.toDouble().isNaN() }
        val lastValueIndex  = list.indexOfLast { !it.toDouble().isNaN() }

        return ChartPath().apply {
            when {
                // Takes the polyline branch unless exactly one non-NaN value exists. An all-NaN
                // list gives -1 for both indices and still takes this branch, drawing nothing.
                firstValueIndex != lastValueIndex || firstValueIndex == -1 -> {
                    val range = mapper.xMapper.valueRange
                        .takeIf { it.maxValue.toDouble() > it.minValue.toDouble() } ?: return@apply
                    // Pads the visible range by 1.5 indices on each side so segments run off the
                    // screen edges instead of stopping at the first visible point. With start 10.2
                    // and end 30.7, indices 8 through 33 are visited.
                    val from = (range.minValue.toDouble() - 1.5).toInt()
                    val to = (range.maxValue.toDouble() + 1.5).toInt() + 1
                    reset()
                    var count = 0
                    for (index in from..to) {
                        // Out-of-range indices, including negatives produced by the padding,
                        // return null and are skipped.
                        val number = list.getOrNull(index)
                        // NaN doubles are skipped
                        val value = number?.takeUnless { (it as? Double)?.isNaN() == true }

                        if (value != null) {
                            val mappedX     = mapper.xMapper.mapIndex(index)
                            val mappedY     = mapper.yMapper.mapValue(value)
                            // The first non-null value starts the path, so a gap of NaNs is
                            // bridged by a straight segment rather than breaking the line.
                            if (count == 0) moveTo(mappedX, mappedY)
                            else lineTo(mappedX, mappedY)
                            count++
                        }
                    }
                    isClosed = false
                }
                else -> {
                    // The single non-NaN value becomes a vertical stroke from its y down to the
                    // bottom of the screen. isClosed flags this case for drawWithClip.
                    val value = list.getOrNull(firstValueIndex) ?: return@apply
                    val mappedX = mapper.xMapper.mapIndex(firstValueIndex)
                    val mappedY = mapper.yMapper.mapValue(value)

                    // only one point to draw
                    reset()
                    moveTo(mappedX, mappedY)
                    lineTo(mappedX, mapper.yMapper.pixelRange.maxValue.toFloat())
                    isClosed = true
                }
            }
        }
    }

    /*
    Draw functions, high level abstraction, meaning they can completely ignore view's padding
     */

    /**
     * Draw candles
     *
     */
    @JvmStatic
    fun drawCandles(
        context: Context,
        canvas: Canvas,
        mapper: ChartMapper,
        data: List<OriginalChartValues>,
        @ColorInt
        upColor: Int,
        @ColorInt
        downColor: Int
    ) {



        // paint to draw with
        val lineWidth = computeBarWidth(mapper.xMapper)
        val paint = PaintFactory.PaintBuilder.createPaintWith(context) { setColor(upColor) }
        val range = mapper.xMapper.valueRange
            .takeIf { it.maxValue.toDouble() > it.minValue.toDouble() } ?: return
        val from = range.minValue.toDouble().toInt()
        // The upper bound is raised to at least 10 and widened by one, so at least indices up to
        // 11 are visited. Indices past the data are skipped by getOrNull.
        val to = range.maxValue.toDouble().toInt().coerceAtLeast(10) + 1
        for (i in from..to) {
            val value = data.getOrNull(i)
            if (value != null) {
                val mappedX = mapper.xMapper.mapIndex(i)
                val mappedOpen = mapper.yMapper.mapValue(value.open)
                val mappedHigh = mapper.yMapper.mapValue(value.high)
                val mappedLow = mapper.yMapper.mapValue(value.low)
                val mappedClose = mapper.yMapper.mapValue(value.close)

                // Only a strictly falling bar (open > close) uses downColor, so an unchanged bar
                // is drawn in upColor.
                paint.color = if (value.open > value.close) downColor else upColor
                canvas.drawLine(mappedX, mappedHigh, mappedX, mappedLow, paint)
                // The open tick extends left of the wick and the close tick extends right, each
                // lineWidth long.
                canvas.drawLine(mappedX - lineWidth, mappedOpen, mappedX, mappedOpen, paint)
                canvas.drawLine(mappedX, mappedClose, mappedX + lineWidth, mappedClose, paint)
            }
        }
    }

    /**
     * Draw ohlc bars
     *
     */
    @JvmStatic
    fun drawOhlcBars(
        context: Context,
        canvas: Canvas,
        mapper: ChartMapper,
        data: List<OriginalChartValues>,
        lineWidth: Float,
        @ColorInt
        upColor: Int,
        @ColorInt
        downColor: Int
    ) {
        // paint to draw with
        val xOffset = computeBarWidth(mapper.xMapper)
        // Holds the wick paint, whose color is switched per bar, then the stroke paint for rising
        // bodies and the fill paint for falling bodies.
        val paints = Triple(
            PaintFactory.PaintBuilder.createPaintWith(context) { setColor(upColor) },
            PaintFactory.PaintBuilder.createPaintWith(context) {
                setColor(upColor)
                setStrokeWidth(lineWidth)
            },
            PaintFactory.createFillPaint(downColor)
        )
        mapper.xMapper.valueRange.takeIf { it.maxValue.toDouble() > it.minValue.toDouble() }?.also { range ->
            val from = range.minValue.toDouble().toInt()
            val to = range.maxValue.toDouble().toInt() + 1
            for (index in from..to) {
                val value = data.getOrNull(index) ?: continue
                val mappedX     = mapper.xMapper.mapIndex(index)
                val mappedOpen  = mapper.yMapper.mapValue(value.open)
                val mappedHigh  = mapper.yMapper.mapValue(value.high)
                val mappedLow   = mapper.yMapper.mapValue(value.low)
                val mappedClose = mapper.yMapper.mapValue(value.close)

                // upper and lower are body edges in screen coordinates. They are swapped for
                // falling bars so that upper is the smaller y on a y-down canvas.
                val (upper, lower, paint) = when {
                    value.open > value.close -> {
                        // invert
                        paints.first.color = downColor
                        Triple(mappedClose, mappedOpen, paints.third)
                    }
                    else -> {
                        paints.first.color = upColor
                        Triple(mappedOpen, mappedClose, paints.second)
                    }
                }
                // The wick above the body is drawn only when the high lies above the body top,
                // which avoids zero-length lines.
                if (mappedHigh < lower) {
                    canvas.drawLine(mappedX, mappedHigh, mappedX, lower, paints.first)
                }
                if (mappedLow > upper) {
                    canvas.drawLine(mappedX, mappedLow, mappedX, upper, paints.first)
                }
                canvas.drawRect(mappedX - xOffset, upper, mappedX + xOffset, lower, paint)
            }
        }
    }

    /**
     * Draw dots
     */
    @JvmStatic
    fun drawDots(canvas: Canvas, mapper: ChartMapper, data: List<Number>, radius: Float, dotPaint: Paint) {
        // Dots come from the recorded path points, so NaN values and points outside the padded
        // visible range get no dot.
        buildLinePath(mapper, data).points.forEach {
            canvas.drawCircle(it.x, it.y, radius, dotPaint)
        }
    }

    /**
     * Draw chart path with the area below it filled by the given drawable
     *
     */
    @JvmStatic
    fun drawFilledArea(
        context: Context,
        canvas: Canvas,
        mapper: ChartMapper,
        data: List<Number>,
        @ColorInt
        lineColor: Int,
        linePaint: Paint?,
        fillDrawable: Drawable?
    ) {
        // The fill is drawn inside the clip before the line, so the line stroke sits on top of the
        // fill.
        drawWithClip(context, canvas, mapper, data, lineColor, linePaint) { c, fillPath ->

            val save = c.save()
            // enable clip path before drawing
            c.clipPath(fillPath)

            // The drawable's own bounds decide what it covers. The clip only trims it to the area
            // under the line.
            fillDrawable?.draw(c)
            c.restoreToCount(save)
        }
    }

    /**
     * Draw line
     */
    @JvmStatic
    fun drawLine(canvas: Canvas, mapper: ChartMapper, data: List<Number>, linePaint: Paint) {
        canvas.drawPath(buildLinePath(mapper, data), linePaint)
    }

    /**
     * Draw benchmarks
     */
    @JvmStatic
    fun drawBenchmarks(
        canvas: Canvas,
        mappers: ChartMapper,
        tunnelMinimal: Double,
        tunnelMaximum: Double,
        benchmarkPaint: Paint,
        benchmark50Paint: Paint,
        tunnelPaint: Paint
    ) {
        // benchmark 50 is where the y axis value is 50, independent to what the minimum and maximum value is
        val benchmark50Path = createHorizontalLine(mappers, mappers.yMapper.mapValue(50.0))
        // paint benchmark50 to canvas
        canvas.drawPath(benchmark50Path, benchmark50Paint)

        // graph tunnels
        val tunnelMin = createHorizontalLine(mappers, mappers.yMapper.mapValue(tunnelMinimal))
        val tunnelMax = createHorizontalLine(mappers, mappers.yMapper.mapValue(tunnelMaximum))
        // paint to canvas
        drawTunnel(canvas, tunnelMin, tunnelMax, benchmarkPaint, tunnelPaint)
    }

    /**
     * Draw tunnel
     *
     * @param upper The top border of the tunnel.
     * @param lower The bottom border of the tunnel
     */
    @JvmStatic
    private fun drawTunnel(
        canvas: Canvas,
        upper: ChartPath,
        lower: ChartPath,
        benchmarkPaint: Paint,
        tunnelPaint: Paint
    ) {
        // Joining the two lines end to reversed end encloses the band between them, which is then
        // filled with tunnelPaint.
        canvas.drawPath(upper.join(lower), tunnelPaint)
        canvas.drawPath(upper, benchmarkPaint)
        canvas.drawPath(lower, benchmarkPaint)
    }

    /*
    Bar width function
     */

    /**
     * Compute bar width
     *
     * @param factor The factor in which the bar width was multiplied with, just for measurement
     * @param limit The lower bound of the bar width after multiplication of the said factor
     * @return
     */
    @JvmStatic
    fun computeBarWidth(xMapper: ViewportRange, factor: Float = 0.4f, limit: Float = 2f): Float {
        // Pixel distance between two adjacent indices. This assumes the index mapping is uniform.
        val interval = (xMapper.mapIndex(0 + 1) - xMapper.mapIndex(0))
            // -1 to prevent collision
            .minus(1)
            .coerceAtLeast(0f)
            .times(factor)
        // For example, 20 px spacing gives (20 - 1) * 0.4 = 7.6, and 4 px spacing gives 1.2,
        // raised to 2.
        return interval.coerceAtLeast(limit)
    }

    /**
     * Draw with clip
     *
     * @param context
     * @param canvas
     * @param mapper The mapper used to map data to actual x and y coordinates
     * @param list List of numbers to be drawn
     * @param lineColor Color of the line when only one point is drawn
     * @param linePaint Paint of the line, null to skip drawing it
     * @param onDraw call back for onDraw
     */
    @JvmStatic
    private fun drawWithClip(
        context: Context,
        canvas: Canvas,
        mapper: ChartMapper,
        list: List<Number>,
        @ColorInt
        lineColor: Int,
        linePaint: Paint?,
        onDraw: (Canvas, Path) -> Unit
    ) {
        // An empty list returns early. Otherwise the path is built, and horizontalLine would later
        // call first() on an empty point list.
        if (list.isEmpty()) return
        // build normal line chart path
        val chartPath = buildLinePath(mapper, list)


        // A closed path is the single-point vertical stroke, which is drawn with lineColor and
        // gets no fill.
        if (chartPath.isClosed) {
            // if its only one point
            val paint = PaintFactory.PaintBuilder.createPaintWith(context) { setColor(lineColor) }
            canvas.drawPath(chartPath, paint)
        } else {
            // build rect for clipping later
            val clipRect = chartPath.horizontalLine(mapper.yMapper.pixelRange.maxValue.toFloat())

            // merge the chart path and the clip rect together
            val file = chartPath.join(clipRect)

            // draw with clip path
            onDraw(canvas, file)

            // paint the actual line
            if (linePaint != null)
                // This uses linePaint, while the single-point case uses lineColor.
                canvas.drawPath(chartPath, linePaint)
        }
    }

    /*
    Miscellaneous
     */


    class ChartPath(vararg _points: PointF): Path() {

        /**
         * Drawing code sets this flag itself. It is separate from Path.close().
         */
        var isClosed: Boolean = false
        private val pointList = mutableListOf<PointF>()

        init {
            // The constructor starts the list from the vararg points without emitting path
            // operations, so such a path has points but no drawn segments.
            pointList.clear()
            pointList.addAll(_points)
        }

        val firstPoint: PointF
            get() = pointList.first()

        val lastPoint: PointF
            get() = pointList.last()

        override fun moveTo(x: Float, y: Float) {
            // moveTo and lineTo both record points, so points reflects every vertex that was
            // added.
            pointList += PointF(x, y)
            super.moveTo(x, y)
        }

        override fun lineTo(x: Float, y: Float) {
            pointList += PointF(x, y)
            super.lineTo(x, y)
        }

        /**
         * Returns a snapshot copy, so callers cannot modify the internal list.
         */
        val points: List<PointF> get() = pointList.toList()

        /**
         * Clearing the recorded points together with the geometry keeps the two consistent.
         */
        override fun reset() {
            pointList.clear()
            super.reset()
        }

        fun horizontalLine(y: Float): ChartPath {
            // Spans the horizontal extent between the first and last recorded points at height y.
            // It throws if no points were recorded.
            return ChartPath(PointF(firstPoint.x, y), PointF(lastPoint.x, y))
        }

        /**
         * Join
         *
         * @param path
         * @return
         */
        fun join(path: ChartPath): ChartPath {
            val newPath = ChartPath()
            // Path.set copies the geometry only. The new path's point list stays empty, so it does
            // not include this path's points.
            newPath.set(this)
            // The other path's points are appended in reverse, so the outline runs back from the
            // far end and close() returns to the start.
            path.points.reversed().forEach {
                newPath.lineTo(it.x, it.y)
            }
            // close() marks the Path contour closed but does not set isClosed.
            newPath.close()
            return newPath
        }
    }

    @JvmStatic
    fun dpToPx(value: Float, context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics)
    @JvmStatic
    fun spToPx(value: Float, context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.resources.displayMetrics)
}
