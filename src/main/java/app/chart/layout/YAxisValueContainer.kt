package app.chart.layout

/** The current ticks of a chart's y axis, shared by the layers that label them. */
class YAxisValueContainer {
    var values: List<YAxisValue> = emptyList()

    /** The DecimalFormat pattern the tick labels are written in. */
    var format: String = "#,##0.000"
}
