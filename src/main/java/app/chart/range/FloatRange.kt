/*
 * A NumberRange of Float bounds, 0 to 1 by default, with copy.
 */
package app.chart.range

class FloatRange(minValue: Float = 0f, maxValue: Float = 1f) : NumberRange(minValue, maxValue) {
    fun copy(): FloatRange {
        return FloatRange(minValue.toFloat(), maxValue.toFloat())
    }
}
