package app.chart.style

/** Colour of the parabolic SAR dots. */
data class RadiusStyle(val color: Int)
