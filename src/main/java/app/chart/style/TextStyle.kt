/*
 * Text color is required, background and border default to null, and Java callers get matching
 * overloads.
 */
package app.chart.style

data class TextStyle @JvmOverloads constructor(
    val textColor: Int,
    val backgroundColor: Int? = null,
    val borderStyle: BorderStyle? = null
)
