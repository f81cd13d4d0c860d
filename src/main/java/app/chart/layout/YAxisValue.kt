package app.chart.layout

/** One tick of the y axis: its value and the text shown for it. */
data class YAxisValue(val value: Double, val label: String)
