package analysis.ui

import android.view.View
import android.widget.TextView
import app.res.ViewIds
import com.talrotia.library.android.util.AppGlobals
import com.talrotia.library.mq.ai.AiStockHelper
import com.talrotia.library.mq.ai.AnalysisStock

/**
 * One stock row of an AI analysis list: name, code, change percent coloured by its sign and the
 * analysis headline. A tap opens the analysis pages of the list's stocks at this one.
 */
class IapViewModel(private val rowView: View) {

    private val nameView: TextView? = rowView.findViewById(ViewIds.name)
    private val codeView: TextView? = rowView.findViewById(ViewIds.code)
    private val chgPerView: TextView? = rowView.findViewById(ViewIds.chg_per)
    private val headlineView: TextView? = rowView.findViewById(ViewIds.headline)

    fun bind(item: AnalysisStock, list: List<String?>, category: String?) {
        nameView?.text = item.name
        codeView?.text = item.code
        chgPerView?.text = item.chgPercent
        val style = AppGlobals.getPriceDisplayStyle(rowView.context, item.chgPercent)
        chgPerView?.setTextColor(style[0] as Int)
        headlineView?.text = item.headline
        rowView.setOnClickListener {
            // Only stock codes page in the detail screen: the header and ad rows are left out.
            val codes = ArrayList(list.filter { it != null && it != "header" && !(it.length == 3 && it.startsWith("AD")) })
            AiStockHelper.openStockListWithCodes(codes, codes.indexOf(item.code), category)
        }
    }
}
