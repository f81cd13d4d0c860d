/*
 * Binds VOLState to one period field and a checkbox in its inflated layout. init registers the
 * field with the base click and focus handlers, turns off its soft keyboard, and hands the
 * checkbox to tvShowSma as its delegate view. applyStyle colours the texts and styles the
 * checkbox. setState and getState copy timePeriodSMA and isShowSMA between state and widgets, and
 * isValid bounds the period to 1 to 9999.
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
import indicator.VOLState

/**
 * Settings for VOLState: one SMA period field and a show-SMA checkbox.
 */
class VolumeSettingView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractTiSettingView<VOLState>(context, attrs, defStyleAttr) {

    private var tvIntervals: TextView? = null
    private var etIntervals: EditText? = null
    private var cbShowSma: CheckBox? = null
    private var tvShowSma: DelegateTextView? = null

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(LayoutRes.layout_chart_ti_configuration_setting_vol, this, true)
        tvTitle = findViewById(ViewIds.tv_title)
        tvIntervals = findViewById(ViewIds.tv_intervals)
        etIntervals = findViewById(ViewIds.et_vol_intervals)
        cbShowSma = findViewById(ViewIds.cb_vol_show_sma)
        tvShowSma = findViewById(ViewIds.tv_show_sma)
        etIntervals?.let {
            // As the only field, its tag wraps null, since no field follows it.
            it.tag = EditTextTag(null)
        }
        etIntervals?.onFocusChangeListener = this
        etIntervals?.setOnClickListener(this)
        // The label receives the checkbox as its delegateView.
        tvShowSma?.delegateView = cbShowSma
        disableSoftInput(etIntervals)
        clearFocus()
    }

    override fun applyStyle(style: TiConfigurationPopupSettingContentStyle?) {
        if (style != null) {
            tvIntervals?.setTextColor(style.textColor)
            etIntervals?.setTextColor(style.textColor)
            // MULTIPLY tints the field's existing background drawable with the style colour.
            etIntervals?.background?.setColorFilter(
                PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            )
            tvShowSma?.setTextColor(style.textColor)
            val drawable = style.checkBoxDrawable
            // A drawable from the style wins. The tint list is used only when no drawable is
            // given, and neither is applied when both are null.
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
        // Text such as "0" or "abc" fails here with a toast, and false is returned.
        return checkIntRange(etIntervals, range)
    }

    override fun getState(): VOLState {
        val state = VOLState.create()
        // Unparsable text falls back to the default period from VOLState.create().
        state.timePeriodSMA = etIntervals?.text?.toString()?.toIntOrNull() ?: state.timePeriodSMA
        // A missing checkbox reads as false rather than keeping the create() default.
        state.isShowSMA = cbShowSma?.isChecked == true
        return state
    }

    override fun setState(state: VOLState?) {
        if (state != null) {
            // A null state leaves both widgets unchanged.
            etIntervals?.setText(state.timePeriodSMA.toString())
            cbShowSma?.isChecked = state.isShowSMA
        }
    }
}
