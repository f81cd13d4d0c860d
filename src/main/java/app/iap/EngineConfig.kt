/*
 * Applies the shared OkHttpTimeouts settings to the Ktor OkHttp engine's client builder.
 */
package app.iap

import io.ktor.client.engine.okhttp.OkHttpConfig

class EngineConfig : (OkHttpConfig) -> Unit {
    override fun invoke(config: OkHttpConfig) {
        config.config(OkHttpTimeouts.instance)
    }

    companion object {
        val instance = EngineConfig()
    }
}
