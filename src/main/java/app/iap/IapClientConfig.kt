/*
 * Configures Ktor clients for the IAP calls so that non-2xx responses throw and the engine gets
 * the shared timeouts.
 */
package app.iap

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttpConfig

class IapClientConfig : (HttpClientConfig<OkHttpConfig>) -> Unit {
    override fun invoke(config: HttpClientConfig<OkHttpConfig>) {
        config.expectSuccess = true
        config.engine(EngineConfig.instance)
    }

    companion object {
        val instance = IapClientConfig()
    }
}
