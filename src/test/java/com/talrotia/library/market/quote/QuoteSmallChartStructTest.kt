package com.talrotia.library.market.quote

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import app.res.StringRes2
import com.talrotia.android.iq.StandInServer
import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView
import com.talrotia.library.android.util.AppGlobals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** The dashboard's small index chart asks the server for its closes and draws them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QuoteSmallChartStructTest {

    @Test
    fun theIndexClosesFromTheServerAreDrawn() {
        StandInServer.ensureRunning(AppGlobals.getResString(StringRes2.com_talrotia_server_host))
        val view = LayerChartView(RuntimeEnvironment.getApplication())
        // made in onCreateView, laid out after
        val chart = QuoteSmallChartStruct(view, "I5", QuoteSmallChartStruct.SmallChartType.INDEX, false)
        view.measure(
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, 400, 300)
        chart.requestChart("HSIS.HSI", System.currentTimeMillis())
        StandInServer.loopUntil({ chart.snapshot.source != null }, 10_000)

        val bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        view.barLayer.draw(Canvas(bitmap))
        val pixels = IntArray(400 * 300).also { bitmap.getPixels(it, 0, 400, 0, 0, 400, 300) }
        // the closes' area runs across the chart, not only at one edge (in the session's first hour
        // the day's few bars take less of its width)
        val columns = (0 until 400).count { x -> (0 until 300).any { y -> pixels[y * 400 + x] != 0 } }
        val bars = chart.snapshot.source!!.getDataList().size
        assertTrue("the price layer drew $columns columns for $bars bars", columns > if (bars >= 12) 200 else 0)
    }
}

