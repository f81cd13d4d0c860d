/*
 * The host side of the footprint calls to Dart. FootprintInitializer and FootprintFlutterNativeApi
 * each build a channel name from CHANNEL_PREFIX, the class name and the method name. They pack the
 * arguments into a positional list and send it through PigeonUtils.send on FootprintPigeonCodec,
 * which tags the footprint enums and classes with type bytes 129 to 144. When Dart answers,
 * PigeonUtils.readReply turns the reply list into a Result for the caller's callback.
 */
package com.talrotia.library.flutter.helper

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * The host side of the footprint channels to the Dart module (Pigeon style): each call sends its
 * arguments as a list on its own channel, and the reply is a list holding the result, or the error
 * code, message and details.
 */
object PigeonUtils {

  /**
   * Used when the reply is not a list, for example when no Dart handler answers on the channel;
   * the details are an empty string.
   */
  fun createConnectionError(channelName: String): FlutterError {
    return FlutterError("channel-error", "Unable to establish connection on channel: '$channelName'.", "")
  }

  /** Lists, arrays and maps by content, anything else by equals. */
  fun deepEquals(a: Any?, b: Any?): Boolean {
    // Primitive arrays are compared element by element, because == on arrays compares identity.
    // Mixed kinds, such as an IntArray against a List, fall through to ==.
    if (a is ByteArray && b is ByteArray) return a.contentEquals(b)
    if (a is IntArray && b is IntArray) return a.contentEquals(b)
    if (a is LongArray && b is LongArray) return a.contentEquals(b)
    if (a is DoubleArray && b is DoubleArray) return a.contentEquals(b)
    if (a is Array<*> && b is Array<*>) {
      // Sizes are checked first, so every index of a is valid in b, and the recursion compares
      // nested lists and maps by content.
      return a.size == b.size && a.indices.all { deepEquals(a[it], b[it]) }
    }
    if (a is List<*> && b is List<*>) {
      return a.size == b.size && a.indices.all { deepEquals(a[it], b[it]) }
    }
    if (a is Map<*, *> && b is Map<*, *>) {
      // With equal sizes, finding every key of a in b means both maps have the same keys. For
      // example, {x: [1]} against {x: [1]} is true.
      return a.size == b.size && a.all { (k, v) -> b.containsKey(k) && deepEquals(v, b[k]) }
    }
    return a == b
  }

  /** Reads a reply: [result] on success, [code, message, details] on error, null when unreachable. */
  @Suppress("UNCHECKED_CAST")
  fun <T> readReply(channelName: String, reply: Any?, callback: (Result<T>) -> Unit) {
    // A list of one element is a success; a longer list is an error laid out as code, message,
    // details.
    if (reply is List<*>) {
      if (reply.size > 1) {
        // An error reply is read as three elements, and its first element is cast to String.
        callback(Result.failure(FlutterError(reply[0] as String, reply[1] as String?, reply[2])))
      } else {
        // An empty list counts as a success with null. The cast to T is unchecked, so a value of
        // the wrong type fails only where the caller uses it.
        callback(Result.success(reply.getOrNull(0) as T))
      }
    } else {
      // Anything that is not a list becomes the connection error, including a null reply.
      callback(Result.failure(createConnectionError(channelName)))
    }
  }

  fun send(messenger: BinaryMessenger, name: String, args: List<Any?>, onReply: (Any?) -> Unit) {
    // Each call opens a channel on the footprint codec, so the Dart end must decode with the same
    // type codes. onReply runs later, when Dart replies.
    BasicMessageChannel<Any?>(messenger, name, FootprintPigeonCodec).send(args) { onReply(it) }
  }
}

/** The standard types, and the footprint enums (by raw value) and classes (by toList) under codes 129 and up. */
private object FootprintPigeonCodec : StandardMessageCodec() {
  @Suppress("UNCHECKED_CAST")
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    // Each enum is read as a number and mapped with fromRaw, and each class is read as a list and
    // rebuilt with fromList; a null payload stays null through ?.let.
    return when (type) {
      // Enum payloads use a hard cast, so a payload that is not a number throws, whereas class
      // payloads use as? and a payload that is not a list gives null.
      129.toByte() -> (readValue(buffer) as Number?)?.let { ProductCode.fromRaw(it.toInt()) }
      130.toByte() -> (readValue(buffer) as Number?)?.let { DataLogKey.fromRaw(it.toInt()) }
      131.toByte() -> (readValue(buffer) as Number?)?.let { InteractionInformationEventAction.fromRaw(it.toInt()) }
      132.toByte() -> (readValue(buffer) as Number?)?.let { NewUserState.fromRaw(it.toInt()) }
      133.toByte() -> (readValue(buffer) as? List<Any?>)?.let { CognitoConfiguration.fromList(it) }
      134.toByte() -> (readValue(buffer) as? List<Any?>)?.let { FirehoseConfiguration.fromList(it) }
      135.toByte() -> (readValue(buffer) as? List<Any?>)?.let { CognitoCredentials.fromList(it) }
      136.toByte() -> (readValue(buffer) as? List<Any?>)?.let { Breadcrumb.fromList(it) }
      137.toByte() -> (readValue(buffer) as? List<Any?>)?.let { NodeData.fromList(it) }
      138.toByte() -> (readValue(buffer) as? List<Any?>)?.let { InteractionInformationEvent.fromList(it) }
      139.toByte() -> (readValue(buffer) as? List<Any?>)?.let { InteractionInformationOperation.fromList(it) }
      140.toByte() -> (readValue(buffer) as? List<Any?>)?.let { InteractionInformation.fromList(it) }
      141.toByte() -> (readValue(buffer) as? List<Any?>)?.let { DataLog.fromList(it) }
      142.toByte() -> (readValue(buffer) as? List<Any?>)?.let { UserAgent.fromList(it) }
      143.toByte() -> (readValue(buffer) as? List<Any?>)?.let { FootprintUserData.fromList(it) }
      144.toByte() -> (readValue(buffer) as? List<Any?>)?.let { FootprintRequestResult.fromList(it) }
      else -> super.readValueOfType(type, buffer)
    }
  }

  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    // The mirror of readValueOfType: a tag byte, then the raw value or toList written through
    // writeValue again, so classes nested in the list get their own tags. The codes here must stay
    // in step with the read side.
    when (value) {
      is ProductCode -> { stream.write(129); writeValue(stream, value.raw) }
      is DataLogKey -> { stream.write(130); writeValue(stream, value.raw) }
      is InteractionInformationEventAction -> { stream.write(131); writeValue(stream, value.raw) }
      is NewUserState -> { stream.write(132); writeValue(stream, value.raw) }
      is CognitoConfiguration -> { stream.write(133); writeValue(stream, value.toList()) }
      is FirehoseConfiguration -> { stream.write(134); writeValue(stream, value.toList()) }
      is CognitoCredentials -> { stream.write(135); writeValue(stream, value.toList()) }
      is Breadcrumb -> { stream.write(136); writeValue(stream, value.toList()) }
      is NodeData -> { stream.write(137); writeValue(stream, value.toList()) }
      is InteractionInformationEvent -> { stream.write(138); writeValue(stream, value.toList()) }
      is InteractionInformationOperation -> { stream.write(139); writeValue(stream, value.toList()) }
      is InteractionInformation -> { stream.write(140); writeValue(stream, value.toList()) }
      is DataLog -> { stream.write(141); writeValue(stream, value.toList()) }
      is UserAgent -> { stream.write(142); writeValue(stream, value.toList()) }
      is FootprintUserData -> { stream.write(143); writeValue(stream, value.toList()) }
      is FootprintRequestResult -> { stream.write(144); writeValue(stream, value.toList()) }
      else -> super.writeValue(stream, value)
    }
  }
}

/** What the footprint service answered to one sent footprint; content is the text it logged. */
data class FootprintRequestResult(val content: String? = null) {
  /**
   * The list order must match the indices that fromList reads.
   */
  fun toList(): List<Any?> = listOf(content)

  companion object {
    // Index 0 is cast to String?, so a value of another type throws.
    fun fromList(pigeonVar_list: List<Any?>): FootprintRequestResult = FootprintRequestResult(pigeonVar_list[0] as String?)
  }
}

/**
 * The Dart side must register the same full names, for example
 * "dev.flutter.pigeon.footprint.FootprintFlutterNativeApi.notifyReady".
 */
private const val CHANNEL_PREFIX = "dev.flutter.pigeon.footprint."

/** Asks the Dart module to set up the footprint service with its AWS settings. */
class FootprintInitializer(private val binaryMessenger: BinaryMessenger) {
  fun initialize(cognito: CognitoConfiguration, firehose: FirehoseConfiguration, callback: (Result<Unit>) -> Unit) {
    val name = CHANNEL_PREFIX + "FootprintInitializer.initialize"
    // The arguments are positional: cognito first, then firehose.
    PigeonUtils.send(binaryMessenger, name, listOf(cognito, firehose)) { PigeonUtils.readReply<Unit>(name, it, callback) }
  }
}

/** Builds footprints in the Dart module and sends them on. */
class FootprintFlutterNativeApi(private val binaryMessenger: BinaryMessenger) {

  /**
   * T follows from the callback's type, and readReply casts the reply's value to it.
   */
  private fun <T> call(method: String, args: List<Any?>, callback: (Result<T>) -> Unit) {
    val name = CHANNEL_PREFIX + "FootprintFlutterNativeApi." + method
    PigeonUtils.send(binaryMessenger, name, args) { PigeonUtils.readReply(name, it, callback) }
  }

  /**
   * Even with no arguments, an empty list is sent.
   */
  fun notifyReady(callback: (Result<Unit>) -> Unit) = call("notifyReady", emptyList(), callback)

  /**
   * The map goes through the codec as it is, so its keys and values must be types that the codec
   * can write.
   */
  fun createEventFootprint(productCode: ProductCode, appVersion: String?, eventProperties: Map<*, *>?,
                           location: String?, resultHandler: (Result<FootprintUserData>) -> Unit) =
    call("createEventFootprint", listOf(productCode, appVersion, eventProperties, location), resultHandler)

  fun createMessageFootprint(productCode: ProductCode, appVersion: String?, collectionType: String?,
                             resultHandler: (Result<FootprintUserData>) -> Unit) =
    call("createMessageFootprint", listOf(productCode, appVersion, collectionType), resultHandler)

  /**
   * The eleven arguments go in this fixed order. A null argument is sent as a null entry, so the
   * later positions do not shift.
   */
  fun createDataLogFootprint(productCode: ProductCode, appVersion: String?,
                             interactionInformation: InteractionInformation?, node: Any?,
                             previousInteractionInformation: InteractionInformation?, previousNode: Any?,
                             logValue: String?, logKey: DataLogKey?, category: String?,
                             referralUrl: String?, tags: List<Any?>?,
                             resultHandler: (Result<FootprintUserData>) -> Unit) =
    call("createDataLogFootprint", listOf(productCode, appVersion, interactionInformation, node,
      previousInteractionInformation, previousNode, logValue, logKey, category, referralUrl, tags), resultHandler)

  /**
   * The reply's value is decoded by tag 144 into a FootprintRequestResult.
   */
  fun sendFootprintData(data: FootprintUserData, callback: (Result<FootprintRequestResult>) -> Unit) =
    call("sendFootprintData", listOf(data), callback)
}
