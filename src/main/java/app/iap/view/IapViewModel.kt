/*
 * Holds the purchase screen's state as mutable flows for language, plans, loading, selected plan
 * and purchased flag. It starts queryProducts in viewModelScope when it is created, so the query
 * is cancelled once the view model is cleared.
 */
package app.iap.view

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.iap.ui.queryProducts
import com.talrotia.iap.Language
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class IapViewModel(application: Application) : AndroidViewModel(application) {
    val languageState = MutableStateFlow(Language.EN)
    val plans: MutableStateFlow<List<Subscription>> = MutableStateFlow(emptyList())
    val loading = MutableStateFlow(false)
    val selectedPlan: MutableStateFlow<BasePlan?> = MutableStateFlow(null)
    val purchased = MutableStateFlow(false)

    init {
        viewModelScope.launch { queryProducts(this@IapViewModel) }
    }
}
