package app.chart.style

/** RSI colours: its two lines, the band lines, the middle line and the band fill. */
data class AxisColors(
    val line1Color: Int,
    val line2Color: Int,
    val bandLineColor: Int,
    val middleLineColor: Int,
    val bandFillColor: Int
)
