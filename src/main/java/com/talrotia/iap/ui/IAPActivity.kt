/*
 * Hosts a Compose screen whose content is set from this activity, with back presses sent to
 * BackPressCancelHandler. The launch intent's Lang extra is copied into the view model's
 * languageState, and Language.EN is used when the extra is absent or is not a Language.
 */
package com.talrotia.iap.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import app.iap.ui.ActivityContent
import app.iap.ui.BackPressCancelHandler
import com.talrotia.iap.Language
import app.iap.view.IapViewModel

class IAPActivity : ComponentActivity() {

    /**
     * viewModels scopes the instance to this activity, so it outlives configuration changes.
     */
    internal val viewModel by viewModels<IapViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        onBackPressedDispatcher.addCallback(onBackPressed = BackPressCancelHandler(this))

        setContent {
            ActivityContent(activity = this)
        }

        (intent.getSerializableExtra("com.talrotia.talrotia_iap.ResultContract.Lang") as? Language)?.let { language ->
            viewModel.languageState.value = language
        } ?: run { viewModel.languageState.value = Language.EN }
    }
}
