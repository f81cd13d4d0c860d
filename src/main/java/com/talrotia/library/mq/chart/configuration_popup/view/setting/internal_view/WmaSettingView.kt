/*
 * Settings panel for four weighted-moving-average lines. Each row has a checkbox, a label and a
 * numeric period field, all inflated from one layout in init. setState copies a WmaState into the
 * widgets, and isValid checks every period field through the inherited checkIntRange. getState
 * builds a new WmaState back from the widgets, and applyStyle recolours the rows from a popup
 * style. The four rows are handled identically, so a change to one row normally has to be repeated
 * for the other three.
 */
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
import indicator.WmaState
import app.res.LayoutRes
import app.res.ViewIds
import chart.settings.EditTextTag
import app.popup.style.TiConfigurationPopupSettingContentStyle

internal class WmaSettingView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractTiSettingView<WmaState>(context, attrs, defStyleAttr) {

    /**
     * Row widgets are looked up once in init, and one stays null if the layout lacks its id. Every
     * later access uses safe calls, so a missing widget is skipped rather than causing a crash.
     */
    private var checkBoxOne: CheckBox? = null
    private var labelOne: DelegateTextView? = null
    private var inputOne: EditText? = null

    private var checkBoxTwo: CheckBox? = null
    private var labelTwo: DelegateTextView? = null
    private var inputTwo: EditText? = null

    private var checkBoxThree: CheckBox? = null
    private var labelThree: DelegateTextView? = null
    private var inputThree: EditText? = null

    private var checkBoxFour: CheckBox? = null
    private var labelFour: DelegateTextView? = null
    private var inputFour: EditText? = null

    init {
        LayoutInflater.from(context).inflate(LayoutRes.layout_chart_ti_configuration_setting_wma, this, true)

        // tvTitle belongs to the base class, and the lookup has to follow the inflate call because
        // only then are the layout's children attached to this view.
        tvTitle = findViewById(ViewIds.tv_title)

        this.checkBoxOne = findViewById(ViewIds.cb_wma_one)
        this.labelOne = findViewById(ViewIds.tv_wma_one)
        this.inputOne = findViewById(ViewIds.et_wma_one)
        this.checkBoxTwo = findViewById(ViewIds.cb_wma_two)
        this.labelTwo = findViewById(ViewIds.tv_wma_two)
        this.inputTwo = findViewById(ViewIds.et_wma_two)
        this.checkBoxThree = findViewById(ViewIds.cb_wma_three)
        this.labelThree = findViewById(ViewIds.tv_wma_three)
        this.inputThree = findViewById(ViewIds.et_wma_three)
        this.checkBoxFour = findViewById(ViewIds.cb_wma_four)
        this.labelFour = findViewById(ViewIds.tv_wma_four)
        this.inputFour = findViewById(ViewIds.et_wma_four)

        // Each period field's tag holds the next field, and the fourth holds null, so the chain
        // runs from row one to row four and ends there. Reordering rows means rewiring these tags.
        this.inputOne?.tag = EditTextTag(inputTwo)
        this.inputTwo?.tag = EditTextTag(inputThree)
        this.inputThree?.tag = EditTextTag(inputFour)
        this.inputFour?.tag = EditTextTag(null)

        // This view itself receives the focus changes and clicks of all four fields, so the base
        // class's handlers serve every row.
        this.inputOne?.onFocusChangeListener = this
        this.inputTwo?.onFocusChangeListener = this
        this.inputThree?.onFocusChangeListener = this
        this.inputFour?.onFocusChangeListener = this

        this.inputOne?.setOnClickListener(this)
        this.inputTwo?.setOnClickListener(this)
        this.inputThree?.setOnClickListener(this)
        this.inputFour?.setOnClickListener(this)

        // Each label gets its own row's checkbox as its delegateView.
        this.labelOne?.delegateView = checkBoxOne
        this.labelTwo?.delegateView = checkBoxTwo
        this.labelThree?.delegateView = checkBoxThree
        this.labelFour?.delegateView = checkBoxFour

        // This runs last in init, once every field exists and has its listeners attached.
        disableSoftInput(
            this.inputOne,
            this.inputTwo,
            this.inputThree,
            this.inputFour
        )
        clearFocus()
    }

    /**
     * Nothing is read when style is null. Labels and inputs share the same textColor.
     */
    override fun applyStyle(style: TiConfigurationPopupSettingContentStyle?) {
        style?.let {
            this.labelOne?.setTextColor(it.textColor)
            this.labelTwo?.setTextColor(it.textColor)
            this.labelThree?.setTextColor(it.textColor)
            this.labelFour?.setTextColor(it.textColor)
            // The tint is only used when no drawable could be applied
            it.checkBoxDrawable?.let { checkBoxDrawable ->
                checkBoxOne?.setButtonDrawable(checkBoxDrawable)
                checkBoxTwo?.setButtonDrawable(checkBoxDrawable)
                checkBoxThree?.setButtonDrawable(checkBoxDrawable)
                checkBoxFour?.setButtonDrawable(checkBoxDrawable)
            } ?: it.checkBoxTint?.let { checkBoxTint ->
                checkBoxOne?.let { checkBox -> CompoundButtonCompat.setButtonTintList(checkBox, checkBoxTint) }
                checkBoxTwo?.let { checkBox -> CompoundButtonCompat.setButtonTintList(checkBox, checkBoxTint) }
                checkBoxThree?.let { checkBox -> CompoundButtonCompat.setButtonTintList(checkBox, checkBoxTint) }
                checkBoxFour?.let { checkBox -> CompoundButtonCompat.setButtonTintList(checkBox, checkBoxTint) }
            }

            this.inputOne?.setTextColor(it.textColor)
            this.inputTwo?.setTextColor(it.textColor)
            this.inputThree?.setTextColor(it.textColor)
            this.inputFour?.setTextColor(it.textColor)

            // MULTIPLY blends editTextBackgroundColor into each field's existing background
            // drawable instead of replacing it. A field with no background is left as it is.
            this.inputOne?.background?.colorFilter =
                PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            this.inputTwo?.background?.colorFilter =
                PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            this.inputThree?.background?.colorFilter =
                PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            this.inputFour?.background?.colorFilter =
                PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    /**
     * The fields are checked in order and checking stops at the first failure. For example, a
     * second field holding 0 returns false without fields three and four being checked.
     */
    override fun isValid(): Boolean {
        val range = intArrayOf(1, 9999)
        return this.checkIntRange(inputOne, range) &&
                this.checkIntRange(inputTwo, range) &&
                this.checkIntRange(inputThree, range) &&
                this.checkIntRange(inputFour, range)
    }

    /**
     * A null state leaves every widget unchanged. Periods are written as decimal text, so a
     * timePeriod1 of 20 shows "20".
     */
    override fun setState(defaultState: WmaState?) {
        if (defaultState == null) return
        this.checkBoxOne?.isChecked = defaultState.isShowLine1
        this.checkBoxTwo?.isChecked = defaultState.isShowLine2
        this.checkBoxThree?.isChecked = defaultState.isShowLine3
        this.checkBoxFour?.isChecked = defaultState.isShowLine4

        this.inputOne?.setText(defaultState.timePeriod1.toString())
        this.inputTwo?.setText(defaultState.timePeriod2.toString())
        this.inputThree?.setText(defaultState.timePeriod3.toString())
        this.inputFour?.setText(defaultState.timePeriod4.toString())
    }

    /**
     * This starts from WmaState.create(), so a field that is empty, non-numeric or missing keeps
     * that new state's period. For example, "abc" yields the created value, while "30" yields 30.
     * No range check happens here, because the 1 to 9999 rule lives only in isValid. A missing
     * checkbox reads as false.
     */
    override fun getState(): WmaState {
        return WmaState.create().also { wmaState ->
            wmaState.timePeriod1 = this.inputOne?.text?.toString()?.toIntOrNull() ?: wmaState.timePeriod1
            wmaState.timePeriod2 = this.inputTwo?.text?.toString()?.toIntOrNull() ?: wmaState.timePeriod2
            wmaState.timePeriod3 = this.inputThree?.text?.toString()?.toIntOrNull() ?: wmaState.timePeriod3
            wmaState.timePeriod4 = this.inputFour?.text?.toString()?.toIntOrNull() ?: wmaState.timePeriod4
            wmaState.isShowLine1 = this.checkBoxOne?.isChecked ?: false
            wmaState.isShowLine2 = this.checkBoxTwo?.isChecked ?: false
            wmaState.isShowLine3 = this.checkBoxThree?.isChecked ?: false
            wmaState.isShowLine4 = this.checkBoxFour?.isChecked ?: false
        }
    }
}
