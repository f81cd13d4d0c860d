/*
 * Gives seven interaction actions Int codes 0 to 6. fromRaw searches values() linearly and returns
 * null for any code outside that range, such as -1 or 7.
 */
package com.talrotia.library.flutter.helper

enum class InteractionInformationEventAction(val raw: Int) {
  VIEW(0),
  CLICK(1),
  SCROLL(2),
  SEARCH(3),
  POPUP(4),
  LOG(5),
  FEEDBACK(6),
  ;

  companion object {
    fun fromRaw(raw: Int): InteractionInformationEventAction? {
      for (value in values()) {
        if (value.raw == raw) {
          return value
        }
      }
      return null
    }
  }
}
