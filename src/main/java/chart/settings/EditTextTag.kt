/*
 * Holds an optional next EditText and a hasDecimal flag, which defaults to false.
 */
package chart.settings

import android.widget.EditText

data class EditTextTag(val next: EditText?, val hasDecimal: Boolean = false) {

}
