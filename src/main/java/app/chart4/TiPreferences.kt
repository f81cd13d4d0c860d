/*
 * Persists technical indicator settings in the private SharedPreferences file TI_OPTION. Main and
 * sub indicator state lists are stored as version-tagged Gson JSON, the selected main indicator as
 * one string, and the selected sub indicators as one comma-joined string. Both storage objects
 * extend TiOptionStorage, which shares one Gson instance, and its loadStatesSafely turns any
 * exception from loading into null. Writes go through apply(), so later reads in the same process
 * see them at once while the disk write happens in the background.
 */
package app.chart4

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.talrotia.library.android.util.QuoteHelper
import com.talrotia.library.mq.chart.newlib.keep.MainTiStateContainer
import com.talrotia.library.mq.chart.newlib.keep.SubTiStateContainer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import indicator.HashableState
import indicator.ParamState
import keys.StateKeys

object TiPreferences {

    /**
     * 主Ti Option
     */
    object MainTiOptionStorage : TiOptionStorage() {
        /**
         * Returns null when nothing is stored, when Gson yields null, or when the stored version
         * is not 1, the version saveStates writes. Malformed JSON throws here and is caught only
         * when the caller goes through loadStatesSafely.
         */
        public override fun loadStates(context: Context): List<HashableState>? {
            val json = getPreferences(context)
                .getString(KEY_MAIN_TI_OPTION, null) ?: return null

            return gson.fromJson(json, MainTiStateContainer::class.java)
                ?.takeIf { it.version == 1 }
                ?.toStates()
        }

        /**
         * Replaces the whole stored list. The version written here must match the check in
         * loadStates, or saved data loads as null.
         */
        fun saveStates(context: Context, states: List<HashableState>) {
            val json = gson.toJson(MainTiStateContainer.createContainer(states = states, version = 1))
            getPreferences(context).edit().putString(KEY_MAIN_TI_OPTION, json).apply()
            Log.d("MainChartTiOptionStorageHelper", "saved: $json")
        }

        @JvmStatic
        fun saveSelectedTi(context: Context, selectedTi: String) {
            getPreferences(context).edit().putString(KEY_MAIN_SELECTED_TI, selectedTi).apply()
        }
    }


    /**
     * 副Chart Option
     */
    object SubChartTiOptionStorage : TiOptionStorage() {
        /**
         * Follows the same null and version rules as the main storage, under its own key.
         */
        public override fun loadStates(context: Context): List<ParamState>? {
            val json = getPreferences(context)
                .getString(KEY_SUB_TI_OPTION, null) ?: return null

            return gson.fromJson(json, SubTiStateContainer::class.java)
                ?.takeIf { it.version == 1 }
                ?.toStates()
        }

        fun saveStates(context: Context, states: List<ParamState>) {
            val json = gson.toJson(SubTiStateContainer.createContainer(states = states, version = 1))
            getPreferences(context).edit().putString(KEY_SUB_TI_OPTION, json).apply()
            Log.d("SubChartTiOptionStorageHelper", "saved: $json")
        }

        @JvmStatic
        fun saveSelectedSubTis(context: Context, selectedTiList: List<String>) {
            getPreferences(context).edit()
                .putString(KEY_SUB_TI_SELECTED, QuoteHelper.joinWithComma(selectedTiList))
                .apply()
        }

        @JvmStatic
        fun getSelectedSubTis(context: Context): List<String> {
            return QuoteHelper.splitToList(getPreferences(context).getString(KEY_SUB_TI_SELECTED, null), ",") as List<String>
        }

        @JvmStatic
        fun updateSubTiSelection(context: Context, changeTi: ParamState) {
            // Removes one occurrence of the key, then appends it again only when the state is
            // active, so an active indicator moves to the end. For example, stored A,B,C gives
            // A,C,B when B is turned on and A,C when it is turned off. The list returned by
            // splitToList must be mutable for remove and add to work.
            val convertStringToList =
                QuoteHelper.splitToList(
                    getPreferences(context).getString(
                        KEY_SUB_TI_SELECTED, null
                    ), ","
                )
            val key = StateKeys.typeOf(changeTi).key()


            if (convertStringToList.contains(key)) {
                convertStringToList.remove(key)
            }

            if (changeTi.isActive) {
                convertStringToList.add(key)
            }
            getPreferences(context).edit()
                .putString(KEY_SUB_TI_SELECTED, QuoteHelper.joinWithComma(convertStringToList))
                .apply()
        }
    }

    abstract class TiOptionStorage {
        protected val gson: Gson = GsonBuilder()
            .serializeNulls()
            .setLenient()
            .excludeFieldsWithoutExposeAnnotation()
            .create()

        /**
         * Declaring List<*> lets each subclass narrow the return type, as both storage objects do;
         * loadStatesSafely wraps this call for callers that want null instead of an exception.
         */
        protected abstract fun loadStates(context: Context): List<*>?

        fun loadStatesSafely(context: Context): List<*>? =
            runCatching { loadStates(context) }.getOrNull()

    }

    /**
     * Every read and write in TiPreferences goes through this one private file, so all four keys
     * share it.
     */
    private fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("TI_OPTION", Context.MODE_PRIVATE)

}

/**
 * These are the keys in the TI_OPTION file. They are top-level, so code outside TiPreferences can
 * refer to the same entries.
 */
const val KEY_SUB_TI_SELECTED = "SUB_TI_SELECTED"
const val KEY_SUB_TI_OPTION = "SUB_TI_OPTION"
const val KEY_MAIN_TI_OPTION = "MAIN_TI_OPTION"
const val KEY_MAIN_SELECTED_TI= "MAIN_SELECTED_TI"
