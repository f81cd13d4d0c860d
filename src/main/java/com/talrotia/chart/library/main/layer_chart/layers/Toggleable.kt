package com.talrotia.chart.library.main.layer_chart.layers

/** A layer that can be switched on and off. */
interface Toggleable {
    fun setToggleEnabled(enabled: Boolean)
}
