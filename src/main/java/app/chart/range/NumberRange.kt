/*
 * Holds a mutable min and max pair of Numbers and their span; setRange stores the bounds in the
 * given order without checking that min is below max.
 */
package app.chart.range

abstract class NumberRange(private val defaultMinValue: Number, private val defaultMaxValue: Number) {
    var minValue: Number = defaultMinValue
        internal set
    var maxValue: Number = defaultMaxValue
        internal set

    /**
     * Max minus min, so 2 to 5 gives 3; a reversed range gives a negative span.
     */
    val span: Double
        get() = try {
            maxValue.toDouble() - minValue.toDouble()
        } catch (e: Throwable) {
            Double.NaN
        }

    fun toPair(): Pair<Number, Number> {
        return minValue to maxValue
    }

    fun setRange(minValue: Number, maxValue: Number) {
        this.minValue = minValue
        this.maxValue = maxValue
    }

    override fun toString(): String {
        return "PixelRange: $minValue - $maxValue"
    }
}
