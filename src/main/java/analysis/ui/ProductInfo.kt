/*
 * The codes list drives the rows, and each entry's string picks the row type. Stock rows look up
 * their data by code; when a code has no entry in the map, bind is skipped and the row keeps
 * whatever it showed before. Banners come in through adListener and are kept per slot, and each
 * one that arrives redraws the whole list. Every bind of an ad row rebuilds its frame around the
 * slot's banner and records the layout, which the AdInterface getters then return.
 */
package analysis.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.news2.NewsHelper
import app.res.LayoutRes
import com.talrotia.library.mq.ai.AnalysisStock
import com.google.android.gms.ads.admanager.AdManagerAdView

/**
 * The AI analysis list: a "header" row with the publish date, the ad rows AD1 to AD3 and a row per
 * stock code, in the order of the code list.
 */
class ProductInfo : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Handed to each stock row, which passes it on when a tap opens the stock pages.
     */
    var category: String? = null
    private var publishDate: String? = null
    private val stocks = HashMap<String, AnalysisStock>()
    private val codes = ArrayList<String>()
    /**
     * Slots 0 to 2 are also the view types of AD1 to AD3, so a row's view type indexes these
     * arrays directly.
     */
    private val adViews = arrayOfNulls<AdManagerAdView>(3)
    private val adLayouts = arrayOfNulls<LinearLayout>(3)

    /** Each banner that arrives is kept and its row redrawn with it. */
    val adListener = object : AdInterface {
        override fun setAdView1(ad: AdManagerAdView) = setAd(0, ad)
        override fun setAdView2(ad: AdManagerAdView) = setAd(1, ad)
        override fun setAdView3(ad: AdManagerAdView) = setAd(2, ad)
        override fun getAdView1(): AdManagerAdView? = adViews[0]
        override fun getAdView2(): AdManagerAdView? = adViews[1]
        override fun getAdView3(): AdManagerAdView? = adViews[2]
        override fun getLayoutAd1(): LinearLayout? = adLayouts[0]
        override fun getLayoutAd2(): LinearLayout? = adLayouts[1]
        override fun getLayoutAd3(): LinearLayout? = adLayouts[2]
    }

    private fun setAd(slot: Int, ad: AdManagerAdView) {
        adViews[slot] = ad
        // The whole list is redrawn because the adapter does not track which position holds this
        // slot's row.
        notifyDataSetChanged()
    }

    /** Replaces the rows; entries of the map that are no AnalysisStock are skipped. */
    fun updateData(map: Map<*, *>?, list: List<String>?, publishDate: String?) {
        stocks.clear()
        // Keys become strings through toString, so stock rows must look them up by the same
        // string.
        map?.forEach { (code, stock) -> if (stock is AnalysisStock) stocks[code.toString()] = stock }
        codes.clear()
        list?.let { codes.addAll(it) }
        this.publishDate = publishDate
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = codes.size

    /**
     * Example: "AD2" gives 1, which picks adViews[1]. Any other code, "AD4" included, becomes a
     * stock row.
     */
    override fun getItemViewType(position: Int): Int = when (codes[position]) {
        "header" -> HEADER
        "AD1" -> 0
        "AD2" -> 1
        "AD3" -> 2
        else -> STOCK
    }

    /**
     * Any type other than HEADER or STOCK is an ad slot, so its holder gets an empty FrameLayout
     * that is filled at bind time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            HEADER -> HeaderHolder(inflater.inflate(LayoutRes.com_talrotia_stock_analysis_list_remark_ly, parent, false))
            STOCK -> StockHolder(inflater.inflate(LayoutRes.com_talrotia_stock_analysis_list_hotsector_adapter_item_ly, parent, false))
            else -> object : RecyclerView.ViewHolder(FrameLayout(parent.context)) {}
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderHolder -> {
                holder.remark.bindRemark(publishDate)
                holder.remark.setParentVisible(true)
            }
            is StockHolder -> stocks[codes[position]]?.let { holder.row.bind(it, codes, category) }
            else -> {
                val slot = getItemViewType(position)
                val frame = holder.itemView as FrameLayout
                // A recycled frame may still hold an earlier ad layout, and removing it first
                // keeps layouts from piling up.
                frame.removeAllViews()
                val layout = NewsHelper.inflateAdLayout(adViews[slot], frame)
                // This keeps getLayoutAd1 to 3 pointing at the layout now on screen for the slot.
                adLayouts[slot] = layout
                frame.addView(layout)
            }
        }
    }

    private class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val remark = RemarkViewHolder(view)
    }

    private class StockHolder(view: View) : RecyclerView.ViewHolder(view) {
        val row = IapViewModel(view)
    }

    private companion object {
        /**
         * 3 and 4 keep clear of the ad slot types 0 to 2.
         */
        const val HEADER = 3
        const val STOCK = 4
    }
}
