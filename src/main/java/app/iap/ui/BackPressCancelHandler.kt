/*
 * Handles a back press by finishing the activity with a cancelled result. The result extras carry
 * the view model's current language value and the CANCELLED state.
 */
package app.iap.ui

import android.app.Activity
import android.content.Intent
import androidx.activity.OnBackPressedCallback
import com.talrotia.iap.State
import com.talrotia.iap.ui.IAPActivity
import java.io.Serializable

class BackPressCancelHandler(
    private val activity: IAPActivity
) : Function1<OnBackPressedCallback, Unit> {
    override fun invoke(p1: OnBackPressedCallback) {
        // Report the current language and a cancelled state back to the caller
        val intent = Intent()
        intent.putExtra(
            "com.talrotia.talrotia_iap.ResultContract.Lang",
            activity.viewModel.languageState.value as Serializable
        )
        intent.putExtra("com.talrotia.talrotia_iap.ResultContract.State", State.CANCELLED)
        // The result is set before finish() so that the caller receives these extras when the
        // activity closes.
        activity.setResult(Activity.RESULT_CANCELED, intent)
        activity.finish()
    }
}
