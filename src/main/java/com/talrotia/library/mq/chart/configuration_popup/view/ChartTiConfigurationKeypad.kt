/*
 * Inflates the keypad layout into this frame and ties each key view to one KEY through the keys
 * map. A click on any mapped view reports its KEY to whichever listener is set at that moment, so
 * setKeypadActionListener can be called or changed after construction. Assigning style recolours
 * the frame with the divider colour and restyles every key, DONE with its own colours.
 */
package com.talrotia.library.mq.chart.configuration_popup.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import app.popup.style.KeypadStyle
import app.res.LayoutRes
import app.res.ViewIds

/**
 * The number pad of the indicator settings pop-up: digits, a decimal point, back and done. Each
 * key press goes to the listener, which edits the active field.
 */
class ChartTiConfigurationKeypad @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class KEY { ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, ZERO, DECIMAL, BACK, DONE }

    interface KeypadActionListener {
        fun onKeyPressed(key: KEY)
    }

    private var keypadActionListener: KeypadActionListener? = null

    /**
     * linkedMapOf keeps insertion order, so init and the style setter visit the keys in the same
     * order; an id missing from the layout is skipped by the safe call.
     */
    private val keys = linkedMapOf(
        ViewIds.key_1 to KEY.ONE, ViewIds.key_2 to KEY.TWO, ViewIds.key_3 to KEY.THREE,
        ViewIds.key_4 to KEY.FOUR, ViewIds.key_5 to KEY.FIVE, ViewIds.key_6 to KEY.SIX,
        ViewIds.key_7 to KEY.SEVEN, ViewIds.key_8 to KEY.EIGHT, ViewIds.key_9 to KEY.NINE,
        ViewIds.key_0 to KEY.ZERO, ViewIds.key_decimal to KEY.DECIMAL, ViewIds.key_back to KEY.BACK,
        ViewIds.key_done to KEY.DONE
    )

    var style: KeypadStyle? = null
        set(value) {
            field = value
            // A null style is stored but leaves the current colours as they are.
            value ?: return
            setBackgroundColor(value.dividerColor)
            keys.forEach { (id, key) ->
                findViewById<TextView>(id)?.apply {
                    if (key == KEY.DONE) {
                        setTextColor(value.keyDoneTextColor)
                        setBackgroundResource(value.keyDoneDrawable)
                    } else {
                        setTextColor(value.keyTextColor)
                        setBackgroundResource(value.keyDrawable)
                    }
                }
            }
        }

    init {
        LayoutInflater.from(context).inflate(LayoutRes.layout_chart_ti_configuration_keypad, this, true)
        keys.forEach { (id, key) ->
            findViewById<TextView>(id)?.setOnClickListener { keypadActionListener?.onKeyPressed(key) }
        }
    }

    fun setKeypadActionListener(listener: KeypadActionListener?) {
        keypadActionListener = listener
    }
}
