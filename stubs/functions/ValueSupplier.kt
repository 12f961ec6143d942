// Stands in for the library's lazy value supplier interface.
package functions

interface ValueSupplier<T> {
    fun get(): T
}
