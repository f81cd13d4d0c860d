/*
 * Optional border lines per side; a single-style constructor sets all four.
 */
package app.chart.style

/** 四个方向的边框样式。 */
data class BorderStyle(
        val left: LineStyle?,
        val top: LineStyle?,
        val right: LineStyle?,
        val bottom: LineStyle?
) {
    constructor(all: LineStyle?) : this(all, all, all, all)
}
