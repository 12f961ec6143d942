// Stands in for the library's value supplier interface.
package suppliers

interface ValueSupplier {
    fun get(): Any?
}
