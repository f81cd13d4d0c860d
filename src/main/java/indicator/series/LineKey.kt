package indicator.series

/**
 * Names one line of an indicator: TiData maps each key to its line, and the renderers pick a
 * line's colour and label by its key.
 */
sealed interface LineKey

/** Simple moving averages. */
sealed class MovingAverageSeries : LineKey {
    object Line1 : MovingAverageSeries()
    object Line2 : MovingAverageSeries()
    object Line3 : MovingAverageSeries()
    object Line4 : MovingAverageSeries()
}

/** Exponential moving averages. */
sealed class EmaLineKey : LineKey {
    object Line1 : EmaLineKey()
    object Line2 : EmaLineKey()
    object Line3 : EmaLineKey()
    object Line4 : EmaLineKey()
}

/** Weighted moving averages. */
sealed class WeightedSeries : LineKey {
    object Line1 : WeightedSeries()
    object Line2 : WeightedSeries()
    object Line3 : WeightedSeries()
    object Line4 : WeightedSeries()
}

sealed class BollingerBandsLineKey : LineKey {
    object Upper : BollingerBandsLineKey()
    object Middle : BollingerBandsLineKey()
    object Lower : BollingerBandsLineKey()
}

sealed class ParabolicSarSeries : LineKey {
    object SarKey : ParabolicSarSeries()
}

/** DMI: +DI, -DI, ADX and ADXR. */
sealed class AdxKey : LineKey {
    object PositiveDi : AdxKey()
    object NegativeDi : AdxKey()
    object Adx : AdxKey()
    object Adxr : AdxKey()
}

/** KDJ. */
sealed class StochasticKey : LineKey {
    object K : StochasticKey()
    object D : StochasticKey()
    object J : StochasticKey()
}

/** MACD: the two averages' difference line (MACD1), its signal (MACD2) and their difference. */
sealed class IndicatorKey : LineKey {
    object MacdLine1 : IndicatorKey()
    object MacdLine2 : IndicatorKey()
    object Diff : IndicatorKey()
}

sealed class OnBalanceVolumeSeries : LineKey {
    object Line : OnBalanceVolumeSeries()
}

sealed class RateOfChangeSeries : LineKey {
    object Line : RateOfChangeSeries()
}

sealed class RsiSeries : LineKey {
    object Rsi : RsiSeries()
    object Sma : RsiSeries()
}

/** Fast stochastic %K and %D. */
sealed class StochasticSeries : LineKey {
    object K : StochasticSeries()
    object D : StochasticSeries()
}

/** Slow stochastic %K and %D. */
sealed class StochasticSignalSeries : LineKey {
    object K : StochasticSignalSeries()
    object D : StochasticSignalSeries()
}

/** Volume and its moving average. */
sealed class MomentumSeries : LineKey {
    object VolLine : MomentumSeries()
    object SmaLine : MomentumSeries()
}

/** Williams %R and its moving average. */
sealed class ValueKey : LineKey {
    object Will : ValueKey()
    object Sma : ValueKey()
}
