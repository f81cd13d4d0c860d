/*
 * Series chart whose line takes the first moving-average color on style changes.
 */
package chart

import android.content.Context

class LineChart(context: Context) : SeriesChart(context, false)
