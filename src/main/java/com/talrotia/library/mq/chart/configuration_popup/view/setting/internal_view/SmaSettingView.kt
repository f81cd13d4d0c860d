/*
 * Edits up to four simple moving averages, each a period field paired with a check box that shows
 * or hides that line. The constructor inflates the layout, binds the twelve views, chains the four
 * period inputs and lets each label forward to its own check box. setState copies an SMAState into
 * the boxes and fields, isValid runs an integer range check on every period, and getState builds a
 * new SMAState from what is on screen. applyStyle colours text and fields and styles the check
 * boxes either from a drawable resource or from a tint list.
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
import com.talrotia.library.mq.chart.configuration_popup.view.setting.DelegateTextView
import chart.settings.EditTextTag
import indicator.IndicatorState
import indicator.SMAState

class SmaSettingView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractTiSettingView<IndicatorState>(context, attrs, defStyleAttr) {

    /**
     * The views form four rows of check box, label and input; any of them stays null when the
     * layout lacks its id, and all uses are safe calls.
     */
    private var checkOne: CheckBox? = null
    private var labelOne: DelegateTextView? = null
    private var inputOne: EditText? = null

    private var checkTwo: CheckBox? = null
    private var labelTwo: DelegateTextView? = null
    private var inputTwo: EditText? = null

    private var checkThree: CheckBox? = null
    private var labelThree: DelegateTextView? = null
    private var inputThree: EditText? = null

    private var checkFour: CheckBox? = null
    private var labelFour: DelegateTextView? = null
    private var inputFour: EditText? = null

    init {
        LayoutInflater.from(context)
            .inflate(LayoutRes.layout_chart_ti_configuration_setting_sma, this, true)
        tvTitle = findViewById(ViewIds.tv_title)
        checkOne = findViewById(ViewIds.cb_sma_one)
        labelOne = findViewById(ViewIds.tv_sma_one)
        inputOne = findViewById(ViewIds.et_sma_one)
        checkTwo = findViewById(ViewIds.cb_sma_two)
        labelTwo = findViewById(ViewIds.tv_sma_two)
        inputTwo = findViewById(ViewIds.et_sma_two)
        checkThree = findViewById(ViewIds.cb_sma_three)
        labelThree = findViewById(ViewIds.tv_sma_three)
        inputThree = findViewById(ViewIds.et_sma_three)
        checkFour = findViewById(ViewIds.cb_sma_four)
        labelFour = findViewById(ViewIds.tv_sma_four)
        inputFour = findViewById(ViewIds.et_sma_four)

        // Each input's tag names the next input in row order, and the fourth names null, which
        // ends the chain.
        inputOne?.tag = EditTextTag(inputTwo)
        inputTwo?.tag = EditTextTag(inputThree)
        inputThree?.tag = EditTextTag(inputFour)
        inputFour?.tag = EditTextTag(null)

        inputOne?.onFocusChangeListener = this
        inputTwo?.onFocusChangeListener = this
        inputThree?.onFocusChangeListener = this
        inputFour?.onFocusChangeListener = this

        inputOne?.setOnClickListener(this)
        inputTwo?.setOnClickListener(this)
        inputThree?.setOnClickListener(this)
        inputFour?.setOnClickListener(this)

        // Each label gets the check box from its own row as delegate, so row one never forwards to
        // row two's box.
        labelOne?.delegateView = checkOne
        labelTwo?.delegateView = checkTwo
        labelThree?.delegateView = checkThree
        labelFour?.delegateView = checkFour

        disableSoftInput(inputOne, inputTwo, inputThree, inputFour)
        clearFocus()
    }

    override fun applyStyle(style: TiConfigurationPopupSettingContentStyle?) {
        if (style == null) return
        labelOne?.setTextColor(style.textColor)
        labelTwo?.setTextColor(style.textColor)
        labelThree?.setTextColor(style.textColor)
        labelFour?.setTextColor(style.textColor)

        // The tint list is used when no drawable is set or the last check box is missing
        style.checkBoxDrawable?.let { value ->
            val drawableRes = value.toInt()
            // The value from checkBoxDrawable is converted with toInt() and set as the button
            // drawable resource on all four boxes.
            checkOne?.setButtonDrawable(drawableRes)
            checkTwo?.setButtonDrawable(drawableRes)
            checkThree?.setButtonDrawable(drawableRes)
            checkFour?.setButtonDrawable(drawableRes)
        } ?: run {
            // When the tint list is null as well, the check boxes keep the look they already had.
            val tintList = style.checkBoxTint
            if (tintList != null) {
                checkOne?.apply { CompoundButtonCompat.setButtonTintList(this, tintList) }
                checkTwo?.apply { CompoundButtonCompat.setButtonTintList(this, tintList) }
                checkThree?.apply { CompoundButtonCompat.setButtonTintList(this, tintList) }
                checkFour?.apply { CompoundButtonCompat.setButtonTintList(this, tintList) }
            }
        }

        inputOne?.setTextColor(style.textColor)
        inputTwo?.setTextColor(style.textColor)
        inputThree?.setTextColor(style.textColor)
        inputFour?.setTextColor(style.textColor)

        // MULTIPLY multiplies the existing background drawable's pixels by the configured colour,
        // tinting it rather than replacing it.
        inputOne?.background?.colorFilter =
            PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        inputTwo?.background?.colorFilter =
            PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        inputThree?.background?.colorFilter =
            PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        inputFour?.background?.colorFilter =
            PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
    }

    override fun isValid(): Boolean {
        // The same bounds pair is passed for all four inputs, and the && chain stops at the first
        // input that fails.
        val checkRange = intArrayOf(1, 9999)
        return checkIntRange(inputOne, checkRange) &&
                checkIntRange(inputTwo, checkRange) &&
                checkIntRange(inputThree, checkRange) &&
                checkIntRange(inputFour, checkRange)
    }

    override fun setState(state: IndicatorState?) {
        // Any non-null state that is not an SMAState makes this cast throw ClassCastException;
        // null reaches the overload below, which returns.
        setState(state as SMAState?)
    }

    /**
     * An input that is empty or does not parse keeps that period's default from SMAState.create().
     * For example, "" in inputTwo leaves timePeriod2 unchanged while the other periods still take
     * their typed values.
     */
    override fun getState(): SMAState {
        return SMAState.create().apply {
            timePeriod1 = inputOne?.text?.toString()?.toIntOrNull() ?: this.timePeriod1
            timePeriod2 = inputTwo?.text?.toString()?.toIntOrNull() ?: this.timePeriod2
            timePeriod3 = inputThree?.text?.toString()?.toIntOrNull() ?: this.timePeriod3
            timePeriod4 = inputFour?.text?.toString()?.toIntOrNull() ?: this.timePeriod4

            // Unlike the periods, a missing check box yields false rather than the default from
            // create(), so that line is hidden.
            isShowLine1 = checkOne?.isChecked ?: false
            isShowLine2 = checkTwo?.isChecked ?: false
            isShowLine3 = checkThree?.isChecked ?: false
            isShowLine4 = checkFour?.isChecked ?: false
        }
    }

    fun setState(state: SMAState?) {
        // A null state changes neither the boxes nor the fields.
        state ?: return
        checkOne?.isChecked = state.isShowLine1
        checkTwo?.isChecked = state.isShowLine2
        checkThree?.isChecked = state.isShowLine3
        checkFour?.isChecked = state.isShowLine4

        // Periods are written with plain toString(), so 20 becomes "20", the same form that
        // getState reads back with toIntOrNull.
        inputOne?.setText(state.timePeriod1.toString())
        inputTwo?.setText(state.timePeriod2.toString())
        inputThree?.setText(state.timePeriod3.toString())
        inputFour?.setText(state.timePeriod4.toString())
    }
}
