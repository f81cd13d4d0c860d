/*
 * Lets subclasses edit one indicator state of type T through numeric text fields. Each subclass
 * inflates its layout and supplies getState, setState, isValid and applyStyle. It then calls the
 * protected helpers: checkIntRange and checkDoubleRange validate field text and, on failure, focus
 * the field and show a toast; formatDouble renders numbers; disableSoftInput stops the keyboard
 * from opening. Assigning style colours view and tvTitle, then passes the style on to applyStyle.
 * Clicks and focus gains on fields go to tiSettingViewListener, so an outside component learns
 * which EditText is active.
 */
package com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import app.popup.style.TiConfigurationPopupSettingContentStyle
import app.res.StringRes2
import indicator.IndicatorState
import java.math.BigDecimal
import java.util.regex.Pattern

abstract class AbstractTiSettingView<T : IndicatorState>(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener, View.OnFocusChangeListener {

    protected var view: View? = null
    protected var tvTitle: TextView? = null
    var style: TiConfigurationPopupSettingContentStyle? = null
        set(value) {
            if (value != null) {
                view?.setBackgroundColor(value.backgroundColor)
                tvTitle?.setTextColor(value.titleColor)
            }
            applyStyle(value)
            field = value
        }
    var tiSettingViewListener: OnEditTextSelectedListener? = null

    fun interface OnEditTextSelectedListener {
        fun onEditTextSelected(et: EditText)
    }

    abstract fun getState(): T
    abstract fun setState(state: T?)
    abstract fun isValid(): Boolean

    protected abstract fun applyStyle(style: TiConfigurationPopupSettingContentStyle?)

    private fun isNumeric(str: String?): Boolean {
        if (str.isNullOrEmpty()) return false
        // Accepts an optional sign, digits, an optional dot and more digits: "12", "-3.5" and ".5"
        // match, while "1e3" and "1,5" do not.
        val pattern = Pattern.compile("^[-+]?\\d*\\.?\\d*$")
        return pattern.matcher(str).matches()
    }

    private fun showWarning(
        context: Context,
        text: EditText,
        warning: String,
    ) {
        text.selectAll()
        text.requestFocus()
        // Runs after selectAll, so the field ends with the cursor after the last character instead
        // of the whole text selected.
        text.setSelection(text.text.length)
        Toast.makeText(context, warning, Toast.LENGTH_SHORT).show()
    }

    protected fun checkDoubleRange(
        text: EditText?,
        range: DoubleArray?,
    ): Boolean {
        // A null field counts as valid and returns true. A null range skips the bounds test, so
        // only the numeric format is checked.
        if (text != null) {
            val str = text.text?.toString() ?: ""
            if (isNumeric(str)) {
                val value = str.toDoubleOrNull() ?: Double.NaN
                // Example: range [0.0, 100.0] and text "150" give 150.0 > 100.0. The placeholders
                // become "0.0" and "100.0", the warning shows and false is returned.
                if (range != null && (value < range[0] || value > range[1])) {
                    val warning = text.context.getString(StringRes2.com_talrotia_chart_ti_configuration_warning_input_number_range)
                        .replace("@(1)", "${range[0]}")
                        .replace("@(2)", "${range[1]}")
                    showWarning(text.context, text, warning)
                    return false
                }
            } else {
                val warning = text.context.getString(StringRes2.com_talrotia_chart_ti_configuration_warning_input_number)
                showWarning(text.context, text, warning)
                return false
            }
        }
        return true
    }

    /**
     * The text is parsed as a Double and compared with the int bounds. A bad format and an
     * out-of-range value both show the same range warning.
     */
    protected fun checkIntRange(
        text: EditText?,
        range: IntArray,
    ): Boolean {
        if (text != null) {
            val str = text.text?.toString() ?: ""
            if (isNumeric(str)) {
                val value = str.toDoubleOrNull() ?: Double.NaN
                // Example: range [1, 9999] and text "10000" give 10000.0 > 9999, so the message
                // names "1" and "9999".
                if (value < range[0] || value > range[1]) {
                    val warning = text.context.getString(StringRes2.com_talrotia_chart_ti_configuration_warning_input_integer_range)
                        .replace("@(1)", "${range[0]}")
                        .replace("@(2)", "${range[1]}")
                    showWarning(text.context, text, warning)
                    return false
                }
            } else {
                val warning = text.context.getString(StringRes2.com_talrotia_chart_ti_configuration_warning_input_integer_range)
                    .replace("@(1)", "${range[0]}")
                    .replace("@(2)", "${range[1]}")
                showWarning(text.context, text, warning)
                return false
            }
        }
        return true
    }

    protected fun formatDouble(
        value: Double?,
        pos: Int,
    ): String {
        // Null, NaN, or any exception during conversion yields "". Going through the Double's
        // string keeps the rounding decimal: 2.675 with pos 2 becomes BigDecimal("2.675") and
        // rounds half up to "2.68". Infinity's text makes the BigDecimal constructor throw, so it
        // also returns "".
        return runCatching {
            (if (value != null && value.isNaN()) null else value)?.let {
                val v = BigDecimal(it.toString())
                v.setScale(pos, BigDecimal.ROUND_HALF_UP).toString()
            } ?: ""
        }.getOrNull() ?: ""
    }

    // Keep the soft keyboard hidden when the fields gain focus
    protected fun disableSoftInput(vararg editText: EditText?) {
        editText.filterNotNull().forEach {
            runCatching {
                // Each method name is tried in its own runCatching. A missing or failing method is
                // skipped without stopping the other attempt or the remaining fields.
                val method = EditText::class.java.getMethod("setSoftInputShownOnFocus", Boolean::class.javaPrimitiveType)
                method.isAccessible = true
                method.invoke(it, false)
            }
            runCatching {
                val method = EditText::class.java.getMethod("setShowSoftInputOnFocus", Boolean::class.javaPrimitiveType)
                method.isAccessible = true
                method.invoke(it, false)
            }
        }
    }

    override fun onClick(v: View?) {
        if (v is EditText) {
            val exTag = v.tag
            // Focus and the cursor-at-end are set only for an unfocused field, so a repeated click
            // leaves the current selection alone. When requestFocus succeeds, onFocusChange can
            // also notify the listener before the call below.
            if (!v.isFocused) {
                v.requestFocus()
                v.setSelection(v.text?.length ?: 0)
            }
            tiSettingViewListener?.onEditTextSelected(v)
        }
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Only focus gain is reported; losing focus is ignored.
        if (v is EditText && hasFocus) {
            tiSettingViewListener?.onEditTextSelected(v)
        }
    }
}
