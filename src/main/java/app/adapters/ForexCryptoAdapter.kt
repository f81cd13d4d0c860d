/*
 * Binds a list of forex and crypto currency beans to RecyclerView rows and adds one footer row of
 * remark text. Each row's quote is looked up in the constructor's map by the bean's fxcode, and it
 * fills the price, change and arrow views. setRemark and loadRemarkColor only store state, which
 * bindFooterHolder reads, so they must run before the footer is bound or rebound to take effect.
 * Tapping a row opens a chart for the fxcode that the last bind stored on its holder.
 */
package app.adapters

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.talrotia.library.android.dynamic.bank.ForexCryptoCurrencyBean
import com.talrotia.library.android.util.AppJumpUtil
import com.talrotia.library.android.util.StringUtil
import com.talrotia.library.components.TransTextView
import com.talrotia.library.external.struct.PorDataStruct
import app.res.AttrRes
import app.res.DrawableRes
import app.res.LayoutRes
import app.res.StringRes2
import app.res.ViewIds

/**
 * Adapter for displaying a list of Forex/Crypto currencies.
 */
class ForexCryptoAdapter(resultMap: Map<String, PorDataStruct?>, isEnableAds: Boolean) : AdAwareAdapter() {
    /**
     * Quotes keyed by fxcode; the init block replaces the empty HashMap with the constructor's
     * map.
     */
    private var resultMap: Map<String, PorDataStruct?> =
        HashMap()
    private var remark: String? = ""
    /**
     * -1 marks that no theme colour was loaded, so the footer keeps its layout's text colour.
     */
    private var remarkColor = -1

    init {
        this.resultMap = resultMap
        setAdEnabled(isEnableAds)
        setFooterEnabled(true)
    }

    override fun bindFooterHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The footer layout's root view must be a TextView; the cast throws for any other view or
        // a null holder.
        val tvRemark = holder?.itemView as TextView
        AppJumpUtil.setScaledTextSize(tvRemark, 13f)
        AppJumpUtil.setBackgroundSafe(tvRemark, null)
        // The text has three lines joined by the platform line separator: the remark prefix with
        // the stored remark appended, then the two fixed remark strings.
        tvRemark.setText(
            AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_forex_remark) + remark + System.lineSeparator() +
                    AppJumpUtil.getResString(StringRes2.com_talrotia_forex_cryptocurrency_remark1) + System.lineSeparator() +
                    AppJumpUtil.getResString(StringRes2.com_talrotia_forex_cryptocurrency_remark2)
        )
        if (remarkColor != -1) tvRemark.setTextColor(remarkColor)
    }

    override fun bindDataHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // position is used directly as the index into items.
        val holder = holder as CryptoViewHolder

        val data = items?.get(position) as ForexCryptoCurrencyBean?

        val code = data?.getAbbr()
        val fxCode = data?.getFxcode()
        val img = data?.getImg()
        // The icon URL is the base string resource with the bean's image name appended.
        val imgUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_forex_icon) + img
        // Stored on every bind because holders are recycled; the click listener reads this field
        // to pick which chart to open.
        holder.fxcode = fxCode

        val icon = holder.icon
        if (icon != null) {
            // The loading drawable serves as placeholder, error and fallback image, so a failed or
            // null load still shows it.
            Glide.with(AppJumpUtil.appContext)
                .load(imgUrl)
                .centerCrop()
                .fallback(DrawableRes.com_talrotia_loading)
                .error(DrawableRes.com_talrotia_loading)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(DrawableRes.com_talrotia_loading)
                .into(icon)
        }

        // If no quote exists for this fxcode, only code and name are set below, and the price
        // views keep whatever text they already had.
        val item = resultMap[fxCode]

        holder.code?.text = code
        holder.name?.text = data?.getName()

        if (item != null) {

            val highLow = holder.highLow
            if (highLow != null) highLow.text = AppJumpUtil.formatPairText(item.low, item.high)
            val chg = holder.chg
            // The change value is formatted to 3 digits; the same value also decides the colour
            // and arrow below.
            if (chg != null) chg.text = StringUtil.formatNumber(item.chg, 3, true)
            val chgPer = holder.chgPer
            if (chgPer != null) chgPer.text = item.chgPercent
            val nominal = holder.nominal
            if (nominal != null) nominal.text = item.nominal

            // [0] text colour, [1] arrow drawable, [2] arrow visibility
            val priceStyle = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, item.chg)
            // If no style comes back, the text colours and the arrow are left unchanged.
            if (priceStyle != null) {
                val nominal = holder.nominal
                if (nominal != null) nominal.setTextColor(priceStyle[0] as Int)
                val chg = holder.chg
                if (chg != null) chg.setTextColor(priceStyle[0] as Int)
                val chgPer = holder.chgPer
                if (chgPer != null) chgPer.setTextColor(priceStyle[0] as Int)
                val arrow = holder.arrow
                if (arrow != null) arrow.setImageDrawable(priceStyle[1] as Drawable)
                // Element [2] is a View visibility constant, passed through as an Int.
                holder.arrow?.setVisibility(priceStyle[2] as Int)
            }
        }
    }

    /**
     * The header row reuses the footer layout, wrapped in a plain SimpleViewHolder.
     */
    override fun createHeaderHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(AppJumpUtil.currentActivity)
            .inflate(LayoutRes.com_talrotia_future_footer_view, parent, false)
        return SimpleViewHolder(view)
    }

    override fun createDataHolder(
        parent: ViewGroup?,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(AppJumpUtil.currentActivity)
            .inflate(LayoutRes.com_talrotia_forex_cryptocurrency_list_item, parent, false)
        return CryptoViewHolder(view)
    }

    /**
     * Reads one colour attribute from the current activity's theme, keeping -1 when the attribute
     * is missing. The TypedArray is recycled because Android requires it to be returned after use.
     */
    fun loadRemarkColor() {
        val ta = AppJumpUtil.currentActivity
            .obtainStyledAttributes(intArrayOf(AttrRes.com_talrotia_dashboard_remark_text))
        remarkColor = ta.getColor(0, -1)
        ta.recycle()
    }

    /**
     * Only stored; the text shows up the next time the footer is bound.
     */
    fun setRemark(remark: String?) {
        this.remark = remark
    }

    /**
     * Looks up the row views once and fixes the icon at 24x24 and the arrow at 15x14 through
     * setViewSize.
     */
    class CryptoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView?
        val arrow: ImageView?
        val code: TransTextView?
        val name: TransTextView?
        val nominal: TransTextView?
        val highLow: TransTextView?
        val chg: TransTextView?
        val chgPer: TransTextView?
        var fxcode: String? = null

        init {
            this.icon = itemView.findViewById(ViewIds.icon)
            AppJumpUtil.setViewSize(icon, 24, 24)

            this.arrow = itemView.findViewById(ViewIds.arrow)
            AppJumpUtil.setViewSize(arrow, 15, 14)

            this.code = itemView.findViewById(ViewIds.code)
            this.name = itemView.findViewById(ViewIds.name)
            this.nominal = itemView.findViewById(ViewIds.nominal)
            this.highLow = itemView.findViewById(ViewIds.high_low)
            this.chg = itemView.findViewById(ViewIds.chg)
            this.chgPer = itemView.findViewById(ViewIds.chg_per)

            // fxcode is read when the click happens, not when the listener is created, so it
            // always matches the row's latest bind.
            itemView.setOnClickListener { v: View? ->
                AppJumpUtil.openChart(
                    AppJumpUtil.currentActivity,
                    fxcode,
                    "I5"
                )
            }
        }
    }
}
