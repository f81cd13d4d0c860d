/*
 * Intercepts every link tapped in a WebView. A URL equal to the MqUrlProvider value for TC, SC or
 * EN sets that language on the shared IapViewModel. Any other URL is handed to the system with
 * ACTION_VIEW, and the failure is ignored when no app can open it.
 */
package app.iap.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.iap.ui.MqUrlProvider
import com.talrotia.iap.Language

internal class LanguageLinkClient(
    private val context: Context,
    private val viewModel: IapViewModel

) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        super.shouldOverrideUrlLoading(view, request)
        val url = request?.url?.toString()
        // A link to one of the language pages switches the language, any other link opens externally
        val currentLang = listOf(
            Language.TC,
            Language.SC,
            Language.EN
        ).firstOrNull {
            // Languages are checked in TC, SC, EN order, so if two languages share a URL the first
            // one wins.
            MqUrlProvider(it) == url
        }
        if (currentLang == null) try {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        url
                    )
                )
            )
        } catch (e: ActivityNotFoundException) {
            // No installed app can open this link
        }
        else {
            viewModel.languageState.value = currentLang
        }
        // Returning true for every URL keeps the WebView itself from loading any link.
        return true
    }
}
