package com.talrotia.library.mq.chart

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import app.res.StringRes2
import app.res.ViewIds
import com.talrotia.android.iq.MainActivity
import com.talrotia.android.iq.StandInServer
import com.talrotia.android.iq.Welcome
import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView
import com.talrotia.library.android.mq.ChartActivity
import com.talrotia.library.android.util.AppGlobals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/** After the start, a code's chart, opened as the lists open it (openChart), draws the bars the server sends. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FullChartFragmentTest {

    /** The intent of the given activity that [from] starts, passing over others (ads, policy). */
    private fun started(from: android.app.Activity, activity: Class<*>, millis: Long): Intent? {
        var found: Intent? = null
        StandInServer.loopUntil({
            shadowOf(from).nextStartedActivity?.takeIf { it.component?.className == activity.name }?.let { found = it }
            found != null
        }, millis)
        return found
    }

    @Test
    fun theChartScreenDrawsTheBarsFromTheServer() {
        StandInServer.ensureRunning(AppGlobals.getResString(StringRes2.com_talrotia_server_host))
        ShadowChoreographer.setPaused(true)   // frames (and endless loading animations) step with the clock
        val welcome = Robolectric.buildActivity(Welcome::class.java).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, started(welcome, MainActivity::class.java, 60_000)).setup().get()
        AppGlobals.openChart(main, "700", "I5")
        val activity = Robolectric.buildActivity(ChartActivity::class.java, started(main, ChartActivity::class.java, 1_000)).setup().get()
        val view = activity.findViewById<LayerChartView>(ViewIds.layer_chart)
        StandInServer.loopUntil({ view.chartDataAdapter.viewState.dataContainer != null }, 30_000)
        StandInServer.loopUntil({ false }, 1_000)   // laid out with the bars

        val w = view.width
        val h = view.height
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        view.barLayer.draw(Canvas(bitmap))
        val pixels = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
        // the bars run across the chart, not only at one edge
        val columns = (0 until w).count { x -> (0 until h).any { y -> pixels[y * w + x] != 0 } }
        assertTrue("the price layer drew $columns of $w columns", columns > w / 2)
    }
}
