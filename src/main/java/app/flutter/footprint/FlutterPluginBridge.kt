/*
 * Sets up a cached Flutter engine and a footprint native API on its messenger, then forwards
 * footprint, message and data-log events to that API. init must run first, because until then
 * footprintApi is null and every send or log call does nothing. init runs the "mainProduction"
 * Dart entrypoint, caches the engine under the engine name, builds the API, runs the initializer
 * with Cognito and Firehose settings, opens a method channel and logs the elapsed time. Each event
 * builder passes sendCreatedFootprintData as its result handler, so every created footprint is
 * sent onward.
 */
package app.flutter.footprint

import android.content.Context
import android.util.Log
import com.talrotia.library.android.util.LoginManager
import com.talrotia.library.flutter.helper.CognitoConfiguration
import com.talrotia.library.flutter.helper.DataLogKey
import com.talrotia.library.flutter.helper.FirehoseConfiguration
import com.talrotia.library.flutter.helper.FootprintFlutterNativeApi
import com.talrotia.library.flutter.helper.FootprintInitializer
import com.talrotia.library.flutter.helper.ProductCode
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import kotlin.time.TimeSource

object FlutterPluginBridge {

    /**
     * Exposes the cache key under which init stores the engine in FlutterEngineCache.
     */
    fun getEngineId(): String = ENGINE_NAME

    /**
     * Reading this before init throws UninitializedPropertyAccessException.
     */
    private lateinit var channel: MethodChannel

    private var footprintApi: FootprintFlutterNativeApi? = null

    private val ENGINE_NAME = "talrotia_flutter_engine"

    fun init(context: Context) {
        // A monotonic mark, so the logged duration is not affected by wall-clock changes.
        val now = TimeSource.Monotonic.markNow()
        val engine = FlutterEngine(context).apply {
            val env = FlutterInjector.instance().flutterLoader()
            dartExecutor.executeDartEntrypoint(
                DartExecutor.DartEntrypoint(env.findAppBundlePath(), "mainProduction")
            )
            // The engine is cached inside apply, before any API object is built on its messenger.
            FlutterEngineCache.getInstance().put(ENGINE_NAME, this)
        }

        footprintApi = FootprintFlutterNativeApi(engine.dartExecutor.binaryMessenger)

        // footprintApi is assigned above, so when this callback runs, attachListener finds the API
        // and asks it to signal readiness.
        FootprintInitializer(engine.dartExecutor.binaryMessenger).initialize(
            CognitoConfiguration(
                "ap-east-1",
                "YOUR_IDENTITY_POOL_ID",
                null
            ),
            FirehoseConfiguration(
                "ap-east-1",
                "YOUR_DELIVERY_STREAM_NAME"
            )
        ) { attachListener(it) }

        // Dart code reaches this channel only through the same channel name on the same engine.
        channel = MethodChannel(engine.dartExecutor.binaryMessenger, "mq_flutter_method_channel")

        Log.d("DebugLog", "measureTime " + now.elapsedNow())
    }
    fun sendCurrentFootprint(map: Map<*, *>?) {
        footprintApi?.sendFootprint(map)
    }

    /**
     * Because this extension is declared inside the object, it can be called only with
     * FlutterPluginBridge in scope. The product code and location are fixed, and the app version
     * is read again on every call.
     */
    fun FootprintFlutterNativeApi.sendFootprint(map: Map<*, *>?) {
        createEventFootprint(
            productCode = ProductCode.MQ,
            appVersion = LoginManager.getAppVersion(),
            eventProperties = map,
            location = "AI-stock-analysis",
            resultHandler = this::sendCreatedFootprintData
        )
    }

    fun sendMessageToCurrent(msgString: String?) {
        footprintApi?.sendMessage(msgString)
    }
    fun FootprintFlutterNativeApi.sendMessage(msgString: String?) {
        createMessageFootprint(
            productCode = ProductCode.MQ,
            appVersion = LoginManager.getAppVersion(),
            collectionType = msgString,
            resultHandler = this::sendCreatedFootprintData
        )
    }

    fun logFootprint(msgString: String?, array: DataLogKey?, category:String?) {
        footprintApi?.logData(msgString, array, category)
    }
    /**
     * The arguments are positional: the four leading nulls and the two trailing nulls leave the
     * other parameters empty, and msgString, array and category fill the middle positions.
     */
    fun FootprintFlutterNativeApi.logData(msgString: String?, array: DataLogKey?, category:String?) {
        createDataLogFootprint(
            ProductCode.MQ,
            LoginManager.getAppVersion(),
            null,
            null,
            null,
            null,
            msgString,
            array,
            category,
            null,
            null,
            this::sendCreatedFootprintData
        )
    }

    /**
     * The initializer's result is not inspected. Readiness is signalled whenever this callback
     * runs while footprintApi is set.
     */
    private fun attachListener(result: Result<Any?>) {
        footprintApi?.let { api ->
            api.notifyReady { footPrintResult ->
                ignoreResult(footPrintResult)
            }
        }
    }

    // The outcome of the notification is not used.
    private fun ignoreResult(footPrintResult: Result<Any?>) {
    }

}
