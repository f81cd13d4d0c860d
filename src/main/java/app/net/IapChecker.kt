/*
 * Sends a list of orders as JSON to a purchase-check server and turns the reply into a UserID, or
 * null. The list is serialized with the shared Gson and posted through a per-call Ktor OkHttp
 * client, whose endpoint depends on IAPManager's mode. The body is parsed as a JSON object whose
 * "message" field holds a list of ItemResult. A network error, non-200 status, empty or malformed
 * body, or any 5xx item yields null; otherwise the first item with a userId becomes the result.
 */
package app.net

import android.util.Log
import app.iap.ItemResult
import com.talrotia.iap.IAPMode as EnvType
import com.talrotia.iap.IAPManager
import com.talrotia.iap.UserID
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import java.util.concurrent.Executors

internal object IapChecker {

    // Result used when there is nothing to check or no user id came back
    private val coroutineContext: Flow<UserID?> = flow { emit(null) }
    val gson: Gson = GsonBuilder().create()
    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
    private val scope = CoroutineScope(Executors.newFixedThreadPool(5).asCoroutineDispatcher() + exceptionHandler)

    suspend fun checkIap(orderList: List<Any>): UserID? {
        // An empty list skips the network call and resolves to null through the single-value flow
        // above.
        if (orderList.isEmpty()) return coroutineContext.first()

        val listString = gson.toJson(orderList)

        return HttpClient(OkHttp) {}.use { client ->
            val response = runCatching {
                val url = when (IAPManager.getInstance().getMode()) {
                    EnvType.PRODUCTION -> "https://iap.example/android/check"
                    EnvType.HK_STAGING -> "https://iap-staging.example/Prod/check"
                }
                client.post(url) { setBody(listString) }
            }

            // Request failures are logged under the "IAP Server" tag and become null, so every
            // later step is skipped.
            response.getOrElse {
                Log.d("IAP Server", "Check IAP - ${it.message}")
                null
            }
        }?.run {
            // Only a 200 status reads the body; any other status yields null.
            if (status != HttpStatusCode.OK) null
            else body<String>()
        }?.run {
            if (isEmpty()) return@run null

            val result = runCatching {
                gson.fromJson(this, JsonObject::class.java)
            }.getOrNull() ?: return@run null

            val responseTypeToken = object : TypeToken<List<ItemResult>>() {}.type

            val list = runCatching {
                // A missing "message" key or a value of the wrong shape makes this null instead of
                // throwing.
                gson.fromJson<List<ItemResult>>(result.get("message"), responseTypeToken)
            }.getOrNull() ?: return@run null

            // One item with a status such as 503 fails the whole check, even when other items
            // carry a userId.
            val err = list.find { it.statusCode in 500..599 }
            if (err != null) return@run null

            // This return leaves checkIap itself; a null or empty userId counts as missing.
            val item = list.find { an -> !an.userId.isNullOrEmpty() } ?: return coroutineContext.first()
            UserID.create(item.userId!!)
        }
    }
}
