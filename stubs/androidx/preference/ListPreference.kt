// Stands in for androidx.preference's ListPreference; entry is the selected entry's text.
package androidx.preference

import android.content.Context

class ListPreference(context: Context) : Preference(context) {
    /**
     * Set directly here; androidx derives entry from value and entryValues.
     */
    var entry: CharSequence? = null
}
