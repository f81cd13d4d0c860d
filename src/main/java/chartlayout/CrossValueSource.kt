package chartlayout

import chart.data.ChartDataContainer
import com.talrotia.chart.library.main.layer_chart.chart_view.BaseChartView

/** Where a cross-hair reads the bars it stands on: the data of the chart view it is shown in. */
class CrossValueSource(private val chartView: BaseChartView) {
    val dataContainer: ChartDataContainer?
        get() = chartView.chartLayerData.dataContainer
}
