/*
 * Series chart whose line takes the second moving-average color on style changes.
 */
package chart

import android.content.Context

class AreaChart(context: Context) : SeriesChart(context, true)
