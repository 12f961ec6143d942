// Stands in for the host's method-call result (the Flutter host's MethodChannel.Result):
// success delivers a success value to the caller.
package channel

interface ChannelResult {
    /**
     * Only success here: Flutter's MethodChannel.Result also has error and notImplemented.
     */
    fun success(value: Any?)
}
