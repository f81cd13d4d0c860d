package app.chart.range

/**
 * The x axis of a chart: bar indices (the visible window of the data) over the horizontal pixels
 * of the chart content. Index i is drawn at valueToPixel(i).
 */
class ViewportRange : AxisMapper() {
    /** Pixel position of the bar at [index]. */
    fun mapIndex(index: Int): Float = valueToPixel(index)
}

/** Pixel width of [distance] bar indices on the x axis of [xMapper]. */
fun xDistancePx(xMapper: AxisMapper, distance: Float): Float =
    xMapper.valueToPixel(distance) - xMapper.valueToPixel(0)
