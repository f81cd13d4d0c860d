package app.chart.style

/** Williams %R colours: the %R line and its moving average. */
data class OffsetStyle(val willOffset: Int, val smaOffset: Int)
