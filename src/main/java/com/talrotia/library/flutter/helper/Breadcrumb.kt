/*
 * Carries six nullable strings, channel through topic, and converts them to and from a positional
 * list for the PigeonUtils-based messaging in this package.
 */
package com.talrotia.library.flutter.helper

data class Breadcrumb (
  val channel: String?,
  val section: String? = null,
  val subsection: String? = null,
  val category: String? = null,
  val page: String? = null,
  val topic: String? = null
) {
  /**
   * Index 0 is channel and index 5 is topic; fromList reads the same order, so the two must change
   * together.
   */
  fun toList(): List<Any?> {
    return listOf(
      channel,
      section,
      subsection,
      category,
      page,
      topic,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other !is Breadcrumb) {
      return false
    }
    if (this === other) {
      return true
    }
    return PigeonUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()

  companion object {
    // Expects at least six items. A shorter list throws IndexOutOfBoundsException, a non-String
    // item throws ClassCastException, and null items give null fields.
    fun fromList(pigeonVar_list: List<Any?>): Breadcrumb {
      val channel = pigeonVar_list[0] as String?
      val section = pigeonVar_list[1] as String?
      val subsection = pigeonVar_list[2] as String?
      val category = pigeonVar_list[3] as String?
      val page = pigeonVar_list[4] as String?
      val topic = pigeonVar_list[5] as String?
      return Breadcrumb(channel, section, subsection, category, page, topic)
    }
  }
}
