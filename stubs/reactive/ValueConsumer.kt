// Stands in for the reactive library's consumer interface.
package reactive

interface ValueConsumer {
    fun accept(value: Any?)
}
