package app.chart.layout

/** The current ticks of a chart's y axis, shared by the layers that label them. */
class YAxisValueContainer {
    var values: List<YAxisValue> = emptyList()

    /** The DecimalFormat pattern the tick labels are written in. */
    var format: String = "#,##0.000"

    /** Whether the labels cut large values to K, M or B, as volume counts are. */
    var useKBMFormat: Boolean = false

    /**
     * With [isShowOnlyMinMax], keeps only the ticks that [isCandidate] accepts, so the lowest and
     * highest of those are the ones labelled; otherwise all ticks stay.
     */
    fun filter(values: MutableList<Double>, isShowOnlyMinMax: Boolean, isCandidate: (Double) -> Boolean) {
        if (isShowOnlyMinMax) values.retainAll(isCandidate)
    }
}
