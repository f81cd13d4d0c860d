package analysis.ui

import android.content.Context
import app.res.LayoutRes
import app.res.StringRes2
import com.talrotia.library.external.RemarkInfoWithOkButtonDialog

/**
 * The info sheet of the AI list page: the AI disclaimer, shown on demand.
 */
class FutureQuote(context: Context) :
    RemarkInfoWithOkButtonDialog(context, LayoutRes.com_talrotia_global_search_popular_info_dialog) {
    init {
        setTitle(context.getString(StringRes2.com_talrotia_ai_disclaimer_title))
        setRemark(context.getString(StringRes2.com_talrotia_ai_disclaimer_body))
        setOkButtonText(context.getString(StringRes2.com_talrotia_ai_disclaimer_btn))
    }
}
