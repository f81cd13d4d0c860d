/*
 * Edits the two parameters of a parabolic SAR indicator, an acceleration factor and its maximum,
 * as text fields in a configuration popup. The constructor inflates the layout into this view and
 * binds the fields. setState writes a SARState into the fields as text, isValid range-checks both
 * as doubles, and getState parses them back into a fresh SARState. applyStyle recolours the labels
 * and inputs and only acts on a non-null style.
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
import indicator.SARState

class SarSettingView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractTiSettingView<IndicatorState>(context, attrs, defStyleAttr) {

    /**
     * Each view reference stays null if the layout has no matching id, and every use is a safe
     * call, so a missing view is skipped instead of throwing.
     */
    private var afLabel: TextView? = null
    private var mafLabel: TextView? = null
    private var afInput: EditText? = null
    private var mafInput: EditText? = null

    init {
        LayoutInflater.from(context)
            .inflate(LayoutRes.layout_chart_ti_configuration_setting_sar, this, true)
        tvTitle = findViewById(ViewIds.tv_title)
        afLabel = findViewById(ViewIds.tv_af)
        mafLabel = findViewById(ViewIds.tv_maf)
        afInput = findViewById(ViewIds.et_sar_af)
        mafInput = findViewById(ViewIds.chart_setting_sar_maf)

        // The tags chain the inputs in order: the first names the second and the last names null;
        // both SAR tags also pass true, which the SMA and stochastic tags do not.
        afInput?.tag = EditTextTag(mafInput, true)
        mafInput?.tag = EditTextTag(null, true)

        afInput?.onFocusChangeListener = this
        mafInput?.onFocusChangeListener = this

        afInput?.setOnClickListener(this)
        mafInput?.setOnClickListener(this)

        disableSoftInput(afInput, mafInput)
        clearFocus()
    }

    override fun applyStyle(style: TiConfigurationPopupSettingContentStyle?) {
        if (style == null) return
        afLabel?.setTextColor(style.textColor)
        mafLabel?.setTextColor(style.textColor)
        afInput?.setTextColor(style.textColor)
        mafInput?.setTextColor(style.textColor)
        afInput?.background?.colorFilter =
            PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        mafInput?.background?.colorFilter =
            PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
    }

    override fun isValid(): Boolean {
        // The maximum is checked only when the acceleration factor passes, since && stops at the
        // first false.
        return checkDoubleRange(afInput, null) && checkDoubleRange(mafInput, null)
    }

    override fun setState(state: IndicatorState?) {
        // A non-null state of any other IndicatorState type makes this cast throw
        // ClassCastException, while null passes through to the overload below.
        setState(state as SARState?)
    }

    /**
     * Empty or non-numeric text falls back to the default from SARState.create(), so a bad entry
     * never reaches the state as null. The default is read through `this` inside apply, before it
     * is overwritten.
     */
    override fun getState(): SARState {
        return SARState.create().apply {
            accelerationFactor = afInput?.text?.toString()?.toDoubleOrNull() ?: this.accelerationFactor
            maxAccelerationFactor = mafInput?.text?.toString()?.toDoubleOrNull() ?: this.maxAccelerationFactor
        }
    }

    fun setState(state: SARState?) {
        // A null state leaves whatever text the fields already hold.
        state ?: return
        afInput?.setText(formatDouble(state.accelerationFactor, 3))
        mafInput?.setText(formatDouble(state.maxAccelerationFactor, 2))
    }
}
