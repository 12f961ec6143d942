// Stands in for androidx.lifecycle's view model factory under this name.
package androidx.lifecycle

import creation.Extras

interface S_2 {
    fun a(modelClass: Class<*>): O_2

    fun c(modelClass: Class<*>, extras: Extras): O_2
}
