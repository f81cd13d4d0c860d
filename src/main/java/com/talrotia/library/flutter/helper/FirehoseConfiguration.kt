/*
 * Holds a region and a delivery stream name and converts them to and from a two-item list in that
 * order.
 */
package com.talrotia.library.flutter.helper

data class FirehoseConfiguration (
  val region: String,
  val deliveryStreamName: String
) {
  fun toList(): List<Any?> {
    return listOf(
      region,
      deliveryStreamName,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other !is FirehoseConfiguration) {
      return false
    }
    if (this === other) {
      return true
    }
    return PigeonUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): FirehoseConfiguration {
      // Both slots are cast to non-null String. A list with fewer than two items throws
      // IndexOutOfBoundsException, and a null item throws.
      val region = pigeonVar_list[0] as String
      val deliveryStreamName = pigeonVar_list[1] as String
      return FirehoseConfiguration(region, deliveryStreamName)
    }
  }
}
