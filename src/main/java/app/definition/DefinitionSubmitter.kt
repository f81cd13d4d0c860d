/*
 * Forwards the mapper's lookup result for a fragment to e_2.a.
 */
package app.definition

import com.android.billingclient.api.e_2
import store.StateHolder

class DefinitionSubmitter {
    private val mapper = StateHolder()

    fun reportDefinition(definition: VelbenixMainFragment, extra: Any?) {
        e_2.a(mapper.lookup(definition))
    }
}
