// Stands in for androidx.preference's Preference; field a is its Context.
package androidx.preference

import android.content.Context

open class Preference(val a: Context)
