package com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.CompoundButtonCompat
import com.talrotia.library.mq.chart.configuration_popup.view.setting.DelegateTextView
import indicator.DMIState
import app.res.LayoutRes
import app.res.ViewIds
import chart.settings.EditTextTag
import app.popup.style.TiConfigurationPopupSettingContentStyle

/**
 * Custom view for configuring Directional Movement Index (DMI) settings.
 * Allows setting the number of intervals and toggling ADXR display.
 * Supports style customization and input validation.
 */
class DmiSettingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractTiSettingView<DMIState>(context, attrs, defStyleAttr) {
    private var tvIntervals: TextView? = null
    private var etIntervals: EditText? = null
    private var cbShowAdxr: CheckBox? = null
    private var tvShowAdxr: DelegateTextView? = null

    init {
        // Inflate the layout for this view
        LayoutInflater.from(context).inflate(LayoutRes.layout_chart_ti_configuration_setting_dmi, this, true)
        tvTitle = findViewById(ViewIds.tv_title)
        tvIntervals = findViewById(ViewIds.tv_intervals)
        etIntervals = findViewById(ViewIds.et_dmi_intervals)
        cbShowAdxr = findViewById(ViewIds.cb_dmi_show_adxr)
        tvShowAdxr = findViewById(ViewIds.tv_show_adxr)

        // Intervals is the only field here, so it has no next field to move focus to.
        etIntervals?.tag = EditTextTag(null)
        etIntervals?.onFocusChangeListener = this
        etIntervals?.setOnClickListener(this)
        // Connect the label click to the checkbox
        tvShowAdxr?.delegateView = cbShowAdxr
        disableSoftInput(etIntervals)
        clearFocus()
    }

    /**
     * Applies the given style to the view and its children.
     * If style is null, no changes are made.
     */
    override fun applyStyle(style: TiConfigurationPopupSettingContentStyle?) {
        if (style == null) return
        tvIntervals?.setTextColor(style.textColor)
        etIntervals?.setTextColor(style.textColor)
        // Apply background color filter to EditText fields
        etIntervals?.background?.colorFilter = PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        tvShowAdxr?.setTextColor(style.textColor)

        val drawable = style.checkBoxDrawable?.toInt()
        // The drawable takes precedence; the tint is applied only when there is no drawable or no
        // checkbox.
        if (drawable != null && cbShowAdxr != null) {
            cbShowAdxr?.setButtonDrawable(drawable)
        } else {
            style.checkBoxTint?.let {
                cbShowAdxr?.let { cb ->
                    CompoundButtonCompat.setButtonTintList(cb, it)
                }
            }
        }
    }

    /**
     * Validates the input fields.
     * Returns true if intervals is within valid range.
     */
    override fun isValid(): Boolean {
        // Intervals must be an integer from 1 to 9999.
        return checkIntRange(etIntervals, intArrayOf(1, 9999))
    }

    /**
     * Returns the current DMIState based on user input.
     */
    override fun getState(): DMIState {
        return DMIState.create().apply {
            // Empty or non-numeric text falls back to the factory default period.
            timePeriod = etIntervals?.text?.toString()?.toIntOrNull() ?: timePeriod
            // A missing checkbox reads as unchecked, hiding ADXR.
            isShowADXR = cbShowAdxr?.isChecked == true
        }
    }

    /**
     * Sets the DMIState to update the UI fields.
     * Does nothing if state is null.
     */
    override fun setState(v: DMIState?) {
        if (v == null) return
        etIntervals?.setText(v.timePeriod.toString())
        cbShowAdxr?.isChecked = v.isShowADXR
    }
}
