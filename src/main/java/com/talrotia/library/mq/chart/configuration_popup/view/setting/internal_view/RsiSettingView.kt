/*
 * Builds the RSI indicator's settings panel. It has two integer fields, the RSI period and the SMA
 * period, and a checkbox that toggles the SMA. The constructor inflates the layout, chains the two
 * fields through their tags, routes their focus and click events to this view and hands the
 * checkbox to the label as its delegateView. setState writes an RSIState into the fields and
 * checkbox, and isValid bounds both fields. getState parses them into a new RSIState, with
 * defaults for unparsable text and false for a missing checkbox.
 */
package com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view

import android.content.Context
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
import indicator.RSIState
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter

internal class RsiSettingView constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbstractTiSettingView<RSIState>(context, attrs, defStyleAttr) {

    private var tvIntervals: TextView? = null
    private var tvSmaIntervals: TextView? = null
    private var etIntervals: EditText? = null
    private var etSmaIntervals: EditText? = null
    private var cbShowSma: CheckBox? = null
    private var tvShowSma: DelegateTextView? = null

    init {
        LayoutInflater.from(context).inflate(LayoutRes.layout_chart_ti_configuration_setting_rsi, this, true)
        tvTitle = findViewById(ViewIds.tv_title)
        tvIntervals = findViewById(ViewIds.tv_intervals)
        tvSmaIntervals = findViewById(ViewIds.tv_sma_intervals)
        etIntervals = findViewById(ViewIds.et_rsi_intervals)
        etSmaIntervals = findViewById(ViewIds.et_rsi_sma_intervals)
        cbShowSma = findViewById(ViewIds.cb_rsi_show_sma)
        tvShowSma = findViewById(ViewIds.tv_show_sma)

        // The chain runs from the RSI period field to the SMA period field and ends with null on
        // the SMA field.
        etIntervals?.tag = EditTextTag(etSmaIntervals)
        etSmaIntervals?.tag = EditTextTag(null)
        etIntervals?.onFocusChangeListener = this
        etSmaIntervals?.onFocusChangeListener = this
        etIntervals?.setOnClickListener(this)
        etSmaIntervals?.setOnClickListener(this)

        // The label is given the checkbox as its delegateView; the checkbox gets no focus or click
        // listener here.
        tvShowSma?.delegateView = cbShowSma

        disableSoftInput(etIntervals, etSmaIntervals)

        clearFocus()
    }

    override fun applyStyle(style: TiConfigurationPopupSettingContentStyle?) {
        style?.let {
            tvIntervals?.setTextColor(it.textColor)
            tvSmaIntervals?.setTextColor(it.textColor)
            etIntervals?.setTextColor(it.textColor)
            etSmaIntervals?.setTextColor(it.textColor)

            etIntervals?.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            etSmaIntervals?.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)

            tvShowSma?.setTextColor(it.textColor)
            // A checkbox drawable takes precedence over a tint, so the tint is applied only when
            // there is no drawable; with neither set, the checkbox keeps its look.
            when {
                it.checkBoxDrawable != null -> {
                    cbShowSma?.setButtonDrawable(it.checkBoxDrawable)
                }
                it.checkBoxTint != null -> {
                    cbShowSma?.let { checkbox ->
                        CompoundButtonCompat.setButtonTintList(checkbox, it.checkBoxTint)
                    }
                }
            }
        }
    }

    override fun isValid(): Boolean {
        // Both fields share bounds 1 and 9999; if the first field fails, the second is not
        // checked.
        return checkIntRange(etIntervals, intArrayOf(1, 9999)) && checkIntRange(etSmaIntervals, intArrayOf(1, 9999))
    }

    override fun getState(): RSIState {
        // Built with RSIState.create() rather than a factory field, unlike the other state types
        // here.
        return  RSIState.create().apply {
            timePeriod = etIntervals?.text?.toString()?.toIntOrNull() ?: timePeriod
            // With texts "14" and "abc", the result has timePeriod = 14 and the default
            // timePeriodSMA from RSIState.create().
            timePeriodSMA = etSmaIntervals?.text?.toString()?.toIntOrNull() ?: timePeriodSMA
            // Unlike the period fields, a missing checkbox gives false instead of the create()
            // default.
            isShowSMA = cbShowSma?.isChecked ?: false
        }
    }

    override fun setState(state: RSIState?) {
        // A null state changes neither the fields nor the checkbox.
        state?.let {
            etIntervals?.setText(it.timePeriod.toString())
            etSmaIntervals?.setText(it.timePeriodSMA.toString())
            cbShowSma?.isChecked = it.isShowSMA
        }
    }

}
