/*
 * Binds STCSlowState to two integer fields, K and D, in the layout it inflates. init wires both
 * fields to the base class click and focus handlers, links K's tag to D, and suppresses the soft
 * keyboard. setState fills the fields, isValid checks both against 1 to 9999, and getState builds
 * a fresh state from their text.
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
import indicator.STCSlowState

/**
 * Settings for STCSlowState: K and D interval fields.
 */
class StochasticSettingView2(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractTiSettingView<STCSlowState>(context, attrs, defStyleAttr) {

    private var tvSk: TextView? = null
    private var tvSd: TextView? = null
    private var etKIntervals: EditText? = null
    private var etDIntervals: EditText? = null

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(LayoutRes.layout_chart_ti_configuration_setting_stcl, this, true)
        tvTitle = findViewById(ViewIds.tv_title)
        tvSk = findViewById(ViewIds.tv_sk)
        tvSd = findViewById(ViewIds.tv_sd)
        etKIntervals = findViewById(ViewIds.et_stcl_k_intervals)
        etDIntervals = findViewById(ViewIds.et_stcl_d_intervals)
        // K's tag wraps the D field and D's tag wraps null, which orders the two fields with D
        // last.
        etKIntervals?.let {
            it.tag = EditTextTag(etDIntervals)
        }
        etDIntervals?.let {
            it.tag = EditTextTag(null)
        }
        // Both the focus and click handlers come from the base class, so either way of entering a
        // field reports it to tiSettingViewListener.
        etKIntervals?.onFocusChangeListener = this
        etDIntervals?.onFocusChangeListener = this
        etKIntervals?.setOnClickListener(this)
        etDIntervals?.setOnClickListener(this)
        disableSoftInput(etKIntervals, etDIntervals)
        // Called last so the panel opens without a focused field.
        clearFocus()
    }

    override fun applyStyle(style: TiConfigurationPopupSettingContentStyle?) {
        if (style != null) {
            tvSk?.setTextColor(style.textColor)
            tvSd?.setTextColor(style.textColor)
            etKIntervals?.setTextColor(style.textColor)
            etDIntervals?.setTextColor(style.textColor)
            // MULTIPLY blends the style colour into the existing background drawable instead of
            // replacing it.
            etKIntervals?.background?.setColorFilter(
                PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            )
            etDIntervals?.background?.setColorFilter(
                PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            )
        }
    }

    override fun isValid(): Boolean {
        val range = intArrayOf(1, 9999)
        // && stops at the first failing field, so each call shows at most one warning toast.
        return checkIntRange(etKIntervals, range)
            && checkIntRange(etDIntervals, range)
    }

    override fun getState(): STCSlowState {
        // create() supplies the values kept when a field is missing or its text does not parse.
        val state = STCSlowState.create()
        // Text that is not a plain integer keeps the default from STCSlowState.create() instead of
        // failing.
        state.timePeriodK = etKIntervals?.text?.toString()?.toIntOrNull() ?: state.timePeriodK
        state.timePeriodD = etDIntervals?.text?.toString()?.toIntOrNull() ?: state.timePeriodD
        return state
    }

    override fun setState(state: STCSlowState?) {
        // A null state is ignored, and the fields keep their current text.
        if (state != null) {
            etKIntervals?.setText(state.timePeriodK.toString())
            etDIntervals?.setText(state.timePeriodD.toString())
        }
    }
}
