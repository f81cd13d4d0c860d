/*
 * Backs a sectioned list in which each section holds a list of stock codes, drawing one header per
 * section and one row per code. setData replaces the codes, the per-code AnalysisStock results and
 * the per-section category names given to rows, then redraws the list. The categories array
 * supplies the header titles separately. The codes AD1, AD2 and AD3 become ad rows: their ad views
 * arrive later through adListener, and the containers inflated for them are exposed back through
 * that same listener.
 */
package analysis.ui

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.news2.NewsHelper
import app.res.LayoutRes
import app.res.ViewIds
import com.talrotia.library.android.util.AppGlobals
import com.talrotia.library.components.pinnedheader.SectionedBaseAdapter
import com.talrotia.library.mq.ai.AnalysisStock
import com.google.android.gms.ads.admanager.AdManagerAdView

class AnalysisAdapter : SectionedBaseAdapter() {

    var adView1: AdManagerAdView? = null
    var adView2: AdManagerAdView? = null
    var adView3: AdManagerAdView? = null
    /**
     * Each setter stores the ad and calls notifyDataSetChanged, so the list rebuilds and the
     * matching AD row is inflated again around the new view.
     */
    var adListener = object : AdInterface {
        override fun setAdView1(ad: AdManagerAdView) {
            this@AnalysisAdapter.adView1 = ad
            notifyDataSetChanged()
        }

        override fun setAdView2(ad: AdManagerAdView) {
            this@AnalysisAdapter.adView2 = ad
            notifyDataSetChanged()
        }

        override fun setAdView3(ad: AdManagerAdView) {
            this@AnalysisAdapter.adView3 = ad
            notifyDataSetChanged()
        }
        override fun getAdView1(): AdManagerAdView? {
            return adView1
        }

        override fun getAdView2(): AdManagerAdView? {
            return adView2
        }

        override fun getAdView3(): AdManagerAdView? {
            return adView3
        }

        // These return the container that getItemView last inflated for that ad code, or null
        // before that row has been drawn.
        override fun getLayoutAd1(): LinearLayout? {
            return layoutAd1
        }
        override fun getLayoutAd2(): LinearLayout? {
            return layoutAd2
        }
        override fun getLayoutAd3(): LinearLayout? {
            return layoutAd3
        }
    }
    var  layoutAd1: LinearLayout? = null
    var  layoutAd2: LinearLayout? = null
    var  layoutAd3: LinearLayout? = null

    private var resultMap = HashMap<String, AnalysisStock>()
    private var mList: MutableList<List<String?>> = ArrayList()
    private var categoryList = ArrayList<String>()
    var categories: Array<String>? = null

    /**
     * The outer map and lists are copied, so later changes to the caller's collections do not
     * reach the adapter, but the inner code lists are shared references.
     */
    fun setData(resultMap: HashMap<String, AnalysisStock>, mList: MutableList<List<String>>, categoryList: ArrayList<String>) {
        this.resultMap.clear()
        this.resultMap.putAll(resultMap)
        this.mList.clear()
        this.mList.addAll(mList)
        this.categoryList.clear()
        this.categoryList.addAll(categoryList)
        notifyDataSetChanged()
    }

    /**
     * A new header is inflated on every call and convertView is not reused; the title stays unset
     * while categories is null.
     */
    override fun getSectionHeaderView(groupPosition: Int, convertView: View?, parent: ViewGroup?): View? {
        val view = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_watchlist_title_remark, parent, false)
        val holder = HeaderHolder()
        holder.titleView = view?.findViewById<TextView>(ViewIds.remark)!!
        AppGlobals.setScaledTextSize(holder.titleView, 15f)
        categories?.let {
            holder.titleView?.text = it[groupPosition]
        }
        return view
    }

    class HeaderHolder {
        var titleView: TextView? = null
    }

    override fun getCountForSection(groupPosition: Int): Int {
        if (groupPosition >= mList.size) {
            return -1
        }
        return mList[groupPosition].size
    }

    override fun getItem(groupPosition: Int, childPosition: Int): Any {
        return mList[groupPosition][childPosition]!!
    }

    /**
     * Each earlier section reserves its size plus one for its header, so the ids of different
     * sections never overlap. With section sizes 3 and 2, child (1, 1) gets 4 + 1 = 5, while
     * section 0 uses ids 0 to 2.
     */
    override fun getItemId(groupPosition: Int, childPosition: Int): Long {
        var id = 0L
        for (i in 0 until groupPosition) {
            if (i >= mList.size) {
                break
            }
            id += 1 + mList[i].size
        }
        id += childPosition
        return id
    }

    override fun getItemView(groupPosition: Int, childPosition: Int, convertView: View?, parent: ViewGroup?): View? {
        val list: List<String?> = mList[groupPosition]
        val code: String? = list[childPosition]
        // Only the exact codes AD1, AD2 and AD3 become ad rows; any other code containing AD falls
        // through to a normal stock row. Ad rows ignore convertView and fall back to an empty View
        // when the helper returns null.
        if(!TextUtils.isEmpty(code) && code?.contains("AD") == true) {
            if ("AD1" == code) {
                val layoutAd1 = NewsHelper.inflateAdLayout(adView1, parent)
                this.layoutAd1 = layoutAd1
                return  layoutAd1 ?: View(AppGlobals.currentActivity)
            } else if ("AD2" == code) {
                val layout = NewsHelper.inflateAdLayoutChecked(adView2, parent)
                this.layoutAd2 = layout
                return layout ?: View(AppGlobals.currentActivity)
            } else if ("AD3" == code) {
                val layout = NewsHelper.inflateAdLayoutDefault(adView3, parent)
                this.layoutAd3 = layout
                return layout ?: View(AppGlobals.currentActivity)
            }
        }
        // A recycled view is reused only when it carries a tag holding its IapViewModel; otherwise
        // a fresh row layout is inflated and its new holder is stored as the tag.
        var viewHolder: IapViewModel? = null
        val convertView0: View?
        if(convertView == null || convertView.tag == null) {
            convertView0 = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_stock_analysis_list_hotsector_adapter_item_ly, parent, false)
            viewHolder  = IapViewModel(convertView0!!)
            convertView0.tag = viewHolder

        }else {
            convertView0 = convertView
            viewHolder = convertView.tag as IapViewModel
        }
        // When the code has no entry in resultMap, the row is returned without binding. bind also
        // receives the whole section list and that section's entry from categoryList.
        val item = resultMap[code]
        if (item != null && viewHolder != null) {
            viewHolder.bind(item, list, categoryList[groupPosition])
        }
        return convertView0 ?: View(AppGlobals.currentActivity)
    }

    override fun getSectionCount(): Int {
        return mList.size
    }
}
