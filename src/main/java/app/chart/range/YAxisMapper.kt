package app.chart.range

/**
 * The y axis of a chart: values over the vertical pixels. Pixels grow downwards, so the mapper is
 * inverted: the top pixel (minValue of the pixel range) stands for the largest value.
 */
class YAxisMapper : AxisMapper(true) {
    /** Pixel position of [value]. */
    fun mapValue(value: Number): Float = valueToPixel(value)
}
