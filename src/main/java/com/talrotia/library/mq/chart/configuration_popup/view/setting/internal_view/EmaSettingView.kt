package com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.EditText
import androidx.core.widget.CompoundButtonCompat
import com.talrotia.library.mq.chart.configuration_popup.view.setting.DelegateTextView
import indicator.EMAState
import app.res.LayoutRes
import app.res.ViewIds
import chart.settings.EditTextTag
import app.popup.style.TiConfigurationPopupSettingContentStyle

/**
 * Custom view for configuring Exponential Moving Average (EMA) settings.
 * Allows the user to set and toggle four EMA lines, each with its own period and checkbox.
 * Provides validation for user input and supports dynamic styling.
 */
class EmaSettingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractTiSettingView<EMAState>(context, attrs, defStyleAttr) {
    private var cbEmaOne: CheckBox? = null
    private var tvEmaOne: DelegateTextView? = null
    private var etEmaOne: EditText? = null
    private var cbEmaTwo: CheckBox? = null
    private var tvEmaTwo: DelegateTextView? = null
    private var etEmaTwo: EditText? = null
    private var cbEmaThree: CheckBox? = null
    private var tvEmaThree: DelegateTextView? = null
    private var etEmaThree: EditText? = null
    private var cbEmaFour: CheckBox? = null
    private var tvEmaFour: DelegateTextView? = null
    private var etEmaFour: EditText? = null

    init {
        // Inflate the layout for this view
        LayoutInflater.from(context).inflate(LayoutRes.layout_chart_ti_configuration_setting_ema, this, true)
        tvTitle = findViewById(ViewIds.tv_title)
        cbEmaOne = findViewById(ViewIds.cb_ema_one)
        tvEmaOne = findViewById(ViewIds.tv_ema_one)
        etEmaOne = findViewById(ViewIds.et_ema_one)
        cbEmaTwo = findViewById(ViewIds.cb_ema_two)
        tvEmaTwo = findViewById(ViewIds.tv_ema_two)
        etEmaTwo = findViewById(ViewIds.et_ema_two)
        cbEmaThree = findViewById(ViewIds.cb_ema_three)
        tvEmaThree = findViewById(ViewIds.tv_ema_three)
        etEmaThree = findViewById(ViewIds.et_ema_three)
        cbEmaFour = findViewById(ViewIds.cb_ema_four)
        tvEmaFour = findViewById(ViewIds.tv_ema_four)
        etEmaFour = findViewById(ViewIds.et_ema_four)

        // Set tags for focus navigation
        etEmaOne?.tag = EditTextTag(etEmaTwo)
        // Focus chains one to two to three to four; four ends the chain.
        etEmaTwo?.tag = EditTextTag(etEmaThree)
        etEmaThree?.tag = EditTextTag(etEmaFour)
        etEmaFour?.tag = EditTextTag(null)

        etEmaOne?.onFocusChangeListener = this
        etEmaTwo?.onFocusChangeListener = this
        etEmaThree?.onFocusChangeListener = this
        etEmaFour?.onFocusChangeListener = this

        etEmaOne?.setOnClickListener(this)
        etEmaTwo?.setOnClickListener(this)
        etEmaThree?.setOnClickListener(this)
        etEmaFour?.setOnClickListener(this)
        // Connect the label click to the checkbox
        tvEmaOne?.delegateView = cbEmaOne
        tvEmaTwo?.delegateView = cbEmaTwo
        tvEmaThree?.delegateView = cbEmaThree
        tvEmaFour?.delegateView = cbEmaFour
        disableSoftInput(etEmaOne, etEmaTwo, etEmaThree, etEmaFour)
        clearFocus()
    }

    /**
     * Applies the given style to the view and its children.
     * If style is null, no changes are made.
     */
    override fun applyStyle(style: TiConfigurationPopupSettingContentStyle?) {
        if (style == null) return
        tvEmaOne?.setTextColor(style.textColor)
        tvEmaTwo?.setTextColor(style.textColor)
        tvEmaThree?.setTextColor(style.textColor)
        tvEmaFour?.setTextColor(style.textColor)

        val drawable = style.checkBoxDrawable?.toInt()
        if (drawable != null) {
            cbEmaOne?.setButtonDrawable(drawable)
            cbEmaTwo?.setButtonDrawable(drawable)
            cbEmaThree?.setButtonDrawable(drawable)
            cbEmaFour?.setButtonDrawable(drawable)
        }
        // The tint is used unless the drawable was set on the last checkbox
        if (drawable == null || cbEmaFour == null) {
            style.checkBoxTint?.let {
                cbEmaOne?.let { cb -> CompoundButtonCompat.setButtonTintList(cb, it) }
                cbEmaTwo?.let { cb -> CompoundButtonCompat.setButtonTintList(cb, it) }
                cbEmaThree?.let { cb -> CompoundButtonCompat.setButtonTintList(cb, it) }
                cbEmaFour?.let { cb -> CompoundButtonCompat.setButtonTintList(cb, it) }
            }
        }

        etEmaOne?.setTextColor(style.textColor)
        etEmaTwo?.setTextColor(style.textColor)
        etEmaThree?.setTextColor(style.textColor)
        etEmaFour?.setTextColor(style.textColor)
        // Apply background color filter to EditText fields
        etEmaOne?.background?.colorFilter = PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        etEmaTwo?.background?.colorFilter = PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        etEmaThree?.background?.colorFilter = PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        etEmaFour?.background?.colorFilter = PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
    }

    /**
     * Validates the input fields.
     * Returns true if all EMA period fields are within valid ranges.
     */
    override fun isValid(): Boolean {
        // One bounds array, 1 to 9999, is shared by all four period fields; evaluation stops at
        // the first invalid field.
        return intArrayOf(1, 9999).let {
            checkIntRange(etEmaOne, it) && checkIntRange(etEmaTwo, it) && checkIntRange(etEmaThree, it) && checkIntRange(etEmaFour, it)
        }
    }

    /**
     * Returns the current EMAState based on user input.
     */
    override fun getState(): EMAState {
        return EMAState.create().apply {
            // Each period falls back to its own factory default when its text does not parse, so
            // an empty field yields the default, not zero.
            timePeriod1 = etEmaOne?.text?.toString()?.toIntOrNull() ?: timePeriod1
            timePeriod2 = etEmaTwo?.text?.toString()?.toIntOrNull() ?: timePeriod2
            timePeriod3 = etEmaThree?.text?.toString()?.toIntOrNull() ?: timePeriod3
            timePeriod4 = etEmaFour?.text?.toString()?.toIntOrNull() ?: timePeriod4
            // A null checkbox reads as unchecked, so that line is hidden.
            isShowLine1 = cbEmaOne?.isChecked == true
            isShowLine2 = cbEmaTwo?.isChecked == true
            isShowLine3 = cbEmaThree?.isChecked == true
            isShowLine4 = cbEmaFour?.isChecked == true
        }
    }

    /**
     * Sets the EMAState to update the UI fields.
     * Does nothing if state is null.
     */
    override fun setState(v: EMAState?) {
        if (v == null) return
        // Checkboxes are set before the periods; both come straight from the given state with no
        // range check.
        cbEmaOne?.isChecked = v.isShowLine1
        cbEmaTwo?.isChecked = v.isShowLine2
        cbEmaThree?.isChecked = v.isShowLine3
        cbEmaFour?.isChecked = v.isShowLine4
        etEmaOne?.setText(v.timePeriod1.toString())
        etEmaTwo?.setText(v.timePeriod2.toString())
        etEmaThree?.setText(v.timePeriod3.toString())
        etEmaFour?.setText(v.timePeriod4.toString())
    }
}
