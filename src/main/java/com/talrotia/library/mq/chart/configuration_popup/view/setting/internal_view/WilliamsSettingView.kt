/*
 * Edits a WillPrState through a main period field, an SMA period field and a show-SMA checkbox in
 * the layout it inflates. The two fields are chained through their tags, share the base click and
 * focus handlers, and have the soft keyboard suppressed. The tvShowSma label gets the checkbox as
 * its delegate view. setState writes timePeriod, timePeriodSMA and isShowSMA into the widgets, and
 * isValid checks both periods within 1 to 9999. getState reads them back into a fresh state from
 * WillPrState.create().
 */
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
import app.popup.style.TiConfigurationPopupSettingContentStyle
import app.res.LayoutRes
import app.res.ViewIds
import chart.settings.EditTextTag
import com.talrotia.library.mq.chart.configuration_popup.view.setting.DelegateTextView
import indicator.WillPrState

class WilliamsSettingView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractTiSettingView<WillPrState>(context, attrs, defStyleAttr) {

    private var tvIntervals: TextView? = null
    private var tvSmaIntervals: TextView? = null
    private var etIntervals: EditText? = null
    private var etSma: EditText? = null
    private var cbShowSma: CheckBox? = null
    private var tvShowSma: DelegateTextView? = null

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(LayoutRes.layout_chart_ti_configuration_setting_will, this, true)
        tvTitle = findViewById(ViewIds.tv_title)
        tvIntervals = findViewById(ViewIds.tv_intervals)
        tvSmaIntervals = findViewById(ViewIds.tv_sma_intervals)
        etIntervals = findViewById(ViewIds.et_will_intervals)
        etSma = findViewById(ViewIds.et_will_sma)
        cbShowSma = findViewById(ViewIds.cb_will_show_sma)
        tvShowSma = findViewById(ViewIds.tv_show_sma)
        etIntervals?.let {
            // The period field's tag wraps the SMA field, and the SMA field's tag wraps null, so
            // the SMA field comes last.
            it.tag = EditTextTag(etSma)
        }
        etSma?.let {
            it.tag = EditTextTag(null)
        }
        etIntervals?.onFocusChangeListener = this
        etSma?.onFocusChangeListener = this
        etIntervals?.setOnClickListener(this)
        etSma?.setOnClickListener(this)
        tvShowSma?.delegateView = cbShowSma
        disableSoftInput(etIntervals, etSma)
        // Clearing focus after setup means neither field starts focused.
        clearFocus()
    }

    override fun applyStyle(style: TiConfigurationPopupSettingContentStyle?) {
        if (style != null) {
            tvIntervals?.setTextColor(style.textColor)
            tvSmaIntervals?.setTextColor(style.textColor)
            etIntervals?.setTextColor(style.textColor)
            etSma?.setTextColor(style.textColor)
            // MULTIPLY blends the style colour into each field's existing background rather than
            // replacing it.
            etIntervals?.background?.setColorFilter(
                PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            )
            etSma?.background?.setColorFilter(
                PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            )
            tvShowSma?.setTextColor(style.textColor)
            val drawable = style.checkBoxDrawable
            // A style drawable takes precedence over the tint list. With neither set, the checkbox
            // keeps its current look.
            if (drawable != null) {
                cbShowSma?.setButtonDrawable(drawable)
            } else {
                style.checkBoxTint?.let {
                    cbShowSma?.let { cb ->
                        CompoundButtonCompat.setButtonTintList(
                            cb,
                            it
                        )
                    }
                }
            }
        }
    }

    override fun isValid(): Boolean {
        val range = intArrayOf(1, 9999)
        // && skips the SMA check once the period fails, so at most one warning appears.
        return checkIntRange(etIntervals, range)
            && checkIntRange(etSma, range)
    }

    override fun getState(): WillPrState {
        val state = WillPrState.create()
        // Text that does not parse as an Int, or a missing field, keeps the create() default for
        // that period.
        state.timePeriod = etIntervals?.text?.toString()?.toIntOrNull() ?: state.timePeriod
        state.timePeriodSMA = etSma?.text?.toString()?.toIntOrNull() ?: state.timePeriodSMA
        // A missing checkbox gives false rather than the default.
        state.isShowSMA = (cbShowSma?.isChecked == true)
        return state
    }

    override fun setState(state: WillPrState?) {
        // A null state is ignored, and all three widgets keep their values.
        if (state != null) {
            etIntervals?.setText(state.timePeriod.toString())
            etSma?.setText(state.timePeriodSMA.toString())
            cbShowSma?.isChecked = state.isShowSMA
        }
    }
}
