// Stands in for androidx.preference's EditTextPreference; text is its stored value.
package androidx.preference

import android.content.Context

class EditTextPreference(context: Context) : Preference(context) {
    /**
     * A plain field here; androidx's setText also persists the value and notifies listeners.
     */
    var text: String? = null
}
