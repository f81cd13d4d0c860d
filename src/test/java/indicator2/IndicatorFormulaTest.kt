/*
 * Builds a few bars by hand, runs each indicator calculator's build() on them, and compares the
 * lines with values worked out on paper. Bar times are 1, 2, 3 and so on. tail() drops the NaN
 * points a calculator leaves before its first full window, so each expected list starts at the
 * first computed value, and assertValues compares within 1e-9. The last test checks that too few
 * bars for the period make build() return null.
 */
package indicator2

import app.indicator.BBTiData
import app.indicator.DMITiData
import app.indicator.EMATiData
import app.indicator.KDJTiData
import app.indicator.MACDTiData
import app.indicator.OBVTiData
import app.indicator.ROCTiData
import app.indicator.SARTiData
import app.indicator.STCFastTiData
import app.indicator.STCSlowTiData
import app.indicator.TiData
import app.indicator.VOLTiData
import app.indicator.WILLPRTiData
import app.indicator.WMATiData
import app.ixdelix.IxdeLix
import chart.data.ChartData
import com.talrotia.chart.library.data.OriginalChartValues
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
import indicator.WillPrState
import indicator.WmaState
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
import indicator2.overlay.BBCalculator
import indicator2.overlay.EMACalculator
import indicator2.overlay.SARCalculator
import indicator2.overlay.SMACalculator
import indicator2.overlay.WMACalculator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Each indicator against values worked out by hand. */
class IndicatorFormulaTest {

    private class Bar(val high: Double, val low: Double, val close: Double, val volume: Long = 0)

    private fun data(vararg bars: Bar) = ChartData(LinkedHashMap<Long, OriginalChartValues>().apply {
        /**
         * Times start at 1, and the close is passed both as the open and as the close, with high
         * and low between them.
         */
        bars.forEachIndexed { i, b -> put(i + 1L, OriginalChartValues(i + 1L, b.close, b.high, b.low, b.close, b.volume)) }
    })

    private fun closes(vararg c: Double) = data(*c.map { Bar(it, it, it) }.toTypedArray())

    /** The line's values from the first one that is set. */
    private fun IxdeLix?.tail(): List<Double> = this!!.values.dropWhile { it.isNaN() }

    /**
     * The sizes are compared first, since zip stops at the shorter list and would let a missing
     * point pass.
     */
    private fun assertValues(expected: List<Double>, actual: List<Double>) {
        assertEquals(expected.size, actual.size)
        expected.zip(actual).forEach { (e, a) -> assertEquals(e, a, 1e-9) }
    }

    @Test
    fun movingAverages() {
        val sma = SMAState(timePeriod1 = 3, isShowLine2 = false, isShowLine3 = false, isShowLine4 = false)
        val smaData = SMACalculator(closes(1.0, 2.0, 3.0, 4.0), sma).build() as app.indicator.SMATiData
        // (1+2+3)/3 = 2 and (2+3+4)/3 = 3; the first two bars have no full window.
        assertValues(listOf(2.0, 3.0), smaData.line1.tail())
        // Weights 1..3 over 1,2,3: (1+4+9)/6.
        val wma = WmaState(timePeriod1 = 3, isShowLine2 = false, isShowLine3 = false, isShowLine4 = false)
        // The second window weights 2, 3 and 4 by 1, 2 and 3: (2+6+12)/6 = 20/6.
        assertValues(listOf(14.0 / 6, 20.0 / 6), (WMACalculator(closes(1.0, 2.0, 3.0, 4.0), wma).build() as WMATiData).line1.tail())
        // Period 9 gives the factor 0.2: 10, then 10 + (15-10)*0.2 = 11.
        val ema = EMAState(timePeriod1 = 9, isShowLine2 = false, isShowLine3 = false, isShowLine4 = false)
        val emaData = EMACalculator(closes(10.0, 15.0), ema).build() as EMATiData
        assertValues(listOf(10.0, 11.0), emaData.line1.tail())
        assertNull(emaData.line2)
    }

    @Test
    fun bollingerBands() {
        // Flat bars make the weighted price the close: mean 2 and deviation sqrt(2/3) over 1,2,3.
        val bb = BBCalculator(closes(1.0, 2.0, 3.0), BBState(true, 3, 2.0)).build() as BBTiData
        // The deviation divides by the bar count, not by one less. The squared distances 1, 0 and
        // 1 give 2/3, and the bands sit 2.0 such deviations from the mean.
        val width = 2 * Math.sqrt(2.0 / 3)
        assertValues(listOf(2.0), bb.middleLine.tail())
        assertValues(listOf(2.0 + width), bb.upperLine.tail())
        assertValues(listOf(2.0 - width), bb.lowerLine.tail())
    }

    @Test
    fun macdLineSignalAndDifference() {
        // Fast EMA (period 1) is the close; slow EMA (factor 0.5) is 1, 1.5, 2.25.
        val macd = MACDCalculator(closes(1.0, 2.0, 3.0), MACDState(true, 1, 3, 3)).build() as MACDTiData
        // The MACD line is fast minus slow, 2 - 1.5 and 3 - 2.25; the first bar is left unset.
        assertValues(listOf(0.5, 0.75), macd.macdLine1.tail())
        // The signal is an EMA of the MACD line with factor 0.5, seeded at 0.5, then 0.5 + (0.75 -
        // 0.5) × 0.5 = 0.625.
        assertValues(listOf(0.5, 0.625), macd.macdLine2.tail())
        // Only the last bar gets a difference, 0.75 - 0.625; at the second bar, where both lines
        // are 0.5, it stays unset.
        assertValues(listOf(0.125), macd.diffLine.tail())
    }

    @Test
    fun oscillatorsOfOneWindow() {
        val bars = data(Bar(10.0, 8.0, 9.0), Bar(12.0, 9.0, 11.0))
        // Range 8..12, close 11: %K 75, %R -25.
        val fast = STCFastCalculator(bars, STCFastState(true, 2, 3)).build() as STCFastTiData
        assertValues(listOf(75.0), fast.kLine.tail())
        // With only one %K value, %D starts from it, so both read 75.
        assertValues(listOf(75.0), fast.dLine.tail())
        val will = WillPRCalculator(bars, WillPrState(true, 2, false, 5)).build() as WILLPRTiData
        assertValues(listOf(-25.0), will.willLine.tail())
        assertNull(will.smaLine)
        // A flat window has no range: %R is 0, not NaN.
        val flat = WillPRCalculator(data(Bar(10.0, 10.0, 10.0), Bar(10.0, 10.0, 10.0)), WillPrState(true, 2, false, 5)).build() as WILLPRTiData
        assertValues(listOf(0.0), flat.willLine.tail())
        // RSV 75; K = (2*50+75)/3, D = (2*50+K)/3, J = 3K-2D.
        val kdj = KDJCalculator(bars, KDJState(true, 2, 3, 3)).build() as KDJTiData
        // With RSV 75, K ≈ 58.33, D ≈ 52.78 and J ≈ 69.44.
        val k = 175.0 / 3
        val d = (100 + k) / 3
        assertValues(listOf(k), kdj.kLine.tail())
        assertValues(listOf(d), kdj.dLine.tail())
        assertValues(listOf(3 * k - 2 * d), kdj.jLine.tail())
    }

    @Test
    fun slowStochasticSmoothsTheFastD() {
        val bars = data(Bar(10.0, 8.0, 9.0), Bar(12.0, 9.0, 11.0), Bar(12.0, 10.0, 10.0))
        // %K: 75, then (10-9)/(12-9) = 33.33; fast %D (factor 0.5): 75, 54.17; slow D: 75, 64.58.
        val slow = STCSlowCalculator(bars, STCSlowState(true, 2, 3)).build() as STCSlowTiData
        // The slow oscillator's K is the fast %D, so it reads 75 and 54.17, not the raw 75 and
        // 33.33.
        assertValues(listOf(75.0, (75.0 + 100.0 / 3) / 2), slow.kLine.tail())
        assertValues(listOf(75.0, (75.0 + (75.0 + 100.0 / 3) / 2) / 2), slow.dLine.tail())
    }

    @Test
    fun rateOfChange() {
        // Period 1 compares each close with the one before. 100 against 110 is about -9.09 and 110
        // against 100 is +10; the first bar has nothing before it.
        val roc = ROCCalculator(closes(110.0, 100.0, 110.0), ROCState(true, 1)).build() as ROCTiData
        assertValues(listOf(100.0 / 110 * 100 - 100, 10.0), roc.rocLine.tail())
    }

    @Test
    fun volumeLinesAndOnBalanceVolume() {
        val bars = data(Bar(10.0, 10.0, 10.0, 100), Bar(11.0, 11.0, 11.0, 200), Bar(10.0, 10.0, 10.0, 300), Bar(10.0, 10.0, 10.0, 400))
        val vol = VOLCalculator(bars, VOLState(true, 14, true, 2)).build() as VOLTiData
        assertValues(listOf(100.0, 200.0, 300.0, 400.0), vol.volLine.tail())
        // The volume SMA with period 2 starts at the second bar: (100 + 200)/2 = 150.
        assertValues(listOf(150.0, 250.0, 350.0), vol.smaLine.tail())
        // Up adds the volume, down takes it off, unchanged keeps it.
        val obv = OBVCalculator(bars, OBVState(true, false)).build() as OBVTiData
        // OBV is 0 on the first bar. 11 > 10 adds 200, 10 < 11 takes off 300 for -100, and the
        // flat last bar keeps -100.
        assertValues(listOf(0.0, 200.0, -100.0, -100.0), obv.obvLine.tail())
    }

    @Test
    fun parabolicSarFollowsARisingTrend() {
        val bars = data(Bar(10.0, 9.0, 9.5), Bar(11.0, 10.0, 10.5), Bar(12.0, 11.0, 11.5), Bar(13.0, 12.0, 12.5), Bar(14.0, 13.0, 13.5))
        // The fourth value is 9 + (12 - 9) × 0.04 = 9.12, and the fifth uses high 13 and factor
        // 0.06. So each point uses the highest high and the factor reached by the bar before.
        val sar = SARCalculator(bars, SARState(true, 0.02, 0.2)).build() as SARTiData
        // Starts long at the lower low 9; the factor grows by 0.02 with each new high.
        assertValues(listOf(9.0, 9.0, 9.0, 9.12, 9.12 + (13 - 9.12) * 0.06), sar.sarLine.tail())
    }

    @Test
    fun directionalMovementOfAStraightRise() {
        // Highs and lows each rise by 1 per bar, so every up-move is 1 and every down-move is 0.
        val bars = data(*(0 until 8).map { Bar(11.0 + it, 9.0 + it, 10.0 + it) }.toTypedArray())
        val dmi = DMICalculator(bars, DMIState(true, 3, true)).build() as DMITiData
        // Every bar moves up by 1 and never down: -DI stays 0, +DI is above it.
        assertTrue(dmi.negativeDiLine.tail().all { it == 0.0 })
        assertTrue(dmi.positiveDiLine.tail().all { it > 0.0 })
        assertTrue(dmi.adxrLine != null)
    }

    @Test
    fun tooFewBarsForThePeriodGiveNoData() {
        val two = closes(1.0, 2.0)
        // With the default states, two bars fall short of the period, so each build() returns null
        // rather than a TiData. EMA, MACD and VOL are given no bars at all, and OBV a single bar.
        val states = listOf<Pair<TiData?, String>>(
            SMACalculator(two, SMAState.create()).build() to "SMA",
            WMACalculator(two, WmaState()).build() to "WMA",
            BBCalculator(two, BBState.create()).build() to "BB",
            RSICalculator(two, RSIState.create()).build() to "RSI",
            ROCCalculator(two, ROCState.create()).build() to "ROC",
            KDJCalculator(two, KDJState.create()).build() to "KDJ",
            EMACalculator(closes(), EMAState.create()).build() to "EMA",
            MACDCalculator(closes(), MACDState.create()).build() to "MACD",
            OBVCalculator(closes(1.0), OBVState.create()).build() to "OBV",
            VOLCalculator(closes(), VOLState.create()).build() to "VOL",
        )
        states.forEach { (result, name) -> assertNull(name, result) }
        // Williams %R leaves the bars before its first full window unset.
        val will = WillPRCalculator(closes(1.0, 2.0, 3.0), WillPrState(true, 2, false, 5)).build() as WILLPRTiData
        assertTrue(will.willLine!!.values[0].isNaN())
    }
}
