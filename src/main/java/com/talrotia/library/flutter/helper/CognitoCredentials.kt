/*
 * Converts four nullable credential fields to and from a four-item list in this order: expiration
 * millis, access key id, secret key, session token.
 */
package com.talrotia.library.flutter.helper

/**
 * Contains the credentials and their expiration time.
 */
data class CognitoCredentials (
  val expirationEpochMillis: Long? = null,
  val accessKeyId: String? = null,
  val secretKey: String? = null,
  val sessionToken: String? = null
) {
  /**
   * fromList reads back this exact order, so reordering here without changing it there swaps
   * fields.
   */
  fun toList(): List<Any?> {
    return listOf(
      expirationEpochMillis,
      accessKeyId,
      secretKey,
      sessionToken,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other !is CognitoCredentials) {
      return false
    }
    if (this === other) {
      return true
    }
    return PigeonUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): CognitoCredentials {
      // The cast to Long? needs a boxed Long. An Int in slot 0 throws ClassCastException instead
      // of being widened.
      val expirationEpochMillis = pigeonVar_list[0] as Long?
      val accessKeyId = pigeonVar_list[1] as String?
      val secretKey = pigeonVar_list[2] as String?
      val sessionToken = pigeonVar_list[3] as String?
      return CognitoCredentials(expirationEpochMillis, accessKeyId, secretKey, sessionToken)
    }
  }
}
