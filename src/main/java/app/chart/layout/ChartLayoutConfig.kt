/*
 * Holds the layout switches and proportions for laying out a chart, as an immutable data class
 * with a mutable builder. The builder starts from its own defaults or from a copy of an existing
 * config. It takes changes through chained setters, each of which returns the same builder, and
 * build() turns its state into a new config. The only value build() derives rather than copies is
 * heightPercent, which becomes 1f whenever the X axis is hidden.
 */
package app.chart.layout

/**
 * Every field is a plain value. widthPercent and heightPercent are the fractions of the layer's
 * width and height that ChartLayoutManager gives to the content area.
 */
data class ChartLayoutConfig(
    val isUseLeftYAxis: Boolean,
    val isUseRightTextAlign: Boolean,
    val isUseTransparentAxis: Boolean,
    val widthPercent: Float,
    val heightPercent: Float,
    val defaultDisplayBarSize: Int,
    val infoWidthOffset: Float,
    val axisHeightOffset: Float,
    val isShowVerticalGridLine: Boolean,
    val isShowHorizontalGridLine: Boolean,
    val isShowXAxis: Boolean,
    val isShowYAxis: Boolean,
    val isShowOnlyMinMaxValueOnYAxis: Boolean,
    val isShowTiInfoOnlyWhenTouched: Boolean,
    val isShowTiInfoInsideChart: Boolean,
    val isShowWatermark: Boolean,
    val futureLabelSize: Float,
    /** Pixel size of the high and low price labels; 0 leaves it to the chart's height. */
    val highLowTextSize: Float = 0f
) {

    /**
     * Passing a base config seeds every field from it, while passing nothing or null keeps the
     * defaults declared below. Only some fields have setters, so the others can be changed only by
     * seeding from a config that already holds the wanted values.
     */
    class ChartLayoutConfigBuilder @JvmOverloads constructor(baseConfig: ChartLayoutConfig? = null) {

        private var useLeftYAxis: Boolean = false
        private var useRightTextAlign: Boolean = false
        private var useTransparentAxis: Boolean = false
        /**
         * The defaults give the content 88% of the width and 95% of the height; on a 1000 px wide
         * layer that leaves 120 px for the Y axis labels.
         */
        private var widthPercent: Float = 0.88f
        private var heightPercent: Float = 0.95f
        private var defaultDisplayBarSize: Int = 50
        private var infoWidthOffset: Float = 0f
        private var axisHeightOffset: Float = 0f
        private var showVerticalGridLine: Boolean = true
        private var showHorizontalGridLine: Boolean = true
        private var showXAxis: Boolean = true
        private var showYAxis: Boolean = true
        private var showOnlyMinMaxValueOnYAxis: Boolean = false
        private var showTiInfoOnlyWhenTouched: Boolean = false
        private var showTiInfoInsideChart: Boolean = true
        private var showWatermark: Boolean = true
        private var futureLabelSize: Float = 16f
        private var highLowTextSize: Float = 0f

        /**
         * Copies heightPercent as stored. A config built with the X axis hidden holds 1f there, so
         * a builder seeded from it keeps 1f even after setShowXAxis(true).
         */
        init {
            baseConfig?.let {
                this.useLeftYAxis = it.isUseLeftYAxis
                this.useRightTextAlign = it.isUseRightTextAlign
                this.useTransparentAxis = it.isUseTransparentAxis
                this.widthPercent = it.widthPercent
                this.heightPercent = it.heightPercent
                this.defaultDisplayBarSize = it.defaultDisplayBarSize
                this.infoWidthOffset = it.infoWidthOffset
                this.axisHeightOffset = it.axisHeightOffset
                this.showVerticalGridLine = it.isShowVerticalGridLine
                this.showHorizontalGridLine = it.isShowHorizontalGridLine
                this.showXAxis = it.isShowXAxis
                this.showYAxis = it.isShowYAxis
                this.showOnlyMinMaxValueOnYAxis = it.isShowOnlyMinMaxValueOnYAxis
                this.showTiInfoOnlyWhenTouched= it.isShowTiInfoOnlyWhenTouched
                this.showTiInfoInsideChart = it.isShowTiInfoInsideChart
                this.showWatermark = it.isShowWatermark
                this.futureLabelSize = it.futureLabelSize
                this.highLowTextSize = it.highLowTextSize
            }
        }

        @JvmName("setUseLeftYAxis")
        fun setUseLeftYAxis(useLeftYAxis: Boolean): ChartLayoutConfigBuilder {
            this.useLeftYAxis = useLeftYAxis
            return this
        }

        @JvmName("setWidthPercent")
        fun setWidthPercent(widthPercent: Float): ChartLayoutConfigBuilder {
            this.widthPercent = widthPercent
            return this
        }

        @JvmName("setFutureLabelSize")
        fun setFutureLabelSize(futureLabelSize: Float): ChartLayoutConfigBuilder {
            this.futureLabelSize = futureLabelSize
            return this
        }

        @JvmName("setShowHorizontalGridLine")
        fun setShowHorizontalGridLine(showHorizontalGridLine: Boolean): ChartLayoutConfigBuilder {
            this.showHorizontalGridLine = showHorizontalGridLine
            return this
        }

        @JvmName("setShowTiInfoInsideChart")
        fun setShowTiInfoInsideChart(showTiInfoInsideChart: Boolean): ChartLayoutConfigBuilder {
            this.showTiInfoInsideChart = showTiInfoInsideChart
            return this
        }

        @JvmName("setShowWatermark")
        fun setShowWatermark(showWatermark: Boolean): ChartLayoutConfigBuilder {
            this.showWatermark = showWatermark
            return this
        }

        @JvmName("setShowXAxis")
        fun setShowXAxis(showXAxis: Boolean): ChartLayoutConfigBuilder {
            this.showXAxis = showXAxis
            return this
        }

        @JvmName("setShowYAxis")
        fun setShowYAxis(showYAxis: Boolean): ChartLayoutConfigBuilder {
            this.showYAxis = showYAxis
            return this
        }

        /**
         * A hidden X axis forces heightPercent to 1f so that no height is reserved for time
         * labels; showXAxis false with heightPercent 0.95 builds a config holding 1f. The builder
         * stays usable afterwards, and each call creates a new config.
         */
        fun build(): ChartLayoutConfig {
            return ChartLayoutConfig(
                useLeftYAxis,
                useRightTextAlign,
                useTransparentAxis,
                widthPercent,
                if (showXAxis) heightPercent else 1f,
                defaultDisplayBarSize,
                infoWidthOffset,
                axisHeightOffset,
                showVerticalGridLine,
                showHorizontalGridLine,
                showXAxis,
                showYAxis,
                showOnlyMinMaxValueOnYAxis,
                showTiInfoOnlyWhenTouched,
                showTiInfoInsideChart,
                showWatermark,
                futureLabelSize,
                highLowTextSize
            )
        }
    }

    companion object
}
