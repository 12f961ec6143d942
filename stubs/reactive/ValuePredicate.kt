// Stands in for the reactive library's predicate interface.
package reactive

interface ValuePredicate {
    fun test(value: Any?): Boolean
}
