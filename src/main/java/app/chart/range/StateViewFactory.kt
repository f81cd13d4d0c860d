/*
 * Builds the chart view that draws a given indicator state. Each concrete IndicatorState subtype
 * is matched to one StateChartView subclass, which is built with the caller's Context and given
 * the state before it is returned. The factory holds no state, so calls don't depend on each
 * other.
 */
package app.chart.range

import android.content.Context
import app.chart.view.AreaChartView
import app.chart.view.BarChartView
import app.chart.view.BollChartView
import app.chart.view.CandleChartView
import app.chart.view.DotChartView
import app.chart.view.HollowCandleChartView
import app.chart.view.KdjChartView
import app.chart.view.LineChartView
import app.chart.view.MacdChartView
import app.chart.view.OhlcChartView
import app.chart.view.PsarChartView
import app.chart.view.RangeChartView
import app.chart.view.StateChartView
import app.chart.view.TrendChartView
import app.chart.view.VolumeChartView
import app.chart.view.WaveChartView
import indicator.BBState
import indicator.DMIState
import indicator.EMAState
import indicator.IndicatorState
import indicator.KDJState
import indicator.MACDState
import indicator.OBVState
import indicator.ROCState
import indicator.RSIState
import indicator.SARState
import indicator.SMAState
import indicator.STCFastState
import indicator.STCSlowState
import indicator.VOLState
import indicator.WillPrState
import indicator.WmaState

/**
 * A stateless singleton, so callers invoke createView without creating an instance.
 */
object StateViewFactory {
    /**
     * Returns a new view on every call, not yet attached to any layout, so the caller must add it
     * to a parent before it can be drawn.
     */
    fun createView(context: Context, state: IndicatorState): StateChartView<*> {
        // This when has no else branch, so as an expression it compiles only because the listed
        // types cover every IndicatorState subtype. A new subtype therefore needs its own branch
        // here. The state is assigned inside apply, so the view already holds it when it is
        // returned.
        return when (state) {
            is SMAState -> VolumeChartView(context).apply { this.state = state }
            is WmaState -> KdjChartView(context).apply { this.state = state }
            is EMAState -> CandleChartView(context).apply { this.state = state }
            is BBState -> AreaChartView(context).apply { this.state = state }
            is SARState -> TrendChartView(context).apply { this.state = state }
            is DMIState -> BarChartView(context).apply { this.state = state }
            is KDJState -> LineChartView(context).apply { this.state = state }
            is MACDState -> OhlcChartView(context).apply { this.state = state }
            is OBVState -> HollowCandleChartView(context).apply { this.state = state }
            is ROCState -> PsarChartView(context).apply { this.state = state }
            is RSIState -> DotChartView(context).apply { this.state = state }
            is STCFastState -> WaveChartView(context).apply { this.state = state }
            is STCSlowState -> RangeChartView(context).apply { this.state = state }
            is VOLState -> BollChartView(context).apply { this.state = state }
            is WillPrState -> MacdChartView(context).apply { this.state = state }
        }
    }
}
