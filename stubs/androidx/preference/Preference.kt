// Stands in for androidx.preference's Preference; context is its Context.
package androidx.preference

import android.content.Context

open class Preference(val context: Context)
