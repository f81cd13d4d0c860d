/*
 * Turns a list of indicator states into computed line data for a chart. calculateAll starts one
 * child coroutine per indicator, and each runs the matching calculator on Dispatchers.Default.
 * Non-null results are gathered into a map keyed by the indicator state. createCalculator picks
 * the calculator from the state's type, and buildLines runs it.
 */
package app.indicator

import chart.data.ChartData
import indicator.IndicatorState
import indicator.BBState
import indicator.DMIState
import indicator.EMAState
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
import indicator.WmaState
import indicator.WillPrState
import indicator2.ResultBuilder
import indicator2.overlay.BBCalculator
import indicator2.overlay.EMACalculator
import indicator2.overlay.SARCalculator
import indicator2.overlay.SMACalculator
import indicator2.overlay.WMACalculator
import indicator2.oscillator.DMICalculator
import indicator2.oscillator.KDJCalculator
import indicator2.oscillator.MACDCalculator
import indicator2.oscillator.OBVCalculator
import indicator2.oscillator.ROCCalculator
import indicator2.oscillator.RSICalculator
import indicator2.oscillator.STCFastCalculator
import indicator2.oscillator.STCSlowCalculator
import indicator2.oscillator.VOLCalculator
import indicator2.oscillator.WillPRCalculator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object TiDataFactory {
    // Builds every indicator concurrently; without chart data the map stays empty.
    suspend fun calculateAll(chartData: ChartData?, indicators: List<IndicatorState>): HashMap<IndicatorState, TiData> =
        coroutineScope {
            // If two equal states are listed, the map keeps a single entry, from whichever build
            // finished last.
            val dataMap = HashMap<IndicatorState, TiData>()
            if (chartData != null) {
                // join returns only once every inner launch has finished, because a parent job
                // completes after its children.
                launch {
                    indicators.forEach { indicator ->
                        launch {
                            // A null build result is skipped, so that indicator gets no key in the
                            // map; an exception here cancels the sibling builds and is thrown from
                            // calculateAll.
                            withContext(Dispatchers.Default) { buildLines(chartData, indicator) }
                                ?.let { dataMap[indicator] = it }
                        }
                    }
                }.join()
            }
            return@coroutineScope dataMap
        }

    private fun createCalculator(chartData: ChartData, indicator: IndicatorState):ResultBuilder {
        // The when has no else branch, so it must cover every IndicatorState subtype; adding a
        // subtype won't compile until it is mapped here.
        return when (indicator) {
            is BBState -> BBCalculator(chartData, indicator)
            is EMAState -> EMACalculator(chartData, indicator)
            is SMAState -> SMACalculator(chartData, indicator)
            is WmaState -> WMACalculator(chartData, indicator)
            is SARState -> SARCalculator(chartData, indicator)
            is DMIState -> DMICalculator(chartData, indicator)
            is KDJState -> KDJCalculator(chartData, indicator)
            is MACDState -> MACDCalculator(chartData, indicator)
            is OBVState -> OBVCalculator(chartData, indicator)
            is ROCState -> ROCCalculator(chartData, indicator)
            is RSIState -> RSICalculator(chartData, indicator)
            is STCFastState -> STCFastCalculator(chartData, indicator)
            is STCSlowState -> STCSlowCalculator(chartData, indicator)
            is VOLState -> VOLCalculator(chartData, indicator)
            is WillPrState -> WillPRCalculator(chartData, indicator)
        }
    }

    private fun buildLines(chartData: ChartData, indicator: IndicatorState): TiData? {
        val calculator = createCalculator(chartData, indicator)
        // build may return null, which calculateAll treats as no data for this indicator.
        return calculator.build()
    }


}
