/*
 * Converts an interaction's event, condition and operation to and from a three-element list. Every
 * field may be null, so a list of three nulls decodes to an empty InteractionInformation.
 */
package com.talrotia.library.flutter.helper

/**
 * Metadata associated with user interaction
 */
data class InteractionInformation (
  val event: InteractionInformationEvent? = null,
  val condition: Any? = null,
  val operation: InteractionInformationOperation? = null
)
{
  fun toList(): List<Any?> {
    return listOf(
      event,
      condition,
      operation,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other !is InteractionInformation) {
      return false
    }
    if (this === other) {
      return true
    }
    // Compares the field lists with PigeonUtils.deepEquals instead of the data-class equality, the
    // same way the other message types here do.
    return PigeonUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()

  companion object InteractionInformationDecoder {
    fun fromList(pigeonVar_list: List<Any?>): InteractionInformation {
      val event = pigeonVar_list[0] as InteractionInformationEvent? 
      val condition = pigeonVar_list[1] as Any? 
      val operation = pigeonVar_list[2] as InteractionInformationOperation? 
      return InteractionInformation(event, condition, operation)
    }
  }
}
