package app.chart.style

/**
 * Colours of the plain series charts: the first and second series (or falling and rising volume
 * bars), the label text and the volume baseline.
 */
data class MaColors(
    val firstColor: Int,
    val secondColor: Int,
    val textColor: Int,
    val baselineColor: Int
)
