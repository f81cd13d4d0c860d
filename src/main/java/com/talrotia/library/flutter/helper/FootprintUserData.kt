/*
 * Carries one user-tracking record across a platform message boundary as a flat positional list.
 * toList writes the sixteen fields in declaration order, and FootprintUserDataDecoder.fromList
 * reads them back by the same indices, so the two must stay in step. Equality and hashing both go
 * through toList rather than the generated data-class versions. Nested values such as
 * InteractionInformation and UserAgent go into the list as objects, not as their own lists.
 */
package com.talrotia.library.flutter.helper

/**
 * Metadata associated with a user
 */
data class FootprintUserData (
  val schemaVersion: String,
  val productCode: ProductCode,
  val productVersion: String? = null,
  val awsIdentityId: String,
  val interactionInformation: InteractionInformation,
  val node: Any,
  val unixMilliseconds: Long,
  val newUserState: NewUserState,
  val previousInteractionInformation: InteractionInformation? = null,
  val previousNode: Any? = null,
  val log: DataLog? = null,
  val ipAddress: String? = null,
  val userAgentString: String? = null,
  val userAgent: UserAgent? = null,
  val referralUrl: String? = null,
  val tags: List<Any?>? = null
)
{
  /**
   * Index order here is the contract with fromList, so adding or moving a field means updating its
   * indices too.
   */
  fun toList(): List<Any?> {
    return listOf(
      schemaVersion,
      productCode,
      productVersion,
      awsIdentityId,
      interactionInformation,
      node,
      unixMilliseconds,
      newUserState,
      previousInteractionInformation,
      previousNode,
      log,
      ipAddress,
      userAgentString,
      userAgent,
      referralUrl,
      tags,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other !is FootprintUserData) {
      return false
    }
    if (this === other) {
      return true
    }
    return PigeonUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()

  companion object FootprintUserDataDecoder {
    // Expects at least 16 elements and ignores any extra trailing ones. A wrong element type
    // throws ClassCastException. A null at index 0, 1, 3, 4, 5, 6 or 7 also throws, because those
    // casts are non-null.
    fun fromList(pigeonVar_list: List<Any?>): FootprintUserData {
      val schemaVersion = pigeonVar_list[0] as String 
      val productCode = pigeonVar_list[1] as ProductCode 
      val productVersion = pigeonVar_list[2] as String? 
      val awsIdentityId = pigeonVar_list[3] as String 
      val interactionInformation = pigeonVar_list[4] as InteractionInformation 
      val node = pigeonVar_list[5] as Any 
      val unixMilliseconds = pigeonVar_list[6] as Long 
      val newUserState = pigeonVar_list[7] as NewUserState 
      val previousInteractionInformation = pigeonVar_list[8] as InteractionInformation? 
      val previousNode = pigeonVar_list[9] 
      val log = pigeonVar_list[10] as DataLog? 
      val ipAddress = pigeonVar_list[11] as String? 
      val userAgentString = pigeonVar_list[12] as String? 
      val userAgent = pigeonVar_list[13] as UserAgent? 
      val referralUrl = pigeonVar_list[14] as String? 
      val tags = pigeonVar_list[15] as List<Any?>? 
      return FootprintUserData(schemaVersion, productCode, productVersion, awsIdentityId, interactionInformation, node, unixMilliseconds, newUserState, previousInteractionInformation, previousNode, log, ipAddress, userAgentString, userAgent, referralUrl, tags)
    }
  }
}
