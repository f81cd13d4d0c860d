/*
 * Line color, width and optional path effect; the shorter constructors default width to 1f and
 * effect to null.
 */
package app.chart.style

import android.graphics.PathEffect

/** 线条样式配置。 */
data class LineStyle(val color: Int, val lineWidth: Float, val effect: PathEffect?) {
    constructor(color: Int) : this(color, 1f, null)
    constructor(color: Int, lineWidth: Float) : this(color, lineWidth, null)
    constructor(color: Int, effect: PathEffect?) : this(color, 1f, effect)
}
