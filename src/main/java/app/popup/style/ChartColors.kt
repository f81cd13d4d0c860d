package app.popup.style

/**
 * The three colours of one part of a popup menu item: selected, not selected, and disabled.
 */
class ChartColors(private val selectedOn: Int, private val selectedOff: Int, private val normal: Int) {
    fun selectedOn(): Int = selectedOn
    fun selectedOff(): Int = selectedOff

    /** The colour of a disabled item. */
    fun normal(): Int = normal
}
