package app.chart.style

/** Colours of the four SMA lines. */
data class MarginStyle(val line1Color: Int, val line2Color: Int, val line3Color: Int, val line4Color: Int)
