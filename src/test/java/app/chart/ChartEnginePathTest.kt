/*
 * Three checks on the chart code under Robolectric with a plain Application. The first computes
 * Bollinger values from four bars and formats them into the renderer's labels, for the latest bar
 * and for a chosen bar. The second checks the value-to-pixel mapping of the Y axis and of bar
 * indexes. The third checks that a DataHolder rejects another indicator's data with
 * ClassCastException.
 */
package app.chart

import android.app.Application
import org.robolectric.RuntimeEnvironment
import app.chart.range.ViewportRange
import app.chart.range.YAxisMapper
import app.chart.series.DataHolder
import app.indicator.BBTiData
import app.indicator.SMATiData
import app.indicator.TiDataFactory
import app.ixdelix.IxdeLix
import chart.data.ChartData
import com.talrotia.chart.library.data.OriginalChartValues
import indicator.BBState
import indicator.series.BollingerBandsLineKey
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Bars in, the Bollinger lines and the info labels that the chart draws out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChartEnginePathTest {

    @Test
    fun barsBecomeBandLabelsOfTheLatestBar() = runBlocking {
        val map = LinkedHashMap<Long, OriginalChartValues>()
        listOf(1.0, 2.0, 3.0, 4.0).forEachIndexed { i, c -> map[i + 1L] = OriginalChartValues(i + 1L, c, c, c, c, 1) }
        // A window of 3 bars and a width of 2.0 deviations: 2 × sqrt(2/3) ≈ 1.633 gives the 4.63
        // and 1.37 asserted below.
        val state = BBState(true, 3, 2.0)
        val data = TiDataFactory.calculateAll(ChartData(map), listOf(state))[state] as BBTiData

        val renderer = LineLabelRenderer(RuntimeEnvironment.getApplication(), state)
        // Two decimals, so 4.633 shows as "4.63".
        renderer.format = "0.00"
        renderer.bindData(data)

        // Middle of 2, 3, 4 is 3; the population deviation is sqrt(2/3), so the bands are 3 ± 1.63.
        val labels = renderer.buildSeries(data).associate { it.key to renderer.formatLabel(it.line) }
        assertEquals("Middle BB: 3.00", labels[BollingerBandsLineKey.Middle])
        assertEquals("Upper BB: 4.63", labels[BollingerBandsLineKey.Upper])
        assertEquals("Lower BB: 1.37", labels[BollingerBandsLineKey.Lower])

        // The cross-hair on bar 2 (closes 1, 2, 3) shows that bar's middle, 2; -1 goes back.
        renderer.setAlpha(2)
        assertEquals("Middle BB: 2.00", renderer.buildSeries(data).first { it.key == BollingerBandsLineKey.Middle }.let { renderer.formatLabel(it.line) })
        renderer.setAlpha(-1)
        assertEquals("Middle BB: 3.00", renderer.buildSeries(data).first { it.key == BollingerBandsLineKey.Middle }.let { renderer.formatLabel(it.line) })
    }

    @Test
    fun yGrowsDownwardsAndBarsMapByIndex() {
        // Values 10 to 20 span pixels 0 to 100 with 20 at the top: each unit is 10 px, so 15 lands
        // at 50.
        val y = YAxisMapper().apply { setValueRange(10.0, 20.0); setPixelRange(0f, 100f) }
        assertEquals(0f, y.mapValue(20.0), 0.001f)
        assertEquals(100f, y.mapValue(10.0), 0.001f)
        assertEquals(15.0, y.pixelToValue(50f).toDouble(), 1e-9)

        // The range -1 to 9 is 10 units over 200 px, 20 px each: index 0 sits one unit in, at 20,
        // and index 9 at 200.
        val x = ViewportRange().apply { setValueRange(-1.0, 9.0); setPixelRange(0f, 200f) }
        assertEquals(20f, x.mapIndex(0), 0.001f)
        assertEquals(200f, x.mapIndex(9), 0.001f)
    }

    @Test(expected = ClassCastException::class)
    fun aHolderKeepsOnlyItsOwnIndicatorData() {
        DataHolder(BBTiData()).update(SMATiData())
    }
}
