package app.chart.layout

/** One tick of the y axis: its value, the text shown for it, and whether it is shown. */
data class YAxisValue(val value: Double, val label: String, val isVisible: Boolean = true)
