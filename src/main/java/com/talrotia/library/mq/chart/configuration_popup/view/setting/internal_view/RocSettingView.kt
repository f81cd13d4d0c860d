/*
 * Builds the ROC indicator's settings panel, which has one integer field for the time period. The
 * constructor inflates the layout, tags the field, sends its focus and click events to this view,
 * disables soft input and clears focus. isValid bounds the field, setState writes
 * ROCState.timePeriod as text and getState parses it back into a fresh ROCState.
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
import indicator.ROCState

internal class RocSettingView constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbstractTiSettingView<ROCState>(context, attrs, defStyleAttr) {

    private var tvIntervals: TextView? = null
    private var etIntervals: EditText? = null

    init {
        LayoutInflater.from(context).inflate(LayoutRes.layout_chart_ti_configuration_setting_roc, this, true)
        tvTitle = findViewById(ViewIds.tv_title)
        tvIntervals = findViewById(ViewIds.tv_intervals)
        etIntervals = findViewById(ViewIds.et_roc_intervals)

        // With one field, the tag chain is this single entry ending in null.
        etIntervals?.tag = EditTextTag(null)
        etIntervals?.onFocusChangeListener = this
        etIntervals?.setOnClickListener(this)

        disableSoftInput(etIntervals)

        clearFocus()
    }

    override fun applyStyle(style: TiConfigurationPopupSettingContentStyle?) {
        style?.let {
            tvIntervals?.setTextColor(it.textColor)
            etIntervals?.setTextColor(it.textColor)

            // The MULTIPLY filter tints the field's background by the style colour instead of
            // replacing it.
            etIntervals?.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    override fun isValid(): Boolean {
        // The field must satisfy bounds 1 and 9999.
        val range = intArrayOf(1, 9999)
        return checkIntRange(etIntervals, range)
    }

    override fun getState(): ROCState {
        return ROCState.create().apply {
            // Text that does not parse, such as "" or "7.5", keeps the timePeriod default from
            // ROCState.create().
            timePeriod = etIntervals?.text?.toString()?.toIntOrNull() ?: timePeriod
        }
    }

    override fun setState(state: ROCState?) {
        // A null state leaves the field's text unchanged.
        state?.let {
            etIntervals?.setText(it.timePeriod.toString())
        }
    }

}
