/*
 * Describes a client device and browser through nine optional strings, which move to and from a
 * nine-element list in constructor parameter order.
 */
package com.talrotia.library.flutter.helper

/**
 * Metadata of user agent
 */
data class UserAgent (
  val architecture: String? = null,
  val bitness: String? = null,
  val fullVersionList: String? = null,
  val screenSize: String? = null,
  val operatingSystem: String? = null,
  val operatingSystemVersion: String? = null,
  val deviceCategory: String? = null,
  val deviceModel: String? = null,
  val deviceType: String? = null
)
{
  /**
   * fromList reads indices 0 through 8 in exactly this order. All nine fields are strings, so
   * reordering here swaps fields after a round trip without any cast error, for example screenSize
   * landing in fullVersionList.
   */
  fun toList(): List<Any?> {
    return listOf(
      architecture,
      bitness,
      fullVersionList,
      screenSize,
      operatingSystem,
      operatingSystemVersion,
      deviceCategory,
      deviceModel,
      deviceType,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other !is UserAgent) {
      return false
    }
    if (this === other) {
      return true
    }
    return PigeonUtils.deepEquals(toList(), other.toList())
  }

  /**
   * List.hashCode counts each null field as 0, so an all-null UserAgent still hashes consistently.
   */
  override fun hashCode(): Int = toList().hashCode()

  companion object UserAgentDecoder {
    fun fromList(pigeonVar_list: List<Any?>): UserAgent {
      // Every cast is nullable, so decoding fails only on a wrong element type or a list shorter
      // than nine elements.
      val architecture = pigeonVar_list[0] as String? 
      val bitness = pigeonVar_list[1] as String? 
      val fullVersionList = pigeonVar_list[2] as String? 
      val screenSize = pigeonVar_list[3] as String? 
      val operatingSystem = pigeonVar_list[4] as String? 
      val operatingSystemVersion = pigeonVar_list[5] as String? 
      val deviceCategory = pigeonVar_list[6] as String? 
      val deviceModel = pigeonVar_list[7] as String? 
      val deviceType = pigeonVar_list[8] as String? 
      return UserAgent(architecture, bitness, fullVersionList, screenSize, operatingSystem, operatingSystemVersion, deviceCategory, deviceModel, deviceType)
    }
  }
}
