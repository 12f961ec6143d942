// Stands in for androidx.lifecycle's view model base class (served only as an AAR, which this
// Maven build can't put on its class path).
package androidx.lifecycle

/**
 * Has no onCleared or closeables, unlike androidx's ViewModel.
 */
abstract class ViewModel
