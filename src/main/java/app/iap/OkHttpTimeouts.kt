/*
 * Sets OkHttp limits of ten seconds for the whole call and for connecting, and five seconds for
 * each read or write.
 */
package app.iap

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class OkHttpTimeouts : (OkHttpClient.Builder) -> Unit {
    override fun invoke(builder: OkHttpClient.Builder) {
        builder.callTimeout(10, TimeUnit.SECONDS)
        builder.connectTimeout(10, TimeUnit.SECONDS)
        builder.readTimeout(5, TimeUnit.SECONDS)
        builder.writeTimeout(5, TimeUnit.SECONDS)
        // A failed connection is reported, not retried.
        builder.retryOnConnectionFailure(false)
    }

    companion object {
        val instance = OkHttpTimeouts()
    }
}
