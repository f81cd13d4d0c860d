package app.chart.range

/**
 * A helper class for converting between value and pixel.<br/>
 * It is to store the [valueRange] and [pixelRange].<br/>
 * And you should call [setValueRange] and [setPixelRange] to set a new range.<br/>
 * See [valueToPixel] and [pixelToValue].
 */
abstract class AxisMapper(private val inverted: Boolean = false) {
    /**
     * When inverted, setValueRange stores max in minValue, so pixel minValue maps to the largest
     * value.
     */
    private val valueRangeField = Extent(0.0, 1.0)
    private val pixelRangeField = FloatRange()
    /**
     * Value units per pixel. It stays NaN until a range is set, so conversions give NaN until
     * then.
     */
    private var scale = Double.NaN
    val valueRange: Extent
        get() = valueRangeField.copy()
    val pixelRange: FloatRange
        get() = pixelRangeField.copy()

    private fun updateScale() {
        // Example: value range 0 to 100 over pixels 0 to 200 gives a scale of 0.5.
        scale = try {
            valueRangeField.span / pixelRangeField.span
        } catch (t: Throwable) {
            Double.NaN
        }
    }

    @Suppress("unused")
    fun setPixelRange(minValue: Float, maxValue: Float) {
        pixelRangeField.setRange(minValue, maxValue)
        updateScale()
    }

    fun setValueRange(minValue: Double, maxValue: Double) {
        if (inverted) {
            valueRangeField.setRange(maxValue, minValue)
        } else {
            valueRangeField.setRange(minValue, maxValue)
        }
        updateScale()
    }

    /**
     * With scale 0.5 and both minimums 0, the value 50 maps to pixel 100. A zero scale gives
     * infinity, not an exception.
     */
    fun valueToPixel(value: Number): Float {
        return try {
            (pixelRangeField.minValue.toDouble() + (value.toDouble() - valueRangeField.minValue.toDouble()) / scale).toFloat()
        } catch (e: Throwable) {
            0f
        }
    }

    @Suppress("unused")
    fun pixelToValue(pixel: Number): Number {
        // This inverts valueToPixel: pixel 100 with scale 0.5 gives the value 50.
        return valueRangeField.minValue.toDouble() + (pixel.toDouble() - pixelRangeField.minValue.toDouble()) * scale
    }

    override fun toString(): String {
        return "${valueRange}|$pixelRange"
    }
}
