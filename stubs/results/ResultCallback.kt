// Stands in for the caller's result callback of a channel message: keeps the last result.
package results

class ResultCallback(val kind: Int) {

    var result: Any? = null

    fun onResult(value: Any?) {
        result = value
    }
}
