/*
 * Shows one bank's forex buy and sell rates at a time, with a bank picker, a currency spinner and
 * an optional banner ad, all inside a pull-to-refresh fragment. onCreateView wires the views, and
 * loadBanks picks the starting bank from a one-off section value, a saved preference or the sorted
 * quote list. Picking a bank or currency runs loadData, which fetches the chosen currency's URL,
 * parses the JSON with Gson and posts the result to viewModelLiveData. The observer registered in
 * onCreate then hides loading, ends the refresh and hands the model to ProductListAdapter, whose
 * rows call back through ProductClickListener to open a trade or detail dialog.
 */
package com.talrotia.library.marketquote.forex

import android.os.Bundle
import android.os.Message
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.MutableLiveData
import app.guide.GuideManager
import app.res.ColorRes
import app.res.DrawableRes
import app.res.LayoutRes
import app.res.StringRes2
import app.res.ViewIds
import com.talrotia.library.android.dynamic.bank.BankBean
import com.talrotia.library.android.request.RequestCommand
import com.talrotia.library.android.util.AdUtil
import com.talrotia.library.android.util.AppJumpUtil
import com.talrotia.library.android.util.BankRepository
import com.talrotia.library.android.util.LoginState
import com.talrotia.library.android.util.StringUtil
import com.talrotia.library.components.BankDetailDialog
import com.talrotia.library.components.BankDisclaimerDialog
import com.talrotia.library.components.BankSelectDialog
import com.talrotia.library.components.CustomSpinner
import com.talrotia.library.components.MyListView
import com.talrotia.library.components.PullToRefreshLayout
import com.talrotia.library.components.TransTextView
import com.talrotia.library.external.RefreshContentFragment
import com.talrotia.library.external.utils.MainHelper
import com.talrotia.library.external.utils.SettingHelper
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.net.URLEncoder
import java.text.ParseException
import java.text.SimpleDateFormat

class ForexBank : RefreshContentFragment() {
    private var advertisingLayout: LinearLayout? = null
    /**
     * Decided once in initAdvertising; showAdvertisingIfNeeded builds a banner only while this is
     * true.
     */
    private var showAdvertising = false
    private var contentView: View? = null
    private var mProductClickListener: ProductClickListener? = null
    private var viewModel: ForexBankViewModel? = null
    private val viewModelLiveData = MutableLiveData<ForexBankViewModel?>()
    private val bankNames = ArrayList<String>()
    private val bankList = ArrayList<BankBean>()
    private var bank: BankBean? = null
    private var spinnerAdapter: CustomSpinner.StringSpinnerAdapter? = null
    private val currencyNames = ArrayList<String>()
    /**
     * Position in currencyNames. setupCurrencySpinner resets it to 0 whenever the bank changes, so
     * a new bank always opens on its first currency.
     */
    private var selectedIndex = 0
    private lateinit var mAdapter: ProductListAdapter
    /**
     * A single dialog instance is shared by both sell and buy clicks, which is why each click
     * checks isShowing before reusing it.
     */
    private val tradeDialog = BankDisclaimerDialog(0)
    private val bankPopup = BankSelectDialog()
    /**
     * popTimes mirrors the "forex_pop_times" preference; the bank popup opens automatically only
     * while it is below 3, so it auto-opens at most three times.
     */
    private var popIsShown = false
    private var popTimes = 0

    private var adView: AdManagerAdView? = null
    /**
     * Parses server times in "yyyy/MM/dd HH:mm:ss"; displayDateFormat rewrites them day-first
     * without seconds, so "…10:05:30" is shown as "…10:05".
     */
    private val inputDateFormat: SimpleDateFormat = StringUtil.getSimpleDateFormat("yyyy/MM/dd HH:mm:ss")
    private val displayDateFormat: SimpleDateFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy HH:mm")

    private var columnistFragment: ForexColumnistFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppJumpUtil.logScreen("Forex_ForexBank")
        // Every value posted by loadData lands here, including null on a failed request or parse,
        // so loading and refresh are always closed out before the list updates.
        viewModelLiveData.observe(this) {
            setLoadingVisibility(false)
            compeleteRefresh()
            updateViewModel(it)
        }
    }

    private lateinit var rootView: View
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        GuideManager.dismissCurrentGuide(mHandler);
        rootView = LayoutInflater.from(context).inflate(LayoutRes.forex_bank, null)
        // Both handlers below follow the same path and differ only in their event name and the
        // "sell" or "buy" tracking value.
        mProductClickListener = object : ProductClickListener {
            override fun onSellClick(product: Product) {
                AppJumpUtil.logEvent("Click", "Forex_Forex_ClickSell")
                val bankId = bank?.bankID
                var currentBank: BankBean? = bank

                // When the selected bank has either of the two Bochk IDs, the first is substituted
                // if bochk1Available, otherwise the second if bochk2Available; a null lookup keeps
                // the selected bank.
                if (bankId == BankRepository.bankIdBochk1 || bankId == BankRepository.bankIdBochk2) {
                    if (BankRepository.bochk1Available) {
                        val bankBean = BankRepository.getBank(BankRepository.bankIdBochk1)
                        if (bankBean != null) {
                            currentBank = bankBean
                        }
                    } else if (BankRepository.bochk2Available) {
                        val bankBean = BankRepository.getBank(BankRepository.bankIdBochk2)
                        if (bankBean != null) {
                            currentBank = bankBean
                        }
                    }
                }
                if (currentBank == null) {
                    return
                }

                // Bochk banks open a detail dialog; every other bank goes through the shared
                // disclaimer dialog, with the exchange code URL-encoded as UTF-8 for tracking.
                if (BankRepository.isBochkBank(currentBank)) {
                    val detailDialog = BankDetailDialog(currentBank)
                    detailDialog.show()
                } else if (!tradeDialog.isShowing) {
                    tradeDialog.setBank(currentBank)
                    tradeDialog.setTrackingParams(
                        "Forex_Forex",
                        "FX",
                        "",
                        "sell",
                        URLEncoder.encode(product.exchangeCode, "utf-8")
                    )
                    tradeDialog.show()
                }
            }

            override fun onBuyClick(product: Product) {
                AppJumpUtil.logEvent("Click", "Forex_Forex_ClickBuy")
                val bankId = bank?.bankID
                var currentBank: BankBean? = bank

                if (bankId == BankRepository.bankIdBochk1 || bankId == BankRepository.bankIdBochk2) {
                    if (BankRepository.bochk1Available) {
                        val bankBean = BankRepository.getBank(BankRepository.bankIdBochk1)
                        if (bankBean != null) {
                            currentBank = bankBean
                        }
                    } else if (BankRepository.bochk2Available) {
                        val bankBean = BankRepository.getBank(BankRepository.bankIdBochk2)
                        if (bankBean != null) {
                            currentBank = bankBean
                        }
                    }
                }
                if (currentBank == null) {
                    return
                }

                if (BankRepository.isBochkBank(currentBank)) {
                    val detailDialog = BankDetailDialog(currentBank)
                    detailDialog.show()
                } else if (!tradeDialog.isShowing) {
                    tradeDialog.setBank(currentBank)
                    tradeDialog.setTrackingParams(
                        "Forex_Forex",
                        "FX",
                        "",
                        "buy",
                        URLEncoder.encode(product.exchangeCode, "utf-8")
                    )
                    tradeDialog.show()
                }
            }
        }
        // initViews must run before initAdvertising, as it is the step that reads the views and
        // picks the bank.
        initViews()
        initAdvertising()
        return createView(rootView)
    }

    private fun initAdvertising() {
        // Ads are shown only in chart mode 2 and only when appsFlyerEnabled is false; the layout
        // is made visible here, but the banner itself is created later by showAdvertisingIfNeeded.
        showAdvertising = (LoginState.getChartMode() == 2 && !AppJumpUtil.appsFlyerEnabled)
        if (!showAdvertising) {
            return
        }

        advertisingLayout = rootView.findViewById(ViewIds.advertising_ly)
        advertisingLayout!!.visibility = View.VISIBLE
    }

    private lateinit var updateTimeView: TextView
    private lateinit var currencySpinner: CustomSpinner
    private lateinit var bankOptionView: TextView
    private lateinit var spannersContainer: LinearLayout
    private lateinit var comingSoonView: View
    private fun initViews() {
        swipe = rootView.findViewById<PullToRefreshLayout>(ViewIds.refresh_layout)
        // A pull asks for a full-screen ad, marks the refresh so loadData knows to end it on a
        // blank URL, then starts the request.
        swipe.setOnRefreshListener {
            requestFullAd()
            isRefreshing = true
            performRequest()
        }

        bankOptionView = rootView.findViewById<TextView>(ViewIds.bank_option)!!
        AppJumpUtil.setScaledTextSize(bankOptionView, 18f)

        // The same flag also hides the per-row buttons in ProductListAdapter.
        if (AppJumpUtil.appsFlyerEnabled) {
            rootView.findViewById<View>(ViewIds.sell_button)!!.visibility = View.GONE
            rootView.findViewById<View>(ViewIds.buy_button)!!.visibility = View.GONE
        }

        val imgSelectAcc = rootView.findViewById<ImageView>(ViewIds.img_select_acc)
        AppJumpUtil.setViewSize(imgSelectAcc, 28, 28)

        // A null selection from the popup is ignored, leaving the current bank and its data as
        // they are.
        bankPopup.setOnBankSelectedListener { bankBean ->
            AppJumpUtil.logEvent("Click", "Forex_Forex_ClickBank")
            if (bankBean != null) {
                setBankAndRefresh(bankBean)
            }
        }

        // Runs before setupCurrencySpinner below because the spinner's entries depend on which
        // bank loadBanks picks; with false it does not load data itself.
        loadBanks(false)

        val bankLl = rootView.findViewById<LinearLayout>(ViewIds.bank_ll)!!

        bankLl.setOnClickListener {
            // The popup opens on tap only when at least one bank was loaded.
            if (!bankPopup.isShowing() && bankList.size > 0) {
                bankPopup.show()
            }
        }

        currencySpinner = rootView.findViewById<CustomSpinner>(ViewIds.currency_option)!!
        currencySpinner.setSpinnerTextColor(AppJumpUtil.getColorCompat(ColorRes.forex_bank_color))
        currencySpinner.setSpinnerIcon(DrawableRes.com_talrotia_future_arrow)
        currencySpinner.setBaseDropDownMenu(false)
        spannersContainer = rootView.findViewById<LinearLayout>(ViewIds.spanners_container)!!
        updateTimeView = rootView.findViewById<TextView>(ViewIds.update_time)!!

        setupCurrencySpinner()

        currencySpinner.setOnItemClickListener { selectedIndex ->
            this@ForexBank.selectedIndex = selectedIndex
            loadData(selectedIndex)
        }
        // Returning false lets the spinner still handle the touch; only ACTION_UP is logged, so a
        // tap counts once.
        currencySpinner.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                AppJumpUtil.logEvent("Click", "Forex_Forex_ClickCurrency")
            }
            false
        }

        val listView = rootView.findViewById<MyListView>(ViewIds.recycler_view)!!
        listView.isFocusable = false

        comingSoonView = rootView.findViewById<View>(ViewIds.comingsong)!!
        contentView = rootView.findViewById(ViewIds.content)
        mAdapter = ProductListAdapter(viewModel, mProductClickListener)
        listView.adapter = mAdapter

        // Decided once, after loadBanks: with no bank the placeholder replaces the refresh layout.
        if (bank == null) {
            comingSoonView.visibility = View.VISIBLE
            swipe.visibility = View.GONE
        } else {
            comingSoonView.visibility = View.GONE
            swipe.visibility = View.VISIBLE
        }

        columnistFragment = ForexColumnistFragment.newInstance(2)
        AppJumpUtil.replaceChildFragment(this, ViewIds.columnistPanel_fm, columnistFragment!!)
    }

    private fun showAdvertisingIfNeeded() {
        if (showAdvertising) {
            // Posted to the handler; the previous banner is destroyed before a new one is built,
            // so at most one is held, and its targeting follows the current bank.
            mHandler.post {
                adView?.destroy()
                adView = AdUtil.createForexBankBanner(
                    AdUtil.financeChannel,
                    "",
                    "Forex",
                    ForexBankAdListener(this@ForexBank),
                    bank?.adTargeting
                )
            }
        }
    }

    /** Puts a loaded banner in place of the last one; a failed load leaves the area empty. */
    class ForexBankAdListener(private val fragment: ForexBank) : AdListener() {
        override fun onAdLoaded() {
            fragment.advertisingLayout?.removeAllViews()
            fragment.advertisingLayout?.addView(fragment.adView)
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            fragment.advertisingLayout?.removeAllViews()
        }
    }

    /**
     * Rebuilds bankList and bankNames from the forex quotes, skipping any quote whose bank the
     * repository does not know. A matching AdUtil.lastSection wins and is saved as the last
     * selection; otherwise the saved selection is used; otherwise the first bank of the sorted
     * quotes.
     */
    fun loadBanks(setBank: Boolean) {
        bankList.clear()
        bankNames.clear()
        val selectCode: String? =
            AppJumpUtil.getGeneralPreferences().getString("forex_lastselect_bank", "")
        popTimes = AppJumpUtil.getGeneralPreferences().getInt("forex_pop_times", 0)

        var selectBank: BankBean? = null
        var lastSelectBank: BankBean? = null
        var newBank = false
        var fromLastSection = false
        val tempList = BankRepository.getForexQuotes()
        tempList?.toList()?.forEach {

            // Set before the repository lookup, so a new quote counts even when its bank is
            // skipped.
            if (it.isNewBank) {
                newBank = true
            }

            val bankItem = BankRepository.getBank(it.bankID)

            if (bankItem == null) {
                return@forEach
            }
            bankItem.isNew = it.isNewBank
            bankList.add(bankItem)
            bankNames.add(bankItem.name)
            if (bankItem.bankID == AdUtil.lastSection) {
                AppJumpUtil.getGeneralPreferences().edit().putString(
                    "forex_lastselect_bank", AdUtil.lastSection
                ).apply()
                lastSelectBank = bankItem
                fromLastSection = true
                // Only leaves this lambda call; the loop goes on to the next quote.
                return@forEach

            } else if (bankItem.bankID == selectCode) {
                selectBank = bankItem
            }
        }
        // Cleared after the loop, so the section value steers the choice only once.
        AdUtil.lastSection = ""
        // Example: no lastSection match, a new bank present and popTimes 2 opens the popup and
        // stores 3; the next call sees 3 and skips it.
        popIsShown = !fromLastSection && newBank && popTimes < 3

        if (lastSelectBank != null) {
            bank = lastSelectBank
        } else if (selectBank != null) {
            bank = selectBank
        } else if (bankList.size > 0) {
            // Reached only when neither selection matched; if the first sorted quote's bank is
            // unknown, bank stays as it was.
            val list1 = BankRepository.getSortedForexQuotes()
            if (list1 != null && list1.size > 0) {
                bank = BankRepository.getBank(list1[0].bankID)
            }
        }
        bankOptionView.text = bank?.name


        if (popIsShown) {
            bankPopup.show()
            popTimes++
            AppJumpUtil.getGeneralPreferences().edit().putInt("forex_pop_times", popTimes).apply()
        }

        if (setBank) {
            setBankAndRefresh(this.bank!!)
        } else {
            requestFullAd()
        }
    }

    /**
     * Clears the time line and empties the list before switching, so the old bank's rates never
     * appear under the new name. setupCurrencySpinner must come before loadData, because it resets
     * selectedIndex to 0.
     */
    private fun setBankAndRefresh(bankBean: BankBean) {
        updateTimeView.visibility = View.GONE
        updateTimeView.text = ""
        viewModel = null
        updateViewModel(viewModel)
        this.bank = bankBean
        bankOptionView.text = bankBean.name
        setupCurrencySpinner()
        loadData(selectedIndex)
        showAdvertisingIfNeeded()
        requestFullAd()
    }

    /**
     * Only the first target is passed on, or "" when none is given; the bundle carries the current
     * bank's ad targeting, null when no bank is set.
     */
    fun requestFullAd(vararg targets: String) {
        val bankExtra = Bundle()
        bankExtra.putString("bank", bank?.adTargeting)
        MainHelper.delayRequestFullAd(if (targets.isNotEmpty()) targets[0] else "", bankExtra)
    }

    /**
     * HKD is added before USD, matching loadData's mapping; with only USD, the single entry is
     * position 0.
     */
    private fun setupCurrencySpinner() {
        selectedIndex = 0
        currencyNames.clear()

        if (bank?.forexDomain?.hkd != null) {
            currencyNames.add(AppJumpUtil.getResString(StringRes2.com_talrotia_forex_hkd))
        }

        if (bank?.forexDomain?.usd != null) {
            currencyNames.add(AppJumpUtil.getResString(StringRes2.com_talrotia_forex_usd))
        }

        spinnerAdapter = CustomSpinner.StringSpinnerAdapter(currencyNames)
        currencySpinner.setAdapter(spinnerAdapter)
    }

    private fun loadData(position: Int) {
        setLoadingVisibility(true)

        // Position 0 prefers HKD and any other position prefers USD, each falling back to the
        // other. Example: a bank with only a USD URL loads USD at position 0.
        var url: String = if (position == 0) {
            bank?.forexDomain?.hkd ?: bank?.forexDomain?.usd ?: ""
        } else {
            bank?.forexDomain?.usd ?: bank?.forexDomain?.hkd ?: ""
        }

        if (!StringUtil.isBlank(url)) {
            RequestCommand.send4StringData({
                try {
                    // Posting to the LiveData hides loading and ends the refresh in the observer
                    // registered in onCreate. If parsing fails, null is posted, as on request
                    // failure.
                    viewModelLiveData.value = Gson().fromJson(it, ForexBankViewModel::class.java)
                } catch (e: Exception) {
                    viewModelLiveData.value = null
                }
            }, {
                viewModelLiveData.value = null
            }, url, "")
        } else {
            // With no URL no request is made, so loading is hidden here and the refresh is ended
            // only if a pull started it.
            setLoadingVisibility(false)
            if (isRefreshing) {
                compeleteRefresh()
            }
        }

        // The columnist panel is asked to reload on every call, whether or not a quote request was
        // sent.
        columnistFragment?.dispatchRequest()
    }

    override fun sendRequest() {
        loadData(selectedIndex)
    }

    /**
     * Messages to the base class handler cause no UI change here.
     */
    override fun _refreshUI(msg: Message) {}

    /**
     * A null model empties the list but leaves the time line as it was; setBankAndRefresh hides it
     * when switching banks.
     */
    fun updateViewModel(viewModel: ForexBankViewModel?) {
        this.viewModel = viewModel

        if (viewModel?.display_time != null) {
            updateTimeView.visibility = View.VISIBLE
            // The bank's remark template has literal "\n" sequences turned into line breaks and
            // "%@" replaced by the formatted time; a null template leaves the text null.
            updateTimeView.text =
                bank?.forexRemarks?.replace("\\n", "\n")?.replace("%@",
                    formatTime(viewModel.display_time!!)
                )

        }

        mAdapter.setViewModel(viewModel)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Blank input gives ""; input not matching inputDateFormat is returned unchanged after the
     * stack trace is printed.
     */
    fun formatTime(time: String): String {
        return if (StringUtil.isBlank(time)) {
            ""
        } else try {
            displayDateFormat.format(inputDateFormat.parse(time))
        } catch (e: ParseException) {
            e.printStackTrace()
            time
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The banner belongs to the destroyed view, so it is released here and rebuilt by
        // showAdvertisingIfNeeded in onResume.
        adView?.destroy()
        adView = null
        if (bankPopup.isShowing()) {
            bankPopup.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        showAdvertisingIfNeeded()
    }

    /**
     * One currency pair row of the quote JSON, filled by Gson through the serialized names.
     */
    @Keep
    class Product : Serializable {
        @SerializedName("from_currency_code")
        var fromCurrencyCode: String? = null

        @SerializedName("to_currency_code")
        var toCurrencyCode: String? = null

        @SerializedName("from_currency_display_name")
        var fromCurrencyDisplayName: String? = null

        @SerializedName("to_currency_display_name")
        var toCurrencyDisplayName: String? = null

        @SerializedName("from_currency_sc_display_name")
        var fromCurrencySCDisplayName: String? = null

        @SerializedName("to_currency_sc_display_name")
        var toCurrencySCDisplayName: String? = null

        /**
         * With TC or SC as the language, both names of that language joined by "/" are shown, e.g.
         * "X" and "Y" give "X/Y"; if either is null, or for other languages, the exchange code is
         * used, or "" when that is null too.
         */
        val fromName: String
            get() {
                if (SettingHelper.checkLan(SettingHelper.TC)) {
                    if (fromCurrencyDisplayName != null && toCurrencyDisplayName != null) {
                        return fromCurrencyDisplayName + "/" + toCurrencyDisplayName
                    }
                } else if (SettingHelper.checkLan(SettingHelper.SC)) {
                    if (fromCurrencySCDisplayName != null && toCurrencySCDisplayName != null) {
                        return fromCurrencySCDisplayName + "/" + toCurrencySCDisplayName
                    }
                }
                return exchangeCode ?: ""
            }

        @SerializedName("exchangecode")
        var exchangeCode: String? = null

        @SerializedName("bankbuy")
        var bankBuy: String? = null

        @SerializedName("banksell")
        var bankSell: String? = null
    }

    interface ProductClickListener {
        fun onSellClick(product: Product)

        fun onBuyClick(product: Product)
    }

    /**
     * Lists viewModel.data, with no rows while the model is null; setViewModel replaces the model,
     * and the caller must then call notifyDataSetChanged.
     */
    class ProductListAdapter(
        private var viewModel: ForexBankViewModel?,
        private var listener: ProductClickListener?
    ) : BaseAdapter() {
        override fun getItemId(position: Int): Long {
            return -1
        }

        override fun getCount(): Int {
            return viewModel?.data?.size ?: 0
        }

        override fun getItem(position: Int): Any {
            return position
        }

        /**
         * A new row is inflated only when no recycled view is given; its views are cached in a
         * ViewHolder stored as the tag, which recycled rows read back.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            val holder: ViewHolder
            var itemView: View?

            if (convertView == null) {
                holder = ViewHolder()
                itemView = LayoutInflater.from(AppJumpUtil.currentActivity)
                    .inflate(LayoutRes.forex_bank_list_item, null, false)
                holder.setTitleView(itemView!!.findViewById(ViewIds.title))
                holder.setSellView(itemView.findViewById(ViewIds.sell))
                holder.setBuyView(itemView.findViewById(ViewIds.buy))
                AppJumpUtil.setScaledTextSize(holder.getTitleView(), 16f)

                // Both rate views shrink uniformly between 10 and 18 dip in 1-dip steps, so long
                // rates fit the column.
                TextViewCompat.setAutoSizeTextTypeWithDefaults(
                    holder.getSellView()!!, TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM
                )
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    holder.getSellView()!!, 10, 18, 1, TypedValue.COMPLEX_UNIT_DIP
                )

                TextViewCompat.setAutoSizeTextTypeWithDefaults(
                    holder.getBuyView()!!, TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM
                )
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    holder.getBuyView()!!, 10, 18, 1, TypedValue.COMPLEX_UNIT_DIP
                )

                holder.setSellButton(itemView.findViewById(ViewIds.sell_button))
                holder.setBuyButton(itemView.findViewById(ViewIds.buy_button))
                // Buttons are hidden once per inflated row when trading is off or appsFlyerEnabled
                // is set.
                if ((AppJumpUtil.appsFlyerEnabled) || !AppJumpUtil.isTradeEnabled()) {
                    holder.getSellButton()?.visibility = View.GONE
                    holder.getBuyButton()?.visibility = View.GONE
                }
                itemView.tag = holder
            } else {
                itemView = convertView
                holder = convertView.tag as ViewHolder
            }

            val data = viewModel?.data
            // Guards against a position beyond the current list, in which case the recycled row
            // keeps its old content.
            if (data != null && data.size > position) {
                val product = data[position]
                holder.getTitleView()?.text = product.fromName
                // The sell column shows the bankbuy field and the buy column the bankSell field.
                holder.getSellView()?.text = product.bankBuy
                holder.getBuyView()?.text = product.bankSell

                // Listeners are rebound on every bind, so a recycled row always reports the
                // product it now shows.
                if (AppJumpUtil.isTradeEnabled() && !AppJumpUtil.appsFlyerEnabled) {
                    holder.getSellView()?.setOnClickListener { listener?.onSellClick(product) }
                    holder.getSellButton()?.setOnClickListener { listener?.onSellClick(product) }

                    holder.getBuyView()?.setOnClickListener { listener?.onBuyClick(product) }
                    holder.getBuyButton()?.setOnClickListener { listener?.onBuyClick(product) }
                }
            }
            return itemView!!
        }

        fun setViewModel(viewModel: ForexBankViewModel?) {
            this.viewModel = viewModel
        }

    }

    /**
     * Caches a row's views so a recycled row skips findViewById.
     */
    class ViewHolder {
        private var titleView: TransTextView? = null
        private var sellView: AppCompatTextView? = null
        private var buyView: AppCompatTextView? = null
        private var sellButton: ImageView? = null
        private var buyButton: ImageView? = null

        fun getTitleView() = titleView

        fun getSellView() = sellView

        fun getBuyView() = buyView

        fun getSellButton() = sellButton

        fun getBuyButton() = buyButton

        fun setTitleView(view: TransTextView?) {
            titleView = view
        }

        fun setSellView(view: AppCompatTextView?) {
            sellView = view
        }

        fun setBuyView(view: AppCompatTextView?) {
            buyView = view
        }

        fun setSellButton(view: ImageView?) {
            sellButton = view
        }

        fun setBuyButton(view: ImageView?) {
            buyButton = view
        }
    }

    /**
     * Top-level quote response parsed by loadData; data holds the rows, and display_time fills the
     * remark line through formatTime.
     */
    @Keep
    class ForexBankViewModel : Serializable {
        @SerializedName("data")
        var data: List<Product>? = null

        @SerializedName("mc_time")
        var mcTime: Long? = null

        @SerializedName("display_time")
        var display_time: String? = ""
    }

    companion object {
        @JvmStatic
        fun newInstance() = ForexBank()
    }
}
