/*
 * Requests a new IAP user ID and sends the outcome, or null, into the given producer channel. The
 * URL depends on IAPManager's mode ordinal. A failed request is logged and leaves the response
 * null, including a non-2xx status that IapClientConfig makes throw. A non-empty body is
 * decrypted, and the decrypted text is Base64-encoded before it becomes the UserID.
 */
package app.iap

import android.util.Log
import app.net.IapChecker
import com.talrotia.iap.IAPManager
import com.talrotia.iap.UserID
import com.talrotia.library.android.request.RequestCommand
import crypto.Decryptor
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.util.encodeBase64
import kotlinx.coroutines.channels.ProducerScope

class UserIdFetcher {
    suspend fun fetch(scope: ProducerScope<UserID?>) {
        val client = HttpClient(OkHttp, IapClientConfig.instance)

        var res: HttpResponse?
        var result: UserID? = null

        val checker = IapChecker;

        client.use {
            try {
                val iapUrl = when (IAPManager.getInstance().getMode().ordinal) {
                    0 -> "https://gateway2.example/MessageManager/GenerateIAPUserIDServlet?pid=MQFCM"
                    1 -> RequestCommand.buildUrl("/MessageManager/GenerateIAPUserIDServlet?pid=MQFCMUAT", null)
                    else -> throw NoWhenBranchMatchedException()
                }

                res = it.get(iapUrl)
            } catch (e: Throwable) {
                res = null
                Log.d("IAP Server", "New ID IAP - ${e.message}")
            }
        }

        if (res != null) {
            var body = res as HttpResponse

            body
                .body<String>()
                .takeIf { it.isNotEmpty() }
                ?.let {
                    // A null decrypt result leaves result null, so null is still sent.
                    val s = Decryptor.decrypt(it)?.encodeBase64()

                    result = s?.let { UserID.Factory.create(it) }
                }
        }

        // This line is also reached after a failed request, so the channel still receives null.
        scope.send(result)
    }
}
