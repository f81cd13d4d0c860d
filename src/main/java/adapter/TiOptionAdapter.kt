/*
 * Each option's ti carries an isActive flag, and that flag is the selection state, so a tap
 * changes the caller's option objects themselves. The setters replace the style, the options or
 * the disabled classes, and then redraw every row. Binding looks up whether the ti's class is
 * disabled; that decides the row's colours and whether a tap does anything. toggle counts the
 * active options before the change, applies the limits, redraws and then calls the listener.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.popup.style.ChartColors
import app.popup.style.TiConfigurationPopupMainMenuItemStyle
import app.res.LayoutRes
import app.res.ViewIds
import keys.StateKeys
import option.TiOption
import kotlin.reflect.KClass

/**
 * The indicator grid of the settings pop-up: a tap turns an indicator on or off within the
 * selection limits, and the listener gets the indicators now on with the one that changed.
 */
open class TiOptionAdapter<T : TiOption>(
    private val context: Context,
    private var itemStyle: TiConfigurationPopupMainMenuItemStyle?,
    private val listener: (List<T>, T) -> Unit
) : RecyclerView.Adapter<TiOptionAdapter.Holder>() {

    /**
     * The !! makes a layout without the name view throw when the holder is created.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById<TextView>(ViewIds.chart_setting_item_name_tv)!!
    }

    private var options: List<T> = emptyList()
    /**
     * Classes of the ti objects, compared with each option's runtime ti class.
     */
    private var disabled: List<KClass<*>> = emptyList()
    private var minCount = 0
    /**
     * With 0 and Int.MAX_VALUE, no limit applies until setSelectionLimit is called.
     */
    private var maxCount = Int.MAX_VALUE

    fun setItemStyle(style: TiConfigurationPopupMainMenuItemStyle?) {
        itemStyle = style
        notifyDataSetChanged()
    }

    /**
     * Nothing is redrawn here, so the new limits apply from the next tap on.
     */
    fun setSelectionLimit(min: Int, max: Int) {
        minCount = min
        maxCount = max
    }

    fun setOptionList(list: List<T>) {
        options = list
        notifyDataSetChanged()
    }

    fun setDisabledOptions(list: List<KClass<*>>) {
        disabled = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context)
            .inflate(LayoutRes.layout_chart_ti_configuration_setting_menu_item, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val option = options[position]
        val enabled = option.ti::class !in disabled
        holder.nameView.text = StateKeys.typeOf(option.ti).localize(context)
        itemStyle?.let {
            holder.itemView.setBackgroundColor(color(it.backgroundColor, enabled, option.ti.isActive))
            holder.nameView.setTextColor(color(it.textColor, enabled, option.ti.isActive))
        }
        // Disabled rows still get a listener, but it does nothing.
        holder.itemView.setOnClickListener { if (enabled) toggle(option) }
    }

    /**
     * A disabled row takes the normal colour whether or not it is selected.
     */
    private fun color(colors: ChartColors, enabled: Boolean, selected: Boolean): Int = when {
        !enabled -> colors.normal()
        selected -> colors.selectedOn()
        else -> colors.selectedOff()
    }

    /**
     * Turning one off below the minimum is refused. Turning one on at the maximum is refused,
     * except with a maximum of one, where the new choice replaces the old.
     */
    private fun toggle(option: T) {
        val active = options.filter { it.ti.isActive }
        if (option.ti.isActive) {
            // With minCount 1 and a single active option, tapping that option leaves it on.
            if (active.size <= minCount) return
            option.ti.isActive = false
        } else {
            if (active.size >= maxCount) {
                if (maxCount != 1) return
                // Example: maxCount 1 with A on; a tap on B turns A off and B on, and the listener
                // gets [B]. With maxCount 2 and two options on, the tap is ignored and the
                // listener is not called.
                active.forEach { it.ti.isActive = false }
            }
            option.ti.isActive = true
        }
        notifyDataSetChanged()
        // The list is worked out again after the change, in the order of options.
        listener(options.filter { it.ti.isActive }, option)
    }
}
