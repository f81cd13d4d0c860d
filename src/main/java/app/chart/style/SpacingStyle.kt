package app.chart.style

/** Colours of the four EMA lines. */
data class SpacingStyle(val line1: Int, val line2: Int, val line3: Int, val line4: Int)
