/*
 * Launches the purchase screen as an activity and turns its result extras into a subscription
 * plan. createIntent passes the chosen language to IAPActivity. parseResult reads the state, plan
 * and language back from the result intent, falling back to UNKNOWN and EN when an extra is
 * missing or of another type. It then notifies resultCallback and returns the plan.
 */
package app.iap.view

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.talrotia.iap.IAPManager
import com.talrotia.iap.Language
import com.talrotia.iap.State
import com.talrotia.iap.SubscriptionPlan
import com.talrotia.iap.ui.IAPActivity

/**
 * IAP Result Contract
 */
public class IAPResultContract : ActivityResultContract<String, SubscriptionPlan?>() {
    public var resultCallback: IAPManager.IAPCallbacks.StatusCallback? = null
    public var language: Language = Language.EN

    /**
     * The input string is not used; only the language goes into the intent.
     */
    override fun createIntent(context: Context, input: String): Intent {
        return Intent(
            context,
            IAPActivity::class.java
        ).apply {
            putExtra("com.talrotia.talrotia_iap.ResultContract.Lang", language)
        }
    }

    /**
     * resultCode is ignored, and a null intent yields State.UNKNOWN, Language.EN and a null plan.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): SubscriptionPlan? {
        val state = intent?.getSerializableExtra("com.talrotia.talrotia_iap.ResultContract.State")
            ?.let { it as? State? } ?: State.UNKNOWN
        val subscriptionPlan =
            intent?.getParcelableExtra<SubscriptionPlan>("com.talrotia.talrotia_iap.ResultContract.SubscriptionPlan")
        val language = intent?.getSerializableExtra("com.talrotia.talrotia_iap.ResultContract.Lang")
            ?.let { it as? Language? }
            ?: Language.EN
        resultCallback?.onStateChanged(state, language, subscriptionPlan)
        return subscriptionPlan
    }

}
