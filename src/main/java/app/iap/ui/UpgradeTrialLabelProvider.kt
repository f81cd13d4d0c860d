/*
 * Maps EN, TC and SC to the combined upgrade and free trial label; unlike the other label
 * providers it is a class, so callers create an instance.
 */
package app.iap.ui

import com.talrotia.iap.Language

class UpgradeTrialLabelProvider() : Function1<Language, String> {
    override fun invoke(p1: Language): String {
        return when(p1) {
            Language.EN -> "Upgrade now and start free trial"
            Language.TC -> "立即升級 兼享免費試用"
            Language.SC -> "立即升级 兼享免费试用"
        }
    }

    companion object {
        const val defaultIndex: Int = 0

        init {
            UpgradeTrialLabelProvider()
        }
    }
}
