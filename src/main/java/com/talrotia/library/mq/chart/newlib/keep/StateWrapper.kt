/*
 * Pairs an indicator state with a string key naming its type, so that a list of mixed
 * IndicatorState subclasses can round-trip through Gson. The nested adapter class is attached by
 * @JsonAdapter. On writing, it emits the key and the state's fields. On reading, it maps the key
 * to a concrete state class before parsing. Input that is malformed or carries an unmatched key
 * reads back as null instead of throwing.
 */
package com.talrotia.library.mq.chart.newlib.keep

import android.annotation.SuppressLint
import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.Expose
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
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
import keys.BBKey
import keys.DMIKey
import keys.EMAKey
import keys.KDJKey
import keys.MACDKey
import keys.OBVKey
import keys.ROCKey
import keys.RSIKey
import keys.SarKey
import keys.SmaKey
import keys.StcFastKey
import keys.StcSlowKey
import keys.VolKey
import keys.WillPrKey
import keys.WmaKey
import keys.StateKeys
import java.lang.reflect.Type

@SuppressLint("Keep")
@Keep
@JsonAdapter(StateWrapper.Deserializer::class)
internal data class StateWrapper(
    @Expose
    @SerializedName("key")
    val key: String,
    @Expose
    @SerializedName("state")
    val state: IndicatorState
) {

    companion object {
        /**
         * Derives the key from the state's runtime type through StateKeys, the same way serialize
         * does, so a wrapper built here and one written to JSON carry the same key.
         */
        fun createWrapper(state: IndicatorState): StateWrapper =
            StateWrapper(StateKeys.typeOf(state).key(), state)
    }

    /**
     * Picks the concrete [IndicatorState] class from the stored key before handing the state to [Gson].
     */
    class Deserializer : JsonSerializer<StateWrapper>, JsonDeserializer<StateWrapper> {

        /**
         * A null wrapper or state produces an empty JSON object. The wrapper's stored key field is
         * never written; the key is recomputed from the state instead.
         */
        override fun serialize(
            wrapper: StateWrapper?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?,
        ): JsonElement = JsonObject().apply {
            wrapper?.state?.let { state ->
                addProperty("key", StateKeys.typeOf(state).key())
                // Passing state::class.java makes the private gson write the concrete subclass's
                // fields. Because that instance excludes fields without @Expose, only those fields
                // are written, whatever the caller's Gson is configured to do.
                add("state", gson.toJsonTree(state, state::class.java))
            }
        }

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?,
        ): StateWrapper? {
            // A null element yields null before any parsing is attempted.
            val jsonObject = json?.asJsonObject ?: return null
            // Any exception inside this block becomes null, for example a key that is not a
            // string, a state that is not an object, or a Gson parse failure.
            return runCatching {
                val stateObject = jsonObject["state"]?.asJsonObject
                val stateKey = jsonObject["key"]?.asString
                // The key is compared against each known Key.key() value. A missing or unmatched
                // key falls to else, and the elvis return then leaves deserialize itself with
                // null.
                val (key, clazz) = when {
                    stateKey == BBKey.key() -> stateKey to BBState::class.java
                    stateKey == EMAKey.key() -> stateKey to EMAState::class.java
                    stateKey == SmaKey.key() -> stateKey to SMAState::class.java
                    stateKey == WmaKey.key() -> stateKey to WmaState::class.java
                    stateKey == SarKey.key() -> stateKey to SARState::class.java
                    stateKey == DMIKey.key() -> stateKey to DMIState::class.java
                    stateKey == KDJKey.key() -> stateKey to KDJState::class.java
                    stateKey == MACDKey.key() -> stateKey to MACDState::class.java
                    stateKey == OBVKey.key() -> stateKey to OBVState::class.java
                    stateKey == ROCKey.key() -> stateKey to ROCState::class.java
                    stateKey == RSIKey.key() -> stateKey to RSIState::class.java
                    stateKey == StcFastKey.key() -> stateKey to STCFastState::class.java
                    stateKey == StcSlowKey.key() -> stateKey to STCSlowState::class.java
                    stateKey == VolKey.key() -> stateKey to VOLState::class.java
                    stateKey == WillPrKey.key() -> stateKey to WillPrState::class.java
                    else -> null
                } ?: return null
                // When "state" is absent, Gson returns null for a null element, and the non-null
                // state parameter then throws. runCatching turns that into a null result.
                StateWrapper(key, gson.fromJson(stateObject, clazz))
            }.getOrNull()
        }

        companion object {
            private val gson: Gson = GsonBuilder()
                .setLenient()
                .excludeFieldsWithoutExposeAnnotation()
                .create()
        }
    }
}
