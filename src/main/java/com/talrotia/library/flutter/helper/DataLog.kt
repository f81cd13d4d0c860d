/*
 * Pairs an optional DataLogKey with an optional string value and converts them to and from a
 * two-item list.
 */
package com.talrotia.library.flutter.helper

data class DataLog (
  val key: DataLogKey? = null,
  val value: String? = null
) {
  fun toList(): List<Any?> {
    return listOf(
      key,
      value,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other !is DataLog) {
      return false
    }
    if (this === other) {
      return true
    }
    return PigeonUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): DataLog {
      // Slot 0 must already hold a DataLogKey object or null, not its raw Int code; an Int here
      // throws ClassCastException.
      val key = pigeonVar_list[0] as DataLogKey?
      val value = pigeonVar_list[1] as String?
      return DataLog(key, value)
    }
  }
}
