package app.chart.style

/** MACD colours: its two lines, the DIFF line, and the rising and falling DIFF bars. */
data class GridStyle(
    val macd1Color: Int,
    val macd2Color: Int,
    val diffColor: Int,
    val upColor: Int,
    val downColor: Int
)
