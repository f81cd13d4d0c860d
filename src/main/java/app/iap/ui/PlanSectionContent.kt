/*
 * Binds a plan, an enabled flag, a language and a select handler, then renders the owning view's
 * planOption with them when invoked during composition.
 */
package app.iap.ui

import androidx.compose.runtime.Composable
import app.iap.view.BasePlan
import app.iap.view.IapView
import com.talrotia.iap.Language

internal class PlanSectionContent(private val owner: IapView,private val plan: BasePlan,private val enabled: Boolean,private val language: Language,private val onSelect: PlanSelectHandler,private val changedFlags: Int) {
    @Composable operator fun invoke() {
        owner.planOption(plan, enabled, language, onSelect)
    }
}
