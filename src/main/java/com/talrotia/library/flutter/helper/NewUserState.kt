/*
 * Maps the two user states to codes 0 and 1, and fromRaw returns null for any other code.
 */
package com.talrotia.library.flutter.helper

enum class NewUserState(val raw: Int) {
  OLD_USER(0),
  NEW_USER(1),
  ;

  companion object {
    fun fromRaw(raw: Int): NewUserState? {
      for (value in values()) {
        if (value.raw == raw) {
          return value
        }
      }
      return null
    }
  }
}
