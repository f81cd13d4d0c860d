/*
 * Holds the remark views of one row, scaling their text sizes once at construction and filling
 * them through bindRemark.
 */
package analysis.ui

import android.view.View
import android.widget.TextView
import app.res.ViewIds
import com.talrotia.library.android.util.AppGlobals
import com.talrotia.library.mq.ai.AnalysisManager

internal class RemarkViewHolder(convertView: View) {

    private val parentView: View? = convertView.findViewById(ViewIds.parent)
    private val remark1View: TextView? = convertView.findViewById(ViewIds.remark1)
    private val remark2View: TextView? = convertView.findViewById(ViewIds.remark2)

    init {
        AppGlobals.setScaledTextSize(remark1View, 14f)
        AppGlobals.setScaledTextSize(remark2View, 10f)
    }

    fun bindRemark(text: String?) {
        AnalysisManager.instance.setRemarkText(remark1View, text)

        // The secondary remark view is shown only when there is remark text and the AppGlobals
        // flag checked below is false; otherwise it is set to GONE, which frees its space.
        if (text.isNullOrEmpty()) {
            remark2View?.visibility = View.GONE
        } else {
            remark2View?.visibility = if (!AppGlobals.appsFlyerEnabled) View.VISIBLE else View.GONE
        }
    }

    fun setParentVisible(visible: Boolean) {
        parentView?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
