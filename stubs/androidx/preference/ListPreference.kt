// Stands in for androidx.preference's ListPreference.
package androidx.preference

import android.content.Context

class ListPreference(context: Context) : Preference(context)
