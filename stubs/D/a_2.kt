// Stands in for the consumer interface of the host's libraries: accept takes one value.
package D

interface a_2 {
    fun accept(value: Any?)
}
