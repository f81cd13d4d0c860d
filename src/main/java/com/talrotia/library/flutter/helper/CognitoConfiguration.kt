/*
 * Holds a region, an identity pool id and an optional user pool id, and converts them to and from
 * a three-item list in that order.
 */
package com.talrotia.library.flutter.helper

data class CognitoConfiguration (
  val region: String,
  val identityPoolId: String,
  val userPoolId: String? = null
) {
  fun toList(): List<Any?> {
    return listOf(
      region,
      identityPoolId,
      userPoolId,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other !is CognitoConfiguration) {
      return false
    }
    if (this === other) {
      return true
    }
    return PigeonUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): CognitoConfiguration {
      // Slots 0 and 1 are cast to non-null String, so a null there throws; only slot 2 may be
      // null.
      val region = pigeonVar_list[0] as String
      val identityPoolId = pigeonVar_list[1] as String
      val userPoolId = pigeonVar_list[2] as String?
      return CognitoConfiguration(region, identityPoolId, userPoolId)
    }
  }
}
