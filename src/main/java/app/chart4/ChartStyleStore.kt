/*
 * Stores the chosen chart style key in private shared preferences and turns the stored key back
 * into a ChartStyle through the injected mapper. saveChartStyle writes what getChartStyle later
 * reads, under the same preference name and key.
 */
package app.chart4

import android.content.Context
import app.chart.style.ChartStyle

class ChartStyleStore(private val mapper: ChartStyleMapper) {
    companion object {
        private const val PREF_NAME = "ChartStyle"
        private const val KEY_CHART_STYLE_DAILY = "chart_style_selected_key"
    }

    interface ChartStyleMapper {
        fun mapToStyle(key: String?): ChartStyle
    }

    fun getChartStyle(context: Context): ChartStyle {
        val sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val key = sharedPreferences.getString(KEY_CHART_STYLE_DAILY, "")
        return mapper.mapToStyle(key)
    }

    fun saveChartStyle(context: Context, key: String) {
        val sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getChartStyle call right after this already sees the new key.
        sharedPreferences.edit().putString(KEY_CHART_STYLE_DAILY, key).apply()
    }
}
