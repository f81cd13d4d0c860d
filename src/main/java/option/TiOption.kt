package option

import indicator.HashableState
import indicator.IndicatorState
import indicator.ParamState

/**
 * An indicator as the configuration popup lists it: the settings state it edits.
 */
sealed class TiOption(open val ti: IndicatorState)

/** An indicator drawn on the main chart (SMA, EMA, WMA, BB, SAR). */
class MainChartTiOption(override val ti: HashableState) : TiOption(ti)

/** An indicator drawn below the main chart. */
class SubChartTiOption(override val ti: ParamState) : TiOption(ti)
