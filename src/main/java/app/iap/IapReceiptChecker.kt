/*
 * Posts the receipts as JSON to an IAP check endpoint and derives a user ID from the reply. The
 * endpoint is chosen by the ordinal of IAPManager's mode. Any request failure is logged and leaves
 * the response null, including a non-2xx status that IapClientConfig turns into an exception. Only
 * a 200 response with a non-empty body is parsed. Its "message" array is searched for the first
 * record that has a user ID and status 200.
 */
package app.iap

import android.util.Log
import app.net.HistoryListTypeToken
import app.net.IapChecker
import com.talrotia.iap.IAPManager
import com.talrotia.iap.UserID
import com.google.gson.JsonObject
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.CoroutineScope
import app.data.RecordItem
import java.lang.reflect.Type

class IapReceiptChecker(private val receipts: List<Any>) {

    suspend fun check(scope: CoroutineScope) {
        // An empty list returns before any client is created or request is sent.
        if (receipts.isEmpty()) {
            return
        }

        val j = IapChecker.gson.toJson(receipts)

        val client = HttpClient(OkHttp, IapClientConfig.instance)

        var res: HttpResponse?

        client.use {
            try {
                // A mode ordinal other than 0 or 1 throws, and the catch below logs it.
                val iapUrl = when (IAPManager.getInstance().getMode().ordinal) {
                    0 -> "https://iap.example/android/check"
                    1 -> "https://iap-uat.example/Prod/check"
                    else -> throw NoWhenBranchMatchedException()
                }

                res = it.post(iapUrl) {
                    setBody(j)
                }
            } catch (e: Throwable) {
                res = null
                Log.d("IAP Server", "Check IAP - ${e.message}")
            }
        }

        if (res != null && res!!.status == HttpStatusCode.OK) {
            var body = res as HttpResponse

            body
                .body<String>()
                .let {
                    if (it.length > 0) {
                        // A body that fails to parse yields null instead of throwing, which ends
                        // the chain without a UserID.
                        runCatching {
                            val obj = IapChecker.gson.fromJson(it, JsonObject::class.java)

                            val type: Type = HistoryListTypeToken().type

                            IapChecker.gson.fromJson<List<RecordItem>>(obj.get("message"), type)
                        }.getOrNull()
                    } else {
                        null
                    }
                }
                ?.firstOrNull { !it.userId.isNullOrEmpty() && it.status == 200 }
                ?.userId
                ?.let { UserID.Factory.create(it) }
        }
    }
}
