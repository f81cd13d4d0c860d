package model

/** A chart model that carries plain values, one per bar, as a volume chart draws them. */
interface ChartValueModel {
    val values: List<Number>
}
