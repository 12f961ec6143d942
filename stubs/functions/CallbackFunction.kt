// Stands in for the host's callback type: a function that is sent one value.
package functions

fun interface CallbackFunction {
    fun send(value: Any?)
}
