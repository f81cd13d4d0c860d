/*
 * Gives five product codes fixed Int values 0 to 4. fromRaw searches values() and returns null for
 * an unmatched code such as 5.
 */
package com.talrotia.library.flutter.helper

enum class ProductCode(val raw: Int) {
  WEBSITE(0),
  TALROTIA_APP(1),
  MQ(2),
  TQ(3),
  HV2(4),
  ;

  companion object {
    fun fromRaw(raw: Int): ProductCode? {
      for (value in values()) {
        if (value.raw == raw) {
          return value
        }
      }
      return null
    }
  }
}
