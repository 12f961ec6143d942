// Stands in for androidx.lifecycle's view model base class under this name.
package androidx.lifecycle

abstract class O_2
