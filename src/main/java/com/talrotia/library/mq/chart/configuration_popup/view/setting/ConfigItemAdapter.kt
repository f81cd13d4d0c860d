/*
 * Shows a list of TiOption rows in a RecyclerView, each labelled with its localized type name and
 * colored by whether it is enabled and selected. Binding a row sets its click handler, which moves
 * the single selection, tells the listener which item was left, and refreshes the old and new
 * rows. Rebinding the newly selected row then reports it through onItemActivated. The listener's
 * isDataValid can block a change of selection.
 */
package com.talrotia.library.mq.chart.configuration_popup.view.setting

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import option.TiOption
import keys.StateKeys
import kotlin.reflect.KClass
import chart.settings.ChartSettingViewHolder
import app.popup.style.TiConfigurationPopupSettingMenuItemStyle

/**
 * Adapter for displaying chart configuration setting items in a RecyclerView.
 * Manages selection state and notifies listeners about item interactions.
 */
class ConfigItemAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Listener interface for item selection events.
     */
    interface ItemListener {
        fun onItemSelected(item: TiOption?)
        fun onItemActivated(item: TiOption)
        fun isDataValid(): Boolean
    }

    var listener: ItemListener? = null
    var items: List<TiOption> = emptyList()
        set(value) {
            notifyDataSetChanged()
            field = value
        }
    var visibleItems: List<KClass<*>> = emptyList()
        set(value) {
            notifyDataSetChanged()
            field = value
        }

    var itemStyle: TiConfigurationPopupSettingMenuItemStyle? = null
        set(value) {
            notifyDataSetChanged()
            field = value
        }

    // Track selected and previous positions for UI updates
    private var selectedPosition: Int = 0
    /**
     * Stays -1 until the first accepted click; selectedPosition starts at 0, so the first row
     * counts as selected before any click.
     */
    private var previousPosition: Int = -1

override fun getItemCount(): Int = items.size

override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as ChartSettingViewHolder, position)
    }

override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChartSettingViewHolder {
        return ChartSettingViewHolder(parent).apply {
            setChartSetting(itemStyle)
        }
    }

    /**
     * Binds data to the view holder at the specified position.
     */
    fun bindItem(holder: ChartSettingViewHolder, position: Int) {
        // A position outside the list binds nothing and leaves the holder unchanged.
        items.getOrNull(position)?.let { item ->
            // Set item name
            StateKeys.typeOf(item.ti).localize(context).let {
                holder.setItemName(it)
            }

            // Items whose class is listed are shown as disabled
            val itemEnabled = visibleItems.firstOrNull { item.ti::class == it } == null
            holder.itemView.setOnClickListener { view ->
                handleItemClick(
                    itemEnabled,
                    this,
                    position,
                    view
                )
            }
            holder.applyColors(itemEnabled, selectedPosition == position)

            // Runs on every bind of the selected row, so onItemActivated can fire more than once
            // for the same item, for example after the list or style is replaced.
            if (selectedPosition == position) {
                listener?.onItemActivated(item)
            }
        }
    }

    /**
     * Handles item click events, updating selection state.
     */
    private fun handleItemClick(
        enabled: Boolean,
        adapter: ConfigItemAdapter,
        position: Int,
        view: View?
    ) {
        // Clicks on a disabled row or on the row that is already selected are ignored.
        if (enabled && adapter.selectedPosition != position) {
            // A missing listener counts as valid; only an explicit false from isDataValid stops
            // the change.
            if (adapter.listener?.isDataValid() != false) {
                adapter.previousPosition = adapter.selectedPosition
                val lastPos = adapter.previousPosition
                adapter.selectedPosition = position
                // Reports the item being left, not the new one, and passes null if the old
                // position is out of range. Example: with row 0 selected, a click on row 2 sends
                // items[0], and rebinding row 2 then calls onItemActivated(items[2]).
                adapter.listener?.onItemSelected(items.getOrNull(lastPos))
                adapter.notifyItemChanged(adapter.previousPosition)
                adapter.notifyItemChanged(position)
            }
        }
    }
}
