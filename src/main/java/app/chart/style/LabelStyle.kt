package app.chart.style

/** Volume colours: rising bars, falling bars and the moving average line. */
data class LabelStyle(val upColor: Int, val downColor: Int, val smaColor: Int)
