/*
 * Holds an interaction event's action, category, location and label, and converts them to and from
 * a four-element list in that fixed order.
 */
package com.talrotia.library.flutter.helper

/**
 * Event details for interaction information
 */
data class InteractionInformationEvent (
  val action: InteractionInformationEventAction? = null,
  val category: String? = null,
  val location: String? = null,
  val label: String? = null
)
{
  fun toList(): List<Any?> {
    return listOf(
      action,
      category,
      location,
      label,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other !is InteractionInformationEvent) {
      return false
    }
    if (this === other) {
      return true
    }
    return PigeonUtils.deepEquals(toList(), other.toList())
  }

  /**
   * Hashes the field list, so two events with the same four values in the same order get the same
   * hash.
   */
  override fun hashCode(): Int = toList().hashCode()

  companion object InteractionInformationEventDecoder {
    fun fromList(pigeonVar_list: List<Any?>): InteractionInformationEvent {
      // A list shorter than four elements fails with IndexOutOfBoundsException, while null is
      // accepted for all four fields.
      val action = pigeonVar_list[0] as InteractionInformationEventAction? 
      val category = pigeonVar_list[1] as String? 
      val location = pigeonVar_list[2] as String? 
      val label = pigeonVar_list[3] as String? 
      return InteractionInformationEvent(action, category, location, label)
    }
  }
}
