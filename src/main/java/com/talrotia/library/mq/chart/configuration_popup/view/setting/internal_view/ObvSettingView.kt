/*
 * Builds the OBV indicator's settings panel, a choice between two radio buttons: weighted closing
 * price or closing price. There are no text fields, so no tags, listeners or soft-input handling
 * are set up. setState checks exactly one button and getState reads only the weighted button's
 * state.
 */
package com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RadioButton
import android.widget.TextView
import app.popup.style.TiConfigurationPopupSettingContentStyle
import app.res.LayoutRes
import app.res.ViewIds
import indicator.OBVState

internal class ObvSettingView constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbstractTiSettingView<OBVState>(context, attrs, defStyleAttr) {

    private var rbWcp: RadioButton? = null
    private var rbCp: RadioButton? = null

    init {
        LayoutInflater.from(context).inflate(LayoutRes.layout_chart_ti_configuration_setting_obv, this, true)

        tvTitle = findViewById(ViewIds.tv_title)

        rbWcp = findViewById(ViewIds.rb_obv_wcp)
        rbCp = findViewById(ViewIds.rb_obv_cp)
    }

    override fun applyStyle(style: TiConfigurationPopupSettingContentStyle?) {
        style?.let {
            rbWcp?.setTextColor(it.textColor)
            rbCp?.setTextColor(it.textColor)

            // Both buttons share the one style drawable, and only when the style supplies one.
            it.radioButtonDrawable?.let { drawable ->
                rbWcp?.setButtonDrawable(drawable)
                rbCp?.setButtonDrawable(drawable)
            }
        }
    }

    override fun isValid(): Boolean {
        // Two radio buttons cannot hold an out-of-range value, so the state is always accepted.
        return true
    }

    override fun getState(): OBVState {
        return OBVState.create().apply {
            // Comparing with == true turns a missing button into false, which selects closing
            // price.
            isUseWeightedClosingPrice = rbWcp?.isChecked == true
        }
    }

    override fun setState(state: OBVState?) {
        when {
            // A null state falls through to the else branch and selects closing price.
            state?.isUseWeightedClosingPrice == true -> {
                rbWcp?.isChecked = true
                rbCp?.isChecked = false
            }
            else -> {
                rbWcp?.isChecked = false
                rbCp?.isChecked = true
            }
        }
    }

}
