/*
 * Pairs an operation's type and value strings and maps them to and from a two-element list, with
 * type at index 0 and value at index 1.
 */
package com.talrotia.library.flutter.helper

/**
 * Operation of interaction information
 */
data class InteractionInformationOperation (
  val type: String? = null,
  val value: String? = null
)
{
  fun toList(): List<Any?> {
    return listOf(
      type,
      value,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other !is InteractionInformationOperation) {
      return false
    }
    // Returning early on identity avoids building two lists when an object is compared with
    // itself.
    if (this === other) {
      return true
    }
    return PigeonUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()

  companion object InteractionInformationOperationDecoder {
    fun fromList(pigeonVar_list: List<Any?>): InteractionInformationOperation {
      // Any element that is neither a string nor null throws ClassCastException here.
      val type = pigeonVar_list[0] as String? 
      val value = pigeonVar_list[1] as String? 
      return InteractionInformationOperation(type, value)
    }
  }
}
