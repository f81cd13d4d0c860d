/*
 * Lets one layer both draw and expose an object through get.
 */
package app.chart.layer2

import android.content.Context

abstract class ChartLayerBase(context: Context) : LayerDrawer(context), ObjectProvider
