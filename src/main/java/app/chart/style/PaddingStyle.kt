package app.chart.style

/** Colours of the four WMA lines. */
data class PaddingStyle(val line1Color: Int, val line2Color: Int, val line3Color: Int, val line4Color: Int)
