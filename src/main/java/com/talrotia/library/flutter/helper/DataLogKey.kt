/*
 * Gives each data log kind a fixed Int code from 0 to 7. fromRaw scans values() and returns null
 * for an unknown code such as 8.
 */
package com.talrotia.library.flutter.helper

enum class DataLogKey(val raw: Int) {
  NGNS(0),
  NGCMS(1),
  VIDEO(2),
  BANK_EXCHANGE(3),
  CRYPTO(4),
  CURRENCY_EXCHANGE(5),
  IPO(6),
  PUSH(7),
  ;

  companion object {
    fun fromRaw(raw: Int): DataLogKey? {
      for (value in values()) {
        if (value.raw == raw) {
          return value
        }
      }
      return null
    }
  }
}
