package com.talrotia.iap.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import app.iap.ui.ActivityContent
import com.talrotia.iap.Language
import viewmodel.IapViewModel

class IAPActivity : ComponentActivity() {

    private val viewModel by viewModels<IapViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        onBackPressedDispatcher.addCallback {
            finish()
        }

        setContent {
            ActivityContent(activity = this)
        }

        (intent.getSerializableExtra("com.talrotia.talrotia_iap.ResultContract.Lang") as? Language)?.let { language ->
            viewModel.languageState.setLanguage(language = language)
        } ?: viewModel.languageState.setLanguage(language = Language.EN)
    }
}
