/*
 * Lists chart drawing shapes, each with a string key for lookup and a string resource for its
 * display label.
 */
package com.talrotia.chart.library.data.config

import android.content.Context

import androidx.annotation.StringRes

import com.talrotia.chart.library.R

enum class Shape(val key :String, @StringRes private val stringRes : Int) {

    CANDLE_STICK("candle_stick", R.string.com_talrotia_chart_shape_candle_stick),
    BAR("bar", R.string.com_talrotia_chart_shape_bar),
    LINE("line", R.string.com_talrotia_chart_shape_line),
    AREA("area", R.string.com_talrotia_chart_shape_area);

    fun getTextString(context: Context?) : String? {
        // Returns null when the context is null or the resource lookup throws.
        return try {
            context?.getString(stringRes)
        } catch (e : Throwable) {
            null
        }
    }

    companion object {

        @JvmStatic
        fun getShape(key : String?) : Shape? {
            return findByKey(key)
        }

        fun findByKey(key: String?): Shape? {
            // Exact, case-sensitive match in declaration order; null or unknown keys return null.
            return Shape.values().firstOrNull { it.key == key }
        }
    }
}
