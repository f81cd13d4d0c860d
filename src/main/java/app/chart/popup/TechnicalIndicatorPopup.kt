/*
 * Shows a full-screen popup that hosts a ChartTiConfigurationView and passes its indicator changes
 * on to a TechnicalIndicatorListener. The builder collects state lists and layout numbers, wraps
 * each state in a MainChartTiOption or SubChartTiOption, and hands them to the private
 * constructor. The constructor configures the view and registers the popup as both of the view's
 * listeners. From then on the view reports edits through the popup's callbacks, which unwrap each
 * option back to its ti, and reads current states through getOptionStates.
 */
package app.chart.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import app.popup.style.TiConfigurationPopupStyle
import com.talrotia.library.mq.chart.configuration_popup.view.ChartTiConfigurationView
import com.talrotia.library.mq.chart.configuration_popup.view.ChartTiConfigurationView.ChartTiConfigurationViewActionListener
import com.talrotia.library.mq.chart.configuration_popup.view.ChartTiConfigurationView.InternalActionListener
import indicator.HashableState
import kotlin.reflect.KClass
import indicator.ParamState
import option.MainChartTiOption
import option.SubChartTiOption

/**
 * Only the nested builder can create instances because the constructor is private. The listener is
 * the one argument kept as a field, and each forwarding call is skipped when it is null.
 */
class TechnicalIndicatorPopup private constructor(
    context: Context,
    mainChartIndex: Int, // 1
    subChartIndex: Int, // 1
    infoBoxIndex: Int, // 1
    columnCount: Int, // 4
    mainChartTiOptions: List<MainChartTiOption>,
    subChartTiOptions: List<SubChartTiOption>,
    extraOptions: List<KClass<*>>,
    style: TiConfigurationPopupStyle,
    private val listener: TechnicalIndicatorListener?
) : PopupWindow(), ChartTiConfigurationViewActionListener, InternalActionListener {
    /**
     * The view is built before init runs, so the contentView set in init already has its style,
     * padding, options and both listener hooks. Those hooks point back at this popup while it is
     * still being constructed.
     */
    private val configurationView = ChartTiConfigurationView(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        this.style = style
        setMainPadding(mainChartIndex, subChartIndex, infoBoxIndex, columnCount)
        // Extra options pass through as class references unchanged, while the builder has already
        // wrapped the main and sub options.
        setOptions(mainChartTiOptions, subChartTiOptions, extraOptions)
        configurationViewActionListener = this@TechnicalIndicatorPopup
        internalActionListener = this@TechnicalIndicatorPopup
    }

    init {
        contentView = configurationView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // Focusable lets the popup take key input, including the back key, which PopupWindow
        // answers by calling dismiss.
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    // MARK: Callback
    override fun onMainOptionChanged(mainChartTiOptions: List<MainChartTiOption>, changeTi: MainChartTiOption) {
        // The single changed indicator is reported before the full list, so a listener sees the
        // change first and the resulting list second.
        listener?.onMainChartTiChanged(changeTi.ti)
        listener?.onMainChartOptionsChanged(mainChartTiOptions.map { it.ti })
    }

    /**
     * Unlike the change callbacks, this reports only the whole list, and it goes to the Selected
     * method rather than the Changed one.
     */
    override fun onMainOptionsUpdated(mainChartTiOptions: List<MainChartTiOption>) {
        listener?.onMainChartOptionsSelected(mainChartTiOptions.map { it.ti })
    }

    override fun onSubOptionChanged(subChartTiOptions: List<SubChartTiOption>, changeTi: SubChartTiOption) {
        listener?.onSubChartTiChanged(changeTi.ti)
        listener?.onSubChartOptionsChanged(subChartTiOptions.map { it.ti })
    }

    override fun onSubOptionsUpdated(subChartTiOptions: List<SubChartTiOption>) {
        listener?.onSubChartOptionsSelected(subChartTiOptions.map { it.ti })
    }

    /**
     * A dismiss while the keypad is open only calls setKeypadState on the view and leaves the
     * window shown. The window closes on a later call, once isKeypadDismissed returns true.
     */
    override fun dismiss() {
        if (configurationView.isKeypadDismissed()) super.dismiss() else configurationView.setKeypadState()
    }

    /**
     * Requests from the view go through the same keypad check as any other dismiss.
     */
    override fun onDismiss() {
        dismiss()
    }

    /**
     * Wraps the listener's current states in option objects for the view. With no listener, or
     * when getTiOptions returns null, the view gets two empty lists.
     */
    override fun getOptionStates() = listener?.getTiOptions()?.let {
        it.first.map { option -> MainChartTiOption(option) } to it.second.map { option -> SubChartTiOption(option) }
    } ?: (listOf<MainChartTiOption>() to listOf<SubChartTiOption>())

    // MARK: Presentation
    fun showAtCenter(parent: View) = showAtLocation(parent, Gravity.CENTER, 0, 0)

    /**
     * Main chart events carry HashableState values and sub chart events carry ParamState values.
     * getTiOptions may return null when there are no states to give.
     */
    interface TechnicalIndicatorListener {
        fun onMainChartTiChanged(mainTiOption: HashableState)
        fun onMainChartOptionsChanged(mainTiOptions: List<HashableState>)
        fun onMainChartOptionsSelected(selectedMainTiOptions: List<HashableState>)
        fun onSubChartTiChanged(subTiOption: ParamState)
        fun onSubChartOptionsChanged(subTiOptions: List<ParamState>)
        fun onSubChartOptionsSelected(selectedSubTiOptions: List<ParamState>)
        fun getTiOptions(): Pair<List<HashableState>, List<ParamState>>?
    }

    /**
     * TechnicalIndicatorPopup build - class to simplify complex construction arguments
     */
    class TechnicalIndicatorPopupBuilder(private val context: Context, private val style: TiConfigurationPopupStyle) {
        private val mainOptions = arrayListOf<HashableState>()
        private val subOptions = arrayListOf<ParamState>()
        private val extraOptions = arrayListOf<KClass<*>>()
        /**
         * These defaults apply when the matching setter is never called: 1 for each index and 4
         * columns.
         */
        private var mainChartIndex = 1
        private var subChartIndex = 1
        private var infoBoxIndex = 1
        private var columnCount = 4
        private var listener: TechnicalIndicatorListener? = null
        private var dismissListener: OnDismissListener? = null

        /**
         * Each call makes a new popup from the builder's current values. The dismiss listener is
         * attached after construction and is null if setOnDismissListener was never called.
         */
        fun build(): TechnicalIndicatorPopup {
            return TechnicalIndicatorPopup(context,
                mainChartIndex,
                subChartIndex,
                infoBoxIndex,
                columnCount,
                mainOptions.map { MainChartTiOption(it) },
                subOptions.map { SubChartTiOption(it) },
                extraOptions,
                style,
                listener
            ).apply { setOnDismissListener(dismissListener) }
        }

        /**
         * Clearing before adding means a second call replaces the list rather than appending to
         * it. The elements are copied into the builder's own list, so later changes to the
         * caller's list have no effect.
         */
        fun setMainOptions(options: List<HashableState>) = apply {
            mainOptions.clear()
            mainOptions.addAll(options)
        }

        fun setSubOptions(options: List<ParamState>) = apply {
            subOptions.clear()
            subOptions.addAll(options)
        }

        fun setExtraOptions(options: List<KClass<*>>) = apply {
            extraOptions.clear()
            extraOptions.addAll(options)
        }

        fun setMainChartIndex(chartIndex: Int) = apply { mainChartIndex = chartIndex }

        fun setSubChartIndex(chartIndex: Int) = apply { subChartIndex = chartIndex }

        fun setInfoBoxIndex(chartIndex: Int) = apply { infoBoxIndex = chartIndex }

        fun setColumnCount(count: Int) = apply { columnCount = count }

        /**
         * With null, the popup still works but forwards no events and reports empty option states.
         */
        fun setListener(listener: TechnicalIndicatorListener?) = apply { this.listener = listener }

        fun setOnDismissListener(dismissListener: OnDismissListener) = apply {
            this.dismissListener = dismissListener
        }
    }
}
