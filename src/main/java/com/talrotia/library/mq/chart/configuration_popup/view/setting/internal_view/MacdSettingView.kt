/*
 * Builds the MACD indicator's settings panel, which has three integer fields for timePeriod1,
 * timePeriod2 and diff. Construction inflates the layout, finds the labels and fields, chains the
 * fields through their tags and routes their focus and click events to this view before clearing
 * focus. applyStyle colours the labels and fields, setState fills the fields from a MACDState and
 * isValid bounds them. getState parses them into a new MACDState, falling back to create()'s
 * defaults for unparsable text.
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
import indicator.MACDState

internal class MacdSettingView constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbstractTiSettingView<MACDState>(context, attrs, defStyleAttr) {

    private var tvMacd1: TextView? = null
    private var tvMacd2: TextView? = null
    private var tvDiff: TextView? = null

    private var etMacdOne: EditText? = null
    private var etMacdTwo: EditText? = null
    private var etMacdDiff: EditText? = null

    init {
        LayoutInflater.from(context).inflate(LayoutRes.layout_chart_ti_configuration_setting_macd, this, true)
        tvTitle = findViewById(ViewIds.tv_title)

        tvMacd1 = findViewById(ViewIds.tv_macd_1)
        tvMacd2 = findViewById(ViewIds.tv_macd_2)
        tvDiff = findViewById(ViewIds.tv_diff)

        etMacdOne = findViewById(ViewIds.et_macd_one)
        etMacdTwo = findViewById(ViewIds.et_macd_two)
        etMacdDiff = findViewById(ViewIds.et_macd_diff)

        // The tag chain runs first field, second field, diff field, and ends with null on diff.
        etMacdOne?.tag = EditTextTag(etMacdTwo)
        etMacdTwo?.tag = EditTextTag(etMacdDiff)
        etMacdDiff?.tag = EditTextTag(null)

        etMacdOne?.onFocusChangeListener = this
        etMacdTwo?.onFocusChangeListener = this
        etMacdDiff?.onFocusChangeListener = this

        etMacdOne?.setOnClickListener(this)
        etMacdTwo?.setOnClickListener(this)
        etMacdDiff?.setOnClickListener(this)

        // Soft input is disabled for all three fields at once, after their listeners are in place.
        disableSoftInput(etMacdOne, etMacdTwo, etMacdDiff)

        clearFocus()
    }

    override fun applyStyle(style: TiConfigurationPopupSettingContentStyle?) {
        // A null style skips all styling, so the views keep their layout colours.
        style?.let {
            tvMacd1?.setTextColor(it.textColor)
            tvMacd2?.setTextColor(it.textColor)
            tvDiff?.setTextColor(it.textColor)

            etMacdOne?.setTextColor(it.textColor)
            etMacdTwo?.setTextColor(it.textColor)
            etMacdDiff?.setTextColor(it.textColor)

            etMacdOne?.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            etMacdTwo?.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            etMacdDiff?.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    override fun isValid(): Boolean {
        // The lower bound here is 1, where the KDJ panel uses 2; the upper bound is 9999 for every
        // field, and the && chain stops at the first failure.
        val range = intArrayOf(1, 9999)
        return checkIntRange(etMacdOne, range) && checkIntRange(etMacdTwo, range) && checkIntRange(etMacdDiff, range)
    }

    override fun getState(): MACDState {
        return MACDState.create().apply {
            // Parsing happens per field, so with texts "12", "" and "9" the result has timePeriod1
            // = 12, the default timePeriod2 and diff = 9.
            timePeriod1 = etMacdOne?.text?.toString()?.toIntOrNull() ?: timePeriod1
            timePeriod2 = etMacdTwo?.text?.toString()?.toIntOrNull() ?: timePeriod2
            diff = etMacdDiff?.text?.toString()?.toIntOrNull() ?: diff
        }
    }

    override fun setState(state: MACDState?) {
        // Nothing is written for a null state, so earlier field text stays.
        state?.let {
            etMacdOne?.setText(it.timePeriod1.toString())
            etMacdTwo?.setText(it.timePeriod2.toString())
            etMacdDiff?.setText(it.diff.toString())
        }
    }

}
