/*
 * Edits the K and D periods of a stochastic indicator as two integer text fields. The constructor
 * inflates the layout, binds the labels and inputs and chains the K input to the D input. setState
 * fills the fields from an STCFastState, isValid range-checks both periods, and getState parses
 * them into a new STCFastState. applyStyle recolours labels and inputs when given a non-null
 * style.
 */
package com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import app.popup.style.TiConfigurationPopupSettingContentStyle
import app.res.LayoutRes
import app.res.ViewIds
import chart.settings.EditTextTag
import indicator.IndicatorState
import indicator.STCFastState

class StochasticSettingView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractTiSettingView<IndicatorState>(context, attrs, defStyleAttr) {

    /**
     * These stay null when the layout lacks a matching id; every use is a safe call, so a missing
     * view is skipped.
     */
    private var kLabel: TextView? = null
    private var dLabel: TextView? = null
    private var kInput: EditText? = null
    private var dInput: EditText? = null

    init {
        LayoutInflater.from(context)
            .inflate(LayoutRes.layout_chart_ti_configuration_setting_stc, this, true)
        tvTitle = findViewById(ViewIds.tv_title)
        kLabel = findViewById(ViewIds.tv_k)
        dLabel = findViewById(ViewIds.tv_d)
        kInput = findViewById(ViewIds.et_stc_k_intervals)
        dInput = findViewById(ViewIds.et_stc_d_intervals)

        // The K input's tag names the D input as next, and the D input's tag names null, ending
        // the chain.
        kInput?.tag = EditTextTag(dInput)
        dInput?.tag = EditTextTag(null)

        kInput?.onFocusChangeListener = this
        dInput?.onFocusChangeListener = this

        kInput?.setOnClickListener(this)
        dInput?.setOnClickListener(this)

        disableSoftInput(kInput, dInput)
        clearFocus()
    }

    override fun applyStyle(style: TiConfigurationPopupSettingContentStyle?) {
        if (style == null) return
        kLabel?.setTextColor(style.textColor)
        dLabel?.setTextColor(style.textColor)
        kInput?.setTextColor(style.textColor)
        dInput?.setTextColor(style.textColor)
        kInput?.background?.colorFilter =
            PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        dInput?.background?.colorFilter =
            PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
    }

    override fun isValid(): Boolean {
        val checkRange = intArrayOf(1, 9999)
        // Both inputs share one bounds pair; D is checked only if K passes, because && stops at
        // the first false.
        return checkIntRange(kInput, checkRange) && checkIntRange(dInput, checkRange)
    }

    override fun setState(state: IndicatorState?) {
        // A non-null state that is not an STCFastState makes this cast throw ClassCastException;
        // null goes on to the overload below.
        setState(state as STCFastState?)
    }

    /**
     * Text that is empty or not an integer keeps the default period from STCFastState.create().
     * For example, "3.5" in kInput leaves timePeriodK at its default.
     */
    override fun getState(): STCFastState {
        return STCFastState.create().apply {
            timePeriodK = kInput?.text?.toString()?.toIntOrNull() ?: this.timePeriodK
            timePeriodD = dInput?.text?.toString()?.toIntOrNull() ?: this.timePeriodD
        }
    }

    fun setState(state: STCFastState?) {
        // A null state leaves both fields unchanged.
        state ?: return
        // A timePeriodK of 14 is written as "14", which getState reads back as 14 through
        // toIntOrNull.
        kInput?.setText(state.timePeriodK.toString())
        dInput?.setText(state.timePeriodD.toString())
    }
}
