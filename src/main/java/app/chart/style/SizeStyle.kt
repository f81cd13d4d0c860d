package app.chart.style

/** Bollinger band colours: the upper and lower band share [outer]. */
data class SizeStyle(val outer: Int, val middle: Int)
