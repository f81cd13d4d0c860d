/*
 * Binds one row of a chart settings menu. The row layout is inflated into the parent, the name
 * view is looked up once, and colors come from the style stored by setChartSetting. Call
 * setChartSetting before applyColors, because applyColors changes nothing while no style is set.
 */
package chart.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.popup.style.ChartColors
import app.popup.style.TiConfigurationPopupSettingMenuItemStyle
import app.res.LayoutRes
import app.res.ViewIds

class ChartSettingViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(
        LayoutRes.layout_chart_ti_configuration_setting_menu_item,
        parent,
        false
    )
) {

    private var chartSetting: TiConfigurationPopupSettingMenuItemStyle? = null
    /**
     * Looked up once at construction; the !! throws if the inflated layout lacks this id.
     */
    private val nameView: TextView = itemView.findViewById<TextView>(ViewIds.chart_setting_item_name_tv)!!

    fun applyColors(isEnabled: Boolean, isSelected: Boolean) {
        val setting = chartSetting ?: return
        val backgroundStyle = setting.backgroundColor
        itemView.setBackgroundColor(getColor(backgroundStyle, isEnabled, isSelected))
        val textStyle = setting.textColor
        nameView.setTextColor(getColor(textStyle, isEnabled, isSelected))
    }

    /**
     * A disabled row always uses normal(), whatever isSelected is. An enabled, selected row uses
     * selectedOn(), and an enabled, unselected row uses selectedOff().
     */
    private fun getColor(colorSet: ChartColors, isEnabled: Boolean, isSelected: Boolean): Int =
        when {
            !isEnabled -> colorSet.normal()
            isSelected -> colorSet.selectedOn()
            else -> colorSet.selectedOff()
        }


    fun setChartSetting(setting: TiConfigurationPopupSettingMenuItemStyle?) {
        chartSetting = setting
    }

    fun setItemName(name: String?) {
        nameView.text = name
    }
}
