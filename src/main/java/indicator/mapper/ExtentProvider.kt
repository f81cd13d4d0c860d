package indicator.mapper

import app.chart.range.AxisMapper
import app.chart.range.Extent

/** A chart part that tells the value range it needs over the visible x range of [xMapper]. */
interface ExtentProvider {
    fun computeExtent(xMapper: AxisMapper): Extent?
}
