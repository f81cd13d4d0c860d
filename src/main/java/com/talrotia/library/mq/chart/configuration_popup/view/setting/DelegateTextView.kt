package com.talrotia.library.mq.chart.configuration_popup.view.setting

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView that delegates click and pressed state events to a specified view (e.g., a CheckBox).
 * Useful when you want the TextView to act as a clickable label for the CheckBox.
 */
class DelegateTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    var delegateView: View? = null

    init {
        // Clicks on the label are forwarded, so a null delegate makes the label click do nothing.
        setOnClickListener { delegateView?.performClick() }
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Mirrors the pressed state so the delegate shows its pressed look while the label is
        // touched.
        delegateView?.isPressed = pressed
    }
}
