/*
 * Hosts a chart indicator configuration popup: a ViewFlipper with a main option page (child 0) and
 * a settings page (child 1), plus an on-screen numeric keypad that a MotionLayout slides between
 * its start (hidden) and end (shown) states. The view keeps its own copies of the main options,
 * sub options and disabled indicator classes. setOptions seeds them and refreshes the main page,
 * and the settings page is refreshed whenever it is opened. Selections, resets and confirmations
 * from the child views update these lists and are forwarded to configurationViewActionListener.
 * Keypad keys edit whichever EditText last reported a text change, and every dismissal request
 * goes to internalActionListener.
 */
package com.talrotia.library.mq.chart.configuration_popup.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ViewFlipper
import androidx.constraintlayout.motion.widget.MotionLayout
import app.popup.style.TiConfigurationPopupStyle
import app.res.LayoutRes
import app.res.ViewIds
import chart.settings.EditTextTag
import com.talrotia.library.mq.chart.configuration_popup.view.ChartTiConfigurationKeypad.KEY
import com.talrotia.library.mq.chart.configuration_popup.view.main.ChartTiConfigurationMainView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.ChartTiConfigurationSettingView
import option.MainChartTiOption
import option.SubChartTiOption
import option.TiOption
import kotlin.reflect.KClass

class ChartTiConfigurationView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), View.OnClickListener, MotionLayout.TransitionListener, ChartTiConfigurationMainView.MainActionListener,
    ChartTiConfigurationSettingView.ActionListener, ChartTiConfigurationKeypad.KeypadActionListener {

    /**
     * ERROR is recorded when a transition completes on an id that matches neither recorded end;
     * setKeypadState treats it like DISMISS_KEYBOARD and moves to the start state.
     */
    enum class KeypadState {
        DISMISS_KEYBOARD,
        DISPLAY_KEYBOARD,
        ERROR
    }

    /**
     * Receives dismissal requests from background taps, dismiss() and onConfirm; the view never
     * removes itself.
     */
    interface InternalActionListener {

        /**
         * On dismiss pop-up
         */
        fun onDismiss()
    }

    /**
     * View action listener
     */
    interface ChartTiConfigurationViewActionListener {
        fun onMainOptionsUpdated(mainChartTiOptionList: List<MainChartTiOption>)
        fun onSubOptionsUpdated(subChartTiOptions: List<SubChartTiOption>)
        fun onMainOptionChanged(mainChartTiOptionList: List<MainChartTiOption>, changeTi: MainChartTiOption)
        fun onSubOptionChanged(subChartTiOptions: List<SubChartTiOption>, changeTi: SubChartTiOption)
        /**
         * Returning null makes onReset do nothing.
         */
        fun getOptionStates(): Pair<List<MainChartTiOption>, List<SubChartTiOption>>?
    }

    var configurationViewActionListener: ChartTiConfigurationViewActionListener? = null
    var internalActionListener: InternalActionListener? = null
    /**
     * Target of all keypad input, set by onTextChanged; while it is null, every key press is
     * ignored.
     */
    private var activeEditText: EditText? = null
    private var keypadState: KeypadState = KeypadState.DISMISS_KEYBOARD
    /**
     * Both stay -1 until the first onTransitionStarted, so a completion before that is recorded as
     * ERROR.
     */
    private var transitionStartId: Int = -1
    private var transitionEndId: Int = -1
    private val mainOptions = arrayListOf<MainChartTiOption>()
    private val subOptions = arrayListOf<SubChartTiOption>()
    private val disabledOptions = arrayListOf<KClass<*>>()

    private var motionLayout: MotionLayout? = null
    private var viewFlipper: ViewFlipper? = null
    private var mainView: ChartTiConfigurationMainView? = null
    private var settingView: ChartTiConfigurationSettingView? = null
    private var keypad: ChartTiConfigurationKeypad? = null

    /**
     * The keypad is hidden before switching pages, so it never stays open over the page that is
     * shown next.
     */
    private fun showPage(index: Int) {
        setKeypadState(KeypadState.DISMISS_KEYBOARD)
        viewFlipper?.displayedChild = index
    }

    private fun updateMainView() {
        // Copies are passed, so the child view cannot change this view's lists through them.
        mainView?.setOptions(mainOptions.toMutableList(), subOptions.toMutableList(), disabledOptions.toMutableList())
    }

    private fun updateSettingView() {
        settingView?.setOptions(mainOptions.toMutableList(), subOptions.toMutableList(), disabledOptions.toMutableList())
    }

    override fun onTextChanged(editText: EditText?) {
        activeEditText = editText
    }

    /**
     * The stored list is replaced before the listener is called, and onMainOptionsUpdated always
     * fires before onMainOptionChanged.
     */
    override fun onMainOptionSelected(mainChartTiOptionList: List<MainChartTiOption>, changeTi: MainChartTiOption) {
        mainOptions.clear()
        mainOptions.addAll(mainChartTiOptionList)
        configurationViewActionListener?.onMainOptionsUpdated(mainOptions)
        configurationViewActionListener?.onMainOptionChanged(mainOptions, changeTi)
    }

    override fun onSubOptionSelected(subChartTiOptions: List<SubChartTiOption>, changeTi: SubChartTiOption) {
        subOptions.clear()
        subOptions.addAll(subChartTiOptions)
        configurationViewActionListener?.onSubOptionsUpdated(subOptions)
        configurationViewActionListener?.onSubOptionChanged(subOptions, changeTi)
    }

    /**
     * The settings page gets current copies before it is shown; setOptions only refreshes the main
     * page.
     */
    override fun onSettingClick() {
        updateSettingView()
        showPage(1)
    }

    // Reloads the option lists from the listener, keeping the active flag of indicators of the same class
    override fun onReset() {
        // Example: if the current list has an active MA and the listener returns MA and BOLL, MA
        // stays active and BOLL becomes inactive because nothing matches it. The returned objects
        // are changed in place, and then they replace the stored lists.
        configurationViewActionListener?.getOptionStates()?.let {
            val main = it.first
            main.forEach { mainChartTiOption ->
                val isActive = mainOptions.firstOrNull { option -> option.ti.javaClass == mainChartTiOption.ti.javaClass }?.ti?.isActive == true
                mainChartTiOption.ti.isActive = isActive
            }
            mainOptions.clear()
            mainOptions.addAll(main)

            val sub = it.second
            sub.forEach { subChartTiOption ->
                val isActive = subOptions.firstOrNull { option -> option.ti.javaClass == subChartTiOption.ti.javaClass }?.ti?.isActive == true
                subChartTiOption.ti.isActive = isActive
            }
            subOptions.clear()
            subOptions.addAll(sub)

            updateSettingView()
        }
    }

    override fun dismiss() {
        internalActionListener?.onDismiss()
    }

    /**
     * Items that are neither main nor sub options are dropped, and the stored lists here are not
     * updated.
     */
    override fun onConfirm(stateWrappers: List<TiOption>) {
        configurationViewActionListener?.onMainOptionsUpdated(stateWrappers.filterIsInstance(MainChartTiOption::class.java))
        configurationViewActionListener?.onSubOptionsUpdated(stateWrappers.filterIsInstance(SubChartTiOption::class.java))
        internalActionListener?.onDismiss()
    }

    override fun onEnabledChanged(enabled: Boolean) {
        setKeypadState(if (enabled) KeypadState.DISPLAY_KEYBOARD else KeypadState.DISMISS_KEYBOARD)
    }

    /**
     * The keypad receives only the nested keypadStyle, and a null style is passed on to each child
     * view.
     */
    var style: TiConfigurationPopupStyle? = null
        set(value) {
            field = value
            mainView?.style = value
            settingView?.style = value
            keypad?.style = value?.keypadStyle
        }

    /**
     * Digits are always appended at the end of the text, wherever the cursor is.
     */
    override fun onKeyPressed(key: KEY) {
        when (key) {
            KEY.ONE -> activeEditText?.append("1")
            KEY.TWO -> activeEditText?.append("2")
            KEY.THREE -> activeEditText?.append("3")
            KEY.FOUR -> activeEditText?.append("4")
            KEY.FIVE -> activeEditText?.append("5")
            KEY.SIX -> activeEditText?.append("6")
            KEY.SEVEN -> activeEditText?.append("7")
            KEY.EIGHT -> activeEditText?.append("8")
            KEY.NINE -> activeEditText?.append("9")
            KEY.ZERO -> activeEditText?.append("0")
            // A dot is added only if the field's tag allows decimals and the text has no dot yet,
            // so "12" becomes "12." and "12.5" is left unchanged.
            KEY.DECIMAL -> activeEditText?.takeIf {
                val editTextTag = it.tag as? EditTextTag
                editTextTag?.hasDecimal == true && !it.text.toString().contains(".")
            }?.append(".")

            // With a collapsed cursor, the character before it is deleted ("123" with the cursor
            // at 2 becomes "13"). Otherwise the selection is deleted, with its ends ordered first.
            KEY.BACK -> activeEditText?.let {
                val selectionStart = it.selectionStart
                val selectionEnd = it.selectionEnd
                if (selectionStart == selectionEnd) {
                    // This return leaves onKeyPressed itself, because let is inline.
                    if (selectionStart <= 0) return
                    it.text.delete(selectionStart - 1, selectionEnd)
                } else {
                    it.text.delete(minOf(selectionStart, selectionEnd), maxOf(selectionStart, selectionEnd))
                }
            }

            // Moves focus to the next field and puts the cursor at its end. On the last field it
            // clears focus and hides the keypad.
            KEY.DONE -> activeEditText?.let {
                val editText = (it.tag as? EditTextTag)?.next
                if (editText != null) {
                    editText.requestFocus()
                    editText.setSelection(editText.text.length)
                } else {
                    it.clearFocus()
                    setKeypadState(KeypadState.DISMISS_KEYBOARD)
                }
            }
        }
    }

    override fun onClose() {
        showPage(0)
    }

    fun isKeypadDismissed(): Boolean = keypadState == KeypadState.DISMISS_KEYBOARD

    /**
     * Keypad set status
     */
    fun setKeypadState(state: KeypadState = KeypadState.DISMISS_KEYBOARD) {
        keypadState = state
        motionLayout?.let {
            when (state) {
                KeypadState.DISMISS_KEYBOARD, KeypadState.ERROR -> it.transitionToStart()
                KeypadState.DISPLAY_KEYBOARD -> it.transitionToEnd()
            }
        }
    }

    /**
     * Sets option
     */
    fun setOptions(mainChartTiOptionList: List<MainChartTiOption>, subChartTiOptionList: List<SubChartTiOption>, disabledTiOptionList: List<KClass<*>>) {
        mainOptions.clear()
        mainOptions.addAll(mainChartTiOptionList.toMutableList())
        subOptions.clear()
        subOptions.addAll(subChartTiOptionList.toMutableList())
        disabledOptions.clear()
        disabledOptions.addAll(disabledTiOptionList)
        updateMainView()
    }

    /**
     * Inflation must happen before the lookups. Every child view is nullable, so a missing id
     * turns its later calls into no-ops.
     */
    init {
        LayoutInflater.from(context).inflate(LayoutRes.layout_chart_ti_configuration_view, this, true)
        motionLayout = findViewById(ViewIds.motion_base)
        viewFlipper = findViewById(ViewIds.view_flipper)
        mainView = findViewById(ViewIds.main_view)
        settingView = findViewById(ViewIds.setting_view)
        keypad = findViewById(ViewIds.keypad)
        mainView?.mainActionListener = this
        settingView?.actionListener = this
        keypad?.setKeypadActionListener(this)
        motionLayout?.setTransitionListener(this)
        findViewById<View>(ViewIds.background_top)?.setOnClickListener(this)
        findViewById<View>(ViewIds.background_bottom)?.setOnClickListener(this)
        findViewById<View>(ViewIds.background_start)?.setOnClickListener(this)
        findViewById<View>(ViewIds.background_end)?.setOnClickListener(this)
    }

    /**
     * A tap on any of the four background views outside the content asks for dismissal.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            ViewIds.background_top,
            ViewIds.background_bottom,
            ViewIds.background_start,
            ViewIds.background_end,
                -> internalActionListener?.onDismiss()
        }
    }

    /**
     * currentId is compared with the ids saved by the last onTransitionStarted.
     */
    override fun onTransitionCompleted(layout: MotionLayout?, currentId: Int) {
        keypadState = when (currentId) {
            transitionStartId -> KeypadState.DISMISS_KEYBOARD
            transitionEndId -> KeypadState.DISPLAY_KEYBOARD
            else -> KeypadState.ERROR
        }
    }

    override fun onTransitionStarted(layout: MotionLayout?, startId: Int, endId: Int) {
        transitionStartId = startId
        transitionEndId = endId
    }

    /**
     * Forwards the insets to the main page's titles.
     */
    fun setMainPadding(left: Int, top: Int, right: Int, bottom: Int) {
        mainView?.updateTitles(left, top, right, bottom)
    }

    /**
     * TransitionListener requires this method, but progress is not used.
     */
    override fun onTransitionChange(layout: MotionLayout?, startId: Int, endId: Int, progress: Float) {
        /* no-op */
    }

    override fun onTransitionTrigger(layout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {
        /* no-op */
    }
}
