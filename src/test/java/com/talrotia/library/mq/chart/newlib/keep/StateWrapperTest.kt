/*
 * Stores an SMA state and a Bollinger state with Gson through createContainer and reads them back
 * with toStates, which must give equal states in the same order. When a state's key is renamed to
 * one that is not known, that state is dropped and the others are kept.
 */
package com.talrotia.library.mq.chart.newlib.keep

import com.google.gson.GsonBuilder
import indicator.BBState
import indicator.SMAState
import org.junit.Assert.assertEquals
import org.junit.Test

/** Indicator settings are stored as JSON by their key and read back as the same states. */
class StateWrapperTest {
    private val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()

    @Test
    fun statesSurviveAStoreAndLoadAndUnknownKeysAreDropped() {
        val sma = SMAState(isActive = true, timePeriod1 = 5, isShowLine4 = false)
        val bb = BBState(true, 30, 2.5)
        val json = gson.toJson(MainTiStateContainer.createContainer(listOf(sma, bb), 1))

        val loaded = gson.fromJson(json, MainTiStateContainer::class.java).toStates()
        assertEquals(listOf(sma, bb), loaded)
        assertEquals(false, (loaded[0] as SMAState).isShowLine4)
        assertEquals(30, (loaded[1] as BBState).timePeriod)

        // Gson writes compact JSON, so the key appears as "key":"bb" with no spaces and this plain
        // text replace finds it.
        val unknown = json.replace("\"key\":\"bb\"", "\"key\":\"nope\"")
        val kept = gson.fromJson(unknown, MainTiStateContainer::class.java).toStates()
        assertEquals(listOf(sma), kept)
    }
}
