package app.chart.style

/** OBV line colour. */
data class ObvStyle(val color: Int)
