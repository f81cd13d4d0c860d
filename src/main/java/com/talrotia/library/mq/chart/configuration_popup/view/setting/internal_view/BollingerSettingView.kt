package com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import indicator.BBState
import app.res.LayoutRes
import app.res.ViewIds
import chart.settings.EditTextTag
import app.popup.style.TiConfigurationPopupSettingContentStyle

/**
 * Custom view for configuring Bollinger Bands (BB) settings.
 * Allows the user to set the number of intervals and standard deviation.
 * Includes validation for user input and supports dynamic styling.
 */
class BollingerSettingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractTiSettingView<BBState>(context, attrs, defStyleAttr) {
    private var tvIntervals: TextView? = null
    private var tvStdDev: TextView? = null
    private var etIntervals: EditText? = null
    private var etStdDev: EditText? = null

    init {
        // Inflate the layout for this view
        LayoutInflater.from(context).inflate(LayoutRes.layout_chart_ti_configuration_setting_bb, this, true)
        tvTitle = findViewById(ViewIds.tv_title)
        tvIntervals = findViewById(ViewIds.tv_intervals)
        tvStdDev = findViewById(ViewIds.tv_std_dev)
        etIntervals = findViewById(ViewIds.et_bb_intervals)
        etStdDev = findViewById(ViewIds.et_bb_std_dev)
        // Set tags for focus navigation
        etIntervals?.tag = EditTextTag(etStdDev)
        etStdDev?.tag = EditTextTag(null, hasDecimal = true)
        etIntervals?.onFocusChangeListener = this
        etStdDev?.onFocusChangeListener = this
        etIntervals?.setOnClickListener(this)
        etStdDev?.setOnClickListener(this)
        // Soft input is disabled on both fields, so entry goes through the click and focus
        // handling registered above.
        disableSoftInput(etIntervals, etStdDev)
        clearFocus()
    }

    /**
     * Applies the given style to the view and its children.
     * If style is null, no changes are made.
     */
    override fun applyStyle(style: TiConfigurationPopupSettingContentStyle?) {
        if (style == null) return
        tvIntervals?.setTextColor(style.textColor)
        tvStdDev?.setTextColor(style.textColor)
        etIntervals?.setTextColor(style.textColor)
        etStdDev?.setTextColor(style.textColor)
        // Apply background color filter to EditText fields
        etIntervals?.background?.colorFilter = PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        etStdDev?.background?.colorFilter = PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
    }

    /**
     * Validates the input fields.
     * Returns true if intervals and standard deviation are within valid ranges.
     */
    override fun isValid(): Boolean {
        // Intervals must be an integer from 1 to 9999 and std dev a decimal from 0.01 to 10.0; the
        // range arrays are passed as lower and upper bound.
        return checkIntRange(etIntervals, intArrayOf(1, 9999)) && checkDoubleRange(etStdDev, doubleArrayOf(0.01, 10.0))
    }

    /**
     * Returns the current BBState based on user input.
     */
    override fun getState(): BBState {
        return BBState.create().apply {
            // Unparsable or empty text keeps the factory default instead of failing.
            timePeriod = etIntervals?.text?.toString()?.toIntOrNull() ?: timePeriod
            standardDeviation = etStdDev?.text?.toString()?.toDoubleOrNull() ?: standardDeviation
        }
    }

    /**
     * Sets the BBState to update the UI fields.
     * Does nothing if state is null.
     */
    override fun setState(v: BBState?) {
        if (v == null) return
        etIntervals?.setText(v.timePeriod.toString())
        // Std dev is shown with two decimals, matching the 0.01 lower bound checked in isValid.
        etStdDev?.setText(formatDouble(v.standardDeviation, pos = 2))
    }
}
