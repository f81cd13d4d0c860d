package app.iap.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.iap.view.BasePlan
import app.iap.view.IapView
import com.talrotia.iap.Language

/**
 * Restart lambda for planOption that keeps the plan, enabled flag, language and handler from the
 * first composition.
 */
internal class PlanSectionContent(private val owner: IapView,private val plan: BasePlan,private val enabled: Boolean,private val language: Language,private val onSelect: PlanSelectHandler,private val changedFlags: Int): Function2<Composer, Int, Unit> {
    override fun invoke(p1:Composer, p2:Int) {
        // Bit 0 forces the restarted planOption call to recompose.
        val changedFlags01 = updateChangedFlags(changedFlags or 0b1)
        owner.planOption(plan, enabled, language, onSelect, p1, changedFlags01)
    }
}
