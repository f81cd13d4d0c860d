package app.iap.ui

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import app.billing.BillingManager
import app.billing.CoroutineErrorHandler
import app.iap.view.IAPView
import com.talrotia.iap.State
import com.talrotia.iap.SubscriptionPlan
import com.talrotia.iap.ui.IAPActivity
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

/**
 * Content of [IAPActivity]: the purchase screen. Buying a plan runs the store's purchase flow and
 * returns its state and plan to the caller; closing goes through the back-press handler.
 */
@Composable
fun ActivityContent(activity: IAPActivity) {
    val scope = rememberCoroutineScope()
    val viewModel = activity.viewModel
    IAPView.Create(
        viewModel = viewModel,
        onSubscript = { plan ->
            viewModel.loading.value = true
            // A failed flow resumes the purchase with ERROR, a cancelled one with CANCELLED.
            scope.launch(CoroutineErrorHandler(CoroutineExceptionHandler)) {
                val result = BillingManager.launchPurchase(activity, plan.subscriptionDetail, plan.subscriptionOfferDetail.offerToken)
                viewModel.loading.value = false
                val subscriptionPlan = result.purchase?.let {
                    SubscriptionPlan(plan.subscriptionDetail.productId, it.orderId, it.purchaseToken)
                }
                val intent = Intent()
                    .putExtra("com.talrotia.talrotia_iap.ResultContract.Lang", viewModel.languageState.value)
                    .putExtra("com.talrotia.talrotia_iap.ResultContract.State", result.state)
                    .putExtra("com.talrotia.talrotia_iap.ResultContract.SubscriptionPlan", subscriptionPlan)
                activity.setResult(if (result.state == State.ACCEPTED) Activity.RESULT_OK else Activity.RESULT_CANCELED, intent)
                activity.finish()
            }
        },
        onDismiss = { activity.onBackPressedDispatcher.onBackPressed() }
    )
}
