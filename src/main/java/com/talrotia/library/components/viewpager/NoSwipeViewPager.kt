/*
 * A ViewPager that ignores touch while swipeEnabled is off, because both touch hooks then return
 * false, so a drag never turns the page.
 */
package com.talrotia.library.components.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoSwipeViewPager(context: Context, attr: AttributeSet?): ViewPager(context, attr) {

    /**
     * Starts false, so swiping stays off until a caller enables it.
     */
    var swipeEnabled: Boolean = false
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (!swipeEnabled) false else {
            super.onInterceptTouchEvent(event)
        }
    }
    override fun onTouchEvent(event: MotionEvent) = if (!swipeEnabled) false else super.onTouchEvent(event)
}
