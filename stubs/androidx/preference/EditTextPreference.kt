// Stands in for androidx.preference's EditTextPreference.
package androidx.preference

import android.content.Context

class EditTextPreference(context: Context) : Preference(context)
