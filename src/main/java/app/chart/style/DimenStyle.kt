package app.chart.style

/** ROC colours: the ROC line and its moving average. */
data class DimenStyle(val rocColor: Int, val smaColor: Int)
