// Stands in for androidx.lifecycle's creation extras handed to a view model factory.
package androidx.lifecycle.viewmodel

/**
 * Holds no values and has no get, unlike androidx's CreationExtras.
 */
abstract class CreationExtras {
    object Empty : CreationExtras()
}
