package app.chart.style

/** Stochastic (fast and slow) colours: the %K and %D lines. */
data class ScaleStyle(val kColor: Int, val dColor: Int)
