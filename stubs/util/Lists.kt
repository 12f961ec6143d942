// Stands in for the collection helper that makes a list of its arguments.
package util

object Lists {
    fun listOf(vararg items: Any?): List<Any?> = items.toList()
}
