/*
 * Drives an SMA and a Bollinger settings panel on the Robolectric application context. Each test
 * builds a panel, loads a state with setState, edits the panel's own EditText and CheckBox views
 * found by id, and reads the outcome back through getState or isValid.
 */
package com.talrotia.library.mq.chart.configuration_popup

import android.app.Application
import android.widget.CheckBox
import android.widget.EditText
import app.res.ViewIds
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.BollingerSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.SmaSettingView
import indicator.BBState
import indicator.SMAState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Job 19: an indicator's panel in the settings pop-up shows its state and hands back the edit. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TiSettingPanelTest {
    /**
     * A getter, so each use asks Robolectric for the application of the test that is running.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun smaPanelShowsTheStateAndReturnsTheEditedPeriodsAndLines() {
        val panel = SmaSettingView(context)
        panel.setState(SMAState.create().apply { timePeriod1 = 5 })
        val first = panel.findViewById<EditText>(ViewIds.et_sma_one)!!
        assertEquals("5", first.text.toString())

        first.setText("7")
        panel.findViewById<CheckBox>(ViewIds.cb_sma_two)!!.isChecked = false
        val edited = panel.getState()
        assertEquals(7, edited.timePeriod1)
        // Only the first period was edited, so the second keeps the 20 that SMAState.create() gave
        // it.
        assertEquals(20, edited.timePeriod2)
        assertFalse(edited.isShowLine2)
        assertTrue(edited.isShowLine1)
    }

    @Test
    fun periodsOutside1To9999OrNotNumbersAreRefusedWhileDecimalDeviationsPass() {
        val panel = SmaSettingView(context)
        panel.setState(SMAState.create())
        val first = panel.findViewById<EditText>(ViewIds.et_sma_one)!!
        assertTrue(panel.isValid())
        // 0 and 10000 lie just outside 1 to 9999, so each is refused, and text that is not a
        // number fails the same check.
        first.setText("0")
        assertFalse(panel.isValid())
        first.setText("10000")
        assertFalse(panel.isValid())
        first.setText("abc")
        assertFalse(panel.isValid())

        val bands = BollingerSettingView(context)
        // Period 20 and deviation 2.0; the deviation field takes the decimal 2.5 as valid, and
        // getState returns it as it is.
        bands.setState(BBState(true, 20, 2.0))
        bands.findViewById<EditText>(ViewIds.et_bb_std_dev)!!.setText("2.5")
        assertTrue(bands.isValid())
        assertEquals(2.5, bands.getState().standardDeviation, 0.0)
    }
}
