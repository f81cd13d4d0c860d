/*
 * Draws the MACD subchart, with both MACD series as lines and the Diff series as bars around zero.
 * Data lives in one DataHolder created with an empty MACDTiData. Colours come from the chart
 * style's MACD grid style, and nothing is drawn when any level of that style is null.
 */
package macd

import app.indicator.MACDTiData
import android.content.Context
import android.graphics.Canvas
import indicator.series.IndicatorKey
import indicator.MACDState
import app.chart.layout.ChartLayoutManager
import app.chart.style.GridStyle
import app.chart.range.ChartMapper
import app.chart.range.ChartDrawer
import app.chart.range.PaintFactory
import app.chart.series.BaseSeriesLayer
import app.chart.series.DataHolder

class HistogramLayout(
    context: Context,
    state: MACDState,
) : BaseSeriesLayer<MACDState>(context, state) {
    private val dataHolder = DataHolder(MACDTiData())
    /**
     * One paint is shared by both lines, so its colour is set just before each drawLine call.
     */
    private val barPaint = PaintFactory.PaintBuilder.createPaint(context)

    override fun createRenderer(): DataHolder<*> = dataHolder

    /**
     * Casts whatever the holder holds to MACDTiData. The holder is created with that type.
     */
    override fun get(): MACDTiData = createRenderer().get() as MACDTiData

    override fun draw(
        canvas: Canvas,
        layoutModel: ChartLayoutManager,
        mappers: ChartMapper,
    ) {
        chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.macd?.let { gridStyle ->
            drawClipped(canvas, layoutModel) {
                get().lineValues.filterNotNull().forEach { series ->
                    val data = series.dataList.map { it.value }
                    // Series with any other key are skipped.
                    when (series.lineKey) {
                        IndicatorKey.MacdLine1 -> {
                            barPaint.color = gridStyle.macd1Color
                            ChartDrawer.drawLine(canvas, mappers, data, barPaint)
                        }

                        IndicatorKey.MacdLine2 -> {
                            barPaint.color = gridStyle.macd2Color
                            ChartDrawer.drawLine(canvas, mappers, data, barPaint)
                        }

                        IndicatorKey.Diff -> {
                            drawBars(canvas, mappers, data, gridStyle)
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Draws each visible value as a bar from the zero line, coloured by its sign.
     */
    private fun drawBars(
        canvas: Canvas,
        mapper: ChartMapper,
        data: List<Double>,
        gridStyle: GridStyle,
    ) {
        val xMapper = mapper.xMapper
        // Used as a half-width, so each bar spans from x - gap to x + gap.
        val gap = ChartDrawer.computeBarWidth(xMapper)
        val upPaint = PaintFactory.createFillPaint(gridStyle.upColor)
        val downPaint = PaintFactory.createFillPaint(gridStyle.downColor)
        // Pixel y of value 0, which is the fixed end of every bar.
        val yBottom = mapper.yMapper.mapValue(0)
        // Nothing is drawn when the visible range's max is not above its min, even for a single
        // index. Indexes with no data are skipped by getOrNull.
        xMapper.valueRange.takeIf { it.maxValue.toDouble() > it.minValue.toDouble() }?.let { range ->
            for (index in range.minValue.toInt()..range.maxValue.toInt()) {
                data.getOrNull(index)?.let { value ->
                    val x = xMapper.mapIndex(index)
                    // A negative value such as -0.5 gets downPaint and spans from its own y to the
                    // zero line. A value of exactly 0 counts as up.
                    canvas.drawRect(
                        x - gap,
                        mapper.yMapper.mapValue(value),
                        x + gap,
                        yBottom,
                        if (value < 0) downPaint else upPaint,
                    )
                }
            }
        }
    }
}
