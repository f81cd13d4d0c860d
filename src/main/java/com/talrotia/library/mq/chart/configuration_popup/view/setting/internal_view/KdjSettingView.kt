/*
 * Builds the KDJ indicator's settings panel, which has three integer fields: RSV, K and D. The
 * constructor inflates the layout, finds the views, links the fields in order through their tags
 * and sends their focus and click events to this view. setState writes a KDJState into the fields
 * as text and isValid checks each field's bounds. getState parses the text back into a fresh
 * KDJState, keeping the factory default for any field that does not parse.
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
import indicator.KDJState

internal class KdjSettingView constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbstractTiSettingView<KDJState>(context, attrs, defStyleAttr) {

    private var tvRsv: TextView? = null
    private var tvK: TextView? = null
    private var tvD: TextView? = null

    private var etRsv: EditText? = null
    private var etK: EditText? = null
    private var etD: EditText? = null

    init {
        LayoutInflater.from(context).inflate(LayoutRes.layout_chart_ti_configuration_setting_kdj, this, true)

        tvTitle = findViewById(ViewIds.tv_title)
        tvRsv = findViewById(ViewIds.tv_rsv)
        tvK = findViewById(ViewIds.tv_k)
        tvD = findViewById(ViewIds.tv_d)

        etRsv = findViewById(ViewIds.et_kdj_rsv)
        etK = findViewById(ViewIds.et_kdj_k)
        etD = findViewById(ViewIds.et_kdj_d)

        // Each tag wraps the next field, RSV to K to D, and the last wraps null, so the chain ends
        // at D.
        etRsv?.tag = EditTextTag(etK)
        etK?.tag = EditTextTag(etD)
        etD?.tag = EditTextTag(null)

        etRsv?.onFocusChangeListener = this
        etK?.onFocusChangeListener = this
        etD?.onFocusChangeListener = this

        etRsv?.setOnClickListener(this)
        etK?.setOnClickListener(this)
        etD?.setOnClickListener(this)

        disableSoftInput(etRsv, etK, etD)

        // Runs last, after the listeners are attached, so clearing any focus the inflated fields
        // hold happens with this view already listening.
        clearFocus()
    }

    override fun applyStyle(style: TiConfigurationPopupSettingContentStyle?) {
        style?.let {
            tvRsv?.setTextColor(it.textColor)
            tvK?.setTextColor(it.textColor)
            tvD?.setTextColor(it.textColor)

            etRsv?.setTextColor(it.textColor)
            etK?.setTextColor(it.textColor)
            etD?.setTextColor(it.textColor)

            // MULTIPLY scales the background's own colours by the style colour, so light areas
            // take the tint and dark strokes stay dark.
            etRsv?.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            etK?.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            etD?.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    override fun isValid(): Boolean {
        // Bounds 2 and 9999 apply to all three fields; && stops at the first failing field, so
        // later fields are not checked.
        val range = intArrayOf(2, 9999)
        return checkIntRange(etRsv, range) && checkIntRange(etK, range) && checkIntRange(etD, range)
    }

    override fun getState(): KDJState {
        return KDJState.create().apply {
            // Blank or non-numeric text such as "" or "12a" becomes null and keeps the value from
            // KDJState.create(); no range check happens here, so "1" still gives rsvDay = 1.
            rsvDay = etRsv?.text?.toString()?.toIntOrNull() ?: rsvDay
            kDay = etK?.text?.toString()?.toIntOrNull() ?: kDay
            dDay = etD?.text?.toString()?.toIntOrNull() ?: dDay
        }
    }

    override fun setState(state: KDJState?) {
        // A null state leaves the fields unchanged.
        state?.let {
            etRsv?.setText(it.rsvDay.toString())
            etK?.setText(it.kDay.toString())
            etD?.setText(it.dDay.toString())
        }
    }

}
