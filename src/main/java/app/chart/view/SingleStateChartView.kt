/*
 * Sealed grouping of state chart views that adds no members to StateChartView.
 */
package app.chart.view

import android.content.Context
import android.util.AttributeSet
import indicator.IndicatorState

sealed class SingleStateChartView<T : IndicatorState> constructor(context: Context, set: AttributeSet?, i: Int) :
    StateChartView<T>(context, set, i)
