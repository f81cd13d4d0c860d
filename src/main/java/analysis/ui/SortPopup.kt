package analysis.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.talrotia.library.components.TransTextView
import app.res.DrawableRes
import app.res.LayoutRes
import app.res.StringRes2
import app.res.ViewIds

/**
 * The sort choices of the AI list, in the order of AnalysisManager's sort arrays: code, change
 * percent descending, change percent ascending. A tap hands the chosen index to onSelect.
 */
class SortPopup(private val context: Context, private val onSelect: (Int) -> Unit) :
    PopupWindow(LinearLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {

    private val labels = intArrayOf(
        StringRes2.com_talrotia_ai_list_sort_code,
        StringRes2.com_talrotia_ai_list_sort_chg_desc,
        StringRes2.com_talrotia_ai_list_sort_chg_asc,
    )

    /** Shows the choices below the anchor with the current one marked. */
    fun showAt(anchor: View, sortType: Int) {
        val list = contentView as LinearLayout
        list.orientation = LinearLayout.VERTICAL
        list.removeAllViews()
        labels.forEachIndexed { index, label ->
            val row = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_sort_listitem, list, false)
            row.findViewById<TransTextView>(ViewIds.name)!!.setText(context.getString(label))
            row.findViewById<ImageView>(ViewIds.radioButton)!!.setImageResource(
                if (index == sortType) DrawableRes.com_talrotia_bullet_active else DrawableRes.com_talrotia_bullet_inactive
            )
            row.setOnClickListener { onSelect(index) }
            list.addView(row)
        }
        showAsDropDown(anchor)
    }
}
