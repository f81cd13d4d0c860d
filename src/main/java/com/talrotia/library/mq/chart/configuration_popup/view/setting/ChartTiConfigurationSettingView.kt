/*
 * Hosts an indicator settings panel: a vertical list of indicator options beside a content area
 * that holds an editor for one option. setOptions fills the shared optionList and attaches the
 * adapter. Activating an item swaps in an editor view chosen by the option's state class. Done or
 * a new selection copies the editor's state back into the matching option, and Done then hands the
 * whole list to actionListener. The editor and the selected option stay set until Back clears
 * them.
 */
package com.talrotia.library.mq.chart.configuration_popup.view.setting

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.res.LayoutRes
import app.res.ViewIds

import app.popup.style.TiConfigurationPopupStyle

import indicator.BBState
import indicator.DMIState
import indicator.EMAState
import indicator.IndicatorState
import indicator.KDJState
import indicator.MACDState
import indicator.OBVState
import indicator.ROCState
import indicator.RSIState
import indicator.SARState
import indicator.SMAState
import indicator.STCFastState
import indicator.STCSlowState
import indicator.VOLState
import indicator.WillPrState
import indicator.WmaState

import option.TiOption

import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.AbstractTiSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.BollingerSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.DmiSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.EmaSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.KdjSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.MacdSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.ObvSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.RocSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.RsiSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.SarSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.SmaSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.StochasticSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.StochasticSettingView2
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.VolumeSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.WilliamsSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.WmaSettingView

import java.util.LinkedList
import kotlin.reflect.KClass

class ChartTiConfigurationSettingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle), View.OnClickListener, ConfigItemAdapter.ItemListener {

    /**
     * Assigning a style pushes its colors into the card, title, buttons, dividers and the
     * adapter's item style. Assigning null sets the adapter's item style to null but leaves the
     * view colors as they were.
     */
    var style: TiConfigurationPopupStyle? = null
        set(value) {
            field = value
            adapter.itemStyle = value?.settingMenuItemStyle
            value?.let {
                // The root_view in the layout must be a CardView, or this cast throws
                // ClassCastException.
                rootView?.let { cardView -> (cardView as CardView).setCardBackgroundColor(it.backgroundColor) }
                titleView?.setTextColor(it.textColor)
                doneButton?.setTextColor(it.buttonTextColor)
                resetButton?.setTextColor(it.buttonTextColor)

                findViewById<View>(ViewIds.divider)?.setBackgroundColor(it.dividerColor)
                findViewById<View>(ViewIds.divider2)?.setBackgroundColor(it.dividerColor)

                // The back icon is tinted only when backButtonColor is set; otherwise the image
                // keeps its own tint.
                it.backButtonColor?.toInt()?.let { color ->
                    findViewById<ImageView>(ViewIds.btn_back)?.let { imageView ->
                        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(color))
                    }
                }
            }
        }

    var actionListener: ActionListener? = null

    /**
     * Holds the main options followed by the sub options. applyState updates this list in place,
     * and the same list is passed to the adapter and to onConfirm.
     */
    private val optionList = LinkedList<TiOption>()

    /** View */
    private var rootView: View? = null
    private var titleView: TextView? = null
    private var backButton: View? = null
    private var doneButton: TextView? = null
    private var resetButton: TextView? = null
    private var optionListView: RecyclerView? = null
    private var contentView: FrameLayout? = null

    /** Variable */
    private val adapter: ConfigItemAdapter
    /**
     * The editor currently shown in contentView. It stays null until an item is activated, and
     * Back sets it to null again.
     */
    private var settingView: AbstractTiSettingView<*>? = null
    private var selectedOption: TiOption? = null

    /**
     * The layout is inflated with attachToRoot true, so the views can be found right after. The
     * adapter is built here but attached only in setOptions.
     */
    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(LayoutRes.layout_chart_ti_configuration_setting, this, true)

        rootView = findViewById(ViewIds.root_view)
        titleView = findViewById(ViewIds.setting_title)
        backButton = findViewById(ViewIds.btn_back)
        doneButton = findViewById(ViewIds.btn_done)
        resetButton = findViewById(ViewIds.reset)
        optionListView = findViewById(ViewIds.chart_setting_list)
        contentView = findViewById(ViewIds.setting_content)

        optionListView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        backButton?.setOnClickListener(this)
        doneButton?.setOnClickListener(this)
        resetButton?.setOnClickListener(this)

        adapter = ConfigItemAdapter(context).apply {
            itemStyle = style?.settingMenuItemStyle
        }
    }

    /**
     * Replaces the option list rather than appending to it, keeping main options ahead of sub
     * options. Nothing is attached when the list view is missing from the layout.
     */
    fun setOptions(mainTiOptionList: List<TiOption>, subTiOptionList: List<TiOption>, disabledTiOptionList: List<KClass<*>>) {
        optionList.clear()
        optionList.addAll(mainTiOptionList)
        optionList.addAll(subTiOptionList)
        optionListView?.let {
            adapter.apply {
                // The adapter gets the same list instance, so state copied in by applyState is
                // seen without resetting items.
                items = optionList
                visibleItems = disabledTiOptionList
                listener = this@ChartTiConfigurationSettingView
            }
            it.adapter = adapter
        }
    }

    /**
     * With no editor shown this returns false, so Done does nothing until an item has been
     * activated.
     */
    override fun isDataValid(): Boolean {
        return settingView?.isValid() ?: false
    }

    /**
     * Views are matched by id. A click on any other view falls through all branches and is
     * ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            backButton?.id -> {
                // The editor and the selection are cleared together, so a later Done finds no
                // editor and fails isDataValid.
                contentView?.removeAllViews()
                selectedOption = null
                settingView = null
                actionListener?.onClose()
            }
            doneButton?.id -> {
                // The editor's values are copied into optionList before onConfirm, so the host
                // gets the edited list. The editor stays on screen afterwards.
                if (isDataValid()) {
                    syncViewState(selectedOption)
                    actionListener?.onConfirm(optionList)
                }
            }
            resetButton?.id -> {
                actionListener?.onReset()
            }
        }
    }

    /**
     * The swap runs in a coroutine on Dispatchers.Main, so settingView and selectedOption change
     * only after this call returns. A Done before that still acts on the previous editor.
     */
    override fun onItemActivated(option: TiOption) {
        contentView?.let {
            // Builds the setting view matching the option's indicator on the main thread
            CoroutineScope(Dispatchers.Main).launch {
                it.removeAllViews()
                // Each state class gets its own editor type, and setState seeds the editor with
                // the option's current values. The result is used as the common editor type so
                // that style and the listener can be set below.
                val settingView = when (val state = option.ti) {
                    is SMAState -> SmaSettingView(context).apply {
                        setState(state)
                    }
                    is WmaState -> WmaSettingView(context).apply {
                        setState(state)
                    }
                    is EMAState -> EmaSettingView(context).apply {
                        setState(state)
                    }
                    is BBState -> BollingerSettingView(context).apply {
                        setState(state)
                    }
                    is SARState -> SarSettingView(context).apply {
                        setState(state)
                    }
                    is DMIState -> DmiSettingView(context).apply {
                        setState(state)
                    }
                    is MACDState -> MacdSettingView(context).apply {
                        setState(state)
                    }
                    is OBVState -> ObvSettingView(context).apply {
                        setState(state)
                    }
                    is ROCState -> RocSettingView(context).apply {
                        setState(state)
                    }
                    is RSIState -> RsiSettingView(context).apply {
                        setState(state)
                    }
                    is STCFastState -> StochasticSettingView(context).apply {
                        setState(state)
                    }
                    is STCSlowState -> StochasticSettingView2(context).apply {
                        setState(state)
                    }
                    is VOLState -> VolumeSettingView(context).apply {
                        setState(state)
                    }
                    is WillPrState -> WilliamsSettingView(context).apply {
                        setState(state)
                    }
                    is KDJState -> KdjSettingView(context).apply {
                        setState(state)
                    }
                }
                settingView.layoutParams = LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
                settingView.style = style?.settingContentStyle
                // The host is told to disable its input first. The listener below enables it only
                // while an edit text is selected (non-null) and passes that field to
                // onTextChanged.
                actionListener?.onEnabledChanged(false)
                settingView.tiSettingViewListener = AbstractTiSettingView.OnEditTextSelectedListener {
                    actionListener?.onTextChanged(it)
                    actionListener?.onEnabledChanged(it != null)
                }
                // The editor is added before selectedOption and settingView are set, so both
                // describe the view that is actually displayed.
                it.addView(settingView)
                selectedOption = option
                this@ChartTiConfigurationSettingView.settingView = settingView
            }
        }
    }

    /**
     * The edited values are saved into the option list before the selection moves on.
     */
    override fun onItemSelected(option: TiOption?) {
        syncViewState(option)
    }

    /**
     * The option's state class decides which editor type is expected. If the shown editor has a
     * different type, the safe cast gives null and nothing is copied. For example, an RSIState
     * option with a MacdSettingView shown calls applyState(null), which does nothing. A null
     * option does nothing either.
     */
    private fun syncViewState(option: TiOption?) {
        option?.let {
            when (it.ti) {
                is BBState -> {
                    applyState((settingView as? BollingerSettingView)?.getState())
                }
                is EMAState -> {
                    applyState((settingView as? EmaSettingView)?.getState())
                }
                is SMAState -> {
                    applyState((settingView as? SmaSettingView)?.getState())
                }
                is WmaState -> {
                    applyState((settingView as? WmaSettingView)?.getState())
                }
                is SARState -> {
                    applyState((settingView as? SarSettingView)?.getState())
                }
                is DMIState -> {
                    applyState((settingView as? DmiSettingView)?.getState())
                }
                is KDJState -> {
                    applyState((settingView as? KdjSettingView)?.getState())
                }
                is MACDState -> {
                    applyState((settingView as? MacdSettingView)?.getState())
                }
                is OBVState -> {
                    applyState((settingView as? ObvSettingView)?.getState())
                }
                is ROCState -> {
                    applyState((settingView as? RocSettingView)?.getState())
                }
                is RSIState -> {
                    applyState((settingView as? RsiSettingView)?.getState())
                }
                is STCFastState -> {
                    applyState((settingView as? StochasticSettingView)?.getState())
                }
                is STCSlowState -> {
                    applyState((settingView as? StochasticSettingView2)?.getState())
                }
                is VOLState -> {
                    applyState((settingView as? VolumeSettingView)?.getState())
                }
                is WillPrState -> {
                    applyState((settingView as? WilliamsSettingView)?.getState())
                }
            }
        }
    }

    /** Copies the edited state into the option of the same state class. */
    private fun applyState(source: IndicatorState?) {
        source?.let {
            // Options are matched by exact runtime class, and only the first match is updated. If
            // the main and sub lists both hold an RSIState, only the main list's option receives
            // the values. copyFrom changes that option's existing state object and does not
            // replace it.
            optionList.firstOrNull { item -> item.ti.javaClass == it.javaClass }?.ti?.copyFrom(it)
        }
    }

    /**
     * Callbacks to the host: input enablement, closing, resetting, confirming with the full option
     * list, and the edit text currently selected (or null).
     */
    interface ActionListener {
        fun onEnabledChanged(isEnabled: Boolean)
        fun onClose()
        fun onReset()
        fun onConfirm(options: List<TiOption>)
        fun onTextChanged(editText: EditText?)
    }
}
