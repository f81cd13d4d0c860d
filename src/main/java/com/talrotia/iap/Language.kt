package com.talrotia.iap

/**
 * Language of the purchase screen; passed in intents as a Serializable extra.
 */
enum class Language { EN, TC, SC }
