/*
 * Supplies the stock-analysis category map to observers of liveData. It reuses the map cached in
 * AnalysisManager when that map is non-empty, and otherwise requests the map from the server and
 * parses it.
 */
package analysis.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.res.StringRes2
import com.talrotia.library.android.request.RequestCommand
import com.talrotia.library.android.util.AppGlobals
import com.talrotia.library.mq.ai.AnalysisManager
import kotlinx.coroutines.launch

class AnalysisViewModel : ViewModel() {

    private val mutableData = MutableLiveData<Map<*, *>>()
    val liveData: LiveData<Map<*, *>>
        get() = mutableData

    fun loadCategories() {
        viewModelScope.launch{
            if (!AnalysisManager.instance.categoryMap.isNullOrEmpty()) {
                mutableData.value = AnalysisManager.instance.categoryMap
                return@launch
            }

            val url = AppGlobals.getResString(StringRes2.com_talrotia_ai_stock_analysis_code_list)
            // The parsed result is assigned in the success callback; the failure callback is
            // empty, so after an error liveData keeps its previous value.
            RequestCommand.send4StringData({ response ->
                val result = AnalysisManager.instance.parseCategories(response)
                mutableData.value = result
            }, {  }, url, "category=categoryList")
        }
    }
}
