/*
 * Keeps the default TI option lists for the main chart and the sub charts, and serves the user's
 * saved options through TiPreferences. Readers try the stored states first. When none exist, they
 * run a one-time migration, then read again and fall back to copies of the defaults. The migration
 * copies values from the flat legacy preference keys into the in-memory default objects, restores
 * the legacy selections, saves both lists and deletes the legacy keys. Because it writes into
 * those same default objects, getMainTiStates and getSubTiStates return the migrated values
 * afterwards.
 */
package app.chart4

import android.content.Context
import com.talrotia.library.android.util.AppJumpUtil
import app.chart5.TiSettings
import indicator.BBState
import indicator.DMIState
import indicator.EMAState
import indicator.HashableState
import indicator.KDJState
import indicator.ParamState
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
import kotlin.reflect.KClass
import keys.KDJKey
import keys.StateKeys
import keys.RSIKey
import keys.VolKey

/**
 * The constructor lists are held by reference. Their order must match the fixed indices used by
 * loadFromPreferences and restoreSelections: main 0 to 4 is SMA, EMA, WMA, BB, SAR, and sub 0 to 8
 * is DMI through WillPr.
 */
internal class TiOptionsStore(
    defaultMainTiOptionList: List<HashableState>,
    defaultSubTiOptionList: List<ParamState>,
) {

    companion object Factory {
        /**
         * Passed through TiSettings.buildPrefix to form the prefix that every legacy key starts
         * with.
         */
        private val keyPrefix = "TI-Chart1"

        /**
         * Builds the defaults in the exact order the index-based migration casts rely on;
         * reordering an entry makes those casts throw.
         */
        fun create(): TiOptionsStore {

            val mainTiOptionList: MutableList<HashableState> = mutableListOf(
                
                    SMAState.create(true),
                EMAState.create(),
                WmaState.create(),
                BBState.create(),
                    SARState.create(),
                
            )

            // KDJ is placed last at index 9, outside the 0 to 8 range that the migration reads and
            // merges, so migrated sub lists are saved without it.
            val subTiOptionList: MutableList<ParamState> = mutableListOf(
                DMIState.create(),
                MACDState.create(),
                OBVState.create(),
                ROCState.create(),
                RSIState.create(true),
                STCFastState.create(),
                STCSlowState.create(),
                VOLState.create(true),
                WillPrState.create(),
                KDJState.create()
            )

            return TiOptionsStore(mainTiOptionList, subTiOptionList)
        }
    }

    private val mainTiOptions = defaultMainTiOptionList
    private val subTiOptions = defaultSubTiOptionList
    
    // Sub TI types reported by getSubTiClasses when enabled: the two sub charts shown by default
    private val allowedSubTiIds = arrayOf(
            VolKey.key(),
            RSIKey.key()
    )

    /**
     * Starts false, so getSubTiClasses returns an empty list until setEnabled(true) is called.
     */
    private var enabled = false

    fun getMainTiStates(): List<HashableState> {
        // Returns copies so callers can edit the states without touching the shared defaults that
        // the migration also writes into.
        return mainTiOptions.map { it.copy() as HashableState }
    }

    fun getSubTiStates(): List<ParamState> {
        return subTiOptions.map { it.copy() as ParamState }
    }

    fun getSubTiClasses(context: Context): List<KClass<out ParamState>> {
        // Loads the full saved sub list and keeps only entries whose type key is the VOL or RSI
        // key; the isActive flag is not consulted here.
        val selectedClasses = if(enabled) {
            getSubTiOptions(context).filter { ti ->
                allowedSubTiIds.contains(StateKeys.typeOf(ti).key())
            }
        }else {
            emptyList()
        }
        // Reports the runtime class of each kept instance, in the same order as the saved list.
        return selectedClasses.map { it::class }
    }

    fun getMainTiOptions(context: Context): List<HashableState> {
        return try {
            // A non-null result means states were saved before, so no migration runs.
            val savedMainTi = TiPreferences.MainTiOptionStorage.loadStates(context)
            when {
                savedMainTi != null -> savedMainTi
                else -> {
                    // Migration may save states as a side effect, so the second load below can
                    // succeed where the first returned null.
                    loadFromPreferences(context)
                    TiPreferences.MainTiOptionStorage.loadStates(context) ?: getMainTiStates()
                }
            }
        } catch (e: Exception) {
            // Any failure while loading or migrating degrades to copies of the defaults instead of
            // propagating.
            e.printStackTrace()
            getMainTiStates()
        }
    }

    fun saveMainTiSelection(context: Context, ti: HashableState?) {
        // A null selection is ignored, leaving the stored selection unchanged.
        ti?.let {
            TiPreferences.MainTiOptionStorage.saveSelectedTi(context, StateKeys.typeOf(it).key())
        }
    }

    fun saveMainTiOptions(context: Context, mainTiOptionList: List<HashableState>) {
        TiPreferences.MainTiOptionStorage.saveStates(context, mainTiOptionList)
    }

    fun getSubTiOptions(context: Context): List<ParamState> {
        return try {
            val saved = TiPreferences.SubChartTiOptionStorage.loadStates(context)
            if (saved != null) {
                // Only states that were already saved pass through the KDJ check; the list
                // returned after a migration below is returned as loaded.
                return ensureDefaultSubTi(context, saved)
            }
            // Does nothing when no legacy keys exist, in which case the load below normally stays
            // null and defaults are used.
            loadFromPreferences(context)
            TiPreferences.SubChartTiOptionStorage.loadStates(context)
            ?: getSubTiStates()
        } catch (e: Exception) {
            e.printStackTrace()
            getSubTiStates()
        }
    }

    fun getSubTiIds(context: Context): List<String> {
        return TiPreferences.SubChartTiOptionStorage.getSelectedSubTis(context)
    }

    fun saveSubTiSelection(context: Context, ti: ParamState?) {
        ti?.let {
            TiPreferences.SubChartTiOptionStorage.updateSubTiSelection(context, it)
        }
    }

    fun saveSubTiOptions(context: Context, subTiOptionList: List<ParamState>) {
        TiPreferences.SubChartTiOptionStorage.saveStates(context, subTiOptionList)
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * Appends a fresh KDJ state when no entry carries the KDJ key, and saves the grown list so the
     * check passes on later loads. For example, a saved list of nine entries from a migration
     * comes back with ten. A list that already has KDJ is returned unchanged and is not re-saved.
     */
    private fun ensureDefaultSubTi(
        context: Context,
        options: List<ParamState>,
    ): List<ParamState> {
        val alreadyHasKdj = options.any {
            StateKeys.typeOf(it).key() == KDJKey.key()
        }

        if (!alreadyHasKdj) {
            // Adds to the caller's list object itself, so the returned list and the argument are
            // the same instance.
            val updated = options as MutableList<ParamState>
            updated.add(KDJState.create())
            saveSubTiOptions(context, updated)
            return updated
        }

        return options
    }

    // Migrates TI settings from the legacy preference keys, then removes those keys
    private fun loadFromPreferences(context: Context) {
        val prefix = TiSettings.buildPrefix(keyPrefix)
        val sharedPreferences = AppJumpUtil.getGeneralPreferences() ?: return
        val allKeys = sharedPreferences.all?.keys ?: return

        // Migration runs when a key contains the prefix or is one of the two legacy selection
        // keys; deleting exactly this set at the end makes later calls return early here.
        val oldMainTiKeys = allKeys.filter { it.contains(prefix) || it == "whichChartUpTiSelect" || it == "whichChartDownTiSelectOld" }
        if (oldMainTiKeys.isEmpty()) return

        // Each legacy value is read with the state's current value as the default, so a missing
        // key keeps what create() produced.
        val sma = mainTiOptions[0] as SMAState
        sma.timePeriod1 = sharedPreferences.getInt("${prefix}MA_ma1", sma.timePeriod1)
        sma.timePeriod2 = sharedPreferences.getInt("${prefix}MA_ma2", sma.timePeriod2)
        sma.timePeriod3 = sharedPreferences.getInt("${prefix}MA_ma3", sma.timePeriod3)
        sma.timePeriod4 = sharedPreferences.getInt("${prefix}MA_ma4", sma.timePeriod4)

        sma.isShowLine1 = sharedPreferences.getBoolean("${prefix}MA_en_ma1", sma.isShowLine1)
        sma.isShowLine2 = sharedPreferences.getBoolean("${prefix}MA_en_ma2", sma.isShowLine2)
        sma.isShowLine3 = sharedPreferences.getBoolean("${prefix}MA_en_ma3", sma.isShowLine3)
        sma.isShowLine4 = sharedPreferences.getBoolean("${prefix}MA_en_ma4", sma.isShowLine4)

        val ema = mainTiOptions[1] as EMAState
        ema.timePeriod1 = sharedPreferences.getInt("${prefix}EMA_ma1", ema.timePeriod1)
        ema.timePeriod2 = sharedPreferences.getInt("${prefix}EMA_ma2", ema.timePeriod2)
        ema.timePeriod3 = sharedPreferences.getInt("${prefix}EMA_ma3", ema.timePeriod3)
        ema.timePeriod4 = sharedPreferences.getInt("${prefix}EMA_ma4", ema.timePeriod4)

        ema.isShowLine1 = sharedPreferences.getBoolean("${prefix}EMA_en_ma1", ema.isShowLine1)
        ema.isShowLine2 = sharedPreferences.getBoolean("${prefix}EMA_en_ma2", ema.isShowLine2)
        ema.isShowLine3 = sharedPreferences.getBoolean("${prefix}EMA_en_ma3", ema.isShowLine3)
        ema.isShowLine4 = sharedPreferences.getBoolean("${prefix}EMA_en_ma4", ema.isShowLine4)

        val wma = mainTiOptions[2] as WmaState
        wma.timePeriod1 = sharedPreferences.getInt("${prefix}WMA_ma1", wma.timePeriod1)
        wma.timePeriod2 = sharedPreferences.getInt("${prefix}WMA_ma2", wma.timePeriod2)
        wma.timePeriod3 = sharedPreferences.getInt("${prefix}WMA_ma3", wma.timePeriod3)
        wma.timePeriod4 = sharedPreferences.getInt("${prefix}WMA_ma4", wma.timePeriod4)

        wma.isShowLine1 = sharedPreferences.getBoolean("${prefix}WMA_en_ma1", wma.isShowLine1)
        wma.isShowLine2 = sharedPreferences.getBoolean("${prefix}WMA_en_ma2", wma.isShowLine2)
        wma.isShowLine3 = sharedPreferences.getBoolean("${prefix}WMA_en_ma3", wma.isShowLine3)
        wma.isShowLine4 = sharedPreferences.getBoolean("${prefix}WMA_en_ma4", wma.isShowLine4)

        val bb = mainTiOptions[3] as BBState
        bb.timePeriod = sharedPreferences.getInt("${prefix}BB_interval", bb.timePeriod)
        // Legacy values were stored as Float, so the Double field goes through Float both ways and
        // can lose precision.
        bb.standardDeviation = sharedPreferences.getFloat("${prefix}BB_noStdDev", bb.standardDeviation.toFloat()).toDouble()

        val sar = mainTiOptions[4] as SARState
        sar.accelerationFactor = sharedPreferences.getFloat("${prefix}SAR_minSpeed", sar.accelerationFactor.toFloat()).toDouble()
        sar.maxAccelerationFactor = sharedPreferences.getFloat("${prefix}SAR_maxSpeed", sar.maxAccelerationFactor.toFloat()).toDouble()

        // Load sub TIs from old format
        val dmi = subTiOptions[0] as DMIState
        // Read from index 0 onward, mirroring the order in create().
        dmi.timePeriod = sharedPreferences.getInt("${prefix}DMI_interval", dmi.timePeriod)
        dmi.isShowADXR = sharedPreferences.getBoolean("${prefix}DMI_isShowADXR", dmi.isShowADXR)

        val macd = subTiOptions[1] as MACDState
        macd.timePeriod1 = sharedPreferences.getInt("${prefix}MACD_macd1", macd.timePeriod1)
        macd.timePeriod2 = sharedPreferences.getInt("${prefix}MACD_macd2", macd.timePeriod2)
        macd.diff = sharedPreferences.getInt("${prefix}MACD_diff", macd.diff)

        val obv = subTiOptions[2] as OBVState
        obv.isUseWeightedClosingPrice = sharedPreferences.getBoolean("${prefix}OBV_bwc", obv.isUseWeightedClosingPrice)

        val roc = subTiOptions[3] as ROCState
        roc.timePeriod = sharedPreferences.getInt("${prefix}ROC_interval", roc.timePeriod)

        val rsi = subTiOptions[4] as RSIState
        rsi.timePeriod = sharedPreferences.getInt("${prefix}RSI_interval", rsi.timePeriod)
        rsi.timePeriodSMA = sharedPreferences.getInt("${prefix}RSI_sma", rsi.timePeriodSMA)

        val stc = subTiOptions[5] as STCFastState
        stc.timePeriodK = sharedPreferences.getInt("${prefix}STC_K", stc.timePeriodK)
        stc.timePeriodD = sharedPreferences.getInt("${prefix}STC_D", stc.timePeriodD)

        val stcl = subTiOptions[6] as STCSlowState
        stcl.timePeriodK = sharedPreferences.getInt("${prefix}STCL_K", stcl.timePeriodK)
        stcl.timePeriodD = sharedPreferences.getInt("${prefix}STCL_D", stcl.timePeriodD)

        val vol = subTiOptions[7] as VOLState
        vol.timePeriodSMA = sharedPreferences.getInt("${prefix}VOL_sma", vol.timePeriodSMA)

        val will = subTiOptions[8] as WillPrState
        will.timePeriod = sharedPreferences.getInt("${prefix}WILL_interval", will.timePeriod)
        will.timePeriodSMA = sharedPreferences.getInt("${prefix}WILL_sma", will.timePeriodSMA)

        // Rebuilt from the same mutated instances; KDJ at sub index 9 is left out.
        val mergedMainTiOptions = mutableListOf<HashableState>(sma, ema, wma, bb, sar)
        val mergedSubTiOptions = mutableListOf<ParamState>(dmi, macd, obv, roc, rsi, stc, stcl, vol, will)
        // Selections must be applied before saving so that the isActive flags changed there are
        // persisted with the lists.
        restoreSelections(context, mergedMainTiOptions, mergedSubTiOptions)

        // New-format states are written before any legacy key is removed, so the legacy data is
        // deleted only after the new data has been saved.
        saveMainTiOptions(context, mergedMainTiOptions)
        saveSubTiOptions(context, mergedSubTiOptions)

        val editor = sharedPreferences.edit()
        // Re-reads the key set rather than reusing allKeys, using the same filter as the check
        // above.
        val oldKeys = sharedPreferences.all.keys.filter {
            it.contains(prefix) || it == "whichChartUpTiSelect" || it == "whichChartDownTiSelectOld"
        }
        oldKeys.forEach { editor.remove(it) }
        // apply() commits the removals asynchronously without blocking the caller.
        editor.apply()
    }

    private fun restoreSelections(
        context: Context,
        mainOptions: List<HashableState>,
        subOptions: List<ParamState>
    ) {
        val prefs = AppJumpUtil.getGeneralPreferences()

        // Restore the main TI selection
        val upChart = prefs.getString("whichChartUpTiSelect", null)
        if (upChart != null) {
            val keepMain = mutableListOf<String>()

            // Maps the single legacy main id to its fixed list index; an unrecognised id gives -1
            // and leaves every flag untouched.
            val index = when (upChart) {
                "sma" -> 0
                "ema" -> 1
                "wma" -> 2
                "bb" -> 3
                "sar" -> 4
                else -> -1
            }

            // Marks the chosen state active and also stores its type key as the selected main TI.
            if (index != -1) {
                mainOptions[index].isActive = true
                keepMain.add(StateKeys.typeOf(mainOptions[index]).key())

                TiPreferences.MainTiOptionStorage.saveSelectedTi(
                    context,
                    StateKeys.typeOf(mainOptions[index]).key()
                )
            }

            // Deactivates every other main state, so exactly one stays active after a recognised
            // id.
            if (keepMain.isNotEmpty()) {
                mainOptions.forEach {
                    if (!keepMain.contains(StateKeys.typeOf(it).key())) {
                        it.isActive = false
                    }
                }
            }
        }

        // Restore the sub TI selection
        val downChart = prefs.getString("whichChartDownTiSelectOld", null)
            ?.takeIf { it.isNotEmpty() }

        if (downChart != null) {
            // Ids are matched exactly as split, so "rsi,vol" activates indices 4 and 7 while "
            // vol" with a leading space matches nothing.
            val selectedIds = downChart.split(",")
            val keepSub = mutableListOf<String>()

            selectedIds.forEach { id ->
                val index = when (id) {
                    "dmi" -> 0
                    "macd" -> 1
                    "obv" -> 2
                    "roc" -> 3
                    "rsi" -> 4
                    "stc" -> 5
                    "stcl" -> 6
                    "vol" -> 7
                    "will" -> 8
                    else -> -1
                }

                if (index != -1) {
                    subOptions[index].isActive = true
                    keepSub.add(StateKeys.typeOf(subOptions[index]).key())
                }
            }

            // When no id was recognised, the existing flags are kept rather than all being
            // cleared.
            if (keepSub.isNotEmpty()) {
                subOptions.forEach {
                    if (!keepSub.contains(StateKeys.typeOf(it).key())) {
                        it.isActive = false
                    }
                }
            }

            // Stores the kept type keys even when the list is empty, in which case an empty
            // selection is saved.
            TiPreferences.SubChartTiOptionStorage.saveSelectedSubTis(context, keepSub)
        }
    }
}
