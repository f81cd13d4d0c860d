/*
 * Builds the body of a popup for choosing chart indicators. It picks a portrait or landscape
 * layout, shows main-chart and sub-chart options in two grids, and forwards taps to a
 * MainActionListener. The caller sets style and mainActionListener, then calls updateTitles to
 * store selection limits and write the headers. After that, setOptions passes those limits, the
 * option lists and the filtered disabled classes to the two adapters and attaches them. Call
 * updateTitles before setOptions, because setOptions reads the limit fields that updateTitles
 * writes.
 */
package com.talrotia.library.mq.chart.configuration_popup.view.main

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res.LayoutRes
import app.res.StringRes2
import app.res.ViewIds
import app.popup.style.TiConfigurationPopupStyle
import adapter.MainTiAdapter
import adapter.SubTiAdapter
import option.MainChartTiOption
import option.SubChartTiOption
import indicator.BBState
import indicator.DMIState
import indicator.EMAState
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
import kotlin.reflect.KClass

class ChartTiConfigurationMainView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    FrameLayout(context, attributeSet, defStyleAttr) {
    private var rootView: View? = null
    private var mainRecyclerView: RecyclerView? = null
    private var subRecyclerView: RecyclerView? = null
    private var mainTitleView: TextView? = null
    private var subTitleView: TextView? = null
    private var settingView: TextView? = null
    private var doneView: TextView? = null
    private val mainAdapter: MainTiAdapter
    private val subAdapter: SubTiAdapter
    var mainActionListener: MainActionListener? = null
    /**
     * The setter passes the item style to both adapters before storing the value. A non-null style
     * recolors the card, titles and buttons. A null style leaves the colors already applied. The
     * cast needs root_view to be a CardView, or it throws ClassCastException.
     */
    var style: TiConfigurationPopupStyle? = null
        set(value) {
            mainAdapter.setItemStyle(value?.mainMenuItemStyle)
            subAdapter.setItemStyle(value?.mainMenuItemStyle)
            field = value
            if (value != null) {
                rootView?.let {
                    (it as CardView).apply {
                        setCardBackgroundColor(value.backgroundColor)
                    }
                }
                mainTitleView?.setTextColor(value.textColor)
                subTitleView?.setTextColor(value.textColor)
                settingView?.setTextColor(value.buttonTextColor)
                doneView?.setTextColor(value.buttonTextColor)
            }
        }

    /**
     * These defaults apply if setOptions runs before updateTitles: the main chart needs exactly
     * one selection, and the sub chart allows zero to ten.
     */
    private var mainMinCount: Int = 1
    private var mainMaxCount: Int = 1
    private var subMinCount: Int = 0
    private var subMaxCount: Int = 10

    init {
        // Orientation is read once, at construction, so a later rotation does not swap the
        // inflated layout.
        val isLand = getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE
        val layoutId =
            if (isLand) LayoutRes.layout_chart_ti_configuration_main_land else LayoutRes.layout_chart_ti_configuration_main
        LayoutInflater.from(context).inflate(
            layoutId,
            this,
            true
        )
        rootView = findViewById(ViewIds.root_view)
        mainRecyclerView = findViewById(ViewIds.main_ti_rv)
        subRecyclerView = findViewById(ViewIds.sub_ti_rv)
        mainTitleView = findViewById(ViewIds.tv_main)
        subTitleView = findViewById(ViewIds.tv_sub)
        settingView = findViewById(ViewIds.setting)
        doneView = findViewById(ViewIds.btn_done)

        // Both grids use three columns in landscape and two in portrait.
        val spanCount = if (isLand) 3 else 2
        mainRecyclerView?.layoutManager = GridLayoutManager(context, spanCount)
        subRecyclerView?.layoutManager = GridLayoutManager(context, spanCount)

        // The listener is looked up at click time, so it may be assigned after construction. While
        // it is null, taps do nothing.
        settingView?.setOnClickListener {
            mainActionListener?.onSettingClick()
        }
        doneView?.setOnClickListener {
            mainActionListener?.dismiss()
        }

        // The style property is still null at this point, so both adapters start with no item
        // style until the style setter runs. Each callback forwards the adapter's selected list
        // together with the tapped item.
        mainAdapter = MainTiAdapter(context, style?.mainMenuItemStyle) { selectedList, item ->
            mainActionListener?.onMainOptionSelected(selectedList, item)
        }
        subAdapter = SubTiAdapter(context, style?.mainMenuItemStyle) { selectedList, item ->
            mainActionListener?.onSubOptionSelected(selectedList, item)
        }

    }

    /**
     * Orientation is taken from resources.configuration. Only when that is undefined is it derived
     * from the display rotation: ROTATION_0/180 map to portrait and ROTATION_90/270 to landscape.
     * On R and above, context.display!! throws if the context has no display attached.
     */
    fun getOrientation(context: Context): Int {
        // The rotation is read even when the configuration orientation is defined, so the display
        // lookup, and its possible throw, happens on every call.
        val rotation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.display!!.rotation
        } else {
            val windowManager =
                context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.rotation
        }

        val configured = context.resources.configuration.orientation
        if (configured != Configuration.ORIENTATION_UNDEFINED) return configured
        return when (rotation) {
            Surface.ROTATION_0,
            Surface.ROTATION_180
            -> Configuration.ORIENTATION_PORTRAIT

            Surface.ROTATION_90,
            Surface.ROTATION_270
            -> Configuration.ORIENTATION_LANDSCAPE

            else -> Configuration.ORIENTATION_UNDEFINED
        }
    }

    /**
     * The selection limits are set before the option list. Disabled classes are split by class
     * identity. For example, [SMAState::class, RSIState::class] gives SMAState to the main adapter
     * and RSIState to the sub adapter. A class in neither set is dropped. If a RecyclerView is
     * null, its adapter is not configured at all.
     */
    fun setOptions(
        mainChartTiOptionList: List<MainChartTiOption>,
        subChartTiOptionList: List<SubChartTiOption>,
        disabledChartTiOptionList: List<KClass<*>>
    ) {
        mainRecyclerView?.apply {
            mainAdapter.setSelectionLimit(mainMinCount, mainMaxCount)
            mainAdapter.setOptionList(mainChartTiOptionList)
            // Only the disabled indicators that belong to the main chart
            mainAdapter.setDisabledOptions(
                disabledChartTiOptionList.filter { ti ->
                    ti == SMAState::class
                            || ti == EMAState::class
                            || ti == WmaState::class
                            || ti == BBState::class
                            || ti == SARState::class
                }
            )
            adapter = mainAdapter
        }
        subRecyclerView?.apply {
            subAdapter.setSelectionLimit(subMinCount, subMaxCount)
            subAdapter.setOptionList(subChartTiOptionList)
            // Only the disabled indicators that belong to the sub chart
            subAdapter.setDisabledOptions(
                disabledChartTiOptionList.filter { ti ->
                    ti == DMIState::class
                            || ti == KDJState::class
                            || ti == MACDState::class
                            || ti == OBVState::class
                            || ti == ROCState::class
                            || ti == RSIState::class
                            || ti == STCFastState::class
                            || ti == STCSlowState::class
                            || ti == VOLState::class
                            || ti == WillPrState::class
                }
            )
            adapter = subAdapter
        }
    }

    /**
     * The stored limits only reach the adapters on the next setOptions call. Changing them here
     * does not update adapters that are already attached.
     */
    fun updateTitles(
        mainMin: Int,
        mainMax: Int,
        subMin: Int,
        subMax: Int
    ) {
        mainMinCount = mainMin
        mainMaxCount = mainMax
        subMinCount = subMin
        subMaxCount = subMax

        mainTitleView?.apply {
            val title = context.getString(StringRes2.com_talrotia_chart_ti_configuration_main_ti_title)
            // If min equals max, a single count is shown, for example 1 and 1 gives the equal
            // string with 1. Otherwise a min part is prefixed only when the min is above zero. For
            // example, 0 and 3 yields only the max text.
            val range = if (mainMinCount == mainMaxCount) {
                context.getString(StringRes2.com_talrotia_chart_ti_configuration_ti_title_equal)
                    .replaceCountPlaceholder(mainMaxCount.toString())
            } else {
                val minSub = if (mainMinCount > 0) {
                    "${
                        context.getString(StringRes2.com_talrotia_chart_ti_configuration_ti_title_min)
                            .replaceCountPlaceholder(mainMinCount.toString())
                    }, "
                } else {
                    ""
                }
                "$minSub${
                    context.getString(StringRes2.com_talrotia_chart_ti_configuration_ti_title_max)
                        .replaceCountPlaceholder(mainMaxCount.toString())
                }"
            }
            // The result takes the form "title (range)", with the range text built above placed
            // inside the parentheses.
            text = "%s (%s)".format(title, range)
        }
        subTitleView?.apply {
            val title = context.getString(StringRes2.com_talrotia_chart_ti_configuration_sub_ti_title)
            // The sub title has no equal case, so subMin 2 and subMax 2 shows both the min and max
            // forms. A sub min of zero omits the min part.
            val range = "${if (subMinCount > 0) "${context.getString(StringRes2.com_talrotia_chart_ti_configuration_ti_title_min).replaceCountPlaceholder(subMinCount.toString())}, " else ""}${
                context.getString(StringRes2.com_talrotia_chart_ti_configuration_ti_title_max)
                    .replaceCountPlaceholder(subMaxCount.toString())
            }"
            text = "%s (%s)".format(title, range)
        }
    }

    /**
     * Every literal "(?)" in the string is replaced by the count. A string without it is returned
     * unchanged.
     */
    private fun String.replaceCountPlaceholder(
        count: String
    ): String {
        return this.replace("(?)", count)
    }

    /**
     * dismiss is triggered by the done button and onSettingClick by the setting button. The two
     * selection callbacks come from the main and sub adapters respectively.
     */
    interface MainActionListener {
        fun dismiss()
        fun onSettingClick()
        fun onMainOptionSelected(
            selectedList: List<MainChartTiOption>,
            item: MainChartTiOption
        )

        fun onSubOptionSelected(
            selectedList: List<SubChartTiOption>,
            item: SubChartTiOption
        )
    }
}
