package app.chart.style

/**
 * The whole look of one chart, under a name ("Light", "Dark", "future"...). Sections that were
 * never set stay null, and the layers then keep their own defaults.
 */
class ChartStyle private constructor(
    val name: String,
    val baseStyle: BaseStyle?,
    val mainChartStyle: MainChartStyle?,
    val crossValueStyle: CrossValueStyle?,
    val technicalIndicatorStyle: TechnicalIndicatorStyle?,
    val maColors: MaColors?,
    val layoutStyle: LayoutStyle?
) {
    /** Each setter returns the builder, so the sections can be chained before build. */
    class Builder(private val name: String) {
        private var baseStyle: BaseStyle? = null
        private var mainChartStyle: MainChartStyle? = null
        private var crossValueStyle: CrossValueStyle? = null
        private var technicalIndicatorStyle: TechnicalIndicatorStyle? = null
        private var maColors: MaColors? = null
        private var layoutStyle: LayoutStyle? = null

        fun setBaseStyle(baseStyle: BaseStyle) = apply { this.baseStyle = baseStyle }
        fun setMainChartStyle(mainChartStyle: MainChartStyle) = apply { this.mainChartStyle = mainChartStyle }
        fun setCrossValueStyle(crossValueStyle: CrossValueStyle) = apply { this.crossValueStyle = crossValueStyle }
        fun setTechnicalIndicatorStyle(style: TechnicalIndicatorStyle) = apply { technicalIndicatorStyle = style }
        fun setMaColors(maColors: MaColors) = apply { this.maColors = maColors }
        fun setLayoutStyle(layoutStyle: LayoutStyle) = apply { this.layoutStyle = layoutStyle }

        fun build() = ChartStyle(name, baseStyle, mainChartStyle, crossValueStyle, technicalIndicatorStyle, maColors, layoutStyle)
    }
}
